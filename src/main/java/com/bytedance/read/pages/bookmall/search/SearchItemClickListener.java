/*
 * Callback for taps on search list items, identified by type and position.
 */
package com.bytedance.read.pages.bookmall.search;

public interface SearchItemClickListener {
    void onItemClick(int type, int position);
}
