package net.selsavan.eisdigital.student.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.selsavan.eisdigital.R;

/**
 * A ring showing a percentage: a light full circle as the track and, over it, an arc in the
 * primary colour that starts at the top and runs clockwise for percentage * 3.6 degrees. The
 * text is shown by a separate view placed over it.
 */
public class PercentView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percentage = 0f;

    public PercentView(Context context) {
        super(context);
        init(context);
    }

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.gray_light));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * A null value shows an empty ring. Values are kept within 0 to 100.
     */
    public void setPercentage(Float percentage) {
        float value = percentage == null ? 0f : percentage;
        this.percentage = Math.max(0f, Math.min(100f, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float stroke = size * 0.1f;
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);

        float left = getPaddingLeft() + (width - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (height - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);

        canvas.drawArc(oval, 0f, 360f, false, trackPaint);
        if (percentage > 0f) {
            canvas.drawArc(oval, -90f, percentage * 3.6f, false, arcPaint);
        }
    }
}
