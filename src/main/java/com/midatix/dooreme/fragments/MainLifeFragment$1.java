package com.midatix.dooreme.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.history.History;
import com.midatix.dooreme.models.LocCategory;

class MainLifeFragment$1 implements AdapterView.OnItemClickListener {
        private MainLifeFragment fragment;
        
        MainLifeFragment$1(MainLifeFragment fragment) {
            this.fragment = fragment;
        }
        
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                int position, long id) {
            // The position is checked against the current list because the grid can be tapped
            // before categories arrive or after the list changes.
            if (fragment.adapter != null && fragment.adapter.getCategories() != null && position < fragment.adapter.getCategories().size()) {
            	LocCategory c = fragment.adapter.getCategories().get(position);
            	String catId = c.id;
            	String catName = c.name;
	            // The category is recorded in history before it is opened.
	            History.addCategoryRecord(catId, false);
	            AppController.openLocCategory(fragment.getActivity(), catId, catName, c.dpUrl);
            }

        }
    }
