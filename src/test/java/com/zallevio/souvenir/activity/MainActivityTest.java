/*
 * Robolectric tests for MainActivity: which fragment the "Fragment" extra puts in the flFragment
 * container, how the bottom navigation swaps it, and which activity and extras each souvenir and
 * picture source start. They also check that ChoiceListAdapter shows item names. The helper main
 * builds and sets up a fresh activity from an intent. The helper shown drains the main looper
 * before reading the container, so the fragment it returns is the current one.
 */
package com.zallevio.souvenir.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevio.souvenir.R;
import com.zallevio.souvenir.adapter.ChoiceListAdapter;
import com.zallevio.souvenir.fragment.BasketFragment;
import com.zallevio.souvenir.fragment.ChoiceListFragment;
import com.zallevio.souvenir.fragment.StatusOrderFragment;
import com.zallevio.souvenir.model.Item;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screens of MainActivity, the choice of souvenir and image source, and ChoiceListAdapter. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Object shown(MainActivity a) {
        // Fragment transactions run on the main looper, so without this idle the lookup could
        // still return the previous fragment or none.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.flFragment);
    }

    @Test public void fragmentExtraPicksTheScreenAndTheNavigationSwitches() {
        // With no "Fragment" extra the choice list is shown.
        assertTrue(shown(main(new Intent())) instanceof ChoiceListFragment);
        assertTrue(shown(main(new Intent().putExtra("Fragment", 1))) instanceof BasketFragment);
        MainActivity a = main(new Intent().putExtra("Fragment", 2));
        assertTrue(shown(a) instanceof StatusOrderFragment);
        BottomNavigationView nav = a.findViewById(R.id.bnvNavigation);
        // Opening on screen 2 also selects the matching navigation item.
        assertEquals(R.id.navStatus, nav.getSelectedItemId());
        nav.setSelectedItemId(R.id.navBasket);
        assertTrue(shown(a) instanceof BasketFragment);
        nav.setSelectedItemId(R.id.navChoice);
        assertTrue(shown(a) instanceof ChoiceListFragment);
        nav.setSelectedItemId(R.id.navStatus);
        assertTrue(shown(a) instanceof StatusOrderFragment);
    }

    @Test public void eachSouvenirAndSourceOpensItsScreen() {
        MainActivity a = main(new Intent());
        int[] souvenirs = {R.id.tvPhotoChoice, R.id.tvPendantChoice, R.id.tvMagnetChoice, R.id.tvTshirtChoice};
        // The expected "Switch" extra for each souvenir, in the same order as the view ids: 0 for
        // photo and t-shirt, 1 for pendant and magnet.
        int[] switches = {0, 1, 1, 0};
        for (int item = 0; item < 4; item++) {
            a.findViewById(souvenirs[item]).performClick();
            // Items 0, 1, 2 and 3 pick dialog rows 0, 1, 2 and 0. Only the magnet (item 2) takes
            // row 2, which opens SuggestionsBrowserActivity; rows 0 and 1 open
            // EditPictureActivity1.
            int row = item % 3;
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            Intent next = shadowOf(a).getNextStartedActivity();
            Class<?> screen = row == 2 ? SuggestionsBrowserActivity.class : EditPictureActivity1.class;
            assertEquals(screen.getName(), next.getComponent().getClassName());
            assertEquals(switches[item], next.getIntExtra("Switch", -1));
            assertEquals(item, next.getIntExtra("Item", -1));
        }
    }

    @Test public void choiceListAdapterShowsItemNames() {
        MainActivity a = main(new Intent());
        ChoiceListAdapter adapter = new ChoiceListAdapter(a, Arrays.asList(
                new Item(1, 0, "Photo", null, 6, 1, 1.49f, ""), new Item(2, 2, "Magnet", null, 9, 1, 2.9f, "")));
        ListView parent = new ListView(a);
        assertEquals(2, adapter.getCount());
        // Position 1 is the second item, "Magnet". The parent ListView gives the inflated row a
        // parent to attach its layout to.
        TextView name = adapter.getView(1, null, parent).findViewById(R.id.tvChoiceItemName);
        assertEquals("Magnet", name.getText().toString());
    }
}
