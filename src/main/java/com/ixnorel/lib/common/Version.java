/*
 * Holds a major.minor version, parses it from text, orders versions numerically and prints it back
 * as major.minor.
 */
package com.ixnorel.lib.common;

/** Software or firmware version: major.minor. */
public class Version implements Comparable<Version> {

	private final int mMajor;
	private final int mMinor;

	/** Version major.minor. */
	public Version(int major, int minor) {
		mMajor = major;
		mMinor = minor;
	}

	/** Parse a version written "major.minor". */
	public static Version parse(String text) {
		String[] parts = text.trim().split("\\.");
		return new Version(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
	}

	@Override
	public int compareTo(Version other) {
		// Packs each side into one int, major times 65536 plus minor, so 1.10 gives 65546 and
		// sorts above 1.2 at 65538.
		return Integer.compare(mMajor * 65536 + mMinor, other.mMajor * 65536 + other.mMinor);
	}

	@Override
	public String toString() {
		return mMajor + "." + mMinor;
	}
}
