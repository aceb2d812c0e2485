package com.bytedance.read.pages.bookshelf.model;

/**
 * One cell of the shelf grid: the book and whether it is selected in edit mode.
 */
public class BookshelfItem {
    public boolean selected;
    public BookshelfModel model;

    public BookshelfItem(BookshelfModel model) {
        this.model = model;
    }
}
