/*
 * Binds the twelve view fields of SearchbarFragement to the views found under fixed resource ids
 * in source, and attaches click handlers to two of them; reset clears the same fields again.
 * inject looks up each id through the ButterKnife Finder and throws IllegalStateException at once
 * when a view is absent. It then casts the view to the field's declared widget type, so a layout
 * that holds a view of a different class fails with ClassCastException at that step. reset is the
 * counterpart that drops every reference, so the fragment stops holding the old view tree.
 */
package com.midatix.dooreme.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;

public class SearchbarFragement$$ViewInjector {
  /**
   * source is the object the Finder resolves ids against; for SearchbarFragement it is the root
   * view passed to ButterKnife.inject in onCreateView. Every lookup is required, so the first
   * missing id aborts binding and leaves the fields assigned before it still set.
   */
  public static void inject(Finder finder, final com.midatix.dooreme.fragments.SearchbarFragement target, Object source) {
    View view;
    view = finder.findById(source, 2131165369);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165369' for field 'searchEtClearBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.searchEtClearBtn = (android.widget.Button) view;
    view = finder.findById(source, 2131165373);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165373' for field 'historyLv' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.historyLv = (will.widget.HorizontalListView) view;
    view = finder.findById(source, 2131165210);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165210' for field 'container' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.container = (android.widget.LinearLayout) view;
    view = finder.findById(source, 2131165257);
    if (view == null) {
      // scanBtn both fills a field and receives a listener, so its missing-view message names a
      // method as well as the field.
      throw new IllegalStateException("Required view with id '2131165257' for field 'scanBtn' and method 'scan' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.scanBtn = (android.widget.ImageButton) view;
    // The anonymous listener captures target, which is why the parameter is final, and forwards
    // each click to scan, which opens the capture activity.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(android.view.View clickedView) {
          target.scan();
        }
      });
    view = finder.findById(source, 2131165370);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165370' for field 'searchBtn2' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.searchBtn2 = (android.widget.Button) view;
    view = finder.findById(source, 2131165253);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165253' for field 'recBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.recBtn = (android.widget.ImageButton) view;
    view = finder.findById(source, 2131165256);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165256' for field 'searchBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.searchBtn = (android.widget.Button) view;
    view = finder.findById(source, 2131165372);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165372' for field 'toolLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.toolLayout = (android.widget.LinearLayout) view;
    view = finder.findById(source, 2131165374);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165374' for field 'gotoBaiduTv' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.gotoBaiduTv = (android.widget.Button) view;
    view = finder.findById(source, 2131165375);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165375' for field 'gotoBaiduBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.gotoBaiduBtn = (android.widget.ImageButton) view;
    view = finder.findById(source, 2131165371);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165371' for field 'menuBtn' and method 'menu' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.menuBtn = (android.widget.ImageButton) view;
    // Clicks on menuBtn go to showMenu, which shows the popup built later in onCreateView, so that
    // popup must exist before the first click.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(android.view.View clickedView) {
          target.showMenu();
        }
      });
    view = finder.findById(source, 2131165255);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165255' for field 'searchEt' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.searchEt = (will.widget.InstantAutoComplete) view;
  }

  /**
   * Nulls the same twelve fields that inject assigned; listeners already set on the views are not
   * removed here and stay attached to the old views.
   */
  public static void reset(com.midatix.dooreme.fragments.SearchbarFragement target) {
    target.searchEtClearBtn = null;
    target.historyLv = null;
    target.container = null;
    target.scanBtn = null;
    target.searchBtn2 = null;
    target.recBtn = null;
    target.searchBtn = null;
    target.toolLayout = null;
    target.gotoBaiduTv = null;
    target.gotoBaiduBtn = null;
    target.menuBtn = null;
    target.searchEt = null;
  }
}
