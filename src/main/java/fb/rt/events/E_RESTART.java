/*
 * Turns its resource's start and stop calls into events. It compares the state held before the
 * FBInstance transition, using FB_STATE's numbering, to choose the output to fire.
 */
package fb.rt.events;

import fb.rt.EventOutput;
import fb.rt.FBInstance;

/**
 * Signals the restarts of its resource: COLD on the first start, WARM on a start after a
 * stop, STOP when stopped.
 */
public class E_RESTART extends FBInstance {

	/** the first start */
	public final EventOutput COLD = new EventOutput();

	/** a start after a stop */
	public final EventOutput WARM = new EventOutput();

	/** a stop */
	public final EventOutput STOP = new EventOutput();

	/**
	 * start, firing COLD from IDLE and WARM from STOPPED
	 */
	@Override
	public void start() {
		// The old state is read before super.start() changes it; with 0 as IDLE and 2 as STOPPED,
		// a start while RUNNING or KILLED fires nothing.
		final short old = state.value;
		super.start();
		if (old == 0) {
			// The event fires after the transition, so blocks driven by COLD or WARM already see
			// this block running.
			COLD.serviceEvent(this);
		} else if (old == 2) {
			WARM.serviceEvent(this);
		}
	}

	/**
	 * stop, firing STOP while running
	 */
	@Override
	public void stop() {
		// Only a stop from RUNNING (1) fires STOP; stopping an idle or stopped block is silent.
		final short old = state.value;
		super.stop();
		if (old == 1) {
			STOP.serviceEvent(this);
		}
	}
}
