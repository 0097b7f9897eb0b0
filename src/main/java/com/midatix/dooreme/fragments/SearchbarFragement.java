/*
 * Runs a search bar with live suggestions, speech input, a horizontal history strip and a dropdown
 * menu, and reports searches to a SearchListener. onCreate builds the recognizer dialog, and
 * onCreateView binds the views, attaches the shared listeners and builds the history adapter and
 * the popup. Each text change starts a SearchKeyApiTask whose result replaces the adapter on
 * searchEt. cancelSearchTask stops the pending task and empties the suggestions; it runs before
 * each search, in setQuery and in onDestroyView. A submit adds the query to AppData.historyList
 * and calls onSearch with fromHistory false, while a tapped history row passes true.
 */
package com.midatix.dooreme.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.R;
import com.midatix.dooreme.adapter.HistoryLvAdapter;
import com.midatix.dooreme.history.History;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.service.DataManager;
import com.midatix.dooreme.utils.SearchKeyApiTask;
import com.midatix.dooreme.utils.SearchKeyApiTask.SearchKeyListener;

import java.util.ArrayList;

import will.utils.AndroidUtils;
import will.widget.HorizontalListView;
import will.widget.InstantAutoComplete;

public class SearchbarFragement extends Fragment {

	/**
	 * Once suppressSearch sets this flag, nothing clears it, so showHistory does nothing for the
	 * rest of this fragment instance.
	 */
	private boolean searchSuppressed;
	public void suppressSearch() {
		searchSuppressed = true;
	}
	
	public interface SearchListener {
		/**
		 * fromHistory is true only for a tapped history row; the search buttons and the keyboard
		 * action pass false.
		 */
		void onSearch(String query, boolean fromHistory);
		void onSearchFocusChanged(boolean hasFocus);
	}

	ImageButton menuBtn;
	ImageButton recBtn;
	Button searchBtn;
	Button searchBtn2;
	InstantAutoComplete searchEt;
	Button searchEtClearBtn;
	HorizontalListView historyLv;
	Button gotoBaiduTv;
	ImageButton gotoBaiduBtn;
	LinearLayout container;
	LinearLayout toolLayout;
	ImageButton scanBtn;
	
	PopupWindow popupWindow;
	
	HistoryLvAdapter historyAdapter;
	
	SearchListener searchListener;
	
	public void setGotoBaiduVisibility(int visibility) {
		gotoBaiduTv.setVisibility(visibility);
		gotoBaiduBtn.setVisibility(visibility);
	}
	
	public void setSearchListener(SearchListener l) {
		searchListener = l;
	}
	
	/**
	 * Collects partial speech results from onResult; recBtn empties it before each new session and
	 * onEnd reads it once.
	 */
	StringBuilder recognizedText = new StringBuilder();
	
	USCRecognizerDialog recognizerDialog;
	
	/**
	 * query must be non-null because its length sets the cursor at the end. setText fires
	 * textWatcher, which starts a suggestion task; the trailing cancelSearchTask cancels that task
	 * and clears suggestions, so a query set from code shows no dropdown and starts no search.
	 */
	public void setQuery(String query) {
		searchEt.setText(query);
		Editable et = searchEt.getText();
		if (et instanceof Spannable) {
			Selection.setSelection((Spannable) et, query.length());
		}
		cancelSearchTask();
	}
	
	public void showMenuButton(boolean show) {
		menuBtn.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recognizerDialog = new USCRecognizerDialog(getActivity(), AppData.appKey);
		recognizerDialog.setListener(new USCRecognizerDialogListener() {
			// An error or empty collected text changes nothing. Otherwise every 。 is removed, the
			// text is logged through History.sendMicLog and put in the field with setQuery.
			public void onEnd(USCError error) {
				if (error == null) {
					if (recognizedText.length() > 0) {
						String recognizedStr = recognizedText.toString().replace("。", "");
						History.sendMicLog(recognizedStr, true);
						setQuery(recognizedStr);
					}
				}
			}
			
			public void onResult(String data, boolean arg1) {
				// Partial results are appended in arrival order; the boolean is ignored.
				recognizedText.append(data);
			}
		});
	}

	public void scan() {
		AppController.openCaptureActivity(getActivity(), true);
	}
	
	public void requestSearchFocus() {
		searchEt.requestFocus();
	}
	
	/**
	 * An empty AppData.historyList hides both toolLayout and the strip. The adapter data is
	 * refreshed only when the strip goes from GONE to VISIBLE, so a strip that is already visible
	 * keeps its earlier list.
	 */
	public void showHistory() {
		if (searchSuppressed) {
			return;
		}
		toolLayout.setVisibility(View.VISIBLE);
		if (AppData.historyList.size() == 0) {
			toolLayout.setVisibility(View.GONE);
			historyLv.setVisibility(View.GONE);
		} else {
			if (historyLv.getVisibility() == View.GONE) {
				historyLv.setVisibility(View.VISIBLE);
				if (historyLv.getVisibility() == View.VISIBLE) {
					ArrayList<String> historyFooterList = new ArrayList<>(AppData.historyList);
					// The two fixed labels become the last two rows, which
					// historyItemClickListener reads as clear history and cancel.
					historyFooterList.add("清除历史");
					historyFooterList.add("取消");
					historyAdapter.setData(historyFooterList);
				}
			}
		}
	}
	
	private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			toolLayout.setVisibility(View.GONE);
			// Rows are counted from the end: if getCount is 5, position 4 cancels, position 3
			// clears the history and positions 0 to 2 search.
			if (position == historyAdapter.getCount() - 1) {
				// cancel
			} else if (position == historyAdapter.getCount() - 2) {
				// clear history
				AppData.historyList.clear();
				AppController.clearSearchHistory();
			} else {
				if (position >= 0) {
					// search history
					cancelSearchTask();
					if (searchListener != null) {
						String history = (String) historyAdapter.getItem(position);
						searchListener.onSearch(history, true);
					}
				}
			}
		}
	};
	
	/**
	 * One listener serves recBtn, both search buttons, the clear button and searchEt, and tells
	 * them apart by identity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (recBtn == v) {
				if (recognizedText.length() > 0) {
					recognizedText.delete(0, recognizedText.length());
				}
				recognizerDialog.show();
			} else if (searchBtn == v || searchBtn2 == v) {
				cancelSearchTask();
				toolLayout.setVisibility(View.GONE);
				// Empty text submits nothing, but the suggestions are still cancelled and
				// toolLayout is still hidden.
				if (searchEt.getText() != null && searchEt.getText().length() > 0) {
					String query = searchEt.getText().toString();
					AppController.addSearchHistory(AppData.historyList, query);
					historyAdapter.notifyDataSetChanged();
					if (searchListener != null) {
						searchListener.onSearch(query, false);
					}
				}
			} else if (searchEtClearBtn == v) {
				if (searchEt.getText() != null && searchEt.getText().length() > 0) {
					// Emptying the field runs the empty branch of textWatcher, which hides the
					// clear button and searchBtn2 and drops suggestions.
					searchEt.setText("");
				}
			} else if (searchEt == v) {
				showHistory();
			}
		}
	};

	SearchKeyApiTask searchKeyTask;
	long lastEditorActionTime;
	
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			// ignore repeated editor actions within one second
			if (System.currentTimeMillis() - lastEditorActionTime > 1000) {
				cancelSearchTask();
				toolLayout.setVisibility(View.GONE);
				if (searchEt.getText() != null && searchEt.getText().length() > 0) {
					String query = searchEt.getText().toString();
					AppController.addSearchHistory(AppData.historyList, query);
					historyAdapter.notifyDataSetChanged();
					if (searchListener != null) {
						searchListener.onSearch(query, false);
					}
				}
			}
			// The timestamp is updated even for ignored actions. After an accepted action, further
			// actions at +900 ms and +1800 ms are both dropped, because each one is measured from
			// the action just before it.
			lastEditorActionTime = System.currentTimeMillis();
			return false;
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Whitespace-only text shows the buttons but neither starts nor cancels a task.
			if (s != null && s.length() > 0) {
				searchEtClearBtn.setVisibility(View.VISIBLE);
				searchBtn2.setVisibility(View.VISIBLE);
				boolean hasChines = false;
				if (!hasChines && !AndroidUtils.isBlank(s.toString())) {
	        		cancelSearchTask();
		        	// Tasks run on the thread pool. cancelSearchTask, called before each new task,
		        	// cancels the previous one if it has not finished.
		        	searchKeyTask = (SearchKeyApiTask) new SearchKeyApiTask(new SearchKeyListener() {
		        		@Override
		        		public void start() {
		        		}
		        		@Override
		        		public void done(ApiResult apiResult, String[] suggestions) {
		        			ArrayAdapter<String> suggestionArrayAdapter = null;
		        			// If the field was emptied after the task started, its suggestions are
		        			// discarded and an empty adapter is set instead.
		        			if (AndroidUtils.isInputEmpty(searchEt)) {
		        				suggestionArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.instant_suggestion_item, new String[0]);
		        			} else {
		        				suggestionArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.instant_suggestion_item, suggestions);
		        			}
	        				searchEt.setAdapter(suggestionArrayAdapter);
	        				suggestionArrayAdapter.notifyDataSetChanged();
		        		}
		        	}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s.toString());
				}
			} else {
				// INVISIBLE keeps the clear button's space in the layout, while GONE on searchBtn2
				// releases its space.
				searchEtClearBtn.setVisibility(View.INVISIBLE);
				searchBtn2.setVisibility(View.GONE);
				cancelSearchTask();
				clearSuggestions();
			}
		}
	};
	
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (searchListener != null) {
				searchListener.onSearchFocusChanged(hasFocus);
			}
			if (hasFocus) {
				showHistory();
			}
		}
	};
	
	public void showMenu() {
		// Shows the popup below menuBtn, shifted down by the top offset of menuBtn within its
		// parent.
		popupWindow.showAsDropDown(menuBtn, 0, menuBtn.getTop());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_searchbar, container, false);
		// Must come before the wiring below, because every bound field is null until injection.
		ButterKnife.inject(this, v);

		recBtn.setOnClickListener(clickListener);
		searchBtn.setOnClickListener(clickListener);
		searchBtn2.setOnClickListener(clickListener);
		searchEtClearBtn.setOnClickListener(clickListener);
		searchEt.addTextChangedListener(textWatcher);
		searchEt.setOnEditorActionListener(editorActionListener);
		searchEt.setOnFocusChangeListener(focusChangeListener);
		searchEt.setOnClickListener(clickListener);
		
		historyAdapter = new HistoryLvAdapter(getActivity());
		historyLv.setAdapter(historyAdapter);
		historyLv.setOnItemClickListener(historyItemClickListener);
		// Seeds the strip with the current history and the two footer rows, so row positions match
		// historyItemClickListener from the start.
		ArrayList<String> historyFooterList = new ArrayList<>(AppData.historyList);
		historyFooterList.add("清除历史");
		historyFooterList.add("取消");
		historyAdapter.setData(historyFooterList);
		if (!AndroidUtils.hasCamera(getActivity())) {
			scanBtn.setVisibility(View.GONE);
		}
		
		View menuLayout = getActivity().getLayoutInflater().inflate(R.layout.activity_menu, null);
		TextView menu_item_setting = (TextView) menuLayout.findViewById(R.id.menu_item_settings);
		TextView menu_item_exit = (TextView) menuLayout.findViewById(R.id.menu_item_exit);
		menu_item_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppController.openSettings(getActivity());
				popupWindow.dismiss();
			}
		});
		menu_item_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// As task root, exit cancels the DataManager updates, finishes and calls killApp;
				// otherwise it finishes with result code 1 for the caller.
				if (getActivity().isTaskRoot()) {
					DataManager.getInstance().cancelUpdates(getActivity());
					getActivity().finish();
					getActivity().getApplicationContext();
					AppController.killApp();
				} else {
					getActivity().setResult(1);
					getActivity().finish();
				}
			}
		});
		// The last argument makes the popup focusable. Outside-touchable together with a
		// background drawable lets a touch outside the popup dismiss it.
		popupWindow = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
    	popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    	popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override public void onDismiss() {
			}
		});
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs while searchEt is still bound, which clearSuggestions inside cancelSearchTask
		// needs.
		cancelSearchTask();
	}

	/**
	 * Cancels an unfinished task and calls unregisterListener even on a finished one, then empties
	 * suggestions. searchEt must still be bound.
	 */
	public void cancelSearchTask() {
		if (searchKeyTask != null && searchKeyTask.getStatus() != AsyncTask.Status.FINISHED) {
    		searchKeyTask.cancel(true);
    	}
		if (searchKeyTask != null) {
			searchKeyTask.unregisterListener();
		}
		clearSuggestions();
	}
	
	void clearSuggestions() {
		// Needs an attached activity, since getActivity supplies the adapter's context.
		ArrayAdapter<String> suggestionArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.instant_suggestion_item, new String[0]);
		searchEt.setAdapter(suggestionArrayAdapter);
		suggestionArrayAdapter.notifyDataSetChanged();
	}

}
