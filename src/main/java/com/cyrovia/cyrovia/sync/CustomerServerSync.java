/*
 * Wraps the customer, subscription, payment, shop balance and profile web calls. The fetch and
 * upload methods run synchronously with Retrofit's execute, so they block the calling thread and
 * pass any IOException from a failed connection to the caller. Four service proxies are built in
 * the constructor, one per vendor media type version. Most token-taking methods choose among them
 * from the role held by SharedPreferencesManager. Each of these methods returns the response body
 * on a 2xx status and null otherwise, so a null result can mean a rejected request or an empty
 * body. A 401 on the Context-taking profile fetch starts refreshToken, which renews the stored
 * token asynchronously and schedules sync work.
 */
package com.cyrovia.cyrovia.sync;

import android.content.Context;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.LogoutTaskWitoutPb;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.model.CustomerAtServer;
import com.cyrovia.cyrovia.model.CustomerGetResponse;
import com.cyrovia.cyrovia.model.CustomerGetResponsePagination;
import com.cyrovia.cyrovia.model.CustomerGetResponsePut;
import com.cyrovia.cyrovia.model.GetHardwareDetail;
import com.cyrovia.cyrovia.model.GetRequest;
import com.cyrovia.cyrovia.model.PaymentAtServer;
import com.cyrovia.cyrovia.model.PaymentInsertGeneralResponse;
import com.cyrovia.cyrovia.model.ProfileModelNew.ProfileModelNew;
import com.cyrovia.cyrovia.model.RefreshToken;
import com.cyrovia.cyrovia.model.ShopBalanceAtServer;
import com.cyrovia.cyrovia.model.StorePayment.PaymentStoreResponse;
import com.cyrovia.cyrovia.model.SubscriptionGetResponse;
import com.cyrovia.cyrovia.model.SubscriptionInsertRequest;
import com.cyrovia.cyrovia.model.SubscriptionInsertResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.util.List;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerServerSync {

    /**
     * Proxies of the same interface that differ only in the media type string passed to
     * createService; a method reaches an API version by choosing which proxy builds its Call.
     */
    private final UserListInterface CustomerServiceV4;
    private final UserListInterface CustomerServiceV6;

    private final UserListInterface CustomerServiceV8;

    private final UserListInterface CustomerServiceV9;

    /**
     * Creates all four proxies up front; because the fields are final, the set of versions stays
     * fixed for the object's lifetime.
     */
    public CustomerServerSync() {
        CustomerServiceV4 = UserListService.createService(
                UserListInterface.class, "application/x.cyrovia.v4+json");
        CustomerServiceV6 = UserListService.createService(
                UserListInterface.class, "application/x.cyrovia.v6+json");
        CustomerServiceV8 = UserListService.createService(
                UserListInterface.class, "application/x.cyrovia.v8+json");
        CustomerServiceV9 = UserListService.createService(
                UserListInterface.class, "application/x.cyrovia.v9+json");
    }


    /**
     * Token-less variant: it always uses the v8 proxy and sends only the shop id, and the Log line
     * marks a successful fetch in debug output.
     */
    public CustomerGetResponse getCustomerFromServer(int shopID) throws Exception {
        GetRequest userListRequest = new GetRequest(shopID);
        Call<CustomerGetResponse> call = CustomerServiceV8.CustomerGetServer(userListRequest);
        Response<CustomerGetResponse> response = call.execute();

        if (response.isSuccessful()) {
            Log.d("put.....", "put....get");
            return response.body();

        } else {
            return null;
        }
    }

    /**
     * service call
     *
     * @return if success: the response body, if failure: null;
     * @throws Exception if network is not available
     */
    public CustomerGetResponse getCustomerFromServer(int shopID, String auth_token) throws Exception {
        GetRequest userListRequest = new GetRequest(shopID);

        Call<CustomerGetResponse> call;

        // Routing is checked in order. A role string of "4" or an agent role goes to v6, the
        // listed business roles go to v8, and anything else falls back to v6. For example, a
        // newspaper-role user whose role string is not "4" and who is not an agent reaches the v8
        // endpoint.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("4")) {
            call = CustomerServiceV6.CustomerGetServer(userListRequest,
                    auth_token);
        } else if (SharedPreferencesManager.isRoleAgent()) {
            call = CustomerServiceV6.CustomerGetServer(userListRequest,
                    auth_token);
        } else if (SharedPreferencesManager.isRoleISP()
                || SharedPreferencesManager.isRoleRent() || SharedPreferencesManager.isRoleGym() || SharedPreferencesManager.isRoleCoaching() ||
        SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleNewspaper()) {
            call = CustomerServiceV8.CustomerGetServer(userListRequest, auth_token);

        } else {
            call = CustomerServiceV6.CustomerGetServer(userListRequest, auth_token);
        }
        // execute blocks until the server answers; a dropped connection surfaces as an exception
        // to the caller rather than as null.
        Response<CustomerGetResponse> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            return null;
        }
    }

    /**
     * Agents reach the v8 pagination endpoint and every other role reaches v9; this and the
     * customer hardware call are the only users of the v9 proxy.
     */
    public CustomerGetResponsePagination getCustomerFromServerPagination(int shopID, String auth_token) throws Exception {
        GetRequest userListRequest = new GetRequest(shopID);
        Call<CustomerGetResponsePagination> call;

        if (SharedPreferencesManager.isRoleAgent()) {
            call = CustomerServiceV8.CustomerGetServerPagination(userListRequest, auth_token);
        } else {
            call = CustomerServiceV9.CustomerGetServerPagination(userListRequest, auth_token);
        }

        Response<CustomerGetResponsePagination> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            return null;
        }

    }

    // get customer hardware detail
    public GetHardwareDetail GetCustomersHarwareDetail(int shopID) throws Exception {
        GetRequest userListRequest = new GetRequest(shopID);
        // Customer hardware details come from the v9 proxy, while the agent variant below calls a
        // different endpoint on v8; neither passes a token argument.
        Call<GetHardwareDetail> call = CustomerServiceV9.CustomerHardwareDetailApi(userListRequest);
        Response<GetHardwareDetail> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            return null;
        }

    }

    // get agent hardware detail
    public GetHardwareDetail GetCustomersHarwareDetailForAgent(int shopID) throws Exception {
        GetRequest userListRequest = new GetRequest(shopID);
        Call<GetHardwareDetail> call = CustomerServiceV8.AgentHardwareDetailApi(userListRequest);
        Response<GetHardwareDetail> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            return null;
        }

    }

    /**
     * service call
     *
     * @return if success: the response body, if failure: null;
     * @throws Exception if network is not available
     */
    public CustomerGetResponsePut putCustomersAtServer(List<CustomerAtServer> customersAtServer) throws Exception {
        // Token-less upload always goes through v8 and sends the whole list in a single request.
        Call<CustomerGetResponsePut> call = CustomerServiceV8.CustomerAddServer(customersAtServer);
        Response<CustomerGetResponsePut> response = call.execute();

        if (response.isSuccessful()) {
            Log.d("put.....", "put....");
            return response.body();
        } else {
            return null;
        }
    }

    /**
     * service call
     *
     * @return if success: the response body, if failure: null;
     * @throws Exception if network is not available
     */
    public CustomerGetResponsePut putCustomersAtServer(List<CustomerAtServer> customersAtServer, String auth_token) throws Exception {
        Call<CustomerGetResponsePut> call;
        // Uses the same role order as the token-taking fetch, but the rent check is not in the v8
        // list, so a user matched only by isRoleRent ends up on v6.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("4")) {
            call = CustomerServiceV6.CustomerAddServer(customersAtServer, auth_token);
        } else if (SharedPreferencesManager.isRoleAgent()) {
            call = CustomerServiceV6.CustomerAddServer(customersAtServer, auth_token);
        } else if (SharedPreferencesManager.isRoleGym() || SharedPreferencesManager.isRoleISP() || SharedPreferencesManager.isRoleCoaching()
                || SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleNewspaper()) {
            call = CustomerServiceV8.CustomerAddServer(customersAtServer, auth_token);
        } else {
            call = CustomerServiceV6.CustomerAddServer(customersAtServer, auth_token);
        }
        Response<CustomerGetResponsePut> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            return null;
        }
    }

    /**
     * service call
     *
     * @return if success: the response body, if failure: null;
     * @throws Exception if network is not available
     */
    public SubscriptionGetResponse getSubscriptionsFromServer(int shopID) throws Exception {
        GetRequest userListRequest = new GetRequest(shopID);

        // Subscription fetch without a token always uses the v4 proxy.
        Call<SubscriptionGetResponse> call = CustomerServiceV4.SubscriptionGetServer(userListRequest);

        Response<SubscriptionGetResponse> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            return null;
        }
    }

    /**
     * As putSubscriptionsAtServer with a path: only role "9" goes to v6.
     */
    public SubscriptionGetResponse getSubscriptionsFromServer(int shopID, String auth_token) throws Exception {
        GetRequest userListRequest = new GetRequest(shopID);
        Call<SubscriptionGetResponse> call;
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("9"))
            call = CustomerServiceV6.SubscriptionGetServer(userListRequest, auth_token);
        else call = CustomerServiceV4.SubscriptionGetServer(userListRequest, auth_token);
        // Non-2xx statuses are not told apart; a 401 here simply yields null, with no token
        // refresh, unlike getProfileDetails(int, Context).
        Response<SubscriptionGetResponse> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            return null;
        }
    }

    /**
     * service call
     *
     * @return if success: the response body, if failure: null;
     * @throws Exception if network is not available
     */
    public SubscriptionInsertResponse putSubscriptionsAtServer(List<SubscriptionInsertRequest> subscriptions) throws Exception {
        // The whole subscription list goes to v4 in one request, so the reply covers the list as a
        // single batch.
        Call<SubscriptionInsertResponse> call = CustomerServiceV4.SubscriptionAddServer(subscriptions);

        Response<SubscriptionInsertResponse> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            return null;
        }
    }

    /**
     * service call
     *
     * @return if success: the response body, if failure: null;
     * @throws Exception if network is not available
     */
    public SubscriptionInsertResponse putSubscriptionsAtServer(List<SubscriptionInsertRequest> subscriptions, String auth_token) throws Exception {
        Call<SubscriptionInsertResponse> call;
        // Same role rule as the token-taking subscription fetch, so reads and writes for a given
        // role reach the same version.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("9"))
            call = CustomerServiceV6.SubscriptionAddServer(subscriptions, auth_token);
        else call = CustomerServiceV4.SubscriptionAddServer(subscriptions, auth_token);
        Response<SubscriptionInsertResponse> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            return null;
        }
    }


    /**
     * Put payments at server ( for Single Sync)
     */
    public PaymentStoreResponse putPaymentsAtServerSingleSync(List<PaymentAtServer> paymentsAtServer) throws Exception {
        // Token-less single-sync upload always goes through v8.
        Call<PaymentStoreResponse> call = CustomerServiceV8.PaymentAddServerSingleSync(paymentsAtServer);

        Response<PaymentStoreResponse> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            return null;
        }
    }

    /**
     * Put payments at server ( for Single Sync)
     */
    public PaymentStoreResponse putPaymentsAtServerSingleSync(List<PaymentAtServer> paymentsAtServer, String auth_token) throws Exception {
        Call<PaymentStoreResponse> call;
        // Agents post payments to v6 and every other role to v8; unlike the customer upload, there
        // is no role-"4" or business-role test.
        if (SharedPreferencesManager.isRoleAgent())
            call = CustomerServiceV6.PaymentAddServerSingleSync(paymentsAtServer, auth_token);
        else
            call = CustomerServiceV8.PaymentAddServerSingleSync(paymentsAtServer, auth_token);

        Response<PaymentStoreResponse> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            return null;
        }
    }


    /**
     * service call
     *
     * @return if success: the response body, if failure: null;
     * @throws Exception if network is not available
     */
    public PaymentInsertGeneralResponse putShopBalanceAtServer(List<ShopBalanceAtServer> shop_balances) throws Exception {
        // Shop balances always go to v6 with no token parameter, whatever the role.
        Call<PaymentInsertGeneralResponse> call = CustomerServiceV6.ShopBalanceAddServer(shop_balances);
        Response<PaymentInsertGeneralResponse> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            return null;
        }
    }

    /**
     * service call
     *
     * @return if success: the response body, if failure: null;
     * @throws Exception if network is not available
     */
    public ProfileModelNew getProfileDetails(int shopID, Context context) throws Exception {
        // The request carries 0 as its shop id, and agents read their profile from a separate
        // endpoint.
        GetRequest userListRequest = new GetRequest(0);
        Call<ProfileModelNew> call;
        if (SharedPreferencesManager.isRoleAgent()) {
            call = CustomerServiceV6.FetchProfileAgent(userListRequest);
        } else {
            call = CustomerServiceV6.FetchProfile(userListRequest);
        }

        Response<ProfileModelNew> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            // refreshToken runs asynchronously, so this call still returns null; the renewed token
            // only affects later calls.
            if (response.code() == 401) {
                refreshToken(context);
            }
            return null;
        }
    }


    /**
     * Requests a new token through a locally built v8 proxy and handles the answer in a callback
     * instead of returning it. A non-200 reply logs the user out, and a 200 reply with a body
     * stores the new token and schedules sync.
     */
    public void refreshToken(Context context) {
        GetRequest userListRequest = new GetRequest(0);
        final UserListInterface CustomerServiceV8 =
                UserListService.createService(
                        UserListInterface.class, "application/x.cyrovia.v8+json");
        Call<RefreshToken> call = CustomerServiceV8.FetchToken(userListRequest);
        call.enqueue(new Callback<RefreshToken>() {
            @Override
            public void onResponse(Call<RefreshToken> call, Response<RefreshToken> response) {
                // Any code other than 200, including 201 or 204, takes the logout path; an
                // exception while starting the task is only logged.
                if (response.code() != 200) {
                    try {
                        new LogoutTaskWitoutPb(context, false).executeOnExecutor(Utility.getExecutor());
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                } else if (response.isSuccessful() && response.body() != null) {
                    Headers headers = response.headers();
                    // Header names are compared ignoring case, so a lowercase "authorization" key
                    // also matches; the loop stops at the first match.
                    for (String headerName : headers.toMultimap().keySet()) {
                        if ((headerName.equalsIgnoreCase("Authorization"))) {
                            String headerValue = headers.get(headerName);
                            if (headerValue != null) {
                                // Strips the "Bearer " prefix so the stored value is the bare
                                // token; for example, "Bearer abc" is saved as "abc". If the
                                // header has no value, null is stored.
                                headerValue = headerValue.replaceAll("Bearer ", "");
                            }
                            SharedPreferencesManager.setSharedString(context,
                                    "auth_token",
                                    headerValue);
                            WorkManager workManager = WorkManager.getInstance(context);
                            // KEEP leaves an already queued or running "SYNC" job in place, so
                            // repeated refreshes do not stack duplicate sync runs.
                            workManager.enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP,
                                    MyApplication.getWorkManagerRequest());
                            break;
                        }
                    }
                }
            }

            // A failed refresh request changes nothing: there is no logout and no token update.
            @Override
            public void onFailure(Call<RefreshToken> call, Throwable t) {

            }
        });

    }


    /**
     * service call
     *
     * @return if success: the response body, if failure: null;
     * @throws Exception if network is not available
     */
    public ProfileModelNew getProfileDetails(int shopID, String auth_token) throws Exception {
        // Unlike the Context variant, this one sends shopID, always uses the v6 non-agent endpoint
        // and does no refresh on 401.
        GetRequest userListRequest = new GetRequest(shopID);
        Call<ProfileModelNew> call = CustomerServiceV6.FetchProfile(userListRequest);

        Response<ProfileModelNew> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {

            return null;
        }
    }

}
