// Stand-in for the minified name of androidx.appcompat.content.res.AppCompatResources (getDrawable), as FwProgressBar calls it.
package g;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.content.res.AppCompatResources;

public final class a_2 {
    public static Drawable b(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
