package com.LorraTec;

import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.util.concurrent.SynchronousQueue;

/**
 * The phone's microphone, fed by hand: each block put here is one read of it, and with none the
 * read waits, so a put returns only once the echo loop has finished with the block before.
 */
public class Microphone extends SynchronousQueue<byte[]> implements ShadowAudioRecord.AudioRecordSource {
    public Microphone() {
        ShadowAudioRecord.setSource(this);
    }

    @Override
    public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
        try {
            byte[] block = take();
            buffer.put(block);
            return block.length;
        } catch (InterruptedException e) {
            return 0;
        }
    }
}
