/*
 * Converts server cell data into cell models. parseList sends each cell through parseCell, which
 * checks the cell type against a whitelist and copies the cell's fields, turning null strings into
 * empty ones. It maps the items and any collections through parseItems and attaches the extra
 * block when one is present. It returns null for a cell that ends up with no items and no
 * collection entries. parseList keeps only the non-null results, so its output holds no nulls and
 * follows the input order.
 */
package com.bytedance.read.pages.bookmall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bytedance.read.base.utils.CollectionUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.pages.bookmall.api.BookMallData;
import com.bytedance.read.pages.bookmall.model.BookMallCellModel;
import com.bytedance.read.pages.bookmall.model.ItemDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns the server's cells into the models the book mall holders draw. A cell of a type the
 * adapter cannot draw, or one with nothing to show, is dropped.
 */
public class BookMallParser {
    /**
     * The cellType values parseCell accepts. A cell of type 900, for example, fails the contains
     * check and is dropped. Adding a value here lets cells of that type through to the model list.
     */
    private static final List<Integer> TYPES = Arrays.asList(100, 200, 300, 400, 500, 600, 700, 800);

    @NonNull
    public static List<BookMallCellModel> parseList(List<BookMallData.CellData> cells) {
        // A new list is returned even when the input is null, so callers get an empty list rather
        // than null.
        List<BookMallCellModel> models = new ArrayList<>();
        if (cells != null) {
            for (BookMallData.CellData cell : cells) {
                BookMallCellModel model = parseCell(cell);
                if (model != null) {
                    models.add(model);
                }
            }
        }
        return models;
    }

    @Nullable
    public static BookMallCellModel parseCell(BookMallData.CellData cell) {
        // A null cell also lands here, and the warning is logged with the cell (or null) formatted
        // in.
        if (cell == null || !TYPES.contains(cell.cellType)) {
            Logger2.warn("书城不支持的cell = %s", cell);
            return null;
        }
        BookMallCellModel model = new BookMallCellModel(cell.cellType, cell.cellId);
        // A null name or request extra becomes an empty string, so readers of the model don't see
        // null for these two.
        model.setCellName(cell.cellName == null ? "" : cell.cellName);
        model.setRequestExtra(cell.requestExtra == null ? "" : cell.requestExtra);
        model.setCanChange(cell.canChange);
        // parseItems always returns a list, possibly empty, which the emptiness test below reads
        // back.
        model.setDataList(parseItems(cell.items));
        if (cell.collections != null) {
            List<BookMallCellModel.ItemCollection> collections = new ArrayList<>();
            for (BookMallData.CollectionData collection : cell.collections) {
                // Each collection keeps its title, and its items are mapped the same way as the
                // cell's own items.
                collections.add(new BookMallCellModel.ItemCollection(parseItems(collection.items), collection.title));
            }
            model.setItemCollections(collections);
        }
        if (cell.extra != null) {
            BookMallCellModel.ExtraInfoModel extra = new BookMallCellModel.ExtraInfoModel();
            extra.setMainText(cell.extra.mainText);
            extra.setBackupText(cell.extra.backupText);
            extra.setJumpUrl(cell.extra.jumpUrl);
            extra.setPicture(cell.extra.picture);
            extra.setSubTitle(cell.extra.subTitle);
            model.setExtraInfoModel(extra);
        }
        // Drops a cell whose type passed but which has nothing to draw. For example, a type 600
        // cell with an empty items list but one collection is kept, while one with no items and no
        // collections returns null.
        if (model.getDataList().isEmpty() && CollectionUtils.isEmpty(model.getItemCollections())) {
            return null;
        }
        return model;
    }

    /**
     * Copies each item field one to one into a new model, and null input yields an empty list.
     * Tags go through setTagList, which replaces null with an empty list.
     */
    private static List<ItemDataModel> parseItems(List<BookMallData.ItemData> items) {
        List<ItemDataModel> models = new ArrayList<>();
        if (items != null) {
            for (BookMallData.ItemData item : items) {
                ItemDataModel model = new ItemDataModel();
                model.setBookId(item.bookId);
                model.setBookName(item.bookName);
                model.setThumbUrl(item.thumbUrl);
                model.setAuthor(item.author);
                model.setDescribe(item.describe);
                model.setTagList(item.tags);
                model.setTitle(item.title);
                model.setPictureUrl(item.pictureUrl);
                model.setJumpUrl(item.jumpUrl);
                model.setTagName(item.tagName);
                model.setImpressionId(item.impressionId);
                model.setRecommendInfo(item.recommendInfo);
                models.add(model);
            }
        }
        return models;
    }
}
