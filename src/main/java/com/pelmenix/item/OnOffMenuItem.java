package com.pelmenix.item;

import com.pelmenix.Helpers.AppReferences;

/**
 * A menu item that changes its picture depending on whether or not settings are activated.
 * NOTE: used for autocomplete and word wrapping, where image name changes depending on
 * which one is used.
 * 
 */
public class OnOffMenuItem extends MyMenuItem {

	private boolean active;
	private final String iconName, typeString;
	
	public OnOffMenuItem(String title, int icon, MenuType type, String iconName) {
		super(title, icon, type);
		// Starting ON means a later setActive(false) or alternate() switches to off and sets the
		// real icon; until then the constructor's icon and title stay.
		this.active = true; //always start with the item set to ON, so that first change is off
		this.iconName = iconName;
		//set type string
		switch(type) {
			case AUTOCOMPLETE:
				// The leading space separates the phrase from "Turn on"/"Turn off".
				typeString = " Autocomplete";
				break;
			case WRAP_LINES:
				typeString = " Wrap lines";
				break;
			default:
				typeString = "";
				break;
		}
	}
	
	/**
	 * Reverses the settings of the item and resets its icon and title.
	 * @return the new settings
	 */
	public boolean alternate() {
		active = !active;
		icon = resetIcon();
		// The title offers the opposite action, for example active=true gives "Turn off
		// Autocomplete".
		title = "Turn " + onOffString() + typeString;
		return active;
	}
	
	/**
	 * Sets the correct icon depending on whether or not the item should show "on" or "off".
	 * @return
	 */
	private int resetIcon() {
		//drawable name is the icon name with an "_on" or "_off" suffix
		String onOff = (!active) ? "_on" : "_off";
		
		// Returns 0 when no drawable with that name exists in the app package.
		return AppReferences.getContext().getResources().getIdentifier(iconName + onOff, "drawable", "com.pelmenix");
	}
	
	/**
	 * Returns the string that should be printed for the menu item.
	 * @return
	 */
	private String onOffString() {
		return (!active) ? "on" : "off";
	}

	/**
	 * Activate or deactivate the wordwrap/autocomplete function.
	 * @param activate
	 */
	public void setActive(boolean activate) {
		// Toggles only on a change, so repeated calls with the same value leave the icon and title
		// as they are.
		if(active != activate)
			alternate();
	}
	
}
