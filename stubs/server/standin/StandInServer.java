// Stand-in for the servers the app talks to and that can't be had here: its own backend under
// www.app-server.example, www.servicio.example and www.viajes.example, and Google's Places
// autocomplete at maps.googleapis.com. One HTTPS server on 127.0.0.1:443 serves all four names
// (stubs/hosts points them here, the build makes its certificate). Its state lives in memory,
// loaded from data.json beside this file, and every reply is computed from it and the request.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

public class StandInServer {
    private static final Path DIR = Paths.get("stubs/server/standin");

    /** usuarios, conductores, solicitudes, lugares and the mensajes sent to each phone. */
    public final JSONObject data;
    private final ServerSocket socket;

    private StandInServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8));
        socket = SSLContext.getDefault().getServerSocketFactory().createServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", 443));
        Thread thread = new Thread(this::serve, "stand-in server");
        thread.setDaemon(true);
        thread.start();
    }

    public static StandInServer start() throws Exception {
        return new StandInServer();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                client.setSoTimeout(5000);
                answer(client);
            } catch (Exception e) {
                // the server was stopped, or a client went away
            }
        }
    }

    private void answer(Socket client) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
        }
        // The app's URLs may hold unescaped spaces, so the target runs up to the last " HTTP/".
        String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(" HTTP/"));
        byte[] body;
        String type = "application/json; charset=UTF-8";
        if (target.startsWith("/fotos/")) {
            body = Files.readAllBytes(DIR.resolve("foto.png"));
            type = "image/png";
        } else {
            body = reply(target).toString().getBytes(StandardCharsets.UTF_8);
        }
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    synchronized JSONObject reply(String target) throws JSONException {
        int q = target.indexOf('?');
        // Google's real autocomplete service refuses requests without a valid key parameter, but
        // this one reads only input and ignores every other parameter.
        if (target.startsWith("/maps/api/place/autocomplete/json") && q > 0) {
            return autocomplete(target.substring(q + 1));
        }
        String[] p = decode(target).replaceFirst("\\.json$", "").split("/");
        String action = p.length > 3 ? p[1] + "/" + p[2] : "";
        JSONObject usuarios = data.getJSONObject("usuarios");
        JSONObject conductores = data.getJSONObject("conductores");
        JSONObject solicitudes = data.getJSONObject("solicitudes");
        JSONObject response = new JSONObject().put("code", "ERROR");
        switch (action) {
            case "messenger/request":
                data.getJSONObject("mensajes").append(p[3], String.join("/", Arrays.copyOfRange(p, 4, p.length)));
                response.put("code", "OK");
                break;
            case "usuarios-preferencias/app-set":
                if (usuarios.has(p[3]) && p.length == 8) {
                    JSONArray flags = new JSONArray();
                    for (int i = 4; i < 8; i++) {
                        flags.put(Integer.parseInt(p[i]));
                    }
                    usuarios.getJSONObject(p[3]).put("preferencias", flags);
                    response.put("code", "OK");
                }
                break;
            case "usuarios/get-load-token":
                JSONObject usuario = usuarios.optJSONObject(p[3]);
                return usuario == null ? new JSONObject() : new JSONObject().put("token", usuario.getString("token"));
            case "conductores/app-get":
                JSONObject conductor = conductores.optJSONObject(p[3]);
                if (conductor != null) {
                    response = new JSONObject().put("vehiculo", conductor.getJSONObject("vehiculo")).put("conductor",
                            new JSONObject().put("foto", conductor.getString("foto")).put("nombre", conductor.getString("nombre")));
                }
                break;
            case "socios-vehiculos/app-get-location":
                JSONObject auto = conductores.optJSONObject(p[3]);
                if (auto != null) {
                    response.put("code", "OK");
                }
                for (String key : new String[]{"latitud", "longitud", "direccion"}) {
                    response.put(key, auto == null ? 0 : auto.getDouble(key));
                }
                break;
            case "usuarios-solicitudes/app-status":
                JSONObject solicitud = solicitudes.optJSONObject(p[3]);
                response.put("status", 0).put("id", "").put("conductor", "").put("live_token", "").put("conductor_telefono", "");
                if (solicitud != null) {
                    JSONObject suConductor = conductores.optJSONObject(solicitud.getString("conductor"));
                    response.put("code", "OK").put("status", solicitud.getInt("status")).put("id", p[3])
                            .put("conductor", solicitud.getString("conductor")).put("live_token", solicitud.getString("live_token"))
                            .put("conductor_telefono", suConductor == null ? "" : suConductor.getString("telefono"));
                }
                break;
            case "usuarios-solicitudes/app-cancela-usuario":
                if (solicitudes.has(p[3])) {
                    solicitudes.getJSONObject(p[3]).put("status", 5);
                    response.put("code", "OK");
                }
                break;
        }
        return new JSONObject().put("response", response);
    }

    /** Places whose description holds every word of the input, case and accents aside. */
    private JSONObject autocomplete(String query) throws JSONException {
        String input = "";
        for (String param : query.split("&")) {
            if (param.startsWith("input=")) {
                input = URLDecoder.decode(param.substring(6), StandardCharsets.UTF_8);
            }
        }
        JSONArray predictions = new JSONArray();
        JSONArray lugares = data.getJSONArray("lugares");
        for (int i = 0; i < lugares.length(); i++) {
            JSONObject lugar = lugares.getJSONObject(i);
            String description = plain(lugar.getString("description"));
            boolean all = true;
            for (String word : plain(input).split("[\\s,]+")) {
                all &= description.contains(word);
            }
            if (all) {
                // Each prediction here holds only description and place_id, whereas Google's
                // predictions also carry fields such as terms and types.
                predictions.put(new JSONObject().put("description", lugar.getString("description")).put("place_id", lugar.getString("place_id")));
            }
        }
        // Google's reply also holds a status such as OK or ZERO_RESULTS, but this one has only
        // predictions.
        return new JSONObject().put("predictions", predictions);
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    private static String decode(String path) {
        return URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
