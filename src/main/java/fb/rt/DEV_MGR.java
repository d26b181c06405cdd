/*
 * Handles a management request event by decoding the XML text in RQST into a request and having
 * the hosting device pass it to the resource named by DST. The response is then encoded into RESP
 * and CNF is fired. Failures along this path become Reason codes in the response rather than
 * exceptions.
 */
package fb.rt;

import fb.datatype.ANY;
import fb.datatype.STRING;
import fb.rt.mgt2.MGT_REQ;
import fb.rt.mgt2.MGT_RSP;
import fb.rt.mgt2.XMLCodec;

import java.io.IOException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * the default Management adapter
 */
public class DEV_MGR extends DMFB {

	protected final MGT_REQ mgtRequest = new MGT_REQ();
	protected MGT_RSP mgtResponse = new MGT_RSP();

	protected final XMLCodec codec = DMFB.getInitialCodec();

	@Override
	public synchronized void service_INIT() {
		QO.value = QI.value;
		RESP.initializeNoException("''");
		INITO.serviceEvent(this);
	}

	@Override
	public synchronized void service_REQ() {
		QO.value = QI.value;
		// The response object is reused, so every call clears it; a successful transmit overwrites
		// all fields through copyFrom.
		mgtResponse.ID.value = 0;
		mgtResponse.Reason.value = 5;
		mgtResponse.TYPE.value = 0;
		mgtResponse.CONTENTS.value = "";
		STRING respSTRING = (STRING) RESP;
		// When QI is false no request is processed and the response carries Reason 1.
		if (QO.value) {
			try {
				Device dev = getDevice();
				if (dev == null || codec == null) {
					mgtResponse.Reason.value = 1;
				} else {
					codec.decode((STRING) RQST, mgtRequest);
					mgtResponse.copyFrom(getDevice().transmit(((STRING) DST).stringValue(), mgtRequest));
				}
			} catch (SAXException tx) {
				// A malformed document gives Reason 5, and any other SAX failure gives Reason 6.
				if (tx instanceof SAXParseException) {
					mgtResponse.Reason.value = 5;
				} else {
					mgtResponse.Reason.value = 6;
				}
			} catch (IOException iox) {
				mgtResponse.Reason.value = 13;
			}
		} else {
			mgtResponse.Reason.value = 1;
		}
		try {
			if (codec != null) {
				codec.encode(mgtResponse, (STRING) RESP);
			} else {
				// Without a codec the NOT_READY response is built by hand, and CNF still sends it.
				respSTRING.length = 0;
				respSTRING.append("<Response ID=\"").append(mgtResponse.ID.toString());
				respSTRING.append("\" Reason=\"").append(mgtResponse.Reason.toString()).append("\" />");
			}
		} catch (FBRManagementException x) {
			respSTRING.length = 0;
			respSTRING.append("<Response ID=\"").append(String.valueOf(mgtRequest.ID.value));
			respSTRING.append("\" Reason=\"").append(x.getMessage()).append("\" />");
			return;
		}
		CNF.serviceEvent(this);
		System.gc();
	}

	@Override
	protected ANY getInitialRESP() {
		return new STRING();
	}

	@Override
	protected ANY getInitialRQST() {
		return new STRING();
	}

	@Override
	protected ANY getInitialDST() {
		return new STRING();
	}

}
