/*
 * Static ORMLite helpers for poster templates, resource counters, lace rows and custom
 * backgrounds. Every method opens its own SQLiteHelperOrm, gets a Dao for one table, runs a single
 * operation and closes the helper in finally, so calls share no open state. An SQLException is
 * printed and swallowed; callers then get -1, an empty list or no result.
 */
package com.evrovex.pps.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class DatabaseBusiness {

    /**
     * 添加自定义文件到数据库
     * @param templateTable
     */
    public static void updateOrCreateDiaryBgItem(TemplateTable templateTable) {
        // The helper lives only for this call and is closed in finally whether create succeeds or
        // throws.
        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            Dao<TemplateTable, Long> templateItemDao = helperOrm.getDao(TemplateTable.class);
            // Inserts the row; a failed insert is only printed, so the caller cannot tell it from
            // success.
            templateItemDao.create(templateTable);
        } catch (SQLException e) {
            e.printStackTrace();
        }  finally {
            if (helperOrm != null)
                helperOrm.close();
        }
    }
    /**
     * 获取我的海报模板数据
     * 
     * @return
     */
    public static List<TemplateTable> getMyTemplate() {
        // Starts empty so that a query failure returns an empty list rather than null.
        List<TemplateTable> templateTables = new ArrayList<>();

        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            Dao<TemplateTable, Long> typface = helperOrm.getDao(TemplateTable.class);
            templateTables = typface.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (helperOrm != null)
                helperOrm.close();
        }

        return templateTables;
    }

    /**
     * 根据id删除我的海报模板数据
     * 
     * @return
     */
    public static int delMyTemplate(long id) {
        // Stays -1 if the delete throws; otherwise holds the number of rows removed, 0 when no row
        // has this id.
        int deleteById = -1;
        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            Dao<TemplateTable, Long> typface = helperOrm.getDao(TemplateTable.class);
            deleteById = typface.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (helperOrm != null)
                helperOrm.close();
        }

        return deleteById;
    }

    /**
     * The fileName argument is used as the column name and type as the value to match. If a row
     * matches, its count is raised by one and saved, and resTable is ignored; otherwise resTable
     * is inserted. For example, a match with count 2 is stored back with count 3.
     */
    public static void updateOrCreateRes(DiaryResTable resTable, String fileName, String type) {
        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            List<DiaryResTable> resTables;
            Dao<DiaryResTable, Long> dao = helperOrm.getDao(DiaryResTable.class);
            QueryBuilder<DiaryResTable, Long> builder = dao.queryBuilder();
            Where<DiaryResTable, Long> where = builder.where();
            resTables = where.eq(fileName, type).query();
            // Only the first match is incremented; any further rows with the same value are left
            // unchanged.
            if (resTables.size() > 0) {
                DiaryResTable diaryResTable = resTables.get(0);
                diaryResTable.count++;
                dao.createOrUpdate(diaryResTable);
            } else {
                dao.create(resTable);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (helperOrm != null)
                helperOrm.close();
        }
    }

    public static List<DiaryLaceTable> getLace(String id) {
        List<DiaryLaceTable> temp;
        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            Dao<DiaryLaceTable, Long> templateItemDao = helperOrm.getDao(DiaryLaceTable.class);
            // Filters on the string id column, not the generated table_id key, so more than one
            // row can come back.
            temp = templateItemDao.queryForEq("id", id);
            // Returning inside try still runs finally, so the helper is closed after the query
            // completes.
            return temp;
        } catch (SQLException e) {
            e.printStackTrace();
        }  finally {
            if (helperOrm != null)
                helperOrm.close();
        }
        return new ArrayList<>();
    }

    public static void addCustomBg(CustomBgTable customBg) {

        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            Dao<CustomBgTable, Long> dao = helperOrm.getDao(CustomBgTable.class);
            dao.create(customBg);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (helperOrm != null)
                helperOrm.close();
        }
    }

    public static List<CustomBgTable> getCustomBgList(String rate) {

        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            Dao<CustomBgTable, Long> dao = helperOrm.getDao(CustomBgTable.class);
            // Returns every background whose rate column equals the argument.
            return dao.queryBuilder().where().eq("rate", rate).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (helperOrm != null)
                helperOrm.close();
        }
        return new ArrayList<>();
    }

    public static void deleteCustomBg(String pic) {
        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            Dao<CustomBgTable, Long> dao = helperOrm.getDao(CustomBgTable.class);
            // Every row whose img column equals pic is collected and deleted together.
            List<CustomBgTable> customBgList = dao.queryBuilder().where().eq("img", pic).query();
            dao.delete(customBgList);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (helperOrm != null)
                helperOrm.close();
        }
    }
}
