package com.ixnorel.lib.common.view;

import com.ixnorel.lib.common.Version;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.SplashScreen;

/** Draws the product name and version on the JVM's splash screen, if one is shown. */
public class SplashScreenRender {

	/** Draw on the splash screen. */
	public SplashScreenRender(String productName, Version version) {
		SplashScreen splash = SplashScreen.getSplashScreen();
		if (splash != null) {
			Graphics2D g = splash.createGraphics();
			g.setColor(Color.DARK_GRAY);
			g.setFont(new Font("SansSerif", Font.BOLD, 24));
			g.drawString(productName + " " + version, 20, 40);
			splash.update();
		}
	}
}
