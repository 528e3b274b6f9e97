/*
 * Lists the articles for one hot tag passed in the "tag" extra and loads them page by page into a
 * LoadMoreListView. Each request sends the tag and, as startIndex, the number of items already in
 * the adapter, so the adapter's list serves as the paging cursor. onSuccess parses the payload's
 * items, marks each with the tag and its type, and appends them. Load-more is turned off when the
 * server reports no next page or returns no items. Tapping a row opens that item in
 * ArticleDetailActivity.
 */
package cn.fenvetix.pregnancytracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.adapter.ArticlesAdapter;
import cn.fenvetix.pregnancytracker.bean.ArticlesItem;
import cn.fenvetix.pregnancytracker.http.HttpReqClient;
import cn.fenvetix.pregnancytracker.http.HttpResult;
import cn.fenvetix.pregnancytracker.intrface.IHttpResult;
import cn.fenvetix.pregnancytracker.util.ArticleTypeUtil;
import cn.fenvetix.pregnancytracker.util.StringUtil;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;
import cn.fenvetix.pregnancytracker.view.LoadMoreListView;
import cn.fenvetix.pregnancytracker.view.LoadMoreListView.ILoadMoreListViewListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends BaseActivity implements IHttpResult,
		OnItemClickListener, ILoadMoreListViewListener {
	
	/**
	 * Intent extra key holding the tag whose articles are listed.
	 */
	public static final String KEY_TAG = "tag";

	private LoadMoreListView mLoadMoreListView;
	private ArticlesAdapter mArticlesAdapter;

	private String mTag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.article_list);
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// TRACK ENTRY
		TrackingHelper.getInstance().trackOmniturePageView("Hot Tag Article List Page");
		TrackingHelper.getInstance().comscoreEnterForeground();
		TrackingHelper.getInstance().trackStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// TRACK EXIT
		TrackingHelper.getInstance().comscoreExitForeground();
		TrackingHelper.getInstance().trackStopSession(this);
	}

	private void init() {
		mArticlesAdapter = new ArticlesAdapter(this);
		mLoadMoreListView = (LoadMoreListView) findViewById(R.id.load_more_list);
		mLoadMoreListView.setAdapter(mArticlesAdapter);
		mLoadMoreListView.setLoadMoreListViewListener(this);
		mLoadMoreListView.setPullLoadEnable(true);
		// The list stays invisible until addData receives the first batch.
		mLoadMoreListView.setVisibility(View.INVISIBLE);
		mLoadMoreListView.setOnItemClickListener(this);
		getArticleList(true);
	}

	@Override
	public void onSuccess(HttpResult httpResult) {
		mLoadMoreListView.stopLoadMore();
		String result = httpResult.getResult();
		log.d(result);
		paserArticles(result);
	}

	@Override
	public void onFailed() {
		mLoadMoreListView.stopLoadMore();
		// With items already shown, a toast keeps them on screen; with none, the full error view
		// with retry is shown.
		if (mArticlesAdapter.listArticles.size() > 0) {
			toast.show(R.string.net_error);
		} else {
			showErrorView();
		}
	}

	private void getArticleList(boolean show) {
		// The tag is read again on every call; a missing or blank tag sends no request, so the
		// list never appears.
		mTag = getIntent().getStringExtra(KEY_TAG);
		if (StringUtil.isEmptyAndBlank(mTag)) {
			return;
		}
		setPageTitle(mTag);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("hotTag", mTag);
		// startIndex is the count already loaded, so with 20 items listed the next request asks
		// from index 20.
		params.put("startIndex", mArticlesAdapter.listArticles.size() + "");
		log.e("---> startIndex = " + mArticlesAdapter.listArticles.size() + "");
		// show is true only for the first load, or for a reload while the list is still empty.
		new HttpReqClient(this).request(Constants.GET_TAG_DETAIL, params, HttpReqClient.HTTP_METHOD_GET,
				show, true, this);
	}

	private void paserArticles(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// getJSONObject and getJSONArray throw when payload or items is missing, which routes
			// to onFailed.
			JSONArray ja = json.getJSONObject("payload").getJSONArray("items");
			List<ArticlesItem> articles = new Gson().fromJson(ja.toString(),
					new TypeToken<List<ArticlesItem>>() {
					}.getType());
			if (articles != null && !articles.isEmpty()) {
				addData(articles);
				boolean hasNextPage = json.optJSONObject("payload")
						.optJSONObject("paginationResults")
						.optBoolean("hasNextPage");
				// A false hasNextPage stops further load-more requests.
				if (!hasNextPage) {
					mLoadMoreListView.setPullLoadEnable(false);
				}
				log.e("---> paginationResults = "
						+ json.optJSONObject("payload")
								.optJSONObject("paginationResults").toString());
			} else {
				// An empty or null page also ends paging.
				mLoadMoreListView.setPullLoadEnable(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailed();
		}
	}

	private void addData(List<ArticlesItem> articles) {
		ArticleTypeUtil at = new ArticleTypeUtil();
		for (ArticlesItem ai : articles) {
			ai.setTag(mTag);
			// The content type is trimmed before lookup; each item gets its type name and type
			// index, plus the tag.
			ai.setContentTypeName(at.getType(ai.getContentType().trim()));
			ai.setContentTypeIndex(at.getTypeIndex(ai.getContentType().trim()));
			mArticlesAdapter.listArticles.add(ai);
		}
		mLoadMoreListView.setVisibility(View.VISIBLE);
		mArticlesAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		getArticleList(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ArticleDetailActivity.class);
		Bundle extras = new Bundle();
		// The tapped item is passed whole as a Serializable under "ArticlesItem".
		extras.putSerializable("ArticlesItem",
				mArticlesAdapter.listArticles.get(position));
		intent.putExtras(extras);
		nextPage(intent);
	}

	@Override
	protected void reload() {
		// The loading indicator is shown only when nothing is listed yet.
		boolean showLoading = mArticlesAdapter.listArticles.size() < 1;
		hideErrorView();
		getArticleList(showLoading);	
	}

}
