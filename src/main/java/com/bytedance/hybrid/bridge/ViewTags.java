/*
 * Gives each View a stable integer id by storing a ViewTag in the view's keyed tag slot.
 * getOrCreateId assigns an id on first use, while getId only reads one, and both return -1 for a
 * null view.
 */
package com.bytedance.hybrid.bridge;

import android.view.View;

class ViewTags {

    private static final int tagKey = R.id.__bridge_tag__;

    private static int idCounter = 0;

    static int getOrCreateId(View view) {
        ViewTag tag = getOrCreateTag(view);
        if (tag != null) return tag.tagId;
        return -1;
    }

    static int getId(View view){
        ViewTag tag = findTag(view);
        if (tag!=null) return tag.tagId;
        return -1;
    }

    private static ViewTag findTag(View view) {
        if (view != null) {
            Object object = view.getTag(tagKey);
            if (object != null && object instanceof ViewTag) {
                return (ViewTag) object;
            }
        }
        return null;
    }

    private static ViewTag getOrCreateTag(View view) {
        if (view != null) {
            ViewTag tag = findTag(view);
            if (tag == null) {
                tag = new ViewTag();
                view.setTag(tagKey,tag);
            }
            return tag;
        }
        return null;
    }

    private static class ViewTag {
        int tagId;

        ViewTag() {
            // Pre-increment gives the first tagged view 1, the next one 2, and so on.
            tagId = ++idCounter;
        }
    }
}
