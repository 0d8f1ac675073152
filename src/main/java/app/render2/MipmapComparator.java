/*
 * Orders TextureLoader.TextureMipmap entries by ascending level for sorting; any other element
 * type fails the cast.
 */
package app.render2;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

public final class MipmapComparator<T> implements Comparator<T> {
  @Override // java.util.Comparator
  public final int compare(T t, T t2) {
    return Intrinsics.compare(
        ((TextureLoader.TextureMipmap) t)
            .getLevel(),
        ((TextureLoader.TextureMipmap) t2)
            .getLevel());
  }
}
