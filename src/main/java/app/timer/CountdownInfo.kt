/*
 * Holds a countdown length in seconds with a mutable on/off flag.
 */
package app.timer

class CountdownInfo(
    val seconds: Int,
    var enabled: Boolean
)
