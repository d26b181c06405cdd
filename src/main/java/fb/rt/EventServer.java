package fb.rt;

/**
 * An EventServer receives events and may pass them on to other EventServers.
 */
public interface EventServer {

	/**
	 * Receives an event.
	 *
	 * @param e the source of the event
	 */
	void serviceEvent(EventServer e);

	/**
	 * Connects this to a receiver of its events.
	 *
	 * @param newServer the receiver
	 */
	void connectTo(EventServer newServer);

	/**
	 * Deletes the connection to a receiver of its events.
	 *
	 * @param server the receiver
	 */
	void deleteConnection(EventServer server);
}
