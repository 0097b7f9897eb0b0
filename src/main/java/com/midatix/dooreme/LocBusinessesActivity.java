/*
 * Shows a paged list of nearby businesses for a category taken from the launching intent, with
 * popups that change the search radius and sort order. onCreate binds the views, adds a footer
 * flipper and starts the first load. loadBusinesses uses page and total to choose between fetching
 * page 1 and fetching the next page, and runs ReadBusinessesTask on the thread pool. The task's
 * onPostExecute merges results into the adapter and sets the footer state. A total of -1 means the
 * next result replaces the list, and the radius and sort listeners reset to that state before
 * reloading.
 */
package com.midatix.dooreme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.midatix.dooreme.adapter.BusinessLvAdapter;
import com.midatix.dooreme.models.Business;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import will.utils.AndroidUtils;
import will.widget.MyViewFlipper;

public class LocBusinessesActivity extends Activity {

    Button radiusBtn;
    Button sortBtn;
    ImageView arrowRadiusIv;
    ImageView arrowSortIv;
    View mattleView;
    TextView titleTv;
    ListView businessLv;

    BusinessLvAdapter adapter;
    MyViewFlipper flipper;

    /**
     * page is the 1-based page last requested, and total is the count from the last finished load,
     * -1 before any load or after a filter change.
     */
    int page = 1;
    int total = -1;

    private final int[] radiusLabelIds = {
            R.id.tv500, R.id.tv1k, R.id.tv2k, R.id.tv5k
    };
    /**
     * Parallel to radiusLabelIds, with the label at index i showing radiusValues[i], so index 2
     * reads "2000米内".
     */
    final int[] radiusValues = { 500, 1000, 2000, 5000 };

    /**
     * Defaults to index 1, a 1000 meter radius.
     */
    int radiusIndex = 1;

    private final int[] sortLabelIds = {
            R.id.tvdefault, R.id.tvdistance
    };
    /**
     * Parallel to sortLabelIds and sortLabels, so index 1, "距离最近", sends sortType 7.
     */
    private final int[] sortValues = { 1, 7 };

    final String[] sortLabels = {
            "默认排序", "距离最近"
    };
    int sortIndex = 0;

    String category, dpUrl;
    boolean loading;
    private ReadBusinessesTask readTask;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer sits one past the last item, so its position equals the item count, and a
            // tap loads more only while the flipper shows child 1, the idle state after a load.
            if (flipper != null && flipper.getVisibility() == View.VISIBLE && position == adapter.getItems().size() &&
                    flipper.getDisplayedChild() == 1) {
                // 加载更多
                if (!loading) {
                    loading = loadBusinesses();
                    // Shows the loading child only if a task actually started, and loadBusinesses
                    // returns false once every item is loaded.
                    if (loading) {
                        flipper.setDisplayedChild(0);
                    }
                }
            } else if (position < adapter.getItems().size()) {
                AppController.openWebSite(LocBusinessesActivity.this, ((Business) adapter.getItem(position)).business_url,
                        null, null, "webSitePage_dp_business");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loc_businesses);
        // Must follow setContentView because it looks the ids up in the inflated layout, and the
        // view fields stay null until it runs.
        ButterKnife.inject(this);

        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        dpUrl = intent.getStringExtra("dpUrl");

        adapter = new BusinessLvAdapter(this, category);
        adapter.setListView(businessLv);

        // footer view
        flipper = (MyViewFlipper) LayoutInflater.from(this).inflate(R.layout.lv_footer_businesses, null);
        ((TextView)flipper.findViewById(R.id.tvNoMore)).setText("很抱歉，您周边没有该类商户");
        // The footer is added before setAdapter, which older ListView versions require for
        // footers.
        businessLv.addFooterView(flipper);

        businessLv.setAdapter(adapter);
        businessLv.setOnItemClickListener(itemClickListener);
        // Gives the adapter an empty list so that getItems() in the click listener and the task is
        // never null.
        adapter.setItems(new ArrayList<Business>());
        titleTv.setText(String.format("周边%s", category));
        // total is still -1 here, so this starts page 1.
        loading = loadBusinesses();

        // radius popup window
        View rdPopup = getLayoutInflater().inflate(R.layout.popup_radius_list, null);
        for (int i = 0; i < radiusLabelIds.length; i++) {
            TextView tv = (TextView) rdPopup.findViewById(radiusLabelIds[i]);
            if (radiusValues[i] == 0)
                tv.setText(AppData.getLocation().city == null ? "全市" : AppData.getLocation().city);
            else
                tv.setText(String.format("%d米内", radiusValues[i]));
            // Each listener keeps its index i and later uses it to pick the radius value and
            // label.
            tv.setOnClickListener(new RadiusOnClickListener(this, i));
        }
        radiusPopup = new PopupWindow(rdPopup, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        radiusPopup.setTouchable(true);
        radiusPopup.setOutsideTouchable(true);
        // Giving the window a background, even an empty one, lets an outside touch dismiss it.
        radiusPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Undoes what showRadiusPopup changed: the arrow points down again and the overlay hides.
        radiusPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowRadiusIv.setBackgroundResource(R.drawable.dropdown);
                mattleView.setVisibility(View.GONE);
            }
        });

        // sort popup window
        View orderPopup = getLayoutInflater().inflate(R.layout.popup_sort_list, null);
        for (int i = 0; i < sortLabelIds.length; i++) {
            TextView tv = (TextView) orderPopup.findViewById(sortLabelIds[i]);
            tv.setText(sortLabels[i]);
            tv.setOnClickListener(new SortOnClickListener(this, i));
        }
        sortPopup = new PopupWindow(orderPopup, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sortPopup.setTouchable(true);
        sortPopup.setOutsideTouchable(true);
        sortPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowSortIv.setBackgroundResource(R.drawable.dropdown);
                mattleView.setVisibility(View.GONE);
            }
        });
    }

    PopupWindow radiusPopup;
    PopupWindow sortPopup;

    @Override
    public void onDetachedFromWindow() {
        // The footer may already be out of the list after a full load, so its detach hook is
        // called directly, and any exception is ignored so super still runs.
        try {
            if (flipper != null)
                flipper.onDetachedFromWindow();
        } catch (Exception e) {
        }
        super.onDetachedFromWindow();
    }

    public void showRadiusPopup() {
        // Anchors under the button, flips the arrow and shows the overlay until the dismiss
        // listener reverses both.
        radiusPopup.showAsDropDown(radiusBtn, 0, 0);
        arrowRadiusIv.setBackgroundResource(R.drawable.dropup);
        mattleView.setVisibility(View.VISIBLE);
    }

    public void showSortPopup() {
        sortPopup.showAsDropDown(sortBtn, 0, 0);
        arrowSortIv.setBackgroundResource(R.drawable.dropup);
        mattleView.setVisibility(View.VISIBLE);
    }

    /**
     * Expects params in the order page, radius, sort value, as loadBusinesses passes them.
     */
    private class ReadBusinessesTask extends AsyncTask<Integer, Void, Integer> {

        private boolean refresh;
        private LocBusinessesActivity activity;
        /**
         * Allows three attempts in total, shared across the whole fetch.
         */
        private int retryCount = 3;

        private ArrayList<Business> businesses = new ArrayList<Business>();
        private ApiResult result = new ApiResult();
        private int count;

        private ReadBusinessesTask(LocBusinessesActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.flipper.setVisibility(View.VISIBLE);
            activity.flipper.setDisplayedChild(0);
            // Read before the fetch: true means the result replaces the current items instead of
            // adding to them.
            refresh = activity.total == -1;
        }

        private Integer fetchBusinesses(Integer... params) {
            int page = params[0];
            int radius = params[1];
            int sortType = params[2];
            // Stops on success, cancellation or used-up retries. Each failure sleeps 100 ms, so
            // fail, fail, succeed makes three calls with two pauses.
            while (retryCount > 0 && !isCancelled()) {
                count = DooreMeApi.searchBusinesses(result, businesses, activity.category,
                                                             page, radius > 0 ? radius : 5000,
                                                             sortType, radius == 0 ? AppData.getLocation().city : null, 10);
                if (result.hasNoError())
                    break;
                else
                    retryCount--;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return fetchBusinesses(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Drops the result if the task was cancelled or the activity is closing, leaving views
            // and adapter untouched.
            if (!isCancelled() && !activity.isFinishing()) {
                // loading clears and child 1 shows even on failure, so tapping the footer can
                // trigger another load.
                activity.total = count;
                activity.loading = false;
                activity.flipper.setDisplayedChild(1);
                if (result.hasNoError()) {
                    if (refresh)
                        activity.adapter.getItems().clear();
                    if (businesses.size() > 0)
                        activity.adapter.getItems().addAll(businesses);
                    // Runs once the list holds every reported item; with total 23 it fires when
                    // the 23rd item arrives.
                    if (activity.adapter.getItems().size() == activity.total && flipper != null) {
                        // With nothing found, a dpUrl hands the user to that page and finishes,
                        // and otherwise child 2 shows.
                        if (activity.total == 0) {
                            if (dpUrl != null) {
                                AndroidUtils.showToast(activity, "很抱歉，您周边没有该类商户");
                                AppController.openWebSite(activity, dpUrl, null, null, "webSitePage_dp_business");
                                activity.finish();
                            } else
                                activity.flipper.setDisplayedChild(2);
                        } else if (activity.flipper.getParent() != null) {
                            activity.flipper.setVisibility(View.GONE);
                            activity.businessLv.removeFooterView(activity.flipper);
                        }

                    }
                    activity.adapter.notifyDataSetChanged();
                } else {
                    AndroidUtils.showToast(activity, "加载失败");
                }
            }
        }
    }

    /**
     * Returns whether a task started. total < 0 restarts at page 1, and fewer items than total
     * requests page + 1; for example, total 23 with 20 items after page 2 requests page 3. A total
     * of 0 or a full list starts nothing.
     */
    final boolean loadBusinesses() {
        boolean execute;
        // A load still running is for the list being replaced.
        if (readTask != null)
            readTask.cancel(true);
        if (total < 0) {
            page = 1;
            readTask = (ReadBusinessesTask) new ReadBusinessesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, page, radiusValues[radiusIndex], sortValues[sortIndex]);
            execute = true;
        } else if (total > 0 && adapter.getItems().size() < total) {
            page++;
            readTask = (ReadBusinessesTask) new ReadBusinessesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, page, radiusValues[radiusIndex], sortValues[sortIndex]);
            execute = true;
        } else {
            execute = false;
        }
        return execute;
    }

    /**
     * Static, holding the activity and the index into radiusValues that its label shows.
     */
    private static class RadiusOnClickListener implements View.OnClickListener {

        private final int position;
        private LocBusinessesActivity activity;

        RadiusOnClickListener(LocBusinessesActivity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (activity.radiusValues[position] == 0 && AppData.getLocation().city == null) {
                AndroidUtils.showToast(activity, "没有获取到您的城市");
            }
            else {
                if (activity.radiusIndex != position) {

                    // The footer is removed and re-added so it is back even if a full load removed
                    // it, and removing first keeps it from appearing twice.
                    if (activity.flipper != null) {
                        activity.businessLv.removeFooterView(activity.flipper);
                        activity.businessLv.addFooterView(activity.flipper);
                    }
                    activity.adapter.getItems().clear();
                    activity.adapter.notifyDataSetChanged();

                    // Resetting total to -1 makes loadBusinesses fetch page 1 and mark the result
                    // as a replacement.
                    activity.page = 1;
                    activity.total = -1;
                    activity.radiusIndex = position;
                    activity.loading = activity.loadBusinesses();
                }
                // The button label updates and the popup closes even when the same radius is
                // chosen again.
                if (activity.radiusValues[position] == 0)
                    activity.radiusBtn.setText(AppData.getLocation().city == null ? "全市" : AppData.getLocation().city);
                else
                    activity.radiusBtn.setText(String.format("%d米内", activity.radiusValues[position]));
                activity.radiusPopup.dismiss();
            }
        }
    }

    /**
     * Works like RadiusOnClickListener, for the sort order.
     */
    private static class SortOnClickListener implements View.OnClickListener {
        private LocBusinessesActivity activity;
        private final int position;

        SortOnClickListener(LocBusinessesActivity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (activity.sortIndex != position) {
                if (activity.flipper != null) {
                    activity.businessLv.removeFooterView(activity.flipper);
                    activity.businessLv.addFooterView(activity.flipper);
                }
                activity.adapter.getItems().clear();
                activity.adapter.notifyDataSetChanged();

                activity.page = 1;
                activity.total = -1;
                activity.sortIndex = position;
                // Any running load for the old order is cancelled inside loadBusinesses before the
                // new one starts.
                activity.loading = activity.loadBusinesses();
            }
            activity.sortBtn.setText(activity.sortLabels[position]);
            activity.sortPopup.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page timing is paired with onPageStart in onResume, under the same page name.
        MobclickAgent.onPageEnd("LocBusinessesPage");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LocBusinessesPage");
        MobclickAgent.onResume(this);
    }
}
