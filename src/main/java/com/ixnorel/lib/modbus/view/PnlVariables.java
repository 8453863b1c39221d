/*
 * Shows every field of the loader's table as a row of name, formatted value, unit and, in
 * developer mode only, address. The Read button, or a shown tab while the port is open, reads all
 * fields through the controller in one request and then refreshes the table. Editing a writable
 * value cell parses the text into the field, writes it, and reads everything back so the cell
 * shows what the device holds. Errors go to the label under the table.
 */
package com.ixnorel.lib.modbus.view;

import com.ixnorel.lib.common.IxnorelTypes;
import com.ixnorel.lib.common.serial.model.SerialPortException;
import com.ixnorel.lib.modbus.ctrl.ModbusCtrl;
import com.ixnorel.lib.modbus.model.ModbusField;
import com.ixnorel.lib.modbus.model.ModbusTableLoader;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** Table of the device's fields, read from the device; writable values are edited in their cells. */
public class PnlVariables extends JPanel implements IPanelSelection {

	private static final long serialVersionUID = 1L;
	private static final String[] COLUMNS = {"Name", "Value", "Unit", "Address"};
	private final ModbusCtrl mCtrl;
	private final List<ModbusField> mFields;
	private final boolean mIsDevMode;
	/**
	 * Package-private, like the model below, so the view test in this package can reach them.
	 */
	final JLabel mLblMessage = new JLabel(" ");
	final AbstractTableModel mModel = new AbstractTableModel() {

		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return mFields.size();
		}

		@Override
		public int getColumnCount() {
			// Dropping the last column hides Address; getColumnName can still index COLUMNS
			// directly because the kept columns keep their positions.
			return mIsDevMode ? COLUMNS.length : COLUMNS.length - 1;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			ModbusField field = mFields.get(row);
			Object[] values = {field.getName(), field.getUserValueAsString(), field.getUnit(), field.getAddress()};
			return values[column];
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 1 && mFields.get(row).isWritable();
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			write(mFields.get(row), value.toString());
		}
	};

	/** Create the panel. */
	public PnlVariables(ModbusCtrl ctrl, ModbusTableLoader tableLoader, boolean isDevMode, Preferences prefs,
			IxnorelTypes.Device device) {
		mCtrl = ctrl;
		// The loader's own list, not a copy, so these rows are the same field objects that any
		// other user of that loader sees.
		mFields = tableLoader.getFields();
		mIsDevMode = isDevMode;
		setLayout(new BorderLayout());
		add(new JScrollPane(new JTable(mModel)));
		JButton btnRead = new JButton("Read");
		btnRead.addActionListener(e -> {
			mLblMessage.setText(" ");
			read();
		});
		JPanel pnlBottom = new JPanel(new BorderLayout());
		pnlBottom.add(btnRead, BorderLayout.WEST);
		pnlBottom.add(mLblMessage);
		add(pnlBottom, BorderLayout.SOUTH);
	}

	private void read() {
		try {
			mCtrl.readFields(mFields);
		} catch (IOException | SerialPortException e) {
			mLblMessage.setText("Read failed: " + e.getMessage());
		}
		// Fired even after a failure, so the table redraws whatever values the fields now hold.
		mModel.fireTableDataChanged();
	}

	private void write(ModbusField field, String text) {
		mLblMessage.setText(" ");
		try {
			field.setUserValue(text);
			mCtrl.writeField(field);
		} catch (IllegalArgumentException | IOException | SerialPortException e) {
			mLblMessage.setText(field.getName() + " not written: " + e.getMessage());
		}
		// Reread whether or not the write went through, so a rejected value is replaced by the
		// device's; a read failure then replaces the write message.
		read();
	}

	@Override
	public void onSelectionStateChanged(boolean state) {
		if (state && mCtrl.isPortOpen()) {
			read();
		}
	}
}
