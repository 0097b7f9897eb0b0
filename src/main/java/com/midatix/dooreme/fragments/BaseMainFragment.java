/*
 * Base for the main tab pages: onCreate copies the "show" argument into shouldShow, and subclasses
 * implement startPage and endPage as their page start and end hooks.
 */
package com.midatix.dooreme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseMainFragment extends Fragment {
    
    public boolean shouldShow;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle data = getArguments();
        data.getInt("tab");
        shouldShow = data.getBoolean("show");
    }
    
    public abstract void startPage();
    public abstract void endPage();
    
}
