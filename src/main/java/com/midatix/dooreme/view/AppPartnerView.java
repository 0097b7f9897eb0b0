/*
 * Draws a decorative overlay of short-lived images: every 600 ms a self-reposting task moves each
 * shown image one frame through drawableIds, removes it after the last frame, and on every third
 * tick adds at most one idle image from a pool of ten, at a random rotation and position in the
 * top quarter. The pool is built in onFinishInflate. The task starts on setVisibility(VISIBLE) and
 * stops on any other visibility or on detach. Returning false from dispatchTouchEvent means
 * neither this view nor its images consume touches.
 */
package com.midatix.dooreme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.midatix.dooreme.R;

import java.util.Random;

public class AppPartnerView extends FrameLayout {
    ImageView[] imageViews = new ImageView[10];
    int[] drawableIds = new int[] {
            R.drawable.star3,
            R.drawable.star3,
            R.drawable.star3,
            R.drawable.star3,
            R.drawable.star3,
            R.drawable.star3 };
    int[] imageFrames = new int[10];

    public AppPartnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AppPartnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppPartnerView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.removeCallbacks(refreshTask);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < 10; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(30, 30));
            imageViews[i] = imageView;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // Removing first keeps repeated VISIBLE calls from starting a second self-reposting
            // chain.
            removeCallbacks(refreshTask);
            postDelayed(refreshTask, 600);
        } else {
            removeCallbacks(refreshTask);
        }
    }

    int tick;
    Random random = new Random();
    int interval = 3;

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            int w = getWidth();
            int h = getHeight();
            int ww = w / 10;
            boolean startNew = false;
            for (int i = 0; i < 10; i++) {
                ImageView v = imageViews[i];
                if (v.getParent() != null) {
                    // An image stays for 7 ticks: it is added with no frame set, the next six
                    // ticks show frames 0 to 5, and the seventh tick removes it and resets its
                    // frame to 0.
                    if (imageFrames[i] < drawableIds.length) {
                        v.setImageResource(drawableIds[imageFrames[i]]);
                        imageFrames[i]++;
                    } else {
                        removeView(v);
                        v.setImageResource(drawableIds[0]);
                        imageFrames[i] = 0;
                    }
                } else if (!startNew && tick % interval == 0 && w > ww && h >= 4) {
                    // Only once laid out: the margins below are taken modulo w - ww and h / 4.
                    startNew = true;

                    v.setRotation(Math.abs(random.nextInt()) % 360);

                    FrameLayout.LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
                    // Example: w = 300 gives ww = 30 and a left margin of 0..269; h = 400 gives a
                    // top margin of 0..99. Margins are set before addView so the first layout uses
                    // them.
                    layoutParams.leftMargin = Math.abs(random.nextInt()) % (w - ww);
                    layoutParams.topMargin = Math.abs(random.nextInt()) % (h / 4);

                    addView(v);
                }
            }
            tick++;
            // Tick runs from 0 to 100, then wraps to 0.
            if (tick > 100) {
                tick = 0;
            }

            postDelayed(this, 600);
        }
    };

}
