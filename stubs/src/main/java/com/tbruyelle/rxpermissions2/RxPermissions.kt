// Stand-in for RxPermissions 2 (com.github.tbruyelle:rxpermissions), which is not served: answers
// each requested permission from the activity's current permission state.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

/**
 * Never shows a permission dialog, unlike RxPermissions, which asks for each ungranted one.
 */
class RxPermissions(private val activity: FragmentActivity) {

    /** One Permission per name, in order; granted when the activity holds it now. */
    fun requestEach(vararg permissions: String): Observable<Permission> =
        Observable.fromArray(*permissions).map { name ->
            Permission(name, ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED)
        }
}
