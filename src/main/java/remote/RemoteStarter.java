/*
 * Start hands the send to the executor given at construction, so the broadcast happens on that
 * executor's thread and start returns before it is sent; the executor decides when that is.
 */
package remote;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executor;

/**
 * Opens an intent on the paired phone through the Wear OS system's remote-intent broadcast.
 */
public class RemoteStarter {

    private final Context context;
    private final Executor executor;

    public RemoteStarter(Context context, Executor executor){
        this.context=context;
        this.executor=executor;
    }

    public void start(final Intent intent){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // setPackage limits the broadcast to that one package, and the caller's intent
                // travels as a parcelable extra for the phone to open.
                context.sendBroadcast(new Intent("com.google.android.wearable.intent.action.REMOTE_INTENT")
                        .setPackage("com.google.android.wearable.app")
                        .putExtra("com.google.android.wearable.intent.extra.INTENT", intent));
            }
        });
    }
}
