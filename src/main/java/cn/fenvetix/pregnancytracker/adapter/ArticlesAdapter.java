/*
 * Feeds a ListView from listArticles, one two-line platform row per ArticlesItem, with the title
 * on top and the content type name below. Callers fill the public list directly.
 */
package cn.fenvetix.pregnancytracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.bean.ArticlesItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One row an article: its title over its content type.
 */
public class ArticlesAdapter extends BaseAdapter {
	/**
	 * getCount and getView read this list every time, so a change appears when the list view next
	 * redraws.
	 */
	public List<ArticlesItem> listArticles = new ArrayList<ArticlesItem>();
	private final LayoutInflater inflater;

	public ArticlesAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listArticles.size();
	}

	@Override
	public Object getItem(int position) {
		return listArticles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an item's id shifts when items are added or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its two texts are replaced below.
		View view = convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		ArticlesItem item = listArticles.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
		((TextView) view.findViewById(android.R.id.text2)).setText(item.getContentTypeName());
		return view;
	}
}
