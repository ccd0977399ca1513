package com.example.entregas;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import stubs.Lanzador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Finding the point-of-sale stand-in by broadcast, and loading the riders from it. */
public class DescubrimientoTest extends Escenario {

    private static String nombres(RecyclerView lista) {
        StringBuilder nombres = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            nombres.append(((TextView) lista.getLayoutManager().findViewByPosition(i)).getText()).append(';');
        }
        return nombres.toString();
    }

    private static void pulsarRepartidores(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.fabAnyadir).performClick();
        main.tcpDesktopServer.join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void encuentraElServidorYListaSusRepartidores() throws Exception {
        sp.edit().remove("ip").commit();
        arrancarServidor();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Lanzador.arrancarServicios(app, new HashMap<>());
        esperar("la dirección del servidor", () -> "127.0.0.1".equals(sp.getString("ip", null)));

        RecyclerView lista = main.findViewById(R.id.rvRepartidores);
        pulsarRepartidores(main);
        assertEquals("Ana García;Luis Pérez;", nombres(lista));

        cambiarDatos("Luis Pérez", "Luis Pérez Gil");
        pulsarRepartidores(main);
        assertEquals("Ana García;Luis Pérez Gil;", nombres(lista));

        Lanzador.tocar(lista, 1, 0);
        assertEquals(2, abrirSiguiente(LoginRepartidores.class).getIntent().getIntExtra("id", 0));
        assertNull("one login screen a tap", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sinServidorLaListaSeQuedaComoEstaba() throws Exception {
        arrancarServidor();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tcpDesktopServer.join();
        servidor.cerrar();
        servidor = null;
        pulsarRepartidores(main);
        assertEquals("Ana García;Luis Pérez;", nombres(main.findViewById(R.id.rvRepartidores)));
    }
}
