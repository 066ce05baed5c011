/*
 * Tests SendingImagesActivity's upload and payment steps. setUp creates an unregistered order on
 * the server through ApiService and refills MyApplication.order with two photo items, each backed
 * by a small temporary file. It then saves that order as the active order in Preferences. open
 * starts the activity with the order's number and the amount to pay, and status reads that order's
 * status back from the server. The tests cover upload progress and back presses, a failed upload,
 * and how the gateway's result is recorded: 0 before payment, 1 after.
 */
package com.zallevio.souvenir.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.zallevio.souvenir.MyApplication;
import com.zallevio.souvenir.R;
import com.zallevio.souvenir.Shop;
import com.zallevio.souvenir.api.ApiService;
import com.zallevio.souvenir.model.Item;
import com.zallevio.souvenir.model.Order;
import com.zallevio.souvenir.util.Preferences;

import cz.gopay.android.ui.GPWebViewActivity;
import cz.gopay.androidapi.v3.model.payment.Payment;
import cz.gopay.androidapi.v3.model.payment.SessionState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** Uploading the order's pictures, then paying it. */
@RunWith(RobolectricTestRunner.class)
public class SendingImagesActivityTest {
    /**
     * Supplies the server side the ApiService calls reach; Shop.server also serves as the lock
     * that holds back its answers.
     */
    @Rule public final Shop shop = new Shop();

    /**
     * Gives each test fresh files for the item pictures and deletes them afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ApiService api;
    private int number;

    @Before public void setUp() throws Exception {
        api = MyApplication.getInstance().getApiService();
        // toBlocking().first() waits for the single response. The order number it yields is later
        // passed as the "Order number" extra.
        number = api.createOrderUnregistered("[]", "{}", "4.90").toBlocking().first().data.orderNumber;
        // MyApplication.order is static, so it is replaced before items are added.
        MyApplication.order = new Order();
        for (int id = 1; id <= 2; id++) {
            File photo = tmp.newFile();
            // A few bytes are enough for each item to have a picture file that exists and is not
            // empty.
            Files.write(photo.toPath(), new byte[] {1, 2, 3});
            MyApplication.getInstance().updateOrder(new Item(id, 0, "Photo", photo.getPath(), 10, 1, 2.45f, ""));
        }
        // Saves the filled order as the active order in Preferences.
        Preferences.getInstance(MyApplication.getInstance()).setActiveOrder(MyApplication.order);
    }

    private SendingImagesActivity open() {
        return Robolectric.buildActivity(SendingImagesActivity.class,
                new Intent().putExtra("Order number", number).putExtra("To pay", "4.90")).setup().get();
    }

    private int status() {
        // Queries by order number and reads the first order in the answer.
        return api.getStatuses(String.valueOf(number)).toBlocking().first().data.orders.get(0).getStatus();
    }

    @Test public void uploadsEachPictureEmptiesTheBasketAndAsksOnBack() throws Exception {
        SendingImagesActivity a;
        // The server answers under its own lock: holding it keeps the uploads waiting.
        synchronized (Shop.server) {
            // Opening and pressing back inside the lock means no upload can have finished yet, so
            // the wait_until_process_over toast is certain.
            a = open();
            a.onBackPressed();
            assertEquals(a.getString(R.string.wait_until_process_over), ShadowToast.getTextOfLatestToast());
        }
        TextView progress = a.findViewById(R.id.tvSendingImagesProgress);
        // contentEquals compares with the label's CharSequence. "2 / 2" means both pictures were
        // sent.
        Shop.idleUntil(() -> "2 / 2".contentEquals(progress.getText()));
        assertEquals(a.getString(R.string.done_header),
                ((TextView) a.findViewById(R.id.tvSendingImagesText)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bPay).getVisibility());
        // After the uploads the basket is empty and the items to buy are cleared in Preferences.
        assertEquals(0, MyApplication.order.getItems().size());
        assertNull(Preferences.getInstance(a).getItemsToBuy());

        // Once uploads are done, back asks the pay_later question instead of showing the toast.
        a.onBackPressed();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.pay_later_question),
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's positive action run, which starts MainActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void aFailedUploadClosesTheScreenAndAnItemWithoutPictureSendsNone() throws Exception {
        // Item 3 has no picture path and item 4 points at a file that was never created.
        MyApplication.getInstance().updateOrder(new Item(3, 0, "Photo", null, 10, 1, 2.45f, ""));
        MyApplication.getInstance().updateOrder(new Item(4, 0, "Photo", tmp.getRoot() + "/gone.jpg", 10, 1, 2.45f, ""));
        SendingImagesActivity a = open();
        TextView progress = a.findViewById(R.id.tvSendingImagesProgress);
        // Items 1 and 2 upload and item 3 counts as sent without a picture, so the label stops at
        // "3 / 4" when item 4 fails and the activity finishes.
        Shop.idleUntil(() -> a.isFinishing() && "3 / 4".contentEquals(progress.getText()));
        assertEquals(a.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.bPay).getVisibility());
        // The server holds an empty byte array under key "3" in the order's images map for the
        // item without a picture.
        assertEquals(0, ((byte[]) ((Map<?, ?>) Shop.field(Shop.order(number), "images")).get("3")).length);
    }

    @Test public void payOpensTheGatewayAndOnlyAPaidResultIsRecorded() throws Exception {
        SendingImagesActivity a = open();
        View pay = a.findViewById(R.id.bPay);
        Shop.idleUntil(() -> pay.getVisibility() == View.VISIBLE);
        pay.performClick();
        // Paying first waits for the server, so the test idles until a start-for-result is
        // pending.
        Shop.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        IntentForResult gateway = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GPWebViewActivity.class.getName(), gateway.intent.getComponent().getClassName());
        // The gateway intent carries a non-null "gw-url" extra.
        assertNotNull(gateway.intent.getStringExtra("gw-url"));

        // Reflection writes a PAID payment into the private "result" field, so the result handling
        // has a payment state to read.
        Field result = SendingImagesActivity.class.getDeclaredField("result");
        result.setAccessible(true);
        result.set(a, new Payment(42L, SessionState.PAID, "url"));
        // A cancelled result leaves the order at status 0 even though the stored payment says
        // PAID.
        shadowOf(a).receiveResult(gateway.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, status());

        // RESULT_OK records the payment, giving status 1, a cleared active order and a started
        // MainActivity.
        shadowOf(a).receiveResult(gateway.intent, Activity.RESULT_OK, null);
        Shop.idleUntil(() -> a.getString(R.string.payment_successfull).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, status());
        assertNull(Preferences.getInstance(a).getActiveOrder());
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
