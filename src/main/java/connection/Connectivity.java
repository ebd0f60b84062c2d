package connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {

    /**
     * Returns 1 when the watch reports a connected network, 0 when not.
     */
    public static int check(Context context){
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (info!=null && info.isConnected()) ? 1 : 0;
    }
}
