/*
 * Lays a pair of left and right arrow image buttons over the width of the screen and passes their
 * taps to a DefinesRightLeftButtonHandler. The constructor reads the display width. BuildView
 * splits that width into two half-width columns, each holding a tap area tagged "prevItem" or
 * "nextItem", and onClick maps those tags to the handler. Each call to AnimateButtonFadeOut shows
 * the arrows darker and then fades them out, and onAnimationEnd returns them to being nearly
 * invisible. AnimateButtonFadeOut needs BuildView to have run first, because it uses the button
 * fields.
 */
package com.norbera.common;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class DefinesRightLeftButtonView extends DefinesView implements View.OnClickListener, Animation.AnimationListener {
	private static final int FADE_DURATION = 1500; // in milliseconds
	/**
	 * ImageView.setAlpha(int) takes values from 0 to 255. A value of 200 is mostly opaque, and 1
	 * is nearly transparent but is still drawn.
	 */
	private static final int ALPHA_DARK = 200;
	private static final int ALPHA_LIGHT = 1;
	private int width = 0;
	private DefinesRightLeftButtonHandler handler = null;
	private ImageView leftButton = null;
	private ImageView rightButton = null;
	private int topPad = 0;
	
    /**
     * The screen width is read once, in pixels, when the object is constructed, and BuildView uses
     * it later to size the two columns.
     */
    public DefinesRightLeftButtonView(Context inContext, DefinesRightLeftButtonHandler inButtonHandler) {
		super(inContext);

        handler = inButtonHandler;
        
     	WindowManager wm = (WindowManager) (inContext).getSystemService(Context.WINDOW_SERVICE);
    	Display d = wm.getDefaultDisplay();
    	width = d.getWidth();
 
    }
    
    /**
     * This value is in units that BuildView converts with EPUtility.PixelHeight. Only views built
     * after this call use it.
     */
    public void SetButtonTopPadding(int inPadding){
    	topPad = inPadding;
    }
    
    @Override
	public View BuildView(Context inContext) {
    	RelativeLayout relLayout = new RelativeLayout(inContext);

    	int buttonWidth =  EPUtility.PixelWidth(90);
    	int buttonHeight = EPUtility.PixelHeight(90);
    	int headerPadding = EPUtility.PixelHeight(topPad); 
    	// With a 720 px display, each column is 360 px; with a 721 px display, integer division
    	// still gives 360 each, leaving one pixel unused.
    	int halfwidth = width/2;
    	
    	//create horizontal layout
		LinearLayout horLayout = new LinearLayout(inContext);
		horLayout.setOrientation(LinearLayout.HORIZONTAL);
		horLayout.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		horLayout.setWeightSum(1f);
		relLayout.addView(horLayout);
			
    	//create Background LinearLayouts
		LinearLayout leftLayout = new LinearLayout(inContext);
		leftLayout.setLayoutParams(new ViewGroup.LayoutParams(halfwidth, LinearLayout.LayoutParams.MATCH_PARENT));
		leftLayout.setGravity(Gravity.LEFT);
		horLayout.addView(leftLayout);
		
		LinearLayout rightLayout = new LinearLayout(inContext);
		rightLayout.setLayoutParams(new ViewGroup.LayoutParams(halfwidth, LinearLayout.LayoutParams.MATCH_PARENT));
		rightLayout.setGravity(Gravity.RIGHT);
		horLayout.addView(rightLayout);
	    	   	
    	//create Button LinearLayouts
		LinearLayout leftButtonLayout = new LinearLayout(inContext);
		leftButtonLayout.setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		// Gravity.TOP and Gravity.LEFT use separate bits, so adding them gives the same result as
		// combining them with OR.
		leftButtonLayout.setGravity(Gravity.TOP + Gravity.LEFT);
		leftButtonLayout.setPadding(0, headerPadding, 0, 0);
		// onClick compares against this tag. The tap area covers the full height of the column,
		// not just the arrow image.
		leftButtonLayout.setTag("prevItem");
		leftButtonLayout.setOnClickListener(this);
		leftLayout.addView(leftButtonLayout);
		
		LinearLayout rightButtonLayout = new LinearLayout(inContext);	
		rightButtonLayout.setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		rightButtonLayout.setGravity(Gravity.TOP + Gravity.RIGHT);
		rightButtonLayout.setPadding(0, headerPadding, 0, 0);
		rightButtonLayout.setTag("nextItem");
		rightButtonLayout.setOnClickListener(this);
		rightLayout.addView(rightButtonLayout);
		
    	//create buttons for left and right clicking
		leftButton = new ImageView(inContext);
		leftButton.setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, buttonHeight));
		leftButton.setImageBitmap(ApplicationData.GetBitmap("button_gray_left@2x", inContext));
		// The arrows start nearly invisible; AnimateButtonFadeOut, called just below, briefly
		// raises them to ALPHA_DARK.
		leftButton.setAlpha(ALPHA_LIGHT);
		leftButtonLayout.addView(leftButton);
		
		rightButton = new ImageView(inContext);	
		rightButton.setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, buttonHeight));
		rightButton.setImageBitmap(ApplicationData.GetBitmap("button_gray_right@2x", inContext));
		rightButton.setAlpha(ALPHA_LIGHT);
		rightButtonLayout.addView(rightButton);

		//Fade out our buttons
		AnimateButtonFadeOut();
		
		return relLayout;
	}

	@Override
	public void onClick(View inV) {
		
		// Only the two button layouts register this listener, and both carry one of these tags, so
		// getTag() is never null here.
		if(inV.getTag().equals("prevItem")){
			 handler.OnLeftButtonClick();
		}
		else if(inV.getTag().equals("nextItem")){
			 handler.OnRightButtonClick();
		}
		
	}

	@Override
	public void onAnimationStart(Animation inAnimation) {
		
	}

	@Override
	public void onAnimationEnd(Animation inAnimation) {
		// When the fade ends, the views return to their own alpha, which AnimateButtonFadeOut set
		// to ALPHA_DARK. Setting ALPHA_LIGHT here keeps the arrows faint instead of letting them
		// pop back to dark.
		leftButton.setAlpha(ALPHA_LIGHT);
		rightButton.setAlpha(ALPHA_LIGHT);		
	}

	@Override
	public void onAnimationRepeat(Animation inAnimation) {
			
	}

	/**
	 * Raises both arrows to ALPHA_DARK, then runs one shared fade_out animation, 1500 ms long, on
	 * both. The context used here is the field inherited from DefinesView, and this object listens
	 * for the end of the animation.
	 */
	public void AnimateButtonFadeOut() {
		leftButton.setAlpha(ALPHA_DARK);
		rightButton.setAlpha(ALPHA_DARK);		
				
		 Animation fade = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		 fade.setDuration(FADE_DURATION);
		 fade.setAnimationListener(this);
		 leftButton.startAnimation(fade);
		 rightButton.startAnimation(fade);
	}
    
}
