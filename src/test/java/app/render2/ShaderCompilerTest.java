/*
 * Flips the ShadowGLES20 switches so that shader compiling fails and then program linking fails,
 * and checks that WormholeProgram reports program 0 in each case.
 */
package app.render2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import glstub.ShadowGLES20;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import wormhole.shader.WormholeProgram;

@RunWith(RobolectricTestRunner.class)
public class ShaderCompilerTest {
  @Test
  public void wormholeProgramIsZeroWhenItsShadersFailToCompileOrLink() {
    assertNotEquals(0, new WormholeProgram(RuntimeEnvironment.getApplication()).getProgram());
    ShadowGLES20.shaderCompiles = false;
    assertEquals(0, new WormholeProgram(RuntimeEnvironment.getApplication()).getProgram());
    // Compiling is turned back on so the third case fails at linking alone.
    ShadowGLES20.shaderCompiles = true;
    ShadowGLES20.programLinks = false;
    assertEquals(0, new WormholeProgram(RuntimeEnvironment.getApplication()).getProgram());
  }
}
