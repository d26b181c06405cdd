/*
 * Gives management clients a TCP link to a device's manager. service_INIT opens the socket to ID,
 * service_REQ writes DST and RQST with ASN1 and reads one RESP back, and transact wraps that
 * exchange between subclass hooks. Those hooks turn an MGT_REQ into RQST and RESP into rsp2. QO
 * doubles as the connection flag: service_REQ does nothing while it is false and clears it when an
 * exchange fails. Both service methods are synchronized, so requests from several threads go out
 * one at a time.
 */
package fb.rt.tools;

import fb.datatype.ASN1;
import fb.datatype.FBDataTypeException;
import fb.datatype.WSTRING;
import fb.rt.DMFB;
import fb.rt.mgt2.MGT_REQ;
import fb.rt.mgt2.MGT_RSP;
import fb.rt.net.FBCommSI;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A client that sends management requests to the device at ID: INIT connects (QO tells
 * whether it did), REQ sends DST and RQST and reads RESP.
 */
public abstract class DMClient extends DMFB {

	/** the device's MGR_ID */
	public WSTRING ID = new WSTRING();

	/** the response of the last {@link #transact(MGT_REQ)} */
	protected final MGT_RSP rsp2 = new MGT_RSP();

	/**
	 * Opened by service_INIT and replaced on every reconnect; in and out are its streams.
	 */
	private Socket socket;
	private InputStream in;
	private OutputStream out;

	/**
	 * Puts a request into RQST.
	 *
	 * @param req the request
	 */
	protected abstract void encodeRequest(MGT_REQ req);

	/**
	 * Takes the response from RESP into {@link #rsp2}.
	 */
	protected abstract void decodeResponse2();

	/**
	 * Closes any connection, then connects to ID if QI is set; QO tells whether it did.
	 */
	@Override
	public synchronized void service_INIT() {
		// Cleared first, so a failed connect or a false QI both leave QO false.
		QO.value = false;
		try {
			if (socket != null) {
				socket.close();
			}
			if (QI.value) {
				socket = new Socket();
				// getAddress throws a RuntimeException for a missing or bad port, caught below
				// like a refused connection.
				socket.connect(FBCommSI.getAddress(ID.value));
				in = new BufferedInputStream(socket.getInputStream());
				out = new BufferedOutputStream(socket.getOutputStream());
				QO.value = true;
			}
		} catch (IOException | RuntimeException x) {
		}
		// INITO fires in every case; the caller learns from QO whether the connection is open.
		INITO.serviceEvent(this);
	}

	/**
	 * Sends DST and RQST, reads RESP and fires CNF; QO is false if the exchange fails.
	 */
	@Override
	public synchronized void service_REQ() {
		// Without a connection nothing is sent and CNF does not fire.
		if (!QO.value) {
			return;
		}
		try {
			ASN1.encode(DST, out);
			ASN1.encode(RQST, out);
			out.flush();
			// Exactly one response is read per request, so requests and responses on the stream
			// stay paired.
			ASN1.decode(RESP, in);
			CNF.serviceEvent(this);
		} catch (IOException | FBDataTypeException x) {
			// A failed exchange marks the link down; another INIT is needed to reconnect.
			QO.value = false;
		}
	}

	/**
	 * Sends a request to the device and waits for the response.
	 *
	 * @param req the request
	 * @return the response, reused by the next call
	 */
	public MGT_RSP transact(MGT_REQ req) {
		// The order matters: RQST must be filled before sending, and RESP must be read before it
		// is decoded.
		encodeRequest(req);
		service_REQ();
		decodeResponse2();
		// The same rsp2 object is returned every time, so a caller that keeps it sees it change on
		// the next call.
		return rsp2;
	}
}
