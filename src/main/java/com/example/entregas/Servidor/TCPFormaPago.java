/*
 * Worker thread that downloads the payment methods and replaces the locally stored ones. run opens
 * a TCP connection to the given server IP on port 10258 and sends one JSON line with the order
 * code and the wlan0 MAC. It reads one reply line and passes it to leerJsonDeFormasPago. That
 * method parses a JSON array of objects with ID and D, then appends each entry to the caller's
 * list and saves it. Every exception that reaches run, including connection errors, is only
 * logged.
 */
package com.example.entregas.Servidor;

import android.util.Log;

import com.example.entregas.ActividadPedidos;
import com.example.entregas.BaseDatos.BaseDatos;
import com.example.entregas.Modelos.FormaPago;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCPFormaPago extends Thread {
    private final String TAG = "TCPFormaPago";
    private String ip;
    private String orden;
    private String received;
    private FormaPago formaPago;
    private ArrayList<FormaPago> formaPagos;
    private ActividadPedidos actividadPedidos;
    BaseDatos baseDatos;

    public TCPFormaPago(String ipServidor, String orden, ArrayList<FormaPago> formaPagos, BaseDatos baseDatos, ActividadPedidos activity) {
        this.ip = ipServidor;
        this.orden = orden;
        this.formaPagos = formaPagos;
        this.actividadPedidos = activity;
        this.baseDatos = baseDatos;
    }

    @Override
    public void run() {
        try (Socket socket = new Socket(ip, 10258)) {
            OutputStream out = socket.getOutputStream();
            PrintWriter output = new PrintWriter(out, true);
            // orden goes in unquoted and must already be JSON text; println flushes, so the
            // request leaves before the reply is awaited.
            output.println("{\"orden\": " + orden + ", \"mac\": \"" +
                    getMacAddress() + "\"}");

            BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            received = input.readLine();

            leerJsonDeFormasPago();
        } catch (Exception e) {
            Log.e(TAG, "run: " + e.getMessage());
        }
    }

    private void leerJsonDeFormasPago() {
        // A null reply, meaning the server closed without sending a line, or an empty one is only
        // logged, and the stored payment methods are kept.
        if (received == null)
            Log.e(TAG, "leerJsonDeFormasPago: Mensaje recibido es nulo");
        else if (received.equalsIgnoreCase(""))
            Log.e(TAG, "leerJsonDeFormasPago: La variable received no tiene texto, está vacía");
        else {
            try {
                JSONArray jListForma_pago = new JSONArray(received);

                // Solo se borran las formas de pago guardadas cuando la respuesta es una lista válida
                baseDatos.borrarTodosLasFormasPago();

                // An entry that fails to parse ends the loop, so only the entries before it remain
                // saved after the delete above; entries are appended to the caller's list in reply
                // order.
                for (int i = 0; i < jListForma_pago.length(); i++) {
                    JSONObject jFormaPago = jListForma_pago.getJSONObject(i);

                    // A continuación recojemos todos los datos del forma_pago, para ahorrar código hemos cambiado las variables JSON a Strings
                    int id = Integer.parseInt(jFormaPago.getString("ID"));
                    // A non-numeric ID above throws NumberFormatException, which escapes to the
                    // catch in run; D goes through the same text fixes as customer names.
                    String descripcion = devuelvoStringConTodoReemplazado(jFormaPago.getString("D"));

                    // Con todos los datos recojidos podemos muy bien agregar el forma_pago a la lista de formaPagos
                    this.formaPago = new FormaPago(id, descripcion);

                    this.formaPagos.add(this.formaPago);

                    // Agregamos a base de datos el forma_pago
                    this.formaPago.addToDb(actividadPedidos);

                    // El bucle se repetirá hasta que no existan mas formaPagos
                }
            } catch (JSONException e) {
                Log.e(TAG, "leerJsonDeFormasPago: No se ha podido añadir la forma de pago");
                e.printStackTrace();
            }
        }
    }

    /**
     * Same wlan0 lookup as in TCPClient, returning colon-separated unpadded hex or an empty
     * string.
     */
    private static String getMacAddress()
    {
        try
        {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all)
            {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null)
                    return "";

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(Integer.toHexString(b & 0xFF) + ":");
                }

                if (mac.length() > 0)
                    mac.deleteCharAt(mac.length() - 1);

                return mac.toString();
            }
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }

        return "";
    }

    /**
     * Order matters here: the lone Ã rule runs after every longer sequence starting with Ã. Single
     * quotes are doubled, so Don't becomes Don''t.
     */
    private String devuelvoStringConTodoReemplazado(String cadena) {
        cadena = cadena.replace("Ã§", "ç")
                .replace("Ã¡", "á")
                .replace("Ã³", "ó")
                .replace("Ã©", "é")
                .replace("Ã‘", "Ñ")
                .replace("Ãº", "ú")
                .replace("Ã±", "ñ")
                .replace("'", "''")
                .replace("Ã“", "Ó")
                .replace("Ã‰", "É")
                .replace("Ãš", "Ú")
                .replace("Ã", "í")
                .replace("Â´", "´");

        return cadena;
    }
}
