/*
 * Runs a TCP server block. INIT closes any earlier listening socket and, when QI is set, binds to
 * ID and starts a thread that accepts one client at a time. For each client the thread decodes
 * RD_1..RD_n with ASN1 and fires IND for every full set, while RSP encodes SD_1..SD_m to that
 * client. The serve thread and event callers share the out field, which is null whenever no client
 * is connected. The name overrides let SD_ and RD_ names be read and connected like fixed
 * variables.
 */
package fb.rt.net;

import fb.datatype.ANY;
import fb.datatype.ASN1;
import fb.datatype.BOOL;
import fb.datatype.FBDataTypeException;
import fb.datatype.WSTRING;
import fb.rt.EventInput;
import fb.rt.EventOutput;
import fb.rt.EventServer;
import fb.rt.FBInstance;
import fb.rt.FBRManagementException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A TCP server with m data inputs SD_1..SD_m, sent on RSP, and n data outputs
 * RD_1..RD_n, received before IND. It serves one connection at a time.
 */
public class SERVER extends FBInstance {

	/** starts (QI) or stops listening */
	public final EventInput INIT = new EventInput(this);

	/** sends SD_1..SD_m */
	public final EventInput RSP = new EventInput(this);

	/** confirms INIT */
	public final EventOutput INITO = new EventOutput();

	/** RD_1..RD_n were received */
	public final EventOutput IND = new EventOutput();

	/** true to listen */
	public BOOL QI = new BOOL();

	/** "host:port" or "protocol://host:port" */
	public WSTRING ID = new WSTRING();

	/** true while listening */
	public final BOOL QO = new BOOL();

	/** the result of INIT */
	public final WSTRING STATUS = new WSTRING();

	/**
	 * Sized once from m and n; the name lookups index into them, so SD_1 is sd[0].
	 */
	private final ANY[] sd;
	private final ANY[] rd;
	/**
	 * Closed and replaced by each INIT, which also ends the accept loop of the thread started for
	 * it.
	 */
	private ServerSocket serverSocket;
	/**
	 * Set by the serve thread for each client and cleared on any I/O failure; RSP sends nothing
	 * while it is null.
	 */
	private OutputStream out;

	/**
	 * @param m the number of data inputs
	 * @param n the number of data outputs
	 */
	public SERVER(int m, int n) {
		// Each slot holds a plain ANY until connectIV or connectOV puts the given variable in its
		// place.
		sd = new ANY[m];
		rd = new ANY[n];
		for (int i = 0; i < m; i++) {
			sd[i] = new ANY();
		}
		for (int i = 0; i < n; i++) {
			rd[i] = new ANY();
		}
	}

	/** @return SERVER_m_n */
	@Override
	public String getType() {
		return "SERVER_" + sd.length + '_' + rd.length;
	}

	/**
	 * @return the index in vars that a name such as SD_1 gives, or -1
	 */
	private static int index(String name, String prefix, ANY[] vars) {
		try {
			// SD_2 yields 1. SD_0 yields -1, and a number past the end, such as SD_3 with two
			// inputs, fails the check below. Both therefore fall back to the inherited lookup.
			final int i = name.startsWith(prefix) ? Integer.parseInt(name.substring(prefix.length())) - 1 : -1;
			return i < vars.length ? i : -1;
		} catch (NumberFormatException x) {
			return -1;
		}
	}

	@Override
	public ANY ivNamed(String name) throws FBRManagementException {
		final int i = index(name, "SD_", sd);
		return i < 0 ? super.ivNamed(name) : sd[i];
	}

	@Override
	public ANY ovNamed(String name) throws FBRManagementException {
		final int i = index(name, "RD_", rd);
		return i < 0 ? super.ovNamed(name) : rd[i];
	}

	@Override
	public void connectIV(String name, ANY var) throws FBRManagementException {
		final int i = index(name, "SD_", sd);
		if (i < 0) {
			super.connectIV(name, var);
		} else {
			// The slot now refers to var itself, so RSP encodes whatever var holds when it fires.
			sd[i] = var;
		}
	}

	@Override
	public void connectOV(String name, ANY var) throws FBRManagementException {
		final int i = index(name, "RD_", rd);
		if (i < 0) {
			super.connectOV(name, var);
		} else {
			rd[i] = var;
		}
	}

	/**
	 * INIT starts or stops listening, RSP sends SD_1..SD_m.
	 */
	@Override
	public void serviceEvent(EventServer e) {
		if (e == INIT) {
			init();
		} else if (e == RSP && out != null) {
			try {
				for (ANY v : sd) {
					ASN1.encode(v, out);
				}
				out.flush();
			} catch (IOException x) {
				out = null;
			}
		}
	}

	/**
	 * Synchronized so two INIT events cannot interleave closing and binding.
	 */
	private synchronized void init() {
		try {
			if (serverSocket != null) {
				// Closing makes a waiting accept in the old thread throw, and its loop then ends
				// because the socket reports closed.
				serverSocket.close();
			}
			QO.value = false;
			if (QI.value) {
				final ServerSocket s = new ServerSocket();
				// getAddress throws for an ID without a valid port, and bind throws if the port is
				// taken, as DeviceTest's busy SERVER shows. Either way, QO stays false and STATUS
				// holds the exception text.
				s.bind(FBCommSI.getAddress(ID.value));
				serverSocket = s;
				QO.value = true;
				STATUS.value = "OK";
				// The thread receives s rather than the field, so it keeps serving the socket it
				// was started for until a later INIT closes it.
				new Thread(() -> serve(s), "SERVER " + name).start();
			}
		} catch (IOException | RuntimeException x) {
			STATUS.value = x.toString();
		}
		// INITO fires whether or not listening started; callers read QO and STATUS for the
		// outcome.
		INITO.serviceEvent(this);
	}

	/**
	 * Accepts one connection after the other until the server socket is closed; reads
	 * RD_1..RD_n and fires IND until the connection ends or a tag is wrong.
	 */
	private void serve(ServerSocket s) {
		// The thread ends only once its own socket is closed.
		while (!s.isClosed()) {
			try (Socket client = s.accept()) {
				final InputStream in = new BufferedInputStream(client.getInputStream());
				out = new BufferedOutputStream(client.getOutputStream());
				// Only an exception leaves this loop: the client ending the stream or a value that
				// fails to decode. Try-with-resources then closes the client before the next
				// accept.
				while (true) {
					for (ANY v : rd) {
						ASN1.decode(v, in);
					}
					IND.serviceEvent(this);
				}
			} catch (IOException | FBDataTypeException x) {
				// Closing s during accept also ends here, after which the loop test finds the
				// socket closed.
				out = null;
			}
		}
	}
}
