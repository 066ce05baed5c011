/*
 * Tests the suggestion screens as a chain: SuggestionsBrowserActivity lists categories,
 * CountryImageActivity lists countries, and SuggestionsImageActivity pages through the shop's
 * images for one category. Each step opens the next screen from the intent the previous one
 * started, and the "Item" extra is checked at every hop. page waits until the Done button is
 * visible after a load and then reads the page label. swipe sends a synthetic down, move and up
 * gesture. Picking a shown image saves it under external storage and opens EditPictureActivity1. A
 * file path that can't be written gives an error toast instead.
 */
package com.zallevio.souvenir.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevio.souvenir.R;
import com.zallevio.souvenir.Shop;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Suggestion categories, countries, and suggested images from the shop's gallery. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {
    /**
     * Supplies the server side that serves the category images.
     */
    @Rule public final Shop shop = new Shop();

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test public void categoriesAndCountriesOpenTheirImages() throws Exception {
        // Item 3 is passed in and expected unchanged in every intent that follows.
        Activity a = open(SuggestionsBrowserActivity.class, new Intent().putExtra("Item", 3));
        ListView list = a.findViewById(R.id.lvSuggestions);
        int[] labels = {R.string.countries, R.string.christmas, R.string.new_year, R.string.wedding};
        String[] keys = {null, "christmas", "new_year", "wedding"};
        Intent countries = null;
        // Runs backwards so that, after the loop, countries holds row 0's intent, which the next
        // step opens as CountryImageActivity.
        for (int i = 3; i >= 0; i--) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(a.getString(labels[i]), text(row, R.id.tvSuggestName));
            // getNextStartedActivity then takes this click's intent off the queue.
            list.performItemClick(row, i, i);
            countries = shadowOf(a).getNextStartedActivity();
            Class<?> screen = i == 0 ? CountryImageActivity.class : SuggestionsImageActivity.class;
            assertEquals(screen.getName(), countries.getComponent().getClassName());
            // Row 0 passes no "Suggestion" extra, so the expected value is null.
            assertEquals(keys[i], countries.getStringExtra("Suggestion"));
            assertEquals(3, countries.getIntExtra("Item", -1));
        }

        Activity c = open(CountryImageActivity.class, countries);
        list = c.findViewById(R.id.lvCountries);
        // One row per entry in the country_names array.
        assertEquals(c.getResources().getStringArray(R.array.country_names).length, list.getCount());
        // Row 3 is expected to start SuggestionsImageActivity with "hungary" and Switch 1.
        list.performItemClick(null, 3, 3);
        Intent hungary = shadowOf(c).getNextStartedActivity();
        assertEquals(SuggestionsImageActivity.class.getName(), hungary.getComponent().getClassName());
        assertEquals(1, hungary.getIntExtra("Switch", -1));
        assertEquals(3, hungary.getIntExtra("Item", -1));
        assertEquals("hungary", hungary.getStringExtra("Suggestion"));

        Activity s = open(SuggestionsImageActivity.class, hungary);
        assertEquals(s.getString(R.string.suggestions) + " - hungary", text(s, R.id.tvSuggestHeader));
        // An empty page label means no image was loaded for this category, and Done then reports
        // image_not_in_category.
        Shop.idleUntil(() -> text(s, R.id.tvImageNumber).isEmpty());
        s.findViewById(R.id.fbDone).performClick();
        assertEquals(s.getString(R.string.image_not_in_category), ShadowToast.getTextOfLatestToast());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits for the image load, then returns the page label. */
    private static String page(Activity s) throws Exception {
        View done = s.findViewById(R.id.fbDone);
        Shop.idleUntil(() -> done.getVisibility() == View.VISIBLE);
        // A visible Done button alone is not enough; the image view must also hold a drawable.
        assertTrue(((ImageView) s.findViewById(R.id.ivSuggestImage)).getDrawable() != null);
        return text(s, R.id.tvImageNumber);
    }

    private static void swipe(View v, float toX) {
        long t = SystemClock.uptimeMillis();
        // Starts at x 300, y 100, moves to the midpoint and lifts at toX, with events 10 ms apart.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (300 + toX) / 2, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test public void imagesPageWrapSwipeAndPickTheShownOne() throws Exception {
        Activity s = open(SuggestionsImageActivity.class,
                new Intent().putExtra("Suggestion", "christmas").putExtra("Item", 2));
        assertEquals(s.getString(R.string.suggestions) + " - " + s.getString(R.string.christmas),
                text(s, R.id.tvSuggestHeader));
        // The header combines the suggestions label with the category's display string rather than
        // its key.
        assertEquals("1", page(s));
        View next = s.findViewById(R.id.bNext);
        View image = s.findViewById(R.id.ivSuggestImage);
        next.performClick();
        assertEquals("2", page(s));
        next.performClick();
        // With two images, Next on page 2 comes back to page 1.
        assertEquals("1", page(s));
        s.findViewById(R.id.bPrevious).performClick();
        // Checked at once, without waiting for a load through page.
        assertEquals("1", text(s, R.id.tvImageNumber));
        swipe(image, 50);
        assertEquals("2", page(s));
        swipe(image, 550);
        assertEquals("1", page(s));

        s.findViewById(R.id.fbDone).performClick();
        Shop.idleUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent edit = shadowOf(s).getNextStartedActivity();
        // Page 1 of "christmas" is expected as Souvenir/christmas1.jpg under external storage, and
        // it must not be empty.
        File saved = new File(Environment.getExternalStorageDirectory(), "Souvenir/christmas1.jpg");
        assertTrue(saved.length() > 0);
        assertEquals(EditPictureActivity1.class.getName(), edit.getComponent().getClassName());
        // Switch 2 marks a suggested picture, against 0 or 1 from the other sources.
        assertEquals(2, edit.getIntExtra("Switch", -1));
        assertEquals(saved.getAbsolutePath(), edit.getStringExtra("Image url"));
        assertEquals(2, edit.getIntExtra("Item", -1));
        assertEquals(View.VISIBLE, s.findViewById(R.id.fbDone).getVisibility());
        // After saving, Done is shown again and the loading bar is hidden.
        assertEquals(View.GONE, s.findViewById(R.id.pbLoading).getVisibility());

        // The picture can't be written (a folder with a file in it): no editor, a message.
        saved.delete();
        new File(saved, "x").mkdirs();
        // Saving now fails: error_general is shown and no activity is started.
        s.findViewById(R.id.fbDone).performClick();
        Shop.idleUntil(() -> s.getString(R.string.error_general).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(s).getNextStartedActivity());
    }
}
