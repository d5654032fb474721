/*
 * Builds a search bar, an EditText with optional clear and search image buttons on a gray
 * gradient, and reports edits, taps and Enter presses to a DefinesSearchBarViewHandler.
 * SetClearButton, SetFocus and SetHint only take effect when called before BuildView, which reads
 * them once. SetText and HideKeyboard do nothing until the EditText exists. A TextWatcher passes
 * every text change to the handler. The click and key listeners tell the tags "text", "ok" and
 * "cancel" apart; "ok" and "cancel" also hide the soft keyboard.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class DefinesSearchBarView extends DefinesView implements View.OnClickListener, View.OnKeyListener
{
	DefinesSearchBarViewHandler handler = null;
	EditText textView = null;
	/**
	 * The constructor sets this flag, which decides whether BuildView adds the search button. The
	 * clear button stays off unless SetClearButton(true) is called first.
	 */
	boolean bIncludeButton = true;
	boolean bClearButton = false;
	boolean setFocus = true;
	String hint = "Find by Title";
    
    public DefinesSearchBarView(Context inContext, DefinesSearchBarViewHandler inSearchHandler, boolean inIncludeButton) {
		super(inContext);

        handler = inSearchHandler;
        bIncludeButton = inIncludeButton;
    }
    
    public void SetClearButton(boolean inClearButton)
    {
    	bClearButton = inClearButton;
    }
    
	/**
	 * The null check makes this call harmless before BuildView has created the field.
	 */
	public void HideKeyboard(Context context)
	{
    	if (textView != null)
		{ 
		    InputMethodManager imm3 = 
		        (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm3.hideSoftInputFromWindow(textView.getWindowToken(), 0); 
		}
	}
	
    public void SetFocus(boolean inFocus)
	{
    	setFocus = inFocus;
	}
    
    public void SetHint(String inHint)
    {
    	hint = inHint;
    }

    /**
     * Before BuildView this does nothing. After it, setting the text fires the TextWatcher, so the
     * handler also receives the new text through OnSearchBarButtonKeyInput.
     */
    public void SetText(String inString)
	{
    	if (textView != null)
		{ 
    		textView.setText(inString);
		}
	}
    
	@Override
	public View BuildView(Context inContext) {
		
    	LinearLayout linLayout = new LinearLayout(inContext);
    	linLayout.setOrientation(LinearLayout.HORIZONTAL);
    	// These padding values are raw pixels and are not converted through EPUtility.
    	linLayout.setPadding(10, 8, 5, 5);
    	linLayout.setBackgroundColor(bgColor);
		GradientDrawable gradient = new GradientDrawable(Orientation.BOTTOM_TOP,
				new int[] {0xffeeeeee,0xffefefef, 0xffeeeeee});				
		// The gradient replaces the plain background colour set just above, so the three
		// near-equal light grays are what the bar shows.
		linLayout.setBackgroundDrawable(gradient);
		
		textView = new EditText(inContext);
		textView.setTag("text");
		// The weight of 1.0 makes the text field take whatever width the optional buttons leave.
		textView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
		textView.setHint(hint);
		textView.requestFocus();
		// The TextWatcher is attached further down, so clearing the text here does not notify the
		// handler.
		textView.setText("");
		textView.setMinHeight(35);
		textView.setMaxHeight(35);
		textView.setOnKeyListener(this);
		textView.setOnClickListener(this);
		
		if(!setFocus)
		{
			// An input type of 0 is InputType.TYPE_NULL, so the field does not open the soft
			// keyboard for editing.
			textView.setInputType(0);
		}
		

		TextWatcher inputTextWatcher = new TextWatcher() {

	        public void afterTextChanged(Editable s) {
	        // This fires on every change, whether typed or set through SetText, and sends the
	        // whole current text, not only the part that changed.
	        handler.OnSearchBarButtonKeyInput(textView.getText().toString());
	        }

	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void onTextChanged(CharSequence s, int start, int before, int count) {}

	        };

            textView.addTextChangedListener(inputTextWatcher);
		
		
		linLayout.addView(textView);		
		
		// The clear button is added before the search button, so when both are present it sits to
		// the left of the search button.
		if (bClearButton)
		{
			ImageButton buttonClear = new ImageButton(inContext);
			buttonClear.setTag("cancel");
			buttonClear.setImageResource(ApplicationData.GetDrawableResource("btn_cancel", inContext));
			buttonClear.setBackgroundColor(Color.TRANSPARENT);
			buttonClear.setOnClickListener(this);
			linLayout.addView(buttonClear);
		}
		
		if (bIncludeButton)
		{
			ImageButton button = new ImageButton(inContext);
			button.setTag("ok");
			button.setImageResource(ApplicationData.GetDrawableResource("btn_search", inContext));
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setOnClickListener(this);
			linLayout.addView(button);
		}

        return(linLayout);
	}
	
	/**
	 * Sets the window's soft input mode to always visible and then toggles the soft keyboard.
	 */
	public void onResume(Activity inActivity){		
	    inActivity.getWindow().setSoftInputMode(
	      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    InputMethodManager imm = (InputMethodManager)inActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.toggleSoftInput(0,0);
	}
	
	/**
	 * Unlike HideKeyboard, this has no null check, so BuildView must have run first.
	 */
	public void onPause(Context inContext){
		InputMethodManager imm3 = (InputMethodManager)inContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm3.hideSoftInputFromWindow(textView.getWindowToken(),0);
	}

	@Override
	public void onClick(View inV) {
		
		// The field and both buttons set tags before they register this listener, so getTag() is
		// non-null. Tapping the field reports its current text and then asks for the keyboard.
		if(inV.getTag().equals("text"))
		{
			handler.OnSearchBarSelect(textView.getText().toString());		
			
			//show keyboard
			InputMethodManager imm3 = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm3.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);			
		}
	
		else
		{
			if(inV.getTag().equals("ok"))
			{
				// Both buttons report their own tag together with the current text, so the handler
				// tells search and cancel apart by that string.
				handler.OnSearchBarButtonClick("ok", textView.getText().toString());
				
				//hide keyboard
				InputMethodManager imm2 = (InputMethodManager)inV.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow(textView.getWindowToken(), 0);
			}
			else if (inV.getTag().equals("cancel"))
			{
				handler.OnSearchBarButtonClick("cancel", textView.getText().toString());
				
				//hide keyboard
				InputMethodManager imm2 = (InputMethodManager)inV.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow(textView.getWindowToken(), 0);
			}
		}		
	}

	@Override
	public boolean onKey(View inV, int inKeyCode, KeyEvent event) {

		// Searches once per Enter press (on key up); both events are consumed, so no newline is
		// inserted.
		if((inKeyCode == android.view.KeyEvent.KEYCODE_ENTER)) {
			if (event.getAction() == KeyEvent.ACTION_UP)
				handler.OnSearchBarButtonClick("ok", textView.getText().toString());
			return true;
		}
		return false;
	}
}
