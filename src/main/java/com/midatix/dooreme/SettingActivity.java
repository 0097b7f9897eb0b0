/*
 * Builds the settings screen from the setting XML resource and attaches an action to each entry: a
 * switch that turns background content updates and push on or off, a summary of network traffic,
 * an on-demand version check, a hidden build-info dialog, feedback, and image-cache clearing.
 * onCreate looks up every preference by key only after addPreferencesFromResource, because the
 * listeners rely on those references. The version check goes through AppController with the
 * versionCheckListener field, which shows a progress dialog first and then replaces it with a
 * result dialog or toast. onResume and onPause mark the start and end of the page for analytics.
 */
package com.midatix.dooreme;

import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;

import com.midatix.dooreme.models.Version;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.sd.ImageSd;
import com.midatix.dooreme.service.DataManager;
import com.midatix.dooreme.utils.ZTECheckVersionTask.ZTEVerCheckListener;
import com.umeng.analytics.MobclickAgent;
import com.talletia.feedback.sdk.FeedbackManager;

import java.io.File;

import will.utils.AndroidUtils;

public class SettingActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener, OnPreferenceChangeListener {
    private Preference versionPref;
    private Preference clearCachePref;
    private Preference versionCheckPref;
    private Preference instructionPref;
    private Preference feedbackPref;
    FeedbackManager feedbackManager;
    private Preference byteCountPref;
    private SwitchPreference contentUpdatePromptsPref;
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);

        feedbackManager = new FeedbackManager(this);
        clearCachePref = findPreference("clearImgCache");
        feedbackPref = findPreference("feedback");
        versionCheckPref = findPreference("versionCheck");
        versionPref = findPreference("version");
        instructionPref = findPreference("instruction");
        byteCountPref = findPreference("byteCount");
        // The cast requires the XML entry with key contentUpdatePrompts to be a SwitchPreference;
        // any other type throws ClassCastException here.
        contentUpdatePromptsPref = (SwitchPreference)findPreference("contentUpdatePrompts");

        // The switch is set from AppController's stored flag before the listener is attached, so
        // this initial setChecked runs no change handling.
        boolean checked = AppController.isCheckContentUpdate();
        contentUpdatePromptsPref.setChecked(checked);
        contentUpdatePromptsPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean checked = (Boolean)newValue;
                AppController.setCheckContentUpdate(checked);
                // Turning the switch on starts the update service through DataManager and enables
                // push; turning it off cancels updates and disables push. Returning true lets the
                // switch keep the new value.
                if(checked){
                    DataManager.getInstance().startUpdateService(SettingActivity.this, 0);
                    AppController.setPushEnabled(SettingActivity.this, true);
                }else{
                    DataManager.getInstance().cancelUpdates(SettingActivity.this);
                    AppController.setPushEnabled(SettingActivity.this, false);
                }
                return true;
            }
        });
        
        // Any exception in this block is dropped, and the traffic entry then keeps whatever
        // summary the XML gives it.
        try{
            int uid = AndroidUtils.getUid(this);
            long rxBytes = TrafficStats.getUidRxBytes(uid);//接收
            long txBytes = TrafficStats.getUidTxBytes(uid);//发送
            // Subtracting the AppData counters from the current per-uid totals gives the bytes
            // received and sent since those counters were recorded. The summary text describes
            // this as since the current launch.
            long rc = rxBytes - AppData.rxBytes;
            long tc = txBytes - AppData.txBytes;
            
            String rcStr = "";
            // Amounts up to and including 1 MiB are shown in K, and larger ones in M, both with
            // one decimal. For example, 512000 bytes gives "500.0K", exactly 1048576 gives
            // "1024.0K", and 3145728 gives "3.0M".
            if(rc <= 1024 * 1024L){
                float rcf = rc / 1024f;
                rcStr = String.format("%sK", String.format("%.1f", rcf));
            }else{
                float rcf = rc / (1024f * 1024f);
                rcStr = String.format("%sM", String.format("%.1f", rcf));
            }
            
            String tcStr = "";
            if(tc <= 1024 * 1024L){
                float tcf = tc / 1024f;
                tcStr = String.format("%sK", String.format("%.1f", tcf));
            }else{
                float tcf = tc / (1024f * 1024f);
                tcStr = String.format("%sM", String.format("%.1f", tcf));
            }
            
            byteCountPref.setSummary(String.format("自本次启动共接收：%s 上传：%s", rcStr, tcStr));
        }catch(Exception e){
        }
        
        versionPref.setSummary(AndroidUtils.getVersionName(this));
        instructionPref.setSummary(R.string.instruction_desc);

        versionCheckPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppController.checkVersion(versionCheckListener);
                // Returning false reports the click as unhandled, so the preference's default
                // click handling still runs after the check starts.
                return false;
            }
        });
        
        versionPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            // These fields belong to the listener instance, so the count and the last click time
            // persist across clicks on the version entry.
            int clickCount;
            long lastClickTime;
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A click within 500 ms of the previous one increments the count; a slower click
                // resets it to 0. Five rapid clicks raise the count 0, 1, 2, 3, 4, and the fifth
                // one opens the dialog.
                if((System.currentTimeMillis() - lastClickTime) < 500){
                    clickCount++;
                }else{
                    clickCount = 0;
                }
                if(clickCount >= 4){
                    Builder db = new Builder(SettingActivity.this);
                    db.setPositiveButton("确定", null);
                    db.setIcon(android.R.drawable.ic_dialog_info);
                    // The dialog shows the first five characters of the appuid and UMENG_APPKEY
                    // meta-data, the version code and name, AppData.channel, and the marketinfo
                    // meta-data.
                    String message = String.format(" zte-appuid:%s\n umeng-key:%s\n versionCode:%s\n " +
                                    "versionName:%s\n umeng-channel:%s\n zte-marketinfo:%s\n", 
                            AndroidUtils.getMetaData(SettingActivity.this, "appuid").substring(0, 5), 
                            AndroidUtils.getMetaData(SettingActivity.this, "UMENG_APPKEY").substring(0, 5),
                            AndroidUtils.getVersionCode(SettingActivity.this), AndroidUtils.getVersionName(SettingActivity.this), 
                            AppData.channel, AndroidUtils.getMetaData(SettingActivity.this, "marketinfo"));
                    db.setMessage(message);
                    db.show();
                    // Resetting the count means another five rapid clicks are needed before the
                    // dialog opens again.
                    clickCount = 0;
                }
                lastClickTime = System.currentTimeMillis();
                return false;
            }
        });
        
        feedbackPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // Errors from the feedback manager are printed and swallowed, so a failed
                    // feedback launch leaves the screen as it is.
                    feedbackManager.feedback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        
        clearCachePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Builds the path of the xgmImgCache folder at the root of external storage.
                String cacheDirPath = String.format("%s%s%s", Environment.getExternalStorageDirectory().getPath(), File.separator, "xgmImgCache");
                // The app's image cache and the ImageSd images are cleared on every click, before
                // the folder check.
                AppApplication.getInstance().getImageCache().clearCache(false);
                ImageSd.clearCacheImages();
                File cacheDir = new File(cacheDirPath);
                // The folder is deleted and the completion toast shown only when it exists as a
                // directory; otherwise the user sees no message.
                if(cacheDir.isDirectory()){
                    AndroidUtils.deleteFile(cacheDir);
                    AndroidUtils.showToast(SettingActivity.this, "清除完成");
                }
                return false;
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page and session timing are started here and closed by the matching calls in onPause, so
        // the two methods must stay paired.
        MobclickAgent.onPageStart("SettingPage"); //统计页面
        MobclickAgent.onResume(this);           //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingPage"); 
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }

    /*
     * 检查更新任务listener
     */
    ProgressDialog progressDialog;
    /**
     * AppController calls onCheckStart and then onCheckResult. The progressDialog field carries
     * the dialog from the first callback to the second.
     */
    ZTEVerCheckListener versionCheckListener = new ZTEVerCheckListener() {
        SettingActivity activity = SettingActivity.this;
        
        @Override
        public void onCheckStart() {
            progressDialog = ProgressDialog.show(activity, "软件更新服务", "正在检查软件更新...", true);
        }

        @Override
        public void onCheckResult(ApiResult result, final Version version) {
            // The null check covers a result that arrives with no dialog shown.
            if(progressDialog != null)
                progressDialog.dismiss();
            
            // With a null result, only the progress dialog is dismissed. A result that is not
            // successful shows a failure toast instead of a dialog.
            if(result != null){
                if(result.isSuccess()){
                    // If the installed version code is at least the server's, the user is told the
                    // app is current. For example, installed 12 against server 12 shows that
                    // message, while server 13 opens the upgrade prompt.
                    if(AndroidUtils.getVersionCode(activity) >= version.versionCode){
                        Builder db = new Builder(activity);
                        db.setTitle("检查更新");
                        db.setMessage("当前已是最新版本");
                        db.setPositiveButton("确定", null);
                        db.show();
                    }else{
                        Builder db = new Builder(activity);
                        db.setTitle("提示");
                        db.setIcon(android.R.drawable.ic_dialog_alert);
                        // The prompt cannot be dismissed with back; the user must choose. The
                        // positive button ("later") only closes it, and the negative button
                        // ("upgrade now") opens the download URL.
                        db.setCancelable(false);
                        db.setMessage("发现新版本，请安装享受更多功能。\n\n" + version.versionName);
                        db.setPositiveButton("以后再说", null);
                        db.setNegativeButton("现在升级", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.downloadUrl));
                                // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task. If no
                                // activity can handle the URL, the exception is swallowed and
                                // nothing further happens.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try{
                                    activity.startActivity(intent);
                                }catch(Exception e){
                                }
                            }
                        });
                        db.show();
                    }
                }else{
                    AndroidUtils.showToast(activity, "更新检查失败");
                }
            }
        }
    };
}
