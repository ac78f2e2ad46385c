/*
 * Gives callers typed get and put methods. It keeps the context and forwards each call to an
 * abstract hook that the subclass's storage backend implements. Each getter passes its default
 * straight to the read hook. putString also calls onPrefStringWritten after writing, so a subclass
 * sees every string written through this class. The prefix and extra-key accessors are left
 * entirely to subclasses.
 */
package preference;

import android.content.Context;

import java.util.Set;

/**
 * Typed preferences: get and put go to the subclass's read and write hooks. The prefixes name
 * where each value type lives under getBasePath().
 */
public abstract class BasePreferences {
    private final Context context;

    public BasePreferences(Context context) {
        // Prefers the application context so this object never holds a shorter-lived one, and
        // falls back to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * For package app.pkg this returns "app.pkg/".
     */
    public String getBasePath() {
        return context.getPackageName() + "/";
    }

    public boolean getBoolean(String key, boolean defValue) {
        return readBoolean(context, key, defValue);
    }

    public int getInt(String key, int defValue) {
        return readInt(context, key, defValue);
    }

    public long getLong(String key, long defValue) {
        return readLong(context, key, defValue);
    }

    public String getString(String key, String defValue) {
        return readString(context, key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        writeBoolean(context, key, value);
    }

    public void putInt(String key, int value) {
        writeInt(context, key, value);
    }

    public void putLong(String key, long value) {
        writeLong(context, key, value);
    }

    /**
     * The write comes before the notification hook, so the hook sees the value already stored;
     * onPrefStringChanged is not called here.
     */
    public void putString(String key, String value) {
        writeStringValue(context, key, value);
        onPrefStringWritten(context, key, value);
    }

    /**
     * Unlike putString, removal and the other typed puts call no hook afterwards.
     */
    public void remove(String key) {
        deleteKey(context, key);
    }

    public abstract String getExtraKey();

    public abstract String getBooleanPrefix();

    public abstract String getStringPrefix();

    public abstract String getIntPrefix();

    public abstract String getLongPrefix();

    public abstract String getDeletePrefix();

    public abstract String getExtraPrefix();

    public abstract boolean readBoolean(Context context, String key, boolean defValue);

    public abstract int readInt(Context context, String key, int defValue);

    public abstract long readLong(Context context, String key, long defValue);

    public abstract String readString(Context context, String key, String defValue);

    /**
     * Takes the context directly because no public wrapper forwards to it.
     */
    public abstract Set<String> getStringSet(Context context, String key);

    public abstract void writeBoolean(Context context, String key, boolean value);

    public abstract void writeInt(Context context, String key, int value);

    public abstract void writeLong(Context context, String key, long value);

    public abstract void writeStringValue(Context context, String key, String value);

    public abstract void deleteKey(Context context, String key);

    public abstract void onPrefStringChanged(Context context, String key, String value);

    public abstract void onPrefStringWritten(Context context, String key, String value);
}
