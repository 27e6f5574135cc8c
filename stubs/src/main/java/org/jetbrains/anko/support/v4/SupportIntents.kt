// Stand-in for Anko (org.jetbrains.anko:anko-support-v4-commons), which is not served:
// Fragment.startActivity<T> with extras, on the androidx Fragment the app uses.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)
