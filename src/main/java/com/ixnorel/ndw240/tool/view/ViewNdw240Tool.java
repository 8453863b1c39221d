/*
 * Builds the NDW240 tool's main view: a tabbed pane of connection, status, variables, logs and
 * chart panels, with a status bar along the bottom. All of these share the ModbusCtrl passed to
 * the constructor. The constructor registers this view as a controller listener before building
 * the components, and building ends by turning on port checking. Tab changes are passed to each
 * panel through IPanelSelection, so each panel learns whether it is the visible tab.
 */
package com.ixnorel.ndw240.tool.view;

import com.ixnorel.lib.common.IxnorelTypes;
import com.ixnorel.lib.modbus.ctrl.ModbusCtrl;
import com.ixnorel.lib.modbus.model.DefaultLogFormatter;
import com.ixnorel.lib.modbus.view.IPanelSelection;
import com.ixnorel.lib.modbus.view.PnlChart2;
import com.ixnorel.lib.modbus.view.PnlDeviceAndConnection;
import com.ixnorel.lib.modbus.view.PnlLogs;
import com.ixnorel.lib.modbus.view.PnlStatusBar;
import com.ixnorel.lib.modbus.view.PnlVariables;
import com.ixnorel.ndw240.tool.model.CfgSw;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ViewNdw240Tool extends JPanel implements ModbusCtrl.IModbusCtrl {

	private static final long serialVersionUID = -16307026643279358L;
	private final ModbusCtrl mCtrl;
	private JPanel mPnlConnection;
	private JPanel mPnlStatus;
	private JPanel mPnlVariables;
	private JPanel mPnlLogs;
	private JPanel mPnlChart;
	private JPanel mPnlStatusBar;
	/**
	 * Supplies the firmware for the connection panel and the table loader for the status,
	 * variables, logs and chart panels.
	 */
	private static final IxnorelTypes.Device DEVICE = IxnorelTypes.Device.NDW240;

	/**
	 * Create the panel.
	 */
	public ViewNdw240Tool(ModbusCtrl ctrl) {

		mCtrl = ctrl;
		mCtrl.addListener(this);

		initComponents();
		setPreferredSize(new Dimension(800, 800));
	}

	private void initComponents() {

		setLayout(new BorderLayout(0, 0));

		final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		// Each tab's component is told true only when its index equals the selected one. Direct
		// panels are cast first. Scroll-wrapped panels fail that cast and are reached through the
		// first component of their viewport. Tabs that fit neither form are skipped.
		tabbedPane.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				int idx = tabbedPane.getSelectedIndex();
				for(int i = 0; i < tabbedPane.getComponentCount(); i++) {
					try {
						IPanelSelection sel = (IPanelSelection)tabbedPane.getComponent(i);
						sel.onSelectionStateChanged(idx == i);
					} catch(Exception e1) {
						try {
							JScrollPane scroll = (JScrollPane) tabbedPane.getComponent(i);
							JViewport view = scroll.getViewport();
							IPanelSelection sel = (IPanelSelection) view.getComponent(0);
							sel.onSelectionStateChanged(idx == i);
						} catch (Exception e2) {

						}
					}
				}
			}
		});
		add(tabbedPane);

		mPnlConnection = new PnlDeviceAndConnection(mCtrl,
				DEVICE.getMainFw().getFw(),
				false,
				CfgSw.isDevelopperMode(),
				CfgSw.isDevelopperMode(),
				DEVICE,
				CfgSw.getPreferences());

		// Because of this scroll wrapper, the selection listener reaches this panel through the
		// viewport branch.
		JScrollPane scrollConnection = new JScrollPane();
		scrollConnection.setViewportView(mPnlConnection);
		tabbedPane.addTab("Device and connection", null, scrollConnection, null);

		mPnlStatus = new PnlStatus(mCtrl, DEVICE.getTableLoader());
		JScrollPane scrollStatus = new JScrollPane();
		scrollStatus.setViewportView(mPnlStatus);
		tabbedPane.addTab("Status", null, scrollStatus, null);

		mPnlVariables = new PnlVariables(mCtrl, DEVICE.getTableLoader(), CfgSw.isDevelopperMode(), CfgSw.getPreferences(), DEVICE);
		tabbedPane.addTab("Variables", null, mPnlVariables, null);

		mPnlLogs = new PnlLogs(mCtrl,
				new DefaultLogFormatter(DEVICE.getTableLoader()),
				CfgSw.isDevelopperMode(),
				CfgSw.getPreferences());
		tabbedPane.addTab("Logs", null, mPnlLogs, null);

		mPnlChart = new PnlChart2(mCtrl, DEVICE.getTableLoader(), CfgSw.isDevelopperMode(), CfgSw.getPreferences());
		tabbedPane.addTab("Chart", null, mPnlChart, null);

		// The status bar's automatic-update checkbox reads and writes the check-for-update flag
		// held by CfgSw.
		mPnlStatusBar = new PnlStatusBar(mCtrl, new PnlStatusBar.Listener() {

			@Override
			public void setAutomaticUpdate(boolean isChecked) {
				CfgSw.setIsCheckForUpdate(isChecked);
			}

			@Override
			public boolean isAutomaticUpdate() {
				return CfgSw.isCheckForUpdate();
			}
		});
		mPnlStatusBar.setBorder(new EtchedBorder());
		add(mPnlStatusBar, BorderLayout.SOUTH);
		
		// Selecting tab 1 and then tab 0 fires the change listener twice, so every panel gets an
		// initial selection state with the first tab shown. The first addTab has already selected
		// tab 0, so setSelectedIndex(0) alone would fire no change.
		tabbedPane.setSelectedIndex(1);
		tabbedPane.setSelectedIndex(0);

		// Port checking is switched on only after every panel has been built.
		mCtrl.setCheckPort(true);

	}

	/**
	 * The port and packet callbacks have empty bodies in this view.
	 */
	@Override
	public void onPortOpen(boolean didItOpenPort) {
	}

	@Override
	public void onPortClose() {
	}

	@Override
	public void onRxPkt() {
	}

	@Override
	public void onTxPkt() {
	}

}
