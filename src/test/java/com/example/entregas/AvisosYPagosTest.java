/*
 * Two features are driven against a local ServidorTPV and the emulated phone. First, the
 * new-orders notice: the started services are collected by class name, and the data file gains
 * order 104. A connection on the receiver's port is broken off, then the server's notice must
 * still produce a notification and a fourth stored order. Second, sending payment records: the
 * first attempt goes to a socket that never answers and must keep everything. A second attempt,
 * with ServidorTPV back up, must deliver rider 1's records and delete them with their orders. The
 * last two tests cover the menu with no records and the back button.
 */
package com.example.entregas;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.entregas.BaseDatos.BaseDatos;
import com.example.entregas.Modelos.Ticket;
import com.example.entregas.Servidor.TCPReceptorPedidos;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.Lanzador;
import stubs.ServidorTPV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's new-orders notice, and sending the payment records back. */
public class AvisosYPagosTest extends Escenario {

    @Test
    public void elAvisoDelServidorGuardaElPedidoNuevoYNotifica() throws Exception {
        arrancarServidor();
        ActividadPedidos pedidos = entrar(0);
        // Rider 1 has three orders in the copied data file, so the load is done when three tickets
        // are stored.
        esperarCarga(3);
        Map<String, Service> servicios = new HashMap<>();
        Lanzador.arrancarServicios(app, servicios);
        Service receptor = servicios.get(TCPReceptorPedidos.class.getName());
        // The test polls the service's private field servidor by reflection and connects to its
        // port only after the field is set.
        esperar("el receptor de avisos", () -> ReflectionHelpers.getField(receptor, "servidor") != null);
        // Splicing the order in front of the array's first element keeps the JSON valid. The order
        // is for rider 1 and client 1, whose name then shows twice on the list.
        cambiarDatos("\"pedidos\": [", "\"pedidos\": [{\"IT\": 104, \"FECHA\": \"17/12/2026 09:00:00\", \"CL\": 1, "
                + "\"COD_REPARTIDOR\": 1, \"COD_DIRECCION\": 11, \"PAGARCON\": \"\", \"ID_TERMINAL\": 1, \"FPAGO\": 0, "
                + "\"ITO\": \"5,00\", \"LINEAS\": []},");

        try (Socket cortada = new Socket("127.0.0.1", 10260)) { // a client that breaks off mid-line
            // Linger on with a zero timeout makes close() reset the connection. The receiver
            // therefore sees a lone '{' end abruptly, and the notice that follows shows it kept
            // serving.
            cortada.setSoLinger(true, 0);
            cortada.getOutputStream().write('{');
        }
        assertEquals(1, servidor.avisar("1"));
        NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        esperar("la notificación", () -> shadowOf(avisos).getAllNotifications().size() == 1);
        // Three orders plus the new one make four.
        esperarCarga(4);
        Notification aviso = shadowOf(avisos).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.aviso), aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.anyadidopedidos), aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("No entregados", ((TextView) pedidos.findViewById(R.id.tvTituloAplicacion)).getText().toString());
        assertEquals(Arrays.asList("Jorge Sanz", "Lucía Vidal", "Marta Ruiz", "Marta Ruiz"), clientes(pedidos));

        // ultima is the orders screen opened by entrar. Destroying it must leave no receiver
        // registered for the "ENVIAR" action, which the next line checks.
        ultima.destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent("ENVIAR")).size());
        receptor.onDestroy();
        // The receiver's port must be bindable again before the next test starts the service.
        esperar("el puerto libre para el siguiente arranque del servicio", () -> libre(10260));
    }

    /** Whether a server can listen on this port now; a closed socket frees it once its waiting thread has woken. */
    private static boolean libre(int puerto) {
        // try-with-resources closes the probe at once, so checking the port does not itself keep
        // it taken.
        try (ServerSocket prueba = new ServerSocket(puerto)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private InformacionPago abrirPagos(ActividadPedidos pedidos) {
        // Choosing the drawer item starts the payments screen, and abrirSiguiente asserts that it
        // is the activity started.
        cajon(pedidos, R.id.informacionPagos);
        return abrirSiguiente(InformacionPago.class);
    }

    @Test
    public void enviarMandaLosPagosDelRepartidorAlServidorYLosBorra() throws Exception {
        arrancarServidor();
        ActividadPedidos pedidos = entrarComoAna();
        BaseDatos bd = new BaseDatos(app);
        // The third argument is the rider and the fourth the terminal, as pagos() in PedidosTest
        // shows. Records 103 and 102 are rider 1's, and 201 with its ticket belongs to rider 2, so
        // the screen must leave it out.
        bd.insertaEnInformacionPago(103, "Efectivo", 1, 1, false);
        bd.insertaEnInformacionPago(102, "Tarjeta", 1, 2, false);
        new Ticket(201, new Date(), 2, 2, 21, true, "", 15.0, 2, 1, 1).addToDb(app);
        bd.insertaEnInformacionPago(201, "Efectivo", 2, 1, false);

        InformacionPago pagos = abrirPagos(pedidos);
        // Rows come out by ascending order number, 102 before 103, although 103 was inserted
        // first.
        assertEquals(Arrays.asList("102", "103"), textos(pagos, R.id.rvInformacionPago, R.id.tvNumPedidoAdapter));
        assertEquals(Arrays.asList("Tarjeta", "Efectivo"), textos(pagos, R.id.rvInformacionPago, R.id.tvTipoPagoAdapter));
        RecyclerView lista = pagos.findViewById(R.id.rvInformacionPago);
        // The screen installs a new adapter when a send ends, with success or error, so a changed
        // adapter marks the end.
        RecyclerView.Adapter<?> antes = lista.getAdapter();
        servidor.cerrar();
        esperar("el puerto del servidor libre", () -> libre(10258));
        // The 20-second timeout makes accept() throw rather than hang if the app never connects.
        try (ServerSocket mudo = new ServerSocket(10258)) { // takes the records and answers nothing
            mudo.setSoTimeout(20000);
            shadowOf(pagos).clickMenuItem(R.id.action_enviarInformacion);
            pulsarEnDialogo(R.id.btnAceptarDialog);
            // The connection is closed straight away with no reply, which the app must treat as a
            // failed send.
            mudo.accept().close();
            esperar("la lista tras el error", () -> lista.getAdapter() != antes);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertEquals(Arrays.asList("102", "103"), textos(pagos, R.id.rvInformacionPago, R.id.tvNumPedidoAdapter));
        // After the failure the tickets are all still there: 101, 102, 103 and 201.
        assertEquals(4, bd.getTickets().size());

        // The new server reads the same data file and takes the port freed by the silent socket.
        servidor = new ServidorTPV(datos);
        servidor.iniciar();
        RecyclerView.Adapter<?> trasElError = lista.getAdapter();
        shadowOf(pagos).clickMenuItem(R.id.action_enviarInformacion);
        pulsarEnDialogo(R.id.btnAceptarDialog);
        // The adapter captured after the error lets the test tell this send's end from the first
        // one's.
        esperar("la respuesta del servidor", () -> lista.getAdapter() != trasElError);

        assertEquals("[{\"ticket\":102,\"terminal\":2,\"fpago\":2}, {\"ticket\":103,\"terminal\":1,\"fpago\":1}]", servidor.pagos.toString());
        assertEquals(app.getString(R.string.enviadoinformacionpago), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pagos.findViewById(R.id.tvNoHayInformacionPago).getVisibility());
        List<Integer> quedan = new ArrayList<>();
        bd.getTickets().forEach(ticket -> quedan.add(ticket.getId()));
        // Only the sent orders, 102 and 103, are deleted; unpaid 101 and rider 2's 201 stay.
        assertEquals(Arrays.asList(101, 201), quedan);
        // The one record left is rider 2's record for 201.
        assertEquals(1, bd.getInformation().size());
        // Every remaining line belongs to 101, so the lines of 102 and 103 went with their orders.
        bd.getLineasTickets().forEach(linea -> assertEquals(101, linea.getId_ticket()));
    }

    @Test
    public void sinPagosEnviarSoloAvisa() throws Exception {
        arrancarServidor();
        InformacionPago pagos = abrirPagos(entrarComoAna());
        assertEquals(View.VISIBLE, pagos.findViewById(R.id.tvNoHayInformacionPago).getVisibility());
        shadowOf(pagos).clickMenuItem(R.id.action_enviarInformacion);
        assertEquals(app.getString(R.string.nohaypedidosenviar), ShadowToast.getTextOfLatestToast());
        // With nothing to send, no confirmation dialog is shown and no connection is made.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, servidor.pagos.size());
    }

    @Test
    public void atrasVuelveALosPedidosDelRepartidor() throws Exception {
        arrancarServidor();
        InformacionPago pagos = abrirPagos(entrarComoAna());
        pagos.onBackPressed();
        // peek leaves the intent queued, so abrirSiguiente below can still open it.
        Intent vuelta = shadowOf(app).peekNextStartedActivity();
        assertEquals("Ana García", vuelta.getStringExtra("nombre"));
        ActividadPedidos pedidos = abrirSiguiente(ActividadPedidos.class);
        esperarCarga(3);
        assertEquals(Arrays.asList("Jorge Sanz", "Lucía Vidal", "Marta Ruiz"), clientes(pedidos));
    }
}
