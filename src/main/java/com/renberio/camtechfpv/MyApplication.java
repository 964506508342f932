/*
 * Sets up the process when it starts. It initialises the native UAV SDK, keeps a static
 * application context and loads five short sounds into a shared SoundPool that playSound uses. The
 * static date formats and logPath hold log naming data, and MainActivity deletes the file at
 * logPath.
 */
package com.renberio.camtechfpv;

import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.example.sdk.UAVSDK;
import com.lcfld.zxfly.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class MyApplication extends Application {

    public static int designWidth = 960;
    public static int designHeight = 540;

    public static String logPath;
    public static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.ENGLISH);
    public static SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    public static String currentLogName = null;

    public static SoundPool soundPool;
    public static HashMap<Integer, Integer> soundIds = new HashMap<>();
    public static Context appContext = null;


    @Override
    public void onCreate() {
        super.onCreate();

        // App_SDK 初始化
        UAVSDK.getInstance().nativeCreate();
        appContext = this;
        initSounds();
    }

    /**
     * At most four sounds play at once. Keys 1 to 5 map to the raw resources below and are the ids
     * playSound expects. SoundPool.load is asynchronous, so a play right after startup may be
     * silent.
     */
    public void initSounds(){
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(4);
        AudioAttributes.Builder attributes = new AudioAttributes.Builder();
        attributes.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        builder.setAudioAttributes(attributes.build());
        soundPool = builder.build();

        soundIds.put(1, soundPool.load(this, R.raw.takephoto,1));
        soundIds.put(2, soundPool.load(this, R.raw.button,1));
        soundIds.put(3, soundPool.load(this, R.raw.btn_middle,1));
        soundIds.put(4, soundPool.load(this, R.raw.recode_start,1));
        soundIds.put(5, soundPool.load(this, R.raw.recode_stop,1));
    }

    /**
     * Plays at full volume on both channels, at normal rate and priority 0. repeat is the loop
     * count: 0 plays once and -1 loops forever. An id outside 1 to 5 makes soundIds.get return
     * null, which throws when unboxed.
     */
    public static int playSound(int id, int repeat) {
        return soundPool.play(soundIds.get(id),1, 1, 0, repeat, 1);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
