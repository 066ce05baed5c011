/*
 * Tests ShippingActivity's charge display, form checks and order creation. ship resets
 * MyApplication.order to one item and opens MainActivity on the basket screen so the order is
 * saved, then opens the shipping screen. charge optionally picks a country through the
 * COUNTRY_PICKER fragment and checks the charge and total labels. clickContinue returns the toast
 * a continue tap shows. send accepts the terms, continues and reads the order number handed to
 * SendingImagesActivity. The totals follow price times amount plus charge minus the discount: 0
 * below 15, 2 from 15 and 5 from 30.
 */
package com.zallevio.souvenir.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevio.souvenir.MyApplication;
import com.zallevio.souvenir.R;
import com.zallevio.souvenir.Shop;
import com.zallevio.souvenir.api.ApiService;
import com.zallevio.souvenir.model.Item;
import com.zallevio.souvenir.model.Order;
import com.zallevio.souvenir.model.User;
import com.zallevio.souvenir.util.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Shipping data, the shipping charge and the order sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class ShippingActivityTest {
    /**
     * Supplies the server side that the order and status calls reach.
     */
    @Rule public final Shop shop = new Shop();

    /** One item in the basket, shown by the basket screen (it saves the order), then shipping. */
    private ShippingActivity ship(int type, float weight, int amount, float price) {
        MyApplication.order = new Order();
        MyApplication.getInstance().updateOrder(new Item(1, type, "x", "p", weight, amount, price, ""));
        // Only setup() is needed: showing the basket saves the order that the shipping screen then
        // reads.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Fragment", 1)).setup();
        return Robolectric.buildActivity(ShippingActivity.class).setup().get();
    }

    private static String text(ShippingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String clickContinue(ShippingActivity a) {
        // Clearing first makes a tap that shows no toast return null instead of an earlier
        // message.
        ShadowToast.reset();
        a.findViewById(R.id.bContinueToSendImages).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks a country (by code, null keeps the default) and checks the charge and the sum. */
    private static void charge(ShippingActivity a, String code, String charge, String result) {
        if (code != null) {
            a.findViewById(R.id.llStatePicker).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The picker fragment's view is the country list itself.
            ListView list = (ListView) a.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER").getView();
            // Turns an ISO code into the English name shown in the list, for example "SK" into
            // "Slovakia".
            String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
            int i = 0;
            // Assumes the name is in the list; scanning past the end would fail in
            // getItemAtPosition.
            while (!list.getItemAtPosition(i).equals(name)) {
                i++;
            }
            list.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The country code is the assertion message, so a failure names the country, or null for
        // the default.
        assertEquals(code, "+ " + charge + a.getString(R.string.shipping), text(a, R.id.tvAdditionalPrice));
        // The total is shown with two decimals and a euro sign.
        assertEquals(code, " = " + result + "€", text(a, R.id.tvResultPriceShipping));
    }

    @Test public void chargeFollowsZoneWeightBandAndPackage() {
        // Default country: US (third zone). Discount 0 below 15, 2 up to 30, 5 from 30.
        ShippingActivity a = ship(0, 50, 1, 10);
        // Price 10 is below 15, so there is no discount: 10 + 2.5 = 12.50. The discount line stays
        // hidden.
        charge(a, null, "2.5", "12.50");
        assertEquals(View.GONE, a.findViewById(R.id.tvDiscountPriceShipping).getVisibility());
        charge(a, "SK", "2.1", "12.10");
        // Price 20 earns a discount of 2: 20 + 3.3 − 2 = 21.30.
        charge(ship(0, 51, 1, 20), null, "3.3", "21.30");
        a = ship(0, 600, 1, 20);
        // Weight 600 at price 20: 20 + 9.0 − 2 = 27.00 for CZ, and the next line gives 20 + 14.0 −
        // 2 = 32.00 for JP.
        charge(a, "CZ", "9.0", "27.00");
        charge(a, "JP", "14.0", "32.00");
        a = ship(3, 200, 2, 10); // two t-shirts: package
        // Two units at 10 give 20, so 20 + 18.0 − 2 = 36.00.
        charge(a, null, "18.0", "36.00");
        charge(a, "CZ", "17.5", "35.50");
        charge(a, "SK", "5.5", "23.50");
        charge(ship(0, 5001, 1, 20), "SK", "6.5", "24.50");
        // Price 30 earns a discount of 5: 30 + 1.5 − 5 = 26.50.
        charge(ship(0, 10001, 1, 30), null, "1.5", "26.50"); // above the last band: packaging only
    }

    @Test public void formIsFilledFromTheUserAndValidated() {
        // The user carries both a shipping and a billing address, and both show up in the form.
        Preferences.getInstance(MyApplication.getInstance()).setUser(new User("a@b.sk", "t", "", "Jan", "Novak",
                "Main 1", "Nitra", "Slovakia", "94901", "0900", "Eva", "Novakova", "Side 2", "Praha",
                "Czechia", "11000", "1", "2", "3", "Firma"));
        ShippingActivity a = ship(0, 50, 1, 10);
        assertEquals("Jan", text(a, R.id.etFirstName));
        assertEquals("Side 2", text(a, R.id.billing_street));
        String fill = a.getString(R.string.fill_everything_and_accept_conditions);
        // The fields are filled, but the terms box is unchecked, so continuing is refused.
        assertEquals(fill, clickContinue(a));
        ((CheckBox) a.findViewById(R.id.cbAgree)).setChecked(true);
        View billing = a.findViewById(R.id.cbBillingAddress);
        // The checkbox shows the billing fields, and while they are visible an empty billing
        // street blocks continuing.
        billing.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.llBillingAddress).getVisibility());
        ((TextView) a.findViewById(R.id.billing_street)).setText("");
        assertEquals(fill, clickContinue(a));
        billing.performClick();
        // Once hidden, the emptied billing street is no longer checked: the next tap fails only on
        // the missing network.
        assertEquals(View.GONE, a.findViewById(R.id.llBillingAddress).getVisibility());

        // No active network info counts as no connection.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(a.getString(R.string.no_internet_connection), clickContinue(a));
        ((TextView) a.findViewById(R.id.etCity)).setText("");
        // An empty city gives the fill message even without a network, so field checks come before
        // the connection check.
        assertEquals(fill, clickContinue(a));

        a.findViewById(R.id.tvTermConditions).performClick();
        Intent terms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The terms link opens a VIEW intent for the sales_policies_url string.
        assertEquals(Uri.parse(a.getString(R.string.sales_policies_url)), terms.getData());
    }

    /** Accepts the terms, continues and returns the order number passed to the upload screen. */
    private static int send(ShippingActivity a) throws InterruptedException {
        ((CheckBox) a.findViewById(R.id.cbAgree)).setChecked(true);
        a.findViewById(R.id.bContinueToSendImages).performClick();
        // A one-element array lets the lambda store the intent, since a captured local must be
        // effectively final.
        Intent[] next = new Intent[1];
        Shop.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(SendingImagesActivity.class.getName(), next[0].getComponent().getClassName());
        // "20.50" is 20 + 2.5 − 2 for the item every call here passes.
        assertEquals("20.50", next[0].getStringExtra("To pay"));
        // Returns 0 if the extra is missing.
        return next[0].getIntExtra("Order number", 0);
    }

    @Test public void orderIsCreatedWithAndWithoutAStoredUser() throws Exception {
        ApiService api = MyApplication.getInstance().getApiService();
        // Registers through the API to get a token the server knows.
        String token = api.register("a@b.sk", "pw").toBlocking().first().data.token;
        Preferences prefs = Preferences.getInstance(MyApplication.getInstance());
        User jan = new User("a@b.sk", token, "", "Jan", "Novak", "Main 1", "Nitra", "Slovakia", "949", "09");
        prefs.setUser(jan);
        prefs.setRegistered(true);
        ShippingActivity a = ship(0, 50, 1, 20);
        // The registered user's order is listed under that user's token.
        assertEquals(1, send(a));
        List<Order> mine = api.getStatuses(token).toBlocking().first().data.orders;
        assertEquals(1, mine.size());
        assertEquals(1, mine.get(0).getOrderNumber());

        prefs.setUser(null);
        // Without a stored user the next order gets number 2, and its status is queried by that
        // number.
        assertEquals(2, send(a));
        assertEquals("20.50", api.getStatuses("2").toBlocking().first().data.orders.get(0).getPrice());

        // A stored user that isn't registered: the order carries the edited fields.
        prefs.setUser(jan);
        prefs.setRegistered(false);
        ((TextView) a.findViewById(R.id.etFirstName)).setText("Jana");
        assertEquals(3, send(a));
        // Reads the "user" map the server stored with order 3 and checks that it carries the
        // edited first name.
        assertEquals("Jana", ((Map<?, ?>) Shop.field(Shop.order(3), "user")).get("name"));
    }
}
