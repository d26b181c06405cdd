/*
 * Carries the failures of data values and types. invalidObject and unsupportedType build a fresh
 * exception with a prefixed message. UNDERFLOW and TERMINATED are single shared instances whose
 * stack trace is the one taken when this class was loaded.
 */
package fb.datatype;

/**
 * Signals a data value or type that cannot be parsed, decoded or created.
 */
public class FBDataTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Too few arguments or too little data. */
	public static final FBDataTypeException UNDERFLOW = new FBDataTypeException("UNDERFLOW");

	/** The operation was ended before it could complete. */
	public static final FBDataTypeException TERMINATED = new FBDataTypeException("TERMINATED");

	/**
	 * @param message the text of this exception
	 */
	public FBDataTypeException(String message) {
		super(message);
	}

	/**
	 * @param text the text that is no valid value
	 * @return a new exception naming the text
	 */
	public static FBDataTypeException invalidObject(String text) {
		// A null text gives the message "INVALID_OBJECT: null", because string concatenation
		// writes null as that word.
		return new FBDataTypeException("INVALID_OBJECT: " + text);
	}

	/**
	 * @param type the name of the type that is not supported
	 * @return a new exception naming the type
	 */
	public static FBDataTypeException unsupportedType(String type) {
		return new FBDataTypeException("UNSUPPORTED_TYPE: " + type);
	}
}
