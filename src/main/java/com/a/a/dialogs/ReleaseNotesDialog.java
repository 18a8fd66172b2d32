/*
 * Hosts the changelog in a dialog fragment, building a new ChangeLog on each creation and
 * returning its current-version dialog.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public final class ReleaseNotesDialog extends BaseDialog {

    @Override
    protected final Dialog createDialog(Context context, Bundle savedInstanceState) {
        return new ChangeLog(context).create();
    }
}
