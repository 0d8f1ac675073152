/*
 * Builds throwaway asset sets of PKM headers in a zip and points a context at them. It then checks
 * the images ShadowGLES20 records, each as {level, width, height}. The first case sweeps the file
 * count, the GL maximum texture size and the screen side; the second loads shipped background 1
 * with ETC1 reported unsupported.
 */
package app.render2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import glstub.ShadowETC1Util;
import glstub.ShadowGLES20;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextureLoaderTest {
  @Test
  public void uploadsLevelsInOrderDroppingWhatTheGlOrScreenCannotUse() throws IOException {
    // {files, GL max size, screen side, images uploaded}
    int[][] cases = {{13, 4096, 1920, 13}, {13, 2048, 9999, 12}, {13, 4096, 1919, 12},
        {13, 2047, 9999, 11}, {13, 9999, 1279, 11}, {12, 2048, 1280, 12}, {12, 2047, 9999, 11},
        {12, 9999, 1279, 11}};
    for (int[] c : cases) {
      // The shadow's image list is static, so it is cleared for each case.
      ShadowGLES20.textureImages.clear();
      ShadowGLES20.maxTextureSize = c[1];
      // Folder, background index and level count are all c[0], so the loader finds
      // textures/wormhole<c[0]>.
      TextureLoader.INSTANCE.createTexture(assets(c[0], c[0]), c[0], c[2]);
      assertEquals(c[3], ShadowGLES20.textureImages.size());
      for (int level = 0; level < c[3]; level++) {
        // Kept levels are renumbered from 0 at the largest, so with 12 uploads level 0 is 2048 and
        // level 11 is 1×1.
        int size = 1 << (c[3] - 1 - level);
        assertArrayEquals(new int[] {level, size, size}, ShadowGLES20.textureImages.get(level));
      }
    }
  }

  @Test
  public void uploadsShippedTextureAsRgb565WithoutEtc1() {
    ShadowETC1Util.etc1Supported = false;
    // At a side of 470, background 1 yields 7 uploads, the last being level 6 at 1×1.
    TextureLoader.INSTANCE.createTexture(RuntimeEnvironment.getApplication(), 1, 470);
    assertEquals(7, ShadowGLES20.textureImages.size());
    assertArrayEquals(new int[] {6, 1, 1}, ShadowGLES20.textureImages.get(6));
    // All seven uploads use the same format value.
    assertEquals(Collections.nCopies(7, 6407), ShadowGLES20.textureFormats);
  }

  // A context whose assets hold textures/wormhole<folder> with PKM levels from 2^(levels-1)
  // down to 1x1, written in reverse order.
  public static Context assets(int folder, int levels) throws IOException {
    File zip = File.createTempFile("assets", ".zip");
    // The zip is removed when the JVM exits.
    zip.deleteOnExit();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      for (int level = levels - 1; level >= 0; level--) {
        out.putNextEntry(
            new ZipEntry("assets/textures/wormhole" + folder + "/w_mip_" + level + ".pkm"));
        // 1 << 12 = 4096 still fits in a short.
        short size = (short) (1 << (levels - 1 - level));
        // Each entry is only a 16-byte header: the magic, zero padding, then width and height
        // big-endian at bytes 12 and 14.
        out.write(ByteBuffer.allocate(16).put("PKM 10".getBytes())
            .putShort(12, size).putShort(14, size).array());
      }
    }
    AssetManager assets = new AssetManager();
    assets.addAssetPath(zip.getPath());
    // Only getAssets is overridden; everything else comes from the application.
    return new ContextWrapper(RuntimeEnvironment.getApplication()) {
      @Override
      public AssetManager getAssets() {
        return assets;
      }
    };
  }
}
