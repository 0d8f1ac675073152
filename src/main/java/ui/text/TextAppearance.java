/*
 * Reads a text appearance style into fields and applies it to a TextPaint: size, colors, shadow,
 * letter spacing and a typeface. The typeface comes from one of three sources: a font resource
 * loaded through ResourcesCompat, a system font created from the family name, or a generic family
 * picked by the typeface attribute. typeface and fontLoaded are shared state, and once fontLoaded
 * is set, loadTypeface and requestFont reuse the stored typeface instead of loading again.
 * updatePaint either loads the font at once, when it is cached or synchronous loading is
 * configured, or applies a fallback now and applies the font again when the asynchronous callback
 * arrives.
 */
package ui.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearanceConfig;
import com.google.android.material.resources.TextAppearanceFontCallback;

import zone.mirage.wormholelivewallpaper.R;

public class TextAppearance {
    public final ColorStateList textColor;
    /**
     * Holds pixels as returned by getDimension, and 0 when the style sets no size. It is not
     * final, so a value changed after construction is used by the next applyTypeface.
     */
    public float textSize;
    public final int textStyle;
    public final int fontFamily;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;
    public final String fontFamilyName;
    private final int fontId;
    /**
     * Stays null until createTypeface, loadTypeface or the asynchronous callback sets it.
     */
    private Typeface typeface;
    /**
     * Set once a font resource attempt has finished, whether it succeeded or failed, or when there
     * is no font resource. After that, no further load is tried.
     */
    private boolean fontLoaded = false;

    public TextAppearance(Context context, int id) {
        TypedArray ta = context.obtainStyledAttributes(id, R.styleable.TextAppearance);
        textSize = ta.getDimension(R.styleable.TextAppearance_android_textSize, 0);
        textColor = MaterialResources.getColorStateList(context, ta, R.styleable.TextAppearance_android_textColor);
        MaterialResources.getColorStateList(context, ta, R.styleable.TextAppearance_android_textColorHint);
        MaterialResources.getColorStateList(context, ta, R.styleable.TextAppearance_android_textColorLink);
        textStyle = ta.getInt(R.styleable.TextAppearance_android_textStyle, Typeface.NORMAL);
        // The default of 1 selects sans-serif in createTypeface's switch.
        fontFamily = ta.getInt(R.styleable.TextAppearance_android_typeface, 1);
        // The app fontFamily attribute wins over android:fontFamily when both are set. The same
        // index then gives both the resource id and the name string.
        int ff = ta.hasValue(R.styleable.TextAppearance_fontFamily) ? R.styleable.TextAppearance_fontFamily : R.styleable.TextAppearance_android_fontFamily;
        // Zero means the family is not a font resource, for example a family given as a plain
        // string.
        fontId = ta.getResourceId(ff, 0);
        fontFamilyName = ta.getString(ff);
        ta.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
        shadowColor = MaterialResources.getColorStateList(context, ta, R.styleable.TextAppearance_android_shadowColor);
        shadowDx = ta.getFloat(R.styleable.TextAppearance_android_shadowDx, 0);
        shadowDy = ta.getFloat(R.styleable.TextAppearance_android_shadowDy, 0);
        shadowRadius = ta.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0);
        ta.recycle();

        // android:letterSpacing is read only on API 21 and up, where TextPaint.setLetterSpacing
        // exists. hasLetterSpacing tells an explicit 0 apart from an absent value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray s = context.obtainStyledAttributes(id, R.styleable.MaterialTextAppearance);
            hasLetterSpacing = s.hasValue(R.styleable.MaterialTextAppearance_android_letterSpacing);
            letterSpacing = s.getFloat(R.styleable.MaterialTextAppearance_android_letterSpacing, 0);
            s.recycle();
        } else {
            hasLetterSpacing = false;
            letterSpacing = 0;
        }
    }

    /**
     * Fills typeface only while it is still null, so a font already loaded from a resource is
     * never replaced. A named family is tried first, then the generic family code, with textStyle
     * applied either way.
     */
    private void createTypeface() {
        // Attempt to retrieve from system
        if (typeface == null && fontFamilyName != null)
            typeface = Typeface.create(fontFamilyName, textStyle);

        // Use Android style naming as fallback
        if (typeface == null) {
            switch (fontFamily) {
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    typeface = Typeface.SERIF;
                    break;
                case 3:
                    typeface = Typeface.MONOSPACE;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    /**
     * Returns true when synchronous loading is configured, which lets loadTypeface block, or when
     * the font resource is already in the ResourcesCompat cache. Otherwise it returns false when
     * fontId is 0.
     */
    private boolean isFontAvailable(Context context) {
        if (TextAppearanceConfig.shouldLoadFontSynchronously())
            return true;

        Typeface t = fontId != 0 ?
                ResourcesCompat.getCachedFont(context, fontId) :
                null;

        return t != null;
    }

    /**
     * Never starts a font resource load. It returns the stored typeface or builds the system
     * fallback.
     */
    public Typeface getTypeface() {
        createTypeface();
        return typeface;
    }

    /**
     * Loads synchronously, and calls after the first return the stored result without touching
     * resources. A font from the resource is restyled with textStyle. When loading fails or yields
     * null, createTypeface supplies the fallback.
     */
    public Typeface loadTypeface(Context context) {
        if (fontLoaded)
            return typeface;

        // Attempt to load typeface from the font resource
        if (!context.isRestricted()) {
            try {
                typeface = ResourcesCompat.getFont(context, fontId);

                if (typeface != null)
                    typeface = Typeface.create(typeface, textStyle);
            } catch (Resources.NotFoundException | UnsupportedOperationException e) {
            } catch (Exception e) {
                // Missing resources and unsupported font types fall through silently, and only
                // other failures are logged. In each case the fallback below still runs.
                Log.d("TextAppearance", "Error loading font " + fontFamilyName, e);
            }
        }

        createTypeface();

        fontLoaded = true;
        return typeface;
    }

    /**
     * The paint shows the fallback typeface at once, and a font that arrives later replaces it on
     * the same paint. On failure the paint keeps the fallback and only the caller's callback is
     * told.
     */
    public void applyFontAsync(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
        applyTypeface(paint, getTypeface());

        requestFont(context, new TextAppearanceFontCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface, boolean synchronous) {
                applyTypeface(paint, typeface);
                callback.onFontRetrieved(typeface, synchronous);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                callback.onFontRetrievalFailed(reason);
            }
        });
    }

    /**
     * Hands a typeface to callback either synchronously, with a second argument of true, or later
     * from ResourcesCompat, with false.
     */
    public void requestFont(Context context, TextAppearanceFontCallback callback) {
        if (isFontAvailable(context))
            loadTypeface(context);
        else
            createTypeface();

        // With no font resource there is nothing to wait for, so the fallback from createTypeface
        // is reported at once.
        if (fontId == 0)
            fontLoaded = true;

        if (fontLoaded) {
            callback.onFontRetrieved(typeface, true);
            return;
        }

        // Each outcome sets fontLoaded, including exceptions thrown while starting the request, so
        // later calls report synchronously instead of requesting again.
        try {
            ResourcesCompat.getFont(context, fontId, new ResourcesCompat.FontCallback() {
                @Override
                public void onFontRetrievalFailed(int reason) {
                    fontLoaded = true;
                    callback.onFontRetrievalFailed(reason);
                }

                @Override
                public void onFontRetrieved(Typeface retrievedTypeface) {
                    typeface = Typeface.create(retrievedTypeface, textStyle);
                    fontLoaded = true;
                    callback.onFontRetrieved(typeface, false);
                }
            }, null);
        } catch (Resources.NotFoundException e) {
            fontLoaded = true;
            // Different failure codes are passed: 1 for a missing resource and -3 for any other
            // exception.
            callback.onFontRetrievalFailed(1);
        } catch (Exception e) {
            fontLoaded = true;
            Log.d("TextAppearance", "Error loading font " + fontFamilyName, e);
            callback.onFontRetrievalFailed(-3);
        }
    }

    /**
     * The typeface is set first, then the fill and shadow colors are picked for the paint's
     * drawableState. With no text color the paint draws black, and with no shadow color the shadow
     * color is 0, which is fully transparent.
     */
    public void applyToPaint(Context context, TextPaint paint, TextAppearanceFontCallback fontCallback) {
        updatePaint(context, paint, fontCallback);

        paint.setColor(textColor != null
                ? textColor.getColorForState(paint.drawableState, textColor.getDefaultColor())
                : Color.BLACK);

        paint.setShadowLayer(
                shadowRadius,
                shadowDx,
                shadowDy,
                shadowColor != null
                        ? shadowColor.getColorForState(paint.drawableState, shadowColor.getDefaultColor())
                        : 0
        );
    }

    public void updatePaint(Context context, TextPaint tp, TextAppearanceFontCallback fontCallback) {
        if (isFontAvailable(context)) {
            applyTypeface(tp, loadTypeface(context));
        } else {
            applyFontAsync(context, tp, fontCallback);
        }
    }

    /**
     * Only the styles the typeface lacks are simulated. Example: textStyle BOLD_ITALIC (3) on a
     * typeface whose style is BOLD (1) gives 3 & ~1 = 2, so fake bold is off and italic is faked
     * with a -0.25 skew.
     */
    public void applyTypeface(TextPaint paint, Typeface typeface) {
        paint.setTypeface(typeface);

        // Fake the requested styles that the typeface itself lacks
        int style = textStyle & ~typeface.getStyle();
        paint.setFakeBoldText((style & Typeface.BOLD) != 0);
        paint.setTextSkewX((style & Typeface.ITALIC) != 0 ? -0.25f : 0);
        // Letter spacing is left alone when the style did not set it, so a value already on the
        // paint survives.
        paint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (hasLetterSpacing) {
                paint.setLetterSpacing(letterSpacing);
            }
        }
    }
}
