/*
 * Base for database managers: initDB configures the xUtils database "ringtonesbox-db" at schema
 * version 1 and keeps no reference to it.
 */
package org.galdalin.kwjzew.data.db;

import com.lidroid.xutils.DbUtils;

import org.galdalin.kwjzew.RingtonesBoxApplication;

public abstract class DBBaseManager {
    protected void initDB(){
        DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(RingtonesBoxApplication.getInstance());
        daoConfig.setDbName("ringtonesbox-db");
        daoConfig.setDbVersion(1);
        DbUtils.create(daoConfig);
    }
}
