/*
 * Copies a float array once into a new array buffer, then attaches it to shader attributes on
 * request. GL records the bound buffer inside glVertexAttribPointer, so the buffer only needs to
 * be bound while the pointer is set.
 */
package app.render;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Float vertex data in a GL buffer object. Needs the GL context current on the calling thread.
 */
public final class VertexBuffer {
    private final int bufferId;

    public VertexBuffer(float[] vertexData) {
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        bufferId = buffers[0];
        // Uses four bytes per float in native order, so 100 floats take 400 bytes.
        FloatBuffer data = ByteBuffer.allocateDirect(vertexData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertexData);
        // put advanced the position to the end, so it is rewound before the upload reads it.
        data.position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexData.length * 4, data, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    // Points the attribute at componentCount floats, dataOffset bytes into each stride-byte vertex.
    public void setVertexAttribPointer(int dataOffset, int attributeLocation, int componentCount, int stride) {
        // While this buffer is bound, dataOffset is a byte offset into it rather than a client
        // pointer. For example, with 3 position floats then 2 texture floats, stride is 20 and the
        // texture offset is 12.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glVertexAttribPointer(attributeLocation, componentCount, GLES20.GL_FLOAT, false, stride, dataOffset);
        GLES20.glEnableVertexAttribArray(attributeLocation);
        // The attribute keeps pointing at this buffer after the binding is cleared.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }
}
