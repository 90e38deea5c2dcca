/*
 * Drives the app's chat screens on Robolectric against AppTestBase's per-test server. signIn seeds
 * a token on the server and stores it through the app's own credentials repository. openChats then
 * launches the splash activity, follows it to MainActivity and taps the chats tab. page, rows,
 * bubbles and badge read fragments, list rows and the tab badge from the views, and push feeds
 * messages to a fresh MessagingService. rows and bubbles see only laid-out rows, so the 891dp
 * screen height bounds what they return.
 */
package by.telvolin.business.tracker

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import by.telvolin.business.tracker.firebase.MessagingService
import by.telvolin.business.tracker.navigation.Destination
import by.telvolin.business.tracker.preferences.Preferences
import by.telvolin.business.tracker.ui.chat.ChatFragment
import by.telvolin.business.tracker.ui.chats.ChatsFragment
import by.telvolin.business.tracker.ui.settings.SettingsFragment
import by.telvolin.business.tracker.ui.splash.SplashActivity

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.messaging.RemoteMessage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

import stubs.server.TrackerServer

@Config(qualifiers = "h891dp")
class ChatsTest : AppTestBase() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun chatsTabShowsChatsAndBadgeAndRefreshes() {
        val main = openChats()
        val list = page<ChatsFragment>(main).requireView()
        await { rows(list).isNotEmpty() }
        // One chat row whose visible texts are its title, its last message and its unread counter.
        assertEquals(listOf(listOf("Диспетчерская", "Не забудьте включить запись трека.", "1")), rows(list))
        assertEquals(1, badge(main))
        // A new office message in chat 1 should raise the counter and the badge to 2 once the list
        // refreshes.
        server.postOfficeMessage(1, "Выезд переносится на 10:00.")
        // The pull's spinner calls the app's listener when its animation ends on a drawn frame, which Robolectric lacks.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(list.findViewById(R.id.refreshLayout), "mListener").onRefresh()
        await { rows(list)[0][1] == "Выезд переносится на 10:00." }
        assertEquals("2", rows(list)[0][2])
        assertEquals(2, badge(main))
    }

    @Test
    fun chatShowsMessagesNewestFirstWithDateRows() {
        server.postOfficeMessage(1, "Выезд переносится на 10:00.")
        // Backdates the oldest stored message so that it falls under an older date row at the top
        // of the list.
        server.messages[0].sendDate = "2024-03-01T07:30:00.999999Z" // microseconds, not 16 minutes
        val chat = openChat(openChats())
        // The list is reversed: index 0 (the footer) is at the bottom, the newest message above it.
        val shown = bubbles(chat).map { (text, side) -> text.substringAfter('\n') + side }
        // substringAfter drops each bubble's first line and keeps the message, and a date row has
        // no newline, so it comes back whole with an empty side. Rows run from bottom to top: the
        // newest message, its date row, then the older ones, with one more date row at the top.
        assertEquals(listOf("Выезд переносится на 10:00.<", "Today", "Не забудьте включить запись трека.<",
            "Понял, буду вовремя.>", "Добрый день! Сегодня выезд в 9:00.<", "Mar 1, 2024"), shown)
        assertEquals("Диспетчерская", chat.requireView().findViewById<TextView>(R.id.title).text)
        // Opening the chat has the server mark every message as read.
        assertTrue(server.messages.all { it.readed })
    }

    @Test
    fun sendPostsMessageAndShowsItAtTheBottom() {
        val fragment = openChat(openChats())
        val chat = fragment.requireView()
        val input = chat.findViewById<TextInputEditText>(R.id.input)
        val send = chat.findViewById<View>(R.id.sendButton)
        assertFalse(send.isEnabled)
        input.setText("Выехал")
        assertTrue(send.isEnabled)
        send.performClick()
        assertEquals("", input.text.toString())
        assertFalse(send.isEnabled)
        await { server.messages.any { it.message == "Выехал" } }
        // The stored message carries employee id 1, the id that signIn writes to Preferences.
        assertEquals(1, server.messages.last().employee.id)
        // The sent text shows as the bottom bubble, outgoing, with the sender's name as its first
        // line.
        await { bubbles(fragment).first() == ("Иван Иванов\nВыехал" to ">") }
    }

    @Test
    fun firstMessageOfEmptyChatShowsOutgoing() {
        server.chats[2] = TrackerServer.Chat().apply { id = 2; title = "Склад" }
        val main = openChats()
        // Opens chat 2 through the app's navigator with a chatId argument rather than through a
        // list row.
        main.navigator.navigate(Destination.CHATS_TO_CHAT, Bundle().apply { putInt("chatId", 2) })
        // runCatching turns the NoSuchElementException that page throws before any ChatFragment
        // exists into false.
        await { runCatching { page<ChatFragment>(main).chatId == 2 }.getOrDefault(false) }
        val chat = page<ChatFragment>(main)
        chat.requireView().findViewById<TextInputEditText>(R.id.input).setText("Выехал")
        chat.requireView().findViewById<View>(R.id.sendButton).performClick()
        // Polls the server without idling the main looper, so main-thread work queued by the send
        // stays pending until the lock below is held.
        while (server.messages.none { it.message == "Выехал" }) Thread.sleep(20)
        synchronized(server) { // the refresh after the send waits, so the sent message shows as pushed
            await { bubbles(chat).isNotEmpty() }
            assertEquals("Иван Иванов\nВыехал" to ">", bubbles(chat).single())
        }
    }

    @Test
    fun pushRefreshesListNotifiesAndOpensChat() {
        val sound = Uri.parse("content://media/internal/audio/media/7")
        // Turns the notification sound on and points it at a media URI, committing synchronously
        // so the app can read both values at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingsFragment.IS_NOTIFICATION_SOUND_ENABLED, true)
            .putString(SettingsFragment.NOTIFICATION_SOUND, sound.toString()).commit()
        // Registers that URI with a 500 ms duration so the shadow media player accepts it as a
        // data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), ShadowMediaPlayer.MediaInfo(500, 0))
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        val main = openChats()
        val list = page<ChatsFragment>(main).requireView()
        await { rows(list).isNotEmpty() }
        // A push with a notification part for chat 1; the list and the badge must update without a
        // manual refresh.
        push("Выезд переносится на 10:00.")
        await { rows(list)[0][1] == "Выезд переносится на 10:00." }
        assertEquals(2, badge(main))
        server.chats[2] = TrackerServer.Chat().apply { id = 2; title = "Склад" }
        push("Пропуск готов", 2, "Склад", notified = false)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // One notification per push, so the data-only push is shown as a notification too.
        await { notifications.allNotifications.size == 2 }
        assertEquals(2, players.size)
        assertEquals(ShadowMediaPlayer.State.END, players[0].state) // the earlier sound is released
        val notification = notifications.allNotifications.single { it.extras.getString("android.text") == "Выезд переносится на 10:00." }
        // The tap on the older notification while the app runs: the singleTop MainActivity gets its intent.
        ReflectionHelpers.callInstanceMethod<Unit>(main, "onNewIntent",
            ClassParameter.from(Intent::class.java, shadowOf(notification.contentIntent).savedIntent))
        // chat waits until the ChatFragment shows message bubbles, so the new intent has been
        // handled by then.
        val chat = chat(main)
        assertEquals(1, chat.chatId)
        assertEquals("Диспетчерская", chat.requireView().findViewById<TextView>(R.id.title).text)
        push("Ещё одно сообщение")
        await { bubbles(chat)[0].first.endsWith("Ещё одно сообщение") }
        // Still two entries, so the push for the chat that is already open added nothing to the
        // tray.
        assertEquals(2, notifications.allNotifications.size)
        // The tray's tap with the app closed starts the launcher activity with the push's data as extras.
        val splash = launch(SplashActivity::class.java, Intent(app, SplashActivity::class.java)
            .putExtra("chat_title", "Диспетчерская").putExtra("message", "Ещё одно сообщение").putExtra("chat_id", "1"))
        // The splash activity hands its extras on to MainActivity, whose chat screen shows the
        // pushed message at the bottom.
        assertTrue(bubbles(chat(next(splash) as MainActivity))[0].first.endsWith("Ещё одно сообщение"))
    }

    /** What a login leaves behind: the server's token stored by the app, and the user's id. */
    private fun signIn() {
        // The server maps this token to the test user and treats the current offer version as
        // accepted.
        server.tokens["token-ivanov"] = "ivanov"
        server.acceptedOffer["ivanov"] = server.offerVersion
        // A ChatFragment is built only to get the injected credentialsRepository and store the
        // token through the app's own code.
        ChatFragment().also { Application.appComponent!!.inject(it) }.credentialsRepository.saveToken("token-ivanov")
        Preferences.setUserId(app, 1)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    private fun openChats(): MainActivity {
        signIn()
        val splash = launch(SplashActivity::class.java)
        val main = next(splash) as MainActivity
        // The bottom navigation may not be inflated yet when MainActivity is returned, hence the
        // wait.
        await { main.findViewById<View>(R.id.navigation_chats) != null }
        main.findViewById<View>(R.id.navigation_chats).performClick()
        idle()
        return main
    }

    private fun openChat(main: MainActivity): ChatFragment {
        val list = page<ChatsFragment>(main).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        await { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return chat(main)
    }

    /** The chat screen, once it shows messages. */
    private fun chat(main: MainActivity): ChatFragment {
        // runCatching covers both page throwing before a ChatFragment exists and requireView
        // throwing before its view is created.
        await { runCatching { bubbles(page<ChatFragment>(main)).isNotEmpty() }.getOrDefault(false) }
        return page(main)
    }

    /** A push with a notification part, or with its data only. */
    private fun push(text: String, chatId: Int = 1, title: String = "Диспетчерская", notified: Boolean = true) {
        server.postOfficeMessage(chatId, text)
        // The data part carries the chat id as a string, since push data values are strings.
        val data = mapOf("type" to "new_chat_message_informer", "chat_title" to title, "message" to text, "chat_id" to "$chatId")
        Robolectric.buildService(MessagingService::class.java).create().get()
            .onMessageReceived(if (notified) RemoteMessage(data, title, text) else RemoteMessage(data, null, null))
    }

    /** The shown fragment of the type, on the tabs' pager or on the navigation host. */
    private inline fun <reified T : Fragment> page(main: MainActivity): T {
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments
        // Adds one level of child fragments, where the tab pages live; last() picks the most
        // recently added match and throws NoSuchElementException when no fragment of type T
        // exists.
        return (host + host.flatMap { it.childFragmentManager.fragments }).filterIsInstance<T>().last()
    }

    private fun badge(main: MainActivity): Int {
        val badge = main.findViewById<BottomNavigationView>(R.id.nav_view).getBadge(R.id.navigation_chats)!!
        // A hidden badge counts as zero.
        return if (badge.isVisible) badge.number else 0
    }

    private fun rows(list: View): List<List<String>> {
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Only positions with a laid-out view holder are read, and only visible views among title,
        // message and counter count, so a row with a hidden counter yields two entries.
        return (0 until recycler.adapter!!.itemCount).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView }
            .map { row -> listOf(R.id.title, R.id.message, R.id.counter).map { row.findViewById<TextView>(it) }
                .filter { it.visibility == View.VISIBLE }.map { it.text.toString() } }
    }

    /** The chat's rows from the bottom up, footer left out: the bubble's text and side (< incoming, > outgoing), or a date. */
    private fun bubbles(chat: ChatFragment): List<Pair<String, String>> {
        val recycler = chat.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // A row holding a date view is a date row. Any other row is outgoing when its gravity,
        // masked to the horizontal part, equals END, so END|CENTER_VERTICAL gives ">" and START
        // gives "<".
        return (1 until recycler.adapter!!.itemCount).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView }
            .map { row ->
                val date = row.findViewById<TextView>(R.id.date)
                if (date != null) date.text.toString() to ""
                else row.findViewById<TextView>(R.id.text).text.toString() to
                    if (((row as LinearLayout).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END) ">" else "<"
            }
    }
}
