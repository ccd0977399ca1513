/*
 * Worker thread that downloads the customer list and replaces the locally stored customers and
 * addresses with it. run connects over TCP to the server IP it is given on port 10258. It sends
 * one JSON line holding the order code and this device's wlan0 MAC, reads one reply line and hands
 * it to leerJsonDeClientes. Each parsed address and customer is appended to the caller's lists and
 * saved through addToDb with the activity.
 */
package com.example.entregas.Servidor;

import android.util.Log;

import com.example.entregas.ActividadPedidos;
import com.example.entregas.BaseDatos.BaseDatos;
import com.example.entregas.Modelos.Cliente;
import com.example.entregas.Modelos.DireccionCliente;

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

public class TCPClient extends Thread {
    private final String TAG = "TCPClientes";
    private String ip;
    private String orden;
    private String received;
    private Cliente cli;
    private ArrayList<Cliente> cliente;
    private DireccionCliente dirCliente;
    private ArrayList<DireccionCliente> direccionClientes;
    private ActividadPedidos actividadPedidos;
    private BaseDatos baseDatos;

    /**
     * Keeps references to the caller's lists and database, which this thread fills when it runs.
     */
    public TCPClient(String ipServidor, String orden, Cliente cli, ArrayList<Cliente> cliente, ArrayList<DireccionCliente> direccionClientes, ActividadPedidos actividadPedidos, BaseDatos baseDatos)
    {
        this.ip = ipServidor;
        this.orden = orden;
        this.cli = cli;
        this.cliente = cliente;
        this.direccionClientes = direccionClientes;
        this.actividadPedidos = actividadPedidos;
        this.baseDatos = baseDatos;
    }

    @Override
    public void run()
    {
        try (Socket socket = new Socket(ip, 10258))
        {
            OutputStream out = socket.getOutputStream();
            PrintWriter output = new PrintWriter(out, true);
            // orden is inserted without quotes, so it must already be JSON text: orden 3 and MAC
            // 2:0:0:0:0:0 give {"orden": 3, "mac": "2:0:0:0:0:0"}. The PrintWriter flushes on
            // println, so the line is sent before readLine waits.
            output.println("{\"orden\": " + orden + ", \"mac\": \"" +
                    getMacAddress() + "\"}");

            BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            // readLine blocks until the server sends a line ending or closes the connection, in
            // which case it returns null.
            received = input.readLine();

            leerJsonDeClientes();
        }
        catch (Exception e)
        {
            Log.e(TAG, "C: Error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void leerJsonDeClientes()
    {
        // A null or empty reply is only logged, leaving the stored customers untouched.
        if (received == null)
            Log.e(TAG, "leerJsonDeClientes: Mensaje recibido es nulo");
        else if (received.equalsIgnoreCase(""))
            Log.e(TAG, "leerJsonDeClientes: La variable received no tiene texto, está vacía");
        else
        {
            try
            {
                JSONArray jListCliente = new JSONArray(received);

                // Solo se borran los clientes guardados cuando la respuesta es una lista válida
                baseDatos.borrarTodosLosClientes();
                baseDatos.borrarTodasLasDirecciones();

                // A JSONException partway through stops the import with only the earlier customers
                // saved. A non-numeric ID throws NumberFormatException instead, which reaches the
                // catch in run.
                for (int i = 0; i < jListCliente.length(); i++)
                {
                    JSONObject jCliente = jListCliente.getJSONObject(i);

                    // A continuación recojemos todos los datos del cliente, para ahorrar código hemos cambiado las variables JSON a Strings
                    int id = Integer.parseInt(jCliente.getString("ID"));
                    String nombreCliente = devuelvoStringConTodoReemplazado(jCliente.getString("N"));
                    String telf = jCliente.getString("TELEFONO1");
                    // DIRECCIONES is read as text and parsed again as an array, so it may arrive
                    // either as a nested array or as a string holding one.
                    String direccion = jCliente.getString("DIRECCIONES");

                    JSONArray jListDireccion = new JSONArray(direccion);

                    // Obtengo la direccion JSON
                    for (int j = 0; j < jListDireccion.length(); j++)
                    {
                        // Obtengo todos los datos de la dirección
                        JSONObject jDireccion = jListDireccion.getJSONObject(j);
                        int idDireccion = Integer.parseInt(jDireccion.getString("ID"));
                        int idCliente = Integer.parseInt(jDireccion.getString("ID_CLIENTE"));
                        // Both cases of nÂº are dropped from the two address lines before the text
                        // fixes are applied.
                        String dir1 = devuelvoStringConTodoReemplazado(jDireccion.getString("DIRECCION1").replace("nÂº", "").replace("NÂº", ""));
                        String dir2 = devuelvoStringConTodoReemplazado(jDireccion.getString("DIRECCION2").replace("nÂº", "").replace("NÂº", ""));
                        String codPostal = jDireccion.getString("CPOSTAL");
                        String poblacion = devuelvoStringConTodoReemplazado(jDireccion.getString("POBLACION"));
                        String pais = jDireccion.getString("PAIS");

                        // Agrego la dirección a la lista de direcciones
                        dirCliente = new DireccionCliente(idDireccion, idCliente, dir1, codPostal, poblacion, pais);
                        direccionClientes.add(dirCliente);

                        // Metemos la dirección en la base de datos
                        dirCliente.addToDb(actividadPedidos);

                        // El bucle se repetirá hasta que no existan mas direcciones
                    }

                    // Con todos los datos recojidos podemos muy bien agregar el cliente a la lista de clientes
                    cli = new Cliente(id, nombreCliente, telf);
                    cliente.add(cli);

                    // Agregamos a base de datos el Cliente
                    cli.addToDb(actividadPedidos);

                    // El bucle se repetirá hasta que no existan mas clientes
                }
            }
            catch (JSONException e)
            {
                Log.e(TAG, "leerJsonDeClientes: No se ha podido añadir el cliente");
                e.printStackTrace();
            }
        }
    }

    /**
     * Same wlan0 lookup as EnviarOrdenV2.getMacAddress: colon-separated hex without zero padding,
     * or an empty string when wlan0 is missing, has no address or the lookup throws.
     */
    private static String getMacAddress() {
        try
        {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all)
            {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(Integer.toHexString(b & 0xFF) + ":");
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        }
        catch (Exception ex) {
            Log.e("TCPClientes", "getMacAddress: " + ex.getMessage());
        }

        return "";
    }

    /**
     * Applies fixed replacements in order and doubles every single quote, so O'Neil becomes
     * O''Neil. The lone Ã rule must stay after every longer pair starting with Ã, or those pairs
     * would already be broken when their turn came.
     */
    private String devuelvoStringConTodoReemplazado(String nombre)
    {
        nombre = nombre.replace("Ã§", "ç")
                .replace("Ã¡", "á")
                .replace("Ã³", "ó")
                .replace("Ã©", "é")
                .replace("Ã‘", "Ñ")
                .replace("Ãº", "ú")
                .replace("Ã±", "ñ")
                .replace("'", "''")
                .replace("Ã“", "Ó")
                .replace("Ã‰","É")
                .replace("Ãš","Ú")
                .replace("Ã", "í")
                .replace("Â´", "´");

        return nombre;
    }
}
