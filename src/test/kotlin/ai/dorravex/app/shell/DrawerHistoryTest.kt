/*
 * Drives ChatViewModel directly, with no activity, against the StandInServer. Two chats are seeded
 * for a signed-in user, and loadChatHistory fills vm.messages. The grouped list is checked, then
 * one chat is deleted through loadChatList and the server's remaining chats are read back.
 */
package ai.dorravex.app.shell

import ai.dorravex.app.MyApplication
import ai.dorravex.app.server.ShellRoutes
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.signIn
import ai.dorravex.app.await
import ai.dorravex.app.startStandIn
import android.os.Looper
import app.ui.home.ChatHeader
import app.ui.home.ChatItem
import app.ui.home.ChatViewModel
import app.ui.home.loadChatList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The drawer's history at the view model: fetched from the stand-in, grouped, one chat deleted. */
@RunWith(RobolectricTestRunner::class)
class DrawerHistoryTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandIn()
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun historyIsFetchedGroupedAndAChatDeleted() {
        val token = signIn().accessToken
        val now = System.currentTimeMillis()
        // 86_400_000 ms is one day, so this chat is 40 days old and falls under the "earlier"
        // header.
        ShellRoutes.addChat(server, token, 101, "fever in a child", now - 40L * 86_400_000, "Li")
        ShellRoutes.addChat(server, token, 102, "dosage of ibuprofen", (now - 60_000) / 1000)   // seconds: the code converts
        val vm = ChatViewModel(MyApplication.instance)

        vm.loadChatHistory()
        val list = server.await { vm.messages.value }

        // Headers and chats come as one flat list, newest group first; each header maps to its
        // title and each ChatItem to its chatId.
        assertEquals(listOf("today", "102", "earlier", "101"),
            list.map { (it as? ChatHeader)?.title ?: (it as ChatItem).chatId })
        assertEquals("dosage of ibuprofen", (list[1] as ChatItem).lastContent)
        assertEquals("Li", (list[3] as ChatItem).patientName)

        // runBlocking lets the delete finish before the server's list is read: only 101 remains,
        // and the last request sent is a DELETE.
        runBlocking { loadChatList(this, vm, "1102") }
        assertEquals(listOf("101"), ShellRoutes.chatsOf(server, token).map { it["chatId"].toString() })
        assertEquals("DELETE", server.sent.last().method)
    }
}
