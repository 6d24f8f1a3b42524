/*
 * Answers every billing call at once from two static fields, paid and owned, which outlive any
 * helper instance, so tests must reset both before each run.
 */
package com.ixratix.jquest.iabutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the store's in-app billing service and the game's billing-log server.
 * The store's record of owned items is static, as the store keeps it apart from the app.
 * Setup succeeds; a query returns the owned items among the asked skus; a purchase answers
 * unpaid unless a test sets {@link #paid}; consuming removes an owned item; the billing log
 * is only written to the log. Listeners are called at once on the calling thread.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** Only a test sets it: the next purchases are paid. */
	public static boolean paid = false;
	/** What the player owns, by sku. */
	public static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

	String mGameID;
	boolean mDebugLog = false;
	String mDebugTag = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context _context, String _gameID){
		mGameID = _gameID;
	}

	public void enableDebugLogging(boolean _enable, String _tag){
		mDebugLog = _enable;
		mDebugTag = _tag;
	}

	void logDebug(String _msg){
		if(mDebugLog) Log.d(mDebugTag, _msg);
	}

	public void startSetup(OnIabSetupFinishedListener _listener){
		logDebug("Setup successful.");
		_listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void dispose(){
		logDebug("Disposing.");
	}

	public void flagEndAsync(){
	}

	public void queryInventoryAsync(boolean _querySkuDetails, List<String> _moreSkus, QueryInventoryFinishedListener _listener){
		Inventory inv = new Inventory();
		for(String sku : _moreSkus){
			if(owned.containsKey(sku)) inv.mPurchaseMap.put(sku, owned.get(sku));
		}
		logDebug("Query inventory: " + inv.mPurchaseMap.keySet());
		_listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void launchPurchaseFlow(Activity _act, String _sku, int _requestCode, OnIabPurchaseFinishedListener _listener){
		if(!paid){
			logDebug("Purchase not paid: " + _sku);
			_listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
			return;
		}
		Purchase purchase = new Purchase(_sku, "{\"productId\":\"" + _sku + "\",\"purchaseTime\":" + System.currentTimeMillis() + "}");
		owned.put(_sku, purchase);
		logDebug("Purchase paid: " + _sku);
		_listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
	}

	public void consumeAsync(Purchase _purchase, OnConsumeFinishedListener _listener){
		if(owned.remove(_purchase.getSku()) == null){
			_listener.onConsumeFinished(_purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + _purchase.getSku()));
			return;
		}
		logDebug("Consumed: " + _purchase.getSku());
		_listener.onConsumeFinished(_purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + _purchase.getSku()));
	}

	public void sendBillingLog(String _json, int _price){
		Log.i("BillingLog", "game " + mGameID + " price " + _price + " " + _json);
	}

	public boolean handleActivityResult(int _requestCode, int _resultCode, Intent _data){
		return false;
	}
}
