/*
 * Defines the reason codes returned by management requests as an enumerated value whose number
 * indexes VALUES. It reports tag number 1 and tag class 128, which identify the type when it is
 * encoded.
 */
package fb.rt.mgt2;

import fb.datatype.EnumeratedData;

/**
 * Enumerated type which gives the result of a management request:
 * <p><ul>
 * <li>RDY					= 0		The request succeeded
 * <li>NOT_READY			= 1		The manager is not initialized
 * <li>BAD_PARAMS			= 2		Bad parameters
 * <li>LOCAL_TERMINATION	= 3		Ended locally
 * <li>SYSTEM_TERMINATION	= 4		Ended by the system
 * <li>UNSUPPORTED_CMD		= 5		The request could not be read or executed
 * <li>UNSUPPORTED_TYPE		= 6		No such type
 * <li>NO_SUCH_OBJECT		= 7		No such object
 * <li>INVALID_OBJECT		= 8		Invalid object or value
 * <li>INVALID_OPERATION	= 9		Invalid operation
 * <li>INVALID_DST			= 10	No such destination
 * <li>INVALID_STATE		= 11	The object is in the wrong state
 * <li>DUPLICATE_OBJECT		= 12	The object exists already
 * <li>OVERFLOW				= 13	Any other failure
 * </ul>
 */
public class MGT_REASON
extends EnumeratedData
{
	/* (non-Javadoc)
	 * @see fb.datatype.ANY#getTagNumber()
	 */
	@Override
	public int getTagNumber() {
		// Changing this or the tag class changes how the value is tagged in encoded responses, so
		// both ends must agree.
		return 1;
	}

	/* (non-Javadoc)
	 * @see fb.datatype.ANY#getTagClass()
	 */
	@Override
	public int getTagClass() {
		return 128;
	}

	/**
	 * Private array of the values of the enumeration
	 */
	private final static String VALUES[] = {
			"RDY",					//0
			"NOT_READY",			//1
			"BAD_PARAMS",			//2
			"LOCAL_TERMINATION",	//3
			"SYSTEM_TERMINATION",	//4
			"UNSUPPORTED_CMD",		//5
			"UNSUPPORTED_TYPE",		//6
			"NO_SUCH_OBJECT",		//7
			"INVALID_OBJECT",		//8
			"INVALID_OPERATION",	//9
			"INVALID_DST",			//10
			"INVALID_STATE",		//11
			"DUPLICATE_OBJECT",		//12
			"OVERFLOW"};			//13
	/**
	 * The position of a name in VALUES is its numeric code: RDY is 0 and OVERFLOW 13. Inserting or
	 * reordering names would therefore change the codes sent and read.
	 */
	@Override
	public String[] getValues() {
		return VALUES;
	}
}
