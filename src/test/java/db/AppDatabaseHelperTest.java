/*
 * Checks how AppDatabaseHelper opens zennotia.db. A new file gets three default config rows. A
 * file at schema version 21 is brought to 22, keeps its config rows and gains an empty
 * MapEventData table. Each test starts with the file deleted and the singleton dropped, and ends
 * by closing and dropping it again, so getInstance always builds a fresh helper.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zennotia.mobile.data.Config;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The app's start opened a database (maybe still an earlier test's): each test starts with none. */
    @Before
    public void noDatabase() {
        // The helper is closed before the file is deleted, so the file is not removed from under
        // an open helper.
        closeDatabase();
        context.deleteDatabase("zennotia.db");
    }

    @After
    public void closeDatabase() {
        AppDatabaseHelper.getInstance(context).closeIfOpen();
        AppDatabaseHelper.instance = null;
    }

    /**
     * Reads every Config row into a key to value map; if a key appeared twice, the later row would
     * win.
     */
    private Map<String, String> configs(AppDatabaseHelper db) throws Exception {
        Map<String, String> configs = new HashMap<>();
        for (Config config : db.getDao(Config.class).queryForAll()) {
            configs.put(config.getKey(), config.getValue());
        }
        return configs;
    }

    @Test
    public void newDatabaseHoldsTheDefaultConfigs() throws Exception {
        AppDatabaseHelper db = AppDatabaseHelper.getInstance(context);
        Map<String, String> expected = new HashMap<>();
        expected.put("dataVersion", "0");
        expected.put("sellSearchCode", "");
        expected.put("rentSearchCode", "");
        assertEquals(expected, configs(db));
        // Until instance is reset, getInstance hands back the same helper.
        assertSame(db, AppDatabaseHelper.getInstance(context));
    }

    @Test
    public void olderFileIsUpgradedKeepingItsRows() throws Exception {
        // A version-21 file is built by hand with only the config table and one row, so whatever
        // else exists after opening comes from the upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("zennotia.db"), null);
        old.execSQL("CREATE TABLE `config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `key` VARCHAR UNIQUE, `value` VARCHAR)");
        old.execSQL("INSERT INTO config (key, value) VALUES ('appState', 'startUsed')");
        old.setVersion(21);
        old.close();

        AppDatabaseHelper db = AppDatabaseHelper.getInstance(context);

        // The helper moved the file from 21 to 22 on open.
        assertEquals(22, db.getReadableDatabase().getVersion());
        assertEquals(0, db.getDao(com.zennotia.mobile.data.MapEventData.class).countOf());
        Map<String, String> expected = new HashMap<>();
        expected.put("appState", "startUsed");
        // The old row is kept, and the upgrade does not add the three defaults that a new file
        // gets.
        assertEquals(expected, configs(db));
    }
}
