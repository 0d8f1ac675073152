/*
 * Builds a TorusMesh with arguments 10, 1, 8 and 4 and draws it. It then reads back, through the
 * GL stub, the vertex and index buffers the mesh uploaded and the index count it drew.
 */
package wormhole.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import glstub.ShadowGLES20;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TorusMeshTest {
  @Test
  public void buffersHoldTheTorusSurfaceAndDrawDrawsEveryIndex() {
    new TorusMesh(10f, 1f, 8, 4).draw();
    FloatBuffer vertices = (FloatBuffer) ShadowGLES20.bufferData.get(0);
    ShortBuffer indices = (ShortBuffer) ShadowGLES20.bufferData.get(1);
    // Nine by five grid points, doubled; a vertex's position is the first three of its five
    // floats.
    int vertexCount = 9 * 5 * 2;
    assertEquals(vertexCount * 5, vertices.limit());
    assertEquals(indices.limit(), (int) ShadowGLES20.drawnIndexCounts.get(0));
    for (int v = 0; v < vertexCount * 5; v += 5) {
      double x = vertices.get(v);
      double fromCircle = Math.hypot(vertices.get(v + 1), vertices.get(v + 2)) - 10;
      // A point on the tube lies at distance 1 from the radius-10 circle in the y-z plane.
      assertEquals(1, Math.hypot(x, fromCircle), 1e-5);
    }
    short[] first = new short[6];
    indices.get(first);
    assertArrayEquals(new short[] {1, 0, 2, 3, 1, 2}, first);
    for (int i = 0; i < indices.limit(); i++) {
      assertTrue(indices.get(i) < vertexCount);
    }
  }
}
