/*
 * Copies a short array once into a new element-array buffer and keeps only its id for later
 * binding. The binding is set back to zero afterwards.
 */
package app.render;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Short index data in a GL buffer object. Needs the GL context current on the calling thread.
 */
public final class IndexBuffer {
    private final int bufferId;

    public IndexBuffer(short[] indexData) {
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        bufferId = buffers[0];
        // Uses two bytes per short in native order, so 6 indices take 12 bytes.
        ShortBuffer data = ByteBuffer.allocateDirect(indexData.length * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer().put(indexData);
        // put left the position at the end; rewinding makes glBufferData read from the first
        // index.
        data.position(0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferId);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexData.length * 2, data, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    public int getBufferId() {
        return bufferId;
    }
}
