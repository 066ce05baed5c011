/*
 * Holds one order, either read from the server with Gson or built locally from items with running
 * totals of price and weight. When read from the server, the JSON keys id and price fill the order
 * number and the price text. getNextId keeps item ids inside an order unique, and removeItem and
 * updateItemAmount look items up by that id.
 */
package com.zallevio.souvenir.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Order {

    private int id_local;

    @SerializedName("id")
    private int orderNumber;

    private boolean isPackage;

    private float totalPrice;

    private int discountType;

    private int status; //0=unpaid,1=paid,2=registered,3=shipped

    /**
     * Price as text from the server; the status screen parses it as a decimal number before
     * converting it to cents.
     */
    @SerializedName("price")
    private String price;

    private float totalWeight;

    private List<Item> items;

    /**
     * Never returns null, but for a null list the returned empty list is not stored, so additions
     * to it are lost.
     */
    public List<Item> getItems() {
        if (items == null) {
            return new ArrayList<>();
        }
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void addItem(Item item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    public String getPrice() {
        return price;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public Order() {
        items = new ArrayList<>();
        status = 0;
    }

    /**
     * Copies the given items into a new list, so later changes to the caller's list do not reach
     * the order; a null list throws NullPointerException.
     */
    public Order(List<Item> items, int orderNumber) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.status = 0;
        this.discountType = 0;
        this.orderNumber = orderNumber;
    }

    /**
     * The totals change only through these adders and the setters; nothing here recomputes them
     * from the items.
     */
    public void addTotalPrice(float price) {
        this.totalPrice += price;
    }

    public void decreaseTotalPrice(float price) {
        this.totalPrice -= price;
    }

    public void addTotalWeight(float weight) {
        this.totalWeight += weight;
    }

    public void decreaseTotalWeight(float weight) {
        this.totalWeight -= weight;
    }

    public boolean isPackage() {
        return isPackage;
    }

    public void setPackage(boolean aPackage) {
        isPackage = aPackage;
    }

    public float getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(float totalWeight) {
        this.totalWeight = totalWeight;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIdLocal() {
        return id_local;
    }

    public void setIdLocal(int id) {
        this.id_local = id;
    }

    /**
     * Returns one more than the highest item id, e.g. ids 3, 7 and 5 give 8; an empty list gives
     * 1. Calling it replaces a null list with a stored empty one.
     */
    public int getNextId() {
        int nextId = 0;

        items = getItems();

        if (items == null) {
            nextId = 0;
        } else {

            int maxId = 0;

            if (items.size() <= 0) {
                maxId = 0;
            } else {
                maxId = items.get(0).getId();
                for (int i = 1; i < items.size(); i++) {
                    if (maxId < items.get(i).getId()) {
                        maxId = items.get(i).getId();
                    }
                }
            }

            nextId = maxId + 1;
        }

        return nextId;
    }

    /**
     * Returns a new list holding every item whose id differs from the given item's. The order's
     * own list is left unchanged, so the removal takes effect only if the result is stored, e.g.
     * with setItems.
     */
    public List<Item> removeItem(Item item) {
        items = getItems();

        List<Item> itemsToReturn;

        if (items == null) {
            itemsToReturn = null;
        } else {
            itemsToReturn = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {
                if (item.getId() != items.get(i).getId()) {
                    itemsToReturn.add(items.get(i));
                }
            }
        }

        return itemsToReturn;
    }

    /**
     * Sets the amount on the first item with a matching id, in place, and returns the order's
     * list; with no match nothing changes.
     */
    public List<Item> updateItemAmount(Item item) {
        items = getItems();

        for (int i = 0; i < items.size(); i++) {
            if (item.getId() == items.get(i).getId()) {
                items.get(i).setAmount(item.getAmount());
                break;
            }
        }

        return items;
    }
}
