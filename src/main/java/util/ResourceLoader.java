/*
 * Builds a per-message file path under the app's private files directory and opens that file for
 * reading.
 */
package util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Where a message's downloaded contents file is kept: files/smp/res/{mid}. */
public final class ResourceLoader {
    private ResourceLoader() {
    }

    public static String getResourcePath(Context context, String messageId) {
        File dir = new File(context.getFilesDir(), "smp/res");
        // The folder is created before the path is returned, so a writer can use it at once. The
        // result is ignored because the folder may already exist.
        dir.mkdirs();
        return new File(dir, messageId).getPath();
    }

    public static InputStream openResource(Context context, String messageId) throws IOException {
        return new FileInputStream(getResourcePath(context, messageId));
    }
}
