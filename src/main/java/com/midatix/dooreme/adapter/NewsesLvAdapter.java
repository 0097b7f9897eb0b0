/*
 * Binds news entries to list rows, each with a date label and four view flippers that together
 * hold up to eight tip pages. Tip i goes to flipper i % 4, so tips i and i + 4 share a flipper as
 * its first and second page. Pages in the first flipper have two images, the others one. When an
 * item has more than four tips, the row's Handler reposts a task every five seconds that advances
 * the flippers in turn. The shared flipping flag, set by startFlipping and stopFlipping, decides
 * at each bind whether that task is posted. Tapping a page stores the item's tips in AppData and
 * opens the tip detail at the page's index.
 */
package com.midatix.dooreme.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.R;
import com.midatix.dooreme.history.History;
import com.midatix.dooreme.models.News;
import com.midatix.dooreme.models.Tip;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;

import will.utils.CalendarUtil;
import will.widget.ArrayListAdapter;
import will.widget.MyViewFlipper;
import will.widget.RemoteImageView;

public class NewsesLvAdapter extends ArrayListAdapter<News> {
    /**
     * Pixel height given to both images of first-flipper pages. Pages in the other flippers keep
     * their layout's own sizing.
     */
    private int imageHeight;
    /**
     * Read on every bind to decide whether rows post their flip task.
     */
    private boolean flipping;

    public NewsesLvAdapter(Activity activity, int imageHeight) {
        super(activity);

        flipping = true;
        this.imageHeight = imageHeight;
    }

    /**
     * notifyDataSetChanged makes visible rows rebind, which posts their flip tasks again.
     */
    public final void startFlipping() {
        flipping = true;
        notifyDataSetChanged();
    }

    /**
     * Rebinding visible rows removes their pending flip tasks.
     */
    public final void stopFlipping() {
        flipping = false;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final ArrayList<Tip> tips;

        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();

            convertView = inflater.inflate(R.layout.news_item, null);
            holder = new ViewHolder();

            holder.container = (FrameLayout) convertView.findViewById(R.id.container);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);

            holder.flippers[0] = (MyViewFlipper) convertView.findViewById(R.id.flip1);
            holder.flippers[1] = (MyViewFlipper) convertView.findViewById(R.id.flip2);
            holder.flippers[2] = (MyViewFlipper) convertView.findViewById(R.id.flip3);
            holder.flippers[3] = (MyViewFlipper) convertView.findViewById(R.id.flip4);

            // Builds eight pages. Values of i from 0 to 3 become the first pages of flippers 0 to
            // 3, and 4 to 7 become the second pages. Each tip owns image slots i << 1 and (i << 1)
            // + 1; for example, tip 4 uses slots 8 and 9.
            for (int i = 0; i < 8; i++) {
                int column = i % 4;

                if (column == 0) {
                    // Pages of the first flipper show two images.
                    FrameLayout pageView = (FrameLayout) inflater.inflate(R.layout.news_item2, null);
                    holder.pageLayouts.add(pageView);
                    holder.images[i << 1] = (RemoteImageView) pageView.findViewById(R.id.image1);
                    holder.images[(i << 1) + 1] = (RemoteImageView) pageView
                            .findViewById(R.id.image2);
                    holder.tipViews[i] = (TextView) pageView.findViewById(R.id.title);

                    holder.flippers[column].addView(pageView);

                    // Zero width with weight 1 splits the page width evenly between the two
                    // images.
                    holder.images[i << 1].setLayoutParams(new LinearLayout.LayoutParams(0, imageHeight, 1.f));
                    holder.images[(i << 1) + 1].setLayoutParams(new LinearLayout.LayoutParams(0, imageHeight,
                            1.f));

                    holder.images[i << 1].setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.images[(i << 1) + 1].setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    // Pages of the other flippers show one image.
                    LinearLayout pageView = (LinearLayout) inflater.inflate(R.layout.news_item1,
                            null);
                    holder.pageLayouts.add(pageView);
                    holder.images[i << 1] = (RemoteImageView) pageView
                            .findViewById(R.id.image);
                    holder.tipViews[i] = (TextView) pageView.findViewById(R.id.title);

                    holder.flippers[column].addView(pageView);

                    holder.images[i << 1].setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The whole container opens the more-news page. The listener is replaced on each bind.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppController.getMoreNewsUrl();
                AppController.openWebSite(activity, url, null, null, "webSitePage_news");
            }
        });
        // Each bind restarts the cycle at the first flipper, and shows each flipper's first page.
        holder.flipIndex = 0;
        for (MyViewFlipper flipper : holder.flippers) {
            flipper.setDisplayedChild(0);
        }

        News item = getList().get(position);
        // startTime is a yyyyMMdd or yyyyMMddHHmmss number, and its digit count picks the format.
        // Dividing a 14-digit value by 1000000 drops the time part, so only the day is compared
        // with today.
        long current = Long.parseLong(CalendarUtil.formatNow("yyyyMMdd"));
        // The digit count of startTime selects which of the two date formats is used.
        int len = String.valueOf(item.startTime).length();

        if (len == 8) {
            holder.dateView.setText((current == item.startTime) ? "今天"
                    : CalendarUtil.reformat(String.valueOf(item.startTime), "yyyyMMdd", "MM月dd日"));
        } else if (len == 14) {
            boolean today = current == item.startTime / 1000000L;
            String todayDate = String.format("今天 %s",
                    CalendarUtil.reformat(String.valueOf(item.startTime), "yyyyMMddHHmmss", "HH:mm"));
            String lastDate = CalendarUtil.reformat(String.valueOf(item.startTime), "yyyyMMddHHmmss",
                    "MM月dd日 HH:mm");
            holder.dateView.setText(today ? todayDate : lastDate);
        }

        tips = item.tips;
        // At most eight tips are bound, one per page. Both image slots are hidden first, then
        // shown only when the tip has URLs for them.
        for (int i = 0; i < Math.min(tips.size(), 8); i++) {
            int column = i % 4;
            Tip tip = tips.get(i);

            holder.tipViews[i].setText(tip.subtitle);

            // Slot (i << 1) + 1 is only filled for first-flipper pages, so the other pages leave
            // it null.
            if (holder.images[i << 1] != null) {
                holder.images[i << 1].setVisibility(View.GONE);
            }
            if (holder.images[(i << 1) + 1] != null) {
                holder.images[(i << 1) + 1].setVisibility(View.GONE);
            }
            if (tip.imageUrls != null && tip.imageUrls.size() > 0) {
                if (holder.images[i << 1] != null) {
                    holder.images[i << 1].setVisibility(View.VISIBLE);
                    holder.images[i << 1].loadLimitedImage(
                            DooreMeApi.toAbsoluteUrl(tip.imageUrls.get(0)),
                            -9999);
                }

                // The second image is shown only on first-flipper pages, and only when the tip has
                // at least two URLs.
                if (column == 0 && holder.images[(i << 1) + 1] != null
                        && tip.imageUrls.size() > 1) {
                    holder.images[(i << 1) + 1].setVisibility(View.VISIBLE);
                    holder.images[(i << 1) + 1].loadLimitedImage(
                            DooreMeApi.toAbsoluteUrl(tip.imageUrls.get(1)),
                            -9999);
                }
            }
        }

        int tipCount = tips.size();
        // With four or fewer tips, only the first pages are used. For example, 3 tips shows
        // flippers 0 to 2 and hides flipper 3, and -1 turns flipping off.
        if (tipCount <= 4) {
            for (int i = 0; i < holder.flippers.length; i++) {
                MyViewFlipper flipper = holder.flippers[i];
                if (flipper != null) {
                    flipper.setVisibility(i < tipCount ? View.VISIBLE : View.GONE);
                }
            }
            holder.lastFlipIndex = -1;
        } else {
            for (int i = 0; i < holder.flippers.length; i++) {
                MyViewFlipper flipper = holder.flippers[i];
                if (flipper != null) {
                    flipper.setVisibility(View.VISIBLE);
                }
            }
            // Tips beyond the fourth are second pages of flippers 0 upward. With 6 tips, tips 4
            // and 5 sit in flippers 0 and 1, giving min(1, 3) = 1; with 10 tips, the result is
            // capped at 3.
            holder.lastFlipIndex = Math.min(tipCount - 4 - 1, 3);
        }

        if (!flipping) {
            // Cancelling on both branches means a recycled holder never keeps a task posted for
            // the item it showed before.
            holder.cancelFlip();
        } else {
            holder.cancelFlip();
            // Only rows whose flippers have a second page start the cycle.
            if (holder.lastFlipIndex >= 0) {
                // Start flipping after a delay
                holder.handler.postDelayed(holder.flipTask, 5000L);
            }
        }

        // Pages were added in tip order, so each page's position in pageLayouts equals its tip
        // index.
        for (int tipIndex = 0; tipIndex < holder.pageLayouts.size(); tipIndex++) {
            View pageView = holder.pageLayouts.get(tipIndex);
            final int index = tipIndex;

            if (pageView != null) {
                pageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tips captured from this bind are stored for the detail screen, which
                        // opens at index. Any exception from logging is swallowed so the detail
                        // still opens.
                        AppData.tips = tips;
                        try {
                            History.sendNewsLog(AppData.tips.get(index).subtitle, false);
                        } catch (Exception ignore) {
                        }

                        AppController.openTipDetail(activity, index);
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Holds a row's views together with the state of its flip cycle, which survives recycling with
     * the view.
     */
    static class ViewHolder {
        FrameLayout container;
        TextView dateView;

        MyViewFlipper[] flippers;

        /**
         * flipIndex is the next flipper to advance. lastFlipIndex is the highest flipper in the
         * cycle, or -1 when the row does not flip.
         */
        int flipIndex;
        int lastFlipIndex;

        RemoteImageView[] images;
        TextView[] tipViews;

        Handler handler;
        Runnable flipTask;
        ArrayList<View> pageLayouts;

        ViewHolder() {
            flippers = new MyViewFlipper[4];
            // Two image slots per tip and one title per tip, for the eight pages.
            images = new RemoteImageView[16];
            tipViews = new TextView[8];

            lastFlipIndex = -1;

            // A Handler built without a Looper posts to the creating thread's looper, which is the
            // UI thread where getView runs.
            handler = new Handler();
            pageLayouts = new ArrayList<View>();
            flipTask = new Runnable() {
                @Override
                public void run() {
                    // A row scrolled off or on a closed screen stops here; binding it again restarts it.
                    if (!container.isShown()) {
                        return;
                    }
                    // Wraps the cycle. With lastFlipIndex 1, the flippers advance 0, 1, 0, 1 and
                    // so on.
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

        /**
         * Removes every pending run of flipTask from this row's handler.
         */
        final void cancelFlip() {
            handler.removeCallbacks(flipTask);
        }

    }
}
