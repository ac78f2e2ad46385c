package alarm;

import android.os.Bundle;
import android.text.TextUtils;

/** A step the SDK runs later: its action and parameters, carried in alarm and job extras. */
public class AlarmType {
    public enum Action {
        BASIC, CLEAR, CHECK_NOTIFICATION_CLEARED, SCREEN_ON, UPLOAD_CLIENTS
    }

    static final String KEY_ACTION = "alarm_action";
    static final String KEY_MID = "mid";

    private final Action action;
    private final Bundle params;

    public AlarmType(Action action, Bundle params) {
        this.action = action;
        this.params = params == null ? new Bundle() : params;
    }

    public Action getAction() {
        return action;
    }

    public Bundle getParams() {
        return params;
    }

    public Bundle toBundle() {
        Bundle b = new Bundle(params);
        b.putString(KEY_ACTION, action.name());
        return b;
    }

    /** The alarm in these extras, an AlarmTask when they name a message; null when they name none. */
    public static AlarmType fromBundle(Bundle extras) {
        if (extras == null || extras.getString(KEY_ACTION) == null) {
            return null;
        }
        Action action = Action.valueOf(extras.getString(KEY_ACTION));
        Bundle params = new Bundle(extras);
        params.remove(KEY_ACTION);
        String mid = params.getString(KEY_MID);
        if (TextUtils.isEmpty(mid)) {
            return new AlarmType(action, params);
        }
        params.remove(KEY_MID);
        return new AlarmTask(action, params, mid);
    }

    /** The alarm's PendingIntent request code: one per action and message. */
    int requestCode() {
        return action.name().hashCode();
    }

    /** The job that runs it. */
    int jobId() {
        return 1000 + action.ordinal();
    }
}
