package fb.rt.mgt2;

import fb.datatype.ANY;
import fb.datatype.StructuredData;

public class MGT_RSP
extends MGT_RR
{
	/**
	 * Error indication that shall be carried by the response.  The response
	 * Reason field, which in the normal case is 0, can be filled by one
	 * of the enumerate values defined by {@link MGT_REASON}.
	 */
	public MGT_REASON	Reason = new MGT_REASON();

	/**
	 * Constructor.
	 */
	public MGT_RSP() {
		// The element order must match ELEMENT_NAMES, with Reason in the place that MGT_REQ gives
		// to CMD.
		values = new ANY[4];
		values[0] = ID;
		values[1] = Reason;
		values[2] = TYPE;
		values[3] = CONTENTS;
	}

	/**
	 * Constructor that initializes this response from a string
	 * @param initString string used to initialize this object
	 */
	public MGT_RSP(final String initString) {
		this();
		initializeNoException(initString);		
	}

	@Override
	public int getTagNumber() {
		// Tag number 5 with class 160 marks a response, distinct from the number 4 used for a
		// request.
		return 5;
	}

	@Override
	public int getTagClass() {
		return 160;
	}

	private final static String ELEMENT_NAMES[] = {"ID","Reason","TYPE","CONTENTS"};
	@Override
	protected String[] getElementNames() {
		return ELEMENT_NAMES;
	}

	@Override
	protected StructuredData newInstanceForCopy() {
		return new MGT_RSP();
	}

	/**
	 * Produces a string "ID  reason", followed by TYPE and CONTENTS on a new
	 * line if TYPE is not EMPTY, for logging the event.
	 * @return string for logging
	 */
	public String toLogString() {
		synchronized(LOG_BUILDER) {
			LOG_BUILDER.setLength(0);
			LOG_BUILDER.append(ID.value).append("  ");
			// Reason is used directly as an index into the names from getValues().
			LOG_BUILDER.append(Reason.getValues()[Reason.value]);
			return logObject();
		}
	}
}
