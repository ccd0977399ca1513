/*
 * Each test logs in as rider 1 against a fresh copy of the server's data and drives the orders
 * screen through its menu, drawer, row buttons and dialogs. Each result is read back from three
 * places: the client names on the rows, the payment records in the database, and the intents the
 * app starts. Delivering an order writes a payment record and moves the order between the
 * undelivered and delivered filters. Moving it back deletes that record.
 */
package com.example.entregas;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.entregas.BaseDatos.BaseDatos;
import com.example.entregas.Controlador.PedidosAdapter;
import com.example.entregas.Modelos.GuardaDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.Lanzador;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders screen of Ana (rider 1), whose orders are Marta's (101), Jorge's (102, paid) and Lucía's (103). */
public class PedidosTest extends Escenario {

    /**
     * This is order 104 for rider 1 and client 1, with one line. The trailing comma lets it be
     * spliced in front of the first element of the data file's "pedidos" array.
     */
    private static final String NUEVO_PEDIDO = "{\"IT\": 104, \"FECHA\": \"17/12/2026 09:00:00\", \"CL\": 1, \"COD_REPARTIDOR\": 1, "
            + "\"COD_DIRECCION\": 11, \"PAGARCON\": \"\", \"ID_TERMINAL\": 1, \"FPAGO\": 0, \"ITO\": \"5,00\", \"LINEAS\": "
            + "[{\"IL\": 1005, \"D\": \"Agua\", \"IU\": \"5,00\", \"U\": 1, \"TOTAL_LINEA\": \"5,00\"}]},";

    private static String titulo(ActividadPedidos pedidos) {
        return ((TextView) pedidos.findViewById(R.id.tvTituloAplicacion)).getText().toString();
    }

    /**
     * Each payment record is rendered as "order method repartidor id terminal id", so a whole
     * table compares as one list.
     */
    private List<String> pagos() {
        List<String> pagos = new ArrayList<>();
        for (GuardaDB pago : new BaseDatos(app).getInformation()) {
            pagos.add(pago.getNumPedido() + " " + pago.getTipopago() + " repartidor " + pago.getIdRepartidor() + " terminal " + pago.getIdTerminal());
        }
        return pagos;
    }

    /**
     * This consumes the next started intent and gives null when none was started.
     */
    private Intent siguiente() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void alAbrirYAlRecibirDatosCargaLosPedidosDelRepartidor() throws Exception {
        arrancarServidor();
        ActividadPedidos pedidos = entrarComoAna();
        List<Integer> tickets = new ArrayList<>();
        new BaseDatos(app).getTickets().forEach(ticket -> tickets.add(ticket.getId()));
        assertEquals(Arrays.asList(101, 102, 103), tickets);
        assertFalse(new BaseDatos(app).existeArticulo(1));
        assertEquals(Arrays.asList("Jorge Sanz", "Lucía Vidal", "Marta Ruiz"), clientes(pedidos));
        // Row 0 is the top row, the order of the first client on screen.
        View fila = ((RecyclerView) pedidos.findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(0);
        assertEquals("Fecha: 14-12-2026", ((TextView) fila.findViewById(R.id.tvFecha)).getText().toString());
        assertEquals("Hora: 12: 30: 00", ((TextView) fila.findViewById(R.id.tvHora)).getText().toString());
        assertEquals(": 12,00 €", ((TextView) fila.findViewById(R.id.tvTotalPedido)).getText().toString());
        assertEquals("Nota pagada: Tarjeta", ((TextView) fila.findViewById(R.id.tvPagado)).getText().toString());

        cambiarDatos("\"pedidos\": [", "\"pedidos\": [" + NUEVO_PEDIDO);
        // The drawer's reload item fetches again from the server, and esperarCarga(4) waits for
        // the added order.
        cajon(pedidos, R.id.reciboDatos);
        esperarCarga(4);
        assertEquals(Arrays.asList("Jorge Sanz", "Lucía Vidal", "Marta Ruiz", "Marta Ruiz"), clientes(pedidos));

        // With no active network, the reload only shows a toast and fetches nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cajon(pedidos, R.id.reciboDatos);
        assertEquals(app.getString(R.string.noconexion_noanyadido), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cadaFiltroMuestraSusPedidosConSuTitulo() throws Exception {
        arrancarServidor();
        ActividadPedidos pedidos = entrarComoAna();
        assertEquals("No entregados", titulo(pedidos));
        assertEquals(Arrays.asList("Jorge Sanz", "Lucía Vidal", "Marta Ruiz"), clientes(pedidos));

        // Nothing is delivered yet, so the list is empty, the empty notice shows and the floating
        // button is hidden.
        shadowOf(pedidos).clickMenuItem(R.id.action_entregados);
        assertEquals("Entregados", titulo(pedidos));
        assertEquals(Arrays.asList(), clientes(pedidos));
        assertEquals(View.VISIBLE, pedidos.findViewById(R.id.tvNohayElemntos).getVisibility());
        assertEquals(View.INVISIBLE, pedidos.findViewById(R.id.fab).getVisibility());

        BaseDatos bd = new BaseDatos(app);
        bd.insertaEnInformacionPago(102, "Tarjeta", 1, 2, false);
        // Order 102 is marked delivered straight in the database with its record. Choosing the
        // filter again reloads the list from there.
        bd.actualizaPedidosSegunCriterioEnTickets(new String[]{"102"}, "true");
        shadowOf(pedidos).clickMenuItem(R.id.action_entregados);
        assertEquals(Arrays.asList("Jorge Sanz"), clientes(pedidos));
        assertEquals(View.VISIBLE, pedidos.findViewById(R.id.fab).getVisibility());

        // Undelivered first, then delivered, each by date (Lucía's Wednesday before Marta's Friday).
        cajon(pedidos, R.id.nav_todos);
        assertEquals("Todos", titulo(pedidos));
        assertEquals(Arrays.asList("Lucía Vidal", "Marta Ruiz", "Jorge Sanz"), clientes(pedidos));
        // The menu's "all" item gives the same order as the drawer's.
        shadowOf(pedidos).clickMenuItem(R.id.action_todos);
        assertEquals(Arrays.asList("Lucía Vidal", "Marta Ruiz", "Jorge Sanz"), clientes(pedidos));

        cajon(pedidos, R.id.nav_noentregados);
        assertEquals("No entregados", titulo(pedidos));
        // Order 102 is delivered now, so only the other two remain undelivered.
        assertEquals(Arrays.asList("Lucía Vidal", "Marta Ruiz"), clientes(pedidos));
    }

    @Test
    public void unaFilaArrastradaPorSuAsaSeMueveYElBotonOrdenaPorFecha() throws Exception {
        arrancarServidor();
        ActividadPedidos pedidos = entrarComoAna();
        RecyclerView lista = pedidos.findViewById(R.id.recycler_view);
        // This gives the centre of row 0's drag handle as x and y.
        float[] asa = Lanzador.centro(lista, 0, R.id.imageUpDown);
        float x = asa[0], y = asa[1];
        int alto = lista.getLayoutManager().findViewByPosition(0).getHeight();
        long t = SystemClock.uptimeMillis();
        // Eight moves of 0.15 row heights each, 20 ms apart, carry the finger 1.2 rows down. The
        // looper idles between moves so the drag's time-based handling runs.
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int paso = 1; paso <= 8; paso++) {
            lista.dispatchTouchEvent(MotionEvent.obtain(t, t + paso * 20, MotionEvent.ACTION_MOVE, x, y + paso * alto * 0.15f, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 1.2f * alto, 0));
        // A second of idling lets the drop settle. The top row has passed the second one and
        // swapped places with it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("Lucía Vidal", "Jorge Sanz", "Marta Ruiz"), clientes(pedidos));

        // The floating button sorts by date again, which brings back the order seen on opening.
        pedidos.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList("Jorge Sanz", "Lucía Vidal", "Marta Ruiz"), clientes(pedidos));
        assertEquals(app.getString(R.string.ordenado), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void entregarSinPagarPideFormaDePagoYLaGuarda() throws Exception {
        arrancarServidor();
        ActividadPedidos pedidos = entrarComoAna();
        // Order 103 is unpaid, so delivering it opens a dialog with one radio button per stored
        // payment method, two here.
        tocar(pedidos, "Lucía Vidal", R.id.btnEntregado);
        RadioGroup formas = ShadowDialog.getLatestDialog().findViewById(R.id.rgSeleccionPago);
        assertEquals(2, formas.getChildCount());
        assertEquals("Efectivo", ((TextView) formas.getChildAt(0)).getText().toString());

        // Accepting with no method chosen only shows a toast. The dialog stays open and no record
        // is written.
        pulsarEnDialogo(R.id.btnAceptarDialog);
        assertEquals(app.getString(R.string.eligeuna), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList(), pagos());

        formas.getChildAt(0).performClick();
        // Choosing the first method and accepting writes the record with rider 1 and the order's
        // terminal, and the order leaves the undelivered list.
        pulsarEnDialogo(R.id.btnAceptarDialog);
        assertEquals(app.getString(R.string.pedido_movido_a_entregado), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("103 Efectivo repartidor 1 terminal 1"), pagos());
        assertEquals(Arrays.asList("Jorge Sanz", "Marta Ruiz"), clientes(pedidos));

        // The row that showed Jorge's paid order with its green divider, bound again to Lucía's unpaid delivered one.
        shadowOf(pedidos).clickMenuItem(R.id.action_todos);
        RecyclerView lista = pedidos.findViewById(R.id.recycler_view);
        PedidosAdapter.MyViewHolder fila = (PedidosAdapter.MyViewHolder) lista.findViewHolderForAdapterPosition(clientes(pedidos).indexOf("Jorge Sanz"));
        // The paid order's row has a divider 3 pixels high.
        assertEquals(3, fila.lineaDivisoria.getLayoutParams().height);
        // After the rebind to an unpaid order the height is 1, so binding sets the height each
        // time rather than keeping the recycled one.
        pedidos.pedidosAdapter.bindViewHolder(fila, clientes(pedidos).indexOf("Lucía Vidal"));
        assertEquals(1, fila.lineaDivisoria.getLayoutParams().height);
    }

    @Test
    public void unPedidoYaPagadoSeEntregaConSuFormaDePagoYSeDevuelveSinPago() throws Exception {
        arrancarServidor();
        ActividadPedidos pedidos = entrarComoAna();
        // Jorge's order is first on screen, Marta's (unpaid) first in the table, written by weekday name.
        tocar(pedidos, "Jorge Sanz", R.id.btnEntregado);
        // An order already paid gets a plain confirmation instead of the payment choice, and its
        // record takes the stored method and terminal 2.
        TextView pregunta = ShadowDialog.getLatestDialog().findViewById(R.id.tvTituloDialogAceptarYCancelar);
        assertEquals("¿Está seguro que desea entregar el pedido?", pregunta.getText().toString());
        pulsarEnDialogo(R.id.btnAceptarDialog);
        assertEquals(Arrays.asList("102 Tarjeta repartidor 1 terminal 2"), pagos());
        assertEquals(Arrays.asList("Lucía Vidal", "Marta Ruiz"), clientes(pedidos));

        shadowOf(pedidos).clickMenuItem(R.id.action_entregados);
        // In the delivered filter the same button offers to move the order back. Accepting deletes
        // its payment record and empties the filter.
        tocar(pedidos, "Jorge Sanz", R.id.btnEntregado);
        pregunta = ShadowDialog.getLatestDialog().findViewById(R.id.tvTituloDialogAceptarYCancelar);
        assertEquals(app.getString(R.string.desea_mover_a_no_entregado), pregunta.getText().toString());
        pulsarEnDialogo(R.id.btnAceptarDialog);
        assertEquals(app.getString(R.string.pedido_movido_a_no_entregado), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), pagos());
        assertEquals(Arrays.asList(), clientes(pedidos));
        shadowOf(pedidos).clickMenuItem(R.id.action_no_entregados);
        // All three orders are undelivered again.
        assertEquals(Arrays.asList("Jorge Sanz", "Lucía Vidal", "Marta Ruiz"), clientes(pedidos));
    }

    @Test
    public void elOjoAbreElDetalleDelPedido() throws Exception {
        arrancarServidor();
        ActividadPedidos pedidos = entrarComoAna();
        tocar(pedidos, "Marta Ruiz", R.id.btnIrADetalle);
        // The detail screen is started only after a wait, so the test polls until an activity has
        // been started.
        esperar("el detalle", () -> shadowOf(app).peekNextStartedActivity() != null);
        DetallePedido detalle = abrirSiguiente(DetallePedido.class);
        assertEquals("Marta Ruiz", ((TextView) detalle.findViewById(R.id.tvNombreRecibido)).getText().toString());
        assertEquals("Calle Mayor 3", ((TextView) detalle.findViewById(R.id.tvDireccionRecibida)).getText().toString());
        assertEquals("600111222", ((TextView) detalle.findViewById(R.id.tvTelefonoRecibido)).getText().toString());
        assertEquals("Madrid", ((TextView) detalle.findViewById(R.id.tvMunicipiorecibido)).getText().toString());
        assertEquals("Billete de 50", ((TextView) detalle.findViewById(R.id.tvComentarioPedido)).getText().toString());
        // The detail lists order 101's lines, with units and line totals; the total is the sum of
        // the two lines.
        assertEquals(Arrays.asList("Pizza margarita", "Refresco"), textos(detalle, R.id.rvDetalledPedido, R.id.tvArticulo));
        assertEquals(Arrays.asList("2", "2"), textos(detalle, R.id.rvDetalledPedido, R.id.tvUnidades));
        assertEquals(Arrays.asList("19,00 €", "4,50 €"), textos(detalle, R.id.rvDetalledPedido, R.id.tvTotal));
        assertEquals(": 23,50 €", ((TextView) detalle.findViewById(R.id.tvTotalEnPedidos)).getText().toString());
    }

    @Test
    public void llamaAlClienteYAbreElMapaDesdeLaListaYDesdeElDetalle() throws Exception {
        arrancarServidor();
        ActividadPedidos pedidos = entrarComoAna();
        tocar(pedidos, "Jorge Sanz", R.id.btnLlamarCliente);
        Intent llamada = siguiente();
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:600333444", llamada.getDataString());
        tocar(pedidos, "Jorge Sanz", R.id.btnIrADireccion);
        // A single destination leaves the start address empty.
        assertEquals("http://maps.google.com/maps?saddr=&daddr=Avenida del Puerto 40, Valencia", siguiente().getDataString());

        // The route chains the three undelivered orders' addresses in the order shown on screen,
        // each after "+to:".
        String ruta = "http://maps.google.com/maps?daddr=+to:Avenida del Puerto 40, Valencia+to:Plaza Nueva 7, Sevilla"
                + "+to:Calle Mayor 3, Madrid";
        shadowOf(pedidos).clickMenuItem(R.id.todaslasrutas);
        Intent mapa = siguiente();
        // The route intent names the maps app's package explicitly.
        assertEquals("com.google.android.apps.maps", mapa.getComponent().getPackageName());
        assertEquals(ruta, mapa.getDataString());
        cajon(pedidos, R.id.nav_ruta);
        assertEquals(ruta, siguiente().getDataString());

        // This opens the detail for order 102 directly through its extra. Its call and map buttons
        // must build the same intents as that order's row.
        Intent intent = new Intent(app, DetallePedido.class).putExtra("idNumPedido", 102);
        DetallePedido detalle = Robolectric.buildActivity(DetallePedido.class, intent).setup().get();
        detalle.findViewById(R.id.ivLlamar).performClick();
        assertEquals("tel:600333444", siguiente().getDataString());
        detalle.findViewById(R.id.ivIrADireccion).performClick();
        assertEquals("http://maps.google.com/maps?saddr=&daddr=Avenida del Puerto 40, Valencia", siguiente().getDataString());
    }

    @Test
    public void cerrarSesionPreguntaYVuelveALosRepartidores() throws Exception {
        arrancarServidor();
        ActividadPedidos pedidos = entrarComoAna();
        shadowOf(pedidos).clickMenuItem(R.id.sign_out);
        // Cancelling the sign-out dialog keeps the screen open and starts nothing.
        pulsarEnDialogo(R.id.btnCancelarSesion);
        assertFalse(pedidos.isFinishing());
        assertNull(siguiente());

        // The back button shows the same sign-out dialog, and accepting it finishes the screen and
        // returns to the riders list.
        pedidos.onBackPressed();
        pulsarEnDialogo(R.id.btnAceptarSesion);
        assertTrue(pedidos.isFinishing());
        MainActivity main = abrirSiguiente(MainActivity.class);

        // Back on the riders list also asks first. The screen finishes only after the accept
        // button is pressed.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        pulsarEnDialogo(R.id.btnAceptarSesion);
        assertTrue(main.isFinishing());
    }
}
