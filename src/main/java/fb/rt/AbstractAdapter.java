/*
 * Gives function blocks name-based access to their own public fields through reflection. A public
 * field of an ANY type is a data input or output, and fields of EventServer or EventOutput type
 * make up the event interface. All lookups go through field, which checks the declared type and,
 * for inputs, that the field is not final. value reads the field, and set swaps in another
 * variable. A non-final ANY field therefore counts as an input. Connecting it makes the field
 * refer to the caller's variable, so later parameter literals write into that shared variable.
 */
package fb.rt;

import fb.datatype.ANY;
import fb.datatype.FBDataTypeException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The base of all function blocks: a named instance whose public fields are its inputs,
 * outputs, event inputs and event outputs.
 */
public abstract class AbstractAdapter implements EventServer {

	/**
	 * the instance name
	 */
	public String name = "";

	/**
	 * @return the instance name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the type name, the simple class name
	 */
	public String getType() {
		return getClass().getSimpleName();
	}

	/**
	 * @param instanceName the unique name of this instance
	 * @param r            the context of this instance
	 * @throws FBRManagementException should any occur
	 */
	public void initialize(String instanceName, Resource r) throws FBRManagementException {
		name = instanceName;
	}

	/**
	 * an adapter passes events only through its event outputs
	 */
	@Override
	public void connectTo(EventServer newServer) {
	}

	@Override
	public void deleteConnection(EventServer server) {
	}

	/**
	 * @param name  the field name
	 * @param type  the type the field must hold
	 * @param input true if the field must be an input, i.e. not final
	 * @return the public field
	 */
	private Field field(String name, Class<?> type, boolean input) throws FBRManagementException {
		try {
			final Field f = getClass().getField(name);
			// isAssignableFrom checks the declared field type, not the value: a field declared
			// BOOL matches a request for ANY, but a field declared ANY does not match a request
			// for BOOL. With input true a final field is refused, so in FBClient QI is an input
			// while QO is only an output.
			if (type.isAssignableFrom(f.getType()) && !(input && Modifier.isFinal(f.getModifiers()))) {
				return f;
			}
		} catch (NoSuchFieldException x) {
		}
		// A missing field, a wrong type and a final field requested as an input all give the same
		// shared NO_SUCH_OBJECT.
		throw FBRManagementException.NO_SUCH_OBJECT;
	}

	private Object value(String name, Class<?> type, boolean input) throws FBRManagementException {
		try {
			return field(name, type, input).get(this);
		} catch (IllegalAccessException x) {
			throw FBRManagementException.NO_SUCH_OBJECT;
		}
	}

	private void set(String name, ANY var, boolean input) throws FBRManagementException {
		try {
			final Field f = field(name, ANY.class, input);
			// Needed for a final field, which field returns when input is false; with access
			// granted, reflection may replace a final instance field as well.
			f.setAccessible(true);
			// Field.set checks the variable's runtime class against the declared type, so passing
			// a DINT for a BOOL field throws IllegalArgumentException, reported as INVALID_OBJECT.
			// Null passes this check and clears the field.
			f.set(this, var);
		} catch (IllegalAccessException | IllegalArgumentException x) {
			throw FBRManagementException.INVALID_OBJECT;
		}
	}

	/**
	 * @param name the name of an input variable
	 * @return the input variable
	 * @throws FBRManagementException NO_SUCH_OBJECT if there is none
	 */
	public ANY ivNamed(String name) throws FBRManagementException {
		// Returns the variable object itself, not a copy, so changes made through it are seen by
		// the block.
		return (ANY) value(name, ANY.class, true);
	}

	/**
	 * @param name the name of a variable
	 * @return the variable
	 * @throws FBRManagementException NO_SUCH_OBJECT if there is none
	 */
	public ANY ovNamed(String name) throws FBRManagementException {
		// With input false, final fields are allowed too, so any ANY field is found here, inputs
		// included.
		return (ANY) value(name, ANY.class, false);
	}

	/**
	 * @param name the name of a variable
	 * @return the variable, or null if there is none
	 */
	public ANY ovNamedNoException(String name) {
		try {
			return ovNamed(name);
		} catch (FBRManagementException x) {
			return null;
		}
	}

	/**
	 * @param name the name of an event input
	 * @return the event input
	 * @throws FBRManagementException NO_SUCH_OBJECT if there is none
	 */
	public EventServer eiNamed(String name) throws FBRManagementException {
		// input false lets final event fields, such as FBClient's INIT and REQ, be found.
		return (EventServer) value(name, EventServer.class, false);
	}

	/**
	 * @param name the name of an event output
	 * @return the event output
	 * @throws FBRManagementException NO_SUCH_OBJECT if there is none
	 */
	public EventOutput eoNamed(String name) throws FBRManagementException {
		return (EventOutput) value(name, EventOutput.class, false);
	}

	/**
	 * Connects an input to a variable, which the input then shares.
	 *
	 * @param name the name of the input
	 * @param var  the variable
	 * @throws FBRManagementException should any occur
	 */
	public void connectIV(String name, ANY var) throws FBRManagementException {
		set(name, var, true);
		// Runs only after the field was replaced, so a subclass sees the new variable already in
		// place. If set fails, the hook is not called.
		connectInternal(var);
	}

	/**
	 * Connects an input to a variable, ignoring any failure.
	 *
	 * @param name the name of the input
	 * @param var  the variable
	 */
	public void connectIVNoException(String name, ANY var) {
		try {
			// Every management failure, including an unknown name or a wrong type, is dropped, and
			// the input keeps its old variable.
			connectIV(name, var);
		} catch (FBRManagementException ignored) {
		}
	}

	/**
	 * Replaces a generic output by a variable.
	 *
	 * @param name the name of the output
	 * @param var  the variable
	 * @throws FBRManagementException should any occur
	 */
	public void connectOV(String name, ANY var) throws FBRManagementException {
		set(name, var, false);
	}

	/**
	 * Replaces a generic output by a variable, ignoring any failure.
	 *
	 * @param name the name of the output
	 * @param var  the variable
	 */
	public void connectOVNoException(String name, ANY var) {
		try {
			connectOV(name, var);
		} catch (FBRManagementException ignored) {
		}
	}

	/**
	 * Sets an input from a literal.
	 *
	 * @param name    the name of the input
	 * @param literal the value
	 * @throws FBRManagementException NO_SUCH_OBJECT if there is no such input
	 * @throws FBDataTypeException    if the literal is no valid value
	 */
	public void connectParameter(String name, String literal) throws FBRManagementException, FBDataTypeException {
		// The literal is written into whatever variable the input holds now, so after connectIV it
		// changes the connected variable shared with other blocks. A rejected literal throws
		// FBDataTypeException from that variable's own initialize.
		ivNamed(name).initialize(literal);
	}

	/**
	 * Called after an input was connected to a new variable.
	 *
	 * @param newVar the variable
	 */
	protected void connectInternal(ANY newVar) {
	}
}
