package com.model.bean

/** One app of the latency test: its label, whether it was tested and the measured ms as text. */
class NetworkItem(val label: String?, var isSelect: Boolean = false, var speed: String = "")
