/*
 * Builds players for plain playback and for playback with IMA ads, sharing ExoPlayer resources
 * across the whole process. Both create methods get an LRU evictor, a SimpleCache built on it and
 * a data source factory, then pass these to FireworkPlayerFactory together with a single shared
 * progress update looper. Each resource is created on first use and kept in this object, so the
 * context and cacheSize of the first call fix the cache for the life of the process. Sizes passed
 * in later calls are ignored.
 */
package com.zendevia.player

import android.content.Context
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheEvictor
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.zendevia.player.listeners.ImaAdListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.internal.factory.FireworkPlayerFactory
import com.zendevia.player.player.internal.threading.ProgressUpdateLooperImpl
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.state.StartEventStateContainer
import java.io.File
import java.util.UUID

internal object PlayerFactory {
    /**
     * These fields stay null until their builder method first runs, and after that they hold the
     * value that every later call reuses.
     */
    private var databaseProvider: DatabaseProvider? = null
    private var httpDataSource: DataSource.Factory? = null
    private var cacheEnabledDataSource: DataSource.Factory? = null
    private var cacheEvictor: CacheEvictor? = null
    private var cache: Cache? = null
    /**
     * A single looper instance is handed to every player this factory creates.
     */
    private val progressUpdateLooper = ProgressUpdateLooperImpl()

    private fun databaseProvider(context: Context): DatabaseProvider {
        if (databaseProvider == null) {
            databaseProvider = StandaloneDatabaseProvider(context)
        }
        return databaseProvider!!
    }

    private fun httpDataSourceFactory(): DataSource.Factory {
        if (httpDataSource == null) {
            // Allowing cross-protocol redirects lets a request follow a redirect between http and
            // https.
            httpDataSource = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
        }
        return httpDataSource!!
    }

    private fun cacheEnabledDatasourceFactory(
        context: Context,
        cacheEnabled: Boolean,
        cache: Cache
    ): DataSource.Factory {
        // When caching is off, a new DefaultDataSource.Factory is returned on every call and never
        // stored, and the given cache is not used.
        if (cacheEnabled.not()) return DefaultDataSource.Factory(context)

        if (cacheEnabledDataSource == null) {
            // Once set, this factory is returned even if a later call passes a different cache.
            // With FLAG_IGNORE_CACHE_ON_ERROR, a cache error makes reads go straight to the HTTP
            // source.
            cacheEnabledDataSource = CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(httpDataSourceFactory())
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        }

        return cacheEnabledDataSource!!
    }

    /**
     * Only the first cacheSize counts. For example, a first call with 100 MB and a later call with
     * 200 MB leaves the limit at 100 MB.
     */
    private fun cacheEvictor(cacheSize: Long): CacheEvictor {
        if (cacheEvictor == null) {
            cacheEvictor = LeastRecentlyUsedCacheEvictor(cacheSize)
        }
        return cacheEvictor!!
    }

    private fun cache(
        context: Context,
        cacheEvictor: CacheEvictor
    ): Cache {
        // Built once in a random folder under cacheDir and reused by every later call.
        if (cache == null) {
            val cacheFolder = File(context.cacheDir, UUID.randomUUID().toString())
            cacheFolder.mkdirs()
            // The cache uses the shared database provider.
            cache = SimpleCache(cacheFolder, cacheEvictor, databaseProvider(context))
        }
        return cache!!
    }

    fun create(
        context: Context,
        display: FwPlayerView,
        autoplay: Boolean,
        cacheEnabled: Boolean,
        cacheSize: Long,
        handleAudioFocus: Boolean,
        startEventStateContainer: StartEventStateContainer,
        playerConfigProvider: PlayerConfigProvider,
    ): Player {
        // The arguments are evaluated before the call, so the cache and its folder are created
        // even when cacheEnabled is false.
        val exposedDataSourceFactory = cacheEnabledDatasourceFactory(
            context,
            cacheEnabled,
            cache(context, cacheEvictor(cacheSize))
        )
        return FireworkPlayerFactory.getExoPlayer(
            context,
            display,
            autoplay,
            exposedDataSourceFactory,
            handleAudioFocus,
            startEventStateContainer,
            progressUpdateLooper,
            playerConfigProvider,
        )
    }

    /**
     * This method does the same as create but also passes the IMA listener and the ads loader
     * timeout. Note that handleAudioFocus comes last here.
     */
    fun createImaAdSupported(
        context: Context,
        display: FwPlayerView,
        autoplay: Boolean,
        cacheEnabled: Boolean,
        cacheSize: Long,
        adsLoaderTimeoutMs: Int,
        imaAdListener: ImaAdListener,
        startEventStateContainer: StartEventStateContainer,
        playerConfigProvider: PlayerConfigProvider,
        handleAudioFocus: Boolean,
    ): Player {
        val exposedCacheDataSourceFactory = cacheEnabledDatasourceFactory(
            context,
            cacheEnabled,
            cache(context, cacheEvictor(cacheSize))
        )

        return FireworkPlayerFactory.getExoAdsSupportedPlayer(
            context,
            display,
            imaAdListener,
            adsLoaderTimeoutMs,
            autoplay,
            exposedCacheDataSourceFactory,
            startEventStateContainer,
            progressUpdateLooper,
            playerConfigProvider,
            handleAudioFocus
        )
    }

    /**
     * Each call returns a new, unshared container.
     */
    fun createStartEventStateContainer() = StartEventStateContainer()
}
