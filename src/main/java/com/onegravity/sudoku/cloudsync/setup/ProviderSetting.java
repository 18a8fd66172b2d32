/*
 * A radio-button row for one cloud provider. Its title and icon come from XML attributes, and a
 * status label is toggled by setConnected. The values are stored at construction and applied in
 * onFinishInflate, which is also where radioButton and statusView are looked up. Every method
 * other than the constructors relies on inflation having run. Checked-state changes reach a
 * SettingChangeListener with this row as the Identifiable.
 */
package com.onegravity.sudoku.cloudsync.setup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.onegravity.sudoku.res.Styleables;
import com.onegravity.sudoku.grabandplay.free2.R;

public class ProviderSetting extends LinearLayout implements Identifiable {

	private String titleText;
	private Drawable icon;

	private RadioButton radioButton;
	private TextView statusView;
	
	public ProviderSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public ProviderSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public ProviderSetting(Context context) {
		super(context);
		readAttributes(context, null);
	}

	private void readAttributes(final Context context, final AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.CloudProvider);
	    	// Indices 2 and 3 of the shared CloudProvider styleable hold the title and icon. A
	    	// missing icon leaves the ImageView empty.
	    	titleText = ta.getString(2);
	    	icon = ta.getDrawable(3);
			ta.recycle();
		}
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(titleText);

		ImageView imageView = (ImageView) findViewById(R.id.icon);
		imageView.setImageDrawable(icon);
		
		radioButton = (RadioButton) findViewById(R.id.control);
		
		statusView = (TextView) findViewById(R.id.status);
	}
	
	public void setConnected(boolean connected) {
		// GONE removes the status label from the layout when not connected, rather than leaving a
		// gap.
		statusView.setVisibility(connected ? VISIBLE : GONE);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// super.setEnabled is not called, so only the radio button is disabled. The half opacity
		// marks the whole row.
		radioButton.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.5f);
	}
	
	public void setChecked(boolean action) {
		radioButton.setChecked(action);
	}

	public final boolean isChecked() {
		return radioButton.isChecked();
	}


	/* ************************************************************************************************
	 * SettingChange Listener stuff
	 */

    public void setOnSettingChangeListener(SettingChangeListener listener) {
    	radioButton.setOnCheckedChangeListener(new CheckChangeListener(listener));
    }
    
    private final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    	private SettingChangeListener listener;
    	CheckChangeListener(SettingChangeListener listener) {
    		this.listener = listener;
    	}
		@Override
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// This also fires for setChecked calls made in code, because the radio button reports
			// every change to its checked state.
			listener.onSettingChanged(ProviderSetting.this, isChecked);
		}
    }
}
