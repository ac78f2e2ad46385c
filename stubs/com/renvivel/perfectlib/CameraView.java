// Stand-in for the try-on SDK's camera preview view (not served): a plain view; no camera or rendering.
package com.renvivel.perfectlib;

import android.content.Context;
import android.view.View;

public class CameraView extends View {
    public CameraView(Context context) {
        super(context);
    }
}
