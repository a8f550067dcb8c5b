/*
 * ORMLite maps each annotated field to a column of "custombg", and table_id is filled in by the
 * database on insert. ORMLite uses the empty constructor when it reads rows back.
 */
package com.evrovex.pps.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A background the user cut from an own picture: img is the file, rate the canvas ratio it was
 * cut for, userid who made it.
 */
@DatabaseTable(tableName = "custombg")
public class CustomBgTable {

    @DatabaseField(generatedId = true)
    public long table_id;
    @DatabaseField
    public String img;
    @DatabaseField
    public String rate;
    @DatabaseField
    public String userid;

    public CustomBgTable() {}

    public CustomBgTable(String img, String rate, String userid) {
        this.img = img;
        this.rate = rate;
        this.userid = userid;
    }
}
