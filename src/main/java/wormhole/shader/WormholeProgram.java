/*
 * Specializes the shader program for the wormhole shaders and looks up its two vertex attributes
 * and two uniforms once, by their GLSL names, right after linking. Meshes read the attribute
 * locations through the getters to bind their buffers, and setUniforms supplies the matrix and
 * texture before a draw.
 */
package wormhole.shader;

import android.content.Context;
import android.opengl.GLES20;

import zone.mirage.wormholelivewallpaper.R;

public final class WormholeProgram extends ShaderProgram {
    private int positionLocation;
    private int texCoordLocation;
    private int mvpMatrixLocation;
    private int textureUnitLocation;

    public WormholeProgram(Context context) {
        super(context, R.raw.wormhole_vertex_shader, R.raw.wormhole_fragment_shader);
        // glGetAttribLocation and glGetUniformLocation return -1 for names the linked program
        // lacks or has optimised away.
        this.positionLocation = GLES20.glGetAttribLocation(getProgram(), "a_Position");
        this.texCoordLocation = GLES20.glGetAttribLocation(getProgram(), "a_TextureCoordinates");
        this.mvpMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "u_MVPMatrix");
        this.textureUnitLocation = GLES20.glGetUniformLocation(getProgram(), "u_TextureUnit");
    }

    public final int getPositionLocation() {
        return this.positionLocation;
    }

    public final int getTexCoordLocation() {
        return this.texCoordLocation;
    }

    /**
     * glUniform calls act on the program in use, so useProgram must run first. The matrix is
     * passed untransposed, as GLES 2 requires, and the sampler gets 0 to match the texture unit
     * chosen below.
     */
    public final void setUniforms(float[] mvpMatrix, int textureId) {
        GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, mvpMatrix, 0);
        // Bind the texture to texture unit 0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(this.textureUnitLocation, 0);
    }
}
