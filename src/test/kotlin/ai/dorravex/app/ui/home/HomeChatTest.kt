package ai.dorravex.app.ui.home

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import ai.dorravex.app.await
import ai.dorravex.app.consentGiven
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.signIn
import ai.dorravex.app.startStandIn
import android.os.Looper
import android.view.View
import android.widget.EditText
import app.ui.home.AIListAdapter
import app.ui.home.AnswerItem
import app.ui.home.HomeWelcomeItem
import app.ui.home.QuestionItem
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home chat (issue 8) from MainActivity's start: ask, an empty question, a new chat. */
@RunWith(RobolectricTestRunner::class)
class HomeChatTest {
    private fun StandInServer.home(): HomeFragment {
        consentGiven()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shell = activity.supportFragmentManager.findFragmentById(R.id.main_container) as NaviFragment
        return await { shell.childFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()?.takeIf { it.isResumed } }
    }

    /** Like [await], with the main looper's clock running, since the chat's steps wait (delay) on it. */
    private fun <T> StandInServer.awaitTimed(what: () -> T?): T {
        repeat(300) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); what()?.let { return it }; Thread.sleep(20) }
        return await(what)
    }

    private fun HomeFragment.rows() = (binding.list.adapter as AIListAdapter).items

    private fun HomeFragment.ask(question: String) {
        binding.root.findViewById<EditText>(R.id.et_ask_question).setText(question)
        binding.send.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aQuestionIsSentAndItsAnswerStreamsIntoTheList() { startStandIn().use { server ->
        val home = server.home()
        home.ask("fever and cough in a child")

        val send = server.await { server.sent.firstOrNull { it.path == "/mdsse/chat/send" } }
        assertTrue(send.body.contains("\"content\":\"fever and cough in a child\""))
        // While it streams, the stop button stands in place of the input.
        assertEquals(View.VISIBLE, home.binding.ivStopAnswer.visibility)
        // Part of the answer shows before its end.
        server.awaitTimed { home.rows().filterIsInstance<AnswerItem>().firstOrNull { it.state == 0 && it.content!!.startsWith("You asked") && !it.content!!.contains("That is") } }
        val answer = server.awaitTimed { home.rows().filterIsInstance<AnswerItem>().firstOrNull { it.state == 1 } }
        assertTrue(answer.contentSpanned.toString(), answer.contentSpanned.toString().contains("That is 6 words."))
        assertEquals("fever and cough in a child", (home.rows().first() as QuestionItem).content)
        // The list's row shows the rendered answer.
        home.binding.list.measure(1080, 4000); home.binding.list.layout(0, 0, 1080, 4000)
        val shown = home.binding.list.findViewHolderForAdapterPosition(home.rows().indexOf(answer))!!.itemView as android.widget.TextView
        assertTrue(shown.text.toString().contains("You asked: fever and cough in a child"))
        server.awaitTimed { home.binding.inputBar.takeIf { it.visibility == View.VISIBLE } }
    } }

    @Test
    fun stopGeneratingEndsTheStreamOnTheServerAndInTheList() { startStandIn().use { server ->
        val home = server.home()
        home.ask((1..150).joinToString(" ") { "word$it" })
        server.awaitTimed { home.rows().filterIsInstance<AnswerItem>().firstOrNull { !it.content.isNullOrEmpty() } }

        home.binding.ivStopAnswer.performClick()
        val stop = server.awaitTimed { server.sent.firstOrNull { it.path == "/chat/stop" } }
        server.awaitTimed { home.binding.inputBar.takeIf { it.visibility == View.VISIBLE } }
        assertTrue(stop.body, stop.body.contains("\"chatId\":\"${home.viewModel.chatId}\""))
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
        home.binding.etAskQuestion.setText("a")
        assertEquals(View.VISIBLE, home.binding.send.visibility)
        home.binding.etAskQuestion.setText("")
        assertEquals(View.GONE, home.binding.send.visibility)
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
        assertTrue(server.sent.none { it.path == "/mdsse/chat/send" })
        assertTrue(home.rows().none { it is QuestionItem })
    } }

    @Test
    fun aNewChatResetsTheScreen() { startStandIn().use { server ->
        signIn()
        val home = server.home()
        home.ask("dosage of ibuprofen")
        server.awaitTimed { home.rows().filterIsInstance<AnswerItem>().firstOrNull { it.state == 1 } }
        server.awaitTimed { home.binding.inputBar.takeIf { it.visibility == View.VISIBLE } }
        home.binding.etAskQuestion.setText("half typed")

        home.binding.ivNewChat.performClick()
        server.awaitTimed { home.rows().singleOrNull() as? HomeWelcomeItem }
        assertEquals("", home.binding.etAskQuestion.text.toString())
    } }
}
