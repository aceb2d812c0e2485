/*
 * Recycler adapter for the bookshelf grid. Its adapter positions run over the header views first
 * and then over the books, so every book index is the adapter position minus headers.size(). Each
 * header view gets its own view type number, starting at 1, and onCreateViewHolder uses that
 * number to find the view again. When the grid uses a GridLayoutManager, header rows span the full
 * width. Edit mode and each item's selected flag only affect how the check mark is drawn, and taps
 * are passed on to the EditActionListener with the book's index.
 */
package com.bytedance.read.pages.bookshelf;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.pages.bookshelf.model.BookshelfItem;
import com.bytedance.read.pages.bookshelf.model.BookshelfModel;
import com.bytedance.read.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shelf grid: header views (full width) first, then one cell per book with its cover, name,
 * progress and badge, and in edit mode its selection mark. Positions given to the listeners and to
 * {@link #getItem(int)} count books only.
 */
public class BookshelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header types are numbered from 1, so 0 never collides with a header.
     */
    private static final int TYPE_BOOK = 0;

    private final List<View> headers = new ArrayList<>();
    /**
     * Holds the view type of each header view that was ever added; onCreateViewHolder searches it
     * to turn a type number back into its view.
     */
    private final Map<View, Integer> headerTypes = new HashMap<>();
    private final List<BookshelfItem> items = new ArrayList<>();
    private BookshelfListener listener;
    private EditActionListener editListener;
    private boolean editMode;

    public void setListener(BookshelfListener listener) {
        this.listener = listener;
    }

    public void setEditListener(EditActionListener editListener) {
        this.editListener = editListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Wraps each model in a fresh BookshelfItem, so every selected flag starts false after a
     * reload.
     */
    public void setData(List<BookshelfModel> models) {
        items.clear();
        for (BookshelfModel model : models) {
            items.add(new BookshelfItem(model));
        }
        notifyDataSetChanged();
    }

    /**
     * The book at index position, null outside the books.
     */
    public BookshelfItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int getDataCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean hasHeader(View view) {
        return headers.contains(view);
    }

    public void addHeader(View view) {
        if (!headerTypes.containsKey(view)) {
            // A view added a second time keeps its first type number; the first new header gets 1
            // and the second gets 2.
            headerTypes.put(view, headerTypes.size() + 1);
        }
        headers.add(view);
        notifyDataSetChanged();
    }

    public void removeHeader(View view) {
        // Redraws only when the view was actually among the headers.
        if (headers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 2 headers, positions 0 and 1 return those headers' type numbers and
        // position 2 onward returns TYPE_BOOK.
        return position < headers.size() ? headerTypes.get(headers.get(position)) : TYPE_BOOK;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Only applies when the RecyclerView already has a GridLayoutManager at attach
                    // time; header rows then fill every span while books take one span each.
                    return position < headers.size() ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A header type is looked up by value in headerTypes, and the header view itself becomes
        // the holder's item view instead of a newly inflated layout.
        if (viewType != TYPE_BOOK) {
            for (Map.Entry<View, Integer> entry : headerTypes.entrySet()) {
                if (entry.getValue() == viewType) {
                    // An empty anonymous subclass, because RecyclerView.ViewHolder cannot be
                    // instantiated directly.
                    return new RecyclerView.ViewHolder(entry.getKey()) {
                    };
                }
            }
        }
        // Book types, and any type with no matching header entry, inflate a book cell.
        return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookshelf, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header holders need no binding. A book at adapter position p is read from items at p
        // minus the header count.
        if (holder instanceof BookHolder) {
            ((BookHolder) holder).bind(items.get(position - headers.size()));
        }
    }

    private class BookHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView cover;
        private final TextView name;
        private final TextView progress;
        private final TextView badge;
        private final View check;

        BookHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.book_cover);
            name = itemView.findViewById(R.id.book_name);
            progress = itemView.findViewById(R.id.book_progress);
            badge = itemView.findViewById(R.id.book_badge);
            check = itemView.findViewById(R.id.book_check);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's adapter position is converted to a book index. getItem returns
                    // null for a negative or out-of-range index, for example when the holder has
                    // no position, so those taps are dropped.
                    int position = getAdapterPosition() - headers.size();
                    if (editListener != null && getItem(position) != null) {
                        editListener.onItemClick(position, getItem(position));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition() - headers.size();
                    if (editListener != null && getItem(position) != null) {
                        editListener.onItemLongPress(position, getItem(position));
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }

        void bind(BookshelfItem item) {
            BookshelfModel model = item.model;
            ImageLoader.load(cover, model.getCoverUrl());
            name.setText(model.getBookName());
            // A negative rate marks unknown progress and shows the unread text. Otherwise the rate
            // is shown as a rounded percentage, for example 0.456 becomes 46.
            if (model.getProgressRate() < 0) {
                progress.setText(R.string.bookshelf_unread);
            } else {
                progress.setText(itemView.getContext().getString(R.string.bookshelf_progress,
                        Math.round(model.getProgressRate() * 100)));
            }
            // 0 means no badge. The incentive badge wins over the update badge, and an updated
            // book shows the finished text when it is finished and the update text when it is not.
            int badgeText = 0;
            if (model.isInspiresBook()) {
                badgeText = R.string.bookshelf_badge_inspires;
            } else if (model.isHasUpdate()) {
                badgeText = model.isFinished() ? R.string.bookshelf_badge_finished : R.string.bookshelf_badge_update;
            }
            badge.setVisibility(badgeText == 0 ? View.GONE : View.VISIBLE);
            if (badgeText != 0) {
                badge.setText(badgeText);
            }
            // The check mark is shown only in edit mode, but its selected state is set every time
            // so recycled cells don't keep another book's mark.
            check.setVisibility(editMode ? View.VISIBLE : View.GONE);
            check.setSelected(item.selected);
        }
    }
}
