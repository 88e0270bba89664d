package com.syvefen.readerspodcasts

import com.syvefen.readers.speech.audio.Pcm
import com.syvefen.readers.speech.audio.Resample
import com.syvefen.readers.speech.whisper.Paragraphs
import com.syvefen.readers.speech.whisper.Segment
import com.syvefen.readers.speech.whisper.Voices
import com.syvefen.readerspodcasts.data.Line
import com.syvefen.readerspodcasts.data.Transcripts
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules between whisper's segments and the text read: resampling, voices, sentence ends, paragraphs. */
@RunWith(RobolectricTestRunner::class)
class SpeechRulesTest {
    @Test
    fun resampleInterpolatesAndKeepsTheLength() {
        val ramp = Pcm(floatArrayOf(0f, 1f, 2f, 3f), 4)
        assertArrayEquals(floatArrayOf(0f, 2f), Resample.to(ramp, 2).samples, 0f)
        assertArrayEquals(floatArrayOf(0f, .5f, 1f, 1.5f, 2f, 2.5f, 3f, 3f), Resample.to(ramp, 8).samples, 1e-6f)
        assertEquals(16_000, Resample.to(Pcm(FloatArray(44_100), 44_100), 16_000).samples.size)
        assertSame(ramp, Resample.to(ramp, 4))
    }

    @Test
    fun sentenceEnds() {
        for (s in listOf("Yes.", "Really?", "He said “no!”", "(Fine.)", "終わり。", "Wait… ")) {
            assertTrue(s, Paragraphs.endsSentence(s))
        }
        for (s in listOf("well,", "", "Mr")) assertFalse(s, Paragraphs.endsSentence(s))
    }

    @Test
    fun voicesMarkChangesOnlyAtSentenceEndsOrPauses() {
        // A voice model hearing speaker 0, then 1, by turns of 4 s (64000 samples).
        val model = Voices({ _, from, n ->
            FloatArray(n / 270 * 7) { if (it % 7 == 1 + (from + it / 7 * 270) / 64_000 % 2) 1f else 0f }
        })
        val segments = listOf(
            Segment(0, 4_000, "We start here."),
            Segment(4_000, 8_000, "Then, without"),
            Segment(8_050, 12_000, "a stop"),
            Segment(12_500, 16_000, "and after a pause"),
        )
        // The voice changes at 4 s, 8 s and 12 s, but the gap at 8 s is neither a sentence end nor a pause.
        val marked = model.mark(FloatArray(16_000 * 20), segments)
        assertEquals(listOf(false, true, false, true), marked.map { it.speakerChanged })
        // Under a second of audio around the gap: no call.
        assertEquals(null, model.changeAt(FloatArray(12_000), 6_000))
    }

    @Test
    fun paragraphsStartAtANewVoiceOrAPauseAfterASentence() {
        val text = Transcripts.asText(listOf(
            Line(0, 1_000, " One."),
            Line(3_000, 4_000, "Two,"),
            Line(6_500, 7_000, "three."),
            Line(7_000, 7_500, " ", newVoice = true),
            Line(7_500, 8_000, "Four"),
            Line(8_000, 9_000, "five。"),
            Line(12_000, 13_000, "六。"),
        ))
        assertEquals("One.\n\nTwo, three.\n\nFour five。\n\n六。", text)
    }
}
