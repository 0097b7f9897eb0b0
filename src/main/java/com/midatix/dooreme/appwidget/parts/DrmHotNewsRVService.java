/*
 * Gives each widget's list a ListViewFactory. pendingUrls is shared by all of them and keeps each
 * image URL from being downloaded twice at once.
 */
package com.midatix.dooreme.appwidget.parts;

import android.content.Intent;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

public class DrmHotNewsRVService extends RemoteViewsService {
	ArrayList<String> pendingUrls=new ArrayList<String>();

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new ListViewFactory(this, intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
