package com.midatix.dooreme.models;

/**
 * Public fields filled from server data. toString leaves out localapp and appInfo.
 */
public class App {
	public String id;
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
	/** Fields that the app lists of the API and the local tables fill. */
	public String intro;
	public String iconUrl;
	public boolean partner;
	public boolean inList;
	public int count;
	public int position;
	public int iconRes;

	public App() {
	}

	/** An installed (local) app, or a web app. */
	public App(boolean localapp) {
		this.localapp = localapp;
	}
	@Override
	public String toString() {
		return "App [id=" + id + ", appUrl=" + appUrl + ", revision="
				+ revision + ", name=" + name + ", category=" + category
				+ ", query=" + query + ", cateDesc=" + cateDesc + "]";
	}
}
