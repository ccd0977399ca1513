package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.entregas.MainActivity;
import com.example.entregas.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone: runs the app in Robolectric, its host here, against the point-of-sale
 * stand-in (ServidorTPV). It gives the emulated device a Wi-Fi address on loopback, opens
 * MainActivity as the launcher icon does, runs each service that the app starts on its own thread,
 * keeps the main looper running and prints what the screen shows. Once the server's address is
 * stored it presses the riders button. Lines typed on standard input act as a finger would:
 * "tocar X" (the view whose id or text is X), "fila N [X]" (row N of the list, at its view X),
 * "escribir X texto", "menu X" (options or drawer item X) and "atras".
 * It is not a test and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Lanzador {

    public static void main(String[] args) {
        JUnitCore.main(Lanzador.class.getName());
    }

    /**
     * What a phone has and Robolectric's doesn't: a Wi-Fi address from DHCP, 127.0.0.1/8 so that
     * broadcasts stay on this machine, and a maps app.
     */
    public static void prepararTelefono(Context context) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
    }

    /**
     * Runs the services that the app has started since the last call, as Android would: a service
     * already running in enMarcha gets the new start, any other is created first.
     */
    public static void arrancarServicios(Application app, Map<String, Service> enMarcha) throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String nombre = intent.getComponent().getClassName();
            if (!enMarcha.containsKey(nombre)) {
                enMarcha.put(nombre, Robolectric.buildService(Class.forName(nombre).asSubclass(Service.class), intent).create().get());
            }
            enMarcha.get(nombre).onStartCommand(intent, 0, enMarcha.size());
        }
    }

    /** Where, in the list's own coordinates, a finger touches the centre of view idVista of row fila (the row for 0). */
    public static float[] centro(RecyclerView lista, int fila, int idVista) {
        View vista = lista.getLayoutManager().findViewByPosition(fila);
        if (idVista != 0) vista = vista.findViewById(idVista);
        int[] origen = new int[2], posicion = new int[2];
        lista.getLocationInWindow(origen);
        vista.getLocationInWindow(posicion);
        return new float[]{posicion[0] - origen[0] + vista.getWidth() / 2f, posicion[1] - origen[1] + vista.getHeight() / 2f};
    }

    /** A finger's tap on row fila of the list, on its view idVista (the row itself for 0). */
    public static void tocar(RecyclerView lista, int fila, int idVista) {
        float[] punto = centro(lista, fila, idVista);
        long t = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, punto[0], punto[1], 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, punto[0], punto[1], 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void arrancar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        prepararTelefono(app);
        Intent icono = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Deque<ActivityController<? extends Activity>> pantallas = new ArrayDeque<>();
        pantallas.push(Robolectric.buildActivity(MainActivity.class, icono).setup());
        BlockingQueue<String> ordenes = new LinkedBlockingQueue<>();
        Thread teclado = new Thread(() -> {
            BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String linea; (linea = entrada.readLine()) != null; ) ordenes.add(linea.trim());
            } catch (Exception ignorada) {
            }
        });
        teclado.setDaemon(true);
        teclado.start();
        NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, Service> servicios = new HashMap<>();
        boolean pulsado = false;
        String visto = "", toast = null;
        int notificaciones = 0;
        while (true) {
            arrancarServicios(app, servicios);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    pantallas.push(Robolectric.buildActivity(clase, intent).setup());
                } else {
                    System.out.println("Se abre fuera de la aplicación: " + intent.getAction() + " " + intent.getData());
                }
            }
            for (ActivityController<? extends Activity> pantalla : pantallas) {
                if (pantalla.get().isFinishing()) cerrar(pantalla);
            }
            pantallas.removeIf(pantalla -> pantalla.get().isFinishing());
            if (pantallas.isEmpty()) {
                System.out.println("La aplicación se ha cerrado");
                return;
            }
            Activity actual = pantallas.peek().get();
            if (!pulsado && actual instanceof MainActivity && PreferenceManager.getDefaultSharedPreferences(app).contains("ip")) {
                pulsado = true;
                actual.findViewById(R.id.fabAnyadir).performClick();
            }
            Thread.interrupted(); // the app may interrupt its main thread, which Android's looper ignores
            String orden = ordenes.poll(50, TimeUnit.MILLISECONDS);
            if (orden != null) {
                try {
                    obedecer(actual, orden);
                } catch (RuntimeException e) {
                    System.out.println("No se pudo: " + orden + " (" + e + ")");
                }
            }
            String texto = pantalla(actual);
            if (!texto.equals(visto)) System.out.println(visto = texto);
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                System.out.println("Aviso en pantalla: " + (toast = ShadowToast.getTextOfLatestToast()));
            }
            List<Notification> lista = shadowOf(avisos).getAllNotifications();
            for (; notificaciones < lista.size(); notificaciones++) {
                System.out.println("Notificación: " + lista.get(notificaciones).extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /**
     * Destroys a finished screen, then does what Android does after that and Robolectric doesn't:
     * takes away the dialogs that it still shows.
     */
    private static void cerrar(ActivityController<? extends Activity> pantalla) {
        Activity actividad = pantalla.get();
        pantalla.close();
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            Context contexto = dialogo.getContext();
            while (contexto != actividad && contexto instanceof ContextWrapper) contexto = ((ContextWrapper) contexto).getBaseContext();
            if (contexto == actividad && dialogo.isShowing()) dialogo.dismiss();
        }
    }

    private static void obedecer(Activity actual, String orden) {
        String[] partes = orden.split(" ", 3);
        View raiz = ventana(actual);
        int id = partes.length > 1 ? id(partes[1]) : 0;
        switch (partes[0]) {
            case "tocar":
                buscar(raiz, id, partes[1]).performClick();
                break;
            case "fila":
                RecyclerView lista = (RecyclerView) buscar(raiz, 0, RecyclerView.class.getName());
                int vista = partes.length > 2 ? id(partes[2]) : 0;
                tocar(lista, Integer.parseInt(partes[1]), vista);
                break;
            case "escribir":
                ((TextView) buscar(raiz, id, partes[1])).setText(partes[2]);
                break;
            case "menu":
                NavigationView cajon = actual.findViewById(R.id.nav_view);
                if (cajon == null || !cajon.getMenu().performIdentifierAction(id, 0)) shadowOf(actual).clickMenuItem(id);
                break;
            case "atras":
                actual.onBackPressed();
                break;
            default:
                System.out.println("Órdenes: tocar X, fila N [X], escribir X texto, menu X, atras");
        }
    }

    private static int id(String nombre) {
        try {
            return R.id.class.getField(nombre).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    private static View ventana(Activity actual) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        return dialogo != null && dialogo.isShowing() ? dialogo.getWindow().getDecorView() : actual.getWindow().getDecorView();
    }

    /** The shown view with this id, or whose text or class name is nombre. */
    private static View buscar(View vista, int id, String nombre) {
        if (vista.getVisibility() != View.VISIBLE) return null;
        if ((id != 0 && vista.getId() == id) || vista.getClass().getName().equals(nombre)
                || (vista instanceof TextView && ((TextView) vista).getText().toString().equalsIgnoreCase(nombre))) {
            return vista;
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                View encontrada = buscar(((ViewGroup) vista).getChildAt(i), id, nombre);
                if (encontrada != null) return encontrada;
            }
        }
        return null;
    }

    private static String pantalla(Activity actual) {
        StringBuilder texto = new StringBuilder("---- " + actual.getClass().getSimpleName() + " ----\n");
        textos(ventana(actual), texto);
        return texto.toString();
    }

    private static void textos(View vista, StringBuilder texto) {
        if (vista.getVisibility() != View.VISIBLE) return;
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            CharSequence escrito = ((TextView) vista).getTransformationMethod() instanceof PasswordTransformationMethod
                    ? "****" : ((TextView) vista).getText();
            texto.append(vista.isClickable() ? "[" + escrito + "]" : escrito).append('\n');
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) textos(((ViewGroup) vista).getChildAt(i), texto);
        }
    }
}
