/*
 * Adapts a list of items to rows that show each item's name. Rows are inflated fresh for every
 * position, and row ids come from the model's own id rather than from the position. chooseImage
 * resolves a drawable for one of four product keys by building its resource name and looking it up
 * at runtime.
 */
package com.zallevio.souvenir.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevio.souvenir.R;
import com.zallevio.souvenir.model.Item;

import java.util.List;

public class ChoiceListAdapter extends BaseAdapter
{
    /**
     * Prefix for runtime resource lookups. The full name carries the resource type, so
     * getIdentifier is called with a null type.
     */
    final private String URI = "@drawable/";

    private Context context;
    private List<Item> data;


    public ChoiceListAdapter(Context context, List<Item> data)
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
        // A new row is inflated on each call; the recycled view argument is replaced rather than
        // reused.
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_item, viewGroup, false);
        ImageView iv = view.findViewById(R.id.ivChoiceItemImage);
        TextView tv = view.findViewById(R.id.tvChoiceItemName);

        tv.setText(data.get(position).getName());

        return view;
    }


    private Drawable chooseImage(String item)
    {
        int imageId = 0;
        switch (item)
        {
            case "photo":
                imageId = context.getResources().getIdentifier(URI + "photo", null, context.getPackageName());
                break;
            case "pendant":
                imageId = context.getResources().getIdentifier(URI + "pendant", null, context.getPackageName());
                break;
            case "magnet":
                imageId = context.getResources().getIdentifier(URI + "magnet", null, context.getPackageName());
                break;
            case "tshirt":
                imageId = context.getResources().getIdentifier(URI + "tshirt", null, context.getPackageName());
                break;
        }

        return context.getResources().getDrawable(imageId);
    }
}
