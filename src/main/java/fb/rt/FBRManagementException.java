/*
 * Represents the management failure reasons as five shared instances. The private constructor
 * allows no others, so callers may compare by identity and read the reason from getMessage.
 * Because they are shared, each instance keeps the stack trace taken when this class was first
 * loaded, not where it is thrown.
 */
package fb.rt;

/**
 * Signals a failed management request; the message is the name of the MGT_REASON
 * that the response carries.
 */
public class FBRManagementException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The named object does not exist. */
	public static final FBRManagementException NO_SUCH_OBJECT = new FBRManagementException("NO_SUCH_OBJECT");

	/** An object of that name exists already. */
	public static final FBRManagementException DUPLICATE_OBJECT = new FBRManagementException("DUPLICATE_OBJECT");

	/** The type is not known. */
	public static final FBRManagementException UNSUPPORTED_TYPE = new FBRManagementException("UNSUPPORTED_TYPE");

	/** The object is in a state that does not allow the request. */
	public static final FBRManagementException INVALID_STATE = new FBRManagementException("INVALID_STATE");

	/** The object or value is not valid. */
	public static final FBRManagementException INVALID_OBJECT = new FBRManagementException("INVALID_OBJECT");

	private FBRManagementException(String reason) {
		super(reason);
	}
}
