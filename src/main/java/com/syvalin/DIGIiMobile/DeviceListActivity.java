/*
 * Lists the stored devices and leads to editing and watching them. The options menu adds a device
 * unless two already exist. A long press opens a menu to edit or delete that row, and a tap opens
 * DeviceMonitorActivity. Add and edit both open DeviceInfoActivity, and the list refreshes unless
 * it returns RESULT_CANCELED. Rows are looked up by position, so a list position is the same
 * 0-based index that DeviceList uses.
 */
package com.syvalin.DIGIiMobile;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

public class DeviceListActivity extends ListActivity {

    private static final int DeviceInfoCode = 100;

    private DeviceList mDeviceList;

    private DeviceListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_list_activity);

        mDeviceList = new DeviceList(this);
        mAdapter = new DeviceListAdapter(this, mDeviceList);

        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);

        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.device_list_menu);
        // Menu.FIRST is also the options menu's Add id; the two do not clash because options items
        // and context items arrive in separate callbacks.
        menu.add(0, Menu.FIRST, 0, getString(R.string.device_list_edit));
        menu.add(0, Menu.FIRST + 1, 0, getString(R.string.device_list_delete));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem addItem = menu.add(0, Menu.FIRST, 0, getString(R.string.device_list_add));
        addItem.setAlphabeticShortcut('a');

        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position is the row's index in rank order, so the same value is handed to
        // DeviceInfoActivity as "DeviceIndex".
        Device device = mDeviceList.deviceAtIndex(info.position);

        boolean result;

        switch (item.getItemId()) {
            case Menu.FIRST: {
                Intent intent = new Intent(this, DeviceInfoActivity.class);
                intent.putExtra("DeviceIndex", info.position);
                startActivityForResult(intent, DeviceInfoCode);
                result = true;
            }
            break;
            case Menu.FIRST + 1:
                // Ranks are not renumbered after a delete; gaps do no harm, because rows are found
                // by sorted position rather than by rank value.
                mDeviceList.deleteDevice(device);
                mAdapter.notifyDataSetChanged();
                result = true;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case Menu.FIRST: {
                // With two devices stored, Add shows a toast instead of opening the form.
                if (mDeviceList.count() >= 2) {
                    Toast toast = Toast.makeText(getApplicationContext(), TouchCMSMessage.ExceedDeviceLimit, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Intent intent = new Intent(this, DeviceInfoActivity.class);
                    startActivityForResult(intent, DeviceInfoCode);
                }
                result = true;
            }
            break;
            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // DeviceInfoActivity returns RESULT_FIRST_USER after saving and RESULT_CANCELED from
        // Cancel or the back key, so only a save triggers a refresh.
        if (requestCode == DeviceInfoCode && resultCode != RESULT_CANCELED) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, DeviceMonitorActivity.class);
        intent.putExtra("DeviceIndex", position);
        startActivity(intent);
    }
}
