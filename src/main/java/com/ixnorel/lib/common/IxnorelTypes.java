package com.ixnorel.lib.common;

import com.ixnorel.lib.common.model.Brand;
import com.ixnorel.lib.modbus.model.ModbusTableLoader;

/** Types shared by the Ixnorel tools: brand and devices. */
public class IxnorelTypes {

	private static Brand sBrand = Brand.IXNOREL;

	/** Set the brand. */
	public static void setBrand(Brand brand) {
		sBrand = brand;
	}

	/** Get the brand. */
	public static Brand getBrand() {
		return sBrand;
	}

	/** Firmware that a tool knows. */
	public static class Firmware {
		private final Version mFw;

		Firmware(Version fw) {
			mFw = fw;
		}

		/** Get the firmware version. */
		public Version getFw() {
			return mFw;
		}
	}

	/** Devices, with their main firmware and Modbus table. */
	public enum Device {
		NDW240(new Version(1, 2), "/com/ixnorel/lib/resources/ndw240-table.txt");

		private final Firmware mMainFw;
		private final String mTable;
		private ModbusTableLoader mTableLoader;

		Device(Version fw, String table) {
			mMainFw = new Firmware(fw);
			mTable = table;
		}

		/** Get the main firmware that this tool knows. */
		public Firmware getMainFw() {
			return mMainFw;
		}

		/** Get the table loader that every panel shares. */
		public synchronized ModbusTableLoader getTableLoader() {
			if (mTableLoader == null) {
				mTableLoader = new ModbusTableLoader(mTable);
			}
			return mTableLoader;
		}
	}
}
