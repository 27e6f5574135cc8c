/*
 * Tests the settings tab of MainActivity, which is opened fresh before each test with consent
 * already given, along with the screens and dialogs the tab leads to. Pages are followed by taking
 * the next started Intent from the application and building the target activity from it. Tests
 * that talk to ServerStandIn wait with a polling loop that also drains the main looper. tearDown
 * stops ServerStandIn after every test, so it does not carry over into the next one. Timed exits
 * are driven by idling the main looper for three seconds.
 */
package com.elviria.zzzhhsnm.info

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.agreement.AgreementStore
import app.agreement.store.SettingStore
import app.dialog.DeleteUserDialog
import app.dialog.UnregisterDialog
import app.dialog.agreement.AgreementDialog
import app.dialog.view.UpdateDialog
import app.net.client.ServerStandIn
import app.util2.PrefUtils
import app.web.launch.AgreementWebActivity
import com.elviria.zzzhhsnm.main.MainActivity
import com.elviria.zzzhhsnm.splash.SplashActivity
import com.lorvono.app.BoostApplication
import com.zj.clear.speedrun.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest
import java.time.Duration

/** The settings tab, its pages, update check, about, feedback, unregister and revoke. */
@RunWith(RobolectricTestRunner::class)
class SettingsTabTest : AppTest() {

    private val app: BoostApplication get() = RuntimeEnvironment.getApplication() as BoostApplication
    /**
     * Set in setUp; each test works on this activity's settings fragment.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // Consent is marked as given before MainActivity starts; ll_two then switches to the
        // settings tab whose views view() reads.
        AgreementStore.agreementStatus = true
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(main.findViewById(R.id.ll_two))
    }

    @After
    fun tearDown() {
        // Runs after every test, including tests that already stopped ServerStandIn themselves.
        ServerStandIn.stop()
    }

    /**
     * Looks only inside the settings fragment's view; the !! fails the test if the tab was never
     * shown.
     */
    private fun view(id: Int): View = main.settingsFragment!!.requireView().findViewById(id)

    /**
     * Polls cond every 50 ms against a 10 s wall-clock deadline, draining the main looper each
     * round so that results posted back to it get delivered; passing the deadline fails the test
     * and names what was awaited.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Clicks [id] and opens the web page it starts; returns the page's title and URL. */
    private fun page(id: Int): Pair<String, String?> = page { click(view(id)) }

    /**
     * Runs open, checks that the next Intent recorded for the application targets
     * AgreementWebActivity, builds that activity from the Intent, and returns its title with the
     * URL its WebView last loaded.
     */
    private fun page(open: () -> Unit): Pair<String, String?> {
        open()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AgreementWebActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(AgreementWebActivity::class.java, intent).setup().get()
        return web.findViewById<TextView>(R.id.tv_title).text.toString() to
            shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
    }

    @Test
    fun pagesOpenWithTheirUrls() {
        // The four agreement URLs come from preferences, so each row's page must show the stored
        // URL; ll_beian opens a fixed address instead.
        listOf("user_agreement", "privacy_agreement", "sdk_list_agreement", "detailed_list_agreement")
            .forEach { PrefUtils.putString(it, "https://agreements.example/$it.html") }
        assertEquals("用户协议" to "https://agreements.example/user_agreement.html", page(R.id.rl_invite1))
        assertEquals("隐私协议" to "https://agreements.example/privacy_agreement.html", page(R.id.rl_ys))
        assertEquals("第三方SDK列表" to "https://agreements.example/sdk_list_agreement.html", page(R.id.rl_sdk))
        assertEquals("收集个人信息明示清单" to "https://agreements.example/detailed_list_agreement.html", page(R.id.rl_detailed))
        assertEquals("ICP/IP地址/域名信息备案管理系统" to "https://beian.miit.gov.cn/#/Integrated/recordQuery", page(R.id.ll_beian))

        // Without consent, SplashActivity shows the agreement dialog; its clickable spans are
        // taken in text order, the privacy link first and then the user agreement.
        AgreementStore.agreementStatus = false
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val text = (ShadowDialog.getLatestDialog() as AgreementDialog).findViewById<TextView>(R.id.tv_agreement).text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals("隐私协议" to "https://agreements.example/privacy_agreement.html", page { links[0].onClick(View(app)) })
        assertEquals("用户协议" to "https://agreements.example/user_agreement.html", page { links[1].onClick(View(app)) })
        // Following a link from that dialog is remembered in preferences.
        assertTrue(PrefUtils.getBoolean("agreementDialogIsClick"))
    }

    @Test
    fun updateCheckShowsTheNewerVersionElseUpToDate() {
        // ServerStandIn's default answer offers version 1.1.0, which is newer than the app's
        // 1.0.0.
        ServerStandIn.start()
        click(view(R.id.rl_update1))
        waitFor("update dialog") { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.tv_version).text.contains("1.1.0"))
        assertTrue(dialog.findViewById<TextView>(R.id.tv_content).text.contains("修复已知问题"))
        // Update starts an Intent whose data is the download address, and it closes the optional
        // dialog.
        click(dialog.findViewById(R.id.tv_update))
        assertEquals("https://download.example/spql/app-1.1.0.apk", shadowOf(app).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)

        // Rewriting the served version to the app's own version makes the same check answer that
        // the app is up to date.
        ServerStandIn.data.writeText(ServerStandIn.data.readText().replace("1.1.0", "1.0.0"))
        click(view(R.id.rl_update1))
        waitFor("up-to-date toast") { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }

        // With the server stopped, the check fails and a failure toast is shown.
        ShadowToast.reset()
        ServerStandIn.stop()
        click(view(R.id.rl_update1))
        waitFor("failure toast with the server down") { ShadowToast.getTextOfLatestToast() == "检查更新失败，请稍后再试" }
    }

    @Test
    fun mandatoryUpdateCannotBeClosed() {
        // The served config sets mustUpdate, which hides cancel and keeps the dialog open after
        // update is tapped.
        ServerStandIn.start(
            """{"configs":{"version_message_info":{"status":1,"value":{"versionId":"2.0","versionBody":"b","downloadUrl":"https://d.example/a.apk","mustUpdate":true}}}}""")
        click(view(R.id.rl_update1))
        waitFor("update dialog") { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_cancel).visibility)
        click(dialog.findViewById(R.id.tv_update))
        assertTrue(dialog.isShowing)
    }

    @Test
    fun aboutShowsTheVersionName() {
        click(view(R.id.rl_gywm))
        val intent = shadowOf(app).nextStartedActivity
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        // The about screen writes V1.0.0, while the settings tab writes V 1.0.0 with a space.
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("V 1.0.0", (view(R.id.tv_version) as TextView).text.toString())
    }

    @Test
    fun feedbackReachesTheServerAndA10DigitPhoneIsRefused() {
        ServerStandIn.start()
        // The file that ServerStandIn appends feedback to is removed first, so single() below sees
        // only this post.
        ServerStandIn.feedback.delete()
        click(view(R.id.rl_yjfk))
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        feedback.findViewById<EditText>(R.id.et_idea).setText("清理后仍然很卡")
        // A ten-digit number is refused with a toast and the screen stays open; an eleven-digit
        // number goes through.
        feedback.findViewById<EditText>(R.id.et_phone).setText("1381234567")
        click(feedback.findViewById(R.id.tv_commit))
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        assertFalse(feedback.isFinishing)

        // With rb_gz checked, the posted feedbackType is 3; the screen finishes once the server
        // answers.
        click(feedback.findViewById(R.id.rb_gz))
        feedback.findViewById<EditText>(R.id.et_phone).setText("13812345678")
        click(feedback.findViewById(R.id.tv_commit))
        waitFor("server's answer") { feedback.isFinishing }
        assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast())
        val line = ServerStandIn.feedback.readLines().single()
        assertTrue(line, line.contains("\"content\":\"清理后仍然很卡\"") && line.contains("\"contactInformation\":\"13812345678\"") &&
            line.contains("\"feedbackType\":3") && line.contains("\"appVersion\":\"1.0.0\""))
    }

    @Test
    fun contactDialogCopiesTheNumber() {
        // Started on its own, without an Intent from the settings tab.
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        click(feedback.findViewById(R.id.tv_lxkf))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy))
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy puts the number on the clipboard and toasts success.
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unregisterAfterTwoConfirmationsClearsAndFinishesEverything() {
        // Set first, so the test can see unregistering clear it.
        SettingStore.getInstance().setChecked(true)
        click(view(R.id.rl_account_unregist))
        val first = ShadowDialog.getLatestDialog() as UnregisterDialog
        click(first.findViewById(R.id.tv_sure))
        val second = ShadowDialog.getLatestDialog() as UnregisterDialog
        // The first confirmation opens a second, distinct dialog; only the second one unregisters.
        assertTrue(second !== first && second.isShowing)
        click(second.findViewById(R.id.tv_sure))
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // The exit waits three seconds of main-looper time. Before that, main is still running;
        // afterwards, main finishes and both consent and the setting are cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(main.isFinishing)
        assertFalse(AgreementStore.agreementStatus)
        assertFalse(SettingStore.getInstance().isChecked)
    }

    @Test
    fun revokeClearsTheConsentAndFinishesEverything() {
        // A second activity is open, so the test can see that revoking finishes every open screen
        // and not only main.
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        click(view(R.id.rl_delete_user))
        click((ShadowDialog.getLatestDialog() as DeleteUserDialog).findViewById(R.id.tv_sure))
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(main.isFinishing && about.isFinishing)
        assertFalse(AgreementStore.agreementStatus)
    }

    @Test
    fun settingSwitchKeepsItsState() {
        // The switch starts off; a click selects it and stores the state, and a new MainActivity
        // then shows it selected.
        val check = view(R.id.iv_check) as ImageButton
        assertFalse(check.isSelected)
        click(check)
        assertTrue(check.isSelected && SettingStore.getInstance().isChecked)
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(again.findViewById<LinearLayout>(R.id.ll_two))
        assertTrue(again.settingsFragment!!.requireView().findViewById<ImageButton>(R.id.iv_check).isSelected)
    }
}
