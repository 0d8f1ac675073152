/*
 * Reads an Android raw resource into one string, line by line, and turns open or lookup failures
 * into unchecked exceptions that name the resource id. The shared INSTANCE is the only way in,
 * since the constructor is private.
 */
package app.render2;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.jvm.internal.Intrinsics;

public final class ResourceReader {
  public static final ResourceReader INSTANCE = new ResourceReader();

  private ResourceReader() {
  }

  public final String readRawResource(Context context, int i) {
    Intrinsics.checkNotNullParameter(context, "context");
    StringBuilder sb = new StringBuilder();
    try (InputStream inputStreamOpenRawResource = context.getResources().openRawResource(i)) {
      Intrinsics.checkNotNullExpressionValue(inputStreamOpenRawResource, "context.resources.openRawResource(resourceId)");
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStreamOpenRawResource));
      while (true) {
        String line = bufferedReader.readLine();
        if (line != null) {
          sb.append(line);
          // Each line read gets a trailing newline back, since readLine strips line endings: a
          // two-line resource comes back with a newline after both lines, and an empty one comes
          // back as an empty string.
          sb.append('\n');
        } else {
          String string = sb.toString();
          Intrinsics.checkNotNullExpressionValue(string, "body.toString()");
          return string;
        }
      }
    } catch (IOException e) {
      throw new RuntimeException(Intrinsics.stringPlus("Could not open resource: ", Integer.valueOf(i)), e);
    } catch (Resources.NotFoundException e2) {
      throw new RuntimeException(Intrinsics.stringPlus("Resource not found: ", Integer.valueOf(i)), e2);
    }
  }
}
