/*
 * Links the game engine to InappActivity. Init stores the host activity and the receiver name for
 * UnitySendMessage. InitInapp copies the product lists into InappActivity's static fields and
 * starts billing setup. Purchase opens InappActivity for one product. Results come back as "true"
 * or "false" strings through OnInitInappResult and OnPurchaseResult. Init must run first, because
 * InitInapp and Purchase use mActivity.
 */
package com.ixratix.jquest.iabutil;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Plugin {
	private static String TAG="===IAP PLUGIN===";

	private static Activity mActivity  = null;
	private static String mUnityObj = null;
	
	public static boolean IsDebug = false;
	
	public static void Init(Activity _activity, String _unityObj){
		InappActivity.IsPurchaseProcess = false;
		mActivity = _activity;
		mUnityObj = _unityObj;
	}
	
	public static void EnableDebug(boolean _b){
		IsDebug = _b;
	}
	
	public static void DebugLog(String _msg){
		if(IsDebug) Log.d(TAG, _msg);
	}
	
	public static void InitInapp(String _gameID, String[] _pids, int[] _prices){
		InappActivity.IsPurchaseProcess = false;
		InappActivity.IXRATIX_GAMEID = _gameID;
		InappActivity.productIDs = _pids;
		InappActivity.productPrices = _prices;
		// The count comes from _pids only, so _prices needs at least as many entries for the price
		// lookup after a consume.
		InappActivity.MAXSKUCOUNT = _pids.length;
		InappActivity.initGoogleIABillingV3(mActivity, IsDebug);
	}
	
	public static void OnInitInappResult(boolean _b){
		DebugLog("====================== JAVA OnInitInappResult : "+_b);
		UnityPlayer.UnitySendMessage(mUnityObj, "OnInitInappResult",""+_b);
	}
	
	public static void OnPurchaseResult(boolean _b){
		DebugLog("====================== JAVA OnPurchaseResult : "+_b);
		UnityPlayer.UnitySendMessage(mUnityObj, "OnPurchaseResult",""+_b);
	}
	
	public static void Purchase(String _pid){
		// InappActivity reads PID only after its inventory query, so it must be set before the
		// activity starts.
		InappActivity.PID = _pid;
		Intent intent = new Intent(mActivity, InappActivity.class);
		mActivity.startActivity(intent);
	}
	
}
