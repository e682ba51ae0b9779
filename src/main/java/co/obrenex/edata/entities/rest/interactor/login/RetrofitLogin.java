/*
 * Sends a login id and password to the "in" endpoint and returns the server's login details marked
 * with a status. startLogin builds the adapter and request, stores the call in the public call
 * field, and callServer executes it synchronously. Unlike the other interactors shown, it does not
 * log the response code.
 */
package co.obrenex.edata.entities.rest.interactor.login;

import co.obrenex.edata.entities.models.pojo.ModelLoginDetailsRest;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;

public class RetrofitLogin {

    public Call<ModelLoginDetailsRest> call;

    /**
     * Returns null for any null argument or when no response arrives. On HTTP 200 it returns the
     * parsed body marked "SUCCESS"; any other status gives a new ModelLoginDetailsRest("", "")
     * marked "ERROR". Callers therefore have to tell null (no contact) apart from an "ERROR"
     * object (a non-200 reply).
     */
    public ModelLoginDetailsRest startLogin(String url, String loginId, String password) {
        ModelLoginDetailsRest modelLoginDetailsRest = null;
        if (url == null || loginId == null || password == null) {
            return modelLoginDetailsRest;
        }
        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        LoginInterface api = adapter.create(LoginInterface.class);

        UserLoginRequest request = new UserLoginRequest(loginId, password);

        call = api.loginRequest(request);

        Response<ModelLoginDetailsRest> response = callServer();
        if (response != null) {
            if (response.code() == 200) {
                modelLoginDetailsRest = response.body();
                modelLoginDetailsRest.setStatus("SUCCESS");
            } else {
                modelLoginDetailsRest = new ModelLoginDetailsRest("", "");
                modelLoginDetailsRest.setStatus("ERROR");
            }
        }
        return modelLoginDetailsRest;
    }

    /**
     * Needs call set by startLogin; null means execute threw.
     */
    public Response<ModelLoginDetailsRest> callServer() {
        Response<ModelLoginDetailsRest> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            // connection failures yield a null response
        }
        return response;
    }

    public interface LoginInterface {
        @POST("in")
        Call<ModelLoginDetailsRest> loginRequest(@Body UserLoginRequest request);

    }

    /**
     * Gson writes the login id under the JSON key handle.
     */
    public class UserLoginRequest {

        private String handle;
        private String password;

        public UserLoginRequest(String handle, String password) {
            this.handle = handle;
            this.password = password;
        }
    }
}
