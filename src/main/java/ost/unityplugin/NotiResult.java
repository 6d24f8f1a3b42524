/*
 * Runs when a notification is tapped: removes the notification whose manager id came in the ID
 * extra, opens the game through its launcher intent, and finishes, so it never stays on screen.
 */
package ost.unityplugin;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

// 노티피케이션을 눌렀을 때 실행되는 Activity. 노티피케이션을 지우고 앱을 실행한다.
public class NotiResult extends Activity
{
    @Override
    protected void onCreate(Bundle _savedInstanceState)
    {
        super.onCreate(_savedInstanceState);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing ID extra gives 0; NotificationTest shows the extra carries the manager id,
        // such as 2003.
        notificationManager.cancel(getIntent().getIntExtra("ID", 0));

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // With no launcher activity there is no launch intent, and then only the cancel happens.
        if (launchIntent != null)
            startActivity(launchIntent);

        finish();
    }
}
