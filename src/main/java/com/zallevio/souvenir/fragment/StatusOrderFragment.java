/*
 * Shows the user's orders with their payment and shipping status in a list, and lets an unpaid
 * order be paid through the GoPay gateway. Cached orders from Preferences appear at once.
 * downloadStatuses then fetches fresh ones with the user's token, or with a typed order number
 * when no user is stored, saves them and rebuilds the list. Tapping an unpaid order copies its
 * price, number and object into fields, and pay() builds the gateway payment on a background
 * thread and opens the gateway web view. When that returns OK, onActivityResult sends the stored
 * payment and the converted amount to the app's API, so pay() must have run first.
 */
package com.zallevio.souvenir.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zallevio.souvenir.MyApplication;
import com.zallevio.souvenir.R;
import com.zallevio.souvenir.activity.MainActivity;
import com.zallevio.souvenir.adapter.StatusListAdapter;
import com.zallevio.souvenir.api.ApiException;
import com.zallevio.souvenir.api.ApiResponse;
import com.zallevio.souvenir.api.Responses.GetOrdersResponse;
import com.zallevio.souvenir.api.RxHelper;
import com.zallevio.souvenir.api.SimpleObserver;
import com.zallevio.souvenir.model.Order;
import com.zallevio.souvenir.util.Preferences;
import com.zallevio.souvenir.util.Toasts;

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

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatusOrderFragment extends Fragment{

    /**
     * Gateway client, built anew inside the background thread on each pay() run.
     */
    private IGPConnector connector;
    private ListView listView;
    private StatusListAdapter adapter;
    private View emptyView;
    private Long itemCount;
    /**
     * Price of the chosen unpaid order as text; pay() overwrites it with the amount in cents, and
     * sendPaymentInfo sends that cents string.
     */
    private String toPay;
    private int orderNumber;
    private ProgressDialog dialog;
    private Order order;
    /**
     * Refresh menu item that is disabled while a download it started is running; the download
     * callbacks re-enable it.
     */
    private MenuItem tempItem;
    /**
     * Keeps initStatuses from downloading more than once per fragment instance; onResume and the
     * refresh menu download regardless of it.
     */
    private boolean isDownloaded = false;
    /**
     * Request code that onActivityResult matches for the gateway web view.
     */
    private int GOPAY_CODE = 1;
    /**
     * Payment returned by the gateway in pay(); read again when the web view reports success.
     */
    private Payment result = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_status, container, false);

        emptyView = v.findViewById(R.id.empty);
        listView = v.findViewById(R.id.lvStatus);

        getActivity().setTitle(getActivity().getString(R.string.order_status));
        // Needed so that onCreateOptionsMenu runs and adds the refresh item.
        setHasOptionsMenu(true);

        if (android.os.Build.VERSION.SDK_INT > 9) {
            // Replaces the current thread's StrictMode policy with one that permits everything,
            // including network calls.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Cached statuses from the last download fill the list at once, so it has content while
        // the network call runs; with no cache the list is empty and the empty view shows.
        final List<Order> orders = new ArrayList<>();
        if (Preferences.getInstance(getActivity()).getOrdersStatus() != null) {
            orders.addAll(Preferences.getInstance(getActivity()).getOrdersStatus());
        }

        initStatuses();

        init(orders);

        return v;
    }

    private void initStatuses() {
        // Without a stored user there is no token, so the user is asked for an order number
        // instead.
        if (Preferences.getInstance(getActivity()).getUser() != null) {
            if (!isDownloaded) {
                downloadStatuses(Preferences.getInstance(getActivity()).getUser().getToken());
                // Set as soon as the call starts, not on success, so a failed download is not
                // retried from here.
                isDownloaded = true;
            }
        } else {
            showDialog();
        }
    }

    /**
     * Builds a new adapter over the given list each time it is called. The click listener reads
     * that same list, so after a download, taps refer to the fresh orders. Status 0 offers
     * payment; any other status only shows an information dialog.
     */
    private void init(final List<Order> orders) {
        adapter = new StatusListAdapter(getActivity(), orders);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(orders.get(i).getStatus()==0){
                    showUnpaidDialog(i, orders);
                } else{
                   showPaidDialog(i, orders);
                }
            }
        });
    }

    private void showPaidDialog(int i, List<Order> orders){
        String msg="";
        // Statuses outside 1 to 3 leave the message empty.
        switch(orders.get(i).getStatus()){
            case 1:
                msg = getActivity().getString(R.string.status_paid_dialog);
                break;
            case 2:
                msg = getActivity().getString(R.string.status_registered_dialog);
                break;
            case 3:
                msg = getActivity().getString(R.string.status_shipped_dialog);
                break;
        }

        // Does nothing; OK only closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg).setPositiveButton("OK", dialogClickListener)
                .show();
    }

    private void showUnpaidDialog(final int i, final List<Order>orders){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    // Copies the chosen order into fields before pay(), because the payment thread
                    // and the later result handling read them from there.
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        toPay = orders.get(i).getPrice();
                        orderNumber = orders.get(i).getOrderNumber();
                        order = orders.get(i);
                        pay();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.status_unpaid_dialog).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Starting from the menu disables the item until the download ends, so repeated taps
            // cannot start parallel downloads; the stored item lets the callbacks re-enable it.
            case R.id.menuRefresh:
                if (Preferences.getInstance(getActivity()).getUser() != null) {
                    item.setEnabled(false);
                    tempItem = item;
                    downloadStatuses(Preferences.getInstance(getActivity()).getUser().getToken());
                } else {
                    showDialog();
                }
                break;
        }

        // Returns the superclass result even when the refresh item was handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches orders for a token through RxHelper. On success the orders are saved to Preferences
     * and the list is rebuilt with them; on an API error a toast shows the error code. Both
     * outcomes re-enable the stored refresh item, if there is one.
     */
    private void downloadStatuses(final String token) {

        RxHelper.observe(MyApplication.getInstance().getApiService().getStatuses(token)).subscribe(new SimpleObserver<ApiResponse<GetOrdersResponse>>() {
            @Override
            public void onApiException(ApiException e) {
                Toasts.errorToast(getActivity(), e.errorCode);
                // only set when the refresh menu item started the download
                if (tempItem != null) {
                    tempItem.setEnabled(true);
                }
            }

            @Override
            public void onNext(ApiResponse<GetOrdersResponse> orderResponse) {
                Toast.makeText(getActivity(), R.string.list_statuses_updated, Toast.LENGTH_SHORT).show();
                Preferences prefs = Preferences.getInstance(getActivity());
                // Saving first means the next onCreateView shows these orders before its own
                // download finishes.
                prefs.setOrdersStatus(orderResponse.data.orders);
                init(orderResponse.data.orders);
                if (tempItem != null) {
                    tempItem.setEnabled(true);
                }
            }
        });
    }

    /**
     * Converts the order price to whole cents, then creates the gateway payment on a new thread
     * and opens the gateway web view at its URL.
     */
    private void pay(){
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator('.');
        // The pattern # has no fraction digits and no grouping, so the output is a plain integer
        // string; HALF_UP rounds the cents value, e.g. "12.50" gives 1250.0 and then "1250".
        DecimalFormat df = new DecimalFormat("#", otherSymbols);
        df.setRoundingMode(RoundingMode.HALF_UP);

        Double d = Double.valueOf(toPay) * 100; //odstranenie desatinnych miest

        toPay =  df.format(d);

        // The gateway calls go over the network, so they run off the main thread
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new connector is built and authorised on every payment attempt; if getting the
                // app token fails, the error toast is posted and no payment is created.
                connector = GPAndroidConnector.build("https://gw.sandbox.gopay.com/api");
                try {
                    connector.getAppToken("YOUR_CLIENT_ID","YOUR_CLIENT_SECRET");
                } catch (GPClientException e) {
                    e.printStackTrace();
                    payFailed(activity);
                    return;
                }

                List<OrderItem> orderItems = new ArrayList<>();

                // Each order item becomes a gateway item with its unit price in cents as the
                // amount, e.g. a price of 2.49 gives 249, and its quantity as the count.
                for(int i=0; i<order.getItems().size();i++){
                    OrderItem o = new OrderItem();
                    o.setName(order.getItems().get(i).getName());
                    o.setAmount(Math.round(order.getItems().get(i).getPrice() * 100d)); // in cents, as the total
                    o.setCount((long) order.getItems().get(i).getAmount());
                    orderItems.add(o);
                }

                // The order total is the cents string from above parsed back to a long and given
                // in euros, with the order number as the gateway order id.
                BasePayment payment = ((BasePaymentBuilder) PaymentFactory.createBasePaymentBuilder()
                                    .order(String.valueOf(orderNumber),
                                    Long.parseLong(toPay),
                                    Currency.EUR,
                                    "Make Souvenir items"))
                                    .addItems(orderItems)
                                    .withCallback("http://shop.example/pages/success.php", "http://shop.example/pages/success.php")
                                    .inLang("EN")
                                    .toEshop(8242594492L)
                                    .build();



                try {
                    // Stored in the field rather than a local, so onActivityResult can send it
                    // after the web view closes.
                    result = connector.createPayment(payment);
                } catch (GPClientException e) {
                    e.printStackTrace();
                    payFailed(activity);
                    return;
                }

                // The web view must start on the UI thread; starting it from the fragment routes
                // its result to this fragment's onActivityResult.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, GPWebViewActivity.class);
                        intent.putExtra("gw-url", result.getGwUrl());
                        intent.putExtra("back-btn-name", activity.getString(R.string.cancel_payment));
                        startActivityForResult(intent, GOPAY_CODE);
                    }
                });
            }
        }).start();


    }

    /**
     * Called from the payment thread, so it posts a generic error toast with code -1 to the UI
     * thread.
     */
    private void payFailed(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toasts.errorToast(activity, -1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the gateway web view reports the payment; any other result
        // does nothing, and the stored result stays until the next pay().
        if (requestCode == GOPAY_CODE && resultCode == Activity.RESULT_OK) {
            sendPaymentInfo(result);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume when registered, including the return from the gateway web
        // view.
        if (Preferences.getInstance(getActivity()).isRegistered()) {
            downloadStatuses(Preferences.getInstance(getActivity()).getUser().getToken());
        }
    }

    /**
     * Reports the gateway payment id and state, the order number and the amount in cents to the
     * app's API. On success it clears the active order and basket in Preferences, starts
     * MainActivity and downloads the statuses again.
     */
    private void sendPaymentInfo(final Payment result){

        RxHelper.observe(MyApplication.getInstance().getApiService().addPayment
                (result.getId().toString(), result.getState().toString(), orderNumber, toPay)).subscribe(new SimpleObserver<ApiResponse>() {
            @Override
            public void onApiException(ApiException e) {
                Toasts.errorToast(getActivity(), e.errorCode);
            }
            @Override
            public void onNext(ApiResponse response) {
                Toast.makeText(getActivity(), R.string.payment_successfull, Toast.LENGTH_LONG).show();
                Preferences.getInstance(getActivity()).setActiveOrder(null);
                Preferences.getInstance(getActivity()).setItemsToBuy(null);
                startActivity(new Intent(getActivity(), MainActivity.class));
                downloadStatuses(Preferences.getInstance(getActivity()).getUser().getToken());
            }
        });
    }

    /**
     * Used when no user is stored: the typed text is passed to downloadStatuses in place of a user
     * token, and cancel downloads nothing.
     */
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.type_order_number);

        final EditText input = new EditText(getActivity());

        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadStatuses(input.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
