/*
 * Background service that waits on UDP port 10259 for the reply to the announcement sent by
 * EnviarOrdenV2. When a reply parses as JSON with respuesta equal to OK, the sender's IP is stored
 * under the ip preference. It then sends an ENVIAR broadcast with ACCION set to ADD, which
 * ReceptorServer subclasses turn into orderADD. onCreate takes a partial wake lock and a Wi-Fi
 * lock so listening continues with the screen off, and onDestroy releases them. The receive loop
 * runs on the IntentService worker thread until the socket fails.
 */
package com.example.entregas.Servidor;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class ServidorUDP extends IntentService
{
    private static final String TAG = "LOG_UDP_SERVER";
    SharedPreferences sp; // Hay que inicializarlo con el métdo: PreferenceManager.getDefaultSharedPreferences()
    String respuesta;
    private Context context;

    /**
     * Value of the ACCION extra; ReceptorServer matches on this same constant, so sender and
     * receiver always agree.
     */
    public static final String ADD = "Se ha añadido";

    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    public ServidorUDP()
    {
        super("ServidorUDP");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        context = getApplicationContext();

        Log.d(TAG, "Server creado");

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (powerManager != null)
        {
            // Mantengo la CPU despierta mientras el servicio escucha
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "glopdroiddelivery::WAKELOCK UDP");
            wakeLock.acquire();
        }
        else
        {
            Log.e(TAG, "onCreate: No se ha podido bloquear el sistema, PowerManager.wakeLock es null");
        }

        if (wifiManager != null)
        {
            // Mantengo el wifi activo mientras el servicio escucha
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "PeriodUpdateWifiLock");
            wifiLock.acquire();
        }
        else
        {
            Log.e(TAG, "onCreate: No se ha podido bloquear el wifi, WifiManager es null");
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // 65535 bytes holds any UDP payload, so a datagram is never cut short by the buffer.
        byte[] recvBuf = new byte[65535];

        DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
        packet.setPort(10259);

        DatagramSocket socket = null;

        try
        {
            // Escucho en el puerto al que el server responde con la información que se quiere recoger
            socket = new DatagramSocket(10259);
            while (true)
            {
                // Receive a packet. This statement blocks until a packet is received.
                try
                {
                    socket.receive(packet);
                    // Only the bytes of the current datagram are decoded, then URL-decoded, so %xx
                    // escapes become characters and + signs become spaces.
                    String msg = URLDecoder.decode(new String(recvBuf, 0, packet.getLength(), "UTF-8"), "UTF-8");
                    Log.i(TAG, "Mensaje udp: " + msg);

                    // Only the exact prolog <?xml version="1.0"?> is removed; what remains must be
                    // a JSON object for the parse below.
                    if (msg.contains("xml version="))
                    {
                        msg = msg.replace("<?xml version=\"1.0\"?>", "");
                    }

                    // Recoger la respuesta del server y guardar su IP.
                    try
                    {
                        JSONObject jsonObject = new JSONObject(msg);
                        respuesta = jsonObject.getString("respuesta");

                        if(respuesta.equalsIgnoreCase("OK"))
                        {
                            String ip = packet.getAddress() + "";
                            ip = ip.replace("/", "");

                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("ip", ip);
                            // commit writes synchronously, so the new ip is stored before
                            // receivers are told to act on it.
                            editor.commit();

                            Log.i(TAG, "Enviando broadcast");

                            // Con esto informo a los receptores que se ha añadido un nuevo registro
                            Intent i = new Intent("ENVIAR");
                            i.putExtra("ACCION", ADD);
                            sendBroadcast(i);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception ex)
                    {
                        // Bad JSON or a missing respuesta key is only logged, and the loop waits
                        // for the next datagram.
                        Log.e(TAG, "onHandleIntent: Error:" + ex.getLocalizedMessage(), ex);
                    }
                }
                catch (SocketException e)
                {
                    // A socket failure ends the loop; other IOExceptions from receive reach the
                    // outer catch, and finally closes the socket either way.
                    Log.e(TAG, "SocketException: " + e.getMessage(), e);
                    break;
                }
            }
        }
        catch (SocketException e)
        {
            Log.e(TAG, "SocketException: " + e.getMessage(), e);
        }
        catch (IOException e)
        {
            Log.e(TAG, "IOException: " + e.getMessage(), e);
        }
        finally
        {
            if (socket != null)
            {
                socket.close();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // super must run because IntentService queues the intent for onHandleIntent there;
        // START_STICKY asks the system to recreate the service if it is killed.
        super.onStartCommand(intent, flags, startId);

        Log.d(TAG, "onStartCommand");
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // "Libero" los bloqueos anteriores peticiones al sistema
        if (wifiLock.isHeld())
            wifiLock.release();

        if (wakeLock.isHeld())
            wakeLock.release();

        Log.d(TAG, "onDestroy");
    }
}
