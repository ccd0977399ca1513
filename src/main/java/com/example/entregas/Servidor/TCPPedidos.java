/*
 * Fetches delivery orders from a server over TCP on a background thread and stores them locally.
 * run opens a socket to the given address on port 10258 and sends one JSON request line. That line
 * carries the order code, this device's wlan0 hardware address and the courier id. run then reads
 * one reply line into received. leerJsonDePedidos parses that reply as an array of tickets, each
 * with a nested array of lines, appends every line and ticket to the caller's lists and saves each
 * one through addToDb. The lists belong to whoever built this thread and are filled from it.
 */
package com.example.entregas.Servidor;

import android.util.Log;

import com.example.entregas.ActividadPedidos;
import com.example.entregas.Modelos.LineaTicket;
import com.example.entregas.Modelos.Ticket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCPPedidos extends Thread {
    private ArrayList<Ticket> tickets;
    private ArrayList<LineaTicket> lineasTickets;
    private String ip, orden;
    private ActividadPedidos actividadPedidos;
    private Ticket ticket;
    private LineaTicket lt;
    private int idRepartidor;
    private final String TAG = "TCPPedidos";
    /**
     * Holds the single reply line read in run; leerJsonDePedidos reads it afterwards, so it must
     * be set before that call.
     */
    private String received;

    public TCPPedidos(String ip, String orden, int idRepartidor, ActividadPedidos actividadPedidos, ArrayList<LineaTicket> lineasTickets, ArrayList<Ticket> tickets) {
        this.ip = ip;
        this.orden = orden;
        this.idRepartidor = idRepartidor;
        this.actividadPedidos = actividadPedidos;
        this.lineasTickets = lineasTickets;
        this.tickets = tickets;
    }


    /**
     * Looks for an interface named wlan0, ignoring case, and formats its hardware address as
     * colon-separated lowercase hex with no zero padding, so bytes 0x0A and 0xFF give "a:ff".
     * Returns an empty string when no such interface exists, when it has no address, or when
     * listing interfaces throws.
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
                    // Masking with 0xFF turns a negative byte into 0..255 first; without it, byte
                    // -1 would print as ffffffff.
                    mac.append(Integer.toHexString(b & 0xFF)).append(":");
                }

                if (mac.length() > 0) {
                    // Drops the trailing colon left by the loop.
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
        return "";
    }

    @Override
    public void run() {
        try (Socket socket = new Socket(ip, 10258)) {

            OutputStream outputStream = socket.getOutputStream();
            PrintWriter printWriter = new PrintWriter(outputStream, true);
            // orden is inserted unquoted, so it must already be valid JSON text such as a number,
            // while the MAC is quoted. println flushes at once because the writer was built with
            // auto-flush.
            printWriter.println("{\"orden\": " + orden + ", \"mac\": \"" + getMacAddress() + "\", \"repartidor\": " + idRepartidor + "}");


            BufferedReader buffer = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Reads only up to the first line break, so the whole reply must arrive on one line;
            // null means the server closed without sending one.
            received = buffer.readLine();
            Log.d(TAG, "run: Received: " + received);

            // Errors other than JSONException escape from here, such as a NumberFormatException
            // from a bad number or a malformed date, and the catch below logs them. Processing
            // stops at the ticket where the error occurs, and earlier tickets stay added and
            // stored.
            leerJsonDePedidos();
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Log.e(TAG, "run: " + e.getMessage());
        }
    }

    private void leerJsonDePedidos() {
        if (received == null) {
            Log.e(TAG, "leerJsonDePedidos: La variable received es null");
        } else {
            if (!received.equalsIgnoreCase("")) {

                try {

                    // Expects a top-level array in which each element is one ticket whose fields
                    // are read as text and then parsed.
                    JSONArray jsonArray = new JSONArray(received);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        int idticket = Integer.parseInt(jsonObject.getString("IT"));
                        Date date = parseFecha(jsonObject.getString("FECHA"));
                        int idCliente = Integer.parseInt(jsonObject.getString("CL"));
                        int codRepartidor = Integer.parseInt(jsonObject.getString("COD_REPARTIDOR"));
                        int codDireccion = Integer.parseInt(jsonObject.getString("COD_DIRECCION"));
                        String pagaCon = jsonObject.getString("PAGARCON");
                        int idTerminal;
                        // An empty ID_TERMINAL falls back to terminal 1, an empty FPAGO to 0 and
                        // an empty ITO to 0.0.
                        if (!jsonObject.getString("ID_TERMINAL").equalsIgnoreCase("")) {
                            idTerminal = Integer.parseInt(jsonObject.getString("ID_TERMINAL"));
                        } else {
                            Log.e(TAG, "leerJsonDePedidos: La etiqueta ID_TERMINAL está vacía");
                            idTerminal = 1;
                        }
                        int fpago;
                        if (!jsonObject.getString("FPAGO").equalsIgnoreCase("")) {
                            fpago = Integer.parseInt(jsonObject.getString("FPAGO"));
                        } else {
                            fpago = 0;
                        }
                        String lineas = jsonObject.getString("LINEAS");
                        Double ito = 0.0;
                        if (!jsonObject.getString("ITO").equalsIgnoreCase("")) {
                            // Accepts a comma as decimal separator, so "12,50" becomes 12.5.
                            ito = Double.parseDouble(jsonObject.getString("ITO").replace(",", "."));
                        } else {
                            Log.e(TAG, "leerJsonDePedidos: La etiqueta ITO está vacía");
                        }

                        // The LINEAS value is read as text and parsed a second time as its own
                        // array of lines.
                        JSONArray jsonLineas = new JSONArray(lineas);
                        for (int j = 0; j < jsonLineas.length(); j++) {
                            JSONObject jsonLinea = jsonLineas.getJSONObject(j);
                            int idLinea = Integer.parseInt(jsonLinea.getString("IL"));
                            String desc = devuelvoStringConTodoReemplazado(jsonLinea.getString("D"));
                            // IU has no empty check, so an empty price throws
                            // NumberFormatException.
                            double precioUnitario = Double.parseDouble(jsonLinea.getString("IU").replace(",", "."));
                            int unidades;
                            // An empty U counts as one unit and an empty TOTAL_LINEA as 0.0; the
                            // total is taken as sent, not computed from price and units.
                            if (!jsonLinea.getString("U").equalsIgnoreCase("")) {
                                unidades = Integer.parseInt(jsonLinea.getString("U"));
                            } else {
                                unidades = 1;
                            }
                            Double totalLinea = 0.0;
                            if (!jsonLinea.getString("TOTAL_LINEA").equalsIgnoreCase("")) {
                                totalLinea = Double.parseDouble(jsonLinea.getString("TOTAL_LINEA").replace(",", "."));
                            }

                            // Lines are stored before their ticket, so a failure in a later line
                            // leaves the earlier lines of that ticket saved with no ticket.
                            lt = new LineaTicket(idLinea, idticket, desc, precioUnitario, unidades, totalLinea);
                            lineasTickets.add(lt);
                            lt.addToDb(actividadPedidos);

                        }

                        ticket = new Ticket(idticket, date, idCliente, codRepartidor, codDireccion, false, pagaCon, ito, codRepartidor, idTerminal, fpago);
                        // The lock is this thread object, so it only orders code that synchronizes
                        // on the same TCPPedidos instance.
                        synchronized (this) {
                            Log.d(TAG, "leerJsonDePedidos: Guardado ticket");
                            tickets.add(ticket);
                            ticket.addToDb(actividadPedidos);
                        }
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "leerJsonDePedidos: " + e.getMessage());
                    e.printStackTrace();
                }

            } else {
                Log.e(TAG, "leerJsonDePedidos: La variable received no tiene texto, está vacía");
            }
        }
        Log.d(TAG, "leerJsonDePedidos: Metodo terminado");
    }

    /**
     * Expects a date and a time separated by a space, such as "05/03/2021 14:30:45". A missing
     * part throws ArrayIndexOutOfBoundsException and a non-numeric one throws
     * NumberFormatException.
     */
    public static Date parseFecha(String fecha) {
        Calendar c = Calendar.getInstance();
        String fec = fecha.split(" ")[0];
        String hora = fecha.split(" ")[1];
        String[] fecArray = fec.split("/");
        c.set(Calendar.YEAR, Integer.parseInt(fecArray[0]));//año
        c.set(Calendar.MONTH, Integer.parseInt(fecArray[1]));//mes
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fecArray[2]));//dia

        String[] horaSep = hora.split(":");
        // Takes the third date field as year, the second as month and the first as day; Calendar
        // months start at 0, hence the minus one. "05/03/2021 14:30:45" gives 5 March 2021 at
        // 14:30:45, and milliseconds keep the value from the current time read by getInstance.
        c.set(Integer.parseInt(fecArray[2]),
                Integer.parseInt(fecArray[1]) - 1,
                Integer.parseInt(fecArray[0]),
                Integer.parseInt(horaSep[0]),
                Integer.parseInt(horaSep[1]),
                Integer.parseInt(horaSep[2]));
        return c.getTime();
    }

    /**
     * Swaps each listed character sequence for the accented letter beside it and doubles every
     * single quote, so "O'Neil" becomes "O''Neil".
     */
    private String devuelvoStringConTodoReemplazado(String s) {
        String nombre = s;
        nombre = nombre.replace("Ã§", "ç");
        nombre = nombre.replace("Ã¡", "á");
        nombre = nombre.replace("Ã³", "ó");
        nombre = nombre.replace("Ã©", "é");
        nombre = nombre.replace("Ã‘", "Ñ");
        nombre = nombre.replace("Ãº", "ú");
        nombre = nombre.replace("Ã±", "ñ");
        nombre = nombre.replace("'", "''");
        nombre = nombre.replace("Ã“", "Ó");
        nombre = nombre.replace("Ã‰", "É");
        nombre = nombre.replace("Ãš", "Ú");
        // The lone lead character is replaced only after every pair that starts with it, because
        // replacing it earlier would break those pairs before they could match.
        nombre = nombre.replace("Ã", "í");
        nombre = nombre.replace("Â´", "´");
        return nombre;
    }

}
