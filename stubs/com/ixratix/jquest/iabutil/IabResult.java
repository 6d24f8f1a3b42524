package com.ixratix.jquest.iabutil;

/** Stand-in for the store billing service's result: a response code (0 is success) and a message. */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int _response, String _message){
		mResponse = _response;
		mMessage = _message;
	}

	public boolean isSuccess(){
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure(){
		return !isSuccess();
	}

	public String toString(){
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
