package com.bytedance.read.pages.bookshelf;

import android.support.annotation.NonNull;

import com.bytedance.read.pages.bookshelf.model.BookshelfModel;

import java.util.List;

/**
 * Told on the main thread whenever the shelf changes.
 */
public interface BookshelfListener {
    void onBookshelfChanged(@NonNull List<BookshelfModel> bookshelf);
}
