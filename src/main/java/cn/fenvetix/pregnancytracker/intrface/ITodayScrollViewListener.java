/*
 * Callback pair for keeping a gallery and a view pager in step by index.
 */
package cn.fenvetix.pregnancytracker.intrface;

public interface ITodayScrollViewListener {
	void updateGallery(int currentViewPageIndex);

	void updateViewPage(int position);
}
