/*
 * Builds the profile screen from the stored session. The name and picture come straight from
 * UserSession, and the pictures come from two fragments in a swipeable pager that is linked to
 * tabs. showNoPictures is public so other code holding this activity can toggle the empty-state
 * text. It relies on onCreate having already found that view.
 */
package com.quanelio.selfieexpert.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;
import com.squareup.picasso.Picasso;

import app.analytics.AnalyticsTracker;
import app.home.FeedFragment;
import app.home.UserPicturesFragment;
import app.prefs.UserSession;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The signed-in user's name and picture above two tabs of their pictures: a grid
 * (UserPicturesFragment) and a list (FeedFragment, which loads when its tab shows).
 */
public class UserProfileActivity extends AppCompatActivity {

    /**
     * Looked up in onCreate. showNoPictures uses it, so calling that method before onCreate has
     * run would fail.
     */
    private TextView noPicturesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.profile));
        new AnalyticsTracker(this).trackScreen(this, "User_Profile_Screen");
        UserSession userSession = new UserSession(this);
        ((TextView) findViewById(R.id.profile_name)).setText(userSession.getUserName());
        CircleImageView profilePicture = findViewById(R.id.profile_picture);
        // An empty URL means there is no picture; skipping the load leaves whatever image the
        // layout sets on the view.
        if (!userSession.getProfilePictureUrl().isEmpty()) {
            // Picasso loads asynchronously; if the download fails, the no-picture drawable is
            // shown instead.
            Picasso.with(this).load(userSession.getProfilePictureUrl())
                    .error(R.drawable.ic_no_profile_picture).into(profilePicture);
        }
        noPicturesText = findViewById(R.id.no_pictures_text);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position other than 0 gets the list, and getCount limits positions to 0
                // and 1. The adapter calls this only when the fragment manager does not already
                // hold a fragment for that position.
                return position == 0 ? new UserPicturesFragment() : new FeedFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Grid" : "List";
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    public void showNoPictures(boolean show) {
        noPicturesText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }
}
