/*
 * Record kinds; getTypeValue gives the lowercase string MetricPayload stores under the "type" key.
 */
package com.talletia.statistics.sdk.comm;

public enum  RecordType
{
	LAUNCH("launch"),
	EVENT("event"),
	EXCEPTION("exception");
	
	private final String mTypeValue;
	
	private RecordType(String typeValue)
	{
		mTypeValue = typeValue;
	}
	
	final public String getTypeValue()
	{
		return mTypeValue;
	}
}
