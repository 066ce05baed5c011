/*
 * Adapts a list of basket items to rows that show quantity, product name and line total. Each row
 * is inflated anew on every getView call. setData swaps the backing list and notifies the list
 * view so it redraws.
 */
package com.zallevio.souvenir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevio.souvenir.R;
import com.zallevio.souvenir.model.Item;

import java.text.DecimalFormat;
import java.util.List;

public class BasketListAdapter extends BaseAdapter
{
    private Context context;
    private List<Item> data;


    public BasketListAdapter(Context context, List<Item> data)
    {
        this.context = context;
        this.data = data;
    }


    @Override
    public int getCount()
    {
        return data.size();
    }


    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }


    @Override
    public long getItemId(int position)
    {
        return data.get(position).getId();
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        // The passed-in view is ignored and a fresh row is inflated each time, so no row carries
        // text over from another item.
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_basket, viewGroup, false);
        // The pattern #.00 always prints two decimals but no leading zero below one, e.g. 0.5
        // becomes ".50" and 7 becomes "7.00".
        DecimalFormat df = new DecimalFormat("#.00");

        TextView tvAmount = view.findViewById(R.id.tvAmountBasket);
        tvAmount.setText(data.get(position).getAmount() + "x");

        TextView tvName = view.findViewById(R.id.tvNameBasket);
        // Type ids 0 to 3 map to photo, keychain, magnet and T-shirt. Any other id leaves the name
        // at the layout's default text.
        switch (data.get(position).getTypeId())
        {
            case 0:
                tvName.setText(context.getString(R.string.photo));
                break;
            case 1:
                tvName.setText(context.getString(R.string.keychain));
                break;
            case 2:
                tvName.setText(context.getString(R.string.magnet));
                break;
            case 3:
                tvName.setText(context.getString(R.string.t_shirt));
                break;
        }

        TextView tvPrice = view.findViewById(R.id.tvPriceBasket);
        float itemPrice = data.get(position).getPrice();
        // The line total is quantity times unit price; for example, amount 3 at 4.99 gives 14.97,
        // shown as "14.97€".
        tvPrice.setText(df.format(data.get(position).getAmount() * itemPrice) + "€");

        return view;
    }


    public void setData(List<Item> data)
    {
        this.data = data;
        notifyDataSetChanged();
    }
}
