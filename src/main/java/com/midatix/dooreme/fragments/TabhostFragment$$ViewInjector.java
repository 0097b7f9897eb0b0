/*
 * Binds TabhostFragment.tabContainer to the LinearLayout found under a fixed id, throwing
 * IllegalStateException when it is missing; reset sets the field back to null.
 */
package com.midatix.dooreme.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;

public class TabhostFragment$$ViewInjector {
  public static void inject(Finder finder, final com.midatix.dooreme.fragments.TabhostFragment target, Object source) {
    View view;
    view = finder.findById(source, 2131165376);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165376' for field 'tabContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    // A view of another class fails this cast with ClassCastException.
    target.tabContainer = (android.widget.LinearLayout) view;
  }

  public static void reset(com.midatix.dooreme.fragments.TabhostFragment target) {
    target.tabContainer = null;
  }
}
