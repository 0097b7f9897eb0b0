/*
 * Shows each CategoryApps entry as a grid folder tile with its category id as the title and up to
 * three stacked, rotated app icons. Like a position cache, tiles are inflated once and kept in
 * viewCache, and the same map lets playAlphaAnimation fade every tile except one and fade them
 * back later. The holder is stored as each tile's tag, so animation code can reach the name view.
 * When the last position is drawn, the optional RenderedListener is notified.
 */
package com.midatix.dooreme.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.midatix.dooreme.R;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.models.CategoryApps;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import will.utils.BitmapUtils;
import will.widget.ArrayListAdapter;
import will.widget.RemoteImageView;

public class AppsFolderGvAdapter extends ArrayListAdapter<CategoryApps> {

    /**
     * Tiles keyed by position. Both getView and playAlphaAnimation read it, so a tile that has not
     * yet been drawn is skipped by the animation loop.
     */
    private Map<Integer, View> viewCache = new HashMap<Integer, View>();
    
    private RenderedListener renderedListener;
    
    public AppsFolderGvAdapter(Activity activity) {
        super(activity);
    }
    
    /**
     * Order differs from AppAdapter: appInfo, then id, then iconRes as a drawable resource id.
     * iconUrl is not used.
     */
    private void loadAppIcon(RemoteImageView iconView, App app) {
        if (app.appInfo != null) {
            Drawable originDrawable = app.appInfo.loadIcon(activity);
            ConstantState constantState = originDrawable.getConstantState();
            // The icon comes from its constant state through newDrawable, so each tile gets a
            // separate Drawable instance sharing that state instead of the one returned by
            // loadIcon.
            iconView.setImageDrawable(constantState.newDrawable());
        }
        else if (app.id != null) {
            iconView.loadImageWithOptions(DooreMeApi.iconUrl(app.id), app.revision, true, true);
        }
        else if (app.iconRes > 0) {
            iconView.setImageBitmap(BitmapUtils.toRoundCorner(BitmapFactory.decodeResource(activity.getResources(), app.iconRes), 8));
        }
    }
    
    /**
     * Empties the backing list in place as well as the cache. setList calls this first, so the
     * previous list object is cleared before the new one is installed.
     */
    public final void clearAll() {
        if (list != null) {
            list.clear();
        }
        
        viewCache.clear();
    }
    
    /**
     * Only cached tiles are animated. Hiding fades every tile except animationIndex from 1.0 to
     * 0.1 alpha. Showing fades them back from 0.1 to 1.0 and clears the animation on end, while
     * the tile at animationIndex just has its animation cleared. Each is given the same duration
     * in milliseconds.
     */
    public final void playAlphaAnimation(int animationIndex, boolean visibleToHide, int duration) {
        for (int i = 0; i < getCount(); i++) {
            final View view = viewCache.get(i);
            if (view != null) {
                ViewHolder holder = (ViewHolder)view.getTag();
                // Any running or held animation is dropped first, so a new fade starts from a
                // clean state instead of stacking on the last one.
                view.setAnimation(null);
                holder.nameView.setAnimation(null);
                
                if (visibleToHide) {
                    if (animationIndex != i) {
                        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.1F);
                        animation.setDuration(duration);
                        // fillAfter keeps the tile at 0.1 alpha once the fade ends. Without it the
                        // tile would spring back to full opacity.
                        animation.setFillAfter(true);
                        view.startAnimation(animation);
                    }
                }
                else {
                    if (animationIndex != i) {
                        AlphaAnimation animation = new AlphaAnimation(0.1F, 1.0F);
                        animation.setDuration(duration);
                        animation.setFillAfter(true);
                        view.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}
                            
                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                            
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                view.setAnimation(null);
                            }
                        });
                    }
                    else {
                        view.setAnimation(null);
                    }
                }
            }
        }
    }
    
    /**
     * Called back from getView whenever the last list position is drawn, including redraws served
     * from the cache.
     */
    public final void setRenderedListener(RenderedListener renderedListener) {
        this.renderedListener = renderedListener;
    }
    
    public static interface RenderedListener {
        public void onRendered();
    }

    static class ViewHolder {
        TextView nameView;
        RemoteImageView firstIcon;
        RemoteImageView secondIcon;
        RemoteImageView thirdIcon;
    }

    @Override
    public final void setList(ArrayList<CategoryApps> categoryApps) {
        // The old cache has to go before the new data is installed, since cached tiles for the
        // same positions would still show the previous categories.
        clearAll();
        super.setList(categoryApps);
    }

    public final void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        // Positions at or past the list's end return null instead of a tile.
        if (position < list.size()) {
            itemView = viewCache.get(position);
            if (itemView == null) {
                itemView = activity.getLayoutInflater().inflate(R.layout.application_folder, null);
                ViewHolder holder = new ViewHolder();
                holder.nameView = (TextView) itemView.findViewById(R.id.title);
                holder.firstIcon = (RemoteImageView) itemView.findViewById(R.id.first);
                holder.secondIcon = (RemoteImageView) itemView.findViewById(R.id.second);
                holder.thirdIcon = (RemoteImageView) itemView.findViewById(R.id.app_icon);

                CategoryApps categoryApps = list.get(position);
                holder.firstIcon.setVisibility(View.GONE);
                holder.secondIcon.setVisibility(View.GONE);
                holder.thirdIcon.setVisibility(View.GONE);
                int fCount = 0;
                int aCount = 0;
                // Fills three slots, taking featured apps first and then allApps. With one
                // featured app and five in allApps, slot 0 gets featured[0], slot 1 gets
                // allApps[0], and slot 2 gets allApps[1]. Slots with no app keep their views GONE.
                for (int i=0;i<3;i++) {
                    App app = null;
                    if (categoryApps.featuredApps.size()>fCount ) {
                        app = categoryApps.featuredApps.get(fCount );
                        fCount ++;
                    }
                    else if (categoryApps.allApps.size()>aCount) {
                        app = categoryApps.allApps.get(aCount);
                        aCount ++;
                    }
                    
                    if (app != null) {
                        if (i==0) {
                            // Slot 0 goes to the view with id app_icon and stays unrotated, while
                            // slots 1 and 2 are tilted 15 and 30 degrees to give a fanned stack.
                            holder.thirdIcon.setVisibility(View.VISIBLE);
                            loadAppIcon(holder.thirdIcon, app);
                        }
                        else if(i==1) {
                            holder.secondIcon.setVisibility(View.VISIBLE);
                            holder.secondIcon.setRotation(15f);
                            loadAppIcon(holder.secondIcon, app);
                        }
                        else if(i==2) {
                            holder.firstIcon.setVisibility(View.VISIBLE);
                            holder.firstIcon.setRotation(30f);
                            loadAppIcon(holder.firstIcon, app);
                        }
                    }
                }

                holder.nameView.setText(categoryApps.categoryId);
                // The tag is what playAlphaAnimation reads back as the ViewHolder, so it must be
                // set on every cached tile.
                itemView.setTag(holder);

                viewCache.put(position, itemView);
            }
            
            // Fires on each draw of the final position, not once, so the listener may be called
            // many times.
            if (list.size()>0 && position==list.size()-1 ) {
                if (renderedListener != null) {
                    renderedListener.onRendered();
                }
            }
        }
        
        return itemView;
    }

}
