/*
 * Lets the user pick a souvenir type and then an image source, and starts the matching screen with
 * both choices as intent extras. Each of the four text views stores its code in itemPicked (photo
 * 0, pendant 1, magnet 2, t-shirt 3) and opens the same source dialog. The dialog's choice picks
 * the target activity and the "Switch" value: taking a photo or using the image library goes to
 * EditPictureActivity1, and suggestions go to SuggestionsBrowserActivity.
 */
package com.zallevio.souvenir.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevio.souvenir.R;
import com.zallevio.souvenir.activity.EditPictureActivity1;
import com.zallevio.souvenir.activity.SuggestionsBrowserActivity;

public class ChoiceListFragment extends Fragment {

    /**
     * Values sent as the "Switch" extra: 0 for taking a photo, 1 for choosing from existing
     * images.
     */
    private static final int LIBRARY = 1;
    private static final int TAKING_PHOTO = 0;
    private Uri photoUri;
    /**
     * Souvenir code of the last tapped view. The dialog listener reads it only when an option is
     * chosen, so it must be set before showDialog is called.
     */
    private int itemPicked;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_choice_list1, container, false);

        TextView tvPhoto = v.findViewById(R.id.tvPhotoChoice);
        TextView tvMagnet = v.findViewById(R.id.tvMagnetChoice);
        TextView tvPendant = v.findViewById(R.id.tvPendantChoice);
        TextView tvTshirt = v.findViewById(R.id.tvTshirtChoice);

        tvMagnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                itemPicked = 2;
                showDialog();
            }
        });

        tvPendant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                itemPicked = 1;
                showDialog();
            }
        });

        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                itemPicked = 0;
                showDialog();
            }
        });

        tvTshirt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                itemPicked = 3;
                showDialog();
            }
        });

        getActivity().setTitle(getActivity().getString(R.string.choose_souvenir));

        return v;
    }

    /**
     * The order of this array must match the case numbers below, because the listener receives the
     * index of the tapped entry.
     */
    private void showDialog() {
        final CharSequence[] items = {getActivity().getResources().getString(R.string.take_photo),
                getActivity().getResources().getString(R.string.image_library),
                getActivity().getString(R.string.suggested)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_image_from);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: // if the user want to do a photo
                        getActivity().startActivity(new Intent(getActivity(),
                                EditPictureActivity1.class).putExtra("Switch", TAKING_PHOTO).putExtra("Item", itemPicked));
                        break;
                    case 1: // chose from library
                        getActivity().startActivity(new Intent(getActivity(),
                                EditPictureActivity1.class).putExtra("Switch", LIBRARY).putExtra("Item", itemPicked));
                        break;

                    // Suggested images also send LIBRARY as the switch value, but they open
                    // SuggestionsBrowserActivity instead of the editor.
                    case 2: // chose from the suggested images
                        getActivity().startActivity(new Intent(getActivity(),
                                SuggestionsBrowserActivity.class).putExtra("Switch", LIBRARY).putExtra("Item", itemPicked));
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
