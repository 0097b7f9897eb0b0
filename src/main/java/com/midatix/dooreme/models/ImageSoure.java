/*
 * Plain data holder pairing an account string with an image URL.
 */
package com.midatix.dooreme.models;

public class ImageSoure {
	public String bingAccount;
	public String imgurl;
}
