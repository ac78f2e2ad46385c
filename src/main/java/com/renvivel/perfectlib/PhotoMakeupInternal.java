/*
 * Renders makeup, reshape and look effects onto the image held by a PhotoMakeup and keeps a
 * half-size preview for each of four face slots, which can be tiled into one 2x2 image. Each
 * public request first runs the same guards: assertNotReleased, non-null checks and validateState.
 * It then builds a reactive chain that maps SKU or effect identifiers, builds effect
 * configurations, hands them to the frame processing thread and passes the resulting bitmap
 * through renderBitmap before the callback. Two counters, applyTaskSn and downloadTaskSn, mark the
 * newest request; older chains fail with com.renvivel.perfectlib.internal.e_2 when they next
 * check, and their callbacks are skipped. When face tracking models exist, validateState requires
 * PhotoMakeup#detectFace and PhotoMakeup#setFace to have been called first.
 */
package com.renvivel.perfectlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Pair;

import com.renvivel.perfectlib.exceptions.LookNotFoundException;
import com.renvivel.perfectlib.hc.YMKDatabase;
import com.renvivel.perfectlib.makeupcam.camera.ApplyEffectCtrl;
import com.renvivel.perfectlib.makeupcam.camera.LiveSettingCtrl;
import com.renvivel.perfectlib.makeupcam.camera.YMKPrimitiveData;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Built once per PhotoMakeup. Every collaborator is read from that object in the constructor, so
 * the PhotoMakeup must already hold its controllers, frame processing thread and scaled bitmap
 * when this is created.
 */
public final class PhotoMakeupInternal {

    /**
     * Owner of all state this class reads: release status, face detection flags, the current face
     * index, the split-screen switch and the task subscriptions.
     */
    public final PhotoMakeup photoMakeup;

    // collaborators
    public final PhotoMakeup.LiveMakeupCtrl liveMakeupCtrl;
    /**
     * Taken from liveMakeupCtrl rather than from photoMakeup, so it is the setting controller of
     * that same live makeup controller.
     */
    public final LiveSettingCtrl liveSettingCtrl;
    public final ApplyEffectCtrl applyEffectCtrl;
    /**
     * Every configuration is applied through applyConfiguration or runOnGLThread on this thread;
     * the methods here only build and wait on the work.
     */
    public final PhotoMakeup.PhotoMakeupFrameProcessingThread frameProcessingThread;

    /**
     * Built from a single-thread executor, so work handed this scheduler in
     * downloadAndApplySkusInternal and downloadAndApplyLook runs one task at a time, in the order
     * it was queued.
     */
    public final wi.g_2 downloadScheduler =
        Ti.a_2.a(Executors.newSingleThreadExecutor(Lg.b_2.b("PhotoMakeupInternal#downloadTaskExecutor")));

    /**
     * Raised by each downloadAndApplySkus and downloadAndApplyLook call. checkDownloadTaskSn
     * compares a request's captured value against it, so only the newest download request passes.
     */
    public final AtomicInteger downloadTaskSn = new AtomicInteger();

    /**
     * Built from its own single-thread executor, separate from downloadScheduler, so slow
     * downloads do not queue ahead of configuration building.
     */
    public final wi.g_2 applyScheduler =
        Ti.a_2.a(Executors.newSingleThreadExecutor(Lg.b_2.b("PhotoMakeupInternal#applyTaskExecutor")));

    /**
     * Raised by every request that renders new effects (applyEffectIds, applySkus, both download
     * methods and applyLookByGuid). checkApplyTaskSn rejects any chain whose captured value is no
     * longer the latest, e.g. request A gets 5, request B gets 6, and A fails when it next checks.
     */
    public final AtomicInteger applyTaskSn = new AtomicInteger();

    /**
     * Starts as com.renvivel.perfectlib.internal.a_2.e and is replaced by each download request
     * after the previous value is cancelled. The validation-failure paths return the same a_2.e
     * value to their callers.
     */
    public Cancelable currentCancelable = com.renvivel.perfectlib.internal.a_2.e;

    /**
     * Read once at construction from PerfectLib.j.d and passed to every SKU and look download made
     * here.
     */
    public final Configuration.ImageSource imageSource = PerfectLib.j.d;

    static {
        // Runs once when the class is loaded, before any instance exists.
        ji.g_2.A(BeautyMode.LIP_LINER);
    }

    // for 4 split screen
    public static class ApplyEffectIdsInfo {
        /**
         * Effect IDs and reshape IDs last rendered for one face slot. renderBitmap refills both
         * queues after each render.
         */
        public final Collection<EffectId> effectIds;
        public final Collection<ReshapeEffectId> reshapeEffectIds;
        /**
         * Volatile because renderBitmap writes it inside a reactive callback while other renders,
         * possibly on another thread, read it to compose the split screen.
         */
        public volatile Bitmap bitmap;

        /**
         * Each collection argument is copied into a ConcurrentLinkedQueue, so later clear and
         * addAll calls never touch the caller's lists.
         */
        public ApplyEffectIdsInfo(Collection<EffectId> effectIds, Collection<ReshapeEffectId> reshapeEffectIds, Bitmap bitmap) {
            this.effectIds = new ConcurrentLinkedQueue<>(effectIds);
            this.reshapeEffectIds = new ConcurrentLinkedQueue<>(reshapeEffectIds);
            this.bitmap = bitmap;
        }

    }

    /**
     * Receives look and reshape application events from fetchLookBitmap and setReshapeIntensities,
     * and is reset by clearAllEffects.
     */
    public final MakeupCamInternal.ApplyEventReporter effectState = new MakeupCamInternal.ApplyEventReporter();
    /**
     * Keys 0 to 3 are the four split-screen slots, filled in the constructor. renderBitmap fails
     * with a NullPointerException if photoMakeup.currentFaceIndex names a missing key.
     */
    public final Map<Integer, ApplyEffectIdsInfo> applyEffectIdsInfos = new ConcurrentHashMap<>();

    /**
     * Seeds all four slots so renderBitmap can compose a 2x2 image before any slot has been
     * rendered.
     */
    public PhotoMakeupInternal(PhotoMakeup photoMakeup) {
        this.photoMakeup = photoMakeup;

        liveMakeupCtrl = photoMakeup.liveMakeupCtrl;
        liveSettingCtrl = liveMakeupCtrl.getLiveSettingCtrl();
        applyEffectCtrl = photoMakeup.applyEffectCtrl;
        frameProcessingThread = photoMakeup.frameProcessingThread;

        // The half-size copy matches the previews renderBitmap stores. A 1000 by 800 scaled bitmap
        // gives 500 by 400 here, so a composite made before any edit is 1000 by 800.
        Bitmap scaledBitmap = photoMakeup.scaledBitmap;
        Matrix matrix = new Matrix();
        matrix.postScale(0.5F, 0.5F);
        Bitmap bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

        // All four slots start with the same bitmap instance. renderBitmap later gives each
        // rendered slot its own half-size bitmap, and slots never rendered keep showing this
        // unedited preview.
        applyEffectIdsInfos.put(0, new ApplyEffectIdsInfo(new ArrayList<EffectId>(), new ArrayList<ReshapeEffectId>(), bitmap));
        applyEffectIdsInfos.put(1, new ApplyEffectIdsInfo(new ArrayList<EffectId>(), new ArrayList<ReshapeEffectId>(), bitmap));
        applyEffectIdsInfos.put(2, new ApplyEffectIdsInfo(new ArrayList<EffectId>(), new ArrayList<ReshapeEffectId>(), bitmap));
        applyEffectIdsInfos.put(3, new ApplyEffectIdsInfo(new ArrayList<EffectId>(), new ArrayList<ReshapeEffectId>(), bitmap));

        // Registered as the index-switch listener, so switching faces produces a bitmap in the
        // same way as a completed edit.
        photoMakeup.on4SplitScreenIndexSwitchListener = this::renderBitmap;
    }

    /**
     * Renders the given effect and reshape IDs and reports the final bitmap, either the render or
     * the 2x2 composite, to callback. Validation errors go to the callback rather than being
     * thrown.
     */
    public void applyEffectIds(final List<EffectId> effectIds, final List<ReshapeEffectId> reshapeEffectIds,
                               final boolean fromApplySkus, final VtoApplier.ApplyCallback callback,
                               final VtoApplier.FunStickerActionHintCallback funStickerActionHintCallback) {
        Lg.e_2.a();

        photoMakeup.assertNotReleased();

        // Null lists or a null callback throw right away, before validateState runs. Only
        // validation failures are sent through the callback.
        Objects.requireNonNull(effectIds, "effectIds can't be null");
        Objects.requireNonNull(reshapeEffectIds, "reshapeEffectIds can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        final int configSN;

        // The failure is wrapped in a runnable given to Jg.a_2.e instead of being thrown, and the
        // method returns without raising applyTaskSn, so an earlier request is not superseded.
        try {
            validateState();

        } catch (Throwable e) {
            Jg.a_2.e(() -> {
                Wg.q_2.f("PhotoMakeupInternal", "[applyEffectIds] failed", e);
                callback.onFailure(e);
            });
            return;
        }

        Wg.q_2.c("PhotoMakeupInternal", "[applyEffectIds] start");
        Wg.q_2.c("PhotoMakeupInternal", "EffectIDs = " + effectIds);

        // Captured before the chain is built. The same value reaches checkApplyTaskSn inside
        // applyConfigurations, so a later apply request makes this chain fail with e_2 there.
        configSN = applyTaskSn.incrementAndGet();

        // With PerfectLib.j.h set, each effect ID is resolved one at a time before rendering.
        // Otherwise the given list is rendered as is.
        final zi.b_2 cancelable = (PerfectLib.j.h
            ? wi.e_2.H(effectIds)
                .T(Ti.a_2.b())
                .E(effectId -> {
                    // Effect IDs whose beauty mode is in ApplyEffectUtility.a pass through
                    // unchanged and skip the lookup below.
                    if (ApplyEffectUtility.a.contains(effectId.a.beautyMode)) {
                        return wi.h_2.y(effectId);
                    }
                    // Other IDs are passed to Dg_2.m with their c and d fields and rebuilt as a
                    // copy of the original, with two values from the returned result set on it.
                    return Dg_2.m(effectId.c, effectId.d)
                        .z(guids -> EffectId.a(effectId)
                            .i(guids.a())
                            .l(guids.c())
                            .g());
                })
                .X()
                .q(mappedEffectIds -> renderEffectIds(configSN, fromApplySkus, mappedEffectIds, reshapeEffectIds))
            : wi.h_2.i(() -> renderEffectIds(configSN, fromApplySkus, effectIds, reshapeEffectIds))
                .E(Ti.a_2.b()))
            .q(bitmap -> renderBitmap(bitmap))
            .A(yi.a_2.a())
            .D(
                appliedResult -> {
                    Wg.q_2.c("PhotoMakeupInternal", "[applyEffectIds] success");
                    callback.onSuccess(appliedResult);
                },
                throwable -> {
                    // e_2 is what checkApplyTaskSn and checkDownloadTaskSn throw, so a superseded
                    // request ends here without calling the callback. Any other error reaches
                    // onFailure.
                    if (throwable instanceof com.renvivel.perfectlib.internal.e_2) {
                        Wg.q_2.d("PhotoMakeupInternal", "[applyEffectIds] task canceled.", throwable);

                    } else {
                        Wg.q_2.f("PhotoMakeupInternal", "[applyEffectIds] failed", throwable);
                        callback.onFailure(throwable);
                    }
                });
        // Held by photoMakeup.taskDisposables. No handle is returned, unlike the download methods.
        photoMakeup.taskDisposables.b(cancelable);
    }

    /**
     * Turns SKU settings into configurations via MakeupCamInternal.k0 and renders them through
     * applyConfigurations under taskSN. The shared render path does not add the SKU flag, which is
     * passed as false.
     */
    public wi.h_2<Bitmap> renderVtoSettings(final int taskSN, final List<VtoSetting> vtoSettings,
                                            final EffectConfig effectConfig) {
        return MakeupCamInternal.k0(applyEffectCtrl, liveSettingCtrl, 0, 0, vtoSettings, effectConfig)
            .g(applyConfigurations(false, taskSN));
    }

    /**
     * Renders effect IDs through MakeupCamInternal.l0 and applyConfigurations. fromApplySkus is
     * passed to both, so it affects configuration building as well as how the IDs are read.
     */
    public wi.h_2<Bitmap> renderEffectIds(final int taskSN, final boolean fromApplySkus,
                                          final Iterable<EffectId> effectIds,
                                          final Iterable<ReshapeEffectId> reshapeEffectIds) {

        final Collection<EffectId> _effectIds = new ArrayList<>();
        final List<EffectId> funStickerEffectIds = new ArrayList<>();

        // FUN_STICKER IDs are moved into their own list and never reach l0. A list with only fun
        // stickers therefore renders with no makeup IDs.
        for (EffectId item : effectIds) {
            if (item.a != PerfectEffect.FUN_STICKER) {
                _effectIds.add(item);
                continue;
            }
            funStickerEffectIds.add(item);
        }

        // The two zeros are passed to l0 as given. The same pair appears in the k0 and x2 calls
        // for the other render paths.
        return MakeupCamInternal.l0(
            applyEffectCtrl, liveSettingCtrl, fromApplySkus,
            _effectIds, reshapeEffectIds, 0, 0)
            .g(applyConfigurations(fromApplySkus, taskSN));
    }

    // Builds the configurations on the apply thread, applies them on the GL thread and emits the rendered bitmap.
    private wi.k_2<List, Bitmap> applyConfigurations(final boolean fromApplySkus, final int taskSN) {
        // Returned as a transformer so renderVtoSettings and renderEffectIds share one pipeline.
        // MakeupCamInternal.z builds the data across ALL_PHOTO_EFFECTS, and applyScheduler is
        // supplied before the application step.
        return configurations -> configurations
            .z(list -> MakeupCamInternal.z(ApplyEffectCtrl.ALL_PHOTO_EFFECTS, applyEffectCtrl, list, fromApplySkus))
            .A(applyScheduler)
            .g(applyData -> applyData.q(data -> {
                // Checked after building and just before applying, so a superseded request never
                // reaches frameProcessingThread. Its configurations were already built, but they
                // are dropped.
                checkApplyTaskSn(taskSN);
                // data.b is applied first. The reporter step from MakeupCamInternal.H0 then runs
                // on the original data, and its output is thrown away in favour of the applied
                // bitmap.
                return Vg.d_2.b(frameProcessingThread.applyConfiguration(data.b), Lg.a_2.ANY)
                    .A(Ti.a_2.b())
                    .q(appliedResult -> wi.h_2.y(data)
                        .g(MakeupCamInternal.H0(effectState, liveSettingCtrl))
                        .z(ignored -> appliedResult.getBitmap()));
            }));
    }

    /**
     * Changes intensities of already applied effects. It does not raise applyTaskSn, so it neither
     * supersedes nor is superseded by apply requests, and none of its steps call checkApplyTaskSn.
     */
    public void setIntensities(final Map<PerfectEffect, int[]> intensities,
                               final VtoApplier.ApplyCallback callback) {
        Lg.e_2.a();

        photoMakeup.assertNotReleased();

        Objects.requireNonNull(intensities, "intensities can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        try {
            validateState();

        } catch (Throwable e) {
            Jg.a_2.e(() -> {
                Wg.q_2.f("PhotoMakeupInternal", "[setIntensities] failed", e);
                callback.onFailure(e);
            });
            return;
        }

        Wg.q_2.c("PhotoMakeupInternal", "[setIntensities] start. intensities=" + intensities);

        // MakeupCamInternal.V has to read the live settings on the GL thread. The task is created
        // here and queued with runOnGLThread, and the chain below only reads its result.
        final oi.c_2<List<ApplyEffectCtrl.ConfigurationBuilder>> task =
            oi.c_2.a(() -> MakeupCamInternal.V(applyEffectCtrl, liveSettingCtrl, intensities));
        frameProcessingThread.runOnGLThread(task);

        // Each builder returned by the GL task is built into a configuration, wrapped, applied,
        // and the applied bitmap goes through renderBitmap so the current face slot is refreshed.
        final zi.b_2 cancelable = wi.h_2.i(() -> Vg.d_2.b(task, Lg.a_2.ANY))
            .A(Ti.a_2.b())
            .z(configurationBuilders -> new ApplyEffectCtrl.ConfigurationWrapper(
                ji.b_2.f(configurationBuilders, ApplyEffectCtrl.ConfigurationBuilder::build)))
            .q(configurationWrapper -> Vg.d_2.b(frameProcessingThread.applyConfiguration(configurationWrapper), Lg.a_2.ANY))
            .q(appliedResult -> renderBitmap(appliedResult.getBitmap()))
            .A(yi.a_2.a())
            .D(
                appliedResult -> {
                    Wg.q_2.c("PhotoMakeupInternal", "[setIntensities] complete");
                    callback.onSuccess(appliedResult);
                },
                throwable -> {
                    if (throwable instanceof com.renvivel.perfectlib.internal.e_2) {
                        Wg.q_2.d("PhotoMakeupInternal", "[setIntensities] task canceled.", throwable);

                    } else {
                        Wg.q_2.f("PhotoMakeupInternal", "[setIntensities] failed", throwable);
                        callback.onFailure(throwable);
                    }
                });
        photoMakeup.taskDisposables.b(cancelable);
    }

    /**
     * Apply a list of effects.
     *
     * @see #downloadAndApplySkus(List, EffectConfig, DownloadCacheStrategy, VtoApplier.ApplyCallback,
     * com.renvivel.common.network.t_2)
     */
    public void applySkus(final List<VtoSetting> vtoSettings,
                          final EffectConfig effectConfig,
                          final VtoApplier.ApplyCallback callback) {

        // Resolves SKU settings to products and renders them without downloading anything.
        // downloadAndApplySkus is the variant that also fetches the assets.
        Lg.e_2.a();

        photoMakeup.assertNotReleased();

        Objects.requireNonNull(vtoSettings, "vtoSettings can't be null");
        Objects.requireNonNull(effectConfig, "effectConfig can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        try {
            validateState();

        } catch (Throwable e) {
            Jg.a_2.e(() -> {
                Wg.q_2.f("PhotoMakeupInternal", "[applySkus] failed", e);
                callback.onFailure(e);
            });
            return;
        }

        // The chain below works only on copiedVtoSettings, which is built from the caller's list
        // before any asynchronous step.
        final ji.e_2<VtoSetting> copiedVtoSettings = ji.e_2.x(vtoSettings);
        Wg.q_2.c("PhotoMakeupInternal", "[applySkus] copiedVtoSettings=" + ji.h_2.m(copiedVtoSettings));

        // This apply number is passed into renderVtoSettings, so a newer apply request that
        // arrives during the lookup makes this one fail with e_2 before its configuration is
        // applied.
        final int applyConfigSN = applyTaskSn.incrementAndGet();

        final wi.h_2<List<VtoSetting>> mapSkusTask;
        final Function<List<VtoSetting>, wi.j_2<Bitmap>> applyTask;

        // The two branches differ only in how settings are resolved. Both use the same render
        // step.
        if (PerfectLib.j.h) {
            mapSkusTask = wi.e_2.H(copiedVtoSettings)
                .T(Ti.a_2.b())
                .E(vtoSetting -> {
                    // Settings for which Oh.a_2.p(vtoSetting.a) holds skip the Dg_2.m lookup and
                    // pass through unchanged.
                    if (Oh.a_2.p(vtoSetting.a)) {
                        return wi.h_2.y(vtoSetting);
                    }
                    // The lookup takes the b and c fields, and the rebuilt setting keeps
                    // everything else from the original while taking its product and SKU GUIDs
                    // from the result.
                    return Dg_2.m(vtoSetting.b, vtoSetting.c)
                        .z(guids -> VtoSetting.builder(vtoSetting)
                            .setProductGuid(guids.a())
                            .setSkuGuid(guids.c())
                            .build());
                })
                .X();
            applyTask = mappedVtoSettings -> renderVtoSettings(applyConfigSN, mappedVtoSettings, effectConfig);

        } else {
            // The second argument is false here and true in downloadAndApplySkus. Its effect is
            // defined in ApplyEffectUtility.W.
            mapSkusTask = ApplyEffectUtility.W(copiedVtoSettings, false);
            applyTask = mappedVtoSettings -> renderVtoSettings(applyConfigSN, mappedVtoSettings, effectConfig);
        }

        // Resolution first, then rendering, then renderBitmap, so the callback receives the
        // split-screen composite whenever photoMakeup.enable4SplitScreen is on.
        final zi.b_2 cancelable = mapSkusTask
            .q(applyTask)
            .q(bitmap -> renderBitmap(bitmap))
            .A(yi.a_2.a())
            .D(
                appliedResult -> {
                    Wg.q_2.c("PhotoMakeupInternal", "[applySkus] succeed.");
                    callback.onSuccess(appliedResult);
                },
                throwable -> {
                    if (throwable instanceof com.renvivel.perfectlib.internal.e_2) {
                        Wg.q_2.d("PhotoMakeupInternal", "[applySkus] task canceled.", throwable);

                    } else {
                        Wg.q_2.f("PhotoMakeupInternal", "[applySkus] failed.", throwable);
                        callback.onFailure(throwable);
                    }
                });
        photoMakeup.taskDisposables.b(cancelable);

    }

    /**
     * Download SKUs and then apply them.
     *
     * @param vtoSettings          Settings that described how to reach the target effects' intensities.
     * @param effectConfig         Decide which type of effects we are interested in.
     * @param cacheStrategy        Decide if we should get results from cache.
     * @param callback             The {@link VtoApplier.ApplyCallback} that wraps 'onSuccess' and 'onFailure'
     *                             methods.
     * @return Can be used to cancel the task.
     */
    public Cancelable downloadAndApplySkus(final List<VtoSetting> vtoSettings,
                                           final EffectConfig effectConfig,
                                           final DownloadCacheStrategy cacheStrategy,
                                           final VtoApplier.ApplyCallback callback,
                                           final com.renvivel.common.network.t_2 downloadUserAgent) {

        // Returns a Cancelable for the whole request. It is created and installed before any
        // asynchronous work starts.
        Lg.e_2.a();

        photoMakeup.assertNotReleased();

        Objects.requireNonNull(vtoSettings, "vtoSettings can't be null");
        Objects.requireNonNull(effectConfig, "effectConfig can't be null");
        Objects.requireNonNull(cacheStrategy, "cacheStrategy can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        try {
            validateState();

        } catch (Throwable e) {
            Jg.a_2.e(() -> {
                Wg.q_2.f("PhotoMakeupInternal", "[downloadAndApplySkus] failed", e);
                callback.onFailure(e);
            });
            // Returns the same initial handle currentCancelable starts with. currentCancelable
            // itself is left untouched, so a running download keeps going.
            return com.renvivel.perfectlib.internal.a_2.e;
        }

        // Computed once from the caller's agent, and the result is passed to every download made
        // by this request.
        final com.renvivel.common.network.t_2 downloadUserAgent2 =
            ApplyEffectUtility.d(downloadUserAgent);

        final ji.e_2<VtoSetting> copiedVtoSettings = ji.e_2.x(vtoSettings);

        Wg.q_2.c("PhotoMakeupInternal", "[downloadAndApplySkus] copiedVtoSettings=" + ji.h_2.m(copiedVtoSettings));

        // Both counters rise together, so an in-flight download request fails at its next download
        // check and also at its next apply check.
        final int downloadConfigSN = downloadTaskSn.incrementAndGet();
        final int applyConfigSN = applyTaskSn.incrementAndGet();

        // The previous download request's handle is cancelled before the new one replaces it.
        // Without this, an older download would keep running alongside the new one until a serial
        // check stopped it.
        currentCancelable.cancel();
        final com.renvivel.perfectlib.internal.a_2 cancelable = new com.renvivel.perfectlib.internal.a_2("downloadAndApplySkus");
        currentCancelable = cancelable;
        // The same handle is passed to SkuHandler.L0 and, through downloadAndApplySkusInternal, to
        // each download call.
        SkuHandler.L0(cancelable);

        final wi.h_2<List<VtoSetting>> mapSkusTask;
        final Bi.d_2<List<VtoSetting>> onSuccessMappingSkus;
        final Bi.d_2<Throwable> onFailureMappingSkus;

        // Without PerfectLib.j.h, all settings are resolved by ApplyEffectUtility.W and rendered
        // in a single internal pass.
        if (!PerfectLib.j.h) {
            mapSkusTask = ApplyEffectUtility.W(copiedVtoSettings, true);
            onSuccessMappingSkus = mappedSkus -> {
                Wg.q_2.c("PhotoMakeupInternal",
                    "[downloadAndApplySkus] product GUIDs are found. mappedVtoSettings=" + ji.h_2.m(mappedSkus));
                downloadAndApplySkusInternal(downloadConfigSN, applyConfigSN, mappedSkus, effectConfig, cacheStrategy,
                    callback, cancelable, false, downloadUserAgent2);
            };
            onFailureMappingSkus = throwable -> {
                Wg.q_2.f("PhotoMakeupInternal",
                    "[downloadAndApplySkus] find product GUIDs failed. copiedVtoSettings=" + ji.h_2.m(copiedVtoSettings), throwable);
                Jg.a_2.e(() -> callback.onFailure(throwable));
            };

        } else {
            // Collects settings the lookup below could not map. They are later downloaded
            // separately, with fromShadeVtoSettings set to true.
            final List<VtoSetting> mappedVtoSettings = new ArrayList<>();
            mapSkusTask =
                wi.e_2.H(copiedVtoSettings)
                    .T(Ti.a_2.b())
                    .E(vtoSetting -> {
                        // Settings for which Oh.a_2.p(vtoSetting.a) holds pass through without any
                        // lookup.
                        if (Oh.a_2.p(vtoSetting.a)) {
                            return wi.h_2.y(vtoSetting);
                        }
                        // This path uses Dg_2.g, while applySkus uses Dg_2.m, and the result is
                        // compared against nh.a_2.f.
                        return Dg_2.g(vtoSetting.b, vtoSetting.c)
                            .z(guids -> {
                                // Compared by reference. When the lookup returns nh.a_2.f, a new
                                // setting is built with only its product GUID set, taken from the
                                // original's c field, and all other fields of the original are
                                // dropped.
                                if (nh.a_2.f == guids) {
                                    final VtoSetting productVtoSetting = VtoSetting.builder().setProductGuid(vtoSetting.c).build();
                                    mappedVtoSettings.add(productVtoSetting);
                                    return productVtoSetting;
                                }
                                return VtoSetting.builder(vtoSetting).setProductGuid(guids.a()).setSkuGuid(guids.c()).build();
                            });
                    })
                    .X();
            // Splits the mapped list into normally mapped settings and the unmapped ones collected
            // above, then starts a separate download for each group that Wg.r_2.b does not flag.
            onSuccessMappingSkus = mappedSkus -> {
                Wg.q_2.c("PhotoMakeupInternal",
                    "[downloadAndApplySkus] vtoSettings are mapped. mappedVtoSettings=" + ji.h_2.m(mappedSkus));
                // The unmapped settings are the same objects in both lists, so removeAll drops
                // them and leaves only the normally mapped ones.
                final List<VtoSetting> existingMapping = new ArrayList<>(mappedSkus);
                existingMapping.removeAll(mappedVtoSettings);
                if (!Wg.r_2.b(existingMapping)) {
                    Wg.q_2.c("PhotoMakeupInternal", "[downloadAndApplySkus] existingMapping = " + ji.h_2.m(existingMapping));
                    // Both groups run with the same serial numbers and callback. When both run,
                    // each one renders and each one can reach the callback.
                    downloadAndApplySkusInternal(downloadConfigSN, applyConfigSN, existingMapping, effectConfig,
                        cacheStrategy, callback, cancelable, false, downloadUserAgent2);
                }
                if (!Wg.r_2.b(mappedVtoSettings)) {
                    Wg.q_2.c("PhotoMakeupInternal", "[downloadAndApplySkus] shadeIdVtoSettings = " + ji.h_2.m(mappedVtoSettings));
                    // The second group passes true for fromShadeVtoSettings, so each downloaded
                    // SKU's info supplies the product GUID, and the SKU GUID as well when the
                    // setting has none.
                    downloadAndApplySkusInternal(downloadConfigSN, applyConfigSN, mappedVtoSettings, effectConfig,
                        cacheStrategy, callback, cancelable, true, downloadUserAgent2);
                }
            };
            onFailureMappingSkus = throwable -> {
                Wg.q_2.f("PhotoMakeupInternal",
                    "[downloadAndApplySkus] mapping SKUs failed. vtoSettings=" + ji.h_2.m(copiedVtoSettings), throwable);
                Jg.a_2.e(() -> callback.onFailure(throwable));
            };
        }

        // Only the mapping step is started here. Downloads begin in onSuccessMappingSkus, and the
        // mapping's failures reach the callback through Jg.a_2.e.
        final zi.b_2 task = mapSkusTask.D(onSuccessMappingSkus, onFailureMappingSkus);
        cancelable.c(Collections.singletonList(task));
        return cancelable;
    }

    /**
     * Downloads assets for the given settings, collects the settings to render in
     * mappedVtoSettings, and renders them once every download has finished.
     */
    public void downloadAndApplySkusInternal(final int downloadConfigSN,
                                             final int applyConfigSN,
                                             final List<VtoSetting> vtoSettings,
                                             final EffectConfig effectConfig,
                                             final DownloadCacheStrategy cacheStrategy,
                                             final VtoApplier.ApplyCallback callback,
                                             final com.renvivel.perfectlib.internal.a_2 cancelable,
                                             final boolean fromShadeVtoSettings,
                                             final com.renvivel.common.network.t_2 downloadUserAgent) {

        Wg.q_2.c("PhotoMakeupInternal", "[downloadAndApplySkusInternal] Start download. vtoSettings=" + ji.h_2.m(vtoSettings));

        // Filled as the downloads complete and read only by renderVtoSettings after them, so the
        // render sees one entry per setting.
        final List<VtoSetting> mappedVtoSettings = new ArrayList<>();

        // Settings are grouped by Oh.a_2.p on their a field, and each group takes a different
        // download path.
        final zi.b_2 task = wi.e_2.H(vtoSettings)
            .I(vtoSetting -> Oh.a_2.p(vtoSetting.a))
            .E(group -> {
                // Checked once per group, so a newer download request stops this one before any of
                // its downloads begin.
                checkDownloadTaskSn(downloadConfigSN);
                // In this group each setting is kept as given, and all their a values are passed
                // together in a single ApplyEffectUtility.V call on downloadScheduler.
                if (group.Z()) {
                    return group
                        .L(vtoSetting -> {
                            mappedVtoSettings.add(vtoSetting);
                            return vtoSetting.a;
                        })
                        .X()
                        .A(downloadScheduler)
                        .z(guids -> {
                            // Checked again after the group's values are gathered and just before
                            // the call. The priority level is NORMAL and the last flag false.
                            checkDownloadTaskSn(downloadConfigSN);
                            return Pg.c_2.d(ApplyEffectUtility.V(guids, cacheStrategy, imageSource, cancelable,
                                com.renvivel.common.network.s_2.c_2.NORMAL, false).F());
                        });
                }
                // Holds the setting whose download is running so the next step can pair it with
                // the returned SKU info. The pairing holds only while each setting passes through
                // both steps before the next setting starts.
                final AtomicReference<VtoSetting> currentVtoSetting = new AtomicReference<>();
                return group
                    .O(downloadScheduler)
                    .L(vtoSetting -> {
                        // Stored before the serial check, so even a request that fails here leaves
                        // its setting in the reference.
                        currentVtoSetting.set(vtoSetting);
                        checkDownloadTaskSn(downloadConfigSN);
                        return Pg.c_2.d(ApplyEffectUtility.S(vtoSetting.b, cacheStrategy, imageSource, cancelable,
                            com.renvivel.common.network.s_2.c_2.NORMAL, fromShadeVtoSettings, downloadUserAgent).F());
                    })
                    .L(skuInfo -> {
                        // Starts from the stored setting, so when fromShadeVtoSettings is false
                        // the rendered setting keeps the original's fields.
                        final VtoSetting.Builder builder = VtoSetting.builder(currentVtoSetting.get());
                        if (fromShadeVtoSettings) {
                            builder.setProductGuid(skuInfo.h());
                            // A SKU GUID is filled in only when the setting had none. mq.a is
                            // given the b field, and an empty result leaves the SKU GUID unset.
                            if (TextUtils.isEmpty(currentVtoSetting.get().c)) {
                                final String skuGuid = mq.a(currentVtoSetting.get().b);
                                if (!TextUtils.isEmpty(skuGuid)) {
                                    builder.setSkuGuid(skuGuid);
                                }
                            }
                        }
                        // The rebuilt setting, not the original, is what renderVtoSettings later
                        // sees.
                        mappedVtoSettings.add(builder.build());
                        return skuInfo;
                    })
                    .X();
            })
            .X()
            .A(applyScheduler)
            .q(ignored -> renderVtoSettings(applyConfigSN, mappedVtoSettings, effectConfig))
            .q(bitmap -> renderBitmap(bitmap))
            .A(yi.a_2.a())
            .D(
                skuEffectsApplyResult -> {
                    Wg.q_2.c("PhotoMakeupInternal", "[downloadAndApplySkusInternal] Sku applied.");
                    callback.onSuccess(skuEffectsApplyResult);
                },
                throwable -> {
                    if (throwable instanceof com.renvivel.perfectlib.internal.e_2) {
                        Wg.q_2.d("PhotoMakeupInternal", "[downloadAndApplySkusInternal] task canceled. vtoSettings=" + ji.h_2.m(vtoSettings), throwable);

                    } else {
                        Wg.q_2.f("PhotoMakeupInternal", "[downloadAndApplySkusInternal] onFailure. vtoSettings=" + ji.h_2.m(vtoSettings), throwable);
                        callback.onFailure(throwable);
                    }
                });

        photoMakeup.taskDisposables.b(task);
    }

    /**
     * Runs the same release check as the callers. When photoMakeup.hasFaceTrackingModels is false,
     * no face state is checked and every request is allowed.
     */
    public void validateState() {
        Lg.e_2.a();

        photoMakeup.assertNotReleased();

        final boolean isFaceDetected = photoMakeup.isFaceDetected;
        final boolean hasSetFace = photoMakeup.selectedFace != null;

        Wg.q_2.c("PhotoMakeupInternal",
            "[validateState] hasFaceTrackingModels=" + photoMakeup.hasFaceTrackingModels + ", isFaceDetected="
                + isFaceDetected + ", hasSetFace=" + hasSetFace);

        // Detection is checked before selection, so if both are missing the message names
        // detectFace.
        if (photoMakeup.hasFaceTrackingModels) {
            if (!isFaceDetected) {
                throw new IllegalStateException("Must call PhotoMakeup#detectFace first.");
            }
            if (!hasSetFace) {
                throw new IllegalStateException("Must call PhotoMakeup#setFace() first.");
            }
        }
    }

    /**
     * Throws e_2 if any download request started after the one that captured downloadConfigSN. For
     * example, captured 3 and current 4 fails, and the failure handlers then skip the callback.
     */
    public void checkDownloadTaskSn(int downloadConfigSN) {
        final int _downloadConfigSN = downloadTaskSn.get();
        if (_downloadConfigSN != downloadConfigSN) {
            throw new com.renvivel.perfectlib.internal.e_2(
                "currentDownloadTaskSN(" + _downloadConfigSN + ") != " +
                    "expectedDownloadTaskSN(" + downloadConfigSN + ")");
        }
    }

    /**
     * Same rule as checkDownloadTaskSn for applyTaskSn. Only the most recently numbered apply
     * request passes.
     */
    public void checkApplyTaskSn(int applyConfigSN) {
        final int _applyConfigSN = applyTaskSn.get();
        if (_applyConfigSN != applyConfigSN) {
            throw new com.renvivel.perfectlib.internal.e_2(
                "currentApplyTaskSN(" + _applyConfigSN + ") != " +
                    "expectedApplyTaskSN(" + applyConfigSN + ")");
        }
    }

    /**
     * Apply a look.
     *
     * @see #downloadAndApplyLook(String, DownloadCacheStrategy, VtoApplier.DownloadAndApplyCallback,
     * VtoApplier.FunStickerActionHintCallback)
     */
    public void applyLookByGuid(final String lookGuid,
                                final VtoApplier.DownloadAndApplyCallback callback,
                                final VtoApplier.FunStickerActionHintCallback funStickerActionHintCallback) {
        // Applies a look that is already available locally. No download is made, so downloadTaskSn
        // and currentCancelable are left alone.
        Lg.e_2.a();

        photoMakeup.assertNotReleased();

        Objects.requireNonNull(lookGuid, "lookGuid can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        try {
            validateState();

        } catch (Throwable e) {
            Jg.a_2.e(() -> {
                Wg.q_2.f("PhotoMakeupInternal", "[applyLookGuid] failed", e);
                callback.onFailure(e);
            });
            return;
        }

        Wg.q_2.c("PhotoMakeupInternal", "applyLookGuid::lookGuid=" + lookGuid);

        Wg.q_2.c("PhotoMakeupInternal", "[applyLookByGuid] Start apply. lookGuid=" + lookGuid);

        // Passed into fetchLookBitmap, where the check runs before the look configuration is
        // built.
        final int applyConfigSN = applyTaskSn.incrementAndGet();

        // ApplyEffectUtility.A1 is called lazily inside the chain, not on the calling thread.
        final zi.b_2 cancelable = wi.h_2.u(
            () -> {
                final hi.d_2<YMKPrimitiveData.Look> look = ApplyEffectUtility.A1(lookGuid);
                // When look.d() is false the chain fails with LookNotFoundException. It is not
                // e_2, so onFailure is called.
                if (!look.d()) {
                    throw new LookNotFoundException("Can't find look=" + lookGuid);
                }
                return look.c();
            })
            .E(Ti.a_2.b())
            .A(applyScheduler)
            .g(fetchLookBitmap(applyConfigSN, lookGuid))
            .q(bitmap -> renderBitmap(bitmap))
            .A(yi.a_2.a())
            .D(
                appliedResult -> {
                    Wg.q_2.c("PhotoMakeupInternal", "[applyLookByGuid] Look applied. lookGuid=" + lookGuid);
                    callback.onSuccess(appliedResult);
                },
                throwable -> {
                    if (throwable instanceof com.renvivel.perfectlib.internal.e_2) {
                        Wg.q_2.d("PhotoMakeupInternal", "[applyLookByGuid] task canceled. lookGuid=" + lookGuid, throwable);

                    } else {
                        Wg.q_2.f("PhotoMakeupInternal", "[applyLookByGuid] onFailure. lookGuid=" + lookGuid, throwable);
                        callback.onFailure(throwable);
                    }
                });
        photoMakeup.taskDisposables.b(cancelable);
    }

    /**
     * Download a look and then apply it.
     *
     * @param lookGuid              The look's GUID.
     * @param cacheStrategy         Decides if downloading results should be fetched/saved by using cache.
     * @param callback              Contains 'onSuccess' and 'onFailure' APIs to tell the caller that current task
     *                              succeeded or failed.
     * @return Can be used to cancel the task.
     */
    public Cancelable downloadAndApplyLook(final String lookGuid,
                                           final DownloadCacheStrategy cacheStrategy,
                                           final VtoApplier.DownloadAndApplyCallback callback,
                                           final VtoApplier.FunStickerActionHintCallback funStickerActionHintCallback) {
        Lg.e_2.a();

        photoMakeup.assertNotReleased();

        Objects.requireNonNull(lookGuid, "lookGuid can't be null");
        Objects.requireNonNull(cacheStrategy, "cacheStrategy can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        try {
            validateState();

        } catch (Throwable e) {
            Jg.a_2.e(() -> {
                Wg.q_2.f("PhotoMakeupInternal", "[downloadAndApplyLook] failed", e);
                callback.onFailure(e);
            });
            // Returned without cancelling the previous request or raising either counter.
            return com.renvivel.perfectlib.internal.a_2.e;
        }

        Wg.q_2.c("PhotoMakeupInternal", "downloadAndApplyLook::lookGuid=" + lookGuid);

        Wg.q_2.c("PhotoMakeupInternal", "[downloadAndApplyLookInternal] Start checking. lookGuid=" + lookGuid);

        // Both counters are raised, so any earlier download request, SKU or look, fails at its
        // next check.
        final int downloadConfigSN = downloadTaskSn.incrementAndGet();
        final int applyConfigSN = applyTaskSn.incrementAndGet();

        // Cancels the handle of whichever download request came last, whether it was for SKUs or
        // for a look.
        currentCancelable.cancel();
        final com.renvivel.perfectlib.internal.a_2 cancelable = new com.renvivel.perfectlib.internal.a_2("downloadAndApplyLook");
        currentCancelable = cancelable;
        // LookHandler.t gets the same handle that is returned to the caller and passed to
        // ApplyEffectUtility.R.
        LookHandler.t(cancelable);

        // The download runs with downloadScheduler, and the serial check runs first, so a request
        // queued behind a newer one never starts downloading.
        final zi.b_2 task = wi.h_2.u(() -> {
                checkDownloadTaskSn(downloadConfigSN);
                // Download progress goes straight to callback.onDownloadProgress. The downloaded
                // look then feeds fetchLookBitmap.
                return Pg.c_2.d(ApplyEffectUtility.R(lookGuid, cacheStrategy, imageSource,
                    callback::onDownloadProgress, cancelable).F());
            })
            .E(downloadScheduler)
            .A(applyScheduler)
            .g(fetchLookBitmap(applyConfigSN, lookGuid))
            .q(bitmap -> renderBitmap(bitmap))
            .A(yi.a_2.a())
            .D(
                appliedResult -> {
                    Wg.q_2.c("PhotoMakeupInternal", "[downloadAndApplyLookInternal] Look applied. lookGuid=" + lookGuid);
                    callback.onSuccess(appliedResult);
                },
                throwable -> {
                    if (throwable instanceof com.renvivel.perfectlib.internal.e_2) {
                        Wg.q_2.d("PhotoMakeupInternal", "[downloadAndApplyLookInternal] task canceled. lookGuid=" + lookGuid, throwable);

                    } else {
                        Wg.q_2.f("PhotoMakeupInternal", "[downloadAndApplyLookInternal] onFailure. lookGuid=" + lookGuid, throwable);
                        callback.onFailure(throwable);
                    }
                });

        photoMakeup.taskDisposables.b(task);
        return cancelable;

    }

    /**
     * Shared by both look requests. Builds the look configuration via MakeupCamInternal.x2,
     * applies it, and records the look once the bitmap is ready.
     */
    public wi.k_2<YMKPrimitiveData.Look, Bitmap> fetchLookBitmap(final int applyConfigSN,
                                                                 final String lookGuid) {
        // Created per call of fetchLookBitmap. It carries the applied look's effects from the
        // mapping step to the side effect that runs after the bitmap is produced.
        final AtomicReference<Object> lookEffects = new AtomicReference<>();
        return looks -> looks
            .q(look -> {
                // A newer apply request stops this look before its configuration is built or
                // applied.
                checkApplyTaskSn(applyConfigSN);
                Wg.q_2.c("PhotoMakeupInternal", "[applyLookTransform] Start apply. lookGuid=" + lookGuid);
                final ListenableFuture<ApplyEffectCtrl.ConfigurationWrapper> future =
                    MakeupCamInternal.x2(applyEffectCtrl, liveSettingCtrl, look, 0, 0);
                // The configuration future is chained into
                // frameProcessingThread.applyConfiguration, so application starts as soon as
                // building finishes.
                return Vg.d_2.b(oi.b_2.j(future, frameProcessingThread::applyConfiguration, Lg.a_2.ANY), Lg.a_2.ANY);
            })
            .A(Ti.a_2.b())
            .z(appliedResult -> {
                // Read from the applied result's configuration rather than from the input look, so
                // the reported effects match what was applied.
                lookEffects.set(appliedResult.getConfiguration().getLook().a());
                return appliedResult.getBitmap();
            })
            .m(bitmap -> {
                // Records lookGuid with the current time in YMKDatabase.c() only after the bitmap
                // exists, so a failed apply leaves no record.
                com.renvivel.perfectlib.hc.database.ymk.tornelin.a_2.h(YMKDatabase.c(), lookGuid, System.currentTimeMillis());
                // The stored value is passed as a raw List. It is set in the previous step of the
                // same chain, before this step runs.
                effectState.d(lookGuid, liveSettingCtrl, (List) lookEffects.get());
            });
    }

    /**
     * Reads the current per-effect intensities. Nothing is rendered, and applyTaskSn is not
     * raised.
     */
    public void getIntensities(final VtoApplier.IntensitiesCallback callback) {
        Lg.e_2.a();

        photoMakeup.assertNotReleased();

        Objects.requireNonNull(callback, "intensitiesCallback can't be null");

        try {
            validateState();

        } catch (Throwable e) {
            Jg.a_2.e(() -> {
                Wg.q_2.f("PhotoMakeupInternal", "[getIntensities] failed", e);
                callback.onFailure(e);
            });
            return;
        }

        Wg.q_2.c("PhotoMakeupInternal", "[getIntensities] start");

        // MakeupCamInternal.d0 returns the task unstarted. It runs only after runOnGLThread queues
        // it.
        final oi.c_2<Map<PerfectEffect, int[]>> task =
            MakeupCamInternal.d0(liveMakeupCtrl, liveSettingCtrl);

        frameProcessingThread.runOnGLThread(task);

        // The callback gets the map that the GL task produced.
        final zi.b_2 cancelable = Vg.d_2.b(task, Lg.a_2.ANY)
            .A(yi.a_2.a())
            .D(
                intensities -> {
                    Wg.q_2.c("PhotoMakeupInternal", "[getIntensities] complete");
                    callback.onSuccess(intensities);
                },
                throwable -> {
                    if (throwable instanceof com.renvivel.perfectlib.internal.e_2) {
                        Wg.q_2.d("PhotoMakeupInternal", "[getIntensities] task canceled.", throwable);

                    } else {
                        Wg.q_2.f("PhotoMakeupInternal", "[getIntensities] failed", throwable);
                        callback.onFailure(throwable);
                    }
                });

        photoMakeup.taskDisposables.b(cancelable);
    }

    /**
     * Source for current effect IDs used by getEffectIds and renderBitmap.
     * frameProcessingThread.runOnGLThread is passed in, and the PerfectLib.j.h flag goes to
     * MakeupCamInternal.n0.
     */
    public wi.h_2<List<EffectId>> getEffectIdSource() {
        return MakeupCamInternal.n0(
            ApplyEffectCtrl.ALL_PHOTO_EFFECTS, liveSettingCtrl, liveMakeupCtrl,
            frameProcessingThread::runOnGLThread,
            PerfectLib.j.h);
    }

    /**
     * Unlike most requests here, its failure handler does not treat e_2 specially, so every error
     * reaches onFailure.
     */
    public void getEffectIds(final VtoApplier.EffectIdCallback callback) {
        Lg.e_2.a();

        photoMakeup.assertNotReleased();

        Objects.requireNonNull(callback, "effectIdCallback can't be null");

        try {
            validateState();

        } catch (Throwable e) {
            Jg.a_2.e(() -> {
                Wg.q_2.f("PhotoMakeupInternal", "[getEffectIds] failed", e);
                callback.onFailure(e);
            });
            return;
        }

        Wg.q_2.c("PhotoMakeupInternal", "[getEffectIds] start");

        // Nothing happens until this chain is started, and the result goes straight to the
        // callback.
        final zi.b_2 cancelable = getEffectIdSource()
            .E(Ti.a_2.b())
            .A(yi.a_2.a())
            .D(
                effectIds -> {
                    Wg.q_2.c("PhotoMakeupInternal", "[getEffectIds] success");
                    callback.onSuccess(effectIds);
                },
                throwable -> {
                    Wg.q_2.f("PhotoMakeupInternal", "[getEffectIds] failed", throwable);
                    callback.onFailure(throwable);
                });

        photoMakeup.taskDisposables.b(cancelable);
    }

    /**
     * Clears the effects of one category and re-renders. funStickerActionHintCallback is accepted
     * but not referenced here.
     */
    public void clearEffects(final PerfectEffect perfectEffect,
                             final VtoApplier.ApplyCallback callback,
                             final VtoApplier.FunStickerActionHintCallback funStickerActionHintCallback) {

        final List<PerfectEffect> perfectEffects = Collections.singletonList(perfectEffect);

        Lg.e_2.a();

        photoMakeup.assertNotReleased();

        Objects.requireNonNull(perfectEffects, "perfectEffects can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        try {
            validateState();

        } catch (Throwable e) {
            Jg.a_2.e(() -> {
                Wg.q_2.f("PhotoMakeupInternal", "[clearEffects] failed", e);
                callback.onFailure(e);
            });
            return;
        }

        Wg.q_2.c("PhotoMakeupInternal", "[clearEffects] perfectEffects=" + perfectEffects);

        // FUN_STICKER is filtered out, so clearing FUN_STICKER passes an empty list to
        // MakeupCamInternal.I and still re-renders.
        final List<PerfectEffect> effectsToClear =
            ji.c_2.q(perfectEffects).n(effect -> effect != PerfectEffect.FUN_STICKER).t();

        // MakeupCamInternal.I is called inside the lazily created source, so its configuration is
        // built when the chain runs. The applied bitmap refreshes the current face slot.
        final zi.b_2 cancelable = wi.h_2.i(
            () -> Vg.d_2.b(frameProcessingThread.applyConfiguration(
                MakeupCamInternal.I(applyEffectCtrl, liveSettingCtrl, effectsToClear)), Lg.a_2.ANY))
            .q(appliedResult -> renderBitmap(appliedResult.getBitmap()))
            .E(Ti.a_2.b())
            .A(yi.a_2.a())
            .D(
                appliedResult -> {
                    Wg.q_2.c("PhotoMakeupInternal", "[clearEffects] success");
                    callback.onSuccess(appliedResult);
                },
                throwable -> {
                    Wg.q_2.f("PhotoMakeupInternal", "[clearEffects] failed", throwable);
                    callback.onFailure(throwable);
                });

        photoMakeup.taskDisposables.b(cancelable);
    }

    /**
     * Resets every effect in ApplyEffectCtrl.ALL_PHOTO_EFFECTS. Neither counter is raised, so a
     * running apply request can still finish after this and re-apply its effects.
     */
    public void clearAllEffects(final VtoApplier.ApplyCallback callback) {
        Lg.e_2.a();

        photoMakeup.assertNotReleased();

        Objects.requireNonNull(callback, "callback can't be null");

        try {
            validateState();

        } catch (Throwable e) {
            Jg.a_2.e(() -> {
                Wg.q_2.f("PhotoMakeupInternal", "[clearAllEffects] failed", e);
                callback.onFailure(e);
            });
            return;
        }

        Wg.q_2.c("PhotoMakeupInternal", "[clearAllEffects] start");

        final zi.b_2 cancelable = wi.h_2.i(
            () -> {
                // The event reporter is reset inside the chain, before the configurations are
                // applied, so its state is cleared even if applying fails.
                effectState.a();
                final List<ApplyEffectCtrl.Configuration> invalidConfigurations = new ArrayList<>();
                // One invalid configuration per beauty mode, all applied together in a single
                // wrapper.
                for (BeautyMode beautyMode : ApplyEffectCtrl.ALL_PHOTO_EFFECTS) {
                    invalidConfigurations.add(applyEffectCtrl.buildInvalidConfiguration(beautyMode));
                }
                return Vg.d_2.b(frameProcessingThread.applyConfiguration(
                    new ApplyEffectCtrl.ConfigurationWrapper(invalidConfigurations)), Lg.a_2.ANY);
            })
            .q(appliedResult -> renderBitmap(appliedResult.getBitmap()))
            .E(Ti.a_2.b())
            .A(yi.a_2.a())
            .D(
                appliedResult -> {
                    Wg.q_2.c("PhotoMakeupInternal", "[clearAllEffects] success");
                    callback.onSuccess(appliedResult);
                },
                throwable -> {
                    Wg.q_2.f("PhotoMakeupInternal", "[clearAllEffects] failed", throwable);
                    callback.onFailure(throwable);
                });

        photoMakeup.taskDisposables.b(cancelable);
    }

    /**
     * Applies reshape intensities per ReshapeEffect. Configuration building by MakeupCamInternal.K
     * runs with applyScheduler.
     */
    public void setReshapeIntensities(final Map<ReshapeEffect, Integer> intensities,
                                      final VtoApplier.ApplyCallback callback) {
        Lg.e_2.a();

        photoMakeup.assertNotReleased();

        Objects.requireNonNull(intensities, "intensities can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        try {
            validateState();

        } catch (Throwable e) {
            Jg.a_2.e(() -> {
                Wg.q_2.f("PhotoMakeupInternal", "[setReshapeIntensities] failed", e);
                callback.onFailure(e);
            });
            return;
        }

        Wg.q_2.c("PhotoMakeupInternal", "[setReshapeIntensities] start");

        // Has no serial check, so a later apply request does not cancel this one.
        final zi.b_2 cancelable = wi.h_2.u(
            () -> MakeupCamInternal.K(applyEffectCtrl, intensities))
            .E(applyScheduler)
            .q(configuration -> Vg.d_2.b(frameProcessingThread.applyConfiguration(configuration), Lg.a_2.ANY))
            .q(appliedResult -> renderBitmap(appliedResult.getBitmap()))
            .A(yi.a_2.a())
            .D(
                appliedResult -> {
                    Wg.q_2.c("PhotoMakeupInternal", "[setReshapeIntensities] complete");
                    // Each reshape effect in the request is reported only after the render
                    // succeeds, always as PHOTO_EDITING.
                    for (ReshapeEffect effect : intensities.keySet()) {
                        effectState.c(effect, mh.b_2.a_2.PHOTO_EDITING);
                    }
                    callback.onSuccess(appliedResult);
                },
                throwable -> {
                    if (throwable instanceof com.renvivel.perfectlib.internal.e_2) {
                        Wg.q_2.d("PhotoMakeupInternal", "[setReshapeIntensities] task canceled.", throwable);

                    } else {
                        Wg.q_2.f("PhotoMakeupInternal", "[setReshapeIntensities] failed", throwable);
                        callback.onFailure(throwable);
                    }
                });
        photoMakeup.taskDisposables.b(cancelable);
    }

    /**
     * Reads reshape intensities on the GL thread for every ReshapeEffect whose beauty mode is
     * enabled.
     */
    public void getReshapeIntensities(final VtoApplier.ReshapeIntensitiesCallback callback) {
        Lg.e_2.a();

        photoMakeup.assertNotReleased();

        Objects.requireNonNull(callback, "reshapeIntensitiesCallback can't be null");

        try {
            validateState();

        } catch (Throwable e) {
            Jg.a_2.e(() -> {
                Wg.q_2.f("PhotoMakeupInternal", "[getReshapeIntensities] failed", e);
                callback.onFailure(e);
            });
            return;
        }

        Wg.q_2.c("PhotoMakeupInternal", "[getReshapeIntensities] start");

        // Walks ReshapeEffect.values() in declaration order. A disabled beauty mode adds no entry,
        // and if none is enabled no entry is added at all.
        final oi.c_2<Map<ReshapeEffect, Integer>> task = oi.c_2.a(() -> {
            final ji.f_2.a_2<ReshapeEffect, Integer> reshapeIntensities = ji.f_2.c();
            for (ReshapeEffect effect : ReshapeEffect.values()) {
                final BeautyMode beautyMode = effect.beautyMode;
                // The raw value from liveSettingCtrl is passed through effect.b before it is
                // stored.
                if (liveSettingCtrl.isEnabled(beautyMode)) {
                    reshapeIntensities.d(effect, effect.b(liveSettingCtrl.getReshapeIntensity(beautyMode)));
                }
            }
            return reshapeIntensities.c();
        });
        frameProcessingThread.runOnGLThread(task);

        // The task was queued above. This chain only reads its result and delivers it to the
        // callback.
        final zi.b_2 cancelable = wi.h_2.i(() -> Vg.d_2.b(task, Lg.a_2.ANY))
            .A(yi.a_2.a())
            .D(
                reshapeIntensities -> {
                    Wg.q_2.c("PhotoMakeupInternal", "[getReshapeIntensities] complete");
                    callback.onSuccess(reshapeIntensities);
                },
                throwable -> {
                    if (throwable instanceof com.renvivel.perfectlib.internal.e_2) {
                        Wg.q_2.d("PhotoMakeupInternal", "[getReshapeIntensities] task canceled.", throwable);

                    } else {
                        Wg.q_2.f("PhotoMakeupInternal", "[getReshapeIntensities] failed", throwable);
                        callback.onFailure(throwable);
                    }
                });
        photoMakeup.taskDisposables.b(cancelable);
    }

    /**
     * Skips validateState, so it can be called before a face is detected or selected. It still
     * needs the controller not to be released.
     */
    public void getReshapeEffectIds(final VtoApplier.ReshapeEffectIdCallback callback) {
        Lg.e_2.a();

        photoMakeup.assertNotReleased();

        Objects.requireNonNull(callback, "reshapeEffectIdCallback can't be null");

        // MakeupCamInternal.e0 gives the same task renderBitmap uses to read reshape effect IDs.
        Wg.q_2.c("PhotoMakeupInternal", "[getReshapeEffectIds] start");

        final oi.c_2<List<ReshapeEffectId>> task = MakeupCamInternal.e0(liveSettingCtrl);
        frameProcessingThread.runOnGLThread(task);

        final zi.b_2 cancelable = wi.h_2.i(() -> Vg.d_2.b(task, Lg.a_2.ANY))
            .A(yi.a_2.a())
            .D(
                reshapeEffectIds -> {
                    Wg.q_2.c("PhotoMakeupInternal", "[getReshapeEffectIds] complete");
                    callback.onSuccess(reshapeEffectIds);
                },
                throwable -> {
                    if (throwable instanceof com.renvivel.perfectlib.internal.e_2) {
                        Wg.q_2.d("PhotoMakeupInternal", "[getReshapeEffectIds] task canceled.", throwable);

                    } else {
                        Wg.q_2.f("PhotoMakeupInternal", "[getReshapeEffectIds] failed", throwable);
                        callback.onFailure(throwable);
                    }
                });
        photoMakeup.taskDisposables.b(cancelable);
    }

    /**
     * Lists the effect IDs for applied products. It takes a runnable and a future from
     * MakeupCamInternal.b rather than a single task.
     */
    public void getProductIds(final VtoApplier.ProductIdCallback callback) {
        Lg.e_2.a();

        photoMakeup.assertNotReleased();

        Objects.requireNonNull(callback, "productIdCallback can't be null");

        try {
            validateState();

        } catch (Throwable e) {
            Jg.a_2.e(() -> {
                Wg.q_2.f("PhotoMakeupInternal", "[getProductIds] failed", e);
                callback.onFailure(e);
            });
            return;
        }

        Wg.q_2.c("PhotoMakeupInternal", "[getProductIds] start");

        // The runnable fills the future. It is created here but queued only when the chain runs.
        final Pair<Runnable, ListenableFuture<List<EffectId>>> pair =
            MakeupCamInternal.b(ApplyEffectCtrl.ALL_PHOTO_EFFECTS, liveSettingCtrl, PerfectLib.j.h);

        final zi.b_2 cancelable = wi.h_2.i(
            () -> {
                // The runnable must be queued before the future is read. If it were not queued,
                // the future would never be completed by this code.
                frameProcessingThread.runOnGLThread(pair.first);
                return Vg.d_2.b(pair.second, Lg.a_2.ANY);
            })
            .A(yi.a_2.a())
            .D(
                productIds -> {
                    Wg.q_2.c("PhotoMakeupInternal", "[getProductIds] success");
                    callback.onSuccess(productIds);
                },
                throwable -> {
                    if (throwable instanceof com.renvivel.perfectlib.internal.e_2) {
                        Wg.q_2.d("PhotoMakeupInternal", "[getProductIds] task canceled.", throwable);

                    } else {
                        Wg.q_2.f("PhotoMakeupInternal", "[getProductIds] failed", throwable);
                        callback.onFailure(throwable);
                    }
                });
        photoMakeup.taskDisposables.b(cancelable);
    }

    /**
     * Every render ends here. It stores the effect IDs, reshape IDs and a half-size preview for
     * the current face, then returns either originBitmap or the 2x2 composite.
     */
    public wi.h_2<Bitmap> renderBitmap(final Bitmap originBitmap) {
        final wi.h_2<List<EffectId>> effectIds = getEffectIdSource();

        // Queued when renderBitmap is called, before the returned chain is started, unlike
        // effectIds, which is built lazily.
        final oi.c_2<List<ReshapeEffectId>> task = MakeupCamInternal.e0(liveSettingCtrl);
        frameProcessingThread.runOnGLThread(task);

        // Combines the current effect IDs and reshape IDs, so the preview is stored only when both
        // reads succeed.
        return wi.h_2.J(effectIds, wi.h_2.i(() -> Vg.d_2.b(task, Lg.a_2.ANY)),
            (currentEffectIds, currentReshapeEffectIds) -> {
                // Halves each side with filtering. A 1000 by 800 render gives a 500 by 400
                // preview.
                final Matrix matrix = new Matrix();
                matrix.postScale(0.5F, 0.5F);
                final Bitmap scaledBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(),
                    originBitmap.getHeight(), matrix, true);

                // Remember the current face's effects and a half-size preview of its result.
                final ApplyEffectIdsInfo applyEffectIdsInfo = applyEffectIdsInfos.get(photoMakeup.currentFaceIndex);
                // Fails the render if currentFaceIndex is not one of the four keys set in the
                // constructor.
                Objects.requireNonNull(applyEffectIdsInfo, "applyEffectIdsInfo can't be null");
                applyEffectIdsInfo.bitmap = scaledBitmap;
                applyEffectIdsInfo.effectIds.clear();
                applyEffectIdsInfo.effectIds.addAll(currentEffectIds);
                applyEffectIdsInfo.reshapeEffectIds.clear();
                applyEffectIdsInfo.reshapeEffectIds.addAll(currentReshapeEffectIds);
                // The queues were already updated in place. The put stores the same object again
                // and replaces the shared key.
                applyEffectIdsInfos.put(photoMakeup.currentFaceIndex, applyEffectIdsInfo);

                // The current slot is written before composing, so the composite already shows
                // this render.
                if (photoMakeup.enable4SplitScreen) {
                    final ApplyEffectIdsInfo leftTop = applyEffectIdsInfos.get(0);
                    final ApplyEffectIdsInfo rightTop = applyEffectIdsInfos.get(1);
                    final ApplyEffectIdsInfo leftDown = applyEffectIdsInfos.get(2);
                    final ApplyEffectIdsInfo rightDown = applyEffectIdsInfos.get(3);
                    Objects.requireNonNull(leftTop, "leftTop can't be null");
                    Objects.requireNonNull(rightTop, "rightTop can't be null");
                    Objects.requireNonNull(leftDown, "leftDown can't be null");
                    Objects.requireNonNull(rightDown, "rightDown can't be null");

                    // Compose the four half-size previews into one 2x2 image.
                    final int width = leftTop.bitmap.getWidth();
                    final int height = leftTop.bitmap.getHeight();
                    // Tile size comes from the top-left preview only. With four 500 by 400
                    // previews the result is 1000 by 800. Other tiles are drawn at those offsets,
                    // so different sizes would overlap or leave gaps.
                    final Bitmap splitScreenBitmap = Bitmap.createBitmap(width << 1, height << 1, Bitmap.Config.ARGB_4444);
                    final Canvas canvas = new Canvas(splitScreenBitmap);
                    canvas.drawBitmap(leftTop.bitmap, 0.0F, 0.0F, null);
                    canvas.drawBitmap(rightTop.bitmap, width, 0.0F, null);
                    canvas.drawBitmap(leftDown.bitmap, 0.0F, height, null);
                    canvas.drawBitmap(rightDown.bitmap, width, height, null);
                    return splitScreenBitmap;
                }
                // When split screen is off, the full render is returned and the stored preview is
                // used only later, when composing.
                return originBitmap;
            });
    }

}
