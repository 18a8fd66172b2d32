/*
 * Builds an AlertDialog from overridable hooks. Subclasses must supply the title and positive
 * button, and may supply a message (as a resource or a string), a custom view and a negative
 * button. createDialog calls each hook once, in a fixed order, and skips any part whose hook
 * returns -1 or null. Button clicks are routed back to onPositiveClick and onNegativeClick.
 */
package com.a.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.a.a.dialogs.BaseDialog;

/**
 * Base for the simple dialogs with a title, an optional message,
 * an optional custom view and up to two buttons.
 */
public abstract class BaseSudokuDialog extends BaseDialog {

	/**
	 * -1 means "no message resource"; createDialog then skips setMessage(int).
	 */
	protected int getMessageRes() {
		return -1;
	}

	protected String getMessage() {
		return null;
	}
	
	protected abstract int getTitleRes();
	
	protected abstract int getPositiveButtonRes();
	
	protected int getNegativeButtonRes() {
		return -1;
	}
	
	protected View createView(LayoutInflater inflater) {
		return null;
	}
	
    protected void onPositiveClick() {
    	// override this as needed
    }

    /**
     * Called when the negative button is clicked, before the dialog is dismissed.
     * Override this as needed.
     */
    protected void onNegativeClick() {
    }

    @Override
    protected Dialog createDialog(Context context, Bundle savedInstanceState) {
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(getTitleRes());

        int res = getMessageRes();
    	if (res != -1) {
        	builder.setMessage(res);
    	}
    	// Checked after the resource, so when both hooks return a value the string replaces the
    	// resource message.
    	String msg = getMessage();
    	if (msg != null) {
    		builder.setMessage(msg);
    	}
    	
    	// A null view adds nothing; otherwise the view is passed through wrapWithMargins first.
    	View v = createView(inflater);
    	if (v != null) {
        	builder.setView(wrapWithMargins(v, false));
    	}

    	// res is reused for each button; a -1 here leaves out the positive button even though the
    	// hook is abstract.
    	if ((res = getPositiveButtonRes()) != -1) {
			builder.setPositiveButton(res, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	onPositiveClick();
	            }
	        });
    	}
    	
    	if ((res = getNegativeButtonRes()) != -1) {
			builder.setNegativeButton(res, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                onNegativeClick();
	                // onNegativeClick runs before the dismiss call.
	                dismiss();
	            }
	        });
    	}

    	return builder.create();
    }
    
}
