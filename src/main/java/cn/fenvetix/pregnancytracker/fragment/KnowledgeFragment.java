/*
 * Loads groups of tags from GET_TAGS_URL and shows each group as a row: a title plus a flowing
 * layout of clickable tag labels. Tapping a label logs a tracking event and opens
 * ArticleListActivity with that tag. The request is sent from init, and again from reload after
 * the error view is hidden. An empty reply, a reply that parses to no groups, or a failed request
 * shows the error view. Tracking sessions follow onResume and onPause.
 */
package cn.fenvetix.pregnancytracker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.activity.ArticleListActivity;
import cn.fenvetix.pregnancytracker.adapter.TagsAdapter;
import cn.fenvetix.pregnancytracker.bean.Tags;
import cn.fenvetix.pregnancytracker.http.HttpReqClient;
import cn.fenvetix.pregnancytracker.http.HttpResult;
import cn.fenvetix.pregnancytracker.intrface.IHttpResult;
import cn.fenvetix.pregnancytracker.util.PaserTags;
import cn.fenvetix.pregnancytracker.util.StringUtil;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;
import cn.fenvetix.pregnancytracker.widget.AutoNextLayout;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class KnowledgeFragment extends BaseFragment implements IHttpResult {

	private ListView listView;
	/**
	 * Set in onAttach; init uses it for the HTTP client and inflaterItemView uses it to inflate
	 * rows, so both need the fragment attached.
	 */
	private Activity activity;
	private TagsAdapter mTagsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		init(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		TrackingHelper.getInstance().comscoreEnterForeground();
		TrackingHelper.getInstance().trackStartSession(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		TrackingHelper.getInstance().comscoreExitForeground();
		TrackingHelper.getInstance().trackStopSession(getActivity());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	private void init(View v) {
		// The header is hidden, and the knowledge layout is added into the base view before the
		// list is looked up in it.
		hideHeader();
		addView(R.layout.knowledge);
		mTagsAdapter = new TagsAdapter();
		listView = (ListView) v.findViewById(R.id.list_tags);
		listView.setAdapter(mTagsAdapter);
		log.e(Constants.GET_TAGS_URL);
		// This fragment is passed as the IHttpResult, so the reply arrives in onSuccess or
		// onFailed below.
		new HttpReqClient(activity).request(Constants.GET_TAGS_URL, null,
				HttpReqClient.HTTP_METHOD_GET, true, this);
	}

	@Override
	public void onSuccess(HttpResult httpResult) {
		String result = httpResult.getResult();
		// An empty or blank reply gets a network-error toast plus the error view; a reply that
		// parses to null or an empty list gets only the error view.
		if (StringUtil.isEmptyAndBlank(result)) {
			toast.show(R.string.net_error);
			showErrorView();
		} else {
			List<Tags> tags = new PaserTags().paser(result);
			if (tags != null && tags.size() >= 1) {
				inflaterItemView(tags);
			} else
				showErrorView();
		}
	}

	@Override
	public void onFailed() {
		showErrorView();
	}

	/**
	 * Builds one row per group and appends it to the adapter's listTagsView after any rows already
	 * there, then notifies the adapter once.
	 */
	private void inflaterItemView(List<Tags> tagsList) {
		for (Tags tag : tagsList) {
			View view = activity.getLayoutInflater().inflate(
					R.layout.tags_item, null);
			AutoNextLayout anlView = (AutoNextLayout) view
					.findViewById(R.id.next_layout);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(tag.getLabel());
			// The group's tags string is split on "-", so "a-b-c" gives three labels; an empty
			// string gives one empty label.
			String[] tagsArray = tag.getTags().split("-");
			for (String tagName : tagsArray) {
				TextView tv = (TextView) activity.getLayoutInflater().inflate(
						R.layout.tag, null);
				tv.setText(tagName);
				tv.setClickable(true);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TextView tv = (TextView) v;
						// The tag is read back from the label text and trimmed, so surrounding
						// whitespace is not passed on.
						String tag = tv.getText().toString().trim();
						goArticleList(tag);
					}
				});
				anlView.addView(tv);
			}
			mTagsAdapter.listTagsView.add(view);
		}
		mTagsAdapter.notifyDataSetChanged();
	}

	private void goArticleList(String tag) {

		// For tracking
		Map<String, String> params = new Hashtable<String, String>();
		params.put(TrackingHelper.OmnitureContextDataKeys.EVENTNAME.value(), "Hot Tag Click");
		TrackingHelper.getInstance().trackEvent("click", params);

		Intent intent = new Intent(getActivity(), ArticleListActivity.class);
		intent.putExtra(ArticleListActivity.KEY_TAG, tag);
		// The tag travels to ArticleListActivity under ArticleListActivity.KEY_TAG.
		nextPage(intent);
	}

	@Override
	protected void reload() {
		// The error view is hidden before the request is sent again; rows from an earlier success
		// stay in the adapter.
		hideErrorView();
		new HttpReqClient(activity).request(Constants.GET_TAGS_URL, null,
				HttpReqClient.HTTP_METHOD_GET, true, this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
