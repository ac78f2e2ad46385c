package resource;

import com.samsung.ecomm.global.gbr.R;

/** The notification small icon the app provides; 0 or less means the app icon. */
public final class DisplayIdProvider {
    private DisplayIdProvider() {
    }

    public static int getProvidedId() throws ResourceState.StateException {
        return R.drawable.smp_ic_notification;
    }
}
