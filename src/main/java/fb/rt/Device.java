package fb.rt;

import fb.datatype.FBDataTypeException;
import fb.library.FBLibrary;
import fb.library.ZipLibrary;
import fb.rt.mgt2.MGT_REQ;
import fb.rt.mgt2.MGT_RSP;
import fb.rt.net.LocalGroupsManager;

import java.lang.reflect.InvocationTargetException;

/**
 * A Device is a specialized Resource that can pass Management Requests on to the
 * Resources it hosts.
 * 
 * 
 */
public abstract class Device extends Resource {
	/**
	 * Shared by all devices; each constructor sets its Reason again.
	 */
	private static MGT_RSP INVALID_DST = new MGT_RSP();

	private LocalGroupsManager localGroupsManager = null;

	protected Device() {
		INVALID_DST.Reason.value = 10;
	}

	@Override
	public Device getDevice() {
		return this;
	}

	public LocalGroupsManager getLocalGroupsManager() {
		return localGroupsManager;
	}

	public void setLocalGroupsManager(LocalGroupsManager localGroupsManager) {
		this.localGroupsManager = localGroupsManager;
	}

	/**
	 * Delivers a Management Request to the resource named by the destination, or to
	 * this device if the destination is empty, and returns its response.
	 *
	 * @param destination the name of the destination resource, or empty for this device
	 * @param req         the Management Request Message to send
	 * @return the Management Response Message that is the result of executing the Request
	 */
	public MGT_RSP transmit(String destination, MGT_REQ req) {
		// An empty destination addresses this device's own manager.
		if (destination.isEmpty()) {
			return this.manager.execute(req);
		} else {
			try {
				// A named FB that is not a Resource fails the cast and gets the
				// invalid-destination response, as does an unknown name.
				Resource r = (Resource) this.manager.fbNamed(destination);
				return r.manager.execute(req);
			} catch (ClassCastException | FBRManagementException cx) {
				return INVALID_DST;
			}
		}
	}

	/**
	 * Starts a Device from the command line: device name, device type, then pairs of
	 * parameter name and value.
	 *
	 * @param args the argument list
	 * @throws fb.datatype.FBDataTypeException should any occur
	 */
	public static final void main(String[] args) throws FBDataTypeException {
		FBLibrary lib = new fb.library.FBLibrary();
		FBLibrary.setFileLibrary(lib);
		FBLibrary.setZipLibrary(new fb.library.ZipLibrary());
		Device newDevice = null;
		int n = args.length;
		// Arguments must be name, type, then name/value pairs, so the count must be even and
		// nonzero; "dev TYPE MGR_ID x" has 4.
		if (n == 0 || (n / 2 * 2) != n) {
			throw FBDataTypeException.UNDERFLOW;
		}
		String name = args[0];
		String type = args[1];
		String id = "";
		// Only the first MGR_ID pair is used as the constructor argument.
		for (int i = 2; i < n; i = i + 2) {
			if (args[i].equals("MGR_ID")) {
				id = args[i + 1];
				break;
			}
		}
		{
			final String instanceClassName = FBLibrary.getClassNameForType(type);
			try {
				final Class<?> newDeviceClass = Class.forName(instanceClassName);
				try {
					// Prefer a constructor taking the manager ID; fall back to the no-argument
					// constructor.
					newDevice = (Device) newDeviceClass.getConstructor(String.class).newInstance(id);
				} catch (NoSuchMethodException e) {
					newDevice = (Device) newDeviceClass.newInstance();
				}
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException | NullPointerException |
					 NoClassDefFoundError | IllegalArgumentException | InvocationTargetException | SecurityException e) {
				throw FBDataTypeException.unsupportedType(type);
			}
		}
		String pname = "???";
		String pval = "???";
		// Every pair, MGR_ID included, is applied as an input variable before initialization.
		for (int i = 2; i < n; i = i + 2) {
			try {
				pname = args[i];
				pval = args[i + 1];
				newDevice.ivNamed(pname).initialize(pval);
			} catch (FBRManagementException fx) {
				throw FBDataTypeException.invalidObject(pname);
			}
		}
		try {
			// The device is its own resource.
			newDevice.initialize(name, newDevice);
		} catch (FBRManagementException fx) {
			throw FBDataTypeException.TERMINATED;
		}
		newDevice.start();
	}
}
