/*
 * Shows a long toast that tells the user to continue on their phone.
 */
package ralbetix.bubblecloud.themepack1;

import android.content.Context;
import android.widget.Toast;

public class PhoneHint {

    public static void show(Context context){
        Toast.makeText(context, "Please continue on your phone", Toast.LENGTH_LONG).show();
    }
}
