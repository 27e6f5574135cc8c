// Stand-in for RxPermissions 2's Permission (com.github.tbruyelle:rxpermissions), which is not served.
package com.tbruyelle.rxpermissions2

/**
 * Lacks the library's shouldShowRequestPermissionRationale field.
 */
class Permission(@JvmField val name: String, @JvmField val granted: Boolean)
