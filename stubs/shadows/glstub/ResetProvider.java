// Part of the GL and ETC1 stand-ins: Robolectric calls a @Resetter only through a ShadowProvider,
// which its annotation processor would generate; this one resets the stand-ins after each test.
// Listed in src/test/resources/META-INF/services/org.robolectric.internal.ShadowProvider.
package glstub;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class ResetProvider implements ShadowProvider {
  @Override
  public void reset(ClassTracker tracker) {
    ShadowGLES20.reset();
    ShadowETC1Util.reset();
  }

  @Override
  public String[] getProvidedPackageNames() {
    // Names no packages or shadows, unlike a generated provider; it only resets.
    return new String[0];
  }

  @Override
  public Collection<Map.Entry<String, String>> getShadows() {
    return Collections.emptyList();
  }
}
