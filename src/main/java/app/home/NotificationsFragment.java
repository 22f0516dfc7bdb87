/*
 * Lets the user turn a notification alarm on or off with a switch and keeps the saved preference,
 * the scheduled alarm and analytics in step. onCreate builds the session, tracker and scheduler
 * that the later view callbacks depend on. onCreateView may show an interstitial and logs the
 * screen. onViewCreated syncs the switch and alarm with the stored setting before it starts
 * listening for changes.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.ads.InterstitialHelper;
import app.analytics.AnalyticsTracker;
import app.prefs.UserSession;

import com.quanelio.selfieexpert.activity.MainActivity;
import com.quanelio.selfieexpert.alarmreceiver.AlarmScheduler;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

public class NotificationsFragment extends Fragment{
    private UserSession sessionManager;
    private AlarmScheduler alarmScheduler;
    private AnalyticsTracker analytics;
    private SwitchCompat notificationSwitch;

    private void bindViews(View view){
        notificationSwitch = view.findViewById(R.id.notification_switch);
    }

    private void showAdIfNeeded(){
        GlobalApplication globalApplication = (GlobalApplication) getActivity().getApplication();
        // The interstitial is skipped when the application-wide adsRemoved flag is set; otherwise
        // one is shown every time this view is created.
        if (!globalApplication.adsRemoved) {
            InterstitialHelper.getInstance(getContext()).show();
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the toolbar title and the checked drawer item at index 3 are
        // reset each time this screen returns to the front. The host must be MainActivity for the
        // casts that follow.
        super.onResume();
        // set toolbar title
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.notifications));
        // set check list item
            ((MainActivity) getActivity()).navigationView.getMenu().getItem(3).setChecked(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View view = inflater.inflate(R.layout.fragment_notifications,container,false);
        bindViews(view);
        showAdIfNeeded();
        // analytics is created in onCreate, which the fragment lifecycle runs before onCreateView.
        analytics.trackScreen(getActivity(), "Notification_Settings_Screen");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        // The stored preference is reapplied on every view creation, so the alarm is rescheduled
        // or cancelled even if the switch is never touched. The checked state is set before the
        // listener is attached, so this first sync logs no toggle and does not write the
        // preference again.
        if(sessionManager.isNotification()){
            notificationSwitch.setChecked(true);
            alarmScheduler.setAlarm(alarmScheduler.getAlarmTime(8,0,"am"));
        }else{
            notificationSwitch.setChecked(false);
            alarmScheduler.cancelAlarm(1);
        }
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle updates the alarm first and then saves the new preference.
                if(isChecked){
                    analytics.trackEvent("Notification_Switch","Notification_On");
                    alarmScheduler.setAlarm(alarmScheduler.getAlarmTime(8,0,"am"));
                    sessionManager.setNotification(true);
                }else{
                    analytics.trackEvent("Notification_Switch","Notification_Off");
                    alarmScheduler.cancelAlarm(1);
                    sessionManager.setNotification(false);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new UserSession(getContext());
        analytics = new AnalyticsTracker(getContext());
        alarmScheduler = new AlarmScheduler(getContext());
    }
}
