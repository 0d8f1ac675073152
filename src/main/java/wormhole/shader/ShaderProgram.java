/*
 * Builds a GL program from two raw shader resources and keeps its handle, so subclasses can look
 * up locations and make it current. useProgram issues a GL call, so it needs a current GLES
 * context on the calling thread.
 */
package wormhole.shader;

import android.content.Context;
import android.opengl.GLES20;

import app.render2.ResourceReader;
import app.render2.ShaderCompiler;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class ShaderProgram {
    private int program;

    static {
        new Companion(null);
    }

    public ShaderProgram(Context context, int vertexShader, int fragmentShader) {
        ShaderCompiler shaderCompiler = ShaderCompiler.INSTANCE;
        ResourceReader resourceReader = ResourceReader.INSTANCE;
        // The vertex and fragment resource ids are read separately and passed to the compiler in
        // that order. The handle it returns becomes program.
        this.program = shaderCompiler.createProgram(resourceReader.readRawResource(context, vertexShader), resourceReader.readRawResource(context, fragmentShader));
    }

    public final int getProgram() {
        return this.program;
    }

    public final void useProgram() {
        GLES20.glUseProgram(this.program);
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
