/*
 * Shared mutable defaults and limits; MetricModule caps stored launch times and events at
 * maxUseTimes and MAX_EVENT_TIME.
 */
package com.talletia.statistics.sdk.comm;

public final class ConstantDefine {
	
	public static long interval = 600;
	public static int maxUseTimes = 100;
	public static int MAX_EVENT_TIME = 100;
	public static String defualtUrl = "https://stats.example/dcs/";
	public static String defualtIMEI = "999999999999999";
}
