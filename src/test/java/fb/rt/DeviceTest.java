/*
 * Tests a running RMT_DEV over TCP. One device is started on a free local port for the whole
 * class, and each test opens a fresh socket to it. A request is two STRING values, the destination
 * and an XML request, and the answer comes back as one STRING. The tests cover building and
 * running blocks through XML, a named resource as destination, malformed input, a device started
 * without a usable XML reader, and start-up failures.
 */
package fb.rt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fb.datatype.FBDataTypeException;
import fb.rt.net.SERVER;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DeviceTest {

	/**
	 * Static because the device started once in startDevice serves every test.
	 */
	private static int port;
	private Socket socket;
	private DataOutputStream out;
	private DataInputStream in;

	/** @return a local port that is free now */
	static int freePort() throws IOException {
		// Port 0 asks the system for any free port, which is released on return so the device can
		// bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeAll
	static void startDevice() throws Exception {
		port = freePort();
		// The arguments are the device name, its type, then MGR_ID and its value; startErrors
		// shows that leaving out the value fails.
		Device.main(new String[] {"DEV1", "RMT_DEV", "MGR_ID", "localhost:" + port});
	}

	@BeforeEach
	void connect() throws IOException {
		connect(port);
	}

	/** opens the socket, out and in to the device on the given port */
	private void connect(int devicePort) throws IOException {
		socket = new Socket("localhost", devicePort);
		out = new DataOutputStream(socket.getOutputStream());
		in = new DataInputStream(socket.getInputStream());
	}

	@AfterEach
	void close() throws IOException {
		// Each test's connection is closed here, including a replacement opened during the test.
		socket.close();
	}

	/** sends DST and the request as STRING values and returns the STRING answered */
	private String send(String dst, String xml) throws IOException {
		for (String s : new String[] {dst, xml}) {
			// Each value is written as tag 0x50, a two-byte length, then the bytes. writeBytes
			// keeps only the low byte of each char, so the texts must be ASCII for the length to
			// match.
			out.write(0x50);
			out.writeShort(s.length());
			out.writeBytes(s);
		}
		// The device answers each pair of values with exactly one STRING.
		assertEquals(0x50, in.read());
		final byte[] answer = new byte[in.readUnsignedShort()];
		in.readFully(answer);
		// Runs of whitespace are folded to one space, so the expected XML need not match the
		// device's line breaks and indentation.
		return new String(answer).replaceAll("\\s+", " ").trim();
	}

	@Test
	void managedOverTcp() throws IOException {
		// S and R are created with an empty destination; the later requests with an empty
		// destination reach them.
		send("", "<Request ID=\"1\" Action=\"CREATE\"><FB Name=\"S\" Type=\"SCALE_TIME\"/></Request>");
		send("", "<Request ID=\"2\" Action=\"CREATE\"><FB Name=\"R\" Type=\"E_RESTART\"/></Request>");
		assertEquals("<Response ID=\"3\" />",
				send("", "<Request ID=\"3\" Action=\"CREATE\"><Connection Source=\"R.COLD\" Destination=\"S.REQ\"/></Request>"));
		send("", "<Request ID=\"4\" Action=\"WRITE\"><Parameter Reference=\"S.IN\" Value=\"T#2s\"/></Request>");
		send("", "<Request ID=\"5\" Action=\"WRITE\"><Parameter Reference=\"S.SCALE\" Value=\"0.25\"/></Request>");
		// Starting R from IDLE fires COLD, which is connected to S.REQ. S then computes OUT from
		// IN and SCALE: 2 s × 0.25 = 500 ms, read back next.
		assertEquals("<Response ID=\"6\" > <FBStatus Status=\"RUNNING\" /> </Response>",
				send("", "<Request ID=\"6\" Action=\"START\"><FB Name=\"R\" Type=\"E_RESTART\"/></Request>"));
		assertEquals("<Response ID=\"7\" > <Parameter Value=\"T#500ms\" /> </Response>",
				send("", "<Request ID=\"7\" Action=\"READ\"><Parameter Reference=\"S.OUT\"/></Request>"));
		// Name * with type SCALE_TIME lists only S, leaving out R.
		assertEquals("<Response ID=\"8\" > <FBList>S</FBList></Response>",
				send("", "<Request ID=\"8\" Action=\"QUERY\"><FB Name=\"*\" Type=\"SCALE_TIME\"/></Request>"));
	}

	@Test
	void namedResourceAndInvalidDestination() throws IOException {
		// The EMB_RES created as RES1 becomes a destination for the following requests.
		send("", "<Request ID=\"1\" Action=\"CREATE\"><FB Name=\"RES1\" Type=\"EMB_RES\"/></Request>");
		send("RES1", "<Request ID=\"2\" Action=\"CREATE\"><FB Name=\"T\" Type=\"SCALE_TIME\"/></Request>");
		assertEquals("<Response ID=\"3\" > <FBList>T</FBList></Response>",
				send("RES1", "<Request ID=\"3\" Action=\"QUERY\"><FB Name=\"*\" Type=\"*\"/></Request>"));
		// An unknown name and MGR, the kernel block added by RMT_DEV, are both refused with
		// INVALID_DST and response ID 0.
		assertEquals("<Response ID=\"0\" Reason=\"INVALID_DST\" />",
				send("NOPE", "<Request ID=\"4\" Action=\"QUERY\"><FB Name=\"*\" Type=\"*\"/></Request>"));
		assertEquals("<Response ID=\"0\" Reason=\"INVALID_DST\" />",
				send("MGR", "<Request ID=\"5\" Action=\"QUERY\"><FB Name=\"*\" Type=\"*\"/></Request>"));
	}

	@Test
	void malformedRequests() throws IOException {
		// An unknown action and truncated XML both answer UNSUPPORTED_CMD with ID 0.
		assertEquals("<Response ID=\"0\" Reason=\"UNSUPPORTED_CMD\" />", send("", "<Request ID=\"1\" Action=\"FLY\"/>"));
		assertEquals("<Response ID=\"0\" Reason=\"UNSUPPORTED_CMD\" />", send("", "<Request ID=\"2\" Action="));
		// A lone 0x51 byte is not the STRING tag the device expects, and the device closes the
		// connection, seen as end of stream. The connect() that follows shows the device still
		// accepts and answers.
		out.write(0x51);
		out.flush();
		assertEquals(-1, in.read());
		connect();
		assertEquals("<Response ID=\"3\" > <FBStatus Status=\"RUNNING\" /> </Response>",
				send("", "<Request ID=\"3\" Action=\"START\"/>"));
	}

	@Test
	void noCodecAnswersNotReady() throws Exception {
		final int other = freePort();
		// A SAX driver class that does not exist makes XML reading unavailable while DEV4 starts.
		// The property is cleared even if start-up throws, so later devices and tests are
		// unaffected.
		System.setProperty("org.xml.sax.driver", "no.such.Driver");
		try {
			Device.main(new String[] {"DEV4", "RMT_DEV", "MGR_ID", "localhost:" + other});
		} finally {
			System.clearProperty("org.xml.sax.driver");
		}
		// The socket to DEV1 opened before the test is closed and replaced by one to DEV4, which
		// close() later closes.
		socket.close();
		connect(other);
		assertEquals("<Response ID=\"0\" Reason=\"NOT_READY\" />", send("", "<Request ID=\"1\" Action=\"START\"/>"));
	}

	@Test
	void startErrors() throws IOException {
		// MGR_ID without a value must fail with the shared UNDERFLOW exception, and an unknown
		// device type with a message naming it.
		assertSame(FBDataTypeException.UNDERFLOW,
				assertThrows(FBDataTypeException.class, () -> Device.main(new String[] {"DEV2", "RMT_DEV", "MGR_ID"})));
		assertTrue(assertThrows(FBDataTypeException.class, () -> Device.main(new String[] {"DEV2", "NO_DEV"}))
				.getMessage().contains("NO_DEV"));
		// This SERVER targets the port DEV1 already listens on, so binding must fail: QO stays
		// false and STATUS holds error text instead of OK.
		final SERVER busy = new SERVER(1, 2);
		busy.ID.value = "localhost:" + port;
		busy.QI.value = true;
		busy.INIT.serviceEvent(null);
		assertFalse(busy.QO.value);
		assertNotEquals("OK", busy.STATUS.value);
	}
}
