/*
 * Binds the news fragment's loading flipper and list to its fields and its retry button to a click
 * handler, all looked up in an inflated layout through the ButterKnife finder. inject must run
 * after inflation and before the fragment touches those fields; reset clears them once the views
 * are discarded.
 */
package com.midatix.dooreme.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import will.widget.MyViewFlipper;

public class MainNewsesFragment$$ViewInjector {
  /**
   * Each lookup that returns null throws at once, so a missing view aborts injection partway:
   * fields assigned before it keep their new views, and the remaining fields and the click
   * listener stay unset.
   */
  public static void inject(ButterKnife.Finder finder, final MainNewsesFragment target, Object source) {
    View view;
    view = finder.findById(source, 2131165398);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165398' for field 'loadingVf' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.loadingVf = (MyViewFlipper) view;

    view = finder.findById(source, 2131165343);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165343' for field 'newssLv' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.newssLv = (PullToRefreshListView) view;

    view = finder.findById(source, 2131165221);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165221' for method 'clickBtnRetry' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new RetryClickListener(target)
    );
  }

  /**
   * Clears only the two fields. The click listener stays on the retry view, so it keeps its
   * reference to the fragment for as long as that view lives.
   */
  public static void reset(MainNewsesFragment target) {
    target.loadingVf = null;
    target.newssLv = null;
  }

    /**
     * Holds the fragment and forwards each click to clickBtnRetry, which starts a fresh fetch with
     * the loading screen shown.
     */
    static class RetryClickListener implements View.OnClickListener {
        private final MainNewsesFragment fragment;

        RetryClickListener(MainNewsesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.clickBtnRetry();
        }
    }
}
