/*
 * Gives one-input functions their event handling: subclasses supply the variable type through
 * newIOInstance and the computation through req. newIOInstance runs while the fields are
 * initialized, before a subclass constructor body, so it cannot rely on the subclass's own fields.
 */
package fb.rt.math;

import fb.datatype.ANY;
import fb.rt.EventInput;
import fb.rt.EventOutput;
import fb.rt.EventServer;
import fb.rt.FBInstance;

/**
 * A function of one input: REQ computes OUT from IN, then fires CNF.
 */
public abstract class FBFunction1 extends FBInstance {

	/** requests the computation */
	public final EventInput REQ = new EventInput(this);

	/** confirms the computation */
	public final EventOutput CNF = new EventOutput();

	/** the input */
	public ANY IN = newIOInstance();

	/** the result */
	public final ANY OUT = newIOInstance();

	/**
	 * computes OUT from IN
	 */
	public abstract void req();

	/**
	 * @return a new variable of the type of IN and OUT
	 */
	protected abstract ANY newIOInstance();

	/**
	 * REQ runs {@link #req()}, then fires CNF.
	 */
	@Override
	public void serviceEvent(EventServer e) {
		// Other events are ignored; CNF fires only after req, so blocks connected to it read the
		// new OUT.
		if (e == REQ) {
			req();
			CNF.serviceEvent(this);
		}
	}
}
