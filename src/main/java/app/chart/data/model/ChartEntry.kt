package app.chart.data.model

import java.math.BigDecimal

/**
 * One point of a line chart: the label under the axis (e.g. "05-31"), the value that sets its
 * height and the text drawn above it.
 */
data class ChartEntry(val label: String, val value: BigDecimal, val text: String)
