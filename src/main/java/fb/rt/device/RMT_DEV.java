/*
 * Builds a device that is managed over the network. The constructor stores the management
 * identifier and wires a DM_KRNL block to it with QI already set. It also adds an E_RESTART whose
 * COLD output is connected to the kernel's INIT, so the kernel is initialized on the device's
 * first start.
 */
package fb.rt.device;

import fb.datatype.WSTRING;
import fb.rt.DM_KRNL;
import fb.rt.Device;
import fb.rt.FBRManagementException;
import fb.rt.events.E_RESTART;

/**
 * A remotely managed device: its E_RESTART "START" initializes the management kernel
 * "MGR", which serves management requests at MGR_ID.
 */
public class RMT_DEV extends Device {

	/** where the device is managed: "host:port" or "fbmgt2://host:port" */
	public WSTRING MGR_ID = new WSTRING();

	/**
	 * @param mgrId where the device is managed; its protocol selects the manager type
	 * @throws FBRManagementException should any occur
	 */
	public RMT_DEV(String mgrId) throws FBRManagementException {
		// A bad literal is ignored here rather than thrown, leaving MGR_ID at its earlier value;
		// the kernel itself still receives mgrId as given.
		MGR_ID.initializeNoException(mgrId);
		final DM_KRNL mgr = new DM_KRNL(mgrId);
		mgr.connectIV("ID", MGR_ID);
		mgr.QI.value = true;
		final E_RESTART start = new E_RESTART();
		start.COLD.connectTo(mgr.INIT);
		manager.addFB(mgr, "MGR");
		manager.addFB(start, "START");
	}
}
