/*
 * Serves platform-channel method calls for one of six feature groups, chosen by type at
 * construction: 0 text-to-speech, 1 audio playback, 2 sound effects, 3 opening https links, 4
 * WeChat login, and any other value photo picking. Each branch reads the method name from
 * call.value and named arguments from call.argument, then acts through the shared MainActivity.
 * Most calls answer result once with success, error or notImplemented; the photo pick instead
 * stores result on the activity. The player, TTS engine, sound tables and pending seek and speed
 * values all live on the activity, so different groups and later callbacks see the same state.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.briletec.app.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class PluginCallHandler implements CallHandler {

    // Selects which channel this handler serves
    public final int type;
    /**
     * Activity that owns the TTS engine, media player, sound pool and pending-call state that
     * every branch reads and writes.
     */
    public final MainActivity activity;

    public PluginCallHandler(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    /**
     * Every branch returns right after its reply, so no group falls through into the next.
     */
    @Override // unnamed.CallHandler
    public final void onMethodCall(ChannelHolder call, CallResult result) {
        MainActivity mainActivity = this.activity;
        switch (type) {
            case 0: {
                // Text-to-speech
                String method = (String) call.value;
                switch (method) {
                    case "speak": {
                        // Missing arguments fall back to defaults: empty text, rate 1.0 and
                        // language tag ko-KR.
                        String text = (String) call.argument("text");
                        if (text == null) {
                            text = "";
                        }
                        Double rate = (Double) call.argument("rate");
                        float speechRate = (float) (rate != null ? rate.doubleValue() : 1.0d);
                        String lang = (String) call.argument("lang");
                        String language = lang != null ? lang : "ko-KR";
                        // Blank text is answered with success without reaching the engine, so the
                        // caller cannot tell it apart from a spoken request.
                        if (StringHelpers.isBlank(text)) {
                            result.success(null);
                            return;
                        } else {
                            mainActivity.speak(text, speechRate, language);
                            result.success(null);
                            return;
                        }
                    }
                    case "synthesizeToFile": {
                        String text = (String) call.argument("text");
                        if (text == null) {
                            text = "";
                        }
                        Double rate = (Double) call.argument("rate");
                        float speechRate = (float) (rate != null ? rate.doubleValue() : 1.0d);
                        String lang = (String) call.argument("lang");
                        String language = lang != null ? lang : "ko-KR";
                        // The name picks the output file tts_ab/<name>.wav under the app's
                        // external files directory, defaulting to tts.wav, so reusing a name
                        // targets the same path.
                        String name = (String) call.argument("name");
                        if (name == null) {
                            name = "tts";
                        }
                        TextToSpeech textToSpeech = mainActivity.tts;
                        // All three conditions must hold; otherwise control falls through to the
                        // NOT_READY error below and nothing is queued.
                        if (textToSpeech != null && mainActivity.ttsReady && !StringHelpers.isBlank(text)) {
                            // Rate and language stay set on the shared engine after this call
                            // returns.
                            textToSpeech.setSpeechRate(ImageUtils.atLeast(speechRate, 0.1f));
                            textToSpeech.setLanguage(Locale.forLanguageTag(language));
                            File dir = new File(mainActivity.getExternalFilesDir(null), "tts_ab");
                            dir.mkdirs();
                            File outFile = new File(dir, name + ".wav");
                            // Each request gets a fresh random utterance ID. SUCCESS only means
                            // the request was queued, so the returned path can name a file that is
                            // still being written.
                            int synthResult = textToSpeech.synthesizeToFile(text, null, outFile, UUID.randomUUID().toString());
                            if (synthResult != TextToSpeech.SUCCESS) {
                                // Any other code is reported as SYNTH_FAIL, with the number in the
                                // message, for example code=-1.
                                result.error("SYNTH_FAIL", "code=".concat(String.valueOf(synthResult)), null);
                                return;
                            } else {
                                result.success(outFile.getAbsolutePath());
                                return;
                            }
                        }
                        result.error("NOT_READY", "tts 未就绪或文本为空", null);
                        return;
                    }
                    // Succeeds even when no engine exists.
                    case "stop": {
                        TextToSpeech textToSpeech = mainActivity.tts;
                        if (textToSpeech != null) {
                            textToSpeech.stop();
                        }
                        result.success(null);
                        return;
                    }
                    case "available":
                        // Reports the same readiness flag that synthesizeToFile checks.
                        result.success(Boolean.valueOf(mainActivity.ttsReady));
                        return;
                    case "lastResult":
                        result.success(Params.mapOf(new NamedValue("state", mainActivity.ttsState), new NamedValue("error", mainActivity.ttsError)));
                        return;
                    default:
                        result.notImplemented();
                        return;
                }
            }
            case 1: {
                // Audio playback
                String method = (String) call.value;
                // Switches on the name's hash, then confirms with equals, so a name whose hash
                // matches but whose text differs breaks out to notImplemented below.
                switch (method.hashCode()) {
                    case -1073342556:
                        if (method.equals("isPlaying")) {
                            MediaPlayer mediaPlayer = mainActivity.mediaPlayer;
                            // No player counts as not playing.
                            result.success(Boolean.valueOf(mediaPlayer != null ? mediaPlayer.isPlaying() : false));
                            return;
                        }
                        break;
                    case -1001078227:
                        if (method.equals("progress")) {
                            MediaPlayer mediaPlayer = mainActivity.mediaPlayer;
                            if (mediaPlayer != null) {
                                try {
                                    // Position and duration come straight from the player in
                                    // milliseconds. If either call throws, the reply is zeros, the
                                    // same as when no player exists.
                                    result.success(Params.mapOf(new NamedValue("position", Integer.valueOf(mediaPlayer.getCurrentPosition())), new NamedValue("duration", Integer.valueOf(mediaPlayer.getDuration()))));
                                    return;
                                } catch (Exception e) {
                                    result.success(Params.mapOf(new NamedValue("position", 0), new NamedValue("duration", 0)));
                                    return;
                                }
                            } else {
                                result.success(Params.mapOf(new NamedValue("position", 0), new NamedValue("duration", 0)));
                                return;
                            }
                        }
                        break;
                    case -934426579:
                        if (method.equals("resume")) {
                            try {
                                MediaPlayer mediaPlayer = mainActivity.mediaPlayer;
                                if (mediaPlayer != null) {
                                    // With no player the call still reports true; only a thrown
                                    // exception reports false.
                                    mediaPlayer.start();
                                }
                                result.success(Boolean.TRUE);
                                return;
                            } catch (Exception e) {
                                result.success(Boolean.FALSE);
                                return;
                            }
                        }
                        break;
                    case 3443508:
                        if (method.equals("play")) {
                            String asset = (String) call.argument("asset");
                            if (asset == null) {
                                asset = "";
                            }
                            boolean started = true;
                            // A blank or missing asset reports false and leaves any current
                            // playback untouched.
                            if (StringHelpers.isBlank(asset)) {
                                started = false;
                            } else {
                                try {
                                    // Current playback is stopped, and playing and pendingPosition
                                    // are reset, so an old seek target does not carry over to the
                                    // new source; pendingSpeed is left as it is.
                                    mainActivity.stopPlayback();
                                    mainActivity.playing = false;
                                    mainActivity.pendingPosition = null;
                                    // A leading slash means a filesystem path; anything else is
                                    // resolved as a bundled asset.
                                    if (asset.startsWith("/")) {
                                        // Absolute path: play the file directly
                                        MediaPlayer filePlayer = new MediaPlayer();
                                        // The player is stored on the activity before preparation,
                                        // so stop, seek and pause calls made while it prepares act
                                        // on it.
                                        mainActivity.mediaPlayer = filePlayer;
                                        filePlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
                                        filePlayer.setDataSource(asset);
                                        filePlayer.setOnPreparedListener(new PlayerPreparedListener(mainActivity, filePlayer, 0));
                                        filePlayer.setOnCompletionListener(new PlayerCompletionListener(mainActivity, filePlayer, 0));
                                        filePlayer.setOnErrorListener(new PlayerErrorListener(mainActivity, filePlayer, 0));
                                        // Preparation is asynchronous, so true goes back before
                                        // the player is ready. The listeners are created with 0
                                        // here and 1 in the asset branch.
                                        filePlayer.prepareAsync();
                                    } else {
                                        // Maps the asset name to its packaged path through the
                                        // loader held by ChannelHolder.instance().
                                        String key = ((AssetLoader) ChannelHolder.instance().value).lookupKeyForAsset(asset);
                                        AssetFileDescriptor descriptor = mainActivity.getAssets().openFd(key);
                                        MediaPlayer assetPlayer = new MediaPlayer();
                                        mainActivity.mediaPlayer = assetPlayer;
                                        assetPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
                                        try {
                                            // Offset and length are passed because an asset
                                            // descriptor can cover just a slice of a larger file.
                                            assetPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                                        } catch (Throwable t) {
                                            // Close the descriptor before rethrowing
                                            ImageUtils.closeFinally(descriptor, t);
                                            throw t;
                                        }
                                        // Closing the descriptor once setDataSource has returned
                                        // is allowed; the player keeps its own reference to the
                                        // data.
                                        descriptor.close();
                                        assetPlayer.setOnPreparedListener(new PlayerPreparedListener(mainActivity, assetPlayer, 1));
                                        assetPlayer.setOnCompletionListener(new PlayerCompletionListener(mainActivity, assetPlayer, 1));
                                        assetPlayer.setOnErrorListener(new PlayerErrorListener(mainActivity, assetPlayer, 1));
                                        assetPlayer.prepareAsync();
                                    }
                                } catch (Exception e) {
                                    // Any failure, including the rethrow above, tears down the
                                    // half-built player and reports false.
                                    mainActivity.stopPlayback();
                                    started = false;
                                }
                            }
                            // true here only means preparation was started.
                            result.success(Boolean.valueOf(started));
                            return;
                        }
                        break;
                    case 3526264:
                        if (method.equals("seek")) {
                            Integer ms = (Integer) call.argument("ms");
                            // A missing ms means a seek to 0, the start.
                            int position = ms != null ? ms.intValue() : 0;
                            MediaPlayer mediaPlayer = mainActivity.mediaPlayer;
                            if (mediaPlayer != null) {
                                // A seek is applied at once only while playing. Otherwise, or if
                                // seekTo throws, the position is kept in pendingPosition, and true
                                // is still reported.
                                if (mainActivity.playing) {
                                    try {
                                        mediaPlayer.seekTo(position);
                                        result.success(Boolean.TRUE);
                                        return;
                                    } catch (Exception e) {
                                        mainActivity.pendingPosition = Integer.valueOf(position);
                                        result.success(Boolean.TRUE);
                                        return;
                                    }
                                }
                                mainActivity.pendingPosition = Integer.valueOf(position);
                                result.success(Boolean.TRUE);
                                return;
                            }
                            // Only a missing player makes seek report false.
                            result.success(Boolean.FALSE);
                            return;
                        }
                        break;
                    case 3540994:
                        if (method.equals("stop")) {
                            mainActivity.stopPlayback();
                            result.success(null);
                            return;
                        }
                        break;
                    case 106440182:
                        if (method.equals("pause")) {
                            try {
                                MediaPlayer mediaPlayer = mainActivity.mediaPlayer;
                                // Pause acts only on a playing player, so pausing one that is
                                // already paused is a no-op that reports true.
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                                result.success(Boolean.TRUE);
                                return;
                            } catch (Exception e) {
                                result.success(Boolean.FALSE);
                                return;
                            }
                        }
                        break;
                    case 109641799:
                        if (method.equals("speed")) {
                            Double d = (Double) call.argument("rate");
                            float speed = d != null ? (float) d.doubleValue() : 1.0f;
                            MediaPlayer mediaPlayer = mainActivity.mediaPlayer;
                            // While playing, the speed is applied now and applyPlaybackSpeed's
                            // result is returned. Otherwise the speed is stored in pendingSpeed
                            // and true is reported without checking the value.
                            if (mediaPlayer != null && mainActivity.playing) {
                                result.success(mainActivity.applyPlaybackSpeed(mediaPlayer, speed));
                                return;
                            }
                            mainActivity.pendingSpeed = speed;
                            result.success(Boolean.TRUE);
                            return;
                        }
                        break;
                }
                // Reached for names with no case, and for hash matches whose equals check failed.
                result.notImplemented();
                return;
            }
            case 2: {
                // Sound effects
                String method = (String) call.value;
                switch (method) {
                    case "sfxPlay": {
                        String asset = (String) call.argument("asset");
                        if (asset == null) {
                            asset = "";
                        }
                        boolean played = true;
                        SoundPool soundPool = mainActivity.getSoundPool();
                        // soundIds maps asset names to SoundPool sound IDs. An asset never passed
                        // to sfxLoad reports false.
                        Integer soundId = (Integer) mainActivity.soundIds.get(asset);
                        if (soundId != null) {
                            int id = soundId.intValue();
                            if (!mainActivity.loadedSet.contains(soundId)) {
                                // Not loaded yet: queue it to play once loading completes
                                mainActivity.pendingSet.add(asset);
                            } else {
                                try {
                                    // SoundPool.play returns stream ID 0 on failure, so 0 becomes
                                    // false. The call uses full volume on both channels, priority
                                    // 1, no loop and normal rate.
                                    if (soundPool.play(id, 1.0f, 1.0f, 1, 0, 1.0f) == 0) {
                                        played = false;
                                    }
                                } catch (Exception e) {
                                    Log.e("BriletecSpeech", "sfxPlay 失败: ".concat(asset), e);
                                    played = false;
                                }
                            }
                        } else {
                            played = false;
                        }
                        // A sound that was only queued is logged and reported as ok=true even
                        // though it has not played yet.
                        Log.d("BriletecSFX", "play asset=" + asset + " ok=" + played);
                        result.success(Boolean.valueOf(played));
                        return;
                    }
                    case "sfxRelease":
                        mainActivity.releaseResources();
                        result.success(null);
                        return;
                    case "sfxLoad": {
                        List list = (List) call.argument("assets");
                        if (list == null) {
                            // A missing list is treated as empty, which replies 0.
                            list = Lists.EMPTY;
                        }
                        HashMap map = mainActivity.soundIds;
                        SoundPool soundPool = mainActivity.getSoundPool();
                        int count = 0;
                        for (String asset : (List<String>) list) {
                            if (!StringHelpers.isBlank(asset)) {
                                // Assets that are already known are not loaded again but are still
                                // counted.
                                if (!map.containsKey(asset)) {
                                    try {
                                        String key = ((AssetLoader) ChannelHolder.instance().value).lookupKeyForAsset(asset);
                                        AssetFileDescriptor descriptor = mainActivity.getAssets().openFd(key);
                                        int load;
                                        try {
                                            // load hands back the sound ID at once while the sound
                                            // finishes loading in the background, which is why
                                            // sfxPlay checks loadedSet and can queue into
                                            // pendingSet.
                                            load = soundPool.load(descriptor, 1);
                                        } catch (Throwable t) {
                                            // Close the descriptor before rethrowing
                                            ImageUtils.closeFinally(descriptor, t);
                                            throw t;
                                        }
                                        descriptor.close();
                                        // Both directions are recorded: name to ID in soundIds for
                                        // sfxPlay, and ID back to name in loadedMap.
                                        map.put(asset, Integer.valueOf(load));
                                        mainActivity.loadedMap.put(load, asset);
                                    } catch (Exception e) {
                                        Log.e("BriletecSpeech", "sfxLoad 失败: ".concat(asset), e);
                                        // A failed asset is logged and skipped without being
                                        // counted. For example, [a, "", a, b] with b failing
                                        // replies 2: a loads, the blank is skipped, the repeated a
                                        // counts, and b does not.
                                        continue;
                                    }
                                }
                                count++;
                            }
                        }
                        result.success(Integer.valueOf(count));
                        return;
                    }
                    default:
                        result.notImplemented();
                        return;
                }
            }
            case 3: {
                // Opening links in the browser
                if (((String) call.value).equals("open")) {
                    String url = (String) call.argument("url");
                    if (url == null) {
                        url = "";
                    }
                    boolean opened = true;
                    if (!url.startsWith("https://")) {
                        Log.w("BriletecSpeech", "拒绝打开非 https 链接：".concat(StringHelpers.truncate(url, 24)));
                        opened = false;
                    } else {
                        try {
                            // The view intent is started in a new task. A missing handler or any
                            // other exception reports false.
                            mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            Log.i("BriletecSpeech", "已请求浏览器打开：".concat(StringHelpers.truncate(url, 64)));
                        } catch (Exception e) {
                            Log.w("BriletecSpeech", "打开链接失败：" + e.getClass().getSimpleName());
                            opened = false;
                        }
                    }
                    result.success(Boolean.valueOf(opened));
                    return;
                }
                result.notImplemented();
                return;
            }
            case 4: {
                // WeChat login
                String method = (String) call.value;
                if (method.equals("available")) {
                    boolean installed = false;
                    try {
                        // The API object is created, registered and cached in AppGlobals.api on
                        // first use, so available and auth share one instance whichever runs
                        // first.
                        IWXAPI api = AppGlobals.api;
                        if (api == null) {
                            api = WXAPIFactory.createWXAPI(mainActivity.getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
                            api.registerApp("YOUR_WECHAT_APP_ID");
                            AppGlobals.api = api;
                        }
                        if (api.isWXAppInstalled()) {
                            installed = true;
                        }
                    } catch (Throwable t) {
                        Log.w("BriletecWechat", "查询微信安装状态失败：" + t.getClass().getSimpleName());
                    }
                    result.success(Boolean.valueOf(installed));
                    return;
                }
                if (method.equals("auth")) {
                    IWXAPI api = AppGlobals.api;
                    if (api == null) {
                        api = WXAPIFactory.createWXAPI(mainActivity.getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        AppGlobals.api = api;
                    }
                    boolean sent = false;
                    // Without the app installed, the failure is sent through
                    // AppGlobals.deliverAuthResult and the reply is false.
                    if (!api.isWXAppInstalled()) {
                        Log.w("BriletecWechat", "未安装微信");
                        AppGlobals.deliverAuthResult(false, null, "未安装微信，请先安装微信后再绑定");
                    } else {
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        // The state is jw followed by the current time in milliseconds.
                        req.state = "jw" + System.currentTimeMillis();
                        try {
                            sent = api.sendReq(req);
                        } catch (Throwable t) {
                            Log.e("BriletecWechat", "sendReq 抛异常", t);
                            sent = false;
                        }
                        // A false or thrown sendReq is reported through deliverAuthResult with a
                        // message listing likely causes; the reply itself only says whether the
                        // request was sent.
                        if (!sent) {
                            Log.w("BriletecWechat", "sendReq 返回 false（AppID / 应用签名 / 微信登录态 三者之一不匹配）");
                            AppGlobals.deliverAuthResult(false, null, "调起微信失败。常见原因：①AppID 不是开放平台「移动应用」的；②开放平台登记的「应用签名」与本安装包不一致；③微信未登录。");
                        }
                    }
                    result.success(Boolean.valueOf(sent));
                    return;
                }
                result.notImplemented();
                return;
            }
            default: {
                // Picking a photo from the camera or the gallery
                if (((String) call.value).equals("pick")) {
                    // The source defaults to gallery, and any value other than camera also opens
                    // the gallery.
                    String source = (String) call.argument("source");
                    if (source == null) {
                        source = "gallery";
                    }
                    // Only one pick may be outstanding. A second call while pendingCallback is set
                    // gets a busy error, and a call that passes this check has its result stored
                    // there instead of answered now.
                    if (mainActivity.pendingCallback != null) {
                        result.error("busy", "上一张图还在处理中", null);
                        return;
                    }
                    mainActivity.pendingCallback = result;
                    try {
                        if (source.equals("camera")) {
                            // The photo goes to a new cap_<millis>.jpg in the cache directory's
                            // essay_photo folder, and that File is kept in the activity's
                            // cameraFile.
                            File photoDir = new File(mainActivity.getCacheDir(), "essay_photo");
                            photoDir.mkdirs();
                            File photoFile = new File(photoDir, "cap_" + System.currentTimeMillis() + ".jpg");
                            mainActivity.cameraFile = photoFile;
                            // The file is shared as a content URI under the authority
                            // <package>.fileprovider. If the provider does not cover this path,
                            // getUriForFile throws, and the generic catch below reports
                            // open_failed.
                            Uri photoUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", photoFile);
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            // The output extra tells the capture app where to write the full-size
                            // image.
                            intent.putExtra("output", photoUri);
                            // Setting the URI as ClipData lets the write grant reach the camera
                            // app, which needs it to write the photo.
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setClipData(ClipData.newRawUri("essay_photo", photoUri));
                            String absolutePath = photoFile.getAbsolutePath();
                            boolean dirWritable = photoDir.canWrite();
                            StringBuilder sb = new StringBuilder("CAPTURE: ");
                            sb.append(photoUri);
                            sb.append(" -> ");
                            sb.append(absolutePath);
                            sb.append(" (dirWritable=");
                            sb.append(dirWritable);
                            sb.append(")");
                            Log.i("BriletecSpeech", sb.toString());
                            // Request code 9001 marks camera results and 9002 marks gallery
                            // results.
                            mainActivity.startActivityForResult(intent, 9001);
                        } else {
                            // Asks, through a chooser, for any image that can be opened as a
                            // stream.
                            Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");
                            pickIntent.setType("image/*");
                            pickIntent.addCategory("android.intent.category.OPENABLE");
                            mainActivity.startActivityForResult(Intent.createChooser(pickIntent, "选择作文照片"), 9002);
                        }
                        // Nothing is replied here; result stays in pendingCallback.
                        return;
                    } catch (ActivityNotFoundException e) {
                        // If no app can handle the intent, the failure is no_camera or no_gallery;
                        // other launch failures become open_failed. Both go through deliverResult,
                        // because result is already stored.
                        mainActivity.deliverResult(false, null, source.equals("camera") ? "no_camera" : "no_gallery");
                        return;
                    } catch (Exception e) {
                        Log.e("BriletecSpeech", "打开取图界面失败", e);
                        mainActivity.deliverResult(false, null, "open_failed");
                        return;
                    }
                }
                result.notImplemented();
                return;
            }
        }
    }
}
