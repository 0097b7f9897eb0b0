/*
 * Plain data holder for a category: image, query, background colour and resource id.
 */
package com.midatix.dooreme.models;

public class Category{
	public String image;
	public String query;//":"健康",
	public int bgcolor;//":"16777215"
	public int imageResId;
}
