/*
 * Builds the tool's window in developer mode for each test and drives its tabs by index, each test
 * against the script on its own ttyACM port. tab selects a tab before returning its content,
 * unwrapping a scroll pane; waitFor polls a condition for up to five seconds; texts gathers what a
 * user could read. The tests cover connecting and the status bar, the status tab's values and
 * messages and the thread that repaints it, and the variables, logs and chart tabs.
 */
package com.ixnorel.lib.modbus.view;

import static org.junit.Assert.*;

import com.ixnorel.lib.common.IxnorelTypes;
import com.ixnorel.lib.common.QuietWrapper;
import com.ixnorel.lib.common.serial.ctrl.SerialPortJssc;
import com.ixnorel.lib.common.view.PnlMessage;
import com.ixnorel.lib.modbus.Ndw240Sim;
import com.ixnorel.lib.modbus.ctrl.ModbusCtrl;
import com.ixnorel.lib.modbus.model.ModbusField;
import com.ixnorel.ndw240.tool.model.CfgSw;
import com.ixnorel.ndw240.tool.view.ViewNdw240Tool;

import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.RepaintManager;
import javax.swing.border.TitledBorder;

import org.junit.Test;

/** The tabs as the program builds them, against the device stand-in. */
public class ViewNdw240ToolTest {

	private final ModbusCtrl mCtrl = new ModbusCtrl(new SerialPortJssc());
	private final JTabbedPane mTabs;

	public ViewNdw240ToolTest() {
		CfgSw.init(new String[] {"developperMode"});
		// The view's first child must be the tabbed pane; the status bar is its sibling at index
		// 1.
		mTabs = (JTabbedPane) new ViewNdw240Tool(mCtrl).getComponent(0);
	}

	private Component tab(int index) {
		mTabs.setSelectedIndex(index);
		Component tab = mTabs.getComponentAt(index);
		return tab instanceof JScrollPane ? ((JScrollPane) tab).getViewport().getView() : tab;
	}

	private static void waitFor(BooleanSupplier condition) {
		// Fifty tries 100 ms apart, then the assert fails if the condition still does not hold.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			QuietWrapper.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static Set<String> texts(Component c, Set<String> texts) {
		// A LED's label is visible whether the LED is lit or not, so it counts only while the LED
		// is lit; that is how the check that DC OK is unlit works.
		if (c instanceof JLabel && c.isVisible() && (!(c.getParent() instanceof PnlMbLed) || ((PnlMbLed) c.getParent()).isLit())) {
			texts.add(((JLabel) c).getText());
		}
		if (c instanceof PnlMessage && c.isVisible()) {
			texts.add(((TitledBorder) ((PnlMessage) c).getBorder()).getTitle());
		}
		// Only visible containers are walked, so labels inside hidden messages are left out.
		for (Component child : c instanceof Container && c.isVisible() ? ((Container) c).getComponents() : new Component[0]) {
			texts(child, texts);
		}
		return texts;
	}

	@Test
	public void connectionTabAndStatusBar() throws Exception {
		PnlDeviceAndConnection pnl = (PnlDeviceAndConnection) tab(0);
		PnlStatusBar bar = (PnlStatusBar) mTabs.getParent().getComponent(1);
		try (Ndw240Sim sim = new Ndw240Sim(81, 10)) {
			pnl.mCmbPort.setSelectedItem(sim.mPort);
			pnl.mBtnConnect.doClick();
			// Checked right after the click with no wait, while the status bar text is polled for.
			assertEquals("NDW240 on /dev/ttyACM81, firmware 1.2 (this tool knows 1.2)", pnl.mLblDevice.getText());
			waitFor(() -> bar.mLblPort.getText().equals("Port /dev/ttyACM81 open"));
			pnl.mBtnConnect.doClick();
			waitFor(() -> bar.mLblPort.getText().equals("Port closed"));
			// No device answers slave 7, so connecting times out and leaves the port closed.
			mCtrl.setSlaveAddress(7);
			pnl.mBtnConnect.doClick();
			assertEquals("No device answers on /dev/ttyACM81: Timeout: the device does not answer", pnl.mLblMessage.getText());
			assertFalse(mCtrl.isPortOpen());
		}
		pnl.mBtnConnect.doClick();
		assertEquals("The port /dev/ttyACM81 cannot be opened.", pnl.mLblMessage.getText());
	}

	@Test
	public void statusTab() throws Exception {
		Set<String> threads = ConcurrentHashMap.newKeySet();
		// Records the name of every thread that marks a region for repaint; the last assert needs
		// none of them to be the Refresh status thread.
		RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				threads.add(Thread.currentThread().getName());
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		try (Ndw240Sim sim = new Ndw240Sim(82, 2)) {
			mCtrl.open(sim.mPort);
			Component status = tab(1);
			waitFor(() -> texts(status, new TreeSet<>()).containsAll(List.of("20.00V", "10000mA", "200.0W", "24.50V",
					"Output overload", "Warning over temp.", "Over temperature warning")));
			assertFalse(texts(status, new TreeSet<>()).contains("DC OK "));
			ModbusField enable = IxnorelTypes.Device.NDW240.getTableLoader().getFieldFromName("Output enable");
			enable.setUserValue("0");
			mCtrl.writeField(enable);
			waitFor(() -> texts(status, new TreeSet<>()).containsAll(List.of("0.00V", "0mA", "0W", "Output disabled.")));
			assertFalse(threads.toString(), threads.toString().contains("Refresh status"));
		}
	}

	@Test
	public void variablesLogsAndChartTabs() throws Exception {
		try (Ndw240Sim sim = new Ndw240Sim(83, 10)) {
			mCtrl.open(sim.mPort);
			PnlVariables variables = (PnlVariables) tab(2);
			assertEquals("24.00V", variables.mModel.getValueAt(0, 1));
			assertEquals("Output voltage setpoint", variables.mModel.getValueAt(13, 0));
			// Row 13 is the setpoint; the write rereads all fields, so row 0, the output voltage,
			// follows at once.
			variables.mModel.setValueAt("12", 13, 1);
			assertEquals("12.00V", variables.mModel.getValueAt(0, 1));
			// abc fails parsing, while 40 passes the range check at 4000 and fails in writeField;
			// either way the reread shows 12.00V again.
			for (String bad : new String[] {"abc", "40"}) {
				variables.mModel.setValueAt(bad, 13, 1);
				assertTrue(variables.mLblMessage.getText().startsWith("Output voltage setpoint not written: "));
				assertEquals("12.00V", variables.mModel.getValueAt(13, 1));
			}
			PnlLogs logs = (PnlLogs) tab(3);
			// The last two bytes are the CRC, low byte first as transact appends it.
			waitFor(() -> logs.mTxtLog.getText().contains(
					" TX Write 1200 to 16 (Output voltage setpoint) [ 01 06 00 10 04 B0 8B 7B ]\n"));
			PnlChart2 chart = (PnlChart2) tab(4);
			waitFor(() -> chart.mSeries.getItemCount() > 0);
			assertEquals(12.0, chart.mSeries.getValue(0).doubleValue(), 0);
		}
	}
}
