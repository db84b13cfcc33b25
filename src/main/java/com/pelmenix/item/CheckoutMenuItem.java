package com.pelmenix.item;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.R;

public class CheckoutMenuItem extends MyMenuItem {

	public enum State {
		FORCE_OUT,
		OUT,
		IN
	}
	/**
	 * Stays OUT until setState runs on the UI thread.
	 */
	private State state = State.OUT; //per default we are always out
	
	/**
	 * Title and type are used for checking which message is triggered.
	 * @param title
	 * @param icon
	 * @param loading
	 * @param type
	 */
	public CheckoutMenuItem(String title, int icon, boolean loading, MenuType type) {
		super(title, icon, loading, type);
	}
	
	/**
	 * Title and type are used for checking which message is triggered.
	 * @param title
	 * @param icon
	 * @param type
	 */
	public CheckoutMenuItem(String title, int icon, MenuType type) {
		super(title, icon, type);
	}
	
	/**
	 * Title and type are used for checking which message is triggered.
	 * Constructor for disabled items.
	 * @param title
	 * @param icon
	 * @param type
	 * @param inactive
	 */
	public CheckoutMenuItem(String title, int icon, MenuType type, boolean inactive) {
		super(title, icon, type, inactive);
	}

	/**
	 * Set state of checkout item.
	 * @param checkedOutBy
	 */
	public void setState(final String checkedOutBy) {
		// The fields change on the UI thread, so getState() can return the old state until this
		// runnable has run.
		AppReferences.getBaseActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//set check in/out
				if(checkedOutBy == null || "".equals(checkedOutBy)) { //available - set to check out
					icon = R.drawable.check_out;
					title = "Check Out";
					state = State.OUT;
				} else if("You".equalsIgnoreCase(checkedOutBy)) { //we checked out, we can check in
					icon = R.drawable.check_in;
					title = "Check In";
					state = State.IN;
				} else { //someone else checked out, show force check out
					icon = R.drawable.force_check_out;
					title = "Force Check Out";
					state = State.FORCE_OUT;
				}
				// The right menu is redrawn so the new icon and title show.
				AppReferences.getRightMenu().notifyDataSetChanged();				
			}
		});
	}

	/**
	 * Returns the current state we are in.
	 * @return state
	 */
	public State getState() {
		return state;
	}
}
