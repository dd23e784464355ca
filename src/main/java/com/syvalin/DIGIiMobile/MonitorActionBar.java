/*
 * Inflates a bar of three image buttons into this LinearLayout, listens to their clicks itself,
 * and forwards each click, chosen by view id, to the matching callback of an optional listener.
 * Clicks that arrive while no listener is set are ignored.
 */
package com.syvalin.DIGIiMobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MonitorActionBar extends LinearLayout implements View.OnClickListener {
	private OnActionListener mActionListener;
	
	public interface OnActionListener {
		void onActionCapture();
		void onActionPtz();
		void onActionOsd();
	}
	
	public MonitorActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout must provide capture, ptz and osd ImageButtons, because each
		// findViewById result below is used without a null check.
		inflater.inflate(R.layout.monitor_action_bar, this);
		
		ImageButton captureButton = (ImageButton)findViewById(R.id.capture);
		captureButton.setOnClickListener(this);
		
		ImageButton ptzButton = (ImageButton)findViewById(R.id.ptz);
		ptzButton.setOnClickListener(this);
		
		ImageButton osdButton = (ImageButton)findViewById(R.id.osd);
		osdButton.setOnClickListener(this);
	}
	
	/**
	 * Replaces any previous listener; passing null makes all three buttons do nothing.
	 */
	public void setOnActionListner(OnActionListener actionListener) {
		mActionListener = actionListener;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture :
			if (mActionListener != null)
				mActionListener.onActionCapture();
			break;
		case R.id.ptz :
			if (mActionListener != null)
				mActionListener.onActionPtz();
			break;
		case R.id.osd :
			if (mActionListener != null)
				mActionListener.onActionOsd();
			break;
		}
	}
}
