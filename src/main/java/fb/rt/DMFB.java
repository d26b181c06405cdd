/*
 * Base for device management blocks: the constructor fills DST, RQST and RESP from the subclass
 * getters and builds the XML codec, recording in hasCodec whether one exists.
 */
package fb.rt;

import fb.datatype.ANY;
import fb.rt.mgt2.XMLCodec;

import org.xml.sax.SAXException;

/**
 * A DMFB implements a device management function.
 * 
 */
public abstract class DMFB extends FBClient {

	public ANY DST;
	public ANY RQST;
	public ANY RESP;

	protected boolean hasCodec = false;

	protected final XMLCodec codec;

	/**
	 * The abstract getters run before subclass field initializers, so implementations must not use
	 * subclass fields.
	 */
	public DMFB() {
		DST = getInitialDST();
		RQST = getInitialRQST();
		RESP = getInitialRESP();
		codec = getInitialCodec();
		hasCodec = codec != null;
	}

	/**
	 * Returns null on SAXException, so callers must check for null.
	 */
	public static final XMLCodec getInitialCodec() {
		try {
			return new XMLCodec();
		} catch (SAXException ignored) {
		}
		return null;
	}

	protected abstract ANY getInitialRESP();

	protected abstract ANY getInitialRQST();

	protected abstract ANY getInitialDST();

	public void setHasCodec(boolean testValue) {
		hasCodec = testValue;
	}
}
