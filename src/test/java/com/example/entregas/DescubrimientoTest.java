/*
 * The first test clears the stored address, so the app must find the server by broadcast. It waits
 * for the address to be saved, then loads the riders list twice: the second load shows an edit
 * made to the data file. A tap on the second row must open a single login screen for rider 2. The
 * second test closes the server and expects the list to keep what it had.
 */
package com.example.entregas;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;

import stubs.Lanzador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Finding the point-of-sale stand-in by broadcast, and loading the riders from it. */
public class DescubrimientoTest extends Escenario {

    /**
     * The button starts the thread tcpRepartidores; joining it and then idling the main looper
     * lets the results it posted reach the list.
     */
    private static void pulsarRepartidores(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.fabAnyadir).performClick();
        main.tcpRepartidores.join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void encuentraElServidorYListaSusRepartidores() throws Exception {
        sp.edit().remove("ip").commit();
        arrancarServidor();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Lanzador.arrancarServicios(app, new HashMap<>());
        // The discovered address must appear in the shared preferences before the list can load
        // from it.
        esperar("la dirección del servidor", () -> "127.0.0.1".equals(sp.getString("ip", null)));

        pulsarRepartidores(main);
        assertEquals(Arrays.asList("Ana García", "Luis Pérez"), repartidores(main));

        cambiarDatos("Luis Pérez", "Luis Pérez Gil");
        pulsarRepartidores(main);
        assertEquals(Arrays.asList("Ana García", "Luis Pérez Gil"), repartidores(main));

        Lanzador.tocar(main.findViewById(R.id.rvRepartidores), 1, 0);
        assertEquals(2, abrirSiguiente(LoginRepartidores.class).getIntent().getIntExtra("id", 0));
        assertNull("one login screen a tap", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sinServidorLaListaSeQuedaComoEstaba() throws Exception {
        arrancarServidor();
        MainActivity main = abrirRepartidores();
        servidor.cerrar();
        // Clearing the field keeps the @After step from closing the server a second time.
        servidor = null;
        pulsarRepartidores(main);
        assertEquals(Arrays.asList("Ana García", "Luis Pérez"), repartidores(main));
    }
}
