package fb.rt.mgt2;

import fb.datatype.ASN1;
import fb.datatype.FBDataTypeException;
import fb.datatype.WSTRING;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extends WSTRING by encoding the string as UTF-8 rather than UCS-2 (UTF-16).
 */
public class USTRING extends WSTRING {

	/**
	 * Constructor
	 */
	public USTRING() {
	}

	/**
	 * Constructor
	 * @param initString string representation for initializing the value
	 */
	public USTRING(final String initString) {
		super(initString);
	}

	@Override
	public int getTagNumber() {
		// Tag class 192 with number 1 keeps this type distinct on the wire from the WSTRING it
		// extends.
		return 1;
	}

	@Override
	public int getTagClass() {
		return 192;
	}

	@Override
	public void decodeLV(final InputStream s) throws FBDataTypeException, IOException {
		// The length prefix counts UTF-8 bytes, not characters, and readFully blocks until all of
		// them have arrived or the stream ends.
		int len = ASN1.decodeUint(s);
		byte[] bytes = new byte[len];
		DataInputStream dis = new DataInputStream(s);
		dis.readFully(bytes);
		value = new String(bytes, "UTF-8");
	}

	@Override
	public void encodeLV(final OutputStream s) throws IOException {
		byte[] bytes = value.getBytes("UTF-8");
		int len = bytes.length;
		// The length goes out as 2 unsigned bytes, so the encoded text must fit within 65535 bytes.
		if (len > 0xFFFF) {
			throw new IOException("USTRING of " + len + " bytes is too long to encode");
		}
		ASN1.encodeShort((short)len, s);
		s.write(bytes);
	}
}
