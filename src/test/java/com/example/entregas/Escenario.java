package com.example.entregas;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.entregas.BaseDatos.BaseDatos;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.Lanzador;
import stubs.ServidorTPV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The emulated phone, and the point-of-sale stand-in serving a copy of stubs/datos.json. */
@RunWith(RobolectricTestRunner.class)
public abstract class Escenario {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();
    protected Application app;
    protected SharedPreferences sp;
    protected ServidorTPV servidor;
    protected Path datos;
    /** The screen that abrirSiguiente opened last, to take it through the rest of its life. */
    protected ActivityController<? extends Activity> ultima;

    @Before
    public void prepararTelefono() {
        // The helper's singleton would outlive this test's application and its database.
        ReflectionHelpers.setStaticField(BaseDatos.class, "sInstance", null);
        app = RuntimeEnvironment.getApplication();
        Lanzador.prepararTelefono(app);
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        sp.edit().putString("ip", "127.0.0.1").commit();
    }

    protected void arrancarServidor() throws IOException {
        datos = carpeta.getRoot().toPath().resolve("datos.json");
        Files.copy(Paths.get("stubs/datos.json"), datos);
        ServidorTPV nuevo = new ServidorTPV(datos);
        nuevo.iniciar();
        servidor = nuevo;
    }

    protected void cambiarDatos(String antes, String despues) throws IOException {
        String texto = new String(Files.readAllBytes(datos), StandardCharsets.UTF_8);
        Files.write(datos, texto.replace(antes, despues).getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void pararServidor() throws IOException {
        if (servidor != null) servidor.cerrar();
    }

    protected static void esperar(String que, BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < fin) {
            ShadowLooper.idleMainLooper();
            if (condicion.getAsBoolean()) return;
            Thread.interrupted(); // the app may interrupt its main thread, which Android's looper ignores
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("No llegó: " + que);
    }

    /** Opens the next activity that the app has started. */
    protected <T extends Activity> T abrirSiguiente(Class<T> clase) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        ActivityController<T> controlador = Robolectric.buildActivity(clase, intent).setup();
        ultima = controlador;
        return controlador.get();
    }

    /** Opens the riders list and waits for its load from the stored address to end. */
    protected MainActivity abrirRepartidores() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tcpRepartidores.join();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The riders' names on the list, top to bottom. */
    protected static List<String> repartidores(MainActivity main) {
        return textos(main, R.id.rvRepartidores, R.id.tvNombreRepartidor);
    }

    /** From the riders list, loaded from the stand-in at the stored address, logs in as the rider in that row. */
    protected ActividadPedidos entrar(int fila) throws Exception {
        MainActivity main = abrirRepartidores();
        shadowOf(app).getNextStartedService(); // the address is stored already: ServidorUDP is not run
        Lanzador.tocar(main.findViewById(R.id.rvRepartidores), fila, 0);
        LoginRepartidores login = abrirSiguiente(LoginRepartidores.class);
        ((EditText) login.findViewById(R.id.etPassword)).setText("1234");
        login.findViewById(R.id.btnEntrarRepartidores).performClick();
        return abrirSiguiente(ActividadPedidos.class);
    }

    /** Waits until the screen's loads from the stand-in are done and stored: payment methods, clients, orders. */
    protected void esperarCarga(int pedidos) {
        BaseDatos bd = new BaseDatos(app);
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        esperar("los datos del servidor", () -> tareas.getCompletedTaskCount() == tareas.getTaskCount()
                && bd.getFormasPago().size() == 2 && bd.getClientes().size() == 3 && bd.getTickets().size() == pedidos);
    }

    /** Logs in as Ana (rider 1) and waits for her three orders. */
    protected ActividadPedidos entrarComoAna() throws Exception {
        ActividadPedidos pedidos = entrar(0);
        esperarCarga(3);
        ShadowLooper.idleMainLooper();
        return pedidos;
    }

    /** The text of view idTexto in each row of the list idLista, top to bottom. */
    protected static List<String> textos(Activity pantalla, int idLista, int idTexto) {
        ShadowLooper.idleMainLooper();
        RecyclerView lista = pantalla.findViewById(idLista);
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            textos.add(((TextView) lista.getLayoutManager().findViewByPosition(i).findViewById(idTexto)).getText().toString());
        }
        return textos;
    }

    /** The clients of the order rows on screen, top to bottom. */
    protected static List<String> clientes(ActividadPedidos pedidos) {
        return textos(pedidos, R.id.recycler_view, R.id.tvNombreCompletoCliente);
    }

    /** A finger on the button idBoton of the row of this client. */
    protected static void tocar(ActividadPedidos pedidos, String cliente, int idBoton) {
        Lanzador.tocar(pedidos.findViewById(R.id.recycler_view), clientes(pedidos).indexOf(cliente), idBoton);
    }

    /** Chooses an item of the orders screen's drawer. */
    protected static void cajon(ActividadPedidos pedidos, int item) {
        ((NavigationView) pedidos.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    protected static void pulsarEnDialogo(int idBoton) {
        ShadowDialog.getLatestDialog().findViewById(idBoton).performClick();
        ShadowLooper.idleMainLooper();
    }
}
