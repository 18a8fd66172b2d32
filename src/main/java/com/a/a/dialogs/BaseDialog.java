/*
 * Base class for the app's dialog fragments. onCreateDialog is final and passes the hosting
 * activity to the subclass's createDialog, so subclasses build their dialog from a Context without
 * touching the fragment lifecycle. It also provides helpers to store and read a parent fragment id
 * in the arguments, to dismiss a dialog without throwing, and to pad a view with the dialog
 * margins.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.onegravity.sudoku.grabandplay.free2.R;

public abstract class BaseDialog extends android.support.v4.app.DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(getActivity(), savedInstanceState);
    }

    protected abstract Dialog createDialog(Context context, Bundle savedInstanceState);

    /** Dialog arguments holding the id of the dialog's parent fragment */
    protected final Bundle parentArgs(long parentId) {
        // setArguments replaces the whole bundle, so arguments set earlier are dropped; extra
        // values must go into the returned bundle afterwards.
        Bundle args = new Bundle();
        args.putLong("parentFragmentId", parentId);
        setArguments(args);
        return args;
    }

    /**
     * Dismisses the dialog, ignoring any exception.
     */
    protected static void dismissQuietly(DialogInterface dialogInterface) {
        try {
            dialogInterface.dismiss();
        } catch (Exception e) {
        }
    }

    protected final long getParentId() {
        // Returns 0 when no parent id was stored, since getLong defaults to 0. Fails if the
        // fragment has no arguments bundle at all.
        return getArguments().getLong("parentFragmentId");
    }

    /** Wraps the view in a FrameLayout padded with the dialog margins. */
    protected static View wrapWithMargins(View view, boolean isWebView) {
        Context ctx = view.getContext();
        Resources res = ctx.getResources();
        int topBottom =
                res.getDimensionPixelSize(isWebView ? R.dimen.dialog_webview_margin_top_bottom : R.dimen.dialog_margin_top_bottom);
        int leftRight =
                res.getDimensionPixelSize(isWebView ? R.dimen.dialog_webview_margin_left_right : R.dimen.dialog_margin_left_right);

        FrameLayout wrapper = new FrameLayout(ctx);
        // Lets the wrapped view draw into the padding area instead of being clipped at its edge.
        wrapper.setClipToPadding(false);
        wrapper.setPadding(leftRight, topBottom, leftRight, topBottom);
        wrapper.addView(view);
        return wrapper;
    }
}
