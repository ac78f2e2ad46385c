/*
 * Rebuilds a stored marketing message from its card row. It reuses the stored notification id and
 * expected display time instead of recomputing them.
 */
package app.landing;

import android.content.Context;

import app.db.MessageStore;
import app.exception.DbException;
import app.exception.InvalidDataException;
import app.exception.InvalidMessageException;

/** Rebuilds a stored marketing message from its card row. */
public final class MessageLookup {
    private MessageLookup() {
    }

    public static MarketingMessage findMessage(Context context, String mid)
            throws DbException, InvalidDataException, InvalidMessageException {
        MessageStore db = MessageStore.getInstance(context);
        if (db == null) {
            // There is no store to read, so the caller gets DbException rather than null.
            throw new DbException();
        }
        try {
            MessageHelper.AppData data = MessageHelper.parseAppData(db.getMarketingData(mid));
            if (data == null) {
                throw new InvalidDataException("no message " + mid);
            }
            MarketingMessage message = MessageHelper.createMessage(context, mid, data.type, data.userData,
                    db.getNotificationId(mid));
            message.setExpectedDisplayTime(db.getExpectedDisplayTime(mid));
            return message;
        } finally {
            // The store is closed on every path, including the throws above.
            db.close();
        }
    }
}
