/*
 * Collects shipping and billing details for the current order, shows its price with postage and
 * discount, and submits it to the server. onCreate loads any stored user and calls init, which
 * fills the shipping fields, then the billing fields, then wires the shipping country picker and
 * the pay button. Picking a shipping country recomputes postage through getPrice and refreshes the
 * totals through sumPrices, which also stores the formatted amount in toPay. The pay button
 * validates the form, updates the stored user when one exists, then sends the order as registered
 * or unregistered and opens SendingImagesActivity with the returned order number.
 */
package com.zallevio.souvenir.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.zallevio.souvenir.MyApplication;
import com.zallevio.souvenir.R;
import com.zallevio.souvenir.api.ApiException;
import com.zallevio.souvenir.api.ApiResponse;
import com.zallevio.souvenir.api.Connectivity;
import com.zallevio.souvenir.api.Responses.OrderResponse;
import com.zallevio.souvenir.api.RxHelper;
import com.zallevio.souvenir.api.SimpleObserver;
import com.zallevio.souvenir.model.Item;
import com.zallevio.souvenir.model.User;
import com.zallevio.souvenir.util.Preferences;
import com.zallevio.souvenir.util.Toasts;
import com.google.gson.Gson;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShippingActivity extends AppCompatActivity {

    /**
     * Shipping country as a display name from the picker; it goes into the User sent with the
     * order, while postage is priced from the country code instead.
     */
    private String state;
    /**
     * Final amount formatted by sumPrices, e.g. "12.30"; it is sent to the server as is and passed
     * on to SendingImagesActivity, so it has to be refreshed after any change to postage.
     */
    private String toPay;
    /**
     * Billing country name, defaulting to the device's country and changed separately from state
     * by the billing picker.
     */
    private String billingState;
    /**
     * Device country from the picker library, set in initBillingFields and read by init as the
     * default for the shipping picker as well.
     */
    private Country country;
    /**
     * Discount read from the active order in initShippingFields and subtracted as a plain amount
     * by sumPrices; zero hides the discount line.
     */
    private int discount;
    /**
     * Postage plus packaging for the chosen shipping country, as returned by getPrice.
     */
    private float postingCharge;

    //Shipping
    private FormEditText etFirstname, etLastname, etPostalcode, etCity, etStreet, etPhone, etEmail;
    private TextView tvConditions;
    /**
     * checkBox is the terms agreement needed before sending; cbBilling decides whether the billing
     * fields are shown and validated.
     */
    private CheckBox checkBox, cbBilling;

    //Billing
    private FormEditText billingName, billingSurname, billingPostalCode, billingCity, billingStreet, billingCompany, billingIco,
            billingDic, billingIcoDph;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        setTitle(getString(R.string.shipping_info));

        // The user is null when no profile is stored; the init methods then leave the fields empty
        // and the pay button takes the unregistered path.
        User user = Preferences.getInstance(this).getUser();

        init(user);
    }

    /**
     * Binds the billing inputs, prefills them from the stored user, and sets up the billing
     * country picker with the device's country as default. It also assigns the country field,
     * which init reads afterwards.
     */
    private void initBillingFields(User user) {
        billingName = findViewById(R.id.billing_name);
        billingSurname = findViewById(R.id.billing_surname);
        billingPostalCode = findViewById(R.id.billing_postal_code);
        billingCity = findViewById(R.id.billing_city);
        billingStreet = findViewById(R.id.billing_street);
        billingCompany = findViewById(R.id.billing_company_name);
        billingIco = findViewById(R.id.billing_ico);
        billingDic = findViewById(R.id.billing_dic);
        billingIcoDph = findViewById(R.id.billing_ic_dph);

        if (user != null) {
            billingName.setText(user.getBillingName());
            billingSurname.setText(user.getBillingSurname());
            billingCity.setText(user.getBillingCity());
            billingPostalCode.setText(user.getBillingPostalCode());
            billingStreet.setText(user.getBillingStreet());
            billingCompany.setText(user.getBillingCompany());
            billingIco.setText(user.getICO());
            billingDic.setText(user.getDICO());
            billingIcoDph.setText(user.getICO_dph());
        }

        final LinearLayout llBillingState = findViewById(R.id.llStatePickerBilling);
        final TextView tvBilling = findViewById(R.id.tvStateNameBilling);
        final ImageView ivBillingFlag = findViewById(R.id.ivStateFlagBilling);

        // One picker instance serves this section; the listener is set again on each click,
        // replacing the previous one.
        final CountryPicker pickerBilling = CountryPicker.newInstance("Select Country");

        llBillingState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerBilling.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                pickerBilling.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        tvBilling.setText(name);
                        pickerBilling.dismiss();
                        ivBillingFlag.setImageDrawable(ContextCompat.getDrawable(ShippingActivity.this, flagDrawableResID));
                        billingState = name;
                    }
                });
            }
        });

        // This has to run before init reads country for the shipping defaults, otherwise country
        // would still be null there.
        country = pickerBilling.getUserCountryInfo(this);

        tvBilling.setText(country.getName());
        ivBillingFlag.setImageDrawable(ContextCompat.getDrawable(this, country.getFlag()));
        billingState = country.getName();
    }

    /**
     * Binds and prefills the shipping inputs, loads the order's discount and wires the terms link.
     * The discount is set here so it is ready before init first calls sumPrices.
     */
    private void initShippingFields(User user) {
        etFirstname = findViewById(R.id.etFirstName);
        etLastname = findViewById(R.id.etSecondName);
        etStreet = findViewById(R.id.etStreet);
        etCity = findViewById(R.id.etCity);
        etPostalcode = findViewById(R.id.etPostalCode);
        etPhone = findViewById(R.id.etPhone);
        etEmail = findViewById(R.id.etEmail);

        if (user != null) {
            etFirstname.setText(user.getFirstname());
            etLastname.setText(user.getLastName());
            etCity.setText(user.getCity());
            etPostalcode.setText(user.getPostalCode());
            etPhone.setText(user.getPhone());
            etEmail.setText(user.getEmail());
            etStreet.setText(user.getStreet());
        }

        // The stored active order is dereferenced directly, so one has to be present when the
        // screen opens; totals and weight come from MyApplication.order instead.
        discount = Preferences.getInstance(this).getActiveOrder().getDiscountType();

        showConditions();

        checkBox = findViewById(R.id.cbAgree);
        cbBilling = findViewById(R.id.cbBillingAddress);
    }

    /**
     * Order of setup matters: the field methods run first so country and discount are ready before
     * the shipping picker defaults and the first price summary below.
     */
    private void init(User user) {
        initShippingFields(user);
        initBillingFields(user);

        final TextView tv = findViewById(R.id.tvStateName);
        final TextView price = findViewById(R.id.tvAdditionalPrice);
        final ImageView flag = findViewById(R.id.ivStateFlag);
        LinearLayout ll = findViewById(R.id.llStatePicker);

        final CountryPicker picker = CountryPicker.newInstance("Select Country");

        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        tv.setText(name);
                        // Postage is priced from the ISO code, not the displayed name, then totals
                        // are recomputed so toPay matches the new country.
                        postingCharge = getPrice(code);
                        price.setText("+ " + String.valueOf(postingCharge) + getString(R.string.shipping));
                        picker.dismiss();
                        flag.setImageDrawable(ContextCompat.getDrawable(ShippingActivity.this, flagDrawableResID));
                        state = name;
                        sumPrices();
                    }
                });
            }
        });

        tv.setText(country.getName());
        flag.setImageDrawable(ContextCompat.getDrawable(this, country.getFlag()));
        state = country.getName();

        // Initial postage for the device's country, e.g. code DE with a letter weight of 300 gives
        // 4.2 + 1.5 = 5.7.
        postingCharge = getPrice(country.getCode());
        price.setText("+ " + String.valueOf(postingCharge) + getString(R.string.shipping));

        sumPrices();

        Button bPay = findViewById(R.id.bContinueToSendImages);

        bPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Billing name, surname, street, city and postal code are validated only when the
                // billing section is enabled; the company and tax number fields are not validated
                // here.
                FormEditText[] allFields = {etFirstname, etLastname, etPostalcode, etCity, etStreet, etPhone, etEmail};
                FormEditText[] allFieldsWithBilling = {etFirstname, etLastname, etPostalcode, etCity, etStreet, etPhone, etEmail,
                        billingName, billingSurname, billingStreet, billingCity, billingPostalCode};

                boolean allValid = true;

                if (cbBilling.isChecked()) {
                    for (FormEditText field : allFieldsWithBilling) {
                        // testValidity is called before the && so every field is checked and can
                        // show its own error, even after an earlier one failed; swapping the
                        // operands would stop checking at the first invalid field.
                        allValid = field.testValidity() && allValid;
                    }
                } else {
                    for (FormEditText field : allFields) {
                        allValid = field.testValidity() && allValid;
                    }
                }


                // Both a valid form and the ticked terms checkbox are needed; failing either shows
                // the same combined toast.
                if (allValid && checkBox.isChecked()) {
                    // The local profile is overwritten before the connectivity check, so edits are
                    // kept even when no order is sent. Any stored user is updated, since
                    // sendRegistered sends the stored user, and updateUser relies on getUser
                    // being non-null to read the token.
                    if (Preferences.getInstance(ShippingActivity.this).getUser() != null) {
                        updateUser();
                    }
                    if (!Connectivity.isOnline(ShippingActivity.this)) {
                        Toast.makeText(ShippingActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    } else {
                        // A stored user selects the token-based endpoint; otherwise the order is
                        // sent with the form's contact details only.
                        if (Preferences.getInstance(ShippingActivity.this).getUser() != null) {
                            sendRegistered();
                        } else {
                            sendUnregistered();
                        }
                    }
                } else {
                    Toast.makeText(ShippingActivity.this, R.string.fill_everything_and_accept_conditions, Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    /**
     * Makes the terms text open the sales policy address from resources in whatever app handles
     * ACTION_VIEW.
     */
    private void showConditions() {
        tvConditions = findViewById(R.id.tvTermConditions);


        tvConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = getString(R.string.sales_policies_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    /**
     * Redraws the price summary from MyApplication.order, postingCharge and discount, and stores
     * the final amount in toPay. Example: total 10, postage 2.3 and discount 0 give a result of
     * 12.3, shown as " = 12.30€" and kept as "12.30".
     */
    private void sumPrices() {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator('.');
        // The "#.00" pattern prints two decimals with the symbols set above, so the amount uses a
        // dot whatever the device locale.
        DecimalFormat df = new DecimalFormat("#.00", otherSymbols);

        TextView tvTotal = findViewById(R.id.tvTotalPriceShipping);
        tvTotal.setText(df.format(MyApplication.order.getTotalPrice()));

        TextView tvPosting = findViewById(R.id.tvPostingPriceShipping);
        tvPosting.setText(" + " + String.valueOf(postingCharge));

        TextView tvDiscount = findViewById(R.id.tvDiscountPriceShipping);

        if (discount != 0) {
            tvDiscount.setText(" - " + String.valueOf(discount));
        } else {
            tvDiscount.setVisibility(View.GONE);
        }

        float result = MyApplication.order.getTotalPrice() + postingCharge - discount;

        TextView tvResult = findViewById(R.id.tvResultPriceShipping);
        tvResult.setText(" = " + df.format(result) + "€");

        toPay = df.format(result);
    }

    /**
     * Replaces the stored profile with one built from the current form, keeping only the stored
     * token; the password slot is left empty and both countries come from the pickers. A stored
     * user has to exist, since its token is read here.
     */
    private void updateUser() {
        Preferences prefs = Preferences.getInstance(this);
        prefs.setUser(new User(
                etEmail.getText().toString(), //email
                prefs.getUser().getToken(), //token
                "", //pw
                etFirstname.getText().toString(), //firstName
                etLastname.getText().toString(), //lastName
                etStreet.getText().toString(), //street
                etCity.getText().toString(), //city
                state, //state
                etPostalcode.getText().toString(), //postalcode
                etPhone.getText().toString(), //phone
                billingName.getText().toString(), //billingName
                billingSurname.getText().toString(), //billingSurname
                billingStreet.getText().toString(), //billingStreet
                billingCity.getText().toString(), //billingCity
                billingState, //state
                billingPostalCode.getText().toString(), //billingPostalCode
                billingIco.getText().toString(), //ICO
                billingDic.getText().toString(),
                billingIcoDph.getText().toString(),
                billingCompany.getText().toString()
        ));
    }

    //OnClick (toolbar)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns postage for a country code from the order's total weight and package flag, plus a
     * fixed 1.5 packaging fee. Three tables apply: SK, the listed European codes, and every other
     * code. A weight above a table's last bracket matches none, so only the 1.5 fee is returned.
     * Example: a package of 2500 outside the list falls in the 3000 bracket, 25.5 + 1.5 = 27.0.
     */
    private float getPrice(String code) {

        float price = 0f, weight = MyApplication.order.getTotalWeight(), packaging = 1.5f;

        // Brackets are tested in ascending order with <=, so a weight exactly on a limit takes
        // that bracket's price, e.g. a letter of 100 for SK gives 0.8 + 1.5 = 2.3.
        if (code.equals("SK")) {
            if (MyApplication.order.isPackage()) {
                if (weight <= 5000f) {
                    price = 4f;
                } else if (weight <= 10000f) {
                    price = 5f;
                }
            } else {
                if (weight <= 50f) {
                    price = 0.6f;
                } else if (weight <= 100f) {
                    price = 0.8f;
                } else if (weight <= 500f) {
                    price = 1.0f;
                } else if (weight <= 1000f) {
                    price = 1.8f;
                }
            }
        } else if (code.equals("CZ")
                || code.equals("AL")
                || code.equals("AD")
                || code.equals("AT")
                || code.equals("BY")
                || code.equals("BE")
                || code.equals("BA")
                || code.equals("BG")
                || code.equals("HR")
                || code.equals("CY")
                || code.equals("DK")
                || code.equals("EE")
                || code.equals("FO")
                || code.equals("FI")
                || code.equals("FR")
                || code.equals("DE")
                || code.equals("GI")
                || code.equals("GR")
                || code.equals("HU")
                || code.equals("IS")
                || code.equals("IE")
                || code.equals("IT")
                || code.equals("LV")
                || code.equals("LI")
                || code.equals("LT")
                || code.equals("LU")
                || code.equals("MK")
                || code.equals("MT")
                || code.equals("MD")
                || code.equals("MC")
                || code.equals("NL")
                || code.equals("NO")
                || code.equals("PL")
                || code.equals("PT")
                || code.equals("RO")
                || code.equals("RU")
                || code.equals("SM")
                || code.equals("RS")
                || code.equals("SI")
                || code.equals("ES")
                || code.equals("SE")
                || code.equals("CH")
                || code.equals("UA")
                || code.equals("GB")
                || code.equals("VA")
                || code.equals("IM")
                || code.equals("ME")) {
            // Rates for the listed codes; e.g. a letter of 600 passes the 500 bracket and lands in
            // the 1000 one, 7.5 + 1.5 = 9.0.
            if (MyApplication.order.isPackage()) {
                if (weight <= 1000f) {
                    price = 16.0f;
                } else if (weight <= 2000f) {
                    price = 18.5f;
                } else if (weight <= 3000f) {
                    price = 20.5f;
                } else if (weight <= 4000f) {
                    price = 23.0f;
                } else if (weight <= 5000f) {
                    price = 25.0f;
                } else if (weight <= 6000f) {
                    price = 27.5f;
                } else if (weight <= 7000f) {
                    price = 29.5f;
                } else if (weight <= 8000f) {
                    price = 32.0f;
                } else if (weight <= 9000f) {
                    price = 34.0f;
                } else if (weight <= 10000f) {
                    price = 37.0f;
                }
            } else {
                if (weight <= 50f) {
                    price = 1.0f;
                } else if (weight <= 100f) {
                    price = 1.8f;
                } else if (weight <= 500f) {
                    price = 4.2f;
                } else if (weight <= 1000f) {
                    price = 7.5f;
                }
            }
        } else {
            if (MyApplication.order.isPackage()) {
                if (weight <= 1000f) {
                    price = 16.5f;
                } else if (weight <= 2000f) {
                    price = 20.5f;
                } else if (weight <= 3000f) {
                    price = 25.5f;
                } else if (weight <= 4000f) {
                    price = 30.5f;
                } else if (weight <= 5000f) {
                    price = 35.5f;
                } else if (weight <= 6000f) {
                    price = 40.5f;
                } else if (weight <= 7000f) {
                    price = 46f;
                } else if (weight <= 8000f) {
                    price = 51f;
                } else if (weight <= 9000f) {
                    price = 56.0f;
                } else if (weight <= 10000f) {
                    price = 61.0f;
                }
            } else {
                if (weight <= 50f) {
                    price = 1.0f;
                } else if (weight <= 100f) {
                    price = 1.8f;
                } else if (weight <= 500f) {
                    price = 5.0f;
                } else if (weight <= 1000f) {
                    price = 12.5f;
                }
            }
        }

        price += packaging;

        return price;
    }

    /**
     * Copies the billing inputs and billing country onto the given user, so the JSON sent by
     * sendRegistered carries the billing section as currently entered.
     */
    private void setUserBilling(User user) {
        user.setBillingCity(billingCity.getText().toString());
        user.setBillingCompany(billingCompany.getText().toString());
        user.setBillingName(billingName.getText().toString());
        user.setBillingPostalCode(billingPostalCode.getText().toString());
        user.setBillingState(billingState);
        user.setBillingSurname(billingSurname.getText().toString());
        user.setBillingStreet(billingStreet.getText().toString());
        user.setICO(billingIco.getText().toString());
        user.setDICO(billingDic.getText().toString());
        user.setICO_dph(billingIcoDph.getText().toString());
    }

    /**
     * Sends the stored user's order with its token. Items are copied into a new list and
     * serialized with Gson, together with the user and toPay. On success the returned order number
     * and toPay go to SendingImagesActivity; API errors show a toast with the error code.
     */
    private void sendRegistered() {
        User user = Preferences.getInstance(this).getUser();

        setUserBilling(user);

        List<Item> itemsSend = new ArrayList<>();
        itemsSend.addAll(MyApplication.order.getItems());

        Gson gson = new Gson();

        RxHelper.observe(MyApplication.getInstance().getApiService().
                createOrder(Preferences.getInstance(this).getUser().getToken(),
                        gson.toJson(itemsSend),
                        gson.toJson(user),
                        toPay))
                .subscribe(
                        new SimpleObserver<ApiResponse<OrderResponse>>() {
                            @Override
                            public void onApiException(ApiException e) {
                                Toasts.errorToast(ShippingActivity.this, e.errorCode);
                            }

                            @Override
                            public void onNext(ApiResponse<OrderResponse> orderResponse) {
                                Preferences.getInstance(ShippingActivity.this);
                                // This activity is not finished, so going back from the next
                                // screen returns here.
                                startActivity(new Intent(ShippingActivity.this, SendingImagesActivity.class)
                                        .putExtra("Order number", orderResponse.data.orderNumber)
                                        .putExtra("To pay", toPay));
                            }
                        });
    }

    /**
     * Sends an order without a token, building a User from the form with empty token and password;
     * the stored profile is not changed.
     */
    private void sendUnregistered() {
        List<Item> itemsSend = new ArrayList<>();
        itemsSend.addAll(MyApplication.order.getItems());

        Gson gson = new Gson();

        RxHelper.observe(MyApplication.getInstance().getApiService()
                .createOrderUnregistered(gson.toJson(itemsSend),
                        gson.toJson(new User(etEmail.getText().toString(),
                                "",
                                "",
                                etFirstname.getText().toString(),
                                etLastname.getText().toString(),
                                etStreet.getText().toString(),
                                etCity.getText().toString(),
                                state,
                                etPostalcode.getText().toString(),
                                etPhone.getText().toString(),
                                billingName.getText().toString(), //billingName
                                billingSurname.getText().toString(), //billingSurname
                                billingStreet.getText().toString(), //billingStreet
                                billingCity.getText().toString(), //billingCity
                                billingState, //state
                                billingPostalCode.getText().toString(), //billingPostalCode
                                billingIco.getText().toString(), //ICO
                                billingDic.getText().toString(),
                                billingIcoDph.getText().toString(),
                                billingCompany.getText().toString())),
                        toPay))
                .subscribe(
                        new SimpleObserver<ApiResponse<OrderResponse>>() {
                            @Override
                            public void onApiException(ApiException e) {
                                Toasts.errorToast(ShippingActivity.this, e.errorCode);
                            }

                            @Override
                            public void onNext(ApiResponse<OrderResponse> orderResponse) {
                                Preferences.getInstance(ShippingActivity.this);
                                startActivity(new Intent(ShippingActivity.this, SendingImagesActivity.class)
                                        .putExtra("Order number", orderResponse.data.orderNumber)
                                        .putExtra("To pay", toPay));
                            }
                        });
    }

    /**
     * Any request that returns RESULT_OK only shows a short toast; requestCode and data are not
     * read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Toast.makeText(this, "Zlava", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recomputes totals on every resume so the summary and toPay reflect MyApplication.order
     * whenever the screen returns; on first start this repeats the call made in init.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sumPrices();
    }

    /**
     * Shows or hides the billing section to match the checkbox. Its public signature taking a View
     * is the form a layout onClick attribute calls. The pay button reads cbBilling itself to
     * decide billing validation.
     */
    public void BillingCheckboxOnClick(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        LinearLayout llBilling = findViewById(R.id.llBillingAddress);

        if (checked) {
            llBilling.setVisibility(View.VISIBLE);
        } else {
            llBilling.setVisibility(View.GONE);
        }
    }
}
