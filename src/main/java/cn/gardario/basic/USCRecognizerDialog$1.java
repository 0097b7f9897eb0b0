package cn.gardario.basic;

import android.content.Intent;

import cn.gardario.ui.DialogActionListener;

class USCRecognizerDialog$1 implements DialogActionListener
{

    @Override
    public void onStart()
    {
        // Resets the guard so onSpeechEnd can stop the engine again in this session.
        this.dialog.started = false;
        // Recording starts only with an active network; otherwise a message is shown.
        if(this.dialog.isNetworkAvailable())
            this.dialog.dialog.onInitRecorder();
        else
            this.dialog.dialog.showMessage("\u7F51\u7EDC\u8FDE\u63A5\u9519\u8BEF", true);
    }

    @Override
    public void onCancel()
    {
        this.dialog.engine.cancel();
        // Cancelling reports onEnd with a null error to the user listener.
        if(this.dialog.userListener != null)
            this.dialog.userListener.onEnd(null);
    }

    @Override
    public void onSayOver()
    {
        this.dialog.engine.stop();
    }

    @Override
    public void onInitRecorder()
    {
        // Clears text from the previous session before the engine starts.
        this.dialog.resultBuffer.delete(0, dialog.resultBuffer.length());
        this.dialog.engine.start();
    }

    /**
     * 监听对话框的弱网提示的跳转事件 跳转到Wifi设置界面
     */
    @Override
    public void onSetting()
    {
        Intent wirelessIntent = new Intent("android.settings.WIRELESS_SETTINGS");
        this.dialog.context.startActivity(wirelessIntent);
        this.dialog.dialog.cancel();
    }

    private final USCRecognizerDialog dialog;

    USCRecognizerDialog$1(USCRecognizerDialog dialog)
    {
        super();
        this.dialog = dialog;
    }
}
