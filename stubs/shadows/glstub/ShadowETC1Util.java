// Stand-in for the device's ETC1 codec, which Robolectric lacks (its ETC1 natives return
// defaults): reads a PKM file's header and data, and says whether the GL takes ETC1.
package glstub;

import android.opengl.ETC1Util;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(ETC1Util.class)
public class ShadowETC1Util {
  public static boolean etc1Supported = true;

  // Called after each test by ResetProvider.
  @Resetter
  public static void reset() {
    etc1Supported = true;
  }

  @Implementation
  protected static boolean isETC1Supported() {
    return etc1Supported;
  }

  // PKM: "PKM 10", format (2 bytes), extended width and height, then width and height, all
  // big-endian shorts; the data follows the 16-byte header.
  @Implementation
  protected static ETC1Util.ETC1Texture createTexture(InputStream input) throws IOException {
    DataInputStream in = new DataInputStream(input);
    byte[] header = new byte[16];
    in.readFully(header);
    // Only the magic is checked; ETC1Util validates the whole header.
    if (!new String(header, 0, 6, "US-ASCII").equals("PKM 10")) {
      throw new IOException("Not a PKM file.");
    }
    ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.BIG_ENDIAN);
    int width = fields.getShort(12) & 0xffff;
    int height = fields.getShort(14) & 0xffff;
    // Reads every remaining byte, where ETC1Util reads only the encoded size derived from width
    // and height.
    byte[] data = in.readAllBytes();
    ByteBuffer buffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
    buffer.put(data).position(0);
    return new ETC1Util.ETC1Texture(width, height, buffer);
  }
}
