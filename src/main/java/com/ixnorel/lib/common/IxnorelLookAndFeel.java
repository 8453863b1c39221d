package com.ixnorel.lib.common;

import com.ixnorel.lib.common.model.Brand;

import java.awt.Color;

import javax.swing.UIManager;

/** Swing look and feel of the Ixnorel tools. */
public class IxnorelLookAndFeel {

	/** Set Nimbus, with a base colour chosen by the brand, as the current look and feel. */
	public static void setAsCurrent() {
		Brand brand = IxnorelTypes.getBrand();
		UIManager.put("nimbusBase", brand == Brand.LUTZE ? new Color(0, 90, 60)
				: brand == Brand.IXNOREL ? new Color(20, 60, 120) : new Color(80, 80, 80));
		try {
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e) {
			//Keep the default look and feel
		}
	}
}
