/*
 * Builds a Swing status panel that shows four live measurements, seven LED indicators and a
 * scrollable list of notification messages, all bound to fields resolved by name from the table
 * loader. The constructor registers the panel as a listener on the controller, resolves the
 * fields, creates the messages and LEDs that wrap them, lays out the widgets and starts a polling
 * thread. Every 500 ms that thread asks the controller to read all twelve fields, but only while
 * the port is open and the panel is selected; the port and selection callbacks keep those two
 * flags current. Reads run off the event dispatch thread, and label updates are posted back to it
 * with invokeLater.
 */
package com.ixnorel.ndw240.tool.view;

import com.ixnorel.lib.common.QuietWrapper;
import com.ixnorel.lib.common.serial.model.SerialPortException;
import com.ixnorel.lib.common.view.PnlMessage;
import com.ixnorel.lib.common.view.PnlMessages;
import com.ixnorel.lib.modbus.ctrl.ModbusCtrl;
import com.ixnorel.lib.modbus.model.ModbusField;
import com.ixnorel.lib.modbus.model.ModbusTableLoader;
import com.ixnorel.lib.modbus.view.IPanelSelection;
import com.ixnorel.lib.modbus.view.PnlMbLed;
import com.ixnorel.lib.modbus.view.PnlMbMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PnlStatus extends JPanel implements ModbusCtrl.IModbusCtrl, IPanelSelection {

	private static final long serialVersionUID = -4664089542591741098L;
	/**
	 * Controller that performs the field reads; its open and close callbacks are the only writers
	 * of mIsConnected.
	 */
	private final ModbusCtrl mCtrl;
	private final ModbusTableLoader mTableLoader;
	/**
	 * Each handle is looked up by display name in initFields, and the same instance goes into
	 * mMbFields and, where it has one, into its message and LED.
	 */
	private ModbusField mMbFieldOutU;
	private ModbusField mMbFieldOutI;
	private ModbusField mMbFieldOutP;
	private ModbusField mMbFieldInU;
	private ModbusField mMbFieldDcOk;
	private ModbusField mMbFieldOutputDisabled;
	private ModbusField mMbFieldOutputShortCircuit;
	private ModbusField mMbFieldUsbPowered;
	private ModbusField mMbFieldWarningOverT;
	private ModbusField mMbFieldErrorOverT;
	private ModbusField mMbFieldOutputOverload;
	private ModbusField mMbFieldOutputOverU;
	/**
	 * All twelve handles, in declaration order, so each refresh needs only one readFields call.
	 */
	private List<ModbusField> mMbFields;
	private List<PnlMessage> mMessages;
	private PnlMessages mPnlNotifications;
	/**
	 * A refresh runs only while both of these flags are true.
	 */
	private boolean mIsConnected;
	private boolean mIsPanelVisible;
	/**
	 * Value labels read "..." until the first successful refresh replaces their text.
	 */
	private JLabel mLblOutputU;
	private JLabel mLblOutputI;
	private JLabel mLblOutputP;
	private JLabel mLblInU;
	private PnlMbLed mPnlLedDcOk;
	private PnlMbLed mPnlLedOutputShortCircuit;
	private PnlMbLed mPnlLedUsbPowered;
	private PnlMbLed mPnlLedWarningOverT;
	private PnlMbLed mPnlLedErrorOverT;
	private PnlMbLed mPnlLedOutputOverload;
	private PnlMbLed mPnlLedOutputOverU;

	/**
	 * Create the panel.
	 */
	public PnlStatus(ModbusCtrl ctrl, ModbusTableLoader tableLoader) {

		mCtrl = ctrl;
		mTableLoader = tableLoader;

		// The listener callbacks only assign mIsConnected, so a callback that arrives before the
		// widgets are built touches nothing else.
		mCtrl.addListener(this);

		// Order matters: initMessages and initLeds wrap the field handles set here, and
		// initComponents adds the messages and LEDs to the layout.
		initFields();
		initMessages();
		initLeds();

		initComponents();

	}

	private void initFields() {
		mMbFieldOutU = mTableLoader.getFieldFromName("Output voltage");
		mMbFieldOutI = mTableLoader.getFieldFromName("Output current");
		mMbFieldOutP = mTableLoader.getFieldFromName("Output power");
		mMbFieldInU = mTableLoader.getFieldFromName("Input voltage");
		mMbFieldDcOk = mTableLoader.getFieldFromName("DC OK");
		mMbFieldOutputDisabled = mTableLoader.getFieldFromName("Output disabled");
		mMbFieldOutputShortCircuit = mTableLoader.getFieldFromName("Output short circuit");
		mMbFieldUsbPowered = mTableLoader.getFieldFromName("USB powered");
		mMbFieldWarningOverT = mTableLoader.getFieldFromName("Over temperature warning");
		mMbFieldErrorOverT = mTableLoader.getFieldFromName("Over temperature error");
		mMbFieldOutputOverload = mTableLoader.getFieldFromName("Output overload");
		mMbFieldOutputOverU = mTableLoader.getFieldFromName("Output over voltage error");

		// The measurements come first, then the status flags; DC OK and Output disabled are read
		// even though only one of them has an LED and the other only a message.
		mMbFields = new ArrayList<>();
		mMbFields.add(mMbFieldOutU);
		mMbFields.add(mMbFieldOutI);
		mMbFields.add(mMbFieldOutP);
		mMbFields.add(mMbFieldInU);
		mMbFields.add(mMbFieldDcOk);
		mMbFields.add(mMbFieldOutputDisabled);
		mMbFields.add(mMbFieldOutputShortCircuit);
		mMbFields.add(mMbFieldUsbPowered);
		mMbFields.add(mMbFieldWarningOverT);
		mMbFields.add(mMbFieldErrorOverT);
		mMbFields.add(mMbFieldOutputOverload);
		mMbFields.add(mMbFieldOutputOverU);
	}

	private void initMessages() {

		mMessages = new ArrayList<>();
		// Seven messages, one per fault or state flag except DC OK; the measurements have none.
		mMessages.add(new PnlMbMessage("Output disabled.", "Output is disabled in settings.", mMbFieldOutputDisabled));
		mMessages.add(new PnlMbMessage("Output short circuit", "Check output for overload condition.", mMbFieldOutputShortCircuit));
		mMessages.add(new PnlMbMessage("USB powered", "Device is powered by USB only.", mMbFieldUsbPowered));
		mMessages.add(new PnlMbMessage("Over temperature warning", "Internal temeperature is high. The output may switch OFF soon.", mMbFieldWarningOverT));
		mMessages.add(new PnlMbMessage("Over temperature error", "Internal temeperature is too high. The output is turned OFF.", mMbFieldErrorOverT));
		mMessages.add(new PnlMbMessage("Output overload", "Check output for overload condition.", mMbFieldOutputOverload));
		mMessages.add(new PnlMbMessage("Output over voltage error", "Internal error.", mMbFieldOutputOverU));
	}

	private void initLeds() {

		// DC OK lights green and USB powered yellow; every fault indicator uses red.
		mPnlLedDcOk = new PnlMbLed("DC OK ", Color.GREEN, mMbFieldDcOk);
		mPnlLedUsbPowered = new PnlMbLed("UsbPowered", new Color(255, 255, 50), mMbFieldUsbPowered);
		mPnlLedOutputShortCircuit = new PnlMbLed("Output short circuit", Color.RED, mMbFieldOutputShortCircuit);
		mPnlLedWarningOverT = new PnlMbLed("Warning over temp.", Color.RED, mMbFieldWarningOverT);
		mPnlLedErrorOverT = new PnlMbLed("Error over temp.", Color.RED, mMbFieldErrorOverT);
		mPnlLedOutputOverload = new PnlMbLed("Output overload", Color.RED, mMbFieldOutputOverload);
		mPnlLedOutputOverU = new PnlMbLed("Output over voltage", Color.RED, mMbFieldOutputOverU);
	}
	/**
	 * Initialize the contents of the panel.
	 */
	private void initComponents() {
		setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));

		GridBagLayout gridBagLayout = new GridBagLayout();
		// A single cell with weight 1.0 in both directions, so pnlTop fills the whole panel.
		gridBagLayout.columnWidths = new int[]{20};
		gridBagLayout.rowHeights = new int[]{0};
		gridBagLayout.columnWeights = new double[]{1.0};
		gridBagLayout.rowWeights = new double[]{1.0};
		setLayout(gridBagLayout);

		JPanel pnlTop = new JPanel();
		pnlTop.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		gridBagLayout = new GridBagLayout();
		// Column 0 carries all the extra width, so the measures and state panels grow while the
		// messages column keeps its minimum width of 180 px.
		gridBagLayout.columnWidths = new int[]{4, 180, 0};
		// Row 1, which holds the LED grid, has a minimum height of 64 px; row 2 takes any extra
		// height.
		gridBagLayout.rowHeights = new int[]{0, 64, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
		pnlTop.setLayout(gridBagLayout);
		GridBagConstraints gbc_pnlTop = new GridBagConstraints();
		gbc_pnlTop.fill = GridBagConstraints.BOTH;
		gbc_pnlTop.gridx = 0;
		gbc_pnlTop.gridy = 0;
		add(pnlTop, gbc_pnlTop);

		JPanel pnlMeasures = new JPanel();
		pnlMeasures.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Measures", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_pnlMeasures = new GridBagConstraints();
		gbc_pnlMeasures.insets = new Insets(0, 0, 5, 5);
		gbc_pnlMeasures.fill = GridBagConstraints.BOTH;
		gbc_pnlMeasures.gridx = 0;
		gbc_pnlMeasures.gridy = 0;
		pnlTop.add(pnlMeasures, gbc_pnlMeasures);
		GridBagLayout gbl_pnlMeasures = new GridBagLayout();
		gbl_pnlMeasures.columnWidths = new int[]{0, 128, 0, 0};
		gbl_pnlMeasures.rowHeights = new int[]{0, 0, 0, 0, 0};
		gbl_pnlMeasures.columnWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
		gbl_pnlMeasures.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		pnlMeasures.setLayout(gbl_pnlMeasures);

		JLabel lblOutputU = new JLabel("Output voltage:");
		lblOutputU.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblOutputU = new GridBagConstraints();
		gbc_lblOutputU.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblOutputU.insets = new Insets(0, 0, 5, 5);
		gbc_lblOutputU.gridx = 0;
		gbc_lblOutputU.gridy = 0;
		pnlMeasures.add(lblOutputU, gbc_lblOutputU);

		mLblOutputU = new JLabel("...");
		mLblOutputU.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints gbc_LblOutputU = new GridBagConstraints();
		gbc_LblOutputU.fill = GridBagConstraints.HORIZONTAL;
		gbc_LblOutputU.insets = new Insets(0, 0, 5, 5);
		gbc_LblOutputU.gridx = 1;
		gbc_LblOutputU.gridy = 0;
		pnlMeasures.add(mLblOutputU, gbc_LblOutputU);

		JLabel lblOutputI = new JLabel("Output current:");
		lblOutputI.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblOutputI = new GridBagConstraints();
		gbc_lblOutputI.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblOutputI.insets = new Insets(0, 0, 5, 5);
		gbc_lblOutputI.gridx = 0;
		gbc_lblOutputI.gridy = 1;
		pnlMeasures.add(lblOutputI, gbc_lblOutputI);

		mLblOutputI = new JLabel("...");
		mLblOutputI.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints gbc_LblOutputI = new GridBagConstraints();
		gbc_LblOutputI.fill = GridBagConstraints.HORIZONTAL;
		gbc_LblOutputI.insets = new Insets(0, 0, 5, 5);
		gbc_LblOutputI.gridx = 1;
		gbc_LblOutputI.gridy = 1;
		pnlMeasures.add(mLblOutputI, gbc_LblOutputI);

		JLabel lblOutputP = new JLabel("Output power:");
		lblOutputP.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblOutputP = new GridBagConstraints();
		gbc_lblOutputP.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblOutputP.insets = new Insets(0, 0, 5, 5);
		gbc_lblOutputP.gridx = 0;
		gbc_lblOutputP.gridy = 2;
		pnlMeasures.add(lblOutputP, gbc_lblOutputP);

		mLblOutputP = new JLabel("...");
		mLblOutputP.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints gbc_mLblOutputP = new GridBagConstraints();
		gbc_mLblOutputP.fill = GridBagConstraints.HORIZONTAL;
		gbc_mLblOutputP.insets = new Insets(0, 0, 5, 5);
		gbc_mLblOutputP.gridx = 1;
		gbc_mLblOutputP.gridy = 2;
		pnlMeasures.add(mLblOutputP, gbc_mLblOutputP);

		JLabel lblInU = new JLabel("Input voltage:");
		lblInU.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblInU = new GridBagConstraints();
		gbc_lblInU.fill = GridBagConstraints.HORIZONTAL;
		// The last measurement row has no bottom inset, because nothing sits below it.
		gbc_lblInU.insets = new Insets(0, 0, 0, 5);
		gbc_lblInU.gridx = 0;
		gbc_lblInU.gridy = 3;
		pnlMeasures.add(lblInU, gbc_lblInU);

		mLblInU = new JLabel("...");
		mLblInU.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints gbc_LblInU = new GridBagConstraints();
		gbc_LblInU.fill = GridBagConstraints.HORIZONTAL;
		gbc_LblInU.insets = new Insets(0, 0, 0, 5);
		gbc_LblInU.gridx = 1;
		gbc_LblInU.gridy = 3;
		pnlMeasures.add(mLblInU, gbc_LblInU);

		JPanel pnlMessages = new JPanel();
		pnlMessages.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Messages", TitledBorder.LEADING, TitledBorder.TOP, null, null));

		GridBagConstraints gbc_pnlMessages = new GridBagConstraints();
		gbc_pnlMessages.insets = new Insets(0, 0, 5, 0);
		// The messages panel spans rows 0 and 1, so it runs alongside both the measures panel and
		// the state panel.
		gbc_pnlMessages.gridheight = 2;
		gbc_pnlMessages.fill = GridBagConstraints.BOTH;
		gbc_pnlMessages.gridx = 1;
		gbc_pnlMessages.gridy = 0;
		pnlTop.add(pnlMessages, gbc_pnlMessages);
		pnlMessages.setLayout(new BorderLayout(0, 0));

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		pnlMessages.add(scrollPane);
		// Messages can only scroll vertically; their width comes from the preferred width set
		// below.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		mPnlNotifications = new PnlMessages(mMessages);
		scrollPane.setViewportView(mPnlNotifications);
		// The preferred width is 300 px and the height is 0, so the layout decides the height and
		// the vertical scroll bar handles any overflow.
		scrollPane.setPreferredSize(new Dimension(300, 0));
		mPnlNotifications.setBorder(null);

		JPanel pnlState = new JPanel();
		pnlState.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "State", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_pnlState = new GridBagConstraints();
		gbc_pnlState.insets = new Insets(0, 0, 5, 5);
		gbc_pnlState.fill = GridBagConstraints.BOTH;
		gbc_pnlState.gridx = 0;
		gbc_pnlState.gridy = 1;
		// Zero rows with two columns lets the grid add rows as needed: seven LEDs fill four rows,
		// and the last row holds one LED.
		pnlState.setLayout(new GridLayout(0, 2, 0, 0));
		pnlTop.add(pnlState, gbc_pnlState);

		pnlState.add(mPnlLedDcOk);
		pnlState.add(mPnlLedUsbPowered);
		pnlState.add(mPnlLedOutputShortCircuit);
		pnlState.add(mPnlLedOutputOverload);
		pnlState.add(mPnlLedWarningOverT);
		pnlState.add(mPnlLedErrorOverT);
		pnlState.add(mPnlLedOutputOverU);

		// The polling loop never ends, and each panel instance starts its own loop. While the
		// flags are false, each pass just checks them and sleeps for 500 ms.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while(true) {
					refreshAllFields();
					QuietWrapper.sleep(500);
				}
			}
		}
		,"Refresh status").start();

	}

	private void refreshAllFields() {
		// While disconnected or hidden, nothing is read and the labels keep their last values.
		if(mIsConnected && mIsPanelVisible) {
			// onSelectionStateChanged can call this on the event dispatch thread; handing the
			// blocking read to a new thread keeps the UI responsive, while the polling thread
			// reads directly.
			if(SwingUtilities.isEventDispatchThread()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						internalRefreshAllFields();

					}
				}
						, "Refresh status pannel").start();
			} else {
				internalRefreshAllFields();
			}
		}
	}

	/**
	 * Synchronized so that the polling thread and a selection-triggered thread never run
	 * readFields over the same field list at the same time.
	 */
	private synchronized void internalRefreshAllFields() {
		try {
			// This read blocks; if it throws, the label update and the notification update below
			// are both skipped for this cycle.
			mCtrl.readFields(mMbFields);

			// The lambda reads the field values when it runs on the event dispatch thread, not
			// when it is posted, so it shows whatever the fields hold at that moment.
			SwingUtilities.invokeLater(() -> {
				mLblOutputU.setText(mMbFieldOutU.getUserValueAsString());
				mLblOutputI.setText(mMbFieldOutI.getUserValueAsString());

				// Power is shown only when the current reads above zero. For example, a current of
				// 0 makes the label read "0W" whatever the power field holds.
				if(mMbFieldOutI.getUserValueAsInteger() > 0) {
					mLblOutputP.setText(mMbFieldOutP.getUserValueAsString());
				} else {
					mLblOutputP.setText("0W");
				}

				mLblInU.setText(mMbFieldInU.getUserValueAsString());
			});

			// Called on the reading thread right after the label update is posted, without waiting
			// for that update to run.
			mPnlNotifications.update();

		} catch (IOException | SerialPortException e) {
			// The failure is only printed; the polling loop tries again on its next pass, 500 ms
			// later.
			e.printStackTrace();
		}
	}

	private void onConnectionStateChanged(boolean state) {
		mIsConnected = state;
	}

	@Override
	public void onPortOpen(boolean didItOpenPort) {
		// A failed open passes false, so the panel stays marked as disconnected and does not poll.
		onConnectionStateChanged(didItOpenPort);
	}

	@Override
	public void onPortClose() {
		onConnectionStateChanged(false);
	}

	/**
	 * Packet traffic callbacks are part of the listener interface, but this panel has no use for
	 * them.
	 */
	@Override
	public void onRxPkt() {
	}

	@Override
	public void onTxPkt() {
	}

	@Override
	public void onSelectionStateChanged(boolean state) {
		// Hiding the panel just clears the flag, so the next poll is skipped.
		mIsPanelVisible = state;

		// Becoming visible triggers an immediate refresh instead of waiting up to 500 ms for the
		// polling thread; it still does nothing while disconnected.
		if(mIsPanelVisible)
			refreshAllFields();

	}


}
