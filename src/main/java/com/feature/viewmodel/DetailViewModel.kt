/*
 * Holds a DetailService as a CoroutineViewModel and adds no members.
 */
package com.feature.viewmodel

import app.data.DetailService
import com.renrotix.aaszxd.viewmodel.CoroutineViewModel

class DetailViewModel(private val service: DetailService) : CoroutineViewModel()
