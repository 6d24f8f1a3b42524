/*
 * ID holds 1000 plus the id the game gave, and TARGET_TIME_MILLS the wall-clock ms at which it is
 * next due.
 */
package ost.unityplugin;

// 예약 알림 정보. Util이 Gson으로 JSON 변환하여 Preference에 저장한다.
public class AlarmData
{
    public int ID;
    public String ICON;
    public String TITLE;
    public String MSG;
    public int INTERVAL;
    public boolean REPEAT;
    public long TARGET_TIME_MILLS;
}
