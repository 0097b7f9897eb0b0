/*
 * Runs the home screen: a rotating carousel of trend entries from AppData.trends with indicator
 * dots, a search field with live keyword suggestions, one-time hint labels, a version check and a
 * menu switch for the float window service. enterHome builds the carousel pages and the dots
 * together, and showTrend and updateIndicate keep the shown page, curTrendIndex and the dot states
 * in step. Automatic rotation is a self-reposting runnable on mHandler: onResume starts it,
 * onPause stops it, and each manual fling restarts it. Typed text feeds a SearchKeyApiTask whose
 * results replace the field's dropdown adapter, and submitting hands the text to
 * AppController.search.
 */
package com.midatix.dooreme;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.midatix.dooreme.floatwin.FloatWindowService;
import com.midatix.dooreme.models.Trend;
import com.midatix.dooreme.models.Version;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;
import com.midatix.dooreme.utils.CheckVersionApiTask;
import com.midatix.dooreme.utils.SearchKeyApiTask;
import com.umeng.analytics.MobclickAgent;

import will.utils.AndroidUtils;
import will.widget.InstantAutoComplete;
import will.widget.RemoteImageView;

public class HomeActivity extends BaseActivity {
	private RelativeLayout homeSearchLayout, searchBarLayout;
	private RelativeLayout container;
	private ViewFlipper trendVf;
	private LinearLayout pageIndicate;
	private InstantAutoComplete searchEt;
	private Button searchEtClearBtn;
	private TextView homeHintTv, searchHintTv;

	private boolean shouldShowHomeHint, shouldShowSearchHint;
	private SearchKeyApiTask searchKeyApiTask;
	/**
	 * Index of the carousel page on screen. updateIndicate copies it from the flipper, and
	 * enterHome reopens the carousel on it.
	 */
	private int curTrendIndex;
	/**
	 * Distance is compared against the difference of the two events' x coordinates. A minimum
	 * velocity of 0 lets any fling with a nonzero horizontal speed count.
	 */
	private static final int FLING_MIN_DISTANCE = 50, FLING_MIN_VELOCITY = 0;
	private GestureDetector mGestureDetector;

	private Intent floatWindowIntent;

	/** 切换热门推荐最小延时 */
	private final int SWITCH_TREND_DELAY = 3000;
	/** 切换热门推荐动画时间 */
	private final int SWITCH_ANI_DURATION_AUTO = 1200,
			SWITCH_ANI_DURATION_MANUAL = 300;

	static final int OPEN_GUIDE_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.updateOnlineConfig(this);
		// The static flag makes the version check run at most once per process, even when this
		// activity is created again.
		if (!AppApplication.checkedVersion) {
			AppController.startCheckVersionTask(this, verListener);
			AppApplication.checkedVersion = true;
		}

		container = (RelativeLayout) findViewById(R.id.container);
		// The detector receives every touch through dispatchTouchEvent, so swipes are seen
		// wherever the finger lands, not only on the container.
		mGestureDetector = new GestureDetector(containerGestureListener);
		container.setOnTouchListener(containerLayoutTouchListener);

		homeSearchLayout = (RelativeLayout) findViewById(R.id.homeSearchLayout);
		searchBarLayout = ((RelativeLayout) homeSearchLayout
				.findViewById(R.id.searchBarLayout));
		trendVf = (ViewFlipper) homeSearchLayout.findViewById(R.id.trendVf);
		searchEt = ((InstantAutoComplete) homeSearchLayout
				.findViewById(R.id.searchEt));
		searchEtClearBtn = (Button) searchBarLayout
				.findViewById(R.id.searchEtClearBtn);
		pageIndicate = (LinearLayout) findViewById(R.id.pageIndicate);
		homeHintTv = (TextView) findViewById(R.id.homeHintTv);
		searchHintTv = (TextView) findViewById(R.id.searchHintTv);

		searchEt.setOnEditorActionListener(searchEtActionListener);
		searchEt.addTextChangedListener(watcher);
		searchEt.setOnFocusChangeListener(searchEtFocusListener);
		shouldShowHomeHint = AppController.shouldShowHomeHint();
		shouldShowSearchHint = AppController.shouldShowSearchHint();

		enterHome();

		// When the float window is enabled, the service is started with operation 100 on each
		// creation of this screen.
		if (AppController.shouldFloatEnabled()) {
			floatWindowIntent = new Intent(this, FloatWindowService.class);
			floatWindowIntent.putExtra("operation", 100);
			startService(floatWindowIntent);
		}

	}

	/**
	 * Sends operation 101 when the float window is currently enabled and 100 when it is disabled,
	 * then flips the stored flag. The flag read in the condition is the value from before the
	 * toggle.
	 */
	private void toggleFloat() {
		if (AppController.shouldFloatEnabled()) {
			floatWindowIntent = new Intent(this, FloatWindowService.class);
			floatWindowIntent.putExtra("operation", 101);
			startService(floatWindowIntent);
		} else {
			floatWindowIntent = new Intent(this, FloatWindowService.class);
			floatWindowIntent.putExtra("operation", 100);
			startService(floatWindowIntent);
		}
		AppController.setFloatEnabled(!AppController.shouldFloatEnabled());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Id 2 is the only item added in onPrepareOptionsMenu.
		case 2:
			toggleFloat();
			break;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is prepared, so the item label follows the current
		// float window flag.
		menu.clear();
		if (AppController.shouldFloatEnabled()) {
			menu.add(0, 2, 1, "关闭悬浮窗");
		} else {
			menu.add(0, 2, 1, "打开悬浮窗");
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Rebuilds the carousel from scratch, one inflated page and one indicator dot per trend, in
	 * the same order, so the page index and the dot index match. Each page's tag holds its
	 * position, and clickBtnSearchTrend reads it back. If AppData.trends is null, both containers
	 * stay empty and setHomeHint is not called.
	 */
	private void enterHome() {
		trendVf.removeAllViews();
		pageIndicate.removeAllViews();
		if (AppData.trends != null) {// 设置记录数据热门到子视图中
			int index = 0;
			for (Trend trend : AppData.trends) {
				RelativeLayout trendLayout = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.home_trend, null);
				trendLayout.setTag(index);

				ImageView coverIv = (ImageView) trendLayout
						.findViewById(R.id.coverIv);
				// Setting alpha on the background drawable dims the cover overlay without changing
				// the trend image under it.
				coverIv.getBackground().setAlpha(100);
				RemoteImageView trendIv = (RemoteImageView) trendLayout
						.findViewById(R.id.trendIv);
				TextView queryTv = (TextView) trendLayout
						.findViewById(R.id.queryTv), descriptionTv = (TextView) trendLayout
						.findViewById(R.id.descriptionTv);

				trendIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				trendIv.setImageUrl(DooreMeApi.getImageUrl(trend.image));
				queryTv.setText(trend.query);
				descriptionTv.setText(trend.description);
				trendVf.addView(trendLayout);

				// 顶部轮播指示灯
				ImageView indexIv = new ImageView(this);
				// The dot size goes through AndroidUtils.getPix, while the margins on the next
				// lines are passed as raw values.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						AndroidUtils.getPix(this, 6), AndroidUtils.getPix(this,
								6));
				indexIv.setImageResource(R.drawable.point);
				params.setMargins(8, 10, 8, 20);
				indexIv.setLayoutParams(params);
				pageIndicate.addView(indexIv);

				index++;
			}
			trendVf.setDisplayedChild(curTrendIndex);// 初始显示第一条记录
			updateIndicate();

			setHomeHint();
		}

	}

	public void clickBtnLocation(View view) {
		AppController.locationInfo(this, false);
	}

	public void clickBtnCatetory(View view) {
		AppController.category(this, false);
	}

	/**
	 * A dot gets image level 1 when its index equals the shown child and level 0 otherwise. For
	 * example, with three trends and child 1 shown, the levels are 0, 1 and 0.
	 */
	private void updateIndicate() {
		curTrendIndex = trendVf.getDisplayedChild();
		// 改变顶部小点的当前状态
		for (int i = 0; i < pageIndicate.getChildCount(); i++) {
			ImageView point = (ImageView) pageIndicate.getChildAt(i);
			point.setImageLevel(i == trendVf.getDisplayedChild() ? 1 : 0);
		}
	}

	/**
	 * 切换trend
	 * 
	 * @param next
	 *            是否切换到下一条
	 */
	private void showTrend(boolean next, int duration) {
		// Any running transition is cancelled before the new duration is set, so a manual swipe
		// (300 ms) can cut short an automatic one (1200 ms). If either animation is absent, the
		// page still switches, only without a duration change.
		if (trendVf.getInAnimation() != null
				&& trendVf.getOutAnimation() != null) {
			trendVf.getInAnimation().cancel();
			trendVf.getOutAnimation().cancel();
			trendVf.getInAnimation().setDuration(duration);
			trendVf.getOutAnimation().setDuration(duration);
		}
		if (next)
			trendVf.showNext();
		else
			trendVf.showPrevious();
		// Runs after the switch so the dots and curTrendIndex reflect the new page. ViewFlipper
		// wraps past the last and first child.
		updateIndicate();
	}

	private CheckVersionApiTask.VerCheckListener verListener = new CheckVersionApiTask.VerCheckListener() {
		@Override
		public void start() {

		}

		@Override
		public void done(ApiResult result, final Version version) {
			if (result != null && result.isOK()) {
				int curVer = AndroidUtils.getVerCode(HomeActivity.this);
				// version.latest is parsed as an integer and compared with the installed version
				// code. For example, installed 5 and latest "7" shows the dialog, while installed
				// 7 and latest "7" does not.
				if (curVer < Integer.parseInt(version.latest)) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							HomeActivity.this);
					dialog.setTitle("提示");
					dialog.setIcon(android.R.drawable.ic_dialog_alert);
					dialog.setMessage("发现新版本，是否更新？");
					// Not cancelable, so the dialog closes only through one of its buttons. The
					// negative button has no listener and only dismisses it.
					dialog.setCancelable(false);
					dialog.setNegativeButton("以后再说", null);
					dialog.setPositiveButton("马上更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AppController.startDownloadApk(
											HomeActivity.this, version);
								}
							});
					dialog.show();
				}
			}

		}
	};

	private GestureDetector.OnGestureListener containerGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A leftward swipe, for example from x=300 to x=200 (a distance of 100, above 50),
			// shows the next trend. The mirrored branch below shows the previous one.
			if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {// 向左滑动，向下一个view切
				// Acts only when there are trends and the flipper's in-animation exists and has
				// ended, so a fling during a running transition is ignored.
				if (AppData.trends != null && AppData.trends.size() > 0
						&& trendVf.getInAnimation() != null
						&& trendVf.getInAnimation().hasEnded()) {
					// 手动切换后重新计时自动切换
					stopSwitchTrend();
					showTrend(true, SWITCH_ANI_DURATION_MANUAL);
					startSwitchTrend();
				}
			} else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {// 向右滑动，向上一个view切
				if (AppData.trends != null && AppData.trends.size() > 0
						&& trendVf.getInAnimation() != null
						&& trendVf.getInAnimation().hasEnded()) {
					// 手动切换后重新计时自动切换
					stopSwitchTrend();
					showTrend(false, SWITCH_ANI_DURATION_MANUAL);
					startSwitchTrend();
				}
			}
			// Returning true for every fling makes dispatchTouchEvent cancel the event, even when
			// the distance test fails and no page changes.
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = false;
		// A fling makes onFling return true, so the detector reports the event as handled. The
		// event is then dispatched as ACTION_CANCEL, so the view under the finger ends its press
		// without a click. In that case this method returns false.
		if (mGestureDetector.onTouchEvent(event)) {
			event.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(event);
		} else {
			result = super.dispatchTouchEvent(event);
		}
		return result;
	}

	/**
	 * The hint can be dismissed by a tap or after 6000 ms. Both paths check getParent so the view
	 * is removed only once. AppController.hideHomeHint runs as soon as the hint is displayed, not
	 * when it is dismissed.
	 */
	private void setHomeHint() {
		if (shouldShowHomeHint) {
			homeHintTv.setVisibility(View.VISIBLE);
			homeHintTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (homeHintTv.getParent() != null) {
						homeHintTv.setVisibility(View.GONE);
						homeSearchLayout.removeView(homeHintTv);
						shouldShowHomeHint = false;
					}
				}
			});
			homeHintTv.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (homeHintTv.getParent() != null) {
						homeHintTv.setVisibility(View.GONE);
						homeSearchLayout.removeView(homeHintTv);
						shouldShowHomeHint = false;
					}
					homeHintTv.removeCallbacks(this);
				}
			}, 6000);
			AppController.hideHomeHint();
		} else
			homeSearchLayout.removeView(homeHintTv);
	}

	/**
	 * Called when the search field gains focus. It removes the home hint first, so the two hints
	 * are never shown together, then shows the search hint with the same tap-or-6000 ms dismissal.
	 */
	private void setSearchHint() {
		if (shouldShowSearchHint) {
			if (homeHintTv.getParent() != null) {
				homeHintTv.setVisibility(View.GONE);
				homeSearchLayout.removeView(homeHintTv);
				shouldShowHomeHint = false;
			}
			searchHintTv.setVisibility(View.VISIBLE);
			// The text and its colors come from two paired array resources and are applied through
			// AndroidUtils.setText.
			AndroidUtils.setText(this, searchHintTv,
					R.array.searchHintColors0, R.array.searchHintTexts0, null);
			searchHintTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (searchHintTv.getParent() != null) {
						searchHintTv.setVisibility(View.GONE);
						homeSearchLayout.removeView(searchHintTv);
						shouldShowSearchHint = false;
					}
				}
			});
			searchHintTv.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (searchHintTv.getParent() != null) {
						searchHintTv.setVisibility(View.GONE);
						homeSearchLayout.removeView(searchHintTv);
						shouldShowSearchHint = false;
					}
					searchHintTv.removeCallbacks(this);
				}
			}, 6000);
			AppController.hideSearchHint();
		} else {
			if (searchHintTv.getParent() != null)
				homeSearchLayout.removeView(searchHintTv);
		}
	}

	private View.OnFocusChangeListener searchEtFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus)
				setSearchHint();
		}
	};

	private TextView.OnEditorActionListener searchEtActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Empty input is ignored. Returning false leaves the editor's default action handling
			// in place after the search starts.
			if (searchEt.getText() != null && searchEt.getText().length() > 0) {
				// 清空输入提示框
				clearEditDropDown();
				AppController.search(HomeActivity.this, AppController.SEARCH_APPS, searchEt.getText()
						.toString(), false);
			}
			return false;
		}
	};

	public void clickBtnSearch(View v) {
		if (searchEt.getText() != null && searchEt.getText().length() > 0) {
			// 清空输入提示框
			clearEditDropDown();
			AppController.search(HomeActivity.this, AppController.SEARCH_APPS, searchEt.getText()
					.toString(), false);
		}
	}

	public void clickBtnClearEt(View v) {
		if (searchEt.getText() != null && searchEt.getText().length() > 0)
			searchEt.setText("");
	}

	public void clickBtnSearchTrend(View view) {
		// The tapped view's parent is the page inflated in enterHome, whose tag is its index in
		// AppData.trends. The bounds check guards against the list changing after the pages were
		// built.
		int index = Integer.parseInt(((View) view.getParent()).getTag()
				.toString());
		if (AppData.trends != null && index >= 0
				&& index < AppData.trends.size()) {
			// 清空输入提示框
			clearEditDropDown();
			// Passes 0 as the search type, where the search field passes
			// AppController.SEARCH_APPS.
			AppController.search(HomeActivity.this, 0,
					AppData.trends.get(index).query, false);
		}
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Non-empty text shows the clear button and requests suggestions unless
			// AndroidUtils.isEmptyText rejects it. Empty text hides the button (INVISIBLE keeps
			// its layout space), cancels any pending request and empties the dropdown.
			if (s != null && s.length() > 0) {
				searchEtClearBtn.setVisibility(View.VISIBLE);
				if (!AndroidUtils.isEmptyText(s.toString()))
					startSearchKeyApiTask(s.toString());
			} else {
				searchEtClearBtn.setVisibility(View.INVISIBLE);
				stopSearchKeyApiTask();
				// 清空输入提示框
				clearEditDropDown();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	private View.OnTouchListener containerLayoutTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Making the container focusable and giving it focus takes focus away from the search
			// field. Returning false lets the touch continue to other handlers.
			container.setFocusable(true);
			container.setFocusableInTouchMode(true);
			container.requestFocus();
			AndroidUtils.hideSoftKeyboard(HomeActivity.this);

			return false;
		}
	};

	/**
	 * 清除自动完成的输入提示项
	 */
	private void clearEditDropDown() {
		// 清除下拉提示条目
		ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_dropdown_item_1line, new String[0]);
		// Swapping in an adapter over an empty array is how the dropdown is emptied. It is used
		// before each search and when the field is cleared.
		searchEt.setAdapter(emptyAdapter);
		emptyAdapter.notifyDataSetChanged();
	}

	public void stopSearchKeyApiTask() {
		// cancel(true) is skipped when the task is null or already FINISHED. A cancelled AsyncTask
		// does not deliver onPostExecute, so its suggestions never reach the field.
		if (searchKeyApiTask != null
				&& searchKeyApiTask.getStatus() != AsyncTask.Status.FINISHED)
			searchKeyApiTask.cancel(true);
	}

	private void startSearchKeyApiTask(final String input) {
		// Cancelling the previous request first means only the latest input's results are applied.
		stopSearchKeyApiTask();
		searchKeyApiTask = (SearchKeyApiTask) new SearchKeyApiTask(
				new SearchKeyApiTask.SearchKeyListener() {
					@Override
					public void start() {

					}

					@Override
					public void done(ApiResult result, String[] keys) {
						// If the field was emptied while the request ran, an empty list replaces
						// the results, so stale suggestions do not appear under a blank field.
						keys = (AndroidUtils.isEmptyEditText(searchEt) ? new String[0]
								: keys);
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								HomeActivity.this,
								R.layout.simple_dropdown_item_1line, keys);
						searchEt.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}).execute(input);

	}

	private void startSwitchTrend() {
		mHandler.postDelayed(switchTrendTask, SWITCH_TREND_DELAY);
	}

	private void stopSwitchTrend() {
		mHandler.removeCallbacks(switchTrendTask);
	}

	/** 自动切换热门推荐任务 */
	private Runnable switchTrendTask = new Runnable() {
		@Override
		public void run() {
			showTrend(true, SWITCH_ANI_DURATION_AUTO);
			// 下一次自动切换
			mHandler.postDelayed(switchTrendTask, SWITCH_TREND_DELAY);
		}
	};

	@Override
	protected void onResume() {
		// Clearing the text on each resume also triggers the watcher, which hides the clear button
		// and empties the dropdown.
		searchEt.setText("");
		shouldShowHomeHint = AppController.shouldShowHomeHint();
		shouldShowSearchHint = AppController.shouldShowSearchHint();
		// Rotation starts only when there is at least one trend. onPause removes the pending
		// switch, so the handler holds no repeated post across a pause.
		if (AppData.trends != null && AppData.trends.size() > 0) {
			startSwitchTrend();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		stopSwitchTrend();
		super.onPause();
	}

	/**
	 * 退出
	 * */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Focus moves off the search field before the exit dialog is shown.
			if (searchEt.hasFocus())
				container.requestFocus();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 确定是否退出程序
			builder.setPositiveButton("退出",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage("您确定退出爱搜索吗？");
			builder.show();
			// Returning true consumes the back key, so the activity finishes only through the
			// dialog's exit button.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending suggestion request, so its callback does not set an adapter on the
		// field after destruction.
		stopSearchKeyApiTask();
	}


}
