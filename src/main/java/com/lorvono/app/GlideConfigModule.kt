/*
 * Sets Glide's app-wide default request options at startup. Decoding prefers RGB_565 on low-RAM
 * devices and ARGB_8888 otherwise, and hardware bitmaps are disallowed. applyOptions picks the
 * format and passes it to the configureOptions extension, which fills a new RequestOptions and
 * installs it on the builder.
 */
package com.lorvono.app

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class GlideConfigModule : AppGlideModule() {
    /**
     * Glide does not look for modules declared in the manifest.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false;
    }

    @SuppressLint("CheckResult")
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        RequestOptions()
            .configureOptions(
                if ((context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice) {
                    DecodeFormat.PREFER_RGB_565
                } else {
                    DecodeFormat.PREFER_ARGB_8888
                },
                builder
            )
    }

    @SuppressLint("CheckResult")
    fun RequestOptions.configureOptions(
        format: DecodeFormat,
        builder: GlideBuilder
    ) {
        this.format(format)
        disallowHardwareConfig()

        builder.setDefaultRequestOptions(this)
    }
}
