package com.midatix.dooreme.models;

/**
 * One location fix with its address; posted on the EventBus when it arrives.
 */
public class MyLocation {
	public String province;
	public String city;
	public String district;
	public String street;
	public double latitude;
	public double longitude;
	/** When the fix was taken, in milliseconds. */
	public long time;
}
