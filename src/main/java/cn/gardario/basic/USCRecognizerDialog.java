/*
 * Couples a speech recognizer with a voice input dialog. Dialog actions go through
 * DialogActionHandler, which checks connectivity and then starts, stops or cancels the engine. The
 * recognizer's callbacks update the dialog's listening, recognizing and volume views and forward
 * results and the end event to the optional user listener. Text from one session accumulates in
 * resultBuffer, which onInitRecorder clears before each engine start, and onEnd uses it to choose
 * between dismissing the dialog and showing a no-speech message.
 */
package cn.gardario.basic;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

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
	private DialogActionListener dialogActionListener = new DialogActionHandler(this);

	public USCRecognizerDialog(Context context, String appKey) {
		super(context, appKey);
		dialog = new VoiceInputDialog(context, dialogActionListener);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * This returns false when there is no active network or it is not available, and onStart then
	 * shows an error message instead of starting the recorder.
	 */
	final boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isAvailable());
	}

	@Override
	protected final void onEnd(int errorCode) {
		// The user listener is told first, with the mapped error or null. After that, an error
		// keeps the dialog open with its message, an empty buffer shows a no-speech message, and
		// any text dismisses the dialog.
		USCError error = errorHelper.getError(errorCode);
		if (null != userListener) {
			userListener.onEnd(error);
		}
		if (error != null) {
			dialog.showMessage(error.msg, false);
		} else {
			String result = resultBuffer.toString();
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
		resultBuffer.append(result);
	}

	@Override
	protected final void onVolume(int volume) {
		dialog.updateVolume(volume);
	}

	@Override
	public final void cancel() {
		super.cancel();
		dialog.cancel();
	}

	/**
	 * This guards onSpeechEnd so the engine is stopped and the recognizing view is shown once per
	 * session; both onRecordingStart and onStart reset it.
	 */
	boolean speechEnded = false;

	@Override
	protected final void onSpeechEnd() {
		if (!speechEnded) {
			engine.stop();
			speechEnded = true;
			dialog.showRecognizing();
		}
	}

	@Override
	protected final void onRecordingStart() {
		speechEnded = false;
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

	static class DialogActionHandler implements DialogActionListener
	{

		@Override
		public void onStart()
		{
			this.recognizer.speechEnded = false;
			if(this.recognizer.isNetworkAvailable())
				this.recognizer.dialog.onInitRecorder();
			else
				this.recognizer.dialog.showMessage("\u7F51\u7EDC\u8FDE\u63A5\u9519\u8BEF", true);
		}

		@Override
		public void onCancel()
		{
			// A cancel reports an end with a null error to the user listener, the same error value
			// a successful end passes.
			this.recognizer.engine.cancel();
			if(this.recognizer.userListener != null)
				this.recognizer.userListener.onEnd(null);
		}

		@Override
		public void onSayOver()
		{
			this.recognizer.engine.stop();
		}

		@Override
		public void onInitRecorder()
		{
			this.recognizer.resultBuffer.delete(0, recognizer.resultBuffer.length());
			this.recognizer.engine.start();
		}

		/**
		 * 监听对话框的弱网提示的跳转事件 跳转到Wifi设置界面
		 */
		@Override
		public void onSetting()
		{
			this.recognizer.context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			this.recognizer.dialog.cancel();
		}

		private final USCRecognizerDialog recognizer;

		DialogActionHandler(USCRecognizerDialog recognizer)
		{
			super();
			this.recognizer = recognizer;
		}
	}
}
