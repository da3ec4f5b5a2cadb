/*
 * Loops microphone sound to the speaker. Start opens a 32 kHz 16-bit recorder and a streaming
 * track, then starts a background thread that copies each buffer it reads into the track while
 * echo is enabled. SetStateEcho turns the copying on or off without stopping recording. SetVolume
 * and SetPlaybackRate change the shared track and do nothing until the first Start creates it. The
 * screen's pause callback ends the loop, and resume reopens a recorder if Start has run; the
 * volatile fields are shared between the UI thread and the loop threads.
 */
package com.LorraTec;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.OnPauseListener;
import com.google.appinventor.components.runtime.OnResumeListener;

import java.nio.ByteBuffer;

@DesignerComponent(version = LorraTec.VERSION,
        description = "A simple Mic Loop Echo",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "https://media.example/extension-icon.png")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.RECORD_AUDIO")
public class LorraTec extends AndroidNonvisibleComponent implements Component, OnPauseListener, OnResumeListener {
    private static final String LOG_TAG = "LorraTec";
    private ComponentContainer container;
    public static final int VERSION = 1;
    private Context context;
    private Activity activity;
    /**
     * Starts true so that a Start made before any pause runs its loop, and onPause clears it to
     * end every running loop.
     */
    private volatile boolean mIsMicON = true;
    private volatile boolean mIsMicToSpeakerEnabled = false;
    private int bufferSize;
    /**
     * Each loop compares this field to its own recorder, so putting a new recorder here makes
     * older loops exit.
     */
    private volatile AudioRecord mRecorder;
    private AudioTrack mSpeaker;


    public LorraTec(ComponentContainer container) {
        super(container.$form());
        this.container = container;
        context = container.$context();
        Log.d("", "LorraTec");
        activity = (Activity) context;
        form.registerForOnPause(this);
        form.registerForOnResume(this);
    }

    @SimpleFunction(description = "Enables Echo Extension, On Off")
    public void SetStateEcho(boolean state) {
        if(state)
        {
            mIsMicToSpeakerEnabled = true;
        }else{
            mIsMicToSpeakerEnabled = false;
        }
    }

    @SimpleFunction(description = "Sets Output Speaker, Volume")
    public void SetVolume(float value) {
        if (mSpeaker != null) {
            float maxValue = AudioTrack.getMaxVolume();
            // The value is a percent of AudioTrack.getMaxVolume(), so 50 sets half of the maximum
            // on both channels.
            float valueSet = (value * maxValue) / 100.0f;
            mSpeaker.setStereoVolume(valueSet, valueSet);
        }

    }

    @SimpleFunction(description = "Sets Pitch Value")
    public void SetPlaybackRate(float playbackvalue) {
        if (mSpeaker != null) {
            short playbackrate = 32000;
            // Multiplying and dividing by 32000 cancel out, so the rate is playbackvalue cut to an
            // int in Hz; 16000 plays at half the 32 kHz rate and lowers the pitch.
            float userPlayBackRate = (playbackvalue * playbackrate) / 32000.0f;
            mSpeaker.setPlaybackRate((int) userPlayBackRate);
        }

    }
    @SimpleFunction(description = "Starts Echo")
        public void Start ()
        {
            startEcho();
        }

    private void startEcho() {
        bufferSize = AudioRecord.getMinBufferSize(32000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 32000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // One track serves every Start and resume, so it keeps its volume and playback rate.
        if (mSpeaker == null) {
            mSpeaker = new AudioTrack(AudioManager.STREAM_MUSIC, 32000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        }
        mSpeaker.play();
        mRecorder.startRecording();
        // Copies microphone input to the speaker until the screen pauses or Start opens a new
        // recorder, then releases its own recorder
        final AudioRecord recorder = mRecorder;
        Runnable recordLoop = new Runnable() {
            @Override
            public void run() {
                int bytesRead;
                ByteBuffer bytes = ByteBuffer.allocateDirect(bufferSize);
                byte data[] = new byte[bufferSize];
                // Ends when the screen pauses or when a later Start or resume replaces mRecorder.
                while (mIsMicON && mRecorder == recorder) {
                    bytesRead = recorder.read(bytes, bufferSize);
                    // The direct buffer is copied into the array that AudioTrack.write takes, then
                    // rewound so the next read fills it from the start.
                    bytes.get(data);
                    bytes.rewind();
                    if (mIsMicToSpeakerEnabled) {
                        // Only bytesRead bytes go out, so any stale tail of the array is never
                        // played.
                        mSpeaker.write(data, 0, bytesRead);
                    }
                }
                // Release happens on the loop's own thread after its last read, so no read runs on
                // a released recorder.
                recorder.release();
            }
        };
        new Thread(recordLoop).start();
    }

    @Override
    public void onPause() {
        // Only the loops stop here; the track keeps playing and stays for reuse after resume.
        mIsMicON = false;
    }

    @Override
    public void onResume() {
        mIsMicON = true;
        // A null recorder means Start never ran, so resuming does not begin an echo by itself.
        if (mRecorder != null) {
            startEcho();
        }
    }
}
