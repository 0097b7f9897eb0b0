package com.midatix.dooreme.models;

/**
 * Public fields filled from server data. toString leaves out localapp and appInfo.
 */
public class App {
	public int id;
	public String appUrl;
	public int revision;
	public String name;
	public String category;
	public boolean localapp;
	public String query;
	public String cateDesc;
	/**
	 * local use
	 */
	public AppInfo appInfo;
	@Override
	public String toString() {
		return "App [id=" + id + ", appUrl=" + appUrl + ", revision="
				+ revision + ", name=" + name + ", category=" + category
				+ ", query=" + query + ", cateDesc=" + cateDesc + "]";
	}
}
