package fb.rt.net;

import fb.datatype.ANY;
import fb.rt.FBInstance;

import java.net.InetSocketAddress;

/**
 * The communication service interface blocks and their identifiers, "host:port" or
 * "protocol://host:port".
 */
public final class FBCommSI {

	/**
	 * Holds only static members, so no instances are made.
	 */
	private FBCommSI() {
	}

	/**
	 * @param id a communication identifier
	 * @return the text before "://", or "" if there is none
	 */
	public static String getProtocol(String id) {
		final int n = id.indexOf("://");
		return n < 0 ? "" : id.substring(0, n);
	}

	/**
	 * @param id a communication identifier
	 * @return the address of its "host:port"
	 * @throws RuntimeException if there is no valid port
	 */
	public static InetSocketAddress getAddress(String id) {
		final int n = id.indexOf("://");
		final String hostPort = n < 0 ? id : id.substring(n + 3);
		final int colon = hostPort.lastIndexOf(':');
		return new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
	}

	/**
	 * @param fbType a type name
	 * @return a new SERVER for SERVER_m_n, else null
	 */
	public static FBInstance newInstance(String fbType) {
		final int[] count = ANY.getIOCount(fbType);
		// SERVER_1_2 gives {1, 2}; a second count of -1, as in SERVER_3, means there is no n, so
		// no SERVER is built and null is returned.
		if (fbType.startsWith("SERVER_") && count[1] >= 0) {
			return new SERVER(count[0], count[1]);
		}
		return null;
	}
}
