// Stand-in for the minified name of androidx.viewbinding.ViewBindings (findChildViewById), as the bindings call it.
package i1;

import android.view.View;
import androidx.viewbinding.ViewBindings;

public final class a_2 {
    public static <T extends View> T a(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
