/*
 * Plain record of a description, a query string and an image.
 */
package com.midatix.dooreme.models;

public class Trend {
	public String description;
	public String query;
	public String image;
}
