/*
 * Shrinks its own text after every layout until the text fits the view's width, split across its
 * maximum line count, and stops at a floor of 5 px. The width allowance removes 1.2 times each
 * side's padding, and one text-size's worth of slack is added to the measured width.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontFitTextView extends TextView
{
    private static final float MIN_TEXT_SIZE = 5;

    public FontFitTextView(Context context)
    {
        super(context);
    }
 
    public FontFitTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        resize();
    }

    private void resize()
    {
        Paint paint = new Paint();
        int availableWidth = (this.getWidth()-(int) (this.getPaddingLeft() * 1.2)) - (int) (this.getPaddingRight() * 1.2);
        float textSize = this.getTextSize();

        int lines = this.getMaxLines();
        // A max line count of zero is treated as one line, so the division in the loop never
        // divides by zero.
        if (lines == 0) lines = 1;

        paint.setTextSize(textSize);
        paint.setTypeface(this.getTypeface());

        float textWidth = paint.measureText(this.getText().toString());

        // Example: width 300 with padding 10 on each side leaves 276. For a 50 px size, a measured
        // width of 400 and 2 lines, (400+50)/2 = 225 fits, so no shrinking happens; with 1 line,
        // 450 does not fit, and the size drops one pixel at a time.
        while (availableWidth < ((textWidth + textSize)/lines))
        {
            if (MIN_TEXT_SIZE >= textSize)
            {
                textSize = MIN_TEXT_SIZE;
                break;
            }

            textSize = textSize - 1;
            paint.setTextSize(textSize);
            textWidth = paint.measureText(this.getText().toString());
        }

        // The result is set in raw pixels because getTextSize also returns pixels; setting it in
        // sp would rescale the value.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
