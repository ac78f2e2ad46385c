package app.request;

import android.content.Context;
import android.text.TextUtils;

import app.smp.SmpPreferences;

/** Whether a queued client upload is still wanted: not once the SMP data (its app id) was cleared. */
public final class UploadRequestStore {
    private final Context context;

    private UploadRequestStore(Context context) {
        this.context = context;
    }

    public static UploadRequestStore getInstance(Context context) {
        return new UploadRequestStore(context.getApplicationContext());
    }

    public boolean isExpired() {
        return TextUtils.isEmpty(SmpPreferences.getInstance(context).getAid());
    }
}
