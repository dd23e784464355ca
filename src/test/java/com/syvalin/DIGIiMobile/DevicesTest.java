/*
 * Checks the device list and its add/edit form against a local DvrStandIn HTTP server, including
 * what gets saved and which alert or toast each refusal shows. Each test builds a fresh list
 * activity and reads storage through a DeviceList opened on it. Forms are built from the intent
 * the list asked for, then filled and pressed. A Done press reaches the DVR off the main thread,
 * so press polls the main looper until the form closes or a final alert appears. It then hands the
 * result back.
 */
package com.syvalin.DIGIiMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dvr.DvrStandIn;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    private DvrStandIn mDvr;
    private DeviceListActivity mList;
    private DeviceList mDevices;
    private Intent mFormIntent;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free loopback port, which host() reads back. The
        // admin/1234 login and 4 channels match what store and the form fields use.
        mDvr = new DvrStandIn(0, "admin", "1234", 4);
        // TouchCMS is built before the list, and TouchCMSTest shows that building it creates
        // TouchCMS.sqlite. The splash request it starts is taken off its queue and not used.
        TouchCMS touch = Robolectric.buildActivity(TouchCMS.class).setup().get();
        shadowOf(touch).getNextStartedActivityForResult();
        mList = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // Shares storage with the list, so tests can seed rows without the form and check what a
        // form saved.
        mDevices = new DeviceList(mList);
    }

    @After
    public void tearDown() {
        mDvr.stop();
    }

    private String host() {
        return "127.0.0.1:" + mDvr.port();
    }

    private DeviceInfoActivity openForm() {
        mFormIntent = shadowOf(mList).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DeviceInfoActivity.class, mFormIntent).setup().get();
    }

    private void fill(DeviceInfoActivity form, String name, String host, String username, String password) {
        ((EditText) form.findViewById(R.id.device_info_name)).setText(name);
        ((EditText) form.findViewById(R.id.device_info_host)).setText(host);
        ((EditText) form.findViewById(R.id.device_info_username)).setText(username);
        ((EditText) form.findViewById(R.id.device_info_password)).setText(password);
    }

    /** Presses a form button, waits for the DVR's answer, and hands a closed form's result back to the list. */
    private void press(DeviceInfoActivity form, int button) throws InterruptedException {
        // Clears the last dialog so an alert from an earlier press is not read as this press's
        // answer.
        ShadowAlertDialog.reset();
        form.findViewById(button).performClick();
        // Each round sleeps 10 ms and runs main-looper tasks, for at most 500 rounds (about 5 s).
        // An empty alert or the TryToAccess text means the answer is still pending. A validation
        // alert shows on the click itself, so the loop ends at once.
        for (int i = 0; i < 500 && !form.isFinishing()
                && (alertText().isEmpty() || alertText().equals(TouchCMSMessage.TryToAccess)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (form.isFinishing()) {
            // Only the result code goes back, with no data. A form left open by a refusal sends
            // nothing.
            shadowOf(mList).receiveResult(mFormIntent, shadowOf(form).getResultCode(), null);
        }
    }

    private static String alertText() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void longPressChoose(int itemId, int position) {
        // Position and id are both the row index, and the target view is null. The menu item
        // reports this info as a long press on that row would.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        MenuItem item = new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        mList.onContextItemSelected(item);
    }

    private void store(String name) {
        Device device = new Device();
        device.mName = name;
        device.setHost(host());
        device.mUsername = "admin";
        device.mPassword = "1234";
        device.mChannelCount = 4;
        mDevices.insertDevice(device);
    }

    private String row(int position) {
        ListView listView = mList.getListView();
        View cell = listView.getAdapter().getView(position, null, listView);
        return ((TextView) cell.findViewById(R.id.device_list_title)).getText() + " "
                + ((TextView) cell.findViewById(R.id.device_list_detail)).getText();
    }

    @Test
    public void addSavesTheDvrWithTheChannelCountItAnswers() throws Exception {
        // Menu.FIRST on the options menu is Add, which opens an empty form.
        shadowOf(mList).clickMenuItem(Menu.FIRST);
        DeviceInfoActivity form = openForm();
        fill(form, "Office", host(), "admin", "1234");
        press(form, R.id.done);

        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(form).getResultCode());
        assertEquals(1, mList.getListView().getCount());
        assertEquals("Office " + host(), row(0));
        assertEquals(mDvr.port(), mDevices.deviceAtIndex(0).mPort);
        assertEquals(4, mDevices.deviceAtIndex(0).mChannelCount);
    }

    @Test
    public void emptyFieldsAreRefusedFirstInFormOrder() throws Exception {
        shadowOf(mList).clickMenuItem(Menu.FIRST);
        DeviceInfoActivity form = openForm();
        // With every field blank the name is refused first. Later, "abc" after the colon fails as
        // a port before the password is checked.
        press(form, R.id.done);
        assertEquals(TouchCMSMessage.EmptyDeviceName, alertText());

        fill(form, "Office", "127.0.0.1:abc", "admin", "1234");
        press(form, R.id.done);
        assertEquals(TouchCMSMessage.InvalidPort, alertText());

        fill(form, "Office", host(), "admin", "");
        press(form, R.id.done);
        assertEquals(TouchCMSMessage.EmptyPassword, alertText());
        assertFalse(form.isFinishing());
        assertEquals(0, mDevices.count());
    }

    @Test
    public void refusalsOfTheDvrShowTheirAlertsAndSaveNothing() throws Exception {
        shadowOf(mList).clickMenuItem(Menu.FIRST);
        DeviceInfoActivity form = openForm();
        fill(form, "Office", host(), "admin", "wrong");
        press(form, R.id.done);
        // The DVR answers 401 to the wrong password.
        assertEquals(TouchCMSMessage.AuthenticationFailed, alertText());

        int closedPort;
        // Binding port 0 and closing the socket right away leaves a port where nothing listens, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        fill(form, "Office", "127.0.0.1:" + closedPort, "admin", "1234");
        press(form, R.id.done);
        assertEquals(TouchCMSMessage.AccessFailed, alertText());

        assertFalse(form.isFinishing());
        assertEquals(0, mDevices.count());
    }

    @Test
    public void editCancelKeepsTheDvrAndEditDoneSavesIt() throws Exception {
        store("Office");

        // On the long-press menu Menu.FIRST is Edit, and the form comes up filled from row 0.
        longPressChoose(Menu.FIRST, 0);
        DeviceInfoActivity form = openForm();
        assertEquals(host(), ((EditText) form.findViewById(R.id.device_info_host)).getText().toString());
        fill(form, "Shop", host(), "admin", "1234");
        press(form, R.id.cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        assertEquals("Office " + host(), row(0));

        longPressChoose(Menu.FIRST, 0);
        form = openForm();
        fill(form, "Shop", host(), "admin", "1234");
        press(form, R.id.done);
        // There is still one row, because Done on an edit replaces the device instead of adding
        // one.
        assertEquals(1, mList.getListView().getCount());
        assertEquals("Shop " + host(), row(0));
    }

    @Test
    public void deleteRemovesTheDvr() {
        store("Office");
        store("Shop");

        // Menu.FIRST + 1 is Delete: "Office" at row 0 goes and "Shop" moves up.
        longPressChoose(Menu.FIRST + 1, 0);

        assertEquals(1, mList.getListView().getCount());
        assertEquals("Shop " + host(), row(0));
    }

    @Test
    public void aThirdDvrIsRefusedWithAToast() {
        store("Office");
        store("Shop");

        shadowOf(mList).clickMenuItem(Menu.FIRST);

        assertEquals(TouchCMSMessage.ExceedDeviceLimit, ShadowToast.getTextOfLatestToast());
        // With two devices stored, Add shows the limit toast and starts no form.
        assertNull(shadowOf(mList).getNextStartedActivityForResult());
    }

    @Test
    public void changeRankMovesTheDeviceToItsNewPlace() {
        store("A");
        store("B");
        store("C");

        // changeRank(from, to) moves one entry. Moving C from index 2 to 0 gives [C, A, B], and
        // moving it from 0 back to 2 restores [A, B, C].
        assertTrue(mDevices.changeRank(2, 0));
        assertEquals("[C, A, B]", mDevices.all().toString());

        assertTrue(mDevices.changeRank(0, 2));
        assertEquals("[A, B, C]", mDevices.all().toString());
    }
}
