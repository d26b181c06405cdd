package fb.rt.mgt2;

import fb.datatype.ANY;
import fb.rt.tools.DMClient;

/**
 * A client to manage the device referenced by
 * {@link #setDSTvalue(String)} remotely.
 */
public class DM_CLT2 extends DMClient {

	/**
	 * DM_CLT2 pairs MGT_REQ requests with MGT_RSP responses and a USTRING destination, matching
	 * DEV_MGR2 on the device side.
	 */
	protected ANY getInitialRESP() {
		return new MGT_RSP();
	}

	protected ANY getInitialRQST() {
		return new MGT_REQ();
	}

	protected ANY getInitialDST() {
		return new USTRING();
	}

	/**
	 * Sets the destination of the requests.
	 * @param dst to set
	 */
	public void setDSTvalue(final String dst) {
		((USTRING)DST).value = dst;
	}

	/**
	 * Encodes the request for transmission to the remote manager.
	 * @param req
	 */
	protected void encodeRequest(final MGT_REQ req) {
		// The caller's request is copied into RQST, so the caller may reuse its own object
		// afterwards.
		RQST.copyFrom(req);
	}

	/** Decodes the response from the remote manager.
	 */
	protected void decodeResponse2() {
		// RESP is copied into rsp2, and the cast throws ClassCastException if RESP is not an
		// MGT_RSP.
		rsp2.copyFrom((MGT_RSP)RESP);
	}

}
