/*
 * Keeps the list of feed elements the player pages through, with the current index, and keeps
 * livestream entries current from websocket messages. getFeeds must run first: it fills the list
 * from FeedRepository, either the whole loaded feed or a lazy first chunk, and sets the index.
 * getNextFeeds then appends one element at a time. Websocket updates arrive through
 * WebSocketMessageCollector on the main thread and replace elements in the raw list. Removed ids
 * only filter the exposed playerFeedElementsFlow, so the index-based methods read the unfiltered
 * list.
 */
package com.zendevia.player.pager.internal

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Livestream
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.logger.Logger
import com.zendevia.player.common.BasicFeedElementRepository
import com.zendevia.player.pager.internal.lazy.LazyLoader

import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PlayerFeedElementRepository(
    private val feedRepository: FeedRepository,
    private val feedResource: FeedResource,
    private val feedWebSocketService: FeedWebSocketService,
    private val lazyLoader: LazyLoader,
    private val logger: Logger,
) : BasicFeedElementRepository {

    /**
     * Main-thread scope for the websocket collection and the shared flow; the SupervisorJob keeps
     * one failed child from cancelling the other.
     */
    private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Ids hidden from playerFeedElementsFlow; removing the same id twice adds a duplicate entry,
     * which filters the same way.
     */
    private val _removedElementsFlow = MutableStateFlow<List<String>>(emptyList())
    private val _playerFeedElementsFlow = MutableStateFlow<List<FeedElement>>(emptyList())

    /**
     * Raw list minus removed ids. With SharingStarted.Lazily, combining starts at the first
     * subscriber, and until then value is the empty list.
     */
    val playerFeedElementsFlow: StateFlow<List<FeedElement>> = _playerFeedElementsFlow.combine(_removedElementsFlow) { elements, removedElementsIds ->
        return@combine elements.filterNot { removedElementsIds.contains(it.elementId) }
    }.stateIn(uiScope, SharingStarted.Lazily, emptyList())

    private val _currentIndexFlow = MutableStateFlow<Int>(0)
    /**
     * Exposes the same mutable flow, so writing it from outside skips the feedRepository call made
     * by setPlayingIndex.
     */
    val currentIndexFlow: MutableStateFlow<Int> by ::_currentIndexFlow

    init {
        // Collects websocket messages for the life of uiScope, handing each to the update methods
        // below.
        uiScope.launch {
            feedWebSocketService.webSocketMessages.collect(WebSocketMessageCollector(this@PlayerFeedElementRepository))
        }
    }

    val playingIndex: Int
        get() = _currentIndexFlow.value

    fun hasNext(): Boolean {
        // Compares against the unfiltered list: with five elements lastIndex is 4, so index 4
        // gives false and index 3 gives true.
        return _playerFeedElementsFlow.value.lastIndex != _currentIndexFlow.value
    }

    fun hasPrev(): Boolean {
        return currentIndexFlow.value != 0
    }

    fun removeFeedElement(feedElementId: String) {
        _removedElementsFlow.update {
            it + feedElementId
        }
    }

    fun setPlayingIndex(index: Int) {
        // index must lie within the raw list; otherwise the lookup below throws after the index
        // has already been stored.
        _currentIndexFlow.value = index
        val currentElement = _playerFeedElementsFlow.value[index]
        feedRepository.setCurrentFeedElementIndex(currentElement)
    }

    override fun getCurrentElement(): FeedElement? {
        return _playerFeedElementsFlow.value.getOrNull(_currentIndexFlow.value)
    }

    override fun getCurrentElementIndex(): Int {
        return _currentIndexFlow.value
    }

    /**
     * Reads FeedRepository's whole loaded feed, not the player's list, so this can differ from the
     * player's first element.
     */
    override fun getFirstFeedElement(): FeedElement? {
        return feedRepository.feedElements.value.firstOrNull()
    }

    override fun getLastFeedElement(): FeedElement? {
        return feedRepository.feedElements.value.lastOrNull()
    }

    override fun getFeedElementById(id: String): FeedElement? {
        // Searches the filtered list, so removed elements are not found here.
        return playerFeedElementsFlow.value.firstOrNull { it.elementId == id }
    }

    /**
     * Subscribe to livestream elements on the websocket.
     */
    private fun subscribeToWebSocket(list: List<FeedElement>) {
        list.filterIsInstance<Livestream>()
            .forEach {
                // Requests the websocket channel for each livestream's id.
                feedWebSocketService.channel(it.id)
            }
    }

    suspend fun getFeeds(selectedIndex: Int): PlayerFeedResult {
        return withContext(Dispatchers.IO) {
            // Once the list holds elements, the call returns at once and selectedIndex is ignored.
            if (_playerFeedElementsFlow.value.isEmpty().not()) {
                return@withContext PlayerFeedResult.Success
            }

            // Load the feed elements if the repository has none yet.
            if (feedRepository.feedElements.value.isEmpty()) {
                feedRepository.getFeedElements()
            }
            // An element past the loaded pages (a card of a later page): pages load until it is there.
            while (selectedIndex > feedRepository.feedElements.value.lastIndex && feedRepository.getMoreFeedElements() == FeedResult.Success) Unit

            // Example for the loop above: selectedIndex 25 with 20 loaded elements (lastIndex 19)
            // keeps loading pages until lastIndex is at least 25 or a load fails. SingleContent
            // then takes the whole loaded feed; other resources take what lazyLoader.firstChunk
            // returns for selectedIndex.
            val newFeedElements = when (feedResource) {
                is FeedResource.SingleContent -> {
                    feedRepository.feedElements.value
                }

                else -> {
                    lazyLoader.firstChunk(selectedIndex)
                }
            }
            subscribeToWebSocket(newFeedElements)
            _playerFeedElementsFlow.value = newFeedElements
            // Stored as given even when the list is empty or shorter than selectedIndex;
            // getCurrentElement then returns null.
            _currentIndexFlow.value = selectedIndex
            return@withContext if (newFeedElements.isEmpty()) {
                PlayerFeedResult.Error.EmptyFeed()
            } else {
                PlayerFeedResult.Success
            }
        }
    }

    suspend fun getNextFeeds(): PlayerFeedResult {
        when (feedResource) {
            is FeedResource.SingleContent -> return PlayerFeedResult.Success
            else -> {
                return withContext(Dispatchers.IO) {

                    // nextFeedElement may return null; listOfNotNull turns that into an empty
                    // list, so nothing is appended and Success is still returned.
                    val newFeedElement = listOfNotNull(lazyLoader.nextFeedElement())
                    subscribeToWebSocket(newFeedElement)

                    _playerFeedElementsFlow.update { prevList ->
                        prevList + newFeedElement
                    }
                    PlayerFeedResult.Success
                }
            }
        }
    }

    private fun updateFeedElement(
        oldElement: FeedElement,
        newElement: FeedElement,
    ) {
        _playerFeedElementsFlow.update { current ->
            val newList = current.toMutableList().apply {
                // Replaces every entry equal to oldElement by equals, so an element that changed
                // since the caller read it is left as is.
                Collections.replaceAll(this, oldElement, newElement)
            }
            newList.toList()
        }
    }

    internal fun updateLivestreamPayload(elementId: String, payload: MultihostLivestreamProviderPayload?) {
        // Takes the first element with this id; if that one is not a Livestream, the cast gives
        // null and the update is logged and dropped.
        val livestream = _playerFeedElementsFlow.value.firstOrNull {
            it.elementId == elementId
        } as? Livestream

        if (livestream == null) {
            logger.e("Cannot update null Livestream element - $elementId")
            return
        }

        val newLivestream = livestream.copy(
            providerInfo = livestream.providerInfo.copy(
                payload = payload,
            ),
        )
        updateFeedElement(livestream, newLivestream)
    }

    internal fun updateLivestreamStatus(
        elementId: String,
        status: LivestreamStatus?,
        replay: LivestreamReplay?,
    ) {
        val livestream = _playerFeedElementsFlow.value.firstOrNull {
            it.elementId == elementId
        } as? Livestream
        if (livestream == null) {
            logger.e("Cannot update null Livestream element - $elementId")
            return
        }

        // A completed livestream that has a replay is set to the replay state.
        val correctStatus = if (status == LivestreamStatus.COMPLETED && (livestream.replay?.replayUrl != null || replay != null)) {
            LivestreamStatus.REPLAY
        } else {
            status
        }

        // A null status or replay keeps the element's existing value.
        updateFeedElement(
            livestream,
            livestream.copy(
                replay = replay ?: livestream.replay,
                status = correctStatus ?: livestream.status,
            ),
        )
    }
}
