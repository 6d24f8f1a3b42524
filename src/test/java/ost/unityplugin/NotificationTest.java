/*
 * Checks shown notifications, scheduled ones and their alarms, the tap screen, and the restart
 * path. Ids from the game are offset: a shown notification uses 2000 plus the id, while a stored
 * schedule and its alarm's request code use 1000 plus it, so id 5 becomes 2005 and 1005.
 * Robolectric fires no alarms, so a test hands an alarm's saved intent to AlarmReceiver itself.
 * Times are checked within two seconds, because the code reads the clock apart from the test.
 */
package ost.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixratix.zpbubble.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
    private Activity game;
    private NotificationManager notifications;

    @Before
    public void setUp()
    {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Util.Init(game, "Game");
        notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // Request code -> trigger time of each alarm set.
    private Map<Integer, Long> Alarms()
    {
        // Rebuilt on every call, so it reflects the alarms set at that moment.
        Map<Integer, Long> alarms = new HashMap<Integer, Long>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
        {
            // Every alarm must be RTC_WAKEUP, so this is checked in every test that reads the
            // alarms.
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            // Keyed by request code, the 1000-plus id; two alarms with one code would leave only
            // the last in the map.
            alarms.put(shadowOf(alarm.operation).getRequestCode(), alarm.triggerAtTime);
        }
        return alarms;
    }

    private static void AssertNear(long _expected, long _actual)
    {
        // The gap must be under 2000 ms either way, so 1500 ms passes and exactly 2000 ms fails.
        assertTrue("expected about " + _expected + ", was " + _actual, Math.abs(_expected - _actual) < 2000);
    }

    @Test
    public void notificationShowsAndItsTapCancelsItAndOpensTheGame()
    {
        // The icon name is looked up as a drawable, so ic_notify gives R.drawable.ic_notify.
        Util.SetNotification(3, "ic_notify", "Gift", "Ready");
        assertEquals(R.drawable.ic_notify, shadowOf(notifications).getNotification(2003).getSmallIcon().getResId());

        // The same id again replaces notification 2003 instead of adding one, and a null icon
        // falls back to app_icon.
        Util.SetNotification(3, null, "Gift", "Ready again");
        Notification shown = shadowOf(notifications).getNotification(2003);
        assertEquals("Gift", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ready again", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());

        // Robolectric knows no launcher, so one is registered with a MAIN and LAUNCHER filter;
        // that is what the launch-intent lookup in NotiResult finds.
        ComponentName launcher = new ComponentName(game.getPackageName(), "com.unity3d.player.UnityPlayerActivity");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        // The tap is replayed by building NotiResult from the intent saved in the notification's
        // content pending intent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Activity result = Robolectric.buildActivity(NotiResult.class, tap).create().get();
        assertNull(shadowOf(notifications).getNotification(2003));
        assertEquals(launcher, shadowOf(result).getNextStartedActivity().getComponent());
        assertTrue(result.isFinishing());
    }

    @Test
    public void scheduleStoresAndSetsTheAlarmAndCancelRemovesBoth()
    {
        // Read before scheduling, so each expected due time is at most the real one.
        long now = System.currentTimeMillis();
        Util.ScheduleLocalNotification(5, "", "Hearts", "full", 60, 0, false);
        Util.ScheduleLocalNotification(6, "", "Event", "starts", 120, 0, false);
        // Id 5 again with 90 s replaces both its record and its alarm: still two records and two
        // alarms, with 1005 due 90000 ms after now.
        Util.ScheduleLocalNotification(5, "", "Hearts", "full again", 90, 0, false);

        AlarmData[] stored = Util.GetScheduleLocalDataAll(game);
        assertEquals(2, stored.length);
        assertEquals(1005, stored[0].ID);
        assertEquals("full again", stored[0].MSG);
        assertEquals(1006, stored[1].ID);
        assertEquals(2, Alarms().size());
        AssertNear(now + 90000, Alarms().get(1005));

        // Cancelling id 5 removes both its record, so lookup gives null, and its alarm, leaving
        // only 1006.
        Util.CancelScheduleLocalNotification(5);
        assertNull(Util.GetScheduleLocalData(game, 1005));
        assertEquals(Collections.singleton(1006), Alarms().keySet());
    }

    @Test
    public void cancellingAnIdNeverScheduledLeavesTheOthers()
    {
        Util.ScheduleLocalNotification(6, "", "Event", "starts", 120, 0, false);
        // Id 7 was never scheduled; the call must neither throw nor touch 1006.
        Util.CancelScheduleLocalNotification(7);
        assertEquals(1006, Util.GetScheduleLocalDataAll(game)[0].ID);
        assertTrue(Alarms().containsKey(1006));
    }

    @Test
    public void firedAlarmShowsOnlyWhileTheGameIsBehindAndRearmsARepeatingOne()
    {
        // Set 25 s ago with a 60 s interval: the next one is due in 35 s.
        Util.ScheduleLocalNotification(5, "", "Hearts", "full", -25, 60, true);
        // The only alarm set: the intent Android hands to AlarmReceiver when it goes off.
        Intent fired = shadowOf(shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation).getSavedIntent();

        // Fired while the game is not in front, the repeating alarm shows notification 2005 and is
        // set again for its next time: 25 s ago plus 60 s is 35 s from now.
        new AlarmReceiver().onReceive(game.getApplicationContext(), fired);
        assertEquals("full", shadowOf(notifications).getNotification(2005).extras.getString(Notification.EXTRA_TEXT));
        AssertNear(System.currentTimeMillis() + 35000, Alarms().get(1005));

        // The game's own process is now reported in front, the same way UtilTest sets it up for
        // IsForegroundApp, so the second firing must show nothing.
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(game.getPackageName(), 1, null);
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        front.processState = 2;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(front));
        // Clears the first notification, so an empty list proves the second firing added none.
        notifications.cancelAll();
        new AlarmReceiver().onReceive(game.getApplicationContext(), fired);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void bootRearmsAlarmsAheadAndRepeatingOnesAndDropsPastOneShots()
    {
        // What is stored when the device restarts; a reboot clears the alarms themselves.
        long now = System.currentTimeMillis();
        // Saved straight to storage without setting any alarm; the ids are already offset and the
        // times are absolute ms.
        Util.SaveScheduleLocalData(game, 1001, "", "ahead", "m", now + 90000, 0, false);
        Util.SaveScheduleLocalData(game, 1002, "", "late repeating", "m", now - 25000, 60, true);
        Util.SaveScheduleLocalData(game, 1003, "", "late once", "m", now - 25000, 0, false);

        // 1001 is ahead, so it is set at its own time; 1002 repeats every 60 s and was due 25 s
        // ago, so it is set 35 s ahead; 1003 was a one-shot whose time has passed, so it gets no
        // alarm.
        new AlarmReceiver().onReceive(game.getApplicationContext(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Map<Integer, Long> alarms = Alarms();
        assertEquals(2, alarms.size());
        AssertNear(now + 90000, alarms.get(1001));
        AssertNear(now + 35000, alarms.get(1002));
        assertFalse(alarms.containsKey(1003));
    }
}
