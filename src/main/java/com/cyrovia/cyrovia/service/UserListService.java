package com.cyrovia.cyrovia.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyrovia.cyrovia.Interfaces.Exclude;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.model.UpdateSubscriptionRequest;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients of the app's back end. Every request carries the versioned media
 * type it was built for as Accept header and the stored auth_token as Bearer token. All clients
 * share one OkHttpClient, so getDispatcher() reaches every queued and running call.
 */
public class UserListService {

    /**
     * The back end's address, ending in "/". A setting read from the system property
     * cyrovia.api.base.url; createService reads its current value on every call.
     */
    public static String API_BASE_URL = withSlash(System.getProperty("cyrovia.api.base.url", "http://localhost:8080/"));

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build();

    /**
     * Fields marked with @Exclude are neither sent nor read.
     */
    private static final Gson gson = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(Exclude.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private final UserListInterface userListInterface;

    private UserListService(UserListInterface userListInterface) {
        this.userListInterface = userListInterface;
    }

    /**
     * For calls whose @Url names another host: no Accept version and no session token.
     */
    public static <S> S createService(Class<S> serviceClass) {
        return new Retrofit.Builder()
                .baseUrl(withSlash(API_BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(serviceClass);
    }

    public static <S> S createService(Class<S> serviceClass, String acceptMediaType) {
        return build(serviceClass, acceptMediaType, client.newBuilder());
    }

    /**
     * Same as createService, with a longer read timeout for file downloads.
     */
    public static <S> S createDownloadService(Class<S> serviceClass, String acceptMediaType) {
        return build(serviceClass, acceptMediaType, client.newBuilder().readTimeout(5, TimeUnit.MINUTES));
    }

    public static UserListService createService(String acceptMediaType) {
        return new UserListService(createService(UserListInterface.class, acceptMediaType));
    }

    public static Dispatcher getDispatcher() {
        return client.dispatcher();
    }

    public Call<UpdateGenralResponse> storeFixAmountSubscription(UpdateSubscriptionRequest request) {
        return userListInterface.storeFixAmountSubscription(request);
    }

    private static <S> S build(Class<S> serviceClass, String acceptMediaType, OkHttpClient.Builder builder) {
        builder.addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder()
                    .header("Accept", acceptMediaType);
            // The token is read on every request, so a refreshed token is used at once.
            if (MyApplication.getApp() != null) {
                String token = SharedPreferencesManager.getSharedString(MyApplication.getApp(),
                        SharedPreferencesManager.KEY_AUTH_TOKEN);
                if (!TextUtils.isEmpty(token)) {
                    request.header("Authorization", "Bearer " + token);
                }
            }
            return chain.proceed(request.build());
        });
        // Callbacks run on the main thread, as Retrofit does on a device.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(withSlash(API_BASE_URL))
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(mainHandler::post)
                .build();
        return retrofit.create(serviceClass);
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
