/*
 * Creates one shared Retrofit service on first use, with its base URL taken from the server_url
 * string and Gson parsing the responses.
 */
package gov.mivilix.sunshinepartybuilding.service;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.application.MyApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求：服务器地址取自设置 R.string.server_url
 */
public class RetrofitUtils {
    private static PartyBuildingService<Object> service;

    /**
     * The synchronized modifier makes concurrent first calls build only one service. The URL is
     * read once, so MyApplication.context must be set before the first call, and Retrofit requires
     * the URL to end with a slash.
     */
    @SuppressWarnings("unchecked")
    public static synchronized PartyBuildingService<Object> getInstance() {
        if (service == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(MyApplication.context.getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retrofit.create(PartyBuildingService.class);
        }
        return service;
    }
}
