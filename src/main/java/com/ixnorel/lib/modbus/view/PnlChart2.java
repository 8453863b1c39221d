/*
 * Charts one Modbus field's user value against time. A combo box lists the table's fields and
 * restores the last choice from the preferences; choosing a field clears the series, renames it
 * with the unit and stores the name. A daemon thread calls sample once a second, which reads the
 * field through the controller only while the tab is shown and the port is open, then adds the
 * point on the event thread.
 */
package com.ixnorel.lib.modbus.view;

import com.ixnorel.lib.common.QuietWrapper;
import com.ixnorel.lib.common.serial.model.SerialPortException;
import com.ixnorel.lib.modbus.ctrl.ModbusCtrl;
import com.ixnorel.lib.modbus.model.ModbusField;
import com.ixnorel.lib.modbus.model.ModbusTableLoader;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/** Time chart of one field's user value, sampled every second while the port is open and the tab shown. */
public class PnlChart2 extends JPanel implements IPanelSelection {

	private static final long serialVersionUID = 1L;
	private final ModbusCtrl mCtrl;
	private final ModbusTableLoader mTableLoader;
	private final Preferences mPrefs;
	final TimeSeries mSeries = new TimeSeries("");
	/**
	 * Volatile because the sampler thread reads it while the event thread replaces it on each
	 * selection.
	 */
	private volatile ModbusField mField;
	private volatile boolean mIsPanelVisible;

	/** Create the panel. */
	public PnlChart2(ModbusCtrl ctrl, ModbusTableLoader tableLoader, boolean isDevMode, Preferences prefs) {
		mCtrl = ctrl;
		mTableLoader = tableLoader;
		mPrefs = prefs;
		setLayout(new BorderLayout());
		JComboBox<String> cmbField = new JComboBox<>(
				tableLoader.getFields().stream().map(ModbusField::getName).toArray(String[]::new));
		if (prefs != null) {
			cmbField.setSelectedItem(prefs.get("chart_field", ""));
		}
		// The first selection is applied before the listener is added, so the restored or default
		// field is set up exactly once.
		selectField((String) cmbField.getSelectedItem());
		cmbField.addActionListener(e -> selectField((String) cmbField.getSelectedItem()));
		add(cmbField, BorderLayout.NORTH);
		add(new ChartPanel(ChartFactory.createTimeSeriesChart(null, "Time", null, new TimeSeriesCollection(mSeries))));

		Thread sampler = new Thread(() -> {
			while (true) {
				sample();
				QuietWrapper.sleep(1000);
			}
		}, "Chart sampler");
		sampler.setDaemon(true);
		sampler.start();
	}

	private void selectField(String name) {
		mField = mTableLoader.getFieldFromName(name);
		mSeries.clear();
		mSeries.setKey(name + (mField.getUnit().isEmpty() ? "" : " (" + mField.getUnit() + ")"));
		if (mPrefs != null) {
			mPrefs.put("chart_field", name);
		}
	}

	private void sample() {
		// Copied once so the read, the value and the check on the event thread all use the same
		// field even if the user picks another meanwhile.
		ModbusField field = mField;
		if (mIsPanelVisible && mCtrl.isPortOpen()) {
			try {
				mCtrl.readFields(List.of(field));
				double value = field.getUserValue();
				SwingUtilities.invokeLater(() -> {
					// Drops the point when the user switched fields during the read, so a value of
					// the old field never lands in the cleared series.
					if (field == mField) {
						mSeries.addOrUpdate(new Millisecond(), value);
					}
				});
			} catch (IOException | SerialPortException e) {
				//The next sample tries again
			}
		}
	}

	@Override
	public void onSelectionStateChanged(boolean state) {
		mIsPanelVisible = state;
	}
}
