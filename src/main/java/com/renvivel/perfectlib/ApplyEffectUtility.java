/*
 * Gets makeup looks, SKUs and SKU sets ready to be applied as effects, either from what is already
 * stored or by downloading them, and turns them into payload parameters. Each
 * DownloadCacheStrategy is a separate path through these methods: CACHE_FIRST returns a stored
 * copy without checking the server; UPDATE_FIRST compares server metadata with the stored copy and
 * downloads again when the server copy is newer; CACHE_FIRST_THEN_UPDATE returns the stored copy
 * at once and hands a background update to submitSkuTask or submitLookTask, so the running
 * SkuHandler or LookHandler keeps the disposable. generateApplySkuInfo settles the palette,
 * pattern and sub-palette GUIDs and colors into an ApplySkuInfo, and the fill*Parameters methods
 * copy such data into an ApplyEffectCtrl payload builder. Several methods share one sub-palette
 * GUID format, "paletteGuid_i_j", which is built by buildSubPaletteGuid and split apart again by
 * extractPaletteColorIndexes, getPatternPaletteInfo and toColorIndexesString.
 */
package com.renvivel.perfectlib;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.perfectlib.exceptions.LookNotFoundException;
import com.renvivel.perfectlib.exceptions.LookNotSupportedException;
import com.renvivel.perfectlib.exceptions.SkuAndShadeIdMappingFailedException;
import com.renvivel.perfectlib.exceptions.SkuNotFoundException;
import com.renvivel.perfectlib.hc.YMKDatabase;
import com.renvivel.perfectlib.makeupcam.camera.ApplyEffectCtrl;
import com.renvivel.perfectlib.makeupcam.camera.BlushPayload;
import com.renvivel.perfectlib.makeupcam.camera.EyeShadowLinerPayload;
import com.renvivel.perfectlib.makeupcam.camera.FaceContourPayload;
import com.renvivel.perfectlib.makeupcam.camera.FaceContourSettingHelper;
import com.renvivel.perfectlib.makeupcam.camera.LipLinerPayload;
import com.renvivel.perfectlib.makeupcam.camera.LiveSettingCtrl;
import com.renvivel.perfectlib.makeupcam.camera.YMKPrimitiveData;
import com.renvivel.perfectlib.makeupcam.template.TemplateWorkarounds;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.ItemSubType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and nested types. Apart from the constant mode set, instances keep no
 * state between calls, so any state comes from the databases and handlers that the methods call.
 */
public final class ApplyEffectUtility
{
    /**
     * Contains exactly two modes, SKIN_SMOOTHER and TEETH_WHITENER, and is built once when the
     * class loads.
     */
    public static final Set<BeautyMode> skinSmootherAndTeethWhitenerModes = ji.g_2.w(new BeautyMode[]{
            BeautyMode.SKIN_SMOOTHER,
            BeautyMode.TEETH_WHITENER
    });

    /**
     * Filters out the SKU metadata whose local SKU is up-to-date, and deletes the outdated local SKUs.
     */
    public static List filterOutdatedSkuMetadata(Iterable iterable, SQLiteDatabase db) throws Exception
    {
        // Keeps the entries that must be downloaded, in the order the iterable yields them. An
        // entry is left out only when a stored SKU exists and is not older than the server copy.
        final List skuMetadataNeedDownloadList = new ArrayList<>();
        for (xh.w_2 metadata : (Iterable<xh.w_2>) iterable)
        {
            boolean needDownload = true;

            // Looks up the stored SKU by the server entry's skuGUID in the database that
            // removeOutdatedSkus passes in, so the lookup and any delete below go through the same
            // writable database.
            hi.d_2<xh.a_2> existedSku = xh.b_2.o(db, metadata.skuGUID);
            if (existedSku.d())
            {
                xh.a_2 sku = existedSku.c();
                // The comparison is strict. With stored f() = 100 and server lastModified = 120,
                // the stored SKU and its directories are deleted and the entry is kept for
                // download. When both are 120, the stored copy counts as current and the entry is
                // skipped.
                if (sku.f() < metadata.lastModified)
                {
                    cacheCleanerDeleteById(sku.h(), true);
                }
                else
                {
                    needDownload = false;
                }
            }

            // An entry with no stored SKU also arrives here with needDownload still true, so it is
            // always kept.
            if (needDownload)
            {
                skuMetadataNeedDownloadList.add(metadata);
            }
        }
        return skuMetadataNeedDownloadList;
    }

    public static void logUpdateOnNextSdkInitFailed(xh.a_2 sku) throws Exception
    {
        // This is the error callback that startSkuUpdateTask hands in. It logs only the SKU GUID,
        // because the throwable is not passed to this method.
        Wg.q_2.e("ApplyEffectUtility", "downloadThenUpdateOnNextSdkInit failed, guid=" + sku.h());
    }

    public static hi.d_2<YMKPrimitiveData.Look> findDownloadedLook(String id)
    {
        final YMKPrimitiveData.Look look;
        // A null or empty id gives a result built from null, and the template lookup is never
        // called.
        if (TextUtils.isEmpty(id))
        {
            look = null;
        }
        else
        {
            final YMKPrimitiveData.Look l = com.renvivel.perfectlib.ph.template.b_2.P(id);
            // The template lookup is only trusted when the returned look's b() equals the
            // requested id. Any mismatch is treated like no downloaded look, and callers test d()
            // before they read c().
            look = l != null && id.equals(l.b()) ? l : null;
        }
        return hi.d_2.b(look);
    }

    public static List<Integer> extractPaletteColorIndexes(String paletteGuid, String subPaletteGuid)
    {
        // Removes the "paletteGuid_" prefix and splits what is left on "_". For palette "P" and
        // sub-palette "P_0_2" the remainder is "0_2" and the result is [0, 2]. replace removes
        // every occurrence of the prefix, not only a leading one.
        String paletteColorIndexStr = subPaletteGuid.replace(paletteGuid + "_", "");
        try
        {
            return ji.c_2.r(paletteColorIndexStr.split("_"))
                    .v(ApplyEffectUtility::parseIndex)
                    .t();
        }
        catch (Throwable e)
        {
            Wg.q_2.f("ApplyEffectUtility", "[extractPaletteColorIndexes] failed", e);
            return Collections.emptyList();
        }
    }

    public static void submitSkuResult(zi.b_2 disposable)
    {
        // The lambda returns the disposable it was given, so submitSkuTask does no new work here.
        // It only registers the disposable with the current SkuHandler, and it throws if that
        // handler is null.
        submitSkuTask(() -> returnSkuDisposable(disposable));
    }

    public static List<com.renvivel.perfectlib.ph.database.ymk.skuset.k_2.b_2> getSkuSetPatterns(String skuSetGuid)
    {
        // getMatchedSkuSetWearingStyle throws when the set has no wearing style, or when the
        // chosen style has neither color references nor patterns. The returned list can still be
        // empty when only color references exist.
        return getMatchedSkuSetWearingStyle(skuSetGuid).patterns;
    }

    /**
     * Builds one intensity per palette color, colorCount entries in total. The sources are tried
     * in order: the caller's intensityList, then the intensities stored for the pattern, palette
     * and sub-palette, then paletteColorIntensity. Returns an empty list when
     * getPatternPaletteInfo returns null.
     */
    public static List<Integer> getSubPaletteIntensities(String patternGuid, String paletteGuid, String subPaletteGuid,
                                                         int colorCount, List<Integer> intensityList, int paletteColorIntensity)
    {
        final wh.b_2 paletteMetadata = getPatternPaletteInfo(YMKDatabase.b(), patternGuid, paletteGuid, subPaletteGuid);

        if (paletteMetadata != null)
        {
            List<Integer> paletteColorIntensityList = new ArrayList<>(colorCount);
            Wg.q_2.c("ApplyEffectUtility", "[getSubPaletteIntensities] colorIndex=[" + paletteMetadata.f() + "] colorIntensities=[" + paletteMetadata.l() + "]");
            // h() lists the palette color indexes this sub-palette uses, and m() lists the stored
            // intensities in the same order as h(). When h() is empty, the color positions
            // themselves are used as the positions in both lists.
            final List<Integer> validPaletteColorIndexList = paletteMetadata.h();
            final List<Integer> storedColorIntensities = paletteMetadata.m();
            int i = 0;
            // Direct mapping by position. With colorCount 3, intensityList [50], stored [40, 30]
            // and a default of 70, the result is [50, 30, 70]: color 0 comes from the caller,
            // color 1 from the stored list, and color 2 from the default.
            if (validPaletteColorIndexList.isEmpty())
            {
                for (; i < colorCount; i++)
                {
                    final int colorPaletteColorIntensity;
                    if (i < intensityList.size())
                    {
                        colorPaletteColorIntensity = intensityList.get(i);
                    }
                    else if (i >= storedColorIntensities.size())
                    {
                        colorPaletteColorIntensity = paletteColorIntensity;
                    }
                    else
                    {
                        colorPaletteColorIntensity = storedColorIntensities.get(i);
                    }
                    paletteColorIntensityList.add(Integer.valueOf(colorPaletteColorIntensity));
                }
            }
            else
            {
                // Color i is looked up through its position in the valid index list. With valid
                // [2, 0], intensityList [80], stored [10, 20], default 60 and colorCount 3: color
                // 0 sits at position 1 and gets stored 20, color 1 is not in the list and gets 60,
                // and color 2 sits at position 0 and gets 80, giving [20, 60, 80].
                for (; i < colorCount; i++)
                {
                    final int index = validPaletteColorIndexList.indexOf(i);
                    final int colorPaletteColorIntensity;
                    if (index >= 0)
                    {
                        if (index < intensityList.size())
                        {
                            colorPaletteColorIntensity = intensityList.get(index);
                        }
                        else if (index >= storedColorIntensities.size())
                        {
                            colorPaletteColorIntensity = paletteColorIntensity;
                        }
                        else
                        {
                            colorPaletteColorIntensity = storedColorIntensities.get(index);
                        }
                    }
                    else
                    {
                        colorPaletteColorIntensity = paletteColorIntensity;
                    }
                    paletteColorIntensityList.add(Integer.valueOf(colorPaletteColorIntensity));
                }
            }
            return paletteColorIntensityList;
        }
        return Collections.emptyList();
    }

    /**
     * Returns true when the GUIDs cannot be applied for this mode. Which GUIDs are required, and
     * which table must contain them, depends on the mode.
     */
    public static boolean isInvalidSkuParameter(BeautyMode beautyMode, String patternGuid, String paletteGuid)
    {
        final SQLiteDatabase db = YMKDatabase.b();
        switch (beautyMode)
        {
            // Skin toner and hair dye need only the palette, and it must exist in vh.a_2. The
            // pattern is ignored.
            case SKIN_TONER:
            case HAIR_DYE:
                return TextUtils.isEmpty(paletteGuid) || vh.a_2.b(db, paletteGuid) == null;
            // The four accessory modes need only the pattern, and it must exist in wh.a_2. The
            // palette is ignored.
            case EYE_WEAR:
            case HAIR_BAND:
            case NECKLACE:
            case EARRINGS:
                return TextUtils.isEmpty(patternGuid) || wh.a_2.h(db, patternGuid) == null;
            // Every other mode needs both GUIDs, and wh.e_2.q must find a row for this palette and
            // pattern pair.
            default:
                return TextUtils.isEmpty(paletteGuid) || TextUtils.isEmpty(patternGuid) || !wh.e_2.q(db, paletteGuid, patternGuid).d();
        }
    }

    /**
     * Chooses which supported pattern of a SKU set to use. The full list is looked up through
     * Oh.a_2.x(skuSetGuid), but matching compares the raw skuSetGuid with supportedPatternGuid, so
     * the caller can pass a supported pattern GUID to pick that entry directly.
     */
    public static com.renvivel.perfectlib.ph.database.ymk.skuset.i_2 getMatchedSkuSetSupportedPattern(String skuSetGuid)
    {
        final List<com.renvivel.perfectlib.ph.database.ymk.skuset.i_2> skuSetSupportedPatterns =
                com.renvivel.perfectlib.ph.template.B_2.d_2.s(Oh.a_2.x(skuSetGuid));
        // Throws IllegalArgumentException when the set has no supported patterns, so none of the
        // callers ever gets null.
        if (Wg.r_2.b(skuSetSupportedPatterns))
        {
            throw new IllegalArgumentException("[getMatchedSkuSetSupportedPattern] supportedPatterns is empty!");
        }

        com.renvivel.perfectlib.ph.database.ymk.skuset.i_2 skuSetColor = skuSetSupportedPatterns.get(0); //choose first as default
        // The first entry whose supportedPatternGuid equals the input wins. When nothing matches,
        // the first entry chosen above is kept.
        for (com.renvivel.perfectlib.ph.database.ymk.skuset.i_2 supportedPattern : skuSetSupportedPatterns)
        {
            if (Objects.equals(supportedPattern.supportedPatternGuid, skuSetGuid))
            {
                skuSetColor = supportedPattern;
                break;
            }
        }
        // The chosen entry must have at least one color reference, because the blush, eye shadow
        // liner, hair dye and color helpers all iterate over colorReferences.
        if (Wg.r_2.b(skuSetColor.colorReferences))
        {
            throw new IllegalArgumentException("[getMatchedSkuSetSupportedPattern] colorReferences is empty!");
        }
        return skuSetColor;
    }

    public static List<hh.g_2> getSubPaletteColors(String patternGuid, String paletteGuid, String subPaletteGuid,
                                                   List<Integer> intensities, int defaultIntensity)
    {
        // The size of the palette's color list sets colorCount for getSubPaletteIntensities, so
        // the intensity list lines up with the colors by position. The list given to updateColors
        // is the list that is returned.
        final List<hh.g_2> colors =
                com.renvivel.perfectlib.ph.template.B_2.h(com.renvivel.perfectlib.ph.template.b_2.K(paletteGuid));
        TemplateWorkarounds.updateColors(colors,
                getSubPaletteIntensities(patternGuid, paletteGuid, subPaletteGuid, colors.size(), intensities, defaultIntensity),
                defaultIntensity);
        return colors;
    }

    /**
     * Used as the filter in toMissingSkuSetResult. It returns true for a GUID that the cached
     * query did not put into the map.
     */
    public static boolean isNotQueried(ConcurrentHashMap map, String guid) throws Exception
    {
        return !map.containsKey(guid);
    }

    /**
     * Returns the settings in their original order. A setting with neither a nor b set is rebuilt
     * with the product GUID found in productGuidMap under its c; every other setting is passed
     * through unchanged.
     */
    public static List fillProductGuids(List vtoSettings, Map productGuidMap) throws Exception
    {
        ji.e_2.a_2 builder = ji.e_2.v();
        for (VtoSetting vtoSetting : (List<VtoSetting>) vtoSettings)
        {
            if (TextUtils.isEmpty(vtoSetting.a) && TextUtils.isEmpty(vtoSetting.b))
            {
                // handleNoProductIdSettingsSingle throws on the same empty-c condition before the
                // map is built, so this check guards the same rule a second time.
                if (TextUtils.isEmpty(vtoSetting.c))
                {
                    throw new AssertionError("Setting already validate in VtoSetting#Builder.");
                }
                String productGuid = (String) productGuidMap.get(vtoSetting.c);
                // A GUID the server did not return, or any GUID when withNetworkQuery was false
                // and nothing was stored locally, ends up here as IllegalArgumentException.
                if (TextUtils.isEmpty(productGuid))
                {
                    throw new IllegalArgumentException("Can't find product GUID for SKU GUID=" + vtoSetting.c);
                }
                vtoSetting = VtoSetting.builder(vtoSetting).setProductGuid(productGuid).build();
            }
            builder.g(vtoSetting);
        }
        ji.e_2 mappedResult = builder.j();
        Wg.q_2.c("ApplyEffectUtility", "[handleNoProductIdSettings] mappedResult=" + ji.h_2.m(mappedResult));
        return mappedResult;
    }

    /**
     * Runs the callable immediately on the calling thread and registers the resulting disposable
     * with the SkuHandler instance through a.b. The handler is checked first, so after the SDK is
     * released nothing is started and IllegalStateException is thrown.
     */
    public static void submitSkuTask(Callable<zi.b_2> callable)
    {
        final SkuHandler skuHandler = SkuHandler.getInstance();
        if (skuHandler == null)
        {
            throw new IllegalStateException("SkuHandler is null. SDK might be released.");
        }

        final zi.b_2 disposable;
        try
        {
            disposable = callable.call();
        }
        catch (Throwable e)
        {
            throw Wg.t_2.a(e);
        }
        skuHandler.a.b(disposable);
    }

    public static Future downloadSkuFuture(
            String skuGuid,
            DownloadCacheStrategy downloadCacheStrategy,
            Configuration.ImageSource imageSource,
            com.renvivel.perfectlib.internal.a_2 internalHandler,
            com.renvivel.common.network.s_2.c_2 priority) throws Exception
    {
        // Runs the normal SKU strategy without shade-id lookup and with a null progress listener.
        // downloadSkuByProtocol later swaps that null for the no-op listener. F() turns the chain
        // into the Future that downloadSkuSingle consumes.
        return useSkuByCacheStrategy(
                skuGuid,
                downloadCacheStrategy,
                imageSource,
                internalHandler,
                priority,
                false,
                null).F();
    }

    public static YMKPrimitiveData.Look getLookFromMakeup(com.renvivel.perfectlib.ph.database.ymk.makeup.b_2 makeupMetadata) throws Exception
    {
        // Reads the look through the template layer by the metadata's d(), the same value
        // findLookMetadata compares with the requested look GUID.
        return com.renvivel.perfectlib.ph.template.b_2.P(makeupMetadata.d());
    }

    /**
     * Finds the database row for a pattern, palette and sub-palette by converting the sub-palette
     * GUID into the ", "-joined index string that wh.e_2.o expects. Returns null when the
     * conversion fails.
     */
    public static wh.b_2 getPatternPaletteInfo(
            SQLiteDatabase db,
            String patternGuid,
            String paletteGuid,
            String subPaletteGuid)
    {
        final String colorIndexListIn = subPaletteGuid.replace(paletteGuid + "_", "");
        // A remainder of "-1" (surrounding spaces ignored) is turned into an empty index string,
        // so a sub-palette such as "P_-1" is queried without color indexes.
        final String colorIndexList = !"-1".equals(colorIndexListIn.trim()) ? colorIndexListIn : "";
        final String myColorIndexes;
        try
        {
            // For "P_0_2" the parts "0" and "2" pass the Qg.a_2.a() filter, are converted by
            // parseColorIndex and joined to "0, 2", the same format toColorIndexesString builds.
            myColorIndexes = ji.c_2.r(colorIndexList.split("_"))
                    .n(Qg.a_2.a())
                    .v(ApplyEffectUtility::parseColorIndex)
                    .s(hi.b_2.e(", "));
        }
        catch (Throwable e)
        {
            // Returning null passes the decision to the caller: getSubPaletteIntensities then
            // returns an empty list, fillLipLinerParameters throws, and fillFaceContourParameters
            // falls back to default indexes.
            Wg.q_2.f("ApplyEffectUtility", "[getPatternPaletteInfo] failed.", e);
            return null;
        }
        return wh.e_2.o(db, paletteGuid, patternGuid, myColorIndexes);
    }

    public static String getColorPaletteGuid(com.renvivel.perfectlib.ph.database.ymk.skuset.c_2 color)
    {
        return color.b();
    }

    public static wi.e_2<xh.w_2> queryBackgroundMetadataObservable(Collection<String> guids)
    {
        // When Wg.r_2.b reports no GUIDs, the chain from wi.e_2.y() is returned and no request is
        // made.
        if (Wg.r_2.b(guids))
        {
            Wg.q_2.c("ApplyEffectUtility", "queryBackgroundMetadataObservable guids is empty");
            return wi.e_2.y();
        }
        // Sends a single Qh.r_2 request for all GUIDs. extractBackgroundMetadata turns each
        // response into a collection of xh.w_2 built by toBackgroundMetadata, and asIterable lets
        // t flatten that collection into single items.
        return new Qh.r_2(guids)
                .c()
                .z(ApplyEffectUtility::extractBackgroundMetadata)
                .t(ApplyEffectUtility::asIterable);
    }

    public static String getReferencePaletteGuid(com.renvivel.perfectlib.ph.database.ymk.skuset.i_2.a_2 colorReference)
    {
        return colorReference.paletteGuid;
    }

    public static wi.e_2<String> handleSkuSetCacheFirst(List<String> ids, boolean checkUpdate, boolean isThenUpdate,
                                                       com.renvivel.perfectlib.internal.a_2 internalHandler)
    {
        Wg.q_2.c("ApplyEffectUtility", "[handleSkuSetCacheFirst] start, skuSetIds=" + ids + " thenUpdate=" + isThenUpdate);
        // queryCacheSkuSets splits the request into cached sets and missing GUIDs.
        // handleSkuSetQueryResult then fetches related SKUs only for the missing GUIDs and merges
        // them with the GUIDs taken from the cached sets.
        return queryCacheSkuSets(ids).s(pair -> handleSkuSetQueryResult(checkUpdate, internalHandler, isThenUpdate, pair));
    }

    public static String getDefaultPatternGuid(BeautyMode beautyMode, String paletteGuid)
    {
        // Candidate patterns come from wh.e_2.d for this palette, and the first one accepted by
        // findFirstSupportedPattern is used. An empty string is the fallback passed to f when none
        // is accepted.
        return (String) findFirstSupportedPattern(beautyMode, wh.e_2.d(YMKDatabase.b(), paletteGuid, "", true)).f("");
    }

    public static wi.e_2<String> transformToRelatedSkuGuidObservable(wi.h_2<List<Ih.b_2.c_2>> relatedSkuSingle)
    {
        Wg.q_2.c("ApplyEffectUtility", "[transformToRelatedSkuGuidObservable] start");
        // Each element of the list is expanded into its related SKUs through
        // toRelatedSkuObservable, and each related SKU is reduced to its skuGuid. The end is
        // logged through v.
        return relatedSkuSingle.t(Di.a_2.h())
                .B(ApplyEffectUtility::toRelatedSkuObservable)
                .L(ApplyEffectUtility::getRelatedSkuGuid)
                .v(ApplyEffectUtility::logTransformToRelatedSkuGuidEnd);
    }

    /**
     * Inverse of toColorIndexesString. "0, 2" is split on "," into "0" and " 2", parseTrimmedInt
     * strips the spaces, and buildSubPaletteGuid gives "P_0_2". A non-numeric part throws
     * NumberFormatException, which is not caught here.
     */
    public static String toSubPaletteGuidFromIndexes(String paletteGuid, String colorIndexes)
    {
        return buildSubPaletteGuid(paletteGuid, ji.j_2.j(Arrays.asList(colorIndexes.split(",")), ApplyEffectUtility::parseTrimmedInt));
    }

    public static wi.f_2 toRelatedSkuObservable(Ih.b_2.c_2 relatedSkus) throws Exception
    {
        return wi.e_2.H(relatedSkus.a());
    }

    public static String toItemGuid(xh.q_2 skuItem)
    {
        return skuItem.a();
    }

    /**
     * Picks the metadata query that matches the kind of id. backgroundGuids.c is the set of
     * background GUIDs provided by SkuHandler.i0() in downloadSkuByProtocol.
     */
    public static wi.f_2 queryMetadataForDownload(com.renvivel.common.network.t_2 downloadProgressListener,
                                                  boolean shouldGetSkuByShadeId, String id, Wg.s_2 backgroundGuids) throws Exception
    {
        // Reports 0 progress before any query, so the listener starts from zero even if an earlier
        // download reported more.
        downloadProgressListener.a(0.0);
        // In the shade-id path the id is sent to Mh.p_2.g as a shade id, so the returned metadata
        // may carry a skuGUID different from id. downloadSkuByProtocolMethod and insertSkuToDb
        // handle that case.
        if (shouldGetSkuByShadeId)
        {
            return Mh.p_2.g(Collections.singleton(id), 0,
                    new Mh.p_2.a_2.a_3().a(com.renvivel.common.network.s_2.c_2.NORMAL).c())
                    .t(ApplyEffectUtility::asIterable);
        }
        // Background GUIDs are served by their own endpoint through
        // queryBackgroundMetadataObservable. Every other id uses queryMetadataObservable with
        // retry count 0.
        if (((Set) backgroundGuids.c).contains(id))
        {
            return queryBackgroundMetadataObservable(Collections.singleton(id));
        }
        return queryMetadataObservable(Collections.singleton(id), 0);
    }

    /**
     * Builds one BlushPayload.Setting per color reference of the matched supported pattern, adds
     * them all to the builder in one call, and returns the color GUIDs (a() of each SKU set color)
     * in reference order.
     */
    public static List<String> fillBlushParameters(ApplyEffectCtrl.PayloadCreatorParameters.Builder payloadBuilder,
                                                   String skuSetGuid, List<Integer> intensities)
    {
        final List<String> colorGuids = new ArrayList<>();
        final List settings = new ArrayList<>();

        final Map paletteMetadataCache = new HashMap<>();
        // Indexes the SKU set's colors by palette GUID, so each color reference below can find its
        // color by paletteGuid.
        final Map colorMap = ji.k_2.n(
                com.renvivel.perfectlib.ph.template.B_2.d_2.r(Oh.a_2.x(skuSetGuid)),
                ApplyEffectUtility::getColorPaletteGuid);

        final com.renvivel.perfectlib.ph.database.ymk.skuset.i_2 skuSetLook = getMatchedSkuSetSupportedPattern(skuSetGuid);

        final String patternGuid = skuSetLook.patternGuid;
        for (int i = 0; i < skuSetLook.colorReferences.size(); i++)
        {
            final com.renvivel.perfectlib.ph.database.ymk.skuset.i_2.a_2 colorReference = skuSetLook.colorReferences.get(i);
            final String paletteGuid = colorReference.paletteGuid;

            final com.renvivel.perfectlib.ph.database.ymk.skuset.c_2 color =
                    (com.renvivel.perfectlib.ph.database.ymk.skuset.c_2) colorMap.get(paletteGuid);
            colorGuids.add(color.a());
            final hh.i_2 pal;
            // Palettes are cached per call, so a palette that several references share is read
            // from the template layer only once.
            if (paletteMetadataCache.containsKey(paletteGuid))
            {
                pal = (hh.i_2) paletteMetadataCache.get(paletteGuid);
            }
            else
            {
                pal = com.renvivel.perfectlib.ph.template.b_2.K(colorReference.paletteGuid);
                paletteMetadataCache.put(paletteGuid, pal);
            }

            final List<hh.g_2> cls = com.renvivel.perfectlib.ph.template.B_2.h(pal);

            final int colorIndex = colorReference.paletteColorIndex;
            // An index outside the palette falls back to 0. For a palette of 4 colors, index 6 or
            // -1 selects color 0, and that 0 is also what the setting's sub-palette GUID and index
            // use.
            final int newColorIndex = (colorIndex >= 0 && colorIndex < cls.size()) ?
                    colorReference.paletteColorIndex : 0;

            final List colors = new ArrayList<>(cls.size());
            for (int j = 0; j < cls.size(); j++)
            {
                // Each palette color is copied before it is changed, so a palette shared by
                // several references or kept in paletteMetadataCache keeps its own intensities.
                final hh.g_2 c = new hh.g_2(cls.get(j));

                if (j == newColorIndex)
                {
                    // Intensities are matched to references by position. With two references and
                    // intensities [70], reference 0 gets 70 and reference 1 keeps its own
                    // colorIntensity.
                    c.x(i < intensities.size() ? intensities.get(i).intValue() : colorReference.colorIntensity);
                }
                colors.add(c);
            }

            // The last two arguments are the reference position i and the copied color list. Every
            // setting shares the supported pattern's patternGuid.
            settings.add(new BlushPayload.Setting(patternGuid,
                    paletteGuid,
                    toSubPaletteGuid(paletteGuid, newColorIndex),
                    newColorIndex,
                    i,
                    colors));
        }

        payloadBuilder.setBlushSettings(settings);
        return colorGuids;
    }

    public static wi.f_2 toSkuSetColorObservable(com.renvivel.perfectlib.ph.database.ymk.skuset.a_2 skuSetData) throws Exception
    {
        // Expands a cached SKU set into its colors. handleSkuSetQueryResult then maps each color
        // to a GUID with getPaletteGuidOfColor.
        return wi.e_2.H(com.renvivel.perfectlib.ph.template.B_2.d_2.r(skuSetData.a()));
    }

    public static wi.e_2<xh.w_2> queryMetadataObservable(Collection<String> ids, int retryCount)
    {
        // Every call uses NORMAL priority. The callback returns a collection, and asIterable lets
        // t flatten it into single metadata items.
        return Mh.p_2.b(ids,
                retryCount,
                new Mh.p_2.a_2.a_3()
                        .a(com.renvivel.common.network.s_2.c_2.NORMAL)
                        .c())
                .t(ApplyEffectUtility::asIterable);
    }

    public static wi.f_2 queryProductsObservable(List skuItemGuids) throws Exception
    {
        // One server request per chunk of SKU item GUIDs. validateProducts throws on the first
        // product with an empty GUID, which fails the whole chunk and therefore the chain in
        // handleNoProductIdSettingsSingle.
        return new Qh.z_2(skuItemGuids)
                .c()
                .z(ApplyEffectUtility::validateProducts)
                .t(Di.a_2.h());
    }

    public static wi.h_2<xh.w_2> queryBackgroundMetadata(String guid)
    {
        // Wraps the batch query for a single GUID. getBackgroundMetadataOrFail turns a missing
        // entry into an error, so the result never carries null.
        return queryBackgroundMetadataMap(Collections.singleton(guid)).z(map -> getBackgroundMetadataOrFail(guid, map));
    }

    /**
     * pair.first holds the SKU sets already cached and pair.second the GUIDs with no cache entry,
     * as built by toSkuSetQueryResult. Only the missing GUIDs go to the server.
     */
    public static wi.f_2 handleSkuSetQueryResult(boolean checkUpdate, com.renvivel.perfectlib.internal.a_2 internalHandler,
                                                 boolean isThenUpdate, Pair pair) throws Exception
    {
        final List missingSkuSetGuids = (List) pair.second;
        final Collection<com.renvivel.perfectlib.ph.database.ymk.skuset.a_2> cachedSkuSets =
                (Collection<com.renvivel.perfectlib.ph.database.ymk.skuset.a_2>) pair.first;
        wi.h_2<List<Ih.b_2.c_2>> relatedSkus = Oh.a_2.g(missingSkuSetGuids, checkUpdate, internalHandler, false);
        wi.e_2 cachedSkuGuids = wi.e_2.H(cachedSkuSets)
                .B(ApplyEffectUtility::toSkuSetColorObservable)
                .L(ApplyEffectUtility::getPaletteGuidOfColor);
        // For CACHE_FIRST_THEN_UPDATE the background update of the cached sets is started and
        // registered here, before the returned chain is used. Cached data is therefore returned
        // while the update runs separately.
        if (isThenUpdate)
        {
            submitSkuTask(() -> downloadAndUpdateSkus(cachedSkuSets));
        }
        // Server-derived SKU GUIDs and cache-derived GUIDs are merged through N into one stream
        // before Q0_2.a() and the scheduler are applied. The end is logged.
        return transformToRelatedSkuGuidObservable(relatedSkus)
                .N(cachedSkuGuids)
                .Y(Q0_2.a())
                .t(Di.a_2.h())
                .v(ApplyEffectUtility::logHandleSkuSetCacheFirstEnd);
    }

    public static wi.h_2<xh.a_2> downloadSkuByGuid(
            String id,
            com.renvivel.perfectlib.internal.a_2 internalHandler,
            com.renvivel.common.network.s_2.c_2 priority,
            Configuration.ImageSource imageSource,
            boolean shouldGetSkuByShadeId,
            com.renvivel.common.network.t_2 downloadProgressListener)
    {
        // An empty id fails through the returned chain with IllegalArgumentException instead of
        // being thrown, so callers handle it like a download failure.
        if (TextUtils.isEmpty(id))
        {
            return wi.h_2.o(new IllegalArgumentException("Empty sku guid."));
        }

        return downloadSkuByProtocol(id, internalHandler, priority, imageSource, shouldGetSkuByShadeId, downloadProgressListener);
    }

    public static wi.h_2<YMKPrimitiveData.Look> downloadLookObservable(
            com.renvivel.perfectlib.ph.database.ymk.makeup.b_2 makeupItemMetadata,
            com.renvivel.common.network.t_2 downloadProgressListener,
            DownloadCacheStrategy downloadCacheStrategy,
            Configuration.ImageSource imageSource,
            com.renvivel.perfectlib.internal.a_2 internalHandler)
    {
        // internalHandler.f() is called before the chain is built, as in downloadLookByGuid,
        // downloadLookOfMetadata and findLookMetadata.
        internalHandler.f();
        // The lh.a_2 download gets the strategy, image source and handler. Progress goes through
        // postDownloadProgress, the stored modified date is updated after success, and the result
        // is replaced by the look read back from the template layer.
        return lh.a_2.a(makeupItemMetadata)
                .e(downloadCacheStrategy)
                .d(imageSource)
                .f(internalHandler)
                .n()
                .d(progress -> postDownloadProgress(downloadProgressListener, progress), null)
                .B(L_2.a())
                .m(result -> updateLookModifiedDate(makeupItemMetadata))
                .z(result -> getLookFromMakeup(makeupItemMetadata));
    }

    public static wi.h_2<Map<String, xh.w_2>> queryBackgroundMetadataMap(Collection<String> ids)
    {
        // Collects background metadata into a ConcurrentHashMap keyed by skuGUID. When a GUID
        // appears twice, the later entry replaces the earlier one.
        return queryBackgroundMetadataObservable(ids)
                .m(new ConcurrentHashMap<>(), ApplyEffectUtility::putBackgroundMetadata);
    }

    public static wi.h_2<xh.w_2> queryLatestMetadata(String id)
    {
        // Queries a single GUID and turns its absence from the map into an error through
        // getMetadataOrFail.
        return queryMetadataMap(Collections.singleton(id), 0)
                .z(map -> getMetadataOrFail(id, map));
    }

    public static wi.j_2 newLookCacheFirstStrategySingle(
            String lookGuid,
            com.renvivel.common.network.t_2 downloadProgressListener,
            Configuration.ImageSource imageSource,
            com.renvivel.perfectlib.internal.a_2 internalHandler) throws Exception
    {
        final hi.d_2<YMKPrimitiveData.Look> downloadedLook = findDownloadedLook(lookGuid);
        // A look already downloaded is returned unchanged, without any server request. Only a
        // missing look is downloaded.
        if (downloadedLook.d())
        {
            Wg.q_2.c("ApplyEffectUtility", "[newLookCacheFirstStrategySingle] Look downloaded. lookGuid=" + lookGuid);
            return wi.h_2.y(downloadedLook.c());
        }
        Wg.q_2.c("ApplyEffectUtility", "[newLookCacheFirstStrategySingle] Start downloading. lookGuid=" + lookGuid);
        return downloadLookByGuid(lookGuid, downloadProgressListener, DownloadCacheStrategy.CACHE_FIRST, imageSource, internalHandler);
    }

    public static wi.h_2<YMKPrimitiveData.Look> useLookByCacheStrategy(
            String lookGuid,
            DownloadCacheStrategy downloadCacheStrategy,
            Configuration.ImageSource imageSource,
            com.renvivel.common.network.t_2 downloadProgressListener,
            com.renvivel.perfectlib.internal.a_2 internalHandler)
    {
        // The log label differs from the method name, so search for getDownloadAndApplyLookSingle
        // when tracing this method in logs.
        Wg.q_2.c("ApplyEffectUtility", "[getDownloadAndApplyLookSingle] cacheStrategy=" + downloadCacheStrategy);

        final Callable lookSingleSupplier;
        // CACHE_FIRST and UPDATE_FIRST are wrapped in a Callable passed to wi.h_2.i, so their
        // stored-look lookup is not run inside this method. An unknown strategy throws here, right
        // away, instead of failing through the returned chain.
        switch (downloadCacheStrategy)
        {
            case CACHE_FIRST:
                lookSingleSupplier = () -> newLookCacheFirstStrategySingle(lookGuid, downloadProgressListener, imageSource, internalHandler);
                break;

            case UPDATE_FIRST:
                lookSingleSupplier = () -> newLookUpdateFirstStrategySingle(lookGuid, downloadProgressListener, imageSource, internalHandler);
                break;

            case CACHE_FIRST_THEN_UPDATE:
                // CACHE_FIRST_THEN_UPDATE returns its own chain, which wraps newSingleSource in
                // the same way.
                return LookCacheFirstThenUpdateStrategy.newSingle(lookGuid, imageSource, downloadProgressListener, internalHandler);

            default:
                throw new IllegalArgumentException("[getDownloadAndApplyLookSingle] Unknown strategy=" + downloadCacheStrategy);
        }
        return wi.h_2.i(lookSingleSupplier);
    }

    public static wi.j_2<YMKPrimitiveData.Look> downloadLookByGuid(
            String id,
            com.renvivel.common.network.t_2 downloadProgressListener,
            DownloadCacheStrategy downloadCacheStrategy,
            Configuration.ImageSource imageSource,
            com.renvivel.perfectlib.internal.a_2 internalHandler)
    {
        // internalHandler.f() runs before the query, as in the other look download paths.
        internalHandler.f();

        // A non-empty id starts a Qh.x_2 metadata query. An empty id becomes an
        // IllegalArgumentException in the chain. findLookMetadata picks and validates the matching
        // entry before that entry is downloaded.
        return (!TextUtils.isEmpty(id) ?
                new Qh.x_2(Collections.singletonList(id)).c()
                : wi.h_2.o(new IllegalArgumentException("Empty look guid.")))
                .z(metadataList -> findLookMetadata(internalHandler, id, metadataList))
                .q(metadata -> downloadLookOfMetadata(internalHandler, downloadProgressListener, downloadCacheStrategy, imageSource, metadata));
    }

    public static wi.h_2<xh.a_2> useSkuByCacheStrategy(
            String skuGuid,
            DownloadCacheStrategy downloadCacheStrategy,
            Configuration.ImageSource imageSource,
            com.renvivel.perfectlib.internal.a_2 internalHandler,
            com.renvivel.common.network.s_2.c_2 priority,
            boolean shouldGetSkuByShadeId,
            com.renvivel.common.network.t_2 downloadProgressListener)
    {
        // Lg.e_2.b() runs before the database is read, as in getSkuData, generateApplySkuInfo and
        // getRelatedProductIds.
        Lg.e_2.b();
        final hi.d_2<xh.a_2> product = xh.b_2.o(YMKDatabase.b(), skuGuid);
        // The strategy is only looked at when the SKU is already stored. A SKU that is not stored
        // is downloaded below for every strategy, so an unknown strategy only throws when a stored
        // copy exists.
        if (product.d())
        {
            Wg.q_2.c("ApplyEffectUtility", "[useSkuByCacheStrategy] Check sku download state. skuGuid=" + skuGuid + ", shouldGetSkuByShadeId=" + shouldGetSkuByShadeId);
            final xh.a_2 skuData = product.c();
            Wg.q_2.c("ApplyEffectUtility", "[useSkuByCacheStrategy] Sku downloaded. skuGuid=" + skuGuid);
            Wg.q_2.c("ApplyEffectUtility", "[useSkuByCacheStrategy] CacheStrategy is " + downloadCacheStrategy);

            switch (downloadCacheStrategy)
            {
                case CACHE_FIRST:
                    return wi.h_2.y(skuData);

                case UPDATE_FIRST:
                {
                    Wg.q_2.c("ApplyEffectUtility", "downloadIfSkuUpdated start.");

                    // The related metadata of the stored SKU (qh.a_2.i for its h()) is copied into
                    // a new list and passed together with the SKU's feature type i() to the
                    // network task manager call. That call finishes before any new metadata is
                    // queried.
                    ArrayList associateSkuMetadata = new ArrayList<>(qh.a_2.i(YMKDatabase.b(), skuData.h()));
                    // After that step, the current server metadata is fetched by
                    // queryMetadataForUpdate, and downloadUpdatedSku either keeps the stored SKU
                    // or downloads it again.
                    return com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.L_2.k(internalHandler, skuData.i(), associateSkuMetadata)
                            .q(result -> queryMetadataForUpdate(shouldGetSkuByShadeId, skuData))
                            .q(metadata -> downloadUpdatedSku(internalHandler, imageSource, downloadProgressListener, metadata));
                }

                case CACHE_FIRST_THEN_UPDATE:
                    // The background update is started and registered with SkuHandler, and the
                    // stored SKU is returned at once without waiting for it.
                    submitSkuTask(() -> startSkuUpdateTask(skuData, imageSource, internalHandler));
                    return wi.h_2.y(skuData);

                default:
                    throw new IllegalArgumentException("Unknown strategy=" + downloadCacheStrategy);
            }
        }
        Wg.q_2.c("ApplyEffectUtility", "[useSkuByCacheStrategy] Start download. skuGuid=" + skuGuid);
        return startSkuDownload(skuGuid, internalHandler, priority, imageSource, shouldGetSkuByShadeId, downloadProgressListener);
    }

    public static wi.j_2 queryCachedSkuSets(List skuSetGuids) throws Exception
    {
        // Reads the cached sets for the given GUIDs, keys them by a() in a ConcurrentHashMap, and
        // hands the map to toMissingSkuSetResult to work out which GUIDs were not found.
        return com.renvivel.perfectlib.ph.template.B_2.d_2.e(skuSetGuids)
                .t(Di.a_2.h())
                .m(new ConcurrentHashMap<>(), ApplyEffectUtility::putSkuSet)
                .q(skuSetMap -> toMissingSkuSetResult(skuSetGuids, skuSetMap));
    }

    public static wi.h_2<xh.a_2> startSkuDownload(
            String id,
            com.renvivel.perfectlib.internal.a_2 internalHandler,
            com.renvivel.common.network.s_2.c_2 priority,
            Configuration.ImageSource imageSource,
            boolean shouldGetSkuByShadeId,
            com.renvivel.common.network.t_2 downloadProgressListener)
    {
        // All SKU downloads from startSkuDownload go through downloadSkuByGuid, so an empty id
        // fails the same way here, and the B(b0_2.a()) step is added to each.
        return downloadSkuByGuid(id, internalHandler, priority, imageSource, shouldGetSkuByShadeId, downloadProgressListener)
                .B(b0_2.a());
    }

    /**
     * Resolves the product GUID for settings that have neither a nor b, using only their c (the
     * SKU item GUID). Item GUIDs stored locally are resolved at once; the others are queried from
     * the server only when withNetworkQuery is true. fillProductGuids then rebuilds the settings.
     */
    public static wi.j_2 handleNoProductIdSettingsSingle(List vtoSettings, boolean withNetworkQuery) throws Exception
    {
        Wg.q_2.c("ApplyEffectUtility", "[handleNoProductIdSettings] start");
        final Map productGuidMap = new ConcurrentHashMap<>();
        final List skuItemGuidsNeedQueryServer = new ArrayList<>();
        for (VtoSetting vtoSetting : (List<VtoSetting>) vtoSettings)
        {
            if (TextUtils.isEmpty(vtoSetting.a) && TextUtils.isEmpty(vtoSetting.b))
            {
                if (TextUtils.isEmpty(vtoSetting.c))
                {
                    throw new AssertionError("Setting already validate in VtoSetting#Builder. vtoSetting=" + vtoSetting);
                }
                // A stored item gives its product GUID from c() and is never sent to the server. A
                // GUID shared by two unresolved settings is added twice to the query list.
                final hi.d_2<xh.q_2> skuItem = xh.s_2.g(YMKDatabase.b(), vtoSetting.c);
                if (skuItem.d())
                {
                    productGuidMap.put(vtoSetting.c, skuItem.c().c());
                    continue;
                }
                skuItemGuidsNeedQueryServer.add(vtoSetting.c);
            }
        }
        Wg.q_2.c("ApplyEffectUtility", "[handleNoProductIdSettings] skuItemGuidsNeedQueryServer=" + ji.h_2.m(skuItemGuidsNeedQueryServer));
        // Products are queried from the server in chunks of 30 SKU item GUIDs.
        return (withNetworkQuery ?
                wi.e_2.H(ji.j_2.i(skuItemGuidsNeedQueryServer, 30))
                        .B(ApplyEffectUtility::queryProductsObservable)
                        .m(productGuidMap, ApplyEffectUtility::putProductGuid)
                : wi.h_2.y(productGuidMap))
                .z(map -> fillProductGuids(vtoSettings, map));
    }

    public static wi.h_2<Map<String, xh.w_2>> queryMetadataMap(Collection<String> ids, int retryCount)
    {
        // Collects the metadata into a ConcurrentHashMap keyed by skuGUID, where a later duplicate
        // overwrites an earlier one.
        return queryMetadataObservable(ids, 0)
                .m(new ConcurrentHashMap<>(), ApplyEffectUtility::putMetadata);
    }

    public static xh.w_2 getMetadataOrFail(String guid, Map data) throws Exception
    {
        // Fails with a plain Exception, so callers cannot tell a missing GUID from other errors by
        // exception type.
        if (data.isEmpty() || data.get(guid) == null)
        {
            throw new Exception("get metadata from server failed, guid=" + guid);
        }
        return (xh.w_2) data.get(guid);
    }

    /**
     * Turns SKU set GUIDs into SKU GUIDs according to the strategy, downloads each SKU with the
     * same strategy, and collects the SKUs into one list. checkUpdate is false on every path.
     */
    public static wi.h_2<List<xh.a_2>> downloadSkuSets(List<String> skuSetGuids, DownloadCacheStrategy downloadCacheStrategy,
                                                       Configuration.ImageSource imageSource, com.renvivel.perfectlib.internal.a_2 internalHandler,
                                                       com.renvivel.common.network.s_2.c_2 priority, boolean shouldGetSkuByShadeId)
    {
        Wg.q_2.c("ApplyEffectUtility", "[downloadSkuSets] start");
        final wi.e_2<String> skuGuids;
        switch (downloadCacheStrategy)
        {
            case CACHE_FIRST:
            {
                Wg.q_2.c("ApplyEffectUtility", "[downloadSkuSets] CACHE_FIRST");
                // CACHE_FIRST uses cached sets where possible and asks the server only for the
                // missing ones, without starting a background update.
                skuGuids = handleSkuSetCacheFirst(skuSetGuids, false, false, internalHandler);
                break;
            }
            case UPDATE_FIRST:
            {
                Wg.q_2.c("ApplyEffectUtility", "[downloadSkuSets] UPDATE_FIRST");
                // UPDATE_FIRST skips the cache and asks the server for the related SKUs of every
                // set.
                skuGuids = transformToRelatedSkuGuidObservable(Oh.a_2.g(skuSetGuids, false, internalHandler, false));
                break;
            }
            case CACHE_FIRST_THEN_UPDATE:
            {
                Wg.q_2.c("ApplyEffectUtility", "[downloadSkuSets] CACHE_FIRST_THEN_UPDATE");
                // Same split as CACHE_FIRST, with isThenUpdate set, so the cached sets are also
                // updated in the background.
                skuGuids = handleSkuSetCacheFirst(skuSetGuids, false, true, internalHandler);
                break;
            }
            default:
                throw new IllegalArgumentException("[downloadSkuSets] Unsupported strategy=" + downloadCacheStrategy);
        }
        // Each SKU GUID is downloaded through downloadSkuSingle. X() collects the results, so a
        // single failed SKU fails the whole list.
        return skuGuids.E(skuGuid -> downloadSkuSingle(downloadCacheStrategy, imageSource, internalHandler, priority, skuGuid))
                .v(ApplyEffectUtility::logDownloadSkuSetsEnd)
                .O(Ti.a_2.b())
                .X();
    }

    public static void logHandleSkuSetCacheFirstEnd() throws Exception
    {
        Wg.q_2.c("ApplyEffectUtility", "[handleSkuSetCacheFirst] end");
    }

    public static wi.h_2<List<VtoSetting>> handleNoSkuGuidSettings(List<VtoSetting> vtoSettings, boolean withNetworkQuery)
    {
        // Runs the work on Ti.a_2.b(); callers that need another scheduler, or none, use
        // handleNoSkuGuidSettingsScheduled.
        return handleNoSkuGuidSettingsScheduled(vtoSettings, withNetworkQuery, Ti.a_2.b());
    }

    public static void notifyProgress(com.renvivel.common.network.t_2 downloadProgressListener,
                                      com.renvivel.common.network.e_2.b_2 progress)
    {
        // Passes on only the value from progress.c(). Callers post this call through Jg.a_2.e
        // rather than running it directly.
        downloadProgressListener.a(progress.c());
    }

    public static wi.h_2<List<VtoSetting>> handleNoSkuGuidSettingsScheduled(
            List<VtoSetting> vtoSettings,
            boolean withNetworkQuery,
            wi.g_2 scheduler)
    {
        Wg.q_2.c("ApplyEffectUtility", "[handleNoSkuGuidSettings] withNetworkQuery=" + withNetworkQuery);
        // handleNoProductIdSettingsSingle is wrapped in a lambda passed to wi.h_2.i rather than
        // called here, so the database reads happen when the chain is run. A null scheduler leaves
        // the chain without E.
        final wi.h_2 observable = wi.h_2.i(() -> handleNoProductIdSettingsSingle(vtoSettings, withNetworkQuery));
        return scheduler != null ? observable.E(scheduler) : observable;
    }

    public static void fillUnderEyeParameters(ApplyEffectCtrl.PayloadCreatorParameters.Builder payloadBuilder, String patternGuid, String paletteGuid)
    {
        // Reads the stored settings for the pattern and palette pair, whose v() and w() feed the
        // under-eye intensity and coverage level.
        final wh.b_2.b_3 underEyeMetadata =
                wh.e_2.s(YMKDatabase.b(), patternGuid, paletteGuid);

        payloadBuilder.setColorUnderEyeIntensity(underEyeMetadata.v()).setCoverageLevel(underEyeMetadata.w());
    }

    public static wi.j_2 downloadSkuSingle(DownloadCacheStrategy downloadCacheStrategy, Configuration.ImageSource imageSource,
                                           com.renvivel.perfectlib.internal.a_2 internalHandler,
                                           com.renvivel.common.network.s_2.c_2 priority, String skuGuid) throws Exception
    {
        // downloadSkuFuture is wrapped in a lambda passed to wi.h_2.u, so the per-SKU download
        // goes through the Future-based path with the given strategy and priority.
        return wi.h_2.u(() -> downloadSkuFuture(skuGuid, downloadCacheStrategy, imageSource, internalHandler, priority))
                .z(W0_2.a())
                .E(ci.a_2.h);
    }

    /**
     * Fills lip liner type, shape values and a single setting from the palette, pattern and
     * sub-palette records. Throws IllegalArgumentException when the pattern or the pattern-palette
     * row is not in the database.
     */
    public static void fillLipLinerParameters(ApplyEffectCtrl.PayloadCreatorParameters.Builder payloadBuilder, String patternGuid,
                                              String paletteGuid, String subPaletteGuid, List<hh.g_2> colors)
    {
        final List<vh.d_2> lipLinerMetadataList =
                vh.e_2.b(YMKDatabase.b(), paletteGuid);

        final wh.b_2.b_3 lipLinerMetadata =
                com.renvivel.perfectlib.ph.template.b_2.J(patternGuid, paletteGuid);

        // The template pattern may be null. The three enlarge values then fall back to 0 instead
        // of failing.
        final YMKPrimitiveData.Pattern pattern =
                com.renvivel.perfectlib.ph.template.b_2.I(patternGuid);

        final SQLiteDatabase db = YMKDatabase.b();
        final com.renvivel.perfectlib.ph.template.d_2 patternMetadata =
                wh.a_2.h(db, patternGuid);

        if (patternMetadata == null)
        {
            throw new IllegalArgumentException("[fillLipLinerParameters] pattern is not in database, patternGuid=" + patternGuid);
        }

        final wh.b_2 lipLinerUsableColor =
                getPatternPaletteInfo(db, patternGuid, paletteGuid, subPaletteGuid);
        if (lipLinerUsableColor == null)
        {
            throw new IllegalArgumentException("[fillLipLinerParameters] PatternPaletteInfo is not in database, patternGuid=" + patternGuid + ", paletteGuid=" + paletteGuid + ", subPaletteGuid=" + subPaletteGuid);
        }
        // The setting uses the first usable color index, or 0 when the stored row lists none. q()
        // of the pattern record goes in as the next setting value.
        final List<Integer> usableColorIndexes = lipLinerUsableColor.h();
        final LipLinerPayload.Setting setting =
                new LipLinerPayload.Setting(
                        patternGuid, paletteGuid, subPaletteGuid,
                        !usableColorIndexes.isEmpty() ? usableColorIndexes.get(0).intValue() : 0,
                        patternMetadata.q(), colors);
        // guidToType gets the first lip liner entry's c() through getFirstLipLinerGuid, which
        // reads index 0 without checking.
        payloadBuilder.setLipLinerType(LipLinerPayload.guidToType(lipLinerMetadataList, ApplyEffectUtility::getFirstLipLinerGuid))
                .setLipLinerThickness(lipLinerMetadata.q())
                .setLipLinerSmoothness(lipLinerMetadata.r())
                .setLipLinerWidthEnlarge(pattern != null ? pattern.j() : 0)
                .setLipLinerUpperEnlarge(pattern != null ? pattern.i() : 0)
                .setLipLinerLowerEnlarge(pattern != null ? pattern.c() : 0)
                .setLipLinerSettings(Collections.singletonList(setting));
    }

    public static wi.j_2 downloadLookOfMetadata(com.renvivel.perfectlib.internal.a_2 internalHandler,
                                                com.renvivel.common.network.t_2 downloadProgressListener,
                                                DownloadCacheStrategy downloadCacheStrategy, Configuration.ImageSource imageSource,
                                                com.renvivel.perfectlib.ph.database.ymk.makeup.b_2 makeupItemMetadata) throws Exception
    {
        // internalHandler.f() runs again here, so every look download path calls it before
        // downloadLookObservable.
        internalHandler.f();
        return downloadLookObservable(makeupItemMetadata, downloadProgressListener, downloadCacheStrategy, imageSource, internalHandler);
    }

    public static void putBackgroundMetadata(Map map, xh.w_2 metadata) throws Exception
    {
        map.put(metadata.skuGUID, metadata);
    }

    public static int compareEffectOrder(YMKPrimitiveData.Effect effect, YMKPrimitiveData.Effect other)
    {
        // Gives an ascending order by g(). putCompatibilityPaletteGuids uses it to sort effects
        // before joining their indexes.
        return effect.g() - other.g();
    }

    public static wi.j_2 downloadUpdatedSku(com.renvivel.perfectlib.internal.a_2 internalHandler, Configuration.ImageSource imageSource,
                                            com.renvivel.common.network.t_2 downloadProgressListener, xh.w_2 metadata) throws Exception
    {
        // Deletes the stored SKU if the server metadata is newer. The lookup that follows tells
        // which case applied: a deleted SKU is no longer stored and is downloaded again with
        // NORMAL priority and without shade-id lookup, while a current SKU is returned as stored.
        removeOutdatedSkus(Collections.singleton(metadata));
        final hi.d_2<xh.a_2> sku = xh.b_2.o(YMKDatabase.b(), metadata.skuGUID);
        if (!sku.d())
        {
            return startSkuDownload(metadata.skuGUID, internalHandler, com.renvivel.common.network.s_2.c_2.NORMAL, imageSource, false, downloadProgressListener);
        }
        return wi.h_2.y(sku.c());
    }

    public static void logUpdateOnNextSdkInitDone(xh.a_2 sku) throws Exception
    {
        Wg.q_2.c("ApplyEffectUtility", "downloadThenUpdateOnNextSdkInit task done, guid=" + sku.h());
    }

    public static Pair toDownloadResult(String id, Oh_2 loader) throws Exception
    {
        // The pair carries the SKU GUID and the loader that holds the downloaded resources.
        // insertSkuToDb reads them back as first and second.
        return new Pair<>(id, loader);
    }

    public static wi.j_2 downloadSkuResource(String id, com.renvivel.common.network.s_2.c_2 priority,
                                             com.renvivel.perfectlib.internal.a_2 internalHandler, Oh_2.a_2 resource) throws Exception
    {
        // Downloads one resource for the SKU GUID, then applies y(resource.a()) and the ci.a_2.h
        // scheduler to each download.
        return resource.a(id, priority, internalHandler).y(resource.a()).E(ci.a_2.h);
    }

    public static void submitLookResult(zi.b_2 disposable)
    {
        // Registers an existing disposable with LookHandler in the same way submitSkuResult does
        // with SkuHandler.
        submitLookTask(() -> returnLookDisposable(disposable));
    }

    public static Pair toSkuSetQueryResult(ConcurrentHashMap skuSetMap, List missingSkuSetGuids) throws Exception
    {
        // Builds the pair that handleSkuSetQueryResult reads: the found sets first, the missing
        // GUIDs second.
        return new Pair<>(skuSetMap.values(), missingSkuSetGuids);
    }

    /**
     * Uses the downloaded look if it is up-to-date, otherwise downloads the latest look.
     */
    public static wi.j_2 newLookUpdateFirstStrategySingle(
            String lookGuid,
            com.renvivel.common.network.t_2 downloadProgressListener,
            Configuration.ImageSource imageSource,
            com.renvivel.perfectlib.internal.a_2 internalHandler) throws Exception
    {
        final hi.d_2<YMKPrimitiveData.Look> downloadedLook = findDownloadedLook(lookGuid);
        // When the look is stored, its server metadata is queried first. A failed query is logged
        // and replaced by onLookMetadataQueryFailed's result instead of failing, and
        // updateLookIfOutdated then decides between the stored look and a new download.
        if (downloadedLook.d())
        {
            Wg.q_2.c("ApplyEffectUtility", "[newLookUpdateFirstStrategySingle] Look status checking. lookGuid=" + lookGuid);
            return LookHandler.n(Collections.singletonList(lookGuid))
                    .z(ApplyEffectUtility::firstLookMetadata)
                    .C(e -> onLookMetadataQueryFailed(lookGuid, e))
                    .q(metadata -> updateLookIfOutdated(lookGuid, downloadProgressListener, imageSource, internalHandler, downloadedLook, metadata));
        }
        Wg.q_2.c("ApplyEffectUtility", "[newLookUpdateFirstStrategySingle] Start downloading. lookGuid=" + lookGuid);
        return downloadLookByGuid(lookGuid, downloadProgressListener, DownloadCacheStrategy.UPDATE_FIRST, imageSource, internalHandler);
    }

    public static com.renvivel.perfectlib.ph.database.ymk.skuset.k_2 getSkuSetWearingStyle(String skuSetGuid)
    {
        // Gives direct access to the same matching as getMatchedSkuSetWearingStyle, including its
        // exceptions.
        return getMatchedSkuSetWearingStyle(skuSetGuid);
    }

    @Keep
    public static void cacheCleanerDeleteById(String id, boolean deleteSkuDirectories)
    {
        CacheCleaner.j(id, deleteSkuDirectories);
    }

    /**
     * Makes sure every download gets a listener that posts its calls through Jg.a_2.e. A listener
     * that is already a wrapper, or is the no-op listener, is returned unchanged, so progress is
     * never posted twice. Null becomes the no-op listener.
     */
    public static com.renvivel.common.network.t_2 wrapProgressCallback(com.renvivel.common.network.t_2 downloadProgressListener)
    {
        if (downloadProgressListener != null)
        {
            if (downloadProgressListener == ProgressListenerWrapper.noOpListener)
            {
                return downloadProgressListener;
            }
            if (downloadProgressListener instanceof ProgressListenerWrapper)
            {
                return downloadProgressListener;
            }
            return new ProgressListenerWrapper(downloadProgressListener);
        }
        return ProgressListenerWrapper.noOpListener;
    }

    public static wi.j_2 updateLookIfOutdated(String lookGuid, com.renvivel.common.network.t_2 downloadProgressListener,
                                              Configuration.ImageSource imageSource, com.renvivel.perfectlib.internal.a_2 internalHandler,
                                              hi.d_2 downloadedLook, hi.d_2 remoteMetadata) throws Exception
    {
        // Downloads again only when the server metadata t() is greater than the date LookHandler.W
        // records for the stored look. With t() = 200 and W = 150 the cached look is deleted and
        // downloaded with UPDATE_FIRST. With equal values, or when remoteMetadata.d() is false,
        // the stored look is returned.
        if (remoteMetadata.d())
        {
            final com.renvivel.perfectlib.ph.database.ymk.makeup.b_2 makeupItemMetadata =
                    (com.renvivel.perfectlib.ph.database.ymk.makeup.b_2) remoteMetadata.c();
            if (makeupItemMetadata.t() > LookHandler.W(makeupItemMetadata))
            {
                Wg.q_2.c("ApplyEffectUtility", "[newLookUpdateFirstStrategySingle] Updating outdated look. lookGuid=" + lookGuid);
                CacheCleaner.j(makeupItemMetadata.d(), true);
                return downloadLookObservable(makeupItemMetadata, downloadProgressListener, DownloadCacheStrategy.UPDATE_FIRST, imageSource, internalHandler);
            }
        }
        return wi.h_2.y((YMKPrimitiveData.Look) downloadedLook.c());
    }

    /**
     * Converts a sub-palette GUID ("paletteGuid_0_1") to its comma separated color indexes ("0, 1").
     */
    public static String toColorIndexesString(String paletteGuid, String subPaletteGuid)
    {
        // For palette "P" and sub-palette "P_0_1" this splits "0_1" into "0" and "1". The capacity
        // estimate is three characters per index.
        final String[] indexes = subPaletteGuid.replace(paletteGuid + "_", "").split("_");
        final StringBuilder builder = new StringBuilder(indexes.length * 3);
        for (String index : indexes)
        {
            builder.append(index);
            builder.append(", ");
        }
        // Removes the final ", ". split always returns at least one element, so the builder holds
        // at least ", " and this never goes negative. A remainder of "" gives "".
        builder.setLength(builder.length() - 2);
        return builder.toString();
    }

    /**
     * Resolves one setting and its stored SKU into the GUIDs and colors that are applied. A SKU
     * set returns its colors directly; sub-palette modes settle palette, sub-palette and pattern;
     * all other modes settle pattern and palette, fall back to first supported items when invalid,
     * and read stored intensities. The publish-list check runs last.
     */
    public static ApplySkuInfo generateApplySkuInfo(VtoSetting vtoSetting, xh.a_2 skuData)
    {
        final String skuSetGuid = vtoSetting.a;
        final String skuGuid = vtoSetting.b;
        final String skuItemGuid = vtoSetting.c;
        final BeautyMode subItemMode = BeautyMode.valueOfSkuFeatureType(skuData.i());
        String subItemId;
        // For pattern-selectable or sub-palette modes the sub-item is taken from d, otherwise from
        // e.
        if (com.renvivel.perfectlib.ph.template.a_2.c(subItemMode) || un_2.g(subItemMode))
        {
            subItemId = vtoSetting.d;
        }
        else
        {
            subItemId = vtoSetting.e;
        }
        final BeautyMode subSubItemMode = BeautyMode.valueOfSkuFeatureType(skuData.i());
        final String subSubItemId;
        // A sub-sub-item (from e) only exists in sub-palette modes that are not
        // pattern-selectable. In every other case it is "".
        if (!com.renvivel.perfectlib.ph.template.a_2.c(subSubItemMode) && un_2.g(subSubItemMode))
        {
            subSubItemId = vtoSetting.e;
        }
        else
        {
            subSubItemId = "";
        }
        // Intensities are always empty here, so the colors get their values from defaults and
        // stored settings, never from the caller.
        final List intensities = Collections.emptyList();
        Lg.e_2.b();
        final BeautyMode beautyMode = com.renvivel.perfectlib.ph.template.a_2.e(skuData.i());
        final ItemSubType itemSubType = ItemSubType.f(beautyMode, skuData.b());
        // A recognized SKU set GUID short-circuits everything below. The result carries only the
        // set GUID and its colors, with the other GUID fields empty and radius 0.
        if (Oh.a_2.p(skuSetGuid))
        {
            Wg.q_2.c("ApplyEffectUtility", "[generateApplySkuInfoForSkuSetInternal] Use sku set. beautyMode=" + beautyMode + ", skuSetGuid=" + skuSetGuid);
            final List<hh.g_2> colors = getSkuSetColors(beautyMode, skuSetGuid);
            TemplateWorkarounds.updateColors(colors, intensities, LiveSettingCtrl.getDefaultIntensity(beautyMode));
            return new ApplySkuInfo(skuData, beautyMode, skuSetGuid, colors);
        }
        final int defaultIntensity = LiveSettingCtrl.getDefaultIntensity(beautyMode);
        final boolean isSubPaletteMode = un_2.g(beautyMode);
        String firstSubItemGuid = "";
        if (isSubPaletteMode)
        {
            Wg.q_2.c("ApplyEffectUtility", "[generateSubPaletteApplySkuInfo] Input sku parameters. Try to find first item. beautyMode=" + beautyMode
                    + ", skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid + ", subItemGuid=" + subItemId + ", subSubItemGuid=" + subSubItemId
                    + ", patternGuid=" + subSubItemId + ", paletteGuid=" + skuItemGuid + ", intensities" + intensities);
            // An empty SKU item GUID falls back to the first item of the SKU through
            // getFirstPaletteGuid, which throws for an invalid SKU.
            final String paletteGuid;
            if (TextUtils.isEmpty(skuItemGuid))
            {
                paletteGuid = getFirstPaletteGuid(skuData);
            }
            else
            {
                paletteGuid = skuItemGuid;
            }
            final String patternGuid;
            if (!TextUtils.isEmpty(paletteGuid))
            {
                List<wh.b_2> paletteInfos;
                // When no sub-palette is given, one is made. With no pattern either, the first row
                // from wh.e_2.b for the palette supplies the color indexes. With a pattern, the
                // row for that palette and pattern supplies them. For palette "P" and indexes "0,
                // 2" the result is "P_0_2".
                if (TextUtils.isEmpty(subItemId))
                {
                    if (TextUtils.isEmpty(subSubItemId))
                    {
                        paletteInfos = wh.e_2.b(YMKDatabase.b(), paletteGuid, "1");
                        if (!Wg.r_2.b(paletteInfos))
                        {
                            subItemId = toSubPaletteGuidFromIndexes(paletteGuid, paletteInfos.get(0).f());
                        }
                    }
                    else
                    {
                        final wh.b_2 paletteInfo = (wh.b_2) wh.e_2.q(YMKDatabase.b(), paletteGuid, subSubItemId).g();
                        if (paletteInfo != null)
                        {
                            subItemId = toSubPaletteGuidFromIndexes(paletteGuid, paletteInfo.f());
                        }
                        paletteInfos = null;
                    }
                }
                else
                {
                    paletteInfos = null;
                }
                // A pattern is looked up only when a sub-palette is known and no pattern was
                // given. The query uses the sub-palette's indexes ("P_0_1" becomes "0, 1") and
                // falls back to any row of the palette. The first row's a() becomes the pattern,
                // otherwise the empty sub-sub-item is kept.
                if (TextUtils.isEmpty(subSubItemId) && !TextUtils.isEmpty(subItemId))
                {
                    if (paletteInfos == null)
                    {
                        final String colorIndexes = toColorIndexesString(paletteGuid, subItemId);
                        paletteInfos = wh.e_2.c(YMKDatabase.b(), paletteGuid, colorIndexes, "1");
                        if (paletteInfos.isEmpty())
                        {
                            paletteInfos = wh.e_2.b(YMKDatabase.b(), paletteGuid, "1");
                        }
                    }
                    if (!Wg.r_2.b(paletteInfos))
                    {
                        patternGuid = paletteInfos.get(0).a();
                    }
                    else
                    {
                        patternGuid = subSubItemId;
                    }
                }
                else
                {
                    patternGuid = subSubItemId;
                }
            }
            else
            {
                patternGuid = subSubItemId;
            }
            // All three GUIDs must be present after the fallbacks. If any is still empty, nothing
            // can be applied and IllegalArgumentException is thrown.
            if (TextUtils.isEmpty(paletteGuid) || TextUtils.isEmpty(subItemId) || TextUtils.isEmpty(patternGuid))
            {
                throw new IllegalArgumentException("[generateSubPaletteApplySkuInfo] Fallback sku parameters. No item can be applied. beautyMode="
                        + beautyMode + ", skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid + ", subItemGuid=" + subItemId + ", subSubItemGuid="
                        + subSubItemId + ", patternGuid=" + patternGuid + ", paletteGuid=" + paletteGuid);
            }
            final List<hh.g_2> colors = getSubPaletteColors(patternGuid, paletteGuid, subItemId, intensities, defaultIntensity);
            // In this path the palette is also the final SKU item, the sub-palette is the final
            // sub-item, and the pattern is also stored as the sub-sub-item. Radius is 0.
            return new ApplySkuInfo(skuData, beautyMode, skuGuid, paletteGuid, patternGuid, paletteGuid, subItemId, patternGuid, colors, 0);
        }
        // Outside the sub-palette modes, the first guess for palette and pattern comes from the
        // template layer, using the SKU's feature type, the item and the sub-item.
        String finalPaletteGuid = com.renvivel.perfectlib.ph.template.a_2.d(skuData.i(), skuItemGuid, subItemId);
        String finalPatternGuid = com.renvivel.perfectlib.ph.template.a_2.b(skuData.i(), skuItemGuid, subItemId);
        final boolean isPatternSelectable = com.renvivel.perfectlib.ph.template.a_2.c(beautyMode);
        // A 3D eyewear item may carry its own pattern GUID.
        String eyewearPatternGuid = null;
        if (itemSubType == ItemSubType.EYEWEAR_3D)
        {
            // The item record is read without a presence check, so a 3D eyewear setting requires
            // the item to be stored.
            final String itemPatternGuid = ((xh.q_2) xh.s_2.g(YMKDatabase.b(), skuItemGuid).c()).n();
            if (!TextUtils.isEmpty(itemPatternGuid))
            {
                eyewearPatternGuid = itemPatternGuid;
            }
        }
        if (beautyMode == BeautyMode.NECKLACE)
        {
            // For necklaces the pattern always comes from the stored item's o(), replacing the
            // template guess.
            finalPatternGuid = ((xh.q_2) xh.s_2.g(YMKDatabase.b(), skuItemGuid).c()).o();
        }
        // When a 3D eyewear pattern was found, it is the pattern that is validated, in place of
        // the template pattern.
        if (isInvalidSkuParameter(beautyMode, eyewearPatternGuid == null ? finalPatternGuid : eyewearPatternGuid, finalPaletteGuid))
        {
            Wg.q_2.c("ApplyEffectUtility", "[generateApplySkuInfo] Invalid sku parameter. Try to find first item. beautyMode=" + beautyMode
                    + ", skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid + ", subItemGuid=" + subItemId + ", subSubItemGuid=" + subSubItemId
                    + ", patternGuid=" + finalPatternGuid + ", paletteGuid=" + finalPaletteGuid);
            // Pattern-selectable modes fall back to the SKU's first supported pattern. Eye contact
            // then takes its palette from wh.e_2.f for that pattern, and other non-accessory modes
            // from wh.e_2.k. Accessories keep the palette they had. If no palette is found the
            // palette becomes "", and the second check below throws.
            if (isPatternSelectable)
            {
                if (TextUtils.isEmpty(finalPatternGuid))
                {
                    finalPatternGuid = getFirstPatternGuid(beautyMode, skuData);
                }
                List<String> listSubItemGuid;
                if (beautyMode == BeautyMode.EYE_CONTACT)
                {
                    if (TextUtils.isEmpty(subItemId))
                    {
                        listSubItemGuid = wh.e_2.f(YMKDatabase.b(), Collections.singletonList(finalPatternGuid), true);
                        if (!listSubItemGuid.isEmpty())
                        {
                            firstSubItemGuid = listSubItemGuid.get(0);
                        }
                    }
                    else
                    {
                        firstSubItemGuid = subItemId;
                    }
                    finalPaletteGuid = firstSubItemGuid;
                }
                else if (!beautyMode.isAccessory())
                {
                    if (TextUtils.isEmpty(subItemId))
                    {
                        listSubItemGuid = wh.e_2.k(YMKDatabase.b(), finalPatternGuid, true);
                        if (!listSubItemGuid.isEmpty())
                        {
                            firstSubItemGuid = listSubItemGuid.get(0);
                        }
                    }
                    else
                    {
                        firstSubItemGuid = subItemId;
                    }
                    finalPaletteGuid = firstSubItemGuid;
                }
            }
            else
            {
                // Palette-selectable modes fall back to the SKU's first item as palette. The
                // pattern comes from the sub-item, or from the palette's default supported
                // pattern. Eyebrow with no candidate takes the pattern of the palette's first row.
                if (TextUtils.isEmpty(finalPaletteGuid))
                {
                    finalPaletteGuid = getFirstPaletteGuid(skuData);
                }
                final String candidatePatternGuid;
                if (!TextUtils.isEmpty(subItemId))
                {
                    candidatePatternGuid = subItemId;
                }
                else
                {
                    candidatePatternGuid = getDefaultPatternGuid(beautyMode, finalPaletteGuid);
                }
                finalPatternGuid = beautyMode == BeautyMode.EYE_BROW && TextUtils.isEmpty(candidatePatternGuid)
                        ? ((wh.b_2) wh.e_2.b(YMKDatabase.b(), finalPaletteGuid, "1").get(0)).a() : candidatePatternGuid;
            }
            // The fallbacks are checked once more. If they are still invalid,
            // IllegalArgumentException is thrown with every GUID involved.
            if (isInvalidSkuParameter(beautyMode, finalPatternGuid, finalPaletteGuid))
            {
                throw new IllegalArgumentException("[generateApplySkuInfo] Invalid sku parameter. No item can be applied. beautyMode="
                        + beautyMode + ", skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid + ", subItemGuid=" + subItemId + ", subSubItemGuid="
                        + subSubItemId + ", patternGuid=" + finalPatternGuid + ", paletteGuid=" + finalPaletteGuid);
            }
        }
        // The two final GUIDs swap roles with the mode. Pattern-selectable modes use the pattern
        // as SKU item and the palette as sub-item; the other modes use the palette as SKU item and
        // the pattern as sub-item.
        final String finalSkuItemGuid;
        if (isPatternSelectable)
        {
            finalSkuItemGuid = finalPatternGuid;
        }
        else
        {
            finalSkuItemGuid = finalPaletteGuid;
        }
        final String finalSubItemGuid;
        if (isPatternSelectable)
        {
            finalSubItemGuid = finalPaletteGuid;
        }
        else
        {
            finalSubItemGuid = finalPatternGuid;
        }
        // The 3D eyewear pattern replaces the final pattern only after the two final item GUIDs
        // were taken, so those GUIDs keep the earlier pattern.
        if (eyewearPatternGuid != null)
        {
            finalPatternGuid = eyewearPatternGuid;
        }
        Wg.q_2.c("ApplyEffectUtility", "[generateApplySkuInfo] Usable IDs : beautyMode=" + beautyMode + ", skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid
                + ", subItemGuid=" + subItemId + ", subSubItemGuid=" + subSubItemId + ", finalSkuItemGuid=" + finalSkuItemGuid + ", finalSubItemGuid="
                + finalSubItemGuid);

        List<hh.g_2> colors = com.renvivel.perfectlib.ph.template.B_2.h(com.renvivel.perfectlib.ph.template.b_2.K(finalPaletteGuid));
        // Holds the default intensity. Its b() and c() are the defaults used below when no
        // secondary or radius value is stored.
        final Oh.s_2 defaultLive = new Oh.s_2.a_2().a(defaultIntensity).b();
        final List<Integer> storedIntensities = com.renvivel.perfectlib.ph.template.b_2.p(finalPatternGuid, finalPaletteGuid);
        int intensity;
        // The first stored intensity for this pattern and palette wins. Without one, -1 means the
        // first palette color's i() is used, and -1 remains only when the palette has no colors.
        if (!storedIntensities.isEmpty())
        {
            intensity = storedIntensities.get(0).intValue();
        }
        else
        {
            intensity = -1;
        }
        final hh.i_2 palette = com.renvivel.perfectlib.ph.template.b_2.K(finalPaletteGuid);
        if (intensity == -1)
        {
            final List<hh.g_2> paletteColors = com.renvivel.perfectlib.ph.template.B_2.h(palette);
            if (!Wg.r_2.b(paletteColors))
            {
                intensity = paletteColors.get(0).i();
            }
            else
            {
                intensity = -1;
            }
        }
        // A stored value of -1 for the secondary or radius intensity means none is stored, and the
        // default from defaultLive is used.
        final int storedSecondaryIntensity = com.renvivel.perfectlib.ph.template.b_2.H(finalPatternGuid, finalPaletteGuid);
        final int secondaryIntensity = storedSecondaryIntensity == -1 ? defaultLive.b() : storedSecondaryIntensity;
        final int storedRadiusIntensity = com.renvivel.perfectlib.ph.template.b_2.A(finalPatternGuid, finalPaletteGuid);
        final int radius = storedRadiusIntensity == -1 ? defaultLive.c() : storedRadiusIntensity;
        final Oh.s_2 liveSetting = new Oh.s_2.a_2().a(intensity).e(secondaryIntensity).g(radius).b();
        final int radiusIntensity = liveSetting.c();
        // An eye contact palette without colors gets a single new color so that the live intensity
        // has something to act on.
        if (beautyMode == BeautyMode.EYE_CONTACT && colors.isEmpty())
        {
            colors = Collections.singletonList(new hh.g_2(0));
            TemplateWorkarounds.updateValidIntensitiesOnly(colors, liveSetting.a());
        }
        // The live intensities are applied first, with the mode's default as fallback. The empty
        // intensities list is applied after them.
        TemplateWorkarounds.updateColors(colors, liveSetting.a(), defaultIntensity);
        TemplateWorkarounds.updateValidIntensitiesOnly(colors, intensities);

        Wg.q_2.c("ApplyEffectUtility", new StringBuilder("[generateApplySkuInfo] Start apply. beautyMode:").append(beautyMode)
                .append(", skuSetGuid:").append(skuSetGuid).append(", skuGuid:").append(skuGuid).append(", patternGuid:").append(finalPatternGuid)
                .append(", paletteGuid:").append(finalPaletteGuid).append(", intensity:")
                .append(Wg.r_2.b(colors) ? "N/A" : (Object) Integer.valueOf(colors.get(0).i()))
                .append(",radiusIntensity:").append(radiusIntensity).toString());

        // The original SKU item GUID from the setting, not the resolved one, must be in
        // SkuHandler.N3's list for this SKU. The check runs after all resolution, so a setting can
        // pass every GUID check and still be rejected here.
        if (!SkuHandler.N3(skuGuid).contains(skuItemGuid))
        {
            final String msg = "The SKU isn't presented in publish list. productGuid=" + skuGuid + ", skuGuid=" + skuItemGuid;
            Wg.q_2.e("ApplyEffectUtility", "[generateApplySkuInfoInternal] " + msg);
            throw new IllegalArgumentException(msg);
        }

        return new ApplySkuInfo(skuData, beautyMode, skuGuid, finalPaletteGuid, finalPatternGuid, finalSkuItemGuid, finalSubItemGuid, "", colors, radiusIntensity);
    }

    public static wi.j_2 downloadLookSingle(String lookGuid, com.renvivel.common.network.t_2 downloadProgressListener,
                                            DownloadCacheStrategy cacheStrategy, Configuration.ImageSource imageSource,
                                            com.renvivel.perfectlib.internal.a_2 internalHandler)
    {
        // Calls downloadLookByGuid directly, with the strategy passed through unchanged, so the
        // stored-look checks of the strategy helpers are skipped.
        return downloadLookByGuid(lookGuid, downloadProgressListener, cacheStrategy, imageSource, internalHandler);
    }

    public static String getFirstLipLinerGuid(List lipLinerMetadataList) throws Exception
    {
        // Reads index 0 without a check, so the lip liner metadata list must not be empty when
        // guidToType calls this.
        return ((vh.d_2) lipLinerMetadataList.get(0)).c();
    }

    public static com.renvivel.perfectlib.ph.database.ymk.makeup.b_2 findLookMetadata(com.renvivel.perfectlib.internal.a_2 internalHandler,
                                                                                        String lookGuid, Iterable metadataList) throws Exception
    {
        // internalHandler.f() runs before the metadata entries are searched.
        internalHandler.f();
        for (com.renvivel.perfectlib.ph.database.ymk.makeup.b_2 makeupItemMetadata : (Iterable<com.renvivel.perfectlib.ph.database.ymk.makeup.b_2>) metadataList)
        {
            // Entries for which b_2.g is true are skipped. The first remaining entry whose d()
            // equals the look GUID is validated and returned, so later duplicates are ignored.
            if (!com.renvivel.perfectlib.ph.database.ymk.makeup.b_2.g(makeupItemMetadata) && makeupItemMetadata.d().equals(lookGuid))
            {
                return validateLookMetadata(makeupItemMetadata);
            }
        }
        // No matching entry fails the download with LookNotFoundException, instead of returning
        // null.
        throw new LookNotFoundException("No guid matched!");
    }

    public static wi.j_2 downloadSkuByProtocolMethod(String id, Configuration.ImageSource imageSource, com.renvivel.common.network.s_2.c_2 priority,
                                                     com.renvivel.perfectlib.internal.a_2 internalHandler,
                                                     com.renvivel.common.network.t_2 downloadProgressListener, List skuMetadataList) throws Exception
    {
        Wg.q_2.c("ApplyEffectUtility", "[downloadSkuByProtocolMethod] metadataList.size=" + skuMetadataList.size());
        // The shade-id path may return metadata under a different GUID, so the first metadata's
        // skuGUID is used when one exists. The requested id is used only when the list is empty.
        final String skuGuid = !skuMetadataList.isEmpty() ? ((xh.w_2) skuMetadataList.get(0)).skuGUID : id;
        final Oh_2 loader = Oh_2.b(skuMetadataList, imageSource);
        // A loader with no resources returns its result at once, with no progress update after the
        // initial 0.
        if (loader.j.isEmpty())
        {
            return wi.h_2.y(Pair.create(skuGuid, loader));
        }

        // The total is a double so that the progress can be a fraction. With 4 resources, each
        // finished download moves progress through 0.25, 0.5, 0.75 and 1.0, in whatever order the
        // downloads finish.
        final double total = loader.j.size();
        return wi.e_2.H(loader.j)
                .E(resource -> downloadSkuResource(skuGuid, priority, internalHandler, resource))
                .m(new AtomicInteger(0), (counter, result) -> updateDownloadProgress(downloadProgressListener, total, counter))
                .z(counter -> toDownloadResult(skuGuid, loader));
    }

    public static String getFirstPaletteGuid(xh.a_2 data)
    {
        // validateProduct throws for null or the xh.a_2.r instance before the items are read.
        validateProduct(data);
        // The SKU's items are read from the database, filtered by hi.g_2.g() and mapped to item
        // GUIDs. The first one is returned, or "" when none is left.
        final ji.e_2 palettes = ji.c_2.q(xh.s_2.c(YMKDatabase.b(), data.h())).n(hi.g_2.g())
                .v(ApplyEffectUtility::toItemGuid)
                .t();
        if (!palettes.isEmpty())
        {
            return (String) palettes.get(0);
        }
        return "";
    }

    public static com.renvivel.perfectlib.ph.database.ymk.makeup.b_2 validateLookMetadata(com.renvivel.perfectlib.ph.database.ymk.makeup.b_2 makeupItemMetadata)
    {
        // Status o() equal to 1 is reported as not found and 2 as not supported. Any other status
        // passes only when c() is not empty.
        if (makeupItemMetadata.o() == 1)
        {
            throw new LookNotFoundException("lookGuid=" + makeupItemMetadata.d());
        }
        if (makeupItemMetadata.o() == 2)
        {
            throw new LookNotSupportedException("lookGuid=" + makeupItemMetadata.d());
        }
        if (TextUtils.isEmpty(makeupItemMetadata.c()))
        {
            throw new LookNotFoundException("Empty URI. lookGuid=" + makeupItemMetadata.d() + ", statusCode=" + makeupItemMetadata.o());
        }
        return makeupItemMetadata;
    }

    public static wi.j_2 toMissingSkuSetResult(List skuSetGuids, ConcurrentHashMap skuSetMap) throws Exception
    {
        // Keeps, in request order, the GUIDs that the cached query did not return. The pair is
        // then built with the cached sets.
        return wi.e_2.H(skuSetGuids)
                .z(guid -> isNotQueried(skuSetMap, guid))
                .X()
                .z(missingSkuSetGuids -> toSkuSetQueryResult(skuSetMap, missingSkuSetGuids));
    }

    public static List<hh.g_2> getPaletteSkuSetColors(BeautyMode beautyMode, String skuSetGuid)
    {
        // Builds one color per color reference, taken from the palette at the reference's index,
        // which throws when the index is out of range. The shine, shimmer and metallic values of
        // the reference are set on it, and its colorIntensity is collected at the same position.
        final com.renvivel.perfectlib.ph.database.ymk.skuset.i_2 skuSetLook = getMatchedSkuSetSupportedPattern(skuSetGuid);
        final ji.e_2.a_2 colors = new ji.e_2.a_2<>();
        final List<Integer> intensitieList = new ArrayList<>();

        for (com.renvivel.perfectlib.ph.database.ymk.skuset.i_2.a_2 colorReference : skuSetLook.colorReferences)
        {
            final hh.g_2 c =
                    getPaletteColor(skuSetGuid, colorReference.paletteGuid, colorReference.paletteColorIndex);
            c.C(colorReference.shineIntensity);
            c.B(colorReference.shimmerIntensity);
            c.y(colorReference.metallicIntensity);
            colors.g(c);

            intensitieList.add(Integer.valueOf(colorReference.colorIntensity));
        }

        // The colors and their intensities line up by position, and the mode's default intensity
        // is the fallback for any gap.
        return applyColorsWithIntensities(beautyMode, colors.j(), intensitieList);
    }

    public static hh.g_2 getPaletteColor(String skuSetGuid, String paletteGuid, int index)
    {
        final List cls = com.renvivel.perfectlib.ph.template.B_2.h(com.renvivel.perfectlib.ph.template.b_2.K(paletteGuid));
        // Rejects negative indexes and indexes at or beyond the palette size, for example index 5
        // in a palette of 5 colors. The message includes every value needed to find the record.
        if (index < 0 || index >= cls.size())
        {
            throw new IllegalArgumentException("color index out of bounds, skuSetGuid=" + skuSetGuid + ", paletteGuid=" + paletteGuid
                    + ", colors.size()=" + cls.size() + ", paletteColorIndex=" + index);
        }
        return (hh.g_2) cls.get(index);
    }

    public static wi.j_2 queryMetadataForUpdate(boolean shouldGetSkuByShadeId, xh.a_2 skuData) throws Exception
    {
        final wi.h_2 metadataSingle;
        // The shade-id path queries the stored SKU's GUID and fails if the server does not return
        // it. The other path sends background SKUs to the background endpoint and all others to
        // the regular one.
        if (shouldGetSkuByShadeId)
        {
            final String skuGuid = skuData.h();
            metadataSingle = queryMetadataObservable(Collections.singleton(skuGuid), 0)
                    .m(new ConcurrentHashMap<>(), ApplyEffectUtility::putServerMetadata)
                    .z(map -> getServerMetadataOrFail(skuGuid, map));
        }
        else
        {
            metadataSingle = skuData.i().equals(bi.a_2.BACKGROUND.toString()) ? queryBackgroundMetadata(skuData.h()) : queryLatestMetadata(skuData.h());
        }
        return metadataSingle;
    }

    public static wi.h_2<xh.a_2> downloadSkuByProtocol(
            String id,
            com.renvivel.perfectlib.internal.a_2 internalHandler,
            com.renvivel.common.network.s_2.c_2 priority,
            Configuration.ImageSource imageSource,
            boolean shouldGetSkuByShadeId,
            com.renvivel.common.network.t_2 downloadProgressListener)
    {
        Wg.q_2.c("ApplyEffectUtility", "[downloadSkuByProtocolMethod] id=" + id);

        // The listener is wrapped once here, and the same wrapper goes to both the metadata query
        // and the resource downloads.
        final com.renvivel.common.network.t_2 progressListener = wrapProgressCallback(downloadProgressListener);
        // Chain order: background GUIDs from SkuHandler.i0(), then the matching metadata query,
        // then collection into a list, then the resource downloads, then the database insert.
        return SkuHandler.i0()
                .s(backgroundGuids -> queryMetadataForDownload(progressListener, shouldGetSkuByShadeId, id, backgroundGuids))
                .X()
                .q(metadataList -> downloadSkuByProtocolMethod(id, imageSource, priority, internalHandler, progressListener, metadataList))
                .z(result -> insertSkuToDb(shouldGetSkuByShadeId, id, result));
    }

    /**
     * Tries the patterns in the given order. The first one stored in wh.a_2 for which
     * un_2.h(beautyMode, ...) is false for its o() value is returned. Patterns that are not stored
     * are skipped.
     */
    public static hi.d_2<String> findFirstSupportedPattern(BeautyMode beautyMode, List<String> patternGuids)
    {
        for (String patternGuid : patternGuids)
        {
            final com.renvivel.perfectlib.ph.template.d_2 pattern = wh.a_2.h(YMKDatabase.b(), patternGuid);
            if (pattern != null && !un_2.h(beautyMode, hh.n_2.a(pattern.o())))
            {
                return hi.d_2.e(patternGuid);
            }
        }
        return hi.d_2.a();
    }

    public static xh.a_2 getSkuData(VtoSetting vtoSetting)
    {
        Lg.e_2.b();
        // A recognized SKU set GUID returns the set's SKU from Oh.a_2.t and skips the checks on b.
        final String skuSetGuid = Oh.a_2.x(vtoSetting.a);
        if (Oh.a_2.p(skuSetGuid))
        {
            return Oh.a_2.t(skuSetGuid);
        }
        final String skuGuid = vtoSetting.b;
        // An empty b, or "N/A" in any letter case, is rejected before the database is read.
        if (TextUtils.isEmpty(skuGuid) || "N/A".equalsIgnoreCase(skuGuid))
        {
            throw new SkuNotFoundException("Can't find sku=" + skuGuid);
        }
        final hi.d_2<xh.a_2> sku = xh.b_2.o(YMKDatabase.b(), skuGuid);
        if (!sku.d())
        {
            throw new SkuNotFoundException("Can't find sku=" + skuGuid);
        }
        return sku.c();
    }

    public static xh.w_2 getServerMetadataOrFail(String guid, Map data) throws Exception
    {
        // Same check as getMetadataOrFail, kept separate for the shade-id update path.
        if (data.isEmpty() || data.get(guid) == null)
        {
            throw new Exception("get metadata from server failed, guid=" + guid);
        }
        return (xh.w_2) data.get(guid);
    }

    public static hi.d_2 onLookMetadataQueryFailed(String lookGuid, Throwable e) throws Exception
    {
        // Logs the failure with the look GUID. The value returned here goes on in place of the
        // error, so the chain continues.
        Wg.q_2.f("ApplyEffectUtility", "[newLookUpdateFirstStrategySingle] Query look metadata failed. lookGuid=" + lookGuid, e);
        return hi.d_2.a();
    }

    public static xh.a_2 insertSkuToDb(boolean shouldGetSkuByShadeId, String shadeId, Pair p) throws Exception
    {
        Wg.q_2.c("ApplyEffectUtility", "[downloadSkuByProtocolMethod] insertToDb id=" + (String) p.first);
        ((Oh_2) p.second).x();
        final xh.w_2 skuMetadata = ((Oh_2) p.second).h((String) p.first);
        if (shouldGetSkuByShadeId)
        {
            Lg.e_2.b();
            // In the shade-id path both the shade id and the metadata are required. One mapping is
            // stored that joins the shade id to the metadata's type, SKU GUID, product id and
            // first item GUID, which is "" when there are no items.
            if (TextUtils.isEmpty(shadeId) || skuMetadata == null)
            {
                throw new SkuAndShadeIdMappingFailedException("shadeId and skuMetadata can not be empty");
            }
            List<nh.a_2> shadeIdInfoList = new ArrayList<>();
            final String itemGUID = Wg.r_2.b(skuMetadata.items) ? "" : skuMetadata.items.get(0).itemGUID;
            shadeIdInfoList.add(new nh.a_2(skuMetadata.type, skuMetadata.skuGUID, skuMetadata.productId, itemGUID, shadeId));
            nh.c_2.e().f(shadeIdInfoList);
        }
        return skuMetadata.a();
    }

    public static zi.b_2 downloadAndUpdateSkus(Collection skuSets) throws Exception
    {
        // The sets are copied into a new list before the update starts, so later changes to the
        // caller's collection do not affect it. The update runs on Ti.a_2.b() and logs when it is
        // disposed, done or failed.
        return Kh_2.d(new ArrayList<>(skuSets))
                .x(Ti.a_2.b())
                .p(ApplyEffectUtility::logCacheFirstThenUpdateDisposed)
                .w(ApplyEffectUtility::logCacheFirstThenUpdateDone, ApplyEffectUtility::logCacheFirstThenUpdateFailed);
    }

    public static Integer getShineIntensity(com.renvivel.perfectlib.ph.database.ymk.skuset.i_2.a_2 colorReference)
    {
        return colorReference.shineIntensity;
    }

    public static xh.w_2 toBackgroundMetadata(Kh.a_2.e_2 data)
    {
        // A null response entry throws NullPointerException with this message instead of producing
        // empty metadata.
        Objects.requireNonNull(data, "The background data should not be null");
        final xh.w_2.a_2 builder = new xh.w_2.a_2(data.guid);
        // The type is fixed to BACKGROUND, which is what queryMetadataForUpdate tests to route
        // background SKUs. lastModified is copied so that filterOutdatedSkuMetadata can compare
        // dates.
        builder.b = bi.a_2.BACKGROUND.toString();
        builder.j = data.lastModified;
        return builder.b(new com.renvivel.perfectlib.ph.database.ymk.background.a_2.a_3()
                .c(data.guid)
                .g(Og.a_2.b.p(data.payload))
                .e()).c();
    }

    public static zi.b_2 returnSkuDisposable(zi.b_2 disposable) throws Exception
    {
        return disposable;
    }

    public static Integer getColorIntensity(hh.g_2 color)
    {
        return color.i();
    }

    public static xh.w_2 getBackgroundMetadataOrFail(String guid, Map data) throws Exception
    {
        // Same check as getMetadataOrFail, with a message that names the background endpoint.
        if (data.isEmpty() || data.get(guid) == null)
        {
            throw new Exception("get background metadata from server failed, guid=" + guid);
        }
        return (xh.w_2) data.get(guid);
    }

    public static void logCacheFirstThenUpdateDone() throws Exception
    {
        Wg.q_2.c("ApplyEffectUtility", "[downloadSkuSets] queryForCacheFirstThenUpdate done");
    }

    public static String getRelatedSkuGuid(Ih.b_2.a_2 relatedSku) throws Exception
    {
        return relatedSku.skuGuid;
    }

    public static zi.b_2 startSkuUpdateTask(xh.a_2 skuData, Configuration.ImageSource imageSource,
                                            com.renvivel.perfectlib.internal.a_2 internalHandler) throws Exception
    {
        // The failure callback drops the throwable and logs only the SKU GUID. The disposable
        // returned goes to SkuHandler through submitSkuTask.
        return Kh_2.e(skuData, imageSource, internalHandler)
                .D(() -> logUpdateOnNextSdkInitDone(skuData), e -> logUpdateOnNextSdkInitFailed(skuData));
    }

    public static void updateLookModifiedDate(com.renvivel.perfectlib.ph.database.ymk.makeup.b_2 makeupItemMetadata) throws Exception
    {
        // Runs only after a successful download, so the recorded date is what later comparisons
        // against server t() use.
        LookHandler.N(makeupItemMetadata);
    }

    public static String getPaletteGuidOfColor(com.renvivel.perfectlib.ph.database.ymk.skuset.c_2 color)
    {
        return color.b();
    }

    public static void logTransformToRelatedSkuGuidEnd() throws Exception
    {
        Wg.q_2.c("ApplyEffectUtility", "[transformToRelatedSkuGuidObservable] end");
    }

    public static void putMetadata(Map map, xh.w_2 metadata) throws Exception
    {
        map.put(metadata.skuGUID, metadata);
    }

    public static String getFirstPatternGuid(BeautyMode beautyMode, xh.a_2 skuData)
    {
        // Like getFirstPaletteGuid, this validates the SKU and reads its filtered items. The item
        // GUIDs are then treated as candidate patterns, and the first supported one is returned,
        // or "".
        validateProduct(skuData);
        return (String) findFirstSupportedPattern(
                beautyMode,
                ji.c_2.q(xh.s_2.c(YMKDatabase.b(), skuData.h()))
                        .n(hi.g_2.g())
                        .v(ApplyEffectUtility::getItemGuid)
                        .t()
        ).f("");
    }

    public static void updateDownloadProgress(com.renvivel.common.network.t_2 downloadProgressListener, double total, AtomicInteger counter) throws Exception
    {
        // incrementAndGet gives each finished resource a unique count. With total 4, the third
        // call reports 0.75.
        downloadProgressListener.a(counter.incrementAndGet() / total);
    }

    /**
     * Matches like getMatchedSkuSetSupportedPattern but compares wearingStyleGuid with the input.
     * It throws only when both color references and patterns are empty, so a style with only
     * patterns is accepted.
     */
    public static com.renvivel.perfectlib.ph.database.ymk.skuset.k_2 getMatchedSkuSetWearingStyle(String skuSetGuid)
    {
        final List<com.renvivel.perfectlib.ph.database.ymk.skuset.k_2> skuSetSupportedPatterns =
                com.renvivel.perfectlib.ph.template.B_2.d_2.t(Oh.a_2.x(skuSetGuid));
        if (Wg.r_2.b(skuSetSupportedPatterns))
        {
            throw new IllegalArgumentException("[getMatchedSkuSetWearingStyle] supportedPatterns is empty!");
        }
        com.renvivel.perfectlib.ph.database.ymk.skuset.k_2 wearingStyle = skuSetSupportedPatterns.get(0); //choose first as default
        for (com.renvivel.perfectlib.ph.database.ymk.skuset.k_2 supportedPattern : skuSetSupportedPatterns)
        {
            if (Objects.equals(supportedPattern.wearingStyleGuid, skuSetGuid))
            {
                wearingStyle = supportedPattern;
                break;
            }
        }
        if (Wg.r_2.b(wearingStyle.colorReferences) && Wg.r_2.b(wearingStyle.patterns))
        {
            throw new IllegalArgumentException("[getMatchedSkuSetWearingStyle] colorReferences and patterns are empty!");
        }
        return wearingStyle;
    }

    public static String toSubPaletteGuid(String paletteGuid, int colorIndex)
    {
        // ("P", 3) gives "P_3".
        return buildSubPaletteGuid(paletteGuid, Collections.singletonList(colorIndex));
    }

    public static void postDownloadProgress(com.renvivel.common.network.t_2 downloadProgressListener,
                                            com.renvivel.common.network.e_2.b_2 progress) throws Exception
    {
        // The progress value is not sent from the download callback itself; it is posted through
        // Jg.a_2.e.
        Jg.a_2.e(() -> notifyProgress(downloadProgressListener, progress));
    }

    public static hi.d_2 firstLookMetadata(List makeupItemMetadataList) throws Exception
    {
        // Takes index 0, so an empty list throws IndexOutOfBoundsException inside the chain.
        return hi.d_2.e((com.renvivel.perfectlib.ph.database.ymk.makeup.b_2) makeupItemMetadataList.get(0));
    }

    /**
     * Builds a sub-palette GUID in the form "paletteGuid_index1_index2".
     */
    public static String buildSubPaletteGuid(String paletteGuid, List<Integer> colorIndexList)
    {
        // The capacity allows two characters per index, one digit and one separator.
        final StringBuilder indexes = new StringBuilder(colorIndexList.size() << 1);

        for (Integer index : colorIndexList)
        {
            indexes.append(index);
            indexes.append("_");
        }
        // Removes the trailing "_" only when there was at least one index. [0, 2] gives "P_0_2",
        // and an empty list gives "P_".
        if (!colorIndexList.isEmpty())
        {
            indexes.setLength(indexes.length() - 1);
        }
        return paletteGuid + "_" + indexes;
    }

    public static void fillBrowParameters(ApplyEffectCtrl.PayloadCreatorParameters.Builder payloadBuilder, String patternGuid, String paletteGuid)
    {
        // A stored value of -1000, or -1 for definition, means no value is stored for the pattern
        // and palette. The value of the pattern's first brow record is used instead.
        final wh.b_2.b_3 browPosition =
                wh.e_2.s(YMKDatabase.b(), patternGuid, paletteGuid);

        final hh.h_2 brow = (hh.h_2) com.renvivel.perfectlib.ph.template.b_2.N(patternGuid).get(0);
        payloadBuilder.setBrowPositionX(browPosition.l() != -1000 ? browPosition.l() : brow.g())
                .setBrowPositionY(browPosition.m() != -1000 ? browPosition.m() : brow.h())
                .setBrowThickness(browPosition.k() != -1000 ? browPosition.k() : brow.j())
                .setBrowCurvature(browPosition.j() != -1000 ? browPosition.j() : brow.d())
                .setBrowDefinition(browPosition.n() != -1 ? browPosition.n() : brow.e())
                .setBrowHeadLocation(browPosition.o() != -1000 ? browPosition.o() : brow.f())
                .setBrowTailLocation(browPosition.p() != -1000 ? browPosition.p() : brow.i());
    }

    public static Iterable asIterable(Collection collection) throws Exception
    {
        // Returns the same collection, typed as Iterable, so it can serve as the flattening
        // function in the metadata chains.
        return collection;
    }

    public static String getItemGuid(xh.q_2 skuItem)
    {
        return skuItem.a();
    }

    /**
     * Sets intensities on the given colors and fills the highlight and contour settings from the
     * pattern's highlight and contour flags. Throws IllegalArgumentException on empty colors, a
     * pattern that is not stored, or a pattern with neither flag.
     */
    public static void fillFaceContourParameters(ApplyEffectCtrl.PayloadCreatorParameters.Builder payloadBuilder, String skuSetGuid, String skuGuid, String patternGuid,
                                                 String paletteGuid, String subPaletteGuid, List<hh.g_2> colors, ItemSubType itemSubType, boolean useDefaultSetting,
                                                 List<Integer> intensities, LiveSettingCtrl liveSetting)
    {
        Wg.q_2.c("ApplyEffectUtility", "[fillFaceContourParameters] skuGuid=" + skuGuid + " patternGuid=" + patternGuid + " paletteGuid" + paletteGuid +
                " subPaletteGuid=" + subPaletteGuid + " itemSubType=" + itemSubType.b() + " colorSize=" + colors.size());
        if (Wg.r_2.b(colors))
        {
            throw new IllegalArgumentException("[fillFaceContourParameters] color is empty");
        }

        final SQLiteDatabase db = YMKDatabase.b();
        final com.renvivel.perfectlib.ph.template.d_2 pat =
                wh.a_2.h(db, patternGuid);
        if (pat == null)
        {
            throw new IllegalArgumentException("[fillFaceContourParameters] pattern is not in database, guid=" + patternGuid);
        }

        final wh.b_2 skuInfo = getPatternPaletteInfo(db, patternGuid, paletteGuid, subPaletteGuid);
        // A pattern-palette row that cannot be found leaves the index list empty, which leads to
        // the default indexes below.
        List<Integer> colorIndexList = Collections.emptyList();
        if (skuInfo != null)
        {
            colorIndexList = skuInfo.h();
        }

        // Both flags are read from the pattern's q() value, so one pattern can have highlight,
        // contour or both.
        final boolean hasHighlight = ih.f_2.b_2.HIGHLIGHT.b(pat.q());
        final boolean hasContour = ih.f_2.b_2.CONTOUR.b(pat.q());

        if (colorIndexList.isEmpty())
        {
            Wg.q_2.c("ApplyEffectUtility", "[fillFaceContourParameters] colorIndexList is empty");
            // Default indexes follow flag order. Both flags give [0, 1], only highlight gives [0],
            // and only contour also gives [0], because each index is the current list size.
            colorIndexList = new LinkedList<>();
            if (hasHighlight)
            {
                colorIndexList.add(Integer.valueOf(colorIndexList.size()));
            }
            if (hasContour)
            {
                colorIndexList.add(Integer.valueOf(colorIndexList.size()));
            }
        }

        Wg.q_2.c("ApplyEffectUtility", "[fillFaceContourParameters] colors.size()=" + colors.size() + ", intensities.size()=" + intensities.size() + ", colorIndexList=" + colorIndexList);
        // The i-th listed color index receives the i-th caller intensity. An index outside the
        // colors, or a missing intensity, is logged and skipped rather than thrown.
        for (int i = 0; i < colorIndexList.size(); i++)
        {
            final int colorIndex = colorIndexList.get(i);
            if (colorIndex >= 0 && colorIndex < colors.size() && i < intensities.size())
            {
                colors.get(colorIndex).x(intensities.get(i).intValue());
            }
            else
            {
                Wg.q_2.e("ApplyEffectUtility", "[fillFaceContourParameters] colorIndex=" + colorIndex + ", colors.size()=" + colors.size() + ", intensityIndex=" + i + ", intensities.size()=" + intensities.size());
            }
        }
        Wg.q_2.c("ApplyEffectUtility", "[fillFaceContourParameters] pattern withHighlight=" + hasHighlight + " withContour=" + hasContour);

        // Live settings are the starting values only when the default setting is not requested and
        // FACE_CONTOUR is enabled. Otherwise both start as null.
        final boolean isLiveSettingEnabled = !useDefaultSetting && liveSetting.isEnabled(BeautyMode.FACE_CONTOUR);
        FaceContourPayload.Setting highlightSetting = isLiveSettingEnabled ? FaceContourSettingHelper.getHighlightSetting(liveSetting) : null;
        FaceContourPayload.Setting contourSetting = isLiveSettingEnabled ? FaceContourSettingHelper.getContourSetting(liveSetting) : null;

        // With both flags and at least two indexes, highlight gets order 0 with the first index
        // and contour gets order 1 with the second. With both flags and only one index, the
        // highlight branch runs and the contour keeps its live or null value.
        if (colorIndexList.size() >= 2 && hasHighlight && hasContour)
        {
            highlightSetting = new FaceContourPayload.Setting(skuSetGuid, skuGuid, patternGuid, paletteGuid, subPaletteGuid, colors, itemSubType, 0, colorIndexList.get(0));
            contourSetting = new FaceContourPayload.Setting(skuSetGuid, skuGuid, patternGuid, paletteGuid, subPaletteGuid, colors, itemSubType, 1, colorIndexList.get(1));
        }
        else if (hasHighlight)
        {
            highlightSetting = new FaceContourPayload.Setting(skuSetGuid, skuGuid, patternGuid, paletteGuid, subPaletteGuid, colors, itemSubType, 0, colorIndexList.get(0));
        }
        else
        {
            // Contour alone uses order 0 and the first index. The highlight keeps its live or null
            // value.
            if (!hasContour)
            {
                throw new IllegalArgumentException("[fillFaceContourParameters] itemSubType=" + itemSubType.b() + " is not supported");
            }
            contourSetting = new FaceContourPayload.Setting(skuSetGuid, skuGuid, patternGuid, paletteGuid, subPaletteGuid, colors, itemSubType, 0, colorIndexList.get(0));
        }

        payloadBuilder.setHighlightSetting(highlightSetting)
                .setContourSetting(contourSetting);
    }

    public static List<hh.g_2> getWearingStyleColors(BeautyMode beautyMode, String skuSetGuid)
    {
        // Same as getPaletteSkuSetColors but for wearing styles. Only the palette color and its
        // intensity are taken, with no shine, shimmer or metallic values.
        final com.renvivel.perfectlib.ph.database.ymk.skuset.k_2 skuSetData = getMatchedSkuSetWearingStyle(skuSetGuid);

        final ji.e_2.a_2 colors = new ji.e_2.a_2<>();
        final List<Integer> intensitieList = new ArrayList<>();
        for (com.renvivel.perfectlib.ph.database.ymk.skuset.k_2.a_2 colorReference : skuSetData.colorReferences)
        {
            colors.g(getPaletteColor(skuSetGuid, colorReference.paletteGuid, colorReference.paletteColorIndex));

            intensitieList.add(Integer.valueOf(colorReference.colorIntensity));
        }

        return applyColorsWithIntensities(beautyMode, colors.j(), intensitieList);
    }

    public static Collection extractBackgroundMetadata(com.renvivel.common.network.w_2.c_2 response) throws Exception
    {
        // Reads the list from the response body and converts each entry with toBackgroundMetadata.
        return ji.b_2.f(((Kh.a_2) response.b()).a(), ApplyEffectUtility::toBackgroundMetadata);
    }

    public static void fillHairDyeParameters(ApplyEffectCtrl.PayloadCreatorParameters.Builder payloadBuilder, String skuSetGuid, String patternGuid,
                                             String paletteGuid, List<hh.g_2> colors)
    {
        if (Wg.r_2.b(colors))
        {
            throw new IllegalArgumentException("[fillHairDyeParameters] color is empty!");
        }

        // An empty skuSetGuid or exactly "N/A" means a single palette. Intensity and shine then
        // come from the first color only.
        if (TextUtils.isEmpty(skuSetGuid) || "N/A".equals(skuSetGuid))
        {
            final int intensity = colors.get(0).i();
            final int shineIntensity = colors.get(0).s();

            YMKPrimitiveData.Pattern pattern = com.renvivel.perfectlib.ph.template.b_2.I(patternGuid);
            YMKPrimitiveData.HairDyePatternType hairDyePatternType = YMKPrimitiveData.HairDyePatternType.NONE;
            hi.d_2<wh.b_2> hairDyeInfo = hi.d_2.a();
            // Without a template pattern the type stays NONE and is not set on the builder, so no
            // ombre values are set either.
            if (pattern != null)
            {
                hairDyePatternType = pattern.a();
                payloadBuilder.setHairDyePatternType(hairDyePatternType);

                hairDyeInfo = wh.e_2.q(YMKDatabase.b(), paletteGuid, patternGuid);
            }
            if (hairDyePatternType == YMKPrimitiveData.HairDyePatternType.ONE_COLOR_OMBRE)
            {
                // When the palette and pattern pair has no row, the wh.b_2.j default supplies the
                // ombre range, line offset and coloring section.
                wh.b_2.b_3 p = hairDyeInfo.d() ? hairDyeInfo.c().p() : wh.b_2.j;
                payloadBuilder.setOmbreRange(p.s());
                payloadBuilder.setOmbreLineOffset(p.t());
                payloadBuilder.setColoringSection(p.u());
            }

            payloadBuilder.setPalettes(Collections.singletonList(paletteGuid))
                    .setColorIntensities(Collections.singletonList(intensity))
                    .setShineIntensities(Collections.singletonList(shineIntensity));
        }
        else
        {
            // For a SKU set, palettes and shine come from the color references and intensities
            // from the given colors, matched by position. Ombre values come from the set, and the
            // pattern type is not set.
            final com.renvivel.perfectlib.ph.database.ymk.skuset.i_2 skuSet = getMatchedSkuSetSupportedPattern(skuSetGuid);

            final float ombreRange = skuSet.ombreRange;
            final float ombreLineOffset = skuSet.ombreLineOffset;

            payloadBuilder.setPalettes(
                    ji.j_2.j(skuSet.colorReferences,
                            ApplyEffectUtility::getReferencePaletteGuid))
                    .setColorIntensities(
                            ji.j_2.j(colors,
                                    ApplyEffectUtility::getColorIntensity))
                    .setShineIntensities(
                            ji.j_2.j(skuSet.colorReferences,
                                    ApplyEffectUtility::getShineIntensity))
                    .setOmbreRange(ombreRange)
                    .setOmbreLineOffset(ombreLineOffset);
        }
    }

    public static zi.b_2 returnLookDisposable(zi.b_2 disposable) throws Exception
    {
        return disposable;
    }

    public static List validateProducts(Kh.c_2 response) throws Exception
    {
        final List products = response.a();
        // Every product must carry a GUID. The first one without a GUID fails the whole response,
        // naming its SKU item GUID.
        for (Kh.c_2.a_2 product : (List<Kh.c_2.a_2>) products)
        {
            if (TextUtils.isEmpty(product.a()))
            {
                throw new IllegalArgumentException("Can't find product GUID for SKU GUID=" + product.b());
            }
        }
        Wg.q_2.c("ApplyEffectUtility", "[handleNoProductIdSettings] products=" + ji.h_2.m(products));
        return products;
    }

    public static void fillFoundationParameters(ApplyEffectCtrl.PayloadCreatorParameters.Builder payloadBuilder, List<hh.g_2> colors)
    {
        // Only the first color is read, for glow h() and smooth t(). An empty list throws instead
        // of leaving both unset.
        if (Wg.r_2.b(colors))
        {
            throw new IllegalArgumentException("[fillFoundationParameters] color is empty!");
        }
        final hh.g_2 color = colors.get(0);
        payloadBuilder.setGlowIntensity(color.h()).setSmoothIntensity(color.t());
    }

    public static void logCacheFirstThenUpdateDisposed() throws Exception
    {
        Wg.q_2.c("ApplyEffectUtility", "[downloadSkuSets] queryForCacheFirstThenUpdate disposed");
    }

    /**
     * Always starts with the effect's own product id. For the three SKU set kinds it adds one id
     * per color of the set whose key equals effectId.b. Other kinds throw
     * UnsupportedOperationException.
     */
    public static List<ProductId> getRelatedProductIds(EffectId effectId)
    {
        Lg.e_2.b();
        final ji.e_2.a_2 builder = ji.e_2.v();
        builder.g(new ProductId(EffectId.b(effectId.a).d(effectId.b).g()));

        if (Oh.a_2.o(effectId.a.beautyMode))
        {
            final List<Pair<String, List<Pair<com.renvivel.perfectlib.ph.database.ymk.skuset.c_2, com.renvivel.perfectlib.ph.database.ymk.skuset.i_2.a_2>>>> skuSetDataList =
                    com.renvivel.perfectlib.ph.template.B_2.d_2.b(Oh.a_2.x(effectId.b), false);

            for (Pair<String, List<Pair<com.renvivel.perfectlib.ph.database.ymk.skuset.c_2, com.renvivel.perfectlib.ph.database.ymk.skuset.i_2.a_2>>> skuSetData : skuSetDataList)
            {
                // Only the first entry whose key equals effectId.b is used, and the loop stops
                // there. If no entry matches, only the effect's own id is returned.
                if (Objects.equals(effectId.b, skuSetData.first))
                {
                    for (Pair<com.renvivel.perfectlib.ph.database.ymk.skuset.c_2, com.renvivel.perfectlib.ph.database.ymk.skuset.i_2.a_2> i : skuSetData.second)
                    {
                        builder.g(new ProductId(EffectId.b(effectId.a).i(i.first.a()).l(i.first.b()).g()));
                    }
                    break;
                }
            }
        }
        else if (Oh.a_2.w(effectId.a.beautyMode))
        {
            final List<Pair<String, List<Pair<com.renvivel.perfectlib.ph.database.ymk.skuset.c_2, com.renvivel.perfectlib.ph.database.ymk.skuset.k_2.a_2>>>> skuSetDataList =
                    com.renvivel.perfectlib.ph.template.B_2.d_2.i(Oh.a_2.x(effectId.b), false);

            for (Pair<String, List<Pair<com.renvivel.perfectlib.ph.database.ymk.skuset.c_2, com.renvivel.perfectlib.ph.database.ymk.skuset.k_2.a_2>>> skuSetData : skuSetDataList)
            {
                if (Objects.equals(effectId.b, skuSetData.first))
                {
                    for (Pair<com.renvivel.perfectlib.ph.database.ymk.skuset.c_2, com.renvivel.perfectlib.ph.database.ymk.skuset.k_2.a_2> i : skuSetData.second)
                    {
                        builder.g(new ProductId(EffectId.b(effectId.a).i(i.first.a()).l(i.first.b()).g()));
                    }
                    break;
                }
            }
        }
        else if (Oh.a_2.z(effectId.a.beautyMode))
        {
            final List<Pair<String, List<Pair<com.renvivel.perfectlib.ph.database.ymk.skuset.c_2, com.renvivel.perfectlib.ph.database.ymk.skuset.k_2.b_2>>>> skuSetDataList =
                    com.renvivel.perfectlib.ph.template.B_2.d_2.q(Oh.a_2.x(effectId.b), false);

            for (Pair<String, List<Pair<com.renvivel.perfectlib.ph.database.ymk.skuset.c_2, com.renvivel.perfectlib.ph.database.ymk.skuset.k_2.b_2>>> skuSetData : skuSetDataList)
            {
                if (Objects.equals(effectId.b, skuSetData.first))
                {
                    for (Pair<com.renvivel.perfectlib.ph.database.ymk.skuset.c_2, com.renvivel.perfectlib.ph.database.ymk.skuset.k_2.b_2> i : skuSetData.second)
                    {
                        builder.g(new ProductId(EffectId.b(effectId.a).i(i.first.a()).l(i.first.b()).g()));
                    }
                    break;
                }
            }
        }
        else
        {
            throw new UnsupportedOperationException("unsupported SKU set type " + effectId.a.beautyMode.getFeatureType().toString());
        }

        return builder.j();
    }

    public static void logCacheFirstThenUpdateFailed(Throwable e) throws Exception
    {
        Wg.q_2.f("ApplyEffectUtility", "[downloadSkuSets] queryForCacheFirstThenUpdate failed", e);
    }

    public static void validateProduct(xh.a_2 skuData)
    {
        // The check compares identity with the xh.a_2.r instance, so only that exact instance is
        // rejected, not an equal copy.
        if (skuData == null || skuData == xh.a_2.r)
        {
            throw new IllegalArgumentException("Invalid product");
        }
    }

    /**
     * Builds effects for the accessory patterns of a SKU set. Patterns whose item is not stored
     * are skipped, and only RING, BRACELET and WATCH produce effects.
     */
    public static List<Ph.b_2> buildAccessoryEffects(PerfectEffect wearingStyle, String skuSetGuid)
    {
        final List<Ph.b_2> effects = new ArrayList<>();
        for (com.renvivel.perfectlib.ph.database.ymk.skuset.k_2.b_2 i : getSkuSetPatterns(skuSetGuid))
        {
            final String skuGuid = i.skuGuid;
            final String skuItemGuid = i.itemGuid;
            final hi.d_2 itemData =
                    xh.s_2.g(YMKDatabase.b(), skuItemGuid);
            if (itemData.d())
            {
                // The item's patternGeneral GUID selects the template pattern records. The first
                // record supplies the shared k() value and the ring's c() or bracelet's q() value.
                final hh.h_2 metadata =
                        (hh.h_2) com.renvivel.perfectlib.ph.template.B_2.j(((xh.q_2) itemData.c()).m().patternGeneral.guid).get(0);
                final Ph.b_2.a_2 builder;
                if (PerfectEffect.RING == wearingStyle)
                {
                    // Rings carry back and palm distance ratios and a position parsed by
                    // RingPosition.of.
                    builder = Ph.b_2.a(wearingStyle, skuGuid, skuItemGuid)
                            .c(skuSetGuid)
                            .l(metadata.k())
                            .g(i.objectDistanceRatioBack)
                            .k(i.objectDistanceRatioPalm)
                            .i(metadata.c())
                            .b(RingPosition.of(i.position));
                }
                else
                {
                    if (PerfectEffect.BRACELET != wearingStyle && PerfectEffect.WATCH != wearingStyle)
                    {
                        // Any other wearing style skips this pattern, so the result can be empty.
                        continue;
                    }
                    // Bracelets and watches are both built as bracelet effects.
                    builder = Ph.b_2.a(PerfectEffect.BRACELET, skuGuid, skuItemGuid)
                            .c(skuSetGuid)
                            .l(metadata.k())
                            .a(i.objectDistanceRatio)
                            .d(metadata.q());
                }
                effects.add(builder.e());
            }
        }
        return effects;
    }

    public static void putProductGuid(Map productGuidMap, Kh.c_2.a_2 product) throws Exception
    {
        final String skuItemGuid = product.b();
        final String productGuid = product.a();
        // Keys the product GUID by SKU item GUID, the same key fillProductGuids looks up through
        // c. A later product with the same item GUID overwrites the earlier one.
        productGuidMap.put(skuItemGuid, productGuid);
    }

    public static Integer parseColorIndex(String index)
    {
        // Trims before ih.f_2.c, so " 2" is accepted here.
        return ih.f_2.c(index.trim());
    }

    /**
     * Same steps as fillBlushParameters, producing EyeShadowLinerPayload settings. On the selected
     * copied color it also sets the reference's shimmer and metallic values next to the intensity.
     */
    public static List<String> fillEyeShadowLinerParameters(ApplyEffectCtrl.PayloadCreatorParameters.Builder payloadBuilder,
                                                            String skuSetGuid, List<Integer> intensities)
    {
        final List<String> colorGuids = new ArrayList<>();
        final List settings = new ArrayList<>();

        final Map paletteMetadataCache = new HashMap<>();
        final Map colorMap = ji.k_2.n(
                com.renvivel.perfectlib.ph.template.B_2.d_2.r(Oh.a_2.x(skuSetGuid)),
                ApplyEffectUtility::getColorPaletteGuid);

        final com.renvivel.perfectlib.ph.database.ymk.skuset.i_2 skuSetLook = getMatchedSkuSetSupportedPattern(skuSetGuid);

        final String patternGuid = skuSetLook.patternGuid;
        for (int i = 0; i < skuSetLook.colorReferences.size(); i++)
        {
            final com.renvivel.perfectlib.ph.database.ymk.skuset.i_2.a_2 colorReference = skuSetLook.colorReferences.get(i);
            final String paletteGuid = colorReference.paletteGuid;

            final com.renvivel.perfectlib.ph.database.ymk.skuset.c_2 color =
                    (com.renvivel.perfectlib.ph.database.ymk.skuset.c_2) colorMap.get(paletteGuid);
            colorGuids.add(color.a());
            final hh.i_2 pal;
            if (paletteMetadataCache.containsKey(paletteGuid))
            {
                pal = (hh.i_2) paletteMetadataCache.get(paletteGuid);
            }
            else
            {
                pal = com.renvivel.perfectlib.ph.template.b_2.K(colorReference.paletteGuid);
                paletteMetadataCache.put(paletteGuid, pal);
            }

            final List<hh.g_2> cls = com.renvivel.perfectlib.ph.template.B_2.h(pal);

            final int colorIndex = colorReference.paletteColorIndex;
            // An out-of-range reference index falls back to color 0, as in the blush path.
            final int newColorIndex = (colorIndex >= 0 && colorIndex < cls.size()) ?
                    colorReference.paletteColorIndex : 0;

            final List colors = new ArrayList<>(cls.size());
            for (int j = 0; j < cls.size(); j++)
            {
                final hh.g_2 c = new hh.g_2(cls.get(j));

                if (j == newColorIndex)
                {
                    c.x(i < intensities.size() ? intensities.get(i).intValue() : colorReference.colorIntensity);
                    c.B(colorReference.shimmerIntensity);
                    c.y(colorReference.metallicIntensity);
                }
                colors.add(c);
            }

            settings.add(new EyeShadowLinerPayload.Setting(patternGuid,
                    paletteGuid,
                    toSubPaletteGuid(paletteGuid, newColorIndex),
                    newColorIndex,
                    i,
                    colors));
        }

        payloadBuilder.setEyeShadowLinerSettings(settings);
        return colorGuids;
    }

    public static void putSkuSet(Map skuSetMap, com.renvivel.perfectlib.ph.database.ymk.skuset.a_2 skuSetData) throws Exception
    {
        // Keys each cached set by its a(), the GUID that isNotQueried looks up.
        skuSetMap.put(skuSetData.a(), skuSetData);
    }

    public static wi.h_2<Pair<Collection<com.renvivel.perfectlib.ph.database.ymk.skuset.a_2>, List<String>>> queryCacheSkuSets(List<String> skuSetGuids)
    {
        // The GUIDs run on Ti.a_2.b(), are mapped through A0_2.a(), and are collected into a list.
        // That list, not the raw input, is what queryCachedSkuSets checks for missing entries.
        return wi.e_2.H(skuSetGuids)
                .T(Ti.a_2.b())
                .L(A0_2.a())
                .X()
                .q(ApplyEffectUtility::queryCachedSkuSets);
    }

    public static List<hh.g_2> getSkuSetColors(BeautyMode beautyMode, String skuSetGuid)
    {
        // Palette-type sets and wearing-style sets have color helpers. The third set kind has no
        // color data and throws, as does any mode that is not a set kind.
        if (Oh.a_2.o(beautyMode))
        {
            return getPaletteSkuSetColors(beautyMode, skuSetGuid);
        }
        if (Oh.a_2.w(beautyMode))
        {
            return getWearingStyleColors(beautyMode, skuSetGuid);
        }
        if (Oh.a_2.z(beautyMode))
        {
            throw new UnsupportedOperationException("no color info available for " + beautyMode.getFeatureType().toString());
        }
        throw new UnsupportedOperationException("unsupported SKU set type " + beautyMode.getFeatureType().toString());
    }

    /**
     * Maps each effect GUID to its sub-palette GUID. Multiple effects share one sub-palette GUID
     * only if they all use the same palette.
     */
    public static void putCompatibilityPaletteGuids(Map<String, String> paletteGuids, List<YMKPrimitiveData.Effect> effects)
    {
        // A single effect maps to its own sub-palette, built from palette e() and index d(), so a
        // palette "P" with index 3 gives "P_3".
        if (effects.size() == 1)
        {
            final YMKPrimitiveData.Effect effect = effects.get(0);
            paletteGuids.put(effect.a(), toSubPaletteGuid(effect.e(), effect.d()));
            return;
        }
        if (effects.size() >= 2)
        {
            // All effects must match the first in both f() and e(). On any mismatch the method
            // returns without adding anything, and earlier map entries stay unchanged.
            Iterator<YMKPrimitiveData.Effect> it = effects.iterator();
            final YMKPrimitiveData.Effect first = it.next();

            while (it.hasNext())
            {
                final YMKPrimitiveData.Effect current = it.next();
                if (!first.f().equals(current.f()) || !first.e().equals(current.e()))
                {
                    return;
                }
            }

            // Sorts the caller's list in place by g(). Effects with d() values 2 and 0 and g()
            // values 1 and 0 sort to indexes "0,2", giving "P_0_2" for every effect.
            Collections.sort(effects, ApplyEffectUtility::compareEffectOrder);

            final StringBuilder sb = new StringBuilder();
            for (YMKPrimitiveData.Effect e : effects)
            {
                sb.append(e.d());
                sb.append(",");
            }
            // Removes the trailing comma. The list has at least two effects here, so the builder
            // is never empty.
            sb.setLength(sb.length() - 1);

            final String subPaletteGuid = toSubPaletteGuidFromIndexes(first.e(), sb.toString());
            for (YMKPrimitiveData.Effect e : effects)
            {
                paletteGuids.put(e.a(), subPaletteGuid);
            }
        }
    }

    public static void logDownloadSkuSetsEnd() throws Exception
    {
        Wg.q_2.c("ApplyEffectUtility", "[downloadSkuSets] end");
    }

    public static List<hh.g_2> applyColorsWithIntensities(BeautyMode beautyMode, List<hh.g_2> colors, List<Integer> intensities)
    {
        // The mode's default intensity fills any color without a matching intensity. The list
        // passed in is the one returned.
        TemplateWorkarounds.updateColors(colors, intensities, LiveSettingCtrl.getDefaultIntensity(beautyMode));
        return colors;
    }

    public static void putServerMetadata(Map map, xh.w_2 metadata) throws Exception
    {
        map.put(metadata.skuGUID, metadata);
    }

    public static Integer parseTrimmedInt(String index)
    {
        // Trims first, so the "0, 2" format from toColorIndexesString and
        // putCompatibilityPaletteGuids parses.
        return Integer.parseInt(index.trim());
    }

    public static List<xh.w_2> removeOutdatedSkus(Iterable<xh.w_2> metadataList)
    {
        // The same writable database is passed to filterOutdatedSkuMetadata, and bh.b_2.k runs
        // that filter. The returned list holds the entries that still need a download.
        final SQLiteDatabase writableDatabase = ch.b_2.a_2.j.c0().getWritableDatabase();
        return (List) bh.b_2.k(writableDatabase, () -> filterOutdatedSkuMetadata(metadataList, writableDatabase));
    }

    /**
     * Same contract as submitSkuTask, but the disposable is handed to the current LookHandler, and
     * IllegalStateException is thrown when there is none.
     */
    public static void submitLookTask(Callable<zi.b_2> callable)
    {
        final LookHandler lookHandler = LookHandler.getInstance();
        if (lookHandler == null)
        {
            throw new IllegalStateException("LookHandler is null. SDK might be released.");
        }

        final zi.b_2 disposable;
        try
        {
            disposable = callable.call();
        }
        catch (Throwable e)
        {
            throw Wg.t_2.a(e);
        }
        lookHandler.a.b(disposable);
    }

    public static Integer parseIndex(String index)
    {
        // Does not trim, unlike parseTrimmedInt. Only extractPaletteColorIndexes uses it, and that
        // method catches the failure.
        return Integer.parseInt(index);
    }

    /**
     * The resolved result of generateApplySkuInfo. All references are final, but the colors list
     * and the listeners list themselves can still be changed.
     */
    public static class ApplySkuInfo
    {
        /**
         * A synchronized list, so listeners can be added and read from different threads without
         * extra locking.
         */
        public final List<Ch.a_2.l_2> listeners = Collections.synchronizedList(new ArrayList<>());
        public final xh.a_2 sku;
        public final BeautyMode beautyMode;
        public final String skuSetGuid;
        public final String skuGuid;
        public final String paletteGuid;
        public final String patternGuid;
        /**
         * Holds the pattern for pattern-selectable modes and the palette otherwise.
         * finalSubItemGuid holds the other one of the two.
         */
        public final String finalSkuItemGuid;
        public final String finalSubItemGuid;
        /**
         * Set only in the sub-palette path, where it holds the resolved pattern. Every other path
         * stores "".
         */
        public final String subSubItemGuid;
        public final List<hh.g_2> colors;
        /**
         * Non-zero only in the general path, where it comes from the stored radius intensity or
         * the default.
         */
        public final int radiusIntensity;

        public ApplySkuInfo(
                xh.a_2 sku,
                BeautyMode beautyMode,
                String skuSetGuid,
                String skuGuid,
                String paletteGuid,
                String patternGuid,
                String finalSkuItemGuid,
                String finalSubItemGuid,
                String subSubItemGuid,
                List<hh.g_2> colors,
                int radiusIntensity)
        {
            this.sku = sku;
            this.beautyMode = beautyMode;
            this.skuSetGuid = skuSetGuid;
            this.skuGuid = skuGuid;
            this.paletteGuid = paletteGuid;
            this.patternGuid = patternGuid;
            this.finalSkuItemGuid = finalSkuItemGuid;
            this.finalSubItemGuid = finalSubItemGuid;
            this.subSubItemGuid = subSubItemGuid;
            this.colors = colors;
            this.radiusIntensity = radiusIntensity;
        }

        public ApplySkuInfo(
                xh.a_2 sku,
                BeautyMode beautyMode,
                String skuGuid,
                String paletteGuid,
                String patternGuid,
                String finalSkuItemGuid,
                String finalSubItemGuid,
                String subSubItemGuid,
                List<hh.g_2> colors,
                int radiusIntensity)
        {
            // Used outside SKU sets, so the set GUID is stored as "".
            this(sku, beautyMode, "", skuGuid, paletteGuid, patternGuid, finalSkuItemGuid, finalSubItemGuid, subSubItemGuid, colors, radiusIntensity);
        }

        public ApplySkuInfo(
                xh.a_2 sku,
                BeautyMode beautyMode,
                String skuSetGuid,
                List<hh.g_2> colors)
        {
            // Used for SKU sets. Every other GUID field is "" and the radius is 0.
            this(sku, beautyMode, skuSetGuid, "", "", "", "", "", "", colors, 0);
        }

        public final BeautyMode getBeautyMode()
        {
            return beautyMode;
        }

        public final String getSkuSetGuid()
        {
            return skuSetGuid;
        }

        public final String getPaletteGuid()
        {
            return paletteGuid;
        }

        public final String getPatternGuid()
        {
            return patternGuid;
        }

        public final String getFinalSkuItemGuid()
        {
            return finalSkuItemGuid;
        }

        public final String getFinalSubItemGuid()
        {
            return finalSubItemGuid;
        }

        public final List<hh.g_2> getColors()
        {
            return colors;
        }

        public final String getSkuGuid()
        {
            return skuGuid;
        }

        public final int getRadiusIntensity()
        {
            return radiusIntensity;
        }
    }

    /**
     * Gives the stored look at once and refreshes it at most once per record in the cache-strategy
     * table. A record is stored as DOWNLOADING when the check or an update starts and set to
     * DOWNLOADED on success. It is deleted when the look is up to date, when the update fails, or
     * after updateDownloadedLook has handled it.
     */
    public static final class LookCacheFirstThenUpdateStrategy
    {
        public static com.renvivel.perfectlib.ph.database.ymk.makeup.b_2 firstMetadata(List makeupItemMetadataList) throws Exception
        {
            // Takes index 0 without a check, as firstLookMetadata does.
            return (com.renvivel.perfectlib.ph.database.ymk.makeup.b_2) makeupItemMetadataList.get(0);
        }

        public static wi.h_2<YMKPrimitiveData.Look> newSingle(
                String lookGuid,
                Configuration.ImageSource imageSource,
                com.renvivel.common.network.t_2 downloadProgressListener,
                com.renvivel.perfectlib.internal.a_2 internalHandler)
        {
            // newSingleSource is wrapped in a lambda passed to wi.h_2.i, so the stored-look lookup
            // and the record check are not run inside this method.
            return wi.h_2.i(() -> newSingleSource(lookGuid, imageSource, internalHandler, downloadProgressListener));
        }

        /**
         * Uses the downloaded look first and updates it in the background if no update is recorded yet.
         */
        public static wi.j_2 newSingleSource(
                String lookGuid,
                Configuration.ImageSource imageSource,
                com.renvivel.perfectlib.internal.a_2 internalHandler,
                com.renvivel.common.network.t_2 downloadProgressListener) throws Exception
        {
            final hi.d_2<YMKPrimitiveData.Look> downloadedLook = ApplyEffectUtility.findDownloadedLook(lookGuid);
            if (downloadedLook.d())
            {
                Wg.q_2.c("LookCacheFirstThenUpdateStrategy", "[newSingle] Look status checking. lookGuid=" + lookGuid);
                // The check and the DOWNLOADING insert run in one call through bh.b_2.k on the
                // cache-strategy database, so a later call finds the record and does not submit a
                // second update.
                if ((Boolean) bh.b_2.k(com.renvivel.perfectlib.ph.database.ymk.cachestrategy.a_2.a(), () -> checkLookUpdateState(lookGuid)))
                {
                    return wi.h_2.y(downloadedLook.c());
                }
                // The update is registered with LookHandler, and the stored look is returned
                // without waiting for it.
                ApplyEffectUtility.submitLookTask(() -> startLookUpdateTask(lookGuid, imageSource, internalHandler));
                return wi.h_2.y(downloadedLook.c());
            }
            Wg.q_2.c("LookCacheFirstThenUpdateStrategy", "[newSingle] Start downloading. lookGuid=" + lookGuid);
            // A look that was never downloaded is downloaded now, with no background update
            // afterwards.
            return ApplyEffectUtility.downloadLookSingle(lookGuid, downloadProgressListener, DownloadCacheStrategy.CACHE_FIRST_THEN_UPDATE, imageSource, internalHandler);
        }

        public static wi.j_2 startLookUpdateIfOutdated(String lookGuid, Configuration.ImageSource imageSource,
                                                       com.renvivel.perfectlib.internal.a_2 internalHandler,
                                                       com.renvivel.perfectlib.ph.database.ymk.makeup.b_2 makeupItemMetadata) throws Exception
        {
            // Updates only when the server t() is greater than the date LookHandler.W records, for
            // example 200 against 150.
            if (makeupItemMetadata.t() > LookHandler.W(makeupItemMetadata))
            {
                // The DOWNLOADING record now also holds the metadata JSON, so the update can later
                // be parsed by updateDownloadedLook.
                insertDownloadingRecord(lookGuid, makeupItemMetadata);
                Wg.q_2.c("LookCacheFirstThenUpdateStrategy", "[startLookUpdateTask] Updating outdated look. lookGuid=" + lookGuid);
                // Downloads at LOW priority with p, s and t set to false, so the background
                // refresh differs from a direct download.
                return lh.a_2.a(makeupItemMetadata)
                        .p(false).s(false).t(false)
                        .e(DownloadCacheStrategy.CACHE_FIRST_THEN_UPDATE)
                        .d(imageSource)
                        .f(internalHandler)
                        .c(com.renvivel.common.network.s_2.c_2.LOW)
                        .n()
                        .b()
                        .B(t1_2.a());
            }
            Wg.q_2.c("LookCacheFirstThenUpdateStrategy", "Look is up-to-date. lookGuid=" + lookGuid);
            // A current look gets its record deleted, so a later call checks the server again.
            com.renvivel.perfectlib.ph.database.ymk.cachestrategy.a_2.d(lookGuid);
            return wi.h_2.y(makeupItemMetadata);
        }

        public static zi.b_2 startLookUpdateTask(String lookGuid, Configuration.ImageSource imageSource,
                                                 com.renvivel.perfectlib.internal.a_2 internalHandler) throws Exception
        {
            // The metadata query is built with its second argument set to true, unlike
            // downloadLookByGuid. Success marks the record DOWNLOADED and failure deletes it, so
            // only a failed update is tried again on a later call.
            return new Qh.x_2(Collections.singletonList(lookGuid), true)
                    .c()
                    .z(LookCacheFirstThenUpdateStrategy::firstMetadata)
                    .q(metadata -> startLookUpdateIfOutdated(lookGuid, imageSource, internalHandler, metadata))
                    .D(result -> onLookUpdated(lookGuid), e -> onLookUpdateFailed(lookGuid, e));
        }

        public static void updateDownloadedLook(com.renvivel.perfectlib.ph.database.ymk.cachestrategy.a_2.a_3 record,
                                                Configuration.ImageSource imageSource)
        {
            final com.renvivel.perfectlib.ph.database.ymk.makeup.b_2 makeupItemMetadata;
            try
            {
                // The record's c field holds the metadata JSON. When it cannot be parsed, the
                // record is deleted and no download is tried.
                makeupItemMetadata = new com.renvivel.perfectlib.ph.database.ymk.makeup.b_2(new JSONObject(record.c));
            }
            catch (JSONException | ParseException e)
            {
                Wg.q_2.f("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Parse JSON failed. row=" + record, e);
                com.renvivel.perfectlib.ph.database.ymk.cachestrategy.a_2.d(record.a);
                return;
            }
            Wg.q_2.c("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] MakeupItemMetadata parsed.");

            try
            {
                // The old look is deleted before the new download, so a failed download leaves no
                // copy of this look. The download runs to completion through oi.e_2.a before the
                // modified date and stored metadata are updated.
                CacheCleaner.j(record.a, true);
                Wg.q_2.c("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Old look deleted.");
                oi.e_2.a(lh.a_2.a(makeupItemMetadata).x(true).d(imageSource).n().a(null));
                Wg.q_2.c("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Look updated.");
                LookHandler.N(makeupItemMetadata);
                Wg.q_2.c("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Modified date updated.");
                com.renvivel.perfectlib.ph.database.ymk.makeup.a_2.b(YMKDatabase.c(), makeupItemMetadata.e(), makeupItemMetadata);
                Wg.q_2.c("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] MakeupItemMetadata updated.");
            }
            catch (Throwable e)
            {
                Wg.q_2.f("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] updateDownloadedLook failed.", e);
            }
            finally
            {
                // The record is deleted whether the update worked or not, so each record is
                // processed once.
                com.renvivel.perfectlib.ph.database.ymk.cachestrategy.a_2.d(record.a);
                Wg.q_2.c("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Record deleted.");
            }
        }

        public static void onLookUpdated(String lookGuid) throws Exception
        {
            Wg.q_2.c("LookCacheFirstThenUpdateStrategy", "[startLookUpdateTask] Look updated. lookGuid=" + lookGuid);
            // DOWNLOADED keeps the record in place, so checkLookUpdateState returns true from then
            // on and no further update starts.
            com.renvivel.perfectlib.ph.database.ymk.cachestrategy.a_2.e(lookGuid,
                    com.renvivel.perfectlib.ph.database.ymk.cachestrategy.a_2.b_2.DOWNLOADED);
        }

        public static void insertDownloadingRecord(String lookGuid, com.renvivel.perfectlib.ph.database.ymk.makeup.b_2 makeupItemMetadata)
        {
            // A null metadata value is stored as "", which is how checkLookUpdateState claims the
            // look before any metadata is known.
            com.renvivel.perfectlib.ph.database.ymk.cachestrategy.a_2.c(new com.renvivel.perfectlib.ph.database.ymk.cachestrategy.a_2.a_3(lookGuid,
                    com.renvivel.perfectlib.ph.database.ymk.cachestrategy.a_2.c_2.LOOK,
                    makeupItemMetadata != null ? makeupItemMetadata.n().toString() : "",
                    com.renvivel.perfectlib.ph.database.ymk.cachestrategy.a_2.b_2.DOWNLOADING));
        }

        public static void onLookUpdateFailed(String lookGuid, Throwable t) throws Exception
        {
            Wg.q_2.f("LookCacheFirstThenUpdateStrategy", "[startLookUpdateTask] Update look failed. lookGuid=" + lookGuid, t);
            // Deleting the record lets the next newSingleSource call start a new update.
            com.renvivel.perfectlib.ph.database.ymk.cachestrategy.a_2.d(lookGuid);
        }

        /**
         * Returns true if the look is already updating or updated; otherwise records it as downloading.
         */
        public static Boolean checkLookUpdateState(String lookGuid) throws Exception
        {
            final hi.d_2 record = com.renvivel.perfectlib.ph.database.ymk.cachestrategy.a_2.f(lookGuid);
            if (record.d())
            {
                Wg.q_2.c("LookCacheFirstThenUpdateStrategy", "Look is updating or updated. lookGuid=" + lookGuid + ", state="
                        + ((com.renvivel.perfectlib.ph.database.ymk.cachestrategy.a_2.a_3) record.c()).d);
                return Boolean.TRUE;
            }
            // With no record found, a DOWNLOADING record without metadata is stored, so the caller
            // goes on to submit the update.
            insertDownloadingRecord(lookGuid, null);
            return Boolean.FALSE;
        }
    }

    /**
     * Forwards each progress value to the wrapped listener by posting the call through Jg.a_2.e
     * instead of calling it directly.
     */
    public static final class ProgressListenerWrapper implements com.renvivel.common.network.t_2
    {
        /**
         * Shared listener that ignores every value. wrapProgressCallback returns it for null and
         * returns it unchanged when it is passed in.
         */
        public static final com.renvivel.common.network.t_2 noOpListener = new com.renvivel.common.network.t_2()
        {
            @Override
            public void a(double progressRate)
            {
                doNothing();
            }
        };

        /**
         * The listener that receives every posted value. The wrapper keeps the reference for its
         * whole life.
         */
        public final com.renvivel.common.network.t_2 delegate;

        public ProgressListenerWrapper(com.renvivel.common.network.t_2 delegate)
        {
            this.delegate = delegate;
        }

        public static void doNothing()
        {
        }

        public static void notifyDelegate(ProgressListenerWrapper wrapper, double progressRate)
        {
            // Static form of the forwarding call, run by the task that a() posts.
            wrapper.delegate.a(progressRate);
        }

        @Override
        public final void a(double progressRate)
        {
            // The value is captured in the posted lambda, so values reach the delegate in the
            // order Jg.a_2.e runs the posted tasks, after this method has returned.
            Jg.a_2.e(() -> notifyDelegate(this, progressRate));
        }
    }
}
