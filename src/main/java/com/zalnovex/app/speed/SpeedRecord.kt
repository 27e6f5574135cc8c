/*
 * A serializable holder for one speed-test result; every field is a display string that starts out
 * empty.
 */
package com.zalnovex.app.speed

import java.io.Serializable

class SpeedRecord : Serializable {

    var wifiName: String = ""
    var deviceName: String = ""
    var downSpeed: String = ""
    var upSpeed: String = ""
    var nds: String = ""
    var createTime: String = ""
}
