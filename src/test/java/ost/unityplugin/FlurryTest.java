/*
 * Checks that an event sent after Flurry.Init is logged under tag NativeFlurry, with the category
 * at the end of the message. Any one matching line is enough, so other lines under that tag do not
 * matter.
 */
package ost.unityplugin;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlurryTest
{
    @Test
    public void eventIsLoggedAfterInit()
    {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Flurry.Init(game, true, "TESTKEY");
        Flurry.SendEvent("stage", "clear", "3");

        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeFlurry"))
            sent |= item.msg.endsWith("SendEvent _category stage");
        assertTrue(sent);
    }
}
