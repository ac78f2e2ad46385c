// Stand-in for the half-restored name of androidx.viewbinding.ViewBindings, as the V1 video binding calls it.
package i1;

import android.view.View;
import androidx.viewbinding.ViewBindings;

public final class ViewFinder {
    public static <T extends View> T findChildViewById(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
