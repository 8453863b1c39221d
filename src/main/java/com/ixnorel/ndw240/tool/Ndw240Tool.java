/*
 * Launches the desktop tool: main reads configuration from the arguments, fixes the locale to
 * en-US, shows a splash screen and applies the look and feel, then the private constructor may run
 * an update check and otherwise builds the main window around a Modbus controller on a serial
 * port. CfgSw must be initialized before the constructor reads brand and product name.
 */
package com.ixnorel.ndw240.tool;

import com.ixnorel.lib.common.IxnorelLookAndFeel;
import com.ixnorel.lib.common.Version;
import com.ixnorel.lib.common.model.Brand;
import com.ixnorel.lib.common.serial.ctrl.SerialPortJssc;
import com.ixnorel.lib.common.view.SplashScreenRender;
import com.ixnorel.lib.modbus.ctrl.ModbusCtrl;
import com.ixnorel.lib.updater.Updater;
import com.ixnorel.ndw240.tool.model.CfgSw;
import com.ixnorel.ndw240.tool.view.ViewNdw240Tool;

import java.awt.Toolkit;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Ndw240Tool {

	private Ndw240Tool(Version swVersion) {
		Brand brand=CfgSw.getBrand();
		
		//Updates
		if ((!CfgSw.isInhibitCheckForUpdate())&&(CfgSw.isCheckForUpdate())){
		  // Stays empty for brands without a case, which skips the update check.
		  String releaseFileName="";
		  //Select remote release file based on brand
		  switch(brand) {
		    case NONE:   releaseFileName="POWERMASTER-DC240-NB.xml"; break;
		    case IXNOREL: releaseFileName="POWERMASTER-NDW240.xml"; break;
		    case LUTZE:  releaseFileName="POWERMASTER-NDW240-LUTZE.xml"; break;
		    default: break;
		  }
		  if (releaseFileName.length()>0) {
		    // A true result ends construction early, so no window is built.
		    if (Updater.checkForUpdate(releaseFileName, swVersion)) return;
		  }
		}

		JFrame frame = new JFrame();

		frame.setTitle(CfgSw.getProductName()+" " + swVersion);
		frame.setIconImage(Toolkit.getDefaultToolkit()
				.getImage(getClass().getResource("/com/ixnorel/lib/resources/images/icon-pm-app.png")));

		frame.add(new ViewNdw240Tool(new ModbusCtrl(new SerialPortJssc())));
		frame.pack();
		frame.setLocationRelativeTo(null);
	    // Closing the window exits the JVM.
	    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

	/**
	 * Start NDW240 Tool.
	 * @param args Command line arguments.
	 */
	public static void main(String[] args) {	
		//*** Init Configuration
	    CfgSw.init(args);
		//*** Init locale
		Locale locale=new Locale("en","US"); //For Java Swing components (JFileChooser,JOptionPane....)
		Locale.setDefault(locale); 
		// The Swing component default is set apart from the JVM default, so dialogs also use
		// en-US.
		JOptionPane.setDefaultLocale(locale);
		
		//*** Show a splash screen
		Version version=new Version(2,6);
		// The same Version feeds the window title and the update check.
		new SplashScreenRender(CfgSw.getProductName(),version);

		//*** Set the swing UI Manager customization
		IxnorelLookAndFeel.setAsCurrent();
		
		//*** Start the app
		new Ndw240Tool(version);
	}
}
