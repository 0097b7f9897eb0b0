/*
 * Runs a QR scan from camera preview frames. The camera opens once the activity is resumed and the
 * preview surface exists, whichever comes last. Each frame is requested with a one-shot preview
 * callback, decoded on the decode thread, and the result is posted back to the main thread. A
 * frame without a code re-arms the callback for the next frame. The first code found sets decoded,
 * closes the camera and shows the handler's text, and decoded then keeps the camera closed.
 */
package org.zennerio.zxing.android;

import android.app.Activity;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import com.midatix.dooreme.R;
import com.midatix.dooreme.history.History;

import org.zennerio.zxing.android.result.ResultHandler;
import org.zennerio.zxing.android.result.WifiResultHandler;

/**
 * The QR scanner: it shows the camera's preview, decodes its frames one at a time on a worker
 * thread until one holds a code, then beeps, logs the scan and shows what the code's handler
 * makes of it.
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private SurfaceView previewView;
	private TextView statusView;
	private TextView resultView;
	private Camera camera;
	private Camera.Size previewSize;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; tells onResume whether to open the
	 * camera now or wait for surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * Set on the first decoded code; openCamera and handleDecode return early once it is set.
	 */
	private boolean decoded;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final Handler mainHandler = new Handler();
	/**
	 * Used only inside decode, which runs only on the decode thread.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private SoundPool soundPool;
	private int beepId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		statusView = (TextView) findViewById(R.id.status_view);
		resultView = (TextView) findViewById(R.id.result_view);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		beepId = soundPool.load(this, R.raw.beep, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = previewView.getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// Without a surface, the callback added in onResume is still registered; removing it keeps
		// a surface created while paused from opening the camera.
		if (!hasSurface) {
			previewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Ends the decode looper; frames still queued are not decoded.
		decodeThread.quit();
		soundPool.release();
		super.onDestroy();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		// surfaceCreated and onResume can both reach this, so it opens the camera at most once,
		// and never after a code was found.
		if (camera != null || decoded) {
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open returns null when there is no back-facing camera; throwing sends that
			// case to the same catch as other failures.
			if (camera == null) {
				throw new RuntimeException("no back camera");
			}
			camera.setPreviewDisplay(holder);
			// Rotates only what is shown; the bytes passed to onPreviewFrame keep the sensor's
			// orientation.
			camera.setDisplayOrientation(90);
			previewSize = camera.getParameters().getPreviewSize();
			camera.startPreview();
			// Asks for one frame only; onPreviewFrame's main-thread step asks for the next.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// Releases a camera that opened but failed afterwards.
			closeCamera();
			statusView.setText(R.string.msg_camera_framework_bug);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** A preview frame (NV21: its first width*height bytes are the luminance). */
	public void onPreviewFrame(final byte[] data, Camera frameCamera) {
		// Copied into finals for the decode Runnable, since previewSize is read at post time.
		final int width = previewSize.width;
		final int height = previewSize.height;
		decodeHandler.post(new Runnable() {
			public void run() {
				final Result result = decode(data, width, height);
				mainHandler.post(new Runnable() {
					public void run() {
						// camera is null after onPause or a decode, so the callback is re-armed
						// only on a camera that is still open.
						if (result != null) {
							handleDecode(result);
						} else if (camera != null) {
							camera.setOneShotPreviewCallback(CaptureActivity.this);
						}
					}
				});
			}
		});
	}

	private Result decode(byte[] data, int width, int height) {
		// Crops the whole frame, unmirrored; for a 640x480 frame it reads the first 307200 bytes,
		// the luminance plane.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			// Clears the reader's state after each frame, whether a code was found or not.
			reader.reset();
		}
	}

	private void handleDecode(Result rawResult) {
		// A second result can still arrive, for example from a frame queued before the first code
		// was handled; only the first result is used.
		if (decoded || isFinishing()) {
			return;
		}
		decoded = true;
		closeCamera();
		soundPool.play(beepId, 1f, 1f, 1, 0, 1f);
		ParsedResult parsed = ResultParser.parseResult(rawResult);
		ResultHandler handler = parsed.getType() == ParsedResultType.WIFI
				? new WifiResultHandler(this, parsed) : new ResultHandler(this, parsed);
		History.sendErweiLog(parsed.getType().toString(), true);
		statusView.setVisibility(View.GONE);
		resultView.setText(handler.getDisplayContents());
		resultView.setVisibility(View.VISIBLE);
	}
}
