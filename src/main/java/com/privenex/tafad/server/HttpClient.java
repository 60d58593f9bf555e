/*
 * Sends asynchronous HTTP GET and POST requests through one shared OkHttp client and hands the
 * outcome to a RequestCallback. A constructor-built interceptor stamps three client headers on
 * every request before it leaves. GET turns a JSON object into query parameters, and POST sends it
 * as a UTF-8 JSON body. Both methods return at once. Results arrive later on OkHttp's callback
 * thread, except setup errors, which are reported on the caller's thread before the method
 * returns.
 */
package com.privenex.tafad.server;

import android.content.Context;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpClient {
    public static String TAG = "HttpClient";

    static String HEADER_CLIENT_TYPE_ANDROID = "Android";

    /**
     * Built once in the constructor and reused for every call, so the interceptor and timeouts
     * below apply to all requests from this instance.
     */
    private OkHttpClient mClient;
    private RequestInterceptor mRequestInterceptor;
    private String mApiKey;
    private Context mContext;

    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");


    public interface JsonKey{
        String apiKey = "api_key";
    }

    /**
     * Every failure path in this file calls onResult(false, null); success always carries the full
     * response body text.
     */
    public interface RequestCallback<T>{
        void onResult(boolean success, T object);
    }

    public HttpClient(Context context, String apiKey){
        mContext = context;

        mRequestInterceptor = new RequestInterceptor(mContext, apiKey);

        // Connect may take up to 60 seconds, while reads and writes may each stall up to 180
        // seconds before OkHttp gives up and onFailure runs.
        mClient = new OkHttpClient.Builder()
                .addInterceptor(mRequestInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();
    }

    public void runGetRequest(String url,  RequestCallback<String> callback){
        runGetRequest(url, null, callback);
    }
    /**
     * A null params object leaves the URL untouched; otherwise every key becomes one query
     * parameter.
     */
    public void runGetRequest(String url, JSONObject params,  final RequestCallback<String> cb){

        if(Gtaf.isDebug()) LogHelper.log(TAG, "runGetRequest " );

        try{
            Request.Builder builder = new Request.Builder();

            // HttpUrl.parse yields null for a malformed URL, and the next builder call then throws
            // into the outer catch, which reports failure synchronously.
            HttpUrl httpUrl = HttpUrl.parse(url);
            if(params != null){
                Iterator<String> iterator = params.keys();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    // Each value is converted with toString and percent-encoded by
                    // addQueryParameter, in the order keys() returns them; for example
                    // {"a":1,"b":"x y"} gives ...?a=1&b=x%20y.
                    httpUrl = httpUrl.newBuilder().addQueryParameter(key, params.get(key).toString()).build();

                    if(Gtaf.isDebug()) LogHelper.log(TAG, "get url  " + httpUrl.toString());

                }
            }
            builder.url(httpUrl);

            Request request = builder.build();
            // enqueue returns immediately; the anonymous callback runs later on an OkHttp worker
            // thread, so cb must not touch UI directly.
            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if(Gtaf.isDebug()) LogHelper.log(TAG, "onFailure");

                    LogHelper.logx(e);
                    if(cb != null) cb.onResult(false, null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try{
                        // string() reads the whole body into memory and closes it; onResponse
                        // fires for any HTTP status, so a 404 or 500 body is still passed on with
                        // success true.
                        String responseBody = response.body().string();
                        if(Gtaf.isDebug()) LogHelper.log(TAG, "onResponse " + responseBody);

                        if(cb != null) cb.onResult(true, responseBody);
                    }
                    catch (Exception e){
                        LogHelper.logx(e);
                        if(cb != null) cb.onResult(false, null);
                    }
                }
            });

        }
        catch (Exception e){
            // Reached only for errors while building the request, so the callback runs on the
            // caller's thread.
            if(cb != null) cb.onResult(false, null);
            LogHelper.logx(e);
        }


    }

    /**
     * params must be non-null, because its toString feeds both the debug log and the request body.
     */
    public void runPostRequest(String url, JSONObject params, final RequestCallback<String> cb){
        if(Gtaf.isDebug()) LogHelper.log(TAG, "runPostRequest " +  params.toString());

        try{

            // The charset in JSON_TYPE makes OkHttp encode the JSON text as UTF-8.
            RequestBody body = RequestBody.create(JSON_TYPE, params.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if(Gtaf.isDebug()) LogHelper.log(TAG, "runPostRequest onFailure");

                    LogHelper.logx(e);
                    if(cb != null) cb.onResult(false, null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try{
                        String responseBody = response.body().string();
                        if(Gtaf.isDebug()) LogHelper.log(TAG, "runPostRequest onResponse " + responseBody);

                        if(cb != null) cb.onResult(true, responseBody);
                    }
                    catch (Exception e){
                        LogHelper.logx(e);
                        if(cb != null) cb.onResult(false, null);
                    }
                }
            });

        }
        catch (Exception e){
            if(cb != null) cb.onResult(false, null);
            LogHelper.logx(e);
        }


    }

    /**
     * Registered as an application interceptor, so it runs once per call, before OkHttp's own
     * redirect and retry handling.
     */
    private static class RequestInterceptor implements Interceptor {
        private String mApiKey;
        private Context mContext;

        public RequestInterceptor(Context context, String apiKey){
            mApiKey = apiKey;
            mContext = context;
        }
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder()
                    .header("X-Client-Type", HEADER_CLIENT_TYPE_ANDROID)
                    .header("X-Client-App", mContext.getPackageName())
                    .header("X-Authorization-Key", mApiKey);

            Request request = requestBuilder.build();

            if(Gtaf.isDebug()) LogHelper.log("RequestInterceptor url : " + request.url().toString());

            return chain.proceed(request);
        }
    }
}
