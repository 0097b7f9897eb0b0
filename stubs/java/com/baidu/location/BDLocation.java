// Stand-in for the location service's client library: one position fix with its address.
package com.baidu.location;

/**
 * Immutable in this stub and set only through its eight-value constructor, unlike the library's
 * BDLocation, which has a no-argument constructor and setters.
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String province, city, district, street, streetNumber, addrStr;

	public BDLocation(double latitude, double longitude, String province, String city,
			String district, String street, String streetNumber, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.streetNumber = streetNumber;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
