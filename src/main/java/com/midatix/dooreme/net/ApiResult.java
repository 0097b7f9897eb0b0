/*
 * Wraps an API call's outcome: an error code, a message and a payload object. Only code 1 counts
 * as OK.
 */
package com.midatix.dooreme.net;

public class ApiResult{
	public static final int ERROR_CODE_10001 = 10001;
	public static final int ERROR_CODE_NETWORK_ERR = -10001;
	public static final int ERROR_CODE_DATA_ERR = -10002;
	public static final int ERROR_CODE_ORDER_PAID = 20109;//checkId已支付
	public static final int OK = 1;

	
	
	/**
	 * Starts as the network-error code, so a result nobody fills in reads as a network failure.
	 */
	public int errorCode = ERROR_CODE_NETWORK_ERR;
	public String error;
	public Object data;
	
	
	public boolean isOK(){
		return errorCode == OK;
	}
	
	/**
	 * hasNoError and isSuccess both just return isOK().
	 */
	public boolean hasNoError(){
		return isOK();
	}

	public boolean isSuccess(){
		return isOK();
	}

	public boolean isNetworkErr(){
		return errorCode == ERROR_CODE_NETWORK_ERR;
	}
	
	public boolean isServerDataErr(){
		return errorCode == ERROR_CODE_DATA_ERR;
	}
	
	

}
