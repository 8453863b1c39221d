/*
 * Shows whether the port is open and flashes the RX and TX labels green as the controller reports
 * frames. It registers itself as a controller listener at construction, and its checkbox reads and
 * writes the update check setting through the Listener it is given.
 */
package com.ixnorel.lib.modbus.view;

import com.ixnorel.lib.modbus.ctrl.ModbusCtrl;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** Status bar: the port, RX and TX indicators, and the update check at start. */
public class PnlStatusBar extends JPanel implements ModbusCtrl.IModbusCtrl {

	/** Keeps the update check's setting. */
	public interface Listener {
		/** Set whether updates are checked at start. */
		void setAutomaticUpdate(boolean isChecked);

		/** Are updates checked at start. */
		boolean isAutomaticUpdate();
	}

	private static final long serialVersionUID = 1L;
	private final ModbusCtrl mCtrl;
	final JLabel mLblPort = new JLabel("Port closed");
	final JLabel mLblRx = new JLabel("RX");
	final JLabel mLblTx = new JLabel("TX");

	/** Create the status bar. */
	public PnlStatusBar(ModbusCtrl ctrl, Listener listener) {
		mCtrl = ctrl;
		mCtrl.addListener(this);
		setLayout(new FlowLayout(FlowLayout.LEFT, 12, 2));
		add(mLblPort);
		for (JLabel lbl : new JLabel[] {mLblRx, mLblTx}) {
			lbl.setForeground(Color.LIGHT_GRAY);
			add(lbl);
		}
		JCheckBox chkUpdate = new JCheckBox("Check for updates at start", listener.isAutomaticUpdate());
		chkUpdate.addActionListener(e -> listener.setAutomaticUpdate(chkUpdate.isSelected()));
		add(chkUpdate);
	}

	/**
	 * Sets the label green, then starts a one-shot 150 ms Swing timer, which fires on the event
	 * thread, to grey it again.
	 */
	private void flash(JLabel lbl) {
		SwingUtilities.invokeLater(() -> {
			lbl.setForeground(new Color(0, 160, 0));
			Timer timer = new Timer(150, e -> lbl.setForeground(Color.LIGHT_GRAY));
			timer.setRepeats(false);
			timer.start();
		});
	}

	@Override
	public void onPortOpen(boolean didItOpenPort) {
		// When the open failed the label shows Port closed; otherwise the port name is read from
		// the controller when the task runs on the event thread.
		SwingUtilities.invokeLater(() -> mLblPort.setText(didItOpenPort ? "Port " + mCtrl.getPortName() + " open" : "Port closed"));
	}

	@Override
	public void onPortClose() {
		SwingUtilities.invokeLater(() -> mLblPort.setText("Port closed"));
	}

	@Override
	public void onRxPkt() {
		flash(mLblRx);
	}

	@Override
	public void onTxPkt() {
		flash(mLblTx);
	}
}
