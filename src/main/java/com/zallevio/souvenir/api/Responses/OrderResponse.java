/*
 * Payload of order creation, where the JSON field id_order becomes orderNumber.
 */
package com.zallevio.souvenir.api.Responses;

import com.google.gson.annotations.SerializedName;

public class OrderResponse {
    @SerializedName("id_order") public int orderNumber;
}
