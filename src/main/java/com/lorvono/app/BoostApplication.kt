/*
 * Sets up the process at startup and runs a once-per-second countdown on the main thread. onCreate
 * initialises storage, dependency injection and SDKs, but only the main process gets past the
 * process-name check. In that process the application registers itself for EventBus and for app
 * foreground and background events. Timer events posted elsewhere start, pause, stop or update the
 * countdown held in boostHandler. Each tick is posted back on EventBus and saved to TimerStore,
 * and at zero the countdown opens IncomingCallActivity. Activity lifecycle callbacks keep
 * ActivityStack in step once analytics have been set up.
 */
package com.lorvono.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.UiModeManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.webkit.WebView
import androidx.annotation.RequiresApi
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import app.base.core.init.manager.sdk.Bootstrap
import app.common.utils.ActivityStack
import app.common.tracking.Analytics
import app.common.tracking.ChannelHelper
import app.inject.modules as appModules
import app.features.call.timer.Refresh
import app.timer.startServiceCompat
import app.features.call.timer.TimerEvents
import app.timer.TimerStore
import app.thirdparty.init.sdk.SdkInitializer
import app.util.ThemeSettings
import app.util2.PrefUtils
import app.agreement.AgreementStore
import com.telderix.app.call.IncomingCallActivity
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

/**
 * 应用程序的Application
*/
class BoostApplication : Application(), Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Set in onCreate; the notNull delegate throws if CONTEXT is read before that.
     */
    companion object AppContextHolder {
        var CONTEXT: Context by Delegates.notNull()
    }

    /**
     * Seconds left in the countdown, loaded from TimerEvents.Started and lowered by one per
     * message 100; pausing or stopping leaves the value as it is.
     */
    private var timeRemainingSeconds = 0
    private val mainProcessName = "com.zj.clear.speedrun"


    /**
     * This field and the four below it are copied from the Started event and passed unchanged into
     * every Tick, every Finished and the IncomingCallActivity extras.
     */
    private var name = ""

    private var phone = ""

    private var enableVoice = false

    private var enableVibration = false

    private var type = 1

    /**
     * Each message 100 lowers the count and queues the next message a second later. Starting at 3,
     * the messages post Tick(2), then Tick(1), then Finished(0) with the activity launch. The
     * fourth message brings the count to -1 and returns without queueing another, which ends the
     * loop.
     */
    private val boostHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 100) {
                // Drops any other pending message 100, so a second Started still leaves only one
                // tick chain running.
                removeMessages(100)
                timeRemainingSeconds--
                if(timeRemainingSeconds<0){
                    // Returning before sendEmptyMessageDelayed is what stops the chain.
                    return
                }
                if (timeRemainingSeconds > 0) {
                    val event = TimerEvents.Tick(
                        timeRemainingSeconds,name,phone,enableVoice,enableVibration,type
                    )
                    // 定时器计时
                    EventBus.getDefault().post(event)
                    // Saving the Tick state is what lets onAppBackgrounded see that a countdown is
                    // running.
                    TimerStore.saveTimerState(event)
                } else if (timeRemainingSeconds == 0) {
                    //定时器结束，需要跳转页面提示用户
                    TimerStore.setTimerEnded(true)
                    // TimerStore records the end before the Finished state is saved and posted.
                    val event = TimerEvents.Finished(
                        timeRemainingSeconds,name,phone,enableVoice,enableVibration,type
                    )
                    TimerStore.saveTimerState(event)
                    EventBus.getDefault().post(event)
                    EventBus.getDefault().post(Refresh)
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // Application context rather than from an Activity.
                    val intent = Intent(this@BoostApplication, IncomingCallActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("people",name)
                    intent.putExtra("number",phone)
                    intent.putExtra("voice",enableVoice)
                    intent.putExtra("vibration",enableVibration)
                    intent.putExtra("style",type)
                    startActivity(intent)
                }
                // Also runs after the zero case, so one more message arrives and takes the -1
                // exit.
                sendEmptyMessageDelayed(100, 1000)
            }
        }
    }


    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so the secondary dex files are loaded before onCreate
        // runs.
        MultiDex.install(base);
    }
    /**
     * 获取当前进程的进程名
     * @return 进程名，读取失败时为 null
     */
    fun getProcessName(context: Context?): String? {
        // Since Android P the framework gives the name itself (also under Robolectric, where
        // /proc/self/cmdline holds the JVM's command line).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        // Before Android P the name is the first line of /proc/self/cmdline; trimming every
        // character up to a space also strips the NUL padding that file holds.
        var processName: String? = null
        try {
            val reader = BufferedReader(FileReader(File("/proc/self/cmdline")))
            processName = reader.use { it.readLine() }
            processName = processName.trim { it <= ' ' }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
            // Any read failure yields null, which onCreate treats as not being the main process.
            processName = null
        }
        return processName
    }
    /**
     * 初始化友盟组件
     */
    fun initAnalytics() {
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", ChannelHelper.getChannel(this))
        UMConfigure.init(
            this, "YOUR_UMENG_APPKEY", ChannelHelper.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, ""
        )

        //修改自动监测模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

        //默认开启了多进程事件采集功能
        UMConfigure.setProcessEvent(true)

        // Activity callbacks are registered only here, so ActivityStack is only maintained once
        // the agreement check in onCreate passes.
        registerActivityLifecycleCallbacks(this)
    }

    /**
     * Runs when the whole app goes to the background. A countdown still in the Tick state is
     * handed to startServiceCompat, and boostHandler keeps its own queued messages.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackgrounded() {//app 进入后台
        if (TimerStore.getTimerState() is TimerEvents.Tick) {
            startServiceCompat(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onAppForegrounded() {//app 进入前台
        EventBus.getDefault().post(Refresh)
    }

    /**
     * 上报渠道信息
     */
    fun reportChannel(){
        // 上传用户标签属性 cpt_chl
        Analytics.setProperty("cpt_chl", ChannelHelper.getChannel(this))
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = applicationContext
        // 1. 最先初始化 MMKV
        MMKV.initialize(this)

        //处理WebView多进程问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, processes may not share one WebView data directory, so each
            // non-default process gets its own suffix.
            val processName = getProcessName(this)
            if (processName != null && packageName != processName) {//判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName)
            }
        }
        // Only the process named by mainProcessName continues. Every other process, including one
        // whose name could not be read, stops after MMKV and the WebView setup.
        if (!TextUtils.equals(mainProcessName, getProcessName(this))) {
            return
        }

        // Registered after the process check, so the timer subscribers below receive events only
        // in the main process.
        EventBus.getDefault().register(this)
        // onAppBackgrounded/onAppForegrounded follow the whole app going to and from the background.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // Counts each plug-in while the app runs, for BatteryInfoActivity's charge count (a manifest
        // receiver no longer gets this broadcast since Android 8; a system-only filter needs no
        // exported flag).
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                PrefUtils.putInt("open_power_charging_count", PrefUtils.getInt("open_power_charging_count") + 1)
            }
        }, IntentFilter(Intent.ACTION_POWER_CONNECTED))
        // 2. 初始化 koin
        startKoin {
            // declare logger level: at INFO Koin 3.1 times module loading with the kotlin.time API of
            // Kotlin 1.x, which the Kotlin 2 runtime no longer has (IncompatibleClassChangeError)
            androidLogger(Level.ERROR)
            // declare used Android context
            androidContext(this@BoostApplication)
            // declare modules
            modules(appModules)
        }

        Bootstrap.install(
            // 这里配置需要的 SDK
            SdkInitializer()
        )

        val uiModeManager =  getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        uiModeManager.nightMode = ThemeSettings.getNightMode()

        reportChannel()

        // Analytics, and with them the activity callbacks, start only once the agreement has been
        // accepted; reportChannel above runs either way.
        if(AgreementStore.agreementStatus){
            initAnalytics()
        }


    }

    @SuppressLint("NewApi")
    override fun onActivityPaused(activity: Activity) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerEvents.Stopped){
        TimerStore.saveTimerState(event)
        // Clearing every queued message halts the countdown. timeRemainingSeconds keeps its value,
        // but only a new Started restarts the loop.
        boostHandler.removeCallbacksAndMessages(null)
    }

    override fun onTerminate() {
        super.onTerminate()
        // Undoes the registrations made in onCreate and drops any pending tick.
        EventBus.getDefault().unregister(this)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        boostHandler.removeCallbacksAndMessages(null)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerEvents.Started){
        // A second Started while the countdown runs overwrites these fields; the removeMessages
        // call in the tick keeps it to one chain.
        timeRemainingSeconds = event.getRemainingSeconds()
        name = event.getName()
        phone = event.getPhone()
        enableVoice = event.getEnableVoice()
        enableVibration = event.getEnableVibration()
        type = event.getType()
        // 启动定时器
        boostHandler.sendEmptyMessageDelayed(100,1000)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerEvents.Paused){
        TimerStore.saveTimerState(event)
        // 暂停定时器
        boostHandler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerEvents.Request) {
        // Echoes the request as an Update, which the Update subscriber below then saves while
        // halting the countdown.
        EventBus.getDefault().post(TimerEvents.Update(
            event.getRemainingSeconds(),
            event.getName(),
            event.getPhone(),
            event.getEnableVoice(),
            event.getEnableVibration(),
            event.getType())
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerEvents.Update) {
        TimerStore.saveTimerState(event)
        // 如果有已经发送了的消息，取消掉收到了
        boostHandler.removeCallbacksAndMessages(null)
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Together with onActivityResumed, this keeps ActivityStack holding activities that have
        // been resumed and are not yet destroyed.
        ActivityStack.getInstance().removeActivity(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        ActivityStack.getInstance().addActivity(activity)
    }
}
