/*
 * Brings an existing DOC table up to schema version 3 when the database opens with an older
 * version. onUpgrade ignores equal or lower target versions. Otherwise it rebuilds the table: the
 * old table is renamed to DOC_TEMP, DOC is recreated from DocDao's current definition, all seven
 * columns are copied across by position, and the temporary table is dropped. Every step runs
 * inside one database transaction, and any failure is logged and rethrown. New schema versions
 * need their own branch in onUpgrade.
 */
package com.pelvefen.document.db;

import android.content.Context;

import com.pelvefen.document.util.Logger;

import org.greenrobot.greendao.database.Database;

public class DocUpgradeHelper extends DocDaoMaster.OpenHelper {

    private static final String TAG = "LeOpenHelper";

    public DocUpgradeHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Logger.log(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion);
        // A same-version or downgrade request is logged and left unchanged.
        if (oldVersion >= newVersion) {
            return;
        }
        // Every older version gets the copy into the version 3 table.
        if (oldVersion <= 2) {
            upgradeToVersion3(db);
        }
    }

    private void upgradeToVersion3(Database db) {
        Logger.log(TAG, "升级数据库: 2 -> 3");
        // All steps share one transaction. If any step throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back, so the original DOC table remains; the error then reaches
        // the opener and the version stays.
        db.beginTransaction();
        try {
            String tmpTable = DocDao.TABLENAME + "_TEMP";
            // 临时表，先删除，然后把原表重命名为临时表
            dropTable(db, tmpTable, true);
            renameTable(db, DocDao.TABLENAME, tmpTable);
            // 创建新表
            DocDao.createTable(db, true);
            // 拷贝数据到新表
            copyDocRows(db, tmpTable, DocDao.TABLENAME);
            // 删除临时表
            dropTable(db, tmpTable, true);
            db.setTransactionSuccessful();
            Logger.log(TAG, "升级数据库: 3 成功");
        } catch (Exception e) {
            Logger.log(TAG, "升级数据库: 3 失败:");
            Logger.logException(TAG, e);
            // Rethrowing after logging lets the error abort the open instead of leaving a
            // half-migrated database marked upgraded.
            throw e;
        } finally {
            db.endTransaction();
        }
    }


    private void renameTable(Database db, String fromTableName, String toTableName) {
        String sSql = "ALTER TABLE " + fromTableName + " RENAME TO " + toTableName;
        db.execSQL(sSql);
    }


    private static void dropTable(Database db, String tableName, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + tableName);
    }

    private void copyDocRows(Database db, String fromTableName, String toTableName) {
        String sSql = "INSERT INTO " + toTableName +
                " SELECT " +
                DocDao.Properties.idProperty.columnName + "," +
                DocDao.Properties.folderNameProperty.columnName + "," +
                DocDao.Properties.createTimeProperty.columnName + "," +
                DocDao.Properties.positionProperty.columnName + "," +
                DocDao.Properties.originPathProperty.columnName + "," +
                DocDao.Properties.cropPathProperty.columnName + "," +
                DocDao.Properties.filterTypeProperty.columnName +
                " FROM " + fromTableName;
        db.execSQL(sSql);
    }
}
