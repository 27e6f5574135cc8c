/*
 * Builds a settings screen that shows the app version and a persisted toggle, and wires rows that
 * open web pages, other activities, an update check and two account flows. Every row goes through
 * ViewClicks.onClickDebounced, and its work runs inside invokeCallbackSafe with the host activity.
 * The update check fetches a remote config entry, parses its JSON value into VersionInfo, and then
 * shows either an UpdateDialog or a toast. The unregister and delete flows both end by posting
 * exitRunnable on exitHandler with a 3000 ms delay, and exitApp resets stored state before exiting
 * the activity stack.
 */
package com.elviria.zzzhhsnm.info

import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import app.agreement.AgreementStore
import app.agreement.store.SettingStore
import app.common.tracking.ChannelHelper
import app.common.util.AppInfo
import app.common.util.ToastUtils
import app.common.utils.ActivityStack
import app.dialog.DeleteUserDialog
import app.dialog.UnregisterDialog
import app.dialog.view.UpdateDialog
import app.net.client.RetrofitClient
import app.util.invokeCallbackSafe
import app.util2.PrefUtils
import app.util2.StatusBarUtils
import app.util2.VersionUtils
import app.util2.ViewClicks
import app.web.launch.AgreementWebLauncher
import com.elviria.zzzhhsnm.base.BaseFragment
import com.google.gson.Gson
import com.remote.bean.AppVersionRequest
import com.remote.bean.ConfigItem
import com.remote.bean.VersionInfo
import com.umeng.analytics.MobclickAgent
import com.zj.clear.speedrun.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.support.v4.startActivity

/**
 * Screen logic lives in initViews and the click handlers; initData is left empty.
 */
class AboutFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_about_new
    }

    /**
     * Replaced with a new instance each time the check finds a newer version.
     */
    private var updateDialog: UpdateDialog? = null
    /**
     * Created on first use with mode argument 0, then reused for later clicks.
     */
    private var cancelDialog: UnregisterDialog? = null
    /**
     * Second step of the unregister flow, created with mode argument 1 and reused, so each dialog
     * object is built at most once per fragment.
     */
    private var cancelConfirmDialog: UnregisterDialog? = null
    private var revokeDialog: DeleteUserDialog? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Carries the delayed exit. If a confirm fires twice within 3 s, two runnables are queued, and
     * the first one to run clears the other through removeCallbacksAndMessages(null) in exitApp.
     */
    private var exitHandler = Handler(Looper.getMainLooper())
    /**
     * A single shared Runnable instance, so clearing the queue removes every pending exit at once.
     */
    private val exitRunnable = Runnable {
        exitApp()
    }

    /**
     * Each view is looked up again with requireView() at every use, so these handlers need the
     * fragment's view to still exist when they run.
     */
    override fun initViews() {
        // Written on every initViews call, so the key stays true once this screen has been built.
        PrefUtils.put("isFirst1", true)
        StatusBarUtils.padViewForStatusBar(requireActivity(), requireView().findViewById(R.id.rl_com_title))
        StatusBarUtils.setLightStatusBar(requireActivity(), true)
        requireView().findViewById<TextView>(R.id.tv_version).text = "V " + AppInfo.versionName()
        // The toggle starts from the stored SettingStore value, not from the layout default.
        requireView().findViewById<ImageButton>(R.id.iv_check).isSelected =
            SettingStore.getInstance().isChecked
        // Each click flips the selected state and persists the new value; for example, unselected
        // becomes selected and true is saved.
        ViewClicks.onClickDebounced(requireView().findViewById<ImageButton>(R.id.iv_check)) {
            invokeCallbackSafe(requireActivity()) {
                requireView().findViewById<ImageButton>(R.id.iv_check).isSelected =
                    !requireView().findViewById<ImageButton>(R.id.iv_check).isSelected
                SettingStore.getInstance().setChecked(
                    requireView().findViewById<ImageButton>(R.id.iv_check).isSelected
                )
            }
        }
        // The underline is added to the existing paint flags (anti-aliasing stays on).
        requireView().findViewById<TextView>(R.id.ll_beian).paint.flags =
            requireView().findViewById<TextView>(R.id.ll_beian).paint.flags or Paint.UNDERLINE_TEXT_FLAG
        // Opens a fixed external URL with a fixed page title through the shared web launcher.
        ViewClicks.onClickDebounced(requireView().findViewById<TextView>(R.id.ll_beian), object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe(requireActivity()) {
                    AgreementWebLauncher.openUrl(
                        requireActivity(),
                        "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                        "ICP/IP地址/域名信息备案管理系统"
                    )
                }
            }
        })
        //version update
        ViewClicks.onClickDebounced(requireView().findViewById<RelativeLayout>(R.id.rl_update1), object : ViewClicks.ClickListener {
            override fun perform() {
                // Each row logs its own event id before running its action; the two list rows
                // further down log no event.
                MobclickAgent.onEvent(requireActivity(), "jcgx")
                invokeCallbackSafe(requireActivity()) {
                    checkUpdate()
                }
            }
        })
        //user agreement
        ViewClicks.onClickDebounced(requireView().findViewById<RelativeLayout>(R.id.rl_invite1), object : ViewClicks.ClickListener {
            override fun perform() {
                MobclickAgent.onEvent(requireActivity(), "yhxy")
                invokeCallbackSafe(requireActivity()) {
                    AgreementWebLauncher.openAgreement(
                        requireActivity(),
                        "user_agreement",
                        "用户协议"
                    )
                }
            }
        })
        //about us
        ViewClicks.onClickDebounced(requireView().findViewById<RelativeLayout>(R.id.rl_gywm), object : ViewClicks.ClickListener {
            override fun perform() {
                MobclickAgent.onEvent(requireActivity(), "gywm")
                invokeCallbackSafe(requireActivity()) {
                    startActivity<AboutActivity>()
                }
            }
        })
        //feedback
        ViewClicks.onClickDebounced(requireView().findViewById<RelativeLayout>(R.id.rl_yjfk), object : ViewClicks.ClickListener {
            override fun perform() {
                MobclickAgent.onEvent(requireActivity(), "yjfk")
                invokeCallbackSafe(requireActivity()) {
                    startActivity<FeedbackActivity>()
                }
            }
        })
        //privacy agreement
        ViewClicks.onClickDebounced(requireView().findViewById<RelativeLayout>(R.id.rl_ys), object : ViewClicks.ClickListener {
            override fun perform() {
                MobclickAgent.onEvent(requireActivity(), "ysxy")
                invokeCallbackSafe(requireActivity()) {
                    AgreementWebLauncher.openAgreement(
                        requireActivity(),
                        "privacy_agreement",
                        "隐私协议"
                    )
                }
            }
        })
        //unregister account
        ViewClicks.onClickDebounced(requireView().findViewById<RelativeLayout>(R.id.rl_account_unregist), object : ViewClicks.ClickListener {
            // The first click opens step one; confirming there opens step two through
            // showCancelDialog.
            override fun perform() {
                MobclickAgent.onEvent(requireActivity(), "zhzx")
                invokeCallbackSafe(requireActivity()) {
                    if (cancelDialog == null) {
                        cancelDialog = UnregisterDialog(requireActivity(), 0)
                    }
                    // The listener is reassigned on every click, so a reused dialog always routes
                    // to showCancelDialog.
                    cancelDialog!!.listener = object : UnregisterDialog.UnregisterListener {
                        override fun onUnregister() {
                            showCancelDialog()
                        }
                    }
                    cancelDialog!!.show()
                }
            }
        })
        //sdk
        ViewClicks.onClickDebounced(requireView().findViewById<RelativeLayout>(R.id.rl_sdk), object : ViewClicks.ClickListener {
            override fun perform() {
                // The SDK list and the personal-info list open agreements by key, the same way the
                // user and privacy rows do.
                invokeCallbackSafe(requireActivity()) { AgreementWebLauncher.openAgreement(requireActivity(), "sdk_list_agreement", "第三方SDK列表") }
            }
        })

        //personal information list
        ViewClicks.onClickDebounced(requireView().findViewById<RelativeLayout>(R.id.rl_detailed), object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe(requireActivity()) { AgreementWebLauncher.openAgreement(requireActivity(), "detailed_list_agreement", "收集个人信息明示清单") }
            }
        })

        //delete user
        ViewClicks.onClickDebounced(requireView().findViewById<RelativeLayout>(R.id.rl_delete_user), object : ViewClicks.ClickListener {
            override fun perform() {
                MobclickAgent.onEvent(requireActivity(), "cxxy")
                invokeCallbackSafe(requireActivity()) {
                    // Reused across clicks like cancelDialog, and the listener is reset each time.
                    if (revokeDialog == null) {
                        revokeDialog = DeleteUserDialog(requireActivity())
                    }
                    revokeDialog!!.listener = object : DeleteUserDialog.DeleteListener {
                        override fun onDelete() {
                            Toast.makeText(requireActivity(), "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                            // The 3000 ms delay matches the "3s" in the toast.
                            exitHandler.postDelayed(exitRunnable, 3000)
                        }
                    }
                    revokeDialog!!.show()
                }
            }
        })
    }


    /**
     * No data to load; all setup happens in initViews.
     */
    @RequiresApi(23)
    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any messages still queued on mainHandler when the fragment is destroyed.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // Set to true on every pause of this screen.
        PrefUtils.put("isFirst", true)
    }

    /**
     * Sends a config request keyed by app source, channel and config key, then turns the reply
     * into one of three outcomes: an update dialog, an up-to-date toast, or a failure toast.
     */
    private fun checkUpdate() {
        val bean1 = AppVersionRequest()
        bean1.appSource = "spql"
        bean1.channelName = ChannelHelper.getChannel(requireActivity())
        bean1.configKey = "version_message_info"
        // The coroutine uses the Main dispatcher, so the toasts and the dialog are shown on the
        // main thread.
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            try {
                val api = RetrofitClient(2).createService()
                val apiResponse = api.getConfig(bean1)
                val code = apiResponse.code
                val data: ConfigItem? = apiResponse.data
                // If any check fails, for example code 500 or an empty configValue, control falls
                // through to the up-to-date toast below rather than to the failure toast.
                if (code == 200 && data != null && !data.configValue.isNullOrEmpty()) {
                    val gson = Gson()
                    val versionInfo = gson.fromJson(data.configValue, VersionInfo::class.java)
                    val status = data.status
                    // Only status 1 goes on to the version comparison; any other status is
                    // reported as up to date.
                    if (status == 1) {
                        val versionName = AppInfo.versionName()
                        // If versionInfo or its versionId is null, the coroutine returns quietly
                        // with no toast at all.
                        val newVersion = versionInfo?.versionId ?: return@launch
                        // The current version name is passed first and the remote versionId
                        // second; the result picks between the dialog and the toast.
                        val needUpdate = VersionUtils.isNewerVersion(versionName, newVersion)
                        if (needUpdate) {
                            // versionBody, downloadUrl and mustUpdate are asserted non-null, so a
                            // config with any of them absent throws and lands in the catch,
                            // showing the failure toast.
                            updateDialog = UpdateDialog(
                                requireActivity(),
                                newVersion,
                                versionInfo.versionBody!!,
                                versionInfo.downloadUrl!!,
                                versionInfo.mustUpdate!!
                            )
                            updateDialog!!.show()
                        } else {
                            ToastUtils.show("您已是最新版本")
                        }
                    } else {
                        ToastUtils.show("您已是最新版本")
                    }
                    // Returning here keeps the fallback toast below from also showing after a
                    // handled reply.
                    return@launch
                }
                ToastUtils.show("您已是最新版本")
            } catch (e: Exception) {
                // Any failure, network or JSON parsing, is reported to the user as a failed check,
                // not as being up to date.
                ToastUtils.show("检查更新失败，请稍后再试")
            }
        }
    }

    /**
     * Called from step one's listener; confirming step two shows the toast and schedules the exit.
     */
    fun showCancelDialog() {
        if (cancelConfirmDialog == null) {
            cancelConfirmDialog =
                UnregisterDialog(requireActivity(), 1)
        }
        cancelConfirmDialog!!.listener = object : UnregisterDialog.UnregisterListener {
            override fun onUnregister() {
                Toast.makeText(requireActivity(), "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                exitHandler.postDelayed(exitRunnable, 3000)
            }
        }
        cancelConfirmDialog!!.show()
    }

    /**
     * Clears pending exits first, so a second queued runnable cannot run again, and then resets
     * the toggle and agreement status before closing the activity stack.
     */
    private fun exitApp() {
        exitHandler.removeCallbacksAndMessages(null)
        SettingStore.getInstance().setChecked(false)
        AgreementStore.agreementStatus = false
        ActivityStack.getInstance().exit()
    }
}
