/*
 * Announces this device on the local Wi-Fi network. sendBroadcast builds a JSON object holding the
 * wlan0 hardware address and a readable device name, and sends it as one UDP datagram on port
 * 10258. The datagram goes to the subnet broadcast address, which is computed from WifiManager's
 * DHCP lease, so the device needs a Wi-Fi lease first. Replies are not read here; ServidorUDP
 * waits for them on port 10259.
 */
package com.example.entregas.Servidor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class EnviarOrdenV2
{
    SharedPreferences sp;
    Context contexto;

    private static final String TAG = "ENVIAR_ORDEN_V2";

    private int PORT = 10258;

    public EnviarOrdenV2(Context context)
    {
        this.contexto = context;

        sp = PreferenceManager.getDefaultSharedPreferences(contexto);
    }

    public String receiveMessageUDP()
    {

        try
        {
            DatagramSocket socket = new DatagramSocket(PORT, InetAddress.getByName("0.0.0.0"));
            socket.setBroadcast(true);
            do
            {
                Log.i(TAG, "Ready to receive broadcast packets!");
            }
            while (true);
        }
        catch (IOException e)
        {
            Log.i(TAG, "Oops" + e.getMessage());
            return "";
        }
    }


    public void sendBroadcast()
    {
        // Permitting everything in the calling thread's policy lets the send below run even when
        // sendBroadcast is called on the main thread, where network access would otherwise be
        // rejected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // try-with-resources closes the socket after the single send or on failure; broadcast must
        // be enabled before sending to a broadcast address.
        try (DatagramSocket datagramSocket = new DatagramSocket())
        {
            datagramSocket.setBroadcast(true);

            JsonObject json = new JsonObject();
            json.addProperty("mac", getMacAddress());
            json.addProperty("model", getDeviceName());

            byte[] buffer = json.toString().getBytes();
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, getBroadcastAddress(), PORT);
            datagramSocket.send(packet);

            System.out.println(getClass().getName() + " Broadcast packet sent to: " + getBroadcastAddress().getHostAddress() + " mensaje : " + json.toString());
        }
        catch (IOException e)
        {
            Log.e(TAG, "IOException: " + e.getMessage());
        }
    }

    InetAddress getBroadcastAddress() throws IOException
    {
        WifiManager wifi = (WifiManager) contexto.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = Objects.requireNonNull(wifi).getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // Taking the lowest byte first puts the first octet in quads[0], matching DhcpInfo's byte
        // order.
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }

    public static String getMacAddress()
    {
        try
        {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all)
            {
                // Only the interface named wlan0 counts; with no such interface the loop ends and
                // an empty string is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null)
                {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes)
                {
                    // Masking with 0xFF stops a negative byte from sign-extending (0xFA would
                    // print as fffffffa); there is no zero padding, so 0x0A prints as a.
                    mac.append(Integer.toHexString(b & 0xFF) + ":");
                }

                if (mac.length() > 0)
                {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        }
        catch (Exception ex)
        {
            Log.e("Error", ex.getMessage());
        }

        return "";
    }

    public String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model already starts with the manufacturer, ignoring case, only the model is
        // used, so manufacturer maker and model maker X1 give Maker X1 rather than Maker maker X1.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
        {
            return capitalize(model);
        }
        else
        {
            return capitalize(manufacturer) + " " + model;
        }
    }


    private String capitalize(String s)
    {
        if (s == null || s.length() == 0)
        {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first))
        {
            return s;
        }
        else
        {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
