package fb.rt.mgt2;

import fb.datatype.ANY;
import fb.datatype.EnumeratedData;

/**
 * Enumerated type which defines the function of an action on a Device:
 * <p><ul>
 * <li>CREATE	= 0	Shall cause the initialization of a specific resource
 * <li>DELETE	= 1 Shall cause the deletion of the selected resource
 * <li>START	= 2 Shall trigger a resource
 * <li>STOP	= 3 Shall stop a resource
 * <li>READ		= 4 Shall query the value of the specified FB input service
 * 			sequence parameter
 * <li>WRITE	= 5 Shall write the specified value to a FB input
 * <li>KILL		= 6 Shall remove the specified resource completely
 * <li>QUERY	= 7 Shall query the value of the specified FB output service parameter
 * <li>RESET	= 8 Shall reset the complete device
 * </ul>
 */
public class MGT_CMD
extends EnumeratedData
{
	// Enumerated values
	public static final short	CREATE = 0;
	/**
	 * These codes index VALUES, so a constant and its name must stay at the same position in both.
	 */
	public static final short	DELETE = 1;
	public static final short	START = 2;
	public static final short	STOP = 3;
	public static final short	READ = 4;
	public static final short	WRITE = 5;
	public static final short	KILL = 6;
	public static final short	QUERY = 7;
	public static final short	RESET = 8;

	/**
	 * Default constructor
	 */
	public MGT_CMD() {
	}

	/**
	 * Initializing constructor
	 * @param initString to decode
	 */
	public MGT_CMD(final String initString) {
		super(initString);
	}

	/* (non-Javadoc)
	 * @see fb.datatype.ANY#getTagNumber()
	 */
	@Override
	public int getTagNumber() {
		// Tag number 2 together with tag class 128 identifies MGT_CMD in encoding; it must differ
		// from MGT_TYPE, which shares the class but uses number 3.
		return 2;
	}

	/* (non-Javadoc)
	 * @see fb.datatype.ANY#getTagClass()
	 */
	@Override
	public int getTagClass() {
		return 128;
	}

	@Override
	public ANY copy() {
		MGT_CMD	answer = new MGT_CMD();
		answer.value = value;
		return answer;
	}

	@Override
	public void copyValue(final ANY obj) throws NullPointerException, ClassCastException {
		// A non-MGT_CMD argument throws ClassCastException and a null argument throws
		// NullPointerException, as the method declares.
		value = ((MGT_CMD)obj).value;
	}

	@Override
	public boolean equals(final Object obj) {
		// Equality depends only on the numeric value, but hashCode is not overridden here.
		if (obj == this) {
			return true;
		} else if (obj instanceof MGT_CMD) {
			if (((MGT_CMD)obj).value == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Private array of the values of the enumeration
	 */
	private final static String	VALUES[] = {
			"CREATE",	// 0
			"DELETE",	//1
			"START",	//2
			"STOP",		//3
			"READ",		//4
			"WRITE",	//5
			"KILL",		//6
			"QUERY",	//7
			"RESET"};	//8
	/**
	 * getValues() returns the shared array itself, so callers must not modify it.
	 */
	@Override
	public String[] getValues() {
		return VALUES;
	}
}
