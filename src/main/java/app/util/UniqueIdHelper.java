package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class UniqueIdHelper
{
	public static String uniqueId;
	/**
	 * LOCK: for uniqueId.
	 */
	public static Object lock = new Object();

	/**
	 * Returns the id cached in shared preferences; on first use it stores the ANDROID_ID,
	 * or a random UUID without dashes when the ANDROID_ID is unavailable.
	 *
	 * @param context Context
	 * @return The unique id string.
	 */
	public static String getUniqueId( Context context )
	{
		// After the first call the cached value is returned without touching preferences or the
		// lock.
		if ( uniqueId == null )
		{
			synchronized ( lock )
			{
				if ( uniqueId == null )
				{
					synchronized ( lock )
					{
						final String PREFS_NAME = "com.zennotia.acmn.prefs";
						final String PREF_UNIQUE_ID = "unique_id";

						final SharedPreferences prefs = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
						String id = prefs.getString( PREF_UNIQUE_ID, null );

						// The stored id is reused on later starts, so it stays stable until the
						// app's data is cleared.
						if ( id == null )
						{
							String androidId = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
							if ( androidId == null ) // if ANDROID_ID can't be retrieved
							{
								// 32 lowercase hex characters.
								id = UUID.randomUUID().toString().replaceAll( "-", "" ).toLowerCase();
							}
							else // if ANDROID_ID has been retrieved then we use it.
							{
								id = androidId;
							}

							// Save the id in shared preferences.
							final SharedPreferences.Editor editor = prefs.edit();
							editor.putString( PREF_UNIQUE_ID, id );
							// commit writes synchronously on the calling thread.
							editor.commit();
						}

						UniqueIdHelper.uniqueId = id;
					}
				}
			}
		}

		return uniqueId;
	}
}
