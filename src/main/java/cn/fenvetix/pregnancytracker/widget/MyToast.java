/*
 * Centred, short-duration toast that shows its text in a custom layout's message view.
 */
package cn.fenvetix.pregnancytracker.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvetix.pregnancytracker.R;

public class MyToast extends Toast{
	private TextView tvToastMsg;
	
	public MyToast(Context context) {
		super(context);
		
		init(context);
	}
	
	private void init(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
		tvToastMsg = (TextView)view.findViewById(R.id.tvToastMsg);
		
		setGravity(Gravity.CENTER, 0, 0);
		setDuration(Toast.LENGTH_SHORT);
		setView(view);
	}

	/**
	 * Any exception from setting the text or showing the toast is printed and swallowed, so
	 * callers never see a failure.
	 */
	public void show(String msg){
		try{
			tvToastMsg.setText(msg);
			super.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void show(int resId){
		try{
			tvToastMsg.setText(resId);
			super.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
