package com.remote.bean

/**
 * One agreement page: protocolType 1 privacy, 2 user agreement, 7 SDK list, 8 personal-information list.
 */
data class AgreementItem(val protocolType: Int?, val protocolUrl: String?)
