// Stand-in for the speech engine inside BaseRecognizer: the microphone and the vendor's
// recognition cloud, which can't be had here. Each start() plays, on a worker thread, the next
// utterance queued with hear() or fail() (with nothing queued: silence), through the events a
// real engine gives: recording start, volumes, speech end, the text in parts, then an end code
// (0 = normal end). A blank app key is refused as the cloud would refuse it.
package cn.gardario.asr;

import cn.gardario.common.USCError;

import java.util.LinkedList;

public class SpeechEngine {
	public interface Listener {
		void onRecordingStart();

		void onVolume(int volume);

		void onSpeechEnd();

		void onResult(String text, boolean isLast);

		void onEnd(int code);
	}

	private static final LinkedList<Object[]> script = new LinkedList<Object[]>();

	/** The next start hears these words; the cloud sends them back in these parts. */
	public static synchronized void hear(String... parts) {
		script.add(new Object[] { parts, 0 });
	}

	/** The next start hears speech and then ends with this code. */
	public static synchronized void fail(int code) {
		script.add(new Object[] { new String[0], code });
	}

	private static synchronized Object[] next() {
		return script.isEmpty() ? new Object[] { new String[0], 0 } : script.removeFirst();
	}

	private final String appKey;
	private final Listener listener;
	private int session;
	private boolean stopped;

	public SpeechEngine(String appKey, Listener listener) {
		this.appKey = appKey;
		this.listener = listener;
	}

	/** Counts starts and cancels: events of an older session are not sent. */
	public synchronized int session() {
		return session;
	}

	public synchronized void start() {
		final int mine = ++session;
		stopped = false;
		final Object[] utterance = next();
		new Thread("speech-engine") {
			public void run() {
				play(mine, (String[]) utterance[0], (Integer) utterance[1]);
			}
		}.start();
	}

	/** Stops recording; what was heard is still recognised. */
	public synchronized void stop() {
		stopped = true;
	}

	/** Drops the session: no more events. */
	public synchronized void cancel() {
		session++;
	}

	private void play(int mine, String[] parts, int code) {
		if (appKey == null || appKey.trim().length() == 0) {
			emit(mine, () -> listener.onEnd(USCError.APP_KEY));
			return;
		}
		boolean speech = parts.length > 0 || code != 0;
		emit(mine, () -> listener.onRecordingStart());
		for (int i = 0; i < 6 && !isStopped(); i++) {
			pause();
			final int volume = speech ? 40 + 10 * (i % 3) : 2;
			emit(mine, () -> listener.onVolume(volume));
		}
		emit(mine, () -> listener.onSpeechEnd());
		pause();
		for (int i = 0; i < parts.length; i++) {
			final String part = parts[i];
			final boolean last = i == parts.length - 1;
			emit(mine, () -> listener.onResult(part, last));
		}
		emit(mine, () -> listener.onEnd(code));
	}

	private synchronized boolean isStopped() {
		return stopped;
	}

	private synchronized void emit(int mine, Runnable event) {
		if (mine == session) {
			event.run();
		}
	}

	private static void pause() {
		try {
			Thread.sleep(30);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
