/*
 * Maps layout ids from the app's generated R class to named constants: two banner layouts, a
 * flipper container and its item, and four popup templates.
 */
package resource;

import com.samsung.ecomm.global.gbr.R;

/** Layouts of the notification views and the popup templates. */
public final class LayoutRes {
    public static final int bannerItem = R.layout.smp_noti_banner;
    public static final int bannerItemType2 = R.layout.smp_noti_banner_type2;
    public static final int expandedFlipperItem = R.layout.smp_noti_flipper_item;
    public static final int flipperContainer = R.layout.smp_noti_flipper;
    public static final int popupTemplate1 = R.layout.smp_popup_template1;
    public static final int popupTemplate2 = R.layout.smp_popup_template2;
    public static final int popupTemplate3 = R.layout.smp_popup_template3;
    public static final int popupTemplate4 = R.layout.smp_popup_template4;

    /**
     * The private constructor keeps the class to its constants alone.
     */
    private LayoutRes() {
    }
}
