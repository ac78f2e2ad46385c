/*
 * Tests the poll and question widgets on a player page opened through VideoFixtures, against a
 * VideoSdkServer that serves a video's interactions and records submitted answers by interaction
 * id. The page's view models load the interactions, and the widgets take taps, send answers to the
 * server and report answered ids back to the page view model. Views are drawn natively so the
 * tests can check that controls are on screen and do not overlap. Answers placed on the server in
 * advance make it refuse a new answer, and the widgets must show that refusal.
 */
package com.zendevia.player.common.widget

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.VideoFixtures
import com.zendevia.VideoFixtures.idleUntil
import com.zendevia.VideoFixtures.page
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.player.common.widget.interaction.InteractionsApi
import com.zendevia.server.VideoSdkServer
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class PollAndQuestionTest {
    private val server = VideoSdkServer()

    @Before
    fun start() {
        // The base URL is set before each test opens a pager, so the page's APIs reach this
        // server.
        System.setProperty("zendevia.api.base_url", server.url)
    }

    @After
    fun stop() {
        // Pagers are closed first, while the server is still up and the property still set.
        VideoFixtures.closePagers()
        System.clearProperty("zendevia.api.base_url")
        server.close()
    }

    /**
     * One poll option as the server serves it: its text and its vote count.
     */
    private fun option(text: String, tally: Int) = JSONObject().put("text", text).put("tally", tally)

    /** The poll p1, "Which colour?", with Red at 3 votes and Blue at 1. */
    private fun colourPoll() = JSONObject().put("type", "poll").put("id", "p1").put("prompt", "Which colour?")
        .put("options", JSONArray().put(option("Red", 3)).put(option("Blue", 1))).put("total", 4)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun aPollAboveAQuestionOnAVideoHidesAndShowsTakesAFingersVoteShowsAndCountsTheTally() {
        server.addVideo(VideoFixtures.video(server, "v1"), type = "channel", channel = "c1")
        server.addInteraction("v1", colourPoll())
        server.addInteraction("v1", JSONObject().put("type", "question").put("id", "q1").put("prompt", "Your wish?"))
        // The pager is opened on channel c1 at index 0, and the page for v1 is taken from it.
        val page = VideoFixtures.openPager("c1", 0, "v1").page("v1")!!
        val poll = page.binding.pollView
        // The view model reports the poll visible before its rows are bound, so the rows are
        // awaited separately.
        idleUntil("poll shown") { poll.viewModel.uiState.value.isVisible }
        // Having a holder at position 1 means both options, Red and Blue, are bound.
        idleUntil("poll rows") { poll.isShown && poll.binding.pollRecyclerView.findViewHolderForAdapterPosition(1) != null }
        assertEquals("Which colour?", poll.binding.titleExpanded.text.toString())
        // Drawn, the title bar, the poll below it and the question below the poll (its close too) each have a place of their own.
        val window = page.requireView().rootView
        idleUntil("question shown") { page.binding.questionView.binding.prompt.isShown }
        assertTrue(VideoFixtures.drawn(page.binding.questionView.binding.close))
        assertEquals(emptyList<String>(), VideoFixtures.overlaps(window))

        // Collapsed and closed by finger, the poll hides; its mini button, below the title bar and beside the question's, shows it again.
        VideoFixtures.tap(poll.binding.closeOrCollapse, window)
        // The first tap on closeOrCollapse collapses the poll, and a second tap on the same button
        // closes it.
        idleUntil("collapsed") { poll.binding.titleCollapsed.isShown }
        VideoFixtures.tap(poll.binding.closeOrCollapse, window)
        idleUntil("poll hidden") { !poll.isShown && page.binding.pollMiniView.isShown }
        assertTrue(VideoFixtures.drawn(page.binding.pollMiniTitle) && VideoFixtures.drawn(page.binding.questionMiniTitle))
        assertEquals(emptyList<String>(), VideoFixtures.overlaps(window))
        // Tapping the mini button brings the poll back collapsed, and tapping its collapsed title
        // expands it.
        VideoFixtures.tap(page.binding.pollMiniView, window)
        idleUntil("collapsed poll") { poll.binding.titleCollapsed.isShown }
        VideoFixtures.tap(poll.binding.titleCollapsed, window)
        idleUntil("poll rows again") { poll.isShown && poll.binding.pollRecyclerView.findViewHolderForAdapterPosition(1)?.itemView?.isShown == true }

        val rows = poll.binding.pollRecyclerView
        fun row(i: Int) = rows.findViewHolderForAdapterPosition(i)!!.itemView
        // Before a vote, no tally is shown.
        assertFalse(row(0).findViewById<TextView>(com.zendevia.player.common.R.id.tally).isShown)

        // Row 1 is Blue, so tapping it votes for Blue.
        VideoFixtures.tap(row(1), window)
        idleUntil("vote sent") { server.answers["p1"] != null }
        assertEquals("Blue", server.answers["p1"]!!.getString("option"))
        // The vote also carries the id of the video it was cast on.
        assertEquals("v1", server.answers["p1"]!!.getString("videoId"))
        idleUntil("tally shown") { rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(com.zendevia.player.common.R.id.tally)?.isShown == true }
        // 75% is Red's 3 of the 4 votes the poll was served with.
        assertEquals("75%", row(0).findViewById<TextView>(com.zendevia.player.common.R.id.tally).text.toString())
        // The voted row is marked as selected.
        assertTrue(row(1).findViewById<View>(com.zendevia.player.common.R.id.option).isSelected)
        // The vote reports the poll's id to the page's view model.
        assertEquals(listOf("p1"), page.viewModel.answeredInteractions)
        // The server counted the vote into what it serves.
        val served = runBlocking { page.scope.provide(createKey("", InteractionsApi::class.java), ParametersHolder()).polls() }.single().poll
        // The server now counts Blue at 2 instead of 1 and the total at 5 instead of 4.
        assertEquals(listOf(3, 2) to 5, served.options.map { it.tally } to served.total)
    }

    @Test
    fun aQuestionRefusesAnEmptyAnswerAndTakesOneWithItsEmail() {
        server.addVideo(VideoFixtures.video(server, "v1"), type = "channel", channel = "c1")
        // The question requires an email, so answering takes two steps.
        server.addInteraction("v1", JSONObject().put("type", "question").put("id", "q1").put("prompt", "Your wish?").put("isEmailRequired", true))
        val page = VideoFixtures.openPager("c1", 0, "v1").page("v1")!!
        val question = page.binding.questionView
        idleUntil("question shown") { question.isShown && question.binding.prompt.text.toString() == "Your wish?" }
        // The video has no poll, so only the question shows.
        assertFalse(page.binding.pollView.isShown)
        val b = question.binding

        // An empty answer leaves the submit button disabled.
        assertFalse(b.submit.isEnabled)
        // Clicking submit while the answer is empty opens the answer field but leaves submit
        // disabled.
        b.submit.performClick()
        idleUntil("answering") { b.answer.isEnabled && !b.submit.isEnabled }
        b.answer.setText("More colours")
        idleUntil("answer taken") { b.submit.isEnabled }
        // Because an email is required, the first submit reads "Next".
        assertEquals("Next", b.submit.text.toString())
        b.submit.performClick()
        idleUntil("e-mail asked") { b.email.isShown }
        // A malformed address is refused with the email error string.
        b.email.setText("not-an-email")
        b.submit.performClick()
        idleUntil("e-mail refused") { b.error.isShown }
        assertEquals(question.context.getString(com.zendevia.player.common.R.string.fw_player_common__email_incorrect), b.error.text.toString())
        // The trailing space is trimmed before sending, as the stored email shows.
        b.email.setText("viewer@example.com ")
        b.submit.performClick()
        idleUntil("answer sent") { server.answers["q1"] != null }
        assertEquals("More colours", server.answers["q1"]!!.getString("answer"))
        assertEquals("viewer@example.com", server.answers["q1"]!!.getString("email"))
        // The answered question's id reaches the page view model after it is sent.
        idleUntil("answer reported") { "q1" in page.viewModel.answeredInteractions }
    }

    @Test
    fun aQuestionAnsweredBeforeSaysSoAndAPollAnsweredBeforeIsCleared() {
        server.addVideo(VideoFixtures.video(server, "v1"), type = "channel", channel = "c1")
        server.addInteraction("v1", colourPoll())
        server.addInteraction("v1", JSONObject().put("type", "question").put("id", "q1").put("prompt", "Your wish?"))
        // Stored answers for both ids make the server refuse new ones.
        server.answers["p1"] = JSONObject().put("option", "Red")
        server.answers["q1"] = JSONObject().put("answer", "Earlier")
        val page = VideoFixtures.openPager("c1", 0, "v1").page("v1")!!
        val poll = page.binding.pollView
        idleUntil("poll rows") { poll.isShown && poll.binding.pollRecyclerView.findViewHolderForAdapterPosition(1) != null }
        // The click goes to the option view inside row 1, not to the row itself.
        poll.binding.pollRecyclerView.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(com.zendevia.player.common.R.id.option).performClick()
        // The refused vote hides the poll and leaves no poll in sending.
        idleUntil("poll hidden") { !poll.isShown }
        assertFalse(poll.viewModel.uiState.value.isVisible)
        val b = page.binding.questionView.binding
        idleUntil("question shown") { b.prompt.isShown && b.prompt.text.toString() == "Your wish?" }
        // The first click opens the answer field, and the answer is then typed.
        b.submit.performClick()
        b.answer.setText("Again")
        idleUntil("answer taken") { b.submit.isEnabled }
        b.submit.performClick()
        idleUntil("already answered") { b.error.isShown }
        // The server's refusal appears as this error message.
        assertEquals("You have already answered this question", b.error.text.toString())
    }
}
