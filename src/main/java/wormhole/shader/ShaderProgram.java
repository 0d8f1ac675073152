package wormhole.shader;

import android.content.Context;
import android.opengl.GLES20;

import app.render2.ResourceReader;
import app.render2.ShaderCompiler;

import z1.g_2;

public class ShaderProgram {
    private int program;

    static {
        new Companion(null);
    }

    /**
     * Both resource ids are read as shader source text, vertex first, then built into one program
     * whose id useProgram binds.
     */
    public ShaderProgram(Context context, int vertexShader, int fragmentShader) {
        ShaderCompiler shaderCompiler = ShaderCompiler.INSTANCE;
        ResourceReader resourceReader = ResourceReader.INSTANCE;
        this.program = shaderCompiler.buildProgram(resourceReader.readTextFromResource(context, vertexShader), resourceReader.readTextFromResource(context, fragmentShader));
    }

    public final int getProgram() {
        return this.program;
    }

    public final void useProgram() {
        // glUseProgram needs the owning GL context to be current on the calling thread.
        GLES20.glUseProgram(this.program);
    }

    public static final class Companion {

        public Companion(g_2 marker) {
            this();
        }

        private Companion() {
        }
    }
}
