/*
 * Uploads the photo of every item in the application's current order, then lets the user pay for
 * the order through the GoPay gateway. onCreate reads the order number and price from the intent,
 * takes the items from MyApplication.order, and binds the views in init() before it starts the
 * uploads, whose callbacks update those views. When the last upload succeeds, the pay button
 * appears and the application's order is cancelled. pay() creates a payment on a worker thread and
 * opens the gateway web view, and a successful result from that screen is reported to the server
 * by sendPaymentInfo. The result field carries the created Payment from pay() to onActivityResult.
 */
package com.zallevio.souvenir.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.zallevio.souvenir.MyApplication;
import com.zallevio.souvenir.R;
import com.zallevio.souvenir.api.ApiException;
import com.zallevio.souvenir.api.ApiResponse;
import com.zallevio.souvenir.api.RxHelper;
import com.zallevio.souvenir.api.SimpleObserver;
import com.zallevio.souvenir.model.Item;
import com.zallevio.souvenir.model.Order;
import com.zallevio.souvenir.util.Preferences;
import com.zallevio.souvenir.util.Toasts;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import cz.gopay.android.ui.GPWebViewActivity;
import cz.gopay.androidapi.v3.IGPConnector;
import cz.gopay.androidapi.v3.android.GPAndroidConnector;
import cz.gopay.androidapi.v3.exception.GPClientException;
import cz.gopay.androidapi.v3.model.common.Currency;
import cz.gopay.androidapi.v3.model.payment.BasePayment;
import cz.gopay.androidapi.v3.model.payment.BasePaymentBuilder;
import cz.gopay.androidapi.v3.model.payment.Payment;
import cz.gopay.androidapi.v3.model.payment.PaymentFactory;
import cz.gopay.androidapi.v3.model.payment.support.OrderItem;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;

/**
 * Activity which sends the images of all order items and then lets the user pay
 */

// ToDo payments
public class SendingImagesActivity extends AppCompatActivity {

    /**
     * Copy of the order's items taken at start-up; sendImages indexes into it by position, up to
     * numberOfItems.
     */
    private List<Item> images = new ArrayList<>();
    private int numberOfItems;
    private TextView imagesIndicator;
    private Observable<ApiResponse> observable = null;
    private Order order;
    /**
     * Count of successful uploads; it drives the progress bar and the indicator, and it decides
     * when all items are done.
     */
    private int iterator = 0;
    private TextView header;
    private AnimateHorizontalProgressBar progressBar;
    /**
     * Starts as the price string from the intent and is rewritten by formatPrice into a whole
     * number of cents, which pay() parses as a long and sendPaymentInfo sends unchanged.
     */
    private static String toPay;
    private int orderNumber;
    /**
     * Set on the worker thread in pay() and read in onActivityResult once the gateway screen
     * returns.
     */
    private Payment result = null;
    private IGPConnector connector;
    private ProgressDialog dialog;
    private boolean yesClicked = false;
    private Button bPay;
    private static final int GOPAY_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sending_images);

        setTitle(getString(R.string.sending_images_title));

        // Intent to get order nr.
        orderNumber = getIntent().getIntExtra("Order number", 0);
        // getStringExtra returns null when "To pay" is absent, and formatPrice would then throw in
        // Double.valueOf; a missing order number falls back to 0.
        toPay = getIntent().getStringExtra("To pay");
        order = MyApplication.order;

        // Allow network calls on the main thread
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Setup upload
        numberOfItems = MyApplication.order.getItems().size();
        images.addAll(MyApplication.order.getItems());

        // init() must run before sendImages(): the upload callbacks write to the progress bar,
        // indicator, header and pay button that init() looks up. formatPrice() inside init() must
        // also convert toPay before pay() can parse it.
        init();
        sendImages();
    }

    /*Methods*/

    private void init() {
        progressBar = findViewById(R.id.animate_progress_bar);
        // With the item count as the maximum, each successful upload is one step of the bar.
        progressBar.setMax(numberOfItems);

        imagesIndicator = findViewById(R.id.tvSendingImagesProgress);
        header = findViewById(R.id.tvSendingImagesText);

        formatPrice();

        bPay = findViewById(R.id.bPay);
        bPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Converts toPay from euros to cents, rounding half up: "12.345" becomes 1234.5 and then
     * "1235", and "19.9" becomes "1990". The "#" pattern has no fraction digits and no grouping,
     * so the result is a plain integer string ready for Long.parseLong.
     */
    private void formatPrice(){
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator('.');
        DecimalFormat df = new DecimalFormat("#", otherSymbols);
        df.setRoundingMode(RoundingMode.HALF_UP);

        Double d = Double.valueOf(toPay);
        d = d*100;
        toPay = df.format(d);
    }

    private void pay() {
        //TODO Payment logic

        // The gateway calls go over the network, so they run off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                connector = GPAndroidConnector.build("https://gate.gopay.cz/api");   // Build connector
                try {
                    // obtain a AppToken
                    connector.getAppToken("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
                } catch (GPClientException e) {
                    e.printStackTrace();
                    // Failing to get the app token stops here, before any payment is built;
                    // payFailed moves the error toast back to the UI thread.
                    payFailed();
                    return;
                }

                List<OrderItem> orderItems = new ArrayList<>();
                // Each order item becomes a gateway item with its unit price in cents and its
                // count; for example, a price of 2.49 gives Math.round(249.0) = 249.
                for (int i = 0; i < order.getItems().size(); i++) {
                    OrderItem o = new OrderItem();
                    o.setName(order.getItems().get(i).getName());
                    o.setAmount(Math.round(order.getItems().get(i).getPrice() * 100d));   // in cents, as the total
                    o.setCount((long) order.getItems().get(i).getAmount());
                    orderItems.add(o);
                }

                // The gateway language follows the device locale: Slovak and German map to SK and
                // DE, and every other language falls back to EN.
                String language = "EN";
                if(Locale.getDefault().getLanguage().equals("sk")){
                    language = "SK";
                }
                else if(Locale.getDefault().getLanguage().equals("de")){
                    language = "DE";
                }

                // The total given here is toPay in cents as produced by formatPrice, and the order
                // number serves as the gateway's order identifier.
                BasePayment o = ((BasePaymentBuilder) PaymentFactory.createBasePaymentBuilder()
                        .order(String.valueOf(orderNumber), Long.parseLong(toPay), Currency.EUR, "Make Souvenir items"))    // this will give you builder object
                        .addItems(orderItems)
                        .withCallback("http://shop.example/Pages/success.php", "http://shop.example/Pages/success.php")
                        .inLang(language)
                        .toEshop(1234567890L)
                        .build();
                try{
                    result = connector.createPayment(o);                 // this will return Payment with basic attributes filled
                }
                catch (GPClientException e) {
                    e.printStackTrace();
                    payFailed();
                    return;
                }

                // The gateway activity has to be started on the UI thread, so the start is posted
                // back from the worker thread; startActivityForResult routes the outcome to
                // onActivityResult under GOPAY_CODE.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SendingImagesActivity.this, GPWebViewActivity.class);   // intent for WebViewActivity
                        intent.putExtra("gw-url", result.getGwUrl());                           // pass the GW url to WebViewActivity
                        intent.putExtra("back-btn-name", getString(R.string.cancel_payment));   // set custom back btn name
                        startActivityForResult(intent, GOPAY_CODE);
                    }
                });
            }
        }).start();
    }

    /**
     * Called from the worker thread in pay(), which is why the toast is posted to the UI thread.
     */
    private void payFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toasts.errorToast(SendingImagesActivity.this, -1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a gateway screen that returns RESULT_OK is reported to the server; any other result
        // records nothing, and the pay button stays visible for another attempt.
        if (requestCode == GOPAY_CODE && resultCode == RESULT_OK) {
            sendPaymentInfo(result);
        }
    }

    /**
     * Sends the gateway payment id and state, together with the order number and the amount in
     * cents. On success the stored active order and items to buy are cleared and MainActivity is
     * opened, while this activity is not finished.
     */
    private void sendPaymentInfo(final Payment result){
        RxHelper.observe(MyApplication.getInstance().getApiService().addPayment(result.getId().toString(),result.getState().toString(),orderNumber,toPay))
                .subscribe(new SimpleObserver<ApiResponse>() {
                    @Override
                    public void onApiException(ApiException e) {
                        Toasts.errorToast(SendingImagesActivity.this, e.errorCode);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        // Payment save success to server
                        Toast.makeText(SendingImagesActivity.this, R.string.payment_successfull, Toast.LENGTH_LONG).show();

                        // Cancel order
                        Preferences.getInstance(SendingImagesActivity.this).setActiveOrder(null);
                        Preferences.getInstance(SendingImagesActivity.this).setItemsToBuy(null);

                        // Start main activity
                        startActivity(new Intent(SendingImagesActivity.this, MainActivity.class));
                    }
                });
    }

    /**
     * Starts one upload per item from a single loop. Completion is judged by counting successes
     * rather than by tracking which item finished. An item without a photo path is still sent,
     * with a null request body.
     */
    private void sendImages() {

        for (int i = 0; i < numberOfItems; i++) {
            RequestBody requestBody = null;
            String uri = images.get(i).getPhotoUrl();
            if(uri != null){
                requestBody = RequestBody.create(MediaType.parse("image/jpg"), new File(uri));
            }
            // Send images request
            RxHelper.observe(MyApplication.getInstance().getApiService().sendImages(requestBody, orderNumber, images.get(i).getId()))
                    .subscribe(new SimpleObserver<ApiResponse>() {
                        @Override
                        public void onApiException(ApiException e) {
                            Toasts.errorToast(SendingImagesActivity.this, e.errorCode);
                            // The upload can't finish: close, so the order can be sent again
                            finish();
                        }

                        @Override
                        public void onNext(ApiResponse response) {
                            // The bar is set before the count is incremented, so it lags one step
                            // behind until the last response sets it to the maximum. With 3 items
                            // the bar shows 0, 1 and then 3, while the indicator shows "1 / 3", "2
                            // / 3" and "3 / 3".
                            progressBar.setProgress(iterator);
                            iterator++;
                            if(numberOfItems <= iterator){
                                // Show that we finished uploading and enable payment
                                imagesIndicator.setText(numberOfItems + " / " + numberOfItems);
                                progressBar.setProgress(numberOfItems);
                                header.setText(R.string.done_header);
                                // The pay button is revealed only here, so payment can't start
                                // before every upload has succeeded; with zero items this point is
                                // never reached.
                                bPay.setVisibility(View.VISIBLE);

                                // Cancel order
                                MyApplication.getInstance().cancelOrder();
                            }
                            else{
                                // Show how much more left
                                imagesIndicator.setText((iterator) + " / " + numberOfItems);
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // The header text doubles as the completion flag: only after all uploads finish does back
        // offer to leave and pay later, and before that it only asks the user to wait.
        if(header.getText().equals(getString(R.string.done_header))){
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            // Yes opens MainActivity with the "Fragment" extra set to 0 and
                            // finishes this screen; No only dismisses the dialog.
                            startActivity(new Intent(SendingImagesActivity.this, MainActivity.class).putExtra("Fragment", 0));
                            finish();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            yesClicked = false;
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.pay_later_question).setPositiveButton(R.string.yes, dialogClickListener)
                    .setNegativeButton(R.string.no, dialogClickListener).show();
        }
        else{
            Toast.makeText(this, R.string.wait_until_process_over, Toast.LENGTH_SHORT).show();
        }

    }
}
