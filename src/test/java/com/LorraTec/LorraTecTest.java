/*
 * Tests LorraTec's echo against Robolectric's audio classes. Microphone serves each read by hand.
 * An audio data listener copies every buffer written to an AudioTrack into speaker, and
 * SpeakerShadow records the gains and rate passed to the track. Each test gets a fresh resumed
 * screen from setUp and pauses it in tearDown. speak() blocks until a read takes its block, so a
 * trailing empty speak() marks that the block before it has been read and handled.
 */
package com.LorraTec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import com.google.appinventor.components.runtime.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LorraTecTest.SpeakerShadow.class)
public class LorraTecTest {
    /** Robolectric's AudioTrack keeps no volume or playback rate: this one records them. */
    @Implements(AudioTrack.class)
    public static class SpeakerShadow extends ShadowAudioTrack {
        /**
         * Static, because the test reads the values through the class rather than through the
         * shadow instance Robolectric makes for the track.
         */
        static float left;
        static float right;
        static int rate;

        @Implementation
        protected void native_setVolume(float leftGain, float rightGain) {
            left = leftGain;
            right = rightGain;
        }

        @Implementation
        protected int native_set_playback_rate(int sampleRateInHz) {
            rate = sampleRateInHz;
            return AudioTrack.SUCCESS;
        }
    }

    private Microphone microphone;
    private final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
    private ActivityController<Form> screen;
    private LorraTec lorraTec;

    @Before
    public void setUp() {
        // -1 and 0 are not the values these tests expect a call to set, so an unchanged value
        // shows that no native call reached the track.
        SpeakerShadow.left = SpeakerShadow.right = -1;
        SpeakerShadow.rate = 0;
        microphone = new Microphone();
        // Appends each written buffer in write order, so toByteArray() gives the echoed stream as
        // one array.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> speaker.write(data, 0, data.length));
        // setup() takes the screen through create and resume, so Form's resume listeners have
        // already run before LorraTec is built.
        screen = Robolectric.buildActivity(Form.class).setup();
        lorraTec = new LorraTec(screen.get());
    }

    /** Ends the echo loop, so that it reads no later test's microphone. */
    @After
    public void tearDown() {
        screen.pause();
    }

    /** Returns once the block before this one has gone through the echo loop; speak() waits only. */
    private void speak(int... values) throws InterruptedException {
        byte[] block = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            block[i] = (byte) values[i];
        }
        // tryTransfer gives up after 5 seconds and returns false when no read takes the block, so
        // a stalled loop fails the test instead of hanging it.
        assertTrue(microphone.tryTransfer(block, 5, TimeUnit.SECONDS));
    }

    private void waitForRead() throws InterruptedException {
        // hasWaitingConsumer is true once some read is blocked in Microphone's take(); it is
        // polled every 10 ms.
        while (!microphone.hasWaitingConsumer()) {
            Thread.sleep(10);
        }
    }

    @Test
    public void echoCopiesEachBlockReadToTheSpeaker() throws InterruptedException {
        lorraTec.SetStateEcho(true);
        lorraTec.Start();
        speak(1, 2, 3, 4);
        speak(5, 6, 7, 8);
        // The empty block is taken only after 5 to 8 has gone through the echo, so the array below
        // can already hold all eight bytes.
        speak();
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, speaker.toByteArray());
    }

    @Test
    public void echoIsOffAtFirst() throws InterruptedException {
        lorraTec.Start();
        speak(1, 2, 3, 4);
        // Once the empty block is taken, 1 to 4 has been read; an empty speaker shows that nothing
        // was written.
        speak();
        assertEquals(0, speaker.size());
    }

    @Test
    public void aSecondStartOrAPauseLetsGoOfTheMicAndResumeTakesItAgain() throws InterruptedException {
        lorraTec.SetStateEcho(true);
        lorraTec.Start();
        speak(1, 2);
        // Ensures the first loop is blocked in a read before the second Start.
        waitForRead();
        lorraTec.Start();
        // The first loop's read waits ahead of the second's: it takes this block and stops.
        speak(3, 4);
        waitForRead();
        // Gives a loop that is still running time to come back for another read before the waiting
        // reads are counted; exactly one means one loop is left.
        Thread.sleep(200);
        assertEquals(1, microphone.getWaitingConsumerCount());

        screen.pause();
        // The read that was waiting when the screen paused.
        speak(5, 6);
        // No read takes this block within a second, so after the pause no loop is reading the
        // microphone.
        assertFalse(microphone.tryTransfer(new byte[] {7}, 1, TimeUnit.SECONDS));

        // Drops the bytes echoed before the pause, so only what follows the resume is compared.
        speaker.reset();
        screen.resume();
        speak(8, 9);
        speak();
        assertArrayEquals(new byte[] {8, 9}, speaker.toByteArray());
    }

    @Test
    public void volumeAndRateReachTheSpeakerAfterStartOnly() {
        lorraTec.SetVolume(50);
        lorraTec.SetPlaybackRate(16000);
        // -1 still in place shows that SetVolume before Start sent nothing to a track.
        assertEquals(-1, SpeakerShadow.left, 0);
        assertEquals(0, SpeakerShadow.rate);

        lorraTec.Start();
        lorraTec.SetVolume(50);
        // 50 is expected as half the track's maximum; with AudioTrack.getMaxVolume() at 1.0 that
        // is a gain of 0.5 on both channels.
        assertEquals(AudioTrack.getMaxVolume() / 2, SpeakerShadow.left, 0);
        assertEquals(AudioTrack.getMaxVolume() / 2, SpeakerShadow.right, 0);
        lorraTec.SetPlaybackRate(16000.7f);
        // 16000.7 is expected as 16000, so the fraction is dropped, not rounded up to 16001.
        assertEquals(16000, SpeakerShadow.rate);
    }
}
