/*
 * Plain weather record in which every field, temperature included, is a string. toString lists all
 * six fields.
 */
package com.midatix.dooreme.models;

public class Weather {
	public String temp;//":"19",
	public String weather;//":"阵雨",
	public String img1;//":"01",
	public String img2;//":"19",
	public String wind;//":"西南风微风",
	public String city;//":"杭州"
	@Override
	public String toString() {
		return "Weather [temp=" + temp + ", weather=" + weather + ", img1="
				+ img1 + ", img2=" + img2 + ", wind=" + wind + ", city="
				+ city + "]";
	}
	
}
