package confirm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

public class ConfirmationDialog {

    /**
     * Confirms what was opened on the phone: the message, or the intent's link where it is null.
     */
    public static void show(Context context, Intent intent, String message){
        new AlertDialog.Builder(context)
                .setMessage(message!=null ? message : intent.getDataString())
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }
}
