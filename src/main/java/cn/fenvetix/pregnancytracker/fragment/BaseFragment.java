/*
 * Supplies a shared fragment shell whose onCreateView inflates a base layout with a header (a back
 * button hidden at start and a title) and a FrameLayout content area, into which subclasses put
 * their own views through addView. An error view is inflated on first use and layered into the
 * same area, and its reload control calls the subclass reload() only when NetUtil reports no
 * error. onResume and onPause pair analytics page start and end under the concrete class name. The
 * view helpers look everything up through rootView, so they work only between onCreateView and
 * onDestroy.
 */
package cn.fenvetix.pregnancytracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.util.LogUtil;
import cn.fenvetix.pregnancytracker.util.NetUtil;
import cn.fenvetix.pregnancytracker.widget.MyToast;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
	protected MyToast toast;// 全局toast
	protected LogUtil log;
	// 显示标题的textview
	protected TextView tvTitle;
	private View rootView;
	// 错误view
	private View errorView;
	// 返回按钮
	protected ImageView imgBackBtn;
	protected MPTApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity's Application is cast to MPTApplication, so this fragment must run
		// under that application class.
		toast = ((MPTApplication) getActivity().getApplication()).getToast();
		log = LogUtil.getInstance();
		application = (MPTApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.base, null);
		// init() must run after rootView is assigned, because it finds the header views inside it.
		init();
		return rootView;
	}

	private void init() {
		imgBackBtn = (ImageView) rootView.findViewById(R.id.img_back);
		// INVISIBLE rather than GONE, so the button keeps its space in the header.
		imgBackBtn.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
	}

	/** 将整个头部隐藏 */
	protected void hideHeader() {
		rootView.findViewById(R.id.header).setVisibility(View.GONE);
	}

	protected void setTitle(String title) {
		tvTitle.setText(title);
	}

	protected void setTitle(int resId) {
		tvTitle.setText(getString(resId));
	}

	protected void addView(int resId) {
		// Inflated without a parent and then passed on to addView(View); in a FrameLayout, later
		// children draw over earlier ones.
		addView(getActivity().getLayoutInflater().inflate(resId, null));
	}

	protected abstract void reload();

	protected void addView(View v) {
		FrameLayout frame = (FrameLayout) rootView.findViewById(R.id.base);
		frame.addView(v);
	}

	protected void showErrorView() {
		FrameLayout frame = (FrameLayout) rootView.findViewById(R.id.base);
		try {
			// Inflated once and reused, so the reload listener is attached only once.
			if (errorView == null) {
				errorView = getActivity().getLayoutInflater().inflate(
						R.layout.error, null);
				errorView.findViewById(R.id.tv_reload).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// When isError() is true, the tap does nothing and the error view
								// stays in place.
								if (!NetUtil.getInstance().isError())
									reload();
							}
						});
			}

			// Added only when not currently shown; any exception from inflating or adding is
			// printed and swallowed so the fragment keeps running.
			if (!errorView.isShown()) {
				frame.addView(errorView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void hideErrorView() {
		FrameLayout frame = (FrameLayout) rootView.findViewById(R.id.base);
		if (errorView != null) {
			try {
				// errorView is kept after removal, so a later showErrorView adds the same instance
				// back.
				frame.removeView(errorView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// DM 统计固定写法
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		// DM 统计固定写法
		MobclickAgent.onPageEnd(getClass().getName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		rootView = null;
		errorView = null;
		toast = null;
	}

	/** 按下返回键的操作 用于子类处理返回键做处理的操作 */
	public abstract boolean onBackPressed();

	protected void nextPage(Intent intent) {
		// setFlags replaces any flags the caller already put on the intent; SINGLE_TOP reuses the
		// target activity when it is already on top of the stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getActivity().startActivity(intent);

	}
}
