/*
 * Re-exports view ids from the app's generated R class as constants under the same names, so
 * readers depend on this class rather than on R. Each value is fixed at build time and can differ
 * between builds, so it is only ever read from here.
 */
package resource;

import com.samsung.ecomm.global.gbr.R;

/** View ids of the notification and popup layouts. */
public final class ResourceIds {
    public static final int bannerImage = R.id.bannerImage;
    public static final int expandedImage = R.id.expandedImage;
    /**
     * flipperDefault and the three flipperAnim ids form one group of four.
     */
    public static final int flipperDefault = R.id.flipperDefault;
    public static final int flipperAnim1 = R.id.flipperAnim1;
    public static final int flipperAnim2 = R.id.flipperAnim2;
    public static final int flipperAnim3 = R.id.flipperAnim3;
    /**
     * The a_ ids from here on are used as they stand; each equals the R.id entry of the same name.
     */
    public static final int a_container = R.id.a_container;
    public static final int a_s_1 = R.id.a_s_1;
    public static final int a_s_2 = R.id.a_s_2;
    public static final int a_clb = R.id.a_clb;
    public static final int a_l_1 = R.id.a_l_1;
    public static final int a_l_2 = R.id.a_l_2;
    public static final int a_sep = R.id.a_sep;
    public static final int a_bt_rt = R.id.a_bt_rt;
    public static final int a_bt_r_n = R.id.a_bt_r_n;
    public static final int a_c_rt = R.id.a_c_rt;
    public static final int a_c_r = R.id.a_c_r;
    public static final int a_lbt_rt = R.id.a_lbt_rt;
    public static final int a_rel_r_eb = R.id.a_rel_r_eb;
    public static final int a_s_r_eb = R.id.a_s_r_eb;
    public static final int a_rel_r_nb = R.id.a_rel_r_nb;
    public static final int a_s_v = R.id.a_s_v;
    public static final int a_bod_1 = R.id.a_bod_1;
    public static final int a_bod_2 = R.id.a_bod_2;
    public static final int a_img_m = R.id.a_img_m;
    public static final int a_web = R.id.a_web;

    /**
     * The private constructor keeps the class to its constants alone.
     */
    private ResourceIds() {
    }
}
