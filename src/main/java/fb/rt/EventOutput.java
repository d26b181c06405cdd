package fb.rt;

import java.util.List;
import java.util.Vector;

/**
 * EventOutput manages a set of connections between EventServers.
 * 
 * 
 */
public class EventOutput implements EventServer {

	/**
	 * the destination EventServers to be signaled when this output is triggered.
	 */
	private final List<EventServer> destinations = new Vector<>(4);

	/**
	 * constructor
	 */
	public EventOutput() {
	}

	/**
	 * make an output connection to a new receiver
	 * 
	 * @param newServer the destination server
	 */
	@Override
	public synchronized void connectTo(EventServer newServer) {
		// Null targets are ignored and duplicates are not added twice, so one trigger signals each
		// destination once.
		if (newServer == null) {
			return;
		}
		if (!(destinations.contains(newServer))) {
			destinations.add(newServer);
		}
	}

	/**
	 * Delete the output connection to the given destination server, if any.
	 * 
	 * @param server the destination server
	 */
	@Override
	public synchronized void deleteConnection(EventServer server) {
		destinations.remove(server);
	}

	/**
	 * signal events to all connected destinations
	 * 
	 * @param e the event type as an EventServer
	 */
	@Override
	public synchronized void serviceEvent(EventServer e) {
		// Destinations are signaled in connection order, with this output as the event source. The
		// lock is held for the whole pass, so connect or delete calls wait until it ends.
		for (EventServer server : destinations) {
			(server).serviceEvent(this);
		}
	}
}
