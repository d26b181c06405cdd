package fb.rt;

import fb.datatype.ANY;
import fb.datatype.BOOL;
import fb.datatype.WSTRING;
import fb.rt.mgt2.DEV_MGR2;
import fb.rt.net.FBCommSI;
import fb.rt.net.SERVER;

/**
 * This class is a kernel of the Dynamic Management part of a Resource. It contains
 * a DMFB representing the Device Manager function plus a SERVER function block
 * handling the communication.
 */

public class DM_KRNL extends FBInstance {

	public final EventOutput INIT = new EventOutput();
	public final EventOutput INITO = new EventOutput();
	protected SERVER SVR;
	public final DMFB MGR;

	public BOOL QI;
	public WSTRING ID;
	public final BOOL QO;
	public final WSTRING STATUS;

	/**
	 * constructor
	 *
	 * @param systemID the manager identifier; its protocol selects the manager type
	 */
	public DM_KRNL(String systemID) {
		// Built before MGR so both exist when the events and data are wired below.
		SVR = new SERVER(1, 2);
		QI = new BOOL();
		ID = new WSTRING();
		{
			// A protocol of "fbmgt2" in the system ID selects DEV_MGR2; any other protocol gets
			// DEV_MGR.
			if (FBCommSI.getProtocol(systemID).equals("fbmgt2")) {
				MGR = new DEV_MGR2();
			} else {
				MGR = new DEV_MGR();
			}
		}
		// QO and STATUS are the SERVER's own variables, so reading them shows the server side.
		QO = ((SERVER) SVR).QO;
		STATUS = SVR.STATUS;

		// Event chain: INIT goes to MGR, MGR.INITO to SVR.INIT, SVR.INITO back out. Requests go
		// SVR.IND to MGR.REQ, and MGR.CNF to SVR.RSP.
		INIT.connectTo(MGR.INIT);
		MGR.INITO.connectTo(SVR.INIT);
		SVR.INITO.connectTo(INITO);
		SVR.IND.connectTo(MGR.REQ);
		MGR.CNF.connectTo(SVR.RSP);

		MGR.connectIVNoException("QI", QI);
		SVR.connectIVNoException("ID", ID);
		// The server's QI follows the manager's QO, so the server is only active when the manager
		// accepted initialization.
		SVR.connectIVNoException("QI", MGR.ovNamedNoException("QO"));
		// Received data 1 is the destination resource name and data 2 the request; the manager's
		// RESP is sent back as data 1.
		SVR.connectOVNoException("RD_1", MGR.DST);
		SVR.connectOVNoException("RD_2", MGR.RQST);
		SVR.connectIVNoException("SD_1", MGR.ovNamedNoException("RESP"));
	}

	@Override
	protected void connectInternal(ANY newVar) {
		// Rewire when a new QI or ID variable is connected to this kernel, as the inner blocks
		// hold the old references.
		if (newVar == QI) {
			MGR.connectIVNoException("QI", QI);
		}
		if (newVar == ID) {
			SVR.connectIVNoException("ID", ID);
		}
	}

	@Override
	public void start() {
		// Lifecycle calls go to the kernel first, then SVR, then MGR.
		super.start();
		SVR.start();
		MGR.start();
	}

	@Override
	public void stop() {
		super.stop();
		SVR.stop();
		MGR.stop();
	}

	@Override
	public void kill() {
		super.kill();
		SVR.kill();
		MGR.kill();
	}

	@Override
	public void reset() {
		super.reset();
		SVR.reset();
		MGR.reset();
	}

	@Override
	public void initialize(String fname, Resource r) throws FBRManagementException {
		super.initialize(fname, r);
		SVR.initialize("SVR", r);
		MGR.initialize("MGR", r);
	}

}
