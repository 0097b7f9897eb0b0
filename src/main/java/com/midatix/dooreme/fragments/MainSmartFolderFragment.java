/*
 * Shows app categories as a four-column folder grid and opens a category in place as an expanding
 * panel listing its featured apps and all its apps, next to favorites and appsLifeGv rows.
 * loadCategories runs a CategoryAppTask whose callbacks fill the grid, switch the view flipper and
 * then reload favorites from DBManager. startPage triggers that load once per created view, or
 * just redraws categories already held. setUnfolded drives both opening and closing: it computes a
 * slide offset from the tapped cell, animates the main content and the panel, and records
 * unfolded, currentPosition and savedScrollY, which later closes, flings and page changes read
 * back. selectCategory opens a category by id, deferring the unfold until the grid has rendered
 * when the view has not loaded yet.
 */
package com.midatix.dooreme.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.midatix.dooreme.AppController;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.R;
import com.midatix.dooreme.adapter.AppAdapter;
import com.midatix.dooreme.adapter.AppIntroAdapter;
import com.midatix.dooreme.adapter.AppsFolderGvAdapter;
import com.midatix.dooreme.appwidget.parts.WidgetController;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.history.History;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.models.CategoryApps;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.utils.CategoryAppTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

import will.utils.AndroidUtils;
import will.widget.MultiGridView;
import will.widget.MyViewFlipper;

public class MainSmartFolderFragment extends BaseMainFragment {

    /**
     * Lives as long as the fragment: it is created in onCreate, set on appsFolderGv for every new
     * view and cleared in onDestroy.
     */
    AppsFolderGvAdapter folderAdapter;
    AppAdapter lifeAppsAdapter;
    private AppAdapter favAppsAdapter;
    private GestureDetector gestureDetector;
    private CategoryAppTask categoryTask;
    /**
     * Scroll position of the outer scroll view, saved when a folder opens and restored when it
     * closes.
     */
    private int savedScrollY;
    /**
     * Guards startPage so the load or redraw happens once per created view; onCreateView resets
     * it, and selectCategory reads it to decide whether the grid is ready.
     */
    private boolean loaded;
    @InjectView(R.id.container)
    RelativeLayout container;
    @InjectView(R.id.folderContentLayout)
    LinearLayout folderContentLayout;
    @InjectView(R.id.folderLayout)
    LinearLayout folderLayout;
    @InjectView(R.id.folderTopLayout)
    LinearLayout folderTopLayout;
    @InjectView(R.id.vf)
    MyViewFlipper vf;
    @InjectView(R.id.webAppsInFolderGv)
    MultiGridView webAppsInFolderGv;
    @InjectView(R.id.favWebLayout)
    LinearLayout favWebLayout;
    @InjectView(R.id.appsLayout)
    LinearLayout appsLayout;
    @InjectView(R.id.appsFolderGv)
    MultiGridView appsFolderGv;
    @InjectView(R.id.folderContentSv)
    ScrollView folderContentSv;
    @InjectView(R.id.mPullRefreshScrollView)
    PullToRefreshScrollView mPullRefreshScrollView;
    @InjectView(R.id.appsFavGv)
    MultiGridView appsFavGv;
    @InjectView(R.id.mainLayout)
    LinearLayout mainLayout;
    @InjectView(R.id.lineView)
    View lineView;
    @InjectView(R.id.lifeWebLayout)
    LinearLayout lifeWebLayout;
    @InjectView(R.id.arrowView)
    View arrowView;
    @InjectView(R.id.webAppsLayout)
    LinearLayout webAppsLayout;
    AppAdapter unfoldAdapter;
    AppIntroAdapter webAppsAdapter;
    /**
     * Grid position of the open folder. Closes that have no position at hand pass this value, so
     * the slide-back offset matches the slide-up.
     */
    int currentPosition;
    @InjectView(R.id.smartFolderLayout)
    LinearLayout smartFolderLayout;
    @InjectView(R.id.appsLifeGv)
    MultiGridView appsLifeGv;
    @InjectView(R.id.appsInFolderGv)
    GridView appsInFolderGv;
    Handler handler = new Handler();
    /**
     * True while a folder panel is open; read by the fling handler, endPage and collapseOnHide.
     */
    boolean unfolded;
    /**
     * Static, so one list is shared by all instances. loadFavApps clears and refills it in place,
     * and the favorites adapter is handed this same list.
     */
    public static ArrayList<App> folderApps = new ArrayList<App>();
    /**
     * Set when a category is opened by id so that the next collapseOnHide leaves that folder open
     * once; endPage and collapseOnHide clear it.
     */
    private boolean categoryPending;
    /**
     * Set after a failed load so the next startPage reloads instead of redrawing.
     */
    boolean networkFailed = false;
    /**
     * Used by the favorites grid. Only apps with an id are counted and recorded, but every tapped
     * app is opened.
     */
    private AppAdapter.ClickAppListener clickAppListener = new AppAdapter.ClickAppListener() {
        @Override
        public void clickApp(App app) {
            if (app.id != null) {
                app.count++;
                DBManager.recordFavoriteClick(app);
            }
            AppController.openApp(getActivity(), app);
        }
    };
    /**
     * Kept so onPause can remove a deferred unfold that has not run yet.
     */
    MainSmartFolderFragment.UnfoldTask unfoldTask;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling can close the folder only while one is open and the panel's own scroll view
            // is at its top, so scrolling inside the folder content is not taken as a close. The
            // null checks cover flings that arrive without a start event.
            boolean fling = unfolded && folderContentSv.getScrollY() == 0 && e1 != null && e2 != null;
            // A positive e2 minus e1 in y is a downward drag. A drag from y=100 to y=180 (80 px)
            // at any nonzero vertical speed closes the folder and consumes the event; a 40 px drag
            // does not.
            if (fling && e2.getY() - e1.getY() > 50 && Math.abs(velocityY) > 0) {
                setUnfolded(false, currentPosition);
                return true;
            }
            return false;
        }
    };

    /**
     * 设置展开状态
     */
    final void setUnfolded(boolean unfold, int position) {
        // Captured before the try so the catch can roll the flag back.
        boolean wasUnfolded = unfolded;
        try {
        unfolded = unfold;
        // Drops any animation still attached from an earlier open or close before new ones start.
        folderLayout.setAnimation(null);
        mainLayout.setAnimation(null);
        // The folder grid is treated as four columns: position 6 gives row 1, col 2.
        int row = position / 4;
        int col = position % 4;
        // Distance the main content slides up: the two layouts' tops plus row times one cell
        // height plus 5 dp. With tops of 40 and 10, a 150 px cell and row 1, that is 200 px plus 5
        // dp. If the grid has no child yet, getChildAt(0) returns null, the exception is caught
        // below and the state stays as it was.
        final int offset = smartFolderLayout.getTop() + appsFolderGv.getTop() + row * appsFolderGv.getChildAt(0).getHeight() + AndroidUtils.dip2px(getActivity(), 5);
        if (unfold) {
            // The outer scroll is remembered and reset to 0 because the offset is computed from
            // unscrolled positions; the close branch scrolls back to the saved value.
            savedScrollY = mPullRefreshScrollView.getRefreshableView().getScrollY();
            mPullRefreshScrollView.getRefreshableView().scrollTo(0, 0);
            final CategoryApps catApps = (CategoryApps) folderAdapter.getItem(position);
            int cellWidth = appsFolderGv.getWidth() / 4;
            final ArrayList<App> cachedApps = new ArrayList<App>();
            if (catApps.featuredApps != null && catApps.featuredApps.size() > 0) {
                appsLayout.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                unfoldAdapter = new AppAdapter(getActivity());
                appsInFolderGv.setAdapter(unfoldAdapter);
                // 先只加载16个图标避免同时加载过多的图标
                unfoldAdapter.setItemWidth(appsFolderGv.getWidth() / 4);
                unfoldAdapter.setTextColorRes(R.color.text_white);
                // With 40 featured apps, 16 show during the open animation and the other 24 are
                // appended to this same list when the animation ends.
                cachedApps.addAll(catApps.featuredApps.subList(0, Math.min(16, catApps.featuredApps.size())));
                unfoldAdapter.setItems(cachedApps);
            } else {
                // A category without featured apps hides that section and its divider.
                appsLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }
            if (catApps.allApps != null && catApps.allApps.size() > 0) {
                webAppsLayout.setVisibility(View.VISIBLE);
                webAppsAdapter = new AppIntroAdapter(getActivity());
                webAppsInFolderGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Guards against a position past the current items, since the
                        // webAppsAdapter field is replaced on each open.
                        if (webAppsAdapter != null && webAppsAdapter.getItems() != null && position < webAppsAdapter.getItems().size()) {
                            App app = webAppsAdapter.getItems().get(position);
                            if (app.id != null) {
                                app.count++;
                                DBManager.recordFavoriteClick(app);
                            }
                            AppController.openApp(getActivity(), app);
                        }
                    }
                });
                // 长按添加桌面快捷方式
                webAppsInFolderGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        if (webAppsAdapter != null && webAppsAdapter.getItems() != null && position < webAppsAdapter.getItems().size()) {
                            App app = webAppsAdapter.getItems().get(position);
                            AndroidUtils.showToast(getActivity(), "已添加到桌面快捷方式");
                            AppController.createShortcut(getActivity(), app);
                        }
                        // Returning true consumes the long press, so no item click follows it.
                        return true;
                    }
                });
                webAppsAdapter.setItemWidth(cellWidth);
                webAppsInFolderGv.setAdapter(webAppsAdapter);
                webAppsAdapter.setItems(catApps.allApps);
            } else {
                webAppsLayout.setVisibility(View.GONE);
            }
            // 设置箭头位置
            LinearLayout.LayoutParams arrowLp = (LinearLayout.LayoutParams)arrowView.getLayoutParams();
            int arrowWidth = getResources().getDimensionPixelSize(R.dimen.folder_item_pointer_width);
            // Centers the pointer under the tapped column. With a 720 px grid each cell is 180 px;
            // a 20 px pointer in col 2 gives 360 + 80 = 440 px.
            arrowLp.leftMargin = col * cellWidth + (cellWidth - arrowWidth) / 2;
            // Stored here so later closes (header tap, fling, endPage) reverse the same offset.
            currentPosition = position;
            // 设置展开层高度
            folderTopLayout.getLayoutParams().height = appsFolderGv.getChildAt(0).getHeight() + AndroidUtils.dip2px(getActivity(), 0);
            // 显示展开层
            folderLayout.setVisibility(View.VISIBLE);
            // 视图动画
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.folder_in);
            folderLayout.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 分批显示应用图标
                    if (catApps.featuredApps != null && catApps.featuredApps.size() > 0 && unfoldAdapter != null && unfoldAdapter.getItems().size() < catApps.featuredApps.size()) {
                        cachedApps.addAll(catApps.featuredApps.subList(unfoldAdapter.getItems().size(), catApps.featuredApps.size()));
                        unfoldAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // 自动滚动至顶部
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TranslateAnimation slideUp = new TranslateAnimation(0, 0, 0, -offset);
                    slideUp.setFillAfter(true);
                    slideUp.setDuration(400);
                    slideUp.setInterpolator(new AccelerateInterpolator());
                    mainLayout.startAnimation(slideUp);
                }
            }, Math.max(1, 50 - row * 50));
            // Starts the adapter's alpha animation for this position over 400 ms; the close branch
            // plays it with false over 800 ms.
            folderAdapter.playAlphaAnimation(position, true, 400);
        } else {
            // A pending category load is cancelled so its callbacks do not redraw the grid while
            // it collapses, and starts again once the panel is hidden.
            final boolean reload = categoryTask != null && categoryTask.getStatus() != AsyncTask.Status.FINISHED;
            cancelCategoryTask();
            // 文件夹展开时滚动至内容页顶部，关闭时自动回到之前的位置
            mPullRefreshScrollView.getRefreshableView().scrollTo(0, savedScrollY);
            // 自动归位
            TranslateAnimation slideBack = new TranslateAnimation(0, 0, -offset, 0);
            slideBack.setFillAfter(true);
            slideBack.setDuration(400);
            mainLayout.startAnimation(slideBack);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.folder_out);
            folderLayout.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is hidden only after its exit animation ends, so it stays visible
                    // while it animates out.
                    folderLayout.setVisibility(View.GONE);
                    folderLayout.setAnimation(null);
                    if (reload) {
                        loadCategories();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            folderAdapter.playAlphaAnimation(position, false, 800);
        }
        }catch (Exception e){
            // A fold or unfold that fails keeps the state from before it.
            unfolded = wasUnfolded;
        }
    }

    /**
     * Walks the adapter's list to the first category whose id equals categoryId. With ids [a, b,
     * c] and "c", position is 2. When nothing matches, position ends equal to the list size and
     * nothing opens.
     */
    final void unfoldCategory(String categoryId) {
        if (folderAdapter.getCategories() != null) {
            Iterator<CategoryApps> iterator = folderAdapter.getCategories().iterator();
            int position = 0;
            while (iterator.hasNext()) {
                CategoryApps categoryApps = iterator.next();
                if (categoryApps.categoryId.equals(categoryId)) {
                    break;
                }
                position++;
            }
            if (position < folderAdapter.getCategories().size()) {
                setUnfolded(true, position);
            }
        }
    }

    /**
     * Reads up to 8 favorites from the database into the shared folderApps list and shows or hides
     * the favorites row. The adapter gets the list through setItems only while it has no items;
     * later calls refill that list, clear the adapter's caches and notify it.
     */
    final void loadFavApps() {
        folderApps.clear();
        int limit = 8;
        DBManager.loadFavorites(limit, folderApps);
        if (folderApps.size() > 0) {
            favWebLayout.setVisibility(View.VISIBLE);
            appsFavGv.setAdapter(favAppsAdapter);
            if (favAppsAdapter.getItems() != null) {
                favAppsAdapter.clearCaches();
                favAppsAdapter.notifyDataSetChanged();
            } else {
                favAppsAdapter.setItems(folderApps);
            }
            favAppsAdapter.setClickAppListener(clickAppListener);
        } else {
            favWebLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels and forgets the category task only while it is unfinished; a finished task stays
     * referenced until the next load replaces it.
     */
    private void cancelCategoryTask() {
        if (categoryTask != null && categoryTask.getStatus() != AsyncTask.Status.FINISHED) {
            categoryTask.cancel(true);
            categoryTask = null;
        }
    }

    /**
     * Records the page start with the analytics agent, then loads or redraws the categories once
     * per view.
     */
    @Override
    public final void startPage() {
        MobclickAgent.onPageStart("SmartFolderPage");
        if (!loaded) {
            loaded = true;
            // Reloads from the network when there are no categories yet, when a refresh was
            // requested through AppData.refreshCategories, or after a failed load. Otherwise the
            // existing categories are redrawn.
            if (folderAdapter.getCategories() == null || AppData.refreshCategories || networkFailed) {
                loadCategories();
            } else {
                // Child 2 is the flipper child that shows the category grid after a load. The view
                // cache is cleared so the cells are rebuilt for the current view.
                vf.setDisplayedChild(2);
                folderAdapter.clearViewCache();
                folderAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Leaving the page clears a pending selection and closes any open folder.
     */
    @Override
    public final void endPage() {
        MobclickAgent.onPageEnd("SmartFolderPage");
        categoryPending = false;
        if (unfolded) {
            setUnfolded(false, currentPosition);
        }
    }

    /**
     * 收起文件夹(供外部调用)
     */
    public final boolean collapseOnHide() {
        if (unfolded && !categoryPending) {
            System.out.println("smartfolder:onHide:unfold");
            setUnfolded(false, currentPosition);
            return true;
        }
        categoryPending = false;
        return false;
    }

    /**
     * 打开指定分类的文件夹
     */
    public final void selectCategory(final String categoryId) {
        if (folderAdapter != null) {
            categoryPending = true;
            if (loaded) {
                unfoldCategory(categoryId);
            } else {
                folderAdapter.setRenderedListener(new AppsFolderGvAdapter.RenderedListener() {
                    @Override
                    public final void onRendered() {
                        handler.postDelayed(unfoldTask = new UnfoldTask(categoryId), 80);
                    }
                });
            }
        }
    }

    /**
     * 处理滚动手势(供外部调用)
     */
    public final boolean handleTouch(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 加载应用分类数据
     */
    public final void loadCategories() {
        cancelCategoryTask();
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel rather than
        // queuing it behind other AsyncTasks on the serial executor.
        categoryTask = (CategoryAppTask)new CategoryAppTask(getActivity(), true, true, new CategoryAppTask.TaskListener() {
            @Override
            public final void onLoadStart() {
                vf.setDisplayedChild(0);
            }

            @Override
            public final void onLoadProgress(Integer[] versions, ArrayList<CategoryApps> catApps, ArrayList<App> lifeApps) {
                // Callbacks can arrive after the fragment has left its activity, so they do
                // nothing once the activity is gone or finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    vf.setDisplayedChild(0);
                    // Partial results are drawn only when versions has a first entry equal to 0.
                    // The flipper then moves from child 0 to child 2 once categories are present.
                    if (versions != null && versions.length > 0 && versions[0] == 0) {
                        if (catApps != null) {
                            appsFolderGv.setAdapter(folderAdapter);
                            folderAdapter.setCategories(catApps);
                            vf.setDisplayedChild(2);
                        }
                        if (lifeApps != null && lifeApps.size() > 0) {
                            lifeWebLayout.setVisibility(View.VISIBLE);
                            appsLifeGv.setAdapter(lifeAppsAdapter);
                            lifeAppsAdapter.setItems(lifeApps);
                        } else {
                            lifeWebLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public final void onLoadFinished(ApiResult result, ArrayList<CategoryApps> dbCatApps, ArrayList<CategoryApps> catApps) {
                if (result != null && result.hasNoError()) {
                    // Only a result without error refreshes the favorites in the database from
                    // folderApps.
                    DBManager.refreshFavorites(folderApps);
                }
            }

            @Override
            public final void onLoadComplete(ApiResult errorInfo, ArrayList<CategoryApps> dbCatApps, ArrayList<CategoryApps> catApps, ArrayList<App> lifeApps) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // A null errorInfo shows no failure toast and sends no widget refresh. A
                    // failure sets networkFailed, so the next startPage reloads.
                    if (errorInfo != null) {
                        if (!errorInfo.hasNoError()) {
                            networkFailed = true;
                            Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_LONG).show();
                        } else {
                            // 加载成功时通知Widget刷新
                            WidgetController.notifyServeWidgetRefresh(getActivity());
                        }
                    }
                    if (lifeApps != null && lifeApps.size() > 0) {
                        lifeWebLayout.setVisibility(View.VISIBLE);
                        appsLifeGv.setAdapter(lifeAppsAdapter);
                        lifeAppsAdapter.setItems(lifeApps);
                    } else {
                        lifeWebLayout.setVisibility(View.GONE);
                    }
                    // Only a non-empty network list replaces the grid, clears both refresh flags
                    // and reloads favorites; an empty list leaves the current grid as it is.
                    if (catApps != null && catApps.size() > 0) {
                        vf.setDisplayedChild(2);
                        appsFolderGv.setAdapter(folderAdapter);
                        folderAdapter.setCategories(catApps);
                        AppData.refreshCategories = false;
                        AppController.setAppCategoryUpdate(false);
                        loadFavApps();
                    }
                    // Child 1 is shown only when neither the database nor the network returned any
                    // category.
                    if ((dbCatApps == null || dbCatApps.size() == 0) && (catApps == null || catApps.size() == 0)) {
                        vf.setDisplayedChild(1);
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adapters and the gesture detector are made here, once per fragment instance, so they outlive
     * view recreation. getArguments must not be null. An appCategory argument opens that category
     * after the first render.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderAdapter = new AppsFolderGvAdapter(getActivity());
        lifeAppsAdapter = new AppAdapter(getActivity());
        lifeAppsAdapter.setTextColorRes(R.color.text_white);
        favAppsAdapter = new AppAdapter(getActivity());
        favAppsAdapter.setTextColorRes(R.color.text_white);
        gestureDetector = new GestureDetector(getActivity(), gestureListener);
        String categoryId = getArguments().getString("appCategory");
        if (categoryId != null) {
            selectCategory(categoryId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reset so startPage loads or redraws for this new view.
        loaded = false;
        final View view = inflater.inflate(R.layout.main_folder, container, false);
        ButterKnife.inject(this, view);
        appsFolderGv.setAdapter(folderAdapter);
        appsFolderGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryApps catApps = (CategoryApps) folderAdapter.getItem(position);
                History.sendAppCategoryLog(catApps.categoryId, false);
                setUnfolded(true, position);
            }
        });
        // When the inherited shouldShow flag is set, the page starts as soon as its view exists.
        if (shouldShow) {
            startPage();
        }
        // 下拉刷新
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                AppData.refreshCategories = true;
                loadCategories();
                // The pull indicator is released at once; while the load runs, its onLoadStart
                // switches the flipper to child 0.
                mPullRefreshScrollView.onRefreshComplete();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        folderAdapter.clearAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task is cancelled together with the view because its callbacks write to the bound
        // views.
        cancelCategoryTask();
        folderAdapter.clearViewCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes a deferred unfold so it does not run while the fragment is paused.
        if (unfoldTask != null) {
            handler.removeCallbacks(unfoldTask);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Favorites are reread from the database on every resume.
        loadFavApps();
    }

    @OnClick(R.id.btn_retry)
    public void clickBtnRetry() {
        loadCategories();
    }

    /**
     * 视图内容就绪后显示展开状态
     */
    final class UnfoldTask implements Runnable {
        private String category;

        public UnfoldTask(String category) {
            this.category = category;
        }

        @Override
        public void run() {
            unfoldCategory(category);
            // Removing this runnable afterwards drops any further copy of it still queued on the
            // handler.
            handler.removeCallbacks(this);
        }
    }

    /**
     * 收起文件夹
     */
    @OnClick(R.id.folderTopLayout)
    public final void clickFolderTop() {
        // Closes using the stored position so the slide-back offset matches the one used to open.
        setUnfolded(false, currentPosition);
    }
}
