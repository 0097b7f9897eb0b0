/*
 * Plain address record, province down to street number, plus coordinates as strings.
 */
package com.midatix.dooreme.models;

public class Location {
	public String province;
	public String city;
	public String district;
	public String street;
	public String streetno;
	public String longitude;
	public String latitude;
}
