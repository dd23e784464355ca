/*
 * Checks the live monitor against two local DvrStandIn servers whose frames are solid per-channel
 * colours, so one pixel of the 320x240 capture tells which channel is drawn there. setUp stores a
 * 4-channel and an 8-channel DVR, taps the first list row and builds the monitor from the intent
 * that starts. Frames are drawn on the monitor's own thread, so checks poll the capture. Gestures
 * are sent as MotionEvents whose timestamps step 50 ms each.
 */
package com.syvalin.DIGIiMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import dvr.DvrStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    private static final int White = 0xFFFFFFFF;

    private DvrStandIn mFourChannels;
    private DvrStandIn mEightChannels;
    private ActivityController<DeviceMonitorActivity> mController;
    private DeviceMonitorActivity mMonitor;
    private MonitorScreenView mScreen;
    private long mTime = 1000;

    @Before
    public void setUp() throws Exception {
        mFourChannels = new DvrStandIn(0, "admin", "1234", 4);
        mEightChannels = new DvrStandIn(0, "admin", "1234", 8);
        // TouchCMS is built first, as TouchCMSTest shows this creates the database. Both devices
        // are stored before the list activity is built, so its rows include them.
        TouchCMS touch = Robolectric.buildActivity(TouchCMS.class).setup().get();
        shadowOf(touch).getNextStartedActivityForResult();
        DeviceList devices = new DeviceList(touch);
        devices.insertDevice(device("Office", mFourChannels, 4));
        devices.insertDevice(device("Shop", mEightChannels, 8));

        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // Tapping row 0 ("Office", 4 channels) makes the list start the monitor, and that intent
        // builds DeviceMonitorActivity.
        list.getListView().performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        mController = Robolectric.buildActivity(DeviceMonitorActivity.class, intent).setup();
        mMonitor = mController.get();
        // Runs tasks posted during start-up before the screen view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        mScreen = (MonitorScreenView) mMonitor.findViewById(R.id.screenview);
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
        mFourChannels.stop();
        mEightChannels.stop();
    }

    private static Device device(String name, DvrStandIn dvr, int channels) {
        Device device = new Device();
        device.mName = name;
        device.setHost("127.0.0.1:" + dvr.port());
        device.mUsername = "admin";
        device.mPassword = "1234";
        device.mChannelCount = channels;
        return device;
    }

    /** Waits until the screen's composed picture (320x240) shows the channel's colour at x, y. */
    private void awaitChannel(int channel, int x, int y) throws InterruptedException {
        int expected = DvrStandIn.colour(channel);
        for (int i = 0; i < 300 && mScreen.capture().getPixel(x, y) != expected; i++) {
            Thread.sleep(10);
        }
        // Hex strings put readable colours in a failure message. The wait allows 300 rounds of 10
        // ms, about 3 s.
        assertEquals(Integer.toHexString(expected), Integer.toHexString(mScreen.capture().getPixel(x, y)));
    }

    private void awaitGridCell(int channel, int columns) throws InterruptedException {
        // cell is the channel's place on its page, and the point is that cell's centre. Channel 3
        // in 2x2 gives x = 160*1 + 80 = 240 and y = 120*1 + 60 = 180. Channel 7 in 3x3 gives x =
        // 106 + 53 = 159 and y = 160 + 40 = 200, using integer division.
        int cell = channel % (columns * columns);
        awaitChannel(channel, 320 / columns * (cell % columns) + 160 / columns, 240 / columns * (cell / columns) + 120 / columns);
    }

    private void click(int id) {
        mMonitor.findViewById(id).performClick();
    }

    private void touch(View view, int action, float x, float y) {
        // Down and event times are equal, and mTime grows by 50 ms per event, so each event is
        // later than the last.
        MotionEvent event = MotionEvent.obtain(mTime, mTime, action, x, y, 0);
        mTime += 50;
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void swipe(float fromX, float toX) {
        // Sends only a down and an up at mid-height, with no move events between.
        touch(mScreen, MotionEvent.ACTION_DOWN, fromX, mScreen.getHeight() / 2f);
        touch(mScreen, MotionEvent.ACTION_UP, toX, mScreen.getHeight() / 2f);
    }

    /** Double taps the screen at a fraction of its centred 4:3 video area. */
    private void doubleTap(float fractionX, float fractionY) {
        // width is the widest 4:3 area that fits, centred both ways. In a 480x320 view, width =
        // min(480, 426.7) = 426.7, so fractions 0.5, 0.5 land at 240, 160.
        float width = Math.min(mScreen.getWidth(), mScreen.getHeight() * 4 / 3f);
        float x = (mScreen.getWidth() - width) / 2 + width * fractionX;
        float y = (mScreen.getHeight() - width * 3 / 4) / 2 + width * 3 / 4 * fractionY;
        for (int i = 0; i < 2; i++) {
            touch(mScreen, MotionEvent.ACTION_DOWN, x, y);
            touch(mScreen, MotionEvent.ACTION_UP, x, y);
        }
    }

    private static boolean hasWhite(Bitmap bitmap, Rect area) {
        // The right and bottom edges are excluded, and the scan stops at the first pixel exactly
        // equal to opaque White.
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                if (bitmap.getPixel(x, y) == White) return true;
            }
        }
        return false;
    }

    @Test
    public void opensInTheDefaultLayoutWithEachChannelInItsCell() throws Exception {
        assertEquals(MonitorScreenLayout.TwoByTwo, mScreen.getLayout());
        assertTrue(mMonitor.findViewById(R.id.two_by_two).isSelected());
        for (int channel = 0; channel < 4; channel++) {
            awaitGridCell(channel, 2);
        }
    }

    @Test
    public void theVideoComesBackInItsLayoutAfterPauseAndStop() throws Exception {
        mController.pause().resume();
        // Clearing after resume means the wait sees only a newly drawn frame, not pixels left from
        // before the pause.
        mScreen.clear();
        awaitGridCell(3, 2);

        // A full stop and restart must keep the 2x2 layout and bring channel 3 back.
        mController.pause().stop().restart().resume();
        assertEquals(MonitorScreenLayout.TwoByTwo, mScreen.getLayout());
        awaitGridCell(3, 2);
    }

    @Test
    public void aLayoutButtonChangesTheLayoutAndPagesWhenPressedAgain() throws Exception {
        click(R.id.fullsize);
        assertEquals(MonitorScreenLayout.Full, mScreen.getLayout());
        assertTrue(mMonitor.findViewById(R.id.fullsize).isSelected());
        assertFalse(mMonitor.findViewById(R.id.two_by_two).isSelected());
        // (160, 120) is the capture's centre, which full size fills with one channel.
        awaitChannel(0, 160, 120);

        // Pressing the selected layout again pages on, so full size moves to channel 1.
        click(R.id.fullsize);
        awaitChannel(1, 160, 120);

        click(R.id.three_by_three);
        click(R.id.fullsize);
        // A double tap in full size reached from 3x3 returns to 3x3, not the opening 2x2.
        doubleTap(0.5f, 0.5f);
        assertEquals(MonitorScreenLayout.ThreeByThree, mScreen.getLayout());
    }

    @Test
    public void swipingPagesTheChannels() throws Exception {
        click(R.id.fullsize);
        float middle = mScreen.getWidth() / 2f;

        // Swiping right to left shows the next channel, and left to right goes back.
        swipe(middle + 80, middle - 80);
        awaitChannel(1, 160, 120);

        swipe(middle - 80, middle + 80);
        awaitChannel(0, 160, 120);
    }

    @Test
    public void doubleTapShowsThatChannelFullSizeAndAgainGoesBack() throws Exception {
        // (0.75, 0.75) lies in the bottom-right cell of 2x2, which holds channel 3.
        doubleTap(0.75f, 0.75f);
        assertEquals(MonitorScreenLayout.Full, mScreen.getLayout());
        awaitChannel(3, 160, 120);

        doubleTap(0.5f, 0.5f);
        assertEquals(MonitorScreenLayout.TwoByTwo, mScreen.getLayout());
        awaitGridCell(3, 2);
    }

    @Test
    public void captureSavesTheScreenUnderPictures() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        assertTrue(pictures.isDirectory());
        // Waiting for channel 0 makes sure the capture holds drawn video.
        awaitGridCell(0, 2);

        click(R.id.capture);

        String name = ShadowToast.getTextOfLatestToast();
        // The toast text is the file name: "MobileCMS-", 14 digits, then ".jpg".
        assertTrue(name, name.matches("MobileCMS-\\d{14}\\.jpg"));
        Bitmap saved;
        try (FileInputStream jpeg = new FileInputStream(new File(pictures, name))) {
            saved = BitmapFactory.decodeStream(jpeg);
        }
        assertNotNull(saved);
        assertEquals(320, saved.getWidth());
        assertEquals(240, saved.getHeight());
        // Lists this process's open descriptors under Linux's /proc and fails if any still points
        // at the saved picture.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse("left open", fd.getCanonicalFile().equals(new File(pictures, name).getCanonicalFile()));
        }
    }

    @Test
    public void osdDrawsLabelStatusAndTimeOnEachCell() throws Exception {
        awaitGridCell(0, 2);
        // colour(0) is 0xFF202020, so cell 0 holds no white before the OSD is on.
        assertFalse(hasWhite(mScreen.capture(), new Rect(0, 0, 160, 120)));

        click(R.id.osd);

        // The monitor's thread draws into the live bitmap, so a capture may catch a cell half drawn.
        boolean label = false, status = false, time = false;
        for (int i = 0; i < 300 && !(label && status && time); i++) {
            Thread.sleep(10);
            Bitmap screen = mScreen.capture();
            // These areas lie within cell 0 (160x120): the label along the bottom left, the status
            // at the top left and the time in the top right half.
            label = hasWhite(screen, new Rect(0, 95, 80, 120));
            status = hasWhite(screen, new Rect(0, 0, 50, 25));
            time = hasWhite(screen, new Rect(80, 0, 160, 25));
        }
        assertTrue("label", label);
        assertTrue("status", status);
        assertTrue("time", time);
    }

    @Test
    public void choosingTheOtherDvrInTheStripSwitchesToIt() throws Exception {
        DeviceThumbnailListView strip = (DeviceThumbnailListView) mMonitor.findViewById(R.id.thumbnails);
        assertEquals(2, strip.getChildCount());
        assertEquals(0, strip.getSelectedIndex());

        // This converts 123 dp to pixels, giving the x the test touches, at y 10, to reach the
        // second thumbnail.
        float second = 123 * mMonitor.getResources().getDisplayMetrics().density;
        touch(strip, MotionEvent.ACTION_DOWN, second, 10);
        touch(strip, MotionEvent.ACTION_UP, second, 10);

        assertEquals(1, strip.getSelectedIndex());
        // The 8-channel DVR opens in 3x3, where channel 7 sits in cell 7, the middle of the bottom
        // row.
        assertEquals(MonitorScreenLayout.ThreeByThree, mScreen.getLayout());
        awaitGridCell(7, 3);

        // The centre of 3x3 is cell 4, so full size shows channel 4. PTZ then goes out for channel
        // 4 at speed 4, with a speed-0 stop on release.
        doubleTap(0.5f, 0.5f);
        click(R.id.ptz);
        View left = mMonitor.findViewById(R.id.left);
        touch(left, MotionEvent.ACTION_DOWN, 5, 5);
        touch(left, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(Arrays.asList("4 Left 4", "4 LeftStop 0"), mEightChannels.ptzCommands());

        // After a reset and one blank Device, selecting index 0 reads back 0.
        strip.reset();
        strip.addThumbnail(new Device());
        strip.setSelectedIndex(0);
        assertEquals(0, strip.getSelectedIndex());
    }

    @Test
    public void ptzInFullSizeSendsTheDirectionForTheShownChannelThenItsStop() {
        View control = mMonitor.findViewById(R.id.ptzcontrol);
        click(R.id.ptz);
        // In 2x2 the PTZ button leaves the control hidden.
        assertEquals(View.INVISIBLE, control.getVisibility());

        // (0.75, 0.25) is the top-right cell, which holds channel 1.
        doubleTap(0.75f, 0.25f);
        // Reports a surface the size of the view before the control is shown and sized.
        shadowOf(mScreen).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, mScreen.getWidth(), mScreen.getHeight());
        click(R.id.ptz);
        assertEquals(View.VISIBLE, control.getVisibility());
        // The expected height is the 4:3 video height: the view height or three quarters of its
        // width, whichever is smaller, in integer maths.
        assertEquals(Math.min(mScreen.getHeight(), mScreen.getWidth() * 3 / 4), control.getLayoutParams().height);

        View left = mMonitor.findViewById(R.id.left);
        touch(left, MotionEvent.ACTION_DOWN, 5, 5);
        touch(left, MotionEvent.ACTION_UP, 5, 5);
        View up = mMonitor.findViewById(R.id.up);
        touch(up, MotionEvent.ACTION_DOWN, 5, 5);
        // A cancel sends the stop too, as the up did for Left.
        touch(up, MotionEvent.ACTION_CANCEL, 5, 5);
        assertEquals(Arrays.asList("1 Left 4", "1 LeftStop 0", "1 Up 4", "1 UpStop 0"), mFourChannels.ptzCommands());
    }
}
