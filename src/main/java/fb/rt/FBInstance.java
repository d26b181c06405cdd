package fb.rt;

import fb.datatype.WSTRING;

/**
 * A FBInstance is a basic adapter for all Function Blocks.
 * 
 * 
 */
public abstract class FBInstance extends AbstractAdapter {

	/**
	 * constructor <code>protected</code>
	 */
	protected FBInstance() {
	}

	/**
	 * the state variable
	 */
	protected final FB_STATE state = new FB_STATE();

	/**
	 * the hosting Resource
	 */
	protected Resource resource;

	/**
	 * have derived classes increment the ECC State value to trace transitions
	 */
	protected int eccState = 0;

	/**
	 * get the hosting Device
	 */

	public Device getDevice() {
		if (resource == null) {
			return null;
		} else {
			return resource.getDevice();
		}
	}

	public Resource getResource() {
		return resource;
	}

	/**
	 * initialize this and fill an empty ID input with the instance name
	 * 
	 * @param instanceName the unique name of this instance
	 * @param r            the context of this FB Instance
	 */
	@Override
	public void initialize(String instanceName, Resource r) throws FBRManagementException {
		super.initialize(instanceName, r);
		// Initializing always returns the state to 0, whatever it was before.
		state.value = 0;
		resource = r;
		this.initIDs(instanceName);
	}

	/**
	 * Fills the ID input with the name only when that input exists, is a WSTRING and is still
	 * empty; otherwise nothing changes.
	 */
	public void initIDs(String nam) {
		if (nam == null) {
			return;
		}
		WSTRING idin;
		try {
			idin = (WSTRING) this.ivNamed("ID");
		} catch (FBRManagementException | ClassCastException iox) {
			return;
		}
		if (idin.value.length() == 0) {
			idin.value = nam;
		}
	}

	/**
	 * signal events are not handled by the default class.
	 * 
	 * @param e the event type indicator
	 */
	@Override
	public void serviceEvent(EventServer e) {
	}

	/**
	 * start this Event Function Block
	 */
	public void start() {
		// State 0 or 2 goes to 1 on start; other states are left as they are.
		if (state.value == 0 || state.value == 2) {
			state.value = 1;
		}
	}

	/**
	 * stop this event FB; this only works while it is running
	 */
	public void stop() {
		if (state.value == 1) {
			state.value = 2;
		}
	}

	/**
	 * get the state value
	 */
	public short getState() {
		return state.value;
	}

	/**
	 * kill this FB; this only works while it is running
	 */
	public void kill() {
		// Only state 1 moves to 3; other states are left as they are.
		if (state.value == 1) {
			state.value = 3;
		}
	}

	/**
	 * reset this FB; this only works while it is stopped or killed
	 */
	public void reset() {
		// States 2 and 3 go back to 0.
		if (state.value == 2 || state.value == 3) {
			state.value = 0;
		}
	}

	/**
	 * @return the superclass text and the state name in brackets
	 */
	@Override
	public String toString() {
		// state.value indexes the state names, so it must stay within that list.
		return super.toString() + " [" + state.getValues()[state.value] + ']';
	}

	/**
	 * get the ECCState
	 */
	public int getECState() {
		return eccState;
	}
}
