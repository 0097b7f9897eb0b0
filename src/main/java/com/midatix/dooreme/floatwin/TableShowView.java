package com.midatix.dooreme.floatwin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.midatix.dooreme.LocationInfoActivity;
import com.midatix.dooreme.R;

/**
 * 点击可见，拖动调整位置的空间视图
 */
public class TableShowView extends View implements GestureDetector.OnGestureListener {
	/**
	 * Intent extra key that onSingleTapUp sets to true when it opens LocationInfoActivity from the
	 * floating window.
	 */
	public static String CALL_FROM_SERVICE = "CALL_FROM_SERVICE";
	WindowManager mWM;
	WindowManager.LayoutParams mWMParams;
	View win;
	Context c;
	float x, y;
	float lastX, lastY; // 触点初始位置的坐标
	int oldOffsetX, oldOffsetY; // 悬浮框的位置
	int dragState = 0; // 1 表示已拖动，0 表示需要记录当前位置
	private Vibrator vibrator; // 震动
	private GestureDetector mGestureDetector;

	/**
	 * Only stores the context and creates helpers. createFloatWin() must run before any other method, because
	 * it creates the window and its params.
	 */
	public TableShowView(final Context context) {
		super(context);
		c = context;
		mGestureDetector = new GestureDetector(this); // 手势识别器
		vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * 事件
	 */
	public void createFloatWin() {
		mWM = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);

		win = LayoutInflater.from(c).inflate(R.layout.ctrl_window, null);
		win.setBackgroundColor(Color.TRANSPARENT);
		// Returning true consumes every event, so the gesture detector sees the whole sequence
		// from down to up.
		win.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// x and y must be set before the detector runs, because onDown and onScroll read
				// them inside onTouchEvent.
				x = event.getX();
				y = event.getY();
				// While dragState is 0, each touch saves the current window position. onSingleTapUp
				// compares against it to tell a tap from a drag.
				if (dragState == 0) {
					oldOffsetX = mWMParams.x; // 偏移量
					oldOffsetY = mWMParams.y;
				}

				mGestureDetector.onTouchEvent(event); // 手势识别
				return true;
			}
		});
		initFloatWin();
	}

	/**
	 * 初始化
	 */
	public void initFloatWin() {
		Display display = mWM.getDefaultDisplay();
		mWMParams = new WindowManager.LayoutParams();
		// TYPE_SYSTEM_ALERT windows need the system alert window permission, or addView fails.
		mWMParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// Without focus, and with touches outside passed on, the window does not block input to
		// the apps behind it.
		mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// Starting offset. For example, a 1080x1920 display gives x=540 and y=-480.
		mWMParams.x = display.getWidth() / 2;
		mWMParams.y = -display.getHeight() / 4;
		mWMParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWMParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWMParams.format = PixelFormat.TRANSLUCENT;
		mWM.addView(win, mWMParams);
	}

	/**
	 * 展示
	 */
	public void displayFloatWin() {
		// win must not be attached already. Call hideFloatWin first, or addView throws.
		mWM.addView(win, mWMParams);
	}

	/**
	 * 影藏
	 */
	public void hideFloatWin() {
		// removeView throws when win is not attached. That is ignored, so hiding twice does
		// nothing.
		try {
			mWM.removeView(win);
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		lastX = x;
		lastY = y;
		// A drag ends with no tap, so each new touch records the position afresh.
		dragState = 0;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * 是否shown
	 */
	public boolean isFloatWinShown() {
		// Throws if createFloatWin() has not run, because win is still null.
		return win.isShown();
	}

	/**
	 * 移动
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Moves the window by how far the finger moved from where it went down. Down at x=40 and
		// now at x=55 shifts it 15 px right.
		mWMParams.x += (int) (x - lastX);
		mWMParams.y += (int) (y - lastY);
		// Stops onTouch from overwriting the saved position for the rest of the drag.
		dragState = 1;
		mWM.updateViewLayout(win, mWMParams);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * 单击事件
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		int newOffsetX = mWMParams.x;
		int newOffsetY = mWMParams.y;
		// An unchanged position means no drag happened, so this counts as a tap.
		if (oldOffsetX == newOffsetX && oldOffsetY == newOffsetY) { // 和原来位置相等，视为单击，打开位置信息页
			Intent intent = new Intent(c, LocationInfoActivity.class);
			intent.putExtra(CALL_FROM_SERVICE, true);
			// NEW_TASK is required because c may be a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
			c.startActivity(intent);
		} else {
			// The window moved, so the next touch records a fresh starting position.
			dragState = 0;
		}

		return true;
	}

}
