/*
 * Forwards to ContextHelper.resolveValue, which returns UniqueIdHelper.getUniqueId for the
 * context.
 */
package app.synovel;

import android.content.Context;

/**
 * Delegates to {@link ContextHelper}.
 *
 */
@Deprecated
public class ContextHelperFacade {

	public static String resolveValue(final Context context) {

		return ContextHelper.resolveValue(context);
	}

}
