/*
 * Shows a theme pack's entry screen on a watch and routes the user either to the companion
 * launcher app or to its store page, depending on which version of that app is installed. onCreate
 * reads the bundled version from resources and the installed version from the package manager. It
 * inflates the layout, sets up its buttons and attaches click handlers to every view tagged with a
 * theme name. A tapped theme either shows its bundled license text or is handed to the companion
 * app's theme screen. When the installed version is older than the bundled one, a dialog offers an
 * update or a beta invite.
 */
package ralbetix.bubblecloud.themepack1;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import base.ThemeBaseActivity;
import confirm.ConfirmationDialog;
import connection.Connectivity;
import ralbetix.bubblecloud.themepack0.R;
import remote.RemoteStarter;

import java.io.InputStream;

public class MainActivity extends ThemeBaseActivity {

    /**
     * Holds the companion app's versionCode modulo 100000, or 0 while it is not found; most
     * branches below test this value.
     */
    int installedVersion=0;
    /**
     * Read from an integer resource in onCreate before anything compares against it.
     */
    int bundledVersion;
    /**
     * Stays null until onCreate passes the onboard check, so license() called before that point
     * sends apply=true.
     */
    private PackageManager packageManager = null;

    /**
     * Shared by every tagged theme view; it forwards the tapped view to license(), which reads the
     * theme name from its tag.
     */
    private View.OnClickListener licenseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            license(v);
        }
    };


    /**
     * Errors in the remote and hint steps are swallowed. Opening the store locally is still
     * attempted afterwards, and only a failure there shows the "Please install on phone" toast.
     */
    private void openPlayStore(){
        final Uri uri = Uri.parse("market://details?id=dyna.logix.bookmarkbubbles");
        try{
            final Intent marketIntent=new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(uri);
            try{
                int hasInternet = Connectivity.check(context);
                // A non-zero result from Connectivity.check is treated as having a connection, and
                // only then is the intent also sent through RemoteStarter.
                if (hasInternet!=0) {
                    try {
                        new RemoteStarter(context, AsyncTask.THREAD_POOL_EXECUTOR).start(marketIntent);
                        Toast.makeText(context, "Recommended: install on phone", Toast.LENGTH_LONG).show();
                        ConfirmationDialog.show(context,marketIntent,null);
                        PhoneHint.show(context);
                    }catch(Exception e){}
                }
                startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }catch(Exception e){
                Toast.makeText(context, "Please install on phone", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } catch(Exception e){}
    }


    String[] emptyStrings = new String[]{""};
    /**
     * Reads the whole asset license/<theme>.txt into one buffer and prefixes a fixed usage note.
     * If the asset cannot be read, it returns without showing any dialog.
     */
    private void showLicense(String theme, AssetManager am) {
        String message=null;
        try {
            InputStream inputStream = am.open("license/" + theme + ".txt");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            message = "You can use these themes in Bubble Cloud Watch Face Launcher for Android Wear Watches.\n\nPlease click on the icon at the bottom of the screen to open Bubble Cloud Settings.\n\n"+new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The title capitalises the first letter, so theme "ocean" gives "Ocean " followed by the
        // license string.
        new AlertDialog.Builder(MainActivity.this)
                .setTitle(theme.substring(0, 1).toUpperCase() + theme.substring(1) + " " + getString(R.string.license))
                .setMessage(message)
                .create()
                .show();
    }

    public void back(View v){
        // In a pack whose package name ends in "k11", back goes to the notification list instead
        // of simply closing.
        if (getPackageName().endsWith("k11")){
            notifications(null);
        } else {
            finish();
        }
    }

    /**
     * Sends the web page to the connected device through RemoteStarter, then shows the phone hint
     * and a confirmation dialog. Any failure is only printed.
     */
    public void complication(View v){
        try {
            final Intent launchBrowser = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.parse("https://themes.example/notification-icons-watch-face-complications"));
            new RemoteStarter(context, AsyncTask.THREAD_POOL_EXECUTOR).start(launchBrowser);
            PhoneHint.show(MainActivity.this);
            ConfirmationDialog.show(this,launchBrowser,null);
        }
        catch(Exception e){e.printStackTrace();}
    }

    public void getpack (View v){
        // The store id is the fixed prefix plus the pack resource string, so a pack value of "1"
        // opens the listing for "...themepack1".
        final Uri uri = Uri.parse("market://details?id="+"ralbetix.bubblecloud.themepack"+getString(R.string.pack));
        try{
            final Intent marketIntent=new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(uri);
            try{
                int hasInternet = Connectivity.check(context);
                if (hasInternet!=0) {
                    try {
                        new RemoteStarter(context, AsyncTask.THREAD_POOL_EXECUTOR).start(marketIntent);
                        Toast.makeText(context, "Recommended: install on phone", Toast.LENGTH_LONG).show();
                        ConfirmationDialog.show(context,marketIntent,null);
                        PhoneHint.show(context);
                    }catch(Exception e){}
                }
                startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }catch(Exception e){
                Toast.makeText(context, "Please install on phone", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } catch(Exception e){}
    }

    public void install(View v){
        try {
            // Branches are checked in order: the app is up to date, then not installed, then older
            // and still inside the beta window, and otherwise an update prompt.
            if (installedVersion>=bundledVersion) {
                startActivity(new Intent(packageManager.getLaunchIntentForPackage("dyna.logix.bookmarkbubbles")));
                return;
            }
            else if (installedVersion==0) {
                new AlertDialog.Builder(MainActivity.this).setMessage(R.string.install)
                        .setPositiveButton("Play Store", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openPlayStore();
                            }
                        }).create().show();
                return;
            }
            // the beta invitation is only offered until a fixed date
            else if (installedVersion<bundledVersion && System.currentTimeMillis()<1557784800000L)
            {
                new AlertDialog.Builder(MainActivity.this).setTitle("Please join Beta testing").setMessage(
                                "This theme pack is designed to work best with Bubble Clouds v"+Math.floor(bundledVersion/10)/100+((bundledVersion%100<10)?"0":"")+((Math.floor(installedVersion/10)/100==Math.floor(bundledVersion/10)/100 && bundledVersion%10!=0)?"."+bundledVersion%10:"")+" or newer, which is currently only available to Beta testers."+
                                "\n\nYou are invited to join the beta test:")
                        .setPositiveButton("Join BETA", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final Uri uri = Uri.parse("https://play.google.com/apps/testing/dyna.logix.bookmarkbubbles");
                                try{
                                    startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                }
                                catch (Exception e){ e.printStackTrace();}
                            }
                        }).setNegativeButton(android.R.string.cancel, null)
                        .setNeutralButton("Keep v"+Math.floor(installedVersion/10)/100+((installedVersion%100<10)?"0":"")+((Math.floor(installedVersion / 10)/100==Math.floor(bundledVersion/10)/100 && installedVersion%10!=0)?"."+installedVersion%10:""), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(packageManager.getLaunchIntentForPackage("dyna.logix.bookmarkbubbles")));
                            }
                        }).create().show();
                return;
            }

            new AlertDialog.Builder(MainActivity.this).setTitle("Update main app").setMessage(
                    "This theme pack is designed to work best with Bubble Clouds v"+Math.floor(bundledVersion/10)/100+((bundledVersion%100<10)?"0":"")+((Math.floor(installedVersion/10)/100==Math.floor(bundledVersion/10)/100 && bundledVersion%10!=0)?"."+bundledVersion%10:"")+" or newer. You are currently using v"+Math.floor(installedVersion/10)/100+((installedVersion%100<10)?"0":"")+((Math.floor(installedVersion/10)/100==Math.floor(bundledVersion/10)/100 && installedVersion%10!=0)?"."+installedVersion%10:"")+"."+
                            "\n\nPlease update:")
                    .setPositiveButton("Play Store", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {openPlayStore(); }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the branches above falls back to opening the companion app's store
            // page directly.
            final Uri uri = Uri.parse("market://details?id=dyna.logix.bookmarkbubbles");
            try{startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));}catch(Exception e1){
                e1.printStackTrace();
            }
        }
    }

    public void license(View v){
        String theme=(String)v.getTag();
        // Tag variants map to one theme name, so "ocean_s1" and "ocean_r1" both become "ocean".
        theme=theme.replace("_s1","").replace("_r1","");
        AssetManager am = getAssets();
        // Without the companion app only the bundled license can be shown. With it installed, the
        // theme is handed to the app's ThemeApply screen together with this pack's package name.
        if (installedVersion==0)
            showLicense(theme,am);
        else
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("dyna.logix.bookmarkbubbles", "dyna.logix.bookmarkbubbles.ThemeApply");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("theme",theme);
            intent.putExtra("apply",packageManager==null);
            intent.putExtra("pack",getPackageName());
            // If that screen returns result code 71, onActivityResult closes this activity as
            // well. A failure to start it is taken as an outdated app and opens the store.
            startActivityForResult(intent, 71);
        } catch (Exception e) {
            Toast.makeText(context, R.string.update_bubble_clouds, Toast.LENGTH_LONG).show();
            openPlayStore();
        }
    }

    /**
     * Hands licenseClickListener to every theme view, that is, every view tagged with a theme name.
     */
    private void showThemes(View v, int version){
        // The int parameter is only passed down unchanged; the walk is depth-first over every
        // child of each ViewGroup.
        if (v.getTag() instanceof String) v.setOnClickListener(licenseClickListener);
        if (v instanceof ViewGroup)
            for (int i=0; i<((ViewGroup) v).getChildCount(); i++) showThemes(((ViewGroup) v).getChildAt(i), version);
    }

    /**
     * Starts the NotificationList screen of this package and closes this one.
     */
    public void notifications(View v){startActivity(new Intent().setComponent(new ComponentName(getPackageName(), "ralbetix.bubblecloud.themepack1.NotificationList"))); finish();}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on the result code rather than the request code. A result of 71 from the
        // launched screen closes this activity.
        if (resultCode==71) finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // context and bundledVersion are set before super.onCreate, so anything run during the
        // base class's creation can already use them.
        context=this;
        bundledVersion=getResources().getInteger(R.integer.version);
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            if (getIntent()!=null && getIntent().hasExtra("onboard")) {
                // Only the low five digits are compared, matching the versionCode below; for
                // example 1234567 % 100000 = 34567. The default applies only when the extra exists
                // but is not an int.
                installedVersion=getIntent().getIntExtra("onboard",9415)%100000;
            }
            View view =getLayoutInflater().inflate(R.layout.round_activity_main,null).findViewById(R.id.hero_theme);
            // If the onboarding version is already newer than the bundled one, the hero theme is
            // handed straight to license() and the screen closes without showing a layout.
            if (installedVersion>bundledVersion && view != null) {
                license(view);
                finish();
                return;
            }
        } catch (Resources.NotFoundException e) {}
        try {
            packageManager = getPackageManager();
            // This overwrites any onboarding value. If the package is not found, the earlier value
            // (onboard value or 0) is kept.
            installedVersion=packageManager.getPackageInfo("dyna.logix.bookmarkbubbles",PackageManager.GET_META_DATA).versionCode%100000;
        }
        catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
        // A "k11" pack with no companion app installed opens the notification list first, unless
        // the intent carries a "show" extra.
        if (getPackageName().endsWith("k11") && installedVersion==0 && (getIntent()==null || !getIntent().hasExtra("show"))) {
            notifications(null);
            return;
        }
        setContentView(R.layout.activity_main);
        final WatchViewStub stub = findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                // The install button appears only when the companion app is missing, and the store
                // hint only when it is present.
                stub.findViewById(R.id.install).setVisibility(installedVersion==0 ? View.VISIBLE : View.GONE);
                if (installedVersion!=0) {
                    TextView store = stub.findViewById(R.id.store);
                    store.setVisibility(View.VISIBLE);
                    store.setText(getString(R.string.clickhere, getString(R.string.pack)));
                }
                // An installed but older companion app triggers the install() dialog as soon as
                // the layout exists.
                if (installedVersion>0 && installedVersion<bundledVersion)
                    install(null);
                showThemes(stub,installedVersion);
            }
        });
    }
}
