/*
 * Holds a frame's width, height and an int buffer of width times height pixels, which setSize
 * reallocates only when the size changes.
 */
package com.syvalin.DIGIiMobile;

public class VideoFrame {
	public int mWidth = 0;
	public int mHeight = 0;
	public int[] mPixbuf = null;
	
	public void setSize(int width, int height) {
		if(mPixbuf == null || 
				 width != mWidth ||
				height != mHeight) {
			mPixbuf = new int[width * height];
			mWidth = width;
			mHeight = height;
		} 
		
	}
}
