/*
 * Binds App records into intro list rows, inflating each row once and keeping it in a
 * position-keyed cache, so later getView calls for that position return the stored view without
 * rebinding. setList clears the cache, and that is the only way a position's row is rebuilt with
 * new data. Each row shows the name, an optional intro subtitle, a partner badge with a
 * highlighted background, and an icon taken from the first usable source.
 */
package com.midatix.dooreme.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatix.dooreme.R;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.net.DooreMeApi;
import com.midatix.dooreme.view.AppPartnerView;

import java.util.ArrayList;
import java.util.HashMap;

import will.utils.BitmapUtils;
import will.widget.ArrayListAdapter;
import will.widget.RemoteImageView;

public class AppIntroAdapter extends ArrayListAdapter<App> {
    /**
     * Rows keyed by list position. convertView is never reused, so each position keeps its own
     * inflated view until setList clears this map.
     */
    private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
    private HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
    /**
     * Title width in pixels; zero or less keeps the layout's own width. Only rows inflated after
     * setItemWidth is called pick up a new value, because cached rows are not rebuilt.
     */
    private int itemWidth;
    private int textColorRes = -1; 
    
    public final void setItemWidth(int width) {
        itemWidth = width;
    }
    
    public AppIntroAdapter(Activity activity) {
        super(activity);
       
    }
    
	@Override
	public final void setList(ArrayList<App> dataArray) {
		// Cleared before the new list is installed, so no row built from the old data can be
		// returned for the same position.
		viewCache.clear();
    	checkedStates.clear();
    	
		super.setList(dataArray);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// A cache hit skips all the binding below, so later changes to the App at this position
		// stay hidden until setList runs again.
		View itemView = viewCache.get(position);
		if (itemView == null) {
			itemView = activity.getLayoutInflater().inflate(R.layout.applications_intro_list_item, null);
	        ViewHolder holder = new ViewHolder();
	        holder.partnerView = (AppPartnerView) itemView.findViewById(R.id.app_status);
	        holder.container = (FrameLayout) itemView.findViewById(R.id.app_layout);
            holder.icon = (RemoteImageView) itemView.findViewById(R.id.app_icon);
            holder.title = (TextView)itemView.findViewById(R.id.app_name);
            holder.subtitle = (TextView)itemView.findViewById(R.id.partner_name);
            
            if (itemWidth > 0) {
                // The cast requires the title's parent in the item layout to be a LinearLayout;
                // any other parent type throws ClassCastException.
                LinearLayout.LayoutParams lyparam = (LinearLayout.LayoutParams)holder.title.getLayoutParams();
                lyparam.width = itemWidth;
                holder.title.setLayoutParams(lyparam);
            }
            
            if (textColorRes > 0) {
                holder.title.setTextColor(activity.getResources().getColor(textColorRes));
                holder.title.setShadowLayer(0, 0, 0, 0);
            }
            
            itemView.setAnimation(null);
            App app = list.get(position);
            
            // Subtitle shows the intro and is removed from layout when there is none.
            if (app.intro == null) {
            	holder.subtitle.setVisibility(View.GONE);
            }
            else {
            	holder.subtitle.setVisibility(View.VISIBLE);
            	holder.subtitle.setText(app.intro);
            }
            
            // Partner apps get the selected-item background and a visible badge; for all other
            // apps both are removed.
            if (app.partner) {
            	holder.container.setBackgroundResource(R.drawable.list_item_selected);
            	holder.partnerView.setVisibility(View.VISIBLE);
            }
            else {
            	holder.container.setBackgroundDrawable(null);
            	holder.partnerView.setVisibility(View.GONE);
            }
            
            // INVISIBLE, not GONE, so a row with no name still reserves the title's space and its
            // layout matches named rows.
            if (app.name == null) {
            	holder.title.setVisibility(View.INVISIBLE);
            }
            else {
            	holder.title.setText(app.name);
            }

            // Icon source order: installed app's icon, else iconUrl, then iconRes as a drawable
            // resource id, then URL from id.
            if (app.inList) {
                // Apps marked inList only use the installed app's icon; when appInfo is null the
                // icon keeps whatever the inflated layout shows.
                if (app.appInfo != null) {
                    holder.icon.setImageDrawable(app.appInfo.loadIcon(activity));
                }
            }
            else {
                if (app.iconUrl != null) {
                    holder.icon.setBackgroundDrawable(null);
                    // A relative iconUrl is made absolute by the API helper before loading, and
                    // the app's revision is passed along with it.
                    holder.icon.loadImageWithOptions(DooreMeApi.toAbsoluteUrl(app.iconUrl), app.revision, false, true);
                }
                else if (app.iconRes > 0) {
                    holder.icon.setBackgroundDrawable(null);
                    // The resource bitmap is decoded synchronously and given rounded corners of
                    // radius 8 before it is shown.
                    holder.icon.setImageBitmap(BitmapUtils.toRoundCorner(BitmapFactory.decodeResource(activity.getResources(), app.iconRes), 8));
                }
                else if (app.id != null) {
                    holder.icon.setBackgroundDrawable(null);
                    holder.icon.loadImageWithOptions(DooreMeApi.iconUrl(app.id), app.revision, true, true);
                }
            }
            
            // Stored only after binding, so every cached row is fully set up for this position.
            viewCache.put(position, itemView);
		}
        
        return itemView;
    }

	static class ViewHolder {
		RemoteImageView icon;
		AppPartnerView partnerView;
	    TextView title;
	    TextView subtitle;
	    FrameLayout container;
	}
	
}
