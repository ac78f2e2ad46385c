// Stand-in for the try-on SDK's entry point (com.renvivel.perfectlib, not served): init reads the configuration file
// (assets JSON naming the functionalities) and checks the model folder (the unpacked support files) exists;
// the product catalogue in that folder is served by SkuHandler. Callbacks run on the calling thread.
package com.renvivel.perfectlib;

import android.content.Context;
import java.io.File;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PerfectLib {
    public enum State { UNINITIALIZED, INITIALIZING, INITIALIZED }

    public interface InitialCallback {
        void onInitialized(Set<Functionality> availableFunctionalities, Map<String, Throwable> preloadError);

        void onFailure(Throwable throwable, Map<String, Throwable> preloadError);
    }

    public interface ReleaseCallback {
        void onReleased();
    }

    public static final class ModelPath {
        final File folder;

        private ModelPath(File folder) {
            this.folder = folder;
        }

        public static ModelPath file(String path) {
            return new ModelPath(new File(path));
        }
    }

    private static State state = State.UNINITIALIZED;
    private static File modelFolder;
    private static int maxCacheSize;
    private static String countryCode;
    private static String localeCode;

    private PerfectLib() {}

    public static State getState() {
        return state;
    }

    public static String getVersion() {
        return "stand-in";
    }

    static File getModelFolder() {
        return state == State.INITIALIZED ? modelFolder : null;
    }

    public static void init(Context context, Configuration configuration, InitialCallback callback) {
        state = State.INITIALIZING;
        Map<String, Throwable> preloadError = Collections.emptyMap();
        try {
            JSONArray names = new JSONObject(configuration.configFile.read(context)).getJSONArray("functionalities");
            Set<Functionality> functionalities = EnumSet.noneOf(Functionality.class);
            for (int i = 0; i < names.length(); i++) {
                functionalities.add(Functionality.valueOf(names.getString(i)));
            }
            if (configuration.preloadPath != null) {
                configuration.preloadPath.list(context);
            }
            File folder = configuration.modelPath.folder;
            if (!folder.isDirectory()) {
                throw new IllegalStateException("No model files in " + folder);
            }
            modelFolder = folder;
            state = State.INITIALIZED;
            SkuHandler.init();
            callback.onInitialized(functionalities, preloadError);
        } catch (Exception e) {
            state = State.UNINITIALIZED;
            callback.onFailure(e, preloadError);
        }
    }

    public static void release(ReleaseCallback callback) {
        state = State.UNINITIALIZED;
        modelFolder = null;
        callback.onReleased();
    }

    public static void setMaxCacheSize(int sizeInMb) {
        maxCacheSize = sizeInMb;
    }

    /** An ISO 3166 two-letter country code. */
    public static boolean setCountryCode(String code) {
        if (code == null || !java.util.Arrays.asList(Locale.getISOCountries()).contains(code.toUpperCase(Locale.ROOT))) {
            return false;
        }
        countryCode = code;
        return true;
    }

    /** A locale code whose language part is an ISO 639 language, e.g. en_US. */
    public static boolean setLocaleCode(String code) {
        if (code == null || !java.util.Arrays.asList(Locale.getISOLanguages()).contains(code.split("[_-]")[0].toLowerCase(Locale.ROOT))) {
            return false;
        }
        localeCode = code;
        return true;
    }
}
