/*
 * Stores the referrer extra of an install-referrer broadcast in preference file referrer under key
 * referrer, which is where GetStrReferrer reads it.
 */
package ost.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 설치 리퍼러 수신. Util.GetStrReferrer가 읽는 곳에 저장한다.
public class ReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context _context, Intent _intent)
    {
        Util.SavePreferences(_context, "referrer", "referrer", _intent.getStringExtra("referrer"));
    }
}
