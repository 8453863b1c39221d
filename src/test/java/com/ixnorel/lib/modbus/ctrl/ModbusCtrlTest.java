/*
 * One test runs a ModbusCtrl against the script on ttyACM80: a whole-table read, register and bit
 * writes, an exception answer, and a timeout from a wrong slave. It then turns on port checking,
 * which must close the port once the script ends.
 */
package com.ixnorel.lib.modbus.ctrl;

import static org.junit.Assert.*;

import com.ixnorel.lib.common.IxnorelTypes;
import com.ixnorel.lib.common.QuietWrapper;
import com.ixnorel.lib.common.serial.ctrl.SerialPortJssc;
import com.ixnorel.lib.modbus.Ndw240Sim;
import com.ixnorel.lib.modbus.model.ModbusField;
import com.ixnorel.lib.modbus.model.ModbusTableLoader;

import java.io.IOException;
import java.util.List;

import org.junit.Test;

public class ModbusCtrlTest {

	private final ModbusTableLoader mTable = IxnorelTypes.Device.NDW240.getTableLoader();
	private final ModbusCtrl mCtrl = new ModbusCtrl(new SerialPortJssc());

	@Test
	public void readWriteAndErrors() throws Exception {
		try (Ndw240Sim sim = new Ndw240Sim(80, 10)) {
			assertTrue(mCtrl.open(sim.mPort));
			mCtrl.readFields(mTable.getFields());
			assertEquals("24.00V", mTable.getFieldFromName("Output voltage").getUserValueAsString());
			assertEquals(258, mTable.getFieldFromName("Firmware version").getValue());
			ModbusField setpoint = mTable.getFieldFromName("Output voltage setpoint");
			setpoint.setUserValue("12");
			mCtrl.writeField(setpoint);
			mCtrl.readFields(mTable.getFields());
			assertEquals("1200mA", mTable.getFieldFromName("Output current").getUserValueAsString());
			// Bit 0 of register 16: writeField reads 1200 from the setpoint written above and sets
			// bit 0, giving 1201, which the setpoint's scale shows as 12.01V.
			ModbusField bit = new ModbusField("Setpoint bit 0", 16, 0, 1, "", true);
			bit.setUserValue("1");
			mCtrl.writeField(bit);
			mCtrl.readFields(List.of(setpoint));
			assertEquals("12.01V", setpoint.getUserValueAsString());
			assertEquals("Exception answer 02 to function 06", assertThrows(IOException.class,
					() -> mCtrl.writeField(mTable.getFieldFromName("Output power"))).getMessage());
			mCtrl.setSlaveAddress(2);
			// Slave 2 gets no answer, so the 500 ms read timeout raises the IOException.
			assertThrows("no answer", IOException.class, () -> mCtrl.readFields(List.of(setpoint)));
			mCtrl.setSlaveAddress(1);
			mCtrl.setCheckPort(true);
		}
		// The check thread polls once a second, so wait up to 30 × 100 ms for it to close the port
		// after the script has ended.
		for (int i = 0; i < 30 && mCtrl.isPortOpen(); i++) {
			QuietWrapper.sleep(100);
		}
		assertFalse("closed once the device is gone", mCtrl.isPortOpen());
		assertFalse(mCtrl.open("/dev/ttyACM79"));
	}
}
