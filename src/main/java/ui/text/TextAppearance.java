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

import ui.text.c_2;
import ui.text.e_2;
import ui.text.f_2;

import w0.k_2;

public class TextAppearance {
    public final ColorStateList textColor;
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
    private Typeface typeface;
    private boolean fontLoaded = false;

    public TextAppearance(Context context, int id) {
        TypedArray ta = context.obtainStyledAttributes(id, k_2.z2);
        textSize = ta.getDimension(k_2.A2, 0);
        textColor = c_2.a(context, ta, k_2.D2);
        c_2.a(context, ta, k_2.E2);
        c_2.a(context, ta, k_2.F2);
        textStyle = ta.getInt(k_2.C2, Typeface.NORMAL);
        fontFamily = ta.getInt(k_2.B2, 1);
        // ff is the single attribute index used for both the font resource id and the family name.
        // A fontId of 0 means no font resource.
        int ff = c_2.e(ta, k_2.L2, k_2.K2);
        fontId = ta.getResourceId(ff, 0);
        fontFamilyName = ta.getString(ff);
        ta.getBoolean(k_2.M2, false);
        shadowColor = c_2.a(context, ta, k_2.G2);
        shadowDx = ta.getFloat(k_2.H2, 0);
        shadowDy = ta.getFloat(k_2.I2, 0);
        shadowRadius = ta.getFloat(k_2.J2, 0);
        // Every attribute must be read before recycle, because the TypedArray must not be used
        // afterwards.
        ta.recycle();

        // TextPaint letter spacing exists only from API 21, so older versions report no spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray s = context.obtainStyledAttributes(id, k_2.P1);
            hasLetterSpacing = s.hasValue(k_2.Q1);
            letterSpacing = s.getFloat(k_2.Q1, 0);
            s.recycle();
        } else {
            hasLetterSpacing = false;
            letterSpacing = 0;
        }
    }

    private void createTypeface() {
        // Attempt to retrieve from system
        if (typeface == null && fontFamilyName != null)
            typeface = Typeface.create(fontFamilyName, textStyle);

        // Use Android style naming as fallback
        if (typeface == null) {
            // Runs only when no named family resolved; unknown values fall back to the default
            // typeface, and the constructor defaults to 1 (sans serif).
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

    private boolean isFontAvailable(Context context) {
        if (e_2.a())
            return true;

        Typeface t = fontId != 0 ?
                x.f_2.c(context, fontId) :
                null;

        return t != null;
    }

    public Typeface getTypeface() {
        createTypeface();
        return typeface;
    }

    /**
     * Cached once fontLoaded is set. Missing or unsupported fonts are dropped silently, other
     * errors are logged, and either way createTypeface supplies a fallback.
     */
    public Typeface loadTypeface(Context context) {
        if (fontLoaded)
            return typeface;

        // Attempt to load typeface from the font resource
        if (!context.isRestricted()) {
            try {
                typeface = x.f_2.f(context, fontId);

                if (typeface != null)
                    typeface = Typeface.create(typeface, textStyle);
            } catch (Resources.NotFoundException | UnsupportedOperationException e) {
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + fontFamilyName, e);
            }
        }

        createTypeface();

        fontLoaded = true;
        return typeface;
    }

    public void applyFontAsync(Context context, TextPaint paint, f_2 callback) {
        // Paint gets the fallback at once; the wrapper below replaces it only on success, and
        // failures leave the fallback in place.
        applyTypeface(paint, getTypeface());

        requestFont(context, new f_2() {
            @Override
            public void b(Typeface typeface, boolean synchronous) {
                applyTypeface(paint, typeface);
                callback.b(typeface, synchronous);
            }

            @Override
            public void a(int reason) {
                callback.a(reason);
            }
        });
    }

    public void requestFont(Context context, f_2 callback) {
        if (isFontAvailable(context))
            loadTypeface(context);
        else
            createTypeface();

        // With no font resource there is nothing to fetch, so the callback fires synchronously
        // with the fallback.
        if (fontId == 0)
            fontLoaded = true;

        if (fontLoaded) {
            callback.b(typeface, true);
            return;
        }

        try {
            // Both success and failure set fontLoaded, so later requests answer synchronously
            // instead of fetching again.
            x.f_2.h(context, fontId, new x.f_2.c_2() {
                @Override
                public void d(int reason) {
                    fontLoaded = true;
                    callback.a(reason);
                }

                @Override
                public void e(Typeface retrievedTypeface) {
                    typeface = Typeface.create(retrievedTypeface, textStyle);
                    fontLoaded = true;
                    callback.b(typeface, false);
                }
            }, null);
        } catch (Resources.NotFoundException e) {
            fontLoaded = true;
            // NotFoundException reports reason 1; any other exception reports -3.
            callback.a(1);
        } catch (Exception e) {
            fontLoaded = true;
            Log.d("TextAppearance", "Error loading font " + fontFamilyName, e);
            callback.a(-3);
        }
    }

    public void applyToPaint(Context context, TextPaint paint, f_2 fontCallback) {
        updatePaint(context, paint, fontCallback);

        // Colors follow the paint's drawable state. A missing text color gives black, and a
        // missing shadow color gives 0, which is fully transparent.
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

    public void updatePaint(Context context, TextPaint tp, f_2 fontCallback) {
        // Available fonts are applied synchronously; otherwise the fallback is applied now and the
        // font arrives through fontCallback.
        if (isFontAvailable(context)) {
            applyTypeface(tp, loadTypeface(context));
        } else {
            applyFontAsync(context, tp, fontCallback);
        }
    }

    public void applyTypeface(TextPaint paint, Typeface typeface) {
        paint.setTypeface(typeface);

        // Fake the requested styles that the typeface itself lacks
        int style = textStyle & ~typeface.getStyle();
        paint.setFakeBoldText((style & Typeface.BOLD) != 0);
        paint.setTextSkewX((style & Typeface.ITALIC) != 0 ? -0.25f : 0);
        paint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (hasLetterSpacing) {
                paint.setLetterSpacing(letterSpacing);
            }
        }
    }
}
