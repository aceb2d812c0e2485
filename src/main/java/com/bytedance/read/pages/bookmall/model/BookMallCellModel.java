/*
 * Serializable data holder for one cell of a book-mall page. It holds a fixed integer type, an id,
 * display and request strings, a list of item models, an update timestamp, optional titled groups
 * of items, extra display info and two shown flags. The constructor gives every field a non-null
 * default except cellId, which takes the argument, and itemCollections, which stays null. So most
 * getters return empty strings, an empty list or an empty ExtraInfoModel until a setter changes
 * them. The item list belongs to the cell and is refilled in place rather than replaced.
 */
package com.bytedance.read.pages.bookmall.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookMallCellModel implements Serializable {

    /**
     * A titled group of item models. The list is stored by reference, so later changes to the
     * caller's list show up here.
     */
    public static class ItemCollection implements Serializable{
        private List<ItemDataModel> itemDataModels;
        private String title;

        public ItemCollection(List<ItemDataModel> itemDataModels, String title) {
            this.itemDataModels = itemDataModels;
            this.title = title;
        }

        public List<ItemDataModel> getItemDataModels() {
            return itemDataModels;
        }

        public void setItemDataModels(List<ItemDataModel> itemDataModels) {
            this.itemDataModels = itemDataModels;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class ExtraInfoModel implements Serializable {
        private String mainText;
        private String backupText;
        private String jumpUrl;
        private String picture;
        private String subTitle;

        /**
         * Every text field starts as an empty string, so readers need no null check unless a
         * setter later stores null.
         */
        public ExtraInfoModel() {
            mainText = "";
            backupText = "";
            jumpUrl = "";
            picture = "";
            subTitle = "";
        }

        public String getMainText() {
            return mainText;
        }

        public void setMainText(String mainText) {
            this.mainText = mainText;
        }

        public String getBackupText() {
            return backupText;
        }

        public void setBackupText(String backupText) {
            this.backupText = backupText;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }
    }

    /**
     * Final with no setter, so a cell keeps the type it was built with.
     */
    private final int type;
    private String cellId;
    private String cellName;
    private String requestExtra;
    private boolean canChange;
    private List<ItemDataModel> dataList;
    /**
     * Defaults to the wall-clock time in milliseconds at construction until setUpdateTime
     * overrides it.
     */
    private long updateTime;
    /**
     * Left unset by the constructor, so getItemCollections returns null until setItemCollections
     * is called.
     */
    private List<ItemCollection> itemCollections;

    public List<ItemCollection> getItemCollections() {
        return itemCollections;
    }

    public void setItemCollections(List<ItemCollection> itemCollections) {
        this.itemCollections = itemCollections;
    }

    private ExtraInfoModel extraInfoModel;
    private boolean isShown;
    private boolean isSubTitleShown;

    public BookMallCellModel(int type, String cellId) {
        cellName = "";
        requestExtra = "";
        canChange = false;
        dataList = new ArrayList<>();
        updateTime = System.currentTimeMillis();
        extraInfoModel = new ExtraInfoModel();
        isShown = false;
        isSubTitleShown = false;
        this.type = type;
        this.cellId = cellId;
    }

    public int getType() {
        return type;
    }

    /**
     * Clears the owned list and then copies the new items into it, so the list object handed out
     * by getDataList stays the same. A null or empty argument leaves the cell with an empty list.
     * Because clear runs before the copy, passing in the list that getDataList returned empties it
     * and adds nothing back.
     */
    public void setDataList(List<ItemDataModel> newDataList) {
        dataList.clear();
        if (newDataList != null && !newDataList.isEmpty()) {
            dataList.addAll(newDataList);
        }
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getCellId() {
        return cellId;
    }

    public String getCellName() {
        return cellName;
    }

    public void setCellName(String cellName) {
        this.cellName = cellName;
    }

    public String getRequestExtra() {
        return requestExtra;
    }

    public void setRequestExtra(String requestExtra) {
        this.requestExtra = requestExtra;
    }

    public boolean canChange() {
        return canChange;
    }

    public void setCanChange(boolean canChange) {
        this.canChange = canChange;
    }

    public ExtraInfoModel getExtraInfoModel() {
        return extraInfoModel;
    }

    public void setExtraInfoModel(ExtraInfoModel extraInfoModel) {
        this.extraInfoModel = extraInfoModel;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    public boolean isSubTitleShown() {
        return isSubTitleShown;
    }

    public void setSubTitleShown(boolean subTitleShown) {
        isSubTitleShown = subTitleShown;
    }

    /**
     * Never null, since the list is created in the constructor and setDataList only refills it.
     * Callers get the live list, so any change they make alters the cell.
     */
    public @NonNull
    List<ItemDataModel> getDataList() {
        return dataList;
    }
}
