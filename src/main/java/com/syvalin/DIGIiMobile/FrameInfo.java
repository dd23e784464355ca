/*
 * Per-frame status for one channel, turned into overlay text. Labels show the channel counted from
 * 1, with the title after a colon when there is one. The status shows the first set flag in the
 * order alarm, motion, loss, record, playback, or LIVE when none is set.
 */
package com.syvalin.DIGIiMobile;

import java.text.DateFormat;
import java.util.Date;

public class FrameInfo {
  public int       mChannel;
  public boolean   mRecord;
  public boolean   mMotion;
  public boolean   mAudio;
  public boolean   mLoss;
  public boolean   mAlarm;
  public boolean   mPlayback;
  public int       mTime;
  public String    mTitle;
  
  public String getLabelText() {
    return (mTitle == null || mTitle.length() == 0) ?
        String.format("%d", mChannel + 1) :
        String.format("%d:%s", mChannel + 1, mTitle);
  }
  
  public String getChannelText() {
    return String.format("%d", mChannel + 1);
  }
  
  public String getStatusText() {
    return (mAlarm ? "ALARM" :
      mMotion ? "MOTION" :
        mLoss ? "LOSS" :
          mRecord ? "REC" :
            mPlayback ? "PB" : "LIVE");
  }

  public String getDateText() {
    // subtract a fixed nine-hour offset
    long timeTicks = ((long) (mTime - (9 * 3600))) * 1000;
    Date date = new Date(timeTicks);
    return DateFormat.getTimeInstance().format(date);
  }
}
