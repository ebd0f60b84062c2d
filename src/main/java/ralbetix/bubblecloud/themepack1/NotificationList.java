package ralbetix.bubblecloud.themepack1;

import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the app's active notifications by title, below a first row that opens the theme screen.
 */
public class NotificationList extends ListActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> rows = new ArrayList<>();
        rows.add("Themes");
        for (StatusBarNotification sbn : ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).getActiveNotifications())
            rows.add(String.valueOf(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)));
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * finish() after starting the theme screen keeps this list off the back stack.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (position==0) {
            startActivity(new Intent(this, MainActivity.class).putExtra("show", true));
            finish();
        }
    }
}
