/*
 * Tests the data types' text literals, their ASN1 encoding, the management request and response
 * texts, and lookups of types by name. Literals go in through initialize and come back through
 * toString. Bad literals must throw from initialize and be ignored by initializeNoException,
 * leaving the earlier value. Encoding tests write to a byte array, check the leading tag byte and
 * decode into a fresh variable.
 */
package fb.datatype;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fb.library.FBLibrary;
import fb.rt.math.SCALE_TIME;
import fb.rt.mgt2.MGT_CMD;
import fb.rt.mgt2.MGT_REQ;
import fb.rt.mgt2.MGT_RR;
import fb.rt.mgt2.MGT_RSP;
import fb.rt.mgt2.USTRING;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;

import org.junit.jupiter.api.Test;

class DataTypeTest {

	/**
	 * Returns the canonical text after setting v, so each assertion shows how the input is
	 * normalised.
	 */
	private static String literal(ANY v, String s) throws FBDataTypeException {
		v.initialize(s);
		return v.toString();
	}

	@Test
	void literalsRoundTrip() throws FBDataTypeException {
		assertEquals("TRUE", literal(new BOOL(), "BOOL#TRUE"));
		assertEquals("FALSE", literal(new BOOL(), "0"));
		assertEquals("255", literal(new USINT(), "255"));
		assertEquals("-7", literal(new DINT(), "-7"));
		assertEquals("0.25", literal(new REAL(), "0.25"));
		// TIME prints in whole milliseconds: T#1s500ms is 1000 + 500 = 1500, and T#2.5s is 2500.
		assertEquals("T#1500ms", literal(new TIME(), "T#1s500ms"));
		assertEquals("T#2500ms", literal(new TIME(), "T#2.5s"));
		// 1d2h1m is 86400000 + 7200000 + 60000 = 93660000 ms.
		assertEquals("T#93660000ms", literal(new TIME(), "TIME#1d2h1m"));
		// A WSTRING keeps its double quotes in toString, and a comma inside the quotes stays part
		// of the text.
		assertEquals("\"a,b\"", literal(new WSTRING(), "\"a,b\""));
		// The String constructor stores plain text without quotes, which is how identifiers such
		// as MGR_ID are passed in.
		assertEquals("localhost:61499", new WSTRING("localhost:61499").value);
		assertEquals("'abc'", literal(new STRING(), "'abc'"));
		assertEquals("QUERY", literal(new MGT_CMD(), "MGT_CMD#QUERY"));
	}

	@Test
	void badLiteralsLeaveTheValue() {
		// vars and bad are paired by index, so bad[i] must be an invalid literal for vars[i]; the
		// two arrays have to grow together.
		final ANY[] vars = {new BOOL(), new USINT(), new DINT(), new REAL(), new TIME(), new TIME(), new WSTRING(),
				new STRING(), new MGT_CMD(), new MGT_REQ("(ID:=3,Action:=READ,TYPE:=FB,CONTENTS:=\"x\")")};
		final String[] bad = {"yes", "256", "1.5", "x", "T#5", "5s", "\"abc", "'ab'x", "NOPE", "(ID:=4,Foo:=2)"};
		for (int i = 0; i < vars.length; i++) {
			// The text is taken before the bad literal is applied, so even a partly applied
			// literal would show as a difference.
			final String before = vars[i].toString();
			// Copied into an effectively final local so the lambda can use it.
			final int n = i;
			assertThrows(FBDataTypeException.class, () -> vars[n].initialize(bad[n]), bad[i]);
			vars[i].initializeNoException(bad[i]);
			assertEquals(before, vars[i].toString(), bad[i]);
		}
	}

	/**
	 * Encodes v, checks the first byte is the expected tag, then decodes the same bytes into the
	 * given variable and returns it for comparison.
	 */
	private static <T extends ANY> T roundTrip(ANY v, T into, int tag) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ASN1.encode(v, out);
		// Masking with 0xFF turns the signed byte into 0..255, so tags such as 0xC1 compare equal.
		assertEquals(tag, out.toByteArray()[0] & 0xFF);
		ASN1.decode(into, new ByteArrayInputStream(out.toByteArray()));
		return into;
	}

	@Test
	void encodeThenDecode() throws Exception {
		assertEquals("'a b'", roundTrip(new STRING("a b"), new STRING(), 0x50).toString());
		assertEquals("gr\u00fc\u00df", roundTrip(new USTRING("gr\u00fc\u00df"), new USTRING(), 0xC1).value);
		assertEquals("\u20ac", roundTrip(new WSTRING("\u20ac"), new WSTRING(), 0x55).value);
		final MGT_REQ req = new MGT_REQ("(ID:=7,Action:=WRITE,TYPE:=Parameter,CONTENTS:=\"S.IN=T#2s\")");
		assertEquals(req.toString(), roundTrip(req, new MGT_REQ(), 0xA4).toString());
		// The tag check passes because the bytes are a STRING's; decoding them into a USTRING must
		// then be refused.
		assertThrows(FBDataTypeException.class, () -> roundTrip(new STRING("x"), new USTRING(), 0x50));
		assertThrows(EOFException.class, () -> ASN1.decodeUint(new ByteArrayInputStream(new byte[1])));
		final STRING cut = new STRING("xyz");
		// The length bytes 0, 5 announce five characters but only 'a' follows. decodeLV must throw
		// the shared UNDERFLOW instance, and the next assertion shows the one character read is
		// kept.
		assertSame(FBDataTypeException.UNDERFLOW, assertThrows(FBDataTypeException.class, () -> cut.decodeLV(new ByteArrayInputStream(new byte[] {0, 5, 'a'}))));
		assertEquals("'a'", cut.toString());
	}

	@Test
	void requestTextCopyAndLog() {
		final MGT_REQ req = new MGT_REQ("(ID:=1,Action:=CREATE,TYPE:=FB,CONTENTS:=\"S:SCALE_TIME\")");
		assertEquals("(ID:=1,Action:=CREATE,TYPE:=FB,CONTENTS:=\"S:SCALE_TIME\")", req.toString());
		final MGT_REQ copy = (MGT_REQ) req.copy();
		// The lines of the log text are joined with MGT_RR.LSEP, so the expected string is built
		// from that constant rather than a fixed line break.
		assertEquals("2  DEV: CREATE" + MGT_RR.LSEP + "   FB S:SCALE_TIME", req.toLogString("DEV"));
		assertEquals(1, copy.ID.value);
		final MGT_RSP rsp = new MGT_RSP("(ID:=4,Reason:=NO_SUCH_OBJECT)");
		assertEquals("4  NO_SUCH_OBJECT", rsp.toLogString());
	}

	@Test
	void createVarAndIOCount() throws FBDataTypeException {
		// A file library is installed before SCALE_TIME, a function block type, is created by
		// name.
		FBLibrary.setFileLibrary(new FBLibrary());
		assertTrue(ANY.createVar("REAL") instanceof REAL);
		assertTrue(ANY.createVar("SCALE_TIME") instanceof SCALE_TIME);
		assertTrue(assertThrows(FBDataTypeException.class, () -> ANY.createVar("NOPE")).getMessage().contains("NOPE"));
		// getIOCount reads the counts after the type name. SERVER_1_2 gives {1, 2}, PUBLISH_3
		// gives 3 with -1 for the missing second count, and a name with no counts gives {-1, -1}.
		assertArrayEquals(new int[] {1, 2}, ANY.getIOCount("SERVER_1_2"));
		assertArrayEquals(new int[] {3, -1}, ANY.getIOCount("PUBLISH_3"));
		assertArrayEquals(new int[] {-1, -1}, ANY.getIOCount("E_RESTART"));
	}
}
