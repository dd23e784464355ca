/*
 * Shows a pad of ten image buttons for pan, tilt and zoom, and turns presses on them into start
 * and stop callbacks. The constructor inflates the layout into this view and gives every button
 * the same touch listener, which picks a PtzAction from the pressed button's id. Touch down calls
 * onActionStart and release or cancel calls onActionStop on the one listener set through
 * setOnActionListener. While no listener is set, touches give no callbacks. The touch listener
 * never consumes events, so each button's own touch handling still runs.
 */
package com.syvalin.DIGIiMobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class PtzControlView extends LinearLayout {

	/**
	 * Each press gives one onActionStart on touch down and one onActionStop on release or cancel,
	 * both with the same action.
	 */
	public interface OnActionListener {
		public void onActionStart(PtzAction ptzAction);
		public void onActionStop(PtzAction ptzAction);
	}
	
	/**
	 * Each constant belongs to exactly one button id in the touch listener's switch, so adding an
	 * action needs a new case there and a new button in the constructor.
	 */
	public enum PtzAction {
		Left,
		Right,
		Up,
		Down,
		LeftUp,
		LeftDown,
		RightUp,
		RightDown,
		ZoomIn,
		ZoomOut,
	}
	
	/**
	 * Null until setOnActionListener is called. It is read on every touch event, so a listener set
	 * between a press and its release gets a stop with no matching start.
	 */
	private OnActionListener mActionListener;

	/**
	 * One instance serves all ten buttons and tells them apart only by the view id. Event types
	 * other than down, up and cancel, such as ACTION_MOVE, are ignored, so sliding off a button
	 * does not stop the action.
	 */
	private OnTouchListener mTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A view whose id has no case here gives no callback.
			switch(v.getId()) {
			case R.id.left:
				if(mActionListener != null) {
					// A cancelled gesture (ACTION_CANCEL) ends the action as a release does.
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onActionStart(PtzAction.Left);
					} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onActionStop(PtzAction.Left);
					}
				}
				break;
			case R.id.right:
				if(mActionListener != null) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onActionStart(PtzAction.Right);
					} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onActionStop(PtzAction.Right);
					}
				}
				break;
			case R.id.up:
				if(mActionListener != null) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onActionStart(PtzAction.Up);
					} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onActionStop(PtzAction.Up);
					}
				}
				break;
			case R.id.down:
				if(mActionListener != null) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onActionStart(PtzAction.Down);
					} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onActionStop(PtzAction.Down);
					}
				}
				break;
			case R.id.leftup:
				if(mActionListener != null) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onActionStart(PtzAction.LeftUp);
					} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onActionStop(PtzAction.LeftUp);
					}
				}
				break;
			case R.id.leftdown:
				if(mActionListener != null) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onActionStart(PtzAction.LeftDown);
					} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onActionStop(PtzAction.LeftDown);
					}
				}
				break;
			case R.id.rightup:
				if(mActionListener != null) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onActionStart(PtzAction.RightUp);
					} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onActionStop(PtzAction.RightUp);
					}
				}
				break;
			case R.id.rightdown:
				if(mActionListener != null) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onActionStart(PtzAction.RightDown);
					} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onActionStop(PtzAction.RightDown);
					}
				}
				break;
			case R.id.zoomin:
				if(mActionListener != null) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onActionStart(PtzAction.ZoomIn);
					} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onActionStop(PtzAction.ZoomIn);
					}
				}
				break;
			case R.id.zoomout:
				if(mActionListener != null) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						mActionListener.onActionStart(PtzAction.ZoomOut);
					} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						mActionListener.onActionStop(PtzAction.ZoomOut);
					}
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the button's own onTouchEvent still
			// runs after this listener and keeps its normal pressed-state behaviour.
			return false;
		}
	};
	
	/**
	 * This two-argument constructor is the one the framework calls when the view is declared in
	 * XML. The inflated children are attached to this view, so findViewById finds them. Each
	 * lookup expects an ImageButton with that id in the layout, otherwise a cast or null-pointer
	 * exception is thrown here.
	 */
	public PtzControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ptz_control_view, this);

		ImageButton left = (ImageButton)findViewById(R.id.left);
		left.setOnTouchListener(mTouchListener);
		
		ImageButton right = (ImageButton)findViewById(R.id.right);
		right.setOnTouchListener(mTouchListener);
		
		ImageButton up = (ImageButton)findViewById(R.id.up);
		up.setOnTouchListener(mTouchListener);
		
		ImageButton down = (ImageButton)findViewById(R.id.down);
		down.setOnTouchListener(mTouchListener);
		
		ImageButton leftUp = (ImageButton)findViewById(R.id.leftup);
		leftUp.setOnTouchListener(mTouchListener);

		ImageButton leftDown = (ImageButton)findViewById(R.id.leftdown);
		leftDown.setOnTouchListener(mTouchListener);
		
		ImageButton rightUp = (ImageButton)findViewById(R.id.rightup);
		rightUp.setOnTouchListener(mTouchListener);
		
		ImageButton rightDown = (ImageButton)findViewById(R.id.rightdown);
		rightDown.setOnTouchListener(mTouchListener);
		
		ImageButton zoomIn = (ImageButton)findViewById(R.id.zoomin);
		zoomIn.setOnTouchListener(mTouchListener);
		
		ImageButton zoomOut = (ImageButton)findViewById(R.id.zoomout);
		zoomOut.setOnTouchListener(mTouchListener);
}
	
	/**
	 * Replaces any earlier listener. Passing null stops all callbacks.
	 */
	public void setOnActionListener(OnActionListener actionListener) {
		mActionListener = actionListener;
	}
}
