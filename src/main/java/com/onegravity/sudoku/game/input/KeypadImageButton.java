/*
 * Image keypad button that carries the same checked and completed drawable states as the digit
 * button, with no text sizing. Setters refresh the drawable state only on a change, and
 * onCreateDrawableState merges the custom states. The initial flags can come from XML attributes.
 */
package com.onegravity.sudoku.game.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.onegravity.sudoku.res.Styleables;
import com.onegravity.sudoku.grabandplay.free2.R;

public class KeypadImageButton extends ImageButton {

	private static final int[] CHECKED_STATE_SET    = { R.attr.state_checked };
	private static final int[] COMPLETED_STATE_SET  = { R.attr.state_completed };
	
	private boolean checked;
	private boolean completed;
	
	public final boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		// Skipping unchanged values avoids needless drawable-state rebuilds, since the keypad
		// update calls this for every button on each change.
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
	public int[] onCreateDrawableState(int extraSpace) {
	    // Both custom state slots are reserved before merging, so either or both states fit.
	    final int[] drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.length + COMPLETED_STATE_SET.length);
	    if (checked) {
	        mergeDrawableStates(drawableState, CHECKED_STATE_SET);
	    }
	    if (completed) {
	    	mergeDrawableStates(drawableState, COMPLETED_STATE_SET);
	    }	    
	    return drawableState;
	}

	public KeypadImageButton(Context context) {
        super(context);
        readStyledAttributes(context, null);
    }
	
    public KeypadImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyledAttributes(context, attrs);
    }
  
    public KeypadImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyledAttributes(context, attrs);
    }

    private void readStyledAttributes(Context context, AttributeSet attrs) {
    	if (attrs != null) {
	        // Only the checked and completed entries, indices 0 and 1, are read here; the text
	        // options used by the digit button are ignored.
	        final TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.KeypadButton);
	        checked = typedArray.getBoolean(0, false);
	        completed = typedArray.getBoolean(1, false);
	        typedArray.recycle();
    	}
    }
	
}
