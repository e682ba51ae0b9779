/*
 * Fetches a string array from the server's get_no endpoint with a blocking Retrofit call.
 * getObrenexNumbers builds a fresh adapter for the given base url, stores the prepared call in the
 * call field, then has callServer execute it. Any status code received is logged through
 * SlogAsync. callServer reads the field, so it must run after getObrenexNumbers has set it on the
 * same instance.
 */
package co.obrenex.edata.entities.rest.interactor.curefynumbers;

import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.SlogAsync;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.GET;

public class RetrofitObrenexNumbers {

    /**
     * Prepared request shared by the two methods; getObrenexNumbers sets it and callServer
     * executes it.
     */
    Call<GetObrenexNumber> call;
    public static String TAG = "#RetrofitObrenexNumbers";

    /**
     * Returns the body's array on HTTP 200, and null for a null url, no response or any other
     * status. A 404, for example, logs "apiResponse,responseCode:404" and returns null.
     */
    public String[] getObrenexNumbers(String url) {
        String[] numbers = null;
        if (url == null) {
            return numbers;
        }
        final Retrofit adapter = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final NumbersInterface api = adapter.create(NumbersInterface.class);

        call = api.getNumber();

        // Runs synchronously, so the calling thread waits for a reply or a failure.
        Response<GetObrenexNumber> response = callServer();

        if (response != null) {
            if (response.code() == 200) {
                numbers = response.body().getNumber();
            }
            SlogAsync.sendLog(TAG, url + "get_no", "apiResponse,responseCode:"
                    + String.valueOf(response.code()));
        }

        return numbers;

    }

    /**
     * Needs call set beforehand; a null return tells the caller that no response arrived.
     */
    public Response<GetObrenexNumber> callServer() {
        Response<GetObrenexNumber> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            // connection failures yield a null response
        }
        return response;
    }

    private interface NumbersInterface {
        @GET("get_no")
        Call<GetObrenexNumber> getNumber();
    }

    /**
     * Gson fills number from the JSON field of the same name.
     */
    public class GetObrenexNumber {
        private String[] number;

        public String[] getNumber() {
            return number;
        }

        public GetObrenexNumber(String[] number) {
            this.number = number;
        }
    }

}
