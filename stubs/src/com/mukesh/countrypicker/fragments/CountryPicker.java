// Stand-in for the CountryPicker library's dialog: a plain list of the ISO countries by English
// name. Every country gets the same placeholder flag and an empty dial code.
package com.mukesh.countrypicker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mukesh.countrypicker.R;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Builds a dialog whose view is one ListView of every ISO country, sorted by English name. A tap
 * hands that country to the listener given to setListener, and the title stored by newInstance is
 * applied in onCreateView. getUserCountryInfo uses the resources' locale country, or the default
 * locale's country when that is empty.
 */
public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialogTitle";

    private CountryPickerListener listener;

    public CountryPicker() {
    }

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    public Country getUserCountryInfo(Context context) {
        String code = context.getResources().getConfiguration().locale.getCountry();
        if (code == null || code.isEmpty()) {
            code = Locale.getDefault().getCountry();
        }
        return country(code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString(ARG_TITLE));
        }
        final List<Country> countries = allCountries();
        List<String> names = new ArrayList<>();
        for (Country country : countries) {
            names.add(country.getName());
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    Country country = countries.get(position);
                    listener.onSelectCountry(country.getName(), country.getCode(), "", country.getFlag());
                }
            }
        });
        return list;
    }

    private static Country country(String code) {
        String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
        return new Country(code, name, R.drawable.flag_placeholder);
    }

    private static List<Country> allCountries() {
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            countries.add(country(code));
        }
        final Collator collator = Collator.getInstance(Locale.ENGLISH);
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.getName(), b.getName());
            }
        });
        return countries;
    }
}
