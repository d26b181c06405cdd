/*
 * Routes events into a function block. Each call passes this input, not the incoming source, to
 * the block's serviceEvent, so the block can tell its inputs apart by identity.
 */
package fb.rt;

/**
 * An event input of a function block: passes each event to the block's
 * {@link AbstractAdapter#serviceEvent(EventServer)} with itself as the source.
 */
public class EventInput implements EventServer {

	/**
	 * the function block that receives the events
	 */
	private final AbstractAdapter fb;

	/**
	 * @param fb the function block that receives the events
	 */
	public EventInput(AbstractAdapter fb) {
		this.fb = fb;
	}

	@Override
	public void serviceEvent(EventServer e) {
		// The source e is dropped; FBClient compares the argument it receives with INIT and REQ.
		fb.serviceEvent(this);
	}

	/**
	 * an input passes events only to its function block
	 */
	@Override
	public void connectTo(EventServer newServer) {
	}

	@Override
	public void deleteConnection(EventServer server) {
	}
}
