/*
 * Shows the category list as a grid of coloured tiles that each start a category search, while a
 * search bar starts app searches. onCreate sizes one grid cell from the screen width, sets up the
 * grid and starts ReadCategoryTask. The task runs its load off the main thread and fills the
 * categories field. onPostExecute then builds the tiles with refreshCategoryView. The view flipper
 * shows child 0 while loading, child 1 on failure and child 2 once the tiles are built.
 */
package com.midatix.dooreme;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatix.dooreme.models.Category;
import com.midatix.dooreme.net.DooreMeApi;
import com.midatix.dooreme.utils.DefaultImg;
import com.midatix.dooreme.utils.UIUtils;
import com.midatix.dooreme.view.SearchBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import will.utils.AndroidUtils;
import will.widget.MyViewFlipper;

public class CategoryActivity extends BaseActivity {
	/**
	 * Stays null until a ReadCategoryTask succeeds, so refreshCategoryView must only run after
	 * that.
	 */
	private ArrayList<Category> categories;
	private MyViewFlipper vf;
	private ReadCategoryTask readCategoryTask;
	private GridLayout categoryGL;
	/**
	 * Side in pixels of one grid cell; every tile is a whole number of these cells wide and high.
	 */
	private int tileSize;
	private SearchBar searchBar;
	
	private final int 
			space = 0,
			nospace_left = 1,
			nospace_right = 2,
			icon_left = 0,
			icon_top = 1,
			SPACE = 4,
			cols = 20,
			rowsPerBlock = 2 * cols - 15;
	// each tile: {column span, row span, background color, icon position, spacing}
	private final int[][] tiles = {
			{8, 4, 0xfff0640e, icon_left, nospace_left},
			{12, 5, 0xffcb271c, icon_left, nospace_right},
			{8, 7, 0xffde814b, icon_top, nospace_left},
			{5, 6, 0xffd2912f, icon_top, space},
			{7, 6, 0xff66a941, icon_top, nospace_right},
			{4, 5, 0xffd12366, icon_top, nospace_left},
			{12, 3, 0xff258f10, icon_left, space},
			{4, 14, 0xff6fbce4, icon_top, nospace_right},
			{7, 7, 0xff7853ef, icon_top, space},
			{5, 7, 0xff34abd4, icon_top, space},
			{4, 5, 0xffef230d, icon_top, nospace_left},
			{16, 4, 0xffe8ab15, icon_left, nospace_left}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		// Integer division drops the remainder, for example 1080 / 20 = 54 px with nothing left
		// over, but 1000 / 20 = 50 and 1010 / 20 = 50 leaves 10 px unused at the right edge.
		tileSize = display.widthPixels / cols;
		
		searchBar = (SearchBar) findViewById(R.id.searchBar);
		searchBar.setSearchListener(searchListener);
		searchBar.setCategoryBtnUnable();
		vf = (MyViewFlipper) findViewById(R.id.vf);
		
		categoryGL = (GridLayout) findViewById(R.id.categoryGL);
		categoryGL.setColumnCount(cols);
		categoryGL.setPadding(0, 2, 0, 2);
		startReadCategoryTask();
	}
	
	/**
	 * Restarts the load from scratch; the running task is cancelled first by
	 * startReadCategoryTask.
	 */
	public void clickBtnRetry(View v){
		startReadCategoryTask();
	}
	
	private SearchBar.SearchListener searchListener = new SearchBar.SearchListener() {
		
		@Override
		public void onStartSearch(String key, boolean history) {
			AppController.search(CategoryActivity.this, AppController.SEARCH_APPS, key, false);
		}

		@Override
		public void onEditViewFocusChange(boolean hasFocus) {
		}
	};
	
	
	private void refreshCategoryView(){
		int tSize = tileSize;
		GridLayout categoryGL = this.categoryGL;
		// Rows come in blocks of rowsPerBlock (2 * 20 - 15 = 25) per full or partial run through tiles.
		// For example, 13 categories with 12 tile shapes make 2 blocks, so 50 rows. An empty list
		// gives 0 rows.
		categoryGL.setRowCount(rowsPerBlock * (categories.size() / tiles.length + (categories.size() % tiles.length > 0?1:0)));
		
		for (int i = 0; i < categories.size(); i++) {
			
			final Category category = categories.get(i);
			// Tile shapes repeat, so category 12 reuses shape 0 (8 by 4 cells), category 13 reuses
			// shape 1, and so on.
			final int index = i % tiles.length;
			
			final int colSpan = tiles[index][0];
			final int rowSpan = tiles[index][1];
			
			final int bgColor = tiles[index][2];
			final int iconPos = tiles[index][3];
			final int spc = tiles[index][4];
			
			// Integer.MIN_VALUE is GridLayout.UNDEFINED, so GridLayout places each tile in the
			// next free cells itself and only the spans are fixed here.
			GridLayout.LayoutParams params = new GridLayout.LayoutParams(
					GridLayout.spec(Integer.MIN_VALUE, rowSpan), 
					GridLayout.spec(Integer.MIN_VALUE, colSpan));
			// With 54 px cells, shape 0 becomes 8 * 54 = 432 px wide and 4 * 54 = 216 px high.
			params.width = colSpan * tSize;
			params.height = rowSpan * tSize;
			
			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(params);
			// Tiles marked nospace_left drop the left gap and nospace_right tiles drop the right
			// gap; every other tile gets SPACE px on all four sides.
			if (spc == nospace_left) {
				layout.setPadding(0, SPACE, SPACE, SPACE);
			} else if (spc == nospace_right) {
				layout.setPadding(SPACE, SPACE, 0, SPACE);
			} else {
				layout.setPadding(SPACE, SPACE, SPACE, SPACE);
			}
			LinearLayout inlayout = new LinearLayout(this);
			inlayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			inlayout.setBackgroundDrawable(UIUtils.getCategorybg(this, new int[]{bgColor, AndroidUtils.setColorAplha(bgColor, 127)})); //渐变背景
			inlayout.setGravity(Gravity.CENTER);
			inlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppController.search(CategoryActivity.this, AppController.SEARCH_CATEGORY, category.query, false);
				}
			});
			
			TextView categoryTv = new TextView(this);
			categoryTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			categoryTv.setGravity(Gravity.CENTER);
			categoryTv.setText(category.query);
			categoryTv.setTextColor(getResources().getColor(R.color.catetoryTextColor));
			// A result of -1 means there is no icon for this query, and the text is then shown
			// alone.
			int iconResId = DefaultImg.getIconImgResId(category.query);
			Drawable iconDrawable = iconResId == -1 ? null : getResources().getDrawable(iconResId);
			if (iconDrawable != null) {
				// setCompoundDrawables draws with the bounds set here, so the icon appears at a
				// quarter of its minimum size; without bounds it would not be sized.
				iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth() / 4, iconDrawable.getMinimumHeight() / 4);
			}
			categoryTv.setCompoundDrawables(iconPos == icon_left ? iconDrawable : null, 
					iconPos == icon_top ? iconDrawable : null, null, null);
			categoryTv.setCompoundDrawablePadding(5);
			inlayout.addView(categoryTv);
			
			
			
			layout.addView(inlayout);
			categoryGL.addView(layout);
		}
	}
	
	public void startReadCategoryTask(){
		// Cancels any unfinished task so that two loads never race to set categories.
		stopReadCategoryTask();
		readCategoryTask = (ReadCategoryTask) new ReadCategoryTask().execute();
	}
	
	public void stopReadCategoryTask(){
		if(readCategoryTask != null && readCategoryTask.getStatus() != AsyncTask.Status.FINISHED){
			readCategoryTask.cancel(true);
		}
	}

	private class ReadCategoryTask extends AsyncTask<Void, Integer, Boolean>{
    	private ArrayList<Category> tmpCategoriesGv, tmpCategoriesLv;
    	/**
    	 * Allows three fetch attempts with a 100 ms pause after each failure; every new task
    	 * starts again with three.
    	 */
    	private int tryTime = 3;
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		vf.setDisplayedChild(0);    		
    		tmpCategoriesLv = new ArrayList<Category>();
    		tmpCategoriesGv = new ArrayList<Category>();
    	}
    	
		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result = false;
			// cancel(true) interrupts the sleep below; the exception is printed, and the loop then
			// sees isCancelled and returns false.
			while(tryTime > 0 && !isCancelled()){
				HashMap<String, Category> allCategoryMap = new HashMap<String, Category>();
				if(AppData.categories == null){
					// Only fetches when no list is cached, so a list loaded earlier is reused
					// without a network call.
					AppData.categories = DooreMeApi.getCategory(allCategoryMap);
				}
				
				if(AppData.categories == null){
					tryTime--;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				
				// A list kept from an earlier visit has not filled the map yet.
				for (Category c : AppData.categories) {
					allCategoryMap.put(c.query, c);
				}
				ArrayList<Category> tmpCategories = new ArrayList<Category>(AppData.categories);
				ArrayList<String> savedCategoriesUsed = new ArrayList<String>();
				boolean savedCsUsed = AppController.loadCategories("categoriesUsed", savedCategoriesUsed);
				ArrayList<String> savedCategoriesRemoved = new ArrayList<String>();
				boolean savedCsRemoved = AppController.loadCategories("categoriesRemoved", savedCategoriesRemoved);
				
				// Keys listed as used come first, in saved order. A repeated key, or one also
				// listed as removed, is skipped because it was already taken out of the map.
				if(savedCsUsed){// 只有用户记录了使用过分类才读取
					if(savedCategoriesUsed.size() > 0) {
						for (int i = 0; i < savedCategoriesUsed.size(); i++) {
							String key = savedCategoriesUsed.get(i);
							if (allCategoryMap.containsKey(key)) {
								Category c = allCategoryMap.get(key);
								tmpCategoriesLv.add(c);
								tmpCategories.remove(c);
								allCategoryMap.remove(key);
							}
						}
					}
					if (savedCsRemoved && savedCategoriesRemoved.size() > 0) {
						for (int i = 0; i < savedCategoriesRemoved.size(); i++) {
							String key = savedCategoriesRemoved.get(i);
							if (allCategoryMap.containsKey(key)) {
								Category c = allCategoryMap.get(key);
								tmpCategoriesGv.add(c);
								tmpCategories.remove(c);
								allCategoryMap.remove(key);
							}
						}
					}
				} else {
					// Without saved usage, categories named in the defaultCategory resource go to
					// the shown list, in server order; the rest go to tmpCategoriesGv.
					String[] querys = getResources().getStringArray(R.array.defaultCategory);
					if(querys != null){
						HashSet<String> hashSet = new HashSet<String>(Arrays.asList(querys));
						for (int i = 0; i < tmpCategories.size(); i++) {
							if(hashSet.contains(tmpCategories.get(i).query)){
								tmpCategoriesLv.add(tmpCategories.get(i));
							} else {
								tmpCategoriesGv.add(tmpCategories.get(i));
							}
						}
					}
					// Clearing here means the loop below adds nothing in this branch.
					tmpCategories.clear();
				}
				
				// In the saved-usage branch, categories named in neither saved list are appended
				// after the used ones, so they stay on screen.
				if (tmpCategories.size() > 0) {
					for (Category c : tmpCategories) {
						tmpCategoriesLv.add(c);
					}
				}
					
				allCategoryMap.clear();
				tmpCategories.clear();
				// Only the Lv list becomes the tile list.
				CategoryActivity.this.categories = tmpCategoriesLv;
				result = true;
				break;
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// onPostExecute is not called for a cancelled task, so a cancelled load never touches
			// the grid or the flipper.
			if(result){
				refreshCategoryView();
				vf.setDisplayedChild(2);
			} else {
				vf.setDisplayedChild(1);
			}
		}
    }
}
