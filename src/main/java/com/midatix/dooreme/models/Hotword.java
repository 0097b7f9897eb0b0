/*
 * Plain data holder for a hot word with its display text, link and weight.
 */
package com.midatix.dooreme.models;

public class Hotword {
	public String keyword;
	public String title;
	public String description;
	public String link;
	public int weight;
}
