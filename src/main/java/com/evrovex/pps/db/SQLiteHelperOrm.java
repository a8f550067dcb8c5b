/*
 * Opens pps.db through the module's application instance, so it can be built anywhere without a
 * Context. onCreate makes every table in TABLES if it is missing. onUpgrade drops them all and
 * recreates them, so a version bump discards stored rows.
 */
package com.evrovex.pps.db;

import android.database.sqlite.SQLiteDatabase;

import com.evrovex.pps.PPSModule;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's ORMLite database "pps.db" with every table class of this package. Callers open one
 * per use and close it when done.
 */
public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "pps.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * A class added here is created on a fresh install. Existing installs get it only after
     * DATABASE_VERSION is raised, which also wipes their data.
     */
    private static final Class<?>[] TABLES = {TemplateTable.class, CustomBgTable.class, DiaryResTable.class,
            DiaryLaceTable.class};

    public SQLiteHelperOrm() {
        super(PPSModule.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs even when a drop failed; createTableIfNotExists skips any table still present.
        onCreate(database, connectionSource);
    }
}
