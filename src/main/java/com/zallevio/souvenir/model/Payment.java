/*
 * Gson model of a payment record with its paypal_id, state and creation time.
 */
package com.zallevio.souvenir.model;

import com.google.gson.annotations.SerializedName;

public class Payment {

    @SerializedName("paypal_id")
    private String paymentId;

    private String state;

    @SerializedName("created_at")
    private String createdAt;
}
