package fb.rt.mgt2;

import fb.datatype.ANY;
import fb.rt.DMFB;
import fb.rt.Device;

/**
 * MGT function block for the device manager.
 */
public class DEV_MGR2
extends DMFB
{
	@Override
	protected ANY getInitialRESP() {
		return new MGT_RSP();
	}

	@Override
	protected ANY getInitialRQST() {
		return new MGT_REQ();
	}

	@Override
	protected ANY getInitialDST() {
		return new USTRING();
	}

	/**
	 * Handles the INIT service transaction locally rather than delegating to
	 * the transmit() method.
	 */
	@Override
	public synchronized void service_INIT() {
		// INIT never calls the device; the response only reports whether QI was set, with Reason 0
		// when it was and 1 when it was not.
		QO.value = QI.value;
		MGT_RSP resp = (MGT_RSP)RESP;
		resp.ID.value = 0;
		resp.Reason.value = QI.value ? (short) 0 : (short) 1;
		resp.TYPE.value = MGT_TYPE.EMPTY;
		resp.CONTENTS.value = "";

		// The response is filled in completely before INITO fires, so listeners see a consistent
		// RESP.
		INITO.serviceEvent(this);
	}

	/**
	 * Handles the REQ service transaction by passing the request to the
	 * device's transmit() method.
	 */
	@Override
	public synchronized void service_REQ() {
		QO.value = QI.value;
		MGT_RSP	mgtResponse = (MGT_RSP)RESP;
		MGT_REQ	mgtRequest = (MGT_REQ)RQST;
		// always echo ID from request
		mgtResponse.ID.value = mgtRequest.ID.value;
		// assume failure
		mgtResponse.Reason.value = 5;
		mgtResponse.TYPE.value = MGT_TYPE.EMPTY;
		mgtResponse.CONTENTS.value = "";

		if (QI.value) {
			Device device = getDevice();
			if (device == null) {
				mgtResponse.Reason.value = 1;
			} else {
				// The device's response replaces ID, Reason, TYPE and CONTENTS wholesale, so the
				// echoed ID holds only if transmit() echoes it too.
				mgtResponse.copyFrom(getDevice().transmit(((USTRING)DST).value, mgtRequest));
			}
		} else {
			mgtResponse.Reason.value = 1;
		}
		// CNF fires only after RESP is final, on both the success path and the failure path.
		CNF.serviceEvent(this);
		System.gc();
	}
}
