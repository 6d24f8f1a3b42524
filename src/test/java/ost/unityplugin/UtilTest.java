/*
 * Checks Util's other entry points, one area per test: the loading indicator, toast, dialog,
 * preferences, network, storage paths and sizes, install referrer, foreground check and permission
 * screen. setUp registers a fresh activity under the object name Game before each test. Answers to
 * the game are read back from log lines under tag Unity in the form Game.Method(value). Work that
 * Util hands to the UI thread only runs once the main looper is idled, so tests that click or
 * broadcast call ShadowLooper.idleMainLooper before they look.
 */
package ost.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest
{
    private Activity game;

    @Before
    public void setUp()
    {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Util.Init(game, "Game");
    }

    // The last thing the game was told.
    private static String LastTold()
    {
        List<ShadowLog.LogItem> told = ShadowLog.getLogsForTag("Unity");
        return told.isEmpty() ? null : told.get(told.size() - 1).msg;
    }

    /**
     * Searches the dialog's whole view tree for a view showing the text; this is how the
     * MsgIndicator's TextView is found.
     */
    private static boolean Shows(Dialog _dialog, String _text)
    {
        ArrayList<View> found = new ArrayList<View>();
        _dialog.getWindow().getDecorView().findViewsWithText(found, _text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() == false;
    }

    @Test
    public void indicatorShowsOnceUntilStopped() throws InterruptedException
    {
        // A second Start while one is showing does nothing, not even switching to the message
        // kind: the same CircleIndicator stays the latest dialog.
        Util.StartActivityIndicator();
        Dialog circle = ShadowDialog.getLatestDialog();
        assertTrue(circle instanceof CircleIndicator && circle.isShowing());
        Util.StartActivityIndicator("Loading");
        assertSame(circle, ShadowDialog.getLatestDialog());
        Util.StopActivityIndicator();
        assertFalse(circle.isShowing());

        // After Stop, a Start with a message makes a new MsgIndicator.
        Util.StartActivityIndicator("Loading");
        Dialog withMsg = ShadowDialog.getLatestDialog();
        assertTrue(withMsg.isShowing() && Shows(withMsg, "Loading"));
        Util.StopActivityIndicator();
        assertFalse(withMsg.isShowing());

        // The game calls from its own thread, before the UI thread has made the indicator.
        Thread gameThread = new Thread(new Runnable()
        {
            public void run()
            {
                Util.StartActivityIndicator();
                Util.StartActivityIndicator("Loading");
                Util.StopActivityIndicator();
            }
        });
        // join makes all three calls return before the looper runs what they posted.
        gameThread.start();
        gameThread.join();
        // Every dialog that was shown must end closed, so the Stop posted after the two Starts
        // still closes whatever they made.
        ShadowLooper.idleMainLooper();
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown.isShowing());
    }

    @Test
    public void toastShowsTheText()
    {
        Util.ShowToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogShowsLabelledButtonsAndTellsTheChoice()
    {
        // Index i is also the code expected back: left 0, center 1, right 2.
        int[] buttons = { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE };
        for (int i = 0; i < buttons.length; ++i)
        {
            Util.ShowDialog("Quit", "Leave the game?", "No", "Later", "Yes");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Quit", shadowOf(dialog).getTitle());
            assertEquals("Leave the game?", shadowOf(dialog).getMessage());
            dialog.getButton(buttons[i]).performClick();
            // Runs anything the click posted before the told value and the closed state are read.
            ShadowLooper.idleMainLooper();
            assertEquals("Game.OnDialogResult(" + i + ")", LastTold());
            assertFalse(dialog.isShowing());
        }

        // An empty label and a null label both leave their buttons hidden; only OK, in the middle,
        // is visible.
        Util.ShowDialog("Notice", "Maintenance", "", "OK", null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        // HideDialog closes a dialog on which no button was pressed.
        Util.HideDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void preferencesSaveReadAndRemove()
    {
        // A missing key reads as an empty string, not null.
        assertEquals("", Util.GetPreferences(game, "save", "stage"));
        Util.SavePreferences(game, "save", "stage", "3");
        Util.SavePreferences(game, "save", "gold", "120");
        assertEquals("3", Util.GetPreferences(game, "save", "stage"));
        // Removing one key keeps the others in the same file; RemoveAllPreferences then clears the
        // whole file.
        Util.RemovePreferences(game, "save", "stage");
        assertEquals("", Util.GetPreferences(game, "save", "stage"));
        assertEquals("120", Util.GetPreferences(game, "save", "gold"));
        Util.RemoveAllPreferences(game, "save");
        assertEquals("", Util.GetPreferences(game, "save", "gold"));
    }

    @Test
    public void internetFollowsTheActiveNetwork()
    {
        // Robolectric starts with a connected active network; with no active network the check is
        // false.
        assertTrue(Util.IsInternetConnected());
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Util.IsInternetConnected());
    }

    @Test
    public void storagePathsAndSpaceFromBlockCounts()
    {
        File external = game.getExternalFilesDir(null);
        // External storage counts only when mounted, so the app's external files dir is marked
        // mounted and emulated, that is built in rather than a removable card.
        ShadowEnvironment.setExternalStorageState(external, Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        assertEquals(game.getFilesDir().getAbsolutePath(), Util.GetInternalPath());
        assertEquals(external.getAbsolutePath(), Util.GetExternalPath());

        // registerStats takes path, total, free and available blocks: here 1000, 300 and 200.
        ShadowStatFs.registerStats(Util.GetInternalPath(), 1000, 300, 200);
        ShadowStatFs.registerStats(Util.GetExternalPath(), 5000000, 900000, 800000);
        // Total is total blocks times the block size, and free uses available blocks rather than
        // free ones: 200, not 300.
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, Util.GetTotalSpace(false));
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, Util.GetFreeSpace(false));
        assertEquals(5000000L * ShadowStatFs.BLOCK_SIZE, Util.GetTotalSpace(true));
        assertEquals(800000L * ShadowStatFs.BLOCK_SIZE, Util.GetFreeSpace(true));

        // The only external storage is the emulated one: no SD card.
        assertEquals("", Util.GetSDCardPath());
        assertEquals(0, Util.GetSDCardFreeSpace());

        // No external storage at all: no path and no space.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        assertEquals("", Util.GetExternalPath());
        assertEquals(0, Util.GetTotalSpace(true));
    }

    @Test
    public void installReferrerBroadcastIsSaved()
    {
        // Empty before any broadcast has arrived.
        assertEquals("", Util.GetStrReferrer());
        // ReferrerReceiver gets the broadcast only once the looper runs, and stores the referrer
        // extra.
        game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        ShadowLooper.idleMainLooper();
        assertEquals("utm_source=ad", Util.GetStrReferrer());
    }

    @Test
    public void foregroundOnlyForTheTopProcessOfThatPackage()
    {
        // Only this package's process is listed and marked foreground, so any other package name
        // gives false.
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(game.getPackageName(), 1, null);
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        front.processState = 2;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(front));
        assertTrue(Util.IsForegroundApp(game, game.getPackageName()));
        assertFalse(Util.IsForegroundApp(game, "com.other.game"));
    }

    @Test
    public void permissionScreenAsksForBothAndTellsTheResult()
    {
        // Two rounds; granted is both the number of asked permissions granted and, at 2, the round
        // where the answer must be true.
        for (int granted = 1; granted <= 2; ++granted)
        {
            // The check needs both permissions, so after round one's write-only grant it is still
            // false here.
            assertFalse(Util.IsConfirmPermission());
            Util.RequestPermissions();
            // Robolectric only records what RequestPermissions started, so the AppPermission
            // screen is built from that intent; creating it makes the request.
            Activity screen = Robolectric.buildActivity(AppPermission.class, shadowOf(game).getNextStartedActivity()).create().get();
            String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
            assertEquals(new HashSet<String>(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)),
                    new HashSet<String>(Arrays.asList(asked)));

            // The first time only writing is granted, the second time both.
            shadowOf(game.getApplication()).grantPermissions(Arrays.copyOf(asked, granted));
            // These results match what was granted, though AppPermission ignores them and asks the
            // system.
            int[] results = { PackageManager.PERMISSION_GRANTED, granted == 2 ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED };
            screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked, results);
            assertEquals("Game.OnPermissionResult(" + (granted == 2) + ")", LastTold());
            assertTrue(screen.isFinishing());
        }
        assertTrue(Util.IsConfirmPermission());
    }
}
