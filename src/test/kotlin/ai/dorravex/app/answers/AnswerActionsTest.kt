/*
 * Drives the home chat end to end against the server from startStandIn: it asks a question, waits
 * for the answer's finished Footer, then taps that answer's row actions. It checks the local
 * effects, such as selection, clipboard, toasts, sheets and started pages, and also what the
 * server received, such as likes, feedback, share codes, sends and detail requests. The helpers
 * share one order: home() first, then answer(), then rowOf() or tap() on items taken from the
 * adapter, because rows exist only after a manual layout.
 */
package ai.dorravex.app.answers

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import ai.dorravex.app.WebActivity
import ai.dorravex.app.await
import ai.dorravex.app.consentGiven
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.server.answers
import ai.dorravex.app.signIn
import ai.dorravex.app.startStandIn
import ai.dorravex.app.ui.home.HomeFragment
import ai.dorravex.app.ui.home.MarkdownWebViewActivity
import ai.dorravex.app.ui.home.NaviFragment
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.ui.home.*
import com.tencent.mmkv.MMKV
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** An answer's actions in the home list (like, feedback, copy, share, retry) and its references, from the start. */
@RunWith(RobolectricTestRunner::class)
class AnswerActionsTest {
    private fun StandInServer.home(): HomeFragment {
        consentGiven()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shell = activity.supportFragmentManager.findFragmentById(R.id.main_container) as NaviFragment
        // The wait lasts until the HomeFragment is resumed, so that later taps and text input
        // reach a live screen.
        return await { shell.childFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()?.takeIf { it.isResumed } }
    }

    /** Like [await], with the main looper's clock running, since the chat's steps wait (delay) on it. */
    private fun <T> StandInServer.awaitTimed(what: () -> T?): T {
        // Each of the 300 rounds moves the looper clock 100 ms, which is about 30 s of app time.
        // If nothing shows by then, await gets another 500 plain rounds.
        repeat(300) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); what()?.let { return it }; Thread.sleep(20) }
        return await(what)
    }

    /**
     * The cast throws if the list holds another adapter, so every helper below assumes
     * AIListAdapter.
     */
    private val HomeFragment.adapter get() = binding.list.adapter as AIListAdapter

    /** Asks [question] and waits for its answer's footer, done. */
    private fun StandInServer.answer(home: HomeFragment, question: String): Footer {
        home.binding.root.findViewById<EditText>(R.id.et_ask_question).setText(question)
        home.binding.send.performClick()
        // The wait matches on both done and question, so an earlier answer's Footer, or one still
        // streaming, is never taken.
        return awaitTimed { home.adapter.items.filterIsInstance<Footer>().lastOrNull { it.done == true && it.question == question } }
    }

    /** The row that shows [item], laid out. */
    private fun HomeFragment.rowOf(item: Any): View {
        // Measuring and laying the list out by hand creates bound view holders for rows inside the
        // 1080-by-8000 area. An item without a bound row makes the !! throw.
        binding.list.measure(1080, 8000); binding.list.layout(0, 0, 1080, 8000)
        return binding.list.findViewHolderForAdapterPosition(adapter.items.indexOf(item))!!.itemView
    }

    /**
     * Idling after the click runs whatever the click posted before the test asserts on it.
     */
    private fun HomeFragment.tap(item: Any, id: Int) { rowOf(item).findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * This reads the first item of the primary clip and throws when nothing was copied.
     */
    private fun HomeFragment.clip() = (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /** The last page opened since the last look (the start's own activities are passed over). */
    private fun HomeFragment.opened(): Intent? = generateSequence { shadowOf(requireActivity()).nextStartedActivity }
        .lastOrNull { it.component?.className in setOf(WebActivity::class.java.name, MarkdownWebViewActivity::class.java.name) }

    @Test
    fun aLikeIsSentAndShownOnTheAnswer() { startStandIn().use { server ->
        signIn()
        val home = server.home()
        val footer = server.answer(home, "knee pain")
        assertFalse(home.rowOf(footer).findViewById<View>(R.id.tv_like).isSelected)
        home.tap(footer, R.id.tv_like)
        // The server must record the answer's id as a number, which is why answerId is turned into
        // an Int before comparing.
        assertEquals(footer.answerId!!.toInt(), server.await { server.answers.likes.firstOrNull() })
        // The Footer's userLike becomes 1 on the client, and the re-laid row shows the like as
        // selected.
        assertEquals(1, footer.userLike)
        assertTrue(home.rowOf(footer).findViewById<View>(R.id.tv_like).isSelected)
    } }

    @Test
    fun aDislikeOpensTheFeedbackSheetThatSendsItsOptionsAndText() { startStandIn().use { server ->
        signIn()
        val home = server.home()
        val footer = server.answer(home, "back pain")
        home.tap(footer, R.id.tv_unlike)
        // The feedback sheet is shown in home's child fragment manager under this tag. Its absence
        // after submitting, checked later, means it was dismissed.
        val sheet = home.childFragmentManager.findFragmentByTag("FeedbackBottomSheetDialog") as FeedbackDialogFragment
        val b = sheet.binding!!
        assertFalse(b.submitButton.isEnabled)
        // Option three is tapped twice, so it toggles back off. Only options one and four are
        // sent, joined by a comma in the order of their options.
        b.optionOne.performClick(); b.optionThree.performClick(); b.optionThree.performClick(); b.optionFour.performClick()
        b.contentInput.setText("missing the dose")
        assertTrue(b.submitButton.isEnabled)

        b.submitButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast())
        assertNull(home.childFragmentManager.findFragmentByTag("FeedbackBottomSheetDialog"))
        val sent = server.await { server.answers.feedback.firstOrNull() }
        assertEquals(footer.answerId, sent["chatId"].toString())
        // The sent fields are JSON elements, so strings keep their quotes in toString. chatId,
        // being a number, matches answerId without them.
        assertEquals("\"Inaccurate,Outdated\"", sent["feedBack"].toString())
        assertEquals("\"missing the dose\"", sent["otherContent"].toString())
    } }

    @Test
    fun theAnswerIsCopiedWithItsReferencesAndTheQuestionFromItsPopup() { startStandIn().use { server ->
        val home = server.home()
        val footer = server.answer(home, "sepsis guideline")
        home.tap(footer, R.id.tv_copy)
        // The answer less its citation marks, then its references by type (the type's title, "[n] title").
        assertEquals(footer.content!!.replace("[citation:1]", "") + "\n\n参考文献：\n指南\n[1] guideline on sepsis guideline\n" +
            "\n【本内容由AI生成，仅供参考】", home.clip())
        // The answer's copy shows "Copied", while the question's popup copy below shows a
        // different toast.
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())

        val question = home.adapter.items.filterIsInstance<QuestionItem>().single()
        home.rowOf(question).performLongClick()
        // A long press on the question row opens a PopupWindow, and its copy button puts only the
        // question text on the clipboard.
        shadowOf(home.requireActivity().application).latestPopupWindow.contentView.findViewById<View>(R.id.copy_button).performClick()
        assertEquals("sepsis guideline", home.clip())
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast())
    } }

    @Test
    fun aShareFetchesTheChatsShareCodeAndCopiesItsLink() { startStandIn().use { server ->
        signIn()
        val home = server.home()
        val footer = server.answer(home, "chest pain")
        home.tap(footer, R.id.tv_share)
        // Share codes are kept per answer id. The code the server issued must be known before the
        // link can be checked.
        val code = server.await { server.answers.shareCodes[footer.answerId] }
        // The clipboard is read only after the "Link copied" toast, since the link is built once
        // the code has come back.
        server.await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Link copied" } }
        assertEquals("https://h5.app.example/#/shareAgent?code=$code", home.clip())
    } }

    @Test
    fun aRetryAsksTheQuestionAgain() { startStandIn().use { server ->
        val home = server.home()
        val footer = server.answer(home, "dry eyes")
        // While the answer is still being finished (its follow-ups), a retry is ignored.
        if (home.viewModel.aiState.value == 0) home.tap(footer, R.id.tv_retry)
        // The input bar showing again marks the end of the first answer. By then exactly one send
        // has gone out, whether or not the early tap happened.
        server.awaitTimed { home.binding.inputBar.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(1, server.sent.count { it.path == "/mdsse/chat/send" })
        home.tap(footer, R.id.tv_retry)
        // Once the answer is finished, the retry really resends. The second send's body is passed
        // as the failure message so a mismatch shows what went out.
        val sends = server.awaitTimed { server.sent.filter { it.path == "/mdsse/chat/send" }.takeIf { it.size == 2 } }
        assertTrue(sends[1].body, sends[1].body.contains("\"content\":\"dry eyes\""))
        // The retry adds a second finished Footer for the same question rather than replacing the
        // first.
        server.awaitTimed { home.adapter.items.filterIsInstance<Footer>().count { it.done == true && it.question == "dry eyes" }.takeIf { it == 2 } }
    } }

    @Test
    fun aReferenceOpensAsItsOpenModeSaysOnTheWebOrInTheSheet() { startStandIn().use { server ->
        val home = server.home()
        server.answer(home, "sepsis guideline med websearch")
        val refs = home.adapter.items.filterIsInstance<RefsItem>().associateBy { it.type }
        assertEquals(setOf("guideline", "med", "webSearch"), refs.keys)
        // A reference row reads "[n] title", where n is its position among the answer's
        // references, here 3.
        assertEquals("[3] webSearch on sepsis guideline med websearch", (home.rowOf(refs["webSearch"]!!) as TextView).text.toString())

        // A web reference opens its link.
        home.rowOf(refs["webSearch"]!!).performClick()
        // opened() skips the start's own activities and takes the last WebActivity or
        // MarkdownWebViewActivity started. The URL travels in KEY_URL.
        assertEquals(refs["webSearch"]!!.link, home.opened()!!.getStringExtra("KEY_URL"))

        // A guideline opens the sheet: its main info and snippet, translated (Chinese only) and back, its link.
        MMKV.mmkvWithID("language").encode("language", "zh-CN")
        fun sheet(ref: RefsItem): SearchResultsDialogFragment {
            // lastTapTime is zeroed before each tap, so a tap soon after the previous one is not
            // dropped by the adapter's time check.
            home.adapter.lastTapTime = 0L
            home.rowOf(ref).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Reference sheets live in the activity's fragment manager, unlike the feedback sheet,
            // which lives in home's child manager.
            return home.requireActivity().supportFragmentManager.findFragmentByTag("ReferenceBottomSheetDialog") as SearchResultsDialogFragment
        }
        val guideline = sheet(refs["guideline"]!!)
        val items = guideline.adapter.items
        // In the sheet's list, index 0 holds the main info and index 2 holds the snippet.
        assertEquals("guideline on sepsis guideline med websearch", (items[0] as MainInfoType1).title)
        assertEquals("What the guideline says about sepsis guideline med websearch.", (items[2] as Snippet).snippet)
        val b = guideline.binding!!
        assertEquals(View.VISIBLE, b.actionContainer.visibility)
        b.actionContainer.performClick()
        // translated turns true only when the translation has come back, so the wait must run the
        // clock.
        server.awaitTimed { guideline.translated.takeIf { it } }
        assertEquals("译：guideline on sepsis guideline med websearch", (items[0] as MainInfoType1).title)
        assertEquals("译：What the guideline says about sepsis guideline med websearch.", (items[2] as Snippet).snippet)
        b.actionContainer.performClick()
        // Switching back needs no wait: the original texts are restored at once in the same items
        // list.
        assertEquals("guideline on sepsis guideline med websearch", (guideline.adapter.items[0] as MainInfoType1).title)
        b.moreText.performClick()
        assertEquals(refs["guideline"]!!.link, home.opened()!!.getStringExtra("KEY_URL"))
        // Closing the guideline sheet before opening the medicine one keeps the tag lookup in
        // sheet() on the new sheet.
        b.backButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // A medicine guide's detail is fetched, and its Markdown opens.
        val med = sheet(refs["med"]!!)
        // request is set once the medicine guide's detail arrives. Until then it is null and the
        // wait keeps going.
        server.awaitTimed { med.request }
        // The detail is asked for by docId, built as "med-" followed by the reference's answerId.
        assertEquals("{\"docId\":\"med-${refs["med"]!!.answerId}\"}", server.sent.last { it.path == "/app/chat/medDetail" }.body)
        med.binding!!.moreText.performClick()
        // The fetched detail's content, not its link, is handed to the Markdown page as an extra.
        assertEquals(med.request!!.content, home.opened()!!.getStringExtra("extra_markdown_content"))
    } }
}
