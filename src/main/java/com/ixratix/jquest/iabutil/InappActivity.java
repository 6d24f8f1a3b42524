/*
 * Runs a single purchase inside its own activity. On creation it queries owned products, consumes
 * each owned SKU in turn, then launches the purchase flow for PID, consumes the bought item,
 * reports the outcome to Plugin and finishes itself. All state is static and shared by the
 * listeners, so productIDs, productPrices and MAXSKUCOUNT must be filled, and
 * initGoogleIABillingV3 must have created mHelper_Billing, before the activity starts.
 * IsNextStepPurchase decides whether an emptied consume queue leads on to a purchase.
 * IsPurchaseProcess decides whether results reach Plugin. The same query-and-consume path also
 * runs once after setup, with no purchase after it.
 */
package com.ixratix.jquest.iabutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public class InappActivity extends Activity {

	/**
	 * Request code given to launchPurchaseFlow; onActivityResult hands the returned result to the
	 * helper.
	 */
	final static int RC_BILLING = 20000;
	private static IabHelper mHelper_Billing;
	/**
	 * Makes a second CloseActivity call do nothing; onCreate resets it for each new activity.
	 */
	private static boolean bDestroy = false;
	/**
	 * Set in onCreate and cleared the first time the consume queue empties, so Purchase runs at
	 * most once per activity.
	 */
	private static boolean IsNextStepPurchase = false;
	
	/**
	 * When false, no result is sent to Plugin and the activity is not closed; onCreate and
	 * Purchase set it, while setup clears it.
	 */
	public static boolean IsPurchaseProcess = false;
	
	public static String IXRATIX_GAMEID = "";
	/**
	 * The running InappActivity, which the static listeners cast back to call Purchase and finish;
	 * it is null after CloseActivity.
	 */
	public static Context mes; 
	public static String[] productIDs = null;
	public static int[] productPrices = null;
	public static int MAXSKUCOUNT = 0;
	public static String PID = "";
	/**
	 * Owned purchases still to consume; the head entry is consumed first and removed once its
	 * consume succeeds.
	 */
	private static ArrayList<Purchase> mQueryPurchase = null; 
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bDestroy = false;
		mes = this;
		
		IsPurchaseProcess = true;
		IsNextStepPurchase = true;
		QueryInventory((Activity) mes);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}  
	
	/**
	 * Clears the pending purchase before finishing, so a later consume callback cannot start one.
	 */
	public static void CloseActivity(){
		if(!bDestroy){
			IsNextStepPurchase = false;
			bDestroy = true;
			if(mes != null) ((Activity)mes).finish();
			mes = null; 
		}
	}

	// Collects owned products and consumes them one by one before starting a new purchase
	static IabHelper.QueryInventoryFinishedListener mQueryInvFinishedListener = new IabHelper.QueryInventoryFinishedListener(){
		public void onQueryInventoryFinished(IabResult result, Inventory inventory){

			// A failed query or a null inventory ends the chain here, without calling Plugin or
			// CloseActivity.
			if(result.isFailure()){
				Plugin.DebugLog("========================== JAVA Failed to query inventory: " + result);
				return;
			}else{
				if(inventory == null){
					Plugin.DebugLog("========================== JAVA Failed to query inventory null");
					return;
				}
			}
			
			if(mQueryPurchase == null) mQueryPurchase = new ArrayList<Purchase>();
			mQueryPurchase.clear();
			
			// Only SKUs listed in productIDs are queued; with productIDs {a, b, c} and a and c
			// owned, the queue becomes [a, c] and a is consumed first.
			for(String sku : productIDs){
				if(inventory.hasPurchase(sku)){
					Purchase inappPurchase = inventory.getPurchase(sku);
					mQueryPurchase.add(inappPurchase);
				}
			}
			Plugin.DebugLog("=============================== JAVA onQueryInventoryFinished mQueryPurchase size : " + mQueryPurchase.size());
			
			if(!mQueryPurchase.isEmpty())
				mHelper_Billing.consumeAsync(mQueryPurchase.get(0), mConsumeFinishedListener);
			else{
				if(IsNextStepPurchase){
					IsNextStepPurchase = false;
					((InappActivity)mes).Purchase(PID);
				}
			}
		}
	};
	
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Plugin.DebugLog("=============================== JAVA onConsumeFinished Start IsPurchaseProcess : " + IsPurchaseProcess);
			if (result.isSuccess()) {
				// Finds the consumed SKU's index to log it with the price at the same index of
				// productPrices, then removes the first queue entry with that SKU.
				for(int i = 0; i < MAXSKUCOUNT; i++){
					String tSku = productIDs[i];
					
					if(purchase.getSku().equals(tSku)){
						mHelper_Billing.sendBillingLog(purchase.getOriginalJson(),productPrices[i]);
						Plugin.DebugLog("=============================== JAVA 111 onConsumeFinished mQueryPurchase size : " + mQueryPurchase.size());
						for(Purchase aPurchase : mQueryPurchase){
							if(aPurchase.getSku().equals(tSku)){
								mQueryPurchase.remove(aPurchase);
								break;
							}
						}
					}
				}
				
				Plugin.DebugLog("=============================== JAVA 222 onConsumeFinished mQueryPurchase size : " + mQueryPurchase.size());
				if(!mQueryPurchase.isEmpty())
					mHelper_Billing.consumeAsync(mQueryPurchase.get(0), mConsumeFinishedListener);
				else{
					Plugin.DebugLog("=============================== JAVA onConsumeFinished IsNextStepPurchase : " + IsNextStepPurchase);
					Plugin.DebugLog("=============================== JAVA onConsumeFinished IsPurchaseProcess : " + IsPurchaseProcess);
					// An empty queue either starts the pending purchase or, when the item came
					// from the purchase itself, reports success; after the setup-time query,
					// IsPurchaseProcess is false, so nothing is reported.
					if(IsNextStepPurchase){
						IsNextStepPurchase = false;
						((InappActivity)mes).Purchase(PID);
					}else{
						if(IsPurchaseProcess){
							Plugin.OnPurchaseResult(true);
							CloseActivity();
						}
					}
				}
				
			} else {
				Plugin.DebugLog("=================== JAVA Error while consuming: " + result);
				if(IsPurchaseProcess){
					Plugin.OnPurchaseResult(false); 
					CloseActivity();
				}
				
			}
		}
	};
	
	
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase){
			
			Plugin.DebugLog("=============================== JAVA onIabPurchaseFinished Start IsPurchaseProcess : " + IsPurchaseProcess);
			
			if (result.isFailure()) {
				Plugin.DebugLog("=============================== JAVA Error purchasing result : " + result);
				if(IsPurchaseProcess){
					Plugin.OnPurchaseResult(false); 
					CloseActivity();
				}
				
			}else{ 
				// A purchased SKU that is not in productIDs is neither consumed nor reported.
				for(int i = 0; i < MAXSKUCOUNT; i++){
					String tSku = productIDs[i];
					if(purchase.getSku().equals(tSku)){
						Plugin.DebugLog("=============================== JAVA onIabPurchaseFinished purchasing: " + purchase.getSku());
						mHelper_Billing.consumeAsync(purchase, mConsumeFinishedListener);
					}
				}
			}
		}
	};
	
	public static void initGoogleIABillingV3(Activity _activity, boolean _isDebug){
		IsPurchaseProcess = false;
		// IXRATIX_GAMEID must already be set here; Plugin.InitInapp sets it just before calling
		// this method.
		mHelper_Billing = new IabHelper(_activity, IXRATIX_GAMEID);
		mHelper_Billing.enableDebugLogging(_isDebug, "IABHELPER");
		
		mHelper_Billing.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				
				if (!result.isSuccess()) {
					Plugin.DebugLog("================================== JAVA Problem setting up in-app billing: " + result);
					Plugin.OnInitInappResult(false);
					// The helper is dropped, so onActivityResult skips its handling from then on.
					mHelper_Billing.dispose();
					mHelper_Billing = null;
				}
				else
				{
					
					Plugin.OnInitInappResult(true);
					IsPurchaseProcess = false;
					IsNextStepPurchase = false;
					// Consumes anything left owned from earlier runs; with both flags false, no
					// purchase starts afterwards.
					QueryInventory(_activity);
					
				}
			}
		});
	}
	
	public static void QueryInventory(Activity _activity){
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				ArrayList<String> additionalSkuList = new ArrayList<String>();
				// Every entry of productIDs is requested, so the array must be non-null before
				// this method runs.
				for( int i = 0; i < productIDs.length; i++){
					additionalSkuList.add(productIDs[i]);
				}
				mHelper_Billing.queryInventoryAsync(true, additionalSkuList, mQueryInvFinishedListener);
			}
		});
	}
	
	public void Purchase(final String _pid){
		IsPurchaseProcess = true;
		Plugin.DebugLog("====================== JAVA Purchase _pid : " + _pid);
		// The test ID skips the productIDs check; any other unlisted ID reports failure and closes
		// without launching a purchase flow.
		if(!_pid.equals("android.test.purchased")){
			boolean bGo = false;
			int i = 0;
			for(i = 0; i < productIDs.length; i++){
				if(_pid.equals(productIDs[i]))
				{
					bGo = true;
					break;
				}
			}
			if(bGo){
				purchaseIAB(_pid);		
			}else{
				Plugin.OnPurchaseResult(false); 
				CloseActivity();
			}
		}else{
			Plugin.DebugLog("====================== JAVA Purchase android.test.purchased");
			purchaseIAB(_pid);
		}
	}    
	
	public void purchaseIAB(final String _pid) {
		Plugin.DebugLog("================================ JAVA purchaseIAB  _pid : " + _pid);
		runOnUiThread(new Runnable() {
			public void run() {
				mHelper_Billing.flagEndAsync(); 
				mHelper_Billing.launchPurchaseFlow((Activity)mes, _pid, RC_BILLING, mPurchaseFinishedListener);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Plugin.DebugLog("=============================== JAVA onActivityResult resultCode: " + resultCode);
		if(mHelper_Billing != null)
		{
			// Results the helper does not claim go to the default Activity handling.
			if (!mHelper_Billing.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}                               
		}
	}	
	
}
