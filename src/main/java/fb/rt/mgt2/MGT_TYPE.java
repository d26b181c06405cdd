package fb.rt.mgt2;

import fb.datatype.ANY;
import fb.datatype.EnumeratedData;

/**
 * Enumerated type which defines the addressed object.
 * <p><ul>
 * <li>EMPTY			= 00	No contents
 * <li>FB				= 01	Name and type of a FB
 * <li>Connection		= 02	Source and destination of a connection
 * <li>FBType			= 03	Name of a (composite/basic) FB Type
 * <li>AdapterType		= 04	Name of an adapter Type
 * <li>DataType			= 05	Name of a DataType
 * <li>Parameter		= 06	Reference and parameter value
 * <li>NameList			= 07	List of names
 * <li>FBList			= 08	List of FBs
 * <li>EndpointList		= 09	List of endpoints
 * <li>FBStatus			= 10	Status of a FB
 * <li>ConnectionList	= 11	List (separated by comma) of connections
 * </ul>
 */
public class MGT_TYPE
extends EnumeratedData
{
	// Enumerated values
	public static final short	EMPTY = 0;
	/**
	 * These codes index VALUES, and XMLCodec builds the encode method names from those strings,
	 * for example "encodeFBList".
	 */
	public static final short	FB = 1;
	public static final short	Connection = 2;
	public static final short	FBType = 3;
	public static final short	AdapterType = 4;
	public static final short	DataType = 5;
	public static final short	Parameter = 6;
	public static final short	NameList = 7;
	public static final short	FBList = 8;
	public static final short	EndpointList = 9;
	public static final short	FBStatus = 10;
	public static final short	ConnectionList = 11;

	/**
	 * Default constructor
	 */
	public MGT_TYPE() {
	}

	/**
	 * Constructor
	 * @param initString string representation for initializing the value
	 */
	public MGT_TYPE(final String initString) {
		super(initString);
	}

	/* (non-Javadoc)
	 * @see fb.datatype.ANY#getTagNumber()
	 */
	@Override
	public int getTagNumber() {
		// Tag number 3 with class 128 distinguishes MGT_TYPE from MGT_CMD, which uses number 2.
		return 3;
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
		MGT_TYPE	answer = new MGT_TYPE();
		answer.value = value;
		return answer;
	}

	@Override
	public void copyValue(final ANY obj) throws NullPointerException, ClassCastException {
		// Only the numeric value is copied; a non-MGT_TYPE argument throws ClassCastException.
		value = ((MGT_TYPE)obj).value;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof MGT_TYPE) {
			if (((MGT_TYPE)obj).value == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Private array of the values of the enumeration
	 */
	private final static String VALUES[]	= {
			"EMPTY",			//0
			"FB",				//1
			"Connection", 		//2
			"FBType", 			//3
			"AdapterType",		//4
			"DataType",			//5
			"Parameter",		//6
			"NameList", 		//7
			"FBList", 			//8
			"EndpointList", 	//9
			"FBStatus",			//10
			"ConnectionList"};	//11
	@Override
	public String[] getValues() {
		return VALUES;
	}
}
