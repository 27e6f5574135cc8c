package com.remote.api.model

/**
 * Outcome of a server call: its data, or the exception that stopped it.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    /**
     * As ApiResult<Nothing>, Error fits any ApiResult<T> through the out variance.
     */
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}
