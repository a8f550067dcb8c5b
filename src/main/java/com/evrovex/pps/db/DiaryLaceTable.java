/*
 * ORMLite mapping of the diarylace table, built from a DiaryLaceItem plus a download type supplied
 * by the caller.
 */
package com.evrovex.pps.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.evrovex.pps.bean.DiaryLaceItem;

@DatabaseTable(tableName = "diarylace")
public class DiaryLaceTable {

    @DatabaseField(generatedId = true)
    public long table_id;
    @DatabaseField
    public String id;
    @DatabaseField
    public String sort;
    @DatabaseField
    public String onlyId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String imageSign;
    @DatabaseField
    public String imageSign2;
    @DatabaseField
    public String intro;
    @DatabaseField
    public String unlockType;
    @DatabaseField
    public String price;
    /**
     * The string array is stored as a single serialized value, not as separate columns.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public String[] iconSign;
    @DatabaseField
    public String download;
    @DatabaseField
    public String author;
    @DatabaseField
    public String size;
    @DatabaseField
    public String isNew;
    @DatabaseField
    public String type;
    @DatabaseField
    public int download_type;
    @DatabaseField
    public int category_type;

    /**
     * ORMLite creates rows through this no-argument constructor when reading from the table.
     */
    public DiaryLaceTable(){}

    /**
     * Copies each item field one to one; download_type comes from the argument and category_type
     * from the item's categoryType, while table_id is left for the database to generate.
     */
    public DiaryLaceTable(DiaryLaceItem diaryLaceItem, int download_type){
        this.id = diaryLaceItem.id;
        this.sort = diaryLaceItem.sort;
        this.onlyId = diaryLaceItem.onlyId;
        this.name = diaryLaceItem.name;
        this.imageSign = diaryLaceItem.imageSign;
        this.imageSign2 = diaryLaceItem.imageSign2;
        this.intro  = diaryLaceItem.intro;
        this.unlockType = diaryLaceItem.unlockType;
        this.price = diaryLaceItem.price;
        this.iconSign  = diaryLaceItem.iconSign;
        this.download  = diaryLaceItem.download;
        this.author = diaryLaceItem.author;
        this.size = diaryLaceItem.size;
        this.isNew = diaryLaceItem.isNew;
        this.type  = diaryLaceItem.type;
        this.download_type = download_type;
        this.category_type = diaryLaceItem.categoryType;
    }
}
