/*
 * The livestream's interactive parts over its channel (LivestreamChannelConnection). The server's events:
 * `new_message` {id, username, user_type, text, elapsed_time}, `pin_message` {text}, `unpin_message`,
 * `announcement` {text}, `viewer_count` {count}, `highlight_products` / `unhighlight_products` {products: [{id}]},
 * `product_sold_out` / `product_available` {product: {id}}, `username` {username}; the join reply holds the
 * current state under `messages`, `pinned_message`, `announcement`, `viewer_count`, `highlighted_products`,
 * `sold_out_products`, `username`. The viewer pushes `new_message` {text}, `heart`, `update_username` {username}.
 */
package com.zendevia.player.pager.livestreamplayer.internal.channel

import com.zendevia.channelconn.ChannelEvent
import com.zendevia.channelconn.LivestreamChannelConnection
import com.zendevia.channelconn.LivestreamChannelConnection.Companion.JOINED
import com.zendevia.channelconn.username.LivestreamUsername
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatUserType
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.SendChatMessageResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.SendHeartResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightedProductsSource
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.SoldOutProductEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UpdateUsernameObserver
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UpdateUsernameResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain.ObserveViewerCountResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

/**
 * Turns a payload value into products. Anything but a list gives an empty list, and an entry is
 * kept only if it is a map whose id is a String. For example, [{id: "a"}, {id: 5}, "x"] gives one
 * product, a.
 */
internal fun Any?.products(): List<LivestreamProduct> =
    (this as? List<*>).orEmpty().mapNotNull { ((it as? Map<*, *>)?.get("id") as? String)?.let(::LivestreamProduct) }

/**
 * Wraps the single value in a one-element list so it goes through the same parsing; the result is
 * null when the value is not a map with a String id.
 */
private fun Any?.product(): LivestreamProduct? = listOf(this).products().firstOrNull()

/**
 * Reads one chat message from a map and returns null when the value is not a map or has no id. A
 * numeric id is kept through toString, so 42 becomes "42". A missing elapsed_time becomes 0.0, and
 * missing text or username becomes empty. The user_type is matched to the enum names ignoring
 * case, with VIEWER as the fallback. The return null inside the id argument leaves the whole
 * function.
 */
internal fun Any?.toChatMessage(): ChatMessage? {
    val map = this as? Map<*, *> ?: return null
    return ChatMessage(
        id = map["id"]?.toString() ?: return null,
        elapsedTime = (map["elapsed_time"] as? Number)?.toDouble() ?: 0.0,
        username = map["username"] as? String ?: "",
        userType = ChatUserType.values().firstOrNull { it.name.equals(map["user_type"] as? String, true) } ?: ChatUserType.VIEWER,
        messageText = map["text"] as? String ?: "",
    )
}

/**
 * Only a non-blank String pins; a blank string, null or any other type counts as unpinned, so "  "
 * clears the pin.
 */
private fun Any?.toPinMessage(): PinMessage = (this as? String)?.takeIf { it.isNotBlank() }?.let(PinMessage::Pinned) ?: PinMessage.Unpinned

/** Starts collecting the channel's events (joined) in [scope]. */
private fun LivestreamChannelConnection.collectIn(scope: CoroutineScope, onEvent: (ChannelEvent) -> Unit) =
    joinedEvents().onEach(onEvent).launchIn(scope)

/**
 * Keeps the chat list and the pin state in state flows fed from the channel. Collection starts in
 * init, so building the repository starts listening, and it runs until destroy cancels the scope.
 */
internal class DefaultChatMessagesRepository(private val connection: LivestreamChannelConnection) : ChatMessagesRepository {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    private val pinMessage = MutableStateFlow<PinMessage>(PinMessage.Unpinned)
    override val chatMessagesFlow: StateFlow<List<ChatMessage>> = messages.asStateFlow()
    override val pinMessageFlow: StateFlow<PinMessage> = pinMessage.asStateFlow()

    init {
        connection.collectIn(scope) { (event, payload) ->
            when (event) {
                JOINED -> {
                    // The join reply replaces the list wholesale and drops entries that fail to
                    // parse; later new_message events append one message at a time.
                    messages.value = (payload["messages"] as? List<*>).orEmpty().mapNotNull { it.toChatMessage() }
                    // Here the pinned text sits directly under pinned_message, whereas a
                    // pin_message event carries it under text.
                    pinMessage.value = payload["pinned_message"].toPinMessage()
                }
                "new_message" -> payload.toChatMessage()?.let { message -> messages.update { it + message } }
                "pin_message" -> pinMessage.value = payload["text"].toPinMessage()
                "unpin_message" -> pinMessage.value = PinMessage.Unpinned
            }
        }
    }

    // Blank input is rejected before anything is pushed; otherwise the push's Result picks success
    // or connection error. The sent text is not added to the list here, which grows only from
    // incoming events.
    override suspend fun sendChatMessage(message: String): SendChatMessageResult = when {
        message.isBlank() -> SendChatMessageResult.Failed.EmptyChatMessageError.INSTANCE
        connection.push("new_message", mapOf("text" to message)).isSuccess -> SendChatMessageResult.Success.INSTANCE
        else -> SendChatMessageResult.Failed.ConnectionError.INSTANCE
    }

    override fun destroy() = scope.cancel()
}

/**
 * Tracks the viewer's name from the channel. usernameStateFlow follows the join reply, server
 * username events and successful local updates, while usernameEventStateFlow changes only on
 * server username events.
 */
internal class DefaultUsernameRepository(private val connection: LivestreamChannelConnection) : UsernameRepository {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val username = MutableStateFlow<String?>(null)
    private val usernameEvent = MutableStateFlow(LivestreamUsername(null))
    override val usernameStateFlow: StateFlow<String?> = username.asStateFlow()
    override val usernameEventStateFlow: StateFlow<LivestreamUsername> = usernameEvent.asStateFlow()

    init {
        connection.collectIn(scope) { (event, payload) ->
            when (event) {
                JOINED -> username.value = payload["username"] as? String
                "username" -> (payload["username"] as? String).let {
                    // A username event without a String value sets both flows to null.
                    username.value = it
                    usernameEvent.value = LivestreamUsername(it)
                }
            }
        }
    }

    /**
     * On a successful push, the local name is set at once and UpdateUsernameObserver is notified,
     * without waiting for a server event. On failure the state is left unchanged and the error's
     * message, or empty text, is returned. Here this.username refers to the flow, not the
     * parameter.
     */
    override suspend fun updateUsername(username: String): UpdateUsernameResult =
        connection.push("update_username", mapOf("username" to username)).fold(
            onSuccess = {
                this.username.value = username
                UpdateUsernameObserver.notifyUpdateUsername(username)
                UpdateUsernameResult.Success
            },
            onFailure = { UpdateUsernameResult.Failed(it.message.orEmpty()) },
        )

    override fun destroy() = scope.cancel()
}

/** Hearts, viewer count, announcements and product highlights of the livestream. */
internal class LivestreamEventsRepository(private val connection: LivestreamChannelConnection) : HighlightedProductsSource {

    /**
     * Pushes a heart with no payload and maps the push's Result to a heart result, keeping the
     * failure's message.
     */
    suspend fun sendHeart(): SendHeartResult =
        connection.push("heart").fold({ SendHeartResult.Success }, { SendHeartResult.Failed(it.message) })

    /**
     * Joins the channel first, and only a successful join yields a flow of counts. The count is
     * read from viewer_count in the join reply and from count in viewer_count events. Values that
     * are not numbers are skipped, and numbers are truncated, so 12.9 gives 12.
     */
    suspend fun observeViewerCount(): ObserveViewerCountResult = connection.join().fold(
        onSuccess = {
            ObserveViewerCountResult.Success(
                connection.joinedEvents().filter { it.event == JOINED || it.event == "viewer_count" }
                    .mapNotNull { (event, payload) -> (payload[if (event == JOINED) "viewer_count" else "count"] as? Number)?.toInt() },
            )
        },
        onFailure = { ObserveViewerCountResult.Failed(it.message) },
    )

    /** The announcement's text, null when none is shown. */
    val announcementFlow: Flow<String?> = connection.joinedEvents().filter { it.event == JOINED || it.event == "announcement" }
        .map { (event, payload) -> (payload[if (event == JOINED) "announcement" else "text"] as? String)?.takeIf { it.isNotBlank() } }

    /**
     * Turns highlight events into single or multiple product events by list size: [{id: "a"}]
     * becomes SingleProduct.Highlighted(a), while an empty or longer list becomes MultipleProduct.
     * The join reply resets the highlights from highlighted_products, and all other events are
     * dropped.
     */
    override val highlightProductEvents: Flow<HighlightProductEvent> = connection.joinedEvents().mapNotNull { (event, payload) ->
        val products = payload["products"].products()
        when (event) {
            JOINED -> HighlightProductEvent.Reset(payload["highlighted_products"].products())
            "highlight_products" -> products.singleOrNull()?.let { HighlightProductEvent.SingleProduct.Highlighted(it) }
                ?: HighlightProductEvent.MultipleProduct.Highlighted(products)
            "unhighlight_products" -> products.singleOrNull()?.let { HighlightProductEvent.SingleProduct.UnHighlighted(it) }
                ?: HighlightProductEvent.MultipleProduct.UnHighlighted(products)
            else -> null
        }
    }

    val soldOutProductEvents: Flow<SoldOutProductEvent> = connection.joinedEvents().mapNotNull { (event, payload) ->
        when (event) {
            // The join reply resets the sold-out set; single events whose product fails to parse
            // are dropped by mapNotNull rather than emitted.
            JOINED -> SoldOutProductEvent.Reset(payload["sold_out_products"].products())
            "product_sold_out" -> payload["product"].product()?.let { SoldOutProductEvent.SingleProduct.Disabled(it) }
            "product_available" -> payload["product"].product()?.let { SoldOutProductEvent.SingleProduct.Enabled(it) }
            else -> null
        }
    }
}
