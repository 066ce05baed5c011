/*
 * Adapts a list of category keys to cells with an icon and a localized title. Views are recycled
 * through a ViewHolder stored as the view's tag. The icon is found by turning the lowercased key
 * into a drawable resource name and is loaded with Glide. The title comes from a fixed mapping of
 * four keys.
 */
package com.zallevio.souvenir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zallevio.souvenir.R;

import java.util.List;

public class SuggestionsAdapter extends BaseAdapter
{
    private Context context;
    private List<String> suggestions;
    private String itemUri;
    private int size;

    private static final String URI = "@drawable/";


    public SuggestionsAdapter(List<String> suggestions, Context context)
    {
        this.suggestions = suggestions;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position)
    {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are just positions, so they stay stable only while the list itself does not change.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View view = convertView;

        // Only a null convertView gets a new inflation and holder. A recycled view reuses the
        // holder saved in its tag and skips the findViewById lookups.
        if (view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.item_suggestion, null);
            holder = new ViewHolder();
            holder.name = view.findViewById(R.id.tvSuggestName);
            holder.ivIcon = view.findViewById(R.id.ivSuggestImage);

            view.setTag(holder);

            size = suggestions.size() - 1;
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Example: key "New_year" becomes "@drawable/new_year". getIdentifier returns 0 when no
        // drawable has that name.
        itemUri = URI + suggestions.get(position).toLowerCase();
        int imageId = context.getResources().getIdentifier(itemUri, null, context.getPackageName());
        // RESULT caches the decoded, resized image on disk, so scrolling back to a cell does not
        // decode the resource again.
        Glide.with(context)
                .load(imageId)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.ivIcon);

        // Keys are matched exactly and case-sensitively, e.g. "Wedding" but not "wedding". Other
        // keys set no title here.
        if (suggestions.get(position).equals("New_year"))
            holder.name.setText(context.getString(R.string.new_year));
        else if (suggestions.get(position).equals("Countries"))
            holder.name.setText(context.getString(R.string.countries));
        else if (suggestions.get(position).equals("Wedding"))
            holder.name.setText(context.getString(R.string.wedding));
        else if (suggestions.get(position).equals("Christmas"))
            holder.name.setText(context.getString(R.string.christmas));

        return view;
    }


    /**
     * Static, so each holder keeps only its two child views and no reference to the adapter.
     */
    private static class ViewHolder
    {
        ImageView ivIcon;
        TextView name;
    }
}
