/*
 * Holds a duration as a long count of milliseconds. initialize reads a T# or TIME# literal as a
 * run of number-and-unit parts, sums them and rounds to whole milliseconds. toString always writes
 * plain milliseconds, which initialize reads back. The wire form is tag number 12 followed by
 * eight bytes.
 */
package fb.datatype;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The IEC 61131 TIME data type: a duration in milliseconds.
 */
public class TIME extends ANY {

	/** One part of a literal: a number and its unit. */
	private static final Pattern PART = Pattern.compile("(\\d+(?:\\.\\d+)?)(ms|d|h|m|s)");

	/** The value in milliseconds. */
	public long value;

	/**
	 * Sets the value from a literal T# or TIME# followed by parts with the units d, h,
	 * m, s and ms, e.g. T#1s500ms or T#2.5s.
	 */
	@Override
	public void initialize(String initString) throws FBDataTypeException {
		final String s = initString == null ? "" : initString.toLowerCase(Locale.ROOT);
		// Text without either prefix, a bare prefix such as "T#", and null or empty text all get a
		// start at the end and are rejected. Lower-casing also makes "t#" and units such as "MS"
		// valid.
		final int start = s.startsWith("t#") ? 2 : s.startsWith("time#") ? 5 : s.length();
		if (start >= s.length()) {
			throw FBDataTypeException.invalidObject(initString);
		}
		final Matcher m = PART.matcher(s);
		double ms = 0;
		for (int pos = start; pos < s.length(); pos = m.end()) {
			// Each part must begin exactly where the previous one ended, so separators or stray
			// text fail. The unit alternation tries ms before m, so "500ms" is read as
			// milliseconds rather than 500 minutes followed by a stray s.
			if (!m.region(pos, s.length()).lookingAt()) {
				throw FBDataTypeException.invalidObject(initString);
			}
			final String unit = m.group(2);
			// Summing in double allows fractions: T#1s500ms gives 1000 + 500 = 1500, and T#2.5s
			// gives 2.5 * 1000 = 2500. Math.round on a double then yields the long value.
			ms += Double.parseDouble(m.group(1)) * (unit.equals("d") ? 86400000 : unit.equals("h") ? 3600000
					: unit.equals("m") ? 60000 : unit.equals("s") ? 1000 : 1);
		}
		value = Math.round(ms);
	}

	/** @return 12, the tag for TIME */
	@Override
	public int getTagNumber() {
		return 12;
	}

	/** Writes the value as eight bytes. */
	@Override
	public void encodeLV(OutputStream s) throws IOException {
		new DataOutputStream(s).writeLong(value);
	}

	/** Reads the value from eight bytes. */
	@Override
	public void decodeLV(InputStream s) throws IOException {
		value = new DataInputStream(s).readLong();
	}

	@Override
	public ANY copy() {
		final TIME ans = new TIME();
		ans.value = value;
		return ans;
	}

	@Override
	public void copyValue(ANY v) {
		value = ((TIME) v).value;
	}

	@Override
	public boolean equals(Object v) {
		return v instanceof TIME && ((TIME) v).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	/** @return the literal in milliseconds, e.g. T#1500ms */
	@Override
	public String toString() {
		return "T#" + value + "ms";
	}
}
