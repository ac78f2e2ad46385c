/*
 * Keeps a local database of tag groups, tags and tag-to-guid links in step with a server for two
 * item kinds, and answers queries over that data. syncServer joins or starts one shared
 * SyncSession whose chain runs a pipeline for each kind. That pipeline requests data with the
 * stored message digest, converts the response into records, reuses or downloads images, replaces
 * the kind's rows inside DbHelper.Transactions.run, deletes orphaned image files and stores the
 * new digest. clearAll runs one shared chain that wipes every tag table, tag image row, image file
 * and digest, and each of the two entry points refuses to start while the other's reference is
 * set. listGroups, listTags and listGuids read the tables, drop entries left with no usable guids,
 * and report through callbacks.
 */
package com.renvivel.perfectlib;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.network.DownloadTask;
import com.renvivel.common.network.HttpClient;
import com.renvivel.common.network.ProgressListener;
import com.renvivel.perfectlib.Skus.SkuInfo;
import com.renvivel.perfectlib.Skus.SkuRepository;
import com.renvivel.perfectlib.TagApi.SyncResponse;
import com.renvivel.perfectlib.TagDb.GroupRecord;
import com.renvivel.perfectlib.TagDb.GroupTable;
import com.renvivel.perfectlib.TagDb.TagGuidRecord;
import com.renvivel.perfectlib.TagDb.TagGuidTable;
import com.renvivel.perfectlib.TagDb.TagRecord;
import com.renvivel.perfectlib.TagDb.TagTable;
import com.renvivel.perfectlib.Utils.CallbackRegistry;
import com.renvivel.perfectlib.hc.YMKDatabase;
import com.renvivel.perfectlib.hc.database.ymk.downloadimage.DownloadImage;
import com.renvivel.perfectlib.hc.database.ymk.downloadimage.DownloadImageDao;
import com.renvivel.perfectlib.internal.CanceledException;
import com.renvivel.perfectlib.internal.ErrorMapper;
import com.renvivel.perfectlib.internal.TaskContext;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Singleton reached through getInstance: the constructor is private, so InstanceHolder.INSTANCE is
 * the one object whose syncSession and clearChain fields coordinate sync and clear work.
 */
@Keep
@KeepPublicClassMembers
public final class TagHandler {
    private TagHandler() {}

    /**
     * The two kinds of synced data; each constant carries the value sent to the server, the
     * database type names it owns and the type stamped on its image rows.
     */
    public enum ItemType {
        SKU("sku", SkuTypes.Names.all(), DownloadImageDao.Type.TAG_SKU),
        LOOK("look", Collections.singletonList("look"), DownloadImageDao.Type.TAG_LOOK);

        /**
         * Sent by requestSync as the type parameter of the sync request.
         */
        final String apiValue;
        /**
         * Type names whose group, tag and guid rows insertTagsToDb replaces and whose existing tag
         * ids it compares against; SKU covers every name in SkuTypes.Names.all(), LOOK only
         * "look".
         */
        final List<String> tagNames;
        /**
         * Stamped on every DownloadImage row built for this kind, so collectAndClearImageRows can
         * find the rows by type.
         */
        final DownloadImageDao.Type downloadImageType;

        ItemType(
                final String apiValue,
                final List<String> tagNames,
                final DownloadImageDao.Type downloadImageType) {
            this.apiValue = apiValue;
            this.tagNames = tagNames;
            this.downloadImageType = downloadImageType;
        }

    }

    /**
     * State shared by all syncServer callers that join one run: the cancel tracker returned to
     * them, the single chain, the registry that fans progress out to every registered callback,
     * and a disposable tied to the tracker.
     */
    public static class SyncSession {
        public final TaskContext tracker;
        public final wi.a_2 chain;
        public final CallbackRegistry callbacks;
        public final zi.b_2 disposable;

        public SyncSession(final TaskContext tracker,
                    final CallbackRegistry callbacks,
                    final wi.a_2 chainPromise) {
            this.tracker = tracker;
            this.chain = chainPromise;
            this.callbacks = callbacks;
            // Wraps tracker::cancel; syncServer hands it to PerfectLib.disposables, so disposing
            // that container reaches this session's tracker.
            this.disposable = zi.c_2.c(tracker::cancel);
        }
    }

    /**
     * Per-kind message digest kept in its own preferences file; requestSync sends it and
     * applySyncResponse replaces it after a successful update.
     */
    public static final class MessageDigestStore {

        public static final Utils.Preferences preferences = new Utils.Preferences(Utils.SharedPrefs.get("TagHandlerPreferences"));

        public static String getDigest(
                final ItemType type) {
            Objects.requireNonNull(type);
            // Any type other than SKU maps to the LOOK key; when nothing is stored, for example
            // after clear(), the given default is returned.
            return preferences.getString(type == ItemType.SKU ? "SKU_MESSAGE_DIGEST" : "LOOK_MESSAGE_DIGEST", "");
        }

        public static void clear() {
            // Removes every entry in this preferences file, so both digests go at once.
            preferences.clear();
        }

        @SuppressLint("ApplySharedPref")
        public static void setDigest(
                final ItemType type,
                final String messageDigest) {
            Objects.requireNonNull(type);
            // commit writes synchronously, which is why the lint warning is suppressed;
            // applySyncResponse calls this as its last write step.
            preferences.edit().putString(type == ItemType.SKU ? "SKU_MESSAGE_DIGEST" : "LOOK_MESSAGE_DIGEST", messageDigest).commit();
        }

    }

    /**
     * Non-null while a sync session exists; getOrCreateSyncSession installs it and
     * clearSyncSession and clearSyncSessionRef reset it, and clearAll refuses to run while it is
     * set.
     */
    public final AtomicReference<SyncSession> syncSession = new AtomicReference<>();
    /**
     * Non-null while a clear chain exists; getOrCreateClearChain installs it, resetChainCache
     * resets it, and syncServer refuses to start while it is set.
     */
    public final AtomicReference<wi.a_2> clearChain = new AtomicReference<>();

    /**
     * Holder class: INSTANCE is created when the JVM first initializes this class, which happens
     * on the first getInstance call.
     */
    public static final class InstanceHolder {
        public static final TagHandler INSTANCE = new TagHandler();
    }

    @Keep
    @KeepPublicClassMembers
    public interface SyncServerCallback extends CallbackRegistry.Listener {
        void progress(double progress);

        void onSuccess();

        void onFailure(Throwable t);
    }

    @Keep
    @KeepPublicClassMembers
    public interface ClearAllCallback {
        void onSuccess();

        void onFailure(Throwable t);
    }

    @Keep
    @KeepPublicClassMembers
    public interface ListGroupsCallback {
        void onSuccess(List<TagGroup> groups);

        void onFailure(Throwable t);
    }

    @Keep
    @KeepPublicClassMembers
    public interface ListGuidsCallback {
        void onSuccess(List<String> guids);

        void onFailure(Throwable t);
    }

    @Keep
    @KeepPublicClassMembers
    public interface ListTagsCallback {
        void onSuccess(List<Tag> tags);

        void onFailure(Throwable t);
    }

    public static TagHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the running session if one exists, otherwise installs a new one; the tracker,
     * registry and chain are built before the check and simply dropped when an existing session
     * wins.
     */
    public final SyncSession getOrCreateSyncSession() {
        final TaskContext tracker = new TaskContext("TagHandler#syncServer");
        final CallbackRegistry callbacks = new CallbackRegistry();

        // Both lambdas passed into the chain set syncSession back to null, which is what lets a
        // later syncServer call start a fresh session once this one has ended.
        final wi.a_2 chainPromise = wi.a_2.m(() -> buildSyncAll(callbacks, tracker))
                .x(Ti.a_2.b())
                .r(() -> clearSyncSession(this))
                .p(() -> clearSyncSessionRef(this))
                .j();

        SyncSession oldSession;
        SyncSession newSession;
        // Compare-and-set loop: if another thread installs a session between get and
        // compareAndSet, the set fails, the loop runs again and the other thread's session is
        // returned, so at most one session is ever installed.
        do {
            oldSession = syncSession.get();
            if (oldSession != null) {
                return oldSession;
            }

            newSession = new SyncSession(tracker, callbacks, chainPromise);
        } while (!syncSession.compareAndSet(null, newSession));
        return newSession;
    }

    /**
     * Same pattern as getOrCreateSyncSession for clearAll: concurrent callers share one chain,
     * whose lambda resets clearChain through resetChainCache.
     */
    public final wi.a_2 getOrCreateClearChain() {
        final wi.a_2 newChain = wi.a_2.t(TagHandler::deleteAllTagImages)
                .x(Ti.a_2.b())
                .n(() -> resetChainCache(this))
                .j();

        // Retries until either an existing chain is seen and returned or this call's chain is
        // installed from the null state.
        while (true) {
            final wi.a_2 oldChain = clearChain.get();
            if (oldChain != null) {
                return oldChain;
            }

            if (clearChain.compareAndSet(null, newChain)) {
                return newChain;
            }
        }
    }

    /**
     * Wipes all tag data: rows are deleted and file paths gathered in one transaction, digests are
     * cleared, and files are deleted afterwards, outside the transaction.
     */
    public static void deleteAllTagImages() {
        final SQLiteDatabase wdb = YMKDatabase.getWritableDatabase();
        final Collection<String> imageFiles = new HashSet<>();
        // The HashSet collapses file paths shared by several image rows, so each file is deleted
        // once.
        DbHelper.Transactions.run(wdb, () -> collectAndClearImageRows(imageFiles, wdb));

        // With both digests gone, the next requestSync no longer sends the digests of data that
        // has just been removed.
        MessageDigestStore.clear();

        // Empty paths are skipped; rows created in non-file mode carry no file path.
        for (final String imageFile : imageFiles) {
            if (!TextUtils.isEmpty(imageFile)) {
                Utils.Files.delete(new File(imageFile));
            }
        }
    }

    /**
     * Clears all tags data.
     *
     * @param callback a callback of clear result.
     */

    public final void clearAll(
            final ClearAllCallback callback) {
        Objects.requireNonNull(callback, "callback can't be null");

        // Fails at once on the caller's thread while a sync session exists; unlike syncServer's
        // rejection, this failure is not posted to the main thread.
        if (syncSession.get() != null) {
            callback.onFailure(new IllegalStateException("syncServer() is running"));
            return;
        }

        Utils.Logger.info("TagHandler", "[clearAll] start");
        // Every concurrent clearAll shares the same chain and attaches its own callback to it.
        getOrCreateClearChain()
                .u(yi.a_2.a())
                .b(new Fi.a_2(e -> onClearAllFailed(callback, e), () -> onClearAllSucceeded(callback)));
    }

    /**
     * Lists tag groups.
     *
     * @param tagType  tag type.
     * @param callback a callback of list tag groups result.
     */

    public final void listGroups(
            final TagType tagType,
            final ListGroupsCallback callback) {
        Objects.requireNonNull(tagType, "tagType can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        // The license rejection is posted to the main thread, so the callback never runs inside
        // this call.
        if (tagType.isUnlicensed()) {
            Threads.MainThread.post(() -> rejectListGroupsUnlicensed(callback));
            return;
        }

        Utils.Logger.info("TagHandler", "[listGroups] start");

        // Read once on the calling thread, so every group in this query is filtered with the same
        // setting even if it changes meanwhile.
        final boolean skuFilterEnabled = PerfectLib.settings.skuFilterEnabled;

        PerfectLib.disposables.b(wi.h_2.u(() -> queryGroups(tagType))
                .E(Ti.a_2.b())
                .t(Di.a_2.h())
                .z(group -> {
                    // A group is kept only if at least one of its tags still yields guids after
                    // product-mask and optional SKU filtering.
                    return hasTagsForGroup(tagType, skuFilterEnabled, group);
                })
                .L(TagHandler::toTagGroup)
                .X()
                .A(yi.a_2.a())
                .D(groups -> onListGroupsSucceeded(callback, groups), e -> onListGroupsFailed(callback, e)));
    }

    /**
     * Lists tags.
     *
     * @param tagType  tag type.
     * @param groupId  group id.
     * @param callback a callback of list tags result.
     */

    public final void listTags(
            final TagType tagType,
            final String groupId,
            final ListTagsCallback callback) {
        Objects.requireNonNull(tagType, "tagType can't be null");
        Objects.requireNonNull(groupId, "groupId can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        if (tagType.isUnlicensed()) {
            Threads.MainThread.post(() -> rejectListTagsUnlicensed(callback));
            return;
        }

        Utils.Logger.info("TagHandler", "[listTags] start");

        // Both settings are captured here so the whole result is built with one consistent pair of
        // values.
        final boolean skuFilterEnabled = PerfectLib.settings.skuFilterEnabled;
        final Configuration.ImageSource imageSource = PerfectLib.settings.imageSource;

        PerfectLib.disposables.b(wi.h_2.u(() -> queryTagsByGroup(tagType, groupId))
                .E(Ti.a_2.b())
                .t(Di.a_2.h())
                .z(tag -> {
                    // Same rule as listGroups, applied to a single tag: keep it only if it has at
                    // least one guid after filtering.
                    return hasTagsForTag(tagType, skuFilterEnabled, tag);
                })
                .L(tag -> toTag(imageSource, tag))
                .X()
                .A(yi.a_2.a())
                .D(tags -> onListTagsSucceeded(callback, tags), e -> onListTagsFailed(callback, e)));
    }

    /**
     * Lists guids.
     *
     * @param tagType  tag type.
     * @param tagId    tag id.
     * @param callback a callback of list guids result.
     */

    public final void listGuids(
            final TagType tagType,
            final String tagId,
            final ListGuidsCallback callback) {
        Objects.requireNonNull(tagType, "tagType can't be null");
        Objects.requireNonNull(tagId, "tagId can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        if (tagType.isUnlicensed()) {
            Threads.MainThread.post(() -> rejectListGuidsUnlicensed(callback));
            return;
        }

        Utils.Logger.info("TagHandler", "[listGuids] start");

        final boolean skuFilterEnabled = PerfectLib.settings.skuFilterEnabled;
        // Here filterByLicense is applied to the whole guid list at once, rather than tested item
        // by item as in listGroups and listTags.
        PerfectLib.disposables.b(wi.h_2.u(() -> getGuids(tagType, tagId))
                .z(guids -> filterByLicense(tagType, skuFilterEnabled, guids))
                .E(Ti.a_2.b())
                .A(yi.a_2.a())
                .D(guids -> onListGuidsSucceeded(callback, guids), e -> onListGuidsFailed(callback, e)));
    }

    /**
     * Synchronizes server data.
     *
     * @param callback a callback of sync result.
     * @return a Cancelable which provides a mechanism to cancel this sync operation.
     */

    public final Cancelable syncServer(
            final SyncServerCallback callback) {
        Objects.requireNonNull(callback, "callback can't be null");

        // Sync is allowed when either MAKEUP or HAIR_COLOR is licensed; otherwise the failure is
        // posted to the main thread and TaskContext.EMPTY is returned.
        final boolean canUseFunctionality = PerfectLib.functionalities.contains(Functionality.MAKEUP) ||
                PerfectLib.functionalities.contains(Functionality.HAIR_COLOR);

        if (!canUseFunctionality) {
            Threads.MainThread.post(() -> rejectSyncUnlicensed(callback));
            return TaskContext.EMPTY;
        }

        Utils.Logger.info("TagHandler", "[syncServer] start");

        final SyncSession session;
        try {
            // Thrown inside the try so this conflict goes to onSyncFailed on the main thread like
            // any setup error, instead of escaping to the caller.
            if (clearChain.get() != null) {
                throw new IllegalStateException("clearAll() is running");
            }

            // A second caller joins the running session: its callback is added to the shared
            // registry, so it receives progress from the same chain.
            session = getOrCreateSyncSession();
            session.callbacks.register(SyncServerCallback.class, callback);
            // The action that unregisters every SyncServerCallback from this session's registry is
            // attached to the shared tracker.
            session.tracker.add(zi.c_2.c(() -> unregisterSyncCallbacks(session)));
            PerfectLib.disposables.b(session.disposable);
        } catch (final Throwable t) {
            Threads.MainThread.post(() -> onSyncFailed(callback, t));
            return TaskContext.EMPTY;
        }

        // Each caller attaches its own subscription to the shared chain and adds it to the shared
        // tracker, so its own callback gets the final success or failure.
        session.tracker.add(session.chain
                .u(yi.a_2.a())
                .w(() -> onSyncServerSucceeded(callback), t -> onSyncServerFailed(callback, t)));

        // The returned Cancelable is the session's shared tracker, so every caller joined to the
        // same session holds the same object.
        return session.tracker;
    }

    /**
     * Combines the SKU and LOOK chains; each gets a listener that rescales its 0-to-1 progress
     * into its own half of the overall range.
     */
    public static wi.m_2 buildSyncAll(
            final CallbackRegistry callbacks,
            final TaskContext cancel) throws Exception {
        final ProgressListener pl1 = progress -> dispatchSkuProgress(callbacks, progress);
        final ProgressListener pl2 = progress -> dispatchLookProgress(callbacks, progress);

        return wi.a_2.l(
                buildSyncChain(ItemType.SKU, cancel, pl1),
                buildSyncChain(ItemType.LOOK, cancel, pl2)
        );
    }

    /**
     * Builds the pipeline for one kind; enableFileMode is read once here, so a setting change
     * during the sync does not affect it.
     */
    public static wi.a_2 buildSyncChain(
            ItemType type,
            TaskContext taskContext,
            ProgressListener pl) {

        // getClass() on a null reference throws NullPointerException, so null arguments fail here,
        // before any work is built.
        type.getClass();
        taskContext.getClass();
        pl.getClass();

        Utils.Logger.info("TagHandler", "[syncServerByType] start. type=" + type);

        final boolean enableFileMode = PerfectLib.settings.imageSource == Configuration.ImageSource.FILE;

        // In written order: preliminary step with progress 0, server request, response handling,
        // SKU tag update, then logging on completion or failure.
        return wi.a_2.m(() -> buildTypeChain(pl, type))
                .h(wi.h_2.i(() -> requestSync(type)))
                .r(response -> handleSyncResponse(type, pl, taskContext, enableFileMode, response))
                .f(wi.a_2.m(() -> finishSync(type)))
                .o(() -> onSyncByTypeCompleted(type))
                .q(e -> onSyncByTypeFailed(type, e));

    }

    /**
     * Only SKU runs an extra catalog sync before the tag request; LOOK returns wi.a_2.k() instead.
     */
    public static wi.m_2 buildTypeChain(ProgressListener pl, ItemType type) throws Exception {
        Threads.MainThread.post(() -> reportProgress0(pl));

        return type == ItemType.SKU ? SkuCatalogSync.sync() : wi.a_2.k();
    }

    /**
     * After SKU tag data is stored, SkuTagUpdater.update gets all SKU type names; LOOK has no
     * follow-up step.
     */
    public static wi.m_2 finishSync(ItemType type) throws Exception {
        return type == ItemType.SKU ? SkuTagUpdater.update(type.tagNames) : wi.a_2.k();
    }

    /**
     * Sends the kind's apiValue together with the stored digest, so the server can answer 304 when
     * the data has not changed.
     */
    public static wi.j_2 requestSync(ItemType type) throws Exception {
        final String messageDigest = MessageDigestStore.getDigest(type);
        return new Requests.SyncTagsRequest(type.apiValue, messageDigest).send();
    }

    /**
     * Turns one server response into stored data and posts progress 0.1 and 0.2 along the way;
     * downloads then move progress from 0.2 toward 0.79, and applySyncResponse posts 0.8, 0.9 and
     * 1.0.
     */
    public static wi.m_2 handleSyncResponse(ItemType type, ProgressListener pl, TaskContext taskContext, boolean enableFileMode, HttpClient.Response response) throws Exception {

        // HTTP 304: progress jumps to 1.0 and nothing is written, so tables, files and the stored
        // digest stay as they are.
        if (response.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            Utils.Logger.info("TagHandler", "[syncServer] type=" + type + " up-to-date");
            Threads.MainThread.post(() -> completeProgress(pl));
            return wi.a_2.k();
        }

        // Checked before the costly conversion and downloads, so a canceled run stops without
        // touching the database.
        taskContext.throwIfCanceled();

        Threads.MainThread.post(() -> reportProgress10(pl));
        // requireNonNull makes a missing body fail with NullPointerException here rather than
        // later in the pipeline.
        final SyncResponse syncResponse = Objects.requireNonNull((SyncResponse) response.getBody());
        final SyncResponse.Payload payload = syncResponse.getPayload();
        // The three lists are filled by convertResponseToDbInfos and then read by
        // applySyncResponse after the downloads.
        final List<GroupRecord> groups = Collections.synchronizedList(new ArrayList<>());
        final List<TagRecord> tags = Collections.synchronizedList(new ArrayList<>());
        final List<TagGuidRecord> tagGuids = Collections.synchronizedList(new ArrayList<>());
        // Fills groups, tags and tagGuids in place from the payload.
        convertResponseToDbInfos(taskContext, payload, groups, tags, tagGuids);

        Threads.MainThread.post(() -> reportProgress20(pl));
        // One pending item per tag image from downloadImages; once all are collected, the builders
        // go to applySyncResponse together with the converted records.
        return wi.e_2.M(downloadImages(type, taskContext, pl, enableFileMode, tags))
                .X()
                .m(imageBuilders -> applySyncResponse(pl, type, tags, groups, tagGuids, syncResponse, imageBuilders))
                .x();
    }

    /**
     * Flattens the payload into three record lists, using each tag entry's key as the record type.
     * For example, one entry with 2 SKU entries, each having 3 image entries with 2 product mask
     * keys each, yields 2 groups, 6 tags and 12 tag-guid records.
     */
    public static void convertResponseToDbInfos(TaskContext taskContext, SyncResponse.Payload payload, Collection<GroupRecord> groups, Collection<TagRecord> tags, Collection<TagGuidRecord> tagGuids) {
        Utils.Logger.info("TagHandler", "[convertResponseToDbInfos] start");

        final SyncResponse.Payload.Localizations localizations = payload.getLocalizations();
        // Cancellation is checked once per tag entry, after all of that entry's records have been
        // added.
        for (final SyncResponse.Payload.TagEntry tagEntry : payload.getTagEntries()) {
            final String key = tagEntry.getKey();
            final List<String> productMaskLoc = tagEntry.getLocalizedKeys();

            for (final SyncResponse.Payload.TagEntry.SkuEntry skuEntry : tagEntry.getSkuEntries()) {
                groups.add(
                        new GroupRecord.Builder()
                                .setType(key)
                                .setId(skuEntry.getId())
                                .setName(skuEntry.getName())
                                .setLabel(skuEntry.getLabel())
                                .build()
                );

                // Each image entry becomes a tag whose group id is its SKU entry's id, linking the
                // tag to the group added just above.
                for (final SyncResponse.Payload.TagEntry.SkuEntry.ImageEntry imageEntry : skuEntry.getImageEntries()) {
                    tags.add(
                            new TagRecord.Builder()
                                    .setType(key)
                                    .setId(imageEntry.getId())
                                    .setName(imageEntry.getName())
                                    .setImageUrl(imageEntry.getImageUrl())
                                    .setGroupId(skuEntry.getId())
                                    .build()
                    );

                    // One guid record per product mask key; its localization is looked up by that
                    // key, and localized is true only when the tag entry lists the key among its
                    // localized keys.
                    for (final String productMaskKey : imageEntry.getProductMaskKeys()) {
                        tagGuids.add(
                                TagGuidRecord.builder()
                                        .setType(key)
                                        .setLocalization((String) localizations.get(productMaskKey).f(""))
                                        .setTagId(imageEntry.getId())
                                        .setLocalized(productMaskLoc.contains(productMaskKey))
                                        .setGuid(productMaskKey)
                                        .build()
                        );
                    }
                }
            }

            taskContext.throwIfCanceled();
        }

        Utils.Logger.info("TagHandler", "[convertResponseToDbInfos] end");
    }

    /**
     * Persists one kind's sync result: rows are replaced inside the transaction, orphaned files
     * are deleted afterwards, and the digest is written last. If any earlier step throws out of
     * this method, the stored digest keeps its old value and the next sync sends it again.
     */
    public static void applySyncResponse(
            final ProgressListener pl,
            final ItemType type,
            final List<TagRecord> tags,
            final List<GroupRecord> groups,
            final List<TagGuidRecord> tagGuids,
            final SyncResponse syncResponse,
            final Iterable<DownloadImage.Builder> imageBuilders) throws Exception {
        Threads.MainThread.post(() -> reportProgress80(pl));

        final Collection<String> imageToDelete = new ArrayList<>();
        Utils.Logger.info("TagHandler", "[insertToDb] start");
        final SQLiteDatabase wdb = YMKDatabase.getWritableDatabase();
        // insertTagsToDb adds the file paths of removed images to imageToDelete; the files are
        // deleted only after this call returns.
        DbHelper.Transactions.run(wdb, () -> insertTagsToDb(imageToDelete, wdb, type, tags, imageBuilders, groups, tagGuids));
        Utils.Logger.info("TagHandler", "[insertToDb] end");

        Threads.MainThread.post(() -> reportProgress90(pl));

        // Delete unused images.
        Utils.Logger.info("TagHandler", "[deleteUnusedImages] start");
        // Empty paths, as left by rows created in non-file mode, are skipped.
        for (final String imageFile : imageToDelete) {
            if (!TextUtils.isEmpty(imageFile)) {
                Utils.Files.delete(new File(imageFile));
            }
        }
        Utils.Logger.info("TagHandler", "[deleteUnusedImages] end");

        // Update message digest in shared preferences.
        Utils.Logger.info("TagHandler", "[updateMessageDigest] start");
        // Stored only after the database and file steps, so a new digest is never paired with old
        // rows.
        MessageDigestStore.setDigest(type, syncResponse.getMessageDigest());
        Utils.Logger.info("TagHandler", "[updateMessageDigest] end");

        Threads.MainThread.post(() -> reportProgress100(pl));
    }

    /**
     * Runs inside the transaction opened by applySyncResponse; it drops image rows of tags that
     * are no longer present, inserts the new image rows, decides which files are orphaned, then
     * replaces the kind's group, tag and guid rows wholesale.
     */
    public static void insertTagsToDb(
            final Collection<String> imagesToDelete,
            final SQLiteDatabase wdb,
            final ItemType type,
            final List<TagRecord> tags,
            final Iterable<DownloadImage.Builder> imageBuilders,
            final List<GroupRecord> groups,
            final List<TagGuidRecord> tagGuids) {

        Utils.Logger.info("TagHandler", "[insertToDb] enter transaction");
        // Ids of the incoming tags, taken from the keys produced with getTagId.
        final Set<Long> tagIds = ji.m_2.b(tags, TagHandler::getTagId).keySet();

        // Calculate the difference and delete the obsolete items.
        final Set<Long> existingTagIds = new HashSet<>();
        // Existing ids are gathered across every type name of the kind; for SKU that covers all
        // SkuTypes names.
        for (final String tagName : type.tagNames) {
            existingTagIds.addAll(TagTable.INSTANCE.queryIdsByType(YMKDatabase.getReadableDatabase(), tagName));
        }
        // Obsolete ids are existing ids absent from the response. For example, existing {1,2,3}
        // with incoming {2,3,4} leaves {1}.
        final Set<Long> diff = ji.q_2.f(existingTagIds, tagId -> isAbsent(tagIds, tagId));
        final Collection<DownloadImage> imageRows = new ArrayList<>();
        for (final Long obsoleteId : diff) {
            final String obsoleteIdStr = Long.toString(obsoleteId.longValue());

            // Rows are read before they are deleted so their URLs and file paths are still known
            // for the orphan check below.
            final List<DownloadImage> tagImages = DownloadImageDao.INSTANCE.queryByTagId(wdb, obsoleteIdStr);
            DownloadImageDao.INSTANCE.deleteByTagId(wdb, obsoleteIdStr);
            imageRows.addAll(tagImages);
        }
        // New image rows are inserted before the orphan check, so a URL that a surviving or new
        // tag still uses is found again and its file is kept. For example, removed tag 7 with URL
        // U and new tag 9 with U: queryByUrl(U) finds tag 9's row and U's file stays.
        for (final DownloadImage.Builder imageBuilder : imageBuilders) {
            DownloadImageDao.INSTANCE.insert(wdb, imageBuilder.build());
        }
        final List<String> filesToDelete = new ArrayList<>();
        // A removed row's file is queued for deletion only when no row at all references its URL
        // any more.
        for (final DownloadImage imageRow : imageRows) {
            if (DownloadImageDao.INSTANCE.queryByUrl(wdb, imageRow.getUrl()).isEmpty()) {
                filesToDelete.add(imageRow.getFilePath());
            }
        }
        imagesToDelete.addAll(filesToDelete);

        // Dump tag data into DB.
        GroupTable.INSTANCE.deleteByTypes(wdb, type.tagNames);
        GroupTable.INSTANCE.insertAll(wdb, groups);

        TagTable.INSTANCE.deleteByTypes(wdb, type.tagNames);
        TagTable.INSTANCE.insertAll(wdb, tags);

        TagGuidTable.INSTANCE.deleteByTypes(wdb, type.tagNames);
        TagGuidTable.INSTANCE.insertAll(wdb, tagGuids);
        Utils.Logger.info("TagHandler", "[insertToDb] exit transaction");
    }

    /**
     * Produces one pending DownloadImage.Builder per tag with an image URL: in non-file mode the
     * builder holds only URL, tag id and type; in file mode it reuses a stored file for the same
     * URL or downloads one.
     */
    public static List<wi.e_2<DownloadImage.Builder>> downloadImages(
            ItemType type,
            TaskContext taskContext,
            ProgressListener pl,
            boolean enableFileMode,
            Iterable<TagRecord> tags) {
        Utils.Logger.info("TagHandler", "[downloadImages] start");

        // Deduplicates tags by id; with duplicate ids the later record replaces the earlier one.
        final Map<Long, TagRecord> tagCache = new HashMap<>();
        for (final TagRecord tag : tags) {
            tagCache.put(tag.getId(), tag);
        }

        // Counts every distinct tag, with or without an image URL, because each one advances the
        // progress counter exactly once.
        final int allImageCount = tagCache.size();
        final AtomicInteger counter = new AtomicInteger();
        final Map<String, DownloadImage> cacheMap = new HashMap<>();
        final List<wi.e_2<DownloadImage.Builder>> imageBuilders = new ArrayList<>();

        for (final TagRecord tag : tagCache.values()) {
            final String imageUrl = tag.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                final DownloadImage.Builder baseImage = new DownloadImage.Builder()
                        .setUrl(imageUrl)
                        .setTagId(Long.toString(tag.getId()))
                        .setType(type.downloadImageType);

                // Without file mode nothing is downloaded; the row carries no file path and only
                // counts toward progress.
                if (!enableFileMode) {
                    imageBuilders.add(wi.h_2.y(baseImage).m(result -> reportDownloadCount(pl, counter, allImageCount)).H());
                    continue;
                }

                final hi.d_2<DownloadImage> existingImage;
                // cacheMap remembers URLs already found in the database during this call, so
                // repeated URLs skip the query; URLs that were not found are not remembered.
                if (cacheMap.containsKey(imageUrl)) {
                    existingImage = hi.d_2.e(cacheMap.get(imageUrl));
                } else {
                    final List<DownloadImage> list = DownloadImageDao.INSTANCE.queryByUrl(YMKDatabase.getReadableDatabase(), imageUrl);
                    if (!list.isEmpty()) {
                        final DownloadImage cached = list.get(0);
                        existingImage = hi.d_2.e(cached);
                        cacheMap.put(imageUrl, cached);
                    } else {
                        existingImage = hi.d_2.a();
                    }
                }

                // A stored file for the same URL is reused: its path and size are copied into the
                // new row instead of downloading again.
                if (existingImage.d()) {
                    final DownloadImage image = existingImage.c();
                    imageBuilders.add(wi.h_2.y(baseImage.setFilePath(image.getFilePath()).setFileSize(image.getFileSize())).m(result -> reportDownloadCount(pl, counter, allImageCount)).H());
                    continue;
                }

                // The stored URL is resolved by Network.Urls.resolve before downloading, and the
                // resolved form is what gets logged.
                final String downloadUrl = Network.Urls.resolve(imageUrl);
                imageBuilders.add(wi.h_2.u(() -> downloadFile(downloadUrl, taskContext))
                        .E(AppSchedulers.Pools.DOWNLOAD)
                        .z(file -> withFileInfo(baseImage, file))
                        .m(result -> onImageDownloaded(tag, downloadUrl))
                        .l(t -> onImageDownloadFailed(tag, downloadUrl, t))
                        .m(result -> reportDownloadCount(pl, counter, allImageCount))
                        .H());
            } else {
                // Tags without an image URL produce no row but still advance progress, so the
                // counter reaches allImageCount.
                Threads.MainThread.post(() -> reportDownloadStep(pl, counter, allImageCount));
            }
        }

        Utils.Logger.info("TagHandler", "[downloadImages] end");

        return imageBuilders;
    }

    public static void onSyncFailed(SyncServerCallback callback, Throwable e) {
        callback.onFailure(e);
    }

    /**
     * Resets the session reference; clearSyncSessionRef does the same, and both are passed into
     * the session chain.
     */
    public static void clearSyncSession(TagHandler handler) throws Exception {
        handler.syncSession.set(null);
    }

    public static void completeProgress(ProgressListener pl) {
        pl.onProgress(1.0);
    }

    public static void reportProgress100(ProgressListener pl) {
        pl.onProgress(1.0);
    }

    public static void onSyncServerSucceeded(SyncServerCallback callback) throws Exception {
        Utils.Logger.info("TagHandler", "[syncServer] succeeded");
        callback.onSuccess();
    }

    /**
     * A CanceledException is only logged: the callback then gets neither onSuccess nor onFailure.
     * Other errors go through ErrorMapper.convert first.
     */
    public static void onSyncServerFailed(SyncServerCallback callback, Throwable e) throws Exception {
        if (e instanceof CanceledException) {
            Utils.Logger.debug("TagHandler", "[syncServer] canceled.", e);
            return;
        }
        Utils.Logger.error("TagHandler", "[syncServer] failed.", e);
        callback.onFailure(ErrorMapper.convert(e));
    }

    public static void rejectSyncUnlicensed(SyncServerCallback callback) {
        callback.onFailure(new UnsupportedOperationException("Doesn't have a valid license."));
    }

    public static void unregisterSyncCallbacks(SyncSession session) throws Exception {
        session.callbacks.unregister(SyncServerCallback.class);
    }

    public static void onSyncByTypeCompleted(ItemType type) throws Exception {
        Utils.Logger.info("TagHandler", "[syncServerByType] end. type=" + type);
    }

    public static void onSyncByTypeFailed(ItemType type, Throwable e) throws Exception {
        Utils.Logger.debug("TagHandler", "[syncServerByType] failed. type=" + type, e);
    }

    /**
     * Sends SKU progress to every registered callback, on whatever thread dispatch is called from.
     */
    public static void dispatchSkuProgress(CallbackRegistry callbacks, double progress) {
        callbacks.dispatch(SyncServerCallback.class, callback -> reportProgressFirstHalf(progress, callback), Dispatch.ThreadMode.ANY);
    }

    public static void dispatchLookProgress(CallbackRegistry callbacks, double progress) {
        callbacks.dispatch(SyncServerCallback.class, callback -> reportProgressSecondHalf(progress, callback), Dispatch.ThreadMode.ANY);
    }

    /**
     * Maps SKU progress 0 to 1 onto 0 to 0.49; for example 0.5 becomes 0.245.
     */
    public static void reportProgressFirstHalf(double progress, SyncServerCallback callback) {
        callback.progress(progress * 0.49);
    }

    /**
     * Maps LOOK progress 0 to 1 onto 0.5 to 1.0; for example 0.2 becomes 0.6.
     */
    public static void reportProgressSecondHalf(double progress, SyncServerCallback callback) {
        callback.progress(progress * 0.5 + 0.5);
    }

    /**
     * Clearing the reference lets a later clearAll build a new chain and lets syncServer start
     * again.
     */
    public static void resetChainCache(TagHandler handler) throws Exception {
        handler.clearChain.set(null);
    }

    public static void onClearAllSucceeded(ClearAllCallback callback) throws Exception {
        Utils.Logger.info("TagHandler", "[clearAll] succeeded");
        callback.onSuccess();
    }

    public static void onClearAllFailed(ClearAllCallback callback, Throwable e) throws Exception {
        Utils.Logger.error("TagHandler", "[clearAll] failed", e);
        callback.onFailure(e);
    }

    public static void onListGroupsFailed(ListGroupsCallback callback, Throwable e) throws Exception {
        Utils.Logger.info("TagHandler", "[listGroups] failed");
        callback.onFailure(e);
    }

    public static void onListGroupsSucceeded(ListGroupsCallback callback, List<TagGroup> tagGroups) throws Exception {
        Utils.Logger.info("TagHandler", "[listGroups] succeeded");
        callback.onSuccess(tagGroups);
    }

    public static void rejectListGroupsUnlicensed(ListGroupsCallback callback) {
        callback.onFailure(new UnsupportedOperationException("Doesn't have a valid license."));
    }

    public static void onListGuidsFailed(ListGuidsCallback callback, Throwable e) throws Exception {
        Utils.Logger.info("TagHandler", "[listGuids] failed");
        callback.onFailure(e);
    }

    public static void onListGuidsSucceeded(ListGuidsCallback callback, List<String> guids) throws Exception {
        Utils.Logger.info("TagHandler", "[listGuids] succeeded");
        callback.onSuccess(guids);
    }

    public static void rejectListGuidsUnlicensed(ListGuidsCallback callback) {
        callback.onFailure(new UnsupportedOperationException("Doesn't have a valid license."));
    }

    public static void onListTagsFailed(ListTagsCallback callback, Throwable e) throws Exception {
        Utils.Logger.info("TagHandler", "[listTags] failed");
        callback.onFailure(e);
    }

    public static void onListTagsSucceeded(ListTagsCallback callback, List<Tag> tags) throws Exception {
        Utils.Logger.info("TagHandler", "[listTags] succeeded");
        callback.onSuccess(tags);
    }

    public static void rejectListTagsUnlicensed(ListTagsCallback callback) {
        callback.onFailure(new UnsupportedOperationException("Doesn't have a valid license."));
    }

    public static List<String> getGuids(
            final TagType tagType,
            final String tagId) throws Exception {
        return getGuidsForTag(tagType, tagId);
    }

    /**
     * Returns the list unchanged unless needsSkuFilter is true, in which case only guids known to
     * SkuRepository remain.
     */
    public static List<String> filterByLicense(
            final TagType tagType,
            final boolean skuFilterEnabled,
            final List<String> guids) throws Exception {
        return needsSkuFilter(tagType, skuFilterEnabled) ? filterValidGuids(guids) : guids;
    }

    /**
     * Returns true at the first tag of the group whose guids survive product-mask filtering and,
     * when needed, SKU filtering; a group with no such tag, or no tags at all, yields false. Each
     * tag checked costs another guid query.
     */
    public static boolean hasTagsForGroup(
            final TagType tagType,
            final boolean skuFilterEnabled,
            final GroupRecord group) throws Exception {
        {
            final SQLiteDatabase rdb = YMKDatabase.getReadableDatabase();
            for (final TagRecord tag : TagTable.INSTANCE.queryByGroup(rdb, tagType.key, Long.toString(group.getId()))) {
                final List<String> guids = getGuidsForTag(tagType, Long.toString(tag.getId()));
                if (guids.isEmpty()) {
                    continue;
                }
                if (needsSkuFilter(tagType, skuFilterEnabled) && filterValidGuids(guids).isEmpty()) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    public static boolean hasTagsForTag(
            final TagType tagType,
            final boolean skuFilterEnabled,
            final TagRecord tag) throws Exception {
        // Both branches test emptiness: with SKU filtering, guids must also resolve through
        // SkuRepository.
        final List<String> guids = getGuidsForTag(tagType, Long.toString(tag.getId()));
        return needsSkuFilter(tagType, skuFilterEnabled) ? !filterValidGuids(guids).isEmpty() : !guids.isEmpty();
    }

    public static boolean isAbsent(Set<Long> ids, Long id) {
        return !ids.contains(id);
    }

    /**
     * Keeps the non-empty guids of the SkuInfo entries that SkuRepository returns for the given
     * guids, in the order the repository returns them.
     */
    public static List<String> filterValidGuids(final List<String> tagGuids) {
        final ji.e_2.a_2<String> validGuids = ji.e_2.v();
        for (final SkuInfo skuInfo : SkuRepository.getInstance().getSkus(tagGuids)) {
            final String guid = skuInfo.getGuid();
            if (!TextUtils.isEmpty(guid)) {
                validGuids.g(guid);
            }
        }

        return validGuids.j();
    }

    /**
     * LOOK tags are never SKU-filtered; every other tag type is filtered only when the setting is
     * on.
     */
    public static boolean needsSkuFilter(final TagType tagType, final boolean skuFilterEnabled) {
        return (tagType != TagType.LOOK) && skuFilterEnabled;
    }

    /**
     * Reads the guid records for one tag using the type's key and column; the eyebrow flag is true
     * only when the type key equals the EYE_BROW category string. When tagType.filterSku is set,
     * guids whose product mask is not available are dropped and logged.
     */
    public static List<String> getGuidsForTag(
            final TagType tagType,
            final String tagId) {
        final SQLiteDatabase rdb = YMKDatabase.getReadableDatabase();
        final boolean isEyebrow = MakeupTypes.Category.EYE_BROW.toString().equals(tagType.key);
        final List<TagGuidRecord> tagGuids = TagGuidTable.INSTANCE.query(rdb, tagType.key, tagType.column, tagId, isEyebrow);

        final ji.e_2.a_2<String> guids = ji.e_2.v();

        for (final TagGuidRecord record : tagGuids) {
            // Check product mask.
            if (tagType.filterSku) {
                final ProductMasks.ProductMaskTable productMask = ProductMasks.ProductMaskTable.INSTANCE;
                // Availability is checked per guid against the product mask table, so a tag with
                // many guids costs as many lookups.
                if (!ProductMasks.ProductMaskTable.isAvailable(YMKDatabase.getReadableDatabase(), record.getGuid())) {
                    Utils.Logger.info("TagHandler", "[getGenericTagGuids] Filter out SKU by product mask. skuGuid=" + record.getGuid());
                    continue;
                }
            }

            guids.g(record.getGuid());
        }

        return guids.j();
    }

    public static List<GroupRecord> queryGroups(
            final TagType tagType) throws Exception {
        return GroupTable.INSTANCE.queryByType(YMKDatabase.getReadableDatabase(), tagType.key);
    }

    public static List<TagRecord> queryTagsByGroup(
            final TagType tagType,
            final String groupId) throws Exception {
        return TagTable.INSTANCE.queryByGroup(YMKDatabase.getReadableDatabase(), tagType.key, groupId);
    }

    /**
     * The numeric id becomes its decimal string, and the image source from the settings is
     * attached to every tag in the result.
     */
    public static Tag toTag(final Configuration.ImageSource imageSource, final TagRecord tag) throws Exception {
        final Tag.Builder builder = Tag.builder().setId(Long.toString(tag.getId())).setName(tag.getName()).setImageUrl(tag.getImageUrl()).setImageSource(imageSource);
        return new Tag(builder, (byte) 0);
    }

    public static TagGroup toTagGroup(final GroupRecord group) throws Exception {
        final TagGroup.Builder builder = TagGroup.builder().setId(Long.toString(group.getId())).setName(group.getName()).setLabel(group.getLabel());
        return new TagGroup(builder, (byte) 0);
    }

    public static Long getTagId(final TagRecord tag) {
        return tag.getId();
    }

    public static void onImageDownloaded(TagRecord tag, String url) throws Exception {
        Utils.Logger.info("TagHandler", "[downloadImage] Download success tagId=" + tag.getId() + ", url=" + url);
    }

    public static void onImageDownloadFailed(TagRecord tag, String url, Throwable t) throws Exception {
        Utils.Logger.error("TagHandler", "[downloadImage] Download failed tagId=" + tag.getId() + ", url=" + url, t);
    }

    /**
     * Fills the row with the downloaded file's absolute path and its length in bytes.
     */
    public static DownloadImage.Builder withFileInfo(DownloadImage.Builder image, File file) throws Exception {
        return image.setFilePath(file.getAbsolutePath()).setFileSize(file.length());
    }

    /**
     * Sends a single LOW-priority download request tied to the sync's TaskContext and returns the
     * first file of the result.
     */
    public static File downloadFile(String url, TaskContext taskContext) throws Exception {
        return (File) oi.e_2.a(Downloads.FileDownloader.download(Collections.singletonList(new Downloads.FileDownloader.Request(url)),
                DownloadTask.Priority.LOW, taskContext).L(TagHandler::firstFile).W());
    }

    /**
     * Throws IndexOutOfBoundsException if the download produced no files.
     */
    public static File firstFile(List<?> files) throws Exception {
        return (File) files.get(0);
    }

    /**
     * Progress is posted to the main thread; the counter is atomic because download results can
     * complete on other threads.
     */
    public static void reportDownloadCount(ProgressListener pl, AtomicInteger counter, int allImageCount) throws Exception {
        Threads.MainThread.post(() -> reportDownloadStepSecond(pl, counter, allImageCount));
    }

    /**
     * Progress runs from 0.2 up to 0.79 as images are handled. For example, with 4 tags the second
     * one gives 2 * 0.59 / 4 + 0.2 = 0.495.
     */
    public static void reportDownloadStep(ProgressListener pl, AtomicInteger counter, int allImageCount) {
        pl.onProgress(counter.incrementAndGet() * 0.59 / allImageCount + 0.2);
    }

    public static void reportDownloadStepSecond(ProgressListener pl, AtomicInteger counter, int allImageCount) {
        pl.onProgress(counter.incrementAndGet() * 0.59 / allImageCount + 0.2);
    }

    public static void reportProgress0(ProgressListener pl) {
        pl.onProgress(0.0);
    }

    public static void reportProgress10(ProgressListener pl) {
        pl.onProgress(0.1);
    }

    public static void reportProgress20(ProgressListener pl) {
        pl.onProgress(0.2);
    }

    public static void reportProgress80(ProgressListener pl) {
        pl.onProgress(0.8);
    }

    public static void reportProgress90(ProgressListener pl) {
        pl.onProgress(0.9);
    }

    public static void clearSyncSessionRef(TagHandler handler) throws Exception {
        handler.syncSession.set(null);
    }

    /**
     * Deletes every group, tag and guid row, then collects the file paths of all tag image rows
     * before deleting those rows, since the paths can only be read while the rows still exist.
     */
    public static void collectAndClearImageRows(Collection<String> imageToDelete, SQLiteDatabase wdb) {
        GroupTable.INSTANCE.deleteAll(YMKDatabase.getReadableDatabase());
        TagTable.INSTANCE.deleteAll(YMKDatabase.getReadableDatabase());
        TagGuidTable.INSTANCE.deleteAll(YMKDatabase.getReadableDatabase());

        final DownloadImageDao downloadImageTable = DownloadImageDao.INSTANCE;
        // Both SKU and LOOK image rows are collected and deleted, whatever tag types remain.
        imageToDelete.addAll(downloadImageTable.queryFilePaths(wdb, DownloadImageDao.Type.TAG_SKU));

        imageToDelete.addAll(downloadImageTable.queryFilePaths(wdb, DownloadImageDao.Type.TAG_LOOK));

        downloadImageTable.deleteByType(wdb, DownloadImageDao.Type.TAG_SKU);
        downloadImageTable.deleteByType(wdb, DownloadImageDao.Type.TAG_LOOK);
    }

}
