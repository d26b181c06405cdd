package fb.rt.mgt2;

import fb.datatype.DINT;
import fb.datatype.StructuredData;

/**
 * Common structure of request and response objects, consisting of
 * {@link #ID}, {@link #TYPE} and {@link #CONTENTS}:
 * <p><b>ID</b><p>
 * ID shall uniquely identify the command (e.g. command sequence number) so
 * that it can be referenced in the response.
 * <p><b>TYPE</b><p>
 * TYPE stipulates the addressed object and thus, the contents of CONTENTS. TYPE
 * shall be an enumerator of type MGT_TYPE.
 * <p>The response entry is identical to the command, with the answer data
 * substituting for the request data:
 * <p><b>CONTENTS</b><p>
 * CONTENTS allows the specification of a being or parameter to be manipulated
 * contingent on TYPE.
 */
public abstract class
MGT_RR
extends StructuredData
{
	/**
	 * Split a key-value string at the splitter character.  If you want ':', use <code>split(string, ':', result);</code>
	 * <br>
	 * <table>
	 * <thead>
	 * <tr><th>Key string (1st argument)		</th><th>result[0]		</th><th>result[1]	</th><th>remarks</th></tr>
	 * </thead>
	 * <tbody>
	 * <tr><th>length==0						</th><th>""				</th><th>""			</th><th>							</th></tr>
	 * <tr><th>without ':' as 2nd argument		</th><th>string.trim()	</th><th>""			</th><th>							</th></tr>
	 * <tr><th>with ':' as 2nd argument		</th><th>""				</th><th>""			</th><th>just ':' in string			</th></tr>
	 * <tr><th>"myKey: myValue"					</th><th>"myKey"			</th><th>"myValue"	</th><th>space after ':' removed	</th></tr>
	 * <tr><th>".: myValue"					</th><th>"."				</th><th>"myValue"	</th><th>space after ':' removed	</th></tr>
	 * <tr><th>":"								</th><th>""				</th><th>""			</th><th>							</th></tr>
	 * <tr><th>"myKey: "						</th><th>"myKey"			</th><th>""			</th><th>							</th></tr>
	 * <tr><th>"my:value"						</th><th>"my"				</th><th>"value"	</th><th>							</th></tr>
	 * <tr><th>" myKey: myValue "				</th><th>"myKey"			</th><th>"myValue"	</th><th>remove spaces before after </th></tr>
	 * </tbody>
	 * </table>
	 * 
	 * @param s				What to split
	 * @param splitter		Character to split
	 * @param result		[0] to [1] is the first and last part splitted at splitter character
	 */
	public static void
	split(	final String	s,
			final char		splitter,
			final String	result[]	) {
		// Both result slots are reset first, so any return path leaves "" in the slots that were
		// not set; result must have at least two elements.
		result[0] = "";
		result[1] = "";
		final int n;
		final int len = s.length();

		if(len == 0) {
			return;
		}
	
		n = s.indexOf(splitter);
		if(n < 0) {
			result[0] = s.trim();
			return;
		}

		// A leading splitter leaves the key empty; for example ":x" gives "" and "x".
		if(n == 0) {
			if(len > 1) {
				result[1] = s.substring(1).trim();
			}
			return;
		}
	
		result[0] = s.substring(0, n).trim();
	
		// A trailing splitter leaves the value empty; for example "k:" gives "k" and "".
		if(n < len-1) {
			result[1] = s.substring(n+1).trim();
		}
	}

	/** used by split(...) to return the key and value from a key-value pair*/
	protected final String[] splitResult = new String[2];

	/**
	 * This builder is shared by each instance's log methods, and synchronizing on it keeps
	 * concurrent calls from interleaving their output.
	 */
	protected final StringBuilder LOG_BUILDER = new StringBuilder(256);

	public static final String LSEP = System.getProperty("line.separator");

	/**
	 * Request or response identification.
	 */
	public DINT	ID = new DINT();

	/**
	 * Type of the addressed object. See the documentation for
	 * {@link MGT_TYPE}.
	 */
	public MGT_TYPE TYPE = new MGT_TYPE();

	/**
	 * Allows the specification of resources, features or parameters to be
	 * manipulated. See the documentation for {@link #TYPE}.
	 */
	public USTRING CONTENTS = new USTRING();

	/**
	 * Appends the {@link #TYPE} and {@link #CONTENTS} to the log builder,
	 * if the {@link #TYPE} is not {@link MGT_TYPE#EMPTY}.  Used for the strings
	 * of both the {@link MGT_REQ} and the {@link MGT_RSP}
	 * @return the contents of the log builder
	 */
	protected String logObject() {
		short type = TYPE.value;
		if (type != MGT_TYPE.EMPTY) {
			LOG_BUILDER.append(LSEP);
			// A TYPE value outside 0..11 throws ArrayIndexOutOfBoundsException here.
			LOG_BUILDER.append("   ").append(TYPE.getValues()[type]);
			LOG_BUILDER.append(" ").append(CONTENTS.value);
		}
		return LOG_BUILDER.toString();
	}
}
