/*
 * Builds the "more" menu screen: a list of four icon-and-label rows, where the tapped row's
 * position decides the action. Rows come from a string array paired with fixed icons and are shown
 * by a private adapter. A tap opens the settings activity, a web page activity with one of two
 * URLs, or a feedback email chooser. The fragment also brackets its visible lifetime with
 * TrackingHelper calls in onStart and onStop.
 */
package cn.fenvetix.pregnancytracker.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.Constants;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.activity.SettingsActivity;
import cn.fenvetix.pregnancytracker.activity.WebContentActivity;
import cn.fenvetix.pregnancytracker.util.TrackingHelper;

import java.util.ArrayList;
import java.util.List;

public class MorePageFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init looks up menu_list in this base view after calling addView with the more layout.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		init(view);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Foreground and session tracking start here; the matching calls in onStop end them,
		// keeping each start paired with a stop.
		TrackingHelper.getInstance().comscoreEnterForeground();
		TrackingHelper.getInstance().trackStartSession(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		TrackingHelper.getInstance().comscoreExitForeground();
		TrackingHelper.getInstance().trackStopSession(getActivity());
	}
	
	private void init(final View view){
		addView(R.layout.more);
		setTitle(R.string.more_content);
		
		ListView menuView = (ListView) view.findViewById(R.id.menu_list);
		MoreAdapter adapter = new MoreAdapter(getData());
		menuView.setAdapter(adapter);
		menuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				nextPage(position);
			}
		});
	}
	
	private List<MoreItem> getData(){
		// Entries 0 to 3 of more_items are read by index, so the array needs at least four entries
		// or this throws ArrayIndexOutOfBoundsException. Their order must also match the positions
		// handled in nextPage.
		String[] data = getResources().getStringArray(R.array.more_items);
		List<MoreItem> itemList = new ArrayList<MoreItem>();
		itemList.add(new MoreItem(R.drawable.icon_settings, data[0]));
		itemList.add(new MoreItem(R.drawable.icon_tree, data[1]));
		itemList.add(new MoreItem(R.drawable.icon_community, data[2]));
		itemList.add(new MoreItem(R.drawable.icon_feedback, data[3]));
		
		return itemList;
	}
	
	/**
	 * Position is the list row index in the order built by getData. 0 opens settings, 1 and 2 open
	 * the web page at HTTP_BASE_URL or SHE_QU_URL, and 3 opens the feedback email; any other
	 * position does nothing.
	 */
	private void nextPage(int position){
        switch (position) {
		case 0:
			Intent settingIntent = new Intent(getActivity(), SettingsActivity.class);
			nextPage(settingIntent);
			break;
		case 1:
			Intent junsenIntent = new Intent(getActivity(), WebContentActivity.class);
			junsenIntent.putExtra(WebContentActivity.EXTRA_URL, Constants.HTTP_BASE_URL);
			nextPage(junsenIntent);
			break;
		case 2:
			Intent sequIntent = new Intent(getActivity(), WebContentActivity.class);
			sequIntent.putExtra(WebContentActivity.EXTRA_URL, Constants.SHE_QU_URL);
			nextPage(sequIntent);
			break;
		case 3:
			sendMail();

		default:
			break;
		}
	}

	/**
	 * Starts a plain-text send chooser addressed to one recipient, with the subject taken from
	 * resources and a body built from the more_feedback_body format.
	 */
	private void sendMail() {
		String[] tos = {"feedback@mail.example"};

		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		email.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.more_feedback_subject));
		String format = getActivity().getString(R.string.more_feedback_body);
		// The format takes three values in order: the device model, the Android release string,
		// and the app info line, which is empty if the package lookup fails.
		String body = String.format(format, Build.MODEL, Build.VERSION.RELEASE, getAppInfo());
		
		email.putExtra(Intent.EXTRA_TEXT, body);
		email.putExtra("extra_tracking_page_name", "Feedback");
		startActivity(Intent.createChooser(email, getString(R.string.more_feedback_choice)));
	}
	
	/**
	 * Returns the app name and versionName formatted with more_feedback_body_appinfo. If the
	 * package manager cannot find this package, the exception is printed and an empty string is
	 * returned.
	 */
	private String getAppInfo() {
		String info = "";
		try {
			PackageInfo pi = getActivity().getPackageManager().getPackageInfo(
				getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
			String format = getString(R.string.more_feedback_body_appinfo);
			info = String.format(format, getString(R.string.app_name), pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	private class MoreAdapter extends BaseAdapter{
		private List<MoreItem> itemList;
		
		public MoreAdapter(List<MoreItem> list){
			itemList = list;
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ImageView and TextView in a ViewHolder tag, so only new
			// rows are inflated and searched; reused rows just get a new image and text.
			ViewHolder holder;
			if (convertView == null) { 
			    holder = new ViewHolder();
			    convertView = getActivity().getLayoutInflater().inflate(R.layout.more_item, null);
			    holder.img = (ImageView) convertView.findViewById(R.id.img_icon);
			    holder.tvSummary = (TextView) convertView.findViewById(R.id.tv_summary);
			    convertView.setTag(holder);
			}else{
			    holder = (ViewHolder) convertView.getTag();
			}
			
			MoreItem item = itemList.get(position);
			holder.img.setImageResource(item.getImgResId());
			holder.tvSummary.setText(item.getSummary());
			
			
			return convertView;
		}
		
		class ViewHolder {  
		    ImageView img;  
		    TextView tvSummary;  
		}  
	}
	
	/**
	 * Pairs a drawable resource id with its label text for one menu row.
	 */
	private class MoreItem{
		
		private int imgResId;
		
		private String summary;
		
		public MoreItem() {
			super();
		}
		
		public MoreItem(int resId, String summary) {
			this.imgResId = resId;
			this.summary = summary;
		}

		public int getImgResId() {
			return imgResId;
		}
		
		public void setImgResId(int imgResId) {
			this.imgResId = imgResId;
		}
		
		public String getSummary() {
			return summary;
		}
		
		public void setSummary(String summary) {
			this.summary = summary;
		}
	}

	@Override
	protected void reload() {
		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
