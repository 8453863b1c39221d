package com.ixnorel.lib.modbus.ctrl;

import com.ixnorel.lib.common.QuietWrapper;
import com.ixnorel.lib.common.serial.ctrl.SerialPortJssc;
import com.ixnorel.lib.common.serial.model.SerialPortException;
import com.ixnorel.lib.modbus.model.ModbusField;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Modbus RTU master on a serial port: functions 03 (read) and 06 (write). */
public class ModbusCtrl {

	/** Listener of the port and of the frames. */
	public interface IModbusCtrl {
		void onPortOpen(boolean didItOpenPort);

		void onPortClose();

		/** A frame was received: getLastRxPkt(). */
		void onRxPkt();

		/** A frame was sent: getLastTxPkt(). */
		void onTxPkt();
	}

	private static final int TIMEOUT_MS = 500;
	private final SerialPortJssc mPort;
	private final List<IModbusCtrl> mListeners = new CopyOnWriteArrayList<>();
	private int mSlaveAddress = 1;
	private String mPortName = "";
	private volatile byte[] mLastTxPkt = new byte[0];
	private volatile byte[] mLastRxPkt = new byte[0];
	private volatile boolean mIsCheckPort;
	private Thread mCheckThread;

	/** Create the controller. */
	public ModbusCtrl(SerialPortJssc port) {
		mPort = port;
	}

	/** Add a listener. */
	public void addListener(IModbusCtrl listener) {
		mListeners.add(listener);
	}

	/** Open a port and tell the listeners whether it opened. */
	public synchronized boolean open(String portName) {
		try {
			mPort.open(portName);
			mPortName = portName;
		} catch (SerialPortException e) {
			//Told to the listeners
		}
		// Read after the try, so the listeners also hear false when opening failed. mPortName
		// keeps the previous name then.
		boolean isOpen = mPort.isOpen();
		mListeners.forEach(l -> l.onPortOpen(isOpen));
		return isOpen;
	}

	/** Close the port and tell the listeners. */
	public synchronized void close() {
		mPort.close();
		mListeners.forEach(IModbusCtrl::onPortClose);
	}

	/** Is the port open. */
	public boolean isPortOpen() {
		return mPort.isOpen();
	}

	/** Get the name of the last port opened. */
	public String getPortName() {
		return mPortName;
	}

	/** Get the slave address. */
	public int getSlaveAddress() {
		return mSlaveAddress;
	}

	/** Set the slave address, 1 by default. */
	public void setSlaveAddress(int slaveAddress) {
		mSlaveAddress = slaveAddress;
	}

	/** Get the last frame sent. */
	public byte[] getLastTxPkt() {
		return mLastTxPkt;
	}

	/** Get the last frame received. */
	public byte[] getLastRxPkt() {
		return mLastRxPkt;
	}

	/** While on, a port that disappears (the device unplugged) is closed and the listeners told. */
	public synchronized void setCheckPort(boolean isCheckPort) {
		mIsCheckPort = isCheckPort;
		if (mCheckThread == null) {
			// Started once and never stopped; setCheckPort(false) only makes checkPort do nothing.
			// As a daemon it does not keep the JVM alive.
			mCheckThread = new Thread(() -> {
				while (true) {
					checkPort();
					QuietWrapper.sleep(1000);
				}
			}, "Check port");
			mCheckThread.setDaemon(true);
			mCheckThread.start();
		}
	}

	private synchronized void checkPort() {
		if (mIsCheckPort && mPort.isOpen() && !mPort.isListed()) {
			close();
		}
	}

	/** Read fields with one function 03 request, from the lowest to the highest address. */
	public synchronized void readFields(List<ModbusField> fields) throws IOException, SerialPortException {
		// An empty list throws here, because min() has no value. One request spans the lowest to
		// the highest address, so the registers between fields are read too.
		int first = fields.stream().mapToInt(ModbusField::getAddress).min().getAsInt();
		int count = fields.stream().mapToInt(ModbusField::getAddress).max().getAsInt() - first + 1;
		// Byte 0 is replaced by the slave address in transact. The answer is address, function,
		// byte count, 2 bytes per register and 2 CRC bytes: 6 registers give 17 bytes.
		byte[] rx = transact(new byte[] {0, 3, (byte) (first >> 8), (byte) first, (byte) (count >> 8), (byte) count},
				5 + 2 * count);
		for (ModbusField field : fields) {
			// Register data starts after address, function and byte count. A field at first + 2
			// reads bytes 7 and 8.
			int i = 3 + 2 * (field.getAddress() - first);
			field.setRegister((rx[i] & 0xFF) << 8 | rx[i + 1] & 0xFF);
		}
	}

	/** Write a field's value with function 06; a bit goes into the register read first. */
	public synchronized void writeField(ModbusField field) throws IOException, SerialPortException {
		int address = field.getAddress();
		int value = field.getValue();
		if (field.getBit() >= 0) {
			ModbusField register = new ModbusField(field.getName(), address, -1, 1, "", false);
			readFields(List.of(register));
			// Read-modify-write: the bit is cleared, then the value is shifted into it. Register
			// 1200 with bit 0 set to 1 gives 1201.
			value = register.getValue() & ~(1 << field.getBit()) | value << field.getBit();
		}
		// A function 06 answer echoes the 8-byte request.
		transact(new byte[] {0, 6, (byte) (address >> 8), (byte) address, (byte) (value >> 8), (byte) value}, 8);
	}

	private byte[] transact(byte[] pdu, int rxLength) throws IOException, SerialPortException {
		if (!mPort.isOpen()) {
			throw new IOException("The port is not open");
		}
		// Writes into the caller's array.
		pdu[0] = (byte) mSlaveAddress;
		byte[] tx = Arrays.copyOf(pdu, pdu.length + 2);
		int crc = crc16(pdu, pdu.length);
		// The CRC goes low byte first.
		tx[pdu.length] = (byte) crc;
		tx[pdu.length + 1] = (byte) (crc >> 8);
		mLastTxPkt = tx;
		mPort.write(tx);
		mListeners.forEach(IModbusCtrl::onTxPkt);

		// The first 3 bytes tell whether this is an exception answer: function with bit 0x80 set,
		// then the exception code and 2 CRC bytes, 5 bytes in all.
		byte[] head = mPort.read(3, TIMEOUT_MS);
		int length = (head[1] & 0x80) != 0 ? 5 : rxLength;
		byte[] rx = Arrays.copyOf(head, length);
		// Listeners are told before the checks, so frames with a bad CRC or an exception are shown
		// too.
		System.arraycopy(mPort.read(length - 3, TIMEOUT_MS), 0, rx, 3, length - 3);
		mLastRxPkt = rx;
		mListeners.forEach(IModbusCtrl::onRxPkt);
		// Over a whole frame with its right CRC the result is 0.
		if (crc16(rx, length) != 0) {
			throw new IOException("Wrong CRC in the answer");
		}
		if (length == 5) {
			throw new IOException(String.format("Exception answer %02d to function %02d", rx[2], rx[1] & 0x7F));
		}
		return rx;
	}

	/** CRC-16 of Modbus RTU; 0 over a whole frame that carries its right CRC. */
	public static int crc16(byte[] data, int length) {
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			crc ^= data[i] & 0xFF;
			for (int b = 0; b < 8; b++) {
				// 0xA001 is the bit-reversed form of polynomial 0x8005, for this LSB-first loop.
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
		}
		return crc;
	}
}
