/*
 * An app's label, package, optional icon and changeable selection flag.
 */
package com.appinfo.bean

import android.graphics.drawable.Drawable

class AppItem(val label: String, val packageName: String, val icon: Drawable?, var isSelect: Boolean)
