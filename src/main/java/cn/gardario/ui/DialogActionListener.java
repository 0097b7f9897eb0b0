package cn.gardario.ui;

/**
 * What the user does in VoiceInputDialog.
 */
public interface DialogActionListener {
	/** The dialog was shown. */
	void onStart();

	/** The user closed the dialog (cancel button, back or the network settings link). */
	void onCancel();

	/** The user said they finished speaking. */
	void onSayOver();

	/** The dialog is ready to listen: the recorder should start. */
	void onInitRecorder();

	/** The user chose the network settings link. */
	void onSetting();
}
