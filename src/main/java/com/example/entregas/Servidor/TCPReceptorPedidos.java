/*
 * Runs a background TCP listener on port 10260 that turns incoming notices into an in-app
 * broadcast. onCreate takes a partial wake lock and a Wi-Fi lock so listening continues with the
 * screen off. onHandleIntent accepts connections one at a time and reads one line from each. When
 * that line passes the text check below, it sends a broadcast with action ENVIAR and extra ACCION
 * set to ADD. onDestroy closes the server socket, which ends the accept loop, and releases both
 * locks.
 */
package com.example.entregas.Servidor;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.example.entregas.ActividadPedidos;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCPReceptorPedidos extends IntentService {
    ServerSocket servidor = null;
    Socket sc = null;
    DataInputStream in;
    private static final String TAG = "LOG_TCP_SERVER";
    int orden, idRepartidor;
    private Context context;
    private SharedPreferences sp;
    final int PUERTO = 10260;
    /**
     * Value placed in the ACCION extra of the broadcast sent below.
     */
    public static final String ADD = "Se ha añadido";



    ActividadPedidos act;


    @Override
    public void onCreate() {
        super.onCreate();
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        context = getApplicationContext();
        act = new ActividadPedidos();
        Log.d(TAG, "onCreate: Server creado");

        //WakeLock and WifiLock
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(powerManager != null) {
            // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off; it is acquired with no
            // timeout and held until onDestroy releases it.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "glopdroidcheff::WAKELOCK UDP");
            wakeLock.acquire();
        } else {
            Log.e(TAG, "onCreate: No se ha podido bloquear el sistema, PowerManager.wakeLock es null");
        }

        if(wifiManager != null) {
            // WIFI_MODE_FULL keeps the Wi-Fi radio active, so connections can still arrive while
            // the device is idle.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "PeriodUpdateWifiLock");
            wifiLock.acquire();
        } else {
            Log.e(TAG, "onCreate: No se ha podido bloquear el wifi, WifiManager es null");
        }
    }

    public TCPReceptorPedidos() {
        // The name labels the single worker thread that runs onHandleIntent.
        super("ServidorTCP");
    }

    /**
     * The loop never returns, so this worker thread serves connections until the server socket
     * throws, for example when onDestroy closes it. Later intents wait in the queue. An error on
     * one client's connection only ends that connection; any other exception, including the port
     * already being in use, ends the server loop and frees the port.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        //Opening server with port
        try {
            servidor = new ServerSocket(PUERTO);

        while (true) {
                //Waiting for the client
                sc = servidor.accept();
                Log.d(TAG, "onHandleIntent: Cliente conectado");
                String msg;

                try {
                    //Receiving message
                    in = new DataInputStream(sc.getInputStream());
                    // Reads bytes up to a line break, treating each byte as one character, and
                    // returns null if the client closes without sending anything.
                    msg = in.readLine();

                    //Process the message
                    if (msg != null && msg.contains("orden\":1")) {
                        Log.d(TAG, "onHandleIntent: Enviando broadcast con ACCION ADD");

                        // The check is plain text matching, not JSON parsing. It needs no space
                        // after the colon, so {"orden": 1} does not match, while {"orden":12} does
                        // because it contains orden":1. The broadcast is addressed only by the
                        // action ENVIAR, so any receiver registered for that action gets it.
                        Intent intentAviso = new Intent("ENVIAR");
                        intentAviso.putExtra("ACCION", TCPReceptorPedidos.ADD);
                        sendBroadcast(intentAviso);

                    }
                } catch (IOException e) {
                    // A client that fails ends its own connection, not the server.
                    Log.e(TAG, "onHandleIntent: Error del cliente: " + e.getMessage());
                } finally {
                    // Closing in finally frees each client socket even after a read error, before
                    // the next accept.
                    sc.close();
                }
            }


        } catch (Exception e) {
            Log.e(TAG, "onHandleIntent: Error: " + e.getMessage());
            // Closing here frees the port so a later intent can bind it again.
            cerrarServidor();
        }

    }


    //For server actions
    private void leerJsonDeAviso(String mensajeRecibido) {
        if (mensajeRecibido == null)
            Log.e(TAG, "C: Error : Mensaje recibido es nulo");
        else {
            try {
                JSONArray jsonArray = new JSONArray(mensajeRecibido);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    orden = Integer.parseInt(jsonObject.getString("orden"));
                    idRepartidor = Integer.parseInt(jsonObject.getString("rep"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand: Intent service started");

        // START_STICKY asks the system to recreate the service after it is killed; the super call
        // still queues the intent for onHandleIntent.
        return Service.START_STICKY;
    }

    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    /**
     * Closing the socket makes a blocked accept throw, which ends the loop in onHandleIntent.
     */
    private void cerrarServidor() {
        try {
            if (servidor != null) servidor.close();
        } catch (IOException e) {
            Log.e(TAG, "cerrarServidor: Error: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cerrarServidor();
        // isHeld guards each release, since releasing a lock that is not held throws.
        if (wifiLock.isHeld()) wifiLock.release();
        if (wakeLock.isHeld()) wakeLock.release();

        Log.d(TAG, "onDestroy finished");
    }
}
