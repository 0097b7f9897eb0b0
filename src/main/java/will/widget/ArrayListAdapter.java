package will.widget;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Base of the app's adapters: a list of items shown by an Activity's views. Subclasses read the
 * fields mContext/mList or activity/list; both pairs hold the same objects. The
 * setX/getX names that screens call hand on to setList/getList, so subclass overrides run.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	protected Activity mContext;
	protected Activity activity;
	protected ArrayList<T> mList;
	protected ArrayList<T> list;
	private ListView listView;

	public ArrayListAdapter(Activity context) {
		this.mContext = context;
		this.activity = context;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(ArrayList<T> list) {
		this.mList = list;
		this.list = list;
		notifyDataSetChanged();
	}

	public ArrayList<T> getList() {
		return mList;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public ListView getListView() {
		return listView;
	}

	public void setData(ArrayList<T> list) {
		setList(list);
	}

	public ArrayList<T> getData() {
		return getList();
	}

	public void setItems(ArrayList<T> list) {
		setList(list);
	}

	public ArrayList<T> getItems() {
		return getList();
	}

	public void setCategories(ArrayList<T> list) {
		setList(list);
	}

	public ArrayList<T> getCategories() {
		return getList();
	}

	public void setApps(ArrayList<T> list) {
		setList(list);
	}

	public ArrayList<T> getApps() {
		return getList();
	}
}
