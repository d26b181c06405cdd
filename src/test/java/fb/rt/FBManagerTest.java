/*
 * Tests an FBManager through management requests executed on an EMB_RES, with no network involved.
 * run turns action, type and contents into an MGT_REQ and the response into short text. The tests
 * cover data flow after a restart, the reasons given for bad requests, wildcard queries, and a
 * resource that starts, stops and kills its blocks along with itself.
 */
package fb.rt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fb.library.FBLibrary;
import fb.rt.mgt2.MGT_REQ;
import fb.rt.mgt2.MGT_RSP;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FBManagerTest {

	private EMB_RES res;

	@BeforeAll
	static void library() {
		// A file library is installed once, before any block is created by type name.
		FBLibrary.setFileLibrary(new FBLibrary());
	}

	/** a resource with SCALE_TIME S, E_RESTART R and R.COLD connected to S.REQ */
	@BeforeEach
	void resource() {
		// A fresh resource for every test, so blocks and connections made by one test never reach
		// another.
		res = new EMB_RES();
		assertEquals("RDY", run("CREATE", "FB", "S:SCALE_TIME"));
		assertEquals("RDY", run("CREATE", "FB", "R:E_RESTART"));
		assertEquals("RDY", run("CREATE", "Connection", "R.COLD>S.REQ"));
	}

	/** @return the reason, followed by the response contents if any */
	private String run(String action, String type, String contents) {
		// Every request uses ID 1; only the reason and the contents are compared.
		final MGT_RSP rsp = res.manager.execute(new MGT_REQ(
				"(ID:=1,Action:=" + action + ",TYPE:=" + type + ",CONTENTS:=\"" + contents + "\")"));
		// The type and contents are appended only when the contents are not empty, giving RDY
		// alone or, for example, RDY Parameter =T#500ms.
		return rsp.Reason + (rsp.CONTENTS.value.isEmpty() ? "" : " " + rsp.TYPE + " " + rsp.CONTENTS.value);
	}

	@Test
	void scaleTimeRunsWhenRestarted() {
		run("CREATE", "FB", "S2:SCALE_TIME");
		run("CREATE", "Connection", "S.CNF>S2.REQ");
		run("CREATE", "Connection", "S.OUT>S2.IN");
		run("WRITE", "Parameter", "S.IN=T#2s");
		run("WRITE", "Parameter", "S.SCALE=0.25");
		run("WRITE", "Parameter", "S2.SCALE=4");
		// R starts from IDLE and fires COLD into S.REQ, so S computes 2 s × 0.25 = 500 ms.
		assertEquals("RDY FBStatus RUNNING", run("START", "FB", "R:E_RESTART"));
		assertEquals("RDY Parameter =T#500ms", run("READ", "Parameter", "S.OUT"));
		assertEquals("RDY Parameter =T#500ms", run("READ", "Parameter", "S2.OUT"));
		assertEquals("RDY", run("DELETE", "Connection", "S.OUT>S2.IN"));
		run("WRITE", "Parameter", "S.IN=T#4s");
		// With the data connection deleted, the new S.IN does not reach S2.IN, which keeps its
		// earlier 500 ms.
		assertEquals("RDY Parameter =T#500ms", run("READ", "Parameter", "S2.IN"));
	}

	@Test
	void errorReasons() {
		// The name S is taken, so this CREATE fails whatever type is given.
		assertEquals("DUPLICATE_OBJECT", run("CREATE", "FB", "S:E_RESTART"));
		assertEquals("UNSUPPORTED_TYPE", run("CREATE", "FB", "X:NO_SUCH_TYPE"));
		assertEquals("NO_SUCH_OBJECT", run("READ", "Parameter", "X.IN"));
		assertEquals("NO_SUCH_OBJECT", run("READ", "Parameter", "S.NOPE"));
		// The request names S with type E_RESTART, and the name and type must both match an
		// existing block.
		assertEquals("NO_SUCH_OBJECT", run("START", "FB", "S:E_RESTART"));
		assertEquals("INVALID_OBJECT", run("WRITE", "Parameter", "S.SCALE=abc"));
		// OUT is an output and is not found as a writable parameter.
		assertEquals("NO_SUCH_OBJECT", run("WRITE", "Parameter", "S.OUT=T#1s"));
		// READ is not supported for the FB type.
		assertEquals("UNSUPPORTED_TYPE", run("READ", "FB", "S:SCALE_TIME"));
		assertEquals("DUPLICATE_OBJECT", run("CREATE", "Connection", "R.COLD>S.REQ"));
		run("CREATE", "FB", "S2:SCALE_TIME");
		// From here S.IN has a source, S2.OUT, and a second connection into it is refused as
		// DUPLICATE_OBJECT.
		assertEquals("RDY", run("CREATE", "Connection", "S2.OUT>S.IN"));
		assertEquals("DUPLICATE_OBJECT", run("CREATE", "Connection", "S.OUT>S.IN"));
		assertEquals("INVALID_OBJECT", run("CREATE", "Connection", "S.OUT>S.SCALE"));
		assertEquals("NO_SUCH_OBJECT", run("DELETE", "Connection", "R.WARM>S.REQ"));
		run("START", "FB", "S:SCALE_TIME");
		// A running block cannot be deleted; after STOP the same delete succeeds.
		assertEquals("INVALID_STATE", run("DELETE", "FB", "S:SCALE_TIME"));
		run("STOP", "FB", "S:SCALE_TIME");
		assertEquals("RDY", run("DELETE", "FB", "S:SCALE_TIME"));
		// Deleting S also removed its connections, so this query finds none and returns RDY with
		// empty contents.
		assertEquals("RDY", run("QUERY", "Connection", "*>*"));
	}

	@Test
	void queriesWithWildcards() {
		run("CREATE", "FB", "S2:SCALE_TIME");
		run("CREATE", "Connection", "R.COLD>S2.REQ");
		// Blocks are listed in the order they were created.
		assertEquals("RDY FBList S,R,S2", run("QUERY", "FB", "*:*"));
		assertEquals("RDY FBList S,S2", run("QUERY", "FB", "*:SCALE_TIME"));
		assertEquals("RDY FB S2:SCALE_TIME", run("QUERY", "FB", "S2:*"));
		// A full name and type with no wildcard return the block's state, IDLE because S2 was
		// never started.
		assertEquals("RDY FBStatus IDLE", run("QUERY", "FB", "S2:SCALE_TIME"));
		assertEquals("NO_SUCH_OBJECT", run("QUERY", "FB", "S2:E_RESTART"));
		assertEquals("RDY ConnectionList R.COLD>S.REQ,R.COLD>S2.REQ", run("QUERY", "Connection", "*>*"));
		// A wildcard on one side lists the endpoints on the other side. A fully named existing
		// connection returns RDY with no contents, and a missing one returns NO_SUCH_OBJECT.
		assertEquals("RDY EndpointList S.REQ,S2.REQ", run("QUERY", "Connection", "R.COLD>*"));
		assertEquals("RDY EndpointList R.COLD", run("QUERY", "Connection", "*>S2.REQ"));
		assertEquals("RDY", run("QUERY", "Connection", "R.COLD>S2.REQ"));
		assertEquals("NO_SUCH_OBJECT", run("QUERY", "Connection", "R.WARM>S2.REQ"));
	}

	@Test
	void resourceTakesItsBlocksAlong() {
		run("WRITE", "Parameter", "S.IN=T#1s");
		run("WRITE", "Parameter", "S.SCALE=0.5");
		// START with type EMPTY acts on the resource itself. Its manager starts S and R, and R's
		// COLD makes S compute 1 s × 0.5 = 500 ms.
		assertEquals("RDY FBStatus RUNNING", run("START", "EMPTY", ""));
		assertEquals("RDY FBStatus RUNNING", run("QUERY", "FB", "S:SCALE_TIME"));
		assertEquals("RDY Parameter =T#500ms", run("READ", "Parameter", "S.OUT"));
		// Stopping the resource stops its blocks, so R is STOPPED and its next start fires WARM
		// rather than COLD.
		assertEquals("RDY FBStatus STOPPED", run("STOP", "EMPTY", ""));
		assertEquals("RDY FBStatus STOPPED", run("QUERY", "FB", "R:E_RESTART"));
		// COLD is swapped for WARM, so the restart from STOPPED drives S again: 3 s × 0.5 = 1500
		// ms.
		run("DELETE", "Connection", "R.COLD>S.REQ");
		run("CREATE", "Connection", "R.WARM>S.REQ");
		run("WRITE", "Parameter", "S.IN=T#3s");
		run("START", "EMPTY", "");
		assertEquals("RDY Parameter =T#1500ms", run("READ", "Parameter", "S.OUT"));
		// kill reaches S through the resource's manager; RESET then returns the killed block to
		// IDLE.
		res.kill();
		assertEquals("RDY FBStatus KILLED", run("QUERY", "FB", "S:SCALE_TIME"));
		assertEquals("RDY FBStatus IDLE", run("RESET", "FB", "S:SCALE_TIME"));
	}
}
