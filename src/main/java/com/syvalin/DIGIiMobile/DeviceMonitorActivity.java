/*
 * Shows live video from one device as a grid of channels, and drives pan/tilt/zoom on the focused
 * channel. onCreate reads the device index and target channel from the launching intent, builds
 * the DeviceMonitor and DevicePtz, and registers this activity as the listener of the screen,
 * layout toolbar, action bar, PTZ pad and thumbnail strip. Layout changes, swipes, double taps and
 * thumbnail picks all set mTargetChannel, mChannelMask and the screen's base channel and layout,
 * then restart the monitor with the new mask. onStart applies that state and starts streaming,
 * onStop stops it, and onDestroy terminates both native helpers.
 */
package com.syvalin.DIGIiMobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceMonitorActivity extends Activity
  implements
    DeviceMonitor.Callback,
    MonitorLayoutToolBar.OnLayoutChangeListener,
    MonitorActionBar.OnActionListener,
    MonitorScreenView.OnEventListener,
    PtzControlView.OnActionListener,
    DeviceThumbnailListView.OnSelectChangeListener
{
  private MonitorScreenView mScreenView;
  private MonitorLayoutToolBar mLayoutTool;
  private MonitorActionBar mActionBar;
  private PtzControlView mPtzControl;
  private DeviceThumbnailListView mThumbnailsView;

  private DeviceMonitor mDeviceMonitor;
  private DevicePtz mDevicePtz;
  /**
   * Set to true only while a running monitor is being stopped, and cleared again just before the
   * next start.
   */
  private boolean mMonitorToStop;
  private Device mDevice;
  private DeviceList mDeviceList;

  /**
   * Zero-based channel the screen centres on; -1 means none is chosen yet, which makes
   * resetMonitorChannel pick the device's default grid.
   */
  private int mTargetChannel;
  /**
   * Bit n asks the monitor to stream channel n, so 0x0F streams channels 0 to 3.
   */
  private int mChannelMask;
  // The grid a double tap in Full goes back to; 2x2 until a grid is left, as after a restart that
  // restores Full.
  private MonitorScreenLayout mLastLayout = MonitorScreenLayout.TwoByTwo;

  /**
   * The activity's own intent, used as a store that outlives a stop and start of the screen.
   */
  private Intent mIntent;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.device_monitor_activity);

    mIntent = getIntent();

    // The intent extras hold the screen state. resetMonitorChannel, changeScreenPage, onGestureTap
    // and onChangeSelect write them back, so onStart restores the last device, channel and layout.
    int index = mIntent.getIntExtra("DeviceIndex", 0);
    // With no extra the default -1 applies, so the first start picks a grid from the device's
    // channel count.
    mTargetChannel = mIntent.getIntExtra("TargetChannel", -1);
    mDeviceList = new DeviceList(this);
    mDevice = mDeviceList.deviceAtIndex(index);
    
    //-- producer
    
    mDeviceMonitor = new DeviceMonitor();
    // Registers for the monitor's callbacks; monitorPictureDone is the one that draws each decoded
    // frame.
    mDeviceMonitor.setCallback(this);
    mDeviceMonitor.initialize();

    mDevicePtz = new DevicePtz();
    mDevicePtz.initialize();
    
    //-- consumer
    
    mScreenView = (MonitorScreenView) findViewById(R.id.screenview);
    mScreenView.setOnEventListener(this);

    mPtzControl = (PtzControlView) findViewById(R.id.ptzcontrol);
    mPtzControl.setOnActionListener(this);
    
    //-- linkage
    
    mScreenView.setPtzControl(mPtzControl);
    
    mLayoutTool = (MonitorLayoutToolBar) findViewById(R.id.layouttool);
    mLayoutTool.setOnLayoutChangeListner(this);

    mActionBar = (MonitorActionBar) findViewById(R.id.actionbar);
    mActionBar.setOnActionListner(this);
    
    mThumbnailsView = (DeviceThumbnailListView) findViewById(R.id.thumbnails);
    mThumbnailsView.setOnSelectChangeListner(this);
    
    // Built once here; the tile whose mDevid matches the current device is marked as selected.
    reloadThumbnailList();
  }

  @Override
  public void onStart() {
    super.onStart();
    
    // The channel and mask must be set first, because restartDeviceMonitor starts streaming with
    // mChannelMask.
    resetMonitorChannel();

    restartDeviceMonitor();
    
    resetDevicePtz();
  }

  @Override
  public void onStop() {
    super.onStop();

    stopDeviceMonitor();
  }
  
  private void setDevice(Device device) {
    mDevice = device;
  }

  /**
   * With no channel chosen, the grid follows the channel count: 4 gives 2x2 with mask 0x0F, 8
   * gives 3x3 with the nine-bit mask 0x01FF, and 16 gives 4x4 with 0xFFFF. Any other count leaves
   * the layout and mask as they were. Otherwise the saved layout is restored and
   * changeScreenPage(0) rebuilds the base and mask without moving the channel.
   */
  private void resetMonitorChannel() {
    if (mTargetChannel == -1) {
      mTargetChannel = 0;

      if (mDevice.mChannelCount == 4) {
        mScreenView.setBaseChannel(0);
        mScreenView.setLayout(MonitorScreenLayout.TwoByTwo);
        mLayoutTool.setLayout(MonitorScreenLayout.TwoByTwo);
        mIntent.putExtra("ScreenLayout", MonitorScreenLayout.TwoByTwo.ordinal());
        mChannelMask = 0x0F;
      }
      else if (mDevice.mChannelCount == 8) {
        mScreenView.setBaseChannel(0);
        mScreenView.setLayout(MonitorScreenLayout.ThreeByThree);
        mLayoutTool.setLayout(MonitorScreenLayout.ThreeByThree);
        mIntent.putExtra("ScreenLayout", MonitorScreenLayout.ThreeByThree.ordinal());
        mChannelMask = 0x01FF;
      }
      else if (mDevice.mChannelCount == 16) {
        mScreenView.setBaseChannel(0);
        mScreenView.setLayout(MonitorScreenLayout.FourByFour);
        mLayoutTool.setLayout(MonitorScreenLayout.FourByFour);
        mIntent.putExtra("ScreenLayout", MonitorScreenLayout.FourByFour.ordinal());
        mChannelMask = 0xFFFF;
      }
    }
    else {
      int ordinal = mIntent.getIntExtra("ScreenLayout", 0);
      // The stored value must be an ordinal written by this class; values() throws on anything out
      // of range.
      MonitorScreenLayout layout = MonitorScreenLayout.values()[ordinal];
      mScreenView.setLayout(layout);
      mLayoutTool.setLayout(layout);

      changeScreenPage(0);
    }
  }

  /**
   * Stops and clears a running monitor before starting again, so callers must set mDevice and
   * mChannelMask first.
   */
  private void restartDeviceMonitor() {
    if (mDeviceMonitor.isRunning()) {
      mMonitorToStop = true;

      mDeviceMonitor.stop();
      
      mScreenView.clear();
    }
    
    mMonitorToStop = false;

    mDeviceMonitor.setDevice(mDevice);

    mDeviceMonitor.startWithChannelMask(mChannelMask);
  }

  private void stopDeviceMonitor() {
    if (mDeviceMonitor.isRunning()) {
      mMonitorToStop = true;

      mDeviceMonitor.stop();

      mScreenView.clear();
    }
  }

  private void resetDevicePtz() {
    mDevicePtz.setDevice(mDevice);
  }
  
  private void reloadThumbnailList() {
    mThumbnailsView.reset();
    
    for (int i = 0; i < mDeviceList.count(); i++) {
      Device device = mDeviceList.deviceAtIndex(i);

      mThumbnailsView.addThumbnail(device);
      
      if (device.mDevid == mDevice.mDevid) {
        mThumbnailsView.setSelectedIndex(i);
      }
    }
  }

  /**
   * A step of +1 or -1 moves a page and 0 only recomputes. The target moves only when the screen
   * already shows the toolbar's layout; on a layout switch it stays and the new base is derived
   * from it. For example, in 2x2 on 16 channels, target 4 with step 1 gives (4+4)%16=8, base 8 and
   * mask 0x0F<<8=0x0F00, channels 8 to 11.
   */
  private void changeScreenPage(int step) {
    int baseChannel;
    
    switch (mLayoutTool.getLayout()) {
    case Full:
      if (mScreenView.getLayout() == MonitorScreenLayout.Full) {
       mTargetChannel = (mTargetChannel + step * 1) % 16;
        // Java's remainder keeps the sign, so target 0 with step -1 on a 4-channel device gives
        // -1, wrapped to 3.
        if (mTargetChannel < 0) mTargetChannel += mDevice.mChannelCount;
        // Past the device's last channel the page restarts at 0: on 4 channels, 3 plus 1 gives 4,
        // then 0.
        if (mTargetChannel >= mDevice.mChannelCount) mTargetChannel = 0;
      }

      // In Full the base is the target itself and the mask is its single bit: channel 5 gives
      // 0x20.
      baseChannel = (mTargetChannel / 1) * 1;
      mChannelMask = 0x01 << baseChannel;

      mScreenView.setBaseChannel(baseChannel);
      mScreenView.setLayout(MonitorScreenLayout.Full);
      break;

    case TwoByTwo:
      if (mScreenView.getLayout() == MonitorScreenLayout.TwoByTwo) {
        mTargetChannel = (mTargetChannel + step * 4) % 16;
        if (mTargetChannel < 0) mTargetChannel += mDevice.mChannelCount;
        if (mTargetChannel >= mDevice.mChannelCount) mTargetChannel = 0;
      }

      // Rounds down to a multiple of four, so target 6 gives base 4 and mask 0xF0.
      baseChannel = (mTargetChannel / 4) * 4;
      mChannelMask = 0x0F << baseChannel;

      mScreenView.setBaseChannel(baseChannel);
      mScreenView.setLayout(MonitorScreenLayout.TwoByTwo);
      break;

    case ThreeByThree:
      if (mScreenView.getLayout() == MonitorScreenLayout.ThreeByThree) {
        // On 16 channels, target 0 with step 1 gives 9 and the second page; one more step gives
        // 18%16=2 and the first page again.
        mTargetChannel = (mTargetChannel + step * 9) % 16;
        if (mTargetChannel < 0) mTargetChannel += mDevice.mChannelCount;
        if (mTargetChannel >= mDevice.mChannelCount) mTargetChannel = 0;
      }

      // Targets up to 8 give base 0; 9 and above give base 7, where 0x01FF<<7=0xFF80 covers
      // channels 7 to 15.
      baseChannel = (mTargetChannel > 8) ? 7 : 0;
      mChannelMask = 0x01FF << baseChannel;

      mScreenView.setBaseChannel(baseChannel);
      mScreenView.setLayout(MonitorScreenLayout.ThreeByThree);
      break;

    case FourByFour:
      if (mScreenView.getLayout() == MonitorScreenLayout.FourByFour) {
        mTargetChannel = (mTargetChannel + step * 16) % 16;
        if (mTargetChannel < 0) mTargetChannel += mDevice.mChannelCount;
        if (mTargetChannel >= mDevice.mChannelCount) mTargetChannel = 0;
      }

      // Any target below 16 gives base 0, so 4x4 always shows channels 0 to 15.
      baseChannel = (mTargetChannel / 16) * 16;
      mChannelMask = 0xFFFF << baseChannel;

      mScreenView.setBaseChannel(baseChannel);
      mScreenView.setLayout(MonitorScreenLayout.FourByFour);
      break;
    }
    
    // Written back so a restart of the screen restores this page.
    mIntent.putExtra("TargetChannel", mTargetChannel);
    mIntent.putExtra("ScreenLayout", mLayoutTool.getLayout().ordinal());

    // Clears the old page even when the monitor was stopped, since restartDeviceMonitor clears
    // only a running one.
    mScreenView.clear();
    restartDeviceMonitor();
  }
  
  private void captureScreen() {
    Bitmap image = mScreenView.capture();
    Date date = new Date();
    // The name is the local time to the second, so two captures in the same second write the same
    // file.
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
    String filename = "MobileCMS-" + df.format(date) + ".jpg";
    
    // A toast shows the saved file name on success, or the failure message otherwise.
    if (ImageManager.saveImage(this, image, filename) == false) {
      Toast toast = Toast.makeText(
          getApplicationContext(),
          TouchCMSMessage.CaptureFailed, Toast.LENGTH_SHORT);
      toast.show();
    }
    else {
      Toast toast = Toast.makeText(
          getApplicationContext(),
          filename, Toast.LENGTH_SHORT);
      toast.show();
    }
  }
  
  private void toggleScreenPtz() {
    mScreenView.setPtz(!mScreenView.ptz());
  }
  
  private void toggleScreenOsd() {
    mScreenView.setOsd(!mScreenView.osd());
  }
  
  /////////////////////////////////////////////////////////////////////////////
  //
  // implement DeviceMonitor.Callback
  //
  
  @Override
  public void monitorConnected(DeviceMonitor monitor) {
  }

  @Override
  public void monitorClosed(DeviceMonitor monitor) {
  }

  @Override
  public void monitorPictureDone(DeviceMonitor monitor, FrameInfo info, VideoFrame image) {
    mScreenView.drawSurface(info, image);
  }

  @Override
  public void monitorErrorOccured(DeviceMonitor monitor, int error) {
  }

  /////////////////////////////////////////////////////////////////////////////
  //
  // implement MonitorLayoutToolBar.OnLayoutChangeListener
  //
  
  @Override
  public void onChangeLayout(MonitorScreenLayout layout) {
    // The grid being left is the one a double tap in Full goes back to.
    if (mScreenView.getLayout() != null && mScreenView.getLayout() != MonitorScreenLayout.Full) {
      mLastLayout = mScreenView.getLayout();
    }
    changeScreenPage(1);
  }

  /////////////////////////////////////////////////////////////////////////////
  //
  // implement MonitorActionBar.OnActionListener
  //

  @Override
  public void onActionCapture() {
    captureScreen();
  }

  @Override
  public void onActionPtz() {
    // PTZ can be toggled only in Full, where the single pane is the mTargetChannel that commands
    // are sent to.
    if (mScreenView.getLayout() == MonitorScreenLayout.Full) {
      toggleScreenPtz();
    }
  }
  
  @Override
  public void onActionOsd() {
    toggleScreenOsd();
  }

  /////////////////////////////////////////////////////////////////////////////
  //
  // implement MonitorScreenView.OnEventListener
  //

  @Override
  public void onGestureTap(int count, int index) {
    // A single tap is ignored.
    if (count == 1) {
    }
    else if (count == 2) {
      mTargetChannel = index;
      // The tapped pane's index is used directly as the channel, with a mask of just that channel.
      mChannelMask = 0x01 << mTargetChannel;

      // Going to Full remembers the grid. Coming back restores mLastLayout, and
      // changeScreenPage(0) rebuilds the base from the tapped channel; channel 6 back in 2x2 gives
      // base 4.
      if (mLayoutTool.getLayout() != MonitorScreenLayout.Full) {
        mLastLayout = mLayoutTool.getLayout();
        
        mScreenView.setBaseChannel(mTargetChannel);
        mScreenView.setLayout(MonitorScreenLayout.Full);
        
        mLayoutTool.setLayout(MonitorScreenLayout.Full);
      }
      else {
        mLayoutTool.setLayout(mLastLayout);
        changeScreenPage(0);
      }
    
      // Also needed on the way into Full, which does not go through changeScreenPage.
      mIntent.putExtra("TargetChannel", mTargetChannel);

      restartDeviceMonitor();
    }
  }

  @Override
  public void onGestureSwipe(boolean isToRight) {
    // Swipes are ignored while PTZ is on. A right swipe goes back a page, a left one forward.
    if (mScreenView.ptz() == false) {
      changeScreenPage(isToRight ? -1 : 1);
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  //
  // implement PtzControlView.OnActionListener
  //

  private final static int PtzSpeed = 4;
  
  @Override
  public void onActionStart(PtzControlView.PtzAction action) {
    // Each action is sent to mTargetChannel, the channel shown in Full.
    switch (action) {
    // Start commands carry PtzSpeed as the speed. Each has a matching "...Stop" command sent with
    // speed 0 from onActionStop.
    case Left     : mDevicePtz.requestCommand(mTargetChannel, "Left",      PtzSpeed); break;
    case Right    : mDevicePtz.requestCommand(mTargetChannel, "Right",     PtzSpeed); break;
    case Up       : mDevicePtz.requestCommand(mTargetChannel, "Up",        PtzSpeed); break;
    case Down     : mDevicePtz.requestCommand(mTargetChannel, "Down",      PtzSpeed); break;
      
    case LeftUp   : mDevicePtz.requestCommand(mTargetChannel, "LeftUp",    PtzSpeed); break;
    case LeftDown : mDevicePtz.requestCommand(mTargetChannel, "LeftDown",  PtzSpeed); break;
    case RightUp  : mDevicePtz.requestCommand(mTargetChannel, "RightUp",   PtzSpeed); break;
    case RightDown: mDevicePtz.requestCommand(mTargetChannel, "RightDown", PtzSpeed); break;

    case ZoomIn   : mDevicePtz.requestCommand(mTargetChannel, "ZoomIn",    PtzSpeed); break;
    case ZoomOut  : mDevicePtz.requestCommand(mTargetChannel, "ZoomOut",   PtzSpeed); break;
    }
  }

  @Override
  public void onActionStop(PtzControlView.PtzAction action) {
    // Sends the stop form of the action started in onActionStart, with speed 0.
    switch (action) {
    case Left     : mDevicePtz.requestCommand(mTargetChannel, "LeftStop",      0); break;
    case Right    : mDevicePtz.requestCommand(mTargetChannel, "RightStop",     0); break;
    case Up       : mDevicePtz.requestCommand(mTargetChannel, "UpStop",        0); break;
    case Down     : mDevicePtz.requestCommand(mTargetChannel, "DownStop",      0); break;
      
    case LeftUp   : mDevicePtz.requestCommand(mTargetChannel, "LeftUpStop",    0); break;
    case LeftDown : mDevicePtz.requestCommand(mTargetChannel, "LeftDownStop",  0); break;
    case RightUp  : mDevicePtz.requestCommand(mTargetChannel, "RightUpStop",   0); break;
    case RightDown: mDevicePtz.requestCommand(mTargetChannel, "RightDownStop", 0); break;

    case ZoomIn   : mDevicePtz.requestCommand(mTargetChannel, "ZoomInStop",    0); break;
    case ZoomOut  : mDevicePtz.requestCommand(mTargetChannel, "ZoomOutStop",   0); break;
    }
  }
  
  /////////////////////////////////////////////////////////////////////////////
  //
  // implement DeviceThumbnailListView.OnSelectChangeListener
  //
  
  @Override
  public void onChangeSelect() {
    int index = mThumbnailsView.getSelectedIndex();
    Device device = mDeviceList.deviceAtIndex(index);

   // -1 makes resetMonitorChannel choose the new device's default grid and mask.
   mTargetChannel = -1;

    // Saved so a restart of the screen reopens this device.
    mIntent.putExtra("DeviceIndex", index);
    
    setDevice(device);
    
    resetMonitorChannel();

    restartDeviceMonitor();

    resetDevicePtz();
  }
  
  @Override
  public void onDestroy() {
    // Both native helpers are released before the activity itself is destroyed.
    mDeviceMonitor.terminate();
    mDevicePtz.terminate();
    
    super.onDestroy();
  }
}
