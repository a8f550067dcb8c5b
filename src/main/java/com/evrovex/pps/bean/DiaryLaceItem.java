/*
 * Public-field holder for one pack, filled entirely by the constructor in field order. Nothing
 * here validates or converts the values, so numeric ones such as sort, price and size stay
 * strings.
 */
package com.evrovex.pps.bean;

/**
 * A lace or tape pack of the editor. download is the zip URL, iconSign the names of the pictures
 * inside it, categoryType 0 for lace and 2 for tape. The item itself is posted on RxBus when it
 * is chosen.
 */
public class DiaryLaceItem {
    public String id;
    public String sort;
    public String onlyId;
    public String name;
    public String imageSign;
    public String imageSign2;
    public String intro;
    public String unlockType;
    public String price;
    /**
     * The array is stored as passed, so the caller and this item share the same array.
     */
    public String[] iconSign;
    public String download;
    public String author;
    public String size;
    public String isNew;
    public String type;
    /**
     * isDownload and isSelect are plain flags the caller changes; nothing here ties them to the
     * zip file.
     */
    public boolean isDownload;
    public boolean isSelect;
    /**
     * Uses the same 0 and 2 codes as PaintTabEntity.type, so a pack can be matched to its tab by
     * comparing them.
     */
    public int categoryType;

    public DiaryLaceItem(String id, String sort, String onlyId, String name, String imageSign, String imageSign2,
                         String intro, String unlockType, String price, String[] iconSign, String download,
                         String author, String size, String isNew, String type, boolean isDownload,
                         boolean isSelect, int categoryType) {
        this.id = id;
        this.sort = sort;
        this.onlyId = onlyId;
        this.name = name;
        this.imageSign = imageSign;
        this.imageSign2 = imageSign2;
        this.intro = intro;
        this.unlockType = unlockType;
        this.price = price;
        this.iconSign = iconSign;
        this.download = download;
        this.author = author;
        this.size = size;
        this.isNew = isNew;
        this.type = type;
        this.isDownload = isDownload;
        this.isSelect = isSelect;
        this.categoryType = categoryType;
    }
}
