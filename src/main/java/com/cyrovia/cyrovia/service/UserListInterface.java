/*
 * Declares the Retrofit service contract the app uses to reach its backend. Each abstract method
 * describes one HTTP request, and Retrofit builds the implementation from the annotations at
 * runtime, so no class implements this interface by hand. All but three methods are POST. Many
 * endpoints come in pairs: one with a fixed path, and an overload taking an @Url argument so the
 * caller can send the same request to another address. Bodies are model objects, lists or loose
 * maps written by the converter configured on the Retrofit instance. Responses are read into the
 * named model, or left as a raw ResponseBody for files. Each returned Call can be executed or
 * enqueued only once; clone it to retry.
 */
package com.cyrovia.cyrovia.service;

import com.cyrovia.cyrovia.ManageAgent.AddAgentActivity;
import com.cyrovia.cyrovia.NewUI.AddRoleActivity;
import com.cyrovia.cyrovia.model.AddAgentResponse;
import com.cyrovia.cyrovia.model.AdjustBalance;
import com.cyrovia.cyrovia.model.AgentActivity.AgentActivityRequest;
import com.cyrovia.cyrovia.model.AgentActivity.AgentActivityResponse;
import com.cyrovia.cyrovia.model.AgentPermissions.GetAllResponse;
import com.cyrovia.cyrovia.model.AgentStatsResoponse;
import com.cyrovia.cyrovia.model.AgentSummary;
import com.cyrovia.cyrovia.model.AllPlan;
import com.cyrovia.cyrovia.model.ApproveAlterResponse;
import com.cyrovia.cyrovia.model.AreaStatsResoponse;
import com.cyrovia.cyrovia.model.Balance.SaveGeneratedBillRequest;
import com.cyrovia.cyrovia.model.BhimPaytmModel;
import com.cyrovia.cyrovia.model.BillDisplayByDateRequest;
import com.cyrovia.cyrovia.model.BillGetResponse;
import com.cyrovia.cyrovia.model.CablePlanUpdateModel;
import com.cyrovia.cyrovia.model.Categories;
import com.cyrovia.cyrovia.model.ChannelRequestModel;
import com.cyrovia.cyrovia.model.CountryInfomation;
import com.cyrovia.cyrovia.model.Credentials;
import com.cyrovia.cyrovia.model.CustomerAtServer;
import com.cyrovia.cyrovia.model.CustomerBalanceGetResponse;
import com.cyrovia.cyrovia.model.CustomerExtraInsertRequest;
import com.cyrovia.cyrovia.model.CustomerGetResponse;
import com.cyrovia.cyrovia.model.CustomerGetResponsePagination;
import com.cyrovia.cyrovia.model.CustomerGetResponsePut;
import com.cyrovia.cyrovia.model.CustomerIDRequest;
import com.cyrovia.cyrovia.model.CustomerId;
import com.cyrovia.cyrovia.model.CustomerStatusResponse;
import com.cyrovia.cyrovia.model.CustomerStatusUpdateRequest;
import com.cyrovia.cyrovia.model.CustomerUpdateRequest;
import com.cyrovia.cyrovia.model.Customer_id;
import com.cyrovia.cyrovia.model.DateSendDeleteCustomer;
import com.cyrovia.cyrovia.model.Date_Send;
import com.cyrovia.cyrovia.model.DeleteBillRequest.DeleteBillRequest;
import com.cyrovia.cyrovia.model.DeletedCustomer;
import com.cyrovia.cyrovia.model.DeliveryResoponse;
import com.cyrovia.cyrovia.model.DownloadItem;
import com.cyrovia.cyrovia.model.ExpenseGetResponse;
import com.cyrovia.cyrovia.model.ExpenseIndex.ExpenseIndexResponse;
import com.cyrovia.cyrovia.model.GetAgentResponse;
import com.cyrovia.cyrovia.model.GetAllSubscriptionResponse;
import com.cyrovia.cyrovia.model.GetComplaintCommentResponse;
import com.cyrovia.cyrovia.model.GetComplaintsResponse;
import com.cyrovia.cyrovia.model.GetDocumentResponse;
import com.cyrovia.cyrovia.model.GetHardwareDetail;
import com.cyrovia.cyrovia.model.GetMonthSubscriptionResponse;
import com.cyrovia.cyrovia.model.GetRequest;
import com.cyrovia.cyrovia.model.Holiday;
import com.cyrovia.cyrovia.model.HolidayData;
import com.cyrovia.cyrovia.model.InviteStatResponse;
import com.cyrovia.cyrovia.model.JustFireBaseToken;
import com.cyrovia.cyrovia.model.JustId;
import com.cyrovia.cyrovia.model.JustTxnId;
import com.cyrovia.cyrovia.model.LatestPaymentResponse;
import com.cyrovia.cyrovia.model.LoginRequest;
import com.cyrovia.cyrovia.model.LoginResponse;
import com.cyrovia.cyrovia.model.LogoutResponse;
import com.cyrovia.cyrovia.model.MultipleProducts;
import com.cyrovia.cyrovia.model.NotificationBody;
import com.cyrovia.cyrovia.model.NotificationGetResponse;
import com.cyrovia.cyrovia.model.Parameter;
import com.cyrovia.cyrovia.model.PasswordReset;
import com.cyrovia.cyrovia.model.PaymentAtServer;
import com.cyrovia.cyrovia.model.PaymentDisplay;
import com.cyrovia.cyrovia.model.PaymentInsertGeneralResponse;
import com.cyrovia.cyrovia.model.PaymentLink;
import com.cyrovia.cyrovia.model.ProductAtServer;
import com.cyrovia.cyrovia.model.ProductDescGetResponse;
import com.cyrovia.cyrovia.model.ProductExtraInsertRequest;
import com.cyrovia.cyrovia.model.ProductInsertGeneralRespnse;
import com.cyrovia.cyrovia.model.ProductRateGetResponse;
import com.cyrovia.cyrovia.model.ProductRateInsertRequest;
import com.cyrovia.cyrovia.model.ProductStatsResponse;
import com.cyrovia.cyrovia.model.ProductStatusUpdateRequest;
import com.cyrovia.cyrovia.model.ProfileModelNew.ProfileModelNew;
import com.cyrovia.cyrovia.model.ReferalResponse;
import com.cyrovia.cyrovia.model.RefreshToken;
import com.cyrovia.cyrovia.model.RenewModel;
import com.cyrovia.cyrovia.model.RenewResponse;
import com.cyrovia.cyrovia.model.RenewalPaymentResponse;
import com.cyrovia.cyrovia.model.Restore;
import com.cyrovia.cyrovia.model.SendOTP;
import com.cyrovia.cyrovia.model.SendRatingData;
import com.cyrovia.cyrovia.model.ShopBalanceAtServer;
import com.cyrovia.cyrovia.model.ShopCustomerBalanceStateModel;
import com.cyrovia.cyrovia.model.SignUpRequest;
import com.cyrovia.cyrovia.model.StorePayment.PaymentStoreResponse;
import com.cyrovia.cyrovia.model.SubscriptionDeleteRequest;
import com.cyrovia.cyrovia.model.SubscriptionGetResponse;
import com.cyrovia.cyrovia.model.SubscriptionInsertRequest;
import com.cyrovia.cyrovia.model.SubscriptionInsertResponse;
import com.cyrovia.cyrovia.model.SuiteCommission;
import com.cyrovia.cyrovia.model.SummaryDetail.AgentSummaryDetailRequest;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetailOutstandingResponse;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetailRequest;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetailResponse;
import com.cyrovia.cyrovia.model.SummaryDetailRequestFollow;
import com.cyrovia.cyrovia.model.SummaryDetailResponseFollow;
import com.cyrovia.cyrovia.model.SummaryStats.SummaryNewResponse;
import com.cyrovia.cyrovia.model.TransactionDetailNew;
import com.cyrovia.cyrovia.model.TransactionDetailTwo;
import com.cyrovia.cyrovia.model.TransactionsIndex.TransactionsIndexResponse;
import com.cyrovia.cyrovia.model.TxnRequest;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.model.UpdateProfile.UpdateProfile;
import com.cyrovia.cyrovia.model.UpdateRoleResponse;
import com.cyrovia.cyrovia.model.UpdateSubscriptionRequest;
import com.cyrovia.cyrovia.model.UploadImageResponse.UploadImageResponse;
import com.cyrovia.cyrovia.model.UserPlan;
import com.cyrovia.cyrovia.model.VerifyUserExistResponse;
import com.cyrovia.cyrovia.model.WholePaymentModeNew.WholePaymentModeNew;
import com.cyrovia.cyrovia.sister_company.CompanyList;
import com.cyrovia.cyrovia.sister_company.CompanyModel;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Paths that start with a slash resolve against the root of the base URL's host and drop any path
 * the base URL has. Paths without one, such as "api/users/complete-assign-agent", are appended to
 * the base URL's path. For a base path of /v1/, "/api/x" becomes /api/x, but "api/x" becomes
 * /v1/api/x, so adding or removing a leading slash changes the address hit.
 */
public interface UserListInterface {

    /**
     * Map bodies are not checked by the compiler: each key becomes a top-level field of the
     * request as the converter writes it, so key names and value types must match what this
     * endpoint reads.
     */
    @POST("/api/users/create-customer-comment")
    Call<UpdateGenralResponse> AddComplaintComment(@Body Map<String, Object> request);

    @POST("/api/users/add-message")
    Call<UpdateGenralResponse> AddCompliant(@Body Map<String, Object> categoriesRequest);

    @POST("/api/customers/followup-update")
    Call<UpdateGenralResponse> AddFollowUp(@Body Map<String, Object> categoriesRequest);

    @POST("/api/agent/customers/get-hardware-details")
    Call<GetHardwareDetail> AgentHardwareDetailApi(@Body GetRequest getRequest);

    /**
     * This path has no leading slash, so it resolves under the base URL's path, unlike the
     * slash-prefixed neighbours around it.
     */
    @POST("api/users/complete-assign-agent")
    Call<UpdateGenralResponse> AssignAgent(@Body Map<String, Object> categoriesRequest);

    /**
     * LoginResponse is also the result of signup, completeProfile, switchCompanyLogin,
     * switchRoleLogIn and verifyOtp, so every one of these flows hands back the same response
     * shape.
     */
    @POST("/api/auth/login")
    Call<LoginResponse> AuthResponseReceived(@Body LoginRequest loginRequest);

    @POST("/api/balance/adjust")
    Call<UpdateGenralResponse> BalanceAdjustServer(@Body AdjustBalance customerGetRequest);

    @POST
    Call<UpdateGenralResponse> BalanceAdjustServer(@Body AdjustBalance customerGetRequest, @Url String url);

    /**
     * This endpoint has no fixed-path version, so every caller must supply the address.
     */
    @POST
    @Streaming
    Call<CustomerBalanceGetResponse> BalanceSheetFromServer(@Body Customer_id customerGetRequest, @Url String url);

    /**
     * This method and the "generatebill-from-date" one below take the same
     * BillDisplayByDateRequest body, so the chosen path alone decides which bill computation the
     * server runs.
     */
    @POST("/api/balance/generatebill")
    Call<BillGetResponse> BillDisplayServerbyDate(@Body BillDisplayByDateRequest customerGetRequest);

    @POST
    Call<BillGetResponse> BillDisplayServerbyDate(@Body BillDisplayByDateRequest customerGetRequest, @Url String url);

    @POST("/api/balance/generatebill-from-date")
    Call<BillGetResponse> BillDisplayServerbyFromDate(@Body BillDisplayByDateRequest customerGetRequest);

    @POST
    Call<BillGetResponse> BillDisplayServerbyFromDate(@Body BillDisplayByDateRequest customerGetRequest, @Url String url);

    /**
     * TxnRequest is also the body of PaymentDisplayServer; the bill and payment views for a
     * transaction differ only by path and response type.
     */
    @POST("/api/balance/bill")
    Call<BillGetResponse> BillDisplayServerbyID(@Body TxnRequest txnRequest);

    @POST
    Call<BillGetResponse> BillDisplayServerbyID(@Body TxnRequest txnRequest, @Url String url);

    /**
     * Saving a bill sends the same BillDisplayByDateRequest used to display one, not a separate
     * save model.
     */
    @POST("/api/balance/savebill")
    Call<UpdateGenralResponse> BillSaveServer(@Body BillDisplayByDateRequest data);

    @POST
    Call<UpdateGenralResponse> BillSaveServer(@Body BillDisplayByDateRequest data, @Url String url);

    @POST("/api/cable/products/update")
    Call<UpdateGenralResponse> CableProductUpdateAtServer(@Body CablePlanUpdateModel data);

    /**
     * Call<Void> discards the response body, so the caller can judge success only from the HTTP
     * status. This method is the counterpart of SendTokenToServer, which posts the same
     * JustFireBaseToken body to "set-token".
     */
    @POST("/api/users/clear-token")
    Call<Void> ClearServerFbToken(@Body JustFireBaseToken body);

    /**
     * The whole list goes in one request, and the single CustomerGetResponsePut returned describes
     * the batch, not each customer on its own.
     */
    @POST("/api/customers/store")
    Call<CustomerGetResponsePut> CustomerAddServer(@Body List<CustomerAtServer> body);

    @POST
    Call<CustomerGetResponsePut> CustomerAddServer(@Body List<CustomerAtServer> body, @Url String url);

    @POST("/api/customerextrarates/update")
    Call<UpdateGenralResponse> CustomerExtrasUpdateServer(@Body CustomerExtraInsertRequest body);

    @POST
    Call<UpdateGenralResponse> CustomerExtrasUpdateServer(@Body CustomerExtraInsertRequest body, @Url String url);

    /**
     * GetRequest is the common body for most of the read endpoints here. Only the path and
     * response type say what is fetched.
     */
    @POST("/api/customers/index")
    @Streaming
    Call<CustomerGetResponse> CustomerGetServer(@Body GetRequest customerGetRequest);

    @POST
    @Streaming
    Call<CustomerGetResponse> CustomerGetServer(@Body GetRequest customerGetRequest, @Url String url);

    /**
     * This variant has no fixed path and reads the same GetRequest body into a paginated response
     * type. Paging depends on which method the caller picks and on the URL it passes.
     */
    @POST
    @Streaming
    Call<CustomerGetResponsePagination> CustomerGetServerPagination(@Body GetRequest customerGetRequest, @Url String url);

    @POST("/api/cable/customers/get-hardware-details")
    Call<GetHardwareDetail> CustomerHardwareDetailApi(@Body GetRequest getRequest);

    @POST
    Call<UpdateGenralResponse> CustomerStatusUpdateServer(@Body CustomerStatusUpdateRequest customerStatusUpdateRequest, @Url String url);

    @POST("/api/customers/update")
    Call<UpdateGenralResponse> CustomerUpdate(@Body CustomerUpdateRequest customerGetResponsePut);

    @POST
    Call<UpdateGenralResponse> CustomerUpdate(@Body CustomerUpdateRequest customerGetResponsePut, @Url String url);

    @POST("/api/customers/delete")
    Call<UpdateGenralResponse> DeleteCustomer(@Body CustomerIDRequest customerGetRequest);

    @POST
    Call<UpdateGenralResponse> DeleteCustomer(@Body CustomerIDRequest customerGetRequest, @Url String url);

    /**
     * Map<String, Integer> limits every body value to an integer at compile time, unlike the
     * Map<String, Object> bodies elsewhere.
     */
    @POST("api/users/expense/delete")
    Call<UpdateGenralResponse> DeleteExpenseFromServer(@Body Map<String, Integer> request);

    /**
     * Deletion is sent as a POST with a MultipleProducts body, so several products can go in one
     * request.
     */
    @POST("/api/products/delete")
    Call<UpdateGenralResponse> DeleteMultipleProducts(@Body MultipleProducts multipleProducts);

    @POST
    Call<UpdateGenralResponse> DeleteMultipleProducts(@Body MultipleProducts multipleProducts, @Url String url);

    @POST
    Call<UpdateGenralResponse> DeleteSubscription(@Body SubscriptionDeleteRequest subscriptionDeleteRequest, @Url String url);

    /**
     * Despite the method name, the request goes to the "archive-messages" path; go by the path
     * when tracing what the server does.
     */
    @POST("api/users/archive-messages")
    Call<UpdateGenralResponse> DeleteSubscriptionRequesr(@Body Map<String, Object> request);

    @POST("/api/users/get-new-all-plans")
    @Streaming
    Call<AllPlan> FetchAllPlans(@Body GetRequest getRequest);

    @POST("/api/users/expense/categories")
    @Streaming
    Call<Categories> FetchCategories(@Body GetRequest postRequest);

    /**
     * The response is a top-level array read straight into a List. FetchProductStatus reads the
     * same element type from the product-status path.
     */
    @POST("/api/customerstatus/index")
    @Streaming
    Call<List<CustomerStatusResponse>> FetchCustomerStatus(@Body Map<String, Object> customerStatusRequest);

    @POST("/api/productstatus/index")
    Call<List<CustomerStatusResponse>> FetchProductStatus(@Body Map<String, Object> customerStatusRequest);

    @POST("/api/profile/index")
    @Streaming
    Call<ProfileModelNew> FetchProfile(@Body GetRequest getReuest);

    @POST("/api/agent/profile/index")
    @Streaming
    Call<ProfileModelNew> FetchProfileAgent(@Body GetRequest getReuest);

    @POST("/api/users/get-renewal-payment-link")
    @Streaming
    Call<RenewalPaymentResponse> FetchRenewalPaymentLink(@Body GetRequest getReuest);

    @POST("/api/user/user-suite-commission")
    @Streaming
    Call<SuiteCommission> FetchSuiteCommision(@Body Map<String, Object> suiteRequestCommission);

    @POST("/api/customerstatus/on-todays-holiday")
    @Streaming
    Call<Holiday> FetchTodayHoliday(@Body GetRequest suiteRequestCommission);

    /**
     * Refreshing the token uses the same GetRequest body as ordinary fetches; the returned
     * RefreshToken is separate from LoginResponse.
     */
    @POST("/api/auth/refresh-token")
    @Streaming
    Call<RefreshToken> FetchToken(@Body GetRequest getReuest);

    @POST("/api/userstatus/index")
    Call<HolidayData> FetchUserStatus(@Body Map<String, Object> customerStatusRequest);

    /**
     * Deleted customers are queried by a DateSendDeleteCustomer body, and only through a
     * caller-supplied URL.
     */
    @POST
    @Streaming
    Call<DeletedCustomer> GetDeleteCustomerFromServer(@Body DateSendDeleteCustomer customerGetRequest, @Url String url);

    @POST("/api/customers/show-cus-docs")
    Call<GetDocumentResponse> GetDocuments(@Body Map<String, String> documentRequest);

    /**
     * GetOTP and ResetPwd both sit under /api/password and return only the general update
     * response.
     */
    @POST("/api/password/otp")
    Call<UpdateGenralResponse> GetOTP(@Body SendOTP loginRequest);

    @POST("/api/payments/summary-area")
    Call<WholePaymentModeNew> GetPaymentModesArea(@Body Date_Send modesRequest);

    @POST
    Call<WholePaymentModeNew> GetPaymentModesArea(@Body Date_Send modesRequest, @Url String url);

    @POST("/api/agent/payments/summary-area")
    Call<WholePaymentModeNew> GetPaymentModesAreaOfAgent(@Body Map<String, Object> getRequest);

    /**
     * "get-outgoing-detail" and "get-incoming-detail" take the same JustTxnId body but fill
     * different models. The paths, not the method names, say which direction each covers.
     */
    @POST("/api/users/get-outgoing-detail")
    Call<TransactionDetailTwo> GetTransDetaiTwo(@Body JustTxnId getRequest);

    @POST("/api/users/get-incoming-detail")
    Call<TransactionDetailNew> GetTransDetail(@Body JustTxnId getRequest);

    /**
     * Here and in the two complaint methods the URL comes before the body. Retrofit matches
     * parameters by annotation, so only callers need to follow this order.
     */
    @POST
    @Streaming
    Call<NotificationGetResponse> NotificationGetOnlineServer(@Url String url, @Body NotificationBody notificationBody);

    /**
     * Despite "Single" in the name, the body is a list, so one call can post any number of
     * payments.
     */
    @POST("/api/payments/store")
    Call<PaymentStoreResponse> PaymentAddServerSingleSync(@Body List<PaymentAtServer> body);

    @POST
    Call<PaymentStoreResponse> PaymentAddServerSingleSync(@Body List<PaymentAtServer> body, @Url String url);

    @POST("/api/balance/payment")
    Call<PaymentDisplay> PaymentDisplayServer(@Body TxnRequest txnRequest);

    @POST
    Call<PaymentDisplay> PaymentDisplayServer(@Body TxnRequest txnRequest, @Url String url);

    /**
     * ProductAtServer is used for batch creation here and for single-product updates in
     * ProductDescUpdate. Create posts a list; update posts one object.
     */
    @POST("/api/products/store")
    Call<ProductDescGetResponse> ProductAddServer(@Body List<ProductAtServer> body);

    @POST
    Call<ProductDescGetResponse> ProductAddServer(@Body List<ProductAtServer> body, @Url String url);

    @POST("/api/cable/products/edit-bouqet")
    Call<UpdateGenralResponse> ProductBucketListUpdate(@Body Map<String, Object> modelNew);

    @POST("/api/products/index")
    @Streaming
    Call<ProductDescGetResponse> ProductDescGetServer(@Body GetRequest productDescGetRequest);

    @POST
    @Streaming
    Call<ProductDescGetResponse> ProductDescGetServer(@Body GetRequest productDescGetRequest, @Url String url);

    @POST("/api/products/update")
    Call<UpdateGenralResponse> ProductDescUpdate(@Body ProductAtServer body);

    @POST
    Call<UpdateGenralResponse> ProductDescUpdate(@Body ProductAtServer body, @Url String url);

    @POST("/api/productextrarates/update")
    Call<UpdateGenralResponse> ProductExtrasUpdateServer(@Body ProductExtraInsertRequest productExtraInsertRequest);

    @POST
    Call<UpdateGenralResponse> ProductExtrasUpdateServer(@Body ProductExtraInsertRequest productExtraInsertRequest, @Url String url);

    /**
     * This method and ProductRatesAddServer post the same List<ProductRateInsertRequest> to
     * "newupdate" and "store" respectively, and return different response types.
     */
    @POST("/api/productrates/newupdate")
    Call<UpdateGenralResponse> ProductRateUpdateServer(@Body List<ProductRateInsertRequest> productRateInsertRequest);

    @POST("/api/productrates/store")
    Call<ProductInsertGeneralRespnse> ProductRatesAddServer(@Body List<ProductRateInsertRequest> body);

    @POST
    Call<ProductInsertGeneralRespnse> ProductRatesAddServer(@Body List<ProductRateInsertRequest> body, @Url String url);

    @POST("/api/productrates/index")
    @Streaming
    Call<ProductRateGetResponse> ProductRatesGetServer(@Body GetRequest productDescGetRequest);

    @POST
    @Streaming
    Call<ProductRateGetResponse> ProductRatesGetServer(@Body GetRequest productRateGetRequest, @Url String url);

    @POST
    Call<UpdateGenralResponse> ProductStatusUpdateServer(@Body ProductStatusUpdateRequest body, @Url String url);

    /**
     * Removing documents returns the same GetDocumentResponse as listing them in GetDocuments.
     */
    @POST("/api/customers/remove-cus-docs")
    Call<GetDocumentResponse> RemoveDocuments(@Body Map<String, Object> documentRequest);

    @POST
    Call<RenewResponse> RenewBill(@Body RenewModel loginRequest, @Url String url);

    @POST("/api/password/reset")
    Call<UpdateGenralResponse> ResetPwd(@Body PasswordReset loginRequest);

    /**
     * A rating submission is answered with ProfileModelNew, the same type FetchProfile returns.
     */
    @POST("/api/users/store-rating")
    @Streaming
    Call<ProfileModelNew> SendRating(@Body SendRatingData ratingData);

    @POST("/api/users/set-token")
    Call<Void> SendTokenToServer(@Body JustFireBaseToken body);

    /**
     * A POST with no body parameter still goes out, but with an empty request body, so this call
     * itself sends the endpoint no fields.
     */
    @POST("/api/users/send-info")
    Call<UpdateGenralResponse> SendVersionToServer();

    /**
     * The shopkeeper bill-payment store takes a list, like the other batch "store" endpoints. The
     * image variant, uploadImageBill, sends one entry as multipart instead.
     */
    @POST("/api/shopkeeper/bill-payment-store")
    Call<PaymentInsertGeneralResponse> ShopBalanceAddServer(@Body List<ShopBalanceAtServer> body);

    @POST("/api/shopkeeper/bill-payment-detail")
    @Streaming
    Call<CustomerId> ShopCustomerBalanceSheet(@Body ShopCustomerBalanceStateModel model);

    @POST("/api/auth/signup")
    Call<LoginResponse> SignupResponseReceived(@Body SignUpRequest loginRequest);

    /**
     * The same "/api/subscriptions/store" path is also used by updateSubscriptions, which sends a
     * single UpdateSubscriptionRequest instead of this list.
     */
    @POST("/api/subscriptions/store")
    Call<SubscriptionInsertResponse> SubscriptionAddServer(@Body List<SubscriptionInsertRequest> body);

    @POST
    Call<SubscriptionInsertResponse> SubscriptionAddServer(@Body List<SubscriptionInsertRequest> body, @Url String url);

    @POST("/api/subscriptions/index")
    @Streaming
    Call<SubscriptionGetResponse> SubscriptionGetServer(@Body GetRequest subscriptionGetRequest);

    @POST
    @Streaming
    Call<SubscriptionGetResponse> SubscriptionGetServer(@Body GetRequest subscriptionGetRequest, @Url String url);

    @POST
    Call<UpdateGenralResponse> SubscriptionUpdate(@Body SubscriptionInsertRequest subscriptionInsertRequest, @Url String url);

    /**
     * This method and UpdateAccountDetailNew post to the same path with different body types, so
     * the server receives whichever field set the chosen model serializes.
     */
    @POST("/api/updateprofile")
    Call<UpdateGenralResponse> UpdateAccountDetail(@Body BhimPaytmModel loginRequest);

    @POST("/api/updateprofile")
    Call<UpdateGenralResponse> UpdateAccountDetailNew(@Body UpdateProfile model);

    @POST("/api/user/update-user-account-details")
    Call<UpdateGenralResponse> UpdateCredentialsNew(@Body Credentials model);

    /**
     * "update" changes one status entry from a Map; the "bulk-update" variant below takes its own
     * Map for many at once. Both return only the general response.
     */
    @POST("/api/customerstatus/update")
    @Streaming
    Call<UpdateGenralResponse> UpdateCustomerStatus(@Body Map<String, Object> customerStatusUpdate);

    @POST("/api/customerstatus/bulk-update")
    @Streaming
    Call<UpdateGenralResponse> UpdateCustomerStatusAttendance(@Body Map<String, Object> customerStatusRequest);

    @POST("/api/productstatus/update")
    Call<UpdateGenralResponse> UpdateProductStatus(@Body Map<String, Object> customerStatusUpdate);

    @POST("/api/userstatus/update")
    Call<UpdateGenralResponse> UpdateUserStatus(@Body Map<String, Object> customerStatusUpdate);

    /**
     * No leading slash, so this path resolves under the base URL's path; the same holds for the
     * other "api/agent/..." entries without one.
     */
    @POST("api/agent/store")
    Call<AddAgentResponse> addAgent(@Body Map<String, Object> model);

    @POST("/api/company/add")
    Call<UpdateGenralResponse> addCompany(@Body CompanyModel model);

    @Multipart
    @POST("/api/customers/add-cus-docs")
    Call<UploadImageResponse> addCustomerDocData(
            @PartMap Map<String, RequestBody> info,
            @Part MultipartBody.Part file
    );

    @POST("api/users/multi-login-add")
    Call<UpdateGenralResponse> addRole(@Body Map<String, Object> request);

    /**
     * downloadActivity posts the same AgentActivityRequest to a fixed path but returns raw bytes
     * instead of a parsed AgentActivityResponse.
     */
    @POST
    Call<AgentActivityResponse> agentActivities(@Body AgentActivityRequest agentActivityRequest, @Url String url);

    @POST("/api/report/bulk-renew")
    Call<UpdateGenralResponse> bulkRenew(@Body Map<String, Object> request);

    /**
     * Availability comes back only through the general update response, addressed by a
     * caller-supplied URL with a JustId body.
     */
    @POST
    Call<UpdateGenralResponse> checkBillAvailability(@Body JustId justId, @Url String url);

    /**
     * Completing a profile returns LoginResponse, so the caller can treat the result like a fresh
     * login.
     */
    @POST("/api/auth/add-user-details")
    Call<LoginResponse> completeProfile(@Body Map<String, Object> request);

    @POST("api/agent/delete")
    Call<UpdateGenralResponse> deleteAgent(@Body Map<String, Object> request);

    @POST("/api/subscriptions/delete")
    Call<UpdateGenralResponse> deleteAllSubscriptions(@Body Map<String, Object> customerUpdate);

    @POST("/api/balance/delete-bill-payment")
    Call<UpdateGenralResponse> deleteBillPayment(@Body DeleteBillRequest deleteBillRequest);

    @POST("/api/cable/customers/delete-hardware-details")
    Call<UpdateGenralResponse> deleteHardwareDetails(@Body JustId id);

    @POST("api/customers/active-inactive-excel")
    @Streaming
    Call<ResponseBody> downloadActiveInactiveCustomer(@Body Map<String, Integer> request);

    @POST("/api/agent/show-agent-activities")
    Call<ResponseBody> downloadActivity(@Body AgentActivityRequest request);

    /**
     * getSummaryDetail and getSummaryDetailOutstanding take the same SummaryDetailRequest type.
     * The URL picks which report comes back, and this method keeps it as raw bytes.
     */
    @POST
    Call<ResponseBody> downloadSummaryDetail(@Body SummaryDetailRequest request, @Url String url);

    @POST("api/balance/download-reports")
    @Streaming
    Call<ResponseBody> downloadXl(@Body Parameter request);

    @POST("/api/customers/check-unique-hardware-details")
    Call<UpdateGenralResponse> duplicateHardwareDetails(@Body Map<String, Object> modelNew);

    /**
     * expenseIndex and expenseIndexExcel send the same Map body to caller-supplied URLs. The first
     * is parsed into ExpenseIndexResponse; the second returns the raw file bytes.
     */
    @POST
    Call<ExpenseIndexResponse> expenseIndex(@Body Map<String, Object> request, @Url String url);

    @POST
    Call<ResponseBody> expenseIndexExcel(@Body Map<String, Object> request, @Url String url);

    @POST("api/balance/payment-link-without-renew")
    Call<UpdateGenralResponse> getAdvancePaymentLink(@Body PaymentLink request);

    /**
     * This method and getAgentPermssions both return GetAllResponse and send empty POST bodies;
     * only the path separates available permissions from the user's own.
     */
    @POST("api/agent/get-available-permissions")
    Call<GetAllResponse> getAgentAllPermission();

    @POST
    Call<GetComplaintsResponse> getAgentComplaints(@Url String url, @Body Map<String, String> complaintRequest);

    /**
     * GetAgentCountAndPaymentResponse is a type nested in AddAgentActivity. It is also the result
     * of getPaymentLink(Map) and getPaymentLinkCompany.
     */
    @POST("api/agent/count")
    Call<AddAgentActivity.GetAgentCountAndPaymentResponse> getAgentCount();

    @POST
    Call<AgentStatsResoponse> getAgentDataDashboardStats(@Url String dashboardUrl, @Body AgentSummary agentModel);

    @POST("api/agent/get-user-permissions")
    Call<GetAllResponse> getAgentPermssions();

    @POST
    Call<SummaryDetailResponse> getAgentSummaryDetail(@Body AgentSummaryDetailRequest request, @Url String url);

    @POST("api/agent/index")
    Call<GetAgentResponse> getAgentsList();

    @POST("/api/subscription/dates-all-subscriptions")
    Call<List<GetAllSubscriptionResponse>> getAllSubscriptionOfRange(@Body Map<String, Object> request);

    /**
     * "api/report/detail-dashboard-stats" is also posted by getCustomerProductDashboardStats and
     * getDeliveryApi with the same SummaryDetailRequest type. Each reads the reply into a
     * different model, so the request's contents must match the view being built.
     */
    @POST("api/report/detail-dashboard-stats")
    Call<AreaStatsResoponse> getAreaDashboardStats(@Body SummaryDetailRequest request);

    @POST
    Call<AreaStatsResoponse> getAreaDashboardStatsAgent(@Body SummaryDetailRequest request, @Url String url);

    @POST("api/company/index")
    Call<CompanyList> getCompanysList();

    @POST("api/users/get-customer-comment")
    Call<GetComplaintCommentResponse> getComplaintComments(@Body Map<String, Object> request);

    @POST
    Call<GetComplaintsResponse> getComplaints(@Url String url, @Body Map<String, String> complaintRequest);

    @POST
    Call<ProductStatsResponse> getCustomerProduct(@Body SummaryDetailRequest request, @Url String url);

    @POST("api/report/detail-dashboard-stats")
    Call<ProductStatsResponse> getCustomerProductDashboardStats(@Body SummaryDetailRequest request);

    @POST("/api/subscription/subs-all-detail-page")
    Call<GetMonthSubscriptionResponse> getCustomerSubscriptionDetail(@Body Map<String, String> monthlySubscription);

    @POST("/api/subscription/subs-all")
    Call<GetMonthSubscriptionResponse> getCustomerSubscriptionNew(@Body Map<String, String> monthlySubscription);

    @POST("api/report/dashboard-stats-improved")
    Call<SummaryNewResponse> getDashboardStats();

    @POST
    Call<SummaryNewResponse> getDashboardStats(@Url String url);


    @POST("api/report/detail-dashboard-stats")
    Call<DeliveryResoponse> getDeliveryApi(@Body SummaryDetailRequest request);

    @POST
    Call<DeliveryResoponse> getDeliveryDataApiAgent(@Body SummaryDetailRequest request, @Url String url);

    @POST("/api/users/get-complaint-strings")
    Call<List<String>> getDemoComplaints();

    @GET
    Call<ResponseBody> getExcel(@Url String url);

    @POST("api/balance/reports")
    Call<List<DownloadItem>> getFileNames();

    @POST("/api/referrer/count-index")
    Call<InviteStatResponse> getInviteStat();

    @POST("/api/auth/logout-info")
    Call<UpdateGenralResponse> getLogoutStatus(@Body Map<String, String> request);

    /**
     * getPaymentLink has three overloads, and Java chooses one from the argument's static type. A
     * PaymentLink goes to the customer path (or a given URL), while a Map goes to
     * "api/agent/payment-link" and returns a different type.
     */
    @POST("api/customers/payment-link")
    Call<UpdateGenralResponse> getPaymentLink(@Body PaymentLink loginRequest);

    @POST
    Call<UpdateGenralResponse> getPaymentLink(@Body PaymentLink loginRequest, @Url String url);

    @POST("api/agent/payment-link")
    Call<AddAgentActivity.GetAgentCountAndPaymentResponse> getPaymentLink(@Body Map<String, Object> data);

    @POST("api/company/payment-link")
    Call<AddAgentActivity.GetAgentCountAndPaymentResponse> getPaymentLinkCompany(@Body Map<String, Object> data);

    /**
     * getReceiptId and getScreenShotBill both take a JustId and fetch the latest payment or bill
     * for it.
     */
    @POST("/api/balance/latest-payment")
    Call<LatestPaymentResponse> getReceiptId(@Body JustId justId);

    @POST("api/balance/latest-bill")
    Call<BillGetResponse> getScreenShotBill(@Body JustId justId);

    @POST
    Call<BillGetResponse> getScreenShotBill(@Body JustId justId, @Url String url);

    /**
     * The server time is read into UserPlan, so that model carries the date-time fields this
     * endpoint returns.
     */
    @POST("/api/customers/get-server-date-time")
    @Streaming
    Call<UserPlan> getServerTime(@Body GetRequest customerGetRequest);

    @POST("api/shopkeeper/shop-summary")
    Call<SummaryNewResponse> getShopDashboardStats();


    @POST("api/cable/users/get-subscription-alter-request")
    Call<ChannelRequestModel> getSubscriptionList();

    @POST("api/company/login")
    Call<LoginResponse> switchCompanyLogin(@Body Map<String, Object> request);

    @POST
    Call<SummaryDetailResponse> getSummaryDetail(@Body SummaryDetailRequest request, @Url String url);

    @POST
    Call<SummaryDetailResponseFollow> getSummaryDetailFollow(@Body SummaryDetailRequestFollow request, @Url String url);

    @POST
    Call<SummaryDetailOutstandingResponse> getSummaryDetailOutstanding(@Body SummaryDetailRequest request, @Url String url);

    /**
     * The two GET endpoints read country data: getState from a caller-supplied URL, and
     * getcurrency from a slash-prefixed path resolved at the base URL's host root.
     */
    @GET
    Call<CountryInfomation.CountryState> getState(@Url String url);

    @GET("/currency/details")
    Call<CountryInfomation> getcurrency();

    @POST("api/agent/give-permissions")
    Call<UpdateGenralResponse> givePermssions(@Body Map<String, Object> data);

    @POST("/api/deal")
    Call<ReferalResponse> ref_earnings();

    @POST("api/users/refresh-product-bill")
    Call<UpdateGenralResponse> refreshProdBill();

    @POST
    Call<UpdateGenralResponse> refreshProdBill(@Url String url);

    @POST("api/agent/reset-password")
    Call<UpdateGenralResponse> resetAgentPassword(@Body Map<String, Object> data);

    /**
     * A Map<String, String> body sends every value as text, so numeric identifiers must be
     * converted to strings first.
     */
    @POST("/api/customers/restore-customer")
    Call<UpdateGenralResponse> restoreCustomer(@Body Map<String, String> customerUpdate);

    /**
     * This method and saveGeneratedBillAgent send the same SaveGeneratedBillRequest to different
     * paths, so the agent flow must call the agent variant to reach its endpoint.
     */
    @POST("/api/balance/save-edited-bill")
    Call<UpdateGenralResponse> saveGeneratedBill(@Body SaveGeneratedBillRequest saveGenerated);

    @POST("/api/agent/save-generated-bill")
    Call<UpdateGenralResponse> saveGeneratedBillAgent(@Body SaveGeneratedBillRequest saveGenerated);

    @POST("/api/user/restore-user-for-freshchat")
    Call<Restore> sendRestoreFreshChat(@Body Map<String, String> readingValList);

    /**
     * Approving alter requests answers with SubscriptionGetResponse, the same type returned by
     * SubscriptionGetServer.
     */
    @POST("api/cable/users/approve-alter-request-new")
    Call<SubscriptionGetResponse> setSubscriptionList(@Body ApproveAlterResponse model);

    @POST("/api/subscriptions/store-fixed")
    Call<UpdateGenralResponse> storeFixAmountSubscription(@Body UpdateSubscriptionRequest monthlySubscription);

    /**
     * switchRole returns the nested GetRoleResponse of AddRoleActivity. switchRoleLogIn, below,
     * returns a LoginResponse for the chosen role.
     */
    @POST("api/users/user-switch-role")
    Call<AddRoleActivity.GetRoleResponse> switchRole();

    @POST("api/users/multi-login-switch-auth")
    Call<LoginResponse> switchRoleLogIn(@Body Map<String, Object> request);

    /**
     * Transactions are listed from a caller-supplied URL with all body values sent as strings.
     */
    @POST
    Call<TransactionsIndexResponse> transactionsIndex(@Body Map<String, String> request, @Url String url);

    @POST("api/agent/update")
    Call<AddAgentResponse> updateAgent(@Body Map<String, Object> data);

    @POST("api/agent/update-complaint-status")
    Call<UpdateGenralResponse> updateAgentComplaintStatus(@Body Map<String, Object> data);

    /**
     * Changing an agent's status is answered with LogoutResponse, the same type as userLogout and
     * userLogoutAgent.
     */
    @POST("/api/agent/agent-status")
    Call<LogoutResponse> updateAgentStatus(@Body Map<String, Object> data);

    /**
     * All values in this body are strings, so the bill date is sent as text in whatever format the
     * server parses.
     */
    @POST("api/customers/update-bill-date")
    Call<UpdateGenralResponse> updateBillDate(@Body Map<String, String> data);

    @POST("api/users/update-message")
    Call<UpdateGenralResponse> updateComplaintMessage(@Body Map<String, Object> data);

    @POST("api/users/update-complaint-status")
    Call<UpdateGenralResponse> updateComplaintStatus(@Body Map<String, Object> data);

    @Multipart
    @POST("/api/customers/update-cus-docs")
    Call<UploadImageResponse> updateCustomerDocData(
            @PartMap Map<String, RequestBody> info,
            @Part MultipartBody.Part file
    );

    @POST("/api/cable/customers/edit-hardware-details")
    Call<UpdateGenralResponse> updateHardwareDetails(@Body Map<String, Object> modelNew);

    @POST("api/customers/lat-long-update")
    Call<UpdateGenralResponse> updateLocation(@Body Map<String, Object> data);

    @POST("api/agent/customers/lat-long-update")
    Call<UpdateGenralResponse> updateLocationAgent(@Body Map<String, Object> data);

    @POST("/api/auth/update-role-in-new-user")
    Call<UpdateRoleResponse> updateRoleInNewUser(@Body Map<String, String> data);

    /**
     * This posts a single UpdateSubscriptionRequest to the path SubscriptionAddServer uses for a
     * list, so the server receives either shape on one endpoint.
     */
    @POST("/api/subscriptions/store")
    Call<UpdateGenralResponse> updateSubscriptions(@Body UpdateSubscriptionRequest monthlySubscription);

    @Multipart
    @POST("/api/users/expense/with-image-add")
    Call<ExpenseGetResponse> uploadImage(
            @PartMap Map<String, RequestBody> info,
            @Part MultipartBody.Part file
    );

    @Multipart
    @POST("/api/shopkeeper/bill-payment-store-with-img")
    Call<UpdateGenralResponse> uploadImageBill(
            @PartMap Map<String, RequestBody> info,
            @Part MultipartBody.Part file
    );

    @Multipart
    @POST("/api/image-upload")
    Call<UploadImageResponse> uploadImageData(
            @PartMap Map<String, RequestBody> info,
            @Part MultipartBody.Part file
    );

    @Multipart
    @POST("/api/signature-image-upload")
    Call<UploadImageResponse> uploadImageDataSignature(
            @PartMap Map<String, RequestBody> info,
            @Part MultipartBody.Part file
    );

    /**
     * userLogout and userLogoutAgent take Map bodies and return the same LogoutResponse. The agent
     * path is under /api/users and logs out agents as a group.
     */
    @POST("/api/auth/logout")
    Call<LogoutResponse> userLogout(@Body Map<String, Object> mapLogout);

    @POST("/api/users/all-agent-logout")
    Call<LogoutResponse> userLogoutAgent(@Body Map<String, Object> mapLogout);

    /**
     * verifyOtp and verifyUserExist send string-only maps. Only verifyOtp returns a LoginResponse;
     * the other reports through VerifyUserExistResponse.
     */
    @POST("/api/auth/verify-otp")
    Call<LoginResponse> verifyOtp(@Body Map<String, String> data);

    @POST("/api/auth/verify-user-exist")
    Call<VerifyUserExistResponse> verifyUserExist(@Body Map<String, String> data);

}
