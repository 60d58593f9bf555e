/*
 * Fetches the ad settings from the server with a parameterless GET through HttpClient, parses the
 * JSON reply into a SettingsRessource and passes it to the caller's callback. Only three top-level
 * keys are read: two integer cache timeouts and an array of enabled providers, each with a key and
 * a priority. Other keys are ignored, and absent ones leave the SettingsRessource defaults. Any
 * parse error, including a bad provider entry, turns the whole result into onResult(false, null).
 */
package com.privenex.tafad.server;

import android.content.Context;

import com.privenex.tafad.settings.AdProviderResource;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsController extends ResourceController {
    public static String TAG = "SettingsController";

    /**
     * Resolved once at class load from AdServer.API_URL.
     */
    static String RESOURCE_URL = AdServer.API_URL + "/settings";



    interface JsonKey{
        String adsCacheTimeout = "adsCacheTimeout";
        String settingsCacheTimeout = "settingsCacheTimeout";
        String enabledProviders = "enabledProviders";
        String providerKey = "key";
        String providerPriority = "priority";
    }

    public SettingsController(Context context, HttpClient httpClient){
        super(context, httpClient);
    }

    public void getSettings(final HttpClient.RequestCallback<SettingsRessource> cb)
    {
        if(Gtaf.isDebug()) LogHelper.log(TAG, "getSettings " );


        // This inner callback runs on HttpClient's worker thread, so cb is invoked there too.
        httpClient().runGetRequest(RESOURCE_URL, new HttpClient.RequestCallback<String>() {
            @Override
            public void onResult(boolean success, String object) {
                if(!success) {
                    if(cb != null) {
                        cb.onResult(false, null);
                        return;
                    }
                }
                if(Gtaf.isDebug()) LogHelper.log(TAG, "getSettings response " + object );

                try{
                    JSONObject jresult = new JSONObject(object);
                    SettingsRessource ressource = parseSettings(jresult);

                    if(cb != null) cb.onResult(true, ressource);
                }
                catch (Exception e){
                    LogHelper.logx(e);
                    if(cb != null) cb.onResult(false, null);
                }
            }
        });
    }

    /**
     * Walks the keys present instead of looking each one up, so missing settings are skipped
     * instead of throwing. getInt coerces numeric strings, so "adsCacheTimeout":"30" gives 30, but
     * a non-numeric value throws and fails the whole parse.
     */
    private SettingsRessource parseSettings(JSONObject jResult) throws Exception{
        SettingsRessource result = new SettingsRessource();
        Iterator<String> iterator = jResult.keys();

        while (iterator.hasNext()){
            String key = iterator.next();

            if(key.equals(JsonKey.adsCacheTimeout)){
                result.setAdsCacheTimeout(jResult.getInt(key));
            }
            else if(key.equals(JsonKey.settingsCacheTimeout)){
                result.setSettingsCacheTimeout(jResult.getInt(key));
            }
            else if(key.equals(JsonKey.enabledProviders)){
                JSONArray jsonArray = jResult.getJSONArray(key);
                List<AdProviderResource> list = parseProviders(jsonArray);

                result.setEnabledProviders(list);
            }

        }

        return result;
    }

    /**
     * Keeps the array order. An empty array gives an empty list, and an element lacking "key" or
     * "priority" throws, discarding every provider.
     */
    private List<AdProviderResource> parseProviders(JSONArray jProviders) throws Exception{
        List<AdProviderResource> result = new ArrayList<>();
        for(int i=0; i< jProviders.length(); i++){
            JSONObject jObject = jProviders.getJSONObject(i);
            AdProviderResource resource = new AdProviderResource();

            resource.setKey(jObject.getString(JsonKey.providerKey));
            resource.setPriority(jObject.getInt(JsonKey.providerPriority));
            result.add(resource);
        }
        return result;
    }

}
