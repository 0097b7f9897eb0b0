/*
 * Binds the trend fragment's two grids, pull-to-refresh scroll view and two state flippers to its
 * fields, and wires its two retry buttons to click handlers. inject looks each view up in the
 * inflated layout through the ButterKnife finder and casts it to its field type; reset nulls the
 * fields once those views are discarded. inject has to run before the fragment reaches any of
 * these fields, as its startPage does right after injection.
 */
package com.midatix.dooreme.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import will.widget.MultiGridView;
import will.widget.MyViewFlipper;

public class MainTrendFragment$$ViewInjector {
  /**
   * Views are looked up in a fixed order, and the first missing one throws IllegalStateException.
   * Fields bound before that point keep their new views, while later fields and both click
   * listeners stay unset, so a partial layout fails at once instead of producing null fields
   * later.
   */
  public static void inject(ButterKnife.Finder finder, final MainTrendFragment target, Object source) {
    View view;
    view = finder.findById(source, 2131165364);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165364' for field 'hotwordGv' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.hotwordGv = (MultiGridView) view;

    view = finder.findById(source, 2131165368);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165368' for field 'hotAppGv' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.hotAppGv = (MultiGridView) view;

    view = finder.findById(source, 2131165332);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165332' for field 'mPullRefreshScrollView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mPullRefreshScrollView = (PullToRefreshScrollView) view;

    view = finder.findById(source, 2131165362);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165362' for field 'hotWordVf' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.hotWordVf = (MyViewFlipper) view;

    view = finder.findById(source, 2131165366);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165366' for field 'hotAppsVf' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.hotAppsVf = (MyViewFlipper) view;

    view = finder.findById(source, 2131165363);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165363' for method 'retryReadKeywordBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new RetryKeywordsClickListener(target)
    );

    view = finder.findById(source, 2131165367);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165367' for method 'retryReadHotAppsBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new RetryHotAppsClickListener(target)
    );
  }

  /**
   * Nulls all five view fields. The two retry listeners stay attached to their buttons and keep
   * their fragment references for as long as those buttons live.
   */
  public static void reset(MainTrendFragment target) {
    target.hotwordGv = null;
    target.hotAppGv = null;
    target.mPullRefreshScrollView = null;
    target.hotWordVf = null;
    target.hotAppsVf = null;
  }

    /**
     * Forwards each click to retryReadKeywordBtn, which cancels any unfinished keyword fetch and
     * starts a new one.
     */
    static class RetryKeywordsClickListener implements View.OnClickListener {
        private final MainTrendFragment fragment;

        RetryKeywordsClickListener(MainTrendFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.retryReadKeywordBtn();
        }
    }

    /**
     * Forwards each click to retryReadHotAppsBtn, which cancels any unfinished hot-apps fetch and
     * starts a new one.
     */
    static class RetryHotAppsClickListener implements View.OnClickListener {
        private final MainTrendFragment fragment;

        RetryHotAppsClickListener(MainTrendFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.retryReadHotAppsBtn();
        }
    }
}
