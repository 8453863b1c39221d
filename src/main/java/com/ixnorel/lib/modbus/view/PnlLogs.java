/*
 * Logs each Modbus frame the controller reports as a timestamped line: on each RX or TX notice it
 * fetches the controller's last frame, has the formatter describe it and, in dev mode, appends the
 * raw bytes in hex. Lines are appended on the event thread and the text area is capped at
 * MAX_LINES.
 */
package com.ixnorel.lib.modbus.view;

import com.ixnorel.lib.modbus.ctrl.ModbusCtrl;
import com.ixnorel.lib.modbus.model.DefaultLogFormatter;

import java.awt.BorderLayout;
import java.time.LocalTime;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** Log of the Modbus frames exchanged with the device, a line each. */
public class PnlLogs extends JPanel implements ModbusCtrl.IModbusCtrl {

	private static final long serialVersionUID = 1L;
	private static final int MAX_LINES = 1000;
	private final ModbusCtrl mCtrl;
	private final DefaultLogFormatter mFormatter;
	private final boolean mIsDevMode;
	final JTextArea mTxtLog = new JTextArea();

	/** Create the panel. */
	public PnlLogs(ModbusCtrl ctrl, DefaultLogFormatter formatter, boolean isDevMode, Preferences prefs) {
		mCtrl = ctrl;
		mFormatter = formatter;
		mIsDevMode = isDevMode;
		mCtrl.addListener(this);
		setLayout(new BorderLayout());
		mTxtLog.setEditable(false);
		add(new JScrollPane(mTxtLog));
		JButton btnClear = new JButton("Clear");
		btnClear.addActionListener(e -> mTxtLog.setText(""));
		add(btnClear, BorderLayout.SOUTH);
	}

	private void log(byte[] frame, boolean isTx) {
		// %tT.%<tL formats the same time twice, as hours:minutes:seconds then milliseconds, giving
		// for example 14:03:07.215 RX.
		StringBuilder line = new StringBuilder(String.format("%tT.%<tL %s ", LocalTime.now(), isTx ? "TX" : "RX"))
				.append(mFormatter.format(frame, isTx));
		if (mIsDevMode) {
			line.append(" [");
			for (byte b : frame) {
				line.append(String.format(" %02X", b));
			}
			line.append(" ]");
		}
		SwingUtilities.invokeLater(() -> {
			mTxtLog.append(line + "\n");
			if (mTxtLog.getLineCount() > MAX_LINES) {
				// Once past the cap, removes the first line up to its end offset, newline
				// included, so each line added beyond 1000 pushes the oldest out.
				mTxtLog.replaceRange("", 0, mTxtLog.getDocument().getDefaultRootElement().getElement(0).getEndOffset());
			}
		});
	}

	@Override
	public void onPortOpen(boolean didItOpenPort) {
	}

	@Override
	public void onPortClose() {
	}

	@Override
	public void onRxPkt() {
		log(mCtrl.getLastRxPkt(), false);
	}

	@Override
	public void onTxPkt() {
		log(mCtrl.getLastTxPkt(), true);
	}
}
