/*
 * Drives try-on requests for the live makeup camera. Most public entry points check the camera is
 * not released, validate arguments and take a new value from downloadTaskSN or applyTaskSN. They
 * then build chains that download look or SKU data on downloadScheduler, turn settings or effect
 * ids into ApplyResult objects, merge them and apply the configuration on applyScheduler before
 * calling back. Static helpers move an effect between three forms: incoming VtoSetting lists,
 * EffectId lists rebuilt from LiveSettingCtrl, and ApplyEffectCtrl configurations, with branches
 * per beauty mode. Stale chains fail with e_2 from the serial checks, and most failure handlers
 * log those without calling the client. ApplyEventReporter turns each result's EventEntry list
 * into usage events.
 */
package com.renvivel.perfectlib;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.renvivel.perfectlib.exceptions.LookNotFoundException;
import com.renvivel.perfectlib.hc.YMKDatabase;
import com.renvivel.perfectlib.jniproxy.UIShimmer;
import com.renvivel.perfectlib.makeupcam.camera.ApplyEffectCtrl;
import com.renvivel.perfectlib.makeupcam.camera.BlushPayload;
import com.renvivel.perfectlib.makeupcam.camera.CubeEyewearPayload;
import com.renvivel.perfectlib.makeupcam.camera.EarringsPayload;
import com.renvivel.perfectlib.makeupcam.camera.EyeShadowLinerPayload;
import com.renvivel.perfectlib.makeupcam.camera.FaceContourPayload;
import com.renvivel.perfectlib.makeupcam.camera.FaceContourSettingHelper;
import com.renvivel.perfectlib.makeupcam.camera.FunStickerTemplate;
import com.renvivel.perfectlib.makeupcam.camera.HairDyePayload;
import com.renvivel.perfectlib.makeupcam.camera.LipLinerPayload;
import com.renvivel.perfectlib.makeupcam.camera.LipstickPayload;
import com.renvivel.perfectlib.makeupcam.camera.LiveMakeupCtrl;
import com.renvivel.perfectlib.makeupcam.camera.LiveMakeupCtrlInterface;
import com.renvivel.perfectlib.makeupcam.camera.LiveSettingCtrl;
import com.renvivel.perfectlib.makeupcam.camera.Real3DEyewearPayload;
import com.renvivel.perfectlib.makeupcam.camera.YMKPrimitiveData$Effect;
import com.renvivel.perfectlib.makeupcam.camera.YMKPrimitiveData$LipstickStyle;
import com.renvivel.perfectlib.makeupcam.camera.YMKPrimitiveData$Look;
import com.renvivel.perfectlib.makeupcam.template.TemplateWorkarounds;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.ItemSubType;
import com.renvivel.thirdparty.com.google.common.cache.LoadingCache;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class MakeupCamInternal {
    /**
     * Runs the look configuration tasks from createLookConfigurationTask and the shade-id
     * transform in runEffectIdsTask. The static block gives it one thread and an unbounded
     * LinkedBlockingQueue, so tasks wait in submission order and run one at a time.
     */
    public static final ExecutorService BACKGROUND_EXECUTOR;
    /**
     * Modes whose effect-id groups are mapped one id at a time through V7_2 in
     * buildResultsForEffectIdGroup, rather than sharing the single-id or collect-the-group paths
     * of blush, hair dye and earrings. The static block fills it with LIP_LINER, BRONZER and
     * CONCEALER.
     */
    public static final Set<BeautyMode> PER_ITEM_MODES;
    /**
     * Lipstick transition length in milliseconds. setLipstickTransition never stores a negative
     * value. It is read by applyEffectIds when the call is made, by applySkusInternal when the
     * chain builds results, and by applyLookTransform when the look is applied. It stays at 0
     * until set.
     */
    public int lipstickTransitionDuration;
    /**
     * Lipstick transition color, stored with the duration by setLipstickTransition and read at the
     * same points; 0 until set.
     */
    public int lipstickTransitionColor;
    /**
     * Scheduler over a single-thread executor, wrapped by Ti.a_2.a, that the download steps of
     * downloadAndApplyLook and downloadGroup are placed on, so those steps run one after another
     * for this instance.
     */
    public final wi.g_2 downloadScheduler = Ti.a_2.a(Executors.newSingleThreadExecutor(Lg.b_2.b("MakeupCamInternal#downloadTaskExecutor")));
    /**
     * Download serial number. downloadAndApplyLook and downloadAndApplySkus increment it and pass
     * the new value down their chains. checkDownloadTaskSN then fails any chain whose captured
     * value has since been replaced.
     */
    public final AtomicInteger downloadTaskSN = new AtomicInteger();
    /**
     * Scheduler over a second single-thread executor, used by the build and apply steps of the
     * look, SKU and reshape chains, so two requests' configurations are never built on this
     * scheduler at the same time.
     */
    public final wi.g_2 applyScheduler = Ti.a_2.a(Executors.newSingleThreadExecutor(Lg.b_2.b("MakeupCamInternal#applyTaskExecutor")));
    /**
     * Apply serial number. applyLookGuid, applySkus, applyEffectIds and both download-and-apply
     * calls increment it. applyResult and applyLookTransform compare it through checkApplyTaskSN
     * before touching the camera, so a request started later makes earlier chains fail instead of
     * applying.
     */
    public final AtomicInteger applyTaskSN = new AtomicInteger();
    /**
     * Cancelable of the latest download-and-apply request. Each new downloadAndApplyLook or
     * downloadAndApplySkus call cancels it and installs its own task. It starts as the shared
     * a_2.e instance, which downloadAndApplySkus also returns for an empty settings list.
     */
    public Cancelable currentTask = com.renvivel.perfectlib.internal.a_2.e;
    /**
     * Image source taken from PerfectLib.j.d once, at construction, and passed to every look and
     * SKU download made by this instance.
     */
    public final Configuration.ImageSource imageSource = PerfectLib.j.d;
    /**
     * One reporter for all apply paths of this instance. It keeps the last applied look guid, so
     * per-item events sent later still carry that look until clearAllEffectsInternal clears it.
     */
    public final ApplyEventReporter eventReporter = new ApplyEventReporter();
    /**
     * Public camera object that owns this instance. Entry points call its assertNotReleased first,
     * and its taskDisposables collect the chains they start, except downloadAndApplySkus, which
     * gives its chain to the returned task.
     */
    public final MakeupCam perfectMakeupCam;
    /**
     * Inner camera. Configurations are applied through it, GL-thread tasks are queued on it, and
     * it provides the ApplyEffectCtrl and LiveMakeupCtrl used to build and query effects.
     */
    public final com.renvivel.perfectlib.makeupcam.camera.MakeupCam makeupCam;
    /**
     * Setting controller read once in the constructor. The query methods read the current makeup
     * state from it, and the result builders record new payloads and settings into it.
     */
    public final LiveSettingCtrl liveSettingCtrl;
    /**
     * Copied from effectParams.l at construction. When true, applyLookTransform applies the fun
     * sticker tied to the look guid. When false, it applies FunStickerTemplate.NULL alongside the
     * look.
     */
    public final boolean lookFunStickerEnabled;

    static {
        // One core thread and one maximum thread with a one-minute keep-alive.
        // allowCoreThreadTimeOut lets even the core thread end after a minute idle, so the pool
        // holds no thread while unused and creates one again for the next task.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
        BACKGROUND_EXECUTOR = executor;
        PER_ITEM_MODES = ji.g_2.w(new BeautyMode[]{BeautyMode.LIP_LINER, BeautyMode.BRONZER, BeautyMode.CONCEALER});
    }

    /**
     * Takes the inner camera, its LiveSettingCtrl and the fun-sticker flag from the wrapper once,
     * so later changes to effectParams do not reach this instance, and installs S8_2.a(this) as
     * the wrapper's picture-taken listener.
     */
    public MakeupCamInternal(MakeupCam perfectMakeupCam) {
        this.perfectMakeupCam = perfectMakeupCam;
        makeupCam = perfectMakeupCam.makeupCam;
        liveSettingCtrl = makeupCam.getLiveMakeupCtrl().getLiveSettingCtrl();
        lookFunStickerEnabled = perfectMakeupCam.effectParams.l;
        perfectMakeupCam.onPictureTakenListener = S8_2.a(this);
    }

    /**
     * When mapping is the nh.a_2.f instance, the shade was not mapped: a new setting holding only
     * setting.c as product guid is added to unmappedSettings and returned. Any other mapping
     * returns a copy of setting with product guid mapping.a() and sku guid mapping.c(), and the
     * list is left unchanged.
     */
    public static VtoSetting applyShadeMapping(VtoSetting setting, List unmappedSettings, nh.a_2 mapping) throws Exception {
        if (nh.a_2.f == mapping) {
            VtoSetting unmappedSetting = VtoSetting.builder().setProductGuid(setting.c).build();
            unmappedSettings.add(unmappedSetting);
            return unmappedSetting;
        }
        return VtoSetting.builder(setting).setProductGuid(mapping.a()).setSkuGuid(mapping.c()).build();
    }

    /**
     * Queues task on the inner camera's GL thread and returns future passed through Vg.d_2.b with
     * Lg.a_2.ANY. getProductIds passes the runnable and future from createProductIdTask, where the
     * future is derived from that same runnable.
     */
    public static wi.j_2 runOnGlThreadAndAwait(MakeupCamInternal internal, Runnable task, ListenableFuture future)
            throws Exception {
        internal.makeupCam.runOnGLThread(task);
        return Vg.d_2.b(future, Lg.a_2.ANY);
    }

    /**
     * Chooses among three builders using id.b. When Oh.a_2.p and Oh.a_2.E both accept it, the
     * lipstick comes from a look sku set. When only Oh.a_2.p accepts it, buildLipstickSkuSetResult
     * uses id.i as intensities. Otherwise buildSingleEffectResult handles the id. The sku set
     * branch receives no transition duration or color, so its LipstickPayload carries none.
     */
    public static ApplyResult buildLipstickResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl, int transitionDuration,
            int transitionColor, EffectId id) throws Exception {
        if (Oh.a_2.p(id.b)) {
            if (Oh.a_2.E(id.b)) {
                Wg.q_2.c("MakeupCamInternal", "SingleLookLipStickSkuSet");
                return buildLookSkuSetResult(ctrl, settingCtrl, id.a, id.b, transitionDuration, transitionColor);
            }
            Wg.q_2.c("MakeupCamInternal", "SingleLipLipStickSkuSet");
            return buildLipstickSkuSetResult(ctrl, settingCtrl, id.a, id.b, id.i);
        }
        Wg.q_2.c("MakeupCamInternal", "DefaultSingleLipStick");
        return buildSingleEffectResult(ctrl, settingCtrl, transitionDuration, transitionColor, id);
    }

    /**
     * Builds the background payload from the first effect id that s9_2 accepts, and fails with
     * IllegalArgumentException when none does. The background row is read with that id's c value.
     * If the row has a template (a() not null), the payload comes from the template's first
     * background and first foreground image; otherwise from the root folder, data, version and
     * layer lists stored on the row.
     */
    public static hh.a_2 createBackgroundPayload(List<EffectId> effectIds) {
        PerfectEffect effect = PerfectEffect.BACKGROUND;
        hi.d_2 backgroundId = ji.c_2.q(effectIds).n(s9_2.a()).p();
        if (!backgroundId.d()) {
            throw new IllegalArgumentException("No background data in db. effect=" + effect);
        }
        // A single key is passed, and get(0) takes the first returned row, so an empty result from
        // v(...) throws here.
        com.renvivel.perfectlib.ph.database.ymk.background.a_2 background = (com.renvivel.perfectlib.ph.database.ymk.background.a_2) com.renvivel.perfectlib.ph.database.ymk.background.b_2.d.v(YMKDatabase.b(),
                Collections.singletonList(((EffectId) backgroundId.c()).c)).get(0);
        Kh.a_2.a_3 template = background.a();
        hh.a_2.c_2 payloadBuilder;
        if (template != null) {
            Configuration.ImageSource source = Configuration.ImageSource.FILE;
            String backgroundUrl = dh.a_2.e(source, template.makeup.background.get(0).imageUrl);
            String foregroundUrl = dh.a_2.e(source, template.makeup.foreground.get(0).imageUrl);
            String rootFolder = com.renvivel.perfectlib.ph.database.ymk.background.a_2.d(backgroundUrl).replace("file://", "");
            String backgroundPath = com.renvivel.perfectlib.ph.database.ymk.background.a_2.b(backgroundUrl);
            String foregroundPath = com.renvivel.perfectlib.ph.database.ymk.background.a_2.b(foregroundUrl);
            List<hh.a_2.b_2> foregrounds = new ArrayList<>();
            List<hh.a_2.b_2> backgrounds = new ArrayList<>();
            // Each layer keeps its align mode and best display frame, and its animated flag
            // becomes the string "animated" or "static". Only entry 0 of each template list is
            // read, so an empty list throws from get(0).
            backgrounds.add(new hh.a_2.b_2(backgroundPath, template.makeup.background.get(0).alignMode,
                    template.makeup.background.get(0).animated ? "animated" : "static",
                    template.makeup.background.get(0).bestDisplayFrame));
            foregrounds.add(new hh.a_2.b_2(foregroundPath, template.makeup.foreground.get(0).alignMode,
                    template.makeup.foreground.get(0).animated ? "animated" : "static",
                    template.makeup.foreground.get(0).bestDisplayFrame));
            // Template-built payloads get an empty data string and version 0, while the stored-row
            // branch below copies data and version from the row.
            payloadBuilder = new hh.a_2.c_2().a(new hh.a_2.a_3(background.guid, rootFolder, "", 0, foregrounds, backgrounds));
        } else {
            payloadBuilder = new hh.a_2.c_2().a(new hh.a_2.a_3(background.guid, background.rootFolder, background.data,
                    background.version, background.h(), background.i()));
        }
        return payloadBuilder.b();
    }

    /**
     * Same copy as the mapped branch of applyShadeMapping, but with no check for nh.a_2.f, so
     * every mapping overwrites the product and sku guids.
     */
    public static VtoSetting applySkuMapping(VtoSetting setting, nh.a_2 mapping) throws Exception {
        return VtoSetting.builder(setting).setProductGuid(mapping.a()).setSkuGuid(mapping.c()).build();
    }

    /**
     * Chains u8 with clearOthers, then A with applyScheduler, then b9_2 with the expected apply
     * serial number, then A with Ti.a_2.b(), and last c9_2 with the reporter and setting
     * controller. reportTransformer returns the same c9_2 step for use elsewhere.
     */
    public static wi.j_2 applyResultsTransformer(MakeupCamInternal internal, boolean clearOthers, int expectedApplyTaskSN,
            wi.h_2 results) {
        return results.z(u8.a(internal, clearOthers)).A(internal.applyScheduler).g(b9_2.b(internal, expectedApplyTaskSN))
                .A(Ti.a_2.b()).g(c9_2.b(internal.eventReporter, internal.liveSettingCtrl));
    }

    /**
     * Same three-way choice as buildLipstickResult, but a look sku set is used only when the
     * effect's mode is BLUSH. For any other mode, an id that Oh.a_2.E accepts falls through to the
     * palette path. That path builds colors from id.f as pattern, id.d as palette and id.e as
     * sub-palette, with id.i as intensities and the BLUSH default intensity.
     */
    public static ApplyResult buildBlushResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl, EffectId id,
            int transitionDuration, int transitionColor) {
        if (Oh.a_2.p(id.b)) {
            if (!Oh.a_2.E(id.b)) {
                return buildBlushSkuSetResult(ctrl, settingCtrl, id.a, id.b, id.i);
            }
            Wg.q_2.c("MakeupCamInternal", id.b + " isLookSkuSet");
            PerfectEffect effect = id.a;
            if (effect.beautyMode == BeautyMode.BLUSH) {
                return buildLookSkuSetResult(ctrl, settingCtrl, effect, id.b, transitionDuration, transitionColor);
            }
        }
        String paletteGuid = id.d;
        String subPaletteGuid = id.e;
        String patternGuid = id.f;
        List<hh.g_2> colors = ApplyEffectUtility.D(patternGuid, paletteGuid, subPaletteGuid, id.i,
                LiveSettingCtrl.getDefaultIntensity(BeautyMode.BLUSH));
        // id.d is passed twice, as the sku item guid and as the palette guid, and id.c goes in as
        // the sku guid.
        return buildBlushSkuResult(ctrl, settingCtrl, id.a, id.c, id.d, paletteGuid, subPaletteGuid, patternGuid, colors,
                id.i);
    }

    public static void reportSuccess(VtoApplier.ApplyCallback callback) {
        callback.onSuccess(null);
    }

    /**
     * Reports the result's entries through o8_2, p8 and q8 with the reporter and setting
     * controller, blocking through Vg.b_2.a() until that finishes, then returns the result's
     * configuration unchanged.
     */
    public static ApplyEffectCtrl.Configuration reportEventsAndGetConfiguration(ApplyEventReporter reporter,
            LiveSettingCtrl settingCtrl, ApplyResult result) throws Exception {
        wi.e_2.H(result.entries).x(o8_2.a()).I(p8.a()).E(q8.a(reporter, settingCtrl)).b(Vg.b_2.a());
        return result.configuration;
    }

    /**
     * Three cases. With makeup effects and the fun-sticker flag, the clear configuration is
     * applied, FunStickerTemplate.NULL is set, and both are joined by e8_2. With makeup effects
     * only, just the clear configuration is applied. With the flag only, just the sticker is
     * removed. Both flags false throws AssertionError.
     */
    public static wi.j_2 clearEffectsAndFunSticker(MakeupCamInternal internal, boolean hasEffects, boolean clearFunSticker,
            List effects, VtoApplier.FunStickerActionHintCallback callback) throws Exception {
        if (hasEffects && clearFunSticker) {
            com.renvivel.perfectlib.makeupcam.camera.MakeupCam camera = internal.makeupCam;
            return wi.h_2.J(Vg.d_2.b(camera.applyConfiguration(buildClearConfigurations(camera.getApplyEffectCtrl(),
                    internal.liveSettingCtrl, effects)), Lg.a_2.ANY),
                    internal.applyFunSticker(FunStickerTemplate.NULL, callback), e8_2.b());
        }
        if (hasEffects) {
            com.renvivel.perfectlib.makeupcam.camera.MakeupCam camera = internal.makeupCam;
            return Vg.d_2.b(camera.applyConfiguration(buildClearConfigurations(camera.getApplyEffectCtrl(),
                    internal.liveSettingCtrl, effects)), Lg.a_2.ANY);
        }
        if (!clearFunSticker) {
            throw new AssertionError("Should not be here.");
        }
        return internal.applyFunSticker(FunStickerTemplate.NULL, callback);
    }

    /**
     * Turns one blush SKU into a configuration. The sub-palette's color indexes pick which colors
     * are applied. Each pick gets a BlushPayload.Setting holding its palette color index and its
     * slot. Caller intensities are applied to appliedColors, and the payload, colors and guids go
     * into one configuration that must be valid. The result has a single event entry for skuGuid.
     */
    public static ApplyResult buildBlushSkuResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl, PerfectEffect effect,
            String skuGuid, String skuItemGuid, String paletteGuid, String subPaletteGuid, String patternGuid,
            List<hh.g_2> colors, List<Integer> intensities) {
        BeautyMode beautyMode = effect.beautyMode;
        List<Integer> colorIndexes = ApplyEffectUtility.B(paletteGuid, subPaletteGuid);
        // An empty index list or an empty color list is reported as an invalid sub-palette guid
        // before any setting is built.
        if (colorIndexes.isEmpty() || colors.isEmpty()) {
            throw new IllegalArgumentException("Invalid sub-palette GUID. paletteGuid=" + paletteGuid + ", subPaletteGuid="
                    + subPaletteGuid);
        }
        List appliedColors = new ArrayList<>();
        List settings = new ArrayList<>();
        // A single index of -1 means every color of the palette is used.
        if (colorIndexes.size() == 1 && colorIndexes.get(0).intValue() == -1) {
            for (int i = 0; i < colors.size(); i++) {
                // The palette's stored colors are read on every pass, but they are only used to
                // fill fields of colors.get(0), and only when its u() is empty and the palette has
                // at least one stored color.
                List<vh.d_2> paletteColors = vh.e_2.b(YMKDatabase.b(), paletteGuid);
                if (colors.get(0).u().isEmpty() && !paletteColors.isEmpty()) {
                    vh.d_2 paletteColor = paletteColors.get(0);
                    colors.get(0).z(paletteColor.d().c());
                    colors.get(0).w(paletteColor.d().b());
                    colors.get(0).A(paletteColor.d().d());
                    colors.get(0).D(paletteColor.c());
                }
                // appliedColors gets new hh.g_2 objects built from each color, while every setting
                // receives the whole colors list. In this all-colors case, slot i uses palette
                // index i.
                appliedColors.add(new hh.g_2(colors.get(i)));
                settings.add(new BlushPayload.Setting(patternGuid, paletteGuid, subPaletteGuid, i, i, colors));
            }
        } else {
            // An out-of-range index is replaced by the slot number when that is a valid color
            // position, and by 0 otherwise. With 3 colors and indexes [1, 5, -1]: slot 0 keeps 1,
            // slot 1 has 5 out of range and becomes 1, slot 2 has -1 and becomes 2. With 1 color
            // and indexes [0, 4], slot 1 falls back to 0.
            for (int i = 0; i < colorIndexes.size(); i++) {
                int colorIndex = colorIndexes.get(i).intValue();
                if (colorIndex < 0 || colorIndex >= colors.size()) {
                    if (i < colors.size()) {
                        colorIndex = i;
                    } else {
                        colorIndex = 0;
                    }
                }
                appliedColors.add(new hh.g_2(colors.get(colorIndex)));
                settings.add(new BlushPayload.Setting(patternGuid, paletteGuid, subPaletteGuid, colorIndex, i, colors));
            }
        }
        // With null intensities, the applied colors keep the intensities they came with. Otherwise
        // TemplateWorkarounds.updateColors receives the list together with the BLUSH default for
        // this mode.
        if (intensities != null) {
            TemplateWorkarounds.updateColors(appliedColors, intensities, LiveSettingCtrl.getDefaultIntensity(beautyMode));
        }
        // setBeautyMode is called twice with the same mode. The payload is created from the blush
        // settings and guids.
        Object payload = com.renvivel.perfectlib.ph.template.B_2.f(new ApplyEffectCtrl.PayloadCreatorParameters.Builder()
                .setBeautyMode(beautyMode).setSkuId(skuGuid).setSkuItemId(skuItemGuid).setPaletteId(paletteGuid)
                .setPatternId(patternGuid).setBeautyMode(beautyMode).setBlushSettings(settings).create());
        ApplyEffectCtrl.ConfigurationBuilder builder = ctrl.builder(beautyMode).patternId(patternGuid).paletteId(paletteGuid)
                .colors(appliedColors).payload(payload).skuGuid(skuGuid).skuItemGuid(skuItemGuid);
        // B_2.m receives the controller and setting 0 of the builder before the configuration is
        // built, the same step buildEffectResultFull and buildEyeShadowLinerSkuResult take.
        com.renvivel.perfectlib.ph.template.B_2.m(settingCtrl, beautyMode, builder.getSetting(0));
        ApplyEffectCtrl.Configuration configuration = builder.build();
        // An invalid configuration throws IllegalStateException, which fails the calling chain
        // before anything is applied.
        if (!configuration.isValid()) {
            throw new IllegalStateException("configuration is not valid");
        }
        ApplyResult result = new ApplyResult(beautyMode, configuration);
        result.addEntry(new ApplyResult.EventEntry(effect, skuGuid));
        return result;
    }

    /**
     * Has no e_2 check, so every error of the clear chain is logged and passed to the callback.
     */
    public static void onClearEffectsFailed(VtoApplier.ApplyCallback callback, Throwable e) throws Exception {
        Wg.q_2.f("MakeupCamInternal", "[clearEffects] failed", e);
        callback.onFailure(e);
    }

    /**
     * Stores the current time against lookGuid through tornelin.a_2.h on YMKDatabase.c().
     * reportLook then records lookGuid in the reporter, so later entry events carry it, and
     * reports the look with the configuration's look effects. The configuration is returned
     * unchanged.
     */
    public static ApplyEffectCtrl.Configuration recordLookUsage(MakeupCamInternal internal, String lookGuid,
            ApplyEffectCtrl.Configuration configuration) throws Exception {
        com.renvivel.perfectlib.hc.database.ymk.tornelin.a_2.h(YMKDatabase.c(), lookGuid, System.currentTimeMillis());
        internal.eventReporter.reportLook(lookGuid, internal.liveSettingCtrl, configuration.getLook().a());
        return configuration;
    }

    /**
     * v8 receives the setting, both controllers and the transition values, and is applied to
     * skuInfo through z.
     */
    public static wi.j_2 mapSkuInfoToResult(VtoSetting setting, ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            int transitionDuration, int transitionColor, wi.h_2 skuInfo) {
        return skuInfo.z(v8.a(setting, ctrl, settingCtrl, transitionDuration, transitionColor));
    }

    /**
     * Builds blush from a sku set. ApplyEffectUtility.L0 fills the payload parameters from the set
     * and intensities and returns the sku guids used. The created payload must be a non-null
     * BlushPayload; B_2.n receives it, and the applied colors are the color each setting's palette
     * index points at. Palette and pattern ids are the literal "N/A". One event entry is added per
     * sku guid, so a set with two SKUs reports twice.
     */
    public static ApplyResult buildBlushSkuSetResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl, PerfectEffect effect,
            String skuSetGuid, List<Integer> intensities) {
        BeautyMode beautyMode = effect.beautyMode;
        ApplyEffectCtrl.PayloadCreatorParameters.Builder builder = new ApplyEffectCtrl.PayloadCreatorParameters.Builder()
                .setBeautyMode(beautyMode).setPaletteId("N/A");
        List<String> skuGuids = ApplyEffectUtility.L0(builder, skuSetGuid, intensities);
        Object payloadObject = com.renvivel.perfectlib.ph.template.B_2.f(builder.create());
        // A null payload fails here with NullPointerException rather than at the cast below.
        Objects.requireNonNull(payloadObject);
        BlushPayload payload = (BlushPayload) payloadObject;
        com.renvivel.perfectlib.ph.template.B_2.n(settingCtrl, beautyMode, payload);
        List colors = new ArrayList<>();
        for (BlushPayload.Setting setting : (List<BlushPayload.Setting>) (List) payload.getSettings()) {
            // Each setting contributes the color at its own palette color index within its own
            // color list, so one color per setting, in settings order.
            hh.g_2 color = (hh.g_2) setting.getColors().get(setting.getPaletteColorIndex());
            colors.add(new hh.g_2(color));
        }
        ApplyEffectCtrl.Configuration configuration = ctrl.builder(beautyMode).skuSetId(skuSetGuid).paletteId("N/A")
                .colors(colors).patternId("N/A").payload(payload).build();
        if (!configuration.isValid()) {
            throw new IllegalStateException("configuration is not valid");
        }
        ApplyResult result = new ApplyResult(beautyMode, configuration);
        for (String skuGuid : skuGuids) {
            result.addEntry(new ApplyResult.EventEntry(effect.eventFeature, beautyMode, skuGuid));
        }
        return result;
    }

    /**
     * True only when EffectId.d of the pattern guid is non-empty and the parameter n is an
     * EarringParameter whose a is false. An id without an EarringParameter is neither right nor
     * left; see isLeftEarring.
     */
    public static boolean isRightEarring(EffectId id) {
        if (!TextUtils.isEmpty(EffectId.d(id.getPatternGuid()))) {
            VtoSetting.Parameter parameter = id.n;
            if (parameter instanceof EarringParameter && !((EarringParameter) parameter).a) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the inner camera's ApplyEffectCtrl, so the wrapper it returns holds one configuration
     * per entry of intensities.
     */
    public static ApplyEffectCtrl.Configuration buildReshapeConfigurationFor(MakeupCamInternal internal, Map intensities)
            throws Exception {
        return buildReshapeConfiguration(internal.makeupCam.getApplyEffectCtrl(), intensities);
    }

    public static wi.j_2 applyPairedSkuInfo(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl, int transitionDuration,
            int transitionColor, Pair pair) throws Exception {
        return applySkuInfoPair(ctrl, settingCtrl, transitionDuration, transitionColor, pair);
    }

    /**
     * Each pair goes through r9_2, the list is collected with Vg.a_2.b(), and
     * buildBackgroundResult uses the first id there that s9_2 accepts.
     */
    public static ApplyResult buildBackgroundResultFromPairs(ApplyEffectCtrl ctrl, List pairs) throws Exception {
        return buildBackgroundResult(ctrl, (List) wi.e_2.H(pairs).L(r9_2.a()).V(Vg.a_2.b()));
    }

    /**
     * Builds a result for one effect id. Intensity-only modes become a payload-only configuration.
     * Every other mode resolves palette and pattern guids, loads colors, applies intensities and a
     * size intensity, and hands all of it to buildEffectResultFull.
     */
    public static ApplyResult buildSingleEffectResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            int transitionDuration, int transitionColor, EffectId id) {
        BeautyMode beautyMode = id.a.beautyMode;
        if (ApplyEffectUtility.a.contains(beautyMode)) {
            BeautyMode intensityMode = id.a.beautyMode;
            // Of the modes in ApplyEffectUtility.a, only SKIN_SMOOTHER and TEETH_WHITENER are
            // handled. Their payload is the first value of id.i, and the result gets no event
            // entry. Any other such mode throws UnsupportedOperationException.
            switch (intensityMode) {
                case SKIN_SMOOTHER:
                case TEETH_WHITENER:
                    return new ApplyResult(intensityMode, ctrl.builder(intensityMode).payload(id.i.get(0)).build());
                default:
                    throw new UnsupportedOperationException("Unsupported feature=" + intensityMode);
            }
        }
        String skuSetGuid = id.b;
        // For modes where ph.template.a_2.c is true, id.d is the pattern and id.e the palette; for
        // the rest it is the other way round. Example: with d = P and e = Q in such a mode,
        // patternGuid is P and paletteGuid is Q.
        boolean patternMajor = com.renvivel.perfectlib.ph.template.a_2.c(beautyMode);
        String paletteGuid = patternMajor ? id.e : id.d;
        String patternGuid;
        if (patternMajor) {
            patternGuid = id.d;
            PerfectEffect effect = id.a;
            // EYEWEAR and EYEWEAR_3D ids whose id.c is non-empty after EffectId.d take the pattern
            // from the n() of the database row for id.d, but only when that value is non-empty.
            if ((effect == PerfectEffect.EYEWEAR || effect == PerfectEffect.EYEWEAR_3D)
                    && !TextUtils.isEmpty(EffectId.d(id.c))) {
                String skuPattern = ((xh.q_2) xh.s_2.g(YMKDatabase.b(), id.d).c()).n();
                if (!TextUtils.isEmpty(skuPattern)) {
                    patternGuid = skuPattern;
                }
            }
        } else {
            patternGuid = id.e;
        }
        // The palette is loaded even for sku set ids, although its colors are used only in the
        // else branch.
        hh.i_2 palette = com.renvivel.perfectlib.ph.template.b_2.K(paletteGuid);
        List colors;
        // Ids that Oh.a_2.p accepts take colors from ApplyEffectUtility.x for the mode and set;
        // the rest take the palette's colors.
        if (Oh.a_2.p(skuSetGuid)) {
            colors = ApplyEffectUtility.x(beautyMode, skuSetGuid);
        } else {
            colors = com.renvivel.perfectlib.ph.template.B_2.h(palette);
        }
        int defaultIntensity = LiveSettingCtrl.getDefaultIntensity(beautyMode);
        // EYE_CONTACT with no colors gets one hh.g_2 built from 0, so updateColors and the
        // configuration still see one color slot.
        if (beautyMode == BeautyMode.EYE_CONTACT && colors.isEmpty()) {
            colors = Collections.singletonList(new hh.g_2(0));
        }
        TemplateWorkarounds.updateColors(colors, id.i, defaultIntensity);
        // A stored size intensity outside 0..100 becomes 0: -1 becomes 0, 150 becomes 0, 40 stays
        // 40.
        int storedSizeIntensity = com.renvivel.perfectlib.ph.template.b_2.A(patternGuid, paletteGuid);
        int sizeIntensity = storedSizeIntensity >= 0 && storedSizeIntensity <= 100 ? storedSizeIntensity : 0;
        return buildEffectResultFull(ctrl, settingCtrl, transitionDuration, transitionColor, id.a, skuSetGuid, id.c,
                paletteGuid, patternGuid, id.d, id.e, colors, sizeIntensity);
    }

    public static ApplyEffectCtrl.Configuration identityConfiguration(ApplyEffectCtrl.Configuration configuration)
            throws Exception {
        return configuration;
    }

    /**
     * Builds the effect-id task from O7_2 with the modes and controllers. In shade-id mode the
     * returned value follows that task transformed by P7_2 on BACKGROUND_EXECUTOR; otherwise it
     * follows the task itself. taskConsumer receives the untransformed task in both cases, and
     * this method does not run it directly.
     */
    public static wi.j_2 runEffectIdsTask(Set modes, LiveSettingCtrl settingCtrl, LiveMakeupCtrlInterface makeupCtrl,
            boolean shadeIdMode, Bi.d_2 taskConsumer) throws Exception {
        oi.c_2 task = oi.c_2.a(O7_2.a(modes, settingCtrl, makeupCtrl));
        ListenableFuture future = shadeIdMode ? oi.b_2.i(task, P7_2.b(), BACKGROUND_EXECUTOR) : task;
        taskConsumer.accept(task);
        return Vg.d_2.b(future, Lg.a_2.ANY);
    }

    public static ApplyEffectCtrl.Configuration returnConfiguration(ApplyEffectCtrl.Configuration configuration)
            throws Exception {
        return configuration;
    }

    public static void onSkusDownloadedAndApplied(VtoApplier.ApplyCallback callback) throws Exception {
        Wg.q_2.c("MakeupCamInternal", "[downloadAndApplySkusInternal] Sku applied.");
        callback.onSuccess(null);
    }

    public static ApplyEffectCtrl.Configuration buildConfiguration(ApplyEffectCtrl.ConfigurationBuilder builder) {
        return builder.build();
    }

    public static wi.j_2 singleFromTask(oi.c_2 task) throws Exception {
        return Vg.d_2.b(task, Lg.a_2.ANY);
    }

    public static BeautyMode getBeautyMode(EffectId id) throws Exception {
        return id.a.beautyMode;
    }

    public static void notifyFailure(VtoApplier.ApplyCallback callback, Throwable e) {
        callback.onFailure(e);
    }

    /**
     * Returns the configuration that removes one effect. For FACE_CONTOUR while it is enabled,
     * this is a rebuilt face contour payload that keeps the global intensity. Otherwise it is the
     * controller's invalid configuration for the effect's mode, the same kind
     * clearAllEffectsInternal applies for each live mode.
     */
    public static ApplyEffectCtrl.Configuration buildClearConfiguration(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            PerfectEffect effect) throws Exception {
        Lg.e_2.b();
        BeautyMode beautyMode = effect.beautyMode;
        BeautyMode faceContour = BeautyMode.FACE_CONTOUR;
        // Clearing one face contour item keeps the other item (highlight or contour) applied.
        if (beautyMode == faceContour && settingCtrl.isEnabled(beautyMode)) {
            FaceContourPayload.Setting highlightSetting = FaceContourSettingHelper.getHighlightSetting(settingCtrl);
            FaceContourPayload.Setting remainingContour = null;
            // The highlight is dropped when its item subtype is the one being cleared.
            if (highlightSetting != null && highlightSetting.getItemSubType() == effect.itemSubType) {
                highlightSetting = null;
            }
            FaceContourPayload.Setting contourSetting = FaceContourSettingHelper.getContourSetting(settingCtrl);
            // The contour is kept only when it exists and its item subtype differs from the
            // effect's.
            if (contourSetting == null || contourSetting.getItemSubType() != effect.itemSubType) {
                remainingContour = contourSetting;
            }
            // When neither item remains, control falls to the invalid configuration below, so
            // clearing the last face contour item clears the whole mode.
            if (highlightSetting != null || remainingContour != null) {
                FaceContourPayload payload = new FaceContourPayload.Builder().highlightSetting(highlightSetting)
                        .contourSetting(remainingContour)
                        .globalIntensity(FaceContourSettingHelper.getGlobalIntensity(settingCtrl)).create();
                return ctrl.builder(faceContour).payload(payload).build();
            }
        }
        return ctrl.buildInvalidConfiguration(effect.beautyMode);
    }

    public static wi.k_2<ApplyResult, ApplyEffectCtrl.Configuration> reportTransformer(ApplyEventReporter reporter,
            LiveSettingCtrl settingCtrl) {
        return c9_2.b(reporter, settingCtrl);
    }

    public static Integer getColorIntensity(hh.g_2 color) {
        return color.i();
    }

    public static boolean isLeftEarring(EffectId id) {
        if (!TextUtils.isEmpty(EffectId.d(id.getPatternGuid()))) {
            VtoSetting.Parameter parameter = id.n;
            if (parameter instanceof EarringParameter && ((EarringParameter) parameter).a) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps each effect to its clear configuration through L9_2, collects them, passes the list
     * through M9_2, and casts the value from e() to one Configuration.
     */
    public static ApplyEffectCtrl.Configuration buildClearConfigurations(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            Iterable<PerfectEffect> effects) {
        return (ApplyEffectCtrl.Configuration) wi.e_2.H(effects).L(L9_2.a(ctrl, settingCtrl)).X().z(M9_2.a()).e();
    }

    /**
     * Returns Y8_2 built from the setting, controllers and transition values; applySkuInfoPair and
     * the single-pair hair dye path apply it to the sku info of a pair.
     */
    public static wi.k_2<xh.a_2, ApplyResult> applyVtoSettingResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            int transitionDuration, int transitionColor, VtoSetting setting) {
        return Y8_2.b(setting, ctrl, settingCtrl, transitionDuration, transitionColor);
    }

    /**
     * Builders are made against the inner camera's ApplyEffectCtrl and this instance's
     * LiveSettingCtrl; see buildIntensityConfigurationBuilders for which entries produce one.
     */
    public static List buildIntensityBuilders(MakeupCamInternal internal, Map intensities) throws Exception {
        return buildIntensityConfigurationBuilders(internal.makeupCam.getApplyEffectCtrl(), internal.liveSettingCtrl,
                intensities);
    }

    public static void reportImmediateSuccess(VtoApplier.ApplyCallback callback) {
        callback.onSuccess(null);
    }

    public static ApplyEffectCtrl.Configuration buildInvalidConfiguration(ApplyEffectCtrl ctrl, BeautyMode mode) {
        Objects.requireNonNull(mode);
        return ctrl.buildInvalidConfiguration(mode);
    }

    /**
     * Forwards to applyEffectIdsInternal with effectIds as the last argument, so it can close over
     * every other parameter.
     */
    public static wi.m_2 applyEffectIdsWithReshapes(MakeupCamInternal internal, int expectedApplyTaskSN, boolean clearOthers,
            List reshapeEffectIds, int transitionDuration, int transitionColor,
            VtoApplier.FunStickerActionHintCallback callback, Iterable effectIds) throws Exception {
        return internal.applyEffectIdsInternal(expectedApplyTaskSN, clearOthers, effectIds, reshapeEffectIds,
                transitionDuration, transitionColor, callback);
    }

    /**
     * Lists reshape effects whose mode is enabled and whose value from effect.b is not 0, in
     * ReshapeEffect.values() order. collectReshapeIntensities keeps zero values instead.
     */
    public static List collectReshapeEffectIds(LiveSettingCtrl settingCtrl) throws Exception {
        ji.e_2.a_2 builder = ji.e_2.v();
        for (ReshapeEffect effect : ReshapeEffect.values()) {
            BeautyMode beautyMode = effect.beautyMode;
            if (settingCtrl.isEnabled(beautyMode)) {
                int intensity = effect.b(settingCtrl.getReshapeIntensity(beautyMode));
                if (intensity != 0) {
                    builder.g(new ReshapeEffectId(effect, intensity));
                }
            }
        }
        return builder.j();
    }

    public static void reportFailure(VtoApplier.ApplyCallback callback, Throwable e) {
        callback.onFailure(e);
    }

    /**
     * Produces one configuration per map entry, with the Integer intensity as payload. The result
     * is wrapped in a ConfigurationWrapper in map iteration order. Each value is given to hi.e_2.n
     * as a non-null condition and to key.a before it is used.
     */
    public static ApplyEffectCtrl.Configuration buildReshapeConfiguration(ApplyEffectCtrl ctrl,
            Map<ReshapeEffect, Integer> intensities) {
        List configurations = new ArrayList<>();
        for (Map.Entry<ReshapeEffect, Integer> entry : intensities.entrySet()) {
            ReshapeEffect key = entry.getKey();
            BeautyMode beautyMode = key.beautyMode;
            Integer value = entry.getValue();
            hi.e_2.n(value != null, "effect " + key + " doesn't have intensity");
            key.a(value, "newIntensity of " + key);
            configurations.add(ctrl.builder(beautyMode).payload(value).build());
        }
        return new ApplyEffectCtrl.ConfigurationWrapper(configurations);
    }

    /**
     * Same forwarding as applyEffectIdsWithReshapes, with effectIds before the reshape list.
     */
    public static wi.m_2 applyEffectIdLists(MakeupCamInternal internal, int expectedApplyTaskSN, boolean clearOthers,
            List effectIds, List reshapeEffectIds, int transitionDuration, int transitionColor,
            VtoApplier.FunStickerActionHintCallback callback) throws Exception {
        return internal.applyEffectIdsInternal(expectedApplyTaskSN, clearOthers, effectIds, reshapeEffectIds,
                transitionDuration, transitionColor, callback);
    }

    /**
     * Reads the current EarringsPayload, and a null payload yields an empty list after a log. With
     * a wearing style, the result is a single id carrying the sku guids of the first pattern (left
     * list first, right when left is empty) and the style guid. Without one, each pattern of each
     * side becomes its own id with its pattern guid and an EarringParameter built with isLeft true
     * or false.
     */
    public static List<EffectId> createEarringsEffectIds(LiveSettingCtrl settingCtrl, PerfectEffect effect) {
        EarringsPayload payload = (EarringsPayload) settingCtrl.getPayload(effect.beautyMode);
        if (payload == null) {
            Wg.q_2.e("MakeupCamInternal", "[createEarringsEffectId] payload is null.");
            return Collections.emptyList();
        }
        if (!TextUtils.isEmpty(payload.wearingStyleGuid)) {
            return Collections.singletonList(EffectId.b(effect)
                    .i(((EarringsPayload.Pattern) (!payload.patternsLeft.isEmpty() ? payload.patternsLeft
                    : payload.patternsRight).get(0)).skuGuid)
                    .l(((EarringsPayload.Pattern) (!payload.patternsLeft.isEmpty() ? payload.patternsLeft
                    : payload.patternsRight).get(0)).skuItemGuid).t(payload.wearingStyleGuid).g());
        }
        List<EffectId> effectIds = new ArrayList<>();
        for (EarringsPayload.Pattern pattern : (List<EarringsPayload.Pattern>) (List) payload.patternsLeft) {
            effectIds.add(EffectId.b(effect).i(pattern.skuGuid).l(pattern.skuItemGuid).n(pattern.patternGuid)
                    .c(EarringParameter.builder().isLeft(true).build()).g());
        }
        for (EarringsPayload.Pattern pattern : (List<EarringsPayload.Pattern>) (List) payload.patternsRight) {
            effectIds.add(EffectId.b(effect).i(pattern.skuGuid).l(pattern.skuItemGuid).n(pattern.patternGuid)
                    .c(EarringParameter.builder().isLeft(false).build()).g());
        }
        return effectIds;
    }

    /**
     * True when EffectId.d of the id's wearing style guid is non-empty.
     */
    public static boolean hasWearingStyle(EffectId id) {
        return !TextUtils.isEmpty(EffectId.d(id.getWearingStyleGuid()));
    }

    /**
     * B_2.t receives the look and controller before the builder is made. The sku id map from
     * buildSkuIdMap reaches the builder through Da_2, and the payload creator from ga_2 carries
     * the transition duration and color.
     */
    public static ApplyEffectCtrl.Configuration buildLookConfiguration(YMKPrimitiveData$Look look, LiveSettingCtrl settingCtrl,
            ApplyEffectCtrl ctrl, int transitionDuration, int transitionColor) throws Exception {
        com.renvivel.perfectlib.ph.template.B_2.t(look, settingCtrl);
        Map<String, String> skuIds = buildSkuIdMap(look);
        return ctrl.builder(look, ga_2.a(transitionDuration, transitionColor), new Da_2(skuIds)).build();
    }

    /**
     * Stores the setting in settingReference so recordMappedSetting can pair it with the returned
     * sku info. It fails with e_2 when a newer download has started, and returns the value
     * Pg.c_2.d produces from the ApplyEffectUtility.S call for setting.b with the strategy, image
     * source, task, the NORMAL value of s_2.c_2, the shade-id flag and the network option.
     */
    public static xh.a_2 downloadSku(MakeupCamInternal internal, AtomicReference settingReference,
            int expectedDownloadTaskSN, DownloadCacheStrategy strategy, com.renvivel.perfectlib.internal.a_2 task,
            boolean shadeIdSettings, com.renvivel.common.network.t_2 networkOption, VtoSetting setting) throws Exception {
        settingReference.set(setting);
        internal.checkDownloadTaskSN(expectedDownloadTaskSN);
        return Pg.c_2.d(ApplyEffectUtility.S(setting.b, strategy, internal.imageSource, task,
                com.renvivel.common.network.s_2.c_2.NORMAL, shadeIdSettings, networkOption).F());
    }

    /**
     * Ids whose b is not "N/A" add whatever ApplyEffectUtility.u returns through builder.h. Ids
     * with "N/A" become one ProductId each through builder.g. Output follows input order.
     */
    public static List toProductIds(List effectIds) {
        ji.e_2.a_2 builder = ji.e_2.v();
        for (EffectId id : (List<EffectId>) effectIds) {
            if (!"N/A".equals(id.b)) {
                builder.h(ApplyEffectUtility.u(id));
                continue;
            }
            builder.g(new ProductId(id));
        }
        return builder.j();
    }

    public static hh.g_2 firstColor(EffectId id) {
        return id.l.get(0);
    }

    /**
     * Each builder is turned into a configuration through N7_2, and the resulting list is wrapped
     * so it can be applied in one call.
     */
    public static ApplyEffectCtrl.ConfigurationWrapper wrapConfigurations(List builders) throws Exception {
        return new ApplyEffectCtrl.ConfigurationWrapper(ji.b_2.f(builders, N7_2.b()));
    }

    /**
     * Rebuilds the setting last stored in settingReference. In shade-id mode it takes the product
     * guid from skuInfo.h(), and when the setting has no sku guid in c, it takes the non-empty
     * value of mq.a on its b. The rebuilt setting is added to mappedSettings, and skuInfo is
     * returned unchanged for the next step.
     */
    public static xh.a_2 recordMappedSetting(AtomicReference settingReference, boolean shadeIdSettings,
            List mappedSettings, xh.a_2 skuInfo) throws Exception {
        VtoSetting.Builder builder = VtoSetting.builder((VtoSetting) settingReference.get());
        if (shadeIdSettings) {
            builder.setProductGuid(skuInfo.h());
            if (TextUtils.isEmpty(((VtoSetting) settingReference.get()).c)) {
                String skuGuid = mq.a(((VtoSetting) settingReference.get()).b);
                if (!TextUtils.isEmpty(skuGuid)) {
                    builder.setSkuGuid(skuGuid);
                }
            }
        }
        mappedSettings.add(builder.build());
        return skuInfo;
    }

    /**
     * Uses the id that aa_2 accepts when there is one. Otherwise an empty list produces an empty
     * result, a single id is built by buildResultFromEffectId, and two or more ids are merged by
     * buildHairDyeResult into one payload with several colors.
     */
    public static wi.f_2 buildHairDyeResultFromEffectIds(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl, List effectIds)
            throws Exception {
        hi.d_2 matched = ji.h_2.n(effectIds, aa_2.a());
        Object effectId;
        ApplyResult result;
        if (matched.d()) {
            effectId = matched.c();
            result = buildResultFromEffectId(ctrl, settingCtrl, (EffectId) effectId);
        } else {
            int size = effectIds.size();
            if (size <= 0) {
                return wi.e_2.y();
            }
            if (size != 1) {
                result = buildHairDyeResult(ctrl, effectIds);
            } else {
                effectId = effectIds.get(0);
                result = buildResultFromEffectId(ctrl, settingCtrl, (EffectId) effectId);
            }
        }
        return wi.e_2.K(result);
    }

    public static void onApplySkusSucceeded(VtoApplier.ApplyCallback callback) throws Exception {
        Wg.q_2.c("MakeupCamInternal", "[applySkus] succeed.");
        callback.onSuccess(null);
    }

    /**
     * Builds the earrings payload from the SKU row of skuGuid. It picks the wearing style whose
     * guid equals wearingStyleGuid, or the first style when that argument is empty, and sorts the
     * style's patterns into left and right lists by side. An unknown style guid, or a style with
     * no "left" or "right" pattern, throws IllegalArgumentException. Each pattern keeps its
     * pierced position, and the style guid actually used goes into the payload.
     */
    public static EarringsPayload getEarringsPayload(String productGuid, String skuGuid, String wearingStyleGuid) {
        PerfectEffect effect = PerfectEffect.EARRINGS;
        xh.q_2.b_2 skuInfo = ((xh.q_2) xh.s_2.g(YMKDatabase.b(), skuGuid).c()).m();
        boolean empty = TextUtils.isEmpty(wearingStyleGuid);
        List<xh.w_2.d_2.a_2.b_2> wearingStyles = skuInfo.earringsOrNail.a();
        xh.w_2.d_2.a_2.b_2 wearingStyle;
        if (!empty) {
            Iterator<xh.w_2.d_2.a_2.b_2> iterator = wearingStyles.iterator();
            // The loop ends with wearingStyle set to the match, or null once the iterator runs
            // out; the check below turns null into an exception.
            do {
                if (!iterator.hasNext()) {
                    wearingStyle = null;
                    break;
                }
                wearingStyle = iterator.next();
            } while (!wearingStyleGuid.equals(wearingStyle.guid));
            if (wearingStyle == null) {
                throw new IllegalArgumentException("Invalid wearingStyleGuid. effect=" + effect + ", productGuid="
                        + productGuid + ", skuGuid=" + skuGuid + ", wearingStyleGuid=" + wearingStyleGuid);
            }
        } else {
            // An empty wearingStyleGuid takes the first style, and a SKU with no wearing styles
            // throws from get(0).
            wearingStyle = wearingStyles.get(0);
        }
        Wg.q_2.c("MakeupCamInternal",
                "[getEarringsPayload] Input IDs : effect=" + effect + ", skuGuid=" + productGuid + ", skuItemGuid="
                + skuGuid + ", wearingStyleGuid=" + wearingStyleGuid + ", matched wearingStyleGuid=" + wearingStyle.guid);
        List leftPatterns = new ArrayList<>();
        List rightPatterns = new ArrayList<>();
        for (xh.w_2.d_2.a_2.b_2.a_3 stylePattern : wearingStyle.pattern) {
            EarringsPayload.Pattern pattern = new EarringsPayload.Pattern(productGuid, skuGuid, stylePattern.patternGUID,
                    stylePattern.piercedPosition);
            String side = stylePattern.side;
            // Sides other than exactly "left" or "right" are skipped, so such patterns are absent
            // from the payload.
            if (!side.equals("left")) {
                if (!side.equals("right")) {
                    continue;
                }
                rightPatterns.add(pattern);
                continue;
            }
            leftPatterns.add(pattern);
        }
        if (leftPatterns.isEmpty() && rightPatterns.isEmpty()) {
            throw new IllegalArgumentException("No pattern in wearing style. effect=" + effect + ", productGuid="
                    + productGuid + ", skuGuid=" + skuGuid + ", wearingStyleGuid=" + wearingStyle.guid);
        }
        return new EarringsPayload(wearingStyle.guid, leftPatterns, rightPatterns);
    }

    public static wi.j_2 applyMappedSkus(MakeupCamInternal internal, int expectedApplyTaskSN, EffectConfig config,
            List settings) throws Exception {
        return internal.applySkusInternal(expectedApplyTaskSN, settings, config);
    }

    /**
     * e_2 is what checkDownloadTaskSN and checkApplyTaskSN throw once a newer request has started.
     * Such failures are logged with Wg.q_2.d and not passed on, so a superseded request never
     * reports failure or success to its callback.
     */
    public static void onApplySkusFailed(VtoApplier.ApplyCallback callback, Throwable e) throws Exception {
        if (e instanceof com.renvivel.perfectlib.internal.e_2) {
            Wg.q_2.d("MakeupCamInternal", "[applySkus] task canceled.", e);
            return;
        }
        Wg.q_2.f("MakeupCamInternal", "[applySkus] failed.", e);
        callback.onFailure(e);
    }

    /**
     * Fails with e_2 when the download serial number has moved on. Otherwise it downloads the look
     * through ApplyEffectUtility.R with the strategy, the image source fixed at construction, H8_2
     * built from the client callback, and the cancelable task.
     */
    public static YMKPrimitiveData$Look downloadLook(MakeupCamInternal internal, int expectedDownloadTaskSN, String lookGuid,
            DownloadCacheStrategy strategy, VtoApplier.DownloadAndApplyCallback callback,
            com.renvivel.perfectlib.internal.a_2 task) throws Exception {
        internal.checkDownloadTaskSN(expectedDownloadTaskSN);
        Configuration.ImageSource source = internal.imageSource;
        return Pg.c_2.d(ApplyEffectUtility.R(lookGuid, strategy, source, H8_2.b(callback), task).F());
    }

    /**
     * A pair whose setting's a is accepted by Oh.a_2.p becomes a sku set lipstick with an empty
     * intensity list, so each color keeps the reference's stored colorIntensity. Other pairs go
     * through applySkuInfoPair.
     */
    public static wi.j_2 buildLipstickFromPair(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl, int transitionDuration,
            int transitionColor, Pair pair) throws Exception {
        if (Oh.a_2.p(((VtoSetting) pair.first).a)) {
            Wg.q_2.c("MakeupCamInternal", "LipStickSkuSet");
            return wi.h_2.y(buildLipstickSkuSetResult(ctrl, settingCtrl, PerfectEffect.LIPSTICK,
                    ((VtoSetting) pair.first).a, Collections.emptyList()));
        }
        return applySkuInfoPair(ctrl, settingCtrl, transitionDuration, transitionColor, pair);
    }

    public static String getSkuItemGuid(EffectId id) {
        return id.d;
    }

    /**
     * Throws LookNotFoundException when ApplyEffectUtility.A1 finds no look for the guid, which
     * fails the chain of applyLookGuid.
     */
    public static YMKPrimitiveData$Look findLook(String lookGuid) throws Exception {
        hi.d_2<YMKPrimitiveData$Look> look = ApplyEffectUtility.A1(lookGuid);
        if (!look.d()) {
            throw new LookNotFoundException("Can't find look=" + lookGuid);
        }
        return look.c();
    }

    /**
     * Settings that Oh.a_2.p accepts by their a pass through unchanged. The rest are looked up
     * with Dg_2.g on b and c, and l8_2 maps the answer, adding to unmappedSettings along the way.
     */
    public static wi.j_2 mapProductGuid(List unmappedSettings, VtoSetting setting) throws Exception {
        if (Oh.a_2.p(setting.a)) {
            return wi.h_2.y(setting);
        }
        return Dg_2.g(setting.b, setting.c).z(l8_2.a(setting, unmappedSettings));
    }

    public static void reportEmptySuccess(VtoApplier.ApplyCallback callback) {
        callback.onSuccess(null);
    }

    public static BeautyMode getEntryBeautyMode(ApplyResult.EventEntry entry) throws Exception {
        return entry.beautyMode;
    }

    /**
     * Only entries.get(0) is reported, so an empty list throws IndexOutOfBoundsException.
     */
    public static void reportFirstEntry(ApplyEventReporter reporter, LiveSettingCtrl settingCtrl, List entries)
            throws Exception {
        reporter.reportEntry((ApplyResult.EventEntry) entries.get(0), settingCtrl);
    }

    public static wi.j_2 singleFromFutureTask(oi.c_2 task) throws Exception {
        return Vg.d_2.b(task, Lg.a_2.ANY);
    }

    public static Boolean isSkuSet(VtoSetting setting) throws Exception {
        return Oh.a_2.p(setting.a);
    }

    /**
     * Starts one download-and-apply pass over all mapped settings with shadeIdSettings false,
     * reusing the serial numbers, task and network option captured when the request began.
     */
    public static void onProductGuidsFound(MakeupCamInternal internal, int expectedDownloadTaskSN,
            int expectedApplyTaskSN, EffectConfig config, DownloadCacheStrategy strategy,
            VtoApplier.ApplyCallback callback, com.renvivel.perfectlib.internal.a_2 task,
            com.renvivel.common.network.t_2 networkOption, List mappedSettings) throws Exception {
        Wg.q_2.c("MakeupCamInternal",
                "[downloadAndApplySkus] product GUIDs are found. mappedVtoSettings=" + ji.h_2.m(mappedSettings));
        internal.startDownloadAndApply(expectedDownloadTaskSN, expectedApplyTaskSN, mappedSettings, config, strategy,
                callback, task, false, networkOption);
    }

    public static Integer colorIntensityOf(hh.g_2 color) {
        return color.i();
    }

    /**
     * Splits the mapped settings into those not in shadeIdSettings (compared with equals by
     * removeAll) and the shade-id ones. It starts a separate pass for each non-empty part, the
     * second with shadeIdSettings true. Both passes share the serial numbers and task, so one
     * cancel or newer request stops both.
     */
    public static void onVtoSettingsMapped(MakeupCamInternal internal, List shadeIdSettings, int expectedDownloadTaskSN,
            int expectedApplyTaskSN, EffectConfig config, DownloadCacheStrategy strategy,
            VtoApplier.ApplyCallback callback, com.renvivel.perfectlib.internal.a_2 task,
            com.renvivel.common.network.t_2 networkOption, List mappedSettings) throws Exception {
        Wg.q_2.c("MakeupCamInternal",
                "[downloadAndApplySkus] vtoSettings are mapped. mappedVtoSettings=" + ji.h_2.m(mappedSettings));
        List existingMapping = new ArrayList<>(mappedSettings);
        existingMapping.removeAll(shadeIdSettings);
        if (!Wg.r_2.b(existingMapping)) {
            Wg.q_2.c("MakeupCamInternal", "[downloadAndApplySkus] existingMapping = " + ji.h_2.m(existingMapping));
            internal.startDownloadAndApply(expectedDownloadTaskSN, expectedApplyTaskSN, existingMapping, config, strategy,
                    callback, task, false, networkOption);
        }
        if (!Wg.r_2.b(shadeIdSettings)) {
            Wg.q_2.c("MakeupCamInternal", "[downloadAndApplySkus] shadeIdVtoSettings = " + ji.h_2.m(shadeIdSettings));
            internal.startDownloadAndApply(expectedDownloadTaskSN, expectedApplyTaskSN, shadeIdSettings, config, strategy,
                    callback, task, true, networkOption);
        }
    }

    /**
     * Same tornelin.a_2.h call as recordLookUsage, keyed by the entry's sku guid instead of a look
     * guid.
     */
    public static void recordSkuUsage(ApplyResult.EventEntry entry) throws Exception {
        com.renvivel.perfectlib.hc.database.ymk.tornelin.a_2.h(YMKDatabase.c(), entry.skuGuid, System.currentTimeMillis());
    }

    /**
     * Adds the setting to settings as a side effect and returns its a value, so the list is filled
     * as the stream is consumed.
     */
    public static String collectSetting(List settings, VtoSetting setting) throws Exception {
        settings.add(setting);
        return setting.a;
    }

    /**
     * Each reshape key is reported through reportReshape, which drops repeats of the same effect
     * within a second, before success is signalled.
     */
    public static void onReshapeIntensitiesSet(MakeupCamInternal internal, Map intensities,
            VtoApplier.ApplyCallback callback) throws Exception {
        Wg.q_2.c("MakeupCamInternal", "[setReshapeIntensities] complete");
        for (ReshapeEffect effect : (Set<ReshapeEffect>) intensities.keySet()) {
            internal.eventReporter.reportReshape(effect, mh.b_2.a_2.LIVE_CAM);
        }
        callback.onSuccess(null);
    }

    public static void onEffectIdsApplied(VtoApplier.ApplyCallback callback) throws Exception {
        Wg.q_2.c("MakeupCamInternal", "[applyEffectIds] success");
        callback.onSuccess(null);
    }

    /**
     * Fails with e_2 when the download serial number has moved on. Otherwise it downloads all
     * settings in one ApplyEffectUtility.V call with shade-id handling off, and returns the list
     * it produces.
     */
    public static List downloadSkus(MakeupCamInternal internal, int expectedDownloadTaskSN, DownloadCacheStrategy strategy,
            com.renvivel.perfectlib.internal.a_2 task, List settings) throws Exception {
        internal.checkDownloadTaskSN(expectedDownloadTaskSN);
        return (List) Pg.c_2.d(ApplyEffectUtility.V(settings, strategy, internal.imageSource, task,
                com.renvivel.common.network.s_2.c_2.NORMAL, false).F());
    }

    public static void onSetIntensitiesFailed(VtoApplier.ApplyCallback callback, Throwable e) throws Exception {
        if (e instanceof com.renvivel.perfectlib.internal.e_2) {
            Wg.q_2.d("MakeupCamInternal", "[setIntensities] task canceled.", e);
            return;
        }
        Wg.q_2.f("MakeupCamInternal", "[setIntensities] failed", e);
        callback.onFailure(e);
    }

    /**
     * Turns requested intensities into configuration builders that reuse everything else from the
     * current state. Intensity-only modes get the first value as payload. Color modes get copies
     * of their current colors with the new intensities plus the unchanged payload and guids.
     * FACE_CONTOUR entries are gathered separately and become at most one builder at the end.
     * Entries for disabled color modes, and any EYE_LASHES entry after the first one used, produce
     * nothing.
     */
    public static List<ApplyEffectCtrl.ConfigurationBuilder> buildIntensityConfigurationBuilders(ApplyEffectCtrl ctrl,
            LiveSettingCtrl settingCtrl, Map<PerfectEffect, int[]> intensities) {
        List builders = new ArrayList<>();
        int eyeLashesAdded = 0;
        for (Map.Entry<PerfectEffect, int[]> entry : intensities.entrySet()) {
            BeautyMode beautyMode = entry.getKey().beautyMode;
            // Skips a disabled mode that is not intensity-only, any EYE_LASHES entry once one has
            // produced a builder, and every FACE_CONTOUR entry, which the second loop below
            // handles.
            if (!settingCtrl.isEnabled(beautyMode) && !ApplyEffectUtility.a.contains(beautyMode)
                    || beautyMode == BeautyMode.EYE_LASHES && eyeLashesAdded != 0
                    || beautyMode == BeautyMode.FACE_CONTOUR) {
                continue;
            }
            int[] value = entry.getValue();
            if (ApplyEffectUtility.a.contains(beautyMode)) {
                // An intensity-only mode with a null or empty array produces no builder rather
                // than failing.
                if (value != null && value.length > 0) {
                    builders.add(ctrl.builder(beautyMode).payload(Integer.valueOf(value[0])));
                }
                continue;
            }
            List makeupColors = settingCtrl.getMakeupColors(beautyMode);
            Collection colors = new ArrayList<>();
            // Only the first min(color count, value count) colors get new intensities, and the
            // rest are added unchanged. Example: three current colors and values [40, 60] give
            // colors with 40 and 60 plus the third color as it was. With no current colors or a
            // null array, no builder is added.
            if (makeupColors != null && value != null) {
                int min = Math.min(makeupColors.size(), value.length);
                for (int i = 0; i < min; i++) {
                    hh.g_2 color = new hh.g_2((hh.g_2) makeupColors.get(i));
                    color.x(value[i]);
                    colors.add(color);
                }
                for (; min < makeupColors.size(); min++) {
                    colors.add((hh.g_2) makeupColors.get(min));
                }
                Object payload = settingCtrl.getPayload(beautyMode);
                // The current lipstick payload object itself has its transition set to 0 and 0
                // before it is reused, so the setting controller's payload changes too.
                if (payload instanceof LipstickPayload) {
                    ((LipstickPayload) payload).setTransitionSetting(0, 0);
                } else if (payload instanceof HairDyePayload) {
                    // Hair dye gets a new payload duplicated from the current one with the new
                    // intensity array.
                    HairDyePayload hairDyePayload = (HairDyePayload) payload;
                    payload = new HairDyePayload.Builder().duplicateAndUpdateIntensity(hairDyePayload, value).create();
                }
                builders.add(ctrl.builder(beautyMode).patternId(settingCtrl.getPatternGuid(beautyMode))
                        .paletteId(settingCtrl.getPaletteGuid(beautyMode)).colors(colors).payload(payload)
                        .skuSetId(settingCtrl.getSkuSetId(beautyMode)).skuGuid(settingCtrl.getSkuGuid(beautyMode))
                        .skuItemGuid(settingCtrl.getSkuItemGuid(beautyMode)).sizeIntensity(settingCtrl.getSizeIntensity()));
                // Set only after a lash builder is actually added, so a lash entry that produced
                // nothing does not block a later one.
                if (beautyMode == BeautyMode.EYE_LASHES) {
                    eyeLashesAdded = 1;
                }
            }
        }
        // All FACE_CONTOUR entries are gathered by item subtype, and FaceContourSettingHelper
        // decides whether a new payload is needed. A null builder adds nothing.
        ji.f_2.a_2 faceContourIntensities = new ji.f_2.a_2<>();
        for (Map.Entry<PerfectEffect, int[]> entry : intensities.entrySet()) {
            if (entry.getKey().beautyMode == BeautyMode.FACE_CONTOUR) {
                faceContourIntensities.d(entry.getKey().itemSubType, (int[]) entry.getValue());
            }
        }
        FaceContourPayload.Builder newPayloadBuilderIfNeed = FaceContourSettingHelper.getNewPayloadBuilderIfNeed(settingCtrl,
                faceContourIntensities.c());
        if (newPayloadBuilderIfNeed != null) {
            FaceContourPayload payload = newPayloadBuilderIfNeed.create();
            builders.add(ctrl.builder(BeautyMode.FACE_CONTOUR).payload(payload));
        }
        return builders;
    }

    public static void onIntensitiesSet(VtoApplier.ApplyCallback callback) throws Exception {
        Wg.q_2.c("MakeupCamInternal", "[setIntensities] complete");
        callback.onSuccess(null);
    }

    public static void onLookGuidApplied(String lookGuid, VtoApplier.DownloadAndApplyCallback callback) throws Exception {
        Wg.q_2.c("MakeupCamInternal", "[applyLookByGuid] Look applied. lookGuid=" + lookGuid);
        callback.onSuccess(null);
    }

    /**
     * Rebuilds hair dye effect ids from the current payload, one id per color. Each id carries
     * that color's sku guids, the shared pattern guid, the single color and its intensity, and an
     * EffectConfig derived from the payload. A null payload, an empty list on either side, or
     * lists of different size yield an empty list after a log message.
     */
    public static List<EffectId> createHairDyeEffectIds(LiveSettingCtrl settingCtrl, PerfectEffect effect) {
        HairDyePayload payload = (HairDyePayload) settingCtrl.getPayload(effect.beautyMode);
        String message;
        if (payload == null) {
            message = "createHairDyeEffectId::payload is null.";
        } else {
            String patternGuid = EffectId.c(settingCtrl.getPatternGuid(effect.beautyMode));
            List makeupColors = settingCtrl.getMakeupColors(effect.beautyMode);
            List colors = payload.getColors();
            if (!Wg.r_2.b(makeupColors) && !Wg.r_2.b(colors)) {
                if (Wg.r_2.g(makeupColors) == Wg.r_2.g(colors)) {
                    // Blend strength is the ombre range times 100, truncated by the int cast, so
                    // 0.35 becomes 35 and 0.999 becomes 99; the coverage ratio is the ombre line
                    // offset unchanged.
                    EffectConfig config = EffectConfig.builder()
                            .setHairDye(HairDyeEffectConfig.builder()
                            .setBlendStrength((int) (payload.getOmbreRange() * 100.0F))
                            .setCoverageRatio(payload.getOmbreLineOffset()).build()).build();
                    ji.e_2.a_2 builder = ji.e_2.w(makeupColors.size());
                    for (int i = 0; i < makeupColors.size(); i++) {
                        hh.g_2 makeupColor = (hh.g_2) makeupColors.get(i);
                        HairDyePayload.Color color = (HairDyePayload.Color) colors.get(i);
                        // The colors at position i of the makeup list and of the payload list are
                        // assumed to describe the same color, which the size check above supports.
                        builder.g(EffectId.b(effect).i(color.getSkuGuid()).l(color.getSkuItemGuid()).n(patternGuid)
                                .j(Collections.singletonList(makeupColor))
                                .e(Collections.singletonList(makeupColor.i())).a(config).g());
                    }
                    return builder.j();
                }
                message = "createHairDyeEffectId::color list size is different.";
            } else {
                message = "createHairDyeEffectId::color list is empty.";
            }
        }
        Wg.q_2.e("MakeupCamInternal", message);
        return Collections.emptyList();
    }

    public static void onLookGuidApplyFailed(String lookGuid, VtoApplier.DownloadAndApplyCallback callback, Throwable e)
            throws Exception {
        if (e instanceof com.renvivel.perfectlib.internal.e_2) {
            Wg.q_2.d("MakeupCamInternal", "[applyLookByGuid] task canceled. lookGuid=" + lookGuid, e);
            return;
        }
        Wg.q_2.f("MakeupCamInternal", "[applyLookByGuid] onFailure. lookGuid=" + lookGuid, e);
        callback.onFailure(e);
    }

    /**
     * Rebuilds effect ids for one effect from the current state. mode can differ from
     * effect.beautyMode for eyewear and face art layers. Colors and intensities are read only when
     * the effect is enabled. A set id carries the set guid, colors, intensities and an
     * EffectConfig. Other ids carry guids read per mode. Hair dye and earrings return their own
     * lists, and EYE_LASHES can return no id at all.
     */
    public static List<EffectId> createEffectIds(LiveSettingCtrl settingCtrl, PerfectEffect effect, BeautyMode mode) {
        String skuSetGuid = EffectId.c(settingCtrl.getSkuSetId(mode));
        List faceContourMakeupColors;
        List intensities;
        // A disabled effect still yields an id, but with empty color and intensity lists.
        if (settingCtrl.isEnabled(effect.beautyMode, effect.itemSubType)) {
            BeautyMode beautyMode = effect.beautyMode;
            if (beautyMode == BeautyMode.FACE_CONTOUR) {
                faceContourMakeupColors = FaceContourSettingHelper.getFaceContourMakeupColors(settingCtrl, effect.itemSubType);
            } else {
                faceContourMakeupColors = settingCtrl.getMakeupColors(beautyMode);
            }
            // Each intensity is read from the matching color with i(), so the two lists always
            // have the same length.
            if (!Wg.r_2.b(faceContourMakeupColors)) {
                intensities = new ArrayList<>();
                for (int i = 0; i < faceContourMakeupColors.size(); i++) {
                    intensities.add(Integer.valueOf(((hh.g_2) faceContourMakeupColors.get(i)).i()));
                }
            } else {
                faceContourMakeupColors = Collections.emptyList();
                intensities = Collections.emptyList();
            }
        } else {
            faceContourMakeupColors = Collections.emptyList();
            intensities = Collections.emptyList();
        }
        Pair pair = Pair.create(faceContourMakeupColors, intensities);
        List first = (List) pair.first;
        List second = (List) pair.second;
        EffectId.a_2 idBuilder;
        // Sku set ids skip the per-mode guid lookups entirely; only hair dye gets a config built
        // from its payload, and a missing hair dye payload falls back to EffectConfig.DEFAULT
        // after a log.
        if (Oh.a_2.p(skuSetGuid)) {
            EffectId.a_2 skuSetIdBuilder = EffectId.b(effect).d(skuSetGuid).j(first).e(second);
            Wg.q_2.c("MakeupCamInternal", "getEffectConfig::perfectEffect=" + effect);
            BeautyMode beautyMode = effect.beautyMode;
            EffectConfig config;
            if (beautyMode == BeautyMode.HAIR_DYE) {
                HairDyePayload payload = (HairDyePayload) settingCtrl.getPayload(beautyMode);
                if (payload != null) {
                    // Same conversion as in createHairDyeEffectIds: for example, an ombre range of
                    // 0.5 gives blend strength 50.
                    config = EffectConfig.builder()
                            .setHairDye(HairDyeEffectConfig.builder()
                            .setBlendStrength((int) (payload.getOmbreRange() * 100.0F))
                            .setCoverageRatio(payload.getOmbreLineOffset()).build()).build();
                } else {
                    Wg.q_2.e("MakeupCamInternal", "getEffectConfig::payload is null.");
                    config = EffectConfig.DEFAULT;
                }
            } else {
                config = EffectConfig.DEFAULT;
            }
            idBuilder = skuSetIdBuilder.a(config);
        } else {
            BeautyMode faceContour = BeautyMode.FACE_CONTOUR;
            String fallback = "N/A";
            String skuId;
            String skuItemId;
            String subPaletteId;
            String patternId;
            // Face contour guids are read per item subtype, so highlight and contour ids of one
            // mode get different guids.
            if (mode == faceContour) {
                skuId = FaceContourSettingHelper.getSkuId(settingCtrl, effect.itemSubType);
                skuItemId = FaceContourSettingHelper.getSkuItemId(settingCtrl, effect.itemSubType);
                subPaletteId = FaceContourSettingHelper.getSubPaletteId(settingCtrl, effect.itemSubType);
                patternId = FaceContourSettingHelper.getPatternId(settingCtrl, effect.itemSubType);
            } else {
                BeautyMode eyeShadow = BeautyMode.EYE_SHADOW;
                subPaletteId = "";
                // EYE_SHADOW, EYE_LINES, LIP_LINER and BLUSH read the sub-palette from setting 0
                // of their payload. With a null payload the sub-palette stays "".
                if (mode != eyeShadow && mode != BeautyMode.EYE_LINES) {
                    if (mode == BeautyMode.LIP_LINER) {
                        LipLinerPayload payload = (LipLinerPayload) settingCtrl.getPayload(mode);
                        skuId = settingCtrl.getSkuGuid(mode);
                        skuItemId = settingCtrl.getSkuItemGuid(mode);
                        if (payload != null) {
                            subPaletteId = ((LipLinerPayload.Setting) payload.getSettings().get(0)).getSubPaletteId();
                        }
                        patternId = settingCtrl.getPatternGuid(mode);
                    } else if (mode != BeautyMode.BLUSH) {
                        if (mode == BeautyMode.HAIR_DYE) {
                            return createHairDyeEffectIds(settingCtrl, effect);
                        }
                        if (mode == BeautyMode.EARRINGS) {
                            return createEarringsEffectIds(settingCtrl, effect);
                        }
                        // A background id keeps only the payload's a().a as sku guid, or "N/A"
                        // without one, and "N/A" for the other three guids.
                        if (mode == BeautyMode.BACKGROUND) {
                            hh.a_2 payload = (hh.a_2) settingCtrl.getPayload(mode);
                            skuId = payload != null && payload.a() != null ? payload.a().a : "N/A";
                            skuItemId = "N/A";
                            subPaletteId = "N/A";
                            patternId = "N/A";
                        } else if (un_2.g(mode)) {
                            skuId = settingCtrl.getSkuGuid(mode);
                            skuItemId = settingCtrl.getSkuItemGuid(mode);
                            subPaletteId = settingCtrl.getPaletteGuid(mode);
                            patternId = settingCtrl.getPatternGuid(mode);
                        } else {
                            skuId = settingCtrl.getSkuGuid(mode);
                            skuItemId = settingCtrl.getSkuItemGuid(mode);
                            subPaletteId = com.renvivel.perfectlib.ph.template.a_2.c(mode)
                                    ? settingCtrl.getPaletteGuid(mode) : settingCtrl.getPatternGuid(mode);
                            patternId = "N/A";
                        }
                    } else {
                        BlushPayload payload = (BlushPayload) settingCtrl.getPayload(mode);
                        skuId = settingCtrl.getSkuGuid(mode);
                        skuItemId = settingCtrl.getSkuItemGuid(mode);
                        if (payload != null) {
                            subPaletteId = ((BlushPayload.Setting) payload.getSettings().get(0)).getSubPaletteId();
                        }
                        patternId = settingCtrl.getPatternGuid(mode);
                    }
                } else {
                    EyeShadowLinerPayload payload = (EyeShadowLinerPayload) settingCtrl.getPayload(mode);
                    skuId = settingCtrl.getSkuGuid(mode);
                    skuItemId = settingCtrl.getSkuItemGuid(mode);
                    if (payload != null) {
                        subPaletteId = ((EyeShadowLinerPayload.Setting) payload.getSettings().get(0)).getSubPaletteId();
                    }
                    patternId = settingCtrl.getPatternGuid(mode);
                }
            }
            String skuGuid = EffectId.c(skuId);
            String skuItemGuid = EffectId.c(skuItemId);
            String subPaletteGuid = EffectId.c(subPaletteId);
            String patternGuid = EffectId.c(patternId);
            // When both sku guids are "N/A", the sku item guid falls back to the palette guid, or
            // the pattern guid for pattern-major modes, and stays "N/A" when that is empty too.
            if ("N/A".equals(skuGuid) && "N/A".equals(skuItemGuid)) {
                String paletteGuid;
                if (!com.renvivel.perfectlib.ph.template.a_2.c(mode)) {
                    paletteGuid = settingCtrl.getPaletteGuid(mode);
                } else {
                    paletteGuid = settingCtrl.getPatternGuid(mode);
                }
                skuItemGuid = !TextUtils.isEmpty(paletteGuid) ? paletteGuid : fallback;
            }
            // For lashes, an id is produced only for the effect matching the SKU: with sku info
            // for the item guid, the effect built from its subtype must equal effect; without sku
            // info, only MASCARA qualifies. Any other lash effect returns an empty list.
            if (mode == BeautyMode.EYE_LASHES) {
                hi.d_2<xh.a_2> skuInfo = xh.c_2.k(skuItemGuid);
                if (skuInfo.d()) {
                    if (PerfectEffect.of(mode, ItemSubType.f(mode, skuInfo.c().b())) != effect) {
                        return Collections.emptyList();
                    }
                } else if (effect != PerfectEffect.MASCARA) {
                    return Collections.emptyList();
                }
            }
            idBuilder = EffectId.b(effect).d(skuSetGuid).i(skuGuid).l(skuItemGuid).n(subPaletteGuid).p(patternGuid)
                    .j(first).e(second);
        }
        return Collections.singletonList(idBuilder.g());
    }

    public static void onSetReshapeIntensitiesFailed(VtoApplier.ApplyCallback callback, Throwable e) throws Exception {
        if (e instanceof com.renvivel.perfectlib.internal.e_2) {
            Wg.q_2.d("MakeupCamInternal", "[setReshapeIntensities] task canceled.", e);
            return;
        }
        Wg.q_2.f("MakeupCamInternal", "[setReshapeIntensities] failed", e);
        callback.onFailure(e);
    }

    /**
     * Does nothing when EffectId.d of productGuid is empty. Otherwise it throws
     * IllegalArgumentException unless the SKU row of skuGuid lists patternGuid among its earring
     * pattern guids.
     */
    public static void validateEarringPattern(String productGuid, String skuGuid, String patternGuid) {
        if (TextUtils.isEmpty(EffectId.d(productGuid))) {
            return;
        }
        PerfectEffect effect = PerfectEffect.EARRINGS;
        if (!((xh.q_2) xh.s_2.g(YMKDatabase.b(), skuGuid).c()).m().earringsOrNail.patternGuids.contains(patternGuid)) {
            throw new IllegalArgumentException("Invalid patternGuid. effect=" + effect + ", productGuid=" + productGuid
                    + ", skuGuid=" + skuGuid + ", patternGuid=" + patternGuid);
        }
    }

    /**
     * Collects effect ids for product lookup from every enabled effect in modes, skipping
     * intensity-only modes. EYEWEAR maps only to CUBE_EYEWEAR and EYEWEAR_3D only to
     * REAL_3D_EYEWEAR, each when that mode is enabled; other effects need their own mode and
     * subtype enabled. Ids without a set are kept only when their product has a sku guid and that
     * SKU passes the product mask.
     */
    public static List collectProductEffectIds(Set modes, LiveSettingCtrl settingCtrl) throws Exception {
        ji.e_2.a_2 builder = ji.e_2.v();
        for (PerfectEffect effect : PerfectEffect.values()) {
            if (modes.contains(effect.beautyMode) && !ApplyEffectUtility.a.contains(effect.beautyMode)) {
                BeautyMode beautyMode = effect.beautyMode;
                BeautyMode mode;
                resolveMode: {
                    // EYEWEAR whose cube mode is disabled reaches the EYEWEAR_3D test and is
                    // skipped, since it is not that effect.
                    if (beautyMode == BeautyMode.EYE_WEAR) {
                        if (effect == PerfectEffect.EYEWEAR) {
                            mode = BeautyMode.CUBE_EYEWEAR;
                            if (settingCtrl.isEnabled(mode)) {
                                break resolveMode;
                            }
                        }
                        if (effect != PerfectEffect.EYEWEAR_3D) {
                            continue;
                        }
                        mode = BeautyMode.REAL_3D_EYEWEAR;
                        if (!settingCtrl.isEnabled(mode)) {
                            continue;
                        }
                    } else {
                        if (!settingCtrl.isEnabled(beautyMode, effect.itemSubType)) {
                            continue;
                        }
                        mode = effect.beautyMode;
                    }
                }
                for (EffectId id : createEffectIds(settingCtrl, effect, mode)) {
                    // An id with "N/A" in b and c has no product to look up and is skipped.
                    if ("N/A".equals(id.b)) {
                        if ("N/A".equals(id.c)) {
                            continue;
                        }
                        // An id whose d is not in SkuHandler.N3(c) is logged as filtered by
                        // product mask and dropped.
                        if (!SkuHandler.N3(id.c).contains(id.d)) {
                            Wg.q_2.c("MakeupCamInternal",
                                    "[getProductIds] Filter out SKU by product mask. productGuid=" + id.c + ", skuGuid="
                                    + id.d);
                            continue;
                        }
                    }
                    builder.g(id);
                }
            }
        }
        return builder.j();
    }

    /**
     * Collects the effect ids describing everything now on the face. Eyewear uses the cube or 3D
     * mode when enabled and otherwise the ordinary enabled check. FACE_ART may add ids for both
     * layers, and face contour ids are held back and added after the rest in serial order. Skin
     * smoothing above 0, a teeth whitener payload and a valid fun sticker template are appended
     * last.
     */
    public static List collectEffectIds(Set modes, LiveSettingCtrl settingCtrl, LiveMakeupCtrlInterface makeupCtrl)
            throws Exception {
        ji.e_2.a_2 builder = ji.e_2.v();
        List faceContourIds = new LinkedList<>();
        for (PerfectEffect effect : PerfectEffect.values()) {
            if (modes.contains(effect.beautyMode) && !ApplyEffectUtility.a.contains(effect.beautyMode)) {
                BeautyMode mode;
                resolveMode: {
                    if (effect.beautyMode == BeautyMode.EYE_WEAR) {
                        if (effect == PerfectEffect.EYEWEAR) {
                            mode = BeautyMode.CUBE_EYEWEAR;
                            if (settingCtrl.isEnabled(mode)) {
                                break resolveMode;
                            }
                        }
                        if (effect == PerfectEffect.EYEWEAR_3D) {
                            mode = BeautyMode.REAL_3D_EYEWEAR;
                            if (settingCtrl.isEnabled(mode)) {
                                break resolveMode;
                            }
                        }
                    }
                    BeautyMode beautyMode = effect.beautyMode;
                    BeautyMode faceArt = BeautyMode.FACE_ART;
                    // FACE_ART adds ids for its own mode when enabled, then goes on to
                    // FACE_ART_LAYER_2, so one effect can yield ids for both layers.
                    if (beautyMode == faceArt) {
                        if (settingCtrl.isEnabled(faceArt)) {
                            builder.h(createEffectIds(settingCtrl, effect, faceArt));
                        }
                        mode = BeautyMode.FACE_ART_LAYER_2;
                        if (!settingCtrl.isEnabled(mode)) {
                            continue;
                        }
                    } else {
                        if (!settingCtrl.isEnabled(beautyMode, effect.itemSubType)) {
                            continue;
                        }
                        mode = effect.beautyMode;
                        // Face contour ids are held back here instead of being added in enum
                        // order.
                        if (mode == BeautyMode.FACE_CONTOUR) {
                            faceContourIds.addAll(createEffectIds(settingCtrl, effect, mode));
                            continue;
                        }
                    }
                }
                builder.h(createEffectIds(settingCtrl, effect, mode));
            }
        }
        // Q7_2 orders them with the controller; compareFaceContourSerial shows a serial-number
        // ordering built from the same helper.
        if (!faceContourIds.isEmpty()) {
            Collections.sort(faceContourIds, Q7_2.a(settingCtrl));
            builder.h(faceContourIds);
        }
        // Only a positive skin smooth intensity adds an id, so 0 and negative values add none.
        int skinSmoothIntensity = makeupCtrl.getSkinSmoothIntensity();
        if (skinSmoothIntensity > 0) {
            builder.g(new EffectId(BeautyMode.SKIN_SMOOTHER, Collections.singletonList(Integer.valueOf(skinSmoothIntensity))));
        }
        BeautyMode teethWhitener = BeautyMode.TEETH_WHITENER;
        Integer payload = (Integer) settingCtrl.getPayload(teethWhitener);
        if (payload != null) {
            builder.g(new EffectId(teethWhitener, Collections.singletonList(payload)));
        }
        FunStickerTemplate funStickerTemplate = makeupCtrl.getFunStickerTemplate();
        if (funStickerTemplate.isValid()) {
            builder.g(EffectId.b(PerfectEffect.FUN_STICKER).r(funStickerTemplate.getGuid()).g());
        }
        return builder.j();
    }

    public static void onGetEffectIdsFailed(VtoApplier.EffectIdCallback callback, Throwable e) throws Exception {
        Wg.q_2.f("MakeupCamInternal", "[getEffectIds] failed", e);
        callback.onFailure(e);
    }

    /**
     * Logs the copied settings, then hands k8_2 with the callback and error to Jg.a_2.e instead of
     * calling the callback here.
     */
    public static void onSkuMappingFailed(ji.e_2 settings, VtoApplier.ApplyCallback callback, Throwable e)
            throws Exception {
        Wg.q_2.f("MakeupCamInternal", "[downloadAndApplySkus] mapping SKUs failed. vtoSettings=" + ji.h_2.m(settings), e);
        Jg.a_2.e(k8_2.a(callback, e));
    }

    /**
     * Serial difference of the two ids' item subtypes: serials 3 and 1 give 2, so the second id
     * orders first in an ascending sort.
     */
    public static int compareFaceContourSerial(LiveSettingCtrl settingCtrl, EffectId first, EffectId second) {
        return FaceContourSettingHelper.getSerialNumber(settingCtrl, first.a.itemSubType)
                - FaceContourSettingHelper.getSerialNumber(settingCtrl, second.a.itemSubType);
    }

    /**
     * Keeps every enabled reshape effect with the value from effect.b, including 0, unlike
     * collectReshapeEffectIds.
     */
    public static Map collectReshapeIntensities(MakeupCamInternal internal) throws Exception {
        ji.f_2.a_2 builder = ji.f_2.c();
        for (ReshapeEffect effect : ReshapeEffect.values()) {
            BeautyMode beautyMode = effect.beautyMode;
            if (internal.liveSettingCtrl.isEnabled(beautyMode)) {
                builder.d(effect, effect.b(internal.liveSettingCtrl.getReshapeIntensity(beautyMode)));
            }
        }
        return builder.c();
    }

    public static void onGetEffectIdsSucceeded(VtoApplier.EffectIdCallback callback, List effectIds) throws Exception {
        Wg.q_2.c("MakeupCamInternal", "[getEffectIds] success");
        callback.onSuccess(effectIds);
    }

    /**
     * Builds a blush id with an empty intensity list when Oh.a_2.p accepts the setting's a, and a
     * palette id from the pair otherwise, then lets buildBlushResult choose the builder.
     */
    public static ApplyResult buildBlushFromPair(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl, int transitionDuration,
            int transitionColor, Pair pair) throws Exception {
        return buildBlushResult(ctrl, settingCtrl,
                Oh.a_2.p(((VtoSetting) pair.first).a)
                ? EffectId.b(PerfectEffect.BLUSH).d(((VtoSetting) pair.first).a).e(Collections.emptyList()).g()
                : toPaletteEffectId((VtoSetting) pair.first, (xh.a_2) pair.second), transitionDuration, transitionColor);
    }

    /**
     * The first element is the raw task, built from na_2 with the modes and controller. The second
     * is a future derived from it: in shade-id mode it passes through oa_2 and then pa_2,
     * otherwise only pa_2, both on AsyncTask.THREAD_POOL_EXECUTOR. The caller must run the first
     * element for the second to complete.
     */
    public static Pair<Runnable, ListenableFuture<List<ProductId>>> createProductIdTask(Set<BeautyMode> modes,
            LiveSettingCtrl settingCtrl, boolean shadeIdMode) {
        oi.c_2 task = oi.c_2.a(na_2.a(modes, settingCtrl));
        return Pair.create(task,
                oi.b_2.i(shadeIdMode ? oi.b_2.i(task, oa_2.b(), AsyncTask.THREAD_POOL_EXECUTOR) : task, pa_2.b(),
                AsyncTask.THREAD_POOL_EXECUTOR));
    }

    /**
     * Builds an EnumMap from effect to intensity array for every enabled effect with colors.
     * Lashes appear once, under the effect of the id createEffectIds returns. HIGHLIGHT and
     * CONTOUR read their own face contour setting, and HIGHLIGHT_CONTOUR is skipped. SKIN_SMOOTH
     * is always present, and TEETH_WHITENING appears only with a payload.
     */
    public static Map collectIntensities(LiveSettingCtrl settingCtrl, LiveMakeupCtrlInterface makeupCtrl) throws Exception {
        Map intensitiesMap = new EnumMap<>(PerfectEffect.class);
        PerfectEffect[] effects = PerfectEffect.values();
        int eyeLashesAdded = 0;
        for (PerfectEffect effect : effects) {
            if (settingCtrl.isEnabled(effect.beautyMode)) {
                BeautyMode beautyMode = effect.beautyMode;
                BeautyMode eyeLashes = BeautyMode.EYE_LASHES;
                // Later lash effects are skipped once one lash entry was stored, and so is a lash
                // effect whose createEffectIds returns no id.
                if (beautyMode != eyeLashes || eyeLashesAdded == 0) {
                    EffectId id;
                    if (beautyMode == eyeLashes) {
                        List<EffectId> ids = createEffectIds(settingCtrl, effect, beautyMode);
                        if (ids.isEmpty()) {
                            continue;
                        }
                        id = ids.get(0);
                    } else {
                        id = null;
                    }
                    List faceContourMakeupColors;
                    FaceContourPayload.Setting faceContourSetting;
                    switch (effect.itemSubType) {
                        case HIGHLIGHT:
                            faceContourSetting = FaceContourSettingHelper.getHighlightSetting(settingCtrl);
                            faceContourMakeupColors = FaceContourSettingHelper.getFaceContourMakeupColors(faceContourSetting);
                            break;
                        case CONTOUR:
                            faceContourSetting = FaceContourSettingHelper.getContourSetting(settingCtrl);
                            faceContourMakeupColors = FaceContourSettingHelper.getFaceContourMakeupColors(faceContourSetting);
                            break;
                        case HIGHLIGHT_CONTOUR:
                            continue;
                        default:
                            faceContourMakeupColors = settingCtrl.getMakeupColors(effect.beautyMode);
                            break;
                    }
                    // Effects whose color list is empty or null, as judged by Wg.r_2.b, get no map
                    // entry.
                    if (!Wg.r_2.b(faceContourMakeupColors)) {
                        int size = faceContourMakeupColors.size();
                        int[] intensities = new int[size];
                        for (int i = 0; i < size; i++) {
                            intensities[i] = ((hh.g_2) faceContourMakeupColors.get(i)).i();
                        }
                        // For EYE_LASHES the array is stored under the effect of the id from
                        // createEffectIds, which can differ from the effect being looped over.
                        // Other effects use their own key.
                        intensitiesMap.put(id != null ? id.a : effect, intensities);
                        if (effect.beautyMode == BeautyMode.EYE_LASHES) {
                            intensitiesMap.put(id.a, intensities);
                            eyeLashesAdded = 1;
                        } else {
                            intensitiesMap.put(effect, intensities);
                        }
                    }
                }
            }
        }
        // Clamped at 0: a skin smooth intensity of -5 is stored as [0], and 30 as [30].
        int[] skinSmooth = {Math.max(makeupCtrl.getSkinSmoothIntensity(), 0)};
        intensitiesMap.put(PerfectEffect.SKIN_SMOOTH, skinSmooth);
        Integer payload = (Integer) settingCtrl.getPayload(BeautyMode.TEETH_WHITENER);
        if (payload != null) {
            intensitiesMap.put(PerfectEffect.TEETH_WHITENING, new int[]{payload});
        }
        return intensitiesMap;
    }

    /**
     * For palette-major modes only; pattern-major modes throw IllegalArgumentException. Colors
     * come from the palette id.d, with id.i intensities and the mode default.
     * buildEffectResultFull then receives id.d as both palette and sku item guid, id.f as pattern,
     * id.e as sub-palette, and size intensity 0.
     */
    public static ApplyResult buildPaletteEffectResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            int transitionDuration, int transitionColor, EffectId id) throws Exception {
        BeautyMode beautyMode = id.a.beautyMode;
        if (com.renvivel.perfectlib.ph.template.a_2.c(beautyMode)) {
            throw new IllegalArgumentException("Pattern major feature unsupported. Maybe use the wrong condition? beautyMode="
                    + beautyMode);
        }
        String paletteGuid = id.d;
        String patternGuid = id.f;
        List<hh.g_2> colors = com.renvivel.perfectlib.ph.template.B_2.h(
                com.renvivel.perfectlib.ph.template.b_2.K(paletteGuid));
        int defaultIntensity = LiveSettingCtrl.getDefaultIntensity(beautyMode);
        TemplateWorkarounds.updateColors(colors, id.i, defaultIntensity);
        return buildEffectResultFull(ctrl, settingCtrl, transitionDuration, transitionColor, id.a, id.b, id.c, paletteGuid,
                patternGuid, id.d, id.e, colors, 0);
    }

    /**
     * Only FACE_CONTOUR, EYE_SHADOW, EYE_LINES and LIP_LINER effects feed the sku id map. They are
     * grouped by mode and passed to ApplyEffectUtility.x0 in that order, so if groups wrote the
     * same key, the later group's value would remain.
     */
    public static Map<String, String> buildSkuIdMap(YMKPrimitiveData$Look look) {
        HashMap<String, String> skuIds = new HashMap<>();
        List<YMKPrimitiveData$Effect> faceContourEffects = new ArrayList<>();
        List<YMKPrimitiveData$Effect> eyeShadowEffects = new ArrayList<>();
        List<YMKPrimitiveData$Effect> eyeLinerEffects = new ArrayList<>();
        List<YMKPrimitiveData$Effect> lipLinerEffects = new ArrayList<>();
        for (YMKPrimitiveData$Effect effect : look.a()) {
            if (effect.b() == BeautyMode.FACE_CONTOUR) {
                faceContourEffects.add(effect);
                continue;
            }
            if (effect.b() == BeautyMode.EYE_SHADOW) {
                eyeShadowEffects.add(effect);
                continue;
            }
            if (effect.b() == BeautyMode.EYE_LINES) {
                eyeLinerEffects.add(effect);
                continue;
            }
            if (effect.b() == BeautyMode.LIP_LINER) {
                lipLinerEffects.add(effect);
            }
        }
        ApplyEffectUtility.x0(skuIds, faceContourEffects);
        ApplyEffectUtility.x0(skuIds, eyeShadowEffects);
        ApplyEffectUtility.x0(skuIds, eyeLinerEffects);
        ApplyEffectUtility.x0(skuIds, lipLinerEffects);
        return skuIds;
    }

    public static void onGetIntensitiesFailed(VtoApplier.IntensitiesCallback callback, Throwable e) throws Exception {
        if (e instanceof com.renvivel.perfectlib.internal.e_2) {
            Wg.q_2.d("MakeupCamInternal", "[getIntensities] task canceled.", e);
            return;
        }
        Wg.q_2.f("MakeupCamInternal", "[getIntensities] failed", e);
        callback.onFailure(e);
    }

    /**
     * Builds a lipstick from a sku set. Each color reference contributes its sku guid and one
     * color from its palette with an intensity. The first reference's pattern becomes the pattern.
     * The set's style, gloss, shimmer, transparency, fullness and wrinkle values build the
     * LipstickPayload, and each sku guid is handed to B_2.r and gets its own event entry.
     */
    public static ApplyResult buildLipstickSkuSetResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            PerfectEffect effect, String skuSetGuid, List<Integer> intensities) {
        BeautyMode beautyMode = effect.beautyMode;
        List skuGuids = new ArrayList<>();
        List colors = new ArrayList<>();
        Map palettes = new HashMap<>();
        com.renvivel.perfectlib.ph.database.ymk.skuset.k_2 skuSet = ApplyEffectUtility.o1(skuSetGuid);
        String patternGuid = null;
        for (int i = 0; i < skuSet.colorReferences.size(); i++) {
            com.renvivel.perfectlib.ph.database.ymk.skuset.k_2.a_2 colorReference = skuSet.colorReferences.get(i);
            String paletteGuid = colorReference.paletteGuid;
            if (i == 0) {
                patternGuid = colorReference.patternGuid;
            }
            skuGuids.add(colorReference.skuGuid);
            hh.i_2 palette;
            // Palettes are cached per guid, so references sharing a palette load it once.
            if (palettes.containsKey(paletteGuid)) {
                palette = (hh.i_2) palettes.get(paletteGuid);
            } else {
                palette = com.renvivel.perfectlib.ph.template.b_2.K(colorReference.paletteGuid);
                palettes.put(paletteGuid, palette);
            }
            List<hh.g_2> paletteColors = com.renvivel.perfectlib.ph.template.B_2.h(palette);
            int paletteColorIndex = colorReference.paletteColorIndex;
            // An out-of-range palette color index falls back to the palette's first color.
            int colorIndex = paletteColorIndex >= 0 && paletteColorIndex < paletteColors.size()
                    ? colorReference.paletteColorIndex : 0;
            hh.g_2 color = new hh.g_2(paletteColors.get(colorIndex));
            colors.add(color);
            // A caller intensity wins by position, and the reference's own intensity fills the
            // rest. Example: intensities [70] with two references give 70 for the first color and
            // the second reference's colorIntensity for the second.
            color.x(i < intensities.size() ? intensities.get(i).intValue() : colorReference.colorIntensity);
        }
        LipstickPayload payload = new LipstickPayload(new YMKPrimitiveData$LipstickStyle(skuSet.styleGuid, skuSet.innerRatio,
                skuSet.featherStrength), skuSet.gloss,
                new UIShimmer(skuSet.a(), skuSet.shimmerIntensity, skuSet.shimmerDensity, skuSet.shimmerGranularity),
                skuSet.transparency, skuSet.fullness, skuSet.wrinkless);
        for (String skuGuid : (List<String>) skuGuids) {
            com.renvivel.perfectlib.ph.template.B_2.r(settingCtrl, beautyMode, skuGuid);
        }
        ApplyEffectCtrl.ConfigurationBuilder builder = ctrl.builder(beautyMode).skuSetId(skuSetGuid).paletteId("N/A")
                .colors(colors);
        // A set with no color references leaves patternGuid null and fails here with "no pattern
        // guid found".
        Objects.requireNonNull(patternGuid, "no pattern guid found");
        ApplyEffectCtrl.Configuration configuration = builder.patternId(patternGuid).payload(payload).build();
        if (!configuration.isValid()) {
            throw new IllegalStateException("configuration is not valid");
        }
        ApplyResult result = new ApplyResult(beautyMode, configuration);
        for (String skuGuid : (List<String>) skuGuids) {
            result.addEntry(new ApplyResult.EventEntry(effect.eventFeature, beautyMode, skuGuid));
        }
        return result;
    }

    /**
     * getIntensities runs this task on the GL thread and reads its map through Vg.d_2.b.
     */
    public static oi.c_2<Map<PerfectEffect, int[]>> createIntensitiesTask(LiveMakeupCtrlInterface makeupCtrl,
            LiveSettingCtrl settingCtrl) {
        return oi.c_2.a(I7_2.a(settingCtrl, makeupCtrl));
    }

    public static void onGetIntensitiesSucceeded(VtoApplier.IntensitiesCallback callback, Map intensities)
            throws Exception {
        Wg.q_2.c("MakeupCamInternal", "[getIntensities] complete");
        callback.onSuccess(intensities);
    }

    public static ApplyResult buildEarringsResultFromPairs(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl, List pairs)
            throws Exception {
        return buildEarringsResult(ctrl, settingCtrl, (List) wi.e_2.H(pairs).L(m9_2.a()).V(Vg.a_2.b()));
    }

    /**
     * The earrings id copies b, c, e, f and g of the setting into the builder; see
     * earringsEffectIdOf.
     */
    public static EffectId toEarringsEffectId(Pair pair) throws Exception {
        VtoSetting first = (VtoSetting) pair.first;
        return EffectId.b(PerfectEffect.of(BeautyMode.EARRINGS, ItemSubType.NONE)).i(first.b).l(first.c).n(first.e)
                .t(first.f).c(first.g).g();
    }

    /**
     * getReshapeEffectIds builds the same ja_2 task itself rather than calling this.
     */
    public static oi.c_2<List<ReshapeEffectId>> createReshapeEffectIdsTask(LiveSettingCtrl settingCtrl) {
        return oi.c_2.a(ja_2.a(settingCtrl));
    }

    /**
     * Merges several hair dye ids into one payload. Intensities and colors are taken from every id
     * through k9_2 and l9_2, and each payload color receives its id's c and d as sku guids. The
     * ombre settings come from the first id's config. The result has one event entry per id, so an
     * empty list throws at get(0) and repeated SKUs are reported repeatedly.
     */
    public static ApplyResult buildHairDyeResult(ApplyEffectCtrl ctrl, List<EffectId> effectIds) {
        HairDyeEffectConfig hairDye = effectIds.get(0).m.getHairDye();
        List intensities = ji.j_2.j(effectIds, k9_2.b());
        List colors = ji.j_2.j(effectIds, l9_2.b());
        List payloadColors = HairDyePayload.setupPayloadColors(intensities, colors);
        for (int i = 0; i < effectIds.size(); i++) {
            HairDyePayload.Color color = (HairDyePayload.Color) payloadColors.get(i);
            EffectId id = effectIds.get(i);
            color.setSkuGuid(id.c);
            color.setSkuItemGuid(id.d);
        }
        // Blend strength is stored as a whole-number percentage and turned back into a fraction,
        // for example 35 becomes 0.35.
        HairDyePayload payload = new HairDyePayload.Builder().setColors(payloadColors)
                .setOmbreRange(hairDye.getBlendStrength() / 100.0F).setOmbreLineOffset(hairDye.getCoverageRatio())
                .create();
        BeautyMode mode = BeautyMode.HAIR_DYE;
        // Empty strings are used for all guids because the colors may come from several SKUs.
        ApplyEffectCtrl.Configuration configuration = ctrl.builder(mode).skuSetId("").skuGuid("").skuItemGuid("")
                .paletteId("").patternId("").colors(colors).payload(payload).build();
        if (!configuration.isValid()) {
            throw new IllegalStateException("configuration is not valid");
        }
        ApplyResult result = new ApplyResult(mode, configuration);
        for (EffectId id : effectIds) {
            result.addEntry(new ApplyResult.EventEntry(PerfectEffect.of(BeautyMode.HAIR_DYE, ItemSubType.NONE), id.c));
        }
        return result;
    }

    /**
     * The sku data supplies the mode, guids and colors. Intensities are taken from the colors
     * through j9_2, and the given EffectConfig is attached. The palette guid goes into the slot
     * that sku item guids use in other ids.
     */
    public static EffectId toHairDyeEffectId(EffectConfig config, Pair pair) {
        VtoSetting first = (VtoSetting) pair.first;
        xh.a_2 second = (xh.a_2) pair.second;
        ApplyEffectUtility.a_2 skuData = ApplyEffectUtility.e(first, second);
        BeautyMode mode = skuData.a();
        PerfectEffect effect = PerfectEffect.of(mode, ItemSubType.f(mode, second.b()));
        String skuSetGuid = skuData.b();
        String skuGuid = skuData.h();
        String paletteGuid = skuData.c();
        String patternGuid = skuData.d();
        List colors = skuData.g();
        List intensities = ji.j_2.j(colors, j9_2.b());
        return EffectId.b(effect).d(skuSetGuid).i(skuGuid).l(paletteGuid).n(patternGuid).e(intensities).j(colors)
                .a(config).g();
    }

    public static void onGetProductIdsFailed(VtoApplier.ProductIdCallback callback, Throwable e) throws Exception {
        if (e instanceof com.renvivel.perfectlib.internal.e_2) {
            Wg.q_2.d("MakeupCamInternal", "[getProductIds] task canceled.", e);
            return;
        }
        Wg.q_2.f("MakeupCamInternal", "[getProductIds] failed", e);
        callback.onFailure(e);
    }

    public static ApplyEffectCtrl.Configuration unchangedConfiguration(ApplyEffectCtrl.Configuration configuration)
            throws Exception {
        return configuration;
    }

    public static EffectId applyMappingToEffectId(EffectId id, nh.a_2 mapping) throws Exception {
        return EffectId.a(id).i(mapping.a()).l(mapping.c()).g();
    }

    /**
     * Splits settings grouped by beauty mode (group.Z()) by mode. FACE_CONTOUR maps each pair
     * through w8, then builds one result with x8. EYE_SHADOW and EYE_LINES, BLUSH and LIP_STICK
     * pass 1L to U before mapping. HAIR_DYE, EARRINGS and BACKGROUND collect the whole group
     * first. Other modes go through F8.
     */
    public static wi.f_2 buildResultsForSettingGroup(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            int transitionDuration, int transitionColor, EffectConfig config, Qi.a_2 group) throws Exception {
        if (group.Z() == BeautyMode.FACE_CONTOUR) {
            return group.L(w8.a()).X().z(x8.a(ctrl, settingCtrl, group)).H();
        }
        if (((group.Z() == BeautyMode.EYE_SHADOW ? 1 : 0) | (group.Z() == BeautyMode.EYE_LINES ? 1 : 0)) != 0) {
            return group.U(1L).L(z8.a(group, ctrl, settingCtrl, transitionDuration, transitionColor));
        }
        if (group.Z() == BeautyMode.BLUSH) {
            return group.U(1L).L(A8.a(ctrl, settingCtrl, transitionDuration, transitionColor));
        }
        if (group.Z() == BeautyMode.HAIR_DYE) {
            return group.X().s(B8.a(ctrl, settingCtrl, config));
        }
        if (group.Z() == BeautyMode.EARRINGS) {
            return group.X().z(C8.a(ctrl, settingCtrl)).H();
        }
        if (group.Z() == BeautyMode.BACKGROUND) {
            return group.X().z(D8.a(ctrl)).H();
        }
        if (group.Z() == BeautyMode.LIP_STICK) {
            return group.U(1L).E(E8.a(ctrl, settingCtrl, transitionDuration, transitionColor));
        }
        return group.E(F8.a(ctrl, settingCtrl, transitionDuration, transitionColor));
    }

    public static void onGetProductIdsSucceeded(VtoApplier.ProductIdCallback callback, List productIds) throws Exception {
        Wg.q_2.c("MakeupCamInternal", "[getProductIds] success");
        callback.onSuccess(productIds);
    }

    /**
     * One configuration is returned as is. Two or more are wrapped together. An empty list throws
     * IllegalArgumentException, so a request that produced nothing fails.
     */
    public static ApplyEffectCtrl.Configuration combineConfigurations(List configurations) throws Exception {
        if (configurations.size() == 1) {
            return (ApplyEffectCtrl.Configuration) configurations.get(0);
        }
        if (configurations.size() <= 1) {
            throw new IllegalArgumentException("No configuration can be applied.");
        }
        return new ApplyEffectCtrl.ConfigurationWrapper(configurations);
    }

    /**
     * Builds a palette id from a setting and its sku info. The sub-palette's color indexes choose
     * the colors: a single -1 means every color, otherwise f9_2 maps each index against the color
     * list. The id's intensities are read back from the chosen colors through e9_2.
     */
    public static EffectId toPaletteEffectId(VtoSetting setting, xh.a_2 skuInfo) {
        ApplyEffectUtility.a_2 skuData = ApplyEffectUtility.e(setting, skuInfo);
        BeautyMode mode = skuData.a();
        PerfectEffect effect = PerfectEffect.of(mode, ItemSubType.f(mode, skuInfo.b()));
        String skuSetGuid = skuData.b();
        String skuGuid = skuData.h();
        String paletteGuid = skuData.c();
        String subPaletteGuid = skuData.f();
        String patternGuid = skuData.d();
        List<hh.g_2> colors = skuData.g();
        List<Integer> colorIndexes = ApplyEffectUtility.B(paletteGuid, subPaletteGuid);
        if (colorIndexes.isEmpty() || colors.isEmpty()) {
            throw new IllegalArgumentException("Invalid sub-palette GUID. paletteGuid=" + paletteGuid + ", subPaletteGuid="
                    + subPaletteGuid);
        }
        ji.e_2 selectedColors;
        // Example: indexes [-1] with four colors select all four. An empty index or color list
        // throws before any selection.
        if (colorIndexes.size() == 1 && colorIndexes.get(0).intValue() == -1) {
            selectedColors = ji.e_2.x(colors);
        } else {
            selectedColors = ji.c_2.q(colorIndexes).v(f9_2.b(colors)).t();
        }
        ji.e_2 intensities = ji.c_2.q(selectedColors).v(e9_2.b()).t();
        return EffectId.b(effect).d(skuSetGuid).i(skuGuid).l(paletteGuid).n(subPaletteGuid).p(patternGuid).e(intensities)
                .j(selectedColors).g();
    }

    /**
     * The hair dye pair that h9_2 accepts is built alone through applyVtoSettingResult with
     * transitions 0. So is the only pair of a one-pair list. An empty list gives an empty result,
     * and two or more pairs are turned into ids with the shared config and merged by
     * buildHairDyeResult.
     */
    public static wi.f_2 buildHairDyeResultsFromPairs(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            EffectConfig config, List pairs) throws Exception {
        hi.d_2 matched = ji.h_2.n(pairs, h9_2.a());
        if (matched.d()) {
            Pair pair = (Pair) matched.c();
            VtoSetting first = (VtoSetting) pair.first;
            return wi.h_2.y((xh.a_2) pair.second).g(applyVtoSettingResult(ctrl, settingCtrl, 0, 0, first)).H();
        }
        int size = pairs.size();
        if (size <= 0) {
            return wi.e_2.y();
        }
        if (size == 1) {
            Pair pair = (Pair) pairs.get(0);
            VtoSetting first = (VtoSetting) pair.first;
            return wi.h_2.y((xh.a_2) pair.second).g(applyVtoSettingResult(ctrl, settingCtrl, 0, 0, first)).H();
        }
        return wi.e_2.K(buildHairDyeResult(ctrl, ji.c_2.q(pairs).v(i9_2.b(config)).t()));
    }

    /**
     * Intensity-only ids pass through unchanged. Others are looked up with Dg_2.m on c and d, and
     * b8_2 applies the answer to the id.
     */
    public static wi.j_2 mapEffectIdProduct(EffectId id) throws Exception {
        if (ApplyEffectUtility.a.contains(id.a.beautyMode)) {
            return wi.h_2.y(id);
        }
        return Dg_2.m(id.c, id.d).z(b8_2.a(id));
    }

    /**
     * Uses EYESHADOW when the group's mode is EYE_SHADOW and EYELINER otherwise. A set setting
     * becomes an id holding only the set guid and empty intensities.
     */
    public static ApplyResult buildEyeShadowLinerFromPair(Qi.a_2 group, ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            int transitionDuration, int transitionColor, Pair pair) throws Exception {
        PerfectEffect effect = group.Z() == BeautyMode.EYE_SHADOW ? PerfectEffect.EYESHADOW : PerfectEffect.EYELINER;
        return buildEyeShadowLinerResult(ctrl, settingCtrl,
                Oh.a_2.p(((VtoSetting) pair.first).a)
                ? EffectId.b(effect).d(((VtoSetting) pair.first).a).e(Collections.emptyList()).g()
                : toPaletteEffectId((VtoSetting) pair.first, (xh.a_2) pair.second), transitionDuration, transitionColor);
    }

    /**
     * Effect-id counterpart of buildResultsForSettingGroup. FACE_CONTOUR builds one result from
     * the collected group and receives clearOthers. EYE_SHADOW, EYE_LINES, BLUSH and LIP_STICK
     * pass 1L to U before mapping. PER_ITEM_MODES map every id. HAIR_DYE, EARRINGS and BACKGROUND
     * use the collected group. Everything else goes through a8_2.
     */
    public static wi.f_2 buildResultsForEffectIdGroup(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            boolean clearOthers, int transitionDuration, int transitionColor, Qi.a_2 group) throws Exception {
        if (group.Z() == BeautyMode.FACE_CONTOUR) {
            return group.X().z(S7_2.a(ctrl, settingCtrl, group, clearOthers)).H();
        }
        if (group.Z() != BeautyMode.EYE_SHADOW && group.Z() != BeautyMode.EYE_LINES) {
            if (group.Z() == BeautyMode.BLUSH) {
                return group.U(1L).L(U7_2.a(ctrl, settingCtrl, transitionDuration, transitionColor));
            }
            if (PER_ITEM_MODES.contains(group.Z())) {
                return group.L(V7_2.a(ctrl, settingCtrl, transitionDuration, transitionColor));
            }
            if (group.Z() == BeautyMode.HAIR_DYE) {
                return group.X().s(W7_2.a(ctrl, settingCtrl));
            }
            if (group.Z() == BeautyMode.EARRINGS) {
                return group.X().z(X7_2.a(ctrl, settingCtrl)).H();
            }
            if (group.Z() == BeautyMode.BACKGROUND) {
                return group.X().z(Y7_2.a(ctrl)).H();
            }
            if (group.Z() == BeautyMode.LIP_STICK) {
                return group.U(1L).L(Z7_2.a(ctrl, settingCtrl, transitionDuration, transitionColor));
            }
            return group.L(a8_2.a(ctrl, settingCtrl, transitionDuration, transitionColor));
        }
        return group.U(1L).L(T7_2.a(ctrl, settingCtrl, transitionDuration, transitionColor));
    }

    public static void onGetReshapeEffectIdsFailed(VtoApplier.ReshapeEffectIdCallback callback, Throwable e)
            throws Exception {
        if (e instanceof com.renvivel.perfectlib.internal.e_2) {
            Wg.q_2.d("MakeupCamInternal", "[getReshapeEffectIds] task canceled.", e);
            return;
        }
        Wg.q_2.f("MakeupCamInternal", "[getReshapeEffectIds] failed", e);
        callback.onFailure(e);
    }

    /**
     * Sets that Oh.a_2.p accepts by a pass through; other settings are looked up with Dg_2.m on b
     * and c and mapped by G8.
     */
    public static wi.j_2 mapVtoSettingProduct(VtoSetting setting) throws Exception {
        if (Oh.a_2.p(setting.a)) {
            return wi.h_2.y(setting);
        }
        return Dg_2.m(setting.b, setting.c).z(G8.a(setting));
    }

    public static ApplyResult identityResult(ApplyResult result) throws Exception {
        return result;
    }

    public static void onGetReshapeEffectIdsSucceeded(VtoApplier.ReshapeEffectIdCallback callback, List reshapeEffectIds)
            throws Exception {
        Wg.q_2.c("MakeupCamInternal", "[getReshapeEffectIds] complete");
        callback.onSuccess(reshapeEffectIds);
    }

    public static wi.j_2 singleOfTask(oi.c_2 task) throws Exception {
        return Vg.d_2.b(task, Lg.a_2.ANY);
    }

    /**
     * Merges against every mode in ApplyEffectCtrl.ALL_LIVE_EFFECTS, so with clearOthers every
     * live mode without a result is cleared in the same apply.
     */
    public static ApplyResult mergeLiveResults(MakeupCamInternal internal, boolean clearOthers, List results)
            throws Exception {
        return mergeResults(ApplyEffectCtrl.ALL_LIVE_EFFECTS, internal.makeupCam.getApplyEffectCtrl(), results, clearOthers);
    }

    /**
     * Settings are handled on Ti.a_2.b(). Each is turned into a pair through V8_2 and grouped
     * through W8_2, each group becomes results through X8_2 with the transitions and config, and
     * everything is collected into one list.
     */
    public static wi.h_2<List<ApplyResult>> buildVtoSettingResults(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            int transitionDuration, int transitionColor, List<VtoSetting> settings, EffectConfig config) {
        return wi.e_2.H(settings).T(Ti.a_2.b()).L(V8_2.a()).I(W8_2.a())
                .B(X8_2.a(ctrl, settingCtrl, transitionDuration, transitionColor, config)).X();
    }

    public static void onClearAllEffectsSucceeded(VtoApplier.ApplyCallback callback) throws Exception {
        Wg.q_2.c("MakeupCamInternal", "[clearAllEffects] success");
        callback.onSuccess(null);
    }

    /**
     * ApplyEffectUtility.e resolves mode, guids, colors and size intensity from the setting and
     * sku info. The effect comes from that mode and the item subtype of skuInfo.b().
     */
    public static ApplyResult buildSkuResult(VtoSetting setting, ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            int transitionDuration, int transitionColor, xh.a_2 skuInfo) throws Exception {
        ApplyEffectUtility.a_2 skuData = ApplyEffectUtility.e(setting, skuInfo);
        BeautyMode mode = skuData.a();
        String skuSetGuid = skuData.b();
        String skuGuid = skuData.h();
        String paletteGuid = skuData.c();
        String patternGuid = skuData.d();
        String skuItemGuid = skuData.e();
        String subPaletteGuid = skuData.f();
        List<hh.g_2> colors = skuData.g();
        return buildEffectResultFull(ctrl, settingCtrl, transitionDuration, transitionColor,
                PerfectEffect.of(mode, ItemSubType.f(mode, skuInfo.b())), skuSetGuid, skuGuid, paletteGuid, patternGuid,
                skuItemGuid, subPaletteGuid, colors, skuData.i());
    }

    /**
     * Makeup ids are grouped through X9_2 and built per group by Y9_2. Reshape ids are then built
     * through Z9_2 and follow the makeup results, all collected into one list.
     */
    public static wi.h_2<List<ApplyResult>> buildEffectIdResults(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            boolean clearOthers, Iterable<EffectId> effectIds, Iterable<ReshapeEffectId> reshapeEffectIds,
            int transitionDuration, int transitionColor) {
        return wi.e_2.H(effectIds).I(X9_2.a())
                .B(Y9_2.a(ctrl, settingCtrl, clearOthers, transitionDuration, transitionColor))
                .s(wi.e_2.H(reshapeEffectIds).L(Z9_2.a(ctrl))).X();
    }

    public static void onGetReshapeIntensitiesFailed(VtoApplier.ReshapeIntensitiesCallback callback, Throwable e)
            throws Exception {
        if (e instanceof com.renvivel.perfectlib.internal.e_2) {
            Wg.q_2.d("MakeupCamInternal", "[getReshapeIntensities] task canceled.", e);
            return;
        }
        Wg.q_2.f("MakeupCamInternal", "[getReshapeIntensities] failed", e);
        callback.onFailure(e);
    }

    public static void onApplyEffectIdsFailed(VtoApplier.ApplyCallback callback, Throwable e) throws Exception {
        if (e instanceof com.renvivel.perfectlib.internal.e_2) {
            Wg.q_2.d("MakeupCamInternal", "[applyEffectIds] task canceled.", e);
            return;
        }
        Wg.q_2.f("MakeupCamInternal", "[applyEffectIds] failed", e);
        callback.onFailure(e);
    }

    /**
     * The payload is id.b as an Integer, and the result carries no event entry, so reshapes are
     * reported through reportReshape instead.
     */
    public static ApplyResult buildReshapeResult(ApplyEffectCtrl ctrl, ReshapeEffectId id) throws Exception {
        BeautyMode beautyMode = id.a.beautyMode;
        return new ApplyResult(beautyMode, ctrl.builder(beautyMode).payload(Integer.valueOf(id.b)).build());
    }

    public static void onGetReshapeIntensitiesSucceeded(VtoApplier.ReshapeIntensitiesCallback callback, Map intensities)
            throws Exception {
        Wg.q_2.c("MakeupCamInternal", "[getReshapeIntensities] complete");
        callback.onSuccess(intensities);
    }

    public static boolean isSkuSetPair(Pair pair) {
        return Oh.a_2.p(((VtoSetting) pair.first).a);
    }

    public static ApplyResult buildDefaultEffectResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            int transitionDuration, int transitionColor, EffectId id) throws Exception {
        return buildSingleEffectResult(ctrl, settingCtrl, transitionDuration, transitionColor, id);
    }

    /**
     * ea_2 receives the modes, controllers, shade-id flag and task consumer. getEffectIds passes
     * ALL_LIVE_EFFECTS, PerfectLib.j.h and ba_2 built from the camera.
     */
    public static wi.h_2<List<EffectId>> createEffectIdsSingle(Set<BeautyMode> modes, LiveSettingCtrl settingCtrl,
            LiveMakeupCtrlInterface makeupCtrl, Bi.d_2<Runnable> taskConsumer, boolean shadeIdMode) {
        return wi.h_2.i(ea_2.a(modes, settingCtrl, makeupCtrl, shadeIdMode, taskConsumer));
    }

    public static void onLookDownloadedAndApplied(String lookGuid, VtoApplier.DownloadAndApplyCallback callback)
            throws Exception {
        Wg.q_2.c("MakeupCamInternal", "[downloadAndApplyLookInternal] Look applied. lookGuid=" + lookGuid);
        callback.onSuccess(null);
    }

    public static EffectId paletteEffectIdOf(Pair pair) throws Exception {
        return toPaletteEffectId((VtoSetting) pair.first, (xh.a_2) pair.second);
    }

    /**
     * Shared end point for building one item. It creates payload parameters from the guids and
     * transitions, adds mode-specific extras, and creates the payload. Face contour payloads get a
     * face contour configuration, while other modes get a configuration with pattern, palette,
     * colors, size intensity and sku guids. Invalid configurations throw. The result's mode and
     * event entry use the mode resolved for eyewear.
     */
    public static ApplyResult buildEffectResultFull(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            int transitionDuration, int transitionColor, PerfectEffect effect, String skuSetGuid, String skuGuid,
            String paletteGuid, String patternGuid, String skuItemGuid, String subPaletteGuid, List<hh.g_2> colors,
            int sizeIntensity) {
        BeautyMode beautyMode = effect.beautyMode;
        ApplyEffectCtrl.PayloadCreatorParameters.Builder builder = new ApplyEffectCtrl.PayloadCreatorParameters.Builder()
                .setBeautyMode(beautyMode).setSkuSetId(skuSetGuid).setSkuId(skuGuid).setSkuItemId(skuItemGuid)
                .setPaletteId(paletteGuid).setPatternId(patternGuid).setLookSpecifiedStyleGuid("")
                .setLipstickTransitionDurationInMS(transitionDuration).setLipstickTransitionColor(transitionColor);
        // EYE_BROW, FACE_CONTOUR, LIP_LINER, HAIR_DYE, SKIN_TONER and CONCEALER each have an
        // ApplyEffectUtility step that adds their parameters; other modes use only the common ones
        // set above.
        if (beautyMode == BeautyMode.EYE_BROW) {
            ApplyEffectUtility.q0(builder, patternGuid, paletteGuid);
        } else if (beautyMode == BeautyMode.FACE_CONTOUR) {
            ApplyEffectUtility.r0(builder, skuSetGuid, skuGuid, patternGuid, paletteGuid, subPaletteGuid, colors,
                    effect.itemSubType, false, Collections.emptyList(), settingCtrl);
        } else if (beautyMode == BeautyMode.LIP_LINER) {
            ApplyEffectUtility.Y0(builder, patternGuid, paletteGuid, subPaletteGuid, colors);
        } else if (beautyMode == BeautyMode.HAIR_DYE) {
            ApplyEffectUtility.s0(builder, skuSetGuid, patternGuid, paletteGuid, colors);
        } else if (beautyMode == BeautyMode.SKIN_TONER) {
            ApplyEffectUtility.t0(builder, colors);
        } else if (beautyMode == BeautyMode.REAL_3D_EYEWEAR) {
            // REAL_3D_EYEWEAR uses the pattern from the SKU row of skuItemGuid, or skuItemGuid
            // itself when no row is found, replacing the pattern set above.
            hi.d_2<xh.q_2> skuInfo = xh.s_2.g(YMKDatabase.b(), skuItemGuid);
            if (skuInfo.d()) {
                builder.setPatternId(skuInfo.c().n());
            } else {
                builder.setPatternId(skuItemGuid);
            }
        } else if (beautyMode == BeautyMode.CONCEALER) {
            ApplyEffectUtility.X0(builder, patternGuid, paletteGuid);
        }
        Object payload = com.renvivel.perfectlib.ph.template.B_2.f(builder.create());
        BeautyMode faceContour = BeautyMode.FACE_CONTOUR;
        ApplyEffectCtrl.ConfigurationBuilder configurationBuilder;
        // A FACE_CONTOUR mode whose payload is not a FaceContourPayload takes the generic branch
        // with colors and guids instead.
        if (beautyMode == faceContour && payload instanceof FaceContourPayload) {
            configurationBuilder = ctrl.builder(beautyMode).skuSetId(skuSetGuid).payload(payload);
            com.renvivel.perfectlib.ph.template.B_2.q(settingCtrl, faceContour, (FaceContourPayload) payload);
        } else {
            BeautyMode eyewearMode = BeautyMode.CUBE_EYEWEAR;
            // The eyewear mode follows the kind of payload that was created.
            if (beautyMode == eyewearMode || beautyMode == BeautyMode.REAL_3D_EYEWEAR) {
                hi.d_2 payloadMode;
                if (!(payload instanceof CubeEyewearPayload)) {
                    if (!(payload instanceof Real3DEyewearPayload)) {
                        payloadMode = hi.d_2.a();
                    } else {
                        eyewearMode = BeautyMode.REAL_3D_EYEWEAR;
                        payloadMode = hi.d_2.e(eyewearMode);
                    }
                } else {
                    payloadMode = hi.d_2.e(eyewearMode);
                }
                beautyMode = (BeautyMode) payloadMode.f(beautyMode);
            }
            // sizeIntensity is passed as given; buildSingleEffectResult limits it to 0..100 first,
            // while buildSkuResult passes skuData.i() directly.
            configurationBuilder = ctrl.builder(beautyMode).patternId(patternGuid).paletteId(paletteGuid).colors(colors)
                    .payload(payload).sizeIntensity(sizeIntensity).skuSetId(skuSetGuid).skuGuid(skuGuid)
                    .skuItemGuid(skuItemGuid);
            com.renvivel.perfectlib.ph.template.B_2.m(settingCtrl, beautyMode, configurationBuilder.getSetting(0));
        }
        ApplyEffectCtrl.Configuration configuration = configurationBuilder.build();
        if (!configuration.isValid()) {
            throw new IllegalStateException("configuration is not valid");
        }
        ApplyResult result = new ApplyResult(beautyMode, configuration);
        result.addEntry(new ApplyResult.EventEntry(effect.eventFeature, beautyMode, skuGuid));
        return result;
    }

    public static wi.j_2 reportGroupEvents(ApplyEventReporter reporter, LiveSettingCtrl settingCtrl, Qi.a_2 group)
            throws Exception {
        return group.X().m(r8.a(reporter, settingCtrl));
    }

    public static ApplyResult buildBlushEffectResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            int transitionDuration, int transitionColor, EffectId id) throws Exception {
        return buildBlushResult(ctrl, settingCtrl, id, transitionDuration, transitionColor);
    }

    public static ApplyResult buildFaceContourFromGroup(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl, Qi.a_2 group,
            List effectIds) throws Exception {
        return buildFaceContourResult(ctrl, settingCtrl, (BeautyMode) group.Z(), effectIds, false);
    }

    public static wi.j_2 reportResultsTransformer(ApplyEventReporter reporter, LiveSettingCtrl settingCtrl,
            wi.h_2 results) {
        return results.z(m8_2.a(reporter, settingCtrl));
    }

    public static void onLookDownloadFailed(String lookGuid, VtoApplier.DownloadAndApplyCallback callback, Throwable e)
            throws Exception {
        if (e instanceof com.renvivel.perfectlib.internal.e_2) {
            Wg.q_2.d("MakeupCamInternal", "[downloadAndApplyLookInternal] task canceled. lookGuid=" + lookGuid, e);
            return;
        }
        Wg.q_2.f("MakeupCamInternal", "[downloadAndApplyLookInternal] onFailure. lookGuid=" + lookGuid, e);
        callback.onFailure(e);
    }

    /**
     * Builds the earrings payload from the ids and hands it to B_2.o. The event entries are one
     * per distinct sku guid across both sides, in left-then-right order.
     */
    public static ApplyResult buildEarringsResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            List<EffectId> effectIds) {
        PerfectEffect effect = PerfectEffect.EARRINGS;
        EarringsPayload payload = createEarringsPayload(effectIds);
        com.renvivel.perfectlib.ph.template.B_2.o(settingCtrl, effect.beautyMode, payload);
        ApplyEffectCtrl.Configuration configuration = ctrl.builder(effect.beautyMode).payload(payload).build();
        if (!configuration.isValid()) {
            throw new IllegalStateException("configuration is not valid");
        }
        ApplyResult result = new ApplyResult(effect.beautyMode, configuration);
        // Example: left and right patterns that share sku S, plus one more with sku T, give
        // entries for S and T only.
        Collection reportedSkuGuids = new HashSet<>();
        for (EarringsPayload.Pattern pattern : ji.h_2.j(payload.patternsLeft, payload.patternsRight)) {
            if (!reportedSkuGuids.contains(pattern.skuGuid)) {
                reportedSkuGuids.add(pattern.skuGuid);
                result.addEntry(new ApplyResult.EventEntry(effect, pattern.skuGuid));
            }
        }
        return result;
    }

    public static ApplyResult buildFaceContourFromGroupWithIntensities(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            Qi.a_2 group, boolean clearOthers, List effectIds) throws Exception {
        return buildFaceContourResult(ctrl, settingCtrl, (BeautyMode) group.Z(), effectIds, clearOthers);
    }

    public static wi.j_2 applyCollectedSkus(MakeupCamInternal internal, int expectedApplyTaskSN, EffectConfig config,
            List settings) throws Exception {
        return internal.applySkusInternal(expectedApplyTaskSN, settings, config);
    }

    /**
     * The payload goes in at index 0, and the single event entry uses the payload's a().a as sku
     * guid.
     */
    public static ApplyResult buildBackgroundResult(ApplyEffectCtrl ctrl, List<EffectId> effectIds) {
        PerfectEffect effect = PerfectEffect.BACKGROUND;
        hh.a_2 payload = createBackgroundPayload(effectIds);
        ApplyEffectCtrl.Configuration configuration = ctrl.builder(effect.beautyMode).payload(0, payload).build();
        if (!configuration.isValid()) {
            throw new IllegalStateException("configuration is not valid");
        }
        ApplyResult result = new ApplyResult(effect.beautyMode, configuration);
        result.addEntry(new ApplyResult.EventEntry(effect, payload.a().a));
        return result;
    }

    /**
     * Passes transitions 0 and size intensity 0. id.d is used as both palette and sku item guid,
     * and id.e as both pattern and sub-palette guid, with the colors stored in id.l.
     */
    public static ApplyResult buildResultFromEffectId(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl, EffectId id) {
        PerfectEffect effect = id.a;
        String skuSetGuid = id.b;
        String skuGuid = id.c;
        String skuItemGuid = id.d;
        String subPaletteGuid = id.e;
        return buildEffectResultFull(ctrl, settingCtrl, 0, 0, effect, skuSetGuid, skuGuid, skuItemGuid, subPaletteGuid,
                skuItemGuid, subPaletteGuid, id.l, 0);
    }

    /**
     * Fails with e_2 when a newer request has changed the apply serial number, before anything
     * reaches the camera. After applying, t8 carries the original result forward.
     */
    public static wi.j_2 applyResult(MakeupCamInternal internal, int expectedApplyTaskSN, ApplyResult result)
            throws Exception {
        internal.checkApplyTaskSN(expectedApplyTaskSN);
        return Vg.d_2.b(internal.makeupCam.applyConfiguration(result.configuration), Lg.a_2.ANY).z(t8.a(result));
    }

    public static ApplyEffectCtrl.Configuration sameConfiguration(ApplyEffectCtrl.Configuration configuration)
            throws Exception {
        return configuration;
    }

    /**
     * Same three-way choice as buildBlushResult, but a look sku set is used for EYE_SHADOW or
     * EYE_LINES modes. The palette path passes id.d as both sku item and palette guid.
     */
    public static ApplyResult buildEyeShadowLinerResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl, EffectId id,
            int transitionDuration, int transitionColor) {
        if (Oh.a_2.p(id.b)) {
            if (!Oh.a_2.E(id.b)) {
                return buildEyeShadowLinerSkuSetResult(ctrl, settingCtrl, id.a, id.b, id.i);
            }
            Wg.q_2.c("MakeupCamInternal", id.b + " isLookSkuSet");
            PerfectEffect effect = id.a;
            BeautyMode beautyMode = effect.beautyMode;
            if (beautyMode == BeautyMode.EYE_SHADOW || beautyMode == BeautyMode.EYE_LINES) {
                return buildLookSkuSetResult(ctrl, settingCtrl, effect, id.b, transitionDuration, transitionColor);
            }
        }
        String paletteGuid = id.d;
        String subPaletteGuid = id.e;
        String patternGuid = id.f;
        // The EYE_SHADOW default intensity is used for eye liner ids too.
        List<hh.g_2> colors = ApplyEffectUtility.D(patternGuid, paletteGuid, subPaletteGuid, id.i,
                LiveSettingCtrl.getDefaultIntensity(BeautyMode.EYE_SHADOW));
        return buildEyeShadowLinerSkuResult(ctrl, settingCtrl, id.a, id.c, id.d, paletteGuid, subPaletteGuid, patternGuid,
                colors, id.i);
    }

    /**
     * Checks the apply serial number before starting. Building the look configuration runs on
     * BACKGROUND_EXECUTOR through createLookConfigurationTask, using the current transition
     * fields. Once built, the configuration is applied through L8_2 on the camera. The fun sticker
     * step runs alongside, and both are joined with M8_2.
     */
    public static wi.j_2 applyLookTransform(MakeupCamInternal internal, int expectedApplyTaskSN, String lookGuid,
            VtoApplier.FunStickerActionHintCallback callback, YMKPrimitiveData$Look look) throws Exception {
        internal.checkApplyTaskSN(expectedApplyTaskSN);
        Wg.q_2.c("MakeupCamInternal", "[applyLookTransform] Start apply. lookGuid=" + lookGuid);
        ListenableFuture configurationFuture = createLookConfigurationTask(internal.makeupCam.getApplyEffectCtrl(),
                internal.makeupCam.getLiveMakeupCtrl().getLiveSettingCtrl(), look, internal.lipstickTransitionDuration,
                internal.lipstickTransitionColor);
        com.renvivel.perfectlib.makeupcam.camera.MakeupCam camera = internal.makeupCam;
        oi.n_2 applyFunction = L8_2.a(camera);
        Lg.a_2 executor = Lg.a_2.ANY;
        ListenableFuture applyFuture = oi.b_2.j(configurationFuture, applyFunction, executor);
        // With the flag off, FunStickerTemplate.NULL is applied, so applying a look also removes
        // any sticker.
        FunStickerTemplate template = internal.lookFunStickerEnabled
                ? com.renvivel.perfectlib.ph.template.B_2.A(lookGuid) : FunStickerTemplate.NULL;
        return wi.h_2.J(Vg.d_2.b(applyFuture, executor), internal.applyFunSticker(template, callback), M8_2.b());
    }

    public static void onSkusDownloadFailed(List settings, VtoApplier.ApplyCallback callback, Throwable e)
            throws Exception {
        if (e instanceof com.renvivel.perfectlib.internal.e_2) {
            Wg.q_2.d("MakeupCamInternal", "[downloadAndApplySkusInternal] task canceled. vtoSettings=" + ji.h_2.m(settings),
                    e);
            return;
        }
        Wg.q_2.f("MakeupCamInternal", "[downloadAndApplySkusInternal] onFailure. vtoSettings=" + ji.h_2.m(settings), e);
        callback.onFailure(e);
    }

    /**
     * Builds an earrings payload from effect ids. n9_2, p9_2 and q9_2 give the wearing-style id,
     * left ids and right ids. Without a wearing-style id but with side ids, each side id is
     * validated and becomes a pattern with pierced position 0, and the payload has no style guid.
     * Otherwise the wearing-style id, or the first id, goes to getEarringsPayload, so an empty
     * list throws at get(0).
     */
    public static EarringsPayload createEarringsPayload(List<EffectId> effectIds) {
        hi.d_2 wearingStyleId = ji.c_2.q(effectIds).n(n9_2.a()).p();
        List leftIds = ji.c_2.q(effectIds).n(p9_2.a()).t();
        List rightIds = ji.c_2.q(effectIds).n(q9_2.a()).t();
        if (!wearingStyleId.d() && (!leftIds.isEmpty() || !rightIds.isEmpty())) {
            List leftPatterns = new ArrayList<>();
            List rightPatterns = new ArrayList<>();
            for (EffectId id : (List<EffectId>) leftIds) {
                validateEarringPattern(id.c, id.d, id.getPatternGuid());
                leftPatterns.add(new EarringsPayload.Pattern(id.c, id.d, id.getPatternGuid(), 0));
            }
            for (EffectId id : (List<EffectId>) rightIds) {
                validateEarringPattern(id.c, id.d, id.getPatternGuid());
                rightPatterns.add(new EarringsPayload.Pattern(id.c, id.d, id.getPatternGuid(), 0));
            }
            return new EarringsPayload(null, leftPatterns, rightPatterns);
        }
        EffectId id = (EffectId) (wearingStyleId.d() ? wearingStyleId.c() : effectIds.get(0));
        return getEarringsPayload(id.c, id.d, EffectId.d(id.getWearingStyleGuid()));
    }

    /**
     * Builds one item of a look used as a sku set. The mode must pass Mh.p_2.d. The look guid
     * comes from Oh.a_2.A on the set guid, and the look must exist. Its effects of this mode build
     * the configuration: lipstick uses the last such effect, blush and eye shadow or liner use
     * them all, and other modes throw. The payload at index 0 comes from the transition-aware
     * creator.
     */
    public static ApplyResult buildLookSkuSetResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl, PerfectEffect effect,
            String skuSetGuid, int transitionDuration, int transitionColor) {
        if (!Mh.p_2.d(effect.beautyMode)) {
            Wg.q_2.c("MakeupCamInternal", "Unsupported LookSkuSet Effect.");
            throw new IllegalStateException("Unsupported LookSkuSet Effect.");
        }
        BeautyMode beautyMode = effect.beautyMode;
        String lookGuid = Oh.a_2.A(skuSetGuid);
        Wg.q_2.c("MakeupCamInternal", "extracted LookGuid :" + lookGuid);
        hi.d_2<YMKPrimitiveData$Look> foundLook = ApplyEffectUtility.A1(lookGuid);
        if (!foundLook.d()) {
            Wg.q_2.c("MakeupCamInternal", "can't find look : " + lookGuid);
            throw new LookNotFoundException("Can't find look=" + lookGuid);
        }
        YMKPrimitiveData$Look look = foundLook.c();
        com.renvivel.perfectlib.ph.template.B_2.t(look, settingCtrl);
        ApplyEffectCtrl.PayloadCreatorParameters.Builder builder = new ApplyEffectCtrl.PayloadCreatorParameters.Builder();
        // g9_2 looks sku ids up in the same map buildLookConfiguration uses, and the cache is
        // built around Ea_2 for this controller.
        ApplyEffectCtrl.SkuIdGetter getter = g9_2.a(buildSkuIdMap(look));
        LoadingCache cache = ii.b_2.q().a(new Ea_2(ctrl));
        ApplyEffectCtrl.PayloadCreator creator = ga_2.a(transitionDuration, transitionColor);
        List lookEffects = new ArrayList<>();
        for (YMKPrimitiveData$Effect lookEffect : look.a()) {
            if (lookEffect.b() == beautyMode) {
                lookEffects.add(lookEffect);
            }
        }
        ApplyEffectCtrl.ConfigurationBuilder configurationBuilder;
        if (beautyMode == BeautyMode.LIP_STICK) {
            // The last lipstick effect of the look wins; a look with no lipstick effect throws
            // from get(-1).
            YMKPrimitiveData$Effect lastEffect = (YMKPrimitiveData$Effect) lookEffects.get(lookEffects.size() - 1);
            ApplyEffectCtrl.SkuIdGetter.Ids skuIds = getter.getSkuIds(lastEffect);
            configurationBuilder = ApplyEffectCtrl.getConfigurationBuilder(cache, look.g(), 0, look.b(), builder,
                    lastEffect, skuIds);
        } else if (beautyMode != BeautyMode.EYE_SHADOW && beautyMode != BeautyMode.EYE_LINES) {
            if (beautyMode != BeautyMode.BLUSH) {
                Wg.q_2.c("MakeupCamInternal", "Missing Configuration for LookSkuSet Effect.");
                throw new IllegalStateException("Missing Configuration for LookSkuSet Effect.");
            }
            configurationBuilder = ApplyEffectCtrl.getBlushConfigurationBuilder(settingCtrl, cache, 0, getter, lookGuid,
                    lookEffects, builder);
        } else {
            configurationBuilder = ApplyEffectCtrl.getEyeshadowLinerConfigurationBuilder(settingCtrl, cache, 0, getter,
                    lookGuid, lookEffects, builder);
        }
        configurationBuilder.payload(0, creator.getPayload(builder.create()));
        ApplyEffectCtrl.Configuration configuration = configurationBuilder.build();
        if (!configuration.isValid()) {
            Wg.q_2.c("MakeupCamInternal", "Configuration is not valid.");
            throw new IllegalStateException("Configuration is not valid.");
        }
        // No event entry is added here, unlike the plain sku builders.
        return new ApplyResult(beautyMode, configuration);
    }

    public static wi.j_2 applyLookTransformer(MakeupCamInternal internal, int expectedApplyTaskSN, String lookGuid,
            VtoApplier.FunStickerActionHintCallback callback, wi.h_2 look) {
        return look.q(I8_2.a(internal, expectedApplyTaskSN, lookGuid, callback)).A(Ti.a_2.b())
                .z(K8_2.a(internal, lookGuid));
    }

    /**
     * pair.second is transformed by applyVtoSettingResult for pair.first, giving the result for
     * one setting and its sku info.
     */
    public static wi.h_2<ApplyResult> applySkuInfoPair(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            int transitionDuration, int transitionColor, Pair<VtoSetting, xh.a_2> pair) {
        VtoSetting first = pair.first;
        return wi.h_2.y((xh.a_2) pair.second)
                .g(applyVtoSettingResult(ctrl, settingCtrl, transitionDuration, transitionColor, first));
    }

    /**
     * Eye shadow and liner counterpart of buildBlushSkuResult, with the same index fallback and
     * intensity rules. The one difference is that the all-colors case does not fill the first
     * color from the palette.
     */
    public static ApplyResult buildEyeShadowLinerSkuResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            PerfectEffect effect, String skuGuid, String skuItemGuid, String paletteGuid, String subPaletteGuid,
            String patternGuid, List<hh.g_2> colors, List<Integer> intensities) {
        BeautyMode beautyMode = effect.beautyMode;
        List<Integer> colorIndexes = ApplyEffectUtility.B(paletteGuid, subPaletteGuid);
        if (colorIndexes.isEmpty() || colors.isEmpty()) {
            throw new IllegalArgumentException("Invalid sub-palette GUID. paletteGuid=" + paletteGuid + ", subPaletteGuid="
                    + subPaletteGuid);
        }
        List appliedColors = new ArrayList<>();
        List settings = new ArrayList<>();
        if (colorIndexes.size() == 1 && colorIndexes.get(0).intValue() == -1) {
            for (int i = 0; i < colors.size(); i++) {
                appliedColors.add(new hh.g_2(colors.get(i)));
                settings.add(new EyeShadowLinerPayload.Setting(patternGuid, paletteGuid, subPaletteGuid, i, i, colors));
            }
        } else {
            for (int i = 0; i < colorIndexes.size(); i++) {
                int colorIndex = colorIndexes.get(i).intValue();
                if (colorIndex < 0 || colorIndex >= colors.size()) {
                    if (i < colors.size()) {
                        colorIndex = i;
                    } else {
                        colorIndex = 0;
                    }
                }
                appliedColors.add(new hh.g_2(colors.get(colorIndex)));
                settings.add(new EyeShadowLinerPayload.Setting(patternGuid, paletteGuid, subPaletteGuid, colorIndex, i,
                        colors));
            }
        }
        if (intensities != null) {
            TemplateWorkarounds.updateColors(appliedColors, intensities, LiveSettingCtrl.getDefaultIntensity(beautyMode));
        }
        Object payload = com.renvivel.perfectlib.ph.template.B_2.f(new ApplyEffectCtrl.PayloadCreatorParameters.Builder()
                .setBeautyMode(beautyMode).setSkuId(skuGuid).setSkuItemId(skuItemGuid).setPaletteId(paletteGuid)
                .setPatternId(patternGuid).setBeautyMode(beautyMode).setEyeShadowLinerSettings(settings).create());
        ApplyEffectCtrl.ConfigurationBuilder builder = ctrl.builder(beautyMode).patternId(patternGuid).paletteId(paletteGuid)
                .colors(appliedColors).payload(payload).skuGuid(skuGuid).skuItemGuid(skuItemGuid);
        com.renvivel.perfectlib.ph.template.B_2.m(settingCtrl, beautyMode, builder.getSetting(0));
        ApplyEffectCtrl.Configuration configuration = builder.build();
        if (!configuration.isValid()) {
            throw new IllegalStateException("configuration is not valid");
        }
        ApplyResult result = new ApplyResult(beautyMode, configuration);
        result.addEntry(new ApplyResult.EventEntry(effect, skuGuid));
        return result;
    }

    /**
     * Fails with e_2 when a newer download started. A group whose key (group.Z()) is true goes
     * through f8_2, which receives mappedSettings, is collected, and is handed to g8_2 on
     * downloadScheduler. Other groups go through h8_2 and then i8_2 on downloadScheduler, with the
     * AtomicReference carrying each setting between those two steps.
     */
    public static wi.j_2 downloadGroup(MakeupCamInternal internal, int expectedDownloadTaskSN, List mappedSettings,
            DownloadCacheStrategy strategy, com.renvivel.perfectlib.internal.a_2 task, boolean shadeIdSettings,
            com.renvivel.common.network.t_2 networkOption, Qi.a_2 group) throws Exception {
        internal.checkDownloadTaskSN(expectedDownloadTaskSN);
        // Sku sets are downloaded together, single SKUs one by one.
        if ((Boolean) group.Z()) {
            return group.L(f8_2.a(mappedSettings)).X().A(internal.downloadScheduler)
                    .z(g8_2.a(internal, expectedDownloadTaskSN, strategy, task));
        }
        // Holds only the most recent setting, so i8_2 pairs each sku info with whichever setting
        // h8_2 stored last.
        AtomicReference settingReference = new AtomicReference<>();
        return group.O(internal.downloadScheduler)
                .L(h8_2.a(internal, settingReference, expectedDownloadTaskSN, strategy, task, shadeIdSettings, networkOption))
                .L(i8_2.a(settingReference, shadeIdSettings, mappedSettings)).X();
    }

    public static void onClearEffectsSucceeded(VtoApplier.ApplyCallback callback) throws Exception {
        Wg.q_2.c("MakeupCamInternal", "[clearEffects] success");
        callback.onSuccess(null);
    }

    /**
     * Eye shadow and liner counterpart of buildBlushSkuSetResult. ApplyEffectUtility.w fills the
     * parameters and returns the sku guids, B_2.p receives the payload, and there is one event
     * entry per sku guid.
     */
    public static ApplyResult buildEyeShadowLinerSkuSetResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            PerfectEffect effect, String skuSetGuid, List<Integer> intensities) {
        BeautyMode beautyMode = effect.beautyMode;
        ApplyEffectCtrl.PayloadCreatorParameters.Builder builder = new ApplyEffectCtrl.PayloadCreatorParameters.Builder()
                .setBeautyMode(beautyMode).setPaletteId("N/A");
        List<String> skuGuids = ApplyEffectUtility.w(builder, skuSetGuid, intensities);
        Object payloadObject = com.renvivel.perfectlib.ph.template.B_2.f(builder.create());
        Objects.requireNonNull(payloadObject);
        EyeShadowLinerPayload payload = (EyeShadowLinerPayload) payloadObject;
        com.renvivel.perfectlib.ph.template.B_2.p(settingCtrl, beautyMode, payload);
        List colors = new ArrayList<>();
        for (EyeShadowLinerPayload.Setting setting : (List<EyeShadowLinerPayload.Setting>) (List) payload.getSettings()) {
            hh.g_2 color = (hh.g_2) setting.getColors().get(setting.getPaletteColorIndex());
            colors.add(new hh.g_2(color));
        }
        ApplyEffectCtrl.Configuration configuration = ctrl.builder(beautyMode).skuSetId(skuSetGuid).paletteId("N/A")
                .colors(colors).patternId("N/A").payload(payload).build();
        if (!configuration.isValid()) {
            throw new IllegalStateException("configuration is not valid");
        }
        ApplyResult result = new ApplyResult(beautyMode, configuration);
        for (String skuGuid : skuGuids) {
            result.addEntry(new ApplyResult.EventEntry(effect.eventFeature, beautyMode, skuGuid));
        }
        return result;
    }

    public static wi.j_2 applySkuList(MakeupCamInternal internal, int expectedApplyTaskSN, List settings,
            EffectConfig config) throws Exception {
        return internal.applySkusInternal(expectedApplyTaskSN, settings, config);
    }

    public static void onFindProductGuidsFailed(ji.e_2 settings, VtoApplier.ApplyCallback callback, Throwable e)
            throws Exception {
        Wg.q_2.f("MakeupCamInternal",
                "[downloadAndApplySkus] find product GUIDs failed. copiedVtoSettings=" + ji.h_2.m(settings), e);
        Jg.a_2.e(j8_2.a(callback, e));
    }

    public static void onClearAllEffectsFailed(VtoApplier.ApplyCallback callback, Throwable e) throws Exception {
        Wg.q_2.f("MakeupCamInternal", "[clearAllEffects] failed", e);
        callback.onFailure(e);
    }

    /**
     * Builds one face contour payload from several ids. Each id's parameters go through
     * ApplyEffectUtility.r0 with colors from ApplyEffectUtility.D at default intensity 50, and its
     * created payload has its serial number updated before it overrides values in the shared
     * builder. The final payload is handed to B_2.q under FACE_CONTOUR.
     */
    public static ApplyResult buildFaceContourResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl, BeautyMode mode,
            List<EffectId> effectIds, boolean clearOthers) {
        FaceContourPayload.Builder payloadBuilder = new FaceContourPayload.Builder();
        Collection<ApplyResult.EventEntry> entries = new ArrayList<>();
        for (EffectId id : effectIds) {
            String skuSetGuid = id.b;
            String skuGuid = id.c;
            String paletteGuid = id.d;
            String patternGuid = id.f;
            String subPaletteGuid = id.e;
            ApplyEffectCtrl.PayloadCreatorParameters.Builder parametersBuilder = new ApplyEffectCtrl.PayloadCreatorParameters.Builder()
                    .setBeautyMode(mode).setSkuSetId(skuSetGuid).setPaletteId(paletteGuid).setPatternId(patternGuid)
                    .setLookSpecifiedStyleGuid("");
            ApplyEffectUtility.r0(parametersBuilder, skuSetGuid, skuGuid, patternGuid, paletteGuid, subPaletteGuid,
                    ApplyEffectUtility.D(patternGuid, paletteGuid, subPaletteGuid, id.i, 50), id.a.itemSubType,
                    clearOthers, id.i, settingCtrl);
            Object payloadObject = com.renvivel.perfectlib.ph.template.B_2.f(parametersBuilder.create());
            if (payloadObject instanceof FaceContourPayload) {
                FaceContourPayload payload = (FaceContourPayload) payloadObject;
                payload.updateSerialNumber();
                payloadBuilder.overrideAvailableValue(payload);
            }
            // Each id's event entry captures the highlight and contour settings accumulated so
            // far, so the second id's entry can include the first id's item.
            List settings = new ArrayList<>();
            FaceContourPayload payload = payloadBuilder.create();
            FaceContourPayload.Setting highlightSetting = payload.getHighlightSetting();
            if (highlightSetting != null) {
                settings.add(highlightSetting);
            }
            FaceContourPayload.Setting contourSetting = payload.getContourSetting();
            if (contourSetting != null) {
                settings.add(contourSetting);
            }
            entries.add(new ApplyResult.EventEntry(id.a, skuGuid, settings));
        }
        // create() is called again after the loop, so the applied payload holds values from every
        // id.
        FaceContourPayload payload = payloadBuilder.create();
        ApplyEffectCtrl.ConfigurationBuilder configurationBuilder = ctrl.builder(mode).payload(payload);
        com.renvivel.perfectlib.ph.template.B_2.q(settingCtrl, BeautyMode.FACE_CONTOUR, payload);
        ApplyEffectCtrl.Configuration configuration = configurationBuilder.build();
        if (!configuration.isValid()) {
            throw new IllegalStateException("configuration is not valid");
        }
        ApplyResult result = new ApplyResult(mode, configuration);
        result.addAllEntries(entries);
        return result;
    }

    public static wi.j_2 applyMergedResultTransformer(MakeupCamInternal internal, int expectedApplyTaskSN,
            wi.h_2 result) {
        return result.q(s8.a(internal, expectedApplyTaskSN));
    }

    public static boolean isSkuSetEffectId(EffectId id) {
        return Oh.a_2.p(id.b);
    }

    /**
     * A null sku guid c throws NullPointerException before the background DAO query, which is
     * passed true.
     */
    public static boolean isBackgroundAvailable(EffectId id) {
        com.renvivel.perfectlib.ph.database.ymk.background.b_2 backgroundDao = com.renvivel.perfectlib.ph.database.ymk.background.b_2.d;
        SQLiteDatabase database = YMKDatabase.b();
        String skuGuid = id.c;
        Objects.requireNonNull(skuGuid);
        return backgroundDao.x(database, skuGuid, true);
    }

    public static ApplyResult buildEarringsEffectResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl, List effectIds)
            throws Exception {
        return buildEarringsResult(ctrl, settingCtrl, effectIds);
    }

    /**
     * Clears the reporter's look guid, builds an invalid configuration for every live mode,
     * applies them in one wrapper, and removes the fun sticker in parallel; d8_2 joins the two.
     */
    public static wi.j_2 clearAllEffectsInternal(MakeupCamInternal internal, VtoApplier.FunStickerActionHintCallback callback)
            throws Exception {
        internal.eventReporter.clearLookGuid();
        List configurations = new ArrayList<>();
        for (BeautyMode mode : (Set<BeautyMode>) (Set) ApplyEffectCtrl.ALL_LIVE_EFFECTS) {
            configurations.add(internal.makeupCam.getApplyEffectCtrl().buildInvalidConfiguration(mode));
        }
        return wi.h_2.J(Vg.d_2.b(internal.makeupCam.applyConfiguration(new ApplyEffectCtrl.ConfigurationWrapper(configurations)),
                Lg.a_2.ANY), internal.applyFunSticker(FunStickerTemplate.NULL, callback), d8_2.b());
    }

    public static boolean isNotFunSticker(PerfectEffect effect) {
        return effect != PerfectEffect.FUN_STICKER;
    }

    /**
     * The task starts at once on BACKGROUND_EXECUTOR, so look configurations are built one at a
     * time in request order.
     */
    public static ListenableFuture<ApplyEffectCtrl.Configuration> createLookConfigurationTask(ApplyEffectCtrl ctrl,
            LiveSettingCtrl settingCtrl, YMKPrimitiveData$Look look, int transitionDuration, int transitionColor) {
        oi.c_2 task = oi.c_2.a(V9_2.a(look, settingCtrl, ctrl, transitionDuration, transitionColor));
        BACKGROUND_EXECUTOR.execute(task);
        return task;
    }

    public static ApplyResult buildBackgroundEffectResult(ApplyEffectCtrl ctrl, List effectIds) throws Exception {
        return buildBackgroundResult(ctrl, effectIds);
    }

    public static wi.j_2 applyConfiguration(MakeupCamInternal internal, ApplyEffectCtrl.Configuration configuration)
            throws Exception {
        return Vg.d_2.b(internal.makeupCam.applyConfiguration(configuration), Lg.a_2.ANY);
    }

    /**
     * Reads the sku info for the setting synchronously through ApplyEffectUtility.i0, inside
     * whatever thread runs the pairing step.
     */
    public static Pair pairWithSkuInfo(VtoSetting setting) throws Exception {
        return new Pair<>(setting, ApplyEffectUtility.i0(setting));
    }

    public static ApplyResult buildEyeShadowLinerEffectResult(ApplyEffectCtrl ctrl, LiveSettingCtrl settingCtrl,
            int transitionDuration, int transitionColor, EffectId id) throws Exception {
        return buildEyeShadowLinerResult(ctrl, settingCtrl, id, transitionDuration, transitionColor);
    }

    /**
     * Merges results into one wrapper with mode UNDEFINED. Every event entry is kept. Only the
     * first configuration per mode in modes is used; later results for the same mode, or results
     * for modes outside the set, add entries but no configuration. Example: modes {LIP_STICK,
     * BLUSH, EYE_SHADOW}, results lipstick and blush, and clearOthers give a9_2's clear for
     * EYE_SHADOW followed by the lipstick and blush configurations.
     */
    public static ApplyResult mergeResults(Set<BeautyMode> modes, ApplyEffectCtrl ctrl, List<ApplyResult> results,
            boolean clearOthers) {
        Collection appliedConfigurations = new ArrayList<>();
        List configurations = new ArrayList<>();
        Collection<ApplyResult.EventEntry> entries = new ArrayList<>();
        Set remainingModes = EnumSet.copyOf(modes);
        for (ApplyResult result : results) {
            entries.addAll(result.entries);
            if (remainingModes.remove(result.beautyMode)) {
                appliedConfigurations.add(result.configuration);
            }
        }
        // Modes without a result are cleared when the other effects are not kept.
        if (clearOthers) {
            configurations.addAll(ji.b_2.f(remainingModes, a9_2.b(ctrl)));
        }
        // Clear configurations are added before the applied ones, so within the wrapper clears
        // come first.
        configurations.addAll(appliedConfigurations);
        ApplyEffectCtrl.ConfigurationWrapper wrapper = new ApplyEffectCtrl.ConfigurationWrapper(configurations);
        ApplyResult merged = new ApplyResult(BeautyMode.UNDEFINED, wrapper);
        merged.addAllEntries(entries);
        return merged;
    }

    public static wi.j_2 applyConfigurationWrapper(MakeupCamInternal internal, ApplyEffectCtrl.ConfigurationWrapper wrapper)
            throws Exception {
        return Vg.d_2.b(internal.makeupCam.applyConfiguration(wrapper), Lg.a_2.ANY);
    }

    public static EffectId earringsEffectIdOf(Pair pair) throws Exception {
        VtoSetting first = (VtoSetting) pair.first;
        return EffectId.b(PerfectEffect.of(BeautyMode.EARRINGS, ItemSubType.NONE)).i(first.b).l(first.c).n(first.e)
                .t(first.f).c(first.g).g();
    }

    /**
     * The mode comes from ph.template.a_2.e applied to the sku info's i().
     */
    public static BeautyMode beautyModeOfPair(Pair pair) throws Exception {
        return com.renvivel.perfectlib.ph.template.a_2.e(((xh.a_2) pair.second).i());
    }

    /**
     * Example: a look download started with SN 5 while a SKU download has since raised the counter
     * to 6; the first chain's next check sees 6 != 5 and throws e_2.
     */
    public final void checkDownloadTaskSN(int expectedDownloadTaskSN) {
        int current = downloadTaskSN.get();
        if (current != expectedDownloadTaskSN) {
            throw new com.renvivel.perfectlib.internal.e_2("currentDownloadTaskSN(" + current
                    + ") != expectedDownloadTaskSN(" + expectedDownloadTaskSN + ")");
        }
    }

    /**
     * A negative duration is rejected with "durationInMS can't less than 0". The values are stored
     * without touching requests already built from the old values.
     */
    public final void setLipstickTransition(int durationInMS, int color) {
        Lg.e_2.a();
        perfectMakeupCam.assertNotReleased();
        hi.e_2.n(durationInMS >= 0, "durationInMS can't less than 0");
        Wg.q_2.c("MakeupCamInternal", "setLipstickTransition");
        this.lipstickTransitionDuration = durationInMS;
        this.lipstickTransitionColor = color;
    }

    /**
     * Groups the settings through A9_2 and downloads each group through B9_2, filling
     * mappedSettings as downloads finish. Then, on applyScheduler, C9_2 applies the mapped
     * settings with the expected apply serial number, and results reach the callback through D9_2
     * and E9_2. The disposable joins the camera's taskDisposables.
     */
    public final void startDownloadAndApply(int expectedDownloadTaskSN, int expectedApplyTaskSN, List<VtoSetting> settings,
            EffectConfig config, DownloadCacheStrategy strategy, VtoApplier.ApplyCallback callback,
            com.renvivel.perfectlib.internal.a_2 task, boolean shadeIdSettings,
            com.renvivel.common.network.t_2 networkOption) {
        Wg.q_2.c("MakeupCamInternal", "[downloadAndApplySkusInternal] Start download. vtoSettings=" + ji.h_2.m(settings));
        ArrayList mappedSettings = new ArrayList<>();
        zi.b_2 disposable = wi.e_2.H(settings).I(A9_2.a())
                .E(B9_2.a(this, expectedDownloadTaskSN, mappedSettings, strategy, task, shadeIdSettings, networkOption)).X()
                .A(applyScheduler).q(C9_2.a(this, expectedApplyTaskSN, mappedSettings, config)).A(yi.a_2.a())
                .D(D9_2.a(callback), E9_2.a(settings, callback));
        perfectMakeupCam.taskDisposables.b(disposable);
    }

    /**
     * Same rule as checkDownloadTaskSN, for the apply counter.
     */
    public final void checkApplyTaskSN(int expectedApplyTaskSN) {
        int current = applyTaskSN.get();
        if (current != expectedApplyTaskSN) {
            throw new com.renvivel.perfectlib.internal.e_2("currentApplyTaskSN(" + current + ") != expectedApplyTaskSN("
                    + expectedApplyTaskSN + ")");
        }
    }

    /**
     * Clears one effect through clearEffectsForList.
     */
    public final void clearEffect(PerfectEffect effect, VtoApplier.ApplyCallback callback,
            VtoApplier.FunStickerActionHintCallback funStickerCallback) {
        clearEffectsForList(Collections.singletonList(effect), callback, funStickerCallback);
    }

    /**
     * The clear runs through N9_2 on Ti.a_2.b(), and the callback is reached through O9_2 or P9_2.
     * The apply serial number is not changed.
     */
    public final void clearAllEffects(VtoApplier.ApplyCallback callback,
            VtoApplier.FunStickerActionHintCallback funStickerCallback) {
        Lg.e_2.a();
        perfectMakeupCam.assertNotReleased();
        Objects.requireNonNull(callback, "callback can't be null");
        Wg.q_2.c("MakeupCamInternal", "clearAllEffects");
        zi.b_2 disposable = wi.h_2.i(N9_2.a(this, funStickerCallback)).E(Ti.a_2.b()).A(yi.a_2.a())
                .D(O9_2.a(callback), P9_2.a(callback));
        perfectMakeupCam.taskDisposables.b(disposable);
    }

    /**
     * Collects effect ids for every live mode, in shade-id form when PerfectLib.j.h is set. ba_2
     * from the camera decides where the task runs, and the callback is reached through ca_2 or
     * da_2.
     */
    public final void getEffectIds(VtoApplier.EffectIdCallback callback) {
        Lg.e_2.a();
        perfectMakeupCam.assertNotReleased();
        Objects.requireNonNull(callback, "effectIdCallback can't be null");
        Set modes = ApplyEffectCtrl.ALL_LIVE_EFFECTS;
        LiveSettingCtrl settingCtrl = this.liveSettingCtrl;
        LiveMakeupCtrl liveMakeupCtrl = makeupCam.getLiveMakeupCtrl();
        com.renvivel.perfectlib.makeupcam.camera.MakeupCam camera = makeupCam;
        zi.b_2 disposable = createEffectIdsSingle(modes, settingCtrl, liveMakeupCtrl, ba_2.a(camera), PerfectLib.j.h)
                .E(Ti.a_2.b()).A(yi.a_2.a()).D(ca_2.a(callback), da_2.a(callback));
        perfectMakeupCam.taskDisposables.b(disposable);
    }

    /**
     * xa_2 builds the reshape configuration on applyScheduler and ya_2 applies it. za_2 reports
     * each reshape and signals success, and Aa_2 handles failure. The apply serial number is
     * neither raised nor checked.
     */
    public final void setReshapeIntensities(Map<ReshapeEffect, Integer> intensities, VtoApplier.ApplyCallback callback) {
        Lg.e_2.a();
        perfectMakeupCam.assertNotReleased();
        Objects.requireNonNull(intensities, "intensities can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        Wg.q_2.c("MakeupCamInternal", "[setReshapeIntensities] start");
        zi.b_2 disposable = wi.h_2.u(xa_2.a(this, intensities)).E(applyScheduler).q(ya_2.a(this)).A(yi.a_2.a())
                .D(za_2.a(this, intensities, callback), Aa_2.a(callback));
        perfectMakeupCam.taskDisposables.b(disposable);
    }

    /**
     * The intensity map is built on the GL thread, and the callback is reached on yi.a_2.a().
     */
    public final void getIntensities(VtoApplier.IntensitiesCallback callback) {
        Lg.e_2.a();
        perfectMakeupCam.assertNotReleased();
        Objects.requireNonNull(callback, "intensitiesCallback can't be null");
        Wg.q_2.c("MakeupCamInternal", "[getIntensities] start");
        oi.c_2 task = createIntensitiesTask(makeupCam.getLiveMakeupCtrl(), liveSettingCtrl);
        makeupCam.runOnGLThread(task);
        zi.b_2 disposable = Vg.d_2.b(task, Lg.a_2.ANY).A(yi.a_2.a()).D(Ba_2.a(callback), H7_2.a(callback));
        perfectMakeupCam.taskDisposables.b(disposable);
    }

    /**
     * Raises both serial numbers, so earlier downloads and applies stop at their next check. It
     * cancels the previous request's task and installs a new one. The look is downloaded on
     * downloadScheduler and applied through K9_2 on applyScheduler. The task is returned so the
     * caller can cancel it.
     */
    public final Cancelable downloadAndApplyLook(String lookGuid, DownloadCacheStrategy strategy,
            VtoApplier.DownloadAndApplyCallback callback, VtoApplier.FunStickerActionHintCallback funStickerCallback) {
        Lg.e_2.a();
        perfectMakeupCam.assertNotReleased();
        Objects.requireNonNull(lookGuid, "lookGuid can't be null");
        Objects.requireNonNull(strategy, "cacheStrategy can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        Wg.q_2.c("MakeupCamInternal", "downloadAndApplyLook::lookGuid=" + lookGuid);
        Wg.q_2.c("MakeupCamInternal", "[downloadAndApplyLookInternal] Start checking. lookGuid=" + lookGuid);
        int expectedDownloadTaskSN = downloadTaskSN.incrementAndGet();
        int expectedApplyTaskSN = applyTaskSN.incrementAndGet();
        // Cancels only after the counters have moved, so a chain of the old request fails at its
        // next check even if cancel has not reached it yet.
        currentTask.cancel();
        com.renvivel.perfectlib.internal.a_2 task = new com.renvivel.perfectlib.internal.a_2("downloadAndApplyLook");
        currentTask = task;
        LookHandler.t(task);
        zi.b_2 disposable = wi.h_2.u(y8.a(this, expectedDownloadTaskSN, lookGuid, strategy, callback, task))
                .E(downloadScheduler).A(applyScheduler)
                .g(K9_2.b(this, expectedApplyTaskSN, lookGuid, funStickerCallback)).A(yi.a_2.a())
                .D(J8_2.a(lookGuid, callback), N8_2.a(lookGuid, callback));
        perfectMakeupCam.taskDisposables.b(disposable);
        return task;
    }

    /**
     * Downloads and applies SKUs given as VtoSetting objects. An empty list succeeds at once
     * through Jg.a_2.e and returns a_2.e without touching the counters or the current task.
     * Otherwise the settings are copied, both counters raised, the old task cancelled, and the
     * settings mapped to products, either with shade ids when PerfectLib.j.h is set or through
     * ApplyEffectUtility.W. The mapping's disposable goes to the returned task rather than
     * taskDisposables.
     */
    public final Cancelable downloadAndApplySkus(List<VtoSetting> settings, EffectConfig config,
            DownloadCacheStrategy strategy, VtoApplier.ApplyCallback callback,
            com.renvivel.common.network.t_2 networkOption) {
        Lg.e_2.a();
        perfectMakeupCam.assertNotReleased();
        Objects.requireNonNull(settings, "vtoSettings can't be null");
        Objects.requireNonNull(config, "effectConfig can't be null");
        Objects.requireNonNull(strategy, "cacheStrategy can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        if (settings.isEmpty()) {
            Jg.a_2.e(t9_2.a(callback));
            return com.renvivel.perfectlib.internal.a_2.e;
        }
        com.renvivel.common.network.t_2 resolvedNetworkOption = ApplyEffectUtility.d(networkOption);
        ji.e_2 copiedSettings = ji.e_2.x(settings);
        Wg.q_2.c("MakeupCamInternal", "[downloadAndApplySkus] copiedVtoSettings=" + ji.h_2.m(copiedSettings));
        int expectedDownloadTaskSN = downloadTaskSN.incrementAndGet();
        int expectedApplyTaskSN = applyTaskSN.incrementAndGet();
        this.currentTask.cancel();
        com.renvivel.perfectlib.internal.a_2 task = new com.renvivel.perfectlib.internal.a_2("downloadAndApplySkus");
        this.currentTask = task;
        SkuHandler.L0(task);
        wi.h_2 mapping;
        Bi.d_2 onMapped;
        Bi.d_2 onError;
        if (PerfectLib.j.h) {
            ArrayList shadeIdSettings = new ArrayList<>();
            mapping = wi.e_2.H(copiedSettings).T(Ti.a_2.b()).E(u9_2.a(shadeIdSettings)).X();
            onMapped = v9_2.a(this, shadeIdSettings, expectedDownloadTaskSN, expectedApplyTaskSN, config, strategy, callback,
                    task, resolvedNetworkOption);
            onError = w9_2.a(copiedSettings, callback);
        } else {
            mapping = ApplyEffectUtility.W(copiedSettings, true);
            onMapped = x9_2.a(this, expectedDownloadTaskSN, expectedApplyTaskSN, config, strategy, callback, task,
                    resolvedNetworkOption);
            onError = y9_2.a(copiedSettings, callback);
        }
        // The subscription is given to the task, so cancelling the returned Cancelable can reach
        // the mapping step too.
        task.c(Collections.singletonList(mapping.D(onMapped, onError)));
        return task;
    }

    /**
     * Product ids for all live modes are built from the pair from createProductIdTask, queued
     * through ka_2, and the callback is reached through la_2 or ma_2.
     */
    public final void getProductIds(VtoApplier.ProductIdCallback callback) {
        Lg.e_2.a();
        perfectMakeupCam.assertNotReleased();
        Objects.requireNonNull(callback, "productIdCallback can't be null");
        Pair pair = createProductIdTask(ApplyEffectCtrl.ALL_LIVE_EFFECTS, liveSettingCtrl, PerfectLib.j.h);
        zi.b_2 disposable = wi.h_2.i(ka_2.a(this, (Runnable) pair.first, (ListenableFuture) pair.second))
                .A(yi.a_2.a())
                .D(la_2.a(callback), ma_2.a(callback));
        perfectMakeupCam.taskDisposables.b(disposable);
    }

    /**
     * Splits out fun sticker ids and builds results for the makeup and reshape ids, which Z8_2
     * applies with clearOthers and the serial number. When there is a fun sticker id, the first
     * one's template is applied. With none and clearOthers false, the sticker is left untouched;
     * with none and clearOthers true, NULL is applied to remove it. W9_2 joins both parts.
     */
    public final wi.a_2 applyEffectIdsInternal(int expectedApplyTaskSN, boolean clearOthers, Iterable<EffectId> effectIds,
            Iterable<ReshapeEffectId> reshapeEffectIds, int transitionDuration, int transitionColor,
            VtoApplier.FunStickerActionHintCallback callback) {
        Collection<EffectId> makeupIds = new ArrayList<>();
        List funStickerIds = new ArrayList<>();
        for (EffectId id : effectIds) {
            if (id.a != PerfectEffect.FUN_STICKER) {
                makeupIds.add(id);
                continue;
            }
            funStickerIds.add(id);
        }
        wi.h_2 makeupApply = buildEffectIdResults(makeupCam.getApplyEffectCtrl(), liveSettingCtrl, clearOthers, makeupIds,
                reshapeEffectIds, transitionDuration, transitionColor)
                .g(Z8_2.b(this, clearOthers, expectedApplyTaskSN));
        FunStickerTemplate template;
        wi.h_2 funStickerApply;
        if (!funStickerIds.isEmpty()) {
            // Only the first fun sticker id is used; any further ones in the list are ignored.
            template = com.renvivel.perfectlib.ph.template.B_2.c(((EffectId) funStickerIds.get(0)).g, true);
            funStickerApply = applyFunSticker(template, callback);
        } else if (!clearOthers) {
            funStickerApply = wi.h_2.y(FunStickerTemplate.NULL);
        } else {
            template = FunStickerTemplate.NULL;
            funStickerApply = applyFunSticker(template, callback);
        }
        return wi.h_2.J(makeupApply, funStickerApply, W9_2.b()).x();
    }

    /**
     * Reshape ids are computed on the GL thread, then delivered through ha_2 or ia_2 on
     * yi.a_2.a().
     */
    public final void getReshapeEffectIds(VtoApplier.ReshapeEffectIdCallback callback) {
        Lg.e_2.a();
        perfectMakeupCam.assertNotReleased();
        Objects.requireNonNull(callback, "reshapeEffectIdCallback can't be null");
        Wg.q_2.c("MakeupCamInternal", "[getReshapeEffectIds] start");
        oi.c_2 task = oi.c_2.a(ja_2.a(liveSettingCtrl));
        makeupCam.runOnGLThread(task);
        zi.b_2 disposable = wi.h_2.i(fa_2.a(task)).A(yi.a_2.a()).D(ha_2.a(callback), ia_2.a(callback));
        perfectMakeupCam.taskDisposables.b(disposable);
    }

    /**
     * Reads the transition fields when this is called, so a change made after the request but
     * before this step is picked up.
     */
    public final wi.h_2<ApplyEffectCtrl.Configuration> applySkusInternal(int expectedApplyTaskSN, List<VtoSetting> settings,
            EffectConfig config) {
        return buildVtoSettingResults(makeupCam.getApplyEffectCtrl(), liveSettingCtrl, lipstickTransitionDuration,
                lipstickTransitionColor, settings, config).g(Z8_2.b(this, false, expectedApplyTaskSN));
    }

    /**
     * The intensity map is built from J7_2 on the GL thread and delivered through L7_2 or M7_2.
     */
    public final void getReshapeIntensities(VtoApplier.ReshapeIntensitiesCallback callback) {
        Lg.e_2.a();
        perfectMakeupCam.assertNotReleased();
        Objects.requireNonNull(callback, "reshapeIntensitiesCallback can't be null");
        Wg.q_2.c("MakeupCamInternal", "[getReshapeIntensities] start");
        oi.c_2 task = oi.c_2.a(J7_2.a(this));
        makeupCam.runOnGLThread(task);
        zi.b_2 disposable = wi.h_2.i(K7_2.a(task)).A(yi.a_2.a()).D(L7_2.a(callback), M7_2.a(callback));
        perfectMakeupCam.taskDisposables.b(disposable);
    }

    /**
     * Sets the template on the live makeup controller and returns that result. The action hints,
     * derived through ra_2, Ca_2, R7_2 and c8_2 on yi.a_2.a(), are subscribed with n8_2 for the
     * hint callback. Returning applied lets the caller join sticker and makeup work.
     */
    public final wi.h_2<FunStickerTemplate> applyFunSticker(FunStickerTemplate template,
            VtoApplier.FunStickerActionHintCallback callback) {
        wi.h_2 applied = Vg.d_2.b(makeupCam.getLiveMakeupCtrl().setFunSticker(template), Lg.a_2.ANY);
        wi.h_2 actionHints = applied.t(ra_2.a()).L(Ca_2.a()).z(R7_2.a()).L(c8_2.a()).X().A(yi.a_2.a());
        actionHints.b(Vg.c_2.a(n8_2.a(callback)));
        return applied;
    }

    /**
     * Applies an already stored look. Only the apply counter is raised, so a running download is
     * neither cancelled nor made stale here. Lookup on Ti.a_2.b() fails with LookNotFoundException
     * for an unknown guid, and the apply runs on applyScheduler.
     */
    public final void applyLookGuid(String lookGuid, VtoApplier.DownloadAndApplyCallback callback,
            VtoApplier.FunStickerActionHintCallback funStickerCallback) {
        Lg.e_2.a();
        perfectMakeupCam.assertNotReleased();
        Objects.requireNonNull(lookGuid, "lookGuid can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        Wg.q_2.c("MakeupCamInternal", "applyLookGuid::lookGuid=" + lookGuid);
        Wg.q_2.c("MakeupCamInternal", "[applyLookByGuid] Start apply. lookGuid=" + lookGuid);
        int expectedApplyTaskSN = applyTaskSN.incrementAndGet();
        zi.b_2 disposable = wi.h_2.u(d9_2.a(lookGuid)).E(Ti.a_2.b()).A(applyScheduler)
                .g(K9_2.b(this, expectedApplyTaskSN, lookGuid, funStickerCallback)).A(yi.a_2.a())
                .D(o9_2.a(lookGuid, callback), z9_2.a(lookGuid, callback));
        perfectMakeupCam.taskDisposables.b(disposable);
    }

    /**
     * An empty list succeeds at once through O8_2 without raising the counter. Otherwise the
     * settings are copied and mapped, by P8_2 when PerfectLib.j.h is set or by
     * ApplyEffectUtility.W without download, then applied through Q8_2 or R8_2 with the new apply
     * serial number.
     */
    public final void applySkus(List<VtoSetting> settings, EffectConfig config, VtoApplier.ApplyCallback callback) {
        Lg.e_2.a();
        perfectMakeupCam.assertNotReleased();
        Objects.requireNonNull(settings, "vtoSettings can't be null");
        Objects.requireNonNull(config, "effectConfig can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        if (settings.isEmpty()) {
            Jg.a_2.e(O8_2.a(callback));
            return;
        }
        ji.e_2 copiedSettings = ji.e_2.x(settings);
        Wg.q_2.c("MakeupCamInternal", "[applySkus] copiedVtoSettings=" + ji.h_2.m(copiedSettings));
        int expectedApplyTaskSN = applyTaskSN.incrementAndGet();
        wi.h_2 mapping;
        Function applyFunction;
        if (PerfectLib.j.h) {
            mapping = wi.e_2.H(copiedSettings).T(Ti.a_2.b()).E(P8_2.a()).X();
            applyFunction = Q8_2.a(this, expectedApplyTaskSN, config);
        } else {
            mapping = ApplyEffectUtility.W(copiedSettings, false);
            applyFunction = R8_2.a(this, expectedApplyTaskSN, config);
        }
        zi.b_2 disposable = mapping.q(applyFunction).A(yi.a_2.a()).D(T8_2.a(callback), U8_2.a(callback));
        perfectMakeupCam.taskDisposables.b(disposable);
    }

    /**
     * An empty list reports success at once. Otherwise G9_2 filters the list into makeupEffects,
     * and H9_2 receives whether any remain and whether FUN_STICKER was listed, which
     * clearEffectsAndFunSticker needs, since both false throws AssertionError.
     */
    public final void clearEffectsForList(List<PerfectEffect> effects, VtoApplier.ApplyCallback callback,
            VtoApplier.FunStickerActionHintCallback funStickerCallback) {
        Lg.e_2.a();
        perfectMakeupCam.assertNotReleased();
        Objects.requireNonNull(effects, "perfectEffects can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        Wg.q_2.c("MakeupCamInternal", "[clearEffects] perfectEffects=" + effects);
        if (effects.isEmpty()) {
            Wg.q_2.c("MakeupCamInternal", "[clearEffects] nothing can be cleared");
            Jg.a_2.e(F9_2.a(callback));
            return;
        }
        List makeupEffects = ji.c_2.q(effects).n(G9_2.a()).t();
        zi.b_2 disposable = wi.h_2.i(H9_2.a(this, !makeupEffects.isEmpty(), effects.contains(PerfectEffect.FUN_STICKER),
                makeupEffects, funStickerCallback))
                .E(Ti.a_2.b()).A(yi.a_2.a()).D(I9_2.a(callback), J9_2.a(callback));
        perfectMakeupCam.taskDisposables.b(disposable);
    }

    /**
     * The transition values are captured now, so later setLipstickTransition calls do not change
     * this request. In shade-id mode each id is mapped through Q9_2 on Ti.a_2.b() before R9_2
     * applies; otherwise S9_2 applies the ids as given.
     */
    public final void applyEffectIds(List<EffectId> effectIds, List<ReshapeEffectId> reshapeEffectIds, boolean clearOthers,
            VtoApplier.ApplyCallback callback, VtoApplier.FunStickerActionHintCallback funStickerCallback) {
        Lg.e_2.a();
        perfectMakeupCam.assertNotReleased();
        Objects.requireNonNull(effectIds, "effectIds can't be null");
        Objects.requireNonNull(reshapeEffectIds, "reshapeEffectIds can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        Wg.q_2.c("MakeupCamInternal", "[applyEffectIds] start");
        Wg.q_2.c("MakeupCamInternal", "effectIds = " + effectIds);
        int expectedApplyTaskSN = applyTaskSN.incrementAndGet();
        int transitionDuration = this.lipstickTransitionDuration;
        int transitionColor = this.lipstickTransitionColor;
        zi.b_2 disposable = (PerfectLib.j.h
                ? wi.e_2.H(effectIds).T(Ti.a_2.b()).E(Q9_2.a()).X()
                .r(R9_2.a(this, expectedApplyTaskSN, clearOthers, reshapeEffectIds, transitionDuration, transitionColor,
                        funStickerCallback))
                : wi.a_2.m(S9_2.a(this, expectedApplyTaskSN, clearOthers, effectIds, reshapeEffectIds, transitionDuration,
                        transitionColor, funStickerCallback)).x(Ti.a_2.b())).u(yi.a_2.a())
                .w(T9_2.a(callback), U9_2.a(callback));
        perfectMakeupCam.taskDisposables.b(disposable);
    }

    /**
     * qa_2 builds the configuration builders on the GL thread. The chain then continues on
     * Ti.a_2.b() through ta_2 and ua_2, and delivers to the callback through va_2 or wa_2.
     */
    public final void setIntensities(Map<PerfectEffect, int[]> intensities, VtoApplier.ApplyCallback callback) {
        Lg.e_2.a();
        perfectMakeupCam.assertNotReleased();
        Objects.requireNonNull(intensities, "intensities can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        Wg.q_2.c("MakeupCamInternal", "setIntensities::intensities=" + intensities);
        oi.c_2 task = oi.c_2.a(qa_2.a(this, intensities));
        makeupCam.runOnGLThread(task);
        zi.b_2 disposable = wi.h_2.i(sa_2.a(task)).A(Ti.a_2.b()).z(ta_2.a()).q(ua_2.a(this)).A(yi.a_2.a())
                .D(va_2.a(callback), wa_2.a(callback));
        perfectMakeupCam.taskDisposables.b(disposable);
    }

    /**
     * Sends usage events for applied items, looks and reshapes. The volatile lookGuid is written
     * by reportLook and clearLookGuid and read by reportEntry, which can run on other threads.
     */
    public static final class ApplyEventReporter {
        public volatile String lookGuid;
        /**
         * Last report time per reshape effect, created on first use by reportReshape; it is a
         * plain HashMap.
         */
        public Map<ReshapeEffect, Date> reshapeReportTimes;

        public final void clearLookGuid() {
            lookGuid = null;
        }

        /**
         * Builds one event for an entry, tagged with the current look guid. Face contour entries
         * add an item per stored setting; every other mode adds one item from the Rh.a_2 call for
         * that mode. The event also records whether the controller holds a sku set id for the
         * mode, then is sent.
         */
        public final void reportEntry(ApplyResult.EventEntry entry, LiveSettingCtrl settingCtrl) {
            mh.c_2 event = new mh.b_2(entry.eventFeature, mh.b_2.a_2.LIVE_CAM);
            event.s(lookGuid);
            List<Ch.a_2.l_2> items = new ArrayList<>();
            BeautyMode beautyMode = entry.beautyMode;
            Ch.a_2.l_2 item;
            if (beautyMode == BeautyMode.FACE_CONTOUR) {
                for (FaceContourPayload.Setting setting : entry.faceContourSettings) {
                    items.add(Rh.a_2.d(settingCtrl, setting));
                }
                // Only the face contour item with the larger value is reported.
                if (items.size() > 1) {
                    Ch.a_2.i_2 firstItem = (Ch.a_2.i_2) items.get(0);
                    item = firstItem;
                    Ch.a_2.i_2 secondItem = (Ch.a_2.i_2) items.get(1);
                    // Example: values 3 and 5 keep only the second item. With equal values both
                    // items stay.
                    if (firstItem.l() <= secondItem.l()) {
                        if (firstItem.l() < secondItem.l()) {
                            items.clear();
                            items.add(secondItem);
                        }
                    } else {
                        items.clear();
                        items.add(item);
                    }
                }
            } else {
                item = beautyMode == BeautyMode.EYE_SHADOW ? Rh.a_2.c(settingCtrl)
                        : beautyMode == BeautyMode.EYE_LINES ? Rh.a_2.k(settingCtrl)
                        : beautyMode == BeautyMode.BLUSH ? Rh.a_2.m(settingCtrl)
                        : beautyMode == BeautyMode.LIP_LINER ? Rh.a_2.u(settingCtrl)
                        : beautyMode == BeautyMode.HAIR_DYE ? Rh.a_2.t(settingCtrl)
                        : beautyMode != BeautyMode.FACE_ART && beautyMode != BeautyMode.FACE_ART_LAYER_2
                        ? beautyMode != BeautyMode.CUBE_EYEWEAR && beautyMode != BeautyMode.REAL_3D_EYEWEAR
                        ? beautyMode == BeautyMode.EARRINGS ? Rh.a_2.r(settingCtrl)
                        : beautyMode == BeautyMode.BACKGROUND ? Rh.a_2.o(settingCtrl)
                        : beautyMode == BeautyMode.LIP_STICK ? Rh.a_2.q(settingCtrl) : Rh.a_2.e(settingCtrl, beautyMode)
                        : Rh.a_2.l(settingCtrl, beautyMode)
                        : Rh.a_2.s(settingCtrl);
                items.add(item);
            }
            mh.c_2.q(entry.eventFeature, items, event);
            // The sku set flag is read from the controller at report time, not from the entry.
            event.u(Collections.singletonList(entry.beautyMode), items,
                    Collections.singletonList(!TextUtils.isEmpty(settingCtrl.getSkuSetId(entry.beautyMode))));
            event.G().e();
        }

        /**
         * Sends a reshape event unless the same effect was reported within the last second. The
         * time is updated only when an event is sent.
         */
        public final void reportReshape(ReshapeEffect effect, mh.b_2.a_2 apiFeature) {
            if (reshapeReportTimes == null) {
                reshapeReportTimes = new HashMap<>();
            }
            // Reports of the same reshape effect are sent at most once a second.
            if (reshapeReportTimes.containsKey(effect)) {
                Date date = reshapeReportTimes.get(effect);
                // Example: last report at 1000 ms; at 1800 ms the gap 0.8 s is not above 1.0, so
                // nothing is sent; at 2100 ms the gap 1.1 s passes and the time becomes 2100.
                if (!((System.currentTimeMillis() - date.getTime()) / 1000.0F > 1.0F)) {
                    return;
                }
            }
            reshapeReportTimes.put(effect, new Date());
            mh.c_2 event = new mh.b_2(effect.beautyMode.getEventFeature(), apiFeature);
            event.t(Collections.singletonList(effect.beautyMode));
            event.G().e();
        }

        /**
         * Stores lookGuid before sending, so entry events that follow carry this look.
         */
        public final void reportLook(String lookGuid, LiveSettingCtrl settingCtrl, List<YMKPrimitiveData$Effect> effects) {
            this.lookGuid = lookGuid;
            mh.c_2 event = new mh.b_2(bi.b_2.Looks, mh.b_2.a_2.LIVE_CAM);
            event.s(lookGuid);
            event.r(settingCtrl, effects);
            event.G().e();
        }
    }

    /**
     * Pairs a beauty mode with the configuration for it and the event entries to report once it is
     * applied. mergeResults combines several into one with mode UNDEFINED.
     */
    public static final class ApplyResult {
        /**
         * CopyOnWriteArrayList, so iterating entries while another thread adds to them does not
         * throw and sees a snapshot.
         */
        public final List<EventEntry> entries = new CopyOnWriteArrayList<>();
        public final BeautyMode beautyMode;
        public final ApplyEffectCtrl.Configuration configuration;

        public ApplyResult(BeautyMode beautyMode, ApplyEffectCtrl.Configuration configuration) {
            this.beautyMode = beautyMode;
            this.configuration = configuration;
        }

        public final void addEntry(EventEntry entry) {
            entries.add(entry);
        }

        public final void addAllEntries(Collection<EventEntry> newEntries) {
            entries.addAll(newEntries);
        }

        /**
         * One usage event's data: feature, mode, sku guid, and the face contour settings that
         * reportEntry needs for FACE_CONTOUR items.
         */
        public static final class EventEntry {
            public final bi.b_2 eventFeature;
            public final BeautyMode beautyMode;
            public final String skuGuid;
            public final List<FaceContourPayload.Setting> faceContourSettings;

            public EventEntry(bi.b_2 eventFeature, BeautyMode beautyMode, String skuGuid) {
                this.eventFeature = eventFeature;
                this.beautyMode = beautyMode;
                this.skuGuid = skuGuid;
                // Non-face-contour entries get an empty list, so reportEntry never meets null
                // settings.
                this.faceContourSettings = Collections.emptyList();
            }

            public EventEntry(PerfectEffect effect, String skuGuid) {
                this(effect.eventFeature, effect.beautyMode, skuGuid);
            }

            public EventEntry(PerfectEffect effect, String skuGuid, List<FaceContourPayload.Setting> faceContourSettings) {
                this.eventFeature = effect.eventFeature;
                this.beautyMode = effect.beautyMode;
                this.skuGuid = skuGuid;
                this.faceContourSettings = faceContourSettings;
            }
        }
    }
}
