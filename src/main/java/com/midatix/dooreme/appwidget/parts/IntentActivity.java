/*
 * Handles a widget click described by its launching intent's action and data, then closes. A
 * confirmation dialog can come first, and only its positive button goes on to handle the click.
 * Most actions open a screen or send a refresh and finish at once. Local category clicks and serve
 * refreshes first require a location less than ten minutes old; otherwise the activity starts
 * locating, listens for a MyLocation event, and finishes when the progress dialog is dismissed.
 * The mic action stays open while speech recognition runs.
 */
package com.midatix.dooreme.appwidget.parts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.MainActivity;
import com.midatix.dooreme.history.History;
import com.midatix.dooreme.models.MyLocation;

import de.greenrobot.event.EventBus;

import will.utils.location.LocManager;

/**
 * 小部件Activity，处理小部件事件
 */
public class IntentActivity extends Activity {

	/**
	 * Saved from the intent so openLocCategory can read them again after a location event arrives.
	 */
	private String action;
	private Uri data;
	
	ProgressDialog locatingDialog;
	/**
	 * Set once locating starts, so only location events that follow a started search act on the
	 * click.
	 */
	private boolean locating;

	//----------------------------------------------------------------------
	// Override Methods
	//----------------------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Intent intent = getIntent();
		// When system prompts are on, nothing is handled until the user confirms, and the negative
		// button closes the activity without acting.
		if( !AppController.isSysPrompts() ) {
			handleIntent(intent);
		} else {
			AppController.showSysPromptsDialog(this, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					handleIntent(intent);
				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locatingDialog != null)
			locatingDialog.dismiss();
		// Unregistering here also covers the case where startLocating never registered this
		// activity.
		EventBus.getDefault().unregister(this);
	}
	
    //----------------------------------------------------------------------
    // Methods
    //----------------------------------------------------------------------
	
	final void handleIntent(Intent intent) {
		// Each action either finishes at the bottom or returns early. The mic action and a stale
		// location return early and leave finishing to a dialog.
		action = intent.getAction();
		data = intent.getData();

		if ("com.midatix.dooreme.appwidget.click.mic".equals(action)) {
		    final StringBuilder builder = new StringBuilder();
		    // The recognizer dialog is stored in a field so onEnd can check whether it is still
		    // showing.
		    recognizerDialog = new USCRecognizerDialog(this, AppData.appKey);
		    recognizerDialog.show();
		    recognizerDialog.setListener(new USCRecognizerDialogListener() {
                
                @Override
                public void onResult(String recognizerResult, boolean isLast) {
                    builder.append(recognizerResult);
                }
                
                @Override
                public void onEnd(USCError error) {
                    if (error == null) {
                        if (builder.length() > 0) {
                            // The recognized text is joined from every partial result, and full
                            // stops are removed before it is used as a search query.
                            String result = builder.toString().replace("。", "");
                            History.sendMicLog(result, true);
                            History.sendEWidgetLog("fromWidgetMic", true);
                            AppController.startSearch(IntentActivity.this, AppController.SEARCH_APPS, result, false);
                        }
                        // finish only runs when there is no error; an empty result closes the
                        // activity without searching once the dialog's message is closed.
                        if (builder.length() > 0 || !recognizerDialog.isShowing()) {
                            finish();
                        }
                    }
                }
            });
            // Returning skips the finish below, so the activity stays open until the recognizer
            // ends.
            return;
        }

		if ("com.midatix.dooreme.appwidget.click.loc".equals(action)) {
			if (data == null)
				return;

			long time = System.currentTimeMillis();
			MyLocation location = AppData.getLocation();
			// Location time is compared in milliseconds. Example: a fix 660000 ms (eleven minutes)
			// old is stale and starts locating; a fix 300000 ms old opens the category at once.
			if( time - location.time >= 600000L) {
				startLocating();
				// Returning keeps the activity open; onEvent or the dialog's dismissal finishes it
				// later.
				return;
			} else {
				openLocCategory();
			}

		} else if ("com.midatix.dooreme.appwidget.click.refresh.serve".equals(action)) {
			long time = System.currentTimeMillis();
			MyLocation location = AppData.getLocation();
			if (time - location.time >= 600000L) {
				startLocating();
				return;
			} else {
				// This refresh reaches the serve widget only when the location is fresh; a stale
				// one refreshes after the location event arrives.
				WidgetController.notifyServeDataRefresh(this);
			}

		} else if ("com.midatix.dooreme.appwidget.click.hotword".equals(action)) {
			if (data != null) {
				String word = data.getQueryParameter("word");
				String url = data.getQueryParameter("url");
				
				History.sendEWidgetLog("fromWidgetHotword", true);
				// The widget may send the text "null" for a missing url, so it is treated like no
				// url and falls back to a search.
				if (url == null || "null".equals(url)) {
				    AppController.startSearch(this, AppController.SEARCH_APPS, word, false);
				} else {
				    AppController.openWebSite(this, url, null, null, "webSitePage_hotword");
				}
			}

		} else if ("com.midatix.dooreme.appwidget.click.tip".equals(action)) {
			if (data != null) {
			    if (Configs.tips == null) {// 新闻列表未初始化时重新加载
			        WidgetController.reloadTips(this);
			    }
			    if (Configs.tips != null) {
			    	History.sendEWidgetLog("fromWidgetNews", true);
			    	AppData.tips = Configs.tips;
					String id = data.getSchemeSpecificPart();
					// The tip URI's scheme-specific part must be a decimal index; anything else
					// makes parseInt throw.
					AppController.openTipDetail(this, Integer.parseInt(id));
			    }
			}

		} else if ("com.midatix.dooreme.appwidget.click.refresh.hotData".equals(action)) {
			WidgetController.notifyHotDataRefresh(this);

		} else if ("com.midatix.dooreme.appwidget.click.me".equals(action)) {
			History.sendEWidgetLog("fromWidgetSetting", true);
			AppController.openSettings(this);

		} else if ("com.midatix.dooreme.appwidget.click.erwei".equals(action)) {
			AppController.openCaptureActivity(this, false);

		} else if ("com.midatix.dooreme.appwidget.click.searchBox".equals(action)) {
			History.sendEWidgetLog("fromWidgetSearch", true);
			AppController.startSearch(this, AppController.SEARCH_APPS, null, false);

		} else if ("com.midatix.dooreme.appwidget.click.lifeapp".equals(action)) {
			if (data != null) {
				String url = data.toString();
				if ("more".equals(url)) {
					AppController.openMainTab(this, true, MainActivity.TAB_FOLDER);
				} else {
					History.sendEWidgetLog("fromWidgetLifeApp", true);
					AppController.openWebSite(this, url, null, null, "webSitePage_life_url");
				}
			}

		} else if ("com.midatix.dooreme.appwidget.click.appcategory".equals(action)) {
			if (data != null) {
				// For a "category:X" URI the scheme-specific part is X. "更多应用" is the value
				// DrmServeService puts on its app label button, and it opens the folder tab
				// instead of a single category.
				String categoryId = data.getSchemeSpecificPart();
				if ("更多应用".equals(categoryId)) {
					AppController.openMainTab(this, true, MainActivity.TAB_FOLDER);
				} else {
					AppController.openMainCategory(this, true, MainActivity.TAB_FOLDER, categoryId);
				}
			}

		} else if ("com.midatix.dooreme.appwidget.click.label.hotword".equals(action)) {
			AppController.openMainTab(this, true, 1);

		} else if ("com.midatix.dooreme.appwidget.click.label.news".equals(action)) {
			History.sendEWidgetLog("fromWidgetNewsTitle", true);
			AppController.openWebSite(this, AppController.getMoreNewsUrl(), null, null, "webSitePage_news");
		}

		// Every action handled above, and any unknown action, ends here.
		finish();
	}
	

	/**
	 * Returns true when the action is not a local category click or the data is missing, so
	 * callers treat nothing to open the same as a success.
	 */
	private boolean openLocCategory() {
		boolean isFound = true;
		if( "com.midatix.dooreme.appwidget.click.loc".equals(action) ) {
			if (data != null) {
				History.sendEWidgetLog("fromWidgetLife", true);
				String category = data.getQueryParameter("category");
				// url and desc come from the query string that DrmServeService built;
				// getQueryParameter returns them decoded.
				String url = data.getQueryParameter("url");
				String desc = data.getQueryParameter("desc");
				isFound = AppController.openCategoryUrl(this, category, url, desc);
			}
		}
		return isFound;
	}
	
	private void startLocating() {
		// Unregistering first keeps a second call from registering the activity twice on the bus.
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().register(this);

		locating = true;
		LocManager.start(getApplicationContext());
		// The dialog is indeterminate and can be cancelled; cancelling it has the same effect as
		// the dismissal that follows a location event.
		locatingDialog = ProgressDialog.show(this,
				"更新定位", "正在定位...", true);
		locatingDialog.setCancelable(true);
		// Any dismissal stops locating and finishes the activity, whether by cancel or by onEvent.
		locatingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LocManager.stop();
				locatingDialog = null;
				finish();
			}
		});
	}
	
    private USCRecognizerDialog recognizerDialog;

	//----------------------------------------------------------------------
	// Event Bus Listeners
	//----------------------------------------------------------------------

	public void onEvent(MyLocation local) {
		// Called by EventBus when a MyLocation is posted while this activity is registered.
		if( locating ) {
			// The serve widget is refreshed only when the category opened, or when there was
			// nothing to open; either way the dialog's dismissal stops locating.
			if( openLocCategory() ) {
				LocManager.stop();
				WidgetController.notifyServeDataRefresh(this);
			}

			if( locatingDialog != null )
				locatingDialog.dismiss();
			else
				finish();
		}
	}

}
