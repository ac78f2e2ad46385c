package app.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.ecomm.global.gbr.R;

import app.smp.SmpPreferences;

/**
 * The SMP server's base URL: the one the server last gave (preference baseUrl), else the app's
 * setting, the string resource smp_base_url.
 */
public final class ServerUrls {
    private ServerUrls() {
    }

    public static Uri getBaseUri(Context context) {
        String url = SmpPreferences.getInstance(context).getBaseUrl();
        if (TextUtils.isEmpty(url)) {
            url = context.getString(R.string.smp_base_url);
        }
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }
}
