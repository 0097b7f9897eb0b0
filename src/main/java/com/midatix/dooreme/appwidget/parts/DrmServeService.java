/*
 * Drives a home-screen widget that shows a row of local-service categories and a row of app
 * categories, each slot opening IntentActivity through a broadcast to the widget provider. A full
 * refresh rebuilds every widget's layout with the local categories, then starts loading app
 * categories in the background. A data refresh shows a refresh frame, reloads app categories from
 * the network, and runs RefreshLifeWidgetTask, which retries the local-category API and removes
 * the frame when it ends. Each later step only partially updates the widgets, so each one replaces
 * only the views it touches. Icons come from resources, image caches or a download that fills
 * those caches.
 */
package com.midatix.dooreme.appwidget.parts;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.midatix.dooreme.AppApplication;
import com.midatix.dooreme.AppController;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.R;
import com.midatix.dooreme.appwidget.DrmAppWidgetProvider;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.models.CategoryApps;
import com.midatix.dooreme.models.LocCategory;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;
import com.midatix.dooreme.sd.ImageSd;
import com.midatix.dooreme.sd.LimitImageSd;
import com.midatix.dooreme.utils.CategoryAppTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import will.utils.AndroidUtils;
import will.utils.BitmapUtils;
import will.utils.StringUtils;

public class DrmServeService extends BaseService {

	/**
	 * Target component of every click broadcast built here, and the value getWidgetClass hands to
	 * the base service.
	 */
	private final Class<?> widgetProviderClass = DrmAppWidgetProvider.class;

	//----------------------------------------------------------
	// Service Methods
	//----------------------------------------------------------

	@Override
	protected final Class<?> getWidgetClass() {
		return widgetProviderClass;
	}

	/**
	 * Builds the complete layout for every widget id: shared click intents, the two label buttons
	 * and the local category slots. The app category slots are left to the asynchronous load
	 * started at the end.
	 */
	@Override
	protected final void onRefreshWidget() {
		List<LocCategory> items = buildLocCategories();
		for( int appWidgetId : appWidgetIds ) {
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.app_widget_service);
			// The refresh action is the same one onRefresh binds to btnRefresh, and IntentActivity
			// answers it with a serve data refresh.
			bindClickIntents(views, appWidgetId, "com.midatix.dooreme.appwidget.click.refresh.serve");
			views.setOnClickPendingIntent(R.id.appLabelBtn,
					createPendingIntent(appWidgetId, "com.midatix.dooreme.appwidget.click.appcategory",
							Uri.parse("category:更多应用")));
			// Missing fields are sent as the literal text "null", which IntentActivity passes
			// unchanged to openCategoryUrl.
			views.setOnClickPendingIntent(R.id.lifeLabelBtn,
					createPendingIntent(appWidgetId, "com.midatix.dooreme.appwidget.click.loc",
							Uri.parse("xgm://loc?category=更多&url=null&eventUrl=null&dpUrl=null&desc=null")));
			bindLocCategories(views, items);
			// updateAppWidget replaces the whole layout, unlike the partial updates used
			// elsewhere, so any slot not bound in this pass is reset to the plain layout.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		// false means no forced network reload: the task is built with cache use on and full
		// refresh off.
		loadAppCategories(false);
	}
	
	//----------------------------------------------------------
	// Methods
	//----------------------------------------------------------
	
	List<CategoryApps> appCategories;
	/**
	 * Kept so a new refresh can cancel one still running, and only the latest task updates the
	 * widgets.
	 */
	private DrmServeService.RefreshLifeWidgetTask refreshTask;

	/**
	 * refreshData true means fetch from the network and show the refresh frame; false only rebinds
	 * from the local database.
	 */
	@Override
	protected final void onRefresh(boolean refreshData) {
		// Update pb to mark it refreshing.
		if( refreshData) {
			for( int appWidgetId : appWidgetIds ) {
				RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.app_widget_service);
				// The frame is emptied before the refresh view is added, so repeated refreshes
				// never stack more than one refresh view.
				updateViews.removeAllViews(R.id.frmRefresh);
				updateViews.addView(R.id.frmRefresh, new RemoteViews(getPackageName(), R.layout.app_widget_refresh));
				updateViews.setOnClickPendingIntent(R.id.btnRefresh,
						createPendingIntent(appWidgetId, "com.midatix.dooreme.appwidget.click.refresh.serve", null));
				// A partial update leaves the category slots as they are while the refresh view
				// appears.
				appWidgetManager.partiallyUpdateAppWidget(appWidgetId, updateViews);
			}
		}

		// Load app categories.
		loadAppCategories(refreshData);

		// Cancel old task if exists.
		if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED)
			refreshTask.cancel(true);

		// Refresh life categories.
    	refreshTask = new RefreshLifeWidgetTask(this, refreshData);
		// The thread pool lets this task run alongside the app category task instead of waiting
		// behind it on the serial executor.
		refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
	
	/**
	 * Loads local categories off the main thread and, in onPostExecute, reports a failed fetch and
	 * clears the refresh frame.
	 */
	private class RefreshLifeWidgetTask extends AsyncTask<Object, Object, Integer> {

		private DrmServeService service;
		private boolean refreshData;
		
		/**
		 * Stays null when refreshData is false, which is how onPostExecute knows not to show the
		 * failure toast.
		 */
		private ApiResult result;
		/**
		 * Allows at most two API attempts per task.
		 */
		private int retryCount = 2;

		public RefreshLifeWidgetTask(DrmServeService service, boolean refreshData) {
			super();
			this.service = service;
			this.refreshData = refreshData;
		}

		//----------------------------------------------------------
		// Task Methods
		//----------------------------------------------------------

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Object... params) {
            return fetchData();
        }

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A cancelled task has been replaced by a newer one, so it leaves the toast and the
			// refresh frame to that task.
			if (isCancelled())
				return;

			// After two failed attempts the result still holds the last error, so the toast shows;
			// a success never reaches here with an error.
			if (this.result != null && !this.result.hasNoError()) {
				AndroidUtils.showToast(service, "网络不给力，刷新失败");
			}
			// The refresh frame shown by onRefresh(true) goes once the life categories are in.
			for (int appWidgetId : appWidgetIds) {
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.app_widget_service);
				views.removeAllViews(R.id.frmRefresh);
				appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
			}
		}
		
		//----------------------------------------------------------
		// Methods
		//----------------------------------------------------------

        private Integer fetchData() {
            List<LocCategory> items = null;
            
            if (refreshData) {
                result = new ApiResult();
                // Example: the first call fails, retryCount goes 2→1 and the loop waits 100 ms; a
                // second failure takes it to 0 and ends the loop with the widgets untouched.
                while (retryCount > 0 && !isCancelled()) {
                    // The API call fills the shared result in place, and the same object is reused
                    // for the retry.
                    DooreMeApi.loadLocCategories(result);
                    if (result.hasNoError()) {
                
                        // Categories are read again through buildLocCategories, so the widget
                        // shows whatever that method returns after the load, not the API response
                        // itself.
                        items = buildLocCategories();
                        for( int appWidgetId : appWidgetIds ) {
                            RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.app_widget_service);
                            bindLocCategories(views, items);
                            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
                        }
                        
                        break;
                    }
                    // Only failures count down; a success leaves the loop through the break.
                    retryCount--;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                
            } else {
                // Without a data refresh the network is skipped and the stored categories are
                // bound as they are.
                items = buildLocCategories();
                for( int appWidgetId : appWidgetIds ) {
                    RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.app_widget_service);
                    bindLocCategories(views, items);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
                }
            }
            
            // The returned value is not read; onPostExecute relies on the result field instead.
            return 0;
        }
	}
	
	/**
	 * Gets a bitmap from the cache-backed image stores or the network and returns null on any
	 * failure. fromJson expects a JSON body whose "data" field is Base64 image bytes; otherwise
	 * the body is the raw image. A decoded image is saved under its url so the next bind finds it
	 * in the cache. expire -9999 selects LimitImageSd, and any other value is passed to ImageSd as
	 * the expiry key.
	 */
	private static Bitmap loadBitmap(boolean fromJson, int expire, String url, boolean cornor) {
        Bitmap bitmap = null;
        try {
            byte[] bytes = null;
            if (fromJson) {
                String json = AppApplication.getInstance().getWithHeaders(url, null, null);
                JSONObject jsonObject = new JSONObject(json);
                String data = jsonObject.getString("data");
                bytes = Base64.decode(data, Base64.DEFAULT);
            } else {
                bytes = AppApplication.getInstance().downloadBytes(url);
            }
            
            if (bytes != null) {
                // decodeByteArray returns null for bytes that are not an image, and then nothing
                // is cached.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (cornor) {
                    bitmap = BitmapUtils.toRoundCorner(bitmap, 8.0F);
                }
                
                if (bitmap != null) {
                    // -9999 matches the key bindLocCategories uses to read large images from
                    // LimitImageSd, so saving and loading meet in the same store.
                    if (expire == -9999) {
                        LimitImageSd.save(bitmap, url, -9999);
                    } else {
                        ImageSd.saveBitmap(bitmap, url, expire);
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, from network, JSON parse or decode, ends here and returns whatever
            // bitmap was built so far, usually null.
            e.printStackTrace();
            Log.w("iSearch", "Couldn't load bitmap from url: " + url);
        }
        
        return bitmap;
    }
	
	/**
	 * Returns the local categories to show: stored ones if any exist, otherwise the built-in rows
	 * from Configs. In both cases the last Configs row ends the list as the "more" entry.
	 */
	final static List<LocCategory> buildLocCategories() {
		// 加载本地数据
		List<LocCategory> items = DBManager.loadLocCategories();

		// 缓存为空
		if( items == null || items.size()==0 ) {
			
			items = new ArrayList<LocCategory>();
			// locCategoryIcons must have at least as many rows as locCategoryData, because row i
			// supplies both the small icon [1] and the button icon [0] for category i.
			for( int i=0; i<Configs.locCategoryData.length; i++ ) {
				LocCategory cat = new LocCategory();
				cat.name = Configs.locCategoryData[i][0];
				cat.title = Configs.locCategoryData[i][1];
				cat.desc = Configs.locCategoryData[i][2];
				cat.url = Configs.locCategoryData[i][3];
				// Placeholders in the built-in url are filled here, so the link stored in the
				// slot's click URI is already complete.
				cat.url = AppController.fillUrlPlaceholders(cat.url);
				cat.eventUrl = Configs.locCategoryData[i][4];
				cat.dpUrl = Configs.locCategoryData[i][5];
				cat.iconRes = Configs.locCategoryIcons[i][1];
				cat.btnIconRes = Configs.locCategoryIcons[i][0];
				
				items.add(cat);
			}
			
		} else {
			// 缓存已存在
			items = items.subList(0, Math.min(3, items.size()));
			// Only the first three stored categories are kept. Each takes the button icon of the
			// matching built-in row, replacing any stored value.
			for( int i=0; i<items.size(); i++ ) {
				LocCategory cat = items.get(i);
				cat.btnIconRes = Configs.locCategoryIcons[i][0];
			}
			
			// 添加“更多”
			int count = Configs.locCategoryData.length;
			// The last built-in row is the "more" entry, and only its name and icons are copied.
			int idx = count - 1;
			LocCategory cat = new LocCategory();
			cat.name = Configs.locCategoryData[idx][0];
			cat.iconRes = Configs.locCategoryIcons[idx][1];
			cat.btnIconRes = Configs.locCategoryIcons[idx][0];
			// Example: five stored categories become three plus "more", four entries in all.
			items.add(cat);
		}
		
		return items;
	}
	
	/**
	 * Fills each local category slot with its own item layout and click intent. Items beyond
	 * locCategoryViewIds are dropped. Bitmaps may be downloaded on the calling thread when they
	 * are not in a cache.
	 */
	final void bindLocCategories(RemoteViews views, List<LocCategory> items) {
		
		// Example: four items and three slot ids bind only the first three.
		int count = Math.min(items.size(), Configs.locCategoryViewIds.length);
		for( int i=0; i<count; i++ ) {

			LocCategory item = items.get(i);

			// 添加基础布局
			RemoteViews itemViews = new RemoteViews(getPackageName(), R.layout.app_widget_service_loc_cat_item);

			// 分类名称，设定标题
			itemViews.setTextViewText(R.id.tvLocItemTitle, item.title==null ? item.name : item.title);

			// 设定详细描述
			if( item.desc != null )
				itemViews.setTextViewText(R.id.tvLocItemDetail, item.desc);


			// 设定小图标
			if( item.iconUrl != null ) {
				// Relative icon paths are made absolute, and that absolute url is also the cache
				// key.
				String url = DooreMeApi.toAbsoluteUrl(item.iconUrl);
				Bitmap bmpIcon = null;
				// Try cache from ImageSd.
				if (ImageSd.isCacheImage(url, 0)) {
					bmpIcon = ImageSd.getBitmap(url, 0);
				}
				if (bmpIcon == null) {
				    // A cache miss downloads the icon and stores it in ImageSd with expiry 0, the
				    // same key checked above, so later binds read it from the cache.
				    bmpIcon = loadBitmap(false, 0, url, false);
				}
				
				if (bmpIcon != null) {
					itemViews.setImageViewBitmap(R.id.ivCategoryIcon1, bmpIcon);
				}

			} else if( item.iconRes > 0 ) {
				// Resource icons are used only when there is no icon url; a failed download leaves
				// the layout's default image.
				itemViews.setImageViewResource(R.id.ivCategoryIcon1, item.iconRes);
			}
			
			// 设定大图标
			if( item.imageUrl != null ) {
				// Large images use LimitImageSd under the -9999 key, which loadBitmap also uses
				// when saving them.
				String url = DooreMeApi.toAbsoluteUrl(item.imageUrl);
				Bitmap bm = null;
				// Try cache from LimitImageSd.
				if (LimitImageSd.exists(url, -9999)) {
					bm = LimitImageSd.load(url, -9999);
				}
				if (bm == null) {
				    bm = loadBitmap(false, -9999, url, false);
				}

				// Unlike the small icon, a missing large image falls back to the resource icon.
				if (bm != null)
					itemViews.setImageViewBitmap(R.id.ivLocItemBtnIcon, bm);
				else if (item.btnIconRes > 0)
					itemViews.setImageViewResource(R.id.ivLocItemBtnIcon, item.btnIconRes);
				
			} else if( item.btnIconRes > 0 ) {
				itemViews.setImageViewResource(R.id.ivLocItemBtnIcon, item.btnIconRes);
			}
			
			// The category name goes in unencoded while the other values are url-encoded.
			// IntentActivity reads them back with getQueryParameter, which decodes them.
			String locUri = String.format(
					"xgm://loc?category=%s&url=%s&eventUrl=%s&dpUrl=%s&desc=%s",
					item.name,
					StringUtils.urlEncode(item.url),
					StringUtils.urlEncode(item.eventUrl),
					StringUtils.urlEncode(item.dpUrl),
					StringUtils.urlEncode(item.desc));
			
			//----------------------------------------------------------
			// Create pending intent.
			//----------------------------------------------------------
			Intent intent = new Intent(this, widgetProviderClass);
			intent.setAction("com.midatix.dooreme.appwidget.click.loc");
			intent.setData(Uri.parse(locUri));
			
			// Every slot uses request code 0 and flags 0. The PendingIntents stay apart only
			// because each one carries a different data URI.
			views.setOnClickPendingIntent(Configs.locCategoryViewIds[i], PendingIntent.getBroadcast(this, 0, intent, 0));
			
			//----------------------------------------------------------
			// Update ui.
			//----------------------------------------------------------
			views.removeAllViews(Configs.locCategoryViewIds[i]);
			// The slot is emptied first so rebinding replaces the item view instead of adding a
			// second one.
			views.addView(Configs.locCategoryViewIds[i], itemViews);
		}
	}
	
	//----------------------------------------------------------
	// Methods
	//----------------------------------------------------------
	private CategoryAppTask categoryAppTask;
	/**
	 * Fills each app category slot with a title, up to two icon views and a click intent carrying
	 * the widget id. When a category has apps, the first icon is the first featured app's icon (or
	 * the first app in allApps if none are featured), and the second icon is a fixed resource for
	 * that slot. Categories without apps show their own resource icons.
	 */
	private void bindAppCategories(int appWidgetId, RemoteViews views, List<CategoryApps> items) {
		
		int count = Math.min(items.size(), Configs.appCategoryViewIds.length);
		for( int i=0; i<count; i++ ) {

			CategoryApps item = items.get(i);

			// 添加基础布局
			RemoteViews itemViews = new RemoteViews(getPackageName(), R.layout.app_widget_service_category_item);

			// 分类名称，设定标题
			itemViews.setTextViewText(R.id.tvCategoryTitle, item.categoryId);
			
			// All three icons start hidden, so each one appears only if a branch below turns it
			// on; the third icon is never shown.
			itemViews.setViewVisibility(R.id.ivCategoryIcon1, View.GONE);
			itemViews.setViewVisibility(R.id.ivCategoryIcon2, View.GONE);
			itemViews.setViewVisibility(R.id.ivCategoryIcon3, View.GONE);
			
			if (item.featuredApps.size() > 0 || item.allApps.size() > 0) {
			    int featuredIdx = 0;
			    int allIdx = 0;
			    // Each pass takes the next featured app, or the next entry of allApps once
			    // featured apps run out. Example: one featured and three others give the featured
			    // app at k=0 and the first other app at k=1.
			    for (int k = 0; k < 2; k++) {
			        App app = null;
			        if (item.featuredApps.size() > featuredIdx) {
			            app = item.featuredApps.get(featuredIdx);
			            featuredIdx++;
			        } else if (item.allApps.size() > allIdx) {
			            app = item.allApps.get(allIdx);
			            allIdx++;
			        }
			        
			        if (app != null) {
			            if (k == 0) {
			                // icon
			                itemViews.setViewVisibility(R.id.ivCategoryIcon1, View.VISIBLE);
			                if (app.appInfo != null) {
		                        // An installed app's icon is taken from its app info without any
		                        // network request.
		                        itemViews.setImageViewBitmap(R.id.ivCategoryIcon1, app.appInfo.loadIcon(this).getBitmap());
			                } else {
			                    // Icons not on the device are fetched by app id. The app's
			                    // revision is the cache key, so a new revision misses the cache
			                    // and downloads again.
			                    String url = DooreMeApi.iconUrl(app.id);
			                    Bitmap bitmap = null;
			                    if (ImageSd.isCacheImage(url, app.revision)) {
			                        bitmap = ImageSd.getBitmap(url, app.revision);
			                    }
			                    if (bitmap == null) {
			                        // The icon endpoint returns Base64 inside JSON, and the image
			                        // is rounded before it is cached under the revision.
			                        bitmap = loadBitmap(true, app.revision, url, true);
			                    }
			                    if (bitmap != null) {
			                        itemViews.setImageViewBitmap(R.id.ivCategoryIcon1, bitmap);
	                            }
			                }
			        } else if (k == 1) {
			            itemViews.setViewVisibility(R.id.ivCategoryIcon2, View.VISIBLE);
			            // The second icon only needs an app to exist; it shows the slot's built-in
			            // resource, not that app's icon.
			            itemViews.setImageViewResource(R.id.ivCategoryIcon2, Configs.appCategoryIcons[i][1]);
			        }
			    }
			    }
			} else {

    			// 设定小图标
    			if( item.icon1Res > 0 ) {
    				// Only the fallback list sets icon1Res and icon2Res, to drawable resource ids
    				// from Configs.appCategoryIcons.
    				itemViews.setViewVisibility(R.id.ivCategoryIcon1, View.VISIBLE);
    				itemViews.setImageViewResource(R.id.ivCategoryIcon1, item.icon1Res);
    			}
    
    			if( item.icon2Res > 0 ) {
    				itemViews.setViewVisibility(R.id.ivCategoryIcon2, View.VISIBLE);
    				itemViews.setImageViewResource(R.id.ivCategoryIcon2, item.icon2Res);
    			}
            }
			
			//----------------------------------------------------------
			// Create pending intent.
			//----------------------------------------------------------
			Intent intent = new Intent(this, widgetProviderClass);
			intent.setAction("com.midatix.dooreme.appwidget.click.appcategory");
			// The widget id travels as an extra. Extras do not set PendingIntent identity, so the
			// category URI below is what keeps the slots' intents apart.
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent.setData(Uri.parse("category:" + item.categoryId));
			
			views.setOnClickPendingIntent(Configs.appCategoryViewIds[i], PendingIntent.getBroadcast(this, 0, intent, 0));
			
			//----------------------------------------------------------
			// Update ui.
			//----------------------------------------------------------
			views.removeAllViews(Configs.appCategoryViewIds[i]);
			// As with the local slots, the slot is emptied first so each bind leaves exactly one
			// item view.
			views.addView(Configs.appCategoryViewIds[i], itemViews);
		}
	}

    /**
     * Cancels any running app category load and starts a new one whose listener rebuilds the app
     * category slots of every widget. refreshAll true asks for a network reload and turns cache
     * use off.
     */
    private void loadAppCategories(boolean refreshAll) {

        if (categoryAppTask != null && categoryAppTask.getStatus() != AsyncTask.Status.FINISHED) {
            // The field is cleared before cancelling, so the new task is the only one the field
            // refers to.
            CategoryAppTask task = categoryAppTask;
            categoryAppTask = null;
            task.cancel(true);
        }
        
        if (refreshAll) {
            // load from network
            AppData.refreshCategories = true;
        }
        // Cache use and full refresh are always opposite: a plain refresh reads the cache, and a
        // data refresh goes to the network.
        categoryAppTask = new CategoryAppTask(this, !refreshAll, refreshAll,
                new CategoryAppTask.TaskListener() {
            
            @Override
            public void onLoadStart() {
            }
            
            @Override
            public void onLoadProgress(Integer[] params,
                    ArrayList<CategoryApps> featuredCategoryList, ArrayList<App> allApps) {
            }
            
            @Override
            public void onLoadFinished(ApiResult result,
                    ArrayList<CategoryApps> cacheFeatured,
                    ArrayList<CategoryApps> featuredCategoryList) {
                
                // A null result counts as success, so cached data can still be bound; an error
                // result leaves the slots unchanged and leaves the message to onLoadComplete.
                if (result == null || result.hasNoError()) {
                    List<CategoryApps> items = null;
                    // The network list is preferred, and the cached list is used only when no
                    // network list arrived.
                    if (featuredCategoryList != null) {
                        items = featuredCategoryList;
                    } else if (cacheFeatured != null) {
                        items = cacheFeatured;
                    }
                    if (appCategories != null) {
                        for (CategoryApps item : appCategories) {
                        }
                        // The previous list is emptied and dropped before the new one is assigned.
                        appCategories.clear();
                        appCategories = null;
                    }
                    
                    // Fewer than seven categories cannot fill the row, so the built-in set is used
                    // instead; its last row is already the "more" entry. Example: five loaded
                    // categories are replaced by every Configs.appCategoryData row.
                    if (items == null || items.size() < 7) {
                        items = new ArrayList<CategoryApps>();
                        for( int i=0; i<Configs.appCategoryData.length; i++ ) {
                            CategoryApps cat = new CategoryApps();
                            cat.categoryId = Configs.appCategoryData[i][2];
                            cat.icon1Res = Configs.appCategoryIcons[i][0];
                            cat.icon2Res = Configs.appCategoryIcons[i][1];
                            items.add(cat);
                        }   
                    } else {
                        // Example: ten loaded categories become the first seven plus "more", eight
                        // entries; exactly seven become seven plus "more".
                        items = items.subList(0, Math.min(7, items.size()));
                        // 添加“更多”
                        int count = Configs.appCategoryData.length;
                        int idx = count - 1;
                        CategoryApps cat = new CategoryApps();
                        cat.categoryId = Configs.appCategoryData[idx][2];
                        cat.icon1Res = Configs.appCategoryIcons[idx][0];
                        cat.icon2Res = Configs.appCategoryIcons[idx][1];
                        items.add(cat);
                    }
                    // Kept so the next successful load can empty and replace it.
                    appCategories = items;
                    
                    // update view
                    for( int appWidgetId : appWidgetIds ) {
                        RemoteViews views = new RemoteViews(getPackageName(), R.layout.app_widget_service);
                        bindAppCategories(appWidgetId, views, items);
                        // A partial update changes the app category slots and leaves the local
                        // categories and refresh frame as they are.
                        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
                    }
                }
            }
            
            @Override
            public void onLoadComplete(ApiResult result,
                    ArrayList<CategoryApps> cacheFeatured,
                    ArrayList<CategoryApps> featuredCategoryList, ArrayList<App> allApps) {
                
                // The failure toast shows only for an actual error result; a null result shows
                // nothing.
                if (result != null && !result.hasNoError()) {
                    Toast.makeText(DrmServeService.this, "网络不给力，刷新失败", Toast.LENGTH_LONG).show();
                }
            }
        });

        categoryAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
