package co.obrenex.edata.entities.models.pojo;

/**
 * Reply of the login call. Gson fills token and id from the server's reply; status is never sent
 * by the server and is set by RetrofitLogin ("SUCCESS" or "ERROR").
 */
public class ModelLoginDetailsRest {
    String token;
    String id;
    String status;

    public ModelLoginDetailsRest(String token, String id) {
        this.token = token;
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
