/*
 * Installs the toolbar, ties the drawer toggle to it, listens for drawer selections and puts
 * HomeFragment in the container on a fresh start. Home, About us and Notifications each replace
 * the container's fragment, while Collage Maker opens CollageSelecterActivity on top.
 */
package com.quanelio.selfieexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import app.home.AboutUsFragment;
import app.home.HomeFragment;
import app.home.NotificationsFragment;

/**
 * The launcher: a toolbar, the navigation drawer (0 Home, 1 Collage Maker, 2 About us,
 * 3 Notifications) and the container that shows the home screen first.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public NavigationView navigationView;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar icon match whether the drawer is open, which matters when
        // the activity is recreated with the drawer open.
        toggle.syncState();
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        // After a recreation the fragment manager restores the previous fragment itself, and
        // adding Home again would replace it.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    private void show(Fragment fragment) {
        // replace removes whatever fragment is in the container, and commit applies the change
        // later on the main thread, not at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            show(new HomeFragment());
        } else if (id == R.id.nav_collage_maker) {
            startActivity(new Intent(this, CollageSelecterActivity.class));
        } else if (id == R.id.nav_about_us) {
            show(new AboutUsFragment());
        } else if (id == R.id.nav_notifications) {
            show(new NotificationsFragment());
        }
        drawerLayout.closeDrawers();
        // Returning true marks the tapped item as selected in the drawer, Collage Maker included.
        return true;
    }
}
