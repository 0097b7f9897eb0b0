/*
 * Sends device details to a feedback web service: getClientinfo adds an sdkVer field to
 * ClientInfo's JSON and DES-encrypts it, and the result travels as the clientinfo query parameter
 * of baseUrl. feedback opens that URL in a browser, and getMyNewReplyCount fetches the count of
 * new replies over HTTP. Both first bind an account service through an implicit intent, whose
 * callback copies the user's contact and uid into ClientInfo. Both wait a bounded time for that
 * callback and unbind at the end, so each call binds afresh. The flags hasBound,
 * accoutServiceReady and bindRetryTimes carry this state between the callback and the waiting
 * code.
 */
package com.talletia.feedback.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.zx.AuthComp.IMyService;

/**
 * 在线反馈功能管理类，提供意见反馈和获取新消息总数的功能
 * <br>Class name: FeedbackManager
 */

public class FeedbackManager {

    private Context context = null;
    /**
     * 账号服务接口代理
     */
    IMyService accountService = null;
    /**
     * 绑定账户服务的connection
     */
    private ServiceConnection connection = null;
    /**
     * 账户服务是否就绪
     */
    boolean accoutServiceReady = false;

    /**
     * 服务是否已经绑定
     */
    private boolean hasBound = false;

    /**
     * 反馈服务入口
     */
    private String baseUrl = null;

    /**
     * bindAccountService重试次数
     */
    private int bindRetryTimes = 0;

    /**
     * Leaves context and baseUrl null; only the other constructors set them.
     */
    public FeedbackManager() {

    }

    /**
     * 反馈服务的构造函数，请集成方明确Context对象，不要为null 否则无法启动系统服务
     *
     * @param context
     */
    public FeedbackManager(Context context) {
        this(context, null);

    }

    /**
     * @param base 反馈服务入口，为null时使用默认地址
     */
    public FeedbackManager(Context context, String base) {
        this.context = context;
        if (base == null) {
            baseUrl = "http://feedback.example/feedback/";
        } else {
            baseUrl = base;
        }

    }

    /**
     * 读取响应内容
     *
     * @param httpcon
     * @return 响应内容，为空时返回null
     */
    private static String readResponse(HttpURLConnection httpcon) {
        // Lines are joined without separators, so a body of 12 followed by a newline yields "12".
        // An empty body or a read failure yields null.
        String Entity = null;
        BufferedReader reader = null;
        InputStreamReader isr = null;
        InputStream is = null;
        StringBuffer sb = null;
        try {
            is = httpcon.getInputStream();
            isr = new InputStreamReader(is, "UTF-8");
            reader = new BufferedReader(isr);
            sb = new StringBuffer(512);
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            isr.close();
            reader.close();
        } catch (Exception e) {
            Log.i("FeedbackSDK", "getInput() exception:" + e);
            try {
                is.close();
                isr.close();
                reader.close();
            } catch (Exception e1) {
            }
        }
        if (sb != null && sb.length() > 0) {
            Entity = sb.toString();

        }
        return Entity;
    }

    /**
     * 绑定账号服务
     */
    private void bindAccountService() {
        // A fresh connection is made for each bind. Its callbacks arrive on the main thread and
        // update the fields that feedback and getMyNewReplyCount poll.
        connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                accountService = IMyService.Stub.asInterface(service);
                // Marked ready even when the proxy is null, so the waiting loops stop instead of
                // running out their retries.
                accoutServiceReady = true;
                if (accountService == null) {
                    Log.i("FeedbackSDK", "onServiceConnected : accountService is null");
                } else {
                    loadAccountUser();
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                accountService = null;
                accoutServiceReady = false;
            }

        };
        try {
            // bindService returns false when no service matches, leaving hasBound false so callers
            // skip the wait.
            hasBound = context.bindService(
                    new Intent(IMyService.class.getName()), connection,
                    Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            // No account app to bind: newer systems refuse an implicit service intent.
            hasBound = false;
        }
        Log.i("FeedbackSDK", "bindAccountService success? " + hasBound);
    }

    /**
     * 从账号服务读取用户的联系方式和uid
     */
    private void loadAccountUser() {
        try {
            // Example: a user JSON with email and uid but no mobile sets contact to the email and
            // uid to that uid. A null user only sets contact to an empty string and leaves uid as
            // it was.
            String user = accountService.getUser();
            if (user == null) {
                ClientInfo.setContact("");
            } else {
                try {
                    JSONObject userJSON = new JSONObject(user);
                    String mobile = userJSON.has("mobile") ? userJSON.getString("mobile") : null;
                    String email = userJSON.has("email") ? userJSON.getString("email") : null;
                    String uid = userJSON.has("uid") ? userJSON.getString("uid") : null;
                    // 优先使用手机号作为联系方式
                    ClientInfo.setContact(mobile == null ? email : mobile);
                    ClientInfo.setUid(uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 反绑定服务
     */
    private void unbindAccountService() {

        Log.i("FeedbackSDK", "unBindAccountService");
        try {
            // Runs even when binding failed; unbindService then throws for an unknown connection,
            // which is logged and ignored.
            context.unbindService(connection);
        } catch (Exception e) {
            Log.i("FeedbackSDK", "unBindAccountService exception:" + e);
        }
        connection = null;
        accountService = null;
        accoutServiceReady = false;
        hasBound = false;
    }

    /**
     * 该方法通过打开浏览器连接到服务器进入意见反馈界面,需要开启网络连接权限
     */
    public void feedback() {
        // After unbindAccountService, hasBound is false again, so each call binds anew. Retried
        // calls skip this because hasBound stays true while waiting.
        if (!hasBound) {
            bindAccountService();
        }

        if (hasBound && !accoutServiceReady && bindRetryTimes < 6) {//已经bind，但未就绪，则延时500ms再提交反馈,最多6次
            Log.i("FeedbackSDK", "feedback() account service isn't connected! 2");
            //等待一下再试
            bindRetryTimes++;
            // The retry runs on the Timer's thread after 500 ms. Six retries wait about 3 s, after
            // which the URL is built whether or not the callback came.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    feedback();
                }
            }, 500);
            return;
        }
        // Reset so the next call gets its full set of retries; getMyNewReplyCount shares this
        // counter.
        bindRetryTimes = 0;

        // String concatenation turns a null result from getClientinfo into the text null in the
        // URL.
        String fullUrl = baseUrl + "?clientinfo=" + getClientinfo();
        Log.i("FeedbackSDK", "fullUrl:" + fullUrl);
        Uri uriUrl = Uri.parse(fullUrl);
        // Three attempts are made in order: the com.ume.browser package, then com.android.browser,
        // then any activity handling VIEW. startActivity throws when no activity matches, which
        // moves on to the next attempt.
        try {
            Intent intent = new Intent();
            intent.setPackage("com.ume.browser");
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uriUrl);
            context.startActivity(intent);
        } catch (Exception e) {
            FeedbackLog.error("start ume browser to view the web page failed.",
                    e);
            try {
                Intent intent = new Intent();
                intent.setPackage("com.android.browser");
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uriUrl);
                context.startActivity(intent);
            } catch (Exception ex) {
                FeedbackLog.error("start android browser to view the web page failed.",
                        ex);
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uriUrl);
                    context.startActivity(intent);
                } catch (Exception exc) {
                    FeedbackLog.error("start any browser to view the web page failed.",
                            exc);
                    // The tip is in Chinese only when the default locale's language is zh.
                    boolean isCn = "zh".equals(Locale.getDefault().getLanguage());
                    String tip = (isCn ? "对不起，意见反馈失败，请安装或启用浏览器后重试。"
                            : "Sorry,feedback failed,please installed or enabled browser app and try again!");
                    // Posted to the main looper because this code may run on the Timer thread of a
                    // retry.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }

        // Unbinds whether or not a browser opened.
        unbindAccountService();
    }

    /**
     * 获取加密后的客户信息
     *
     * @return 加密后的客户信息，失败时返回null
     */
    public String getClientinfo() {

        String clientinfo = null;

        try {
            // ClientInfo's JSON is parsed again so sdkVer can be added. Any failure, including one
            // in encryption, returns null.
            String json = new ClientInfo(context).toJson();
            JSONObject clientJSON = new JSONObject(json);

            clientJSON.put("sdkVer", "2.0.6");
            String info = clientJSON.toString();
            Log.i("FeedbackSDK", "before encrypt");
            clientinfo = DESCodec.encrypt(info, "DES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            Log.i("FeedbackSDK", "clientinfo==null exception:" + e);
        }

        return clientinfo;
    }

    /**
     * 该方法获取新消息条数
     *
     * @return 新回复条数，失败时返回-1
     */
    public int getMyNewReplyCount() {
        if (!hasBound) {
            bindAccountService();
        }
        //每秒重试一次,最多3次
        while (hasBound && !accoutServiceReady && bindRetryTimes < 3) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            bindRetryTimes++;
        }
        bindRetryTimes = 0;

        // Stays -1 on a non-200 response or any failure.
        int repCount = -1;
        String actualUrl = baseUrl
                + "do?action=getMyNewReplyCount&clientinfo=" + getClientinfo();
        Log.i("FeedbackSDK", "getNewMessageCount() actualUrl:" + actualUrl);
        HttpURLConnection httpCon = null;
        try {
            httpCon = (HttpURLConnection) new URL(actualUrl)
                    .openConnection();
            httpCon.setDoOutput(false);
            httpCon.setDoInput(true);
            httpCon.setUseCaches(false);
            httpCon.setRequestProperty("Content-type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            httpCon.setRequestMethod("GET");

            httpCon.connect();
            int repCode = httpCon.getResponseCode();
            Log.i("FeedbackSDK", "getNewMessageCount() repCode" + repCode);
            if (repCode == HttpURLConnection.HTTP_OK) {
                String Entity = readResponse(httpCon);
                Log.i("FeedbackSDK", "getNewMessageCount() Entity:" + Entity);

                // A body of "3" gives 3. A null or non-numeric body throws NumberFormatException,
                // which is caught below and leaves -1.
                repCount = Integer.valueOf(Entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("FeedbackSDK", "getNewMessageCount() exception:" + e);
        } finally {
            if (httpCon != null) {
                httpCon.disconnect();
            }
        }

        unbindAccountService();
        return repCount;
    }

    /**
     * Same value that getClientinfo sends as sdkVer.
     */
    public String getVersion() {
        return "2.0.6";
    }


}
