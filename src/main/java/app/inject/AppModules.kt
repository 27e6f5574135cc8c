/*
 * Wires up Koin: the repository and three services are singletons, each service resolving its own
 * constructor argument by type, and each view model gets a new instance per owner, with three of
 * them resolving a dependency.
 */
package app.inject

import app.data.DetailService
import app.data.HomeService
import app.data.ListService
import app.data.source.Repository
import com.feature.viewmodel.DetailViewModel
import com.feature.viewmodel.HomeViewModel
import com.feature.viewmodel.ListViewModel
import com.presentation.viewmodel.FeedbackViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

private val coreModule = module {
    single { HomeService(get()) }
    single { ListService(get()) }
    single { DetailService(get()) }
    // Declaration order does not matter here, because Koin runs each get() only when an instance
    // is first created.
    single { Repository() }
}

private val factoryModule = module {
    viewModel { HomeViewModel(get()) }
    viewModel { ListViewModel(get()) }
    viewModel { DetailViewModel(get()) }
    viewModel { FeedbackViewModel() }
}

val modules = listOf(factoryModule, coreModule)
