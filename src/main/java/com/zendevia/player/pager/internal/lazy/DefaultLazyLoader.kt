/*
 * Hands out feed elements one at a time, mixing ads between the regular items held by the feed
 * repository. nextFeedElement runs under a mutex: when the index is near the end of the loaded
 * list it fetches more, then returns either an ad or the next regular item, depending on the
 * effective in-video pager ad settings. firstChunk must run first, since it sets the start index
 * and builds the opening list from earlier items, the current item or its pre-roll ad, and
 * firstNextItemSize further elements. Calls share the index, the count of regular items since the
 * last ad and the flag that switches ad spacing from offset to interval.
 */
package com.zendevia.player.pager.internal.lazy

import com.zendevia.ads.AdSettingsRepository
import com.zendevia.ads.AdsRepository
import com.zendevia.common.ad.InVideoPagerAdSettings
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import com.zendevia.uikit.isAd
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Loads [FeedElement] in small portion.
 * Elements can be Ads and regular elements
 */
class DefaultLazyLoader(
    private val firstNextItemSize: Int,
    private val feedRepository: FeedRepository,
    private val adsRepository: AdsRepository,
    private val adSettingsRepository: AdSettingsRepository
) : LazyLoader {

    /**
     * Serializes each nextFeedElement call so the index and counters move together; firstChunk
     * takes it once per element it requests.
     */
    private val mutex = Mutex()
    private val firstAdWasInserted = AtomicBoolean(false)
    /**
     * -1 means nothing has been handed out; getNext increments before reading, so its first call
     * yields index 0.
     */
    private val currentIndex = AtomicInteger(NO_CURRENT_INDEX)
    /**
     * Every element returned by nextFeedElement, ads included; its non-ad items feed the duplicate
     * check.
     */
    private val entireFeed = mutableListOf<FeedElement>()

    /**
     * Counts non ad elements inserted after last ad.
     * In some case logic tries to insert an ad. To decide which ad to insert
     * [InVideoPagerAdSettings] was checked.
     * Counter checks if enough items were inserted after the previous ad.
     */
    private val lastRegularElementsInserted = AtomicInteger(NO_REGULAR_ELEMENTS)

    override suspend fun nextFeedElement(): FeedElement? = mutex.withLock {

        // Fetching happens only within LOAD_MORE_THRESHOLD of the end, e.g. index 15 with 20
        // loaded. The value is true only when that fetch reported end of feed, because the &&
        // skips the fetch otherwise.
        val requiresMoreElements =
            (currentIndex.get() + LOAD_MORE_THRESHOLD >= getRegularFeeds().size) &&
                    fetchMoreFeedElements()

        // With 20 items, null comes back only at index 19 or beyond.
        if (requiresMoreElements && currentIndex.get() >= getRegularFeeds().lastIndex) {
            // reached the end of feed
            return@withLock null
        }

        // A PreRollIma setting without interstitial settings, or no settings at all, yields the
        // plain next item.
        val feedElement = when (val settings = adSettings()) {
            is InVideoPagerAdSettings.Interstitial.Fwai,
            is InVideoPagerAdSettings.Interstitial.Ima -> nextFeedElement(settings)
            is InVideoPagerAdSettings.PreRollIma ->
                settings.interstitialAdSettings?.let { nextFeedElement(it) } ?: getNext()

            null -> getNext()
        }

        if (feedElement != null) {
            entireFeed.add(feedElement)
        }
        return@withLock feedElement
    }

    override suspend fun firstChunk(initialIndex: Int): List<FeedElement> =
        if (initialIndex !in getRegularFeeds().indices) {
            emptyList()
        } else {
            currentIndex.set(initialIndex)
            // For initialIndex 3 and firstNextItemSize 2: items 0 to 2, then item 3 or its
            // pre-roll ad, then two loaded elements, with nulls dropped.
            getRegularFeeds().subList(ITERATOR_INITIAL, initialIndex) +
                    listOf(originalFeedElement()) +
                    (1..firstNextItemSize).map { nextFeedElement() }
        }.filterNotNull()

    /**
     * @return true in case the end of the feed was reached
     */
    private suspend fun fetchMoreFeedElements(): Boolean {
        var isEndOfFeed = false
        var result = feedRepository.getMoreFeedElements()
        // Keeps requesting while a success adds no element that has not been seen; an error stops
        // with false, end of feed with true.
        while (true) {
            val nonDuplicated = when (result) {
                is FeedResult.EndOfFeed -> {
                    isEndOfFeed = true
                    emptyList()
                }
                is FeedResult.Error -> emptyList()
                is FeedResult.Success -> notRepeatedFeedElements()
            }
            if (result !is FeedResult.Success || nonDuplicated.isNotEmpty()) {
                break
            } else {
                result = feedRepository.getMoreFeedElements()
            }
        }
        return isEndOfFeed
    }

    private suspend fun nextFeedElement(
        interstitialSettings: InVideoPagerAdSettings.Interstitial
    ): FeedElement? {
        return when (interstitialSettings) {
            is InVideoPagerAdSettings.Interstitial.Fwai -> {
                // On success the counter is reset and the first-ad flag is set; a null ad falls
                // back to the next regular item, which is counted.
                if (shouldInsertAd()) {
                    val ad = adsRepository.createBetweenVideoAdFrom(interstitialSettings.adTag)

                    if (ad != null) {
                        lastRegularElementsInserted.set(0)
                        firstAdWasInserted.set(true)
                        ad
                    } else getNext()
                } else getNext()
            }

            is InVideoPagerAdSettings.Interstitial.Ima -> {
                if (shouldInsertAd()) {
                    // The ad belongs to the upcoming item, and only a Video can carry one.
                    val element = getRegularFeeds().getOrNull(currentIndex.get() + 1)
                    if (element == null) {
                        // no regular element left to attach the ad to
                        return null
                    }
                    if (element !is Video) {
                        return getNext()
                    }

                    when (val ad = adsRepository.createBeforeVideoAdFrom(element)) {
                        null -> getNext()
                        else -> {
                            lastRegularElementsInserted.set(0)
                            firstAdWasInserted.set(true)
                            // Moves past the video the ad was built from, so getNext does not
                            // return it again as a regular item.
                            currentIndex.incrementAndGet()
                            ad
                        }
                    }
                } else getNext()
            }
        }
    }

    private suspend fun originalFeedElement(): FeedElement? {
        val adSettings = adSettings()
        return if (adSettings is InVideoPagerAdSettings.PreRollIma) {
            when (val preRollBeforeVideoAd = getCurrent()?.let { video ->
                adsRepository.createPreRollBeforeVideoAdFrom(video)
            }) {
                null -> {
                    // The current item counts as the first regular item since an ad; a pre-roll ad
                    // resets the count to 0.
                    lastRegularElementsInserted.set(1)
                    getCurrent()
                }

                else -> {
                    firstAdWasInserted.set(true)
                    lastRegularElementsInserted.set(0)
                    preRollBeforeVideoAd
                }
            }
        } else {
            lastRegularElementsInserted.set(1)
            getCurrent()
        }
    }

    private fun notRepeatedFeedElements(): List<FeedElement> {
        // Ids seen exactly once count as new. With repository items a, b, c and returned a, b,
        // only c remains.
        val newList = (feedRepository.feedElements.value + entireFeed.filterNot { it.isAd() })
        val almostResult = newList
            .groupBy { it.elementId }
            .filter { elementIds -> elementIds.value.size == 1 }
        val result = mutableListOf<FeedElement>()
        almostResult.entries.forEach { entry -> result.addAll(entry.value) }
        return result
    }

    private suspend fun adSettings() = adSettingsRepository.getEffectiveAdSettings()?.inVideoPagerAdSettings

    /**
     * Before the first ad the gap is offset, after it interval; missing settings give 0. With
     * offset 3, the current item sets the count to 1, two getNext calls raise it to 3, and an ad
     * is tried next.
     */
    private suspend fun interval() = adSettingsRepository.getEffectiveAdSettings()?.inVideoPagerAdSettings
        .let { if (firstAdWasInserted.get().not()) it?.offset ?: 0 else it?.interval ?: 0 }

    private fun getRegularFeeds() = feedRepository.feedElements.value

    private fun getCurrent(): FeedElement? = getRegularFeeds().getOrNull(currentIndex.get())

    private fun getNext(): FeedElement? {
        // The count rises even when the index runs past the end and null comes back.
        lastRegularElementsInserted.incrementAndGet()
        return getRegularFeeds().getOrNull(currentIndex.incrementAndGet())
    }

    private suspend fun shouldInsertAd(): Boolean =
        lastRegularElementsInserted.get().let { it >= interval() }

    companion object {
        private const val ITERATOR_INITIAL = 0
        private const val NO_REGULAR_ELEMENTS = -1
        private const val NO_CURRENT_INDEX = -1
        private const val LOAD_MORE_THRESHOLD = 5
    }
}
