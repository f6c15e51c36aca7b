/*
 * A disk cache with no size or age limit; all saving and lookup comes unchanged from
 * AbstractDiskCache.
 */
package app.imagecache;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

public class UnlimitedDiskCache extends AbstractDiskCache {
	
	public UnlimitedDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
		super(cacheDir, reserveCacheDir, fileNameGenerator);
	}

}
