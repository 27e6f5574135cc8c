/*
 * Colors the status bar and turns its icons dark across Android versions and two vendor systems.
 * applyStatusBarColor picks a path: Flyme and MIUI use a reflective vendor dark-icon call, API 23+
 * uses the light-status-bar flag, and applyTranslucentBar then colors the bar. On KitKat a colored
 * view sized by getStatusBarHeight is laid over the top instead. defaultColor and defaultAlpha are
 * shared state that applyDefault reads, so they must be set before it runs, and getColorWithAlpha
 * computes the color on every path.
 */
package app.util2

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.FloatRange
import androidx.annotation.RequiresApi
import java.util.regex.Pattern

object StatusBarUtils {
    /**
     * With both at 0 the computed bar color is 0, fully transparent.
     */
    var defaultColor = 0
    var defaultAlpha = 0f

    /**
     * Always asks for dark icons, because applyStatusBarColor passes true on every path.
     */
    fun applyDefault(activity: Activity) {
        applyStatusBarColor(activity.window, defaultColor, defaultAlpha)
    }

    /**
     * The platform flag is tried before the vendor hooks, so Flyme and MIUI devices on API 23+ get
     * only the standard flag; older devices that are neither see no change.
     */
    fun setLightStatusBar(activity: Activity, darkStatusBarTint: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setMarshmallowDarkIcon(activity.window, darkStatusBarTint)
        } else if (isFlymeOs) {
            setMeizuDarkIcon(activity.window, darkStatusBarTint)
        } else if (isMiui) {
            setMiuiDarkIcon(activity.window, darkStatusBarTint)
        }
    }

    /**
     * Vendor checks come first, so Flyme and MIUI use their own dark-icon calls even on API 23+;
     * isFlymeOs and isMiui are recomputed on each call.
     */
    fun applyStatusBarColor(window: Window, color: Int, @FloatRange(from = 0.0, to = 1.0) alpha: Float) {
        if (isFlymeOs) {
            setMeizuDarkIcon(window, true)
            applyTranslucentBar(window, color, alpha)
        } else if (isMiui) {
            setMiuiDarkIcon(window, true)
            applyTranslucentBar(window, color, alpha)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setMarshmallowDarkIcon(window, true)
            applyTranslucentBar(window, color, alpha)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat the bar turns translucent so content draws under it, and a colored view
            // stands in for statusBarColor, which KitKat lacks.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addStatusBarView(window.decorView as ViewGroup, color, alpha)
        } else {
            applyTranslucentBar(window, color, alpha)
        }
    }

    // Meizu keeps the dark-icon flag in hidden WindowManager.LayoutParams fields
    fun setMeizuDarkIcon(window: Window?, darkStatusBarTint: Boolean): Boolean {
        var result = false
        if (window != null) {
            try {
                val attributes = window.attributes
                val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                // The dark-icon bit is a static field, hence getInt(null); only that bit is set or
                // cleared in meizuFlags. The result is true only if every reflective step
                // succeeds.
                val bit = darkFlag.getInt(null)
                var flags = meizuFlags.getInt(attributes)
                flags = if (darkStatusBarTint) {
                    flags or bit
                } else {
                    flags and bit.inv()
                }
                meizuFlags.setInt(attributes, flags)
                // Assigning the attributes back makes the window apply the changed flags.
                window.attributes = attributes
                result = true
            } catch (ex: Exception) {
                Log.e("StatusBar", "darkIcon: failed")
            }
        }
        return result
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    fun setMarshmallowDarkIcon(window: Window, darkStatusBarTint: Boolean) {
        var systemUiVisibility = window.decorView.systemUiVisibility
        systemUiVisibility = if (darkStatusBarTint) {
            systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        window.decorView.systemUiVisibility = systemUiVisibility
    }

    // MIUI exposes the dark-mode flag through MiuiWindowManager and Window.setExtraFlags
    fun setMiuiDarkIcon(window: Window, darkStatusBarTint: Boolean): Boolean {
        val clazz: Class<*> = window.javaClass
        var result = false
        try {
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlag = field.getInt(layoutParams)
            val extraFlag = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE)
            // setExtraFlags takes a value and a mask; with the dark-mode bit as mask, passing 0
            // clears it and passing the flag sets it. Off MIUI the class lookup throws and false
            // is returned.
            extraFlag.invoke(window, if (darkStatusBarTint) darkModeFlag else 0, darkModeFlag)
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Uses the platform status_bar_height dimension; when it is missing (id 0) it falls back to
     * 24dp, e.g. 24 × 2.625 = 63 px.
     */
    fun getStatusBarHeight(context: Context): Int {
        var result = 24
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        result = if (resId > 0) {
            context.resources.getDimensionPixelSize(resId)
        } else {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, result.toFloat(), Resources.getSystem().displayMetrics).toInt()
        }

        return result
    }

    /**
     * On Lollipop+ this clears translucency, has the window draw the bar background in the
     * alpha-scaled color and lays content out full screen behind the bar, so top views may need
     * padViewForStatusBar.
     */
    fun applyTranslucentBar(window: Window, color: Int, @FloatRange(from = 0.0, to = 1.0) alpha: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = getColorWithAlpha(color, alpha)
            var systemUiVisibility = window.decorView.systemUiVisibility
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.decorView.systemUiVisibility = systemUiVisibility
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addStatusBarView(window.decorView as ViewGroup, color, alpha)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            var flags = window.decorView.systemUiVisibility
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.decorView.systemUiVisibility = flags
        }
    }

    /**
     * Detects Flyme 4 or 5 from the build fingerprint, incremental version or display string.
     */
    val isFlymeOs: Boolean
        get() = Build.FINGERPRINT.contains("Flyme_OS_4") || Build.VERSION.INCREMENTAL.contains("Flyme_OS_4") || Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find()

    /**
     * Reads the MIUI version name through the hidden SystemProperties.get and strips v or V before
     * parsing, so V12 gives 12; a missing or non-numeric value throws and yields false. Only
     * version 6 and up counts.
     */
    val isMiui: Boolean
        get() {
            var result = false
            try {
                val clazz = Class.forName("android.os.SystemProperties")
                val method = clazz.getMethod("get", String::class.java)
                val miuiVersionName = method.invoke(null as Any?, "ro.miui.ui.version.name") as String
                val version = Integer.parseInt(miuiVersionName.replace("[vV]".toRegex(), ""))
                result = version >= 6
            } catch (e: Exception) {
            }

            return result
        }

    /**
     * Each call adds the status bar height again; a fixed height grows by the same amount so
     * content keeps its room, while wrap_content and match_parent (non-positive) stay.
     */
    fun padViewForStatusBar(context: Context, view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val params = view.layoutParams
            if (params != null && params.height > 0) {
                params.height += getStatusBarHeight(context)
            }

            view.setPadding(view.paddingLeft, view.paddingTop + getStatusBarHeight(context), view.paddingRight, view.paddingBottom)
        }

    }

    /**
     * Tagging the view with android.R.id.custom lets later calls find and recolor it instead of
     * adding another; none is created for a color of 0, but an existing one is still set to 0.
     */
    fun addStatusBarView(container: ViewGroup, color: Int, @FloatRange(from = 0.0, to = 1.0) alpha: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val newColor = getColorWithAlpha(color, alpha)
            var statusBarView: View? = container.findViewById(android.R.id.custom)
            if (statusBarView == null && newColor != 0) {
                statusBarView = View(container.context)
                statusBarView.id = android.R.id.custom
                statusBarView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(container.context))
                container.addView(statusBarView)
            }

            statusBarView?.setBackgroundColor(newColor)
        }
    }

    // Keeps the RGB bits and scales the color's own alpha (opaque if it has none) by [alpha]
    fun getColorWithAlpha(color: Int, @FloatRange(from = 0.0, to = 1.0) alpha: Float): Int {
        // E.g. 0x80FF0000 at alpha 0.5: 128 × 0.5 = 64, giving 0x40FF0000; 0xFF0000 has no alpha,
        // so 255 × 0.5 = 127.5 truncates to 127.
        val colorAlpha = (color and -16777216) ushr 24
        return color and 16777215 or (((if (colorAlpha == 0) 255 else colorAlpha).toFloat() * alpha).toInt() shl 24)
    }
}
