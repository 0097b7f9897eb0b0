/*
 * Binds the fragment's view fields to views in an inflated layout and wires two click handlers.
 * inject looks up each id through the Finder against source and stops with IllegalStateException
 * as soon as one is missing. Otherwise it casts the view to the field's declared type and stores
 * it on the target. folderTopLayout and btn_retry also get click listeners that forward to the
 * fragment, and reset sets every bound field back to null. inject has to run after the layout
 * exists, and the fields are only usable between inject and reset.
 */
package com.midatix.dooreme.fragments;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.midatix.dooreme.R;

import will.widget.MultiGridView;
import will.widget.MyViewFlipper;

public class MainSmartFolderFragment$$ViewInjector {
  /**
   * source is whatever the Finder searches; in the fragment's onCreateView it is the root view
   * just inflated. target is final because the anonymous listeners below capture it. Views are
   * bound in a fixed order, so when an id is missing the fields before it are already set and the
   * fields after it are left untouched.
   */
  public static void inject(ButterKnife.Finder finder, final MainSmartFolderFragment target, Object source) {
    // One local is reused for every lookup, and each block overwrites it before reading it.
    View view;
    view = finder.findById(source, R.id.container);
    // Each lookup fails fast rather than leaving a null field that would only surface later as a
    // NullPointerException inside the fragment.
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.container + "' for field 'container' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast throws ClassCastException if the layout declares a different view type under this
    // id.
    target.container = (RelativeLayout) view;
    view = finder.findById(source, R.id.folderContentLayout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.folderContentLayout + "' for field 'folderContentLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.folderContentLayout = (LinearLayout) view;
    view = finder.findById(source, R.id.folderLayout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.folderLayout + "' for field 'folderLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.folderLayout = (LinearLayout) view;
    view = finder.findById(source, R.id.folderTopLayout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.folderTopLayout + "' for field 'folderTopLayout' and method 'clickFolderTop' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.folderTopLayout = (LinearLayout) view;
    // The listener goes on the same view just stored in folderTopLayout, so a tap on the folder
    // header closes the open folder through clickFolderTop.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view
        ) {
          target.clickFolderTop();
        }
      });
    view = finder.findById(source, R.id.vf);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.vf + "' for field 'vf' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The fragment switches this flipper's displayed child between indices 0, 1 and 2 as category
    // loading progresses.
    target.vf = (MyViewFlipper) view;
    view = finder.findById(source, R.id.webAppsInFolderGv);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.webAppsInFolderGv + "' for field 'webAppsInFolderGv' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.webAppsInFolderGv = (MultiGridView) view;
    view = finder.findById(source, R.id.favWebLayout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.favWebLayout + "' for field 'favWebLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.favWebLayout = (LinearLayout) view;
    view = finder.findById(source, R.id.appsLayout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.appsLayout + "' for field 'appsLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.appsLayout = (LinearLayout) view;
    view = finder.findById(source, R.id.appsFolderGv);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.appsFolderGv + "' for field 'appsFolderGv' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.appsFolderGv = (MultiGridView) view;
    view = finder.findById(source, R.id.folderContentSv);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.folderContentSv + "' for field 'folderContentSv' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.folderContentSv = (ScrollView) view;
    view = finder.findById(source, R.id.mPullRefreshScrollView);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.mPullRefreshScrollView + "' for field 'mPullRefreshScrollView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The pull-to-refresh wrapper is bound as its own type, and the fragment reaches the inner
    // ScrollView through getRefreshableView to save and restore the scroll position.
    target.mPullRefreshScrollView = (PullToRefreshScrollView) view;
    view = finder.findById(source, R.id.appsFavGv);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.appsFavGv + "' for field 'appsFavGv' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.appsFavGv = (MultiGridView) view;
    view = finder.findById(source, R.id.mainLayout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.mainLayout + "' for field 'mainLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mainLayout = (LinearLayout) view;
    view = finder.findById(source, R.id.lineView);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.lineView + "' for field 'lineView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast to View is a no-op, so any view type is accepted here.
    target.lineView = (View) view;
    view = finder.findById(source, R.id.lifeWebLayout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.lifeWebLayout + "' for field 'lifeWebLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.lifeWebLayout = (LinearLayout) view;
    view = finder.findById(source, R.id.arrowView);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.arrowView + "' for field 'arrowView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.arrowView = (View) view;
    view = finder.findById(source, R.id.webAppsLayout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.webAppsLayout + "' for field 'webAppsLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.webAppsLayout = (LinearLayout) view;
    view = finder.findById(source, R.id.smartFolderLayout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.smartFolderLayout + "' for field 'smartFolderLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.smartFolderLayout = (LinearLayout) view;
    view = finder.findById(source, R.id.appsLifeGv);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.appsLifeGv + "' for field 'appsLifeGv' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.appsLifeGv = (MultiGridView) view;
    view = finder.findById(source, R.id.appsInFolderGv);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.appsInFolderGv + "' for field 'appsInFolderGv' was not found. If this view is optional add '@Optional' annotation.");
    }
    // Unlike the other grids this field is a plain GridView, so any GridView subclass in the
    // layout passes the cast.
    target.appsInFolderGv = (GridView) view;
    // btn_retry has no field; the view is looked up only to attach the listener, yet it is still
    // required.
    view = finder.findById(source, R.id.btn_retry);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.btn_retry + "' for method 'clickBtnRetry' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view
        ) {
          // Retry forwards to the fragment, which restarts the category load.
          target.clickBtnRetry();
        }
      });
  }

  /**
   * Only the view fields are cleared; the click listeners set in inject stay on their views, and
   * non-view state on the target is left as is.
   */
  public static void reset(MainSmartFolderFragment target) {
    target.container = null;
    target.folderContentLayout = null;
    target.folderLayout = null;
    target.folderTopLayout = null;
    target.vf = null;
    target.webAppsInFolderGv = null;
    target.favWebLayout = null;
    target.appsLayout = null;
    target.appsFolderGv = null;
    target.folderContentSv = null;
    target.mPullRefreshScrollView = null;
    target.appsFavGv = null;
    target.mainLayout = null;
    target.lineView = null;
    target.lifeWebLayout = null;
    target.arrowView = null;
    target.webAppsLayout = null;
    target.smartFolderLayout = null;
    target.appsLifeGv = null;
    target.appsInFolderGv = null;
  }
}
