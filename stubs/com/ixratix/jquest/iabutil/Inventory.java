package com.ixratix.jquest.iabutil;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the store billing service's inventory: the owned items a query found, by sku. */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String _sku){
		return mPurchaseMap.containsKey(_sku);
	}

	public Purchase getPurchase(String _sku){
		return mPurchaseMap.get(_sku);
	}
}
