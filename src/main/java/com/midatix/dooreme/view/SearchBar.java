/*
 * Drives a search row built from a layout: a text field with an instant dropdown of remote keyword
 * suggestions, search and clear buttons, location and category buttons, and a horizontal strip of
 * past queries. Each text change starts a SearchKeyApiTask that replaces the one before, and its
 * results fill the field's dropdown. Submitting by button or keyboard action records the query in
 * the shared AppData.historyQuerys list and passes it to the SearchListener. The history strip
 * shows that shared list followed by two fixed entries: clear history, then cancel. The view must
 * be inflated with an Activity as its context.
 */
package com.midatix.dooreme.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.R;
import com.midatix.dooreme.adapter.HistoryLvAdapter;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.utils.SearchKeyApiTask;

import java.util.ArrayList;

import will.utils.AndroidUtils;
import will.widget.HorizontalListView;
import will.widget.InstantAutoComplete;

@SuppressLint("NewApi")
public class SearchBar extends LinearLayout {

	/**
	 * Used for adapters and AppController calls and cast to Activity in several places, so the
	 * view works only inside an Activity.
	 */
	private Context mContext;
	/**
	 * May be null; every callback checks it before use.
	 */
	private SearchListener listener;

	private InstantAutoComplete searchEt;
	private Button searchBtn;
	private Button searchEtClearBtn;
	private HorizontalListView historyLv;
	private HistoryLvAdapter historyLvAdapter;
	private ImageButton locationBtn;
	private ImageButton categoryBtn;
	/**
	 * The latest suggestion lookup, or null before the first keystroke. It is replaced by each new
	 * lookup and stopped on submit, clear, setEditText and detach.
	 */
	private SearchKeyApiTask searchKeyApiTask;

	public SearchBar(Context context) {
		super(context);
		this.mContext = context;
	}

	public SearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * Child views are looked up here, not in the constructors, because they exist only after
	 * inflation. One shared clickListener tells its sources apart by identity.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		searchEt = (InstantAutoComplete) findViewById(R.id.searchEt);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchEtClearBtn = (Button) findViewById(R.id.searchEtClearBtn);
		locationBtn = (ImageButton) findViewById(R.id.locationBtn);
		categoryBtn = (ImageButton) findViewById(R.id.categoryBtn);

		searchBtn.setOnClickListener(clickListener);
		searchEtClearBtn.setOnClickListener(clickListener);
		locationBtn.setOnClickListener(clickListener);
		categoryBtn.setOnClickListener(clickListener);
		searchEt.addTextChangedListener(watcher);
		searchEt.setOnEditorActionListener(searchEtActionListener);
		searchEt.setOnFocusChangeListener(searchEtFocusListener);
		// A tap on the field while it already has focus still shows history; the focus listener
		// alone would not fire, because focus does not change.
		searchEt.setOnClickListener(clickListener);

		historyLv = (HorizontalListView) findViewById(R.id.historyLv);
		// This cast throws if the context is not an Activity.
		historyLvAdapter = new HistoryLvAdapter((Activity) mContext);
		historyLv.setAdapter(historyLvAdapter);
		historyLv.setOnItemClickListener(historyClickListener);
	}

	/**
	 * Positions follow the list built by showHistoryLv. With three saved queries the count is 5:
	 * positions 0 to 2 search those queries, 3 clears all history and 4 only cancels. The strip
	 * hides on every tap.
	 */
	private AdapterView.OnItemClickListener historyClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			historyLv.setVisibility(View.GONE);
			if (position == historyLvAdapter.getCount() - 1) {
				// "cancel" item: only hides the list
			} else if (position == historyLvAdapter.getCount() - 2) {
				// The in-memory list is emptied here and AppController clears its own copy. The
				// next showHistoryLv then finds size 0 and keeps the strip hidden.
				AppData.historyQuerys.clear();
				AppController.clearHistory();
			} else if (position >= 0) {
				// Cancels any pending lookup and empties the dropdown before the history query is
				// searched.
				stopSearchKeyApiTask();
				if (listener != null) {
					// History searches pass true, and this path does not add the query to history
					// again, unlike startSearchInput.
					listener.onStartSearch((String) historyLvAdapter.getItem(position), true);
				}
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (searchBtn == v) {
				startSearchInput();
			} else if (searchEtClearBtn == v) {
				// The text is reset only when there is some. Setting "" fires the watcher, which
				// hides this button, stops the lookup and empties the dropdown.
				if (searchEt.getText() != null && searchEt.getText().length() > 0) {
					searchEt.setText("");
				}
			} else if (locationBtn == v) {
				AppController.locationInfo((Activity) mContext, true);
			} else if (categoryBtn == v) {
				AppController.category((Activity) mContext, true);
			} else if (searchEt == v) {
				showHistoryLv();
			}
		}
	};

	private TextView.OnEditorActionListener searchEtActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Any editor action submits, not only the search action. Returning false lets the
			// field's default action handling still run.
			startSearchInput();
			return false;
		}
	};

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Whitespace-only text shows the clear button but starts no lookup, because
			// isEmptyText ignores spaces. For example, "  " makes the button visible and sends no
			// request.
			if (s != null && s.length() > 0) {
				searchEtClearBtn.setVisibility(VISIBLE);
				if (!AndroidUtils.isEmptyText(s.toString())) {
					// Each change restarts the lookup, so typing "abc" starts three tasks and only
					// the last one stays live.
					startSearchKeyApiTask(s.toString());
				}
			} else {
				searchEtClearBtn.setVisibility(INVISIBLE);
				stopSearchKeyApiTask();
				clearEditDropDown();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	private View.OnFocusChangeListener searchEtFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The listener is told first; history is then shown only on gaining focus. Losing
			// focus does not hide the strip.
			if (listener != null) {
				listener.onEditViewFocusChange(hasFocus);
			}
			if (hasFocus) {
				showHistoryLv();
			}
		}
	};

	public void setSearchListener(SearchListener listener) {
		this.listener = listener;
	}

	/**
	 * text must not be null, since its length is read. The caret is moved to the end of the new
	 * text.
	 */
	public void setEditText(String text) {
		searchEt.setText(text);
		CharSequence ctext = searchEt.getText();
		if (ctext instanceof Spannable) {
			Spannable spanText = (Spannable) ctext;
			Selection.setSelection(spanText, text.length());
		}
		// setText fires the watcher, which starts a lookup for the new text. This call cancels
		// that lookup and empties the dropdown, so text set from code brings up no suggestions.
		stopSearchKeyApiTask();
	}

	public void setLocationBtnUnable() {
		locationBtn.setEnabled(false);
	}

	public void setCategoryBtnUnable() {
		categoryBtn.setEnabled(false);
	}

	public void hideHistoryLv() {
		historyLv.setVisibility(View.GONE);
	}

	/**
	 * The list is rebuilt only when the strip goes from GONE to visible; a strip that is already
	 * visible is left as it is. Empty history always hides it.
	 */
	public void showHistoryLv() {
		if (AppData.historyQuerys.size() == 0) {
			historyLv.setVisibility(View.GONE);
		} else if (historyLv.getVisibility() == View.GONE) {
			historyLv.setVisibility(View.VISIBLE);
			if (historyLv.getVisibility() == View.VISIBLE) {
				// A copy, so the two appended entries never enter the shared history list.
				ArrayList<String> showStrs = new ArrayList<String>(AppData.historyQuerys);
				showStrs.add("清除历史");
				showStrs.add("取消");
				historyLvAdapter.setList(showStrs);
			}
		}
	}

	public interface SearchListener {
		public void onStartSearch(String text, boolean fromHistory);

		public void onEditViewFocusChange(boolean focus);
	}

	/**
	 * Stops lookups and hides history first. An empty field then ends here with no search.
	 * Whitespace-only text is submitted, unlike in the watcher.
	 */
	private void startSearchInput() {
		stopSearchKeyApiTask();

		historyLv.setVisibility(View.GONE);

		if (searchEt.getText() != null && searchEt.getText().length() > 0) {
			String query = searchEt.getText().toString();

			AppController.addHistory(AppData.historyQuerys, query);
			historyLvAdapter.notifyDataSetChanged();

			if (listener != null) {
				listener.onStartSearch(query, false);
			}
		}
	}

	/**
	 * Installs a new empty adapter rather than changing the old one, which replaces whatever
	 * suggestions the field had.
	 */
	private void clearEditDropDown() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.simple_dropdown_item_1line,
				new String[0]);
		searchEt.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Can be called any number of times; with no task it only empties the dropdown.
	 */
	public void stopSearchKeyApiTask() {
		if (searchKeyApiTask != null && searchKeyApiTask.getStatus() != AsyncTask.Status.FINISHED) {
			searchKeyApiTask.cancel(true);
		}

		// unregisterListener is called on the previous task even when it has already finished.
		if (searchKeyApiTask != null) {
			searchKeyApiTask.unregisterListener();
		}
		clearEditDropDown();
	}

	private void startSearchKeyApiTask(String input) {
		// Stopping first keeps at most one lookup from this view in progress.
		this.stopSearchKeyApiTask();
		this.searchKeyApiTask = (SearchKeyApiTask) new SearchKeyApiTask(new SearchKeyApiTask.SearchKeyListener() {
			@Override
			public void start() {
			}

			@Override
			public void done(ApiResult apiResult, String[] results) {
				// The field is checked again when results arrive. If it was cleared in the
				// meantime, an empty list is installed so no stale suggestions appear.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.simple_dropdown_item_1line,
						AndroidUtils.isEmptyEditText(searchEt) ? new String[0] : results);
				searchEt.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}).execute(input);
	}

	/**
	 * The list is rebuilt on every attach, so queries added to AppData while the view was away
	 * show up.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ArrayList<String> showStrs = new ArrayList<String>(AppData.historyQuerys);
		showStrs.add("清除历史");
		showStrs.add("取消");
		historyLvAdapter.setList(showStrs);

	}

	/**
	 * Stops the lookup so that no result is applied to a view that is off screen.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopSearchKeyApiTask();
	}
}
