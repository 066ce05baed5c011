/*
 * Shows the basket held in the app-wide MyApplication.order and lets the user change or remove an
 * item's amount through a dialog, recomputing totals after each change. A local Order receives the
 * global order's item list and is used to find the tapped row, while setAdapter and
 * setTotalPriceWeight read the global order directly. Each change is written back to
 * MyApplication.order and saved through Preferences, and setTotalPriceWeight also saves the whole
 * order as the active one. The views found in onCreateView must exist before init and onResume
 * run, since the totals write into tvTotalPrice and anchor a Snackbar on rl.
 */
package com.zallevio.souvenir.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevio.souvenir.MyApplication;
import com.zallevio.souvenir.R;
import com.zallevio.souvenir.activity.ShippingActivity;
import com.zallevio.souvenir.adapter.BasketListAdapter;
import com.zallevio.souvenir.model.Item;
import com.zallevio.souvenir.model.Order;
import com.zallevio.souvenir.util.Preferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BasketFragment extends Fragment {
    private List<Item> items = new ArrayList<>();
    private BasketListAdapter adapter;
    private View emptyView;
    private TextView tvTotalPrice;
    /**
     * Local Order given the global order's items in init; the dialog reads and edits rows through
     * it.
     */
    private Order order;
    /**
     * Row index of the last tapped item, kept in a field so the nested dialog listeners can reach
     * it.
     */
    private int position;
    /**
     * Picker of the currently open dialog, reassigned on each tap.
     */
    private NumberPicker amount;
    private ListView listView;
    private RelativeLayout rl;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_basket, container, false);
        emptyView = v.findViewById(R.id.empty);
        tvTotalPrice = v.findViewById(R.id.tvTotalPrice);
        rl = v.findViewById(R.id.rlBasket);
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.basket);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
    }

    /**
     * Rebinds the list to the global order's items, so after a removal or reset the list shows
     * whatever MyApplication.order now holds.
     */
    private void setAdapter(){
        adapter = new BasketListAdapter(getActivity(), MyApplication.order.getItems());
        listView.setAdapter(adapter);
    }

    private void init(View v){
        listView = v.findViewById(R.id.lvBasket);
        order = new Order();
        // The local order takes the global items only when a global order exists; otherwise it
        // keeps what a new Order starts with.
        if (MyApplication.order != null) {
            order.setItems(MyApplication.order.getItems());
        }
        setTotalPriceWeight();
        adapter = new BasketListAdapter(getActivity(), order.getItems());
        // The adapter is bound only when the global order has an item list; with no adapter, the
        // empty view set below is shown.
        if(MyApplication.order.getItems() != null) {
            listView.setAdapter(adapter);
        }
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_basket_item);
                amount = dialog.findViewById(R.id.npAmountDialog);
                position = i;
                // The maximum is set before the value because NumberPicker clamps the value to its
                // current range, so an amount of 12 is shown as 10.
                amount.setMaxValue(10);
                amount.setValue(order.getItems().get(position).getAmount());
                amount.setMinValue(0);
                Button bConfirm = dialog.findViewById(R.id.bConfirmDialog);
                Button bCancel = dialog.findViewById(R.id.bCancelDialog);
                bConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A value of 0 means removal and needs a confirmation first; if the user
                        // answers no, the row keeps its old amount because nothing is written.
                        if (amount.getValue() == 0) {
                            dialog.dismiss();
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button acts; the negative button just
                                    // closes the alert.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Removing the last item replaces the global order
                                            // with a new empty one and clears the stored items
                                            // with null instead of saving an empty list.
                                            if (MyApplication.order.getItems().size() == 1) {
                                                MyApplication.order = new Order();
                                                MyApplication.order.setItems(new ArrayList<Item>());
                                                Preferences.getInstance(getActivity()).setItemsToBuy(null);
                                            } else {
                                                // Removes the row at the saved index from the local
                                                // list, then hands that list to the global order and
                                                // saves it.
                                                order.getItems().remove(position);
                                                MyApplication.order.setItems(order.getItems());
                                                Preferences.getInstance(getActivity()).setItemsToBuy(MyApplication.order.getItems());
                                            }
                                            // Rebinding and recomputing refresh both the rows and
                                            // the totals after the removal.
                                            setAdapter();
                                            setTotalPriceWeight();
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.remove_from_basket_question).setPositiveButton(R.string.yes, dialogClickListener)
                                    .setNegativeButton(R.string.no, dialogClickListener).show();
                        } else {
                            // A non-zero amount is written to the item, and the global list is
                            // replaced by the one updateItemAmount returns. That list is saved
                            // before the totals and rows are refreshed.
                            order.getItems().get(position).setAmount(amount.getValue());
                            MyApplication.order.setItems(order.updateItemAmount(order.getItems().get(position)));
                            Preferences.getInstance(getActivity()).setItemsToBuy(MyApplication.order.getItems());
                            setTotalPriceWeight();
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                });

                bCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
    }

    /**
     * Sums amount times price and amount times weight over the global order's items, then stores
     * both totals and decides packaging and discount. It shows the total and saves the order, and
     * does nothing when there is no global order or item list. Example: rows of 10.00 × 1 and 2.50
     * × 2 give totalPrice 15.00.
     */
    private void setTotalPriceWeight(){
        float totalPrice = 0;
        float totalWeight = 0;
        int tshirtsAmount = 0;
        if (MyApplication.order != null && MyApplication.order.getItems() != null) {
            for (int i = 0; i < MyApplication.order.getItems().size(); i++) {
                float price = MyApplication.order.getItems().get(i).getPrice();
                totalPrice += MyApplication.order.getItems().get(i).getAmount() * price;
                float weight = MyApplication.order.getItems().get(i).getWeight();
                totalWeight += MyApplication.order.getItems().get(i).getAmount() * weight;
                // Each type-3 row adds 1, or 3 when its amount is above 1. One such row of amount
                // 1 counts 1, two rows of amount 1 count 2, and one row of amount 2 counts 3.
                if (MyApplication.order.getItems().get(i).getTypeId() == 3) {
                    if (MyApplication.order.getItems().get(i).getAmount() > 1) {
                        tshirtsAmount += 2;
                    }
                    tshirtsAmount += 1;
                }
            }
            MyApplication.order.setTotalPrice(totalPrice);
            MyApplication.order.setTotalWeight(totalWeight);
            // Packaging is set when the type-3 count passes 1 or the weight total passes 1000. A
            // single type-3 item of amount 1 under that weight leaves it unset.
            if(tshirtsAmount > 1 || totalWeight > 1000){
                MyApplication.order.setPackage(true);
            }
            else{
                MyApplication.order.setPackage(false);
            }
            // The pattern keeps two decimals but drops the leading zero below one, so 12.5 prints
            // as 12.50 and 0.5 as .50.
            DecimalFormat df = new DecimalFormat("#.00");
            tvTotalPrice.setText(df.format(totalPrice) + "€");
            // Below 15, the hint shows the gap to 15 and sets discount type 0; a total of 12.50
            // shows 2.50. From 15 up to below 30 it shows the gap to 30 with type 2, and 30 or
            // more sets type 5 with no hint.
            if(totalPrice < 15){
                float toReach = 15 - totalPrice;
                Snackbar.make(rl, getActivity().getString(R.string.discount_2) + String.valueOf(df.format(toReach) + "€"), Snackbar.LENGTH_LONG).show();
                MyApplication.order.setDiscountType(0);
            }
            else if(totalPrice < 30){
                float toReach = 30 - totalPrice;
                Snackbar.make(rl, getActivity().getString(R.string.discount_5) + String.valueOf(df.format(toReach) + "€"), Snackbar.LENGTH_LONG).show();
                MyApplication.order.setDiscountType(2);
            }
            else{
                MyApplication.order.setDiscountType(5);
            }
            // Saved on every recomputation, so the stored active order follows each change.
            Preferences.getInstance(getActivity()).setActiveOrder(MyApplication.order);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_shopping_cart, menu);
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.menuDone);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming rebinds the list and recomputes the totals, picking up any change to the global
        // order since the view was set up.
        setAdapter();
        setTotalPriceWeight();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuDone:
                // Nothing happens when there is no global order; an empty item list only shows a
                // toast instead of opening shipping.
                if (MyApplication.order != null) {
                    if (MyApplication.order.getItems().size() != 0) {
                        Intent intent = new Intent(getActivity(), ShippingActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), R.string.empty_basket, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
