/*
 * Implements ConfigDao over SQLite for the Config table, whose text columns uid, name and cfg map
 * to the Config getters and its three-argument constructor. The constructor builds insert, delete
 * and update adapters that bind a Config onto a prepared statement. The three write methods wrap
 * those adapters in deferred Completables that each run inside a transaction. The two queries
 * return Singles that read the cursor by column name, and getConfigByUid fails when no row
 * matches.
 */
package ai.ii.smschecker.database;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConfigDao_Impl implements ConfigDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Config> __insertionAdapterOfConfig;

  private final EntityDeletionOrUpdateAdapter<Config> __deletionAdapterOfConfig;

  private final EntityDeletionOrUpdateAdapter<Config> __updateAdapterOfConfig;

  public ConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Parameters bind in the column order uid, name, cfg, and a null field becomes SQL NULL rather
    // than a string.
    this.__insertionAdapterOfConfig = new EntityInsertionAdapter<Config>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw and undo this statement, and the Completable
        // then reports that as an error.
        return "INSERT OR ABORT INTO `Config` (`uid`,`name`,`cfg`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Config value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getCfg() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCfg());
        }
      }
    };
    this.__deletionAdapterOfConfig = new EntityDeletionOrUpdateAdapter<Config>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by uid only, so the other fields of the passed Config play no part. A
        // null uid binds NULL, and because NULL = NULL is never true in SQL, no row is deleted.
        return "DELETE FROM `Config` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Config value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
      }
    };
    this.__updateAdapterOfConfig = new EntityDeletionOrUpdateAdapter<Config>(__db) {
      @Override
      public String createQuery() {
        // The uid is bound twice from the same getter: parameter 1 is the new value and parameter
        // 4 the WHERE key. So an update never changes a row's uid and only rewrites name and cfg
        // of the row that already has it.
        return "UPDATE OR ABORT `Config` SET `uid` = ?,`name` = ?,`cfg` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Config value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getCfg() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCfg());
        }
        if (value.getUid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUid());
        }
      }
    };
  }

  @Override
  public Completable insert(final Config config) {
    // fromCallable defers the work: nothing touches the database until the Completable is
    // subscribed, and each subscription inserts again.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // setTransactionSuccessful is reached only if the insert returns; if it throws,
        // endTransaction in finally rolls back and the exception fails the Completable.
        __db.beginTransaction();
        try {
          __insertionAdapterOfConfig.insert(config);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable delete(final Config config) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the DELETE bound with this Config; a uid that matches no row is not an
          // error, and the Completable still completes.
          __deletionAdapterOfConfig.handle(config);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable update(final Config config) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfConfig.handle(config);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<List<Config>> getAll() {
    final String _sql = "SELECT * FROM config";
    // The pooled statement is taken once per getAll call, not once per subscription, and goes back
    // to the pool only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<Config>>() {
      @Override
      public List<Config> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name, so the column order of SELECT * does not matter; a
          // missing column throws and fails the Single.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCfg = CursorUtil.getColumnIndexOrThrow(_cursor, "cfg");
          // An empty table yields an empty list rather than an error; the cursor count only
          // presizes the list.
          final List<Config> _result = new ArrayList<Config>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Config _item;
            final String _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpCfg;
            if (_cursor.isNull(_cursorIndexOfCfg)) {
              _tmpCfg = null;
            } else {
              _tmpCfg = _cursor.getString(_cursorIndexOfCfg);
            }
            _item = new Config(_tmpUid,_tmpName,_tmpCfg);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Release is tied to garbage collection of this callable, which lets the Single be
        // subscribed many times with the same bound statement.
        _statement.release();
      }
    });
  }

  @Override
  public Single<Config> getConfigByUid(String uid) {
    // SQLite table names ignore case, so config here names the same table as `Config` above.
    final String _sql = "SELECT * FROM config where uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound now, at call time. A null uid binds NULL, which no row equals, so the
    // Single then fails with EmptyResultSetException.
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    return RxRoom.createSingle(new Callable<Config>() {
      @Override
      public Config call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCfg = CursorUtil.getColumnIndexOrThrow(_cursor, "cfg");
          final Config _result;
          // Only the first row is read; any further rows with the same uid are ignored.
          if(_cursor.moveToFirst()) {
            final String _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpCfg;
            if (_cursor.isNull(_cursorIndexOfCfg)) {
              _tmpCfg = null;
            } else {
              _tmpCfg = _cursor.getString(_cursorIndexOfCfg);
            }
            _result = new Config(_tmpUid,_tmpName,_tmpCfg);
          } else {
            _result = null;
          }
          // An empty result becomes an error carrying the SQL text, so subscribers must handle
          // onError for an unknown uid instead of receiving a null value.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // No type converters are needed because every column maps to a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
