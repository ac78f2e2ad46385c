package com.zendevia

import android.os.Looper
import com.zendevia.server.VideoSdkServer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Feed items and media for the video SDK's tests, served by the local server. */
object VideoFixtures {
    /** [seconds] of 8 kHz 16-bit mono PCM in a WAV file. */
    fun wav(seconds: Int = 1): ByteArray {
        val samples = 8000 * seconds
        return ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + samples * 2); put("WAVEfmt ".toByteArray())
            putInt(16); putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(samples * 2)
            repeat(samples) { putShort((Math.sin(it / 10.0) * 8000).toInt().toShort()) }
        }.array()
    }

    fun product(id: String, price: Double, originalPrice: Double? = null): JSONObject = JSONObject()
        .put("externalId", "sku-$id").put("id", id).put("name", "Phone $id").put("currency", "USD").put("options", JSONArray())
        .put("hidePrice", false).put("images", JSONArray().put(JSONObject().put("url", "i.png").put("position", 0)))
        .put("units", JSONArray().put(JSONObject().put("id", "unit-$id").put("name", "Blue").put("url", "https://shop/$id")
            .put("price", JSONObject().put("amount", price).put("currencyCode", "USD"))
            .apply { originalPrice?.let { put("originalPrice", JSONObject().put("amount", it).put("currencyCode", "USD")) } }
            .put("image", JSONObject().put("url", "u.png").put("position", 1)).put("options", JSONArray())))

    /** A video whose file (a short WAV) the server serves. */
    fun video(server: VideoSdkServer, id: String, products: JSONArray = JSONArray(), subtitles: JSONArray = JSONArray()): JSONObject =
        JSONObject().put("id", id).put("caption", "Video $id").put("duration", 1.0)
            .put("fileUrl", server.putMedia("$id.wav", wav(), "audio/wav")).put("thumbnailUrl", "${server.url}media/$id.png")
            .put("videoType", "frameless").put("width", 720).put("height", 1280).put("products", products).put("subtitles", subtitles)

    /** Sets the host's hydration listener: it records the products (ids) each hydration gives it and hands them back named anew, a dollar cheaper. */
    fun hydrations(shopping: com.zendevia.shopping.Shopping): List<List<String>> = mutableListOf<List<String>>().also { hydrations ->
        shopping.setOnProductHydrationListener(object : com.zendevia.shopping.Shopping.OnProductHydrationListener {
            override fun onProductHydration(products: List<com.zendevia.common.product.Product>, productHydrator: com.zendevia.shopping.ProductHydrator) {
                hydrations += products.map { it.internalId }
                productHydrator.hydrate(products.map { it.copy(name = it.name + " Pro", units = it.units.map { u -> u.copy(price = u.price.copy(amount = u.price.amount - 1)) }) })
            }
        })
    }

    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    /** Destroys the pagers a test opened, which releases their players (the SDK's progress loop is process-wide). */
    fun closePagers() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
    }

    /** Opens the player pager of a channel's feed at [index], as a tap in the feed view does, and waits for the page shown. */
    fun openPager(channel: String, index: Int, visibleId: String): com.zendevia.player.pager.PlayerPagerActivity {
        val intent = com.zendevia.player.pager.PlayerPagerActivity.intent(
            org.robolectric.RuntimeEnvironment.getApplication(),
            com.zendevia.player.pager.PlayerPagerFragment.arguments(com.zendevia.common.feed.FeedResource.Channel(channel), index),
        )
        val controller = org.robolectric.Robolectric.buildActivity(com.zendevia.player.pager.PlayerPagerActivity::class.java, intent).setup()
        opened += controller
        val activity = controller.get()
        idleUntil("$visibleId shown") {
            activity.page(visibleId) != null && activity.pagerFragment!!.playerSharedViewModel.visibleElementId.value == visibleId
        }
        return activity
    }

    fun com.zendevia.player.pager.PlayerPagerActivity.page(id: String): com.zendevia.player.pager.videoplayer.VideoPlayerFragmentV2? =
        pagerFragment?.childFragmentManager?.fragments?.filterIsInstance<com.zendevia.player.pager.videoplayer.VideoPlayerFragmentV2>()
            ?.firstOrNull { it.view != null && it.feedElementId == id }

    /** The pager's more menu, while it is open. */
    internal fun moreMenu(pager: com.zendevia.player.pager.PlayerPagerFragment): com.zendevia.player.pager.optionmenu.internal.OptionMenuSheet? =
        pager.childFragmentManager.findFragmentByTag(com.zendevia.player.pager.optionmenu.internal.OptionMenuSheet.TAG) as com.zendevia.player.pager.optionmenu.internal.OptionMenuSheet?

    /** The text views of a page of the shopping sheet: the list's rows, or the details' name and price. */
    fun sheetTextViews(overlay: com.zendevia.shopping.view.ShoppingOverlay, page: Int): List<android.widget.TextView> =
        ((overlay.binding.bottomSheetPager.getChildAt(0) as androidx.recyclerview.widget.RecyclerView).findViewHolderForAdapterPosition(page)?.itemView as? android.view.ViewGroup)
            ?.let { (0 until it.childCount).map(it::getChildAt) }.orEmpty().filterIsInstance<android.widget.TextView>()

    /** [root] (a window) as drawn with real graphics (GraphicsMode NATIVE). */
    fun drawing(root: android.view.View): android.graphics.Bitmap =
        android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888).also { root.draw(android.graphics.Canvas(it)) }

    /** Whether [view] shows in its window drawn with real graphics (GraphicsMode NATIVE): a pixel within its bounds is not the player's black. */
    fun drawn(view: android.view.View): Boolean {
        val bitmap = drawing(view.rootView)
        val at = IntArray(2).also(view::getLocationInWindow)
        return (0 until view.width * view.height).any { bitmap.getPixel(at[0] + it % view.width, at[1] + it / view.width) != android.graphics.Color.BLACK }
    }

    /**
     * The pairs of shown texts, images and tappable views under [root] (neither inside the other) whose visible places on
     * the window overlap, named by their ids: one lies over the other, or a finger aimed at one hits the other. A view as
     * large as [root] (the video's surface) is the page's ground, not a view on it.
     */
    fun overlaps(root: android.view.View): List<String> {
        val shown = mutableListOf<Pair<android.view.View, android.graphics.Rect>>()
        fun walk(view: android.view.View) {
            val place = android.graphics.Rect()
            if (!view.isShown || view.alpha == 0f || !view.getGlobalVisibleRect(place)) return
            if (view.width < root.width || view.height < root.height) if ((view is android.widget.TextView && view.text.isNotEmpty()) || (view is android.widget.ImageView && view.drawable != null) ||
                view.hasOnClickListeners()) shown += view to place
            if (view is android.view.ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(root)
        fun android.view.View.within(other: android.view.View): Boolean = generateSequence(parent) { it.parent }.any { it === other }
        fun android.view.View.name() = if (id == android.view.View.NO_ID) javaClass.simpleName else resources.getResourceEntryName(id)
        return shown.flatMapIndexed { i, (a, placeA) ->
            shown.drop(i + 1).filter { (b, placeB) -> !a.within(b) && !b.within(a) && android.graphics.Rect.intersects(placeA, placeB) }
                .map { (b, placeB) -> "${a.name()} $placeA / ${b.name()} $placeB" }
        }
    }

    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** A finger's tap at the middle of [view]: the touch events the screen (or [root], e.g. the window) sends, to whichever view lies there. */
    fun tap(view: android.view.View, root: android.view.View = view) {
        val at = IntArray(2).also(view::getLocationInWindow)
        val from = IntArray(2).also(root::getLocationInWindow)
        tapAt(root, at[0] - from[0] + view.width / 2f, at[1] - from[1] + view.height / 2f)
    }

    /** A finger's tap on the window's video midway between [titleBar] and the top of [overlay]'s open sheet. */
    fun tapAboveSheet(overlay: com.zendevia.shopping.view.ShoppingOverlay, titleBar: android.view.View) {
        val titleBottom = IntArray(2).also(titleBar::getLocationInWindow)[1] + titleBar.height
        val sheetTop = IntArray(2).also(overlay.binding.bottomSheetLayout::getLocationInWindow)[1]
        tapAt(titleBar.rootView, titleBar.rootView.width / 2f, (titleBottom + sheetTop) / 2f)
    }

    /** A finger's tap at ([x], [y]) of [root]: down, a frame in which the page may lay out again, then a fingertip's 1 px move and up. */
    fun tapAt(root: android.view.View, x: Float, y: Float) {
        val down = android.os.SystemClock.uptimeMillis()
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        idleFor(20)
        listOf(android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP).forEach {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), it, x + 1, y, 0))
        }
        idleFor(700)
    }

    /** A finger's swipe up the middle of [root] (the window), from its lower to its upper quarter, as a viewer pages on. */
    fun swipeUp(root: android.view.View) {
        val start = android.os.SystemClock.uptimeMillis()
        (0..10).forEach { step ->
            val action = when (step) { 0 -> android.view.MotionEvent.ACTION_DOWN; 10 -> android.view.MotionEvent.ACTION_UP; else -> android.view.MotionEvent.ACTION_MOVE }
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + step * 10L, action, root.width / 2f, root.height * (0.75f - step * 0.05f), 0))
        }
        idleFor(700)
    }

    fun idleUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        assertTrue("$what not met in time", condition())
    }
}
