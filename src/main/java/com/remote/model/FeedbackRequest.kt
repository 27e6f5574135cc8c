package com.remote.model

/**
 * Body of a feedback: feedbackType 1 suggestion, 2 complaint, 3 fault, 99 other.
 */
class FeedbackRequest {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    /**
     * When the caller sets no type, it stays 1 (suggestion).
     */
    var feedbackType: Int = 1
}
