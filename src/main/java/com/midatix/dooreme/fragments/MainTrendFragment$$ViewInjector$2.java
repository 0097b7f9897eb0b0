package com.midatix.dooreme.fragments;

import android.view.View;

/**
 * Click listener for the hot apps retry view. It reloads only the hot apps section.
 */
class MainTrendFragment$$ViewInjector$2 implements View.OnClickListener {
  private final MainTrendFragment fragment;

  MainTrendFragment$$ViewInjector$2(MainTrendFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.retryReadHotAppsBtn();
  }
}
