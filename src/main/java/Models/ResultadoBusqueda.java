/*
 * Holds one autocomplete prediction read from JSON. getString throws JSONException when
 * description or place_id is missing.
 */
package Models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Places autocomplete prediction.
 */
public class ResultadoBusqueda {
    public String direccion;
    public String placeid;

    public ResultadoBusqueda(JSONObject prediccion) throws JSONException {
        direccion = prediccion.getString("description");
        placeid = prediccion.getString("place_id");
    }
}
