/*
 * Robolectric tests drive the shopping layer of a video page end to end against a local
 * VideoSdkServer. The server serves videos whose products point at a served PNG. Shopping is taken
 * from GlobalDiScope, the host callbacks are set on it and hydration is recorded, and only after
 * that is a pager opened on channel c1. The first test follows one page through hydrated cards,
 * impressions, the details sheet, the CTA, the cart and finger taps. The second walks two videos
 * and checks hydrated titles and prices in the card, the list and the details.
 */
package com.zendevia.shopping

import android.widget.TextView
import androidx.core.view.isVisible
import com.zendevia.VideoFixtures
import com.zendevia.VideoFixtures.idleUntil
import com.zendevia.VideoFixtures.page
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.error.shopping.ShoppingError
import com.zendevia.server.VideoSdkServer
import com.zendevia.shopping.internal.shared.ShoppingSharedViewModel
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShoppingTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server.
     */
    private val server = VideoSdkServer()

    /**
     * Closes the pagers opened through VideoFixtures, drops the base URL property so that no later
     * test sees this server's address, and closes the server.
     */
    @After
    fun stop() {
        VideoFixtures.closePagers()
        System.clearProperty("zendevia.api.base_url")
        server.close()
    }

    /**
     * The 360dp by 640dp xhdpi screen fixes the sizes that the drawing, overlap and wholly-visible
     * checks below run against.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun productCardsOnAVideoAreHydratedOnceTrackImpressionsOnceAndLeadToDetailsCtaCartAndTheHostsCallbacks() {
        // Set before Shopping is provided and the pager is opened, as both tests here do first.
        System.setProperty("zendevia.api.base_url", server.url)
        // p1 sells at 9.99 against an original 19.98, so its card has a discount to show; p2 has
        // no original price.
        val products = JSONArray().put(VideoFixtures.product("p1", 9.99, originalPrice = 19.98)).put(VideoFixtures.product("p2", 5.0))
        // The products' image is a 64x64 picture.
        val png = java.io.ByteArrayOutputStream().also { android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // The served image's URL replaces the first image URL of both products.
        val image = server.putMedia("p.png", png, "image/png")
        (0..1).forEach { products.getJSONObject(it).getJSONArray("images").getJSONObject(0).put("url", image) }
        // Registered under channel c1, the channel that the pager is opened on below.
        server.addVideo(VideoFixtures.video(server, "v1", products = products), type = "channel", channel = "c1")
        // The listeners set on this object here are the ones that the page, opened later, calls,
        // as the asserts show.
        val shopping = GlobalDiScope.provide(createKey("", Shopping::class.java), ParametersHolder())
        val ctaClicks = mutableListOf<List<String>>()
        val cartClicks = mutableListOf<Unit>()
        val errors = mutableListOf<ShoppingError>()
        shopping.setOnCtaButtonClicked { productId, unitId, text -> ctaClicks += listOf(productId, unitId, text) }
        shopping.setOnCartClickListener { cartClicks += Unit }
        shopping.setOnShoppingErrorListener { errors += it }
        // With no card listener, a card tap opens the product's details instead of going to the
        // host.
        shopping.setOnProductCardClickListener(null)
        // Holds one list of product ids per hydration; the last assert expects exactly one list,
        // holding both products.
        val hydrations = VideoFixtures.hydrations(shopping)

        val page = VideoFixtures.openPager("c1", 0, "v1").page("v1")!!
        val cards = page.binding.productCardsView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.highlight_products_view)
        // Waiting on the hydrated title, not the fixture's own, means the card has been hydrated.
        idleUntil("hydrated cards") { cards.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_product_title)?.text.toString() == "Phone p1 Pro" }
        val first = cards.findViewHolderForAdapterPosition(0)!!.itemView
        idleUntil("card image") { first.findViewById<android.widget.ImageView>(R.id.iv_product_image).drawable != null }
        assertTrue(VideoFixtures.drawn(page.binding.productCardsView))
        // Each card's image, title and prices lie side by side, clear of each other and of the page's controls.
        assertEquals(emptyList<String>(), VideoFixtures.overlaps(page.requireView().rootView))
        // A video without poll or question shows neither.
        assertTrue(!page.binding.pollView.isShown && !page.binding.questionView.isShown)
        // The discount uses the hydrated price, which the second test shows as 8.99 for a fixture
        // price of 9.99. Then 1 − 8.99 / 19.98 ≈ 0.55, which gives -55%; 9.99 would have given
        // -50%.
        assertEquals("-55%", first.findViewById<TextView>(R.id.tv_discount).text.toString())

        // The fully visible card is reported once, however often the strip is checked.
        val shared = page.scope.provide(createKey("", ShoppingSharedViewModel::class.java), ParametersHolder())
        // Reads the impressions from the shared flow's replay cache, so every impression emitted
        // so far counts without a collector.
        val impressions = { shared.events.replayCache.filterIsInstance<ShoppingEvent.ProductCardImpression>().map { it.productPayload.productId } }
        idleUntil("impression") { impressions().isNotEmpty() }
        // Scrolling one pixel out and back, then idling three seconds, makes the strip check
        // again. It must still hold p1 once, and no p2, which is not wholly on screen.
        cards.smoothScrollBy(1, 0)
        cards.smoothScrollBy(-1, 0)
        VideoFixtures.idleFor(3000)
        assertEquals(listOf("p1"), impressions())

        // A tap the host does not take opens the product's details; the CTA goes to the host.
        first.performClick()
        idleUntil("details") { page.shoppingOverlay.isOpen }
        assertTrue(page.isShoppingOpen)
        assertEquals("Phone p1 Pro", page.shoppingOverlay.binding.tvTitle.text.toString())
        // The CTA goes to the host; while the host's status is Loading it takes no tap.
        val cta = page.shoppingOverlay.binding.btnCta.binding.button
        // This first tap comes before any status is set, so it reaches the host.
        VideoFixtures.tap(cta)
        // Loading disables the button, so the second tap adds nothing and ctaClicks holds one
        // click.
        shopping.setCtaButtonStatus(Shopping.CtaButtonStatus.Loading)
        idleUntil("CTA waits") { !cta.isEnabled }
        VideoFixtures.tap(cta)
        // The host gets the product's sku- id (not the feed id p1), its unit- id and the button's
        // text.
        assertEquals(listOf(listOf("sku-p1", "unit-p1", "Shop now")), ctaClicks)
        // Success enables the button again.
        shopping.setCtaButtonStatus(Shopping.CtaButtonStatus.Success)
        idleUntil("CTA back") { cta.isEnabled }
        val badge = page.shoppingOverlay.binding.ivShoppingCart.binding.badge
        // With no cart count set, the tap reports CartEmptyError to the error listener instead of
        // calling the cart listener, and no badge shows.
        page.shoppingOverlay.binding.ivShoppingCart.performClick()
        assertTrue(errors.single() is ShoppingError.OpenCartError.CartEmptyError)
        assertTrue(!badge.isVisible)
        // A count of one shows the badge and lets the next cart tap reach the host.
        shopping.numberOfItemsInCart = 1
        idleUntil("cart badge") { badge.isVisible }
        page.shoppingOverlay.binding.ivShoppingCart.performClick()
        assertEquals(1, cartClicks.size)
        // Returns true because it closed the sheet.
        assertTrue(page.shoppingOverlay.backButtonPressed())
        assertTrue(!page.isShoppingOpen)

        // By finger, each part takes its own tap and the sheet shows the page asked for, whole, every time.
        val window = page.requireView().rootView
        val overlay = page.shoppingOverlay.binding
        // True when page n is current and its view sits at left 0, fully in place rather than
        // mid-swipe. A ViewPager2's first child is its inner RecyclerView.
        val shows = { n: Int -> overlay.bottomSheetPager.currentItem == n && (overlay.bottomSheetPager.getChildAt(0) as androidx.recyclerview.widget.RecyclerView).findViewHolderForAdapterPosition(n)?.itemView?.left == 0 }
        // A tap on the video while the sheet is closed leaves it closed.
        VideoFixtures.tap(page.binding.videoPlayerView, window)
        assertTrue(!page.isShoppingOpen)
        // A finger tap on the card opens the details page, index 1, and draws the sheet.
        VideoFixtures.tap(first, window)
        assertTrue(shows(1) && VideoFixtures.drawn(overlay.bottomSheetLayout))
        // A second tap on the drag handle lands on the video, not on a card.
        repeat(2) { VideoFixtures.tap(overlay.ivDragHandle, window) }
        assertTrue(!page.isShoppingOpen)
        // The second card is scrolled into view and given a moment, so that its holder exists.
        cards.scrollToPosition(1)
        VideoFixtures.idleFor(100)
        VideoFixtures.tap(cards.findViewHolderForAdapterPosition(1)!!.itemView, window)
        assertTrue(page.isShoppingOpen && shows(1))
        assertEquals("Phone p2 Pro", overlay.tvTitle.text.toString())
        // Back from the details goes to the list page, index 0, and keeps the sheet open.
        VideoFixtures.tap(overlay.ivNavigateBack, window)
        assertTrue(page.isShoppingOpen && shows(0))
        // A row spans the list's width: its middle lies right of its text.
        val row = VideoFixtures.sheetTextViews(page.shoppingOverlay, 0).first()
        assertEquals((row.parent as android.view.View).width, row.width)
        // Tapping p1's list row opens its details.
        VideoFixtures.tap(row, window)
        assertTrue(shows(1))
        assertEquals("Phone p1 Pro", overlay.tvTitle.text.toString())
        // A single drag-handle tap closes the sheet.
        VideoFixtures.tap(overlay.ivDragHandle, window)
        assertTrue(!page.isShoppingOpen)

        // With the host's card listener the tap goes to the host.
        val cardClicks = mutableListOf<String>()
        // Once the host takes card taps, a tap calls it with the sku id and the sheet stays
        // closed.
        shopping.setOnProductCardClickListener { productId, _, _ -> cardClicks += productId }
        first.performClick()
        assertEquals(listOf("sku-p1"), cardClicks)
        assertTrue(!page.shoppingOverlay.isOpen)
        // Through all the scrolling and tapping above, hydration ran once, on both products
        // together.
        assertEquals(listOf(listOf("p1", "p2")), hydrations)
    }

    /**
     * Two videos in c1, each with one product at 9.99. No CTA status is ever set, so the CTA on
     * each video takes its tap.
     */
    @Test
    fun aHostThatChangesTitleAndPriceSeesThemInCardListAndDetailsAndSettingNoCtaStatusGetsTheCtaOfEveryVideo() {
        System.setProperty("zendevia.api.base_url", server.url)
        listOf(1, 2).forEach { server.addVideo(VideoFixtures.video(server, "v$it", products = JSONArray().put(VideoFixtures.product("p$it", 9.99))), type = "channel", channel = "c1") }
        val shopping = GlobalDiScope.provide(createKey("", Shopping::class.java), ParametersHolder())
        val ctaClicks = mutableListOf<String>()
        shopping.setOnCtaButtonClicked { productId, _, _ -> ctaClicks += productId }
        // Called before the pager opens, as in the first test, though its record is not checked
        // here.
        VideoFixtures.hydrations(shopping)
        val activity = VideoFixtures.openPager("c1", 0, "v1")
        // For each n, the pager moves to index n − 1. The card, the list and the details are each
        // awaited in hydrated form, $8.99 against the fixture's 9.99. Then the CTA is tapped and
        // the sheet is dismissed.
        listOf(1, 2).forEach { n ->
            activity.pagerFragment!!.view!!.findViewById<androidx.viewpager2.widget.ViewPager2>(com.zendevia.player.pager.R.id.pager).currentItem = n - 1
            idleUntil("v$n shown") { activity.page("v$n") != null }
            val overlay = activity.page("v$n")!!.shoppingOverlay
            val cards = activity.page("v$n")!!.binding.productCardsView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.highlight_products_view)
            // The card's content description joins the hydrated title and price.
            idleUntil("hydrated card") { cards.findViewHolderForAdapterPosition(0)?.itemView?.contentDescription == "Phone p$n Pro, \$8.99" }
            overlay.openProductList()
            // A list row shows the title and the price, joined by a middle dot.
            idleUntil("hydrated list") { VideoFixtures.sheetTextViews(overlay, 0).map { it.text.toString() } == listOf("Phone p$n Pro · \$8.99") }
            VideoFixtures.sheetTextViews(overlay, 0).single().performClick()
            // The details page shows the title and the price as separate texts.
            idleUntil("hydrated details") { VideoFixtures.sheetTextViews(overlay, 1).map { it.text.toString() } == listOf("Phone p$n Pro", "\$8.99") }
            VideoFixtures.tap(overlay.binding.btnCta.binding.button)
            overlay.dismiss()
        }
        // One CTA click per video, in pager order.
        assertEquals(listOf("sku-p1", "sku-p2"), ctaClicks)
    }
}
