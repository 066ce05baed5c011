/*
 * Keeps the app-wide basket and a lazily built Retrofit API client. onCreate rebuilds the static
 * order from the items Preferences saved, and updateOrder and cancelOrder change that order and
 * then write its items back, so the saved list follows the basket after each change. Other code,
 * such as the tests, reads MyApplication.order directly.
 */
package com.zallevio.souvenir;

import android.app.Application;

import com.adobe.creativesdk.aviary.IAdobeAuthRedirectCredentials;
import com.zallevio.souvenir.api.ApiService;
import com.zallevio.souvenir.model.Item;
import com.zallevio.souvenir.model.Order;
import com.zallevio.souvenir.util.Preferences;

import java.util.List;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

/**
 * Holds the basket (order) for the whole app and the one ApiService.
 */
public class MyApplication extends Application implements IAdobeAuthRedirectCredentials {

    private static final String BASE_URL = "http://shop.example/api/";
    private static final String CREATIVE_SDK_REDIRECT_URI = "souvenir://adobe/redirect";

    /**
     * Shared static basket, assigned in onCreate and replaced in cancelOrder, so a reference taken
     * earlier no longer sees later changes.
     */
    public static Order order;

    private static MyApplication instance;
    private ApiService apiService;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance returns this application from here on; before onCreate runs it
        // returns null.
        instance = this;
        // The basket survives a restart through the saved items
        order = new Order();
        // Null when nothing was saved or cancelOrder removed the key; the basket then stays empty.
        List<Item> items = Preferences.getInstance(this).getItemsToBuy();
        if (items != null) {
            order.setItems(items);
        }
    }

    public ApiService getApiService() {
        // Built on the first call only; every later call gets the same client.
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    /**
     * Adds the item (when not null) to the basket and saves the basket's items.
     */
    public void updateOrder(Item item) {
        // Covers a call made while order is still null.
        if (order == null) {
            order = new Order();
        }
        if (item != null) {
            order.addItem(item);
        }
        // Saves the whole list even when item is null, so updateOrder(null) just persists the
        // current basket, e.g. after an Item.setAmount change.
        Preferences.getInstance(this).setItemsToBuy(order.getItems());
    }

    /**
     * Empties the basket and clears the saved items.
     */
    public void cancelOrder() {
        order = new Order();
        // Passing null makes Preferences remove the key, so the next onCreate reads null and
        // starts with an empty basket.
        Preferences.getInstance(this).setItemsToBuy(null);
    }

    @Override
    public String getRedirectUri() {
        return CREATIVE_SDK_REDIRECT_URI;
    }
}
