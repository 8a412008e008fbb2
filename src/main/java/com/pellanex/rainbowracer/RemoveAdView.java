/*
 * Draws a black box filling the view, with a white border and an underlined, centred "Remove
 * Ad..." label, and passes touches on to the owning activity's removeAds. onSizeChanged stores the
 * view's dimensions, and onDraw reads them on each pass to size the text and place the shapes.
 * Until the first size change both dimensions stay at their default of zero.
 */
package com.pellanex.rainbowracer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

public class RemoveAdView extends View {

	private Paint textPaint, strokePaint, fillPaint;
	/**
	 * Starting text size only; onDraw replaces it from the width on every draw.
	 */
	private int size = 24;
	private int width, height;
	ADCSActivity parent;
	
	
	public RemoveAdView(ADCSActivity parent, Context context) {
        super(context);
        setFocusable(true);
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(size);
        textPaint.setUnderlineText(true);
        textPaint.setTypeface(Typeface.SERIF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2f);
        strokePaint.setColor(Color.WHITE);
        
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);
        
        this.parent = parent;
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		
        // The text scales with the width, so a 480-pixel-wide view draws 48-pixel text.
        size = width/10;
        textPaint.setTextSize(size);
        
        canvas.drawRect(new Rect(0,0,width,height), fillPaint);
        canvas.drawRect(new Rect(0,0,width,height), strokePaint);
        // The baseline is pushed down by half the text size so the label sits near the vertical
        // middle; with height 80 and size 48 the baseline lands at y = 64.
        canvas.drawText("Remove Ad...", width/2, height/2 + size/2, textPaint);
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		width = w;
    	height = h;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Each touch event reaching this view calls removeAds, then the default View handling
		// decides the return value.
		this.parent.removeAds();
        return super.onTouchEvent(event);
    }
	
}
