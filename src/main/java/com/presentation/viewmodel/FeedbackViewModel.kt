/*
 * submitFeedback runs the call inside launchUI through NetworkUtils.safeApiCall and turns the
 * ApiResult into one line of text per submission, which it stores in result.
 */
package com.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.net.client.RetrofitClient
import app.util2.NetworkUtils
import com.remote.api.model.ApiResult
import com.remote.model.FeedbackRequest
import com.renrotix.aaszxd.viewmodel.CoroutineViewModel

/**
 * Sends a feedback to the server; the server's message (or a failure message) comes out of
 * resultLiveData.
 */
class FeedbackViewModel : CoroutineViewModel() {

    private val result = MutableLiveData<String>()

    /**
     * Exposed read-only, so only this class writes the result.
     */
    fun resultLiveData(): LiveData<String> = result

    fun submitFeedback(request: FeedbackRequest) {
        launchUI {
            val answer = NetworkUtils.safeApiCall {
                // A new RetrofitClient(2) is built per submission; the block itself only yields
                // Success, so an Error here can only come from safeApiCall.
                ApiResult.Success(RetrofitClient(2).createService().submitFeedback(request))
            }
            // A Success with a null msg falls back to a fixed success text; every Error gives one
            // fixed failure text and drops the exception.
            result.value = when (answer) {
                is ApiResult.Success -> answer.data.msg ?: "提交成功"
                is ApiResult.Error -> "提交失败，请稍后再试"
            }
        }
    }
}
