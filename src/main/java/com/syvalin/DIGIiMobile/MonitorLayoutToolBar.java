/*
 * Shows four buttons for picking a monitor grid layout, remembers the chosen layout and keeps only
 * its button in the selected state. A click goes through setLayout, which deselects the previous
 * layout's button before selecting the new one, and only then is the listener told the new layout.
 * Calling setLayout directly from code updates the highlight but does not notify the listener.
 */
package com.syvalin.DIGIiMobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MonitorLayoutToolBar extends LinearLayout implements View.OnClickListener {
	/**
	 * Stays null until setLayout is first called, so getLayout returns null before that.
	 */
	private MonitorScreenLayout mLayout;
	private ImageButton mFullsizeButton;
	private ImageButton mTwoByTwoButton;
	private ImageButton mThreeByThreeButton;
	private ImageButton mFourByFourButton;
	
	private OnLayoutChangeListener mLayoutChangeListener;
	
	public interface OnLayoutChangeListener {
		void onChangeLayout(MonitorScreenLayout layout);
	}
	
	public MonitorLayoutToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.monitor_layout_toolbar, this);
		
		mFullsizeButton = (ImageButton)findViewById(R.id.fullsize);
		mFullsizeButton.setOnClickListener(this);
		
		mTwoByTwoButton = (ImageButton)findViewById(R.id.two_by_two);
		mTwoByTwoButton.setOnClickListener(this);
		
		mThreeByThreeButton = (ImageButton)findViewById(R.id.three_by_three);
		mThreeByThreeButton.setOnClickListener(this);
		
		mFourByFourButton = (ImageButton)findViewById(R.id.four_by_four);
		mFourByFourButton.setOnClickListener(this);
	}
	
	public MonitorScreenLayout getLayout() {
		return mLayout;
	}
	
	/**
	 * Order matters: the old button is cleared using mLayout before the field is overwritten. With
	 * a null old layout nothing is cleared, and setting the same layout twice clears and then
	 * reselects the same button.
	 */
	public void setLayout(MonitorScreenLayout layout) {
		unsetHighlightOnButton(mLayout);
		setHighlightOnButton(layout);
		mLayout = layout;
	}
	
	public void setOnLayoutChangeListner(OnLayoutChangeListener layoutChangeListener) {
		mLayoutChangeListener = layoutChangeListener;
	}
	
	/**
	 * A null layout selects no button.
	 */
	private void setHighlightOnButton(MonitorScreenLayout layout) {
		if (layout == MonitorScreenLayout.Full)
			mFullsizeButton.setSelected(true);
		else if (layout == MonitorScreenLayout.TwoByTwo)
			mTwoByTwoButton.setSelected(true);
		else if (layout == MonitorScreenLayout.ThreeByThree)
			mThreeByThreeButton.setSelected(true);
		else if (layout == MonitorScreenLayout.FourByFour)
			mFourByFourButton.setSelected(true);
	}
	
	private void unsetHighlightOnButton(MonitorScreenLayout layout) {
		if (layout == MonitorScreenLayout.Full)
			mFullsizeButton.setSelected(false);
		else if (layout == MonitorScreenLayout.TwoByTwo)
			mTwoByTwoButton.setSelected(false);
		else if (layout == MonitorScreenLayout.ThreeByThree)
			mThreeByThreeButton.setSelected(false);
		else if (layout == MonitorScreenLayout.FourByFour)
			mFourByFourButton.setSelected(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fullsize :
			setLayout(MonitorScreenLayout.Full);
			break;
		case R.id.two_by_two :
			setLayout(MonitorScreenLayout.TwoByTwo);
			break;
		case R.id.three_by_three :
			setLayout(MonitorScreenLayout.ThreeByThree);
			break;
		case R.id.four_by_four :
			setLayout(MonitorScreenLayout.FourByFour);
			break;
		}
		
		// Fires after every click, including one that reselects the current layout, and passes the
		// layout as stored after setLayout.
		if (mLayoutChangeListener != null)
			mLayoutChangeListener.onChangeLayout(mLayout);
	}
}
