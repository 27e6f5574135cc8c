/*
 * Gathers app-wide helpers: a persisted notebook id, dp conversion, color and theme lookups,
 * storage and runtime permission flows built on dialogs and RxPermissions, a scan of installed
 * user apps, and small checks for names, phone numbers and random ranges. Permission state is read
 * through the application context, while the dialog flows need a FragmentActivity to show dialogs
 * and receive results. Null callback lambdas are ignored throughout.
 */
package app.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.appinfo.bean.AppItem
import com.lorvono.app.BoostApplication
import com.zj.clear.speedrun.R

import app.dialog.DeleteConfirmDialog
import app.dialog.PermissionDialog
import app.dialog.PermissionTipDialog
import app.helper.PermissionSettings
import app.common.util.ToastUtils
import app.util2.PrefUtils

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.Random
import java.util.regex.Pattern


/**
 * Each read and write calls PrefUtils with the key notebook_id, so this property keeps no value of
 * its own.
 */
var notebookId: Int
    get() = PrefUtils.getInt("notebook_id")
    set(value) {
        PrefUtils.putInt("notebook_id", value)
    }

/**
 * Uses the system display metrics instead of a context's, and toInt truncates: at density 2.75,
 * 10.dp is 27.5 and comes back as 27.
 */
val Number.dp: Int
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().displayMetrics
    ).toInt()

/**
 * The block runs only when it is non-null, and the receiving activity is never consulted.
 */
fun Activity.invokeCallbackSafe(block: (() -> Unit)?) {
    block?.invoke()
}

/**
 * This is the plain-function form, and it needs JvmName because it would otherwise have the same
 * JVM signature as the extension above.
 */
@JvmName("invokeCallbackSafeOn")
fun invokeCallbackSafe(activity: Activity, block: (() -> Unit)?) {
    activity.invokeCallbackSafe(block)
}

fun Activity.runCallback(block: (() -> Unit)?) {
    block?.invoke()
}

fun View.getViewColor(@ColorRes colorRes: Int): Int {
    return this.context.getColorCompat(colorRes)
}

fun Context.getColorCompat(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

/**
 * Follows references while resolving and writes the result into this TypedValue, so whatever the
 * receiver held before is overwritten before resourceId is read.
 */
fun TypedValue.resolveThemeResourceId(@AttrRes attr: Int, theme: Resources.Theme): Int {
    theme.resolveAttribute(attr, this, true)
    return this.resourceId
}

// Intentionally does nothing.
fun Activity.prepareViewGroup(viewGroup: ViewGroup, value: Int = 0) {
}

/**
 * JvmName keeps this from clashing with the extension's JVM signature.
 */
@JvmName("prepareViewGroupOf")
fun prepareViewGroup(activity: Activity, viewGroup: ViewGroup, value: Int = 0) {
    activity.prepareViewGroup(viewGroup, value)
}

val storagePermissions: Array<String> = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)

/**
 * On Android 11 and later, the block runs only if all-files access is already granted; otherwise a
 * toast is shown and nothing is requested. Earlier versions always run the block.
 */
fun checkStorageAccess(block: (() -> Unit)?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
        ToastUtils.show("无法使用文件权限")
    } else {
        block?.invoke()
    }
}

/**
 * Types 0 and 1 on Android 11 and later go through all-files access. If that access is missing, a
 * dialog opens the system settings screen and the block is not run here, so the caller has to
 * handle requestCode in its activity result. All other cases use runtime permissions: the block
 * runs at once when every permission is held, and otherwise a dialog comes before the request.
 */
fun FragmentActivity.checkPermission(
    permissions: Array<String>,
    type: Int,
    requestCode: Int,
    block: (() -> Unit)?,
) {
    if ((type == 0 || type == 1) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            PermissionDialog(this).apply {
                setListener(object : PermissionDialog.PermissionListener {
                    @SuppressLint("CheckResult")
                    override fun onConfirm() {
                        val intent =
                            Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                        this@checkPermission.startActivityForResult(intent, requestCode)
                    }
                })
                show()
                setTipType(type)
            }
        } else {
            block?.invoke()
        }
    } else if (hasAllPermissions(*permissions)) {
        block?.invoke()
    } else {
        PermissionDialog(this).apply {
            setListener(object : PermissionDialog.PermissionListener {
                @SuppressLint("CheckResult")
                override fun onConfirm() {
                    val activity = this@checkPermission
                    fun onPermissionResult(permission: Permission) {
                        if (permission.granted) {
                            block?.invoke()
                        } else {
                            // A denial opens a second dialog. Its confirm opens the app's settings
                            // page, and its cancel does nothing.
                            PermissionTipDialog(activity).apply {
                                setListener(object : PermissionTipDialog.PermissionTipListener {
                                    override fun onConfirm() {
                                        PermissionSettings.openAppSettings(activity)
                                    }

                                    override fun cancel() {
                                    }
                                })
                                show()
                                setPermissionType(type)
                            }
                        }
                    }

                    // requestEach emits one Permission for each requested name. With both storage
                    // permissions the handler therefore runs twice, which can run the block once
                    // per grant or show the tip dialog once per denial.
                    RxPermissions(activity).requestEach(*permissions).subscribe {
                        onPermissionResult(it)
                    }
                }
            })
            show()
            setTipType(type)
        }
    }
}

/**
 * Collects non-system apps that have a non-empty label and an icon, leaving out two fixed package
 * names, up to max entries. Filtered-out apps do not count toward the cap. With max 3, the loop
 * breaks on the first non-system app that comes after three have been collected.
 */
@SuppressLint("ResourceType")
fun FragmentActivity.getInstalledApps(max: Int = Int.MAX_VALUE): MutableList<AppItem> {
    val listData = mutableListOf<AppItem>()
    val pm: PackageManager = packageManager
    val infos = pm.getInstalledApplications(0)
    for (info in infos) {
        if (info.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
            continue
        }
        val appName: String = info.loadLabel(pm).toString()
        val appPackageName: String = info.packageName
        val appIcon: Drawable? = info.loadIcon(pm)
        if (listData.size == max) {
            break
        }

        if ("com.zj.clear.speedrun" != appPackageName && "com.cmic.mmnes" != appPackageName) {
            var flag = false
            if ("com.zj.clear.speedrun" == appPackageName) {
                flag = true
            }
            if (!flag && appIcon != null && !appName.isNullOrEmpty()) {
                listData.add(AppItem(appName, appPackageName, appIcon, false))

            }

        }
    }
    // Fallback entries when no user app was found
    if (listData.size == 0) {
        // Every placeholder has an empty package name and a bundled icon, and all four are added
        // whatever max is.
        listData.add(
            AppItem(
                "微信",
                "",
                resources.getDrawable(R.mipmap.ic_app_wechat, null),
                false
            )
        )
        listData.add(
            AppItem(
                "抖音",
                "",
                resources.getDrawable(R.mipmap.ic_app_douyin, null),
                false
            )
        )
        listData.add(
            AppItem(
                "支付宝",
                "",
                resources.getDrawable(R.mipmap.ic_app_alipay, null),
                false
            )
        )
        listData.add(
            AppItem(
                "钉钉",
                "",
                resources.getDrawable(R.mipmap.ic_app_dingtalk, null),
                false
            )
        )

    }
    // The cap is applied in installed-list order, so max decides which apps are kept and only then
    // is their order randomized.
    listData.shuffle()
    println("返回数据的个数" + listData.size)
    return listData
}

/**
 * An empty name counts as found. Otherwise each label gets a case-sensitive substring test, so
 * Notes matches the label My Notes but notes does not.
 */
fun existByAppName(name: String, list: List<AppItem>): Boolean {
    if (name.isEmpty()) {
        return true
    }
    var result = false
    list.forEach {
        if (it.label.contains(name)) {
            result = true
        }
    }
    return result
}

/**
 * The listener receives a plain View, and the cast gives the block this same view with its own
 * type.
 */
fun <T : View> T.click(block: (T) -> Unit) {
    setOnClickListener { block(it as T) }
}


/**
 * Requires exactly 11 digits: a 1, then a digit from 3 to 9, then nine more, so 13812345678 passes
 * and 12812345678 fails. A null input makes the matcher throw, which is caught and returns false.
 */
fun isValidPhone(mobiles: String?): Boolean {
    return try {
        Pattern.compile("^1[3-9]\\d{9}\$").matcher(mobiles).matches()
    } catch (e: Exception) {
        false
    }
}

fun Activity.showCustomDialog(
    fileCount: Int,
    callback: (() -> Unit)?
) {
    // The callback is attached only to the dialog's confirm listener.
    DeleteConfirmDialog(this, fileCount).apply {
        listener = object : DeleteConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                callback?.invoke()
            }
        }
        show()
    }
}

/**
 * Both bounds are inclusive: randomInt(3, 5) calls nextInt(3), which gives 0 to 2, then adds 3 to
 * reach 3 to 5. If max is below min the bound is not positive and nextInt throws.
 */
fun randomInt(min: Int, max: Int): Int {
    return Random().nextInt(max - min + 1) + min
}

/**
 * Before Android 6, permissions are granted at install time, so this returns true without
 * checking.
 */
fun hasPermission(permission: String): Boolean {
    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
            ContextCompat.checkSelfPermission(
                BoostApplication.CONTEXT, permission
            ) == PackageManager.PERMISSION_GRANTED
        }

        else -> {
            true
        }
    }
}

/**
 * Stops at the first missing permission, and an empty argument list returns true.
 */
fun hasAllPermissions(vararg permissions: String): Boolean {
    for (it in permissions) {
        if (!hasPermission(it)) {
            return false
        }
    }
    return true
}
