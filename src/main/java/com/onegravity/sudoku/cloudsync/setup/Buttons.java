/*
 * A FrameLayout holding two child buttons whose text and visibility come from XML attributes. The
 * constructors store the values in fields, because the children with ids button1 and button2 only
 * exist once onFinishInflate runs, and that is where the values are applied. Without an attribute
 * set the text stays null and both buttons are hidden, since both visibility flags default to
 * false.
 */
package com.onegravity.sudoku.cloudsync.setup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.onegravity.sudoku.res.Styleables;
import com.onegravity.sudoku.grabandplay.free2.R;

public class Buttons extends FrameLayout {

	private String button1Text;
	private String button2Text;
	private boolean button1Visible;
	private boolean button2Visible;
	
	public Buttons(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public Buttons(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public Buttons(Context context) {
		super(context);
		readAttributes(context, null);
	}

	private void readAttributes(final Context context, final AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.CloudProvider);
	    	// Indices 4 to 7 of the shared CloudProvider styleable hold the text and visibility of
	    	// both buttons.
	    	button1Text = ta.getString(4);
	    	button1Visible = ta.getBoolean(5, false);
	    	button2Text = ta.getString(6);
	    	button2Visible = ta.getBoolean(7, false);
			ta.recycle();
		}
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		TextView v = (TextView) findViewById(R.id.button1);
		v.setText(button1Text);
		// INVISIBLE keeps the hidden button's space in the layout, where GONE would not.
		v.setVisibility(button1Visible ? VISIBLE : INVISIBLE);
		
		v = (TextView) findViewById(R.id.button2);
		v.setText(button2Text);
		v.setVisibility(button2Visible ? VISIBLE : INVISIBLE);
	}
}
