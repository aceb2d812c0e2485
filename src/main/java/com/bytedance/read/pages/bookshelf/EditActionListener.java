package com.bytedance.read.pages.bookshelf;

import com.bytedance.read.pages.bookshelf.model.BookshelfItem;

/**
 * Taps and long presses on the shelf's cells; position is the cell's index among the books.
 */
public interface EditActionListener {
    void onItemClick(int position, BookshelfItem item);

    void onItemLongPress(int position, BookshelfItem item);
}
