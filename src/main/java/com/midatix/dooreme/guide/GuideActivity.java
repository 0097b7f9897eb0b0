package com.midatix.dooreme.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.R;

/**
 * First-run guide: one picture of how to search; a tap marks it read and closes it.
 */
public class GuideActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		findViewById(R.id.guideIv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.setGuideReaded();
				finish();
			}
		});
	}
}
