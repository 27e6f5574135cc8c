/*
 * Holds a HomeService as a CoroutineViewModel and adds no members.
 */
package com.feature.viewmodel

import app.data.HomeService
import com.renrotix.aaszxd.viewmodel.CoroutineViewModel

class HomeViewModel(private val service: HomeService) : CoroutineViewModel()
