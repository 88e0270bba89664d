/*
 * Stand-in for the native whisper library (libwhisper.so) of com.syvefen.readers.speech.whisper.
 *
 * The real library runs whisper models; this one only keeps the JNI contract of WhisperLib and
 * VoicesLib and hands the recognition on to pocketsphinx with its US English model (Debian's
 * libpocketsphinx-dev and pocketsphinx-en-us). So:
 *  - initContext only checks that the model file exists; its contents are not read.
 *  - every run is heard as English: detectedLanguage is always "en", whatever was asked;
 *    threads, prompt and the VAD arguments are not used.
 *  - the audio is decoded in windows of at most 30 s, as whisper does; words are grouped into
 *    segments at pauses, each segment gets a capital and a closing full stop, and its times are
 *    given in whisper's 10 ms units (one pocketsphinx frame).
 *  - the voices model of VoicesLib hears one speaker wherever there is sound, so it never reports
 *    a change of speaker.
 */
#include <jni.h>
#include <ctype.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>

#include <pocketsphinx.h>
#include <sphinxbase/err.h>

#ifndef MODELDIR
#define MODELDIR "/usr/share/pocketsphinx/model"
#endif

#define RATE 16000
/* Samples per pocketsphinx frame: 100 frames a second, so one frame is whisper's 10 ms unit. */
#define FRAME (RATE / 100)
/* Longest audio decoded at once, as whisper's 30 s windows. */
#define WINDOW (30 * RATE)
/* A pause of at least this many frames between two words starts a new segment. */
#define PAUSE 30
/* A segment longer than this many frames ends at the next pause of any length. */
#define LONG_SEGMENT 1000

typedef struct {
    int64_t t0, t1;
    char *text;
} segment_t;

typedef struct {
    ps_decoder_t *ps;
    cmd_ln_t *config;
    segment_t *segs;
    int n, cap;
} context_t;

typedef struct {
    char *word;
    int sf, ef;
} word_t;

/* Percent done of the run in progress; one value for the process, as whisper's progress(). */
static volatile int progress_percent = 0;

static void clear_segments(context_t *c) {
    for (int i = 0; i < c->n; i++) free(c->segs[i].text);
    c->n = 0;
}

/* Appends the words [from, to) of a window that starts at frame base as one segment. */
static void add_segment(context_t *c, word_t *w, int from, int to, int64_t base) {
    if (from >= to) return;
    size_t len = 2;
    for (int i = from; i < to; i++) len += strlen(w[i].word) + 1;
    char *text = malloc(len);
    char *p = text;
    for (int i = from; i < to; i++) {
        if (i > from) *p++ = ' ';
        size_t k = strlen(w[i].word);
        memcpy(p, w[i].word, k);
        p += k;
    }
    *p++ = '.';
    *p = 0;
    text[0] = (char) toupper((unsigned char) text[0]);
    if (c->n == c->cap) {
        c->cap = c->cap ? c->cap * 2 : 64;
        c->segs = realloc(c->segs, c->cap * sizeof(segment_t));
    }
    c->segs[c->n].t0 = base + w[from].sf;
    c->segs[c->n].t1 = base + w[to - 1].ef + 1;
    c->segs[c->n].text = text;
    c->n++;
}

/*
 * Decodes n samples as one utterance and collects its words, without fillers and silences and
 * with pronunciation variants such as "the(2)" cut back to the word. Returns the count, or -1.
 */
static int decode_window(ps_decoder_t *ps, const int16 *pcm, size_t n, word_t **out, int *cap) {
    if (ps_start_utt(ps) < 0) return -1;
    /* A whole window at once lets pocketsphinx normalise it as a whole, which it hears better. */
    if (ps_process_raw(ps, pcm, n, FALSE, TRUE) < 0) { ps_end_utt(ps); return -1; }
    if (ps_end_utt(ps) < 0) return -1;
    int count = 0;
    for (ps_seg_t *s = ps_seg_iter(ps); s; s = ps_seg_next(s)) {
        const char *word = ps_seg_word(s);
        if (!word || word[0] == '<' || word[0] == '[' || word[0] == '+') continue;
        int sf, ef;
        ps_seg_frames(s, &sf, &ef);
        if (count == *cap) {
            *cap = *cap ? *cap * 2 : 256;
            *out = realloc(*out, *cap * sizeof(word_t));
        }
        char *copy = strdup(word);
        char *paren = strchr(copy, '(');
        if (paren && paren != copy) *paren = 0;
        (*out)[count].word = copy;
        (*out)[count].sf = sf;
        (*out)[count].ef = ef;
        count++;
    }
    return count;
}

JNIEXPORT jlong JNICALL
Java_com_syvefen_readers_speech_whisper_WhisperLib_initContext(JNIEnv *env, jclass cls, jstring modelPath) {
    const char *path = (*env)->GetStringUTFChars(env, modelPath, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, modelPath, path);
    if (!f) return 0;
    fclose(f);

    err_set_logfp(NULL);
    /* Frames keep their place in time only while silence is not removed from the features. */
    cmd_ln_t *config = cmd_ln_init(NULL, ps_args(), TRUE,
                                   "-hmm", MODELDIR "/en-us/en-us",
                                   "-lm", MODELDIR "/en-us/en-us.lm.bin",
                                   "-dict", MODELDIR "/en-us/cmudict-en-us.dict",
                                   "-remove_silence", "no",
                                   "-logfn", "/dev/null",
                                   NULL);
    if (!config) return 0;
    ps_decoder_t *ps = ps_init(config);
    if (!ps) { cmd_ln_free_r(config); return 0; }
    context_t *c = calloc(1, sizeof(context_t));
    c->ps = ps;
    c->config = config;
    return (jlong) (intptr_t) c;
}

JNIEXPORT jint JNICALL
Java_com_syvefen_readers_speech_whisper_WhisperLib_progress(JNIEnv *env, jclass cls) {
    return progress_percent;
}

JNIEXPORT jint JNICALL
Java_com_syvefen_readers_speech_whisper_WhisperLib_fullTranscribe(JNIEnv *env, jclass cls, jlong ptr, jint threads,
        jstring language, jstring prompt, jstring vadModelPath, jint vadMinSpeechMs, jfloatArray pcm) {
    context_t *c = (context_t *) (intptr_t) ptr;
    clear_segments(c);
    progress_percent = 0;

    jsize n = (*env)->GetArrayLength(env, pcm);
    float *in = (*env)->GetFloatArrayElements(env, pcm, NULL);
    int16 *samples = malloc((n > 0 ? n : 1) * sizeof(int16));
    for (jsize i = 0; i < n; i++) {
        float v = in[i] * 32767.0f;
        samples[i] = (int16) (v > 32767.0f ? 32767 : v < -32768.0f ? -32768 : lrintf(v));
    }
    (*env)->ReleaseFloatArrayElements(env, pcm, in, JNI_ABORT);

    word_t *words = NULL;
    int cap = 0, result = 0;
    jsize pos = 0;
    while (pos < n) {
        jsize len = n - pos < WINDOW ? n - pos : WINDOW;
        int count = decode_window(c->ps, samples + pos, (size_t) len, &words, &cap);
        if (count < 0) { result = -1; break; }
        int keep = count;
        jsize next = pos + len;
        /*
         * A window that is not the last may end inside a word: unless that word is all there is,
         * it is dropped and the next window starts where it began.
         */
        if (next < n && count > 1 && words[count - 1].ef >= len / FRAME - PAUSE) {
            keep = count - 1;
            next = pos + (jsize) words[keep].sf * FRAME;
        }
        int64_t base = pos / FRAME;
        int from = 0;
        for (int i = 1; i <= keep; i++) {
            int end = i == keep;
            if (!end) {
                int gap = words[i].sf - words[i - 1].ef;
                int span = words[i - 1].ef - words[from].sf;
                end = gap >= PAUSE || (span >= LONG_SEGMENT && gap > 1);
            }
            if (end) { add_segment(c, words, from, i, base); from = i; }
        }
        for (int i = 0; i < count; i++) free(words[i].word);
        pos = next;
        /* As whisper's, the progress moves on once per window. */
        progress_percent = (int) ((int64_t) pos * 100 / n);
    }
    free(words);
    free(samples);
    if (result == 0) progress_percent = 100;
    return result;
}

JNIEXPORT jint JNICALL
Java_com_syvefen_readers_speech_whisper_WhisperLib_segmentCount(JNIEnv *env, jclass cls, jlong ptr) {
    return ((context_t *) (intptr_t) ptr)->n;
}

JNIEXPORT jlong JNICALL
Java_com_syvefen_readers_speech_whisper_WhisperLib_segmentT0(JNIEnv *env, jclass cls, jlong ptr, jint i) {
    return ((context_t *) (intptr_t) ptr)->segs[i].t0;
}

JNIEXPORT jlong JNICALL
Java_com_syvefen_readers_speech_whisper_WhisperLib_segmentT1(JNIEnv *env, jclass cls, jlong ptr, jint i) {
    return ((context_t *) (intptr_t) ptr)->segs[i].t1;
}

JNIEXPORT jstring JNICALL
Java_com_syvefen_readers_speech_whisper_WhisperLib_segmentText(JNIEnv *env, jclass cls, jlong ptr, jint i) {
    return (*env)->NewStringUTF(env, ((context_t *) (intptr_t) ptr)->segs[i].text);
}

JNIEXPORT jstring JNICALL
Java_com_syvefen_readers_speech_whisper_WhisperLib_detectedLanguage(JNIEnv *env, jclass cls, jlong ptr) {
    return (*env)->NewStringUTF(env, "en");
}

JNIEXPORT void JNICALL
Java_com_syvefen_readers_speech_whisper_WhisperLib_freeContext(JNIEnv *env, jclass cls, jlong ptr) {
    context_t *c = (context_t *) (intptr_t) ptr;
    if (!c) return;
    clear_segments(c);
    free(c->segs);
    ps_free(c->ps);
    cmd_ln_free_r(c->config);
    free(c);
}

/* ---- VoicesLib: the speaker segmentation model ---- */

/* Samples per output frame of the segmentation model (about 589 frames in 10 s). */
#define VOICE_FRAME 270
/* The 7 powerset classes of Voices: none, speaker 0, 1, 2, then pairs. */
#define CLASSES 7
/* RMS level above which a frame counts as someone speaking. */
#define VOICE_LEVEL 0.01f

typedef struct { jsize size; } voices_t;

JNIEXPORT jlong JNICALL
Java_com_syvefen_readers_speech_whisper_VoicesLib_initModel(JNIEnv *env, jclass cls, jbyteArray bytes) {
    jsize size = bytes ? (*env)->GetArrayLength(env, bytes) : 0;
    if (size == 0) return 0;
    voices_t *v = malloc(sizeof(voices_t));
    v->size = size;
    return (jlong) (intptr_t) v;
}

/* Logits per frame: speaker 0 alone where there is sound, the empty class where it is quiet. */
JNIEXPORT jfloatArray JNICALL
Java_com_syvefen_readers_speech_whisper_VoicesLib_run(JNIEnv *env, jclass cls, jlong ptr, jfloatArray pcm,
        jint offset, jint n) {
    jsize total = (*env)->GetArrayLength(env, pcm);
    if (ptr == 0 || offset < 0 || n < 0 || (jlong) offset + n > total) return NULL;
    int frames = n / VOICE_FRAME;
    float *in = (*env)->GetFloatArrayElements(env, pcm, NULL);
    float *logits = malloc((frames > 0 ? frames : 1) * CLASSES * sizeof(float));
    for (int f = 0; f < frames; f++) {
        const float *s = in + offset + (jsize) f * VOICE_FRAME;
        double sum = 0;
        for (int k = 0; k < VOICE_FRAME; k++) sum += (double) s[k] * s[k];
        int active = sqrt(sum / VOICE_FRAME) > VOICE_LEVEL ? 1 : 0;
        for (int k = 0; k < CLASSES; k++) logits[f * CLASSES + k] = k == active ? 0.0f : -10.0f;
    }
    (*env)->ReleaseFloatArrayElements(env, pcm, in, JNI_ABORT);
    jfloatArray out = (*env)->NewFloatArray(env, frames * CLASSES);
    if (out) (*env)->SetFloatArrayRegion(env, out, 0, frames * CLASSES, logits);
    free(logits);
    return out;
}

JNIEXPORT void JNICALL
Java_com_syvefen_readers_speech_whisper_VoicesLib_freeModel(JNIEnv *env, jclass cls, jlong ptr) {
    free((voices_t *) (intptr_t) ptr);
}
