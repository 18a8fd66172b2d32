/*
 * Text keypad button with the same checked and completed custom drawable states as the other
 * keypad buttons. Both constructors take an AttributeSet and read the initial flags from it,
 * tolerating null. The setters rebuild the drawable state only on a change, and
 * onCreateDrawableState merges the custom states.
 */
package com.onegravity.sudoku.game.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.onegravity.sudoku.res.Styleables;
import com.onegravity.sudoku.grabandplay.free2.R;

public class KeypadTextButton extends Button {

	private static final int[] CHECKED_STATE_SET    = { R.attr.state_checked };
	private static final int[] COMPLETED_STATE_SET  = { R.attr.state_completed };
	
	private boolean checked;
	private boolean completed;
	
	public KeypadTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyledAttributes(context, attrs);
	}

    public KeypadTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyledAttributes(context, attrs);
    }

    private void readStyledAttributes(Context context, AttributeSet attrs) {
    	// With null attributes both flags stay false.
    	if (attrs != null) {
	        // Only indices 0 and 1 are read, and the TypedArray is recycled afterwards.
	        final TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.KeypadButton);
	        checked = typedArray.getBoolean(0, false);
	        completed = typedArray.getBoolean(1, false);
	        typedArray.recycle();
    	}
    }
    
	public void setChecked(boolean checked) {
		// The state is rebuilt only on a real change.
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
	    // Slots for both custom states are reserved before merging.
	    final int[] drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.length + COMPLETED_STATE_SET.length);
	    if (checked) {
	        mergeDrawableStates(drawableState, CHECKED_STATE_SET);
	    }
	    if (completed) {
	    	mergeDrawableStates(drawableState, COMPLETED_STATE_SET);
	    }	    
	    return drawableState;
	}

}
