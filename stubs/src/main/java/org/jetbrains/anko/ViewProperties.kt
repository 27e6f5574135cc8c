// Stand-in for Anko (org.jetbrains.anko:anko-sdk27), which is not served: the backgroundResource and
// imageResource extension properties the app assigns (write-only, as in Anko).
package org.jetbrains.anko

import android.view.View
import android.widget.ImageView

var View.backgroundResource: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setBackgroundResource(v)

var ImageView.imageResource: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setImageResource(v)
