/*
 * The app's player: an ExoPlayer in a media3 MediaSessionService. It keeps NowPlaying and the
 * episode's saved position and state up to date, applies the channel's skips at start and end and
 * the chosen speed, deletes a played file when the settings allow it, and offers replay 5,
 * forward 10 and stop as notification buttons.
 */
package com.syvefen.readerspodcasts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.CommandButton
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.syvefen.readerspodcasts.data.Episode
import com.syvefen.readerspodcasts.data.State
import com.syvefen.readerspodcasts.data.autoDeletable
import java.io.File

class PlaybackService : MediaSessionService() {

    private lateinit var player: ExoPlayer
    private var session: MediaSession? = null
    private val handler = Handler(Looper.getMainLooper())
    private val app get() = application as App

    /** Ticks once a second while the service lives: mirrors the player and saves the position. */
    private val tick = object : Runnable {
        override fun run() {
            mirror()
            handler.postDelayed(this, 1000)
        }
    }
    private var ticks = 0

    override fun onCreate() {
        super.onCreate()
        player = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_SPEECH).build(),
                true,
            )
            .setHandleAudioBecomingNoisy(true)
            .build()
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) = started()
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) player.setPlaybackSpeed(app.prefs.settings.value.speed)
                save()
            }
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_ENDED) finished()
            }
            // Another episode replaces this one: keep where this one stood.
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_REMOVE) old.mediaItem?.let { save(it.mediaId, old.positionMs) }
            }
        })
        session = MediaSession.Builder(this, player)
            .setCallback(Commands())
            .setCustomLayout(ImmutableList.of(button(REPLAY, R.string.back5, R.drawable.ic_replay_5),
                button(FORWARD, R.string.fwd10, R.drawable.ic_forward_10), button(STOP, R.string.stop, R.drawable.ic_stop)))
            .build()
        handler.post(tick)
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_TOGGLE) toggle(intent.getStringExtra(EXTRA_ID).orEmpty())
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        save()
        session?.release()
        session = null
        player.release()
        super.onDestroy()
    }

    private fun button(action: String, label: Int, icon: Int) = CommandButton.Builder()
        .setDisplayName(getString(label))
        .setIconResId(icon)
        .setSessionCommand(SessionCommand(action, Bundle.EMPTY))
        .build()

    /** Accepts the notification buttons' commands from every controller. */
    private inner class Commands : MediaSession.Callback {
        override fun onConnect(session: MediaSession, controller: MediaSession.ControllerInfo): MediaSession.ConnectionResult {
            val commands = MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon()
                .add(SessionCommand(REPLAY, Bundle.EMPTY))
                .add(SessionCommand(FORWARD, Bundle.EMPTY))
                .add(SessionCommand(STOP, Bundle.EMPTY))
                .build()
            return MediaSession.ConnectionResult.AcceptedResultBuilder(session).setAvailableSessionCommands(commands).build()
        }

        override fun onCustomCommand(
            session: MediaSession, controller: MediaSession.ControllerInfo, customCommand: SessionCommand, args: Bundle,
        ): ListenableFuture<SessionResult> {
            when (customCommand.customAction) {
                REPLAY -> player.seekTo((player.currentPosition - 5_000).coerceAtLeast(0))
                FORWARD -> player.seekTo(player.currentPosition + 10_000)
                STOP -> { save(); player.stop() }
            }
            return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
        }
    }

    private fun current(): Episode? {
        val id = player.currentMediaItem?.mediaId ?: return null
        return app.store.episodes.value.firstOrNull { it.id == id }
    }

    /** A new item: it counts as started, and the channel's intro is skipped. */
    private fun started() {
        val episode = current() ?: return
        NowPlaying.id = episode.id
        val skipStart = (app.store.feed(episode.feedId)?.skipStartSec ?: 0) * 1000L
        if (player.currentPosition < skipStart) player.seekTo(skipStart)
        app.store.updateEpisode(episode.id) {
            it.copy(state = if (it.state == State.NEW) State.STARTED else it.state, lastPlayed = System.currentTimeMillis())
        }
    }

    /** Copies the player into NowPlaying, ends the episode at the channel's outro, saves now and then. */
    private fun mirror() {
        val episode = current() ?: return
        NowPlaying.id = episode.id
        NowPlaying.positionMs = player.currentPosition
        NowPlaying.durationMs = player.duration.coerceAtLeast(0)
        NowPlaying.playing = player.isPlaying
        NowPlaying.at = System.currentTimeMillis()
        val skipEnd = (app.store.feed(episode.feedId)?.skipEndSec ?: 0) * 1000L
        // Wanted to play (playing, or stalled while the stream buffers): the outro is not heard.
        if (player.playWhenReady && skipEnd > 0 && player.duration > 0 && player.currentPosition >= player.duration - skipEnd) {
            player.pause()
            finished()
            return
        }
        if (player.isPlaying && ++ticks % 10 == 0) save()
    }

    /** Saves the position (and the length, once known) of episode [id], by default the loaded one. */
    private fun save(id: String? = current()?.id, position: Long = player.currentPosition) {
        val episode = app.store.episodes.value.firstOrNull { it.id == id } ?: return
        if (episode.state == State.PLAYED) return
        val length = if (id == current()?.id && player.duration > 0) player.duration else episode.durationMs
        app.store.updateEpisode(episode.id) {
            it.copy(positionMs = position, durationMs = length, lastPlayed = System.currentTimeMillis())
        }
    }

    /** The end: marked played from the start, and the file deleted when the settings allow it. */
    private fun finished() {
        val episode = current() ?: return
        val feed = app.store.feed(episode.feedId)
        val delete = app.prefs.settings.value.deleteWhenPlayed && episode.downloaded && autoDeletable(episode, feed?.kind)
        if (delete) File(episode.localPath).delete()
        app.store.updateEpisode(episode.id) {
            it.copy(state = State.PLAYED, positionMs = 0L, localPath = if (delete) "" else it.localPath)
        }
    }

    /** The widget's play button: pause what plays, else play [id] from its saved position. */
    private fun toggle(id: String) {
        if (player.currentMediaItem?.mediaId == id) {
            Util.handlePlayPauseButtonAction(player)
            return
        }
        val episode = app.store.episodes.value.firstOrNull { it.id == id } ?: return
        player.load(episode, episode.positionMs)
        player.play()
    }

    companion object {
        private const val REPLAY = "replay5"
        private const val FORWARD = "forward10"
        private const val STOP = "stop"
        private const val ACTION_TOGGLE = "com.syvefen.readerspodcasts.TOGGLE"
        private const val EXTRA_ID = "id"

        /** Plays or pauses [episodeId] without the activity (the widget's button). */
        fun toggle(context: Context, episodeId: String) {
            runCatching {
                context.startService(
                    Intent(context, PlaybackService::class.java).setAction(ACTION_TOGGLE).putExtra(EXTRA_ID, episodeId),
                )
            }
        }
    }
}

/** Loads [episode] at [startMs], ready to play: by the activity's controller and by the service's own player. */
fun Player.load(episode: Episode, startMs: Long) {
    val item = MediaItem.Builder()
        .setMediaId(episode.id)
        .setUri(episode.playUri)
        .setMediaMetadata(MediaMetadata.Builder().setTitle(episode.title).build())
        .build()
    setMediaItem(item, startMs)
    prepare()
}
