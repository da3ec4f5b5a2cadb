package com.LorraTec;

import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedTransferQueue;

/**
 * The phone's microphone, fed by hand: each block transferred here is one read of it, and with none
 * the read waits, so a transfer returns only once the echo loop has finished with the block before.
 * Reads that wait are served in turn.
 */
public class Microphone extends LinkedTransferQueue<byte[]> implements ShadowAudioRecord.AudioRecordSource {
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
