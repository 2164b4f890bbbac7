package com.proxy.actions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that draws a ruled line under each line of text.
 */
public class TwitterEditText extends AppCompatEditText {
	
	private Rect mRect;
	private Paint mPaint;

	public TwitterEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// when we create this EditText element, make sure to also
		// create our Rect and Paint member variables.
		
		mRect = new Rect();
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		// ARGB alpha 0x80 makes this roughly half-transparent black.
		mPaint.setColor(0x80000000);
		
	}
	
	/**
	 * The rules are drawn before super.onDraw so the text paints over them. Each rule sits 6 px
	 * below its line's baseline, and only lines holding text get one.
	 */
	@Override 
	protected void onDraw(Canvas canvas) { 
		// get the number of "lines" of the text box
		int count = getLineCount();

		// get the member Rect and Paint objects
		Rect r = mRect;
		Paint paint = mPaint;
		
		// First, draw the lines
		
		for (int i = 0; i < count; i++) {
			// get the baseline coordinates for the current line
			int baseline = getLineBounds(i, r); 
			
			// draw a line a few pixels below the baseline
			// using the left & right coordinates of the "r" Rect
			canvas.drawLine(r.left, baseline + 6, r.right, baseline + 6, paint);
		}
		
		// call the super method to finish off any remaining tasks
		super.onDraw(canvas);
	} 
}
