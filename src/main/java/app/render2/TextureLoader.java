/*
 * Creates a GL texture from a folder of ETC1 .pkm mipmap assets. createTexture binds a new
 * texture, listMipmapFiles turns file names into level-tagged entries, and uploadMipmaps sorts
 * them and hands each to loadMipmap, which writes into whatever texture is bound, so the bind must
 * come first. Depending on entry count, the GL maximum texture size and a caller-given threshold,
 * the largest levels may be dropped and the rest renumbered.
 */
package app.render2;

import android.content.Context;
import android.opengl.ETC1;
import android.opengl.ETC1Util;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.ArrayIteratorKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TextureLoader {
  public static final TextureLoader INSTANCE = new TextureLoader();

  private TextureLoader() {
  }

  // Collects the "*mip_<level>.pkm" files of an asset folder; null if the folder can't be listed.
  private final ArrayList<TextureMipmap> listMipmapFiles(Context context, String str) {
    ArrayList<TextureMipmap> arrayList = new ArrayList<>();
    try {
      String[] fileNames = context.getAssets().list(str);
      if (fileNames != null) {
        Iterator iterator = ArrayIteratorKt.iterator(fileNames);
        while (iterator.hasNext()) {
          String fileName = (String) iterator.next();
          // Only names of at least 10 characters ending in ".pkm" count; other assets in the
          // folder are skipped.
          if (fileName.length() >= 10) {
            String extension = fileName.substring(fileName.length() - 4, fileName.length());
            Intrinsics.checkNotNullExpressionValue(extension, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            if (Intrinsics.areEqual(extension, ".pkm")) {
              String texturePath = str + "/" + fileName;
              // The level is the text between "mip_" and the extension: "wormhole_mip_11.pkm"
              // gives "11" and so level 11.
              String levelText = fileName.substring(
                  StringsKt.indexOf(fileName, "mip_", 0, false) + 4, fileName.length() - 4);
              Intrinsics.checkNotNullExpressionValue(levelText, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
              int level = Integer.parseInt(levelText);
              arrayList.add(new TextureMipmap(texturePath, level));
            }
          }
        }
      }
      return arrayList;
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Decodes one .pkm asset and uploads it as the given mip level of the texture bound to
   * GL_TEXTURE_2D. The stream is closed whether or not the upload throws, and any failure,
   * including an IOException, escapes unchecked through sneakyThrow.
   */
  private final void loadMipmap(Context context, String str, int i) {
    try {
      InputStream inputStreamOpen = context.getAssets().open(str);
      Intrinsics.checkNotNullExpressionValue(
          inputStreamOpen, "context.assets.open(texturePath)");
      try {
        ETC1Util.ETC1Texture eTC1TextureCreateTexture = ETC1Util.createTexture(inputStreamOpen);
        int width = eTC1TextureCreateTexture.getWidth();
        int height = eTC1TextureCreateTexture.getHeight();
        Buffer bufferData = eTC1TextureCreateTexture.getData();
        Intrinsics.checkNotNullExpressionValue(bufferData, "texture.data");
        if (ETC1Util.isETC1Supported()) {
          GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, i, ETC1.ETC1_RGB8_OES, width, height, 0, bufferData.remaining(), bufferData);
        } else {
          // Decode to RGB565 when the device can't take ETC1 directly.
          ByteBuffer byteBufferOrder = ByteBuffer.allocateDirect((width * height) * 2).order(ByteOrder.nativeOrder());
          // The decoded image takes 2 bytes a pixel with rows width*2 bytes apart: a 256x256 level
          // needs 131072 bytes.
          ETC1.decodeImage(bufferData, byteBufferOrder, width, height, 2, width * 2);
          GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, i, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, byteBufferOrder);
        }
      } catch (Throwable th) {
        try {
          inputStreamOpen.close();
        } catch (IOException unused) {
        }
        throw th;
      }
      try {
        inputStreamOpen.close();
      } catch (IOException unused2) {
      }
    } catch (Throwable th) {
      throw sneakyThrow(th);
    }
  }

  /**
   * Chooses how many of the largest levels to drop from the list size, the GL maximum texture size
   * and i. With 13 entries all are kept only if the maximum is at least 4096 and i at least 1920;
   * otherwise one is dropped if the maximum is at least 2048 and i at least 1280, else two. With
   * 12 entries the 2048/1280 test keeps all or drops one. Fewer than 12 are all uploaded, and more
   * than 13 upload nothing.
   */
  private final void uploadMipmaps(
      Context context, ArrayList<TextureMipmap> arrayList, int i) {
    // Sorting by level makes list index follow level, so skipping the first entries drops the
    // lowest-numbered levels.
    if (arrayList.size() > 1) {
      CollectionsKt.sortWith(arrayList, new MipmapComparator<>());
    }
    IntBuffer intBufferAllocate = IntBuffer.allocate(1);
    Intrinsics.checkNotNullExpressionValue(
        intBufferAllocate, "allocate(1)");
    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, intBufferAllocate);
    int i2 = intBufferAllocate.get(0);
    if (arrayList.size() == 13) {
      if (i2 < 4096 || i < 1920) {
        if (i2 < 2048 || i < 1280) {
          int size =
              arrayList.size();
          if (2 < size) {
            int i3 = 2;
            do {
              int i4 = i3 + 1;
              TextureMipmap textureMipmap = arrayList.get(i3);
              Intrinsics.checkNotNullExpressionValue(
                  textureMipmap, "textureMipmapList[textureMipmapIndex]");
              TextureMipmap textureMipmap2 = textureMipmap;
              // Levels shift down by the number skipped so the first kept entry becomes level 0:
              // with a 2048 maximum and i of 1080, the level-2 file is loaded as level 0.
              loadMipmap(context, textureMipmap2.getTexturePath(), textureMipmap2.getLevel() - 2);
              if (i4 >= size) {
                return;
              } else {
                i3 = i4;
              }
            } while (i3 < size);
            return;
          }
          return;
        }
        int size2 = arrayList.size();
        if (1 < size2) {
          int i5 = 1;
          do {
            int i6 = i5 + 1;
            TextureMipmap textureMipmap3 = arrayList.get(i5);
            Intrinsics.checkNotNullExpressionValue(
                textureMipmap3, "textureMipmapList[textureMipmapIndex]");
            TextureMipmap textureMipmap4 = textureMipmap3;
            // A 2048 maximum with i of 1440 lands here, dropping only the first entry and loading
            // the level-1 file as level 0.
            loadMipmap(context, textureMipmap4.getTexturePath(), textureMipmap4.getLevel() - 1);
            if (i6 >= size2) {
              return;
            } else {
              i5 = i6;
            }
          } while (i5 < size2);
          return;
        }
        return;
      }
      for (TextureMipmap textureMipmap5 : arrayList) {
        loadMipmap(context, textureMipmap5.getTexturePath(), textureMipmap5.getLevel());
      }
      return;
    }
    if (arrayList.size() == 12) {
      if (i2 < 2048 || i < 1280) {
        int size3 =
            arrayList.size();
        if (1 < size3) {
          int i7 = 1;
          do {
            int i8 = i7 + 1;
            TextureMipmap textureMipmap6 = arrayList.get(i7);
            Intrinsics.checkNotNullExpressionValue(
                textureMipmap6, "textureMipmapList[textureMipmapIndex]");
            TextureMipmap textureMipmap7 = textureMipmap6;
            loadMipmap(context, textureMipmap7.getTexturePath(), textureMipmap7.getLevel() - 1);
            if (i8 >= size3) {
              return;
            } else {
              i7 = i8;
            }
          } while (i7 < size3);
          return;
        }
        return;
      }
      for (TextureMipmap textureMipmap8 : arrayList) {
        loadMipmap(context, textureMipmap8.getTexturePath(), textureMipmap8.getLevel());
      }
      return;
    }
    if (arrayList.size() < 12) {
      for (TextureMipmap textureMipmap9 : arrayList) {
        loadMipmap(context, textureMipmap9.getTexturePath(), textureMipmap9.getLevel());
      }
    }
  }

  /**
   * Returns the texture handle, or 0 if none could be generated; i picks the folder suffix after
   * "textures/wormhole" and i2 is passed to uploadMipmaps as its size threshold.
   */
  public final int createTexture(Context context, int i, int i2) {
    Intrinsics.checkNotNullParameter(context, "context");
    int[] iArr = new int[1];
    GLES20.glGenTextures(1, iArr, 0);
    if (iArr[0] == 0) {
      return 0;
    }
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iArr[0]);
    ArrayList<TextureMipmap> mipmaps = listMipmapFiles(context, Intrinsics.stringPlus("textures/wormhole", Integer.valueOf(i)));
    // If the folder can't be listed, the texture still gets its parameters and its handle is
    // returned, with no image uploaded.
    if (mipmaps != null) {
      uploadMipmaps(context, mipmaps, i2);
    }
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    return iArr[0];
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Erasure turns the cast into a no-op, so the throwable is rethrown as is; the
    // RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }

  /**
   * Pairs an asset path with the mip level parsed from its name; equality, hash and text use both
   * fields, so two entries match only on the same path and level.
   */
  public static final class TextureMipmap {
    private final String texturePath;
    private final int level;

    public TextureMipmap(String texturePath, int level) {
      Intrinsics.checkNotNullParameter(texturePath, "texturePath");
      this.texturePath = texturePath;
      this.level = level;
    }

    public final int getLevel() {
      return level;
    }

    public final String getTexturePath() {
      return texturePath;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof TextureMipmap)) {
        return false;
      }
      TextureMipmap other = (TextureMipmap) o;
      if (!Intrinsics.areEqual(texturePath, other.texturePath)) {
        return false;
      }
      return level == other.level;
    }

    @Override
    public int hashCode() {
      return texturePath.hashCode() * 31 + level;
    }

    @Override
    public String toString() {
      return "TextureMipmap(texturePath=" + texturePath + ", level=" + level + ")";
    }
  }
}
