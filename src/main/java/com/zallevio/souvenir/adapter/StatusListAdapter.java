/*
 * Adapts a list of orders to rows that show the order number and a localized status. Row ids come
 * from the order's local id, so they stay tied to the stored order rather than to its list
 * position.
 */
package com.zallevio.souvenir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevio.souvenir.R;
import com.zallevio.souvenir.model.Order;

import java.util.List;

public class StatusListAdapter extends BaseAdapter
{
    private Context context;
    private List<Order> data;


    public StatusListAdapter(Context context, List<Order> data)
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
        return data.get(position).getIdLocal();
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        // A fresh row is inflated for every position; the passed-in view is replaced.
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_status, viewGroup, false);

        TextView tvNumber = view.findViewById(R.id.tvOrderNumber);
        tvNumber.setText(String.valueOf(data.get(position).getOrderNumber()));

        TextView tvStatus = view.findViewById(R.id.tvOrderStatus);
        String status = "";

        // Status codes 0 to 3 stand for unpaid, paid, processed and shipped. Any other code shows
        // an empty status, because status starts as an empty string.
        switch (data.get(position).getStatus())
        {
            case 0:
                status = context.getString(R.string.unpaid_status);
                break;
            case 1:
                status = context.getString(R.string.paid_status);
                break;
            case 2:
                status = context.getString(R.string.processed_order);
                break;
            case 3:
                status = context.getString(R.string.shipped_order);
                break;
        }

        tvStatus.setText(status);

        return view;
    }
}
