/*
 * Drives the home chat through MainActivity and its HomeFragment against a StandInServer, whose
 * recorded requests (server.sent) and streamed replies are checked against the rows of the chat
 * list. Each test gets its fragment from home and types through ask. It then polls either the
 * server or the AIListAdapter items. awaitTimed also moves the paused main looper's clock forward,
 * since the chat's steps wait on delays there. The tests treat AnswerItem.state 1 as a finished
 * answer and 0 as one still arriving.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import ai.dorravex.app.await
import ai.dorravex.app.consentGiven
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.signIn
import ai.dorravex.app.startStandIn
import ai.dorravex.app.WebActivity
import ai.dorravex.app.server.DOT
import ai.dorravex.app.server.ShellRoutes
import ai.dorravex.app.validateNetwork
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.helpers.AppStatusHelper
import app.ui.home.AIListAdapter
import app.ui.home.AnswerItem
import app.ui.home.GuessItem
import app.ui.home.HomeWelcomeItem
import app.ui.home.QuestionItem
import app.ui.home.RecommendDetailItem
import io.noties.markwon.core.spans.LinkSpan
import io.noties.markwon.core.spans.StrongEmphasisSpan
import io.noties.markwon.ext.tables.TableRowSpan
import io.noties.markwon.image.AsyncDrawableSpan
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The home chat from MainActivity's start: ask, the answer's Markdown, stop, resume on return, an empty
 * question, a new chat, the welcome card's guesses and doc, an answer's follow-ups.
 */
@RunWith(RobolectricTestRunner::class)
class HomeChatTest {
    /**
     * Records consent, builds a MainActivity unless a controller is passed in, and waits until the
     * shell's HomeFragment child is resumed; as a StandInServer extension it can use that server's
     * await.
     */
    private fun StandInServer.home(start: ActivityController<MainActivity>? = null): HomeFragment {
        consentGiven()
        val activity = (start ?: Robolectric.buildActivity(MainActivity::class.java).setup()).get()
        val shell = activity.supportFragmentManager.findFragmentById(R.id.main_container) as NaviFragment
        return await { shell.childFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()?.takeIf { it.isResumed } }
    }

    /** Like [await], with the main looper's clock running, since the chat's steps wait (delay) on it. */
    private fun <T> StandInServer.awaitTimed(what: () -> T?): T {
        // Up to 300 rounds, each moving the looper's clock 100 ms (30 s of app time in all) and
        // sleeping 20 ms of real time for server threads; if nothing turns up, await takes over
        // with its own wait.
        repeat(300) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); what()?.let { return it }; Thread.sleep(20) }
        return await(what)
    }

    /**
     * The adapter's live items list, read again on each call.
     */
    private fun HomeFragment.rows() = (binding.list.adapter as AIListAdapter).items

    /** The row that shows [item], laid out. */
    private fun HomeFragment.rowOf(item: Any): View {
        // An 8000 px tall layout binds the rows of a whole chat before the holder is looked up; a
        // row that is not laid out gives null.
        binding.list.measure(1080, 8000); binding.list.layout(0, 0, 1080, 8000)
        return binding.list.findViewHolderForAdapterPosition(rows().indexOf(item))!!.itemView
    }

    /**
     * The latest finished answer, or null while none has finished.
     */
    private fun HomeFragment.answered() = (binding.list.adapter as AIListAdapter).items.filterIsInstance<AnswerItem>().lastOrNull { it.state == 1 }

    /**
     * Sets the text, taps Send and drains the main looper, so the send's immediate work has run by
     * the time ask returns.
     */
    private fun HomeFragment.ask(question: String) {
        binding.root.findViewById<EditText>(R.id.et_ask_question).setText(question)
        binding.send.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aQuestionIsSentAndItsAnswerStreamsIntoTheList() { startStandIn().use { server ->
        val home = server.home()
        home.ask("fever and cough in a child")
        assertEquals("", home.binding.etAskQuestion.text.toString())   // the sent question leaves the input

        // The send's body carries the question as its content field.
        val send = server.await { server.sent.firstOrNull { it.path == "/mdsse/chat/send" } }
        assertTrue(send.body.contains("\"content\":\"fever and cough in a child\""))
        // While it streams, the stop button stands in place of the input.
        assertEquals(View.VISIBLE, home.binding.ivStopAnswer.visibility)
        // Part of the answer shows before its end.
        server.awaitTimed { home.rows().filterIsInstance<AnswerItem>().firstOrNull { it.state == 0 && it.content!!.startsWith("You asked") && !it.content!!.contains("That is") } }
        // The finished answer ends with the word count: six words for this question.
        val answer = server.awaitTimed { home.rows().filterIsInstance<AnswerItem>().firstOrNull { it.state == 1 } }
        assertTrue(answer.contentSpanned.toString(), answer.contentSpanned.toString().contains("That is 6 words."))
        // The question is the first row and holds the text as typed.
        assertEquals("fever and cough in a child", (home.rows().first() as QuestionItem).content)
        // The list's row shows the rendered answer.
        val shown = home.rowOf(answer).findViewById<TextView>(R.id.status_text)
        assertTrue(shown.text.toString().contains("You asked: fever and cough in a child"))
        // When the answer ends, the input bar comes back in place of the stop button.
        server.awaitTimed { home.binding.inputBar.takeIf { it.visibility == View.VISIBLE } }
    } }

    @Test
    fun stopGeneratingEndsTheStreamOnTheServerAndInTheList() { startStandIn().use { server ->
        val home = server.home()
        // 150 words make an answer long enough to stop midway.
        home.ask((1..150).joinToString(" ") { "word$it" })
        // Waits for the first streamed text, so the stop lands mid-answer.
        server.awaitTimed { home.rows().filterIsInstance<AnswerItem>().firstOrNull { !it.content.isNullOrEmpty() } }

        home.binding.ivStopAnswer.performClick()
        // Stop posts to /chat/stop with the view model's chatId, and the input bar returns.
        val stop = server.awaitTimed { server.sent.firstOrNull { it.path == "/chat/stop" } }
        server.awaitTimed { home.binding.inputBar.takeIf { it.visibility == View.VISIBLE } }
        assertTrue(stop.body, stop.body.contains("\"chatId\":\"${home.viewModel.chatId}\""))
        // Runs two more seconds of app time (ten 200 ms steps), so any words sent after the stop
        // would have arrived before the checks.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(50) }
        // The answer keeps what came before the stop; the rest is never sent.
        val answer = home.rows().filterIsInstance<AnswerItem>().single()
        assertTrue(answer.content, answer.content!!.startsWith("You asked") && !answer.content!!.contains("That is 150 words."))
        assertEquals(View.GONE, home.binding.ivStopAnswer.visibility)
    } }

    @Test
    fun anEmptyQuestionIsNotSent() { startStandIn().use { server ->
        val home = server.home()
        // The send button stands only while there is text (or an attachment): an empty field has none to tap.
        assertEquals(View.GONE, home.binding.send.visibility)
        // Typing one character shows Send; clearing it hides Send again.
        home.binding.etAskQuestion.setText("a")
        assertEquals(View.VISIBLE, home.binding.send.visibility)
        home.binding.etAskQuestion.setText("")
        assertEquals(View.GONE, home.binding.send.visibility)
        // Waits 300 ms and drains the looper, so a send triggered by these edits would have been
        // recorded before the check.
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
        assertTrue(server.sent.none { it.path == "/mdsse/chat/send" })
        assertTrue(home.rows().none { it is QuestionItem })
    } }

    @Test
    fun aNewChatResetsTheScreen() { startStandIn().use { server ->
        val home = server.home()   // signed out, as a new user
        home.ask("dosage of ibuprofen")
        // The first answer must finish and the input bar return before New Chat is tapped, so the
        // reset starts from an idle chat.
        server.awaitTimed { home.rows().filterIsInstance<AnswerItem>().firstOrNull { it.state == 1 } }
        server.awaitTimed { home.binding.inputBar.takeIf { it.visibility == View.VISIBLE } }
        home.binding.etAskQuestion.setText("half typed")

        // New Chat leaves only the welcome card in the list and empties the half-typed input.
        home.binding.ivNewChat.performClick()
        // The welcome card's loads are answered for a signed-out user too: no chats, no guesses.
        val card = server.awaitTimed { home.rows().singleOrNull() as? HomeWelcomeItem }
        // Signed out, there are no chats to build guesses from, so the card has none.
        assertEquals(emptyList<String>(), card.guesses)
        assertEquals("", home.binding.etAskQuestion.text.toString())
    } }

    @Test
    fun anAnswerShowsItsMarkdown() { startStandIn().use { server ->
        val home = server.home()
        home.ask("sore throat at night")
        val answer = server.awaitTimed { home.answered() }
        val view = home.rowOf(answer).findViewById<TextView>(R.id.status_text)
        // The row's text is the Spanned rendered from the answer's Markdown; the checks count span
        // types rather than comparing text.
        val shown = view.text as Spanned
        fun <T> spans(type: Class<T>) = shown.getSpans(0, shown.length, type).toList()
        assertTrue(spans(StrongEmphasisSpan::class.java).isNotEmpty())
        assertEquals(5, spans(TableRowSpan::class.java).size)   // the header, a row a word
        assertTrue(spans(UnderlineSpan::class.java).isNotEmpty())   // its HTML
        // The inline formula, drawn by JLatexMath.
        assertTrue(spans(AsyncDrawableSpan::class.java).any { it.drawable.destination.trim() == "n = 4" })
        // The one image span that points at DOT; waiting for hasResult shows that its load
        // completed.
        val image = spans(AsyncDrawableSpan::class.java).single { it.drawable.destination == DOT }.drawable
        server.awaitTimed { image.takeIf { it.hasResult() } }
        // The citation that has no reference is a link; the code's resolver (DelegatingCallbacks 6) opens nothing for it.
        home.page()
        spans(LinkSpan::class.java).single().onClick(view)
        assertNull(home.page())
    } }

    @Test
    fun anUnfinishedAnswerResumesOnReturnToTheApp() { startStandIn().use { server ->
        signIn()
        AppStatusHelper.startedCount = 0   // other tests' activities were never stopped
        // The controller is kept so the same activity can be paused, stopped, restarted and
        // resumed.
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = server.home(app)
        // 20 words keep the answer streaming when the app goes to the background.
        home.ask((1..20).joinToString(" ") { "w$it" })
        server.awaitTimed { home.rows().filterIsInstance<AnswerItem>().firstOrNull { !it.content.isNullOrEmpty() } }

        // Leaving and returning: on return the app checks the chat with a PUT to /app/chat/get
        // (size 1), then reconnects to its stream.
        app.pause().stop()
        app.restart().resume()
        val check = server.awaitTimed { server.sent.firstOrNull { it.method == "PUT" && it.path == "/app/chat/get" } }
        val reconnect = server.awaitTimed { server.sent.firstOrNull { it.path.startsWith("/mdsse/chat/reconnect/") } }
        assertTrue(check.body, check.body.contains("\"size\":1"))
        // The reconnect path repeats the chat id: once on its own and once after gpt-.
        assertEquals("/mdsse/chat/reconnect/${home.viewModel.chatId}/gpt-${home.viewModel.chatId}", reconnect.path)
        // The resumed answer is whole, once.
        val answer = server.awaitTimed { home.answered() }
        // "You asked" appears exactly once, so the part shown before leaving is not repeated, and
        // the full count for 20 words is there.
        assertEquals(answer.content, 1, Regex("You asked").findAll(answer.content!!).count())
        assertTrue(answer.content!!.contains("That is 20 words."))
    } }

    @Test
    fun aNewChatShowsTheWelcomeGuessesOnceOnlineAndAChipAsksIt() { startStandIn().use { server ->
        val token = signIn()
        // One earlier chat gives the welcome card one chat to count and one topic to turn into a
        // guess.
        ShellRoutes.addChat(server, token.accessToken, 7L, "knee pain on stairs", System.currentTimeMillis())
        // Offline from the start, the welcome loads fail; two seconds of app time (twenty 100 ms
        // steps) pass without the card.
        offline()
        val home = server.home()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) }
        assertTrue(home.rows().none { it is HomeWelcomeItem })
        // Back online: the loads that failed are tried again (every second), and the card comes.
        validateNetwork()
        // awaitTimed's 30 s of app time leaves room for the retries.
        val card = server.awaitTimed { home.rows().singleOrNull() as? HomeWelcomeItem }
        assertEquals(listOf("what else should I know about: knee pain on stairs"), card.guesses)
        val row = home.rowOf(card)
        // The welcome line counts the one chat added above.
        assertEquals("Welcome back: 1 chats so far.", row.findViewById<TextView>(R.id.tv_welcome).text.toString())

        // The recommended-doc link opens a page at the card's doc link.
        row.findViewById<View>(R.id.tv_recommend_doc).performClick()
        val page = home.page()!!
        assertEquals(card.recommendDoc!!.link, page.getStringExtra("KEY_URL"))
        // A tap on the first guess chip sends that guess as a new question.
        row.findViewById<ViewGroup>(R.id.ll_guesses).getChildAt(0).performClick()
        val send = server.await { server.sent.firstOrNull { it.path == "/mdsse/chat/send" } }
        assertTrue(send.body, send.body.contains("\"content\":\"${card.guesses[0]}\""))
    } }

    @Test
    fun anAnswersFollowUpsAskAndItsReadingOpens() { startStandIn().use { server ->
        signIn()
        val home = server.home()
        home.ask("ankle swelling")
        // The finished answer brings one follow-up and one reading, both built from the question.
        val guess = server.awaitTimed { home.rows().filterIsInstance<GuessItem>().firstOrNull() }
        assertEquals("How is it treated: ankle swelling", guess.content)
        val reading = home.rows().filterIsInstance<RecommendDetailItem>().single()
        assertEquals("Reading on: ankle swelling", reading.title)

        // A reading row opens its link as a page.
        home.rowOf(reading).performClick()
        assertEquals(reading.link, home.page()!!.getStringExtra("KEY_URL"))
        // A follow-up row asks it: the second send carries the follow-up's text.
        home.rowOf(guess).performClick()
        server.awaitTimed { server.sent.filter { it.path == "/mdsse/chat/send" }.getOrNull(1)?.takeIf { it.body.contains(guess.content) } }
    } }

    /** The last page (WebActivity) or browser opened since the last look; the start's own activities are passed over. */
    private fun HomeFragment.page() = generateSequence { shadowOf(requireActivity()).nextStartedActivity }
        .lastOrNull { it.component?.className == WebActivity::class.java.name || it.action == android.content.Intent.ACTION_VIEW }

    /** A network that is up but not validated: the app's client sends nothing, as when the device is offline. */
    private fun offline() {
        val cm = ai.dorravex.app.MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Only the capabilities of cm.activeNetwork change; validateNetwork is what the welcome
        // test calls later to come back online.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }
}
