/*
 * Payload of a login reply: user id, token, and name, phone and address fields, with postalCode
 * read from the JSON field postal_code.
 */
package com.zallevio.souvenir.api.Responses;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    public int id;
    @SerializedName("token") public String token;
    public String name;
    public String surname;
    public String phone;
    public String state;
    public String street;
    public String city;
    @SerializedName("postal_code") public String postalCode;
}
