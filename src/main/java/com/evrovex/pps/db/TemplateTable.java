/*
 * ORMLite entity for the "template" table, where every annotated field is a column. table_id is
 * assigned by the database on insert, so rows built with the six-argument constructor hold 0 there
 * until saved.
 */
package com.evrovex.pps.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A work the user saved: img is its uploaded picture, local_img the file on this device, content
 * the template JSON. table_id is the generated key.
 */
@DatabaseTable(tableName = "template")
public class TemplateTable {

    @DatabaseField(generatedId = true)
    public long table_id;
    @DatabaseField
    public String mid;
    @DatabaseField
    public String rate;
    @DatabaseField
    public String img;
    @DatabaseField
    public String local_img;
    @DatabaseField
    public String desc;
    /**
     * LONG_STRING makes the column a long text type instead of ORMLite's default width-limited
     * string, since template JSON can be long.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String content;

    /**
     * ORMLite needs this no-argument constructor to build rows when reading results.
     */
    public TemplateTable() {}

    public TemplateTable(String mid, String rate, String img, String local_img, String desc, String content) {
        this.mid = mid;
        this.rate = rate;
        this.img = img;
        this.local_img = local_img;
        this.desc = desc;
        this.content = content;
    }
}
