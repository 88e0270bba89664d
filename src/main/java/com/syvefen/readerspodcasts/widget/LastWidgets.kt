/*
 * The home-screen widget that shows the last episode played: its title, its show and how far it
 * got, with a button that plays or pauses it. refresh redraws every placed widget; the store calls
 * it on each change.
 */
package com.syvefen.readerspodcasts.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.clock

/** Draws the last-episode widgets. */
object LastWidgets {

    /** Broadcast by the widget's play button, with the episode in [EXTRA_EPISODE]. */
    const val PLAY = "com.syvefen.readerspodcasts.widget.PLAY"
    const val EXTRA_EPISODE = "episodeId"

    /** Redraws every placed widget from the store; nothing to do when none is placed. */
    fun refresh(context: Context) {
        val manager = AppWidgetManager.getInstance(context) ?: return
        val ids = manager.getAppWidgetIds(ComponentName(context, LastWidgetReceiver::class.java))
        if (ids.isEmpty()) return
        val app = context.applicationContext as? App ?: return
        manager.updateAppWidget(ids, views(context, app))
    }

    private fun views(context: Context, app: App): RemoteViews {
        val v = RemoteViews(context.packageName, R.layout.widget_last)
        // Tapping the widget opens the app.
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { launch ->
            v.setOnClickPendingIntent(R.id.widget_root,
                PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
        }
        val last = app.store.episodes.value.filter { it.lastPlayed > 0 }.maxByOrNull { it.lastPlayed }
        if (last == null) {
            v.setTextViewText(R.id.widget_title, context.getString(R.string.widget_name))
            v.setTextViewText(R.id.widget_sub, "")
            v.setTextViewText(R.id.widget_body, context.getString(R.string.widget_empty))
            v.setViewVisibility(R.id.widget_body, View.VISIBLE)
            v.setTextViewText(R.id.widget_timer, "")
            v.setViewVisibility(R.id.widget_play, View.GONE)
            return v
        }
        v.setTextViewText(R.id.widget_title, last.title)
        v.setTextViewText(R.id.widget_sub, app.store.feed(last.feedId)?.title.orEmpty())
        v.setViewVisibility(R.id.widget_body, View.GONE)
        // "07:23 / 45:10", or the position alone while the length is not known.
        v.setTextViewText(R.id.widget_timer,
            if (last.durationMs > 0) "${clock(last.positionMs)} / ${clock(last.durationMs)}" else clock(last.positionMs))
        v.setViewVisibility(R.id.widget_play, View.VISIBLE)
        val play = Intent(context, LastWidgetReceiver::class.java)
            .setAction(PLAY)
            .putExtra(EXTRA_EPISODE, last.id)
        v.setOnClickPendingIntent(R.id.widget_play,
            PendingIntent.getBroadcast(context, 0, play,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        return v
    }
}
