package com.midatix.dooreme.appwidget.parts;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.midatix.dooreme.models.Hotword;

import java.util.ArrayList;

public class DrmHotwordRVService extends RemoteViewsService {
	/**
	 * Shared with the list factory, which replaces this list on every data set change.
	 */
	ArrayList<Hotword> hotwords = new ArrayList<Hotword>();

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new DrmHotwordRVService$ListViewFactory(this, intent);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
