/*
 * Declares the Room database that holds the Config table and hands out one shared instance per
 * process. getInstance builds it lazily under a class lock, and configDao returns the DAO for that
 * table.
 */
package ai.ii.smschecker.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {Config.class},version = 1,exportSchema = false)
public abstract class AppDatabase extends RoomDatabase{


    private static String TAG = AppDatabase.class.getSimpleName();
    // volatile lets a thread that skips the lock still see a fully built instance.
    private static volatile AppDatabase instance;

    public abstract ConfigDao configDao();

    public static AppDatabase getInstance(Context context){

        if(instance == null){
            synchronized(AppDatabase.class){
                if(instance == null){
                    instance = Room.databaseBuilder(context,AppDatabase.class
                            ,"sz_smscheck.db").build();
                }
            }

        }
        return instance;
    }

}
