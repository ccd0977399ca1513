/*
 * Checks the riders screen and its login against riders written straight to the app's database. It
 * covers the notice shown when there are no riders, the order in which the stored names are
 * listed, and the login opened by tapping a row. That login lets the rider in only with the right
 * password and hands the tapped rider's id and name on to the orders screen.
 */
package com.example.entregas;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.example.entregas.Modelos.Repartidor;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.Lanzador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The riders list and the login, on riders already stored and no server answering. */
public class RepartidoresTest extends Escenario {

    @Test
    public void listaLosRepartidoresGuardadosOAvisaDeQueNoHay() throws Exception {
        // Opened before any rider is stored, so the no-riders notice must be visible.
        MainActivity vacia = abrirRepartidores();
        assertEquals(View.VISIBLE, vacia.findViewById(R.id.tvNohayRepartidores).getVisibility());

        new Repartidor(1, "Ana", "1234").addToDb(app);
        new Repartidor(2, "Luis", "1234").addToDb(app);
        // A fresh screen is opened so that the list is built with both riders already stored.
        MainActivity main = abrirRepartidores();
        assertEquals(Arrays.asList("Ana", "Luis"), repartidores(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tvNohayRepartidores).getVisibility());
    }

    @Test
    public void entraSoloConLaContrasenyaDelRepartidorTocado() throws Exception {
        new Repartidor(1, "Ana", "1234").addToDb(app);
        new Repartidor(2, "Luis", "1234").addToDb(app);
        MainActivity main = abrirRepartidores();
        // Sends a down and an up touch at the centre of row 1, the second row, which by the order
        // checked above is Luis with id 2; the 0 taps the row itself, not a view inside it.
        Lanzador.tocar(main.findViewById(R.id.rvRepartidores), 1, 0);
        LoginRepartidores login = abrirSiguiente(LoginRepartidores.class);
        EditText password = login.findViewById(R.id.etPassword);

        // A wrong password must show the failure toast, keep the login open and start no other
        // screen.
        password.setText("0000");
        login.findViewById(R.id.btnEntrarRepartidores).performClick();
        assertEquals(app.getString(R.string.fallo), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        password.setText("1234");
        login.findViewById(R.id.btnEntrarRepartidores).performClick();
        Intent pedidos = shadowOf(app).getNextStartedActivity();
        assertEquals(ActividadPedidos.class.getName(), pedidos.getComponent().getClassName());
        // The default is 0, so a missing id extra fails here rather than passing.
        assertEquals(2, pedidos.getIntExtra("id", 0));
        assertEquals("Luis", pedidos.getStringExtra("nombre"));
        // A successful login finishes itself after starting the orders screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void cancelarCierraElAcceso() throws Exception {
        new Repartidor(1, "Ana", "1234").addToDb(app);
        // With a single rider stored, row 0 is Ana.
        Lanzador.tocar(abrirRepartidores().findViewById(R.id.rvRepartidores), 0, 0);
        LoginRepartidores login = abrirSiguiente(LoginRepartidores.class);
        login.findViewById(R.id.btnCancelarEntrar).performClick();
        assertTrue(login.isFinishing());
    }
}
