/*
 * Feeds the ListView straight from the database. getCount runs a COUNT query and each getView
 * loads one device by position, so nothing is cached between calls.
 */
package com.syvalin.DIGIiMobile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class DeviceListAdapter extends BaseAdapter {

    private Context mContext;

    private DeviceList mDeviceList;

    public DeviceListAdapter(Context context, DeviceList deviceList) {
        mContext = context;
        mDeviceList = deviceList;
    }

    public int getCount() {
        return mDeviceList.count();
    }

    public String getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view can only be a DeviceListCell, because this adapter creates no other row
        // type.
        DeviceListCell cellView = (DeviceListCell) convertView;

        if (cellView == null) {
            cellView = new DeviceListCell(mContext, null);
        }

        Device device = mDeviceList.deviceAtIndex(position);
        cellView.setDevice(device);

        return cellView;
    }
}
