package fb.rt.mgt2;

import fb.datatype.ANY;
import fb.datatype.StructuredData;

/**
 * A request object for a Device
 */
public class MGT_REQ
extends MGT_RR
{
	/** Action to take */
	public MGT_CMD CMD = new MGT_CMD();

	/**
	 * Constructor.
	 */
	public MGT_REQ() {
		// The element order ID, CMD, TYPE, CONTENTS must match ELEMENT_NAMES, where CMD appears
		// under the name "Action".
		values = new ANY[4];
		values[0] = ID;
		values[1] = CMD;
		values[2] = TYPE;
		values[3] = CONTENTS;
	}

	/**
	 * Constructor that initializes this request from a string
	 * @param initString string used to initialize this object
	 */
	public MGT_REQ(final String initString) {
		this();
		initializeNoException(initString);
	}

	/* (non-Javadoc)
	 * @see fb.datatype.ANY#getTagNumber()
	 */
	@Override
	public int getTagNumber() {
		// Tag number 4 with the constructed class 160 separates requests from responses, which use
		// number 5.
		return 4;
	}

	/* (non-Javadoc) @see fb.datatype.ANY#getTagClass() */
	@Override
	public int getTagClass() {
		return 160;
	}

	private static final String ELEMENT_NAMES[] = {"ID","Action","TYPE","CONTENTS"};
	@Override
	protected String[] getElementNames() {
		return ELEMENT_NAMES;
	}

	@Override
	protected StructuredData newInstanceForCopy() {
		return new MGT_REQ();
	}

	/**
	 * Increments the ID and produces a string "ID  path: CMD", followed by
	 * TYPE and CONTENTS on a new line if TYPE is not EMPTY, for logging the
	 * event.
	 * @param path to include in the log string
	 * @return string for the log
	 */
	public String toLogString(final String path) {
		synchronized(LOG_BUILDER) {
			LOG_BUILDER.setLength(0);
			// Building the log string increments ID as a side effect, so calling it twice produces
			// two different IDs.
			LOG_BUILDER.append(++ID.value).append("  ").append(path).append(": ");
			// A CMD value outside 0..8 throws ArrayIndexOutOfBoundsException here.
			LOG_BUILDER.append(CMD.getValues()[CMD.value]);
			return logObject();
		}
	}
}
