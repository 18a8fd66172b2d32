/*
 * A checkbox row whose title and summary come from XML attributes and are applied once its
 * children are inflated. Check changes go to a SettingChangeListener with this row as the
 * Identifiable, so one listener can tell rows apart by getId. The checkbox field is only set in
 * onFinishInflate, so setEnabled, setChecked, isChecked and setOnSettingChangeListener depend on
 * inflation having finished.
 */
package com.onegravity.sudoku.cloudsync.setup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.onegravity.sudoku.res.Styleables;
import com.onegravity.sudoku.grabandplay.free2.R;

public class GeneralSetting extends LinearLayout implements Identifiable {

	private String titleText;
	private String summaryText;
	
	private CheckBox checkBox;
	
	public GeneralSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public GeneralSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public GeneralSetting(Context context) {
		super(context);
		readAttributes(context, null);
	}

	private void readAttributes(final Context context, final AttributeSet attrs) {
		if (attrs != null) {
			// Indices 0 and 1 of the shared CloudProvider styleable hold the title and summary.
			// The Buttons and ProviderSetting classes read other indices of the same array.
			TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.CloudProvider);
	    	titleText = ta.getString(0);
	    	summaryText = ta.getString(1);
			ta.recycle();
		}
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(titleText);

		TextView summary = (TextView) findViewById(R.id.summary);
		summary.setText(summaryText);
		
		checkBox = (CheckBox) findViewById(R.id.control);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		checkBox.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.5f);
	}
	
	public void setChecked(boolean action) {
		checkBox.setChecked(action);
	}

	public final boolean isChecked() {
		return checkBox.isChecked();
	}
	
	/* ************************************************************************************************
	 * SettingChange Listener stuff
	 */

    public void setOnSettingChangeListener(SettingChangeListener listener) {
    	checkBox.setOnCheckedChangeListener(new CheckChangeListener(listener));
    }
    
    private final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    	private SettingChangeListener listener;
    	CheckChangeListener(SettingChangeListener listener) {
    		this.listener = listener;
    	}
		@Override
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Passing the outer row, not the CompoundButton, gives the listener the setting's own
			// id.
			listener.onSettingChanged(GeneralSetting.this, isChecked);
		}
    }

}
