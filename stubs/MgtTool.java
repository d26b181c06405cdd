// Stand-in for the engineering tool that manages devices: sends one XML management request and prints the response.

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Usage: java stubs/MgtTool.java host:port destination request-xml
 * <p>
 * Sends the destination and the request as STRING values (tag 0x50, 2-byte length,
 * bytes) and prints the STRING that the device answers.
 */
public class MgtTool {

	/**
	 * @param args host:port, the destination resource ("" for the device) and the request
	 * @throws Exception should any occur
	 */
	public static void main(String[] args) throws Exception {
		final int colon = args[0].lastIndexOf(':');
		try (Socket socket = new Socket(args[0].substring(0, colon), Integer.parseInt(args[0].substring(colon + 1)))) {
			final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			for (int i = 1; i < 3; i++) {
				final byte[] bytes = args[i].getBytes(StandardCharsets.UTF_8);
				out.write(0x50);
				out.writeShort(bytes.length);
				out.write(bytes);
			}
			out.flush();
			final DataInputStream in = new DataInputStream(socket.getInputStream());
			in.readUnsignedByte();
			final byte[] response = new byte[in.readUnsignedShort()];
			in.readFully(response);
			System.out.print(new String(response, StandardCharsets.UTF_8));
		}
	}
}
