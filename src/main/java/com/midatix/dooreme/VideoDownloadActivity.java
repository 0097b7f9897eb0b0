/*
 * Handles a VIEW intent whose data URI carries video details as query parameters. It reads each
 * parameter and prints the URI and all the values to standard output, without storing or acting on
 * them. Any other action, or a VIEW intent with no data, leaves the activity doing nothing.
 */
package com.midatix.dooreme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class VideoDownloadActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if(uri != null){
                uri.getHost();
                // getQueryParameter returns the decoded value, or null when a parameter is absent,
                // and a null prints as "null" in the log line.
                String vid = uri.getQueryParameter("vid");
                String aid = uri.getQueryParameter("aid");
                String video_order = uri.getQueryParameter("video_order");
                String video_name = uri.getQueryParameter("video_name");
                String file_size = uri.getQueryParameter("file_size");
                String time_length = uri.getQueryParameter("time_length");
                String url_down = uri.getQueryParameter("url_down");
                String hor_high_pic = uri.getQueryParameter("hor_high_pic");
                String isSohuFormat = uri.getQueryParameter("isSohuFormat");
                System.out.println("xgmuri:" + uri + " | vid:" + vid + " | aid:" + aid + " | video_order:" + video_order 
                        + " | video_name:" + video_name + " | file_size:" + file_size + " | time_length:" + time_length 
                        + " | url_down:" + url_down + " | hor_high_pic:" + hor_high_pic + " | isSohuFormat:" + isSohuFormat);
            }
        }
    }
}
