/*
 * Create-button handler of the new-subject dialog. It trims the typed name, creates a subject
 * through SubjectStore, and appends it to both the fragment's subjects list and its name adapter,
 * so row i still maps to subjects.get(i).
 */
package app.law.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.nornevia.readlaw.subject.Subject;

import app.subject.list.SubjectStore;

public class CreateSubjectListener implements DialogInterface.OnClickListener {

    public final AddToSubjectFragment fragment;
    public final EditText editText;

    public CreateSubjectListener(AddToSubjectFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String value = editText.getText().toString().trim();
        //如果专题名为空，则不进行新建
        if (value == null || value.length() < 1) {
            return;
        }
        Subject subject = SubjectStore.createSubject(value);
        // The new subject becomes the last row and starts unticked. Tapping it afterwards adds the
        // law through onListItemClick.
        fragment.subjects.add(subject);
        fragment.nameAdapter.add(subject.getIndentedName());
        fragment.nameAdapter.notifyDataSetChanged();
    }
}
