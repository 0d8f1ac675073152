/*
 * Checks what TextAppearance.applyToPaint does to a TextPaint, and when its font callback answers,
 * for a platform style and an AppCompat style. apply passes a callback that records each answer in
 * answers and the reported typeface in retrieved. Each test can then compare the paint's typeface
 * with the one reported, and tell whether the answer came during the call or only after the main
 * looper runs.
 */
package ui.text;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextAppearanceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TextPaint paint = new TextPaint();
    /**
     * Collects callback answers in order, so one string shows which callbacks fired and how often.
     */
    private final StringBuilder answers = new StringBuilder();
    private Typeface retrieved;

    private void apply(int style) {
        new TextAppearance(context, style).applyToPaint(context, paint,
                new TextAppearanceFontCallback() {
                    public void onFontRetrieved(Typeface typeface, boolean synchronous) {
                        retrieved = typeface;
                        answers.append("sync=").append(synchronous);
                    }

                    public void onFontRetrievalFailed(int reason) {
                        answers.append("failed ").append(reason);
                    }
                });
    }

    // 14sp at density 1, bold, white, no font resource.
    @Test
    public void platformStyleWithoutFontAnswersAtOnceWithFallback() {
        apply(android.R.style.TextAppearance_WindowTitle);
        assertEquals("sync=true", answers.toString());
        assertSame(retrieved, paint.getTypeface());
        assertEquals(Typeface.BOLD, paint.getTypeface().getStyle());
        assertEquals(14f, paint.getTextSize(), 0f);
        assertEquals(Color.WHITE, paint.getColor());
    }

    // Its family is a string resource, tried as a font: the fallback stays, the failure comes later.
    @Test
    public void appCompatStyleKeepsFallbackWhenItsFamilyIsNoFontResource() {
        apply(androidx.appcompat.R.style.TextAppearance_AppCompat_Title);
        // Read before the looper runs, to show that the later failure leaves this typeface on the
        // paint.
        var fallback = paint.getTypeface();
        assertEquals(20f, paint.getTextSize(), 0f);
        assertEquals(context.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary})
                .getColor(0, 0), paint.getColor());
        // An empty string means applyToPaint returned before any callback ran; idling the main
        // looper below delivers the queued failure.
        assertEquals("", answers.toString());
        shadowOf(getMainLooper()).idle();
        assertEquals("failed -3", answers.toString());
        assertSame(fallback, paint.getTypeface());
    }
}
