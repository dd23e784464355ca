/*
 * Shows a form to add a device or edit a stored one, then checks the device over the network
 * before saving it. onCreate loads the device at the "DeviceIndex" extra or starts a blank one.
 * Done validates the form, copies it into mDevice, shows a waiting dialog and runs queryInfo on a
 * QueryThread. The thread posts its result to mHandler on the main thread, which dismisses the
 * dialog and then either saves the device and finishes or shows an error chosen by status code.
 * The DeviceClient lives from onCreate until onDestroy.
 */
package com.syvalin.DIGIiMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class DeviceInfoActivity extends Activity implements View.OnClickListener {

    private static final int QueryResult = 100;

    private DeviceClient mDeviceClient;
    private DeviceList mDeviceList;
    private Device mDevice;
    private AlertDialog mTryToAccessAlert;
    private QueryThread mQueryThread;

    /**
     * Built without a Looper argument, so it attaches to the thread that creates the activity;
     * there, dismissing dialogs and finishing the activity are allowed.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QueryResult:
                    mTryToAccessAlert.dismiss();

                    DeviceInfo info = (DeviceInfo) msg.obj;

                    if (msg.arg1 == DeviceClient.NoError) {
                        mDevice.mChannelCount = info.mChannelCount;
                        // A form opened without an index keeps the Device default mDevid of -1, so
                        // a negative id means the device was never stored and must be inserted; a
                        // stored device is updated by its devid.
                        if (mDevice.mDevid < 0) {
                            mDeviceList.insertDevice(mDevice);
                        } else {
                            mDeviceList.updateDevice(mDevice);
                        }
                        // Any result other than RESULT_CANCELED makes the list screen refresh.
                        setResult(RESULT_FIRST_USER);
                        finish();
                    } else {
                        // Statuses 401, 403 and 503 get their own messages; every other status
                        // falls back to AccessFailed.
                        if (mDeviceClient.getStatusCode() == 401) {
                            alertMessage(TouchCMSMessage.AuthenticationFailed);
                        } else if (mDeviceClient.getStatusCode() == 403) {
                            alertMessage(TouchCMSMessage.Forbidden);
                        } else if (mDeviceClient.getStatusCode() == 503) {
                            alertMessage(TouchCMSMessage.ExceedConnectionLimit);
                        } else {
                            alertMessage(TouchCMSMessage.AccessFailed);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_info_activity);

        // -1 means no extra was sent, which is how the list screen's Add option opens a blank
        // form.
        int index = getIntent().getIntExtra("DeviceIndex", -1);

        mDeviceList = new DeviceList(this);
        mDevice = (index < 0) ? new Device() : mDeviceList.deviceAtIndex(index);

        updateFields(mDevice);

        mDeviceClient = new DeviceClient();
        mDeviceClient.initialize();

        Button doneButton = (Button) findViewById(R.id.done);
        doneButton.setOnClickListener(this);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        // The waiting dialog has no buttons; only the QueryResult branch of mHandler dismisses it.
        mTryToAccessAlert = new AlertDialog.Builder(this)
                .setMessage(TouchCMSMessage.TryToAccess)
                .create();
    }

    /**
     * Runs the blocking native query off the main thread and hands a fresh DeviceInfo back through
     * a Message. All UI and database work is left to mHandler.
     */
    class QueryThread extends Thread {
        @Override
        public void run() {
            DeviceInfo info = new DeviceInfo();

            Message msg = new Message();

            mDeviceClient.setDevice(mDevice);
            // Blocks until the query ends; mHandler treats NoError as success and any other value
            // as failure.
            int result = mDeviceClient.queryInfo(info);

            msg.what = QueryResult;
            msg.arg1 = result;
            msg.obj = info;

            mHandler.sendMessage(msg);
        }
    }

    private void updateFields(Device device) {
        EditText nameEditText = (EditText) findViewById(R.id.device_info_name);
        nameEditText.setText(device.mName);
        EditText hostEditText = (EditText) findViewById(R.id.device_info_host);
        hostEditText.setText(device.mHost);
        EditText usernameEditText = (EditText) findViewById(R.id.device_info_username);
        usernameEditText.setText(device.mUsername);
        EditText passworEditText = (EditText) findViewById(R.id.device_info_password);
        passworEditText.setText(device.mPassword);
    }

    private void saveFields(Device device) {
        EditText nameEditText = (EditText) findViewById(R.id.device_info_name);
        device.mName = nameEditText.getText().toString();
        EditText hostEditText = (EditText) findViewById(R.id.device_info_host);
        // setHost parses the port here; validateFields has already rejected a non-numeric port, so
        // this call does not throw.
        device.setHost(hostEditText.getText().toString());
        EditText usernameEditText = (EditText) findViewById(R.id.device_info_username);
        device.mUsername = usernameEditText.getText().toString();
        EditText passworEditText = (EditText) findViewById(R.id.device_info_password);
        device.mPassword = passworEditText.getText().toString();
    }

    /**
     * Checks the fields in form order and reports only the first empty one, or a host whose port
     * is not a number.
     */
    private boolean validateFields() {
        EditText nameEditText = (EditText) findViewById(R.id.device_info_name);
        if (nameEditText.getText().toString().equals("")) {
            alertMessage(TouchCMSMessage.EmptyDeviceName);
            return false;
        }
        EditText hostEditText = (EditText) findViewById(R.id.device_info_host);
        if (hostEditText.getText().toString().equals("")) {
            alertMessage(TouchCMSMessage.EmptyHost);
            return false;
        }
        try {
            // A throwaway Device is parsed so that a bad port is caught without changing mDevice.
            new Device().setHost(hostEditText.getText().toString());
        } catch (NumberFormatException e) {
            alertMessage(TouchCMSMessage.InvalidPort);
            return false;
        }
        EditText usernameEditText = (EditText) findViewById(R.id.device_info_username);
        if (usernameEditText.getText().toString().equals("")) {
            alertMessage(TouchCMSMessage.EmptyUsername);
            return false;
        }
        EditText passworEditText = (EditText) findViewById(R.id.device_info_password);
        if (passworEditText.getText().toString().equals("")) {
            alertMessage(TouchCMSMessage.EmptyPassword);
            return false;
        }

        return true;
    }

    private void alertMessage(String message) {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        alert.show();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done:
                if (validateFields()) {
                    saveFields(mDevice);

                    // Validation and saveFields run before the thread starts, so the thread sees
                    // the edited values.
                    mTryToAccessAlert.show();
                    (mQueryThread = new QueryThread()).start();
                }
                break;
            case R.id.cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Waits for a running QueryThread and drops its result, so the native client is freed only
        // after its last use.
        if (mQueryThread != null) {
            try {
                mQueryThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mHandler.removeMessages(QueryResult);
        mDeviceClient.terminate();

        super.onDestroy();
    }
}
