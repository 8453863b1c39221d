package com.ixnorel.lib.modbus.model;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** One field of a device's Modbus table: a register, or one bit of it. */
public class ModbusField {

	private final String mName;
	private final int mAddress;
	private final int mBit;
	private final double mScale;
	private final String mUnit;
	private final boolean mIsWritable;
	private volatile int mValue;
	private final List<Runnable> mListeners = new CopyOnWriteArrayList<>();

	/** Field at a register address, or one bit of it (bit -1: the whole register). */
	public ModbusField(String name, int address, int bit, double scale, String unit, boolean isWritable) {
		mName = name;
		mAddress = address;
		mBit = bit;
		mScale = scale;
		mUnit = unit;
		mIsWritable = isWritable;
	}

	/** Add a listener told when the value changes. */
	public void addListener(Runnable listener) {
		mListeners.add(listener);
	}

	/** Take the value from the register that holds the field. */
	public void setRegister(int register) {
		// A bit field only ever takes 0 or 1.
		setValue(mBit < 0 ? register : (register >> mBit) & 1);
	}

	private void setValue(int value) {
		// Listeners run only on a change. mValue starts at 0, so a first value of 0 tells no one.
		if (value != mValue) {
			mValue = value;
			mListeners.forEach(Runnable::run);
		}
	}

	/** Turn a user's text, a number that the unit may follow, into the value to write. */
	public void setUserValue(String text) throws IllegalArgumentException {
		String number = text.trim();
		// The unit is stripped only as a suffix after trimming. With scale 0.01, " 12.5V" gives
		// 1250.
		if (!mUnit.isEmpty() && number.endsWith(mUnit)) {
			number = number.substring(0, number.length() - mUnit.length());
		}
		// A non-number throws NumberFormatException, which is an IllegalArgumentException. The
		// value must fit an unsigned 16-bit register. mValue is unchanged when this throws.
		long value = Math.round(Double.parseDouble(number) / mScale);
		if (value < 0 || value > 65535) {
			throw new IllegalArgumentException(text + " is out of range");
		}
		setValue((int) value);
	}

	/** Get the user value: the value times the scale. */
	public double getUserValue() {
		return mValue * mScale;
	}

	/** Get the user value with as many decimals as the scale has, and the unit. */
	public String getUserValueAsString() {
		// Decimals follow the scale: 0.01 gives 2, 0.1 gives 1, 10 gives 0. Locale.US keeps the
		// point as the decimal separator.
		int decimals = Math.max(0, BigDecimal.valueOf(mScale).stripTrailingZeros().scale());
		return String.format(Locale.US, "%." + decimals + "f", getUserValue()) + mUnit;
	}

	/** Get the user value rounded to an integer. */
	public int getUserValueAsInteger() {
		return (int) Math.round(getUserValue());
	}

	/** Get the value: the register, or the bit. */
	public int getValue() {
		return mValue;
	}

	/** Get the name. */
	public String getName() {
		return mName;
	}

	/** Get the register address. */
	public int getAddress() {
		return mAddress;
	}

	/** Get the bit, -1 for the whole register. */
	public int getBit() {
		return mBit;
	}

	/** Get the unit. */
	public String getUnit() {
		return mUnit;
	}

	/** Is writable. */
	public boolean isWritable() {
		return mIsWritable;
	}
}
