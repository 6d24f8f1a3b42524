/*
 * Static bridge between a Unity game and Android: Init stores the activity and a Unity object
 * name, and the other methods use that activity to post notifications, toasts, a single loading
 * indicator or dialog, and to check network, storage, foreground state and permissions. Scheduled
 * local notifications go to AlarmManager as broadcasts for AlarmReceiver and are mirrored in one
 * SharedPreferences file: a comma-joined ID list under one key plus one Gson JSON record per ID,
 * so they can be listed or cancelled later. The overloads without a Context add an offset to the
 * caller's ID and rely on Init having run first.
 */
package ost.unityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.widget.Toast;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class Util
{
    /**
     * Offset added to caller IDs for scheduled alarms, e.g. id 5 becomes request code 1005; alarms
     * and immediate notices only stay apart while caller IDs are below 1000.
     */
    public static final int DEFAULT_ALARM_REQUEST = 1000;
    /**
     * Offset for immediate notifications, e.g. id 5 becomes 2005, used as both notification ID and
     * PendingIntent request code.
     */
    public static final int DEFAULT_NOTICE_REQUEST = 2000;

    /**
     * Name of the SharedPreferences file that holds the ID list and, under each decimal ID string,
     * that alarm's JSON record.
     */
    public static final String LOCAL_ALARAM_ACCESS = "ScheduleLocalAccess";
    /**
     * Key whose value is the comma-joined list of scheduled alarm IDs, e.g. "1001,1003"; "" means
     * none.
     */
    public static final String LOCAL_ALARAM_ACCESS_KEY_ID = "ScheduleLocalAccessID";

    /**
     * Set only by Init; every method that reads it throws NullPointerException if Init has not
     * been called.
     */
    private static Activity mActivity = null;
    /**
     * Indicator and dialog references are only read and written inside UI-thread runnables, so the
     * null checks and assignments never race each other.
     */
    private static Dialog mIndicator = null;
    private static DialogPopup mAlertDialog = null;
    private static String mUnityObj = null;

    /**
     * Must run before any Context-less method; calling it again replaces both the activity and the
     * Unity target.
     */
    public static void Init(Activity _activity, String _unityObj)
    {
        mActivity = _activity;
        mUnityObj = _unityObj;
    }

    public static void UnitySendMsg(String _method, String _msg)
    {
        // Delivers _msg as a string to method _method on the GameObject named at Init.
        UnityPlayer.UnitySendMessage(mUnityObj, _method, _msg);
    }

    // 로컬 노티피케이션 함수.
    public static void SetNotification(int _id, String _icon, String _title, String _msg)
    {
        // Example: id 3 becomes 2003; calling again with the same id replaces the shown
        // notification rather than adding a second one.
        SetNotification(mActivity, _id + Util.DEFAULT_NOTICE_REQUEST, _icon, _title, _msg);
    }

    // 로컬 노티피케이션 함수.
    public static void SetNotification(Context _context, int _id, String _icon, String _title, String _msg)
    {
        // A null or empty icon name falls back to the drawable resource named "app_icon".
        String strIcon = _icon;
        if (_icon == null)
            strIcon = "app_icon";
        else if (_icon.isEmpty() == true)
            strIcon = "app_icon";

        // getIdentifier returns 0 when no drawable of that name exists in this package.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(_context)
                .setSmallIcon(_context.getResources().getIdentifier(strIcon, "drawable", _context.getPackageName()))
                .setContentTitle(_title)
                .setContentText(_msg)
                .setDefaults(Notification.DEFAULT_ALL)
                .setTicker(_msg);

        // Tapping the notification opens NotiResult in a fresh task, carrying the same ID that was
        // used for notify.
        Intent resultIntent = new Intent(_context, NotiResult.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra("ID", _id);

        // The ID as request code gives each notification its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(_context, _id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an ID that is already shown replaces that notification.
        mNotificationManager.notify(_id, mBuilder.build());
    }

    // 로딩 인디케이터 출력 함수.
    public static void StartActivityIndicator()
    {
        // Does nothing while an indicator is shown. The check and the dialog are made on the UI
        // thread, in call order with StopActivityIndicator.
        mActivity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                if( mIndicator == null )
                    mIndicator = new CircleIndicator(mActivity);
            }
        });
    }

    public static void StartActivityIndicator(final String _msg)
    {
        mActivity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                // Same rule as the plain indicator: while any indicator is shown, a new message is
                // ignored, not displayed.
                if( mIndicator == null )
                    mIndicator = new MsgIndicator(mActivity, _msg);
            }
        });
    }

    public static void StopActivityIndicator()
    {
        mActivity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                // Clearing the reference after dismiss is what lets the next Start call create a
                // new indicator; calling Stop with nothing shown does nothing.
                if( mIndicator != null )
                    mIndicator.dismiss();
                mIndicator = null;
            }
        });
    }

    // 토스트 메시지 출력 함수.
    public static void ShowToast(final String _msg)
    {
        mActivity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                // Shown on the UI thread because toasts must be created from a thread with a
                // Looper.
                Toast.makeText(mActivity, _msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 다이얼로그 출력 함수.
    public static void ShowDialog(final String _title, final String _msg
                                , final String _left, final String _center, final String _right)
    {
        // Only one dialog is kept at a time. HideDialog clears it so another can be shown. Both
        // run on the UI thread, in call order.
        mActivity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                // While a dialog is kept, a later call's texts and buttons are dropped, not
                // queued.
                if( mAlertDialog == null )
                    mAlertDialog = new DialogPopup(mActivity, _title, _msg, _left, _center, _right);
            }
        });
    }

    public static void HideDialog()
    {
        mActivity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                // Destroy is handed to the dialog object; the reference is then cleared even if it
                // was already null.
                if( mAlertDialog != null )
                    mAlertDialog.Destroy();
                mAlertDialog = null;
            }
        });
    }

    // 로컬 알림 예약 함수.
    // _delay : 지연 시간(초 단위).
    // _interval : _repeat 값이 true일 경우 사용할 반복 간격.
    // _repeat : 반복 여부.
    public static void ScheduleLocalNotification(int _id, String _icon, String _title, String _msg, int _delay, int _interval, boolean _repeat)
    {
        // Example: id 7 becomes request code 1007, the value used both for the PendingIntent and
        // for the stored record.
        ScheduleLocalNotification(mActivity, _id + Util.DEFAULT_ALARM_REQUEST, _icon, _title, _msg, _delay, _interval, _repeat);
    }

    // 로컬 알림 예약 함수.
    // _delay : 지연 시간(초 단위).
    // _interval : _repeat 값이 true일 경우 사용할 반복 간격.
    // _repeat : 반복 여부.
    public static void ScheduleLocalNotification(
            Context _context, int _id, String _icon, String _title, String _msg,
            int _delay, int _interval, boolean _repeat)
    {
        // Wall-clock time, matching the RTC_WAKEUP alarms below.
        long currTime = System.currentTimeMillis();

        ComponentName receiver = new ComponentName(_context, AlarmReceiver.class);
        PackageManager pm = _context.getPackageManager();
        // Enables the AlarmReceiver component so the broadcast can be delivered; DONT_KILL_APP
        // keeps the process alive while the state changes.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        AlarmManager alarmMgr = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(_context, AlarmReceiver.class);

        // The extras carry the whole notification, so the receiver can build it without reading
        // preferences.
        intent.putExtra("ID", _id);
        intent.putExtra("ICON", _icon);
        intent.putExtra("TITLE", _title);
        intent.putExtra("MSG", _msg);
        intent.putExtra("INTERVAL", _interval);

        intent.putExtra("REPEAT", _repeat);
        // Multiplying by 1000L keeps the math in long, e.g. delay 3600 gives now plus 3,600,000 ms
        // without int overflow for large delays.
        long targetTimeMills = currTime + _delay * 1000L;
        intent.putExtra("TARGET_TIME_MILLS", targetTimeMills);


        // AlarmManager treats an equal PendingIntent as the same alarm, so scheduling an ID again
        // replaces the earlier alarm and its extras.
        PendingIntent pIntent = PendingIntent.getBroadcast(_context, _id, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        // API 23+ fires exactly even in Doze, API 19+ fires exactly, and older devices use set,
        // which is exact before API 19; each is one-shot, with _interval and _repeat only passed
        // along in extras.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, targetTimeMills, pIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, targetTimeMills, pIntent);
        }
        else
        {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, targetTimeMills, pIntent);
        }

        // The record is stored after scheduling, keyed by the offset ID, so it can be read back
        // and cancelled by the same number.
        SaveScheduleLocalData(_context, _id, _icon, _title, _msg, targetTimeMills, _interval,_repeat);
    }

    // 로컬 알림 예약 취소 함수.
    public static void CancelScheduleLocalNotification(int _id)
    {
        // Adds the same offset as scheduling, so the same caller id reaches the same alarm.
        CancelScheduleLocalNotification(mActivity, _id + DEFAULT_ALARM_REQUEST);
    }

    // 로컬 알림 예약 취소 함수.
    public static void CancelScheduleLocalNotification(Context _context, int _id)
    {
        AlarmManager alarmMgr = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(_context, AlarmReceiver.class);
        // Extras are not part of PendingIntent matching, so an intent naming only AlarmReceiver
        // with the same request code matches the one used when scheduling.
        PendingIntent pIntent = PendingIntent.getBroadcast(_context, _id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if(pIntent != null)
        {
            alarmMgr.cancel(pIntent);
            // Cancelling the PendingIntent too, not just the alarm, makes it unusable for any
            // holder.
            pIntent.cancel();
        }

        // The stored record is removed whether or not an alarm was found.
        RemoveScheduleLocalData(_context, _id);
    }

    // 로컬 알림 저장 함수.
    public static void SaveScheduleLocalData(
            Context _context, int _id, String _icon, String _title, String _msg, long _targetTimeMills, int _interval, boolean _repeat)
    {
        // The decimal string serves both as an entry in the ID list and as the key of the JSON
        // record.
        String ID = "" + _id;

        String save_ids = GetPreferences(_context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID);
        // The ID is appended only if absent, so the list never holds duplicates, e.g. "1001,1002"
        // plus 1003 gives "1001,1002,1003" while 1002 again leaves it unchanged.
        if (save_ids.isEmpty() == false)
        {
            boolean isExist = false;

            String[] str_ids = save_ids.split(",");
            for (int i = 0; i < str_ids.length; ++i)
            {
                if (str_ids[i].equals(ID) == true)
                {
                    isExist = true;
                    break;
                }
            }

            if (isExist == false)
            {
                save_ids = save_ids.concat("," + ID);

                SavePreferences(_context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID, save_ids);
            }
        }
        else
        {
            save_ids = ID;

            SavePreferences(_context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID, save_ids);
        }

        AlarmData data = new AlarmData();
        data.ID = _id;
        data.ICON = _icon;
        data.TITLE = _title;
        data.MSG = _msg;
        data.INTERVAL = _interval;
        data.REPEAT = _repeat;
        data.TARGET_TIME_MILLS = _targetTimeMills;

        Gson gson = new Gson();
        String json = gson.toJson(data);
        // Rescheduling an ID overwrites its previous JSON record under the same key.
        SavePreferences(_context, LOCAL_ALARAM_ACCESS, ID, json);
    }

    // 로컬 알림 가져오기 함수.
    public static AlarmData GetScheduleLocalData(Context _context, int _id)
    {
        AlarmData data = null;

        String ID = "" + _id;

        String json = GetPreferences(_context, LOCAL_ALARAM_ACCESS, ID);
        // A missing key reads as "", so an unknown ID returns null instead of throwing.
        if (json.isEmpty() == false)
        {
            Gson gson = new Gson();
            data = gson.fromJson(json, AlarmData.class);
        }

        return data;
    }

    // 로컬 알림 모두 가져오기 함수.
    public static AlarmData[] GetScheduleLocalDataAll(Context _context)
    {
        AlarmData[] datas = null;

        String save_ids = GetPreferences(_context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID);
        if (save_ids.isEmpty() == false)
        {
            String[] str_ids = save_ids.split(",");

            // One slot per listed ID; a slot is null when that ID has no JSON record, and the
            // method returns null, not an empty array, when the list is empty.
            datas = new AlarmData[str_ids.length];
            for (int i = 0; i < str_ids.length; ++i)
            {
                // parseInt throws NumberFormatException if a list entry is not a plain integer.
                datas[i] = GetScheduleLocalData(_context, Integer.parseInt(str_ids[i]));
            }
        }

        return datas;
    }

    // 로컬 알림 삭제 함수.
    public static void RemoveScheduleLocalData(Context _context, int _id)
    {
        String ID = "" + _id;

        String save_ids = GetPreferences(_context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID);
        if (save_ids.isEmpty() == false)
        {
            boolean isExist = false;
            // Rebuilds the list without the ID, e.g. removing 1002 from "1001,1002,1003" gives
            // "1001,1003"; removing the only entry saves "", which the other methods read as an
            // empty list.
            String str_temp = "";
            String[] str_ids = save_ids.split(",");
            for (int i = 0; i < str_ids.length; ++i)
            {
                if (str_ids[i].equals(ID) == true)
                {
                    isExist = true;
                }
                else
                {
                    if (str_temp.isEmpty() == true)
                        str_temp = str_ids[i];
                    else
                        str_temp = str_temp.concat("," + str_ids[i]);
                }
            }

            // Nothing is written when the ID is not listed, and its JSON record is then left as it
            // is.
            if (isExist == true)
            {
                SavePreferences(_context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID, str_temp);

                RemovePreferences(_context, LOCAL_ALARAM_ACCESS, ID);
            }
        }
    }

    // Preference 정보를 얻는 함수.
    public static String GetPreferences(Context _context, String _name, String _key)
    {
        SharedPreferences pref = _context.getSharedPreferences(_name, Activity.MODE_PRIVATE);
        // A missing key returns "" rather than null, which callers in this class rely on for their
        // isEmpty checks.
        return pref.getString(_key, "");
    }

    // Preference 정보를 저장하는 함수.
    public static void SavePreferences(Context _context, String _name, String _key, String _value)
    {
        SharedPreferences pref = _context.getSharedPreferences(_name, Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(_key, _value);
        // commit writes synchronously and blocks the calling thread; its success flag is ignored.
        editor.commit();
    }

    // Preference 정보를 삭제하는 함수.
    public static void RemovePreferences(Context _context, String _name, String _key)
    {
        SharedPreferences pref = _context.getSharedPreferences(_name, Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.remove(_key);
        editor.commit();
    }

    // Preference 정보를 전부 삭제하는 함수.
    public static void RemoveAllPreferences(Context _context, String _name)
    {
        SharedPreferences pref = _context.getSharedPreferences(_name, Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        // Clearing LOCAL_ALARAM_ACCESS this way drops the ID list and every record but does not
        // cancel the alarms themselves.
        editor.clear();
        editor.commit();
    }

    // 인터넷이 연결 되어 있는지 체크하는 함수.
    public static boolean IsInternetConnected()
    {
        ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when there is no active default network, which counts as not connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null)
        {
            return false;
        }
        else
        {
            return ni.isConnected();
        }
    }

    private static StatFs GetStats(boolean _external)
    {
        StatFs stats;
        // No external path gives no stats, so its spaces are 0.
        if(_external)
        {
            String path = GetExternalPath();
            stats = path.isEmpty() ? null : new StatFs(path);
        }
        else
            stats = new StatFs(GetInternalPath());
        // Null only in the external case; the GetTotalSpace and GetFreeSpace helpers below turn
        // null into 0.
        return stats;
    }

    @SuppressLint("NewApi")
    private static long GetTotalSpace(StatFs _statFs)
    {
        long total = 0;
        if(_statFs == null)
            return total;
        // API 18+ uses the long getters; older builds cast to long before multiplying, since
        // 4096-byte blocks times 1,000,000 blocks is 4,096,000,000 bytes, past the int range.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            total = _statFs.getBlockCountLong() * _statFs.getBlockSizeLong();
        else
            total = (long)_statFs.getBlockCount() * (long)_statFs.getBlockSize();
        return total;
    }

    @SuppressLint("NewApi")
    private static long GetFreeSpace(StatFs _statFs)
    {
        long free = 0;
        if(_statFs == null)
            return free;
        // Counts blocks available to the app, not all free blocks, so the result can be below the
        // raw free space.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            free = _statFs.getAvailableBlocksLong() * _statFs.getBlockSizeLong();
        else
            free = (long)_statFs.getAvailableBlocks() * (long)_statFs.getBlockSize();

        return free;
    }

    // 전체 공간을 구하는 함수.
    public static long GetTotalSpace(boolean _external)
    {
        // Result in bytes; 0 when external storage has no path.
        return GetTotalSpace(GetStats(_external));
    }

    // 여유 공간을 구하는 함수.
    public static long GetFreeSpace(boolean _external)
    {
        return GetFreeSpace(GetStats(_external));
    }

    public static String GetStrReferrer()
    {
        // Reads key "referrer" from the file "referrer"; "" when nothing has been stored.
        return GetPreferences(mActivity, "referrer", "referrer");
    }

    // 내장 메모리 경로를 반환한다.
    public static String GetInternalPath()
    {
        // App-private internal directory, which always exists, so internal stats never come back
        // null.
        return mActivity.getFilesDir().getAbsolutePath();
    }

    // 마운트된 external 경로를 반환한다.
    public static String GetExternalPath()
    {
        // Returns the first mounted app-specific external directory. If none is mounted, it falls
        // back to getExternalFilesDir(null), and "" when there is no external storage at all.
        File[] roots = ContextCompat.getExternalFilesDirs(mActivity, null);
        if (roots != null)
        {
            for (File root : roots)
            {
                if (root != null)
                {
                    // Only a volume in the MEDIA_MOUNTED state counts; read-only or removed
                    // volumes are skipped.
                    if (Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(root)))
                        return root.getAbsolutePath();
                }
            }
        }

        File dir = mActivity.getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() : "";
    }

    // sdcard 경로를 반환한다.
    public static String GetSDCardPath()
    {
        File[] roots = ContextCompat.getExternalFilesDirs(mActivity, null);
        File emulatedStorageDir = null;
        // On an emulated primary volume its app directory is skipped below, so only a secondary
        // volume such as a removable card can be returned.
        if (Environment.isExternalStorageEmulated())
            emulatedStorageDir = mActivity.getExternalFilesDir(null);

        if (roots != null)
        {
            for (File root : roots)
            {
                if (root != null)
                {
                    if (emulatedStorageDir != null && root.equals(emulatedStorageDir))
                        continue;

                    if (Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(root)))
                        return root.getAbsolutePath();
                }
            }
        }

        // "" when no secondary volume is mounted; if the primary volume is not emulated it is not
        // skipped and can be returned here.
        return "";
    }

    // sdcard 여유 공간을 반환한다.
    public static long GetSDCardFreeSpace()
    {
        long freeSpace = 0;
        String root = GetSDCardPath();
        // GetSDCardPath returns "" rather than null, so the empty check decides whether any stats
        // are read.
        if (root != null && root.isEmpty() == false)
        {
            StatFs statFs = new StatFs(root);
            freeSpace = GetFreeSpace(statFs);
        }

        return freeSpace;
    }

    @SuppressWarnings( "deprecation" )
    public static boolean IsForegroundApp(Context _context, String _packageName)
    {
        ActivityManager activityManager = (ActivityManager)_context.getSystemService( Context.ACTIVITY_SERVICE );

        // Before Lollipop, the package of the top activity in the most recent task decides; any
        // exception, including an empty task list, gives false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                List< ActivityManager.RunningTaskInfo > taskInfo = activityManager.getRunningTasks( 1 );
                if(taskInfo != null)
                {
                    ComponentName componentInfo = taskInfo.get( 0 ).topActivity;
                    if(componentInfo != null)
                    {
                        if(componentInfo.getPackageName().equals(_packageName))
                            return true;
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            try
            {
                // processState is read by reflection; if the field is missing the exception is
                // swallowed and the result is false.
                Field processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");

                List< ActivityManager.RunningAppProcessInfo > runningList = activityManager.getRunningAppProcesses();
                if(runningList != null)
                {
                    for( ActivityManager.RunningAppProcessInfo running : runningList )
                    {
                        // Only a process whose name equals the package name is considered, which
                        // is the app's default process.
                        if( running == null || running.processName == null || running.processName.equals(_packageName) == false)
                            continue;

                        // All three tests must pass: foreground importance, reason unknown, and
                        // processState equal to 2.
                        if(running.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                                running.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN)
                        {
                            // processState 2 : 최상위 화면에 있는 프로세스.
                            int state = processStateField.getInt(running);
                            if(state == 2)
                                return true;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        // Reached when no test matched or an exception was swallowed.
        return false;
    }

    // 권한 체크.
    public static boolean IsConfirmPermission()
    {
        // Both checks, the one with true and the one with false, must pass for the result to be
        // true.
        return AppPermission.IsConfirmPermission(mActivity, true)
                && AppPermission.IsConfirmPermission(mActivity, false);
    }

    // 권한 요청.
    public static void RequestPermissions()
    {
        // Below API 23 nothing is started, since runtime permission requests only exist from API
        // 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Intent intent = new Intent(mActivity, AppPermission.class);
            mActivity.startActivity(intent);
        }
    }
}
