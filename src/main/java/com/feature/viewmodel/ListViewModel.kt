/*
 * Holds a ListService as a CoroutineViewModel and adds no members.
 */
package com.feature.viewmodel

import app.data.ListService
import com.renrotix.aaszxd.viewmodel.CoroutineViewModel

class ListViewModel(private val service: ListService) : CoroutineViewModel()
