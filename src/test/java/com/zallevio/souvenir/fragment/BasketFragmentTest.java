/*
 * Tests the basket screen that MainActivity shows for "Fragment" 1. basket resets
 * MyApplication.order, adds items through updateOrder and opens the screen. setAmount and remove
 * work through the amount dialog and its confirmation. done sends the Done menu item to the
 * activity, and snack reads the snackbar text or null. The checks cover rows and totals, the
 * amounts and discount tier saved to Preferences, and the package flag.
 */
package com.zallevio.souvenir.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zallevio.souvenir.MyApplication;
import com.zallevio.souvenir.R;
import com.zallevio.souvenir.activity.MainActivity;
import com.zallevio.souvenir.activity.ShippingActivity;
import com.zallevio.souvenir.model.Item;
import com.zallevio.souvenir.model.Order;
import com.zallevio.souvenir.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The basket screen, its totals, discount tiers and package flag. */
@RunWith(RobolectricTestRunner.class)
public class BasketFragmentTest {
    private MainActivity basket(Item... items) {
        MyApplication.order = new Order();
        for (Item item : items) {
            MyApplication.getInstance().updateOrder(item);
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("Fragment", 1)).setup().get();
        // Lets the fragment transaction finish before the tests look for basket views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(View v, int id) {
        TextView t = v.findViewById(id);
        // Returns null when the view is absent, which is how snack reports that no snackbar is
        // shown.
        return t == null ? null : t.getText().toString();
    }

    private static String snack(MainActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar sits in the decor view, and its text view uses the design library's id.
        return text(a.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
    }

    /** Taps a row, sets the amount in the dialog and confirms. */
    private static void setAmount(ListView list, int row, int amount) {
        // The row position selects the item, and the id argument is not used by these checks.
        list.performItemClick(null, row, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.npAmountDialog)).setValue(amount);
        d.findViewById(R.id.bConfirmDialog).performClick();
    }

    private static void remove(ListView list, int row) {
        // Setting 0 asks for confirmation, and the positive button removes the row.
        setAmount(list, row, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void done(MainActivity a) {
        // Inflates the real menu resource to get a MenuItem with the menuDone id for
        // onMenuItemSelected.
        PopupMenu menu = new PopupMenu(a, a.findViewById(R.id.lvBasket));
        menu.inflate(R.menu.menu_shopping_cart);
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getMenu().findItem(R.id.menuDone));
    }

    private static Item item(int type, float weight, int amount, float price) {
        // The type doubles as the item id, so two items of one type share an id.
        return new Item(type, type, "x", "p", weight, amount, price, "");
    }

    @Test public void basketShowsRowsChangesAmountsRemovesItemsAndGoesToShipping() {
        // Totals: 2 × 3.5 = 7.00 for the photo row, plus 5 gives 12.00.
        MainActivity a = basket(item(0, 10, 2, 3.5f), item(3, 200, 1, 5));
        ListView list = a.findViewById(R.id.lvBasket);
        View root = a.findViewById(R.id.rlBasket);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2x", text(row, R.id.tvAmountBasket));
        assertEquals(a.getString(R.string.photo), text(row, R.id.tvNameBasket));
        assertEquals("7.00€", text(row, R.id.tvPriceBasket));
        assertEquals(a.getString(R.string.t_shirt), text(list.getAdapter().getView(1, null, list), R.id.tvNameBasket));
        assertEquals("12.00€", text(root, R.id.tvTotalPrice));
        // The snackbar names the next discount and what is missing: 15 − 12 = 3.00.
        assertEquals(a.getString(R.string.discount_2) + "3.00€", snack(a));
        Preferences prefs = Preferences.getInstance(a);
        assertEquals(12f, prefs.getActiveOrder().getTotalPrice(), 0);

        // Three photos give 10.50 + 5 = 15.50, which reaches discount 2 and leaves 30 − 15.50 =
        // 14.50 to the next tier.
        setAmount(list, 0, 3);
        assertEquals("15.50€", text(root, R.id.tvTotalPrice));
        assertEquals(3, prefs.getItemsToBuy().get(0).getAmount());
        assertEquals(2, prefs.getActiveOrder().getDiscountType());
        assertEquals(a.getString(R.string.discount_5) + "14.50€", snack(a));

        done(a);
        assertEquals(ShippingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Removing the t-shirt leaves 10.50.
        remove(list, 1);
        assertEquals("10.50€", text(root, R.id.tvTotalPrice));
        assertEquals(1, prefs.getItemsToBuy().size());
        remove(list, 0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, MyApplication.order.getItems().size());
        // An empty basket stores no items to buy at all, so the value is null rather than an empty
        // list.
        assertNull(prefs.getItemsToBuy());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
        done(a);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Done on an empty basket starts nothing and shows the empty_basket toast.
        assertEquals(a.getString(R.string.empty_basket), ShadowToast.getTextOfLatestToast());
    }

    @Test public void discountTierAndPackageFlagFollowTheirBoundaries() {
        // Package: two t-shirt units (one row or two) or a weight over 1000.
        Item[][] baskets = {{item(3, 0, 2, 7), item(0, 0, 1, 0.99f)}, {item(3, 0, 1, 7.5f), item(3, 0, 1, 7.5f)},
                {item(0, 1000, 1, 24.99f), item(3, 0, 1, 5)}, {item(0, 1001, 1, 30)}};
        // Totals 14.99, 15, 29.99 and 30 sit on both sides of the 15 and 30 thresholds.
        int[] discounts = {0, 2, 2, 5};
        // Basket 3 (weight 1000, one t-shirt) is not a package; basket 4 (weight 1001) is.
        boolean[] packages = {true, true, false, true};
        MyApplication app = MyApplication.getInstance();
        String d2 = app.getString(R.string.discount_2), d5 = app.getString(R.string.discount_5);
        // Missing amounts print without a leading zero: 15 − 14.99 is ".01€" and 30 − 29.99 also
        // gives ".01€". At 30 no snackbar is shown.
        String[] snacks = {d2 + ".01€", d5 + "15.00€", d5 + ".01€", null};
        for (int i = 0; i < baskets.length; i++) {
            MainActivity a = basket(baskets[i]);
            Order saved = Preferences.getInstance(a).getActiveOrder();
            assertEquals(discounts[i], saved.getDiscountType());
            assertEquals(packages[i], saved.isPackage());
            assertEquals(snacks[i], snack(a));
        }
    }
}
