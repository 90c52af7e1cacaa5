/*
 * Robolectric tests of the greenDAO DocDao as the app opens it: through DocUpgradeHelper, then a
 * DocDaoMaster session. One test inserts pages and reads them back in position order, then groups
 * them into folders with DocList. The other two build a raw SQLite DOC table at an older version
 * number before openDao runs. They then check that the upgrade keeps the rows, or fails without
 * bumping the version. Each test uses its own database name, so no test sees another's rows.
 */
package com.pelvefen.document.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.comom.DocList;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocDaoTest {

    /** Opens the database the way LeApplication.initDatabase does. */
    private static DocDao openDao(String name) {
        Application app = RuntimeEnvironment.getApplication();
        DocUpgradeHelper helper = new DocUpgradeHelper(app, name);
        // IdentityScopeType.None keeps no identity cache, so every list() call builds new Doc
        // objects from the rows.
        return new DocDaoMaster(helper.getWritableDatabase()).newSession(IdentityScopeType.None).getDocDao();
    }

    @Test
    public void pagesComeBackInFolderOrderAndGroupIntoFolders() {
        DocDao dao = openDao("lescanner.db");
        // Pages a1 to a3 share createTime 100 and go in out of position order; b is a second
        // folder with createTime 200.
        dao.insert(new Doc(null, "a", 100L, 1, "/a1", null, 0));
        dao.insert(new Doc(null, "a", 100L, 3, "/a3", null, 0));
        dao.insert(new Doc(null, "a", 100L, 2, "/a2", null, 0));
        dao.insert(new Doc(null, "b", 200L, 1, "/b1", null, 0));

        // the folder screen's query (DocListPresenter.fetchChildren)
        List<Doc> pages = dao.queryBuilder().where(DocDao.Properties.createTimeProperty.eq(100L))
                .orderDesc(DocDao.Properties.positionProperty).list();
        // Filtering on createTime 100 drops b, and ordering by position descending gives a3, a2,
        // a1, so a3 is first and a1 is last.
        assertEquals(3, pages.size());
        assertEquals("/a3", pages.get(0).getOriginPath());
        assertEquals("/a1", pages.get(2).getOriginPath());

        // The rows reach DocList newest first (200 then 100), and it ends with one entry per
        // folder: b with one child, then a with three.
        DocList folders = new DocList();
        for (Doc doc : dao.queryBuilder().orderDesc(DocDao.Properties.createTimeProperty).list()) {
            folders.add(doc);
        }
        assertEquals(2, folders.size());
        assertEquals("b", folders.get(0).getFolderName());
        assertEquals(1, folders.get(0).childrenCount);
        assertEquals(3, folders.get(1).childrenCount);
    }

    @Test
    public void upgradeFromSchemaTwoKeepsTheRows() {
        Application app = RuntimeEnvironment.getApplication();
        // Builds by hand a DOC table with every column the current Doc maps, plus one row, as an
        // older install would have it.
        SQLiteDatabase old = app.openOrCreateDatabase("old.db", 0, null);
        old.execSQL("CREATE TABLE DOC (_id INTEGER PRIMARY KEY, FOLDER_NAME TEXT, CREATE_TIME INTEGER,"
                + " POSITION INTEGER, ORIGIN_PATH TEXT, CROP_PATH TEXT, FILTER_TYPE INTEGER)");
        old.execSQL("INSERT INTO DOC VALUES (7, 'kept', 300, 2, '/o', '/c', 4)");
        // Version 2 is lower than the helper's, so opening it below runs the upgrade path instead
        // of creating a fresh table.
        old.setVersion(2);
        old.close();

        // Opening the DAO performs the upgrade; the row must come back with its id, folder name,
        // createTime, crop path and filter type unchanged.
        List<Doc> rows = openDao("old.db").loadAll();
        assertEquals(1, rows.size());
        Doc doc = rows.get(0);
        assertEquals(Long.valueOf(7), doc.getId());
        assertEquals("kept", doc.getFolderName());
        assertEquals(300L, doc.getCreateTime());
        assertEquals("/c", doc.getCropPath());
        assertEquals(4, doc.getFilterType());
    }

    @Test
    public void anOldTableThatCannotBeCopiedKeepsItsVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // For versions 1 and 2, a DOC table missing POSITION, ORIGIN_PATH and the later columns
        // must make the upgrade throw SQLException.
        for (int version = 1; version <= 2; version++) {
            SQLiteDatabase old = app.openOrCreateDatabase("v" + version + ".db", 0, null);
            old.execSQL("CREATE TABLE DOC (_id INTEGER PRIMARY KEY, FOLDER_NAME TEXT, CREATE_TIME INTEGER)");
            old.setVersion(version);
            old.close();
            try {
                openDao("v" + version + ".db");
                fail("version " + version + " opened");
            } catch (SQLException expected) {
            }
            // The database is reopened raw to read its stored version; it must still be the old
            // one, so the failed upgrade is not marked as done.
            assertEquals(version, app.openOrCreateDatabase("v" + version + ".db", 0, null).getVersion());
        }
    }
}
