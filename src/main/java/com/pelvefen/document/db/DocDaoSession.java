/*
 * Gives one session its own DocDao. The session clones the config that DocDaoMaster registered,
 * sets that clone's identity scope, and registers the DAO for Doc so the session's generic entity
 * operations reach it.
 */
package com.pelvefen.document.db;

import com.pelvefen.document.comom.Doc;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DocDaoSession extends AbstractDaoSession {

    private final DaoConfig docDaoConfig;

    private final DocDao docDao;


    public DocDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope. DocDao must already be registered in
        // the map, or get returns null and clone throws.
        docDaoConfig = daoConfigMap.get(DocDao.class).clone();
        docDaoConfig.initIdentityScope(type);

        docDao = new DocDao(docDaoConfig, this);

        // Lets the session's generic insert, load and delete calls for Doc find this DAO.
        registerDao(Doc.class, docDao);
    }

    public DocDao getDocDao() {
        return docDao;
    }

}
