/*
 * Gives structures whose elements are ANY values in a fixed order. A subclass supplies the element
 * names and a fresh instance, and fills values so that values[i] belongs to names[i]. Parsing,
 * copying, encoding and the literal all walk the elements in that order and delegate to each
 * element. Nested structures and quoted strings therefore parse through their own parseFrom.
 */
package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A structure of named elements, written as a literal such as
 * <code>(ID:=1,Action:=CREATE,TYPE:=FB,CONTENTS:="S:SCALE_TIME")</code>.
 */
public abstract class StructuredData extends ANY {

	/** The elements, in the order of {@link #getElementNames()}. */
	protected ANY[] values;

	/**
	 * @return the names of the elements, in the order of {@link #values}
	 */
	protected abstract String[] getElementNames();

	/**
	 * @return a new instance of this type, for copies
	 */
	protected abstract StructuredData newInstanceForCopy();

	/**
	 * Sets the elements from a literal that spans the whole text; a bad literal leaves
	 * the elements as they were.
	 */
	@Override
	public void initialize(String initString) throws FBDataTypeException {
		// The snapshot lets a failed parse restore elements that parseFrom had already set before
		// it met the error.
		final ANY old = copy();
		try {
			// The literal must fill the whole text. "(ID:=1)x" parses to position 7 of 8, so it is
			// restored and rejected.
			if (initString != null && parseFrom(initString, 0) == initString.length()) {
				return;
			}
		} catch (FBDataTypeException x) {
		}
		copyValue(old);
		throw FBDataTypeException.invalidObject(initString);
	}

	/**
	 * Sets the named elements from "(name:=value,...)" at the given position.
	 */
	@Override
	public int parseFrom(String s, int start) throws FBDataTypeException {
		if (!s.startsWith("(", start)) {
			throw FBDataTypeException.invalidObject(s);
		}
		int pos = start;
		do {
			final int assign = s.indexOf(":=", pos + 1);
			// When no ':=' is left, Math.max keeps the substring empty, so the lookup fails
			// instead of raising an index error. Names are trimmed and may come in any order or
			// repeat, with the last one winning; elements that are not named keep their values.
			final int i = Arrays.asList(getElementNames()).indexOf(s.substring(pos + 1, Math.max(assign, pos + 1)).trim());
			if (i < 0) {
				throw FBDataTypeException.invalidObject(s);
			}
			pos = values[i].parseFrom(s, assign + 2);
		} while (s.startsWith(",", pos));
		if (!s.startsWith(")", pos)) {
			throw FBDataTypeException.invalidObject(s);
		}
		return pos + 1;
	}

	@Override
	public ANY copy() {
		final StructuredData ans = newInstanceForCopy();
		ans.copyValue(this);
		return ans;
	}

	/** Copies the elements one by one. */
	@Override
	public void copyValue(ANY v) {
		final ANY[] source = ((StructuredData) v).values;
		// Assumes the source has the same element layout. Each element copies in place, so
		// existing references to values[i] stay valid.
		for (int i = 0; i < values.length; i++) {
			values[i].copyValue(source[i]);
		}
	}

	/** Writes each element with its tag, in order. */
	@Override
	public void encodeLV(OutputStream s) throws IOException {
		for (ANY v : values) {
			// Elements go out back to back with their own tags and no length for the structure, so
			// the reader must know the layout.
			ASN1.encode(v, s);
		}
	}

	/** Reads each element with its tag, in order. */
	@Override
	public void decodeLV(InputStream s) throws FBDataTypeException, IOException {
		for (ANY v : values) {
			ASN1.decode(v, s);
		}
	}

	/** @return the literal "(name:=value,...)" */
	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder("(");
		final String[] names = getElementNames();
		for (int i = 0; i < values.length; i++) {
			b.append(i == 0 ? "" : ",").append(names[i]).append(":=").append(values[i]);
		}
		return b.append(')').toString();
	}
}
