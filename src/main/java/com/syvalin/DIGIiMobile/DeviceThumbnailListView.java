/*
 * A horizontal strip of device tiles, one picked by tapping. The activity resets it, adds a tile
 * per device and marks the current one. A touch is mapped to a tile by its x position, at a fixed
 * 82 dip per tile. A press and release on the same tile selects it and notifies the listener.
 */
package com.syvalin.DIGIiMobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class DeviceThumbnailListView extends LinearLayout {
  public interface OnSelectChangeListener {
    void onChangeSelect();
  }
  
  private final Context mContext;
  private ArrayList<DeviceThumbnailCell> mCellArray;
  /**
   * -1 means no tile is selected.
   */
  private int mSelectedIndex;
  /**
   * Tile under the press, compared with the tile under the release.
   */
  private float mTouchBeginIndex;
  private OnSelectChangeListener mSelectChangeListener;
  
  public DeviceThumbnailListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mCellArray = new ArrayList<DeviceThumbnailCell>();
    mSelectedIndex = -1;
  }
  
  public void setOnSelectChangeListner(OnSelectChangeListener listener) {
    mSelectChangeListener = listener;
  }
  
  /**
   * Only cells added through addThumbnail are removed, and no cell is selected afterwards.
   */
  public void reset() {
    for (int i = 0; i < mCellArray.size(); i++) {
      DeviceThumbnailCell cell = mCellArray.get(i);
      removeView(cell);
    }
    
    mCellArray.clear();
    mSelectedIndex = -1;
  }
  
  public void addThumbnail(Device device) {
    DeviceThumbnailCell cell = new DeviceThumbnailCell(mContext, null);

    cell.setText(device.mName);
    
    LayoutParams lp = new LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER_VERTICAL;
    
    addView(cell, lp);
    
    mCellArray.add(cell);
  }
  
  /**
   * The index must lie within the added tiles, or get throws; the old selection is cleared first.
   */
  public void setSelectedIndex(int index) {
    if (mSelectedIndex >= 0) {
      mCellArray.get(mSelectedIndex).setSelected(false);
    }
    
    mSelectedIndex = index;
    
    mCellArray.get(mSelectedIndex).setSelected(true);
  }
  
  public int getSelectedIndex() {
    return mSelectedIndex;
  }
  
  private int dipToPixels(int dip) {
    float scale = mContext.getResources().getDisplayMetrics().density;
    
    if (scale == 1.0f)
      return dip;
    
    // Rounds to the nearest pixel: 82 dip at density 1.5 gives 123.5, cast to 123.
    return (int) (dip * scale + 0.5);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // x=200 at density 1.5 gives 200/123, tile 1, the second one.
    int position = (int) (event.getX() / dipToPixels(82));
    
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (position < mCellArray.size()) {
        mTouchBeginIndex = position;
        
        // Returning true on the press is what lets the release reach this view.
        return true;
      }
    }
    else if (event.getAction() == MotionEvent.ACTION_UP) {
      if (position < mCellArray.size() && position == mTouchBeginIndex) {
        setSelectedIndex(position);

        if (mSelectChangeListener != null) {
          mSelectChangeListener.onChangeSelect();
        }
        
        return true;
      }
    }
        
    // Moves, and touches past the last tile, are left unhandled.
    return false;
  }
}
