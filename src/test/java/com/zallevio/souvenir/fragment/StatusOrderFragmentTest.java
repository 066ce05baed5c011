package com.zallevio.souvenir.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zallevio.souvenir.R;
import com.zallevio.souvenir.Shop;
import com.zallevio.souvenir.activity.MainActivity;
import com.zallevio.souvenir.model.Order;
import com.zallevio.souvenir.model.User;
import com.zallevio.souvenir.util.Preferences;

import cz.gopay.android.ui.GPWebViewActivity;
import cz.gopay.androidapi.v3.model.payment.Payment;
import cz.gopay.androidapi.v3.model.payment.SessionState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order status list, and paying an unpaid order from it. */
@RunWith(RobolectricTestRunner.class)
public class StatusOrderFragmentTest {
    @Rule public final Shop shop = new Shop();

    private final Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
    private String token;
    private MainActivity activity;
    private StatusOrderFragment fragment;
    private ListView list;

    /** A user with order 1 (unpaid, 4.90) and order 2 (paid). */
    @Before public void setUp() throws Exception {
        token = JsonParser.parseString(Shop.post("register.php", "email=eva@mail.sk&password=pw"))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        String order = "token=" + token + "&user={}&items=[{\"name\":\"Mug\",\"price\":4.9,\"amount\":1}]&price=";
        Shop.post("create_order.php", order + "4.90");
        Shop.post("create_order.php", order + "12");
        Shop.post("add_payment.php", "payment_id=7&state=PAID&order_id=2&price=1200");
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                        .putExtra("Fragment", 2)).setup().get();
        fragment = (StatusOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flFragment);
        list = activity.findViewById(R.id.lvStatus);
    }

    /** The rows as the list shows them: "number status;" each. */
    private String rows() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(((TextView) row.findViewById(R.id.tvOrderNumber)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tvOrderStatus)).getText()).append(';');
        }
        return s.toString();
    }

    private String row(int number, int status) {
        return number + " " + activity.getString(status) + ";";
    }

    /** Taps a row; gives the message of the dialog it opens. */
    private String tap(int position) {
        list.performItemClick(null, position, 0);
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test public void aStoredUsersOrdersAreListedTappedRefreshedAndKept() throws Exception {
        prefs.setUser(new User("eva@mail.sk", token));
        open();
        Shop.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(row(1, R.string.unpaid_status) + row(2, R.string.paid_status), rows());
        assertEquals(activity.getString(R.string.status_paid_dialog), tap(1));
        assertEquals(activity.getString(R.string.status_unpaid_dialog), tap(0));

        Shop.post("add_payment.php", "payment_id=8&state=PAID&order_id=1&price=490");
        MenuItem refresh = new PopupMenu(activity, list).getMenu().add(0, R.id.menuRefresh, 0, "");
        fragment.onOptionsItemSelected(refresh);
        Shop.idleUntil(refresh::isEnabled);
        String paid = row(1, R.string.paid_status) + row(2, R.string.paid_status);
        assertEquals(paid, rows());

        prefs.setUser(new User("eva@mail.sk", "unknown"));
        open();
        assertEquals(paid, rows());
        Shop.idleUntil(() -> ShadowToast.showedToast(activity.getString(R.string.error_unknown_token)));
        assertEquals(paid, rows());
    }

    /** Taps the unpaid order 1, answers yes; gives the gateway intent started. */
    private Intent pay() throws InterruptedException {
        tap(0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent gateway = shadowOf(activity).getNextStartedActivity();
        assertEquals(GPWebViewActivity.class.getName(), gateway.getComponent().getClassName());
        assertTrue(gateway.getStringExtra("gw-url").startsWith("https://gw.sandbox.gopay.com/api/"));
        return gateway;
    }

    @Test public void withoutAUserTheTypedOrderIsListedAndOnlyAPaidResultIsRecorded() throws Exception {
        prefs.setActiveOrder(new Order());
        prefs.setItemsToBuy(new ArrayList<>());
        open();
        assertEquals(activity.getString(R.string.type_order_number), ((TextView) dialog()
                .findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ViewGroup custom = dialog().findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("1");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(row(1, R.string.unpaid_status), rows());
        shadowOf(activity).receiveResult(pay(), Activity.RESULT_CANCELED, null);

        Intent gateway = pay();
        Field result = StatusOrderFragment.class.getDeclaredField("result");
        result.setAccessible(true);
        result.set(fragment, new Payment(42L, SessionState.PAID, "url"));
        shadowOf(activity).receiveResult(gateway, Activity.RESULT_OK, null);
        Shop.idleUntil(() -> ShadowToast.showedToast(activity.getString(R.string.payment_successfull)));
        assertTrue(Shop.post("get_status.php", "token=1").contains("\"status\":1"));
        assertEquals(List.of(Map.of("payment_id", "42", "state", "PAID", "price", "490")),
                Shop.field(Shop.order(1), "payments"));
        assertNull(prefs.getActiveOrder());
        assertNull(prefs.getItemsToBuy());
    }
}
