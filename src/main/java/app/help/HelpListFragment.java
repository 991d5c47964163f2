/*
 * Shows four help topic titles and passes each tap to the hosting activity, which must be a
 * MainActivity that also implements HelpSelectionListener. onAttach sets the section title from
 * the section_number argument and keeps the activity as the listener. onDetach clears the
 * listener, so taps reach it only while attached. Each tap also logs a ViewHelp analytics event
 * with the tapped position.
 */
package app.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import b.r.AppHelper;

import app.analytics.AnalyticsEvent;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

public class HelpListFragment extends ListFragment {

    public HelpSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        // The order of these titles sets the positions 0 to 3 that onItemSelected receives.
        String[] titles = {
                getString(R.string.help_item_intro),
                getString(R.string.help_item_view),
                getString(R.string.help_item_search),
                getString(R.string.help_item_subject)
        };
        // The layout must hold a ListView with android.R.id.list, the id ListFragment uses for its
        // list.
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                android.R.id.text1, titles));
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // The MainActivity cast just below runs before this try, so an activity of another class
        // fails there first.
        super.onAttach(activity);

        ((MainActivity) activity).updateTitle(getArguments().getInt("section_number"));

        try {
            // A MainActivity that lacks HelpSelectionListener fails here and the exception is
            // rethrown.
            listener = (HelpSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // listener must be set here, and onDetach() sets it back to null.
        listener.onItemSelected(position);
        AppHelper.log(AnalyticsEvent.ViewHelp, Integer.valueOf(position));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        // The title is set again on each resume so that it holds after returning to this list.
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_help);
    }

    public interface HelpSelectionListener {

        void onItemSelected(int position);

    }

}
