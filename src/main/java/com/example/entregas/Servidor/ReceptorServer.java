/*
 * Base receiver for ServidorUDP's ENVIAR broadcast, which calls the subclass's orderADD when the
 * ACCION extra equals ServidorUDP.ADD.
 */
package com.example.entregas.Servidor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ReceptorServer extends BroadcastReceiver
{
    abstract protected void orderADD();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Recibo la orden en función del parámetro ACCION del intent
        String orden = intent.getStringExtra("ACCION");

        // A missing ACCION extra makes this switch throw NullPointerException; any other value is
        // ignored.
        switch (orden)
        {
            case ServidorUDP.ADD:
                orderADD();
                break;
        }
    }
}
