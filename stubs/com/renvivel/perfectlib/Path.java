// Stand-in for the try-on SDK's path to a file in the app's assets (not served).
package com.renvivel.perfectlib;

import android.content.Context;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class Path {
    private final String asset;

    private Path(String asset) {
        this.asset = asset;
    }

    public static Path assets(String name) {
        return new Path(name);
    }

    String read(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(asset)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    String[] list(Context context) throws IOException {
        String[] names = context.getAssets().list(asset);
        if (names == null || names.length == 0) {
            throw new IOException("No assets in " + asset);
        }
        return names;
    }
}
