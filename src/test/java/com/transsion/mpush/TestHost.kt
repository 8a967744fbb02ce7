/*
 * Shared fixture for the tests. Each instance clears the store and installs itself as MPush's
 * interceptor, with a foreground app and a launcher intent. It records each message given to
 * pushShow in shown, serves its constructor list from loadPushData, and vetoes the message whose
 * id equals vetoId. MPush is global, so a new TestHost resets those settings. A test that changes
 * them must do so after creating the host. pump runs the main looper until the coroutines' effects
 * appear.
 */
package com.transsion.mpush

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.transsion.mpush.bean.PushMsgBean
import com.transsion.mpush.notification.CustomNotification
import com.transsion.mpush.push.MPushInterceptor
import com.transsion.mpush.push.MPushNotification
import com.transsion.mpush.room.MPushRoom
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNotificationManager

/** The host app of the tests: it configures MPush as an app would and waits for its coroutines. */
open class TestHost(private val messages: List<PushMsgBean> = emptyList()) : MPushInterceptor {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Filled by pushShow in show order; tests wait on its size.
     */
    val shown = mutableListOf<PushMsgBean>()
    var vetoId: String? = null

    init {
        // In an app, utilcodex's provider in the merged manifest does this at start.
        Utils.init(app)
        // The store is a process-wide singleton, so it outlives each test's application.
        runBlocking { MPushRoom.clear(app) }
        // Every setting is applied again so that no test inherits another's configuration;
        // setLocalConfig(null) returns to the MsgConfig defaults.
        MPush.setNotification(
            MPushNotification.builder()
                .launcherIntent { Intent(it, Application::class.java) }
                .isAppForeground { true }
                .build()
        ).setInterceptor(this).setLocalConfig(null).setAppName("Host").setSmallIcon(R.drawable.push_small_logo)
    }

    override suspend fun loadPushData(): List<PushMsgBean> = messages

    override fun intercept(msgBean: PushMsgBean) = msgBean.messageId == vetoId

    override fun notifyBuilder(msgBean: PushMsgBean, builder: CustomNotification.Builder) = builder

    override fun pushShow(msgBean: PushMsgBean) {
        shown += msgBean
    }

    fun notifications(): ShadowNotificationManager =
        shadowOf(app.getSystemService(NotificationManager::class.java)!!)

    /** Runs the main looper until [done] (10 s at most), or for 1 s when nothing is awaited. */
    fun pump(done: (() -> Boolean)? = null) {
        // 500 rounds of about 20 ms give the 10 s limit and 50 give the 1 s. The condition is
        // checked after each idle. When it never holds the loop just ends without failing, leaving
        // the assertions to report it.
        repeat(if (done == null) 50 else 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done?.invoke() == true) return
            Thread.sleep(20)
        }
    }

    companion object {
        /**
         * Title, text and deeplink all contain the id, so tests can tell which message reached a
         * view or an intent.
         */
        fun message(id: String) = PushMsgBean().apply {
            messageId = id
            title = "Title $id"
            desc = "Text $id"
            deeplink = "host://open?msgId=$id"
        }
    }
}
