/*
 * Draws the loaded image as a centre-cropped circle inside the padding, with an optional ring
 * around it. init reads the border width and colour from XML and fixes them on the border paint.
 * onDraw turns the current drawable into a bitmap through getBitmap, scales it with a shader
 * matrix so it covers the circle, and draws the ring on top.
 */
package com.talvefen.Microwell.ui.widget;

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

import com.android.volley.toolbox.NetworkImageView;
import com.talvefen.Microwell.R;

/**
 * Network image drawn as a circle (centre-cropped), with an optional ring of borderWidth in
 * borderColor around it.
 */
public class CircleNetworkImageView extends NetworkImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    /**
     * Zero unless set in XML, and there is no setter; with 0 no ring is drawn and the image fills
     * the whole circle.
     */
    private int mBorderWidth;
    private int mBorderColor = Color.WHITE;

    public CircleNetworkImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleNetworkImageView, defStyle, 0);
            mBorderWidth = typedArray.getDimensionPixelSize(R.styleable.CircleNetworkImageView_borderWidth, 0);
            mBorderColor = typedArray.getColor(R.styleable.CircleNetworkImageView_borderColor, Color.WHITE);
            typedArray.recycle();
        }
        // The border paint is configured once here, so its width and colour stay fixed for the
        // view's life.
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(mBorderColor);
    }

    /**
     * super.onDraw is not called, so the image view's own drawing and scale type are replaced by
     * the circle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // With a content area of 200 by 160 and a 4-pixel border, outer is 80 and the image radius
        // is 76.
        float outer = Math.min(width, height) / 2f;
        float radius = outer - mBorderWidth;

        if (radius > 0) {
            // Centre-crop the bitmap onto the circle's square.
            float diameter = radius * 2;
            // The shorter bitmap side is scaled to the diameter: a 400 by 300 bitmap with a
            // diameter of 152 gets a scale of about 0.507, or about 203 by 152, and the translate
            // centres it so the circle trims the wider side.
            float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
            mShaderMatrix.reset();
            mShaderMatrix.setScale(scale, scale);
            mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            // A new shader is built on every draw from the current bitmap, so a newly loaded image
            // shows at the next draw.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(mShaderMatrix);
            mBitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, mBitmapPaint);
        }
        if (mBorderWidth > 0) {
            // A stroke is centred on its path, so a radius of outer minus half the width puts the
            // ring between the image edge and outer.
            canvas.drawCircle(cx, cy, outer - mBorderWidth / 2f, mBorderPaint);
        }
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a plain colour, are rendered at the view's
        // size, and a new bitmap is allocated for them on every draw.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
