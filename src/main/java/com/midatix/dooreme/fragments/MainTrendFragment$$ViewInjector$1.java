package com.midatix.dooreme.fragments;

import android.view.View;

/**
 * Click listener for the keyword retry view. It reloads only the hot words section.
 */
class MainTrendFragment$$ViewInjector$1 implements View.OnClickListener {
  private final MainTrendFragment fragment;

  MainTrendFragment$$ViewInjector$1(MainTrendFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.retryReadKeywordBtn();
  }
}
