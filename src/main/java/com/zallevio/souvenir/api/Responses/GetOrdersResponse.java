/*
 * Payload of getStatuses: the list of orders Gson fills from JSON.
 */
package com.zallevio.souvenir.api.Responses;

import com.zallevio.souvenir.model.Order;

import java.util.List;

public class GetOrdersResponse {
    public List<Order> orders;
}
