/*
 * Declares string-keyed bitmap storage: two lookups, a put that reports a boolean, a clear and a
 * key listing.
 */
package app.bitmap.cache;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * A cache interface for storing bitmaps
 */
public interface BitmapCache {

    Bitmap getBitmap(String key);

    boolean putBitmap(String key, Bitmap value);

    void clear();

    Collection<String> keys();

    Bitmap getBitmapOrNull(String key);
}
