/*
 * Generic ORMLite access where each method opens a SQLiteHelperOrm, gets a Dao for the entity,
 * runs one operation and closes the helper in finally. Methods taking an entity find the Dao from
 * its runtime class; the others take the Class explicitly. On SQLException they print it and
 * return -1, false or an empty list.
 */
package com.evrovex.pps.db;

import android.content.ContentValues;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DbHelper<T> {

    public int create(T po){
        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            // The Dao comes from po's runtime class through an unchecked cast; a null po throws
            // NullPointerException, which the SQLException catch does not handle.
            Dao<T,Long> dao = (Dao<T, Long>)helperOrm.getDao(po.getClass());
            // Returns the number of rows inserted as reported by the Dao.
            return dao.create(po);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (helperOrm != null)
                helperOrm.close();
        }
        return -1;
    }
    /**
     * Map keys are column names and values are matched for equality, all of them together; true
     * means at least one row matches. A query failure also yields false.
     */
    public boolean exists(T po,Map<String,Object> map){
        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            Dao<T,Long> dao = (Dao<T, Long>)helperOrm.getDao(po.getClass());
            List<T> results = dao.queryForFieldValues(map);
            if(results.size()>0){
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (helperOrm != null)
                helperOrm.close();
        }
        return false;
    }

    public int createIfNotExists(T po,Map<String,Object> map) {
        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            Dao<T, Long> dao = (Dao<T, Long>) helperOrm.getDao(po.getClass());
            List<T> results = dao.queryForFieldValues(map);
            // A matching row gives -1, the same value as a failure, so the result alone cannot
            // separate a duplicate from an error.
            if(results.size()>=1){
                return -1;
            }
            return dao.create(po);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (helperOrm != null)
                helperOrm.close();
        }
        return -1;
    }

    public List<T> queryForEq(Class<T> tClass,String columnName, Object value) {
        List<T> results;
        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            Dao<T, Long> dao = helperOrm.getDao(tClass);
            // Returns rows whose columnName equals value; a failure gives an empty list.
            results = dao.queryForEq(columnName,value);
            return results;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (helperOrm != null)
                helperOrm.close();
        }
        return new ArrayList<>();
    }

    public int remove(T po) {
        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            Dao<T, Long> dao = (Dao<T, Long>)helperOrm.getDao(po.getClass());
            return dao.delete(po);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (helperOrm != null)
                helperOrm.close();
        }
        return -1;
    }

    /**
     * Sets each ContentValues key as a column on every row where columnName equals value and
     * returns the rows changed. For example, name mapped to "x" with columnName "id" and value 5
     * updates name on rows whose id is 5.
     */
    public int update(Class<T> tClass, ContentValues contentValues, String columnName, Object value) {
        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            Dao<T, Long> dao = helperOrm.getDao(tClass);
            UpdateBuilder<T, Long> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq(columnName, value);
            for (String key : contentValues.keySet()){
                updateBuilder.updateColumnValue(key,contentValues.get(key));
            }
            return updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (helperOrm != null)
                helperOrm.close();
        }
        return -1;
    }

    public int update(T po) {
        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            Dao<T, Long> dao = (Dao<T, Long>)helperOrm.getDao(po.getClass());
            // Finds the row by the entity's id field and overwrites its other columns from po.
            return dao.update(po);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (helperOrm != null)
                helperOrm.close();
        }
        return -1;
    }

    public List<T> queryForAll(Class<T> tClass) {
        List<T> temp;
        SQLiteHelperOrm helperOrm = new SQLiteHelperOrm();
        try {
            Dao<T, Long> templateItemDao = helperOrm.getDao(tClass);
            // Loads every row of the table; a failure returns an empty list.
            temp = templateItemDao.queryForAll();
            return temp;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (helperOrm != null)
                helperOrm.close();
        }
        return new ArrayList<>();
    }
}
