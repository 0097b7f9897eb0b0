/*
 * Binds seven views from the activity's layout to its package-visible fields and makes the radius
 * and sort buttons open their popups, while reset sets those same fields back to null. inject
 * looks up each id through the finder on the given source in a fixed order, casts the view and
 * assigns it, so when a later lookup throws, the fields before it are already set.
 */
package com.midatix.dooreme;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class LocBusinessesActivity$$ViewInjector {
  /**
   * Every lookup is required: a missing id throws IllegalStateException at once, and the remaining
   * views are left unbound.
   */
  public static void inject(butterknife.ButterKnife.Finder finder, final com.midatix.dooreme.LocBusinessesActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.btnRadius);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.btnRadius + "' for field 'radiusBtn' and method 'clickRadiusBtn' was not found. " +
          "If this view is optional add '@Optional' annotation.");
    }
    target.radiusBtn = (Button) view;
    // The listener captures the final target, so a click calls showRadiusPopup on the activity it
    // was bound to.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view
        ) {
          target.showRadiusPopup();
        }
      });
    view = finder.findById(source, R.id.btnSort);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.btnSort + "' for field 'sortBtn' and method 'clickSortBtn' was not found. " +
          "If this view is optional add '@Optional' annotation.");
    }
    target.sortBtn = (Button) view;
    // The sort button gets the same treatment, calling showSortPopup on each click.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view
        ) {
          target.showSortPopup();
        }
      });
    // The arrow icons, overlay, title and list are only assigned and get no listeners.
    view = finder.findById(source, R.id.arrowRadius);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.arrowRadius + "' for field 'arrowRadiusIv' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.arrowRadiusIv = (ImageView) view;
    view = finder.findById(source, R.id.arrowSort);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.arrowSort + "' for field 'arrowSortIv' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.arrowSortIv = (ImageView) view;
    view = finder.findById(source, R.id.mattle);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.mattle + "' for field 'mattleView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mattleView = (View) view;
    view = finder.findById(source, R.id.tvTitle);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.tvTitle + "' for field 'titleTv' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.titleTv = (TextView) view;
    view = finder.findById(source, R.id.lvBusiness);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.lvBusiness + "' for field 'businessLv' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.businessLv = (ListView) view;
  }

  /**
   * Clears exactly the seven fields inject assigns, so the activity stops holding its views; it
   * does not remove the two click listeners.
   */
  public static void reset(com.midatix.dooreme.LocBusinessesActivity target) {
    target.radiusBtn = null;
    target.sortBtn = null;
    target.arrowRadiusIv = null;
    target.arrowSortIv = null;
    target.mattleView = null;
    target.titleTv = null;
    target.businessLv = null;
  }
}
