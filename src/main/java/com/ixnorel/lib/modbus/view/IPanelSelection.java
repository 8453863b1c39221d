package com.ixnorel.lib.modbus.view;

/** A panel told when its tab is shown or hidden. */
public interface IPanelSelection {

	/** The panel's tab is shown or hidden. */
	void onSelectionStateChanged(boolean state);
}
