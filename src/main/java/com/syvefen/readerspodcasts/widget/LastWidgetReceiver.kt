/*
 * The receiver behind the last-episode widget: the system asks it to draw the widgets, and the
 * widget's play button sends it the episode to play or pause.
 */
package com.syvefen.readerspodcasts.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import com.syvefen.readerspodcasts.PlaybackService

/** The widget provider named in the manifest. */
class LastWidgetReceiver : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        LastWidgets.refresh(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == LastWidgets.PLAY) {
            intent.getStringExtra(LastWidgets.EXTRA_EPISODE)?.let { PlaybackService.toggle(context, it) }
            return
        }
        super.onReceive(context, intent)
    }
}
