/*
 * Handles the broadcasts behind scheduled local notifications. On device boot it reads every saved
 * alarm through Util and schedules each one again. Any other intent is treated as a fired alarm:
 * it shows a notification unless the app is in the foreground, and for repeating alarms it
 * schedules the next firing. Util provides the storage, the scheduling and the foreground check.
 */
package ost.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context _context, Intent _intent)
	{
		if(_intent != null)
		{
			String action = _intent.getAction();			
			if(action != null && action.equals("android.intent.action.BOOT_COMPLETED") == true)
			{
				//저장된 데이터 읽어서 알람 다 걸기
				AlarmData[] alarm_list = Util.GetScheduleLocalDataAll(_context);
				if(alarm_list != null)
				{
					long curr_time_mills = System.currentTimeMillis();
					for (int i = 0; i < alarm_list.length; i++) 
					{
						AlarmData alarm = alarm_list[i];
						// Entries without a positive ID are skipped.
						if(alarm == null || alarm.ID <= 0) continue;
						
						if(curr_time_mills <= alarm.TARGET_TIME_MILLS)
						{
							// The gap is cut to whole seconds, so a target 90500 ms ahead gives
							// 90.
							int remain = (int)((alarm.TARGET_TIME_MILLS - curr_time_mills) / 1000);
							Util.ScheduleLocalNotification(_context, alarm.ID, alarm.ICON, alarm.TITLE, alarm.MSG, remain, alarm.INTERVAL, alarm.REPEAT);
						}
						else
						{
							// A past one-shot alarm is dropped; a repeating one fires at its next
							// interval slot, e.g. interval 60 and 25 s or 85 s late gives 35.
							if(alarm.REPEAT)
							{
								int elapsed = (int)((curr_time_mills - alarm.TARGET_TIME_MILLS) / 1000);
								Util.ScheduleLocalNotification(_context, alarm.ID, alarm.ICON, alarm.TITLE, alarm.MSG, alarm.INTERVAL - elapsed % alarm.INTERVAL, alarm.INTERVAL, alarm.REPEAT);
							}
						}
					}
				}
				
			}
			else
			{
				// Any intent that is not the boot broadcast is read as a fired alarm, and its
				// details come from the extras. A missing ID reads as 0 and the intent is ignored.
				int id = _intent.getExtras().getInt("ID");
				if(id > 0)
				{			
					String icon = _intent.getExtras().getString("ICON");			
					String title = _intent.getExtras().getString("TITLE");			
					String msg = _intent.getExtras().getString("MSG");	
					int interval = _intent.getExtras().getInt("INTERVAL");			
					boolean repeat = _intent.getExtras().getBoolean("REPEAT");	
					long targetTimeMills = _intent.getExtras().getLong("TARGET_TIME_MILLS");
					
					if(Util.IsForegroundApp(_context, _context.getPackageName()) == false)
					{
						//예약 알람 ID를 알림 ID로 변환
						Util.SetNotification(_context, (id - Util.DEFAULT_ALARM_REQUEST + Util.DEFAULT_NOTICE_REQUEST), icon, title, msg);
					}
					
					// Repeating alarms schedule their own next firing from the target time carried
					// in the intent.
					if(repeat)
					{
						long curr_time_mills = System.currentTimeMillis();
						// If the alarm fires before its target, the remaining seconds are used.
						// Otherwise the next interval slot is chosen, as in the boot path.
						if(curr_time_mills <= targetTimeMills)
						{
							int remain = (int)((targetTimeMills - curr_time_mills) / 1000);
							Util.ScheduleLocalNotification(_context, id, icon, title,msg , remain, interval, repeat);
						}
						else
						{							
							int elapsed = (int)((curr_time_mills - targetTimeMills) / 1000);
							Util.ScheduleLocalNotification(_context, id, icon, title,msg , interval - elapsed % interval, interval, repeat);
						}
					}
				}
			}
		}
	}
}
