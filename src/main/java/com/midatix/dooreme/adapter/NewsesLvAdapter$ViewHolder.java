package com.midatix.dooreme.adapter;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import will.widget.MyViewFlipper;
import will.widget.RemoteImageView;

/**
 * Holds a news row's views together with the row's own flip timer.
 */
class NewsesLvAdapter$ViewHolder {
    FrameLayout container;
    TextView dateView;

    MyViewFlipper[] flippers;

    int flipIndex;
    int lastFlipIndex;

    RemoteImageView[] images;
    TextView[] tipViews;

    Handler handler;
    Runnable flipTask;
    ArrayList<View> pageLayouts;

    NewsesLvAdapter$ViewHolder() {
        // The sizes match the layout: 4 flippers, 8 pages and two image slots per page.
        flippers = new MyViewFlipper[4];
        images = new RemoteImageView[16];
        tipViews = new TextView[8];

        lastFlipIndex = -1;

        handler = new Handler();
        pageLayouts = new ArrayList<View>();
        flipTask = new Runnable() {
            @Override
            public void run() {
                // A row scrolled off or on a closed screen stops here; binding it again restarts it.
                if (!container.isShown()) {
                    return;
                }
                // Wraps back to flipper 0 after lastFlipIndex.
                if (flipIndex > lastFlipIndex) {
                    flipIndex = 0;
                }

                flippers[flipIndex].showNext();
                flipIndex++;

                // Reposts itself every 5 seconds until cancelFlip removes it or the row is not shown.
                handler.postDelayed(this, 5000L);
            }
        };
    }

    final void cancelFlip() {
        handler.removeCallbacks(flipTask);
    }

}
