package ai.ii.smschecker.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

@Dao
public interface ConfigDao {
    @Insert
    Completable insert(Config config);

    @Delete
    Completable delete(Config config);

    @Update
    Completable update(Config config);

    @Query("SELECT * FROM config")
    Single<List<Config>> getAll();

    @Query("SELECT * FROM config where uid=:uid")
    Single<Config> getConfigByUid(String uid);
}
