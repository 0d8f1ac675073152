/*
 * Builds a torus out of bands of quads, one band per step around the major circle, uploads its
 * vertices and indices into GPU buffers at construction, and draws them with the wormhole shader.
 * bindData must point the program's position and texture attributes into the vertex buffer before
 * draw issues the indexed draw. Both vertices of a pair share one minor angle and sit on two
 * neighbouring major angles, so each band is textured on its own: u runs from 0 to 1 across the
 * band and v runs from 0 to 1 around the tube.
 */
package wormhole.geometry;

import android.opengl.GLES20;

import app.render.IndexBuffer;
import app.render.VertexBuffer;

import wormhole.shader.WormholeProgram;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TorusMesh {
    private final int vertexCount;
    private final int indexCount;
    private final float majorRadius;
    private final int majorSegments;
    private final float minorRadius;
    private final int minorSegments;
    private final VertexBuffer vertexBuffer;
    private final IndexBuffer indexBuffer;

    static {
        new Companion(null);
    }

    public TorusMesh(float majorRadius, float minorRadius, int majorSegments, int minorSegments) {
        this.majorRadius = majorRadius;
        this.minorRadius = minorRadius;
        this.majorSegments = majorSegments;
        this.minorSegments = minorSegments;
        // Each of the majorSegments + 1 rings holds minorSegments + 1 vertex pairs. Example: 32
        // major and 16 minor segments give 33 * 17 * 2 = 1122 vertices and 6732 index slots.
        // Indices are drawn as unsigned shorts, so the vertex count must stay at or below 65536.
        this.vertexCount = (majorSegments + 1) * (minorSegments + 1) * 2;
        this.indexCount = (majorSegments + 1) * (minorSegments + 1) * 2 * 3;
        this.vertexBuffer = new VertexBuffer(createVertices());
        this.indexBuffer = new IndexBuffer(createIndices());
    }

    /**
     * Fills majorSegments bands with six indices per vertex pair. The remaining slots stay 0 and
     * form triangles with three equal indices, which cover no area.
     */
    private final short[] createIndices() {
        short[] indices = new short[this.indexCount];
        int majorSegments = this.majorSegments;
        if (majorSegments > 0) {
            int ring = 0;
            int position = 0;
            int vertex = 0;
            do {
                ring++;
                int minorSegments = this.minorSegments;
                if (minorSegments >= 0) {
                    int segment = 0;
                    while (true) {
                        // Two triangles between this vertex pair and the next one
                        short first = (short) (vertex + 1);
                        short second = (short) (vertex + 2);
                        indices[position++] = first;
                        indices[position++] = (short) vertex;
                        indices[position++] = second;
                        indices[position++] = (short) (vertex + 3);
                        indices[position++] = first;
                        indices[position++] = second;
                        // Pairs are laid out one after another, so after a band's last pair vertex
                        // + 2 and vertex + 3 already point at the next ring's first pair.
                        vertex += 2;
                        if (segment == minorSegments) {
                            break;
                        }
                        segment++;
                    }
                }
            } while (ring < majorSegments);
        }
        return indices;
    }

    private final float[] createVertices() {
        // Five floats per vertex: x, y, z and two texture coordinates
        float[] vertices = new float[this.vertexCount * 5];
        int majorSegments = this.majorSegments;
        if (majorSegments >= 0) {
            int ring = 0;
            int position = 0;
            while (true) {
                int minorSegments = this.minorSegments;
                if (minorSegments >= 0) {
                    int segment = 0;
                    while (true) {
                        float segmentValue = segment;
                        // Segment 0 and segment minorSegments fall at 0 and 2π, so each band
                        // repeats its first position at its end, with v at 0 and at 1 on the seam.
                        float minorAngle = segmentValue * 6.2831855f / this.minorSegments;
                        for (int side = 0; side <= 1; side++) {
                            // Sides 0 and 1 use consecutive major angles, so the two vertices of a
                            // pair lie on the two edges of one band. Ring majorSegments reaches 2π
                            // plus one step.
                            float majorAngle = (ring + side) * 6.2831855f / this.majorSegments;
                            // The tube axis runs along x: x comes from the minor sine, while y and
                            // z trace the major circle at a distance of majorRadius + minorRadius
                            // * cos(minorAngle).
                            vertices[position++] = this.minorRadius * ((float) Math.sin(minorAngle));
                            vertices[position++] = (this.majorRadius + (this.minorRadius * ((float) Math.cos(minorAngle)))) * ((float) Math.cos(majorAngle));
                            vertices[position++] = (this.majorRadius + (this.minorRadius * ((float) Math.cos(minorAngle)))) * ((float) Math.sin(majorAngle));
                            vertices[position++] = side;
                            vertices[position++] = segmentValue / this.minorSegments;
                        }
                        if (segment == minorSegments) {
                            break;
                        }
                        segment++;
                    }
                }
                if (ring == majorSegments) {
                    return vertices;
                }
                ring++;
            }
        }
        return vertices;
    }

    public final void bindData(WormholeProgram wormholeProgram) {
        // 20-byte stride: 3 position floats followed by 2 texture floats
        this.vertexBuffer.setVertexAttribPointer(0, wormholeProgram.getPositionLocation(), 3, 20);
        // Texture coordinates start 12 bytes in, after the three position floats.
        this.vertexBuffer.setVertexAttribPointer(12, wormholeProgram.getTexCoordLocation(), 2, 20);
    }

    public final void draw() {
        // The indices are read as GL_UNSIGNED_SHORT,
        // matching the short index array. Unbinding afterwards keeps this buffer from feeding
        // later indexed draws.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.indexBuffer.getBufferId());
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indexCount, GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
