/*
 * Exercises TimeLimitedDiskCache through the DiskCache interface. A save followed by get returns a
 * file in the cache directory holding the saved bytes. A file whose modification time is older
 * than the lifetime reads as absent. A copy stopped by its listener reports failure and leaves
 * nothing behind. A TemporaryFolder rule keeps each test's files apart.
 */
package app.imagecache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeLimitedDiskCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedImageIsServedUntilItsLifetimeEnds() throws Exception {
        // Unlike the second test, this directory is not created beforehand, so save has to work
        // into a directory that does not exist yet.
        File dir = new File(tmp.getRoot(), "images");
        DiskCache cache = new TimeLimitedDiskCache(dir, 600L);
        byte[] data = {1, 2, 3, 4};
        assertTrue(cache.save("http://localhost/a.jpg", new ByteArrayInputStream(data), null));
        File file = cache.get("http://localhost/a.jpg");
        assertTrue(file.exists());
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(dir, file.getParentFile());

        // a file last touched eleven minutes ago is out of its 600 s lifetime
        assertTrue(file.setLastModified(System.currentTimeMillis() - 660_000L));
        // A fresh instance on the same directory is used, so expiry is judged from the file's
        // timestamp alone: 660 s old against a 600 s lifetime.
        DiskCache reopened = new TimeLimitedDiskCache(dir, 600L);
        assertFalse(reopened.get("http://localhost/a.jpg").exists());
    }

    @Test
    public void aStoppedCopyLeavesNothingBehind() throws Exception {
        File dir = tmp.newFolder("images");
        DiskCache cache = new TimeLimitedDiskCache(dir, 600L);
        // A listener that answers false asks the copy to stop at its first progress report.
        IoUtils.CopyListener stop = (current, total) -> false;
        assertFalse(cache.save("u", new ByteArrayInputStream(new byte[100_000]), stop));
        assertFalse(cache.get("u").exists());
        // Zero entries means no partial or temporary file survives the stopped copy.
        assertEquals(0, dir.listFiles().length);
    }
}
