/*
 * Declares the server's Retrofit endpoints as relative PHP paths, each returning an RxJava
 * Observable of an ApiResponse envelope. Every call except sendImages sends form-encoded fields.
 * login and register return a token, which createOrder and getStatuses take.
 * createOrderUnregistered places an order without a token, and both order calls return the new
 * id_order. addPayment and sendImages take an int order id and declare the raw ApiResponse type,
 * with no typed payload.
 */
package com.zallevio.souvenir.api;

import com.zallevio.souvenir.api.Responses.GetOrdersResponse;
import com.zallevio.souvenir.api.Responses.LoginResponse;
import com.zallevio.souvenir.api.Responses.OrderResponse;
import com.zallevio.souvenir.api.Responses.RegisterResponse;
import com.squareup.okhttp.RequestBody;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

import rx.Observable;

public interface ApiService {
    @FormUrlEncoded
    @POST("add_payment.php")
    Observable<ApiResponse> addPayment(@Field("payment_id") String paymentId, @Field("state") String state,
                                               @Field("order_id") int orderId, @Field("price") String price);

    @FormUrlEncoded
    @POST("create_order.php")
    Observable<ApiResponse<OrderResponse>> createOrder(@Field("token") String token, @Field("items") String items,
                                                           @Field("user") String user, @Field("price") String price);

    @FormUrlEncoded
    @POST("create_order_unregistered.php")
    Observable<ApiResponse<OrderResponse>> createOrderUnregistered(@Field("items") String items,
                                                                      @Field("user") String user, @Field("price") String price);

    @FormUrlEncoded
    @POST("get_status.php")
    Observable<ApiResponse<GetOrdersResponse>> getStatuses(@Field("token") String token);

    @FormUrlEncoded
    @POST("login.php")
    Observable<ApiResponse<LoginResponse>> login(@Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("register.php")
    Observable<ApiResponse<RegisterResponse>> register(@Field("email") String email, @Field("password") String password);

    /**
     * Multipart lets the image body travel as its own part, with the int order id and image suffix
     * sent as separate parts beside it.
     */
    @Multipart
    @POST("send_images.php")
    Observable<ApiResponse> sendImages(@Part("image") RequestBody image, @Part("id_order") int orderId,
                                               @Part("image_suffix") int imageSuffix);
}
