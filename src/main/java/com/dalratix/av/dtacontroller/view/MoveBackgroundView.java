/*
 * Animated backdrop of colored vertical strips that drift and stretch across the screen at random.
 * The constructor builds eight strips, and start posts one StripAnimationTask per strip, which
 * runs animateStrip to pick that strip's target width, position and duration. When a strip's
 * animation ends, onAnimationEnd writes that end state into the strip's layout params and, while
 * running, posts the strip's task again, so each strip loops on its own. When a strip finishes and
 * more than a minute has passed since the last change, the background cross-fades to a new random
 * color and every strip is recolored.
 */
package com.dalratix.av.dtacontroller.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class MoveBackgroundView extends FrameLayout implements
		Animation.AnimationListener {

	/**
	 * Per-strip state, indexed like the child views; animateStrip fills each slot and
	 * onAnimationEnd reads it back.
	 */
	private int[] stripWidths;
	private float[] xPositions;
	private float[] xOffsets;
	private Handler[] handlers;
	private Runnable[] runnables;
	/**
	 * Holds the hashCode of each strip's current AnimationSet, which is how onAnimationEnd tells
	 * which strip finished.
	 */
	private int[] animationIds;
	private long lastColorChange;
	private boolean running;
	private Drawable[] backgroundLayers;
	private TransitionDrawable transition;
	private View tempView;

	private int screenWidth;

	/**
	 * Strips below leftBound are wide and slow, those from leftBound up to rightBound are medium,
	 * and the rest are narrow and fast. The constructor replaces these values with 3, 5 and 8.
	 */
	private int leftBound = 2, rightBound = 3;
	private int stripCount = 5;

	static void animateStrip(MoveBackgroundView mbg, int index) {
		// Skips an index that has no child view, for example after the strips are rebuilt.
		if (index < mbg.getChildCount()) {
			double timeBandWidth;
			// The duration is 3 to 12 s for wide strips, 3 to 11 s for medium strips and 3 to 9 s
			// for narrow ones.
			if (index < mbg.leftBound)
				timeBandWidth = 9000D;
			else if (index >= mbg.leftBound && index < mbg.rightBound)
				timeBandWidth = 8000D;
			else
				timeBandWidth = 6000D;
			// now pick an amount of time in that time block
			long time = (long) (timeBandWidth * Math.random() + 3000D);
			// On a 1080 px screen the width is 270 to 540 for wide strips, 54 to 324 for medium
			// ones and 13 to 148 for narrow ones.
			mbg.stripWidths[index] = (int) ((index < mbg.leftBound) ? (mbg.screenWidth
					/ 4 + Math.random() * (mbg.screenWidth / 4))
					: ((index >= mbg.leftBound && index < mbg.rightBound) ? (mbg.screenWidth
							/ 20 + Math.random() * (mbg.screenWidth / 4)) : (mbg.screenWidth
							/ 8 * (0.1 + Math.random()))));
			// Clamping to 1 keeps the target width, and so the scale factor, above zero.
			if (mbg.stripWidths[index] <= 0)
				mbg.stripWidths[index] = 1;
			// Scale from the strip's current width to its target; 100 px growing to 300 px gives
			// 3.
			float xScalePercentage = (float) mbg.stripWidths[index]
					/ (float) mbg.getChildAt(index).getWidth();
			int xMax = ((FrameLayout.LayoutParams) mbg.getChildAt(index)
					.getLayoutParams()).leftMargin;
			// The target left edge L is random in [-screenWidth/8, screenWidth). The slide
			// distance is (L - leftMargin) / scale, and xOffsets adds back the difference, so
			// xPositions + xOffsets equals L. For example, a margin of 100, L of 400 and scale of
			// 2 give 250 + 150 = 400.
			mbg.xPositions[index] = ((float) (-mbg.screenWidth / 8
					+ Math.random() * (9 * mbg.screenWidth / 8)) - xMax) / xScalePercentage + xMax;
			mbg.xOffsets[index] = xScalePercentage
					* (mbg.xPositions[index] - xMax) - (mbg.xPositions[index] - xMax);
			// set up the animations
			TranslateAnimation slide = new TranslateAnimation(
					Animation.ABSOLUTE, 0f,
					Animation.ABSOLUTE, (mbg.xPositions[index] - xMax),
					Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
			ScaleAnimation scaleAnim = new ScaleAnimation(1f,
					xScalePercentage, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF,
					0f, ScaleAnimation.RELATIVE_TO_SELF, 0f);
			// A shared interpolator and one duration make the slide and the stretch ease in step.
			AnimationSet set = new AnimationSet(true);
			set.setInterpolator(new AccelerateDecelerateInterpolator());
			set.addAnimation(slide);
			set.addAnimation(scaleAnim);
			set.setDuration(time);
			set.setAnimationListener(mbg);
			mbg.animationIds[index] = set.hashCode();
			mbg.getChildAt(index).startAnimation(set);
		}
	}

	/**
	 * Picks a new random background on every call, but adds strips only when there are none. Each
	 * new strip takes its width band from its position, a random left margin and the full display
	 * height.
	 */
	private void createStrips() {
		setBackgroundColor(randomBackgroundColor());
		if (getChildCount() == 0) {
			while (getChildCount() < stripCount) {
				View view = new View(context);
				int randomXOffset = (int) (-screenWidth / 8 + Math.random() * (9 * screenWidth / 8));
				int width = (int) ((getChildCount() < leftBound) ? (screenWidth
						/ 4 + Math.random() * (screenWidth / 4))
						: (getChildCount() >= leftBound && getChildCount() < rightBound) ? (screenWidth
								/ 20 + Math.random() * (screenWidth / 4))
								: (screenWidth / 8 * (0.1 + Math.random())));
				if (width <= 0)
					width = 1;
				FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
						width,
						context.getResources().getDisplayMetrics().heightPixels,
						Gravity.LEFT);
				fl.setMargins(randomXOffset, 0, 0, 0);
				view.setLayoutParams(fl);
				view.setBackgroundColor(randomStripColor(getChildCount()));
				addView(view);
			}
		}
	}

	/**
	 * Creates each strip's task on first use and reuses it afterwards. Resetting lastColorChange
	 * makes the first recolor wait a minute.
	 */
	public void start() {
		running = true;
		for (int i = 0; i < stripCount; i++) {
			handlers[i].post(runnables[i] == null ? (runnables[i] = new StripAnimationTask(
					this, i)) : runnables[i]);
		}
		lastColorChange = System.currentTimeMillis();
	}

	/**
	 * Only pending tasks are removed. Animations already running still end, and onAnimationEnd
	 * then skips reposting.
	 */
	public void stop() {
		running = false;
		for (int i = 0; i < stripCount; i++)
			handlers[i].removeCallbacksAndMessages(null);
	}

	private Context context;

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	public MoveBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// These values override the field initializers. The arrays hold exactly 8 entries, so
		// stripCount cannot exceed 8.
		stripCount = 8;
		leftBound = 3;
		rightBound = 5;
		handlers = new Handler[8];
		runnables = new Runnable[8];
		animationIds = new int[8];
		xPositions = new float[8];
		stripWidths = new int[8];
		xOffsets = new float[8];
		createStrips();
		for (int i = 0; i < stripCount; i++)
			handlers[i] = new Handler();
	}

	/**
	 * The hue is random, saturation is 0.88 to 0.98 and value is 0.77 to 0.97.
	 */
	private int randomBackgroundColor() {
		return Color.HSVToColor(new float[] { (float) (Math.random() * 360d),
				(float) (Math.random() * 0.1D + 0.88D),
				(float) (Math.random() * 0.2D + 0.77D) });
	}

	/**
	 * Wide strips get alpha 5 to 30 with RGB channels 0 to 76. Medium strips get alpha 0 to 76
	 * with channels 0 to 50. Narrow strips get alpha 0 to 152 with channels up to 52.
	 */
	private int randomStripColor(int index) {
		return Color.argb((int) ((index < leftBound) ? ((Math.random() + 0.2D)
				* 25.5D) : (index >= leftBound && index < rightBound) ? (Math
				.random() * 3D * 25.5D) : (Math.random() * 153D)), (int) ((index < leftBound) ? (Math
				.random() * 76.5D) : (index >= leftBound && index < rightBound) ? (Math
				.random() * 51D) : (Math.random() * 25.5D * 2D)),
				(int) ((index < leftBound) ? (Math.random() * 76.5D)
						: (index >= leftBound && index < rightBound) ? (Math
								.random() * 51D) : (25.5D * (0.05D + Math
								.random() * 2D))),
				(int) ((index < leftBound) ? (Math.random() * 76.5D)
						: (index >= leftBound && index < rightBound) ? (Math
								.random() * 51D) : (25.5D * (0.07D + Math
								.random() * 2D))));
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		final long currentTime = System.currentTimeMillis();
		// The color change is checked only when some strip's animation ends.
		if (currentTime - lastColorChange > 60000L) {
			try {
				// Cross-fades over 750 ms from the current background to a new solid color. The
				// temporary view only supplies the color drawable.
				backgroundLayers = new Drawable[2];
				backgroundLayers[0] = getBackground();
				(tempView = new View(context)).setBackgroundColor(randomBackgroundColor());
				backgroundLayers[1] = tempView.getBackground();
				transition = new TransitionDrawable(backgroundLayers);
				transition.setCrossFadeEnabled(true);
				setBackground(transition);
				transition.startTransition(750);
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).setBackgroundColor(randomStripColor(i));
				}
			} catch (Exception e) {
				removeAllViews();
				createStrips();
			} catch (Error e) {
				removeAllViews();
				createStrips();
			}
			lastColorChange = currentTime;
		}
		for (int i = 0; i < stripCount; i++) {
			// The finished set's hash picks the strip. Its width and left margin (the target L)
			// become permanent in its layout, and clearing the animation leaves only that layout
			// on screen.
			if (animation.hashCode() == animationIds[i]) {
				View stripView = getChildAt(i);
				FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
						stripWidths[i],
						context.getResources().getDisplayMetrics().heightPixels,
						Gravity.LEFT);
				fl.setMargins(
						(int) (xPositions[i] + xOffsets[i]), 0, 0, 0);
				stripView.setLayoutParams(fl);
				getChildAt(i).clearAnimation();
				// Reposting only while running is what keeps each strip looping.
				if (running)
					handlers[i]
							.post(runnables[i] == null ? (runnables[i] = new StripAnimationTask(
									this, i)) : runnables[i]);
			}
		}
	}
}
