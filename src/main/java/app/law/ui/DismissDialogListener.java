/*
 * Dismiss-button handler that does nothing: the dialog closes on its own, and the fragment
 * argument is ignored.
 */
package app.law.ui;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(AddToSubjectFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
