/*
 * Checks the in-app purchase plug-in against IabHelper, whose static paid flag and owned map
 * decide every store answer. setUp resets both before each test because they outlive a test, then
 * registers the game as Game and runs InitInapp. Results reach the game as log lines under tag
 * Unity in the form Game.Method(value), and purchase records under BillingLog, so the tests read
 * ShadowLog.
 */
package com.ixratix.jquest.iabutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	private static final String[] SKUS = { "gem10", "gem50" };
	private static final int[] PRICES = { 1100, 5500 };

	private Activity game;

	@Before
	public void setUp(){
		IabHelper.paid = false;
		IabHelper.owned.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Plugin.Init(game, "Game");
		Plugin.EnableDebug(true);
		Plugin.InitInapp("game1", SKUS, PRICES);
	}

	/**
	 * Message texts logged under one tag, in the order they were logged.
	 */
	static List<String> logs(String _tag){
		List<String> msgs = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(_tag)) msgs.add(item.msg);
		return msgs;
	}

	// Plugin.Purchase asks for the purchase screen; it is started the way Android would.
	private Activity purchase(String _sku){
		Plugin.Purchase(_sku);
		Intent intent = shadowOf(game).getNextStartedActivity();
		// Fails here if Purchase asked for any screen other than InappActivity.
		assertEquals(InappActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(InappActivity.class, intent).create().get();
	}

	@Test
	public void initReportsTrueAndConsumesOwnedLeftoversWithTheirLog(){
		assertEquals("Game.OnInitInappResult(true)", logs("Unity").get(0));

		// A leftover owned item from an earlier session: the next InitInapp must consume it and
		// send its billing record, priced by the sku's index in PRICES, 5500 for gem50.
		IabHelper.owned.put("gem50", new Purchase("gem50", "{\"productId\":\"gem50\"}"));
		Plugin.InitInapp("game1", SKUS, PRICES);
		assertTrue(IabHelper.owned.isEmpty());
		assertEquals("game game1 price 5500 {\"productId\":\"gem50\"}", logs("BillingLog").get(0));
	}

	@Test
	public void unpaidPurchaseReportsFalseAndClosesTheScreen(){
		Activity screen = purchase("gem10");
		// Unpaid means the store answered user-canceled, which reaches the game as false and sends
		// no billing record.
		assertTrue(logs("Unity").contains("Game.OnPurchaseResult(false)"));
		assertTrue(screen.isFinishing());
		assertTrue(logs("BillingLog").isEmpty());
	}

	@Test
	public void paidPurchaseIsConsumedLoggedAndReportsTrue(){
		IabHelper.paid = true;
		Activity screen = purchase("gem50");
		assertTrue(logs("Unity").contains("Game.OnPurchaseResult(true)"));
		// startsWith, because the store's record also carries the purchase time after the product
		// id.
		assertTrue(logs("BillingLog").get(0).startsWith("game game1 price 5500 {\"productId\":\"gem50\""));
		assertTrue(IabHelper.owned.isEmpty());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void skuNotInTheListReportsFalse(){
		IabHelper.paid = true;
		// gem999 is not in SKUS, so even a paid purchase reports false, and the store is left
		// owning nothing.
		Activity screen = purchase("gem999");
		assertTrue(logs("Unity").contains("Game.OnPurchaseResult(false)"));
		assertTrue(IabHelper.owned.isEmpty());
		assertTrue(screen.isFinishing());
	}
}
