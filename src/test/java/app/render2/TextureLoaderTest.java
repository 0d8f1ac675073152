package app.render2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import glstub.ShadowGLES20;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextureLoaderTest {
  @Test
  public void uploadsShippedLevels() {
    Context context = RuntimeEnvironment.getApplication();
    assertNotEquals(0, TextureLoader.INSTANCE.createTexture(context, 1, 1920));
    assertEquals(7, ShadowGLES20.textureImages.size());
    assertEquals(64, ShadowGLES20.textureImages.get(0)[1]);
    assertEquals(6, ShadowGLES20.textureImages.get(6)[0]);
  }
}
