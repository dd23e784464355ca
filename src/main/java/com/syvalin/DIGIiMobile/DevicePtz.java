/*
 * Java side of a native PTZ library that is loaded when the class is first used. The activity
 * calls initialize, then setDevice, then requestCommand for each move, and terminate once at the
 * end.
 */
package com.syvalin.DIGIiMobile;

public class DevicePtz {
  static {
    System.loadLibrary("device-ptz");
  }

  //-- constants
  
  public final static int NoError           = 0;
  public final static int SessionOpenFailed = 1;
  public final static int RequestFailed     = 2;
  
  //-- public methods
  
  public native void initialize();
  public native void terminate();
  
  public native void    setDevice(Device device);
  
  public native void    requestCommand(int channel, String command, int speed);
  
  public native int     getStatusCode();

  //-- private data members
  
  private int mHandle;
}
