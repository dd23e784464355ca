/*
 * Keeps devices ordered by rank on top of DeviceDAO. It assigns a rank on insert and moves a
 * device to another position by shifting the ranks in between.
 */
package com.syvalin.DIGIiMobile;

import android.content.Context;

import java.util.ArrayList;

public class DeviceList {

    private DeviceDAO mDeviceDAO;

    public DeviceList(Context context) {
        mDeviceDAO = new DeviceDAO(context);
    }

    public ArrayList<Device> all() {
        ArrayList<Device> result = new ArrayList<Device>();
        // count() runs again on every pass, and each count() and deviceAtIndex call opens the
        // database once.
        for (int i = 0; i < count(); i++) {
            result.add(deviceAtIndex(i));
        }
        return result;
    }

    public int count() {
        return mDeviceDAO.count();
    }

    public Device deviceAtIndex(int index) {
        return mDeviceDAO.deviceAtIndex(index);
    }

    public boolean insertDevice(Device device) {
        // New devices go after the existing ones: with a highest ROWID of 3 the rank is 4, and on
        // an empty table it is 1.
        device.mRank = mDeviceDAO.maxRowid() + 1;
        return mDeviceDAO.insertDevice(device);
    }

    public boolean updateDevice(Device device) {
        return mDeviceDAO.updateDevice(device);
    }

    public boolean deleteDevice(Device device) {
        return mDeviceDAO.deleteDevice(device);
    }

    /**
     * Moves the device at i1 to i2: the ranks between the two positions shift by one, and the moved
     * device takes d2's former rank.
     */
    public boolean changeRank(int i1, int i2) {
        Device d1 = mDeviceDAO.deviceAtIndex(i1);
        Device d2 = mDeviceDAO.deviceAtIndex(i2);

        // With ranks 1 to 4, changeRank(3, 1) shifts ranks 2..3 up to 3..4 and gives the moved
        // device rank 2. changeRank(1, 3) shifts ranks 3..4 down to 2..3 and gives it rank 4. When
        // i1 equals i2, the range is empty and only the rank is rewritten.
        if (i1 > i2) {
            if (!mDeviceDAO.rankUp(d2.mRank, d1.mRank - 1)) return false;
        } else {
            if (!mDeviceDAO.rankDown(d1.mRank + 1, d2.mRank)) return false;
        }

        d1.mRank = d2.mRank;
        if (!mDeviceDAO.updateDevice(d1)) return false;

        return true;
    }

}
