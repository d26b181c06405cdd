package fb.rt;

import fb.datatype.ANY;
import fb.datatype.FBDataTypeException;
import fb.library.FBLibrary;
import fb.rt.events.E_RESTART;
import fb.rt.mgt2.MGT_REQ;
import fb.rt.mgt2.MGT_RR;
import fb.rt.mgt2.MGT_RSP;
import fb.rt.net.FBCommSI;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Vector;

/**
 * Implements the Management of the FBs of a Resource.
 * 
 */
public class FBManager {
	/**
	 * the hosting resource
	 */
	protected final Resource resource;

	/**
	 * the function blocks in this resource
	 */
	public final List<FBInstance> fbs = new Vector<>(16);
	
	/**
	 * the connections in this resource; each is "source>dest"
	 */
	protected final List<String> conns2 = new Vector<>(16);

	/**
	 * One response object is reused for every request and returned to the caller, so callers must
	 * copy it before the next execute.
	 */
	protected final MGT_RSP response = new MGT_RSP();

	/**
	 * add an FB instance to this resource
	 * 
	 * @param fb1 the FB instance
	 */
	public void addFB(FBInstance fb1, String fbname) throws FBRManagementException {
		// A null block or name is silently skipped.
		if (fb1 == null || fbname == null) return;
		fb1.initialize(fbname, resource);
		fbs.add(fb1);
	}

	/**
	 * connect IV or OV variables when EO or EI scanning gave an exception
	 */

	private void connectVariable(FBInstance srcFB, String source0, FBInstance dstFB, String dest0)
			throws FBRManagementException {
		ANY src = srcFB.ovNamed(source0);
		ANY dst = dstFB.ivNamed(dest0);
		// A generic ANY output takes the destination's typed variable; otherwise the input is
		// bound to the source variable.
		if (src.isANY() && !dst.isANY()) {
			srcFB.connectOV(source0, dst);
		} else {
			dstFB.connectIV(dest0, src);
		}
	}

	/**
	 * get a list of all FB instances
	 * 
	 * @return the list
	 */
	public List<FBInstance> getFBList() {
		return fbs;
	}

	/**
	 * return the FBInstance with the given name, or the resource for an empty name
	 * 
	 * @param name the name of the FB instance
	 */
	public FBInstance fbNamed(String name) throws FBRManagementException {
		// The empty name means the resource itself.
		if ("".equals(name)) {
			return resource;
		} else {
			for (FBInstance fb1 : fbs) {
				if ((fb1).name.equals(name)) {
					return fb1;
				}
			}
		}
		throw FBRManagementException.NO_SUCH_OBJECT;
	}

	private boolean isDuplicate(String nameF) {
		boolean r = false;
		for (FBInstance fb1 : fbs) {
			if ((fb1).getName().equals(nameF)) {
				r = true;
				break;
			}
		}
		return r;
	}

	/**
	 * @param typename the name of the type to test
	 * @return true if typename is an FB type
	 */
	public static boolean isFBType(String typename) {
		// check to see if there is an FB type
		if (ANY.getIOCount(typename)[0] > -1) {
			return true;
		}
		{
			try {
				return FBInstance.class.isAssignableFrom(Class.forName(FBLibrary.getClassNameForType(typename)));
			} catch (ClassNotFoundException | NullPointerException exception) {
			}
		}
		return false;
	}

	/**
	 * start all FB instances
	 */
	public void start() {
		// Start runs in reverse list order, and E_RESTART blocks last, so their restart events
		// reach blocks that are already running.
		for (int i = fbs.size() - 1; i >= 0; --i) {
			FBInstance fb1 = (FBInstance) fbs.get(i);
			if (!(fb1 instanceof E_RESTART)) {
				fb1.start();
			}
		}
		for (int i = fbs.size() - 1; i >= 0; --i) {
			FBInstance fb1 = (FBInstance) fbs.get(i);
			if (fb1 instanceof E_RESTART) {
				fb1.start();
			}
		}
	}

	/**
	 * stop all FB instances
	 */
	public void stop() {
		// Stop and kill handle E_RESTART blocks first, so no restart event reaches blocks as they
		// are stopped.
		for (FBInstance fb1 : fbs) {
			if (fb1 instanceof E_RESTART) {
				fb1.stop();
			}
		}
		for (FBInstance fb1 : fbs) {
			if (!(fb1 instanceof E_RESTART)) {
				fb1.stop();
			}
		}
	}

	/**
	 * Functional method static version
	 * 
	 * @param hname the hierarchical name of the object (fb.name)
	 * @return a String[] with [0] = 'fb' and [1] = 'name'
	 */
	public static String[] unpackHierName(String hname) {
		// Split at the last dot: "a.b.OUT" gives "a.b" and "OUT", "OUT" gives "" and "OUT", and
		// "fb1." gives "fb1" and "".
		String[] ans = new String[2];
		int n = hname.lastIndexOf('.');
		if (n < 0) { // there is no fb name, we use the Resource name
			ans[0] = "";
			ans[1] = hname;
		} else {
			ans[0] = hname.substring(0, n);
			ans[1] = (n < hname.length() - 1 ? hname.substring(n + 1) : "");
		}
		return ans;
	}

	/**
	 * @return "FBManager: name" where name is the Resource name
	 */
	@Override
	public String toString() {
		return "FBManager: " + resource.getName();
	}

	/**
	 * constructor <code>protected</code>
	 */
	protected FBManager() {
		resource = null;
	}

	/**
	 * constructor
	 * 
	 * @param r the enclosing resource
	 */
	public FBManager(Resource r) {
		resource = r;
	}

	public void kill() {
		for (FBInstance fb1 : fbs) {
			if (fb1 instanceof E_RESTART) {
				fb1.kill();
			}
		}
		for (FBInstance fb1 : fbs) {
			if (!(fb1 instanceof E_RESTART)) {
				fb1.kill();
			}
		}
	}

	/**
	 * execute the supplied request by invoking the method named by the lower case
	 * command followed by the request type, with the request contents as argument.
	 *
	 * @param req the Request to execute
	 * @return the response
	 */
	public MGT_RSP execute(MGT_REQ req) {
		// reuse response
		response.ID.value = req.ID.value;
		response.Reason.value = 0;
		response.TYPE.value = 0;
		response.CONTENTS.value = "";
		// Names the handler from the lower-cased command and the type, so a CREATE command for
		// type FB calls createFB(String). A missing method ends with Reason 6.
		final String methodName = req.CMD.getValues()[req.CMD.value].toLowerCase() + req.TYPE.getValues()[req.TYPE.value];
		try {
			getClass().getMethod(methodName, String.class).invoke(this, req.CONTENTS.value);
		} catch (InvocationTargetException e) {
			try {
				// A handler exception's message becomes the reason; if it does not parse as a
				// reason value, 13 is used.
				response.Reason.initialize(e.getTargetException().getMessage());
			} catch (FBDataTypeException tx) {
				response.Reason.value = 13;
			}
		} catch (SecurityException | ReflectiveOperationException e) {
			response.Reason.value = 6;
		}
		return response;
	}

	/**
	 * Shared split buffer for createFB, createConnection, readParameter and writeParameter.
	 */
	private final String[] splitResult = new String[2];

	/**
	 * Creates a new function block object. The contents are assumed to be a string of
	 * the form "fbname:fbtype". If an FB with that name already exists, return an error.
	 *
	 * @param contents the name and type of the function block
	 * @throws FBRManagementException should any occur
	 */
	public void createFB(String contents) throws FBRManagementException {
		MGT_RR.split(contents, ':', splitResult);
		String fbName = splitResult[0];
		String fbType = splitResult[1];
		// do we already have this?
		if (isDuplicate(fbName)) {
			throw FBRManagementException.DUPLICATE_OBJECT;
		}
		// Communication block types are tried first, then any type ANY.createVar can build as an
		// FBInstance.
		FBInstance newFB = FBCommSI.newInstance(fbType);
		if (newFB == null) {
			try {
				newFB = (FBInstance) ANY.createVar(fbType);
			} catch (ClassCastException | FBDataTypeException cx) {
				throw FBRManagementException.UNSUPPORTED_TYPE;
			}
		}
		// The block is added only after initialization succeeds.
		newFB.initialize(fbName, resource);
		fbs.add(newFB);
	}

	/**
	 * Creates a connection of the form "source>destination", first as an event
	 * connection, otherwise as a data connection. If the connection already exists, or
	 * the data destination is already connected, return an error.
	 *
	 * @param contents the connection "source>destination"
	 * @throws FBRManagementException should any occur
	 */

	public void createConnection(String contents) throws FBRManagementException {
		// do we already have this?
		if (conns2.contains(contents)) {
			throw FBRManagementException.DUPLICATE_OBJECT;
		}
		MGT_RR.split(contents, '>', splitResult);
		String source = splitResult[0];
		String destination = splitResult[1];

		String[] src = unpackHierName(source);
		String[] dst = unpackHierName(destination);

		FBInstance srcFB = fbNamed(src[0]);
		FBInstance dstFB = fbNamed(dst[0]);
		try {
			// Try an event link first; if either end is not an event, fall back to a data link.
			srcFB.eoNamed(src[1]).connectTo(dstFB.eiNamed(dst[1]));
		} catch (FBRManagementException mx) {
			// A data input may have only one source, so any recorded connection ending in
			// ">destination" is a duplicate.
			String source1 = ">" + destination;
			for (String conn : conns2) {
				String cn = conn;
				if (cn.endsWith(source1)) {
					throw FBRManagementException.DUPLICATE_OBJECT;
				}
			}
			connectVariable(srcFB, src[1], dstFB, dst[1]);
		}
		conns2.add(contents);
	}

	/**
	 * Deletes a connection of the form "source>destination". If the connection does not
	 * exist, return an error.
	 *
	 * @param contents the connection "source>destination"
	 * @throws FBRManagementException should any occur
	 */

	public void deleteConnection(String contents) throws FBRManagementException {
		// do we have this?
		if (!conns2.remove(contents)) {
			throw FBRManagementException.NO_SUCH_OBJECT;
		}
		MGT_RR.split(contents, '>', splitResult);

		String[] src = unpackHierName(splitResult[0]);
		String[] dst = unpackHierName(splitResult[1]);

		FBInstance srcFB = fbNamed(src[0]);
		FBInstance dstFB = fbNamed(dst[0]);

		// A failed input lookup means the destination is not a data input, so the event link is
		// removed instead.
		try { // to disconnect an IV take a copy of its value without the source
			ANY iv = dstFB.ivNamed(dst[1]);
			dstFB.connectIV(dst[1], iv.copy());
		} catch (FBRManagementException vx) { // maybe this is a real EO>EI
			srcFB.eoNamed(src[1]).deleteConnection(dstFB.eiNamed(dst[1]));
		}
	}

	/**
	 * Kills the function block given as "fbname:fbtype" and reports its state.
	 *
	 * @param contents the name and type of the function block
	 * @throws FBRManagementException should any occur
	 */

	public void killFB(String contents) throws FBRManagementException {
		// get the FBInstance we want
		FBInstance fb1 = this.findFB(contents);
		fb1.kill();
		this.logState(fb1);
	}

	public void startFB(String contents) throws FBRManagementException {
		// get the FBInstance we want
		FBInstance fb1 = this.findFB(contents);
		fb1.start();
		this.logState(fb1);
	}

	public void startEMPTY(String contents) throws FBRManagementException {
		// ":" makes findFB return the resource itself.
		this.startFB(":");
	}

	private void logState(FBInstance fb1) {
		response.TYPE.value = 10;
		response.CONTENTS.value = FB_STATE.getStateName(fb1.getState());
	}

	/**
	 * Stops the function block given as "fbname:fbtype" and reports its state.
	 *
	 * @param contents the name and type of the function block
	 * @throws FBRManagementException should any occur
	 */

	public void stopFB(String contents) throws FBRManagementException {
		// get the FBInstance we want
		FBInstance fb1 = this.findFB(contents);
		fb1.stop();
		this.logState(fb1);
	}

	public void stopEMPTY(String contents) throws FBRManagementException {
		this.stopFB(":");
	}

	/**
	 * Both name and type must match; ":" alone selects the resource.
	 */
	protected FBInstance findFB(String contents) throws FBRManagementException {
		if (":".equals(contents)) {
			return resource;
		}
		String[] ns = new String[2];
		MGT_RR.split(contents, ':', ns);
		FBInstance fb1 = fbNamed(ns[0]);
		if (!(fb1.getType().equals(ns[1]))) {
			throw FBRManagementException.NO_SUCH_OBJECT;
		}
		return fb1;
	}

	/**
	 * Resets the function block given as "fbname:fbtype" and reports its state.
	 *
	 * @param contents the name and type of the function block
	 * @throws FBRManagementException should any occur
	 */

	public void resetFB(String contents) throws FBRManagementException {
		// get the FBInstance we want
		FBInstance fb1 = this.findFB(contents);
		fb1.reset();
		this.logState(fb1);
	}

	/**
	 * Deletes the function block given as "fbname:fbtype" together with all its
	 * connections. A running function block cannot be deleted.
	 *
	 * @param contents the name and type of the function block
	 * @throws FBRManagementException should any occur
	 */

	public void deleteFB(String contents) throws FBRManagementException {
		// get the FBInstance we want
		FBInstance fbi = this.findFB(contents);

		// check the state
		if (fbi.getState() == 1) {
			throw FBRManagementException.INVALID_STATE;
		}
		// A trailing dot stops "fb1" from matching endpoints of "fb10".
		String fbn = fbi.getName() + '.';
		// do disconnections
		Vector<String> connsCopy = new Vector<>(conns2);
		String[] endpoints = new String[2];
		for (String conn : connsCopy) {
			MGT_RR.split(conn, '>', endpoints);
			if (!(endpoints[0].startsWith(fbn) || endpoints[1].startsWith(fbn))) {
				continue;
			}
			try {
				deleteConnection(conn);
			} catch (FBRManagementException ignored) {
			}
		}

		// The block is removed without being killed.
		fbs.remove(fbi);
	}

	/**
	 * Queries function blocks given as "fbname:fbtype", where either part may be '*'.
	 * With a wildcard name, the comma separated names of the matching FBs are returned;
	 * with a wildcard type, "fbname:fbtype" of the named FB is returned; otherwise the
	 * state of the named FB is returned.
	 */

	public void queryFB(String contents) throws FBRManagementException {
		String[] ns = new String[2];
		MGT_RR.split(contents, ':', ns);
		String fbName = ns[0];
		String fbType = ns[1];

		boolean isWildName = fbName.equals("*");
		boolean isWildType = fbType.equals("*");

		// A wildcard name lists matching block names, for example "fb1,fb2"; an empty result is an
		// empty string.
		if (isWildName) {
			response.TYPE.value = 8;
			StringBuilder buff = new StringBuilder(256);
			{
				boolean isFirst = true;
				for (FBInstance fb1 : fbs) {
					if (isWildType || fb1.getType().equals(fbType)) {
						if (!isFirst) {
							buff.append(',');
						}
						isFirst = false;
						buff.append((fb1).getName());
					}
				}
			}
			response.CONTENTS.value = buff.toString();
			return;
		}
		FBInstance fbi = fbNamed(fbName);
		String fbt2 = fbi.getType();

		if (isWildType) {
			response.TYPE.value = 1;
			response.CONTENTS.value = fbName + ':' + fbt2;
		} else { // need to check that the types match
			if (fbi != resource) { // the resource's type is not checked
				if (!fbt2.equals(fbType)) {
					throw FBRManagementException.NO_SUCH_OBJECT;
				}
			}
			logState(fbi);
		}
	}

	/**
	 * Queries connections given as "source>destination", where either part may be '*'.
	 * Without wildcards, only the existence of the connection is checked. With a wildcard
	 * source or destination, the comma separated other ends of the matching connections
	 * are returned; with both wildcards, all connections are returned, comma separated.
	 */

	public void queryConnection(String contents) throws FBRManagementException {
		String[] srcAndDest = new String[2];
		MGT_RR.split(contents, '>', srcAndDest);
		String source = srcAndDest[0];
		String destination = srcAndDest[1];

		boolean isWildSource = source.equals("*");
		boolean isWildDestination = destination.equals("*");

		// no wildcard: only check that the connection exists
		if (((isWildSource ? 0 : 1) & (isWildDestination ? 0 : 1)) != 0) {
			if (conns2.contains(contents)) {
				return;
			}
			throw FBRManagementException.NO_SUCH_OBJECT;
		}
		boolean isConnectionList = isWildSource & isWildDestination;
		if (isConnectionList) {
			response.TYPE.value = 11;
		} else {
			response.TYPE.value = 9;
		}
		StringBuilder buff = new StringBuilder(256);
		{
			boolean isFirst = true;
			for (String c : conns2) {
				String nextel = "";
				if (isConnectionList) {
					nextel = c;
				} else {
					// Reuses srcAndDest; source and destination were already copied out.
					MGT_RR.split(c, '>', srcAndDest);
					if (isWildDestination) {
						if (srcAndDest[0].equals(source)) {
							nextel = srcAndDest[1];
						}
					} else {
						if (srcAndDest[1].equals(destination)) {
							nextel = srcAndDest[0];
						}
					}
				}
				// Connections not matching the fixed end produce an empty entry and are skipped.
				if (!nextel.isEmpty()) {
					if (isFirst) {
						isFirst = false;
					} else {
						buff.append(',');
					}
					buff.append(nextel);
				}
			}
		}
		response.CONTENTS.value = buff.toString();
	}

	/**
	 * Returns the value of the parameter given as "fbname.paramname" or "paramname" for
	 * a parameter of the resource; an input variable is looked up first, then an output
	 * variable.
	 */
	public void readParameter(String reference) throws FBRManagementException {
		// Any "=value" part is dropped, then "fb1.X" is split into block and variable; a plain "X"
		// reads from the resource.
		MGT_RR.split(reference, '=', splitResult);
		MGT_RR.split(splitResult[0], '.', splitResult);
		String fbName;
		String varName;
		if (splitResult[1].isEmpty()) {
			fbName = "";
			varName = splitResult[0];
		} else {
			fbName = splitResult[0];
			varName = splitResult[1];
		}
		FBInstance fb1 = this.fbNamed(fbName); // to give error if not found
		ANY var;
		try {
			var = fb1.ivNamed(varName);
		} catch (FBRManagementException vx) {
			var = fb1.ovNamed(varName);
		}
		response.TYPE.value = 6;
		// Reply has the form "=value".
		response.CONTENTS.value = '=' + var.toString();
	}

	/**
	 * Writes a value to the parameter given as "fbname.paramname=value"; an invalid
	 * value gives an error.
	 */

	public void writeParameter(String contents) throws FBRManagementException {
		MGT_RR.split(contents, '=', splitResult);
		String reference = splitResult[0];
		String value = splitResult[1];

		// The reference splits at its last dot, so "X=5" writes X on the resource.
		String[] dst = unpackHierName(reference);

		try {
			FBInstance fb1 = fbNamed(dst[0]);
			fb1.connectParameter(dst[1], value);
		} catch (FBDataTypeException dx) {
			// A value that cannot be parsed for the variable's type becomes INVALID_OBJECT.
			throw FBRManagementException.INVALID_OBJECT;
		}
	}
}
