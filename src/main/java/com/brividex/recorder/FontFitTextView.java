/*
 * TextView that picks the largest font size at which its text fits the view width on one line,
 * found by binary search on a separate Paint. The text is refit during measurement, on every text
 * change and whenever the width changes. maxFontSize caps the result when it is positive.
 */
package com.brividex.recorder;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontFitTextView extends TextView{

    private Paint mTestPaint;
/**
 * -1 (no cap) from the code-only constructor; the XML constructor caps at the size set in the
 * attributes.
 */
public float maxFontSize;

	    public FontFitTextView(Context context) {
	        super(context);
	        initialise();
	        maxFontSize = -1;
	    }

	    public FontFitTextView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        initialise();
	        maxFontSize = getTextSize();
	    }

	    private void initialise() {
	        mTestPaint = new Paint();
	        // A separate paint is used for measuring, so trial sizes never touch the view's own
	        // paint.
	        mTestPaint.set(this.getPaint());
	    }

	    /*
	     * Re size the font so the specified text fits in the text box
	     * assuming the text box is the specified width.
	     */
	    private void refitText(String text, int textWidth)
	    { 
	        // Width is 0 before layout, so calls made then do nothing.
	        if (textWidth <= 0)
	            return;
	        int targetWidth = textWidth - this.getPaddingLeft() 
	                - this.getPaddingRight();
	        // Searches between 2 and 100 pixels, halving the span until it is at most 0.5: 98, 49,
	        // 24.5, 12.25, 6.125, 3.06, 1.53, 0.77, 0.38, which takes eight passes.
	        float hi = 100;
	        float lo = 2;
	        final float threshold = 0.5f; // How close we have to be
	        
	        mTestPaint.set(this.getPaint());

	        while((hi - lo) > threshold) {
	            float size = (hi+lo)/2;
	            mTestPaint.setTextSize(size);
	            if(mTestPaint.measureText(text) >= targetWidth) 
	                hi = size; // too big
	            else
	                lo = size; // too small
	        }
	        // Use lo so that we undershoot rather than overshoot
	        float fontSize = lo;
	        
	        if (maxFontSize > 0 && fontSize > maxFontSize)
	        	fontSize = maxFontSize;
	        
	        // Pixel units match the sizes that measureText was tested with.
	        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	    }

	    @Override 
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	    {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
	        int height = getMeasuredHeight();
	        refitText(this.getText().toString(), parentWidth);
	        // Takes the full width offered by the parent and keeps the height computed by super.
	        this.setMeasuredDimension(parentWidth, height);
	    }

	    @Override
	    protected void onTextChanged(final CharSequence text, final int start,
	        final int before, final int after) {
	        // Uses the current width, which may still be 0 and then skips the refit.
	        refitText(text.toString(), this.getWidth());
	    }

	    @Override
	    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
	        if (w != oldw) {
	            // Height-only changes don't refit, because the fit depends only on width.
	            refitText(this.getText().toString(), w);
	        }
	    }
	}
