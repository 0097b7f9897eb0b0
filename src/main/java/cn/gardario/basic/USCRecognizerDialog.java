package cn.gardario.basic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.gardario.asr.BaseRecognizer;
import cn.gardario.common.USCError;
import cn.gardario.ui.DialogActionListener;
import cn.gardario.ui.VoiceInputDialog;

/**
 * 带UI界面的识别类。
 */
final public class USCRecognizerDialog extends BaseRecognizer {
	VoiceInputDialog dialog;
	/**
	 * 录音回调接口
	 */
	private DialogActionListener recognizerListener = new USCRecognizerDialog$1(this);

	public USCRecognizerDialog(Context context, String appKey) {
		super(context, appKey);
		dialog = new VoiceInputDialog(context, recognizerListener);
		dialog.setCanceledOnTouchOutside(false);
	}

	final boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isAvailable());
	}

	@Override
	protected final void onEnd(int errorCode) {
		// A null error means the recognition ended normally.
		USCError error = errorHelper.getError(errorCode);
		if (null != userListener) {
			// The user listener hears the end before the dialog changes state.
			userListener.onEnd(error);
		}
		if (error != null) {
			dialog.showMessage(error.msg, false);
		} else {
			String result = resultBuffer.toString();
			// Ending without error but with no text shows a message instead of dismissing.
			if ("".equals(result)) {
				dialog.showMessage("没有听到声音", false);
			} else {
				dialog.dismiss();
			}
		}
	}

	USCRecognizerDialogListener userListener;
	StringBuilder resultBuffer = new StringBuilder();

	@Override
	protected final void onResult(String result, boolean islast) {
		if (null != userListener) {
			userListener.onResult(result, islast);
		}
		// Partial results accumulate here until onInitRecorder clears the buffer.
		resultBuffer.append(result);
	}

	@Override
	protected final void onVolume(int volume) {
		dialog.updateVolume(volume);
	}

	@Override
	public final void cancel() {
		// The engine is cancelled before the dialog closes.
		super.cancel();
		dialog.cancel();
	}

	boolean started = false;

	@Override
	protected final void onSpeechEnd() {
		// The flag makes stop and showRecognizing run once per recording; onRecordingStart and
		// onStart reset it.
		if (!started) {
			engine.stop();
			started = true;
			dialog.showRecognizing();
		}
	}

	@Override
	protected final void onRecordingStart() {
		started = false;
		dialog.showListening();
	}

	/**
	 * 设置识别结果与结束事件的监听器。
	 */

	public final void setListener(USCRecognizerDialogListener listener) {
		this.userListener = listener;
	}

	/**
	 * 显示对话框。
	 */

	public final void show() {
		dialog.show();
	}

	/**
	 * Whether the dialog is shown: after a cancel it is not.
	 */
	public final boolean isShowing() {
		return dialog.isShowing();
	}
}
