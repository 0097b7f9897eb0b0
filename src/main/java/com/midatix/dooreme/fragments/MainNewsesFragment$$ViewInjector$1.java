package com.midatix.dooreme.fragments;

import android.view.View;

/**
 * Click listener for the retry view. It calls clickBtnRetry, which reloads with the loading view
 * shown.
 */
class MainNewsesFragment$$ViewInjector$1 implements View.OnClickListener {
  private final MainNewsesFragment fragment;

  MainNewsesFragment$$ViewInjector$1(MainNewsesFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.clickBtnRetry();
  }
}
