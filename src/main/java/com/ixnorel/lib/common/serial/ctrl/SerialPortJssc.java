package com.ixnorel.lib.common.serial.ctrl;

import com.ixnorel.lib.common.serial.model.SerialPortException;

import java.io.IOException;
import java.util.Arrays;

import jssc.SerialPort;
import jssc.SerialPortList;
import jssc.SerialPortTimeoutException;

/** Serial port driven by jSSC, at 115200 8N1. */
public class SerialPortJssc {

	private SerialPort mPort;

	/** Get the names of the serial ports of this machine. */
	public static String[] getPortNames() {
		return SerialPortList.getPortNames();
	}

	/** Open a port at 115200 8N1. */
	public synchronized void open(String portName) throws SerialPortException {
		SerialPort port = new SerialPort(portName);
		try {
			port.openPort();
			//setParams returns false on a pseudo-terminal although the port works
			port.setParams(115200, 8, 1, 0);
		} catch (jssc.SerialPortException e) {
			throw new SerialPortException(e);
		}
		mPort = port;
	}

	/** Close the port, if open. */
	public synchronized void close() {
		try {
			if (isOpen()) {
				mPort.closePort();
			}
		} catch (jssc.SerialPortException e) {
			//The port is gone anyway
		}
		mPort = null;
	}

	/** Is the port open. */
	public synchronized boolean isOpen() {
		return mPort != null && mPort.isOpened();
	}

	/** Is the open port still listed (false once the device is unplugged). */
	public synchronized boolean isListed() {
		return isOpen() && Arrays.asList(getPortNames()).contains(mPort.getPortName());
	}

	/** Drop what was received, then write bytes. */
	public synchronized void write(byte[] data) throws SerialPortException {
		try {
			mPort.purgePort(SerialPort.PURGE_RXCLEAR);
			mPort.writeBytes(data);
		} catch (jssc.SerialPortException e) {
			throw new SerialPortException(e);
		}
	}

	/** Read count bytes within timeoutMs; IOException on timeout. */
	public synchronized byte[] read(int count, int timeoutMs) throws IOException, SerialPortException {
		try {
			return mPort.readBytes(count, timeoutMs);
		} catch (SerialPortTimeoutException e) {
			throw new IOException("Timeout: the device does not answer");
		} catch (jssc.SerialPortException e) {
			throw new SerialPortException(e);
		}
	}
}
