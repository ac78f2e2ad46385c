package resource;

import com.samsung.ecomm.global.gbr.R;

/** Names of the notification channels shown in the system settings. */
public final class ChannelIds {
    public static final int MARKETING_CHANNEL_NAME_RES_ID = R.string.smp_channel_marketing;
    public static final int NOTICE_CHANNEL_NAME_RES_ID = R.string.smp_channel_notice;

    private ChannelIds() {
    }
}
