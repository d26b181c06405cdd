/*
 * Splits a client block's events into two abstract services. serviceEvent compares the source by
 * identity with the INIT and REQ inputs, calls service_INIT or service_REQ, and ignores any other
 * source. QI is non-final and so can be connected as an input, while the final QO, INITO and CNF
 * stay fixed.
 */
package fb.rt;

import fb.datatype.BOOL;

/**
 * A function block with the INIT and REQ services of a client.
 */
public abstract class FBClient extends FBInstance {

	/** initializes the service */
	public final EventInput INIT = new EventInput(this);

	/** requests the service */
	public final EventInput REQ = new EventInput(this);

	/** confirms INIT */
	public final EventOutput INITO = new EventOutput();

	/** confirms REQ */
	public final EventOutput CNF = new EventOutput();

	/** the qualifier of the event inputs */
	public BOOL QI = new BOOL();

	/** the qualifier of the event outputs */
	public final BOOL QO = new BOOL();

	/**
	 * INIT calls {@link #service_INIT()}, REQ calls {@link #service_REQ()}.
	 */
	@Override
	public void serviceEvent(EventServer e) {
		// Identity comparison works because EventInput passes itself, which is the very object
		// held in the field.
		if (e == INIT) {
			service_INIT();
		} else if (e == REQ) {
			service_REQ();
		}
	}

	/**
	 * the INIT service
	 */
	public abstract void service_INIT();

	/**
	 * the REQ service
	 */
	public abstract void service_REQ();
}
