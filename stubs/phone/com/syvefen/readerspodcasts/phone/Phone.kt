/*
 * Stand-in for the phone: Robolectric hosts the app (App and MainActivity, with PlaybackService
 * bound), and this class drives it as a person would, reading one command a line on standard
 * input (see README). Device is also the tests' way of tapping and reading the screen.
 */
package com.syvefen.readerspodcasts.phone

import android.app.Activity
import android.app.Application
import android.app.QueuedWork
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.content.FileProvider
import androidx.core.view.allViews
import androidx.core.view.drawToBitmap
import androidx.media3.session.MediaSessionService
import com.syvefen.readerspodcasts.App
import com.syvefen.readerspodcasts.MainActivity
import com.syvefen.readerspodcasts.PlaybackService
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.widget.LastWidgetReceiver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** The app on the phone: started with its player service, driven through Compose semantics. */
class Device {
    val app: Application = RuntimeEnvironment.getApplication()

    init {
        // A test that failed left its phone open: its media session would clash with this one's.
        runCatching { last?.close() }
        last = this
    }

    private val service = Robolectric.buildService(PlaybackService::class.java).create()
    val controller: ActivityController<MainActivity>
    val activity: MainActivity
    private val decoders = Decoders(app as App)

    init {
        // A new phone has new folders: forget the FileProvider roots cached (statically) for the last one.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val component = ComponentName(app, PlaybackService::class.java)
        val binder = service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component))
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        wifi(true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        settle()
    }

    private fun root(v: View = activity.window.decorView): ViewRootForTest? {
        if (v is ViewRootForTest) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) root(v.getChildAt(i))?.let { return it }
        return null
    }

    private fun nodes(n: SemanticsNode = root()!!.semanticsOwner.unmergedRootSemanticsNode): List<SemanticsNode> =
        listOf(n) + n.children.flatMap { nodes(it) }

    private fun textOf(n: SemanticsNode): String =
        (n.config.getOrNull(SemanticsProperties.Text).orEmpty() +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText))).joinToString(" ") { it.text }

    /** Every text on the screen, top to bottom. */
    fun texts(): List<String> = nodes().map(::textOf).filter { it.isNotBlank() }

    /** The node showing [text] (exactly, else as a part), or an error naming what the screen shows. */
    private fun find(text: String): SemanticsNode {
        val all = nodes()
        return all.firstOrNull { textOf(it) == text } ?: all.firstOrNull { textOf(it).contains(text) }
            ?: error("no \"$text\" on the screen: ${texts()}")
    }

    /** The node itself or the nearest parent that takes [action]. */
    private fun <T> actor(text: String, action: androidx.compose.ui.semantics.SemanticsPropertyKey<T>): T {
        var n: SemanticsNode? = find(text)
        while (n != null) {
            n.config.getOrNull(action)?.let { return it }
            n = n.parent
        }
        error("\"$text\" does not take $action")
    }

    fun tap(text: String) {
        actor(text, SemanticsActions.OnClick).action!!.invoke()
        settle()
    }

    fun longPress(text: String) {
        actor(text, SemanticsActions.OnLongClick).action!!.invoke()
        settle()
    }

    /** Types into the focused field, else into the first field on the screen. */
    fun type(text: String) {
        val fields = nodes().filter { SemanticsActions.SetText in it.config }
        val field = fields.firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true } ?: fields.first()
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }

    /** The field's IME action (search, go, done). */
    fun enter() {
        val field = nodes().first { SemanticsActions.OnImeAction in it.config }
        field.config[SemanticsActions.OnImeAction].action!!.invoke()
        settle()
    }

    fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
    }

    /** Moves the phone's clock by [seconds], in small steps so the player's thread keeps up. */
    fun wait(seconds: Double) {
        val steps = (seconds * 100).toLong()
        repeat(steps.toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(1) }
        settle()
    }

    /** Lets background work (network, files) finish and the screen recompose, in real time. */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        decoders.add()
        // Each step moves the clock by a frame, so the screen measures, lays out and draws.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            root()?.measureAndLayoutForTest()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /** Waits in real time, up to [seconds], until [text] shows. */
    fun waitFor(text: String, seconds: Int = 20): Boolean {
        repeat(seconds * 5) {
            if (texts().any { it.contains(text) }) return true
            settle(200)
        }
        return false
    }

    /** Answers the pending document picker with [file]. */
    fun pick(file: File) {
        val started = shadowOf(activity).nextStartedActivityForResult ?: error("no document picker is open")
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle()
    }

    /** The activities the app started since the last call (share sheets, pickers, viewers). */
    fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /** Wi-Fi on or off (mobile data). */
    fun wifi(on: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(if (on) NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private val widget by lazy { widgets.createWidget(LastWidgetReceiver::class.java, R.layout.widget_last) }

    /** The home-screen widget's texts, top to bottom; the first call places the widget. */
    fun widget(): List<String> = widgets.getViewFor(widget)!!.allViews
        .mapNotNull { v -> (v as? TextView)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString() }
        .filter { it.isNotBlank() }.toList()

    /** Taps the widget's play button; the player service gets what the button started. */
    fun widgetPlay() {
        widgets.getViewFor(widget)!!.findViewById<View>(R.id.widget_play)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        generateSequence { shadowOf(app).nextStartedService }.forEach { service.withIntent(it).startCommand(0, 1) }
        settle()
    }

    fun screenshot(file: File) {
        file.parentFile?.mkdirs()
        file.outputStream().use { activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun close() {
        last = null
        controller.pause().stop().destroy()
        service.destroy()
    }

    private companion object {
        var last: Device? = null
    }
}

/**
 * Keeps the app's data in the phone's data folder (-Dphone.data), before the app reads any: its
 * files and shared preferences are links to the folder's `files` and `shared_prefs`, and its
 * external files are the folder's `external`, so the paths of downloads stay the same at each start.
 */
@Implements(Application::class)
class PhoneApplication : ShadowApplication() {
    @Implementation
    protected fun onCreate() {
        val data = File(System.getProperty("phone.data") ?: return)
        for (name in listOf("files", "shared_prefs")) {
            val own = File(RuntimeEnvironment.getApplication().dataDir, name).apply { deleteRecursively() }
            Files.createSymbolicLink(own.toPath(), File(data, name).apply { mkdirs() }.toPath())
        }
        ShadowEnvironment.setExternalStoragePublicDirectory(File(data, "external").toPath())
    }
}

/** Runs the phone: `bash stubs/phone/start.sh DATA-FOLDER`, then commands on standard input. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhoneApplication::class])
class Phone {
    @Test
    fun run() {
        val device = Device()
        fun show() {
            println("--- screen")
            device.texts().forEach { println(it) }
            device.started().forEach { println("--- started: ${describe(it)}") }
            println("---")
            System.out.flush()
        }
        show()
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            val result = runCatching {
                when (word) {
                    "tap" -> device.tap(rest)
                    "long" -> device.longPress(rest)
                    "type" -> device.type(rest)
                    "enter" -> device.enter()
                    "back" -> device.back()
                    "wait" -> device.wait(rest.toDouble())
                    "pick" -> device.pick(File(rest))
                    "wifi" -> device.wifi(rest == "on")
                    "texts" -> device.settle()
                    "shot" -> device.screenshot(File(rest)).also { println("saved $rest") }
                    "widget" -> if (rest == "play") device.widgetPlay() else {
                        println("--- widget")
                        device.widget().forEach(::println)
                        println("---")
                    }
                    "quit" -> return@runCatching false
                    else -> println("commands: tap TEXT | long TEXT | type TEXT | enter | back | wait SECONDS | " +
                        "pick FILE | wifi on|off | texts | shot FILE.png | widget | widget play | quit")
                }
                true
            }
            result.exceptionOrNull()?.let { println("! ${it.message}") }
            if (result.getOrNull() == false) break
            show()
        }
        device.close()
        // The settings' last writes reach the data folder before the phone ends.
        QueuedWork.waitToFinish()
    }

    private fun describe(intent: Intent): String {
        val inner = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        val shown = inner ?: intent
        return listOfNotNull(
            intent.action, inner?.action, shown.type, shown.data?.toString(),
            shown.getStringExtra(Intent.EXTRA_SUBJECT), shown.getStringExtra(Intent.EXTRA_TEXT)?.take(200),
        ).joinToString(" | ")
    }
}
