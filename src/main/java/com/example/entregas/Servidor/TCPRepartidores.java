/*
 * Downloads the list of couriers from a server over TCP on a background thread and replaces the
 * stored copy with it. run connects to the given address on port 10258 and sends one JSON line
 * with the order code and this device's wlan0 hardware address. It reads one reply line and hands
 * it to leerJsonRepartidores. It then calls back into MainActivity through
 * devuelveInformacionDesdeElServidor. The courier list passed in belongs to the caller and is
 * appended to from this thread.
 */
package com.example.entregas.Servidor;

import android.util.Log;

import com.example.entregas.BaseDatos.BaseDatos;
import com.example.entregas.MainActivity;
import com.example.entregas.Modelos.Repartidor;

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

public class TCPRepartidores extends Thread {
    private ArrayList<Repartidor> repartidores;
    private String ip, orden;
    BaseDatos baseDatos;
    private MainActivity main;
    private Repartidor rep;
    private final String TAG = "TCPRepartidores";
    private String received;

    public TCPRepartidores(String ip, String orden, ArrayList<Repartidor> repartidores, BaseDatos baseDatos, MainActivity main) {
        this.ip = ip;
        this.orden = orden;
        this.repartidores = repartidores;
        this.baseDatos = baseDatos;
        this.main = main;
    }

    @Override
    public void run() {
        try (Socket socket = new Socket(ip, 10258)) {

            OutputStream outputStream = socket.getOutputStream();
            PrintWriter printWriter = new PrintWriter(outputStream, true);

            // orden goes in unquoted, so it must already be JSON text such as a number; this
            // request carries no courier id.
            printWriter.println("{\"orden\": " + orden + ", \"mac\": \"" + getMacAddress() + "\"}");
            BufferedReader buffer = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Reads one line only, and gets null if the server closes first.
            received = buffer.readLine();
            leerJsonRepartidores();
            // Also runs after a null, empty or malformed reply, since those are only logged. A
            // NumberFormatException from a bad ID skips this call and goes to the catch below. The
            // call runs on this worker thread, not the UI thread.
            main.devuelveInformacionDesdeElServidor();
            printWriter.close();
        } catch (Exception e) {
            Log.e(TAG, "run: " + e.getMessage());
        }
    }

    /**
     * A null, empty or unparseable reply leaves the stored rows untouched. Otherwise all rows are
     * deleted once the reply reads as a list, so a JSONException midway leaves only the entries
     * added before it.
     */
    private void leerJsonRepartidores() {
        if(received == null) {
            Log.e(TAG, "leerJsonRepartidores: Mensaje recibido es nulo");
        } else {
            if(received.equalsIgnoreCase("")) {
                Log.e(TAG, "leerJsonRepartidores: La variable received no tiene texto, está vacía");
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(received);
                    baseDatos.borrarTodosLosRepartidores();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // ID is read as text and parsed, so a non-numeric value throws
                        // NumberFormatException, which is not a JSONException and escapes to run.
                        int idRep = Integer.parseInt(jsonObject.getString("ID"));
                        String nombre = devuelvoStringConTodoReemplazado(jsonObject.getString("N"));
                        // Every courier gets the same fixed third value; only the id and name come
                        // from the reply.
                        rep = new Repartidor(idRep, nombre, "1234");
                        // Appended to the caller's list first and then stored, so the list and the
                        // stored rows receive each courier in the same order.
                        repartidores.add(rep);
                        rep.addToDb(main);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the wlan0 address as colon-separated lowercase hex without zero padding, for example
     * "a:ff", or an empty string when there is no such address or listing interfaces fails.
     */
    private static String getMacAddress() {

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(Integer.toHexString(b & 0xFF)).append(":");
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
        return "";
    }

    /**
     * Swaps each listed character sequence for the accented letter beside it and doubles every
     * single quote, so "O'Neil" becomes "O''Neil".
     */
    private String devuelvoStringConTodoReemplazado(String cadena) {
        String nombre = cadena;
        nombre = nombre.replace("Ã§", "ç");
        nombre = nombre.replace("Ã¡", "á");
        nombre = nombre.replace("Ã³", "ó");
        nombre = nombre.replace("Ã©", "é");
        nombre = nombre.replace("Ã‘", "Ñ");
        nombre = nombre.replace("Ãº", "ú");
        nombre = nombre.replace("Ã±", "ñ");
        nombre = nombre.replace("'", "''");
        nombre = nombre.replace("Â´", "´");
        nombre = nombre.replace("Ã“", "Ó");
        nombre = nombre.replace("Ã‰", "É");
        nombre = nombre.replace("Ãš", "Ú");
        return nombre;
    }
}
