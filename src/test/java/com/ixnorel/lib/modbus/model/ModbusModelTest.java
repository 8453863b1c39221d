/*
 * Checks bit extraction, scaling and text parsing of ModbusField, and the lines
 * DefaultLogFormatter writes, on fields of the shared NDW240 table.
 */
package com.ixnorel.lib.modbus.model;

import static org.junit.Assert.*;

import com.ixnorel.lib.common.IxnorelTypes;

import org.junit.Test;

public class ModbusModelTest {

	private final ModbusTableLoader mTable = IxnorelTypes.Device.NDW240.getTableLoader();

	@Test
	public void fieldScalingBitsAndText() {
		ModbusField warning = mTable.getFieldFromName("Over temperature warning");
		// 0x50 has bits 4 and 6 set.
		warning.setRegister(0x50);
		assertEquals("1", warning.getUserValueAsString());
		ModbusField setpoint = mTable.getFieldFromName("Output voltage setpoint");
		setpoint.setUserValue(" 12.5V");
		assertEquals(1250, setpoint.getValue());
		// abc fails parsing, 700 scales past 65535 and -1 falls below 0; a refused text leaves the
		// value at 1250.
		for (String bad : new String[] {"abc", "700", "-1"}) {
			assertThrows(IllegalArgumentException.class, () -> setpoint.setUserValue(bad));
		}
		assertEquals(1250, setpoint.getValue());
	}

	@Test
	public void logLines() {
		DefaultLogFormatter formatter = new DefaultLogFormatter(mTable);
		assertEquals("Read 6 registers from 0 (Output voltage)", formatter.format(new byte[] {1, 3, 0, 0, 0, 6, 0, 0}, true));
		assertEquals("Answer with 1 registers", formatter.format(new byte[] {1, 3, 2, 1, 2, 0, 0}, false));
		// Bytes 4 and 176 are 0x04B0, that is 1200, written at address 16.
		assertEquals("Written 1200 to 16 (Output voltage setpoint)",
				formatter.format(new byte[] {1, 6, 0, 16, 4, (byte) 176, 0, 0}, false));
		assertEquals("Exception answer 03 to function 06", formatter.format(new byte[] {1, (byte) 0x86, 3, 0, 0}, false));
	}
}
