package api;

import android.content.Context;

import app.json.GsonProvider;
import model.DafItem;
import model.OtherItem;

import io.reactivex.rxjava3.core.Single;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The content server's API. Its base URL is the system property "lkwd.server", by default
 * http://127.0.0.1:8765/ (the stand-in server of stubs/server).
 */
public class ApiFactory {
    public static final String SERVER_PROPERTY = "lkwd.server";

    private static Service service;
    private static String serviceBase;

    public interface Service {
        @GET("api/config")
        Single<UpdateResponse> getConfig();

        /**
         * The page summaries of the daf with this id.
         */
        @GET("api/summaries/{id}")
        Single<PageResponse> getSummaries(@Path("id") String dafId);

        @GET("api/daf")
        Single<SinceBatch<DafItem>> daf(@Query("since") String since, @Query("v") String version);

        @GET("api/others")
        Single<SinceBatch<OtherItem>> others(@Query("since") String since, @Query("v") String version);

        /**
         * The daf batch, typed for AppUpdater, which reads both tables through one SinceBatch<T>.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        default Single<SinceBatch> dafBatch(String since, String version) {
            return (Single) daf(since, version);
        }

        /**
         * The others batch, as dafBatch.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        default Single<SinceBatch> othersBatch(String since, String version) {
            return (Single) others(since, version);
        }
    }

    public static String getBaseUrl() {
        return System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8765/");
    }

    public static synchronized Service getService(Context context) {
        final String base = getBaseUrl();
        if (service == null || !base.equals(serviceBase)) {
            service = new Retrofit.Builder()
                    .baseUrl(base)
                    .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build()
                    .create(Service.class);
            serviceBase = base;
        }
        return service;
    }

    /**
     * Page images are named in the code under https://images.example/api/pages; they are fetched
     * from api/pages of the server setting instead.
     */
    public static String toServerUrl(String imageUrl) {
        return imageUrl.replace("https://images.example/", getBaseUrl());
    }
}
