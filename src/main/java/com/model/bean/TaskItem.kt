package com.model.bean

/** One optimisation task row: its label and whether it is done. */
data class TaskItem(val label: String, var isComplete: Boolean)
