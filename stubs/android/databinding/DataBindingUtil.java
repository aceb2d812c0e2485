// Stand-in for the data-binding library's DataBindingUtil (android.databinding, served by no
// reachable registry). A layout's binding class is found by the library's naming rule: layout
// "activity_audio" is bound by <package>.databinding.ActivityAudioBinding, where <package> is the
// resource package or the nearest enclosing package of the activity; its static bind(View) builds it.
package android.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View root = content.getChildAt(content.getChildCount() - 1);
        StringBuilder name = new StringBuilder();
        for (String part : activity.getResources().getResourceEntryName(layoutId).split("_")) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        name.append("Binding");
        String pkg = activity.getClass().getName();
        String candidate = activity.getResources().getResourcePackageName(layoutId);
        while (candidate != null) {
            try {
                Class<?> type = Class.forName(candidate + ".databinding." + name);
                return (T) type.getMethod("bind", View.class).invoke(null, root);
            } catch (ClassNotFoundException e) {
                int dot = pkg.lastIndexOf('.');
                pkg = dot < 0 ? null : pkg.substring(0, dot);
                candidate = pkg;
            } catch (Exception e) {
                throw new IllegalStateException("cannot bind layout " + name, e);
            }
        }
        throw new IllegalArgumentException("no binding class " + name);
    }
}
