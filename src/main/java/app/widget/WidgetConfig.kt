/*
 * Holds one string constant naming the widget for shared use.
 */
package app.widget

object WidgetConfig {
    const val widgetName = "creat_wg_one"
}
