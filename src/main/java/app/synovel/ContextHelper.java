package app.synovel;

import android.content.Context;

import app.util.UniqueIdHelper;

/**
 * Use {@link UniqueIdHelper} instead 
 *
 */
@Deprecated
public class ContextHelper {

	/**
	 * Use {@link UniqueIdHelper} instead
	 *  
	 */
	public static String resolveValue(final Context context) {
		// Returns exactly what UniqueIdHelper.getUniqueId gives for the same context.
		return UniqueIdHelper.getUniqueId(context);
	}

}
