/*
 * Draws its drawable as a centre-cropped circle with an optional ring around it. onDraw turns the
 * drawable into a bitmap, scales and centres it through a shader matrix, and paints a circle
 * filled with that shader. The ring is a stroked circle drawn on top, using the width and colour
 * the constructor reads from XML attributes.
 */
package cn.quamelio.guide.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.quamelio.guide.R;

/**
 * 圆形图片：图片居中裁剪成圆形，外加 border_width 宽、border_color 色的边框
 */
public class CircleImageView extends ImageView {
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private int mBorderWidth;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// Defaults to 0, which skips the ring. The colour defaults to black.
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		Drawable drawable = getDrawable();
		// Nothing is drawn without a drawable, or before the view has a size.
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, w, h);
		// 居中裁剪：按较大的缩放比填满视图
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
		// CLAMP repeats the edge pixels if the circle ever reaches past the scaled bitmap.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		float radius = Math.min(w, h) / 2f;
		// The image circle stops where the ring starts. A stroke is centred on its path, so
		// drawing at radius - border/2 with width border covers exactly radius - border to radius.
		// For example, a 100x80 view with a border of 4 gives radius 40, an image radius of 36,
		// and a ring centred at 38.
		canvas.drawCircle(w / 2f, h / 2f, radius - mBorderWidth, mBitmapPaint);
		if (mBorderWidth > 0) {
			canvas.drawCircle(w / 2f, h / 2f, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	private static Bitmap toBitmap(Drawable drawable, int w, int h) {
		// A BitmapDrawable's own bitmap is used directly. Any other drawable is drawn into a new
		// ARGB bitmap the size of the view.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}
}
