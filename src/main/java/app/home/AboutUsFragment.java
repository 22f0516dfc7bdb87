/*
 * Shows a static about screen inside MainActivity. On each resume it sets the action bar title and
 * checks the third navigation menu item. Each time its view is created it inflates the layout, may
 * show an interstitial ad and records one screen view under a fixed name.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quanelio.selfieexpert.activity.MainActivity;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import app.ads.InterstitialHelper;
import app.analytics.AnalyticsTracker;

public class AboutUsFragment extends Fragment {

    /**
     * Runs on every return to this screen, so the title and the checked menu item are set again
     * after other screens change them. The casts assume the host activity is MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.about_us));
        ((MainActivity) getActivity()).navigationView.getMenu().getItem(2).setChecked(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching, because the fragment manager adds it to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);

        initViews(view);
        showAdIfNeeded();


        new AnalyticsTracker(getContext()).trackScreen(getActivity(), "About_Us_Screen");

        return view;
    }

    private void initViews(View view) {

    }

    private void showAdIfNeeded() {

        // The ad shows only while the application-level adsRemoved flag is false, and the flag is
        // checked each time the view is created.
        boolean isAdDisabled = ((GlobalApplication) getActivity().getApplication()).adsRemoved;
        if (!isAdDisabled) {

            InterstitialHelper interstitialHelper = InterstitialHelper.getInstance(getContext());
            interstitialHelper.show();
        }

    }

}
