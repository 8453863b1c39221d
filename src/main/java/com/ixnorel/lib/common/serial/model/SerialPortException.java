package com.ixnorel.lib.common.serial.model;

/** A serial port that cannot be opened, read or written. */
public class SerialPortException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Wrap the cause. */
	public SerialPortException(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
