// Stand-in for the data-binding library's ViewDataBinding (android.databinding, served by no
// reachable registry): the base of a layout's binding class, holding the layout's root view.
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
