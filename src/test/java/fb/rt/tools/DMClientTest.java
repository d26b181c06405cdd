/*
 * Starts a device on a free local port, connects a DM_CLT2 client to it over fbmgt2, and checks
 * each scripted request against the exact text of its response.
 */
package fb.rt.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fb.rt.Device;
import fb.rt.mgt2.DM_CLT2;
import fb.rt.mgt2.MGT_REQ;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class DMClientTest {

	@Test
	void managesADeviceOverFbmgt2() throws Exception {
		final int port;
		// Port 0 gets a free port; closing the socket at once lets the device listen on it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Device.main(new String[] {"DEV3", "RMT_DEV", "MGR_ID", "fbmgt2://127.0.0.1:" + port});
		final DM_CLT2 client = new DM_CLT2();
		client.ID.value = "fbmgt2://127.0.0.1:" + port;
		client.service_INIT();
		// QO stays false while QI is false; only the second INIT must succeed.
		assertFalse(client.QO.value);
		client.QI.value = true;
		client.service_INIT();
		assertTrue(client.QO.value);
		client.setDSTvalue("");
		// Order matters: request 1 creates S for requests 2 to 4, and 3 expects T#1s read back as
		// T#1000ms.
		final String[][] exchanges = {
			{"(ID:=1,Action:=CREATE,TYPE:=FB,CONTENTS:=\"S:SCALE_TIME\")", "(ID:=1,Reason:=RDY,TYPE:=EMPTY,CONTENTS:=\"\")"},
			{"(ID:=2,Action:=WRITE,TYPE:=Parameter,CONTENTS:=\"S.IN=T#1s\")", "(ID:=2,Reason:=RDY,TYPE:=EMPTY,CONTENTS:=\"\")"},
			{"(ID:=3,Action:=READ,TYPE:=Parameter,CONTENTS:=\"S.IN\")", "(ID:=3,Reason:=RDY,TYPE:=Parameter,CONTENTS:=\"=T#1000ms\")"},
			{"(ID:=4,Action:=QUERY,TYPE:=FB,CONTENTS:=\"*:SCALE_TIME\")", "(ID:=4,Reason:=RDY,TYPE:=FBList,CONTENTS:=\"S\")"},
			{"(ID:=5,Action:=CREATE,TYPE:=FB,CONTENTS:=\"X:NO_SUCH_TYPE\")",
				"(ID:=5,Reason:=UNSUPPORTED_TYPE,TYPE:=EMPTY,CONTENTS:=\"\")"}};
		for (String[] exchange : exchanges) {
			assertEquals(exchange[1], client.transact(new MGT_REQ(exchange[0])).toString());
		}
	}
}
