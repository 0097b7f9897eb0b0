/*
 * Plain data holder for version fields: OS, channel, latest version, URLs.
 */
package com.midatix.dooreme.models;

public class Version {
	public String rowid;
	public String os;
	public String channel;
	public String latest;
	public String url;
	/** The update check's answer. */
	public int versionCode;
	public String versionName;
	public String downloadUrl;
}
