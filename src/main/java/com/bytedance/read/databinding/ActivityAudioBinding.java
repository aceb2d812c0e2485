package com.bytedance.read.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.widget.XsScrollView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binding of layout activity_audio (written by hand in the form data binding gives it): a field
 * per view with an id, and a binding per part of the page.
 */
public class ActivityAudioBinding extends ViewDataBinding {
    public final TitleBar titleBar;
    public final View loadingView;
    public final View contentLayout;
    public final View errorView;
    public final XsScrollView scrollView;
    public final BookInfoLayout bookInfoLayout;
    public final ControlLayout controlLayout;
    public final AbstractLayout abstractLayout;
    public final RecommendLayout recommendLayout;

    private ActivityAudioBinding(View root) {
        super(root);
        titleBar = new TitleBar(root.findViewById(R.id.title_bar));
        loadingView = root.findViewById(R.id.loading_view);
        contentLayout = root.findViewById(R.id.content_layout);
        errorView = root.findViewById(R.id.error_view);
        scrollView = (XsScrollView) root.findViewById(R.id.scroll_view);
        bookInfoLayout = new BookInfoLayout(root.findViewById(R.id.book_info_layout));
        controlLayout = new ControlLayout(root.findViewById(R.id.control_layout));
        abstractLayout = new AbstractLayout(root.findViewById(R.id.abstract_layout));
        recommendLayout = new RecommendLayout(root.findViewById(R.id.recommend_layout));
    }

    public static ActivityAudioBinding bind(View root) {
        return new ActivityAudioBinding(root);
    }

    public static class TitleBar extends ViewDataBinding {
        public final View backButton;
        public final TextView titleText;
        public final TextView shelfButton;

        TitleBar(View root) {
            super(root);
            backButton = root.findViewById(R.id.back_button);
            titleText = (TextView) root.findViewById(R.id.title_text);
            shelfButton = (TextView) root.findViewById(R.id.shelf_button);
        }
    }

    public static class BookInfoLayout extends ViewDataBinding {
        public final TextView chapterName;
        public final TextView authorText;
        public final TextView categoryText;
        public final SimpleDraweeView coverImage;

        BookInfoLayout(View root) {
            super(root);
            chapterName = (TextView) root.findViewById(R.id.chapter_name);
            authorText = (TextView) root.findViewById(R.id.author_text);
            categoryText = (TextView) root.findViewById(R.id.category_text);
            coverImage = (SimpleDraweeView) root.findViewById(R.id.cover_image);
        }
    }

    public static class ControlLayout extends ViewDataBinding {
        public final SeekBar seekBar;
        public final ImageView playButton;
        public final ImageView prevButton;
        public final ImageView nextButton;
        public final TextView timerButton;
        public final TextView speedButton;
        public final TextView readerButton;
        public final TextView catalogButton;

        ControlLayout(View root) {
            super(root);
            seekBar = (SeekBar) root.findViewById(R.id.seek_bar);
            playButton = (ImageView) root.findViewById(R.id.play_button);
            prevButton = (ImageView) root.findViewById(R.id.prev_button);
            nextButton = (ImageView) root.findViewById(R.id.next_button);
            timerButton = (TextView) root.findViewById(R.id.timer_button);
            speedButton = (TextView) root.findViewById(R.id.speed_button);
            readerButton = (TextView) root.findViewById(R.id.reader_button);
            catalogButton = (TextView) root.findViewById(R.id.catalog_button);
        }
    }

    public static class AbstractLayout extends ViewDataBinding {
        public final TextView abstractText;
        public final View abstractMore;

        AbstractLayout(View root) {
            super(root);
            abstractText = (TextView) root.findViewById(R.id.abstract_text);
            abstractMore = root.findViewById(R.id.abstract_more);
        }
    }

    public static class RecommendLayout extends ViewDataBinding {
        public final RecyclerView recommendList;
        public final View changeButton;

        RecommendLayout(View root) {
            super(root);
            recommendList = (RecyclerView) root.findViewById(R.id.recommend_list);
            changeButton = root.findViewById(R.id.change_button);
        }
    }
}
