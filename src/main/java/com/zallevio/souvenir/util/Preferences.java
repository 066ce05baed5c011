/*
 * Reads and writes the app's saved state in one private SharedPreferences file. Two flags are
 * stored as booleans; the user, active order, basket items and order list go through read and
 * write as Gson JSON strings. getInstance keeps one instance bound to the application context and
 * makes a new one when handed a different application context. Writes use apply, so they show in
 * memory at once and reach disk later.
 */
package com.zallevio.souvenir.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallevio.souvenir.model.Item;
import com.zallevio.souvenir.model.Order;
import com.zallevio.souvenir.model.User;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The app's saved state in SharedPreferences; objects are kept as Gson JSON.
 */
public class Preferences {

    private static final String FILE = "souvenir_prefs";
    private static final String FIRST_START = "first_start";
    private static final String USER = "user";
    private static final String REGISTERED = "registered";
    private static final String ACTIVE_ORDER = "active_order";
    private static final String ITEMS_TO_BUY = "items_to_buy";
    private static final String ORDERS_STATUS = "orders_status";

    /**
     * The one shared instance returned by getInstance.
     */
    private static Preferences instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private Preferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        // Callers may pass any context; only the application context is kept, never an activity.
        Context app = context.getApplicationContext();
        // Replaced only on the first call or when the application context differs, e.g. a fresh
        // application in each test.
        if (instance == null || instance.context != app) {
            instance = new Preferences(app);
        }
        return instance;
    }

    public boolean isFirstStart() {
        // Defaults to true, so a new install counts as a first start until setFirstStart(false).
        return prefs.getBoolean(FIRST_START, true);
    }

    public void setFirstStart(boolean firstStart) {
        prefs.edit().putBoolean(FIRST_START, firstStart).apply();
    }

    public User getUser() {
        return read(USER, User.class);
    }

    public void setUser(User user) {
        write(USER, user);
    }

    public boolean isRegistered() {
        // Defaults to false.
        return prefs.getBoolean(REGISTERED, false);
    }

    public void setRegistered(boolean registered) {
        prefs.edit().putBoolean(REGISTERED, registered).apply();
    }

    public Order getActiveOrder() {
        return read(ACTIVE_ORDER, Order.class);
    }

    public void setActiveOrder(Order order) {
        write(ACTIVE_ORDER, order);
    }

    public List<Item> getItemsToBuy() {
        // The TypeToken keeps the element type so Gson builds Item objects rather than generic
        // maps.
        return read(ITEMS_TO_BUY, new TypeToken<List<Item>>() {}.getType());
    }

    public void setItemsToBuy(List<Item> items) {
        write(ITEMS_TO_BUY, items);
    }

    public List<Order> getOrdersStatus() {
        return read(ORDERS_STATUS, new TypeToken<List<Order>>() {}.getType());
    }

    public void setOrdersStatus(List<Order> orders) {
        write(ORDERS_STATUS, orders);
    }

    /**
     * Null when the key is absent, otherwise Gson's object for type; T comes from the caller's
     * return type, so type must describe that same type.
     */
    private <T> T read(String key, Type type) {
        String json = prefs.getString(key, null);
        return json == null ? null : gson.<T>fromJson(json, type);
    }

    /** A null value removes the key. */
    private void write(String key, Object value) {
        if (value == null) {
            // Removing the key means a null value reads back as null, the same as a key never
            // written.
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, gson.toJson(value)).apply();
        }
    }
}
