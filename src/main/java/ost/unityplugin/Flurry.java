/*
 * Provides static calls to Flurry analytics. Init must run first: it starts the agent and stores
 * the debug flag. SendEvent logs an event only while a Flurry session is active and otherwise
 * returns quietly. Debug messages go to logcat only when debug was enabled at Init.
 */
package ost.unityplugin;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Flurry
{
	private static boolean IsDebug = false;
	
	private static void DebugLog(String _msg)
	{
		if (IsDebug)
		{
			Log.i("NativeFlurry", _msg);
		}
	}
	
	public static void Init(Activity _activity, boolean _isDebug, String _key)
	{
		IsDebug = _isDebug;

		// A session continues for only 10 ms after the app leaves the foreground. Uncaught
		// exceptions are reported, and location reporting is turned off just after.
		new FlurryAgent.Builder()
				.withLogEnabled(_isDebug)
				.withCaptureUncaughtExceptions(true)
				.withContinueSessionMillis(10)
				.build(_activity, _key);
		
		FlurryAgent.setReportLocation(false);
		DebugLog("======================== OST Flurry Init key : " + _key);
	}
	
	public static void SendEvent(String _category, String _action, String _label)
	{
		DebugLog("======================== OST Flurry SendEvent Start");
		if (!FlurryAgent.isSessionActive())
		{
			DebugLog("======================== OST Flurry Not Init");
			return;
		}
		
		// Each event is named by the category and carries one parameter, with the action as key
		// and the label as value.
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put(_action, _label);
		FlurryAgent.logEvent(_category, articleParams);
		
		DebugLog("======================== OST Flurry SendEvent _category " + _category);
		DebugLog("======================== OST Flurry SendEvent _action " + _action);
		DebugLog("======================== OST Flurry SendEvent _label " + _label);
	}
}
