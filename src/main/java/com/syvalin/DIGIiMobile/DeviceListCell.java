/*
 * Row view for one device: it inflates its layout into itself once, then setDevice refills the
 * same child views each time the row is reused.
 */
package com.syvalin.DIGIiMobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DeviceListCell extends LinearLayout {

    public DeviceListCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as the root, inflate attaches the layout's children under this
        // LinearLayout, so findViewById in setDevice finds them.
        inflater.inflate(R.layout.device_list_cell, this);
    }

    public void setDevice(Device device) {
        ImageView imageView = (ImageView) findViewById(R.id.device_list_thumbnail);
        imageView.setImageResource(R.drawable.no_thumbnail);

        TextView titleTextView = (TextView) findViewById(R.id.device_list_title);
        titleTextView.setText(device.mName);

        TextView detailTextView = (TextView) findViewById(R.id.device_list_detail);
        // Shows the host string as it was entered, port included.
        detailTextView.setText(device.mHost);
    }

}
