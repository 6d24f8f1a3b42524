/*
 * Calls each plug-in entry point once, in the order a game would, and prints what each call
 * produced so the run's output reads top to bottom. Play first builds a Robolectric activity and
 * hands it to Util, Plugin and Flurry, because the later Util calls take no context of their own.
 * It then works through notifications, alarms, dialogs, preferences, storage, the install
 * referrer, permissions and a purchase. Broadcasts and clicks take effect only once
 * ShadowLooper.idleMainLooper runs the queued main-thread work. Screens the plug-ins ask for are
 * only recorded by Robolectric, so StartAskedActivity builds them.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.ixratix.jquest.iabutil.Plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ost.unityplugin.Flurry;
import ost.unityplugin.Util;

/**
 * Plays the Unity game's part, and no more: the game's screen is an Activity under Robolectric,
 * the plug-ins' log goes to stdout (what the game is told stands under the tag "Unity"), and
 * each job is called once as the game calls it. Run: mvn -B test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample
{
    /**
     * The screen that plays the game; set in Play and read by StartAskedActivity to find what was
     * asked to start.
     */
    private Activity game;

    /**
     * Every line starts with [game] so it stands apart from the plug-ins' own log lines in the
     * same stdout.
     */
    private static void Print(String _what, Object _value)
    {
        System.out.println("[game] " + _what + " -> " + _value);
    }

    // Starts the activity that the last call asked for, the way Android would.
    private Activity StartAskedActivity() throws ClassNotFoundException
    {
        // Precondition: the last plug-in call must have asked for an activity, since
        // getNextStartedActivity returns null otherwise; each call takes the next recorded
        // request.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Print("activity asked for", intent.getComponent().getClassName());
        // The class is loaded by the name in the intent, so one helper serves both the permission
        // screen and the purchase screen; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> asked = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // create() runs onCreate with the asked intent, which is where those screens do their
        // work.
        return Robolectric.buildActivity(asked, intent).create().get();
    }

    @Test
    public void Play() throws ClassNotFoundException
    {
        // Set before the Init calls so their own log lines reach stdout as well.
        ShadowLog.stream = System.out;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Util.Init(game, "GameManager");
        Plugin.Init(game, "GameManager");
        Plugin.EnableDebug(true);
        Flurry.Init(game, true, "EXAMPLE_KEY");

        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 shows as notification 2001, because shown notifications are keyed at 2000 plus the
        // id, as NotificationTest shows with 3 giving 2003.
        Util.SetNotification(1, "", "Daily gift", "Your gift is ready");
        Notification shown = shadowOf(nm).getNotification(2001);
        Print("SetNotification(1)", shown.extras.getString(Notification.EXTRA_TITLE));

        // Due 60 s from now, no interval, not repeating; the record is stored as 1002 and its
        // alarm uses that request code.
        Util.ScheduleLocalNotification(2, "ic_notify", "Hearts full", "Come back and play", 60, 0, false);
        Print("ScheduleLocalNotification(2)", new Gson().toJson(Util.GetScheduleLocalDataAll(game)));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        // Robolectric never fires alarms, so the pending intent's saved intent is broadcast by
        // hand to play the moment it goes off.
        game.sendBroadcast(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        // The receiver runs from the main looper, so nothing is shown until it is idled.
        ShadowLooper.idleMainLooper();
        Print("alarm went off, notification 2002", shadowOf(nm).getNotification(2002) != null);

        // Replays a device restart; NotificationTest shows that stored alarms still ahead are set
        // again then.
        game.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Print("after reboot, alarms set", alarms.getScheduledAlarms().size());
        Util.CancelScheduleLocalNotification(2);
        Print("CancelScheduleLocalNotification(2), stored", new Gson().toJson(Util.GetScheduleLocalDataAll(game)));

        // With a message the indicator is a MsgIndicator, without one a CircleIndicator, per
        // UtilTest.
        Util.StartActivityIndicator("Loading...");
        Print("StartActivityIndicator(msg) showing", ShadowDialog.getLatestDialog().isShowing());
        Util.StopActivityIndicator();
        Print("StopActivityIndicator showing", ShadowDialog.getLatestDialog().isShowing());

        Util.ShowToast("Saved");
        Print("ShowToast", ShadowToast.getTextOfLatestToast());

        // The empty center label leaves out the neutral button; clicking the right button tells
        // the game 2 through OnDialogResult.
        Util.ShowDialog("Quit", "Leave the game?", "No", "", "Yes");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Util.SavePreferences(game, "save", "stage", "3");
        Print("GetPreferences(save, stage)", Util.GetPreferences(game, "save", "stage"));

        Print("IsInternetConnected", Util.IsInternetConnected());
        Print("GetInternalPath", Util.GetInternalPath());
        Print("GetExternalPath", Util.GetExternalPath());
        Print("GetSDCardPath", Util.GetSDCardPath());
        // Robolectric's file system reports no blocks, so the spaces below print 0.
        Print("GetTotalSpace(false)", Util.GetTotalSpace(false));
        Print("GetFreeSpace(true)", Util.GetFreeSpace(true));
        Print("GetSDCardFreeSpace", Util.GetSDCardFreeSpace());

        // The broadcast the store sends on install; ReferrerReceiver saves its referrer extra
        // where GetStrReferrer reads it.
        game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=example"));
        ShadowLooper.idleMainLooper();
        Print("GetStrReferrer", Util.GetStrReferrer());

        Print("IsForegroundApp", Util.IsForegroundApp(game, game.getPackageName()));

        Print("IsConfirmPermission", Util.IsConfirmPermission());
        Util.RequestPermissions();
        Activity permission = StartAskedActivity();
        // Robolectric grants nothing by itself, so the permissions the screen asked for are
        // granted first; AppPermission rechecks them instead of reading its arguments, so null
        // arrays do.
        shadowOf(game.getApplication()).grantPermissions(shadowOf(permission).getLastRequestedPermission().requestedPermissions);
        permission.onRequestPermissionsResult(1, null, null);

        // Prices pair with skus by index, as PluginTest shows with 5500 for the second sku.
        Plugin.InitInapp("example", new String[] { "gem10" }, new int[] { 1100 });
        // Purchase asks for a separate screen, which runs the purchase only once it is started on
        // the next line.
        Plugin.Purchase("gem10");
        StartAskedActivity();

        Flurry.SendEvent("stage", "clear", "3");
    }
}
