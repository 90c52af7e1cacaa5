/*
 * Maps Doc entities to rows of the SQLite table DOC through greenDAO. createTable defines seven
 * columns. The bind methods write an entity's fields into statement parameters 1 to 7. readDoc and
 * readDocFields read them back from a cursor, starting at a column offset. The key is the
 * autoincrement _id, which is copied into the entity after an insert. Property ordinals, the
 * CREATE TABLE column order, bind indices and cursor offsets all follow the same order, so they
 * must change together.
 */
package com.pelvefen.document.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelvefen.document.comom.Doc;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOC".
 */
public class DocDao extends AbstractDao<Doc, Long> {

    /**
     * Also used by DocUpgradeHelper, which builds the temporary table name DOC_TEMP from it.
     */
    public static final String TABLENAME = "DOC";

    /**
     * Properties of entity Doc.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in CREATE TABLE and its offset in a cursor
         * row; only id is marked primary key and maps to the column _id.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property folderNameProperty = new Property(1, String.class, "folderName", false, "FOLDER_NAME");
        /**
         * createTime, position and filterType are primitives, so their columns are NOT NULL and
         * are always bound.
         */
        public final static Property createTimeProperty = new Property(2, long.class, "createTime", false, "CREATE_TIME");
        public final static Property positionProperty = new Property(3, long.class, "position", false, "POSITION");
        public final static Property originPathProperty = new Property(4, String.class, "originPath", false, "ORIGIN_PATH");
        public final static Property cropPathProperty = new Property(5, String.class, "cropPath", false, "CROP_PATH");
        public final static Property filterTypeProperty = new Property(6, int.class, "filterType", false, "FILTER_TYPE");
    }


    public DocDao(DaoConfig config, DocDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this when DOC already exists does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FOLDER_NAME\" TEXT," + // 1: folderName
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 2: createTime
                "\"POSITION\" INTEGER NOT NULL ," + // 3: position
                "\"ORIGIN_PATH\" TEXT," + // 4: originPath
                "\"CROP_PATH\" TEXT," + // 5:cropPath
                "\"FILTER_TYPE\" INTEGER NOT NULL );"); // 6:filterType
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Doc entity) {
        // Statements are reused, so clearing first resets every parameter to NULL; nullable fields
        // that are skipped below stay NULL rather than keeping a previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so the AUTOINCREMENT column assigns a new id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(2, folderName);
        }
        // Primitive fields have no null case and are bound unconditionally, matching the NOT NULL
        // columns.
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getPosition());

        String originPath = entity.getOriginPath();
        if (originPath != null) {
            stmt.bindString(5, originPath);
        }

        String cropPath = entity.getCropPath();
        if (cropPath != null) {
            stmt.bindString(6, cropPath);
        }

        stmt.bindLong(7, entity.getFilterType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Doc entity) {
        // Delegates to bindDocSqliteStatement, which repeats the DatabaseStatement overload's
        // bindings; a column change needs both edited.
        bindDocSqliteStatement(stmt, entity);
    }

    protected final void bindDocSqliteStatement(SQLiteStatement stmt, Doc entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(2, folderName);
        }
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getPosition());

        String originPath = entity.getOriginPath();
        if (originPath != null) {
            stmt.bindString(5, originPath);
        }

        String cropPath = entity.getCropPath();
        if (cropPath != null) {
            stmt.bindString(6, cropPath);
        }

        stmt.bindLong(7, entity.getFilterType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return readLongKey(cursor, offset);
    }

    public Long readLongKey(Cursor cursor, int offset) {
        // Offset 0 relative to the entity's first column is _id; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    // 此index从0开始
    @Override
    public Doc readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; for example, with offset
        // 0 folderName is column 1 and filterType is column 6.
        return readDoc(cursor, offset);
    }

    public Doc readDoc(Cursor cursor, int offset) {
        // Arguments follow the Doc constructor order; the NOT NULL columns are read without a null
        // check.
        Doc entity = new Doc( //
                readLongKey(cursor, offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // folderName
                cursor.getLong(offset + 2), // createTime
                cursor.getLong(offset + 3), // position
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // originPath
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cropPath
                cursor.getInt(offset + 6) // filterType
        );
        return entity;
    }
    @Override
    public void readEntity(Cursor cursor, Doc entity, int offset) {
        readDocFields(cursor, entity, offset);
    }

    public void readDocFields(Cursor cursor, Doc entity, int offset) {
        // Overwrites every field of an existing entity in place, in the same column order as
        // readDoc.
        entity.setId(readLongKey(cursor, offset));
        entity.setFolderName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setPosition(cursor.getLong(offset + 3));
        entity.setOriginPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCropPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFilterType(cursor.getInt(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(Doc entity, long rowId) {
        return updateDocKey(entity, rowId);
    }

    protected final Long updateDocKey(Doc entity, long rowId) {
        // The row id returned by the insert becomes the entity's id, so later updates and deletes
        // can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Doc entity) {
        return getDocKey(entity);
    }

    public Long getDocKey(Doc entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Doc entity) {
        return hasDocKey(entity);
    }

    public boolean hasDocKey(Doc entity) {
        // Unlike getDocKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing DOC rows by key.
        return true;
    }
}
