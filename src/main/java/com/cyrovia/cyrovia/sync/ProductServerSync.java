/*
 * Runs the product and product-rate web calls synchronously with Retrofit's execute, so each
 * method blocks and passes any IOException to its caller. Four proxies of one interface are built
 * in the constructor with different vendor media type versions. Product reads and uploads choose
 * between v6 and v8 by the stored role string, while rate calls use fixed v4 or v5 proxies. Each
 * method returns the response body on a 2xx status and null on any other status.
 */
package com.cyrovia.cyrovia.sync;

import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.model.GetRequest;
import com.cyrovia.cyrovia.model.ProductAtServer;
import com.cyrovia.cyrovia.model.ProductDescGetResponse;
import com.cyrovia.cyrovia.model.ProductInsertGeneralRespnse;
import com.cyrovia.cyrovia.model.ProductRateGetResponse;
import com.cyrovia.cyrovia.model.ProductRateInsertRequest;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProductServerSync {

    /**
     * ProductsAtServerService1 is built with v5 and ProductsAtServerService with v4; neither name
     * states its version, so check the constructor before reusing one.
     */
    private final UserListInterface ProductsAtServerService1;
    private final UserListInterface ProductsAtServerService;
    private final UserListInterface ProductsAtServerServiceV6;

    private final UserListInterface ProductsAtServerServiceV8;

    /**
     * Creates all four proxies eagerly; the final fields keep the choice of versions fixed for the
     * object's lifetime.
     */
    public ProductServerSync() {
        ProductsAtServerService1 = UserListService.createService(
                UserListInterface.class, "application/x.cyrovia.v5+json");

        ProductsAtServerService = UserListService.createService(
                UserListInterface.class, "application/x.cyrovia.v4+json");

        ProductsAtServerServiceV6 =
                UserListService.createService(
                        UserListInterface.class, "application/x.cyrovia.v6+json");

        ProductsAtServerServiceV8 =
                UserListService.createService(
                        UserListInterface.class, "application/x.cyrovia.v8+json");
    }


    /**
     * Token-less read always uses the v8 proxy, whatever the role.
     */
    public ProductDescGetResponse getProductsFromServer(int shopID) throws Exception {
        GetRequest userListRequest = new GetRequest(shopID);
        Call<ProductDescGetResponse> call;
        call = ProductsAtServerServiceV8.ProductDescGetServer(userListRequest);

        Response<ProductDescGetResponse> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            return null;
        }
    }

    /**
     * Token variant: the request body still carries only the shop id, and the token is passed as
     * its own argument to the interface method.
     */
    public ProductDescGetResponse getProductsFromServer(int shopID, String auth_token) throws Exception {
        GetRequest userListRequest = new GetRequest(shopID);
        Call<ProductDescGetResponse> call;
        // Role strings "5", "11", "13", "14" and "15" read from v8 and every other role reads from
        // v6; for example, role "12" goes to v6. The upload below tests the same five roles, so a
        // role reads and writes through one version.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("13") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("14") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("11") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
            call = ProductsAtServerServiceV8.ProductDescGetServer(userListRequest, auth_token);
        } else {
            call = ProductsAtServerServiceV6.ProductDescGetServer(userListRequest, auth_token);
        }
        Response<ProductDescGetResponse> response = call.execute();

        // Retrofit can return a successful status with a null body, so a null result does not by
        // itself prove the call failed.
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
    public ProductDescGetResponse putProductsAtServer(List<ProductAtServer> productsAtServer) throws Exception {
        // The upload's response is parsed as the same type as the product read.
        Call<ProductDescGetResponse> call = ProductsAtServerServiceV8.ProductAddServer(productsAtServer);
        Response<ProductDescGetResponse> response = call.execute();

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
    public ProductDescGetResponse putProductsAtServer(List<ProductAtServer> productsAtServer, String auth_token) throws Exception {
        Call<ProductDescGetResponse> call;
        // Same five roles as the read, listed in a different order; the order does not matter
        // because only the combined OR decides.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase(
                "5") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase(
                        "13") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase(
                        "14") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase(
                        "15") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase(
                        "11")) {
            call = ProductsAtServerServiceV8.ProductAddServer(productsAtServer, auth_token);
        } else {
            call = ProductsAtServerServiceV6.ProductAddServer(productsAtServer, auth_token);
        }

        Response<ProductDescGetResponse> response = call.execute();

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
    public ProductInsertGeneralRespnse putProductRateAtServer(List<ProductRateInsertRequest> productsRateAtServer) throws Exception {
        // Token-less rate upload goes through the v5 proxy, while the token-taking variant below
        // uses v4.
        Call<ProductInsertGeneralRespnse> call = ProductsAtServerService1.ProductRatesAddServer(productsRateAtServer);
        Response<ProductInsertGeneralRespnse> response = call.execute();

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
    public ProductInsertGeneralRespnse putProductRateAtServer(List<ProductRateInsertRequest> productsRateAtServer, String auth_token) throws Exception {
        // Rate uploads with a token ignore the role and always use v4.
        Call<ProductInsertGeneralRespnse> call = ProductsAtServerService.ProductRatesAddServer(productsRateAtServer, auth_token);
        Response<ProductInsertGeneralRespnse> response = call.execute();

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
    public ProductRateGetResponse getProductRateFromServer(int shopID) throws Exception {
        GetRequest userListRequest = new GetRequest(shopID);
        // Rate reads use v4 in both variants, with or without a token.
        Call<ProductRateGetResponse> call = ProductsAtServerService.ProductRatesGetServer(userListRequest);
        Response<ProductRateGetResponse> response = call.execute();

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
    public ProductRateGetResponse getProductRateFromServer(int shopID, String auth_token) throws Exception {
        GetRequest userListRequest = new GetRequest(shopID);
        Call<ProductRateGetResponse> call = ProductsAtServerService.ProductRatesGetServer(userListRequest, auth_token);
        // A 401 here returns null like any other failure, and no token refresh is attempted in
        // this class.
        Response<ProductRateGetResponse> response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            return null;
        }
    }

}
