/*
 * Supplies day cells built from a list of Day objects, one cell per entry. The constructor
 * measures the screen once to fix a shared image width. getView then inflates or recycles each
 * cell, shows the day's date text, and switches its colour and icon on whether the day is
 * selected. The adapter reads dayList on every getCount and getView call, so it reflects changes
 * made to that list.
 */
package cn.fenvetix.pregnancytracker.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.bean.preg.Day;
import cn.fenvetix.pregnancytracker.util.LogUtil;

import java.util.List;

/**
 * 日历
 *
 */
public class DayGalleryAdapter extends BaseAdapter {
    
	private Context context;
	public List<Day> dayList;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Width in pixels that getView gives every day icon; computed once in init and not updated if
     * the display width changes later.
     */
    public int imgWidth;
    
    public DayGalleryAdapter(Context context, List<Day> dayList) {
        this.context = context;
        this.dayList = dayList;
        init();
    }

    private void init() {
    	inflater = LayoutInflater.from(context);
    	resources = context.getResources();
    	WindowManager wm = (WindowManager)context
				.getSystemService(Context.WINDOW_SERVICE);
    	LogUtil.getInstance().i("wm.getDefaultDisplay().getWidth() = " + wm.getDefaultDisplay().getWidth());
		// Wider screens fit five icons across, narrower ones three; integer division drops the
		// remainder, so 720 px gives 144 and 320 px gives 106.
		if(wm.getDefaultDisplay().getWidth() >= 480){
			imgWidth = wm.getDefaultDisplay().getWidth() / 5;
		}else{
			imgWidth = wm.getDefaultDisplay().getWidth() / 3;
		}
    }

    @Override
    public int getCount() {
        return dayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder = null;
    	// A null convertView means no recycled cell is available, so a new one is inflated and its
    	// child views are cached in a ViewHolder stored as the tag; recycled cells reuse that
    	// holder instead of searching again.
    	if(convertView == null){
    		viewHolder = new ViewHolder();
    		convertView = inflater.inflate(R.layout.day_date_item, null);
        	viewHolder.tvDay = (TextView)convertView.findViewById(R.id.tv_day);
        	viewHolder.imgDay = (ImageView)convertView.findViewById(R.id.img_day);
        	convertView.setTag(viewHolder);
    	}else{
    		viewHolder = (ViewHolder)convertView.getTag();
    	}
    	
        final Day day = dayList.get(pos);
        viewHolder.tvDay.setText(day.getDate());
        // Both branches set the colour and image because a recycled cell still shows whatever the
        // previous day left on it.
        if(day.isSelected()){
        	viewHolder.tvDay.setTextColor(resources.getColor(R.color.orange_txt));
        	viewHolder.imgDay.setImageResource(R.drawable.icon_today);
        }else{
        	viewHolder.tvDay.setTextColor(resources.getColor(R.color.day_gray_txt));
        	viewHolder.imgDay.setImageResource(R.drawable.icon_other_day);
        }
        // The width is reapplied on every bind, so recycled and fresh cells alike end up imgWidth
        // wide with height following the image.
        ViewGroup.LayoutParams params = viewHolder.imgDay.getLayoutParams();
        params.width = imgWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewHolder.imgDay.setLayoutParams(params);
        
        return convertView;
    }

    class ViewHolder{
    	TextView tvDay;
    	ImageView imgDay;
    }
}
