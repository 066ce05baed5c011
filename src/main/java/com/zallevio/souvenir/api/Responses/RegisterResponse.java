/*
 * Payload of registration, holding only the token read from JSON.
 */
package com.zallevio.souvenir.api.Responses;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse {
    @SerializedName("token") public String token;
}
