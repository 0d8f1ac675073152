// Stand-in for the device's GL driver, which Robolectric lacks: it hands out ids and compile and
// link results, reports a maximum texture size, and records what the app hands the GL.
package glstub;

import android.opengl.GLES20;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Extends Robolectric's GLES20 shadow, which hands out texture, shader and program ids. */
@Implements(GLES20.class)
public class ShadowGLES20 extends org.robolectric.shadows.ShadowGLES20 {
  public static int maxTextureSize = 4096;
  public static boolean shaderCompiles = true;
  public static boolean programLinks = true;
  public static List<float[]> uniformMatrices = new ArrayList<>();
  public static List<int[]> textureImages = new ArrayList<>();
  public static List<Integer> deletedTextures = new ArrayList<>();
  public static List<Integer> drawnIndexCounts = new ArrayList<>();
  // Internal format per image, in step with textureImages: GL_ETC1_RGB8_OES or GL_RGB.
  public static List<Integer> textureFormats = new ArrayList<>();
  // The data handed to each glBufferData.
  public static List<Buffer> bufferData = new ArrayList<>();
  private static int bufferCount;
  private static final List<String> locations = new ArrayList<>();

  // Called after each test by ResetProvider.
  @Resetter
  public static void reset() {
    maxTextureSize = 4096;
    shaderCompiles = true;
    programLinks = true;
    uniformMatrices = new ArrayList<>();
    textureImages = new ArrayList<>();
    deletedTextures = new ArrayList<>();
    drawnIndexCounts = new ArrayList<>();
    textureFormats = new ArrayList<>();
    bufferData = new ArrayList<>();
    bufferCount = 0;
    locations.clear();
  }

  @Implementation
  protected static void glGenBuffers(int n, int[] buffers, int offset) {
    for (int i = 0; i < n; i++) {
      buffers[offset + i] = ++bufferCount;
    }
  }

  @Implementation
  protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
    // Ignores pname and shader, so every query gets the compile flag, where GL answers
    // GL_INFO_LOG_LENGTH and other queries with their own values.
    params[offset] = shaderCompiles ? 1 : 0;
  }

  // As on a device, a program whose shaders failed to compile fails to link.
  @Implementation
  protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
    // Likewise ignores pname, so any program query returns the link status.
    params[offset] = programLinks && shaderCompiles ? 1 : 0;
  }

  @Implementation
  protected static void glGetIntegerv(int pname, IntBuffer params) {
    // Only GL_MAX_TEXTURE_SIZE is answered; other queries leave params unchanged, unlike GL.
    if (pname == GLES20.GL_MAX_TEXTURE_SIZE) {
      params.put(params.position(), maxTextureSize);
    }
  }

  // One location per distinct name, from 0 on.
  @Implementation
  protected static int glGetAttribLocation(int program, String name) {
    return location(name);
  }

  @Implementation
  protected static int glGetUniformLocation(int program, String name) {
    return location(name);
  }

  /**
   * Ignores the program: one table is shared by all programs, and an unknown name gets a new
   * location instead of the -1 of GL.
   */
  private static int location(String name) {
    if (!locations.contains(name)) {
      locations.add(name);
    }
    return locations.indexOf(name);
  }

  @Implementation
  protected static void glUniformMatrix4fv(
      int location, int count, boolean transpose, float[] value, int offset) {
    float[] copy = new float[16 * count];
    System.arraycopy(value, offset, copy, 0, copy.length);
    uniformMatrices.add(copy);
  }

  @Implementation
  protected static void glCompressedTexImage2D(int target, int level, int internalformat,
      int width, int height, int border, int imageSize, Buffer data) {
    textureImages.add(new int[] {level, width, height});
    textureFormats.add(internalformat);
  }

  @Implementation
  protected static void glTexImage2D(int target, int level, int internalformat, int width,
      int height, int border, int format, int type, Buffer pixels) {
    textureImages.add(new int[] {level, width, height});
    textureFormats.add(internalformat);
  }

  @Implementation
  protected static void glBufferData(int target, int size, Buffer data, int usage) {
    bufferData.add(data);
  }

  @Implementation
  protected static void glDeleteTextures(int n, int[] textures, int offset) {
    for (int i = 0; i < n; i++) {
      deletedTextures.add(textures[offset + i]);
    }
  }

  @Implementation
  protected static void glDrawElements(int mode, int count, int type, int offset) {
    drawnIndexCounts.add(count);
  }
}
