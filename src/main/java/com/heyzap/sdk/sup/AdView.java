/*
 * Builds the full-screen ad layout: a centred main image that opens the store on click, a close
 * button at the top left, and a logo at the bottom left. Every image uses a bitmap that
 * RequestData downloaded into DataHolder, sized to the bitmap's pixels times a density factor. A
 * null bitmap makes getWidth throw in the constructor, and AdActivity.onCreate catches that and
 * closes.
 */
package com.heyzap.sdk.sup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout {
	/**
	 * Static, so the touch listener always uses the most recently created close button.
	 */
	private static ImageView closeImageView;
	private Context context;
	private float dp;
	
	public AdView(Context context) {
		super(context);
		this.context = context;
		
		final Resources resources = context.getResources();
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		// The factor is densityDpi over 160; at 480 dpi it is 3.0, so a 40-pixel bitmap becomes
		// 120. It is clamped at 0.5 for densities below 80 dpi.
		dp = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		if (dp < 0.5) {
			dp = 0.5f;
		}
				
		// Views added later draw on top, so the main image goes first and the close button and
		// logo sit above it.
		addMainImageFromInternet();
		addCloseButton();
		addLogo();
	}
	
	public boolean addCloseButton() {		
		RelativeLayout.LayoutParams params = (
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
												LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.ALIGN_TOP);
		params.addRule(RelativeLayout.ALIGN_LEFT);
		
		closeImageView = new ImageView(context);
		closeImageView.setLayoutParams(params);
		final Bitmap bitmap = DataHolder.bitmapCPassive;
		closeImageView.setMaxWidth((int)(bitmap.getWidth() * dp));
		closeImageView.setMinimumWidth((int)(bitmap.getWidth() * dp));		
		closeImageView.setMaxHeight((int)(bitmap.getHeight() * dp));
		closeImageView.setMinimumHeight((int)(bitmap.getHeight() * dp));
		// Padding is in raw pixels and is not scaled by dp.
		closeImageView.setPadding(8, 8, 0, 0);
		closeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        closeImageView.setAdjustViewBounds(true);
		closeImageView.setImageBitmap(bitmap);
		closeImageView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent motionEvent) {
				// The button bounds are read again on every event, so they follow layout changes.
				final Rect rect = new Rect(
						closeImageView.getLeft(), closeImageView.getTop(), 
						closeImageView.getRight(), closeImageView.getBottom());
				switch (motionEvent.getAction()) {
				// A press shows the active bitmap; moving outside restores the passive one; a
				// release inside closes the ad.
				case MotionEvent.ACTION_DOWN:
					closeImageView.setImageBitmap(DataHolder.bitmapCActive);
					break;
				case MotionEvent.ACTION_MOVE:
					if (!rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
						closeImageView.setImageBitmap(DataHolder.bitmapCPassive);
					}
					break;
				case MotionEvent.ACTION_UP:
					closeImageView.setImageBitmap(DataHolder.bitmapCPassive);
					if (rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
						AdActivity.closeActivity();
					}
					break;
				case MotionEvent.ACTION_OUTSIDE:
					closeImageView.setImageBitmap(DataHolder.bitmapCPassive);
					break;
				}
				// Returning true consumes every event, which keeps the MOVE and UP events coming
				// after DOWN.
				return true;
			}
        });
		
		addView(closeImageView);
		return true;
	}
	
	public boolean addLogo() {
		RelativeLayout.LayoutParams params = (
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
												LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		ImageView logo = new ImageView(context);
		logo.setLayoutParams(params);
		final Bitmap bitmap = DataHolder.bitmapILogo;
		logo.setMaxWidth((int)(bitmap.getWidth() * dp));
		logo.setMinimumWidth((int)(bitmap.getWidth() * dp));		
		logo.setMaxHeight((int)(bitmap.getHeight() * dp));
		logo.setMinimumHeight((int)(bitmap.getHeight() * dp));
		logo.setScaleType(ImageView.ScaleType.FIT_XY);
		logo.setAdjustViewBounds(true);
		logo.setImageBitmap(bitmap);
		
		addView(logo);
		return true;
	}
	
	
	
	public void addMainImageFromInternet() {
		RelativeLayout.LayoutParams params = (
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
												LayoutParams.WRAP_CONTENT));
		
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		ImageView mainImageView = new ImageView(context);
	    mainImageView.setLayoutParams(params);
	    final Bitmap bitmap = DataHolder.bitmapIMain;
		mainImageView.setMaxWidth((int)(bitmap.getWidth() * dp));
		mainImageView.setMinimumWidth((int)(bitmap.getWidth() * dp));		
		mainImageView.setMaxHeight((int)(bitmap.getHeight() * dp));
		mainImageView.setMinimumHeight((int)(bitmap.getHeight() * dp));
		mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The main image is the only view that starts the store redirect.
		mainImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This depends on AdActivity.instance, which AdActivity.onCreate set before
				// building this view.
				AdActivity.instance.redirectGooglePlay();
			}

		});
	    mainImageView.setImageBitmap(bitmap);
	    
	    addView(mainImageView);
	}
	
	/**
	 * White text centred in the layout; it draws above any views added before it.
	 */
	public void addText(String text) {
		RelativeLayout.LayoutParams params = (
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT));
		
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setLayoutParams(params);
		
		addView(textView);
	}
}
