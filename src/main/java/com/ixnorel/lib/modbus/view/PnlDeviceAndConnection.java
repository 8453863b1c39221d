/*
 * Lets the user pick a serial port and slave address, then opens the port through the controller
 * and reads the device's firmware version register to identify it. It listens to the controller so
 * the connect button and device label follow the port's state. The last port that answered is
 * stored in the preferences and selected again after each port refresh. The Connect button
 * toggles: a press while the port is open closes it.
 */
package com.ixnorel.lib.modbus.view;

import com.ixnorel.lib.common.IxnorelTypes;
import com.ixnorel.lib.common.Version;
import com.ixnorel.lib.common.serial.ctrl.SerialPortJssc;
import com.ixnorel.lib.common.serial.model.SerialPortException;
import com.ixnorel.lib.modbus.ctrl.ModbusCtrl;
import com.ixnorel.lib.modbus.model.ModbusField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/** Choice of the serial port and slave address, connection, and the device's firmware. */
public class PnlDeviceAndConnection extends JPanel implements ModbusCtrl.IModbusCtrl {

	private static final long serialVersionUID = 1L;
	private final ModbusCtrl mCtrl;
	private final Version mFw;
	private final IxnorelTypes.Device mDevice;
	private final Preferences mPrefs;
	final JComboBox<String> mCmbPort = new JComboBox<>();
	final JButton mBtnConnect = new JButton("Connect");
	final JLabel mLblDevice = new JLabel("Not connected.");
	final JLabel mLblMessage = new JLabel(" ");

	/** Create the panel. */
	public PnlDeviceAndConnection(ModbusCtrl ctrl, Version fw, boolean isAutoConnect, boolean isSlaveAddressEditable,
			boolean isPortNameEditable, IxnorelTypes.Device device, Preferences prefs) {
		mCtrl = ctrl;
		mFw = fw;
		mDevice = device;
		mPrefs = prefs;
		mCtrl.addListener(this);
		setLayout(new BorderLayout());
		JPanel pnlRows = new JPanel(new GridLayout(0, 1));
		add(pnlRows, BorderLayout.NORTH);

		JPanel pnlPort = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnlPort.add(new JLabel("Port:"));
		mCmbPort.setEditable(isPortNameEditable);
		pnlPort.add(mCmbPort);
		JButton btnRefresh = new JButton("Refresh");
		btnRefresh.addActionListener(e -> refreshPorts());
		pnlPort.add(btnRefresh);
		mBtnConnect.addActionListener(e -> connect());
		pnlPort.add(mBtnConnect);
		pnlRows.add(pnlPort);

		JPanel pnlAddress = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnlAddress.add(new JLabel("Slave address:"));
		// The spinner keeps the address in 1 to 247, the Modbus unicast slave range, and each
		// change goes straight to the controller.
		JSpinner spnAddress = new JSpinner(new SpinnerNumberModel(ctrl.getSlaveAddress(), 1, 247, 1));
		spnAddress.setEnabled(isSlaveAddressEditable);
		spnAddress.addChangeListener(e -> mCtrl.setSlaveAddress((Integer) spnAddress.getValue()));
		pnlAddress.add(spnAddress);
		pnlRows.add(pnlAddress);

		for (JLabel lbl : new JLabel[] {mLblDevice, mLblMessage}) {
			JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
			pnl.add(lbl);
			pnlRows.add(pnl);
		}

		refreshPorts();
		// Auto connect only tries when a port is selected after the refresh, so an empty port list
		// never leads to an open attempt.
		if (isAutoConnect && mCmbPort.getSelectedItem() != null) {
			connect();
		}
	}

	private void refreshPorts() {
		mCmbPort.setModel(new DefaultComboBoxModel<>(SerialPortJssc.getPortNames()));
		String lastPort = mPrefs == null ? null : mPrefs.get("last_port", null);
		if (lastPort != null) {
			mCmbPort.setSelectedItem(lastPort);
		}
	}

	private void connect() {
		if (mCtrl.isPortOpen()) {
			mCtrl.close();
			mLblMessage.setText(" ");
			return;
		}
		// String.valueOf turns a null selection into text instead of throwing, and trim drops
		// spaces typed into an editable combo box.
		String port = String.valueOf(mCmbPort.getSelectedItem()).trim();
		if (!mCtrl.open(port)) {
			mLblMessage.setText("The port " + port + " cannot be opened.");
			return;
		}
		try {
			ModbusField field = mDevice.getTableLoader().getFieldFromName("Firmware version");
			mCtrl.readFields(List.of(field));
			// The register holds major in its high byte and minor in its low byte, so 0x0102 gives
			// version 1.2.
			Version fw = new Version(field.getValue() >> 8, field.getValue() & 0xFF);
			// A device older than the firmware this tool knows is flagged; an equal or newer one
			// shows both versions side by side.
			mLblDevice.setText(mDevice + " on " + port + ", firmware " + fw + (fw.compareTo(mFw) < 0
					? ": older than " + mFw + ", which this tool knows." : " (this tool knows " + mFw + ")"));
			mLblMessage.setText(" ");
			if (mPrefs != null) {
				// Stored only after the device answered, so a port that opens but stays silent is
				// not remembered for the next start.
				mPrefs.put("last_port", port);
			}
		} catch (IOException | SerialPortException e) {
			// Closes the port so a port with no answering device is not left open behind a failed
			// connection.
			mCtrl.close();
			mLblMessage.setText("No device answers on " + port + ": " + e.getMessage());
		}
	}

	@Override
	public void onPortOpen(boolean didItOpenPort) {
		// Wrapped in invokeLater so the button changes on the event thread whatever thread the
		// controller notifies from.
		SwingUtilities.invokeLater(() -> mBtnConnect.setText(didItOpenPort ? "Disconnect" : "Connect"));
	}

	@Override
	public void onPortClose() {
		SwingUtilities.invokeLater(() -> {
			mBtnConnect.setText("Connect");
			mLblDevice.setText("Not connected.");
		});
	}

	/**
	 * Frame traffic needs no change on this panel, so both frame notices are left empty.
	 */
	@Override
	public void onRxPkt() {
	}

	@Override
	public void onTxPkt() {
	}
}
