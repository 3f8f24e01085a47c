/*
 * Hosts the camera and gallery image flows, text-to-speech and short audio playback, keeping each
 * engine's state in public fields. A pending CallResult is consumed once by deliverResult after
 * onActivityResult turns the camera file or gallery Uri into JPEG bytes. Speech requested before
 * the engine is ready is parked in pendingSpeech and replayed by onTtsInit. onDestroy unlinks the
 * global session, shuts down the speech engine, and releases the MediaPlayer and SoundPool along
 * with their bookkeeping maps and sets.
 */
package com.briletec.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.util.Size;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import unnamed.FileSource;
import unnamed.ImageUtils;
import unnamed.CallResult;
import unnamed.SoundLoadListener;
import unnamed.Session;
import unnamed.SpeechRequest;
import unnamed.BaseActivity;
import unnamed.ThumbnailLoader;
import unnamed.UriSource;
import unnamed.UtteranceListener;
import unnamed.Lists;
import unnamed.NamedValue;
import unnamed.Params;
import unnamed.AppGlobals;

public final class MainActivity extends BaseActivity {

    public static final int SUCCESS_CODE = 0;

    public Session activeSession;
    /**
     * True only after onTtsInit saw a successful init and Korean support; while false, speak
     * stores the request instead of speaking.
     */
    public boolean ttsReady = false;
    public String ttsState = "idle";

    public TextToSpeech tts = null;
    public String ttsError = null;

    public File cameraFile = null;         // 系统相机临时写文件的输出路径
    /**
     * Holds at most one request, so a later speak call made while the engine is not ready replaces
     * an earlier one.
     */
    public SpeechRequest pendingSpeech = null;
    /**
     * deliverResult takes and clears this before replying, so each stored callback is answered at
     * most once.
     */
    public CallResult pendingCallback = null;
    public MediaPlayer mediaPlayer = null;
    public boolean playing = false;
    public SoundPool soundPool = null;
    public final HashMap soundIds = new HashMap();
    public final HashMap loadedMap = new HashMap();
    public final HashSet loadedSet = new HashSet();
    public final HashSet pendingSet = new HashSet();
    public Integer pendingPosition = null;
    /**
     * Used by applyPlaybackSpeed when it gets no speed of its own. It is cleared whether applying
     * succeeds or throws, and also by stopPlayback.
     */
    public Float pendingSpeed = null;

    /**
     * A null player is a no-op, and any exception from release is swallowed.
     */
    public static void releasePlayer(MediaPlayer player) {
        if (player != null) {
            try {
                player.release();
            } catch (java.lang.Exception e) {
            }
        }
    }

    /**
     * Returns true when there is no speed to set or the params were accepted, and false only if
     * setPlaybackParams threw. The speed passes through ImageUtils.atLeast with a 0.25 bound, and
     * pitch is pinned at 1.0 so only tempo changes.
     */
    public final boolean applyPlaybackSpeed(MediaPlayer p, Float speedParam) {
        // 未指定速度时使用暂存的速度；都没有则无需设置
        if (speedParam == null) {
            speedParam = pendingSpeed;
            if (speedParam == null) {
                return true;
            }
        }
        float speed = ImageUtils.atLeast(speedParam, 0.25f);
        try {
            PlaybackParams params = new PlaybackParams();
            params.setSpeed(speed);
            params.setPitch(1.0f);
            p.setPlaybackParams(params);
            pendingSpeed = null;
            return true;
        } catch (java.lang.Exception e) {
            pendingSpeed = null;
            return false;
        }
    }

    /**
     * Created lazily on first use and reused until releaseResources nulls the field. It allows up
     * to four streams, tagged as assistance sonification, and the load listener is given this
     * activity.
     */
    public final SoundPool getSoundPool() {
        if (soundPool != null) {
            return soundPool;
        }
        SoundPool created = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        created.setOnLoadCompleteListener(new SoundLoadListener(this));
        soundPool = created;
        return created;
    }

    /**
     * There are three outcomes. A failure calls error with the message, or "failed" when the
     * message is null. A success without bytes calls success(null), which is how a cancelled pick
     * is reported. A success with bytes sends a map holding the bytes and the mime type
     * image/jpeg. With no pending callback, the result is dropped.
     */
    public final void deliverResult(boolean isSuccess, byte[] bytes, String message) {
        CallResult callback = pendingCallback;
        pendingCallback = null;
        if (!isSuccess) {
            if (callback != null) {
                String errCode = (message != null) ? message : "failed";
                callback.error(errCode, null, null);
            }
        } else if (bytes == null) {
            if (callback != null) {
                callback.success(null);
            }
        } else if (callback != null) {
            callback.success(Params.mapOf(
                    new NamedValue("bytes", bytes),
                    new NamedValue("mime", "image/jpeg")
            ));
        }
    }

    /**
     * On a non-success status the engine stays unready and any pending speech stays stored.
     * Otherwise readiness depends only on Korean availability: LANG_COUNTRY_AVAILABLE sets
     * ttsReady to true, while LANG_NOT_SUPPORTED leaves it false and skips setLanguage below.
     */
    public final void onTtsInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            ttsReady = false;
            return;
        }

        TextToSpeech engine = tts;
        if (engine != null) {
            final Locale TTS_LOCALE = Locale.KOREAN;

            int result = engine.isLanguageAvailable(TTS_LOCALE);
            // Any of the LANG_*_AVAILABLE levels counts as Korean support.
            boolean isKorean = (result == TextToSpeech.LANG_AVAILABLE
                    || result == TextToSpeech.LANG_COUNTRY_AVAILABLE
                    || result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE);
            ttsReady = isKorean;

            Log.i("BriletecSpeech",
                    "isLanguageAvailable(ko)=" + result +
                            " engine=" + engine.getDefaultEngine());

            // Voice listing only feeds the log. Any exception is caught here, so the listener
            // registration and pending-speech replay below still run.
            try {
                Set<Voice> allVoices = engine.getVoices();
                List voices;
                if (allVoices != null) {
                    // 只保留韩语音色
                    ArrayList koVoices = new ArrayList();
                    for (Voice voice : allVoices) {
                        String language = voice.getLocale().getLanguage();
                        if (language != null && language.equalsIgnoreCase("ko")) {
                            koVoices.add(voice);
                        }
                    }
                    voices = koVoices;
                } else {
                    voices = Lists.EMPTY;
                }

                Log.i("BriletecSpeech", "voices(ko) count=" + voices.size());

                Iterator iterator = voices.iterator();
                while (iterator.hasNext()) {
                    Voice v = (Voice) iterator.next();
                    String n = v.getName();
                    Locale l = v.getLocale();
                    boolean netReq = v.isNetworkConnectionRequired();
                    Set feat = v.getFeatures();
                    Log.i("BriletecSpeech", "voice=" + n + " locale=" + l + " network=" + netReq + " features=" + feat);
                }
            } catch (java.lang.Exception e) {
                Log.e("BriletecSpeech", "voices query failed", e);
            }

            if (isKorean) {
                engine.setLanguage(TTS_LOCALE);
            }
            engine.setOnUtteranceProgressListener(new UtteranceListener(this));

            // The pending request is cleared before speak runs. If ttsReady is false, speak stores
            // it again rather than dropping it.
            SpeechRequest sr = pendingSpeech;
            if (sr != null) {
                String text = sr.text;
                float rate = sr.rate;
                String lang = sr.language;
                pendingSpeech = null;
                speak(text, rate, lang);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only 9001 (camera, read from cameraFile) and 9002 (gallery, read from the returned Uri)
        // are handled; any other code stops after the base class call.
        if (requestCode != 9001 && requestCode != 9002) {
            return;
        }
        // A cancelled pick is reported as success with no bytes, not as "decode_failed". The
        // camera's temporary file is dropped here too, as after a read.
        if (resultCode != RESULT_OK) {
            dropCameraFile();
            deliverResult(true, null, null);
            return;
        }

        byte[] jpegBytes = null;
        try {
            if (requestCode == 9001) {
                // ============ 拍照：读 EXTRA_OUTPUT 留下的文件 ============
                File photoFile = cameraFile;
                String absPath = (photoFile != null) ? photoFile.getAbsolutePath() : null;
                Boolean exists = (photoFile != null) ? photoFile.exists() : null;
                Long size = (photoFile != null) ? photoFile.length() : null;
                Log.i("BriletecSpeech",
                        "onActivityResult(CAMERA): path=" + absPath +
                                " exists=" + exists + " len=" + size);

                // A zero-length file counts as not written, so an empty capture ends as
                // decode_failed.
                if (photoFile == null || !photoFile.exists() || photoFile.length() == 0L) {
                    // 部分 OEM 相机忽略 EXTRA_OUTPUT，此时 jpegBytes 保持 null
                    Log.w("BriletecSpeech", "相机没写文件（部分 OEM 会忽略 EXTRA_OUTPUT）");
                } else {
                    jpegBytes = ImageUtils.readJpeg(new FileSource(photoFile));
                    String logMsg = "解码结果：" + ((jpegBytes != null) ? jpegBytes.length : 0) + " 字节";
                    Log.i("BriletecSpeech", logMsg);
                }
            } else {
                // ============ 相册：走 ContentResolver ============
                Uri uri = (data != null) ? data.getData() : null;
                Log.i("BriletecSpeech", "onActivityResult(GALLERY): uri=" + uri);
                if (uri != null) {
                    jpegBytes = ImageUtils.readJpeg(new UriSource(this, uri));
                    /**
                     * 兜底：常规解码失败时改用 loadThumbnail 走框架解码通道，
                     * 仍拿不到 → jpegBytes 保持 null，且 log 会标明原因。
                     */
                    if (jpegBytes == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            // Asks for a thumbnail bounded to 2200 by 2200. A longest edge under
                            // 1200, for example 1024x768 giving an edge of 1024, only logs a
                            // warning, and the thumbnail is still encoded.
                            Bitmap t = ThumbnailLoader.loadThumbnail(getContentResolver(), uri, new Size(2200, 2200));
                            int edge = Math.max(t.getWidth(), t.getHeight());
                            Log.i("BriletecSpeech",
                                    "loadThumbnail fallback: " + t.getWidth() + "x" + t.getHeight());
                            if (edge < 1200) {
                                Log.w("BriletecSpeech",
                                        "thumbnail too small (edge=" + edge + ") — recognition may fail");
                            }
                            jpegBytes = ImageUtils.toJpeg(t);
                        } catch (java.lang.Exception e) {
                            Log.w("BriletecSpeech", "loadThumbnail failed: " + e.getMessage());
                        }
                    }
                    String logMsg = "相册解码结果：" + ((jpegBytes != null) ? jpegBytes.length : 0) + " 字节";
                    Log.i("BriletecSpeech", logMsg);
                }
            }
        } catch (java.lang.Exception e) {
            Log.e("BriletecSpeech", "解码图片失败", e);
            jpegBytes = null;
        } finally {
            // Runs on every path, including successful reads and gallery picks, so no capture file
            // outlives the result.
            dropCameraFile();
        }

        // Every no-image path reaches here, including a camera that wrote nothing and a gallery
        // result without a Uri, and each reports decode_failed.
        if (jpegBytes == null) {
            deliverResult(false, null, "decode_failed");
        } else {
            deliverResult(true, jpegBytes, null);
        }
    }

    /**
     * Deletes and forgets the temporary capture file. The delete result is ignored, and with no
     * file the call is a no-op.
     */
    private void dropCameraFile() {
        // 相机临时文件读完即弃（不论相机成功与否）
        File f = this.cameraFile;
        if (f != null) {
            f.delete();
        }
        this.cameraFile = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The StrictMode disk, network and leaked-closeable checks only log, and only in
        // debuggable builds. They are installed before super.onCreate, so the base class setup is
        // checked too.
        boolean isDebug = (this.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (isDebug) {
            StrictMode.ThreadPolicy threadPolicy =
                    new StrictMode.ThreadPolicy.Builder()
                            .detectDiskReads()
                            .detectDiskWrites()
                            .detectNetwork()
                            .penaltyLog()
                            .build();
            StrictMode.VmPolicy vmPolicy =
                    new StrictMode.VmPolicy.Builder()
                            .detectLeakedClosableObjects()
                            .penaltyLog()
                            .build();
            StrictMode.setThreadPolicy(threadPolicy);
            StrictMode.setVmPolicy(vmPolicy);
            Log.i("BriletecSpeech", "StrictMode 已开启（debug only，penaltyLog）");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        Session s = activeSession;
        if (s != null) {
            // The global is cleared only if it still points at this activity's session, so a
            // session set by another instance is left in place.
            if (AppGlobals.currentSession == s) {
                AppGlobals.currentSession = null;
            }
        }
        activeSession = null;
        // stop halts any utterance in progress before shutdown. Nulling the field makes later
        // speak calls store the request instead of using the shut-down engine.
        TextToSpeech tts = this.tts;
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        this.tts = null;
        stopPlayback();
        releaseResources();
        super.onDestroy();
    }

    /**
     * Release errors are ignored, and the maps and sets are still cleared so they never describe a
     * pool that is gone. The next getSoundPool call builds a fresh pool.
     */
    public final void releaseResources() {
        try {
            SoundPool sp = soundPool;
            if (sp != null) {
                sp.release();
            }
        } catch (java.lang.Exception e) {
        }

        soundPool = null;
        soundIds.clear();
        loadedMap.clear();
        loadedSet.clear();
        pendingSet.clear();
    }

    /**
     * Each call resets ttsState to "idle", clears ttsError, flushes anything queued, and uses a
     * fresh random utterance id. The rate passes through ImageUtils.atLeast with 0.1, and the
     * language tag, such as "ko-KR", is applied on every call.
     */
    public final void speak(String text, float rate, String language) {
        TextToSpeech engine = tts;
        if (engine != null && ttsReady) {
            ttsState = "idle";
            ttsError = null;

            engine.setSpeechRate(ImageUtils.atLeast(rate, 0.1f));

            Locale locale = Locale.forLanguageTag(language);
            engine.setLanguage(locale);

            String utteranceId = UUID.randomUUID().toString();
            engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        } else {
            // 引擎未就绪时暂存，初始化完成后再朗读
            pendingSpeech = new SpeechRequest(text, rate, language);
        }
    }

    /**
     * The fields are reset before touching the player, so state is already cleared even if stop
     * throws. Errors from isPlaying or stop are ignored, and a non-null player is then released.
     */
    public final void stopPlayback() {
        MediaPlayer existing = mediaPlayer;
        mediaPlayer = null;
        playing = false;
        pendingPosition = null;
        pendingSpeed = null;
        if (existing == null) return;
        try {
            if (existing.isPlaying()) {
                existing.stop();
            }
        } catch (java.lang.Exception e) {
        }
        releasePlayer(existing);
    }
}
