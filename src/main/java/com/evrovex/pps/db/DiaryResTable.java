/*
 * Maps to "diaryres" through ORMLite. table_id is assigned on insert, and the no-argument
 * constructor builds rows from query results. count is stored as given; nothing here increments
 * it.
 */
package com.evrovex.pps.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Use count of a resource: image is its file name, type the kind of resource, count how often it
 * was used.
 */
@DatabaseTable(tableName = "diaryres")
public class DiaryResTable {

    @DatabaseField(generatedId = true)
    public long table_id;
    @DatabaseField
    public String image;
    @DatabaseField
    public int count;
    @DatabaseField
    public int type;

    public DiaryResTable() {}

    public DiaryResTable(String image, int count, int type) {
        this.image = image;
        this.count = count;
        this.type = type;
    }
}
