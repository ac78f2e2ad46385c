package alarm;

import android.os.Bundle;

/** An alarm for one marketing message. */
public class AlarmTask extends AlarmType {
    private final String messageId;

    public AlarmTask(Action action, Bundle params, String messageId) {
        super(action, params);
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();
        b.putString(KEY_MID, messageId);
        return b;
    }

    @Override
    int requestCode() {
        return (getAction().name() + messageId).hashCode();
    }

    @Override
    int jobId() {
        return 2000 + getAction().ordinal();
    }

    /** Marketing jobs that the system stopped are run again; upload jobs wait for their next alarm. */
    public static boolean shouldReschedule(int jobId) {
        return jobId >= 2000;
    }
}
