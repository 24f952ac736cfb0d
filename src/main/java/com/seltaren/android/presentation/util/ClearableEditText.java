/*
 * Wraps an EditText with an outside clear button that is visible only while the field has focus
 * and holds text, and that empties the field when tapped. The view registers itself as its own
 * text watcher, click listener and focus listener, so both text and focus changes run through
 * showClearButton or hideClearButton. A focus listener set from outside is stored and called after
 * this internal handling.
 */
package com.seltaren.android.presentation.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ClearableEditText extends EditText implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener
{
	private Button clearButton;
	private OnFocusChangeListener focusListener;

	public ClearableEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// super is used so this view stays the platform focus listener; the overridden setter
		// below only stores callers' listeners.
		super.setOnFocusChangeListener(this);
		this.addTextChangedListener(this);
	}

	public void setClearButton(Button button)
	{
		this.clearButton = button;
		// The button starts hidden until text and focus call for it.
		hideClearButton();
		clearButton.setOnClickListener(this);
	}

	/**
	 * Stored rather than installed, so onFocusChange still runs the clear-button logic before
	 * forwarding to this listener.
	 */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) 
	{
		focusListener = l;
	}

	private void hideClearButton()
	{
		if (clearButton != null)
			clearButton.setVisibility(View.GONE);
	}

	private void showClearButton()
	{	
		if (clearButton != null
		&&
			this.hasFocus()
		&&
			this.getText().length() > 0
		)
		{
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{}
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{}
	public void afterTextChanged(Editable s) 
	{
		if (s.length() == 0)
			hideClearButton();
		else
			showClearButton();
	}
		
	public void onFocusChange(View v, boolean hasFocus) 
	{
		if (hasFocus)
		{
			showClearButton();
			// Puts the cursor at the end of any existing text on focus.
			setSelection(getText().length());
		}
		else
			hideClearButton();
			
		if (focusListener != null)
			focusListener.onFocusChange(v, hasFocus);
	}

	public void onClick(View v) 
	{
		// Emptying the text fires afterTextChanged, which hides the button.
		this.setText("");
	}


}
