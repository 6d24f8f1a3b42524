package com.ixratix.jquest.iabutil;

/** Stand-in for the store billing service's record of one bought item: its sku and the store's JSON. */
public class Purchase {
	String mSku;
	String mOriginalJson;

	public Purchase(String _sku, String _originalJson){
		mSku = _sku;
		mOriginalJson = _originalJson;
	}

	public String getSku(){
		return mSku;
	}

	public String getOriginalJson(){
		return mOriginalJson;
	}
}
