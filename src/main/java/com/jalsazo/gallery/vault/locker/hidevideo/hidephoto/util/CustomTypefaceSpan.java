package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Applies a fixed Typeface in both the measure and draw passes, so measured text width matches
 * what is drawn.
 */
public class CustomTypefaceSpan extends TypefaceSpan
{
  private final Typeface typeface;

  public CustomTypefaceSpan(String family, Typeface typeface)
  {
    super(family);
    this.typeface = typeface;
  }

  private static void applyTypeface(Paint paint, Typeface typeface)
  {
    Typeface oldTypeface = paint.getTypeface();
    int oldStyle;
    if (oldTypeface == null)
      oldStyle = Typeface.NORMAL;
    else
      oldStyle = oldTypeface.getStyle();
    // Styles of the old typeface that the new one lacks are faked on the paint
    int missingStyle = oldStyle & (0xFFFFFFFF ^ typeface.getStyle());
    // An old style of BOLD_ITALIC over a new style of BOLD leaves ITALIC, so only the skew is faked.
    if ((missingStyle & Typeface.BOLD) != 0)
      paint.setFakeBoldText(true);
    if ((missingStyle & Typeface.ITALIC) != 0)
      paint.setTextSkewX(-0.25F);
    paint.setTypeface(typeface);
  }

  @Override
  public void updateDrawState(TextPaint textPaint)
  {
    applyTypeface(textPaint, this.typeface);
  }

  @Override
  public void updateMeasureState(TextPaint textPaint)
  {
    applyTypeface(textPaint, this.typeface);
  }
}
