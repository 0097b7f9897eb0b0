/*
 * Binds WidgetSettingFragment.bgGrid to the GridView found under a fixed id, throwing
 * IllegalStateException when it is absent; reset nulls the field.
 */
package com.midatix.dooreme.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;

public class WidgetSettingFragment$$ViewInjector {
  public static void inject(Finder finder, com.midatix.dooreme.fragments.WidgetSettingFragment target, Object source) {
    View view;
    view = finder.findById(source, 2131165377);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165377' for field 'bgGv' was not found. If this view is optional add '@Optional' annotation.");
    }
    // A view of another class fails here with ClassCastException.
    target.bgGrid = (android.widget.GridView) view;
  }

  public static void reset(com.midatix.dooreme.fragments.WidgetSettingFragment target) {
    target.bgGrid = null;
  }
}
