/*
 * Renders up to sixteen channels of video on a SurfaceView, either one channel scaled over the
 * whole content area or a grid of tiles composed in a fixed 320x240 off-screen bitmap. drawSurface
 * stores each frame in its channel's ChannelSurface, paints that channel's tile into the composite
 * in grid modes, then redrawCanvas scales the composite, or in Full mode the base channel's own
 * bitmap, into a 4:3 rectangle centred in the view. Layout, base channel and OSD flag are shared
 * state read by the drawing and hit-testing paths. Touches inside the content area become swipe or
 * double-tap callbacks. setPtzControl must be called before setPtz, a change away from Full, or a
 * surface size change.
 */
package com.syvalin.DIGIiMobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

public class MonitorScreenView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	/**
	 * Off-screen composite for grid modes; its 320x240 size also sets the 4:3 ratio used for every
	 * on-screen content rectangle and hit test.
	 */
	private ScreenContext mScreen;
	/**
	 * Indexed by channel number, so frameInfo.mChannel and mBaseChannel must stay within 0..15.
	 */
	private ChannelSurface[] mSurfaceArray;
	private MonitorScreenLayout mLayout;
	/**
	 * Channel shown in Full mode and mapped to tile index 0 in grid modes.
	 */
	private int mBaseChannel;
	private boolean mOsd;
	private boolean mPtz;
	private PtzControlView mPtzControl;
	
	private SimpleGestureListener mGestureListener;
	private GestureDetector mGestureDetector;
	/**
	 * Touch-down position saved by onActionDown and compared by onActionUp to detect swipes.
	 */
	private float mTouchBeginX;
	private float mTouchBeginY;
	private OnEventListener mEventListener;
	
	public MonitorScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mHolder = getHolder();
		mHolder.addCallback(this);
		
		mScreen = new ScreenContext(320, 240);
		mSurfaceArray = new ChannelSurface[16];
		for (int i = 0; i < 16; ++i)
			mSurfaceArray[i] = new ChannelSurface(i);
		
		mGestureListener = new SimpleGestureListener();
		mGestureDetector = new GestureDetector(getContext(), mGestureListener);
	}
	
	public interface OnEventListener {
		void onGestureSwipe(boolean toLeft);
		void onGestureTap(int tapCount, int tappedChannel);
	}

	/**
	 * Precondition: videoFrame.mPixbuf holds at least width*height ARGB ints. In Full mode the
	 * frame is only stored and redrawCanvas paints it from the channel bitmap. In grid modes the
	 * tile is painted into the composite first, at index channel minus base, e.g. 3x3 with base 4:
	 * channel 9 gives index 5, column 5 % 3 = 2, row 5 / 3 = 1.
	 */
	public void drawSurface(FrameInfo frameInfo, VideoFrame videoFrame) {
		ChannelSurface surface = mSurfaceArray[frameInfo.mChannel];
		// Reallocates the channel bitmap only when the frame size changes.
		surface.setSize(videoFrame.mWidth, videoFrame.mHeight);
		surface.blitFrame(videoFrame.mPixbuf, videoFrame.mWidth, videoFrame.mHeight);
		surface.mFrameInfo = frameInfo;
		
		if (mLayout != MonitorScreenLayout.Full) {
			// Tile rectangle in composite coordinates, not view coordinates.
			Rect rcSurface = surfaceRectAtIndex(surface.mNumber - mBaseChannel, mScreen.mWidth, mScreen.mHeight);
			surface.drawInRect(mScreen.mCanvas, rcSurface);
			if (mOsd)
				drawFrameInfo(surface.mFrameInfo, mScreen.mCanvas, rcSurface, fontSize());
		}
		
		redrawCanvas();
	}
	
	public void setPtzControl(PtzControlView control) {
		mPtzControl = control;
	}
	
	public MonitorScreenLayout getLayout() {
		return mLayout;
	}
	
	/**
	 * Leaving Full mode hides the PTZ control. Nothing is redrawn here; the change shows on the
	 * next frame or clear().
	 */
	public void setLayout(MonitorScreenLayout layout) {
		mLayout = layout;
		if (mLayout != MonitorScreenLayout.Full)
			setPtz(false);
	}
	
	public void setBaseChannel(int baseChannel) {
		mBaseChannel = baseChannel;
	}
	
	/**
	 * Blackens the composite and paints the view black with grid lines. Channel bitmaps keep their
	 * last frames, so in Full mode the next redraw shows the old frame again.
	 */
	public void clear() {
		mScreen.clear();
		clearCanvas();
	}
	
	/**
	 * Returns the composite bitmap itself, which later frames keep drawing into. In Full mode the
	 * base channel, with OSD if enabled, is first scaled over the whole 320x240 composite,
	 * replacing the tiles there.
	 */
	public Bitmap capture() {
		if (mLayout == MonitorScreenLayout.Full) {
			ChannelSurface surface = mSurfaceArray[mBaseChannel];
			Rect rcSurface = new Rect(0, 0, mScreen.mWidth, mScreen.mHeight);
			surface.drawInRect(mScreen.mCanvas, rcSurface);
			if (mOsd && surface.mFrameInfo != null)
				drawFrameInfo(surface.mFrameInfo, mScreen.mCanvas, rcSurface, fontSize());
		}
		
		return mScreen.mBitmap;
	}
	
	public boolean osd() {
		return mOsd;
	}
	
	/**
	 * In grid modes the composite already holds tiles drawn with the old setting, so overlays
	 * change only as each channel's next frame arrives.
	 */
	public void setOsd(boolean enable) {
		mOsd = enable;
		redrawCanvas();
	}
	
	public boolean ptz() {
		return mPtz;
	}
	
	/**
	 * Only toggles visibility; INVISIBLE keeps the control's layout space.
	 */
	public void setPtz(boolean enable) {
		mPtz = enable;
		mPtzControl.setVisibility(enable ? VISIBLE : INVISIBLE);
	}
	
	public void setOnEventListener(OnEventListener listener) {
		mEventListener = listener;
	}
	
	/**
	 * Sizes the PTZ control to the aspect-fitted content rectangle, with margins equal to the gaps
	 * around it, so it covers the video. E.g. a 1000x600 view gives an 800x600 content rectangle
	 * with margins 100, 0, 100, 0.
	 */
	public void layoutPtzControl() {
		Rect rcView = new Rect(0, 0, getWidth(), getHeight());
		Rect rcContent = boundsAspectFit(rcView, mScreen.mWidth, mScreen.mHeight);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rcContent.width(), rcContent.height());
		
		int leftMargin = rcContent.left;
		int topMargin = rcContent.top;
		int rightMargin = getWidth() - rcContent.right;
		int bottomMargin = getHeight() - rcContent.bottom;
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		
		mPtzControl.setLayoutParams(params);
	}
	
	private void drawScreen(Canvas canvas, Rect rcScreen) {
		canvas.drawBitmap(mScreen.mBitmap, null, rcScreen, null);
	}
	
	/**
	 * Draws n+1 lines each way for an n-by-n grid, outer border included, inset 0.6 px so the
	 * border stays inside rcScreen. E.g. 2x2 in an 800x600 rectangle at left 100: width 798.8, dx
	 * 399.4, vertical lines at x 100, 500 and 899.
	 */
	private void drawGrid(Canvas canvas, Rect rcScreen) {
		double startX = rcScreen.left + 0.6;
		double startY = rcScreen.top + 0.6;
		double width = rcScreen.width() - 1.2;
		double height = rcScreen.height() - 1.2;
		int verticalLines = 0, horizontalLines = 0;
		double dx = 0, dy = 0;
		
		if (mLayout == MonitorScreenLayout.Full) {
			verticalLines = 1;
			horizontalLines = 1;
			dx = width / verticalLines;
			dy = height / horizontalLines;
		} else if (mLayout == MonitorScreenLayout.TwoByTwo) {
			verticalLines = 2;
			horizontalLines = 2;
			dx = width / verticalLines;
			dy = height / horizontalLines;
		} else if (mLayout == MonitorScreenLayout.ThreeByThree) {
			verticalLines = 3;
			horizontalLines = 3;
			dx = width / verticalLines;
			dy = height / horizontalLines;
		} else if (mLayout == MonitorScreenLayout.FourByFour) {
			verticalLines = 4;
			horizontalLines = 4;
			dx = width / verticalLines;
			dy = height / horizontalLines;
		}
		
		Paint paint = new Paint();
		paint.setARGB(0xff, 0x40, 0x40, 0x40);
		
		for (int i = 0; i < verticalLines + 1; ++i)
			canvas.drawLine((int)(startX + i * dx), (int)startY,
							(int)(startX + i * dx), (int)(startY + height),
							paint);
		
		for (int i = 0; i < horizontalLines + 1; ++i)
			canvas.drawLine((int)startX, (int)(startY + i * dy),
							(int)(startX + width), (int)(startY + i * dy),
							paint);
	}
	
	/**
	 * Label baseline sits 5 px above the bottom edge at the left. Status goes top-left within the
	 * left third, and the date is right-aligned across the right two-thirds. The date is skipped
	 * under 160 px wide, which hides it on 3x3 and 4x4 composite tiles (about 106 and 80 px) but
	 * keeps it on 2x2 tiles (exactly 160).
	 */
	private void drawFrameInfo(FrameInfo frameInfo, Canvas canvas, Rect rcSurface, int fontSize) {
		String label = frameInfo.getLabelText();
		int x = rcSurface.left + 5;
		int y = rcSurface.top + rcSurface.height() - fontSize - 5;
		int width = rcSurface.width();
		int height = fontSize;
		drawText(label, canvas, new Rect(x, y, x + width, y + height), fontSize, Paint.Align.LEFT);
		
		String status = frameInfo.getStatusText();
		x = rcSurface.left + 5;
		y = rcSurface.top + 5;
		width = rcSurface.width() * 1 / 3;
		height = fontSize;
		drawText(status, canvas, new Rect(x, y, x + width, y + height), fontSize, Paint.Align.LEFT);
		
		if (rcSurface.width() >= 160) {
			String date = frameInfo.getDateText();
			x = rcSurface.left + rcSurface.width() * 1 / 3;
			y = rcSurface.top + 5;
			width = rcSurface.width() * 2 / 3 - 5;
			height = fontSize;
			drawText(date, canvas, new Rect(x, y, x + width, y + height), fontSize, Paint.Align.RIGHT);
		}
	}
	
	/**
	 * Uses rcText's bottom as baseline, anchored at its left or right edge by align; the text is
	 * not clipped to the rectangle. Four black copies offset by one pixel form an outline, and
	 * white text on top keeps it readable over bright or dark video.
	 */
	private void drawText(String text, Canvas canvas, Rect rcText, int fontSize, Paint.Align align) {
		int x = 0, y = 0;
		Paint paint = new Paint();
		if (align == Paint.Align.LEFT) {
			x = rcText.left;
			y = rcText.bottom;
		} else {
			x = rcText.right;
			y = rcText.bottom;
		}
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(fontSize);
		paint.setTextAlign(align);
		paint.setARGB(0xff, 0, 0, 0);
		canvas.drawText(text, x, y - 1, paint);
		canvas.drawText(text, x, y + 1, paint);
		canvas.drawText(text, x - 1, y, paint);
		canvas.drawText(text, x + 1, y, paint);
		paint.setARGB(0xff, 0xff, 0xff, 0xff);
		canvas.drawText(text, x, y, paint);
	}
	
	private void drawDate(Rect rcSurface, Canvas canvas) {		
	}
	
	/**
	 * lockCanvas returns null while the surface does not exist, and that redraw is then skipped.
	 * Only the content rectangle is painted.
	 */
	private void redrawCanvas() {
		Rect rcView = new Rect(0, 0, getWidth(), getHeight());
		Rect rcContent = boundsAspectFit(rcView, mScreen.mWidth, mScreen.mHeight);
		Canvas canvas = mHolder.lockCanvas();
		
		if (canvas != null) {
			try {
				synchronized (mHolder) {
					// Grid modes scale the 320x240 composite, while Full mode scales the base
					// channel's bitmap at its own resolution straight into the view.
					if (mLayout != MonitorScreenLayout.Full) {
						drawScreen(canvas, rcContent);
						drawGrid(canvas, rcContent);
					} else {
						ChannelSurface surface = mSurfaceArray[mBaseChannel];
						surface.drawInRect(canvas, rcContent);
						if (mOsd && surface.mFrameInfo != null)
							drawFrameInfo(surface.mFrameInfo, canvas, rcContent, fontSize());
					}
				}
			} finally {
				// In finally so the canvas is posted and released even if drawing throws.
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	private void clearCanvas() {
		Rect rcView = new Rect(0, 0, getWidth(), getHeight());
		Rect rcContent = boundsAspectFit(rcView, mScreen.mWidth, mScreen.mHeight);
		
		// Locks and posts twice, so two consecutive posted buffers are both blackened rather than
		// only the next one.
		for (int i = 0; i < 2; ++i) {
			Canvas canvas = mHolder.lockCanvas();
			if (canvas != null) {
				try {
					synchronized (mHolder) {
						canvas.drawARGB(0xff, 0, 0, 0);
						drawGrid(canvas, rcContent);
					}
				} finally {
					mHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
	/**
	 * Wraps the index modulo n*n, then takes column index % n and row index / n. E.g. 4x4 on
	 * 320x240 with index 6: column 2, row 1, rectangle (160, 60, 240, 120). Truncation to int
	 * makes 3x3 tiles on 320 px 106 or 107 wide.
	 */
	private Rect surfaceRectAtIndex(int index, int screenW, int screenH) {
		int horizontalLines = 0, verticalLines = 0;
		double x = 0, y = 0, width = 0, height = 0;
		
		if (mLayout == MonitorScreenLayout.Full) {
			horizontalLines = verticalLines = 1;
			double unitWidth = screenW / (double)horizontalLines;
			double unitHeight = screenH / (double)verticalLines;
			int i = index % 1 % horizontalLines;
			int j = index % 1 / verticalLines;
			x = unitWidth * i;
			y = unitHeight * j;
			width = unitWidth;
			height = unitHeight;
		} else if (mLayout == MonitorScreenLayout.TwoByTwo) {
			horizontalLines = verticalLines = 2;
			double unitWidth = screenW / (double)horizontalLines;
			double unitHeight = screenH / (double)verticalLines;
			int i = index % 4 % horizontalLines;
			int j = index % 4 / verticalLines;
			x = unitWidth * i;
			y = unitHeight * j;
			width = unitWidth;
			height = unitHeight;
		} else if (mLayout == MonitorScreenLayout.ThreeByThree) {
			horizontalLines = verticalLines = 3;
			double unitWidth = screenW / (double)horizontalLines;
			double unitHeight = screenH / (double)verticalLines;
			int i = index % 9 % horizontalLines;
			int j = index % 9 / verticalLines;
			x = unitWidth * i;
			y = unitHeight * j;
			width = unitWidth;
			height = unitHeight;
		} else if (mLayout == MonitorScreenLayout.FourByFour) {
			horizontalLines = verticalLines = 4;
			double unitWidth = screenW / (double)horizontalLines;
			double unitHeight = screenH / (double)verticalLines;
			int i = index % 16 % horizontalLines;
			int j = index % 16 / verticalLines;
			x = unitWidth * i;
			y = unitHeight * j;
			width = unitWidth;
			height = unitHeight;
		}
		
		return new Rect((int)x, (int)y, (int)(x + width), (int)(y + height));
	}
	
	/**
	 * Pixel size for the overlay text, smaller for denser grids; a null layout falls back to 9.
	 */
	private int fontSize() {
		int fontSize;
		
		if (mLayout == MonitorScreenLayout.Full)
			fontSize = 20;
		else if (mLayout == MonitorScreenLayout.TwoByTwo)
			fontSize = 13;
		else if (mLayout == MonitorScreenLayout.ThreeByThree)
			fontSize = 11;
		else if (mLayout == MonitorScreenLayout.FourByFour)
			fontSize = 9;
		else
			fontSize = 9;
		
		return fontSize;
	}
	
	/**
	 * Starts from rcTarget's full height and, if the resulting width overflows, uses its full
	 * width instead. It centres using the view's own size, so callers pass the whole view. E.g.
	 * 4:3 into a 600x1000 view: width 1333 > 600, so 600x450 at (0, 275).
	 */
	private Rect boundsAspectFit(Rect rcTarget, int srcW, int srcH) {
		double aspectRatio = srcW / (double)srcH;
		double height = rcTarget.height();
		double width = height * aspectRatio;
		
		if (width > rcTarget.width()) {
			width = rcTarget.width();
			height = width / aspectRatio;
		}
		
		double x = (getWidth() - width) / 2;
		double y = (getHeight() - height) / 2;
		
		return new Rect((int)x, (int)y, (int)(x + width), (int)(y + height));
	}
	
	/**
	 * Returns -1 outside the content rectangle (edges inclusive), otherwise row * n + column using
	 * integer cell sizes. E.g. 2x2 in an 800x600 rectangle at left 100, point (600, 400): row 400
	 * / 300 = 1, column 500 / 400 = 1, index 3.
	 */
	private int pointToIndex(int x, int y) {
		int index = 0;
		int fullWidth = getWidth();
		int fullHeight = getHeight();
		Rect rcView = new Rect(0, 0, fullWidth, fullHeight);
		Rect rcContent = boundsAspectFit(rcView, mScreen.mWidth, mScreen.mHeight);
		
		if (x < rcContent.left || x > rcContent.right ||
			y < rcContent.top || y > rcContent.bottom)
			return -1;
		
		int screenW = rcContent.width();
		int screenH = rcContent.height();
		
		switch (mLayout) {
		case Full :
			index = 0;
			break;
		case TwoByTwo :
			index = ((y - rcContent.top) / (screenH / 2) * 2) + ((x - rcContent.left) / (screenW / 2));
			break;
		case ThreeByThree :
			index = ((y - rcContent.top) / (screenH / 3) * 3) + ((x - rcContent.left) / (screenW / 3));
			break;
		case FourByFour :
			index = ((y - rcContent.top) / (screenH / 4) * 4) + ((x - rcContent.left) / (screenW / 4));
			break;
		}
		
		return index;
	}
	
	/**
	 * Touches outside the content rectangle are not consumed, so a swipe whose up event lands
	 * outside it is never reported. Raw down and up events reach the swipe logic only when the
	 * gesture detector reports them unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		Rect rcView = new Rect(0, 0, getWidth(), getHeight());
		Rect rcContent = boundsAspectFit(rcView, mScreen.mWidth, mScreen.mHeight);
		
		if (rcContent.contains((int)e.getX(), (int)e.getY())) {
			if (mGestureDetector.onTouchEvent(e)) {
			} else {
				if (e.getAction() == MotionEvent.ACTION_DOWN)
					mGestureListener.onActionDown(e);
				else if (e.getAction() == MotionEvent.ACTION_UP)
					mGestureListener.onActionUp(e);
			}
			return true;
		} else {
			return false;
		}
	}
	
	private final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Plain methods, not detector callbacks; onTouchEvent calls them directly.
		 */
		public boolean onActionDown(MotionEvent e) {
			mTouchBeginX = e.getX();
			mTouchBeginY = e.getY();
			return true;
		}
		
		/**
		 * A horizontal move over 100 px takes priority over a vertical one. toLeft is true when
		 * the finger ends right of or below its start, e.g. down at x 50, up at x 200. Moves of
		 * 100 px or less on both axes report nothing.
		 */
		public void onActionUp(MotionEvent e) {
			if (Math.abs(e.getX() - mTouchBeginX) > 100) {
				boolean toLeft = e.getX() > mTouchBeginX;
				if (mEventListener != null)
					mEventListener.onGestureSwipe(toLeft);
			} else if (Math.abs(e.getY() - mTouchBeginY) > 100) {
				boolean toLeft = e.getY() > mTouchBeginY;
				if (mEventListener != null)
					mEventListener.onGestureSwipe(toLeft);
			}
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			int index = pointToIndex((int)e.getX(), (int)e.getY());
			if (index >= 0) {
				int tappedChannel = mBaseChannel + index;
				if (mEventListener != null)
					mEventListener.onGestureTap(2, tappedChannel);
			}
			return true;
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		clearCanvas();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {		
		// Re-fits the PTZ overlay to the new content rectangle.
		layoutPtzControl();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {		
	}
	
	/**
	 * Latest frame of one channel, plus the FrameInfo used for its overlay. mBitmap stays null
	 * until the first frame, and drawInRect then paints black.
	 */
	protected class ChannelSurface {
		public int mNumber;
		public Bitmap mBitmap;
		public int mWidth;
		public int mHeight;
		public FrameInfo mFrameInfo;
		
		public ChannelSurface(int number) {
			mNumber = number;
		}
		
		public void setSize(int width, int height) {
			if (mBitmap == null || mWidth != width || mHeight != height) {
				mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				mWidth = width;
				mHeight = height;
			}
		}
		
		/**
		 * Uses mWidth as the row stride, so setSize with the same dimensions must run first.
		 * Pixels go into the existing bitmap without reallocating it.
		 */
		public void blitFrame(int[] pixbuf, int width, int height) {
			mBitmap.setPixels(pixbuf, 0, mWidth, 0, 0, width, height);
		}
		
		public void clear() {
			if (mBitmap != null) {
				Canvas canvas = new Canvas(mBitmap);
				canvas.drawARGB(0xff, 0, 0, 0);
			}
		}
		
		public void drawInRect(Canvas canvas, Rect rect) {
			if (mBitmap != null)
				canvas.drawBitmap(mBitmap, null, rect, null);
			else
				canvas.drawARGB(0xff, 0, 0, 0);
		}
	}
	
	/**
	 * Composite bitmap with a Canvas bound to it. Drawing through mCanvas changes mBitmap in
	 * place, and drawScreen and capture then read that bitmap.
	 */
	protected class ScreenContext {
		public Bitmap mBitmap;
		public Canvas mCanvas;
		public int mWidth;
		public int mHeight;
		
		public ScreenContext(int width, int height) {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mWidth = width;
			mHeight = height;
		}
		
		public void clear() {
			mCanvas.drawARGB(0xff, 0, 0, 0);
		}
	}
}
