/*
 * Serves a single shared handler that lists, checks, downloads, syncs and deletes product, SKU and
 * SKU set data for beauty effects. Nearly every public request is built as an asynchronous chain
 * whose subscription is added to the instance's disposables, and the chain's result reaches the
 * caller's callback. init must create the instance before getInstance returns it. release disposes
 * every collected subscription and clears the instance, and cancelOnReleased cancels a task at
 * once when no instance exists. The sync-style entry points register their cancelable in one
 * shared slot so that a newer task cancels the older one. Most static methods are single steps of
 * those chains: they compare server trees with stored last-modified times or digests, record
 * per-GUID errors and progress in shared atomic counters, and turn stored rows into ProductInfo,
 * SkuInfo or SkuSetInfo objects, optionally through GUID mapping.
 */
package com.renvivel.perfectlib;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.perfectlib.exceptions.ContentIssueException;
import com.renvivel.perfectlib.exceptions.ProductMappingFailedException;
import com.renvivel.perfectlib.exceptions.SkuNotFoundException;
import com.renvivel.perfectlib.exceptions.SkuSetNotFoundException;
import com.renvivel.perfectlib.hc.YMKDatabase;
import com.renvivel.perfectlib.makeupcam.camera.YMKPrimitiveData$Pattern;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.ItemSubType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Perform operations related to the SKUs of beauty modes.
 *
 * @see BeautyMode
 */
@Keep
@KeepPublicClassMembers
public final class SkuHandler {

    /**
     * Shared instance. Only init and release write it, and both do so under lock. It is volatile
     * so that the unlocked first null check in those two methods sees the latest write.
     */
    public static volatile SkuHandler instance;

    /**
     * Monitor for the reads and writes of instance done in init, release and getInstance.
     */
    public static final Object lock = new Object();

    /**
     * Each public asynchronous request adds its subscription here, and cancelOnReleased adds a
     * disposable built from a cancelable. release disposes this whole container in one call, which
     * is how it stops work that is still running.
     */
    public final zi.a_2 disposables = new zi.a_2();

    /**
     * Slot for the cancelable of the latest sync-style task: syncServer, syncServerByEffectImpl,
     * syncSkuList and syncSkuListByEffect. setupLastTaskCancelable swaps in the new cancelable and
     * cancels the old one. The clear helpers use compareAndSet with their own cancelable, so a
     * task that ends late cannot wipe a newer task's entry.
     */
    public final AtomicReference<Cancelable> lastCancelable = new AtomicReference<>();

    /**
     * Holds the ListStatus saved for each effect by the listing chain. It is a synchronized map
     * because listing results and callers of getListStatusByEffect may run on different threads.
     * An effect that was never listed has no entry, and getListStatusByEffect reads that as OK.
     */
    public final Map<PerfectEffect, ListStatus> listStatusByEffect = Collections.synchronizedMap(new EnumMap<>(PerfectEffect.class));

    /**
     * Current product-mapping update subscription. updateMappingFromServer disposes it before
     * assigning a new one, so an older update stops once a newer one starts. It is volatile so the
     * replacement is seen across threads.
     */
    public volatile zi.b_2 mappingUpdateTask = zi.c_2.a();

    /**
     * Image source every ProductInfo built here receives. With URL, downloadPendingImages skips
     * image downloads and syncServerByProtocol gives a different share of progress to SKU syncing.
     */
    public final Configuration.ImageSource imageSource;

    /**
     * The callback when clearing all data.
     */
    @FunctionalInterface
    @Keep
    @KeepPublicClassMembers
    public interface ClearCallback {

        /**
         * Called when all data are cleared.
         */
        void onCleared();
    }

    /**
     * The callback when updating product mapping from server.
     */
    @Keep
    @KeepPublicClassMembers
    public interface UpdateMappingFromServerCallback {

        /**
         * Called when the product mapping has been updated.
         */
        void onSuccess();

        /**
         * Called when an exception occurs while updating the product mapping.
         *
         * @param e the exception which occurs while updating the product mapping.
         */
        void onFailure(Throwable e);

    }

    /**
     * The callback when listing SKU set infos.
     */
    @Keep
    @KeepPublicClassMembers
    public interface GetSkuSetInfosWithGuidsCallback {

        /**
         * Called when SKU sets are listed.
         *
         * @param skuSetInfos the SKU set list
         */
        void onComplete(List<SkuSetInfo> skuSetInfos);
    }

    /**
     * The callback when listing SKU infos.
     */
    @Keep
    @KeepPublicClassMembers
    public interface GetSkuInfosWithGuidsCallback {

        /**
         * Called when SKUs are listed.
         *
         * @param skuInfos the SKU list
         */
        void onComplete(List<SkuInfo> skuInfos);
    }

    /**
     * The callback when listing product infos.
     */
    @Keep
    @KeepPublicClassMembers
    public interface GetProductInfosWithGuidsCallback {
        /**
         * Called when products are listed.
         *
         * @param productInfos the product list
         */
        void onComplete(List<ProductInfo> productInfos);
    }

    /**
     * The status of a product list.
     */
    @Keep
    @KeepPublicClassMembers
    public enum ListStatus {
        /**
         * The result is ok.
         */
        OK,

        /**
         * Some products or SKUs could not be mapped.
         */
        MAPPING_INCOMPLETE
    }

    /**
     * Determine whether items are updated or not
     */
    @Keep
    @KeepPublicClassMembers
    public interface CheckNeedToUpdateWithGuidsCallback {

        /**
         * Called when the GUIDs are checked successfully.
         *
         * @param statusMap The status of GUIDs to know they should be updated or not.
         */
        void onSuccess(Map<String, MakeupItemStatus> statusMap);

        /**
         * Called when an error occurs while checking GUIDs.
         *
         * @param throwable the exception which occurs while checking GUIDs.
         */
        void onFailure(Throwable throwable);
    }

    /**
     * The callback when deleting products.
     */
    @Keep
    @KeepPublicClassMembers
    public interface DeleteProductsCallback {

        /**
         * Called when products are deleted
         */
        void onComplete();
    }

    /**
     * The callback when deleting SKU sets.
     */
    @Keep
    @KeepPublicClassMembers
    public interface DeleteSkuSetsCallback {

        /**
         * Called when SKU sets are deleted
         */
        void onComplete();
    }

    /**
     * The callback when downloading products.
     */
    @Keep
    @KeepPublicClassMembers
    public interface DownloadProductsCallback {

        /**
         * Called when the progress changes
         *
         * @param progress a ratio which indicates the task progress
         */
        void progress(double progress);

        /**
         * Called when the downloading completes
         *
         * @param map    the product information which is downloaded successfully.
         *               The dictionary key is the product GUID, the corresponding value is the product information.
         * @param errors the exception that occurs while downloading product information.
         *               The dictionary key is the product GUID, the corresponding value is the exception.
         */
        void onComplete(Map<String, ProductInfo> map, Map<String, Throwable> errors);
    }

    /**
     * The result of syncing SKU
     */
    @Keep
    @KeepPublicClassMembers
    public interface SyncServerCallback {
        /**
         * Called when the progress changes
         *
         * @param progress a ratio which indicates the task progress
         */
        void progress(double progress);

        /**
         * Called when syncing server SKUs succeed.
         */
        void onSuccess();

        /**
         * Called when syncing server SKUs fails.
         *
         * @param throwable the exception when syncing
         */
        void onFailure(Throwable throwable);
    }

    /**
     * The result of SKU sets by effect
     */
    @Keep
    @KeepPublicClassMembers
    public interface GetSkuSetListCallback {
        /**
         * Called when getting SKU sets successfully
         *
         * @param skuSetInfoList a list contains the SKU set information
         */
        void onSuccess(List<SkuSetInfo> skuSetInfoList);

        /**
         * Called when an error occurs while getting SKU sets
         *
         * @param throwable the exception which occurs while getting SKU sets
         */
        void onFailure(Throwable throwable);
    }

    /**
     * An interface defines callbacks for <code>getList</code> related functions of SkuHandler.
     */
    @Keep
    @KeepPublicClassMembers
    public interface GetListCallback {

        /**
         * Called when SKUs are listed.
         *
         * @param productInfoList SKUs' metadata.
         */
        void onSuccess(List<ProductInfo> productInfoList);

        /**
         * Called when an error occurs during the listing.
         *
         * @param throwable the exception which occurs during the listing.
         */
        void onFailure(Throwable throwable);
    }

    /**
     * An interface for downloading SKU sets
     */
    @Keep
    @KeepPublicClassMembers
    public interface DownloadSkuSetsCallback {

        /**
         * This method will be called when progress changes during execution.
         *
         * @param progress a ratio which indicates the task progress.
         */
        void progress(double progress);

        /**
         * Called when the downloading completes
         *
         * @param map       the SKU set information which is downloaded successfully.
         *                  The dictionary key is the SKU set GUID, the corresponding value is the SKU set information.
         * @param errors    the exception that occurs while downloading SKU set information.
         *                  The dictionary key is the SKU set GUID, the corresponding value is the exception.
         */
        void onComplete(Map<String, List<SkuSetInfo>> map, Map<String, Throwable> errors);
    }

    /**
     * An interface defines callbacks for <code>checkNeedToUpdate</code> function of SkuHandler.
     */
    @Keep
    @KeepPublicClassMembers
    public interface CheckNeedToUpdateCallback {

        /**
         * Called when successfully checked.
         *
         * @param needToUpdate indicate whether need to update or not.
         */
        void onSuccess(boolean needToUpdate);

        /**
         * Called when an error occurs during the calling to <code>checkNeedToUpdate</code>.
         *
         * @param throwable the exception which occurs during execution.
         */
        void onFailure(Throwable throwable);
    }

    /**
     * Stores the image source; every other field starts from its initializer. A handler created
     * after release therefore begins with empty disposables, no last cancelable and no saved list
     * statuses.
     */
    public SkuHandler(Configuration.ImageSource imageSource) {
        this.imageSource = imageSource;
    }

    public static String getSkuGuid(xh.w_2 skuMetadata) {
        return skuMetadata.skuGUID;
    }

    /**
     * The checkedIds set is created once per call and passed to both Vi_2 and Xi_2. This lets the
     * filtering stage and the final stage of one check share state, while separate checks never
     * share it.
     */
    public static wi.j_2 resolveSkuStatuses(List skuSetGuids, Map skuMetadataMap, Map statusMap,
            ConcurrentHashMap skuSetMap) throws Exception {
        Set checkedIds = ji.q_2.g();
        return wi.e_2.H(skuSetGuids).z(Vi_2.a(skuSetMap, skuMetadataMap, checkedIds)).X()
                .q(Xi_2.a(checkedIds, statusMap, skuSetMap, skuMetadataMap));
    }

    /**
     * If fh.d_2.c throws, the exception propagates to the calling chain and the message after it
     * is skipped. The whole map is handed over in one call, not per type.
     */
    public static void saveMessageDigestsForList(Map messageDigests) throws Exception {
        fh.d_2.c(messageDigests);
        Wg.q_2.c("SkuHandler", "[getListBySyncServerProtocol] message digest saved. messageDigests=" + messageDigests);
    }

    /**
     * f is called on the cancelable before x on the template data. This matches every other step
     * here, each of which calls f before doing its own work.
     */
    public static void commitTemplateData(com.renvivel.perfectlib.internal.a_2 cancelable, Oh_2 templateData)
            throws Exception {
        cancelable.f();
        templateData.x();
    }

    public static void logDeleteSkuSetsCompleted() throws Exception {
        Wg.q_2.c("SkuHandler", "[deleteSkuSets] completed.");
    }

    public static List queryProductsByEffect(PerfectEffect effect) throws Exception {
        return xh.b_2.p(YMKDatabase.b(), effect.beautyMode.getFeatureType().toString(), false, effect.itemSubType);
    }

    public static wi.j_2 createSkuSetInfosForGuid(boolean mappingEnabled, String guid,
            com.renvivel.perfectlib.ph.database.ymk.skuset.a_2 skuSet) throws Exception {
        return wi.e_2.H(SkuSetInfo.c(skuSet, mappingEnabled)).z(Pi_2.a()).L(Qi_2.a(skuSet)).X().z(Ri_2.a(guid));
    }

    /**
     * Keys the entry by its skuSetId. A second entry with the same id replaces the first, so the
     * map holds one entry per SKU set.
     */
    public static void putSkuSetEntry(Map map, Ih.b_2.c_2 skuSetEntry) throws Exception {
        map.put(skuSetEntry.skuSetId, skuSetEntry);
    }

    public static void logBackgroundTreeNeedToUpdate(String featureType, Boolean needToUpdate) throws Exception {
        Wg.q_2.c("SkuHandler", "[checkSkuTreeNeedToUpdate] " + featureType + " needToUpdate=" + needToUpdate);
    }

    /**
     * Gives the ratio of finished items to the total as a double. The cast applies before the
     * division, so 3 finished of 4 gives 0.75 rather than integer 0. A total of 0 gives a
     * non-finite value rather than an exception, because the division is done in double.
     */
    public static void reportMissingMetadataProgress(com.renvivel.common.network.t_2 progressCallback,
            AtomicInteger doneCount, int total) {
        progressCallback.a((double) doneCount.get() / total);
    }

    /**
     * Builds the SkuInfo list for one product from the xh.s_2 rows for its GUID info.e. With
     * mapping on, each SKU GUID is replaced by the d() of the entry from Dg_2.r. A SKU whose
     * lookup throws, or whose mapped GUID makes Dg_2.h true, is dropped rather than failing the
     * whole product.
     */
    public static List<SkuInfo> createSkuInfos(ProductInfo info, boolean mappingEnabled) {
        ji.e_2.a_2 builder = ji.e_2.v();
        Set<String> skusInMask = getProductMaskSkus(info.e);
        for (xh.q_2 skuItem : xh.s_2.c(YMKDatabase.c(), info.e)) {
            String skuGuid = skuItem.a();
            if (mappingEnabled) {
                try {
                    skuGuid = ((nh.a_2) Dg_2.r(info.e, skuItem.a()).call()).d();
                } catch (Throwable t) {
                    Wg.q_2.f("SkuHandler", "[createSkuInfos] query product mapping failed.", t);
                    continue;
                }
                if (Dg_2.h(skuGuid)) {
                    continue;
                }
            }
            // The mask test uses the stored GUID skuItem.a(), not the mapped one. The SkuInfo
            // built below carries the mapped GUID when mapping is on.
            if (!skusInMask.contains(skuItem.a())) {
                Wg.q_2.c("SkuHandler", "[createSkuInfos] Filter out SKU by product mask. skuGuid=" + skuItem.a());
                continue;
            }
            builder.g(SkuInfo.a(info, skuGuid, skuItem));
        }
        return builder.j();
    }

    /**
     * Refreshes only when Mh.p_2.h() holds and the effect's beauty mode passes Mh.p_2.d; otherwise
     * it returns wi.a_2.k(). It differs from refreshEffectItems only in passing true to Oh.a_2.d.
     */
    public static wi.m_2 refreshEffectItemsForced(PerfectEffect effect,
            com.renvivel.perfectlib.internal.a_2 cancelable) throws Exception {
        if (Mh.p_2.h() && Mh.p_2.d(effect.beautyMode)) {
            return Oh.a_2.d(cancelable, true);
        }
        return wi.a_2.k();
    }

    public static void putProductInfo(Map map, ProductInfo info) throws Exception {
        map.put(info.e, info);
    }

    public static void logDeleteSkuSetsFailed(Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "[deleteSkuSets] failed.", t);
    }

    /**
     * Clears the last-task slot only if the slot still holds this cancelable. If a newer task has
     * already replaced it, the slot is left alone so the newer task can still be cancelled.
     */
    public static void clearSyncServerCancelable(SkuHandler handler, com.renvivel.perfectlib.internal.a_2 cancelable)
            throws Exception {
        handler.lastCancelable.compareAndSet(cancelable, null);
    }

    /**
     * Turns the stored product rows for one effect into ProductInfo objects, each keeping only the
     * SKUs that map and pass the product mask. Any product or SKU skipped for mapping sets
     * statusReference to MAPPING_INCOMPLETE. Nothing here resets it to OK, so a single gap marks
     * the whole list.
     */
    public static List transformMetadataToInfo(SkuHandler handler, PerfectEffect effect, boolean mappingEnabled,
            AtomicReference statusReference, List metadataList) throws Exception {
        // Accessory effects other than the five listed ones get an extra pass. That pass keeps a
        // product only when each of its SKUs resolves to a pattern for which pattern.g().b()
        // holds. A product with no SKU rows passes, because the inner loop never runs for it.
        if (effect.beautyMode.isAccessory()) {
            switch (effect) {
                case EARRINGS:
                case NECKLACE:
                case RING:
                case BRACELET:
                case WATCH:
                    break;
                default:
                    {
                        // Keep only products whose SKU patterns all pass the pattern check.
                        List filtered = new LinkedList<>();
                        products: for (xh.a_2 product : (List<xh.a_2>) metadataList) {
                            for (xh.q_2 skuItem : xh.s_2.c(YMKDatabase.c(), product.h())) {
                                String guid;
                                // For EYEWEAR_3D, the pattern is looked up by the pattern GUID
                                // stored in the SKU's info, not by the SKU GUID. If the info is
                                // missing or its pattern GUID is empty, an IllegalStateException
                                // is thrown, which fails the whole transform rather than dropping
                                // one product.
                                if (effect == PerfectEffect.EYEWEAR_3D) {
                                    xh.q_2.b_2 info = skuItem.m();
                                    if (info == null || TextUtils.isEmpty(info.pattern.guid)) {
                                        throw new IllegalStateException("No pattern GUID can be found in SKU '"
                                                + skuItem.a() + "'");
                                    }
                                    guid = info.pattern.guid;
                                } else {
                                    guid = skuItem.a();
                                }
                                YMKPrimitiveData$Pattern pattern = com.renvivel.perfectlib.ph.template.b_2.I(guid);
                                // A found pattern that passes g().b() lets the loop move on to the
                                // next SKU. Anything else, including no pattern at all, jumps to
                                // the next product, so the current product is never added.
                                if (pattern != null && pattern.g().b()) {
                                    continue;
                                }
                                continue products;
                            }
                            filtered.add(product);
                        }
                        metadataList = filtered;
                        break;
                    }
            }
        }
        // Dg_2.b_2.a is used as-is when mapping is off. With mapping on, the mapping for the
        // effect's feature type replaces it. Either way it is used the same way below, through
        // a(productGuid) and a(productGuid, skuGuid).
        Dg_2.b_2 mapping = Dg_2.b_2.a;
        if (mappingEnabled) {
            mapping = Dg_2.b(effect.beautyMode.getFeatureType().toString() == null ? null
                    : effect.beautyMode.getFeatureType());
        }
        List productInfos = new LinkedList<>();
        for (xh.a_2 product : (List<xh.a_2>) metadataList) {
            String productGuid = product.h();
            // The mapped GUID becomes the ProductInfo's GUID. The stored-row lookups and the mask
            // read below still use the original productGuid.
            String mappedProductGuid = mapping.a(productGuid);
            if (Dg_2.h(mappedProductGuid)) {
                statusReference.set(ListStatus.MAPPING_INCOMPLETE);
                continue;
            }
            ProductInfo info = new ProductInfo(effect, mappedProductGuid, product, handler.imageSource);
            List<xh.q_2> skuItems = xh.s_2.c(YMKDatabase.c(), product.h());
            // Falls back to the xh.u_2 rows when xh.s_2 has none for this product. These are the
            // two sources that createSkuInfos and createSkuInfosFromDb each read separately.
            if (skuItems.isEmpty()) {
                skuItems = xh.u_2.c(YMKDatabase.c(), product.h());
            }
            // The mask is read once per product. The mask test uses the unmapped SKU GUID, while
            // the SkuInfo receives the mapped one.
            Set<String> skusInMask = getProductMaskSkus(productGuid);
            List skuInfos = new ArrayList<>();
            for (xh.q_2 skuItem : skuItems) {
                String skuGuid = skuItem.a();
                // A SKU whose mapped GUID makes Dg_2.h true is skipped and marks the list
                // MAPPING_INCOMPLETE. A SKU removed by the mask filter in the next step leaves the
                // status unchanged.
                String mappedSkuGuid = mapping.a(productGuid, skuGuid);
                if (Dg_2.h(mappedSkuGuid)) {
                    statusReference.set(ListStatus.MAPPING_INCOMPLETE);
                    continue;
                }
                if (!skusInMask.contains(skuGuid)) {
                    Wg.q_2.c("SkuHandler", "[transformMetadataToInfo] Filter out SKU by product mask. skuGuid=" + skuGuid);
                    continue;
                }
                skuInfos.add(SkuInfo.a(info, mappedSkuGuid, skuItem));
            }
            // A product whose SKUs were all filtered out is dropped here. Dropping it does not by
            // itself change statusReference.
            if (skuInfos.isEmpty()) {
                Wg.q_2.c("SkuHandler",
                        "[transformMetadataToInfo] Filter out product since it has no SKUs. productGuid=" + productGuid);
                continue;
            }
            info.a(skuInfos);
            Wg.q_2.c("SkuHandler", "[transformMetadataToInfo] productGuid=" + productGuid + ", skuInfos.size()="
                    + skuInfos.size());
            productInfos.add(info);
        }
        return ji.e_2.x(productInfos);
    }

    /**
     * Same as refreshAllItems except that it passes true to Oh.a_2.d. When Mh.p_2.h() is false,
     * both methods return wi.a_2.k() without calling Oh.a_2.d.
     */
    public static wi.m_2 refreshAllItemsForced(com.renvivel.perfectlib.internal.a_2 cancelable) throws Exception {
        if (Mh.p_2.h()) {
            return Oh.a_2.d(cancelable, true);
        }
        return wi.a_2.k();
    }

    public static void notifySkuSetStatusSuccess(Map statusMap, CheckNeedToUpdateWithGuidsCallback callback)
            throws Exception {
        Wg.q_2.c("SkuHandler", "[checkNeedToUpdateWithSkuSetGuids] succeed. statusMap.size=" + statusMap.size());
        callback.onSuccess(statusMap);
    }

    /**
     * Keys by the entry's a() with e() as the value. putReverseMapping keys by c() with d() as the
     * value, so the two maps use different fields of the same entries.
     */
    public static void putMappingEntry(HashMap map, nh.a_2 entry) throws Exception {
        map.put(entry.a(), entry.e());
    }

    public static void logSkuSetNeedToUpdate(Boolean needToUpdate) throws Exception {
        Wg.q_2.c("SkuHandler", "[checkNeedToUpdate] SKU set needToUpdate=" + needToUpdate);
    }

    /**
     * Gets SkuInfos for the requested SKU GUIDs. With mapping on, the requested GUIDs are first
     * rewritten to stored GUIDs and only those are queried, so the result can be shorter than the
     * request.
     */
    public static List getSkuInfosWithGuidsInternal(SkuHandler handler, boolean mappingEnabled, List skuGuids)
            throws Exception {
        Wg.q_2.c("SkuHandler", "[getSkuInfosWithGuids] mappingEnabled=" + mappingEnabled);
        Map guidMap;
        Map reverseGuidMap;
        // With mapping on, the entries come from a single nh.b_2.h().B call. Both lookup maps and
        // the rewritten GUID list are built from that one list.
        if (mappingEnabled) {
            List mappingEntries = nh.b_2.h().B(skuGuids);
            guidMap = (Map) wi.e_2.H(mappingEntries).m(new HashMap<>(), Si_2.a()).e();
            reverseGuidMap = (Map) wi.e_2.H(mappingEntries).m(new HashMap<>(), Ti_2.a()).e();
            ji.e_2.a_2 builder = ji.e_2.v();
            for (String guid : (List<String>) skuGuids) {
                // Ui_2 selects a matching entry for this requested GUID, and A().c() reads the
                // first match or nothing. A GUID with no entry adds nothing, so it silently drops
                // out of the query and the result.
                nh.a_2 entry = (nh.a_2) wi.e_2.H(mappingEntries).z(Ui_2.a(guid)).A().c();
                if (entry != null) {
                    builder.g(entry.c());
                }
            }
            // From here on, skuGuids holds stored GUIDs in request order. For example, requests
            // [X, Y] where only Y has an entry leave a one-item list.
            skuGuids = builder.j();
        } else {
            guidMap = Collections.emptyMap();
            reverseGuidMap = Collections.emptyMap();
        }
        Wg.q_2.c("SkuHandler", "[getSkuInfosWithGuids] mappedSkuGuids size=" + skuGuids.size());
        // The rows found, not the requested GUIDs, decide how many SkuInfos can come back, because
        // getSkuInfos iterates over these rows.
        List skuItems = xh.s_2.d(YMKDatabase.b(), skuGuids);
        Wg.q_2.c("SkuHandler", "[getSkuInfosWithGuids] skuItems size=" + skuItems.size());
        // With mapping on, getSkuInfos uses reverseGuidMap to choose the GUID that each SkuInfo
        // carries. guidMap is passed to the product-building step.
        List skuInfos = handler.getSkuInfos(skuItems, guidMap, reverseGuidMap, mappingEnabled);
        Wg.q_2.c("SkuHandler", "[getSkuInfosWithGuids] skuInfos size=" + skuInfos.size());
        return skuInfos;
    }

    public static void clearDatabaseTables(SQLiteDatabase database) {
        xh.c_2.b(database);
        Oh.a_2.n(database);
        com.renvivel.perfectlib.ph.database.ymk.background.b_2.d.c(database);
    }

    public static void putSkuMetadata(Map map, xh.w_2 skuMetadata) throws Exception {
        map.put(skuMetadata.skuGUID, skuMetadata);
    }

    public static void putSkuSetEntryForCheck(Map map, Ih.b_2.c_2 skuSetEntry) throws Exception {
        map.put(skuSetEntry.skuSetId, skuSetEntry);
    }

    public static void logDeleteProductsFailed(Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "[deleteProducts] failed.", t);
    }

    /**
     * Background counterpart of transformMetadataToInfo. Each background becomes a ProductInfo
     * under its mapped GUID, with no SKU list and no mask filtering. A background whose mapped
     * GUID makes Dg_2.h true is skipped and sets MAPPING_INCOMPLETE.
     */
    public static List transformBackgroundToInfo(SkuHandler handler, boolean mappingEnabled,
            AtomicReference statusReference, List backgrounds) throws Exception {
        Dg_2.b_2 mapping = Dg_2.b_2.a;
        if (mappingEnabled) {
            mapping = Dg_2.b(bi.a_2.BACKGROUND);
        }
        List productInfos = new LinkedList<>();
        for (com.renvivel.perfectlib.ph.database.ymk.background.a_2 background : (List<com.renvivel.perfectlib.ph.database.ymk.background.a_2>) backgrounds) {
            String mappedGuid = mapping.a(background.guid);
            if (Dg_2.h(mappedGuid)) {
                statusReference.set(ListStatus.MAPPING_INCOMPLETE);
                continue;
            }
            productInfos.add(new ProductInfo(mappedGuid, background, handler.imageSource));
        }
        return ji.e_2.x(productInfos);
    }

    public static void resetDownloadProgress(com.renvivel.common.network.t_2 progressCallback) {
        progressCallback.a(0.0);
    }

    /**
     * Adds the share of a SKU batch covered by each finished component on top of doneCount:
     * componentCount times skuCount divided by componentTotal. With doneCount 10, skuCount 4 and
     * componentTotal 2, the first component gives 1*4/2+10 = 12 and the second gives 14. That
     * equals doneCount after onSkuDownloadSuccess adds the same skuCount. The value goes to Dk_2
     * together with weight and totalCount.
     */
    public static void reportTemplateProgress(AtomicInteger componentCount, int skuCount, int componentTotal,
            AtomicInteger doneCount, com.renvivel.common.network.t_2 progressCallback, double weight,
            AtomicInteger totalCount) throws Exception {
        Jg.a_2.e(Dk_2.a(progressCallback, (double) componentCount.incrementAndGet() * skuCount / componentTotal
                + doneCount.get(), weight, totalCount));
    }

    public static void putGuidPair(Map map, Pair pair) throws Exception {
        map.put((String) pair.first, (String) pair.second);
    }

    public static wi.j_2 loadSkuSets(List skuSetGuids) throws Exception {
        return com.renvivel.perfectlib.ph.template.B_2.d_2.l(skuSetGuids).q(Pj_2.a(skuSetGuids));
    }

    /**
     * Adds the whole batch size to doneCount at once, then reports progress through zk_2. The
     * result list passes through unchanged to the next step.
     */
    public static List onSkuDownloadSuccess(com.renvivel.perfectlib.internal.a_2 cancelable, AtomicInteger doneCount,
            int skuCount, com.renvivel.common.network.t_2 progressCallback, AtomicInteger totalCount, double weight,
            List result) throws Exception {
        cancelable.f();
        Wg.q_2.c("SkuHandler", "[syncServerByProtocol] Download success");
        doneCount.addAndGet(skuCount);
        Jg.a_2.e(zk_2.a(progressCallback, doneCount, totalCount, weight));
        return result;
    }

    public static void reportImageProgress(com.renvivel.common.network.t_2 progressCallback, double base,
            double delta) {
        progressCallback.a(base + delta);
    }

    /**
     * Queues only type indexes above zero. handleBackgroundSyncResult and parseSkuTreeForSync
     * return index 0 with an empty list when nothing changed (HTTP 304 or the same digest), so
     * those types add no pending work.
     */
    public static void putPendingBackgroundForSync(ji.l_2 pendingMap, Pair pair) throws Exception {
        if (((Integer) pair.first).intValue() > 0) {
            pendingMap.l((Integer) pair.first, (Iterable) pair.second);
        }
    }

    public static void notifyGuidStatusSuccess(Map statusMap, CheckNeedToUpdateWithGuidsCallback callback)
            throws Exception {
        Wg.q_2.c("SkuHandler", "[checkNeedToUpdateWithGuids] succeed. statusMap.size=" + statusMap.size());
        callback.onSuccess(statusMap);
    }

    public static void logDownloadSkuSetsSucceed() throws Exception {
        Wg.q_2.c("SkuHandler", "[downloadSkuSets] succeed.");
    }

    /**
     * Narrows the list to the first info whose GUID equals the requested one, as a one-element
     * list. With no match, the full list is returned unchanged. For example, requesting G2 from
     * [G1, G2, G3] gives [G2], and requesting G9 gives all three.
     */
    public static List selectSkuSetInfo(String guid, List skuSetInfos) throws Exception {
        for (SkuSetInfo info : (List<SkuSetInfo>) skuSetInfos) {
            if (Objects.equals(guid, info.getGuid())) {
                return Collections.singletonList(info);
            }
        }
        return skuSetInfos;
    }

    /**
     * Scales done/total by weight. Weight 0.95, done 12 and total 20 give 0.95*12/20 = 0.57. The
     * arithmetic is in double, so a total of 0 gives a non-finite value rather than an exception.
     */
    public static void reportComponentProgress(com.renvivel.common.network.t_2 progressCallback, double weight,
            double done, AtomicInteger totalCount) {
        progressCallback.a(weight * done / totalCount.get());
    }

    /**
     * A SKU set is outdated when nothing is stored for its id, or when the server's lastModified
     * is greater than the stored d(). When the stored copy is current, bracelet and ring sets
     * count as current whenever internal.d_2.y is false. Otherwise the set is outdated only if
     * xh.b_2.j is false for the SKU GUIDs of its items.
     */
    public static boolean isSkuSetOutdated(Ih.b_2.c_2 skuSetEntry) throws Exception {
        hi.d_2<com.renvivel.perfectlib.ph.database.ymk.skuset.a_2> stored = com.renvivel.perfectlib.ph.template.B_2.d_2.p(skuSetEntry.skuSetId);
        if (stored.d() && skuSetEntry.lastModified <= stored.c().d()) {
            if (!com.renvivel.perfectlib.internal.d_2.y
                    && (skuSetEntry.type.equals("bracelet") || skuSetEntry.type.equals("ring"))) {
                return false;
            }
            List skuGuids = ji.j_2.j(skuSetEntry.a(), pl_2.b());
            return !xh.b_2.j(YMKDatabase.b(), skuGuids);
        }
        return true;
    }

    /**
     * Same rule as putPendingBackgroundForSync, applied to the makeup map. A pair with index 0
     * leaves the map unchanged.
     */
    public static void putPendingMakeupForSync(ji.l_2 pendingMap, Pair pair) throws Exception {
        if (((Integer) pair.first).intValue() > 0) {
            pendingMap.l((Integer) pair.first, (Iterable) pair.second);
        }
    }

    public static void reportInsertFailedProgress(com.renvivel.common.network.t_2 progressCallback,
            AtomicInteger doneCount, int total) {
        progressCallback.a((double) doneCount.get() / total);
    }

    /**
     * Turns a failure for one SKU set into an error entry under its id and one progress report
     * through Gi_2. It then returns an empty list so the surrounding chain goes on with the other
     * sets.
     */
    public static List onSkuSetInfoFailed(String skuSetId, Map errors, DownloadSkuSetsCallback callback,
            AtomicInteger doneCount, int total, Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "[downloadSkuSets] get downloaded SkuSetInfo failed, skuSetId=" + skuSetId, t);
        errors.put(skuSetId, t);
        Jg.a_2.e(Gi_2.a(callback, doneCount, total));
        return Collections.emptyList();
    }

    /**
     * Progress is posted through mk_2 before fh.d_2.c runs, so a throw from fh.d_2.c comes after
     * that report. The digests are handed over as one map.
     */
    public static void saveMessageDigestsForSync(com.renvivel.common.network.t_2 progressCallback,
            Map messageDigests) throws Exception {
        Jg.a_2.e(mk_2.a(progressCallback));
        fh.d_2.c(messageDigests);
        Wg.q_2.c("SkuHandler", "[syncServerByProtocol] message digest saved. messageDigests=" + messageDigests);
    }

    /**
     * Compares the requested GUID with the entry's d() ignoring case, so "abc" matches "ABC". A
     * null guid throws NullPointerException.
     */
    public static boolean matchesMappedGuid(String guid, nh.a_2 entry) throws Exception {
        return guid.equalsIgnoreCase(entry.d());
    }

    public static boolean hasSkuSetItems(Pair pair) throws Exception {
        return !((List) pair.second).isEmpty();
    }

    public static void logDownloadProductsFailed(Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "[downloadProducts] failed", t);
    }

    /**
     * Runs bh.b_2.l on the writable database with ui_2 built from the list and that database. It
     * then returns the same list so the next step can use it.
     */
    public static List saveSkuMetadata(List skuMetadataList) throws Exception {
        SQLiteDatabase database = YMKDatabase.c();
        bh.b_2.l(database, ui_2.a(skuMetadataList, database));
        return skuMetadataList;
    }

    public static void reportMappingFailedProgress(com.renvivel.common.network.t_2 progressCallback,
            AtomicInteger doneCount, int total) {
        progressCallback.a((double) doneCount.get() / total);
    }

    /**
     * True when the server entry should be fetched: either no stored lastModified exists for its
     * id, or the stored value is older. Stored 100 with server 120 gives true. Stored 120 with
     * server 120 gives false, so equal times count as current.
     */
    public static boolean isBackgroundNewer(Map lastModifiedMap, Kh.b_2.a_2 entry) {
        Long lastModified = (Long) lastModifiedMap.get(entry.a());
        if (lastModified != null) {
            return lastModified < entry.b();
        }
        return true;
    }

    /**
     * Returns false for a product id with no key in the map, after recording a message. The caller
     * can then filter the id out instead of failing.
     */
    public static boolean isMapped(Map map, String productId) throws Exception {
        if (map.containsKey(productId)) {
            return true;
        }
        Wg.q_2.e("SkuHandler", "map to skuGuid failed, productId=" + productId);
        return false;
    }

    /**
     * Assumes at least one file. An empty list throws IndexOutOfBoundsException from get(0).
     */
    public static File firstFile(List files) throws Exception {
        return (File) files.get(0);
    }

    /**
     * A failed insert fails every entry in the batch. Each original GUID (the entry key) gets the
     * same throwable and counts once toward doneCount. A single progress report then follows, and
     * an empty list is returned so the rest of the download continues.
     */
    public static List onInsertSkuMetadataFailed(List entries, AtomicInteger doneCount, Map errors,
            com.renvivel.common.network.t_2 progressCallback, int total, Throwable t) throws Exception {
        for (Map.Entry entry : (List<Map.Entry>) entries) {
            Wg.q_2.f("SkuHandler",
                    "Download SKU by GUID failed (insert DB). original GUID=" + (String) entry.getKey() + ", SKU GUID="
                    + (String) entry.getValue(), t);
            doneCount.incrementAndGet();
            errors.put((String) entry.getKey(), t);
        }
        Jg.a_2.e(wj_2.a(progressCallback, doneCount, total));
        return Collections.emptyList();
    }

    /**
     * Gives done/total scaled by weight. Three of six images with weight 0.95 give 0.5*0.95 =
     * 0.475.
     */
    public static void reportImageDownloadProgress(com.renvivel.common.network.t_2 progressCallback,
            AtomicInteger doneCount, AtomicInteger totalCount, double weight) {
        progressCallback.a((double) doneCount.get() / totalCount.get() * weight);
    }

    /**
     * Same rule as isBackgroundNewer, applied to SKU tree entries: a missing or older stored time
     * means the entry is newer on the server.
     */
    public static boolean isSkuNewer(Map lastModifiedMap, Kh.f_2.a_2 entry) {
        Long lastModified = (Long) lastModifiedMap.get(entry.a());
        if (lastModified != null) {
            return lastModified < entry.b();
        }
        return true;
    }

    /**
     * An id stored locally but absent from the server's current set is retired. With stored {A, B}
     * and current {B, C}, only A is retired.
     */
    public static boolean isRetiredSkuId(Set currentIds, String id) {
        return !currentIds.contains(id);
    }

    public static wi.j_2 toErrorSingle(Throwable t) throws Exception {
        return wi.h_2.o(t);
    }

    /**
     * With a live instance, the cancelable is tied to that instance's disposables, so release
     * cancels it later. With no instance, before init or after release, it is cancelled at once.
     */
    public static void cancelOnReleased(Cancelable cancelable) {
        SkuHandler handler = getInstance();
        if (handler != null) {
            Wg.q_2.c("SkuHandler", "[cancelOnReleased] add cancelable \"" + cancelable + "\" to taskDisposables");
            zi.a_2 container = handler.disposables;
            container.b(zi.c_2.d(si_2.a(cancelable)));
            return;
        }
        Wg.q_2.c("SkuHandler", "[cancelOnReleased] cancelable \"" + cancelable + "\" cancel directly");
        cancelable.cancel();
    }

    public static boolean isRetiredBackgroundId(Set currentIds, String id) {
        return !currentIds.contains(id);
    }

    /**
     * Pairs the requested GUID with Oh.a_2.x of that GUID. The original stays on the left so later
     * steps can report results per request.
     */
    public static Pair createGuidPairForCheck(String guid) throws Exception {
        return Pair.create(guid, Oh.a_2.x(guid));
    }

    public static void logDeleteProductsCompleted() throws Exception {
        Wg.q_2.c("SkuHandler", "[deleteProducts] completed.");
    }

    /**
     * Swallows the query failure and returns an empty map. The chain then continues as if no
     * metadata came back for these ids, instead of failing.
     */
    public static Map onMetadataQueryFailed(List skuIds, Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "Get SKU metadata failed. skuIds=" + skuIds, t);
        return Collections.emptyMap();
    }

    public static void notifyListSuccess(PerfectEffect effect, GetListCallback callback, List productInfos)
            throws Exception {
        Wg.q_2.c("SkuHandler", "[getListByEffect] succeed, effect=" + effect + " size=" + productInfos.size());
        callback.onSuccess(productInfos);
    }

    /**
     * True for an entry whose value is not in mappedIds. The entry's value is tested, not its key.
     */
    public static boolean isEntryUnmapped(Set mappedIds, Map.Entry entry) {
        return !mappedIds.contains(entry.getValue());
    }

    /**
     * Builds template data from the metadata using this instance's image source. The cancelable's
     * f runs before parsing.
     */
    public static Oh_2 parseTemplateData(SkuHandler handler, com.renvivel.perfectlib.internal.a_2 cancelable,
            List skuMetadataList) throws Exception {
        cancelable.f();
        return Oh_2.b(skuMetadataList, handler.imageSource);
    }

    public static void reportSkippedProgress(com.renvivel.common.network.t_2 progressCallback,
            AtomicInteger doneCount, int total) {
        progressCallback.a((double) doneCount.get() / total);
    }

    /**
     * Each requested GUID missing from mappedGuids counts once as done and gets a
     * ProductMappingFailedException. Progress is posted once for the batch, and only when at least
     * one GUID failed. For example, with requests {A, B, C} where only A and C are mapped,
     * doneCount rises by 1, errors gets B, and the A and C entries are returned for the next step.
     */
    public static Set collectMappingFailures(Set productGuids, AtomicInteger doneCount, Map errors,
            com.renvivel.common.network.t_2 progressCallback, int total, ConcurrentHashMap mappedGuids)
            throws Exception {
        boolean hasFailure = false;
        for (String guid : (Set<String>) productGuids) {
            if (!mappedGuids.containsKey(guid)) {
                doneCount.incrementAndGet();
                errors.put(guid, new ProductMappingFailedException("Can't map GUID=" + guid));
                hasFailure = true;
            }
        }
        if (hasFailure) {
            Jg.a_2.e(Jj_2.a(progressCallback, doneCount, total));
        }
        return mappedGuids.entrySet();
    }

    public static void logComponentDownloaded(Oh_2.a_2 component) throws Exception {
        Wg.q_2.c("SkuHandler", "Download success " + component.b() + " component=" + component.a());
    }

    /**
     * Keeps a pair only if the server returned a SKU set for its id and that set has items. A
     * missing set records SkuSetNotFoundException and an empty set records ContentIssueException.
     * Both are stored under the requested GUID (pair.first), and each triggers one progress report
     * through Ki_2.
     */
    public static boolean isSkuSetAvailable(ConcurrentHashMap skuSetMap, Map errors, DownloadSkuSetsCallback callback,
            AtomicInteger doneCount, int total, Pair pair) throws Exception {
        String guid = (String) pair.first;
        Ih.b_2.c_2 skuSetEntry = (Ih.b_2.c_2) skuSetMap.get((String) pair.second);
        if (skuSetEntry == null) {
            Wg.q_2.e("SkuHandler", "[downloadSkuSets] sku set not found, id=" + guid);
            errors.put(guid, new SkuSetNotFoundException("Can't find SKU set GUID=" + guid));
            Jg.a_2.e(Ki_2.a(callback, doneCount, total));
            return false;
        }
        if (skuSetEntry.a().isEmpty()) {
            errors.put(guid, new ContentIssueException("SKU set item is empty."));
            Jg.a_2.e(Ki_2.a(callback, doneCount, total));
            return false;
        }
        return true;
    }

    public static String getSkuSetItemGuid(Ih.b_2.a_2 item) {
        return item.skuGuid;
    }

    /**
     * When xh.k_2 holds a mask record for the product, the mask's SKU GUIDs are copied into a
     * HashSet for contains checks. Without a record it returns Wg.r_2.a(). Every caller shown here
     * drops SKUs that are not in the returned set.
     */
    public static Set<String> getProductMaskSkus(String productGuid) {
        if (xh.k_2.d.v(YMKDatabase.b(), productGuid).d()) {
            List maskSkus = xh.h_2.d.v(YMKDatabase.b(), productGuid);
            return new HashSet<>(maskSkus);
        }
        return Wg.r_2.a();
    }

    public static void logComponentDownloadFailed(Oh_2.a_2 component, Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "Download failed " + component.b() + " component=" + component.a(), t);
    }

    /**
     * Decides a SKU set's status from the server entry alone when it can. No entry gives
     * NOT_FOUND. A makeup version above bi.a_2.a(type) or below 1.0 gives NOT_SUPPORTED: with a
     * limit of 3.0, version 2.5 is supported, while 3.5 and 0.5 are not. A supported set whose
     * stored copy is at least as new adds its SKU GUIDs to skuGuids and returns true, leaving no
     * statusMap entry for it. Otherwise it is OUTDATED and the method returns false.
     */
    public static boolean checkSkuSetStatus(ConcurrentHashMap skuSetMap, Map statusMap, Collection skuGuids,
            String skuSetId) throws Exception {
        Ih.b_2.c_2 skuSetEntry = (Ih.b_2.c_2) skuSetMap.get(skuSetId);
        MakeupItemStatus status;
        if (skuSetEntry == null) {
            status = MakeupItemStatus.NOT_FOUND;
        } else {
            float version = ih.f_2.a(skuSetEntry.makeupVersion);
            if (!(version > bi.a_2.a(skuSetEntry.type)) && !(version < 1.0F)) {
                hi.d_2<com.renvivel.perfectlib.ph.database.ymk.skuset.a_2> stored = com.renvivel.perfectlib.ph.template.B_2.d_2.p(skuSetId);
                if (stored.d() && skuSetEntry.lastModified <= stored.c().d()) {
                    skuGuids.addAll(ji.j_2.j(skuSetEntry.a(), cj_2.b()));
                    return true;
                }
                status = MakeupItemStatus.OUTDATED;
            } else {
                status = MakeupItemStatus.NOT_SUPPORTED;
            }
        }
        statusMap.put(skuSetId, status);
        return false;
    }

    public static String getSkuEntryGuid(Kh.f_2.a_2 entry) {
        return entry.a();
    }

    public static Boolean isNotEmpty(List list) throws Exception {
        return !list.isEmpty();
    }

    /**
     * For each stored product among productIds, builds a ProductInfo under the caller's original
     * GUID taken from productGuidMap, and returns the ids actually found. requireNonNull makes the
     * step fail for a product whose id has no original GUID, so productGuidMap must cover every id
     * queried.
     */
    public static ji.g_2 createProductInfosFromMetadata(SkuHandler handler, Map productGuidMap, Map productInfos,
            boolean mappingEnabled, List productIds) throws Exception {
        List<xh.a_2> products = xh.b_2.f(YMKDatabase.b(), productIds, false);
        ji.g_2.a_2 builder = ji.g_2.u();
        for (xh.a_2 product : products) {
            BeautyMode mode = com.renvivel.perfectlib.ph.template.a_2.e(product.i());
            String originalGuid = (String) productGuidMap.get(product.h());
            Objects.requireNonNull(originalGuid);
            productInfos.put(originalGuid, handler.createProductInfo(mode, originalGuid, product, mappingEnabled));
            builder.g(product.h());
        }
        return builder.i();
    }

    public static void finishTemplateData(Oh_2 templateData) throws Exception {
        templateData.D();
    }

    public static Pair pairWithSelf(String guid) throws Exception {
        return new Pair<>(guid, guid);
    }

    public static String downloadComponentForList(com.renvivel.perfectlib.internal.a_2 cancelable,
            Oh_2.a_2 component) throws Exception {
        cancelable.f();
        Wg.q_2.c("SkuHandler", "[getListBySyncServerProtocol] Start download component=" + component.a());
        return (String) Pg.c_2.d(component.a("", com.renvivel.common.network.s_2.c_2.LOW, cancelable)
                .o(Xj_2.a(component)).q(Yj_2.a(component)).y(component.a()).B(bk_2.a(component)).F());
    }

    public static wi.j_2 toErrorSingleForSkuSet(Throwable t) throws Exception {
        return wi.h_2.o(t);
    }

    public static void notifyEffectNeedToUpdate(CheckNeedToUpdateCallback callback, Boolean needToUpdate)
            throws Exception {
        Wg.q_2.c("SkuHandler", "[checkNeedToUpdateByEffect] succeed. needUpdate=" + needToUpdate);
        callback.onSuccess(needToUpdate);
    }

    public static Oh_2 parseTemplateDataForList(SkuHandler handler, com.renvivel.perfectlib.internal.a_2 cancelable,
            List skuMetadataList) throws Exception {
        cancelable.f();
        return Oh_2.b(skuMetadataList, handler.imageSource);
    }

    public static wi.f_2 queryMetadataAndSkus(Pair pair) throws Exception {
        return m1_2.H((Collection) pair.first)
                .N(Mh.p_2.b((Collection) pair.second, 0,
                new Mh.p_2.a_2.a_3().a(com.renvivel.common.network.s_2.c_2.NORMAL).b(false).e(false).g(false).c())
                .t(ej_2.a()));
    }

    public static void logDownloadProductsInternalEnd() throws Exception {
        Wg.q_2.c("SkuHandler", "[downloadProductsInternal] end");
    }

    public static void notifyEffectCheckFailed(CheckNeedToUpdateCallback callback, Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "[checkNeedToUpdateByEffect] failed.", t);
        callback.onFailure(com.renvivel.perfectlib.internal.c_2.b(t));
    }

    public static SkuSetInfo createSkuSetInfo(com.renvivel.perfectlib.ph.database.ymk.skuset.a_2 skuSet, Pair pair)
            throws Exception {
        return new SkuSetInfo(skuSet, (String) pair.first, (List) pair.second);
    }

    public static wi.f_2 flowableFromList(List list) throws Exception {
        return wi.e_2.H(list);
    }

    public static void reportDownloadedProgress(com.renvivel.common.network.t_2 progressCallback,
            AtomicInteger doneCount, int total) {
        progressCallback.a((double) doneCount.get() / total);
    }

    public static void notifySkuSetStatusFailed(CheckNeedToUpdateWithGuidsCallback callback, Throwable t)
            throws Exception {
        Wg.q_2.f("SkuHandler", "[checkNeedToUpdateWithSkuSetGuids] failed", t);
        callback.onFailure(t);
    }

    /**
     * Only HTTP 304 counts as unchanged. Any other code that reaches this step is treated as
     * modified.
     */
    public static Boolean isBackgroundTreeModified(String featureType, com.renvivel.common.network.w_2.c_2 response)
            throws Exception {
        int responseCode = response.a();
        Wg.q_2.c("SkuHandler", "[checkSkuTreeNeedToUpdate] featureType=" + featureType + ", responseCode="
                + responseCode);
        return responseCode != 304;
    }

    public static wi.f_2 queryMakeupMetadataForSync(ji.l_2 pendingMap, Integer type) throws Exception {
        Collection guids = pendingMap.get(type);
        Wg.q_2.c("SkuHandler", "[syncServerByProtocol] Query makeup metadata. guids=" + guids);
        return m1_2.M0(guids, type);
    }

    public static List loadBackgrounds() throws Exception {
        return com.renvivel.perfectlib.ph.database.ymk.background.b_2.d.w(YMKDatabase.b(), true);
    }

    /**
     * With URL images nothing is downloaded and an empty list is emitted at once. Otherwise the
     * pending SKU image URLs are read and given fresh shared counters, with totalCount starting at
     * the number of URLs. With no URLs, the per-image step never runs.
     */
    public static wi.f_2 downloadPendingImages(SkuHandler handler, com.renvivel.perfectlib.internal.a_2 cancelable,
            double weight, com.renvivel.common.network.t_2 progressCallback) throws Exception {
        if (handler.imageSource == Configuration.ImageSource.URL) {
            return wi.e_2.K(Collections.emptyList());
        }
        Wg.q_2.c("SkuHandler", "[syncServerByProtocol] Start download the images that haven't downloaded");
        List<String> urls = com.renvivel.perfectlib.hc.database.ymk.downloadimage.a_2.d.C(YMKDatabase.b(),
                com.renvivel.perfectlib.hc.database.ymk.downloadimage.a_2.a_3.SKU);
        AtomicInteger totalCount = new AtomicInteger(urls.size());
        AtomicInteger doneCount = new AtomicInteger();
        Wg.q_2.c("SkuHandler", "[syncServerByProtocol] " + totalCount.get() + " images need to be downloaded");
        return wi.e_2.H(urls).L(nk_2.a()).B(ok_2.a(cancelable, doneCount, totalCount, weight, progressCallback)).X()
                .m(pk_2.a()).H();
    }

    public static void notifyEmptyProducts(DownloadProductsCallback callback) {
        callback.onComplete(Collections.emptyMap(), Collections.emptyMap());
    }

    /**
     * An absent value gives a new mutable ArrayList. unwrapOptional returns the immutable
     * Collections.emptyList() instead.
     */
    public static Iterable unwrapIterable(Mh.m_2 optional) throws Exception {
        if (optional.a()) {
            return (Iterable) optional.b();
        }
        return new ArrayList<>();
    }

    public static wi.m_2 completeImmediately() throws Exception {
        return wi.a_2.k();
    }

    public static void logGetListBySyncServerEnd() throws Exception {
        Wg.q_2.c("SkuHandler", "[getListBySyncServerInternal] end");
    }

    /**
     * Inserts every SKU metadata row into the writable database before the parse in Rj_2 is built.
     * An insert that throws stops the loop, and no parse step runs.
     */
    public static wi.f_2 insertAndParseSkuMetadata(SkuHandler handler, com.renvivel.perfectlib.internal.a_2 cancelable,
            List skuMetadataList) throws Exception {
        for (xh.w_2 skuMetadata : (List<xh.w_2>) skuMetadataList) {
            xh.B_2.a(YMKDatabase.c(), skuMetadata);
        }
        return wi.h_2.u(Rj_2.a(handler, cancelable, skuMetadataList)).q(Sj_2.a(cancelable)).H();
    }

    public static void notifyProductsDownloaded(DownloadProductsCallback callback, Pair pair) throws Exception {
        Wg.q_2.c("SkuHandler", "[downloadProducts] onSuccess");
        callback.onComplete((Map) pair.first, (Map) pair.second);
    }

    public static String getSkuSetItemGuidForCheck(Ih.b_2.a_2 item) {
        return item.skuGuid;
    }

    public static wi.m_2 refreshAllItems(com.renvivel.perfectlib.internal.a_2 cancelable) throws Exception {
        if (Mh.p_2.h()) {
            return Oh.a_2.d(cancelable, false);
        }
        return wi.a_2.k();
    }

    public static void logImagesDownloaded() throws Exception {
        Wg.q_2.c("SkuHandler", "[syncServerByProtocol] Download images success");
    }

    /**
     * An empty batch skips downloading and emits an empty list. Otherwise size is the batch size
     * handed to both the success step and the error step, so the batch counts as that many SKUs
     * toward progress.
     */
    public static wi.f_2 downloadSkus(SkuHandler handler, com.renvivel.perfectlib.internal.a_2 cancelable,
            AtomicInteger doneCount, com.renvivel.common.network.t_2 progressCallback, double weight,
            AtomicInteger totalCount, List skuMetadataList) throws Exception {
        cancelable.f();
        Wg.q_2.c("SkuHandler", "[syncServerByProtocol] Start download SKUs");
        int size = skuMetadataList.size();
        if (size <= 0) {
            return wi.e_2.H(Collections.emptyList());
        }
        return wi.h_2.u(vk_2.a(handler, cancelable, skuMetadataList))
                .q(xk_2.a(cancelable, size, doneCount, progressCallback, weight, totalCount))
                .z(yk_2.a(cancelable, doneCount, size, progressCallback, totalCount, weight)).H().O(Ti.a_2.b());
    }

    public static void resetSkuSetProgress(DownloadSkuSetsCallback callback) {
        callback.progress(0.0);
    }

    public static String getBackgroundEntryGuidForSync(Kh.b_2.a_2 entry) {
        return entry.a();
    }

    public static void resetSyncProgress(com.renvivel.common.network.t_2 progressCallback) {
        progressCallback.a(0.0);
    }

    public static void logSyncServerInternalEnd() throws Exception {
        Wg.q_2.c("SkuHandler", "[syncServerInternal] end");
    }

    public static wi.f_2 downloadSkuSetList(SkuHandler handler, Map errors, DownloadSkuSetsCallback callback,
            AtomicInteger doneCount, int total, com.renvivel.perfectlib.internal.a_2 cancelable,
            boolean mappingEnabled, Map results, List guidPairs) throws Exception {
        return wi.e_2.H(guidPairs).L(vi_2.a()).X().s(wi_2.a()).q(xi_2.a()).m(new ConcurrentHashMap<>(), yi_2.a())
                .s(zi_2.a(guidPairs, errors, callback, doneCount, total))
                .E(Bi_2.a(handler, cancelable, mappingEnabled, errors, results, callback, doneCount, total));
    }

    public static void notifySkuSetsDownloaded(DownloadSkuSetsCallback callback, Map results, Map errors)
            throws Exception {
        callback.onComplete(results, errors);
    }

    public static String getSkuEntryGuidForList(Kh.f_2.a_2 entry) {
        return entry.a();
    }

    public static void reportDownloadFailedProgress(com.renvivel.common.network.t_2 progressCallback,
            AtomicInteger doneCount, int total) {
        progressCallback.a((double) doneCount.get() / total);
    }

    /**
     * A changed language alone answers true without asking the server. Only when the language is
     * unchanged are the SKU trees of every type from Mh.p_2.a() checked.
     */
    public static wi.j_2 checkNeedToUpdateInternal() throws Exception {
        Lg.e_2.b();
        Wg.q_2.c("SkuHandler", "[checkNeedToUpdate] checking language");
        if (ci.d_2.g()) {
            Wg.q_2.c("SkuHandler", "[checkNeedToUpdate] language changed");
            return wi.h_2.y(Boolean.TRUE);
        }
        Wg.q_2.c("SkuHandler", "[checkNeedToUpdate] language no change");
        return checkSkuTreesNeedToUpdate(Mh.p_2.a());
    }

    /**
     * Downloads the products that are not already usable locally. guidEntries pairs each original
     * GUID (key) with its SKU GUID (value). skuToOriginalGuid inverts those pairs so later steps
     * can report results and errors under the caller's GUID.
     */
    public static wi.f_2 downloadProductsByProtocol(SkuHandler handler, Map results, boolean mappingEnabled,
            AtomicInteger doneCount, com.renvivel.common.network.t_2 progressCallback, int total,
            com.renvivel.perfectlib.internal.a_2 cancelable, Map errors, Collection guidEntries) throws Exception {
        Map skuToOriginalGuid = new ConcurrentHashMap<>();
        for (Map.Entry entry : (Collection<Map.Entry>) guidEntries) {
            skuToOriginalGuid.put((String) entry.getValue(), (String) entry.getKey());
        }
        // ij_2 receives results and the inverted map. The ids it yields form existingIds, and jj_2
        // then selects missingEntries from guidEntries against that set.
        Set existingIds = (Set) wi.e_2.H(guidEntries).L(gj_2.a()).X()
                .z(ij_2.a(handler, skuToOriginalGuid, results, mappingEnabled)).e();
        ji.e_2 missingEntries = ji.c_2.q(guidEntries).n(jj_2.a(existingIds)).t();
        List missingGuids = ji.c_2.q(missingEntries).v(kj_2.b()).t();
        // Every entry that is not missing counts as done already. Five entries with two missing
        // add 3 to doneCount and post one progress report. Nothing is added when every entry is
        // missing.
        int existingCount = guidEntries.size() - missingGuids.size();
        if (existingCount > 0) {
            doneCount.addAndGet(existingCount);
            Jg.a_2.e(lj_2.a(progressCallback, doneCount, total));
        }
        // With nothing left to download, an empty flowable is returned.
        if (missingGuids.isEmpty()) {
            return wi.e_2.y();
        }
        // This queue is handed to pj_2 for the later steps. onComponentDownloaded and
        // processParsedTemplates are the helpers here that add tasks to such a queue, and
        // commitTemplateDataAndQueue passes one to Lg.c_2.a.
        ConcurrentLinkedQueue pendingTasks = new ConcurrentLinkedQueue<>();
        return getBackgroundTree().q(mj_2.a(missingGuids)).C(nj_2.a(missingGuids))
                .z(oj_2.a(handler, cancelable, missingGuids, skuToOriginalGuid, errors, doneCount, progressCallback,
                        total))
                .q(pj_2.a(handler, cancelable, skuToOriginalGuid, doneCount, pendingTasks, results, mappingEnabled,
                        progressCallback, total, errors, missingEntries))
                .H().O(Ti.a_2.b());
    }

    public static void reportSkuSetFailedProgress(DownloadSkuSetsCallback callback, AtomicInteger doneCount,
            int total) {
        callback.progress((double) doneCount.incrementAndGet() / total);
    }

    public static List querySkuProductsByEffect(PerfectEffect effect) throws Exception {
        return xh.A_2.d(YMKDatabase.b(), effect.beautyMode.getFeatureType().toString(), false, effect.itemSubType);
    }

    public static void logSyncComponentFailed(Oh_2.a_2 component, Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "[syncServerByProtocol] Download failed " + component.b() + " component="
                + component.a(), t);
    }

    /**
     * Runs the tree step for each type through Jk_2 and Kk_2, then appends the Lk_2 stage, which
     * receives the filled pending maps and totalCount. The cancelable's f runs before any type is
     * requested.
     */
    public static wi.f_2 collectPendingItemsForSync(com.renvivel.perfectlib.internal.a_2 cancelable, List types,
            com.renvivel.common.network.t_2 progressCallback, Map messageDigests, ji.l_2 pendingBackgrounds,
            ji.l_2 pendingMakeups, AtomicInteger totalCount) throws Exception {
        cancelable.f();
        return wi.e_2.H(types).E(Jk_2.a(cancelable, progressCallback))
                .E(Kk_2.a(cancelable, messageDigests, pendingBackgrounds, pendingMakeups)).J()
                .g(wi.e_2.u(Lk_2.a(totalCount, pendingBackgrounds, pendingMakeups, progressCallback)));
    }

    public static void notifyListFailed(GetListCallback callback, Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "[getListByEffect] failed.", t);
        callback.onFailure(t);
    }

    /**
     * Identical to createSkuInfos except that the rows come from xh.u_2 instead of xh.s_2.
     * createProductInfoForPair uses it for products found through xh.A_2.
     */
    public static List<SkuInfo> createSkuInfosFromDb(ProductInfo info, boolean mappingEnabled) {
        ji.e_2.a_2 builder = ji.e_2.v();
        Set<String> skusInMask = getProductMaskSkus(info.e);
        for (xh.q_2 skuItem : xh.u_2.c(YMKDatabase.c(), info.e)) {
            String skuGuid = skuItem.a();
            if (mappingEnabled) {
                try {
                    skuGuid = ((nh.a_2) Dg_2.r(info.e, skuItem.a()).call()).d();
                } catch (Throwable t) {
                    Wg.q_2.f("SkuHandler", "[createSkuInfos] query product mapping failed.", t);
                    continue;
                }
                if (Dg_2.h(skuGuid)) {
                    continue;
                }
            }
            if (!skusInMask.contains(skuItem.a())) {
                Wg.q_2.c("SkuHandler", "[createSkuInfos] Filter out SKU by product mask. skuGuid=" + skuItem.a());
                continue;
            }
            builder.g(SkuInfo.a(info, skuGuid, skuItem));
        }
        return builder.j();
    }

    public static void reportEmptySkuSetProgress(DownloadSkuSetsCallback callback, AtomicInteger doneCount,
            int total) {
        callback.progress((double) doneCount.incrementAndGet() / total);
    }

    public static wi.f_2 collectPendingItemsForList(com.renvivel.perfectlib.internal.a_2 cancelable, List types,
            ji.l_2 pendingBackgrounds, ji.l_2 pendingMakeups, AtomicInteger totalCount) throws Exception {
        cancelable.f();
        return wi.e_2.H(types).E(ck_2.a(cancelable, pendingBackgrounds, pendingMakeups)).J()
                .g(wi.e_2.u(dk_2.a(totalCount, pendingBackgrounds, pendingMakeups)));
    }

    public static void notifyProductInfosFailed(GetProductInfosWithGuidsCallback callback, Throwable t)
            throws Exception {
        Wg.q_2.f("SkuHandler", "[getProductInfosWithGuids] failed.", t);
        callback.onComplete(Collections.emptyList());
    }

    public static Map loadMappings(List guids) throws Exception {
        return Dg_2.j(guids);
    }

    public static void notifySyncByEffectSucceed(SyncServerCallback callback) throws Exception {
        Wg.q_2.c("SkuHandler", "[syncServerByEffect] end");
        callback.onSuccess();
    }

    /**
     * Turns a background tree response into its code, digest and ids.
     */
    public static Wg.s_2 parseBackgroundTree(String type, com.renvivel.common.network.w_2.c_2 response)
            throws Exception {
        // 304 means the background tree is unchanged. The ids come from the stored backgrounds,
        // and nothing is retired.
        if (response.a() == 304) {
            Wg.q_2.c("SkuHandler", "[getBackgroundIDs] Get sku tree returned with HTTP status code 304. type=" + type);
            HashSet cachedIds = new HashSet<>(xh.b_2.q(YMKDatabase.b(), type, false));
            return Wg.s_2.a(response.a(), "", cachedIds);
        }
        Wg.q_2.c("SkuHandler",
                "[getBackgroundIDs] Get sku tree returned with response. type=" + type + ", responseCode="
                + response.a());
        Kh.b_2 tree = (Kh.b_2) response.b();
        List backgrounds = tree.b();
        Wg.q_2.c("SkuHandler", "[getBackgroundIDs] Get background tree returned background.size()="
                + backgrounds.size());
        Map<String, Long> lastModifiedMap = xh.b_2.l(YMKDatabase.b(), type, false);
        ji.g_2 currentIds = ji.c_2.q(backgrounds).v(Yk_2.b()).u();
        // Stored ids missing from the server tree are retired and removed through b_2.d.z before
        // returning. For example, stored {A, B} with server {B, C} removes A.
        List retiredIds = ji.c_2.q(lastModifiedMap.keySet()).n(Zk_2.a(currentIds)).t();
        com.renvivel.perfectlib.ph.database.ymk.background.b_2.d.z(YMKDatabase.c(), retiredIds, true);
        // toBeDownloaded counts server entries that are new or newer than stored ones, and is used
        // only in the message below. The returned result carries every current id, not just the
        // new ones.
        Set toBeDownloaded = ji.c_2.q(backgrounds).n(al_2.a(lastModifiedMap)).v(bl_2.b()).u();
        Wg.q_2.c("SkuHandler",
                "[getBackgroundIDs] retiredIdList.size()=" + retiredIds.size() + ", toBeDownloadedSkuIds.size()="
                + toBeDownloaded.size());
        return Wg.s_2.a(response.a(), ((Kh.b_2) response.b()).a(), currentIds);
    }

    public static wi.f_2 downloadImage(com.renvivel.perfectlib.internal.a_2 cancelable, AtomicInteger doneCount,
            AtomicInteger totalCount, double weight, com.renvivel.common.network.t_2 progressCallback,
            dh.a_2.a_3 image) throws Exception {
        return wi.e_2.G(qk_2.a(image, cancelable, doneCount, totalCount, weight, progressCallback)).T(ci.a_2.h);
    }

    public static void notifyProductInfosSucceed(GetProductInfosWithGuidsCallback callback, List productInfos)
            throws Exception {
        Wg.q_2.c("SkuHandler", "[getProductInfosWithGuids] succeed. size=" + productInfos.size());
        callback.onComplete(productInfos);
    }

    /**
     * The second map wins on a shared key: {A:1} and {A:2, B:3} merge to {A:2, B:3}. Because the
     * result is a ConcurrentHashMap, a null key or value throws NullPointerException.
     */
    public static Map mergeMaps(Map first, Map second) throws Exception {
        Map merged = new ConcurrentHashMap<>();
        merged.putAll(first);
        merged.putAll(second);
        return merged;
    }

    /**
     * A throwable of type internal.e_2 only produces a "canceled" message and never reaches the
     * callback. Other failures go to onFailure after passing through internal.c_2.b.
     */
    public static void notifySyncByEffectFailed(SyncServerCallback callback, Throwable t) throws Exception {
        if (t instanceof com.renvivel.perfectlib.internal.e_2) {
            Wg.q_2.d("SkuHandler", "[syncServerByEffect] canceled", t);
            return;
        }
        Wg.q_2.f("SkuHandler", "[syncServerByEffect] failed", t);
        callback.onFailure(com.renvivel.perfectlib.internal.c_2.b(t));
    }

    /**
     * Turns a background tree result into a pending pair of the type index and its current ids,
     * after the cancelable's f runs.
     */
    public static Pair pairBackgroundIds(com.renvivel.perfectlib.internal.a_2 cancelable, String type,
            Wg.s_2 result) throws Exception {
        cancelable.f();
        return Pair.create(bi.a_2.a(type), (Set) result.c);
    }

    public static wi.f_2 mapSkuSetGuids(List guids, Map mappings) throws Exception {
        return wi.e_2.H(guids).z(Mi_2.a(mappings)).L(Ni_2.a(mappings));
    }

    public static void notifySkuInfosFailed(GetSkuInfosWithGuidsCallback callback, Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "[getSkuInfosWithGuids] failed.", t);
        callback.onComplete(Collections.emptyList());
    }

    public static void clearSyncServerCancelableOnError(SkuHandler handler,
            com.renvivel.perfectlib.internal.a_2 cancelable) throws Exception {
        handler.lastCancelable.compareAndSet(cancelable, null);
    }

    /**
     * Unlike parseSkuTreeForSync, this ignores digests and stored times. No ids are retired, and
     * every SKU id on the server is queued under the type index.
     */
    public static Pair parseSkuTreeForList(com.renvivel.perfectlib.internal.a_2 cancelable, String type,
            com.renvivel.common.network.w_2.c_2 response) throws Exception {
        cancelable.f();
        Kh.f_2 tree = (Kh.f_2) response.b();
        Wg.q_2.c("SkuHandler",
                "[getListBySyncServerProtocol] Get sku tree returned with response. type=" + type + ", responseCode="
                + response.a());
        List skus = tree.b();
        Wg.q_2.c("SkuHandler", "[getListBySyncServerProtocol] Get sku tree returned skus.size()=" + skus.size());
        Set toBeAdded = ji.c_2.q(skus).v(kk_2.b()).u();
        Wg.q_2.c("SkuHandler", "[getListBySyncServerProtocol] toBeAddedSkuIds.size()=" + toBeAdded.size());
        return Pair.create(bi.a_2.a(type), toBeAdded);
    }

    public static wi.f_2 filterAvailableSkuSets(List guidPairs, Map errors, DownloadSkuSetsCallback callback,
            AtomicInteger doneCount, int total, ConcurrentHashMap skuSetMap) throws Exception {
        return wi.e_2.H(guidPairs).z(Ii_2.a(skuSetMap, errors, callback, doneCount, total)).L(Ji_2.a(skuSetMap));
    }

    public static void notifySkuInfosSucceed(GetSkuInfosWithGuidsCallback callback, List skuInfos) throws Exception {
        Wg.q_2.c("SkuHandler", "[getSkuInfosWithGuids] succeed. size=" + skuInfos.size());
        callback.onComplete(skuInfos);
    }

    /**
     * With mapping on, Uh_2 resolves the GUIDs and Vh_2 expands the result over productGuids. With
     * mapping off, each GUID goes straight through Wh_2 with no lookup.
     */
    public static wi.e_2<Pair<String, String>> mapProductGuidsToIds(List<String> productGuids,
            boolean mappingEnabled) {
        if (mappingEnabled) {
            return wi.h_2.u(Uh_2.a(productGuids)).E(Ti.a_2.b()).H().B(Vh_2.a(productGuids));
        }
        return wi.e_2.H(productGuids).L(Wh_2.a());
    }

    public static void logProductMaskNeedToUpdate(Boolean needToUpdate) throws Exception {
        Wg.q_2.c("SkuHandler", "[checkNeedToUpdate] product mask needToUpdate=" + needToUpdate);
    }

    @Keep
    public static wi.a_2 clearAllCompletable() {
        return CacheCleaner.k(com.renvivel.perfectlib.hc.database.ymk.tornelin.a_2.b_2.SKU).v(qi_2.a())
                .f(wi.a_2.t(ri_2.a()));
    }

    public static Pair parseSkuTreeForSync(com.renvivel.perfectlib.internal.a_2 cancelable, String messageDigest,
            String type, Map messageDigests, com.renvivel.common.network.w_2.c_2 response) throws Exception {
        cancelable.f();
        Kh.f_2 tree = (Kh.f_2) response.b();
        String newMessageDigest = tree.a();
        // The same digest as the stored one returns index 0 with an empty list. The pending-map
        // steps skip that pair, and messageDigests and the stored rows stay untouched.
        if (Objects.equals(messageDigest, newMessageDigest)) {
            Wg.q_2.c("SkuHandler",
                    "[syncServerByProtocol] Get sku tree returned with the same message digest. type=" + type);
            return Pair.create(0, Collections.emptyList());
        }
        Wg.q_2.c("SkuHandler",
                "[syncServerByProtocol] Get sku tree returned with response. type=" + type + ", responseCode="
                + response.a());
        List skus = tree.b();
        Wg.q_2.c("SkuHandler", "[syncServerByProtocol] Get sku tree returned skus.size()=" + skus.size());
        // The new digest is only put in the shared map here. Handing the map on is done by a later
        // step.
        messageDigests.put(type, newMessageDigest);
        Map<String, Long> lastModifiedMap = xh.b_2.l(YMKDatabase.b(), type, false);
        ji.g_2 currentIds = ji.c_2.q(skus).v(Uk_2.b()).u();
        List retiredIds = ji.c_2.q(lastModifiedMap.keySet()).n(Vk_2.a(currentIds)).t();
        // Retired SKU ids are removed from storage right away, before any download runs.
        xh.c_2.d(YMKDatabase.c(), retiredIds);
        Set toBeDownloaded = ji.c_2.q(skus).n(Wk_2.a(lastModifiedMap)).v(Xk_2.b()).u();
        Wg.q_2.c("SkuHandler",
                "[syncServerByProtocol] retiredIdList.size()=" + retiredIds.size() + ", toBeDownloadedSkuIds.size()="
                + toBeDownloaded.size());
        return Pair.create(bi.a_2.a(type), toBeDownloaded);
    }

    /**
     * totalCount is set here from the sizes of both pending maps, before any metadata is queried,
     * so later progress steps divide by a fixed total.
     */
    public static wi.f_2 queryPendingMetadataForList(AtomicInteger totalCount, ji.l_2 pendingBackgrounds,
            ji.l_2 pendingMakeups) throws Exception {
        totalCount.set(pendingBackgrounds.size() + pendingMakeups.size());
        return wi.e_2.H(pendingBackgrounds.keySet()).B(ek_2.a(pendingBackgrounds))
                .N(wi.e_2.H(pendingMakeups.keySet()).B(fk_2.a(pendingMakeups)));
    }

    public static void notifySkuSetInfosFailed(GetSkuSetInfosWithGuidsCallback callback, Throwable t)
            throws Exception {
        Wg.q_2.f("SkuHandler", "[getSkuSetInfosWithGuids] failed.", t);
        callback.onComplete(Collections.emptyList());
    }

    public static wi.f_2 queryBackgroundMetadataForList(ji.l_2 pendingMap, Integer type) throws Exception {
        Collection guids = pendingMap.get(type);
        Wg.q_2.c("SkuHandler", "[getListBySyncServerProtocol] Query background metadata. guids=" + guids);
        return m1_2.H(guids);
    }

    public static void logSkuTreeNeedToUpdate(String featureType, Boolean needToUpdate) throws Exception {
        Wg.q_2.c("SkuHandler", "[checkSkuTreeNeedToUpdate] " + featureType + " needToUpdate=" + needToUpdate);
    }

    /**
     * Translates the background tree result into a pending pair. A 304 becomes index 0 with an
     * empty list, which putPendingBackgroundForSync skips. Any other code stores the tree's digest
     * under the type and queues its ids.
     */
    public static Pair handleBackgroundSyncResult(com.renvivel.perfectlib.internal.a_2 cancelable, String type,
            Map messageDigests, Wg.s_2 result) throws Exception {
        cancelable.f();
        Integer typeIndex;
        Object ids;
        if (((Integer) result.a).intValue() == 304) {
            Wg.q_2.c("SkuHandler", "[syncServerByProtocol] Get sku tree returned with HTTP status code 304. type="
                    + type);
            typeIndex = 0;
            ids = Collections.emptyList();
        } else {
            messageDigests.put(type, (String) result.b);
            typeIndex = bi.a_2.a(type);
            ids = (Set) result.c;
        }
        return Pair.create(typeIndex, ids);
    }

    /**
     * Same as queryPendingMetadataForList, except that progress is also posted through Mk_2 once
     * totalCount is set.
     */
    public static wi.f_2 queryPendingMetadataForSync(AtomicInteger totalCount, ji.l_2 pendingBackgrounds,
            ji.l_2 pendingMakeups, com.renvivel.common.network.t_2 progressCallback) throws Exception {
        totalCount.set(pendingBackgrounds.size() + pendingMakeups.size());
        Jg.a_2.e(Mk_2.a(progressCallback));
        return wi.e_2.H(pendingBackgrounds.keySet()).B(Nk_2.a(pendingBackgrounds))
                .N(wi.e_2.H(pendingMakeups.keySet()).B(Ok_2.a(pendingMakeups)));
    }

    public static void notifySkuSetInfosSucceed(GetSkuSetInfosWithGuidsCallback callback, List skuSetInfos)
            throws Exception {
        Wg.q_2.c("SkuHandler", "[getSkuSetInfosWithGuids] succeed. size=" + skuSetInfos.size());
        callback.onComplete(skuSetInfos);
    }

    /**
     * Splits the GUIDs by whether the background tree result lists them, queries each group
     * separately, and combines both maps through Ij_2. An empty group gets an empty HashMap
     * instead of a query, so when every GUID is a background, m1_2.U is never called.
     */
    public static wi.h_2 queryTemplatesByCache(List guids, Wg.s_2 backgroundResult) throws Exception {
        Set<String> backgroundIds = new HashSet<>();
        Set<String> otherIds = new HashSet<>();
        for (String guid : (List<String>) guids) {
            if (((Set) backgroundResult.c).contains(guid)) {
                backgroundIds.add(guid);
                continue;
            }
            otherIds.add(guid);
        }
        return wi.h_2.J(otherIds.isEmpty() ? wi.h_2.y(new HashMap<>()) : m1_2.U(otherIds, 0),
                backgroundIds.isEmpty() ? wi.h_2.y(new HashMap<>()) : m1_2.P0(backgroundIds), Ij_2.b());
    }

    public static void logDownloadSkuSetsFailed(Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "[downloadSkuSets] failed.", t);
    }

    public static Pair createGuidPairForSync(String guid) throws Exception {
        return Pair.create(guid, Oh.a_2.x(guid));
    }

    public static wi.f_2 queryMakeupMetadataForList(ji.l_2 pendingMap, Integer type) throws Exception {
        Collection guids = pendingMap.get(type);
        Wg.q_2.c("SkuHandler", "[getListBySyncServerProtocol] Query makeup metadata. guids=" + guids);
        return m1_2.M0(guids, type);
    }

    public static void notifySkuSetListFailed(GetSkuSetListCallback callback, Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "[getSkuSetListByEffect] failed.", t);
        callback.onFailure(t);
    }

    /**
     * A null or empty product list triggers a second lookup through Qj_2 for the effect. A
     * non-empty list is returned unchanged.
     */
    public static wi.j_2 fallbackToEffectProducts(PerfectEffect effect, List products) throws Exception {
        if (products != null && !products.isEmpty()) {
            return wi.h_2.y(products);
        }
        return wi.h_2.u(Qj_2.a(effect));
    }

    public static void putPendingBackgroundForList(ji.l_2 pendingMap, Pair pair) throws Exception {
        if (((Integer) pair.first).intValue() > 0) {
            pendingMap.l((Integer) pair.first, (Iterable) pair.second);
        }
    }

    /**
     * Same split as queryTemplatesByCache, returned as (backgrounds, others) without any query.
     * Duplicate GUIDs collapse inside the sets.
     */
    public static Pair splitCachedIds(List guids, Wg.s_2 backgroundResult) throws Exception {
        Set backgroundIds = new HashSet<>();
        Set otherIds = new HashSet<>();
        for (String guid : (List<String>) guids) {
            if (((Set) backgroundResult.c).contains(guid)) {
                backgroundIds.add(guid);
                continue;
            }
            otherIds.add(guid);
        }
        return Pair.create(backgroundIds, otherIds);
    }

    public static wi.f_2 queryTemplatesForPair(boolean mappingEnabled, Pair pair) throws Exception {
        String guid = (String) pair.first;
        return com.renvivel.perfectlib.ph.template.B_2.d_2.e(Collections.singletonList((String) pair.second))
                .t(Di.a_2.h()).E(Oi_2.a(mappingEnabled, guid)).C(Di.a_2.h());
    }

    public static void notifySkuSetListSucceed(GetSkuSetListCallback callback, List skuSetInfos) throws Exception {
        Wg.q_2.c("SkuHandler", "[getSkuSetListByEffect] succeed. size=" + skuSetInfos.size());
        callback.onSuccess(skuSetInfos);
    }

    public static wi.j_2 downloadComponentAsyncForList(com.renvivel.perfectlib.internal.a_2 cancelable,
            Oh_2.a_2 component) throws Exception {
        return wi.h_2.u(Wj_2.a(cancelable, component)).E(ci.a_2.h);
    }

    public static boolean isImageComponent(Oh_2.a_2 component) throws Exception {
        return component.c() == Oh_2.b_2.IMAGE;
    }

    /**
     * Returns null before init and after release, so callers such as cancelOnReleased must check
     * the result.
     */
    public static SkuHandler getInstance() {
        synchronized (lock) {
            return instance;
        }
    }

    public static Pair pairWithMapped(Map map, String guid) throws Exception {
        return new Pair<>(guid, (String) map.get(guid));
    }

    /**
     * Uses the entries from SkuSetInfo.f and falls back to SkuSetInfo.c only when f gives none.
     */
    public static wi.f_2 createSkuSetInfos(boolean mappingEnabled,
            com.renvivel.perfectlib.ph.database.ymk.skuset.a_2 skuSet) throws Exception {
        List<Pair<String, List<SkuSetItemInfo>>> items = SkuSetInfo.f(skuSet, mappingEnabled);
        return wi.e_2.H(items.isEmpty() ? SkuSetInfo.c(skuSet, mappingEnabled) : items).z(Mj_2.a())
                .L(Nj_2.a(skuSet));
    }

    public static void notifySyncSkuListByEffectSucceed(SyncServerCallback callback) throws Exception {
        Wg.q_2.c("SkuHandler", "[syncSkuListByEffect] end");
        callback.onSuccess();
    }

    /**
     * Returns true at once when an earlier check already found an update. The product mask is
     * queried through ah_2.c() only when the answer so far is false.
     */
    public static wi.j_2 checkProductMaskIfNeeded(Boolean needToUpdate) throws Exception {
        if (needToUpdate) {
            return wi.h_2.y(Boolean.TRUE);
        }
        return ah_2.c().m(il_2.a());
    }

    public static Pair pairResults(Map results, Map errors) throws Exception {
        return Pair.create(results, errors);
    }

    /**
     * Requests the background tree with the digest stored for the BACKGROUND type and parses the
     * response through Hk_2. The sync path, the list path and queryBackgroundCache all use it.
     */
    public static wi.h_2<Wg.s_2<Integer, String, Set<String>>> getBackgroundTree() {
        String type = bi.a_2.BACKGROUND.toString();
        String messageDigest = fh.d_2.a(type);
        return new Qh.s_2(type, "44.0", messageDigest).c().z(Hk_2.a(type));
    }

    public static void notifySyncSkuListByEffectFailed(SyncServerCallback callback, Throwable t) throws Exception {
        if (t instanceof com.renvivel.perfectlib.internal.e_2) {
            Wg.q_2.d("SkuHandler", "[syncSkuListByEffect] canceled", t);
            return;
        }
        Wg.q_2.f("SkuHandler", "[syncSkuListByEffect] failed", t);
        callback.onFailure(com.renvivel.perfectlib.internal.c_2.b(t));
    }

    public static wi.m_2 refreshEffectItems(PerfectEffect effect, com.renvivel.perfectlib.internal.a_2 cancelable)
            throws Exception {
        if (Mh.p_2.h() && Mh.p_2.d(effect.beautyMode)) {
            return Oh.a_2.d(cancelable, false);
        }
        return wi.a_2.k();
    }

    public static hi.d_2 onProductInfoFailed(Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "getProductInfosWithGuids failed", t);
        return hi.d_2.a();
    }

    /**
     * Initialize SkuHandler class. The function should be called before using this class functions.
     */
    @Keep
    public static void init(Configuration.ImageSource imageSource) {
        Wg.q_2.c("SkuHandler", "[init] start");
        // Double-checked creation. The unlocked check avoids taking lock once an instance exists,
        // and the second check under lock stops two racing callers from both creating one. A
        // repeat call keeps the first instance and ignores the new imageSource.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SkuHandler(imageSource);
                }
            }
        }
        Wg.q_2.c("SkuHandler", "[init] end");
    }

    public static Pair onDownloadProductsFailed(Map results, Map errors, Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "[downloadProductsByProtocol] failed.", t);
        return Pair.create(results, errors);
    }

    public static wi.h_2<Boolean> checkSkuTreesNeedToUpdate(Iterable<String> featureTypes) {
        return wi.e_2.H(featureTypes).T(Ti.a_2.b()).E(mm_2.a()).t(Boolean.TRUE).m(xm_2.a());
    }

    public static void notifyMappingUpdated(UpdateMappingFromServerCallback callback) throws Exception {
        Wg.q_2.c("SkuHandler", "product mapping updated.");
        callback.onSuccess();
    }

    /**
     * Clears all SKU data through clearAllCompletable only when ci.d_2.g() is true, the same flag
     * checkNeedToUpdateInternal reports as a language change.
     */
    public static wi.m_2 clearIfLanguageChanged(com.renvivel.perfectlib.internal.a_2 cancelable) throws Exception {
        cancelable.f();
        if (ci.d_2.g()) {
            return clearAllCompletable();
        }
        return wi.a_2.k();
    }

    public static String clearProductCache(String guid) throws Exception {
        CacheCleaner.j(guid, true);
        return guid;
    }

    /**
     * Expects skuSetMap to hold an entry for the pair's id. A missing entry throws
     * NullPointerException and fails the chain.
     */
    public static Pair pairSkuSetEntry(ConcurrentHashMap skuSetMap, Pair pair) throws Exception {
        String guid = (String) pair.first;
        Ih.b_2.c_2 skuSetEntry = (Ih.b_2.c_2) skuSetMap.get((String) pair.second);
        Objects.requireNonNull(skuSetEntry);
        return Pair.create(guid, skuSetEntry);
    }

    /**
     * Returns true at once when an earlier check found an update. Otherwise only this effect's
     * feature type is checked against the product mask.
     */
    public static wi.j_2 checkEffectProductMaskIfNeeded(PerfectEffect effect, Boolean needToUpdate) throws Exception {
        if (needToUpdate) {
            return wi.h_2.y(Boolean.TRUE);
        }
        String featureType = effect.beautyMode.getFeatureType().toString();
        return ah_2.d(Collections.singletonList(featureType)).m(cl_2.a(featureType));
    }

    public static void notifyMappingUpdateFailed(UpdateMappingFromServerCallback callback, Throwable t)
            throws Exception {
        Wg.q_2.f("SkuHandler", "product mapping update failed.", t);
        callback.onFailure(com.renvivel.perfectlib.internal.c_2.b(t));
    }

    public static void clearMappingCache() {
        fh.d_2.b();
        SQLiteDatabase database = YMKDatabase.c();
        bh.b_2.l(database, ti_2.a(database));
        nh.c_2.e().k();
    }

    public static wi.a_2 clearAllCompletableFrom(com.renvivel.perfectlib.internal.a_2 cancelable) {
        return wi.a_2.m(lk_2.a(cancelable)).x(Ti.a_2.b()).o(wk_2.a());
    }

    public static SkuSetInfo createSkuSetInfoFromPair(com.renvivel.perfectlib.ph.database.ymk.skuset.a_2 skuSet,
            Pair pair) throws Exception {
        return new SkuSetInfo(skuSet, (String) pair.first, (List) pair.second);
    }

    public static wi.j_2 checkEffectSkuTree(PerfectEffect effect, String featureType) throws Exception {
        Wg.q_2.c("SkuHandler", "[checkNeedToUpdateByEffect] query status. effect=" + effect);
        return checkSkuTreesNeedToUpdate(Collections.singleton(featureType));
    }

    public static void saveListStatus(SkuHandler handler, PerfectEffect effect, AtomicReference statusReference)
            throws Exception {
        handler.listStatusByEffect.put(effect, (ListStatus) statusReference.get());
    }

    public static void completeProgress(com.renvivel.common.network.t_2 progressCallback) {
        progressCallback.a(1.0);
    }

    public static wi.f_2 queryProductsByGuids(List guids) throws Exception {
        return new Qh.F_2(guids).c().z(dj_2.a()).H().q(Di.a_2.h());
    }

    /**
     * Collects the server metadata for the requested SKUs and parses it into template data.
     */
    public static hi.d_2 parseDownloadedMetadata(SkuHandler handler, com.renvivel.perfectlib.internal.a_2 cancelable,
            List skuGuids, Map skuToOriginalGuid, Map errors, AtomicInteger doneCount,
            com.renvivel.common.network.t_2 progressCallback, int total, Map skuMetadataMap) throws Exception {
        cancelable.f();
        ji.e_2.a_2 builder = ji.e_2.v();
        boolean hasMissing = false;
        for (String skuGuid : (List<String>) skuGuids) {
            xh.w_2 skuMetadata = (xh.w_2) skuMetadataMap.get(skuGuid);
            // A requested SKU with no metadata is recorded as SkuNotFoundException under the
            // caller's original GUID and counted as done, so progress can still reach the total.
            // requireNonNull means every requested SKU GUID must have an original GUID in
            // skuToOriginalGuid.
            if (skuMetadata == null) {
                String originalGuid = (String) skuToOriginalGuid.get(skuGuid);
                Objects.requireNonNull(originalGuid);
                Wg.q_2.e("SkuHandler", "No SKU metadata. original GUID=" + originalGuid + ", SKU GUID=" + skuGuid);
                errors.put(originalGuid, new SkuNotFoundException("Can't find original GUID=" + originalGuid
                        + ", SKU GUID=" + skuGuid));
                doneCount.incrementAndGet();
                hasMissing = true;
                continue;
            }
            builder.g(skuMetadata);
        }
        // One progress report covers all the missing SKUs of the batch.
        if (hasMissing) {
            Jg.a_2.e(Gj.a(progressCallback, doneCount, total));
        }
        List skuMetadataList = builder.j();
        // With nothing left to parse, an empty optional is returned instead of parsing an empty
        // list.
        if (skuMetadataList.isEmpty()) {
            return hi.d_2.a();
        }
        // A parse failure is swallowed into an empty optional. The SKUs in that list get no error
        // entry and no doneCount increment from this method.
        try {
            return hi.d_2.e(Oh_2.b(skuMetadataList, handler.imageSource));
        } catch (Throwable t) {
            Wg.q_2.f("SkuHandler",
                    "Parse template from metadata failed. skuIds="
                    + String.valueOf(ji.c_2.q(skuMetadataList).v(Hj_2.b())), t);
            return hi.d_2.a();
        }
    }

    public static wi.j_2 fallbackToSkuSetsByEffect(PerfectEffect effect, List skuSets) throws Exception {
        if (skuSets.isEmpty()) {
            return com.renvivel.perfectlib.ph.template.B_2.d_2.d(effect.beautyMode.getFeatureType().toString());
        }
        return wi.h_2.y(skuSets);
    }

    public static void clearSyncServerCancelableOnDispose(SkuHandler handler,
            com.renvivel.perfectlib.internal.a_2 cancelable) throws Exception {
        handler.lastCancelable.compareAndSet(cancelable, null);
    }

    public static void reportNoComponentProgress(com.renvivel.common.network.t_2 progressCallback,
            AtomicInteger doneCount, int total) {
        progressCallback.a((double) doneCount.get() / total);
    }

    public static wi.f_2 queryBackgroundMetadataForSync(ji.l_2 pendingMap, Integer type) throws Exception {
        Collection guids = pendingMap.get(type);
        Wg.q_2.c("SkuHandler", "[syncServerByProtocol] Query background metadata. guids=" + guids);
        return m1_2.H(guids);
    }

    public static hi.d_2 createProductInfoForPair(SkuHandler handler, boolean mappingEnabled, Pair pair)
            throws Exception {
        hi.d_2<xh.a_2> metadata = xh.b_2.o(YMKDatabase.b(), (String) pair.second);
        boolean fromSkuTable;
        // Falls back from xh.b_2 to xh.A_2 when the product is not found. fromSkuTable records
        // which source answered: products from xh.A_2 take their SKUs from createSkuInfosFromDb,
        // while the others go through createProductInfo.
        if (!metadata.d()) {
            metadata = xh.A_2.a(YMKDatabase.b(), (String) pair.second);
            fromSkuTable = true;
        } else {
            fromSkuTable = false;
        }
        if (metadata.d()) {
            xh.a_2 product = metadata.c();
            BeautyMode mode = com.renvivel.perfectlib.ph.template.a_2.e(product.i());
            String guid = (String) pair.first;
            ProductInfo info;
            if (!fromSkuTable) {
                info = handler.createProductInfo(mode, guid, product, mappingEnabled);
            } else {
                info = new ProductInfo(mode, guid, product, handler.imageSource);
                info.a(createSkuInfosFromDb(info, mappingEnabled));
            }
            // A product is returned only if it has at least one SKU, or if it is a background with
            // a non-empty GUID. Any other product gives an empty optional.
            if (!info.getSkus().isEmpty() || info.b == BeautyMode.BACKGROUND && !TextUtils.isEmpty(info.e)) {
                return hi.d_2.e(info);
            }
        }
        return hi.d_2.a();
    }

    public static wi.j_2 transformListByEffect(SkuHandler handler, PerfectEffect effect, boolean mappingEnabled,
            AtomicReference statusReference, wi.h_2 source) {
        return source.z(Kj_2.a(handler, effect, mappingEnabled, statusReference));
    }

    /**
     * For each SKU served by the downloaded component, counts it as done and queues a task built
     * by Bj_2 with results, the original GUID, the mode and the metadata. The ProductInfo is not
     * put into results here. One progress report follows when at least one SKU was covered.
     */
    public static void onComponentDownloaded(SkuHandler handler, com.renvivel.perfectlib.internal.a_2 cancelable,
            Oh_2 templateData, Oh_2.a_2 component, Map skuToOriginalGuid, AtomicInteger doneCount, Queue pendingTasks,
            Map results, boolean mappingEnabled, com.renvivel.common.network.t_2 progressCallback, int total)
            throws Exception {
        cancelable.f();
        List<String> skuGuids = templateData.e(component);
        for (String skuGuid : skuGuids) {
            xh.w_2 skuMetadata = templateData.h(skuGuid);
            BeautyMode mode = com.renvivel.perfectlib.ph.template.a_2.e(skuMetadata.type);
            String originalGuid = (String) skuToOriginalGuid.get(skuGuid);
            Objects.requireNonNull(originalGuid);
            Wg.q_2.c("SkuHandler",
                    "Download SKU success cause by " + component.b() + ". original GUID=" + originalGuid
                    + ", SKU GUID=" + skuGuid);
            doneCount.incrementAndGet();
            pendingTasks.add(Bj_2.a(handler, results, originalGuid, mode, skuMetadata, mappingEnabled));
        }
        if (!skuGuids.isEmpty()) {
            Jg.a_2.e(Cj_2.a(progressCallback, doneCount, total));
        }
    }

    public static wi.j_2 downloadComponentAsyncForSync(com.renvivel.perfectlib.internal.a_2 cancelable,
            Oh_2.a_2 component) throws Exception {
        return wi.h_2.u(Ek_2.a(cancelable, component)).E(ci.a_2.h);
    }

    public static File downloadImageFile(dh.a_2.a_3 image, com.renvivel.perfectlib.internal.a_2 cancelable,
            AtomicInteger doneCount, AtomicInteger totalCount, double weight,
            com.renvivel.common.network.t_2 progressCallback) throws Exception {
        return (File) Pg.c_2.d(dh.a_2.d(Collections.singleton(image), com.renvivel.common.network.s_2.c_2.LOW,
                cancelable).w(rk_2.a(image)).L(sk_2.a())
                .x(tk_2.a(image, doneCount, totalCount, weight, progressCallback)).W());
    }

    public static wi.j_2 downloadComponentForProducts(SkuHandler handler,
            com.renvivel.perfectlib.internal.a_2 cancelable, Oh_2 templateData, Map skuToOriginalGuid,
            AtomicInteger doneCount, Queue pendingTasks, Map results, boolean mappingEnabled,
            com.renvivel.common.network.t_2 progressCallback, int total, Map errors, Oh_2.a_2 component)
            throws Exception {
        return wi.h_2.u(xj_2.a(cancelable, component)).E(ci.a_2.h)
                .m(yj_2.a(handler, cancelable, templateData, component, skuToOriginalGuid, doneCount, pendingTasks,
                        results, mappingEnabled, progressCallback, total))
                .C(zj_2.a(cancelable, component, templateData, skuToOriginalGuid, doneCount, errors, progressCallback,
                        total));
    }

    public static void onSyncByEffectFailed(SkuHandler handler, com.renvivel.perfectlib.internal.a_2 cancelable,
            Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "[syncServerByEffectImpl] failed", t);
        handler.lastCancelable.compareAndSet(cancelable, null);
    }

    public static void logListComponentDownloaded(Oh_2.a_2 component) throws Exception {
        Wg.q_2.c("SkuHandler", "[getListBySyncServerProtocol] Download success " + component.b() + " component="
                + component.a());
    }

    /**
     * Returns true at once when an earlier check found an update. When Mh.p_2.h() is false, the
     * makeup check is skipped and the answer is false.
     */
    public static wi.j_2 checkMakeupNeedToUpdateIfNeeded(Boolean needToUpdate) throws Exception {
        if (needToUpdate) {
            return wi.h_2.y(Boolean.TRUE);
        }
        if (!Mh.p_2.h()) {
            return wi.h_2.y(Boolean.FALSE);
        }
        return Oh.a_2.f().s(jl_2.a()).q(kl_2.a()).z(ll_2.a()).U(1L).X().z(ml_2.a()).m(nl_2.a());
    }

    /**
     * Compares the stored and server digests with Objects.equals. Two nulls count as unchanged,
     * and a stored null against a real digest counts as modified.
     */
    public static Boolean isSkuTreeModified(String featureType, String messageDigest,
            com.renvivel.common.network.w_2.c_2 response) throws Exception {
        Kh.f_2 tree = (Kh.f_2) response.b();
        String newMessageDigest = tree.a();
        Wg.q_2.c("SkuHandler",
                "[checkSkuTreeNeedToUpdate] featureType=" + featureType + ", messageDigest=" + messageDigest
                + ", newMessageDigest=" + newMessageDigest);
        return !Objects.equals(messageDigest, newMessageDigest);
    }

    public static wi.j_2 downloadSkuSet(SkuHandler handler, com.renvivel.perfectlib.internal.a_2 cancelable,
            String skuGuid) throws Exception {
        return m1_2.S(skuGuid, DownloadCacheStrategy.UPDATE_FIRST, handler.imageSource, cancelable,
                com.renvivel.common.network.s_2.c_2.LOW, false, null);
    }

    public static void putDownloadedProduct(SkuHandler handler, Map results, String originalGuid, BeautyMode mode,
            xh.w_2 skuMetadata, boolean mappingEnabled) {
        results.put(originalGuid, handler.createProductInfo(mode, originalGuid, skuMetadata.a(), mappingEnabled));
    }

    public static void logListComponentFailed(Oh_2.a_2 component, Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "[getListBySyncServerProtocol] Download failed " + component.b() + " component="
                + component.a(), t);
    }

    public static void logClearAllEnded() throws Exception {
        Wg.q_2.c("SkuHandler", "clearAll ended.");
    }

    public static Iterable unwrapOptional(Mh.m_2 optional) throws Exception {
        if (optional.a()) {
            return (Iterable) optional.b();
        }
        return Collections.emptyList();
    }

    /**
     * SKUs that need no component download are finished right away: each is counted as done and
     * queued through qj_2. The rest wait on the template's component list j. An empty optional,
     * from a failed or empty parse, gives an empty list and no further steps.
     */
    public static wi.j_2 processParsedTemplates(SkuHandler handler, com.renvivel.perfectlib.internal.a_2 cancelable,
            Map skuToOriginalGuid, AtomicInteger doneCount, Queue pendingTasks, Map results, boolean mappingEnabled,
            com.renvivel.common.network.t_2 progressCallback, int total, Map errors, List skuGuids,
            hi.d_2 parsed) throws Exception {
        if (parsed.d()) {
            Oh_2 templateData = (Oh_2) parsed.c();
            cancelable.f();
            List skuIdsWithoutComponent = templateData.d();
            for (String skuGuid : (List<String>) skuIdsWithoutComponent) {
                xh.w_2 skuMetadata = templateData.h(skuGuid);
                BeautyMode mode = com.renvivel.perfectlib.ph.template.a_2.e(skuMetadata.type);
                String originalGuid = (String) skuToOriginalGuid.get(skuGuid);
                Objects.requireNonNull(originalGuid);
                Wg.q_2.c("SkuHandler", "SKU no needs to download IDC. original GUID=" + originalGuid + ", SKU GUID="
                        + skuGuid);
                doneCount.incrementAndGet();
                pendingTasks.add(qj_2.a(handler, results, originalGuid, mode, skuMetadata, mappingEnabled));
            }
            if (!skuIdsWithoutComponent.isEmpty()) {
                Jg.a_2.e(rj_2.a(progressCallback, doneCount, total));
                Wg.q_2.c("SkuHandler", "SkuIdsWithoutDownloadComponent=" + skuIdsWithoutComponent);
            }
            return wi.e_2.H(templateData.j)
                    .E(tj_2.a(handler, cancelable, templateData, skuToOriginalGuid, doneCount, pendingTasks, results,
                            mappingEnabled, progressCallback, total, errors)).X()
                    .m(uj_2.a(cancelable, templateData, pendingTasks))
                    .C(vj_2.a(skuGuids, doneCount, errors, progressCallback, total));
        }
        return wi.h_2.y(Collections.emptyList());
    }

    /**
     * With mapping on, a product with no mapping is skipped silently. The map is keyed by the
     * stored product id, while the ProductInfo carries the mapped GUID.
     */
    public static void putProductInfoForSku(SkuHandler handler, boolean mappingEnabled, Map mappings,
            HashMap productInfos, xh.a_2 product) throws Exception {
        BeautyMode mode = BeautyMode.valueOfSkuFeatureType(product.i());
        PerfectEffect effect = PerfectEffect.of(mode, ItemSubType.f(mode, product.b()));
        String guid;
        if (mappingEnabled) {
            guid = (String) mappings.get(product.h());
            if (guid == null) {
                return;
            }
        } else {
            guid = product.h();
        }
        productInfos.put(product.h(), new ProductInfo(effect, guid, product, handler.imageSource));
    }

    public static void notifyNeedToUpdate(CheckNeedToUpdateCallback callback, Boolean needToUpdate) throws Exception {
        Wg.q_2.c("SkuHandler", "[checkNeedToUpdate] succeed. needUpdate=" + needToUpdate);
        callback.onSuccess(needToUpdate);
    }

    public static void reportInitialProgress(com.renvivel.common.network.t_2 progressCallback,
            AtomicInteger doneCount, int total) {
        progressCallback.a((double) doneCount.get() / total);
    }

    public static String getItemSkuGuid(Ih.b_2.a_2 item) throws Exception {
        return item.skuGuid;
    }

    /**
     * When a stored copy of the set is at least as new as the server's, each item's SKU goes
     * through Di_2 without fetching the set again. Otherwise the set is fetched through m1_2.V
     * with UPDATE_FIRST at LOW priority. On either path, Ei_2 handles success and Fi_2 handles
     * errors for this GUID.
     */
    public static wi.j_2 downloadSkuSetForGuid(SkuHandler handler, com.renvivel.perfectlib.internal.a_2 cancelable,
            boolean mappingEnabled, Map errors, Map results, DownloadSkuSetsCallback callback,
            AtomicInteger doneCount, int total, Pair pair) throws Exception {
        String guid = (String) pair.first;
        Ih.b_2.c_2 skuSetEntry = (Ih.b_2.c_2) pair.second;
        String skuSetId = skuSetEntry.skuSetId;
        hi.d_2<com.renvivel.perfectlib.ph.database.ymk.skuset.a_2> stored = com.renvivel.perfectlib.ph.template.B_2.d_2.p(skuSetId);
        return (stored.d() && skuSetEntry.lastModified <= stored.c().d()
                ? wi.e_2.H(skuSetEntry.a()).L(Ci_2.a()).E(Di_2.a(handler, cancelable)).X()
                : m1_2.V(Collections.singletonList(skuSetId), DownloadCacheStrategy.UPDATE_FIRST, handler.imageSource,
                cancelable, com.renvivel.common.network.s_2.c_2.LOW, false))
                .m(Ei_2.a(skuSetId, mappingEnabled, errors, guid, results, callback, doneCount, total))
                .C(Fi_2.a(guid, errors, callback, doneCount, total));
    }

    /**
     * x() on the template data runs before the queued tasks are handed to Lg.c_2.a, so those tasks
     * come after it.
     */
    public static void commitTemplateDataAndQueue(com.renvivel.perfectlib.internal.a_2 cancelable,
            Oh_2 templateData, Queue pendingTasks) throws Exception {
        cancelable.f();
        templateData.x();
        Lg.c_2.a(pendingTasks);
    }

    public static void notifyCheckFailed(CheckNeedToUpdateCallback callback, Throwable t) throws Exception {
        Wg.q_2.f("SkuHandler", "[checkNeedToUpdate] failed.", t);
        callback.onFailure(com.renvivel.perfectlib.internal.c_2.b(t));
    }

    public static void logSyncComponentDownloaded(Oh_2.a_2 component) throws Exception {
        Wg.q_2.c("SkuHandler", "[syncServerByProtocol] Download success " + component.b() + " component="
                + component.a());
    }

    /**
     * Stop tasks scheduled for resource allocation and release all allocated resources by SkuHandler.
     */
    @Keep
    public static void release() {
        Wg.q_2.c("SkuHandler", "[release] start");
        // Disposes inside the lock before clearing the field. Tasks registered through
        // cancelOnReleased are therefore cancelled, and a later getInstance caller does not get
        // the disposed instance.
        if (instance != null) {
            synchronized (lock) {
                if (instance != null) {
                    instance.disposables.dispose();
                    instance = null;
                }
            }
        }
        Wg.q_2.c("SkuHandler", "[release] end");
    }

    public static String getBackgroundEntryGuid(Kh.b_2.a_2 entry) {
        return entry.a();
    }

    public static wi.j_2 transformBackgroundList(SkuHandler handler, boolean mappingEnabled,
            AtomicReference statusReference, wi.h_2 source) {
        return source.z(Lj_2.a(handler, mappingEnabled, statusReference));
    }

    public static void logImageDownloadFailed(dh.a_2.a_3 image) throws Exception {
        Wg.q_2.c("SkuHandler", "[syncServerByProtocol] Download failed url=" + image.b());
    }

    public static void notifyGuidStatusFailed(CheckNeedToUpdateWithGuidsCallback callback, Throwable t)
            throws Exception {
        Wg.q_2.f("SkuHandler", "[checkNeedToUpdateWithGuids] failed", t);
        callback.onFailure(t);
    }

    public static void notifySyncServerSucceed(SyncServerCallback callback) throws Exception {
        Wg.q_2.c("SkuHandler", "[syncServer] succeed");
        callback.onSuccess();
    }

    public static String getSkuEntryGuidForCheck(Kh.f_2.a_2 entry) {
        return entry.a();
    }

    /**
     * Downloads every component of the template data through Ak_2, then finishes through Ck_2.
     * Bk_2 receives a per-call componentCount along with skuCount and the component total, the
     * same inputs that reportTemplateProgress takes.
     */
    public static wi.j_2 downloadComponentsForSync(com.renvivel.perfectlib.internal.a_2 cancelable, int skuCount,
            AtomicInteger doneCount, com.renvivel.common.network.t_2 progressCallback, double weight,
            AtomicInteger totalCount, Oh_2 templateData) throws Exception {
        cancelable.f();
        int size = templateData.j.size();
        AtomicInteger componentCount = new AtomicInteger();
        return wi.e_2.H(templateData.j).E(Ak_2.a(cancelable))
                .x(Bk_2.a(componentCount, skuCount, size, doneCount, progressCallback, weight, totalCount)).X()
                .m(Ck_2.a(cancelable, templateData));
    }

    /**
     * Stores the downloaded file's path and size for its URL, then reports progress in the image
     * part of the range: the share done/total of the remaining (1 - weight). With weight 0.95 and
     * 2 of 4 images done, uk_2 receives a base of 0.95 and a share of 0.5*0.05 = 0.025.
     */
    public static void onImageDownloaded(dh.a_2.a_3 image, AtomicInteger doneCount, AtomicInteger totalCount,
            double weight, com.renvivel.common.network.t_2 progressCallback, File file) throws Exception {
        Wg.q_2.c("SkuHandler", "[syncServerByProtocol] Download success url=" + image.b());
        SQLiteDatabase database = YMKDatabase.c();
        com.renvivel.perfectlib.hc.database.ymk.downloadimage.a_2.d.F(database, image.b(), file.getAbsolutePath(),
                file.length());
        Jg.a_2.e(uk_2.a(progressCallback, weight,
                (double) doneCount.incrementAndGet() / totalCount.get() * (1.0 - weight)));
    }

    public static void notifyEmptySkuSets(DownloadSkuSetsCallback callback) {
        callback.onComplete(Collections.emptyMap(), Collections.emptyMap());
    }

    /**
     * Besides a direct internal.e_2, a composite Ai.a_2 is scanned, and a single internal.e_2
     * among its causes is enough to skip the callback. Only failures with no such cause reach
     * onFailure.
     */
    public static void notifySyncServerFailed(SyncServerCallback callback, Throwable t) throws Exception {
        if (t instanceof com.renvivel.perfectlib.internal.e_2) {
            Wg.q_2.d("SkuHandler", "[syncServer] canceled.", t);
            return;
        }
        if (t instanceof Ai.a_2) {
            for (Throwable cause : ((Ai.a_2) t).e()) {
                if (cause instanceof com.renvivel.perfectlib.internal.e_2) {
                    Wg.q_2.d("SkuHandler", "[syncServer] canceled.", cause);
                    return;
                }
            }
        }
        Wg.q_2.f("SkuHandler", "[syncServer] failed.", t);
        callback.onFailure(com.renvivel.perfectlib.internal.c_2.b(t));
    }

    public static String getPairSecond(Pair pair) throws Exception {
        return (String) pair.second;
    }

    /**
     * Gathers the item ids of one type and passes them to the network step.
     */
    public static wi.j_2 updateExistingIdSystemItems(com.renvivel.perfectlib.internal.a_2 cancelable,
            com.renvivel.common.network.t_2 progressCallback, String type) throws Exception {
        cancelable.f();
        Set itemIds = new HashSet<>();
        Wg.q_2.c("SkuHandler", "[updateExistingIdSystemItems] type = " + type);
        Jg.a_2.e(rl_2.a(progressCallback));
        // Pattern ids of both the SKU and the DOWNLOAD kinds are gathered into one set, and only
        // those for which qh.a_2.j holds are kept.
        Set patternIds = new HashSet<>(wh.a_2.d(YMKDatabase.b(), type, hh.j_2.SKU.name(), false));
        patternIds.addAll(wh.a_2.d(YMKDatabase.b(), type, hh.j_2.DOWNLOAD.name(), false));
        for (String patternId : (Set<String>) patternIds) {
            if (qh.a_2.j(YMKDatabase.b(), patternId)) {
                itemIds.add(patternId);
            }
        }
        Wg.q_2.c("SkuHandler", "[updateExistingIdSystemItems] type = " + type + ", patterns: " + itemIds.size());
        cancelable.f();
        // Adds the items of every stored product of this type. The set removes duplicates between
        // patterns and products.
        for (String productGuid : xh.b_2.q(YMKDatabase.b(), type, false)) {
            itemIds.addAll(qh.a_2.i(YMKDatabase.b(), productGuid));
        }
        Wg.q_2.c("SkuHandler", "[updateExistingIdSystemItems] type = " + type + ", all idc items: " + itemIds.size());
        // When nothing was found, the type is returned directly without starting the network step.
        if (itemIds.isEmpty()) {
            return wi.h_2.y(type);
        }
        cancelable.f();
        return com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.L_2.k(cancelable, type,
                new ArrayList<>(itemIds));
    }

    public static void logSkusNeedToUpdate(Boolean needToUpdate) throws Exception {
        Wg.q_2.c("SkuHandler", "[checkSkuTreeNeedToUpdate] SKUs needToUpdate=" + needToUpdate);
    }

    public static void reportSkuSetCollectedProgress(DownloadSkuSetsCallback callback, AtomicInteger doneCount,
            int total) {
        callback.progress((double) doneCount.incrementAndGet() / total);
    }

    public static void clearSyncByEffectCancelable(SkuHandler handler,
            com.renvivel.perfectlib.internal.a_2 cancelable) throws Exception {
        handler.lastCancelable.compareAndSet(cancelable, null);
    }

    public static String downloadComponent(com.renvivel.perfectlib.internal.a_2 cancelable, Oh_2.a_2 component)
            throws Exception {
        cancelable.f();
        Wg.q_2.c("SkuHandler", "Start download component=" + component.a());
        return Pg.c_2.d(component.a("", com.renvivel.common.network.s_2.c_2.LOW, cancelable)
                .o(Ej_2.a(component)).q(Fj_2.a(component)).y(component.a()).F());
    }

    public static wi.j_2 downloadComponentsForList(com.renvivel.perfectlib.internal.a_2 cancelable,
            Oh_2 templateData) throws Exception {
        templateData.B();
        cancelable.f();
        return wi.e_2.H(templateData.j).z(Tj_2.a()).E(Uj_2.a(cancelable)).X().m(Vj_2.a(templateData));
    }

    public static void logEffectProductMaskNeedToUpdate(String featureType, Boolean needToUpdate) throws Exception {
        Wg.q_2.c("SkuHandler", "[checkNeedToUpdateByEffect] product mask (" + featureType + ") needToUpdate="
                + needToUpdate);
    }

    public static void notifySyncSkuListSucceed(SyncServerCallback callback) throws Exception {
        Wg.q_2.c("SkuHandler", "[syncSkuList] end");
        callback.onSuccess();
    }

    public static void putPendingMakeupForList(ji.l_2 pendingMap, Pair pair) throws Exception {
        if (((Integer) pair.first).intValue() > 0) {
            pendingMap.l((Integer) pair.first, (Iterable) pair.second);
        }
    }

    /**
     * A failed component fails every SKU that depends on it: each is counted as done, its original
     * GUID gets the throwable, and one progress report follows. The method returns a value instead
     * of rethrowing, so the other components' downloads go on.
     */
    public static String onComponentDownloadFailed(com.renvivel.perfectlib.internal.a_2 cancelable,
            Oh_2.a_2 component, Oh_2 templateData, Map skuToOriginalGuid, AtomicInteger doneCount, Map errors,
            com.renvivel.common.network.t_2 progressCallback, int total, Throwable t) throws Exception {
        cancelable.f();
        Wg.q_2.f("SkuHandler", "Download IDC failed. GUID=" + component.a(), t);
        List<String> skuGuids = templateData.v(component);
        for (String skuGuid : skuGuids) {
            String originalGuid = (String) skuToOriginalGuid.get(skuGuid);
            Objects.requireNonNull(originalGuid);
            Wg.q_2.e("SkuHandler",
                    "Download SKU failed cause by " + component.b() + ". original GUID=" + originalGuid
                    + ", SKU GUID=" + skuGuid);
            doneCount.incrementAndGet();
            errors.put(originalGuid, t);
        }
        if (!skuGuids.isEmpty()) {
            Jg.a_2.e(Aj_2.a(progressCallback, doneCount, total));
        }
        return "";
    }

    /**
     * Backgrounds use getBackgroundTree and Pk_2. Other types request their tree, and the stored
     * digest is passed to Rk_2 for comparison. Each path fills its own pending map.
     */
    public static wi.j_2 syncSkuTreeByType(com.renvivel.perfectlib.internal.a_2 cancelable, Map messageDigests,
            ji.l_2 pendingBackgrounds, ji.l_2 pendingMakeups, String type) throws Exception {
        wi.h_2 treeSingle;
        Bi.d_2 consumer;
        if (type.equals(bi.a_2.BACKGROUND.toString())) {
            treeSingle = getBackgroundTree().z(Pk_2.a(cancelable, type, messageDigests));
            consumer = Qk_2.a(pendingBackgrounds);
        } else {
            String messageDigest = fh.d_2.a(type);
            Wg.q_2.c("SkuHandler", "[syncServerByProtocol] type=" + type + ", messageDigest=" + messageDigest);
            treeSingle = new Qh.G_2(type, "").c().z(Rk_2.a(cancelable, messageDigest, type, messageDigests));
            consumer = Tk_2.a(pendingMakeups);
        }
        return treeSingle.m(consumer);
    }

    /**
     * Builds the SkuSetInfo results for one downloaded SKU set, then reports progress for it.
     */
    public static void collectSkuSetInfos(String skuSetId, boolean mappingEnabled, Map errors, String guid,
            Map results, DownloadSkuSetsCallback callback, AtomicInteger doneCount, int total) throws Exception {
        try {
            hi.d_2<com.renvivel.perfectlib.ph.database.ymk.skuset.a_2> stored = com.renvivel.perfectlib.ph.template.B_2.d_2.p(skuSetId);
            List<Pair<String, List<SkuSetItemInfo>>> items = SkuSetInfo.c(stored.c(), mappingEnabled);
            List skuSetInfos = new ArrayList<>(items.size());
            for (Pair pair : items) {
                List itemInfos = (List) pair.second;
                // A single entry with no item infos voids the whole set: the error is recorded and
                // the list is cleared, so no result is stored for this GUID.
                if (itemInfos.isEmpty()) {
                    errors.put(stored.c().a(), new ContentIssueException("SKU set item info is empty."));
                    skuSetInfos.clear();
                    break;
                }
                skuSetInfos.add(new SkuSetInfo(stored.c(), (String) pair.first, itemInfos));
            }
            if (!skuSetInfos.isEmpty()) {
                Iterator iterator = skuSetInfos.iterator();
                SkuSetInfo matched = null;
                // Scans every entry and keeps the last one whose GUID equals the requested one.
                // With a match only that entry is stored; otherwise all entries are. For example,
                // [G1, G2] with request G2 stores [G2].
                while (iterator.hasNext()) {
                    SkuSetInfo info = (SkuSetInfo) iterator.next();
                    if (Objects.equals(guid, info.getGuid())) {
                        matched = info;
                    }
                }
                if (matched != null) {
                    results.put(guid, Collections.singletonList(matched));
                } else {
                    results.put(guid, skuSetInfos);
                }
            }
        } catch (Throwable t) {
            Wg.q_2.f("SkuHandler", "[downloadSkuSets] get downloaded SkuSetInfo failed", t);
            errors.put(guid, t);
        }
        // Progress is reported once per SKU set, whether it succeeded, was voided or threw.
        Jg.a_2.e(Hi_2.a(callback, doneCount, total));
    }

    public static void notifySyncSkuListFailed(SyncServerCallback callback, Throwable t) throws Exception {
        if (t instanceof com.renvivel.perfectlib.internal.e_2) {
            Wg.q_2.d("SkuHandler", "[syncSkuList] canceled", t);
            return;
        }
        Wg.q_2.f("SkuHandler", "[syncSkuList] failed", t);
        callback.onFailure(com.renvivel.perfectlib.internal.c_2.b(t));
    }

    public static boolean hasSkuSetItemsForList(Pair pair) throws Exception {
        return !((List) pair.second).isEmpty();
    }

    /**
     * Stores the mapped GUID with the original as its value (second to first) and returns the
     * mapped GUID. Later steps work on mapped GUIDs, while replies can still be keyed by the
     * original.
     */
    public static String recordMapping(Map mappings, Pair pair) throws Exception {
        mappings.put((String) pair.second, (String) pair.first);
        return (String) pair.second;
    }

    /**
     * List counterpart of syncSkuTreeByType. Neither path reads the stored digest for the
     * comparison, and each fills its own pending map.
     */
    public static wi.j_2 listSkuTreeByType(com.renvivel.perfectlib.internal.a_2 cancelable,
            ji.l_2 pendingBackgrounds, ji.l_2 pendingMakeups, String type) throws Exception {
        wi.h_2 treeSingle;
        Bi.d_2 consumer;
        if (type.equals(bi.a_2.BACKGROUND.toString())) {
            treeSingle = getBackgroundTree().z(gk_2.a(cancelable, type));
            consumer = hk_2.a(pendingBackgrounds);
        } else {
            treeSingle = new Qh.G_2(type, "").c().z(ik_2.a(cancelable, type));
            consumer = jk_2.a(pendingMakeups);
        }
        return treeSingle.m(consumer);
    }

    public static void logClearAllFailed(Throwable t) throws Exception {
        Wg.q_2.d("SkuHandler", "clearAll failed.", t);
    }

    public static void notifyMappingCancelled(UpdateMappingFromServerCallback callback) throws Exception {
        Wg.q_2.o("SkuHandler", "previous product mapping updating task was cancelled by a new one");
        callback.onFailure(new CancellationException("previous product mapping updating task was cancelled by a new one"));
    }

    public static String downloadComponentForSync(com.renvivel.perfectlib.internal.a_2 cancelable,
            Oh_2.a_2 component) throws Exception {
        cancelable.f();
        Wg.q_2.c("SkuHandler", "[syncServerByProtocol] Start download component=" + component.a());
        return (String) Pg.c_2.d(component.a("", com.renvivel.common.network.s_2.c_2.LOW, cancelable)
                .o(Fk_2.a(component)).q(Gk_2.a(component)).y(component.a()).B(Ik_2.a(component)).F());
    }

    /**
     * Turns the server status code into a MakeupItemStatus stored under the original GUID. For an
     * OK code the stored product's f() is compared with the server time: stored 200 against server
     * 150 or 200 is UPDATED, stored 100 against server 150 is OUTDATED, and no stored product is
     * OUTDATED.
     */
    public static String resolveSkuStatus(Map skuToOriginalGuid, Map statusMap, xh.w_2 skuMetadata)
            throws Exception {
        String originalGuid = (String) skuToOriginalGuid.get(skuMetadata.skuGUID);
        Objects.requireNonNull(originalGuid);
        MakeupItemStatus status;
        switch (xh.w_2.e_2.b(skuMetadata.statusCode)) {
            case NOT_FOUND:
                status = MakeupItemStatus.NOT_FOUND;
                break;
            case NOT_SUPPORT:
                status = MakeupItemStatus.NOT_SUPPORTED;
                break;
            default:
                {
                    hi.d_2<xh.a_2> stored = xh.b_2.o(YMKDatabase.b(), skuMetadata.skuGUID);
                    status = stored.d() && stored.c().f() >= skuMetadata.lastModified ? MakeupItemStatus.UPDATED
                            : MakeupItemStatus.OUTDATED;
                    break;
                }
        }
        statusMap.put(originalGuid, status);
        return originalGuid;
    }

    /**
     * With no SKU GUIDs to ask about, checkedGuids is returned unchanged without making a request.
     */
    public static wi.j_2 queryProductMetadata(Collection skuGuids, Map skuMetadataMap, ConcurrentHashMap mappings,
            Map statusMap, List checkedGuids) throws Exception {
        if (skuGuids.isEmpty()) {
            return wi.h_2.y(checkedGuids);
        }
        return Mh.p_2.b(skuGuids, 0,
                new Mh.p_2.a_2.a_3().a(com.renvivel.common.network.s_2.c_2.NORMAL).b(false).e(false).g(false).c())
                .t(Yi_2.a()).m(skuMetadataMap, Zi_2.a()).s(aj_2.a(checkedGuids))
                .L(bj_2.a(mappings, skuMetadataMap, statusMap)).X();
    }

    public static void putReverseMapping(HashMap map, nh.a_2 entry) throws Exception {
        map.put(entry.c(), entry.d());
    }

    public static void onSyncByEffectComplete(SkuHandler handler, com.renvivel.perfectlib.internal.a_2 cancelable)
            throws Exception {
        Wg.q_2.c("SkuHandler", "[syncServerByEffectImpl] complete");
        handler.lastCancelable.compareAndSet(cancelable, null);
    }

    public static wi.j_2 checkSkuTreeNeedToUpdate(String featureType) throws Exception {
        String messageDigest = fh.d_2.a(featureType);
        Wg.q_2.c("SkuHandler", "[checkSkuTreeNeedToUpdate] featureType=" + featureType + ", messageDigest="
                + messageDigest);
        wi.h_2 treeSingle;
        Bi.d_2 consumer;
        if (featureType.equals(bi.a_2.BACKGROUND.toString())) {
            treeSingle = new Qh.s_2(featureType, "44.0", messageDigest).c().z(el_2.a(featureType));
            consumer = fl_2.a(featureType);
        } else {
            treeSingle = new Qh.G_2(featureType, "").c().z(gl_2.a(featureType, messageDigest));
            consumer = hl_2.a(featureType);
        }
        return treeSingle.m(consumer);
    }

    /**
     * A SKU set is UPDATED only when each item's SKU has an OK status and a stored product at
     * least as new as the server's. One missing or older SKU makes it OUTDATED. For example, items
     * A and B, with A stored at 200 against server 150 and B not stored, give OUTDATED.
     */
    public static String resolveSkuSetStatus(ConcurrentHashMap skuSetMap, Map skuMetadataMap, Map statusMap,
            String skuSetId) throws Exception {
        Ih.b_2.c_2 skuSetEntry = (Ih.b_2.c_2) skuSetMap.get(skuSetId);
        boolean outdated = false;
        boolean missing = false;
        for (Ih.b_2.a_2 item : skuSetEntry.a()) {
            xh.w_2 skuMetadata = (xh.w_2) skuMetadataMap.get(item.skuGuid);
            if (xh.w_2.e_2.b(skuMetadata.statusCode) != xh.w_2.e_2.OK) {
                Wg.q_2.e("SkuHandler",
                        "[checkNeedToUpdateWithSkuSetGuids] SKU id=" + item.skuGuid + " not found in SKU set id="
                        + skuSetEntry.skuSetId);
                missing = true;
                continue;
            }
            hi.d_2<xh.a_2> stored = xh.b_2.o(YMKDatabase.b(), item.skuGuid);
            if (stored.d() && stored.c().f() >= skuMetadata.lastModified) {
                continue;
            }
            Wg.q_2.c("SkuHandler",
                    "[checkNeedToUpdateWithSkuSetGuids] SKU id=" + item.skuGuid + " not found in SKU set id="
                    + skuSetEntry.skuSetId);
            outdated = true;
        }
        statusMap.put(skuSetId, !outdated && !missing ? MakeupItemStatus.UPDATED : MakeupItemStatus.OUTDATED);
        return skuSetId;
    }

    public static wi.j_2 fallbackToSkuSets(List skuSetGuids, List skuSets) throws Exception {
        if (skuSets.isEmpty()) {
            return com.renvivel.perfectlib.ph.template.B_2.d_2.e(skuSetGuids);
        }
        return wi.h_2.y(skuSets);
    }

    /**
     * For each GUID, deletes rows from four SKU set stores using the one handle the caller
     * supplies. A repeated GUID just repeats the deletes.
     */
    public static void deleteSkuSetTables(List skuSetGuids, SQLiteDatabase database) {
        for (String guid : (List<String>) skuSetGuids) {
            com.renvivel.perfectlib.ph.database.ymk.skuset.b_2.g(database, guid);
            com.renvivel.perfectlib.ph.database.ymk.skuset.d_2.d(database, guid);
            com.renvivel.perfectlib.ph.database.ymk.skuset.j_2.b(database, guid);
            com.renvivel.perfectlib.ph.database.ymk.skuset.l_2.b(database, guid);
        }
    }

    public static void putProductWithoutComponent(SkuHandler handler, Map results, String originalGuid,
            BeautyMode mode, xh.w_2 skuMetadata, boolean mappingEnabled) {
        results.put(originalGuid, handler.createProductInfo(mode, originalGuid, skuMetadata.a(), mappingEnabled));
    }

    public static wi.j_2 queryBackgroundCache(List guids) throws Exception {
        return getBackgroundTree().z(fj_2.a(guids));
    }

    /**
     * Removes duplicate GUIDs before building the list, so the order then follows the HashSet.
     * Em_2 decides the map's keys as entries arrive.
     */
    public final Map<String, ProductInfo> getProductInfoMap(Collection<String> productGuids, boolean mappingEnabled) {
        Lg.e_2.b();
        return (Map) getProductInfoList(new ArrayList<>(new HashSet(productGuids)), mappingEnabled)
                .m(new ConcurrentHashMap<>(), Em_2.a()).e();
    }

    /**
     * Loads the products of all SKUs (skuItem.c()) in one query, then builds one SkuInfo per SKU
     * that passes its product's mask. The mask test uses the stored GUID, while with mapping on
     * the SkuInfo receives the reverseGuidMap value instead.
     */
    public final ji.e_2<SkuInfo> getSkuInfos(List<xh.q_2> skuItems, Map<String, String> guidMap,
            Map<String, String> reverseGuidMap, boolean mappingEnabled) {
        List productIds = (List) wi.e_2.H(skuItems).L(Nm_2.a()).X().e();
        Map productInfos = (Map) wi.e_2.H(xh.b_2.f(YMKDatabase.b(), productIds, false))
                .m(new HashMap<>(), Om_2.a(this, mappingEnabled, guidMap)).e();
        ji.e_2.a_2 builder = ji.e_2.v();
        for (xh.q_2 skuItem : skuItems) {
            ProductInfo info = (ProductInfo) productInfos.get(skuItem.c());
            Set<String> skusInMask = getProductMaskSkus(info.e);
            String skuGuid = skuItem.a();
            if (mappingEnabled) {
                skuGuid = reverseGuidMap.get(skuGuid);
            }
            if (!skusInMask.contains(skuItem.a())) {
                Wg.q_2.c("SkuHandler", "[getSkuInfos] Filter out SKU by product mask. skuGuid=" + skuItem.a());
                continue;
            }
            builder.g(SkuInfo.a(info, skuGuid, skuItem));
        }
        return builder.j();
    }

    /**
     * Listing flow: clearAllCompletableFrom runs first, then the pending tree ids are collected
     * per type, then Bl_2 processes them, then Dg_2.f runs for the types, and finally the digest
     * map goes to Cl_2. Unlike syncServerByProtocol, it keeps no doneCount.
     */
    public final wi.a_2 getListBySyncServerInternal(List<String> types,
            com.renvivel.perfectlib.internal.a_2 cancelable) {
        Objects.requireNonNull(cancelable, "cancelable can't be null");
        Wg.q_2.c("SkuHandler", "[getListBySyncServerInternal] start. skuTypes=" + types);
        Wg.q_2.c("SkuHandler", "[getListBySyncServerProtocol] start");
        AtomicInteger totalCount = new AtomicInteger();
        ji.l_2 pendingBackgrounds = ji.m_2.c(ji.a_2.C());
        ji.l_2 pendingMakeups = ji.m_2.c(ji.a_2.C());
        ConcurrentHashMap messageDigests = new ConcurrentHashMap<>();
        return clearAllCompletableFrom(cancelable)
                .g(wi.e_2.u(Al_2.a(cancelable, types, pendingBackgrounds, pendingMakeups, totalCount))).X()
                .A(Ti.a_2.b()).s(Bl_2.a(this, cancelable)).J()
                .f(Dg_2.f(types)).o(Cl_2.a(messageDigests)).r(Dl_2.a());
    }

    /**
     * The arguments are checked eagerly, so a null fails at call time rather than inside the
     * chain.
     */
    public final wi.a_2 syncServerInternal(List<String> types, com.renvivel.perfectlib.internal.a_2 cancelable,
            com.renvivel.common.network.t_2 progressCallback) {
        Objects.requireNonNull(cancelable, "cancelable can't be null");
        Objects.requireNonNull(progressCallback, "progressCallback can't be null");
        Wg.q_2.c("SkuHandler", "[syncServerInternal] start. skuTypes=" + types);
        return syncServerByProtocol(types, cancelable, progressCallback).r(Zj_2.a());
    }

    public final wi.e_2<ProductInfo> getProductInfoList(List<String> productGuids, boolean mappingEnabled) {
        return mapProductGuidsToIds(productGuids, mappingEnabled).T(Ti.a_2.b()).L(Fm_2.a(this, mappingEnabled))
                .Q(Gm_2.a()).z(Hm_2.a()).L(Jm_2.a());
    }

    /**
     * Creates its own cancelable and makes it the last task, which cancels any earlier sync. The
     * returned pair holds the chain and that cancelable, so syncServerByEffect can hand the
     * cancelable to its caller.
     */
    public final Pair<wi.a_2, com.renvivel.perfectlib.internal.a_2> syncServerByEffectImpl(PerfectEffect effect,
            com.renvivel.common.network.t_2 progressCallback) {
        Objects.requireNonNull(effect, "effect can't be null");
        Objects.requireNonNull(progressCallback, "progressCallback can't be null");
        Wg.q_2.c("SkuHandler", "[syncServerByEffectImpl] start");
        String skuType = effect.beautyMode.getFeatureType().toString();
        com.renvivel.perfectlib.internal.a_2 cancelable = new com.renvivel.perfectlib.internal.a_2("syncServerByEffectImpl");
        cancelOnReleased(cancelable);
        setupLastTaskCancelable(cancelable);
        cancelOnReleased(cancelable);
        return Pair.create(syncServerInternal(Collections.singletonList(skuType), cancelable, progressCallback)
                .f(ah_2.r(Collections.singletonList(skuType)))
                .o(xl_2.a(this, cancelable)).q(yl_2.a(this, cancelable)).p(zl_2.a(this, cancelable)), cancelable);
    }

    public final wi.k_2<List<xh.a_2>, List<ProductInfo>> createListByEffectSource(PerfectEffect effect,
            boolean mappingEnabled, AtomicReference<ListStatus> statusReference) {
        return Yl_2.b(this, effect, mappingEnabled, statusReference);
    }

    /**
     * Sync flow: clearing comes first, then tree comparison per type fills the pending maps, then
     * SKUs are downloaded through dl_2 and pending images through ol_2. After that, Dg_2.f runs
     * for the types, and ql_2 receives the digest map. doneCount and totalCount are shared by all
     * the download steps.
     */
    public final wi.a_2 syncServerByProtocol(List<String> types, com.renvivel.perfectlib.internal.a_2 cancelable,
            com.renvivel.common.network.t_2 progressCallback) {
        Wg.q_2.c("SkuHandler", "[syncServerByProtocol] start");
        AtomicInteger totalCount = new AtomicInteger();
        AtomicInteger doneCount = new AtomicInteger();
        ConcurrentHashMap messageDigests = new ConcurrentHashMap<>();
        ji.l_2 pendingBackgrounds = ji.m_2.c(ji.a_2.C());
        ji.l_2 pendingMakeups = ji.m_2.c(ji.a_2.C());
        // Share of the progress given to SKU syncing; the rest is for image downloading.
        double weight = imageSource == Configuration.ImageSource.URL ? 0.99609375 : 0.95;
        return clearAllCompletableFrom(cancelable)
                .g(wi.e_2.u(Sk_2.a(cancelable, types, progressCallback, messageDigests, pendingBackgrounds,
                        pendingMakeups, totalCount))).X().A(Ti.a_2.b())
                .s(dl_2.a(this, cancelable, doneCount, progressCallback, weight, totalCount)).X()
                .s(ol_2.a(this, cancelable, weight, progressCallback)).J().f(Dg_2.f(types))
                .o(ql_2.a(progressCallback, messageDigests));
    }

    /**
     * Checks background, makeup and sku tree need to update, or not.
     *
     * @param callback the callback for retrieving the status of the features (background, makeup and sku tree).
     */
    public final void checkNeedToUpdate(CheckNeedToUpdateCallback callback) {
        // The subscription is held in disposables, so release disposes it along with the rest.
        Objects.requireNonNull(callback, "callback can't be null");
        CheckNeedToUpdateCallback callback1 = Ug.a_2.b(CheckNeedToUpdateCallback.class, callback);
        Wg.q_2.c("SkuHandler", "[checkNeedToUpdate] start");
        zi.b_2 disposable = wi.h_2.i(ak_2.a()).q(ul_2.a()).q(Fl_2.a()).E(Ti.a_2.b()).A(yi.a_2.a())
                .D(Ql_2.a(callback1), bm_2.a(callback1));
        disposables.b(disposable);
    }

    /**
     * Same as <code>checkNeedToUpdate</code>, but restricted to one beauty mode.
     *
     * @param effect   the specific beauty mode of the caller wants to check for updates. Must not be <code>null</code>.
     * @param callback the callback for retrieving the result.
     */
    public final void checkNeedToUpdateByEffect(PerfectEffect effect, CheckNeedToUpdateCallback callback) {
        Objects.requireNonNull(effect, "effect can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        CheckNeedToUpdateCallback callback1 = Ug.a_2.b(CheckNeedToUpdateCallback.class, callback);
        Wg.q_2.c("SkuHandler", "[checkNeedToUpdateByEffect] start");
        zi.b_2 disposable = wi.h_2.i(Im_2.a(effect, effect.beautyMode.getFeatureType().toString())).E(Ti.a_2.b())
                .q(Tm_2.a(effect)).A(yi.a_2.a()).D(ei_2.a(callback1), pi_2.a(callback1));
        disposables.b(disposable);
    }

    /**
     * Determine whether the given products are updated or not.
     */
    public final void checkNeedToUpdateWithGuids(List<String> guids, CheckNeedToUpdateWithGuidsCallback callback) {
        // Product GUIDs are mapped first, using the mapping flag PerfectLib.j.h as read at call
        // time. statusMap and mappings are created per call and filled as the chain runs.
        Objects.requireNonNull(guids, "skuGUIDs can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        CheckNeedToUpdateWithGuidsCallback callback1 = Ug.a_2.b(CheckNeedToUpdateWithGuidsCallback.class, callback);
        Wg.q_2.c("SkuHandler", "[checkNeedToUpdateWithGuids] start, size=" + guids.size());
        ConcurrentHashMap statusMap = new ConcurrentHashMap<>();
        ConcurrentHashMap mappings = new ConcurrentHashMap<>();
        zi.b_2 disposable = mapProductGuidsToIds(guids, PerfectLib.j.h).T(Ti.a_2.b()).L(qm_2.a(mappings)).X()
                .q(rm_2.a()).s(sm_2.a()).L(tm_2.a(mappings, statusMap)).X().A(yi.a_2.a())
                .D(um_2.a(statusMap, callback1), vm_2.a(callback1));
        disposables.b(disposable);
    }

    /**
     * Determine whether SKU sets are updated or not
     */
    public final void checkNeedToUpdateWithSkuSetGuids(List<String> skuSetGuids,
            CheckNeedToUpdateWithGuidsCallback callback) {
        Objects.requireNonNull(skuSetGuids, "skuSetGUIDs can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        CheckNeedToUpdateWithGuidsCallback callback1 = Ug.a_2.b(CheckNeedToUpdateWithGuidsCallback.class, callback);
        Wg.q_2.c("SkuHandler", "[checkNeedToUpdateWithSkuSetGuids] start, size=" + skuSetGuids.size());
        ji.e_2 guidList = ji.e_2.x(skuSetGuids);
        ConcurrentHashMap statusMap = new ConcurrentHashMap<>();
        ConcurrentHashMap skuMetadataMap = new ConcurrentHashMap<>();
        zi.b_2 disposable = wi.e_2.H(guidList).j(30).B(wm_2.a()).m(new ConcurrentHashMap<>(), ym_2.a())
                .q(zm_2.a(guidList, statusMap, skuMetadataMap)).A(yi.a_2.a())
                .D(Am_2.a(statusMap, callback1), Bm_2.a(callback1));
        disposables.b(disposable);
    }

    /**
     * Removes all caches and all buffered data in memory inside records of SkuHandler
     */
    public final void clearAll(ClearCallback clearCallback) {
        // The subscription joins disposables, so release disposes it along with the rest.
        Objects.requireNonNull(clearCallback, "clearCallback can't be null");
        ClearCallback callback = Ug.a_2.b(ClearCallback.class, clearCallback);
        Wg.q_2.c("SkuHandler", "[clearAll] start");
        wi.a_2 completable = clearAllCompletable().u(yi.a_2.a());
        zi.b_2 disposable = completable.r(mi_2.a(callback)).w(ni_2.a(), oi_2.a());
        disposables.b(disposable);
    }

    /**
     * Delete specified products and related data
     */
    public final void deleteProducts(List<String> productGuids, DeleteProductsCallback callback) {
        Objects.requireNonNull(productGuids, "productGUIDs can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        DeleteProductsCallback callback1 = Ug.a_2.b(DeleteProductsCallback.class, callback);
        Wg.q_2.c("SkuHandler", "[deleteProducts] start, size=" + productGuids.size());
        wi.h_2 single = wi.e_2.H(productGuids).T(Ti.a_2.b()).L(lm_2.a()).X().A(yi.a_2.a());
        zi.b_2 disposable = single.n(nm_2.a(callback1)).D(om_2.a(), pm_2.a());
        disposables.b(disposable);
    }

    /**
     * Delete specified SKU sets and related data
     */
    public final void deleteSkuSets(List<String> skuSetGuids, DeleteSkuSetsCallback callback) {
        Objects.requireNonNull(skuSetGuids, "skuSetGUIDs can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        DeleteSkuSetsCallback callback1 = Ug.a_2.b(DeleteSkuSetsCallback.class, callback);
        Wg.q_2.c("SkuHandler", "[deleteSkuSets] start, size=" + skuSetGuids.size());
        wi.h_2 single = wi.h_2.u(fi_2.a(skuSetGuids)).E(Ti.a_2.b()).A(yi.a_2.a());
        zi.b_2 disposable = single.n(gi_2.a(callback1)).D(hi_2.a(), ii_2.a());
        disposables.b(disposable);
    }

    /**
     * Downloads all SKU data related to the given product GUIDs.
     *
     * @param productGuids the product GUIDs. Must not be <code>null</code>.
     * @param callback     get notifications after downloading is executed.
     * @return Cancelable object which can cancel downloading tasks in background.
     */
    public final Cancelable downloadProducts(List<String> productGuids, DownloadProductsCallback callback) {
        Objects.requireNonNull(productGuids, "productGUIDs can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        DownloadProductsCallback callback1 = Ug.a_2.b(DownloadProductsCallback.class, callback);
        Wg.q_2.c("SkuHandler", "[downloadProducts] start, size=" + productGuids.size());
        // Empty input completes at once with two empty maps and returns the shared internal.a_2.e.
        // No task or counters are created.
        if (productGuids.isEmpty()) {
            Wg.q_2.c("SkuHandler", "[downloadProducts] product GUID list is empty.");
            Jg.a_2.e(Zl_2.a(callback1));
            return com.renvivel.perfectlib.internal.a_2.e;
        }
        com.renvivel.perfectlib.internal.a_2 cancelable = new com.renvivel.perfectlib.internal.a_2("downloadProducts");
        cancelOnReleased(cancelable);
        boolean mappingEnabled = PerfectLib.j.h;
        com.renvivel.common.network.t_2 progressCallback = am_2.b(callback);
        Objects.requireNonNull(progressCallback, "progressCallback can't be null");
        Wg.q_2.c("SkuHandler", "[downloadProductsInternal] start. skuGUIDs=" + productGuids);
        Wg.q_2.c("SkuHandler", "[downloadProductsByProtocol] start");
        // Duplicates are removed first, and total counts distinct GUIDs. For example, [A, B, A]
        // gives a total of 2, so each finished product moves progress by one half.
        Set distinctIds = new HashSet<>(productGuids);
        Wg.q_2.c("SkuHandler",
                "[downloadProductsByProtocol] skuGUIDs size=" + productGuids.size()
                + ", after filter duplicate element size=" + distinctIds.size());
        ConcurrentHashMap results = new ConcurrentHashMap<>();
        ConcurrentHashMap errors = new ConcurrentHashMap<>();
        int total = distinctIds.size();
        AtomicInteger doneCount = new AtomicInteger();
        Jg.a_2.e(fm_2.a(progressCallback, doneCount, total));
        zi.b_2 disposable = mapProductGuidsToIds(ji.j_2.h(distinctIds), mappingEnabled).T(Ti.a_2.b())
                .m(new ConcurrentHashMap<>(), gm_2.a())
                .z(hm_2.a(distinctIds, doneCount, errors, progressCallback, total)).t(Di.a_2.h()).j(30)
                .B(im_2.a(this, results, mappingEnabled, doneCount, progressCallback, total, cancelable, errors)).X()
                .z(jm_2.a(results, errors)).C(km_2.a(results, errors))
                .j(em_2.a()).A(yi.a_2.a()).D(cm_2.a(callback1), dm_2.a());
        disposables.b(disposable);
        return cancelable;
    }

    /**
     * Gets all SKU data related to the existing SKU sets.
     *
     * @param skuSetIds the IDs of the existing SKU sets. Must not be <code>null</code>.
     * @param callback  the callback for retrieving downloaded contents.
     */
    public final Cancelable downloadSkuSets(List<String> skuSetIds, DownloadSkuSetsCallback callback) {
        Objects.requireNonNull(skuSetIds, "skuSetGUIDs can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        DownloadSkuSetsCallback callback1 = Ug.a_2.b(DownloadSkuSetsCallback.class, callback);
        Wg.q_2.c("SkuHandler", "[downloadSkuSets] start, size=" + skuSetIds.size());
        // Empty input completes at once with two empty maps, just as in downloadProducts.
        if (skuSetIds.isEmpty()) {
            Wg.q_2.c("SkuHandler", "[downloadSkuSets] SKU set GUID list is empty.");
            Jg.a_2.e(Xh_2.a(callback1));
            return com.renvivel.perfectlib.internal.a_2.e;
        }
        com.renvivel.perfectlib.internal.a_2 cancelable = new com.renvivel.perfectlib.internal.a_2("downloadSkuSets");
        cancelOnReleased(cancelable);
        boolean mappingEnabled = PerfectLib.j.h;
        ConcurrentHashMap results = new ConcurrentHashMap<>();
        ConcurrentHashMap errors = new ConcurrentHashMap<>();
        // Unlike downloadProducts, total is the raw list size, so a repeated SKU set GUID counts
        // twice.
        int total = skuSetIds.size();
        AtomicInteger doneCount = new AtomicInteger();
        Jg.a_2.e(di_2.a(callback));
        zi.b_2 disposable = wi.e_2.H(ji.e_2.x(skuSetIds)).T(Ti.a_2.b()).L(Yh_2.a()).X()
                .s(Zh_2.a(this, errors, callback, doneCount, total, cancelable, mappingEnabled, results)).X()
                .A(yi.a_2.a()).n(ai_2.a(callback1, results, errors)).D(bi_2.a(), ci_2.a());
        disposables.b(disposable);
        return cancelable;
    }

    /**
     * Gets all SKUs related to a specific beauty mode.
     *
     * @param effect   the specific beauty mode. Must not be <code>null</code>.
     * @param callback the callback for retrieving SKUs.
     */
    public final void getListByEffect(PerfectEffect effect, GetListCallback callback) {
        Objects.requireNonNull(effect, "effect can not be null");
        Objects.requireNonNull(callback, "callback can not be null");
        GetListCallback callback1 = Ug.a_2.b(GetListCallback.class, callback);
        Wg.q_2.c("SkuHandler", "[getListByEffect] start, effect=" + effect);
        boolean mappingEnabled = PerfectLib.j.h;
        // Set to MAPPING_INCOMPLETE when some products or SKUs cannot be mapped.
        AtomicReference statusReference = new AtomicReference<>(ListStatus.OK);
        wi.h_2 listMetadata;
        wi.k_2 source;
        // Backgrounds are read through Ll_2 and use the background source. Every other effect
        // reads through Ml_2, then Nl_2, and uses the source from createListByEffectSource.
        if (effect == PerfectEffect.BACKGROUND) {
            listMetadata = wi.h_2.u(Ll_2.a()).E(Ti.a_2.b());
            source = Xl_2.b(this, mappingEnabled, statusReference);
        } else {
            listMetadata = wi.h_2.u(Ml_2.a(effect)).E(Ti.a_2.b()).q(Nl_2.a(effect));
            source = createListByEffectSource(effect, mappingEnabled, statusReference);
        }
        // Ol_2 receives the handler, the effect and the shared statusReference after the list is
        // built. It is given the status reached by this run.
        zi.b_2 disposable = listMetadata.g(source).A(yi.a_2.a()).m(Ol_2.a(this, effect, statusReference))
                .D(Pl_2.a(effect, callback1), Rl_2.a(callback1));
        disposables.b(disposable);
    }

    /**
     * Gets the status of a certain beauty mode category, whether it has unmapped GUIDs or not.
     *
     * @param effect the beauty mode to query.
     * @return the specific beauty mode status.
     */
    public final ListStatus getListStatusByEffect(PerfectEffect effect) {
        // Reads only the saved status; an effect that was never listed reports OK.
        Wg.q_2.c("SkuHandler", "[getListStatusByEffect] start");
        ListStatus status = listStatusByEffect.get(effect);
        if (status != null) {
            Wg.q_2.c("SkuHandler", "[getListStatusByEffect] end. status=" + status);
            return status;
        }
        Wg.q_2.c("SkuHandler", "[getListStatusByEffect] end. status ok.");
        return ListStatus.OK;
    }

    /**
     * Gets multi-products by given product GUIDs.
     *
     * @param productGuids the product GUIDs. Must not be <code>null</code>.
     * @param callback     the callback for retrieving multi-products.
     */
    public final void getProductInfosWithGuids(List<String> productGuids, GetProductInfosWithGuidsCallback callback) {
        Objects.requireNonNull(productGuids, "productGuids can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        GetProductInfosWithGuidsCallback callback1 = Ug.a_2.b(GetProductInfosWithGuidsCallback.class, callback);
        Wg.q_2.c("SkuHandler", "[getProductInfosWithGuids] start, size=" + productGuids.size());
        zi.b_2 disposable = getProductInfoList(productGuids, PerfectLib.j.h).X().A(yi.a_2.a())
                .D(Cm_2.a(callback1), Dm_2.a(callback1));
        disposables.b(disposable);
    }

    /**
     * Gets SKUs by given SKU GUIDs.
     *
     * @param skuGuids the SKU GUIDs. Must not be <code>null</code>.
     * @param callback the callback for retrieving SKUs.
     */
    public final void getSkuInfosWithGuids(List<String> skuGuids, GetSkuInfosWithGuidsCallback callback) {
        Objects.requireNonNull(skuGuids, "skuGuids can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        GetSkuInfosWithGuidsCallback callback1 = Ug.a_2.b(GetSkuInfosWithGuidsCallback.class, callback);
        List guidList = ji.e_2.x(skuGuids);
        Wg.q_2.c("SkuHandler", "[getSkuInfosWithGuids] start, size=" + guidList.size());
        zi.b_2 disposable = wi.h_2.u(Km_2.a(this, PerfectLib.j.h, guidList)).E(Ti.a_2.b()).A(yi.a_2.a())
                .D(Lm_2.a(callback1), Mm_2.a(callback1));
        disposables.b(disposable);
    }

    /**
     * Gets all SKU set information of the given SKU set GUIDs.
     *
     * @param skuSetGuids the SKU set GUIDs. Must not be <code>null</code>.
     * @param callback    the callback for retrieving SKU sets.
     */
    public final void getSkuSetInfosWithGuids(List<String> skuSetGuids, GetSkuSetInfosWithGuidsCallback callback) {
        Objects.requireNonNull(skuSetGuids, "skuSetGUIDs can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        GetSkuSetInfosWithGuidsCallback callback1 = Ug.a_2.b(GetSkuSetInfosWithGuidsCallback.class, callback);
        Wg.q_2.c("SkuHandler", "[getSkuSetInfosWithGuids] start, size=" + skuSetGuids.size());
        boolean mappingEnabled = PerfectLib.j.h;
        zi.b_2 disposable = wi.e_2.H(ji.e_2.x(skuSetGuids)).T(Ti.a_2.b()).L(Pm_2.a()).B(Qm_2.a(mappingEnabled)).X()
                .A(yi.a_2.a()).D(Rm_2.a(callback1), Sm_2.a(callback1));
        disposables.b(disposable);
    }

    /**
     * Gets all SKU sets related to a specific beauty mode.
     *
     * @param effect   the specific beauty mode. Must not be <code>null</code>.
     * @param callback the callback for retrieving SKU sets.
     */
    public final void getSkuSetListByEffect(PerfectEffect effect, GetSkuSetListCallback callback) {
        Objects.requireNonNull(effect, "effect can not be null");
        Objects.requireNonNull(callback, "callback can not be null");
        GetSkuSetListCallback callback1 = Ug.a_2.b(GetSkuSetListCallback.class, callback);
        Wg.q_2.c("SkuHandler", "[getSkuSetListByEffect] start");
        boolean mappingEnabled = PerfectLib.j.h;
        zi.b_2 disposable = com.renvivel.perfectlib.ph.template.B_2.d_2.k(effect.beautyMode.getFeatureType().toString())
                .q(Sl_2.a(effect)).q(Tl_2.a()).t(Di.a_2.h()).B(Ul_2.a(mappingEnabled)).X().A(yi.a_2.a())
                .D(Vl_2.a(callback1), Wl_2.a(callback1));
        disposables.b(disposable);
    }

    /**
     * The SKUs come from createSkuInfos, so the xh.s_2 rows and the mapping and mask rules there
     * apply.
     */
    public final ProductInfo createProductInfo(BeautyMode mode, String guid, xh.a_2 product, boolean mappingEnabled) {
        ProductInfo info = new ProductInfo(mode, guid, product, imageSource);
        info.a(createSkuInfos(info, mappingEnabled));
        return info;
    }

    /**
     * getAndSet makes the swap atomic, so each of two racing callers cancels exactly the
     * cancelable it replaced, and none is missed.
     */
    public final void setupLastTaskCancelable(Cancelable cancelable) {
        Cancelable previous = lastCancelable.getAndSet(cancelable);
        if (previous != null) {
            Wg.q_2.c("SkuHandler", "[setupLastTaskCancelable] cancelable \"" + previous + "\" canceled!");
            previous.cancel();
        }
    }

    /**
     * Gets all SKU data related to all beauty modes.
     *
     * @param callback get notifications after syncing is executed.
     * @return Cancelable object which can cancel downloading tasks in background.
     */
    public final Cancelable syncServer(SyncServerCallback callback) {
        // Makes this cancelable the last task, so any running sync of these kinds is cancelled
        // first. The chain syncs every type from Mh.p_2.a(), then runs Li_2 with the cancelable,
        // then ah_2.q().
        Objects.requireNonNull(callback, "callback can't be null");
        SyncServerCallback callback1 = Ug.a_2.b(SyncServerCallback.class, callback);
        Wg.q_2.c("SkuHandler", "[syncServer] start");
        com.renvivel.perfectlib.internal.a_2 cancelable = new com.renvivel.perfectlib.internal.a_2("syncServer");
        cancelOnReleased(cancelable);
        setupLastTaskCancelable(cancelable);
        cancelOnReleased(cancelable);
        zi.b_2 disposable = syncServerInternal(Mh.p_2.a(), cancelable, Ai_2.b(callback))
                .f(wi.a_2.m(Li_2.a(cancelable))).f(ah_2.q()).o(Wi_2.a(this, cancelable))
                .q(hj_2.a(this, cancelable)).p(sj_2.a(this, cancelable)).u(yi.a_2.a())
                .w(Dj_2.a(callback1), Oj_2.a(callback1));
        disposables.b(disposable);
        return cancelable;
    }

    /**
     * Gets all SKU data related to one beauty mode.
     *
     * @param effect   the specific beauty mode.
     * @param callback get notifications after syncing is executed.
     * @return Cancelable object which can cancel downloading tasks in background.
     */
    public final Cancelable syncServerByEffect(PerfectEffect effect, SyncServerCallback callback) {
        // Returns the cancelable created inside syncServerByEffectImpl, which is the one
        // registered as the last task. The cancelable made here goes only to tl_2.
        Objects.requireNonNull(callback, "callback can't be null");
        com.renvivel.perfectlib.internal.a_2 cancelable = new com.renvivel.perfectlib.internal.a_2("syncServerByEffect");
        cancelOnReleased(cancelable);
        SyncServerCallback callback1 = Ug.a_2.b(SyncServerCallback.class, callback);
        Wg.q_2.c("SkuHandler", "[syncServerByEffect] start");
        Pair<wi.a_2, com.renvivel.perfectlib.internal.a_2> pair = syncServerByEffectImpl(effect, sl_2.b(callback));
        zi.b_2 disposable = pair.first.f(wi.a_2.m(tl_2.a(effect, cancelable))).u(yi.a_2.a())
                .w(vl_2.a(callback1), wl_2.a(callback1));
        disposables.b(disposable);
        return pair.second;
    }

    /**
     * Downloads the SKU lists of all beauty modes.
     *
     * @param callback the callback for retrieving the result.
     * @return Cancelable object which can cancel downloading tasks in background.
     */
    public final Cancelable syncSkuList(SyncServerCallback callback) {
        // Reports 0.0 before anything starts. The inner cancelable becomes the last task and is
        // returned, while the outer one is passed only to El_2.
        Objects.requireNonNull(callback, "callback can't be null");
        com.renvivel.perfectlib.internal.a_2 cancelable = new com.renvivel.perfectlib.internal.a_2("syncSkuList");
        cancelOnReleased(cancelable);
        SyncServerCallback callback1 = Ug.a_2.b(SyncServerCallback.class, callback);
        callback1.progress(0.0);
        Wg.q_2.c("SkuHandler", "[syncSkuList] start");
        List<String> allEffects = Mh.p_2.a();
        Objects.requireNonNull(allEffects, "effect can't be null");
        Wg.q_2.c("SkuHandler", "[syncAllSkuListImpl] start");
        com.renvivel.perfectlib.internal.a_2 implCancelable = new com.renvivel.perfectlib.internal.a_2("syncAllSkuListImpl");
        cancelOnReleased(implCancelable);
        setupLastTaskCancelable(implCancelable);
        cancelOnReleased(implCancelable);
        Pair pair = Pair.create(getListBySyncServerInternal(allEffects, implCancelable), implCancelable);
        zi.b_2 disposable = ((wi.a_2) pair.first).f(wi.a_2.m(El_2.a(cancelable))).u(yi.a_2.a())
                .w(Gl_2.a(callback1), Hl_2.a(callback1));
        disposables.b(disposable);
        return (Cancelable) pair.second;
    }

    /**
     * Downloads the SKU list of one beauty mode.
     *
     * @param effect   the specific beauty mode.
     * @param callback the callback for retrieving the result.
     * @return Cancelable object which can cancel downloading tasks in background.
     */
    public final Cancelable syncSkuListByEffect(PerfectEffect effect, SyncServerCallback callback) {
        // Same shape as syncSkuList but limited to the effect's feature type. Progress 0.0 is
        // reported before the effect is checked for null.
        Objects.requireNonNull(callback, "callback can't be null");
        com.renvivel.perfectlib.internal.a_2 cancelable = new com.renvivel.perfectlib.internal.a_2("syncSkuListByEffect");
        cancelOnReleased(cancelable);
        SyncServerCallback callback1 = Ug.a_2.b(SyncServerCallback.class, callback);
        callback1.progress(0.0);
        Wg.q_2.c("SkuHandler", "[syncSkuListByEffect] start");
        Objects.requireNonNull(effect, "effect can't be null");
        Wg.q_2.c("SkuHandler", "[syncSkuListByEffectImpl] start");
        String skuType = effect.beautyMode.getFeatureType().toString();
        com.renvivel.perfectlib.internal.a_2 implCancelable = new com.renvivel.perfectlib.internal.a_2("syncSkuListByEffectImpl");
        cancelOnReleased(implCancelable);
        setupLastTaskCancelable(implCancelable);
        cancelOnReleased(implCancelable);
        Pair pair = Pair.create(getListBySyncServerInternal(Collections.singletonList(skuType), implCancelable),
                implCancelable);
        zi.b_2 disposable = ((wi.a_2) pair.first).f(wi.a_2.m(Il_2.a(effect, cancelable))).u(yi.a_2.a())
                .w(Jl_2.a(callback1), Kl_2.a(callback1));
        disposables.b(disposable);
        return (Cancelable) pair.second;
    }

    /**
     * Updates the product mapping from server.
     */
    public final void updateMappingFromServer(UpdateMappingFromServerCallback callback) {
        // PerfectLib.n() and Lg.e_2.a() run before the callback check. The previous update is
        // disposed before the new one is assigned and added to disposables.
        PerfectLib.n();
        Lg.e_2.a();
        Objects.requireNonNull(callback, "callback can't be null");
        UpdateMappingFromServerCallback callback1 = Ug.a_2.b(UpdateMappingFromServerCallback.class, callback);
        mappingUpdateTask.dispose();
        mappingUpdateTask = Dg_2.f(Mh.p_2.a()).x(Ti.a_2.b()).u(yi.a_2.a()).p(ji_2.a(callback1))
                .w(ki_2.a(callback1), li_2.a(callback1));
        disposables.b(mappingUpdateTask);
    }
}
