/*
 * Adds two custom drawable states, checked and completed, to a keypad button so that a state-list
 * background can draw them, and sizes the button's text from its own height. The setters store a
 * flag and rebuild the drawable state only when the flag changes, and onCreateDrawableState merges
 * the matching state arrays. The constructors read the initial flags and the text options from XML
 * attributes and cache the screen density. onDraw uses that density to recompute the text size
 * whenever the height has changed.
 */
package com.onegravity.sudoku.game.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.onegravity.sudoku.res.Styleables;
import com.onegravity.sudoku.grabandplay.free2.R;

public class KeypadDigitButton extends Button {

	/**
	 * Each array holds one attribute and is merged into the drawable state when its flag is set.
	 */
	private static final int[] CHECKED_STATE_SET    = { R.attr.state_checked };
	private static final int[] COMPLETED_STATE_SET  = { R.attr.state_completed };
	
	private boolean checked;
	private boolean completed;
	/**
	 * This starts at 0, so the first draw with a real height always computes a text size.
	 */
	private float lastHeight;  // last height, used to detect height changes
	private float density;  // == resources.getDisplayMetrics().density
	private boolean useSmallText;
	private float textSize;
	private boolean autoSizeDisabled;
	
	public final boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		// The flag is compared first so that refreshDrawableState, which rebuilds the state and
		// redraws, runs only on an actual change.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	public void setCompleted(boolean completed) {
		if (this.completed != completed) {
			this.completed = completed;
			refreshDrawableState();
		}
	}
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
	    // Room for both custom states is reserved up front, because mergeDrawableStates writes
	    // into free slots of this array.
	    final int[] drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.length + COMPLETED_STATE_SET.length);
	    if (checked) {
	        mergeDrawableStates(drawableState, CHECKED_STATE_SET);
	    }
	    if (completed) {
	    	mergeDrawableStates(drawableState, COMPLETED_STATE_SET);
	    }	    
	    return drawableState;
	}

	public KeypadDigitButton(Context context) {
        super(context);
        readStyledAttributes(context, null);
    }
	
    public KeypadDigitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyledAttributes(context, attrs);
    }
  
    public KeypadDigitButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyledAttributes(context, attrs);
    }

    private void readStyledAttributes(Context context, AttributeSet attrs) {
    	if (attrs != null) {
	        // The attributes are read by position, so these indices must follow the order of the
	        // Styleables.KeypadButton array; the TypedArray is recycled once read.
	        final TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.KeypadButton);
	        // attribute indices: checked, completed, small text, auto text size disabled
	        checked = typedArray.getBoolean(0, false);
	        completed = typedArray.getBoolean(1, false);
	        useSmallText = typedArray.getBoolean(2, false);
	        autoSizeDisabled = typedArray.getBoolean(3, false);
	        typedArray.recycle();
    	}
        
        // Density is read outside the null check so that the one-argument constructor also sets
        // it, since onDraw divides by it.
        density = context.getResources().getDisplayMetrics().density;      
    }

    @Override
    public void onDraw(Canvas canvas) {
    	if (!autoSizeDisabled) {
	    	float height = getHeight();
			if (height != lastHeight) {
				// scaling is based on button height, only scale if height has changed
				lastHeight = height;
				// For a height of 120 px at density 2 this gives 60 dp, so the text size is 30, or
				// 21 with small text; setTextSize takes scaled-pixel units.
				textSize = (useSmallText ? 0.35f : 0.5f) * (lastHeight / density); 
				setTextSize(textSize);
			}
    	}
    	super.onDraw(canvas);
    }
	
}
