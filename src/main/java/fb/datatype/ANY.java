/*
 * Defines the common base of the runtime's data values. Each subclass holds one value and
 * overrides parsing from a literal, the tagged binary form and copying; the base versions give a
 * value-less placeholder that rejects every literal. Literal parsing runs through parseFrom, which
 * cuts out one literal and hands it to the overridable initialize, so a subclass that overrides
 * only initialize still parses inside structure literals. createVar builds instances by type name,
 * first from this package and then through the type library. getIOCount reads input and output
 * counts from a numeric suffix of a type name.
 */
package fb.datatype;

import fb.library.FBLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The root of all data types. A plain ANY is the untyped placeholder of generic inputs
 * and outputs; it holds no value.
 */
public class ANY {

	/** The numeric suffix of a type name: "_m" or "_m_n". */
	private static final Pattern IO_COUNT = Pattern.compile("_(\\d+)(?:_(\\d+))?$");

	/**
	 * @return true only for the untyped placeholder
	 */
	public boolean isANY() {
		// Compares exact classes, so every subclass answers false, even one that adds no value.
		return getClass() == ANY.class;
	}

	/**
	 * @return the type name, the simple class name
	 */
	public String getType() {
		return getClass().getSimpleName();
	}

	/**
	 * @return the tag class of the encoding
	 */
	public int getTagClass() {
		// ASN1 writes the tag byte as tag class OR tag number, e.g. 0x40 | 1 = 0x41 for BOOL, so
		// subclasses override only the number.
		return 0x40;
	}

	/**
	 * @return the tag number of the encoding
	 */
	public int getTagNumber() {
		return 0;
	}

	/**
	 * Sets the value from a literal.
	 *
	 * @param initString the literal
	 * @throws FBDataTypeException if the literal is no valid value
	 */
	public void initialize(String initString) throws FBDataTypeException {
		// Every literal is rejected here, so a plain placeholder can never be set from text.
		throw FBDataTypeException.invalidObject(initString);
	}

	/**
	 * Sets the value from a literal; a bad literal leaves the value as it was.
	 *
	 * @param initString the literal
	 */
	public void initializeNoException(String initString) {
		try {
			initialize(initString);
		} catch (FBDataTypeException ignored) {
		}
	}

	/**
	 * Sets the value from the literal that starts at the given position, which reaches to
	 * the next ',' or ')' or the end of the text.
	 *
	 * @param s     the text
	 * @param start the position of the literal
	 * @return the position after the literal
	 * @throws FBDataTypeException if the literal is no valid value
	 */
	public int parseFrom(String s, int start) throws FBDataTypeException {
		int end = start;
		// The literal is not trimmed. For "(A:=12,B:=3)" with start 4 the scan stops at the ',' at
		// 6, initializes "12" and returns 6, and the caller then checks that position for ',' or
		// ')'.
		while (end < s.length() && s.charAt(end) != ',' && s.charAt(end) != ')') {
			end++;
		}
		initialize(s.substring(start, end));
		return end;
	}

	/**
	 * @return a new variable of this type with this value
	 */
	public ANY copy() {
		return new ANY();
	}

	/**
	 * Copies the value of a variable of the same type into this one.
	 *
	 * @param v the variable to copy from
	 */
	public void copyValue(ANY v) {
	}

	/**
	 * Copies the value of a variable of the same type into this one.
	 *
	 * @param v the variable to copy from
	 */
	public void copyFrom(ANY v) {
		copyValue(v);
	}

	/**
	 * Writes the length, where it has one, and the value.
	 *
	 * @param s the stream to write to
	 * @throws IOException should any occur
	 */
	public void encodeLV(OutputStream s) throws IOException {
	}

	/**
	 * Reads the length, where it has one, and the value.
	 *
	 * @param s the stream to read
	 * @throws FBDataTypeException if the data is no valid value
	 * @throws IOException at the end of the stream
	 */
	public void decodeLV(InputStream s) throws FBDataTypeException, IOException {
	}

	/**
	 * @return the literal of the value
	 */
	@Override
	public String toString() {
		return "";
	}

	/**
	 * Creates a new instance of a data type of this package, else of the class that the
	 * type library gives for the type name.
	 *
	 * @param type the type name
	 * @return the new instance
	 * @throws FBDataTypeException if there is no such type
	 */
	public static Object createVar(String type) throws FBDataTypeException {
		try {
			// The name is used exactly as given, so it must match a class of this package by its
			// exact name; the result need not be an ANY.
			return Class.forName("fb.datatype." + type).getConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError x) {
			try {
				// A null class name from the library makes Class.forName throw
				// NullPointerException, so that case also ends as an unsupported type.
				return Class.forName(FBLibrary.getClassNameForType(type)).getConstructor().newInstance();
			} catch (ReflectiveOperationException | NullPointerException | LinkageError y) {
				throw FBDataTypeException.unsupportedType(type);
			}
		}
	}

	/**
	 * Reads the numbers of inputs and outputs from a type name such as SERVER_1_2.
	 *
	 * @param type the type name
	 * @return {m, n} from a "_m_n" or "_m" suffix, -1 where absent
	 */
	public static int[] getIOCount(String type) {
		final int[] count = {-1, -1};
		final Matcher m = IO_COUNT.matcher(type);
		// The pattern is anchored at the end. SERVER_1_2 gives {1, 2}, PUBLISH_3 gives {3, -1},
		// and a name with no numeric suffix keeps {-1, -1}. A suffix too large for an int makes
		// parseInt throw NumberFormatException.
		if (m.find()) {
			count[0] = Integer.parseInt(m.group(1));
			if (m.group(2) != null) {
				count[1] = Integer.parseInt(m.group(2));
			}
		}
		return count;
	}
}
