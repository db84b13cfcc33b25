/*
 * Turns touches on a menu row into either a vertical list scroll or a horizontal swipe that
 * BasicItemLayout.toggle follows. The gesture state (start point, consumed, swiping, isFirstMove)
 * lives in fields, so one listener instance tracks one gesture at a time, and the down event must
 * arrive before any move. While ListMenuHelpers.blockFileExplorer is set, every event is ignored.
 */
package com.pelmenix.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Menu.BasicItemLayout;
import com.pelmenix.Menu.MenuType;
import com.pelmenix.R;
import com.pelmenix.Utilities.UnitConverter;

public class OnMovementListener implements OnTouchListener {
	
	private boolean consumed = false;
	
	private int mTouchSlop;
	private float firstY;
	private float firstX;
	private Highlighter mHighlighter;
	private boolean isFirstMove = false;
	
	private boolean swiping = false;
	
	public OnMovementListener(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();		
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		
		if (ListMenuHelpers.blockFileExplorer)
			return ret;
		
		final ViewGroup parent = (ViewGroup)v.getParent();
		final BasicItemLayout view = (BasicItemLayout) v;
		float distX;
		float distY;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isFirstMove = true;
			int marginLeft = UnitConverter.withContext(AppReferences.getContext()).dp2px(15f).intValue();
			// A press within 15 dp of the screen's left edge marks the whole gesture as consumed,
			// so later moves and the up event are ignored.
			if (event.getRawX() < marginLeft) { // Don't handle margin of menu
				consumed = true;
				break;
			}
			
			consumed = false;

			firstX = event.getX();
			firstY = event.getY();

			view.setInitialX((int) firstX); // set origin

			if (parent != null) {
				if (parent instanceof PDTRListView)
					((PDTRListView) parent).setFirstEvent(event);

				// The parent list is held off until the gesture's direction is known. Returning
				// false on down lets the row's own click handling still see the press.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			
			if (view.getItem().menuType != MenuType.Type.SERVER && view.getItem().menuType != MenuType.Type.FTP)
				ListMenuHelpers.lastClicked = v.findViewById(R.id.main_holder);

			ret = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isFirstMove = false;
			view.setDistDif(0);
			
			if (consumed) {
				break;
			}

			if (swiping) {
				distX = Math.abs(event.getX() - firstX);
				
				view.toggle((int) distX, event);
				view.setInitialX(0);

				ret = true;
				swiping = false;
				break;
			}
			
			swiping = false;
			
			if (parent != null) {
				if (parent instanceof PDTRListView)
					((PDTRListView) parent).resetMotion();

				parent.requestDisallowInterceptTouchEvent(false);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (consumed) {
				break;
			}
			
			distX = Math.abs(event.getX() - firstX);
			distY = Math.abs(event.getY() - firstY);
						
			// Vertical movement of more than 8 px, before a swipe has begun, hands the gesture
			// back to the list so it can scroll.
			if ((distY > distX) && (distY > 8) && !swiping) {
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				
				ret = true;				
				break;
			}
			
			// A swipe starts once horizontal distance passes touch slop plus 10 px; for example, a
			// slop of 16 needs more than 26 px. Once started, it continues whatever the direction.
			if (distX > mTouchSlop + 10 || swiping) {
				ret = true;
				
				if (isFirstMove) {
					float distDif = event.getX() - firstX;
					view.setDistDif((int)distDif);
					isFirstMove = false;
				}
				swiping = true;
				
				view.toggle((int)distX, event);
			}
		}

		return ret;
	}
}
