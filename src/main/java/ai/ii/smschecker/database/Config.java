package ai.ii.smschecker.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored configuration: its uid, a name and the configuration text.
 */
@Entity
public class Config {
    @PrimaryKey
    @NonNull
    private String uid;
    private String name;
    private String cfg;

    public Config(@NonNull String uid, String name, String cfg) {
        this.uid = uid;
        this.name = name;
        this.cfg = cfg;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getCfg() {
        return cfg;
    }
}
