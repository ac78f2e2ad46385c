/*
 * Robolectric tests put an fwVideoFeedView into MainActivity, backed by a local VideoSdkServer
 * that pages by two. They check what the feed loads, how it lays out and what a tap starts. A tap
 * on a card starts PlayerPagerActivity. Two tests parcel the started intent, as a device would,
 * and build the pager from the copy to check where it opens, how it pages on and which view
 * options reach its pages. Others cover the feed's states for an empty, refreshed and failing
 * feed, and the title and the live or replay badge over each card in the grid and horizontal
 * layouts.
 */
package com.zendevia.videofeed

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.samsung.ecomm.global.shop_app.MainActivity
import com.zendevia.VideoFixtures
import com.zendevia.VideoFixtures.idleUntil
import com.zendevia.VideoFixtures.page
import com.zendevia.ads.player.ima.ImaVideoPlayerFragment
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.widget.WidgetImage
import com.zendevia.error.FwError
import com.zendevia.error.videofeed.VideoFeedError
import com.zendevia.player.pager.PlayerPagerActivity
import com.zendevia.player.pager.PlayerPagerFragment
import com.zendevia.player.pager.R
import com.zendevia.player.pager.livestreamplayer.LivestreamFragment
import com.zendevia.player.player.internal.exo.DefaultExoPlayer
import com.zendevia.server.LivestreamChannelServer
import com.zendevia.server.VideoSdkServer
import com.zendevia.shopping.view.productcards.ProductCardsAdapter
import com.zendevia.viewoptions.LayoutOption
import com.zendevia.viewoptions.TitleOption
import com.zendevia.viewoptions.adBadgeOptions
import com.zendevia.viewoptions.adOptions
import com.zendevia.viewoptions.baseOptions
import com.zendevia.viewoptions.closeButtonOptions
import com.zendevia.viewoptions.ctaOptions
import com.zendevia.viewoptions.layoutOptions
import com.zendevia.viewoptions.muteButtonOptions
import com.zendevia.viewoptions.playbackButtonOptions
import com.zendevia.viewoptions.playerDetailOptions
import com.zendevia.viewoptions.playerOptions
import com.zendevia.viewoptions.playerUiOptions
import com.zendevia.viewoptions.titleOptions
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class FwVideoFeedViewTest {
    /**
     * Pages of two items: three videos take two requests, seven take four.
     */
    private val server = VideoSdkServer(pageSize = 2)

    /**
     * A test that also starts a livestream channel server clears that property and closes that
     * server itself.
     */
    @After
    fun stop() {
        System.clearProperty("zendevia.api.base_url")
        server.close()
    }

    /**
     * Builds a feed on channel c1 with the given layout and records every state into states. It
     * then sets the feed as the activity's content at 1080 by 1920 pixels.
     */
    private fun feedView(activity: MainActivity, layout: LayoutOption.FeedLayout, states: MutableList<FeedViewState>) =
        activity.fwVideoFeedView { view ->
            view.setOnFeedViewStateListener { states += it }
            view.viewOptions {
                baseOptions { feedResource(FeedResource.Channel("c1")) }
                layoutOptions { feedLayout(layout) }
            }
        }.also { activity.setContentView(it, ViewGroup.LayoutParams(1080, 1920)) }

    /**
     * A livestream with the given id and status, no products and a trailer video named trailer-
     * plus the id; the last test shows that the status picks the card's badge.
     */
    private fun livestream(id: String, status: String) = JSONObject().put("id", id).put("actionUrl", "https://live").put("products", JSONArray())
        .put("providerInfo", JSONObject().put("name", "ivs")).put("scheduledAt", "2026-01-01T10:00:00Z").put("status", status)
        .put("trailer", VideoFixtures.video(server, "trailer-$id")).put("variant", "live")

    @Test
    fun aFeedViewInAnActivityShowsTheServersFeedAndATapOpensThePlayerAtTheItem() {
        System.setProperty("zendevia.api.base_url", server.url)
        // Three videos in c1, paged by two: v1 and v2 first, then v3.
        listOf("v1", "v2", "v3").forEach { server.addVideo(VideoFixtures.video(server, it), type = "channel", channel = "c1") }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val states = mutableListOf<FeedViewState>()
        val clicks = mutableListOf<FeedItemClickListener.FeedItem>()
        val view = feedView(activity, LayoutOption.FeedLayout.GRID, states)
        view.setOnFeedItemClickListener { clicks += it }

        // The first page (the server pages by two) fills the list, whose end loads the next page.
        idleUntil("both pages") { view.items.size == 3 && view.state == FeedViewState.EndOfFeed }
        // distinct keeps the first appearance of each state, so the feed went Loading, then
        // LoadData, then EndOfFeed, whatever repeats came between.
        assertEquals(listOf(FeedViewState.Loading, FeedViewState.LoadData, FeedViewState.EndOfFeed), states.distinct())
        // The feed view's first child is its list; the GRID layout gives the list a
        // GridLayoutManager.
        val list = view.getChildAt(0) as RecyclerView
        assertTrue(list.layoutManager is GridLayoutManager)
        assertEquals(listOf("v1", "v2", "v3"), view.items.map { it.elementId })
        // The list is measured and laid out by hand at the feed's size, so the holders for the
        // first positions exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        // The card's content description is the video's title.
        assertEquals("Video v2", second.contentDescription)
        // No title options: TitleOption's defaults.
        val defaultTitle = second.findViewById<TextView>(R.id.include_title)
        assertEquals(Color.WHITE, defaultTitle.currentTextColor)
        assertEquals(TitleOption.DEFAULT_FEED_TEXT_NUMBER_OF_LINES, defaultTitle.maxLines)
        assertTrue(defaultTitle.background is GradientDrawable)

        second.performClick()
        // The listener gets the tapped card's id, its title and its adapter position, 1.
        assertEquals(FeedItemClickListener.FeedItem("v2", "Video v2", 1, 1000), clicks.single())
        // The same tap starts the pager activity, with index 1 and the feed resource as extras.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerPagerActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra(PlayerPagerFragment.ARG_INDEX, -1))
        assertEquals(FeedResource.Channel("c1"), started.getSerializableExtra(PlayerPagerFragment.ARG_FEED_RESOURCE))
    }

    @Test
    fun aCardOfALaterPageOfTheDefaultFeedOpensThePagerAtItAfterAParcelAndPagesOnFromThere() {
        System.setProperty("zendevia.api.base_url", server.url)
        // Livestream items use this websocket server. Its URL goes into a property, which this
        // test clears at its end.
        val channels = LivestreamChannelServer().also { System.setProperty("zendevia.websocket.url", it.url) }
        // No type and no channel puts these in the default feed, in the order v1, v2, l1, v3
        // (badge AD), v4, v5, v6. By two, that makes the pages [v1, v2], [l1, v3], [v4, v5] and
        // [v6].
        server.addVideo(VideoFixtures.video(server, "v1"))
        server.addVideo(VideoFixtures.video(server, "v2"))
        server.addLivestream(livestream("l1", "IDLE"))
        server.addVideo(VideoFixtures.video(server, "v3").put("badge", "AD"))
        listOf("v4", "v5", "v6").forEach { server.addVideo(VideoFixtures.video(server, it)) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // No feed resource given: the default, Discovery.
        val view = activity.fwVideoFeedView { it.viewOptions { layoutOptions { feedLayout(LayoutOption.FeedLayout.GRID) } } }
        activity.setContentView(view, ViewGroup.LayoutParams(1080, 1920))
        // Four items mean that pages 1 and 2 are in.
        idleUntil("pages 1 and 2") { view.items.size >= 4 }
        val list = view.getChildAt(0) as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Position 2 is the livestream l1.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        // On a device the intent's extras are parcelled: the pager gets a copy of the feed resource.
        val parcel = android.os.Parcel.obtain()
        // Writing the started intent to a parcel and reading it back gives the pager copies of its
        // extras, not the objects that the feed put in.
        shadowOf(activity).nextStartedActivity.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The pager activity is built from the intent read back from the parcel.
        val controller = Robolectric.buildActivity(PlayerPagerActivity::class.java, android.content.Intent.CREATOR.createFromParcel(parcel)).setup()
        // Recycled once the intent has been read from it.
        parcel.recycle()
        val pager = controller.get().pagerFragment!!
        // The pager loads the pages up to the livestream (page 2), opens at it and pages on from there.
        idleUntil("livestream page") {
            // l1 must be the visible element, and a LivestreamFragment's current fragment must
            // have a view, before the test pages on.
            pager.playerSharedViewModel.visibleElementId.value == "l1" &&
                pager.childFragmentManager.fragments.filterIsInstance<LivestreamFragment>().any { it.currentFragment?.view != null }
        }
        val pages = pager.view!!.findViewById<ViewPager2>(com.zendevia.player.pager.R.id.pager)
        // Index 3 is v3, the ad video.
        pages.currentItem = 3
        idleUntil("v3 shown") { controller.get().page("v3") != null }
        // v3, an ad video, without ad badge options: its badge says "Ad"; v4's shows none.
        val badge = controller.get().page("v3")!!.binding.adBadge
        // The badge is visible and says "Ad".
        assertEquals(true to "Ad", badge.isVisible to (badge.getChildAt(0) as TextView).text.toString())
        pages.currentItem = 4
        // Six items mean the pager itself has loaded page 3 (v4, v5) on top of the four items of
        // pages 1 and 2.
        idleUntil("next page loaded") { pages.adapter!!.itemCount == 6 && controller.get().page("v4") != null }
        assertEquals(false, controller.get().page("v4")!!.binding.adBadge.isVisible)
        // The pager activity is taken down before its websocket server is closed.
        controller.pause().stop().destroy()
        System.clearProperty("zendevia.websocket.url")
        channels.close()
    }

    /**
     * v1 has one product and v2 is an ad. The option groups are given values other than the
     * defaults, so each can be traced to a view.
     */
    @Test
    fun theViewOptionsReachTheCardTitlesAndThePagersPages() {
        System.setProperty("zendevia.api.base_url", server.url)
        server.addVideo(VideoFixtures.video(server, "v1", JSONArray().put(VideoFixtures.product("p1", 10.0))), type = "channel", channel = "c1")
        server.addVideo(VideoFixtures.video(server, "v2").put("badge", "AD"), type = "channel", channel = "c1")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Icons are given by resource id, with a magenta colour; the checks below match them by
        // resource id.
        val icon = { res: Int -> WidgetImage(res, Color.MAGENTA) }
        val view = activity.fwVideoFeedView { view ->
            view.viewOptions {
                baseOptions { feedResource(FeedResource.Channel("c1")) }
                titleOptions {
                    feedTitleTextColor(Color.YELLOW); feedTitleBackgroundColor(Color.BLUE); feedTitleTextSize(20)
                    feedTitleTextNumberOfLines(1); feedTitleTextPadding(7); feedTitleTextTypeface(Typeface.MONOSPACE)
                }
                playerOptions {
                    playerUiOptions {
                        playerDetailOptions { showCaption(false); buttonIcon(icon(R.drawable.fw_shopping__ic_cart)) }
                        muteButtonOptions { isVisible(false); muteIcon(icon(R.drawable.fw_player_common__ic_subtitle_on)); unmuteIcon(icon(R.drawable.fw_player_common__ic_subtitle_off)) }
                        closeButtonOptions { icon(icon(R.drawable.fw_player_common__ic_collapse)) }
                        playbackButtonOptions { playIcon(icon(R.drawable.fw_shopping__indicator_selected)); pauseIcon(icon(R.drawable.fw_shopping__indicator_unselected)) }
                    }
                }
                ctaOptions { ctaDelaySeconds(300) }
                adOptions { imaAdTagUrl("${server.url}ads/vast.xml"); adsFetchTimeoutSeconds(4) }
                adBadgeOptions { badgeText("Sponsored"); badgeTextColor(Color.BLACK); badgeBackgroundColor(Color.GREEN) }
            }
        }.also { activity.setContentView(it, ViewGroup.LayoutParams(1080, 1920)) }
        idleUntil("feed") { view.state == FeedViewState.EndOfFeed }
        val list = view.getChildAt(0) as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val title = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.include_title)
        assertEquals(Color.YELLOW, title.currentTextColor)
        assertEquals(Color.BLUE, (title.background as ColorDrawable).color)
        // The size 20 is read as sp: the text size equals 20 sp converted with the display's
        // metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, title.resources.displayMetrics), title.textSize)
        // One line, and a padding of 7 on the left and bottom sides.
        assertEquals(listOf(1, 7, 7), listOf(title.maxLines, title.paddingLeft, title.paddingBottom))
        assertEquals(Typeface.MONOSPACE, title.typeface)

        // The tap's intent, parcelled as on a device, opens the pager: the first page is the ad page of v1.
        (list.findViewHolderForAdapterPosition(0)!!.itemView).performClick()
        // The tap's intent is parcelled and read back as in the previous test.
        val parcel = Parcel.obtain().apply { shadowOf(activity).nextStartedActivity.writeToParcel(this, 0); setDataPosition(0) }
        val pagerActivity = Robolectric.buildActivity(PlayerPagerActivity::class.java, Intent.CREATOR.createFromParcel(parcel)).setup()
        val pager = pagerActivity.get().pagerFragment!!
        // The first IMA player page that has a view, or null.
        fun adPage() = pager.childFragmentManager.fragments.filterIsInstance<ImaVideoPlayerFragment>().firstOrNull { it.view != null }
        // The pager opens on ad-v1, and its player must exist before its settings are read.
        idleUntil("ad page") { adPage()?.adSupportedPlayer != null && pager.playerSharedViewModel.visibleElementId.value == "ad-v1" }
        // adsFetchTimeoutSeconds(4) reaches the VAST loader as 4000 milliseconds.
        assertEquals(4000, (adPage()!!.adSupportedPlayer as DefaultExoPlayer).adsLoader.adsLoader.vastLoadTimeoutMs)
        // The product card's CTA shows once the CTA delay has passed.
        val cards = adPage()!!.productCardsView.getChildAt(0) as RecyclerView
        // The CTA flag of v1's single product card, read from the adapter's current list.
        fun ctaShown() = (cards.adapter as ProductCardsAdapter).currentList.single().isCtaVisible
        assertEquals(false, ctaShown())
        // Idling 300 000 ms covers ctaDelaySeconds(300); the card starts without its CTA.
        VideoFixtures.idleFor(300_000)
        idleUntil("CTA shown") { ctaShown() }

        // v2, an ad video: the player UI options on its page and the ad badge's text and colours.
        pager.view!!.findViewById<ViewPager2>(R.id.pager).currentItem = 1
        // Index 1 is v2.
        idleUntil("v2 page") { pagerActivity.get().page("v2") != null && pager.playerSharedViewModel.visibleElementId.value == "v2" }
        val page = pagerActivity.get().page("v2")!!
        // The resource id that an ImageView's drawable was created from, read through
        // Robolectric's shadow.
        fun ImageView.res() = shadowOf(drawable).createdFromResId
        // The mute button is hidden. Its first child shows the mute icon and its second the unmute
        // icon.
        assertEquals(false, page.muteToggle.isVisible)
        assertEquals(listOf(R.drawable.fw_player_common__ic_subtitle_on, R.drawable.fw_player_common__ic_subtitle_off),
            listOf(0, 1).map { (page.muteToggle.getChildAt(it) as ImageView).res() })
        assertEquals(R.drawable.fw_player_common__ic_collapse, (page.closeView.getChildAt(0) as ImageView).res())
        assertEquals(R.drawable.fw_shopping__ic_cart, (page.btnMore.getChildAt(0) as ImageView).res())
        // showCaption(false) hides the title view.
        assertEquals(false, page.titleView.isVisible)
        // While v2 plays, the button shows the pause icon, here indicator_unselected.
        idleUntil("v2 playing") { page.player.isPlaying() }
        val playPause = page.binding.btnPlayPause.getChildAt(0) as ImageView
        assertEquals(R.drawable.fw_shopping__indicator_unselected, playPause.res())
        // Only that a colour filter is set is checked, not its colour.
        assertTrue(playPause.colorFilter != null)
        val badge = page.binding.adBadge.getChildAt(0) as TextView
        // The badge options' text, text colour and background colour.
        assertEquals(listOf<Any>("Sponsored", Color.BLACK, Color.GREEN), listOf(badge.text.toString(), badge.currentTextColor, (badge.background as ColorDrawable).color))
        pagerActivity.pause().stop().destroy()
    }

    @Test
    fun anEmptyOrFailingFeedShowsItsStateAndRefreshLoadsAgain() {
        // No videos are in c1 yet, so the first load ends in EmptyFeed.
        System.setProperty("zendevia.api.base_url", server.url)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val states = mutableListOf<FeedViewState>()
        val view = feedView(activity, LayoutOption.FeedLayout.HORIZONTAL, states)
        idleUntil("empty feed") { view.state == FeedViewState.EmptyFeed }

        // After v1 is added, refresh loads again and the feed ends holding only v1.
        server.addVideo(VideoFixtures.video(server, "v1"), type = "channel", channel = "c1")
        view.refresh()
        idleUntil("refreshed feed") { view.state == FeedViewState.EndOfFeed }
        assertEquals(listOf("v1"), view.items.map { it.elementId })

        // The error listener is set only now, so errors.single() sees just the failure of the
        // refresh after the server closes.
        val errors = mutableListOf<FwError>()
        view.setOnErrorListener { errors += it }
        // With the server closed, the first page cannot load.
        server.close()
        view.refresh()
        idleUntil("error state") { view.state is FeedViewState.Error }
        // A failed first page is reported as LoadingFirstPageFailed.
        assertTrue(errors.single() is VideoFeedError.LoadingFirstPageFailed)
    }

    /**
     * Native graphics and a 360dp xhdpi screen for the drawing and overlap checks below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun eachCardShowsItsTitleAndALiveOrReplayCardItsBadgeOverItsThumbnailInTheGridAndTheHorizontalFeed() {
        System.setProperty("zendevia.api.base_url", server.url)
        // Black posters, as black as the preview player under them: only what lies over them shows.
        val black = ByteArrayOutputStream().also { Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The same black PNG is served under each of the three names.
        listOf("trailer-l1", "trailer-r1", "v1").forEach { server.putMedia("$it.png", black.toByteArray(), "image/png") }
        // The assert below expects LIVE on the ACTIVE card, REPLAY on the REPLAY card and no badge
        // on the plain video v1.
        server.addLivestream(livestream("l1", "ACTIVE"), type = "channel", channel = "c1")
        server.addLivestream(livestream("r1", "REPLAY"), type = "channel", channel = "c1")
        server.addVideo(VideoFixtures.video(server, "v1"), type = "channel", channel = "c1")
        // The cards wholly on the 360dp wide screen: three of the grid, two of the horizontal feed.
        for ((layout, shown) in listOf(LayoutOption.FeedLayout.GRID to 3, LayoutOption.FeedLayout.HORIZONTAL to 2)) {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val view = activity.fwVideoFeedView { it.viewOptions { baseOptions { feedResource(FeedResource.Channel("c1")) }; layoutOptions { feedLayout(layout) } } }
            activity.setContentView(view)
            idleUntil("$layout feed") { view.state == FeedViewState.EndOfFeed }
            val list = view.getChildAt(0) as RecyclerView
            // The cards in adapter order: l1, then r1, then v1 in the grid only.
            val cards = (0 until shown).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            // Waits for every poster to load, so that the drawing checks see it.
            idleUntil("$layout posters") { cards.all { it.findViewById<ImageView>(R.id.thumbnail).drawable != null } }
            assertTrue(cards.all { VideoFixtures.drawn(it.findViewById(R.id.include_title)) })
            // In each live_badge, the one TextView child that is both shown and drawn gives the
            // text; no such child, or more than one, gives null.
            val badges = cards.map { it.findViewById<ViewGroup>(R.id.live_badge) }
            // take(shown) drops v1's null for the horizontal feed, which shows two cards.
            assertEquals(listOf("LIVE", "REPLAY", null).take(shown), badges.map { badge ->
                (0 until badge.childCount).map { badge.getChildAt(it) as TextView }.singleOrNull { it.isShown && VideoFixtures.drawn(it) }?.text?.toString()
            })
            // The title and the badges lie over the card's poster and preview player, apart from each other.
            assertEquals(emptyList<String>(), VideoFixtures.overlaps(list).filterNot { "thumbnail" in it || "SurfaceView" in it })
        }
    }
}
