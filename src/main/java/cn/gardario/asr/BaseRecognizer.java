package cn.gardario.asr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.gardario.common.USCError;

/**
 * Joins the speech engine (microphone and recognition service, reached with the app key) to a
 * recognizer: the engine's events arrive on the main thread as the callbacks below. Events of a
 * cancelled or restarted session are dropped.
 */
public abstract class BaseRecognizer {
	public final Context context;
	public final SpeechEngine engine;
	protected final ErrorHelper errorHelper = new ErrorHelper();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BaseRecognizer(Context context, String appKey) {
		this.context = context;
		this.engine = new SpeechEngine(appKey, new SpeechEngine.Listener() {
			public void onRecordingStart() {
				deliver(0, 0, null, false);
			}

			public void onVolume(int volume) {
				deliver(1, volume, null, false);
			}

			public void onSpeechEnd() {
				deliver(2, 0, null, false);
			}

			public void onResult(String text, boolean isLast) {
				deliver(3, 0, text, isLast);
			}

			public void onEnd(int code) {
				deliver(4, code, null, false);
			}
		});
	}

	/** Called on the engine's thread; runs the callback on the main thread. */
	private void deliver(final int event, final int value, final String text, final boolean isLast) {
		final int session = engine.session();
		mainHandler.post(new Runnable() {
			public void run() {
				if (session != engine.session()) {
					return;
				}
				switch (event) {
				case 0:
					onRecordingStart();
					break;
				case 1:
					onVolume(value);
					break;
				case 2:
					onSpeechEnd();
					break;
				case 3:
					onResult(text, isLast);
					break;
				default:
					onEnd(value);
				}
			}
		});
	}

	protected void onRecordingStart() {
	}

	/** Volume of the sound heard, 0 to 100. */
	protected void onVolume(int volume) {
	}

	/** The speaker stopped: recording ends and recognition starts. */
	protected void onSpeechEnd() {
	}

	protected void onResult(String result, boolean isLast) {
	}

	/** The recognition ended with the engine's code (0: normal end). */
	protected void onEnd(int errorCode) {
	}

	/** Stops the engine without a result. */
	public void cancel() {
		engine.cancel();
	}

	/** Maps the engine's end code to the error it tells of, or null for a normal end. */
	public static class ErrorHelper {
		public USCError getError(int code) {
			switch (code) {
			case 0:
				return null;
			case USCError.RECORDER:
				return new USCError(code, "无法录音，请检查麦克风");
			case USCError.NETWORK:
				return new USCError(code, "网络连接错误");
			case USCError.TIMEOUT:
				return new USCError(code, "网络超时，请稍后再试");
			case USCError.SERVER:
				return new USCError(code, "识别服务出错，请稍后再试");
			case USCError.APP_KEY:
				return new USCError(code, "应用密钥无效");
			default:
				return new USCError(code, "识别失败(" + code + ")");
			}
		}
	}
}
