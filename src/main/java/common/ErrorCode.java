package common;

/**
 * Feedback events of a marketing message: the id is stored and uploaded (fbid), the code travels in
 * intent extras (feedback_event); both are the same number.
 */
public enum ErrorCode {
    CONSUMED(1000), CLICKED(1001), CLICKED_BUTTON_1(1002), CLICKED_BUTTON_2(1003), CLICKED_BUTTON_3(1004),
    NONE_REACTION(1005), DOWNLOADED(1006), CUSTOM_FEEDBACK(1007), CLIENT_DEBUG(1008),
    CLIENT_INTERNAL_ERROR(2000), CONSUME_FAIL(2001), CONTENTS_FILE_ERROR(2002), DATA_SAVER_MODE(2003),
    DISABLE_NOTI_OPTION(2004), DISAGREE(2005), DOWNLOAD_FAIL(2006), FC_LIMIT_OVER(2007),
    GET_MARKETING_STATUS_FAIL(2008), INSTALL_CHECK_FAIL(2009), NOT_INSTALL_CHECK_FAIL(2010),
    LOCALE_NOT_MATCHED(2011), MARKETING_CANCELED(2012), POWER_SAVING_MODE(2013), PUSH_CHANNEL_NOT_CREATED(2014),
    REFERRER_VALIDATION_FAIL(2015), UNSUPPORTED_TYPE(2016), USER_CHANGE_DATE_AND_TIME_ERROR(2017),
    WRONG_META_DATA(2018), BUSY(2019);

    private final int id;

    ErrorCode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getCode() {
        return id;
    }

    /** null for an unknown id. */
    public static ErrorCode fromId(int id) {
        for (ErrorCode c : values()) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    public static ErrorCode fromCode(int code) {
        return fromId(code);
    }
}
