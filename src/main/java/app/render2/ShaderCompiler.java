/*
 * Builds a GLES 2.0 program from vertex and fragment shader source: createProgram compiles each
 * stage, then links the two and returns the program handle, with 0 standing for failure at any
 * stage. Every call goes straight to GLES20, so it must run on a thread with a current GL context.
 */
package app.render2;

import android.opengl.GLES20;

import kotlin.jvm.internal.Intrinsics;

public final class ShaderCompiler {
  public static final ShaderCompiler INSTANCE = new ShaderCompiler();

  private ShaderCompiler() {
  }

  private final int compileFragmentShader(String str) {
    return compileShader(GLES20.GL_FRAGMENT_SHADER, str);
  }

  /**
   * Returns the new shader handle, or 0 when the shader object can't be created or its source
   * fails to compile.
   */
  private final int compileShader(int i, String str) {
    int iGlCreateShader = GLES20.glCreateShader(i);
    if (iGlCreateShader == 0) {
      return 0;
    }
    GLES20.glShaderSource(iGlCreateShader, str);
    GLES20.glCompileShader(iGlCreateShader);
    int[] iArr = new int[1];
    GLES20.glGetShaderiv(iGlCreateShader, GLES20.GL_COMPILE_STATUS, iArr, 0);
    // A failed compile leaves a dead shader object, so it is deleted before reporting 0.
    if (iArr[0] == 0) {
      GLES20.glDeleteShader(iGlCreateShader);
      return 0;
    }
    return iGlCreateShader;
  }

  private final int compileVertexShader(String str) {
    return compileShader(GLES20.GL_VERTEX_SHADER, str);
  }

  /**
   * Returns the program handle, or 0 if creation or linking fails; a program that fails to link is
   * deleted. Once linked, with or without success, the program no longer needs its shaders, so
   * they are detached and deleted.
   */
  private final int linkProgram(int i, int i2) {
    int iGlCreateProgram = GLES20.glCreateProgram();
    if (iGlCreateProgram == 0) {
      return 0;
    }
    GLES20.glAttachShader(iGlCreateProgram, i);
    GLES20.glAttachShader(iGlCreateProgram, i2);
    GLES20.glLinkProgram(iGlCreateProgram);
    GLES20.glDetachShader(iGlCreateProgram, i);
    GLES20.glDetachShader(iGlCreateProgram, i2);
    GLES20.glDeleteShader(i);
    GLES20.glDeleteShader(i2);
    int[] iArr = new int[1];
    GLES20.glGetProgramiv(iGlCreateProgram, GLES20.GL_LINK_STATUS, iArr, 0);
    if (iArr[0] == 0) {
      GLES20.glDeleteProgram(iGlCreateProgram);
      return 0;
    }
    return iGlCreateProgram;
  }

  public final int createProgram(String str, String str2) {
    Intrinsics.checkNotNullParameter(str, "vertexShaderSource");
    Intrinsics.checkNotNullParameter(str2, "fragmentShaderSource");
    // The vertex source is compiled first, as Java evaluates arguments left to right.
    return linkProgram(compileVertexShader(str), compileFragmentShader(str2));
  }
}
