/*
 * Robolectric tests for the theme pack's main screen, run against faked packages, connectivity and
 * activity resolution. Helpers install a fake main app with a chosen version code, start
 * MainActivity fully, and read what it started, showed or broadcast: the next started intent, the
 * latest alert dialog and its message, and the intent wrapped in RemoteStarter's broadcast. Each
 * test sets up the installed-app state before start(). Clicks go through clickPositive so that
 * main-looper work queued by a click runs before the assertions.
 */
package ralbetix.bubblecloud.themepack1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ralbetix.bubblecloud.themepack0.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Package name of the main app that the screen looks for; MARKET is its store link, which
     * several tests expect as a started or sent data string.
     */
    static final String MAIN = "dyna.logix.bookmarkbubbles";
    static final String MARKET = "market://details?id=" + MAIN;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used through shadowOf to add packages, activities and resolve results for the activity under
     * test.
     */
    final PackageManager pm = app.getPackageManager();

    /**
     * Registers MAIN as installed with the given version code; tests that never call it run with
     * the main app absent.
     */
    private void installMainApp(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = MAIN;
        info.versionCode = versionCode;
        shadowOf(pm).installPackage(info);
    }

    private MainActivity start(Intent intent) {
        // setup() drives the lifecycle through resume, so the views exist and dialogs opened
        // during creation are already showing.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    private Intent nextStarted() {
        // Takes the oldest unread started intent from the application's shadow, or null when none
        // remain, so each call consumes one start.
        return shadowOf(app).getNextStartedActivity();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    private void clickPositive(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the click posted, such as a follow-up start or dialog,
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that RemoteStarter sent to the phone, waiting for AsyncTask's pool. */
    private Intent sentToPhone() throws InterruptedException {
        // RemoteStarter sends from its executor thread, so this polls at most 500 times 10 ms,
        // about five seconds; if nothing arrives, get(0) throws and the test fails.
        for (int i = 0; i < 500 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) Thread.sleep(10);
        Intent remote = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.google.android.wearable.intent.action.REMOTE_INTENT", remote.getAction());
        return remote.getParcelableExtra("com.google.android.wearable.intent.extra.INTENT");
    }

    @Test
    public void showsInstallWithoutMainAppElseStoreLink() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.install).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.store).getVisibility());

        // A fresh start after installing is needed, because the first activity keeps the views it
        // set up for a missing app.
        installMainApp(10450);
        activity = start();
        TextView store = activity.findViewById(R.id.store);
        assertEquals(View.GONE, activity.findViewById(R.id.install).getVisibility());
        assertEquals(View.VISIBLE, store.getVisibility());
        // The link text is the clickhere string formatted with this pack's pack string.
        assertEquals(activity.getString(R.string.clickhere, activity.getString(R.string.pack)), store.getText().toString());
    }

    @Test
    public void olderMainAppGetsUpdatePromptWithBothVersions() {
        installMainApp(3010440); // low five digits: 10440, older than the pack's 10450
        start();
        AlertDialog update = dialog();
        assertTrue(update.isShowing());
        // Both versions appear as major.minor: 10450 as v10.45 and 10440 as v10.44.
        assertTrue(message(update).contains("v10.45 or newer. You are currently using v10.44."));
        clickPositive(update);
        assertEquals(MARKET, nextStarted().getDataString());
    }

    @Test
    public void installAsksForMainAppOrLaunchesIt() throws Exception {
        MainActivity activity = start();
        activity.install(null);
        assertEquals(activity.getString(R.string.install), message(dialog()));
        // Without the main app, install only asks through a dialog and starts nothing.
        assertEquals(null, nextStarted());

        installMainApp(10450);
        ComponentName launcher = new ComponentName(MAIN, MAIN + ".Launcher");
        // A launcher activity with a MAIN/LAUNCHER filter gives the package manager a launch
        // target for the main app, which install then starts.
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        start().install(null);
        assertEquals(launcher, nextStarted().getComponent());
    }

    @Test
    public void playStoreOpensOnWatchAndPhone() throws Exception {
        start().install(null);
        // Accepting the install dialog opens the store three ways: a start on the watch, a
        // broadcast to the phone, and a confirmation dialog that shows the link.
        clickPositive(dialog());
        assertEquals(MARKET, nextStarted().getDataString());
        assertEquals(MARKET, sentToPhone().getDataString());
        assertEquals(MARKET, message(dialog()));
    }

    @Test
    public void withoutConnectionOnlyTheWatchStoreOpens() {
        // A null active network makes Connectivity.check return 0, so the phone broadcast is
        // skipped.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start().install(null);
        clickPositive(dialog());
        assertEquals(MARKET, nextStarted().getDataString());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void storeFailureAsksToInstallOnPhone() {
        // With activity checking on, starting an intent that nothing resolves throws, as the
        // market link does here, and the screen answers with a toast.
        shadowOf(app).checkActivities(true);
        start().install(null);
        clickPositive(dialog());
        assertEquals("Please install on phone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeLinkOpensTheOtherPack() {
        installMainApp(10450);
        MainActivity activity = start();
        activity.findViewById(R.id.store).performClick();
        // The store view opens the other pack, whose id is themepack followed by the pack string.
        assertEquals("market://details?id=ralbetix.bubblecloud.themepack" + activity.getString(R.string.pack), nextStarted().getDataString());
    }

    @Test
    public void complicationHelpGoesToPhone() throws Exception {
        start().complication(null);
        Intent page = sentToPhone();
        assertTrue(page.getDataString().endsWith("/notification-icons-watch-face-complications"));
        assertEquals(page.getDataString(), message(dialog()));
    }

    @Test
    public void tapWithoutMainAppShowsBundledLicense() {
        // Without the main app, tapping the hero theme shows its license text instead of starting
        // anything.
        start().findViewById(R.id.hero_theme).performClick();
        AlertDialog license = dialog();
        assertEquals("Aurora License", shadowOf(license).getTitle().toString());
        assertTrue(message(license).endsWith("Aurora theme: free to use with the main app on your watch.\n"));
    }

    @Test
    public void tapWithMainAppStartsThemeApply() {
        installMainApp(10450);
        MainActivity activity = start();
        activity.findViewById(R.id.hero_theme).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(71, started.requestCode);
        Intent apply = started.intent;
        assertEquals(MAIN + ".ThemeApply", apply.getComponent().getClassName());
        assertEquals("aurora", apply.getStringExtra("theme"));
        // The default of true makes this check prove that the extra was set to false.
        assertFalse(apply.getBooleanExtra("apply", true));
        assertEquals(activity.getPackageName(), apply.getStringExtra("pack"));
    }

    @Test
    public void unresolvableThemeApplyAsksForUpdateAndOpensStore() {
        installMainApp(10450);
        // Only the market link is made resolvable, so ThemeApply fails to start while the store
        // still opens.
        shadowOf(app).checkActivities(true);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = shadowOf(pm).addActivityIfNotPresent(new ComponentName("store.app", "store.app.Details"));
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), store);
        MainActivity activity = start();
        activity.findViewById(R.id.hero_theme).performClick();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.update_bubble_clouds)));
        assertEquals(MARKET, nextStarted().getDataString());
    }

    @Test
    public void onboardingHandsHeroThemeToMainAppAndCloses() {
        // create() alone is enough here, since the onboarding extra makes creation hand over the
        // theme and finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("onboard", 2010460)).create().get();
        Intent apply = nextStarted();
        assertEquals("aurora", apply.getStringExtra("theme"));
        // The default of false means this passes only when apply was set to true, unlike on the
        // tap path.
        assertTrue(apply.getBooleanExtra("apply", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultCode71ClosesTheScreen() {
        MainActivity activity = start();
        // Request code 71 alone leaves the screen open; only result code 71 closes it.
        activity.onActivityResult(71, 0, null);
        assertFalse(activity.isFinishing());
        activity.onActivityResult(0, 71, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheScreen() {
        MainActivity activity = start();
        activity.back(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationListOpensThemeScreen() {
        MainActivity activity = start();
        activity.notifications(null);
        Intent list = nextStarted();
        assertEquals(NotificationList.class.getName(), list.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Posted before the list is built, so the title is among the active notifications that
        // NotificationList reads in onCreate.
        Notification posted = new Notification.Builder(app, "c").setContentTitle("Hello").setSmallIcon(android.R.drawable.star_on).build();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, posted);
        NotificationList notifications = Robolectric.buildActivity(NotificationList.class, list).setup().get();
        // Row 0 is the fixed Themes row, so the first notification's title sits at row 1.
        assertEquals("Hello", notifications.getListAdapter().getItem(1));
        // Clicking row 0 starts MainActivity with the show extra.
        notifications.getListView().performItemClick(null, 0, 0);
        Intent themes = nextStarted();
        assertEquals(MainActivity.class.getName(), themes.getComponent().getClassName());
        assertTrue(themes.hasExtra("show"));
    }
}
