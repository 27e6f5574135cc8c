/*
 * Reads the theme style and night mode from default MMKV, with AppTheme and night-off as defaults.
 */
package app.util

import androidx.appcompat.app.AppCompatDelegate
import com.tencent.mmkv.MMKV
import com.zj.clear.speedrun.R

object ThemeSettings {
fun getTheme(): Int = MMKV.defaultMMKV().getInt("theme", R.style.AppTheme)
fun getNightMode(): Int = MMKV.defaultMMKV().getInt("key_night_mode", AppCompatDelegate.MODE_NIGHT_NO)
}
