/*
 * The view registers itself as its own scroll listener. The loading flag keeps only one request in
 * flight, and stopLoadMore clears it when the page has arrived.
 */
package cn.fenvetix.pregnancytracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener for the next page when it is scrolled to its last row, once
 * until stopLoadMore, and never after setPullLoadEnable(false). It adds no header or footer row.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface ILoadMoreListViewListener {
		void onLoadMore();
	}

	private ILoadMoreListViewListener listener;
	/**
	 * False by default, so nothing loads until setPullLoadEnable(true) is called.
	 */
	private boolean pullLoadEnable;
	private boolean loading;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Setting another scroll listener later would replace this one and stop further loading.
		setOnScrollListener(this);
	}

	public void setLoadMoreListViewListener(ILoadMoreListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void stopLoadMore() {
		loading = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, with first visible row 10, 5 visible rows and 15 rows in total, 10+5 >= 15,
		// so the last row is showing and loading starts. An empty list never triggers a load, and
		// a short list that fits on screen triggers one at the first scroll callback.
		if (pullLoadEnable && !loading && listener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			listener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
