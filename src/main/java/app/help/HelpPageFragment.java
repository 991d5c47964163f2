/*
 * Loads one bundled HTML help page into a WebView. onCreate picks the asset URL and action bar
 * title from the HELP_PAGE_INDEX argument. onCreateView loads that URL, and onCreateOptionsMenu
 * shows the drawer navigation and sets the title. The home button goes back through the activity.
 */
package app.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

public class HelpPageFragment extends Fragment {
    public String url;
    /**
     * Action bar title for the page, applied in onCreateOptionsMenu.
     */
    public String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be set with this key, or the call fails on null. A missing key reads
        // as 0, which selects the intro page.
        int pageIndex = getArguments().getInt("HELP_PAGE_INDEX");
        // Only 0 to 3 map to a page. Any other index leaves url and title null.
        switch (pageIndex) {
            case 0:
                url = "file:///android_asset/HelpPage/intro.html";
                title = "使用说明 - 简介";
                break;
            case 1:
                url = "file:///android_asset/HelpPage/view.html";
                title = "使用说明 - 浏览";
                break;
            case 2:
                url = "file:///android_asset/HelpPage/search.html";
                title = "使用说明 - 检索";
                break;
            case 3:
                url = "file:///android_asset/HelpPage/subject.html";
                title = "使用说明 - 专题";
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain a WebView with id webView.
        View v = inflater.inflate(R.layout.fragment_help_page, container, false);
        WebView webView = (WebView) v.findViewById(R.id.webView);
        // url is loaded as onCreate(Bundle) left it, including null.
        webView.loadUrl(url);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The activity must be a MainActivity or the cast throws.
        MainActivity activity = (MainActivity) getActivity();
        activity.showDrawerNavigation();
        // For an index outside 0 to 3 this passes a null title.
        activity.getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home (up) button behaves like the back key.
        if (id == android.R.id.home) {
            // 返回上一页
            getActivity().onBackPressed();
            return true;
        }

        // False leaves other items to other handlers.
        return false;
    }
}
