package com.ixnorel.lib.modbus.model;

/** Tells what a Modbus frame means, naming the fields of the device's table. */
public class DefaultLogFormatter {

	private final ModbusTableLoader mTableLoader;

	/** Create the formatter. */
	public DefaultLogFormatter(ModbusTableLoader tableLoader) {
		mTableLoader = tableLoader;
	}

	/** Tell what a frame means. */
	public String format(byte[] frame, boolean isTx) {
		int function = frame[1] & 0xFF;
		if (function > 0x80) {
			return String.format("Exception answer %02d to function %02d", frame[2], function & 0x7F);
		}
		if (function == 3 && !isTx) {
			return "Answer with " + (frame[2] & 0xFF) / 2 + " registers";
		}
		int address = (frame[2] & 0xFF) << 8 | frame[3] & 0xFF;
		int value = (frame[4] & 0xFF) << 8 | frame[5] & 0xFF;
		String field = address + mTableLoader.getFields().stream().filter(f -> f.getAddress() == address)
				.findFirst().map(f -> " (" + f.getName() + ")").orElse("");
		if (function == 3) {
			return "Read " + value + " registers from " + field;
		}
		return function == 6 ? (isTx ? "Write " : "Written ") + value + " to " + field : "Function " + function;
	}
}
