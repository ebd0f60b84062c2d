/*
 * Activity base that gives subclasses protected context and preferences fields to set and share.
 */
package base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ThemeBaseActivity extends Activity {

    protected Context context;
    protected SharedPreferences prefs;
}
