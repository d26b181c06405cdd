/*
 * Names the four states of a function block instance; the state value indexes VALUES, so 0 is
 * IDLE, 1 RUNNING, 2 STOPPED and 3 KILLED.
 */
package fb.rt;

import fb.datatype.EnumeratedData;

/**
 * The states of a function block instance: IDLE, RUNNING, STOPPED, KILLED.
 */
public class FB_STATE extends EnumeratedData {

	private static final String[] VALUES = {"IDLE", "RUNNING", "STOPPED", "KILLED"};

	@Override
	public String[] getValues() {
		return VALUES;
	}

	/**
	 * @param state the state value
	 * @return the name of the state
	 */
	public static String getStateName(short state) {
		// No range check is made, so a state outside 0..3 throws ArrayIndexOutOfBoundsException.
		return VALUES[state];
	}
}
