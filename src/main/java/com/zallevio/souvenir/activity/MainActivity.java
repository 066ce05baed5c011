/*
 * Shows one of three fragments in flFragment, chosen first by the "Fragment" extra and then by the
 * bottom navigation. Both paths go through showFragment, which creates a new fragment on each call
 * and replaces the current one. The extra also serves as a menu index, so the menu's item order
 * must match the constants.
 */
package com.zallevio.souvenir.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zallevio.souvenir.R;
import com.zallevio.souvenir.fragment.BasketFragment;
import com.zallevio.souvenir.fragment.ChoiceListFragment;
import com.zallevio.souvenir.fragment.StatusOrderFragment;

/**
 * Hosts the three main screens: choice of souvenir (0), basket (1) and order status (2). The int
 * extra "Fragment" picks the first one shown; the bottom navigation switches between them.
 */
public class MainActivity extends AppCompatActivity {

    private static final int CHOICE = 0;
    private static final int BASKET = 1;
    private static final int STATUS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Defaults to CHOICE; e.g. an extra of 1 checks the second menu item and shows
        // BasketFragment.
        int shown = getIntent().getIntExtra("Fragment", CHOICE);
        BottomNavigationView navigation = findViewById(R.id.bnvNavigation);
        // Only marks the item; the fragment itself is shown further down.
        navigation.getMenu().getItem(shown).setChecked(true);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navBasket:
                        showFragment(BASKET);
                        break;
                    case R.id.navStatus:
                        showFragment(STATUS);
                        break;
                    // Any other id falls back to the choice screen.
                    default:
                        showFragment(CHOICE);
                        break;
                }
                // Returning true lets the navigation mark the tapped item as selected.
                return true;
            }
        });

        // After a recreation the fragment manager restores the previous fragment, and replacing it
        // here would reset the screen to the extra's choice.
        if (savedInstanceState == null) {
            showFragment(shown);
        }
    }

    private void showFragment(int which) {
        Fragment fragment;
        switch (which) {
            case BASKET:
                fragment = new BasketFragment();
                break;
            case STATUS:
                fragment = new StatusOrderFragment();
                break;
            // Values other than 1 and 2 show ChoiceListFragment.
            default:
                fragment = new ChoiceListFragment();
                break;
        }
        // No back stack entry is added, so Back leaves the activity rather than returning to the
        // previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, fragment).commit();
    }
}
