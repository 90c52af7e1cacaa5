/*
 * Sets up the DOC schema for greenDAO. Its constructors wrap a database and register DocDao, and
 * its sessions share the resulting DAO configuration. The nested OpenHelper passes SCHEMA_VERSION
 * to the platform helper, creates the table on a fresh database, and leaves onUpgrade to
 * subclasses.
 */
package com.pelvefen.document.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DocDaoMaster extends AbstractDaoMaster {

    /**
     * Raising this makes onUpgrade run on existing databases. DocUpgradeHelper only migrates to
     * version 3, so each new version needs its own step there.
     */
    public static final int SCHEMA_VERSION = 3;
    
    /** 创建所有表. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // DOC is the only table in this schema.
        DocDao.createTable(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // The helper compares this version with the stored one to choose between onCreate and
            // onUpgrade.
            super(context, name, SCHEMA_VERSION);
        }
        
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only on a new database, where DOC cannot
            // exist yet.
            createAllTables(db, false);
        }
    }
    
    public DocDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    public DocDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Stores DocDao's DaoConfig in daoConfigMap; each session later clones it.
        registerDaoClass(DocDao.class);
    }
    
    public DocDaoSession newSession() {
        // Defaults to a session-wide identity scope, so one session returns the same Doc object
        // for the same key.
        return new DocDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DocDaoSession newSession(IdentityScopeType type) {
        return new DocDaoSession(db, type, daoConfigMap);
    }
    
}
