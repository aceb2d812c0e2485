/*
 * Recycler adapter for a category's book list. setBooks replaces the list, while appendBooks adds
 * a further page, and both redraw the whole list. Each cell shows the name, then the author joined
 * with a finished or ongoing label, then the abstract. A tap opens the reader on that book with a
 * PageRecorder that names the current category.
 */
package com.bytedance.read.pages.category.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.api.bookapi.BookInfo;
import com.bytedance.read.pages.category.api.model.CategoriesModel;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.ReaderNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of a category; a tap opens the reader on the book.
 */
public class CategoryBooksAdapter extends RecyclerView.Adapter<CategoryBooksAdapter.BookHolder> {

    private final List<BookInfo> books = new ArrayList<>();
    /**
     * Only used when a cell is tapped; it may still be null then, and the recorder's category
     * parameter becomes null.
     */
    private CategoriesModel category;

    public void setCategory(CategoriesModel category) {
        this.category = category;
    }

    /**
     * Clearing and then appending means a null list empties the adapter and still redraws it.
     */
    public void setBooks(List<BookInfo> list) {
        books.clear();
        appendBooks(list);
    }

    /**
     * A null page adds nothing but still triggers notifyDataSetChanged.
     */
    public void appendBooks(List<BookInfo> list) {
        if (list != null) {
            books.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_book, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BookHolder holder, int position) {
        final BookInfo book = books.get(position);
        holder.name.setText(book.bookName);
        // For example, an author named Li with a finished book shows as "Li · " followed by the
        // finished text.
        holder.author.setText(TextUtils.join(" · ", new String[]{book.author,
                holder.itemView.getContext().getString(book.isCreationStatusFinished()
                        ? R.string.category_book_finished : R.string.category_book_ongoing)}));
        holder.abstraction.setText(book.abstraction);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Starts from the page recorder the context holds for category, so the book visit
                // keeps its category path and name.
                PageRecorder recorder = new PageRecorder("category", "book", "book",
                        ReportHelper.getPageRecorder(v.getContext(), "category"))
                        .addParam("category", category == null ? null : category.name);
                // Captures the final book from this bind, so each tap opens the book the cell
                // shows at the moment of the tap.
                ReaderNavigator.openReader(v.getContext(), book.bookId, recorder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    static class BookHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView author;
        final TextView abstraction;

        BookHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_book_name);
            author = itemView.findViewById(R.id.tv_book_author);
            abstraction = itemView.findViewById(R.id.tv_book_abstract);
        }
    }
}
