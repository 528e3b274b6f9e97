/*
 * Models one row of a weekly bumpie calendar list. A row is either a week that already has a saved
 * Bumpie or an empty week known only by its number. getView inflates the row layout once per
 * recycled view, caches its child views in a holder stored as the view tag, and then fills the row
 * for whichever case this item holds. A filled row shows the thumbnail and opens the detail screen
 * when tapped. An empty row shows the camera prompt and opens the create screen, passing the week
 * and whether that week is already past.
 */
package cn.fenvetix.pregnancytracker.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.MPTApplication;
import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.activity.BumpieCreateActivity;
import cn.fenvetix.pregnancytracker.activity.BumpieDetailActivity;
import cn.fenvetix.pregnancytracker.util.Bumpie;
import cn.fenvetix.pregnancytracker.widget.RPatch;

public class BumpieListItem {
    private static final String BUMPIE_HEADER_TEXT = "aaa %d vvv";

	/**
	 * Set only by the first constructor; a null value marks the item as an empty week.
	 */
	private Bumpie mBumpie;
	/**
	 * Set only by the week constructor; items built from a Bumpie leave it at 0, so read the week
	 * through getWeek instead.
	 */
	private int mWeek;
    private int mViewType;

	/**
	 * Captured on each getView call and then used by the fill methods and click listeners, so
	 * those must not run before getView.
	 */
	private Activity mActivity;
	
	public BumpieListItem(Bumpie bumpie, int viewType) {
		mBumpie = bumpie;
        mViewType = viewType;
	}

	public BumpieListItem(int week, int viewType) {
		mWeek = week;
        mViewType = viewType;
	}
    
    public int getWeek() {
        // Prefers the Bumpie's own week and falls back to the stored number for empty rows.
        return mBumpie == null ? mWeek : mBumpie.getWeek();
    }

	public int getLayoutId() {
		return R.layout.bumpie_calendar_list_item;
	}

    public int getViewType() {
        return mViewType;
    }

    public boolean isSectionHeader() {
		return false;
	}
	
	public View getView(Activity activity, View convertView, ViewGroup parent) {
		mActivity = activity;
		ViewGroup bumpieContainer;
		// A non-null convertView is assumed to come from this layout and to carry the holder tag
		// set below, since the fill methods cast that tag without checking.
		if (convertView != null) {
			bumpieContainer = (ViewGroup) convertView;
		} else {
			bumpieContainer = (ViewGroup) activity.getLayoutInflater().inflate(getLayoutId(), parent, false);

			BumpieInserViewHolder vh = new BumpieInserViewHolder();
			vh.cameraPromoIcon = bumpieContainer.findViewById(R.id.bumpie_camerapromo_icon);
			vh.insertThumb = bumpieContainer.findViewById(R.id.bumpie_insert_thumb);
			vh.insertThumbImage = (ImageView) bumpieContainer.findViewById(R.id.bumpie_insert_thumb_image);
			
			vh.bumpieHeader = (TextView) bumpieContainer.findViewById(R.id.bumpie_body_header);
			vh.bumpieBody = (TextView) bumpieContainer.findViewById(R.id.bumpie_body);
			
			vh.promoWeekLabel = (TextView) bumpieContainer.findViewById(R.id.bumpie_camerapromo_week_label);
			vh.thumbWeekLabel = (TextView) bumpieContainer.findViewById(R.id.bumpie_insert_thumb_week_label);
			
			View container = bumpieContainer.findViewById(R.id.bumpie_calendar_insert_inner_container);
			// The inner container gets a background that tiles the cloud image in both directions,
			// scaled for screen density.
			RPatch topPatch = new RPatch(activity, R.drawable.calendar_cloud_repeat);
			topPatch.setRepeatFlags(RPatch.REPEAT_X | RPatch.REPEAT_Y | RPatch.DENSITY_SCALED);
			container.setBackgroundDrawable(topPatch);
			
			bumpieContainer.setTag(vh);

            // These one-time settings stay on the recycled view, so they only need to run when the
            // view is first inflated.
            vh.promoWeekLabel.setVisibility(View.GONE);
            bumpieContainer.findViewById(R.id.bumpie_camerapromo_image).setBackgroundColor(0x00000000);
            ((ImageView)bumpieContainer.findViewById(R.id.bumpie_camerapromo_image)).setImageResource(R.drawable.empty_bumpie_camera);
		}

		// Both fill methods set the visibility of every part that switches, so a view recycled
		// from the other kind of row is reset.
		if (mBumpie != null) {
			initBumpieInsert(activity.getResources(), mBumpie, bumpieContainer);
		} else {
			initEmptyInsert(mWeek, bumpieContainer);
		}

		return bumpieContainer;
	}
	
	/**
	 * Writes the week into the camera-prompt week label, which is hidden at inflation and again
	 * for empty rows.
	 */
	private void initBaseInsert(int week, ViewGroup bumpieContainer) {
		((TextView) bumpieContainer.findViewById(R.id.bumpie_camerapromo_week_label))
		    .setText(String.valueOf(week));
	}

	private void initBumpieInsert(Resources res, Bumpie bumpie, ViewGroup bumpieContainer) {
		// Tapping a row with a saved bumpie opens its detail screen.
		bumpieContainer.setOnClickListener(new BumpieDetailClickListener(mActivity, bumpie.getWeek()));
		initBaseInsert(bumpie.getWeek(), bumpieContainer);
		BumpieInserViewHolder vh = (BumpieInserViewHolder) bumpieContainer.getTag();
		
		bumpieContainer.setBackgroundResource(R.color.light_orange);

		// Swaps the camera prompt for the thumbnail panel and labels the thumbnail with the week.
		vh.cameraPromoIcon.setVisibility(View.GONE);
		vh.insertThumb.setVisibility(View.VISIBLE);
		vh.insertThumbImage.setImageDrawable(new BitmapDrawable(res, mBumpie.getThumbPhoto()));
		vh.thumbWeekLabel.setText(String.valueOf(bumpie.getWeek()));
		
		vh.bumpieHeader.setVisibility(View.GONE);
		
		vh.bumpieBody.setVisibility(View.VISIBLE);
		vh.bumpieBody.setText(R.string.my_bumpie);
		vh.bumpieBody.setText(Html.fromHtml(mActivity.getString(R.string.my_bumpie)));
	}

	private void initEmptyInsert(int week, ViewGroup bumpieContainer) {
		// The listener captures the activity and week at bind time, so a recycled view gets a
		// fresh listener on every bind.
		bumpieContainer.setOnClickListener(new AcquireBumpieClickListener(mActivity, week));
		initBaseInsert(week, bumpieContainer);
		BumpieInserViewHolder vh = (BumpieInserViewHolder) bumpieContainer.getTag();
		
		bumpieContainer.setBackgroundResource(R.color.light_orange);
		
		vh.cameraPromoIcon.setVisibility(View.VISIBLE);
		vh.insertThumb.setVisibility(View.GONE);
		
		vh.promoWeekLabel.setVisibility(View.GONE);
		
		vh.bumpieHeader.setVisibility(View.GONE);
		vh.bumpieBody.setVisibility(View.VISIBLE);
		
		vh.bumpieBody.setTextColor(mActivity.getResources().getColor(android.R.color.white));
		vh.bumpieBody.setText(R.string.take_bumpie_des);
	}

	public boolean blockViewRecycling() {
		return false;
	}

	public boolean isEnabled() {
		return false;
	}
	
	public Bumpie getBumpie() {
		return mBumpie;
	}
	
	/**
	 * Holds the row's child views, found once at inflation, so rebinding avoids repeated lookups.
	 */
	private static class BumpieInserViewHolder {
		public View cameraPromoIcon;
		
		public View insertThumb;
		public ImageView insertThumbImage;
		
		public TextView bumpieHeader;
		public TextView bumpieBody;
		
		public TextView promoWeekLabel;
		public TextView thumbWeekLabel;
	}
	
    private static final class AcquireBumpieClickListener implements View.OnClickListener {
        private Activity mActivity;
        private int mWeek;
        
        public AcquireBumpieClickListener(Activity activity, int week) {
            mActivity = activity;
            mWeek = week;
        }
        
        @Override
        public void onClick(View v) {
            // The application's current-day position is compared with the row's week. For row week
            // 10 and current position 12 the prior flag is true, while equal values give false.
            int currentWeek = ((MPTApplication)mActivity.getApplication()).getCurrentDay().getPosition();
            Intent intent = new Intent(mActivity, 
                                       BumpieCreateActivity.class);
            intent.putExtra(BumpieCreateActivity.BUMPIE_WEEK_EXTRA, mWeek);
            intent.putExtra(BumpieCreateActivity.BUMPIE_IS_PRIOR, mWeek < currentWeek);
            // Tells the create screen that it was opened from the calendar.
            intent.putExtra(BumpieCreateActivity.EXTRA_REFERER, "Calendar");
            mActivity.startActivity(intent);
        }
    }
    
    private static final class BumpieDetailClickListener implements View.OnClickListener {
        private Activity mActivity;
        private int mWeek;
        
        public BumpieDetailClickListener(Activity activity, int week) {
            mActivity = activity;
            mWeek = week;
        }
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, 
                                       BumpieDetailActivity.class);
            // Only the week number is passed to the detail screen, not the Bumpie itself.
            intent.putExtra(BumpieDetailActivity.EXTRA_WEEK, mWeek);
            mActivity.startActivity(intent);
        }
    }

}
