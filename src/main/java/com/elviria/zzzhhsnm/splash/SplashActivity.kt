/*
 * Launch screen that gates the app on agreement consent before opening MainActivity. initData
 * first refreshes the stored agreement addresses, then either starts the splash at once when
 * consent is already recorded, or shows AgreementDialog. Agreeing records consent, initialises
 * analytics and starts the splash; disagreeing finishes the activity. startSplash plays the
 * animation and posts jumpRunnable to open MainActivity three seconds later.
 */
package com.elviria.zzzhhsnm.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.elviria.zzzhhsnm.base.BaseActivity
import com.elviria.zzzhhsnm.main.MainActivity
import com.lorvono.app.BoostApplication
import com.zj.clear.speedrun.R
import app.agreement.AgreementStore
import app.dialog.agreement.AgreementDialog
import app.common.tracking.ChannelHelper
import app.net.client.RetrofitClient
import app.util2.PrefUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    /**
     * Read from the launch intent's "index" extra, defaulting to 0, and forwarded unchanged to
     * MainActivity.
     */
    private var targetIndex:Int = 0
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Kept as a field so the same runnable that is posted with a delay can be removed again in
     * onDestroy.
     */
    private val jumpRunnable = Runnable {
        goMain()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initViews() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        initAgreements()
        if (AgreementStore.agreementStatus){
            startSplash()
        }else{
            AgreementDialog.show(this, object : AgreementDialog.AgreementListener{
                override fun onAgree() {
                    // Consent is stored before analytics setup and the splash start, so later
                    // launches skip the dialog.
                    AgreementStore.agreementStatus = true
                    (BoostApplication.CONTEXT as BoostApplication).initAnalytics()
                    startSplash()
                }

                override fun onDisagree() {
                    finish()
                }
            })
        }
    }

    fun goMain() {
        startMainActivity()
    }

    fun initAgreements() {
        val channel = ChannelHelper.getChannel(this)
        // For channels whose name contains "baidu", the four agreement keys are written at once
        // with fixed addresses. All other channels get the addresses from the server.
        if (channel.contains("baidu")) {
            PrefUtils.putString("privacy_agreement","https://h5.agreements.example/protocol-config/app/1785404c9b944485b2e3a7382c6e6093.html")
            PrefUtils.putString("user_agreement","https://h5.agreements.example/protocol-config/app/c6af2b15e2b245f3b4ed573726e8fb3e.html")
            PrefUtils.putString("sdk_list_agreement","https://h5.agreements.example/protocol-config/app/422d7ea39afe448898c771c2d5652ef5.html")
            PrefUtils.putString("detailed_list_agreement","https://h5.agreements.example/protocol-config/app/30e43258fc7541edb9b37721a28d9364.html")
        } else {
            // Runs on the IO dispatcher, and the splash does not wait for it to finish.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val appType = 2
                    val client = RetrofitClient(appType)
                    val apiService = client.createService()
                    val response = apiService.getAgreementList()
                    // Only a response with code 200 and non-null data writes anything. Any other
                    // response leaves the stored keys as they were.
                    if (response.code == 200 && response.data != null) {
                        // Protocol types 1, 2, 7 and 8 map to the four preference keys, and other
                        // types are ignored. When two items share a type, the later one in the
                        // list overwrites the earlier.
                        response.data.forEach { item ->
                            if (item?.protocolType == 1) {
                                PrefUtils.putString("privacy_agreement",item.protocolUrl)
                            }
                            if (item?.protocolType == 2) {
                                PrefUtils.putString("user_agreement",item.protocolUrl)
                            }
                            if (item?.protocolType == 7) {
                                PrefUtils.putString("sdk_list_agreement",item.protocolUrl)
                            }
                            if (item?.protocolType == 8) {
                                PrefUtils.putString("detailed_list_agreement",item.protocolUrl)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // a failed request leaves the stored agreement URLs unchanged
                }
            }
        }
    }
    fun startSplash() {
        findViewById<LottieAnimationView>(R.id.ll_ani).setVisibility(View.VISIBLE)
        findViewById<LottieAnimationView>(R.id.ll_ani).playAnimation()
        targetIndex = intent.getIntExtra("index", 0)
        // MainActivity opens 3000 ms after the animation starts, unless onDestroy removes the
        // pending runnable first.
        handler.postDelayed(jumpRunnable, 3000)
    }

    fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("tag", "splash")
        intent.putExtra("index",targetIndex)
        intent.putExtra("fromTag",1)
        // If MainActivity is already in the task, the activities above it are cleared. The splash
        // then finishes, so back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consuming the back key keeps the user on the splash and consent screen; every other key
        // goes to the default handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event);
    }

}
