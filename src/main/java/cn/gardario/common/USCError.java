package cn.gardario.common;

/**
 * Why a recognition ended without a result: the engine's end code and the message the dialog
 * shows.
 */
public class USCError {
	/** The microphone could not be opened or read. */
	public static final int RECORDER = -1;
	/** The recognition service could not be reached. */
	public static final int NETWORK = -2;
	/** The recognition service did not answer in time. */
	public static final int TIMEOUT = -3;
	/** The recognition service failed. */
	public static final int SERVER = -4;
	/** The recognition service refused the app key. */
	public static final int APP_KEY = -5;

	public final int code;
	public final String msg;

	public USCError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public String toString() {
		return code + " " + msg;
	}
}
