package cn.gardario.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The voice input window: it shows that it listens (with the volume heard), that it recognises,
 * or a message (with a link to the network settings when asked), and tells its listener what the
 * user does. Its views are made in code.
 */
public class VoiceInputDialog extends Dialog {
	private final DialogActionListener listener;
	private final TextView stateTv;
	private final ProgressBar volumeBar;
	private final TextView settingTv;
	private final Button sayOverBtn;

	public VoiceInputDialog(Context context, DialogActionListener listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = dip(20);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setMinimumWidth(dip(260));

		stateTv = new TextView(context);
		stateTv.setTextSize(18);
		stateTv.setGravity(Gravity.CENTER);
		root.addView(stateTv);

		volumeBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		volumeBar.setMax(100);
		root.addView(volumeBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		settingTv = new TextView(context);
		settingTv.setText("设置网络");
		settingTv.setTextColor(Color.rgb(0x1e, 0x6f, 0xd9));
		settingTv.setPaintFlags(settingTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		settingTv.setGravity(Gravity.CENTER);
		settingTv.setPadding(0, pad / 2, 0, pad / 2);
		settingTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VoiceInputDialog.this.listener.onSetting();
			}
		});
		root.addView(settingTv);

		LinearLayout buttons = new LinearLayout(context);
		sayOverBtn = new Button(context);
		sayOverBtn.setText("说完了");
		sayOverBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showRecognizing();
				VoiceInputDialog.this.listener.onSayOver();
			}
		});
		Button cancelBtn = new Button(context);
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(sayOverBtn, half);
		buttons.addView(cancelBtn, new LinearLayout.LayoutParams(half));
		root.addView(buttons);
		setContentView(root);

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				VoiceInputDialog.this.listener.onCancel();
			}
		});
	}

	private int dip(int dp) {
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	private void showState(String text, boolean listening, boolean settingLink) {
		stateTv.setText(text);
		volumeBar.setVisibility(listening ? View.VISIBLE : View.INVISIBLE);
		sayOverBtn.setEnabled(listening);
		settingTv.setVisibility(settingLink ? View.VISIBLE : View.GONE);
	}

	/** Shows the window and starts a session (the listener's onStart), unless already shown. */
	@Override
	public void show() {
		if (isShowing()) {
			return;
		}
		showState("请稍候…", false, false);
		super.show();
		listener.onStart();
	}

	/** Gets ready to listen, then has the listener start the recorder. */
	public void onInitRecorder() {
		showState("请稍候…", false, false);
		listener.onInitRecorder();
	}

	public void showListening() {
		volumeBar.setProgress(0);
		showState("请说话", true, false);
	}

	/** Volume heard, 0 to 100. */
	public void updateVolume(int volume) {
		volumeBar.setProgress(volume);
	}

	public void showRecognizing() {
		showState("正在识别…", false, false);
	}

	/** Shows the message in place of the session; with the link to the network settings if asked. */
	public void showMessage(String msg, boolean showSettingLink) {
		showState(msg, false, showSettingLink);
	}
}
