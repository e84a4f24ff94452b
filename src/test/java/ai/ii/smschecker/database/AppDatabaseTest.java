/*
 * Covers ConfigDao's insert, list, lookup, update and delete, plus the errors for a missing uid
 * and a duplicate key. Each test gets its DAO from dao(), then passes every Completable through
 * run and every Single through get. Both block until the operation ends and rethrow any error, so
 * a failed write fails the test at that line.
 */
package ai.ii.smschecker.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.ii.smschecker.AppTest;

import android.database.sqlite.SQLiteConstraintException;

import androidx.room.EmptyResultSetException;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;

import java.lang.reflect.Field;

/** Room refuses the main thread, so every call runs on the io scheduler as the app's callers would. */
public class AppDatabaseTest extends AppTest {

    /** The database is built once per process; Robolectric gives every test a new one. */
    private ConfigDao dao() throws Exception {
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes getInstance build a database on this test's
        // application instead of returning one bound to an earlier context.
        instance.set(null, null);
        return AppDatabase.getInstance(app).configDao();
    }

    private static void run(Completable completable) {
        // blockingAwait returns once the work completes and rethrows its error otherwise.
        completable.subscribeOn(Schedulers.io()).blockingAwait();
    }

    private static <T> T get(Single<T> single) {
        return single.subscribeOn(Schedulers.io()).blockingGet();
    }

    @Test
    public void configsAreInsertedListedFoundUpdatedAndDeleted() throws Exception {
        ConfigDao dao = dao();
        run(dao.insert(new Config("a", "first", "{}")));
        run(dao.insert(new Config("b", "second", "{\"x\":1}")));
        assertEquals(2, get(dao.getAll()).size());
        // Lookup is by uid, so "b" returns the second row.
        assertEquals("second", get(dao.getConfigByUid("b")).getName());

        // Update matches the row by uid "b" and replaces its name and cfg.
        run(dao.update(new Config("b", "renamed", "{\"x\":2}")));
        Config b = get(dao.getConfigByUid("b"));
        assertEquals("renamed", b.getName());
        assertEquals("{\"x\":2}", b.getCfg());

        run(dao.delete(b));
        // After "b" is deleted, only "a" is left.
        assertEquals("a", get(dao.getAll()).get(0).getUid());
        assertEquals(1, get(dao.getAll()).size());
        // The data lives in a file named sz_smscheck.db in the app's database directory.
        assertTrue(app.getDatabasePath("sz_smscheck.db").exists());
    }

    @Test
    public void missingUidAndDuplicateInsertEndInErrors() throws Exception {
        ConfigDao dao = dao();
        // A uid with no row ends in EmptyResultSetException rather than a null value;
        // test().await() collects the error instead of throwing it.
        dao.getConfigByUid("none").subscribeOn(Schedulers.io()).test().await()
                .assertError(EmptyResultSetException.class);
        run(dao.insert(new Config("a", "first", "{}")));
        // A second insert with the same uid fails on the key constraint and leaves the first row
        // untouched.
        dao.insert(new Config("a", "again", "{}")).subscribeOn(Schedulers.io()).test().await()
                .assertError(SQLiteConstraintException.class);
        assertEquals("first", get(dao.getConfigByUid("a")).getName());
    }
}
