/*
 * One labelled tile in the device strip. The constructor inflates the tile's layout into itself,
 * and setText fills the label. setSelected paints the backing view red or transparent; it does not
 * call super, so the view's own selected state is not changed.
 */
package com.syvalin.DIGIiMobile;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DeviceThumbnailCell extends FrameLayout {
  public DeviceThumbnailCell(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    LayoutInflater inflater = (LayoutInflater)
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.device_thumbnail_cell, this);
  }

  public void setText(String text) {
    TextView textview = (TextView) findViewById(R.id.text);
    textview.setText(text);
  }
  
  @Override
  public void setSelected(boolean selected) {
    View backview = findViewById(R.id.backview);
    backview.setBackgroundColor(selected ? Color.RED : Color.TRANSPARENT);
  }
}
