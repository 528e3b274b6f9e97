/*
 * Lists views built elsewhere, one row per entry of listTagsView, in list order.
 */
package cn.fenvetix.pregnancytracker.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists ready-made rows, one a tag group.
 */
public class TagsAdapter extends BaseAdapter {
	public List<View> listTagsView = new ArrayList<View>();

	@Override
	public int getCount() {
		return listTagsView.size();
	}

	@Override
	public Object getItem(int position) {
		return listTagsView.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each position always returns its own stored view and rows are
		// never recycled.
		return listTagsView.get(position);
	}
}
