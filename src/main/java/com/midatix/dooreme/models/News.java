/*
 * A list of tips, starting empty, with a start and end time.
 */
package com.midatix.dooreme.models;

import java.util.ArrayList;

public class News {
	public long startTime;
	public long endTime;
	public ArrayList<Tip> tips = new ArrayList<Tip>();
}
