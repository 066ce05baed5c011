package com.zallevio.souvenir.model;

/**
 * One basket row: a souvenir of type typeId (0 photo, 1 keychain, 2 magnet, 3 t-shirt) made from
 * the picture at photoUrl. Sent to the server as JSON.
 */
public class Item {

    private int id;
    private int typeId;
    private String name;
    private String photoUrl;
    private float weight;
    private int amount;
    private float price;
    private String extra;

    public Item(int id, int typeId, String name, String photoUrl, float weight, int amount, float price, String extra) {
        this.id = id;
        this.typeId = typeId;
        this.name = name;
        this.photoUrl = photoUrl;
        this.weight = weight;
        this.amount = amount;
        this.price = price;
        this.extra = extra;
    }

    public int getId() {
        return id;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public float getWeight() {
        return weight;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public float getPrice() {
        return price;
    }
}
