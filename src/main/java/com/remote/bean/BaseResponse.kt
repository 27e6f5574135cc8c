package com.remote.bean

/**
 * Every server answer: code 200 on success, a message, and the data.
 */
data class BaseResponse<T>(val code: Int, val msg: String?, val data: T?)
