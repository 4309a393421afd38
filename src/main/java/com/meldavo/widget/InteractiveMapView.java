/*
 * Scrolls a map image with one button per annotation, layered over the image in a frame. setBitmap
 * replaces the image and creates the buttons. resizeAndReposition must then run once the view has
 * a size, to scale the image and move each button onto its annotation. focusAnnotation selects one
 * button and scrolls it to the middle, and clicks reach the listener together with the focused
 * uuid.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.meldavo.R;
import com.meldavo.database.Location;
import com.meldavo.database.MapAnnotation;

import java.util.Vector;

/**
 * A map image that scrolls, with a button over each of its annotations.
 */
public class InteractiveMapView extends ScrollView {
	public interface OnAnnotationClickListener {
		public void onAnnotationClicked(MapAnnotation annotation, String focusedUuid);
	}

	private ImageView imageView;
	/** The layer over the image that holds the annotation buttons, and only them. */
	private FrameLayout scrollHandler;
	private OnAnnotationClickListener listener;
	private Bitmap bitmap;
	private String focusUuid;
	private boolean wholeImage;

	public InteractiveMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout content = new FrameLayout(context);
		imageView = new ImageView(context);
		// FIT_XY stretches the bitmap to whatever size resizeAndReposition gives the image view.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		content.addView(imageView);
		scrollHandler = new FrameLayout(context);
		// Added after the image, so the buttons draw on top of it.
		content.addView(scrollHandler);
		addView(content);
	}

	public void setOnAnnotationClickListener(OnAnnotationClickListener listener) {
		this.listener = listener;
	}

	public FrameLayout getScrollHandler() {
		return scrollHandler;
	}

	public void setBitmap(Bitmap bitmap, Vector<MapAnnotation> annotations, Location location,
			String focusUuid, boolean wholeImage) {
		// Clearing first removes the previous map's buttons, so buttons never pile up across
		// calls.
		clear();
		this.bitmap = bitmap;
		this.focusUuid = focusUuid;
		this.wholeImage = wholeImage;
		imageView.setImageBitmap(bitmap);
		if (annotations == null)
			return;
		for (final MapAnnotation annotation : annotations) {
			Button button = new Button(getContext());
			button.setId(R.id.button);
			// The tag carries the annotation, so resizeAndReposition can place the button without
			// a separate list.
			button.setTag(annotation);
			button.setText(annotation.title);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null)
						listener.onAnnotationClicked(annotation, InteractiveMapView.this.focusUuid);
				}
			});
			scrollHandler.addView(button, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Scales the image to the view's width, or to fit whole, places each button
	 * over its annotation and focuses the annotation of focusUuid.
	 */
	public void resizeAndReposition() {
		if (bitmap == null)
			return;
		// Example: a 1080-pixel-wide view and a 2000x1500 bitmap give a scale of 0.54; with
		// wholeImage and a 600-pixel-high view, the height ratio 0.4 wins and the image becomes
		// 800x600.
		float scale = (float) getWidth() / bitmap.getWidth();
		if (wholeImage)
			scale = Math.min(scale, (float) getHeight() / bitmap.getHeight());
		imageView.setLayoutParams(new FrameLayout.LayoutParams(Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale)));
		View focused = null;
		for (int i = 0; i < scrollHandler.getChildCount(); i++) {
			View button = scrollHandler.getChildAt(i);
			MapAnnotation annotation = (MapAnnotation) button.getTag();
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
			// x and y are bitmap pixels from getMapAnnotations, so the same scale moves them onto
			// the image as shown.
			params.leftMargin = Math.round(annotation.x * scale);
			params.topMargin = Math.round(annotation.y * scale);
			button.setLayoutParams(params);
			// As in MapDetail.focusAnnotation, the first annotation that matches focusUuid wins.
			if (focused == null && focusUuid != null && annotation.matches(focusUuid))
				focused = button;
		}
		if (focused != null)
			focusAnnotation(focused);
	}

	/** Marks the annotation's button as the selected one and scrolls it into sight. */
	public void focusAnnotation(final View view) {
		for (int i = 0; i < scrollHandler.getChildCount(); i++) {
			scrollHandler.getChildAt(i).setSelected(false);
		}
		view.setSelected(true);
		post(new Runnable() {
			public void run() {
				// Posted so that the scroll uses the button's top after layout; with top 900, a
				// view 600 high and a button 100 high, it scrolls to 900 - 250 = 650.
				scrollTo(0, view.getTop() - (getHeight() - view.getHeight()) / 2);
			}
		});
	}

	public void clear() {
		bitmap = null;
		imageView.setImageDrawable(null);
		scrollHandler.removeAllViews();
	}
}
