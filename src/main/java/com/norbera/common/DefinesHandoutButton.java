/*
 * Produces a 48 by 48 scaled-pixel image button whose icon depends on its enabled flag and current
 * index, and which asks a DefinesHandoutButtonHandler for a new index on each tap. The icon names
 * come from the Get...Name methods, which return empty strings here so that subclasses supply the
 * real names. SetVisible and SetIndex also update the built button when one exists.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class DefinesHandoutButton extends DefinesView implements View.OnClickListener {
	int pos = 0;
	int index = 0;
	boolean left = false;
	String name = "";
	DefinesHandoutButtonHandler handler = null;
	boolean enabled = false;
	ImageButton button = null;
	int itemIndex = 0;
	
	boolean visible = true;

	public DefinesHandoutButton(Context context, DefinesHandoutButtonHandler handler, boolean enabled, String name, int index, boolean left) {
		super(context);
		this.left = left;
		this.index = index;
		this.name = name;
		this.handler = handler;
		this.enabled = enabled;
	}
	
	public DefinesHandoutButton(NorbeRaElement elem, Context context) {
		super(elem, context);
	}

	public void SetEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	@Override
	public String GetName() {
		return name;
	}
	
	public void SetItemIndex(int idx) {
		itemIndex = idx;
	}
	
	public void SetVisible(boolean visible) {
		this.visible = visible;
		
		if(button != null) {
			if(visible)
				button.setVisibility(View.VISIBLE);
			else
				button.setVisibility(View.INVISIBLE);
		}
	}
	
	public int GetItemIndex() {
		return itemIndex;
	}
	
	public boolean isLeft() {
		return left;
	}
	
	public String GetIconDisabledName(int i) {
		return "";
	}
	
	public String GetIconEnabledName(int i) {
		return "";
	}
	
	public String GetIconSelName(int i) {
		return "";
	}
	
	private void SetImage(Context context, ImageButton button) {
		String iconName;
		if(enabled) {
			iconName = GetIconEnabledName(index);
		}
		else {
			iconName = GetIconDisabledName(index); 
		}
		button.setImageResource(ApplicationData.GetDrawableResource(iconName, context));
	}
	
	@Override
	public View BuildView(Context context) {
		int pw5 = EPUtility.PixelWidth(5);
		int pw10 = EPUtility.PixelWidth(10);
		int ph5 = EPUtility.PixelHeight(5);

		int pw48 = EPUtility.PixelWidth(48);
		int ph48 = EPUtility.PixelHeight(48);
		
		button = new ImageButton(context);
		
		SetImage(context, button);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setLayoutParams(new ViewGroup.LayoutParams(pw48, ph48));
		button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// Padding is mirrored: a left button gets the 10-pixel gap on its right side, and any
		// other button gets it on its left.
		if(left)
			button.setPadding(pw5, ph5, pw10, ph5);
		else 
			button.setPadding(pw10, ph5, pw5, ph5);

		// The listener is attached only if the button is enabled at build time; calling SetEnabled
		// afterwards changes the icon picked by later SetImage calls but not whether the button
		// responds to taps.
		if(enabled)
			button.setOnClickListener(this);

		// Applies any visibility set before the button existed; hiding uses INVISIBLE, so the
		// button keeps its space.
		SetVisible(visible);
		
		return button;
	}

	public void SetIndex(int idx) {
		index = idx;
		
		if(button != null)
			SetImage(context, button);
	}

	@Override
	public void onClick(View v) {
		// The handler returns the index to show next. Example: with index 0, a return of 1
		// switches the icon to the name for index 1, while an unchanged value skips the redraw.
		int val = handler.OnHandoutButtonClick(name, index, itemIndex);
		
		if(index != val) {
			index = val;
			SetImage(v.getContext(), button);
		}
	}
}
