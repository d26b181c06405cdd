/*
 * Multiplies the input TIME by SCALE clamped to [0, 1] and truncates to long, so 1000 at 0.25
 * gives 250.
 */
package fb.rt.math;

import fb.datatype.ANY;
import fb.datatype.REAL;
import fb.datatype.TIME;

public class SCALE_TIME
extends FBFunction1
{
	public REAL	SCALE = new REAL();

	@Override
	public void req() {
		((TIME)OUT).value = (long)(((TIME)IN).value * Math.max(0.0d, Math.min(1.0d, SCALE.value)));
	}

	@Override
	protected ANY newIOInstance() {
		return new TIME();
	}
}
