package com.vallanor.android.dc.twitter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for author pictures in the timeline. It rounds the corners of the
 * bitmap by a radius given in pixels; the corner type names which corners are rounded.
 */
public class RoundedCornersTransformation implements Transformation {
  public enum CornerType {
    ALL
  }

  private final int radius;
  private final CornerType cornerType;

  public RoundedCornersTransformation(int radius, CornerType cornerType) {
    this.radius = radius;
    this.cornerType = cornerType;
  }

  @Override
  public Bitmap transform(Bitmap source) {
    Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
    // Picasso requires the source to be recycled when a new bitmap is returned.
    source.recycle();
    return output;
  }

  @Override
  public String key() {
    return "RoundedCornersTransformation(radius=" + radius + ", cornerType=" + cornerType + ")";
  }
}
