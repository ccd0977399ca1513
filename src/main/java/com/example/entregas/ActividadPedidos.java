/*
 * Shows a delivery driver's orders and lets the driver move each order between delivered and not
 * delivered. Orders are filtered from the local database into one shared list,
 * pedidosListSegunCriterio, which the adapter displays. On creation the activity clears the stored
 * summaries and starts a background receiver service. It then fetches payment forms, orders and
 * clients from a server in parallel, using the order codes "3", "4" and "2". Each finished fetch
 * calls setUI, which reloads everything from the database. The title text records which filter is
 * showing, and the dialogs read it to decide which list to show again after a change. A server
 * broadcast triggers a fresh fetch and a notification.
 */
package com.example.entregas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.entregas.BaseDatos.BaseDatos;
import com.example.entregas.Controlador.ItemMoveCallback;
import com.example.entregas.Controlador.PedidosAdapter;
import com.example.entregas.Controlador.RecyclerTouchListener;
import com.example.entregas.Controlador.StartDragListener;
import com.example.entregas.Modelos.Cliente;
import com.example.entregas.Modelos.DireccionCliente;
import com.example.entregas.Modelos.FormaPago;
import com.example.entregas.Modelos.LineaTicket;
import com.example.entregas.Modelos.ResumenPedidos;
import com.example.entregas.Modelos.Ticket;
import com.example.entregas.Servidor.ReceptorServer;
import com.example.entregas.Servidor.TCPClient;
import com.example.entregas.Servidor.TCPFormaPago;
import com.example.entregas.Servidor.TCPPedidos;
import com.example.entregas.Servidor.TCPReceptorPedidos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Implements StartDragListener so the adapter can ask this activity to begin a drag through
 * requestDrag, which passes the row to the ItemTouchHelper.
 */
public class ActividadPedidos extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, StartDragListener {

    private RecyclerView recyclerView;
    /**
     * Holds the latest list read from baseDatos.getResumenPedidos(). Delivery actions use it to
     * find an order's index with indexOf, and the route button counts its not-delivered entries.
     */
    private List<ResumenPedidos> pedidosList = new ArrayList<>();
    /**
     * The adapter keeps this exact list object, so it is never reassigned. It is only cleared and
     * refilled, followed by notifyDataSetChanged.
     */
    private List<ResumenPedidos> pedidosListSegunCriterio = new ArrayList<>();
    private TextView noHayElementosEnLaLista;
    /**
     * Reassigned on every row tap to the buttons inside the tapped row view, so they always refer
     * to the row tapped last.
     */
    private Button btnAbrirMaps, btnEntregado, btnLlamarCliente, btnVerDetallePedido;
    /**
     * Shared by two methods: organizarRutaConTodasLasDirecciones points it at the app title, and
     * accionBotonPedido points it at the confirmation dialog's title.
     */
    private TextView titulo;
    private TextView tituloAplicacion;
    /**
     * Local database that every filter, summary and payment record goes through.
     */
    private BaseDatos baseDatos;
    String nombreRepartidor;
    public PedidosAdapter pedidosAdapter;
    /**
     * Re-read from the "id" intent extra before nearly every database or server call, so it always
     * matches the driver who launched this screen.
     */
    public int idRepartidor;
    /**
     * Passed by reference to the order fetch task, then replaced with a fresh list by each setUI
     * call.
     */
    ArrayList<LineaTicket> lineasTickets = new ArrayList<>();
    private Cliente cli;
    private ArrayList<Cliente> cliente = new ArrayList<>();
    private TCPClient tcpClient;
    private ArrayList<Ticket> tickets = new ArrayList<>();
    /**
     * Default preferences; the server address is read from the "ip" key.
     */
    private SharedPreferences sp;
    /**
     * Broadcast receiver registered in iniciarServidor and unregistered in onDestroy.
     */
    private ReceptorServer rs;
    private ArrayList<FormaPago> formasPagos = new ArrayList<>();
    private ArrayList<DireccionCliente> direccionClientes = new ArrayList<>();
    private ItemTouchHelper touchHelper;
    /**
     * Current row touch listener, kept so muestraRecyclerSegunCriterio can remove it before adding
     * a new one.
     */
    private RecyclerTouchListener tocarPedido;
    private static final String TAG = "ACtividadPedidos";


    /**
     * Builds the screen, then clears old summaries before starting the receiver and the three
     * server fetches, and finally draws whatever the database already holds.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_actividad_pedidos);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        baseDatos = new BaseDatos(this);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        tituloAplicacion = findViewById(R.id.tvTituloAplicacion);
        noHayElementosEnLaLista = findViewById(R.id.tvNohayElemntos);
        FloatingActionButton fab = findViewById(R.id.fab);

        // Sorts the visible list in place by the natural order of ResumenPedidos and redraws it.
        // Dragged rows lose their manual order when this runs.
        fab.setOnClickListener(view -> {
            Collections.sort(pedidosListSegunCriterio, ResumenPedidos::compareTo);
            pedidosAdapter.notifyDataSetChanged();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ordenado), Toast.LENGTH_LONG).show();
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        //asigna una navigation view al drawer layout
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        //sincroniza el state del drawer con el indicador de sugerencias de información de usuario relativa
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        setDataToNavigationDrawer();
        // The adapter receives the shared filtered list and the title view, so later refills and
        // title changes reach it without creating a new adapter.
        pedidosAdapter = new PedidosAdapter(pedidosListSegunCriterio, this, this, tituloAplicacion, baseDatos);

        //agrega listener al recyclerView
        ItemMoveCallback callback = new ItemMoveCallback(pedidosAdapter);
        // Attaches drag support driven by ItemMoveCallback; requestDrag calls startDrag on this
        // helper.
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        //indica el layout manager que queremos para el recycler view
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(pedidosAdapter);

        // Stored summaries are cleared before any fetch or filter runs, so the first list is
        // rebuilt from scratch.
        baseDatos.borrarTodosLosResumenes();

        //se ejecuta el servidor TCP
        iniciarServidor();

        // Falls back to the literal "ip" when no server address has been saved.
        String IP_SERVER = sp.getString("ip", "ip");

        // Payment forms are fetched on a plain thread started here, and nothing waits for it.
        // accionBotonPedido later reads the forms straight from the database.
        TCPFormaPago tcpFormaPago = new TCPFormaPago(IP_SERVER, "3", formasPagos, baseDatos, this);//el 3 es para la orden de devolver instrucciones para FomraPago que está relacionado con el servidor
        tcpFormaPago.start();

        //Obtiene el id de la actividad anterior, es decir, el ID del repartidor que se ha loggeado
        idRepartidor = Objects.requireNonNull(getIntent().getExtras()).getInt("id");

        // Order code "4" with the driver id read just above. The thread pool executor lets this
        // task run at the same time as the client task rather than one after the other.
        try {
            cargardatosPedidos cargarDatosPedidos = new cargardatosPedidos(IP_SERVER, "4", idRepartidor, this, lineasTickets, tickets);
            cargarDatosPedidos.executeOnExecutor(cargardatosPedidos.THREAD_POOL_EXECUTOR);//realiza la orden 4 relacionada con pedidos
        } catch (Exception e) {
            Log.e("CargarDatosPedidos", "onCreate: " + e.getMessage());
        }

        // Client fetch, code "2". It fills the cliente and direccionClientes lists and the
        // database, and calls setUI when it finishes.
        try {
            //Ejecuta asyncTask de clientes
            cargardatosClientes cargardatosClientes = new cargardatosClientes(IP_SERVER, "2", cli, cliente, direccionClientes, this, baseDatos);
            cargardatosClientes.executeOnExecutor(cargardatosClientes.THREAD_POOL_EXECUTOR);//realiza la instruccion de clientes
        } catch (Exception e) {
            Log.e("cargarDatosCliente", "onCreate: " + e.getMessage());
        }
        // Draws immediately from the current database contents; each background task calls setUI
        // again when it finishes.
        setUI();
    }

    /**
     * Rebuilds the summaries, reloads the cached lists from the database and shows the
     * not-delivered view. Because muestraSoloLosNoEntregados clears and refilters the summaries
     * itself, its result is the one the list ends up with. Later fetch tasks receive the list
     * objects loaded here.
     */
    public void setUI() {
        crearDatosResumenPedido();
        lineasTickets = baseDatos.getLineasTickets();
        cliente = baseDatos.getClientes();
        tickets = baseDatos.getTickets();
        formasPagos = baseDatos.getFormasPago();
        muestraSoloLosNoEntregados();
    }

    /**
     * True only when an active network exists and reports itself connected. With no network,
     * getActiveNetworkInfo returns null and the result is false.
     */
    private boolean isNetDisponible() {

        ConnectivityManager connectivityManager = (ConnectivityManager) Objects.requireNonNull(getSystemService(CONNECTIVITY_SERVICE));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * Back first closes an open drawer. Otherwise it asks for sign-out confirmation instead of
     * leaving the screen directly.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            deseasCerrarSesion();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actividad_pedidos, menu);
        return true;
    }

    /**
     * Returning true marks the menu item as handled; unknown ids go to the superclass.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_entregados) {
            muestraLosEntregados();
            return true;
        } else if (id == R.id.action_no_entregados) {
            muestraSoloLosNoEntregados();
            return true;
        } else if (id == R.id.action_todos) {
            muestraTodos();
            return true;
        } else if (id == R.id.sign_out) {
            deseasCerrarSesion();
            return true;
        } else if (id == R.id.todaslasrutas) {
            organizarRutaConTodasLasDirecciones();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drawer actions: route planning, filters, a manual refresh from the server and the payment
     * information screen. The drawer is closed after every choice.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();

        if (id == R.id.nav_ruta) {
            organizarRutaConTodasLasDirecciones();
        } else if (id == R.id.nav_noentregados) {
            muestraSoloLosNoEntregados();
        } else if (id == R.id.nav_todos) {
            muestraTodos();
        } else if (id == R.id.reciboDatos) {
            // A refresh is only attempted with a connected network; otherwise a toast explains
            // that nothing was added.
            if (isNetDisponible()) {
                // Uses a different fallback address from onCreate when no "ip" preference is
                // saved.
                String ip = sp.getString("ip", "192.168.1.123");
                idRepartidor = Objects.requireNonNull(getIntent().getExtras()).getInt("id");
                Log.d(TAG, "onNavigationItemSelected: ejecuta thread pedidos");
                //se indica la orden a realizar en el servidor
                cargardatosPedidos cargarDatosPedidos = new cargardatosPedidos(ip, "4", idRepartidor, this, lineasTickets, tickets);
                // Thread pool execution lets the order and client tasks run in parallel.
                cargarDatosPedidos.executeOnExecutor(cargardatosPedidos.THREAD_POOL_EXECUTOR);//realiza la orden 4 fuera del hilo principal
                Log.d(TAG, "onNavigationItemSelected: Ejecuta thread clientes");
                try {
                    //Ejecuta asyncTask de clientes
                    cargardatosClientes cargardatosClientes = new cargardatosClientes(ip, "2", cli, cliente, direccionClientes, this, baseDatos);
                    cargardatosClientes.executeOnExecutor(cargardatosClientes.THREAD_POOL_EXECUTOR);//realiza la instruccion de clientes
                } catch (Exception e) {
                    Log.e("cargarDatosClientes", "onNavigationItemSelected: " + e.getMessage());
                }
                Log.d("actividad pedidos", "onNavigationItemSelected: set ui despues de ejcutar los threads");
                // Runs right away with the old database data, before the tasks finish. Each task
                // calls setUI again when it completes.
                setUI();
                pedidosAdapter.notifyDataSetChanged();

            } else {
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.noconexion_noanyadido), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.informacionPagos) {
            // The driver id is passed on so InformacionPago can show this driver's payments.
            idRepartidor = Objects.requireNonNull(getIntent().getExtras()).getInt("id");
            Intent intent = new Intent(getApplicationContext(), InformacionPago.class);
            intent.putExtra("id", idRepartidor);
            startActivity(intent);
        }
        // The drawer closes after any selection, and returning true shows the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;

    }

    /**
     * Asks the database to build the filtered summaries for this driver, then reads them into
     * pedidosList.
     */
    public void crearDatosResumenPedido() {
        idRepartidor = Objects.requireNonNull(getIntent().getExtras()).getInt("id");
        baseDatos.pedidosFiltrados(idRepartidor, this);
        pedidosList = baseDatos.getResumenPedidos();
    }

    /**
     * Called by the adapter, through StartDragListener, to start dragging the given row.
     */
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    /**
     * The title is set first because the dialogs and route planning compare it against string
     * resources to know which view is showing. The summaries are cleared, refilled by
     * pedidosFiltrados, copied into the shared list and sorted.
     */
    public void muestraSoloLosNoEntregados() {
        pedidosListSegunCriterio.clear();
        tituloAplicacion.setText(getResources().getString(R.string.noentregados));
        baseDatos.borrarTodosLosResumenes();
        idRepartidor = Objects.requireNonNull(getIntent().getExtras()).getInt("id");
        baseDatos.pedidosFiltrados(idRepartidor, this);
        pedidosList = baseDatos.getResumenPedidos();
        // addAll into the existing object keeps the adapter's reference valid.
        pedidosListSegunCriterio.addAll(pedidosList);
        Collections.sort(pedidosListSegunCriterio, ResumenPedidos::compareTo);
        muestraRecyclerSegunCriterio();
        muestraQueNoHayElementos();
        // Enables the route drawer item only while undelivered orders remain.
        setClickableBotonRutaPedidos();
    }

    /**
     * Builds the destination for a single order as "<direccion>, <municipio>" from the visible
     * list at that position.
     */
    private String devuelveSegundaDireccion(int indice_pedido) {
        return pedidosListSegunCriterio.get(indice_pedido).getDireccion() + ", " + pedidosListSegunCriterio.get(indice_pedido).getMunicipio();
    }

    /**
     * An empty list shows the "no items" message and hides the sort button, since there is nothing
     * to sort.
     */
    private void muestraQueNoHayElementos() {
        FloatingActionButton fab = findViewById(R.id.fab);
        if (pedidosListSegunCriterio.size() == 0) {
            noHayElementosEnLaLista.setVisibility(View.VISIBLE);
            fab.setVisibility(View.INVISIBLE);
        } else {
            noHayElementosEnLaLista.setVisibility(View.INVISIBLE);
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same clear, fill, read and sort sequence as the other views, using the delivered filter. The
     * route drawer item is always disabled here, because routes only cover undelivered orders.
     */
    private void muestraLosEntregados() {
        pedidosListSegunCriterio.clear();
        tituloAplicacion.setText(getResources().getString(R.string.entregados));
        baseDatos.borrarTodosLosResumenes();
        idRepartidor = Objects.requireNonNull(getIntent().getExtras()).getInt("id");
        baseDatos.pedidosEntregados(idRepartidor, this);
        pedidosList = baseDatos.getResumenPedidos();
        pedidosListSegunCriterio.addAll(pedidosList);
        Collections.sort(pedidosListSegunCriterio, ResumenPedidos::compareTo);
        muestraRecyclerSegunCriterio();
        muestraQueNoHayElementos();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().findItem(R.id.nav_ruta).setEnabled(false);
    }

    /**
     * Shows every order for the driver in database order, without sorting.
     */
    private void muestraTodos() {
        pedidosListSegunCriterio.clear();
        tituloAplicacion.setText(getResources().getString(R.string.todos));
        baseDatos.borrarTodosLosResumenes();
        idRepartidor = Objects.requireNonNull(getIntent().getExtras()).getInt("id");
        baseDatos.arrayTodosLosPedidos(idRepartidor, this);
        pedidosList = baseDatos.getResumenPedidos();
        pedidosListSegunCriterio.addAll(pedidosList);
        muestraRecyclerSegunCriterio();
        muestraQueNoHayElementos();
        setClickableBotonRutaPedidos();
    }

    /**
     * Writes the driver's name from the "nombre" extra into the first drawer header view.
     */
    public void setDataToNavigationDrawer() {
        nombreRepartidor = Objects.requireNonNull(getIntent().getExtras()).getString("nombre");
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        TextView nombre_repartidor = header.findViewById(R.id.tvRepartidorNombreEnNavDrawer);
        nombre_repartidor.setText(nombreRepartidor);
    }

    //### AQUI OCURRE LA MAGIA CON EL RECYCLER ###
    private void muestraRecyclerSegunCriterio() {

        // The previous listener is removed before a new one is added, so one tap runs one handler
        // rather than one per earlier refresh.
        recyclerView.removeOnItemTouchListener(tocarPedido);
        recyclerView.addOnItemTouchListener(tocarPedido = new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view, final int position) {
                // These row buttons must be stored before accionBotonPedido runs, because that
                // method attaches its handler to the btnEntregado field.
                btnEntregado = view.findViewById(R.id.btnEntregado);
                btnAbrirMaps = view.findViewById(R.id.btnIrADireccion);
                btnLlamarCliente = view.findViewById(R.id.btnLlamarCliente);
                btnVerDetallePedido = view.findViewById(R.id.btnIrADetalle);

                // The position travels as a string and is parsed back in the task to choose the
                // order.
                btnVerDetallePedido.setOnClickListener(v -> new performBackgroundTask().execute(String.valueOf(position)));
                // Rebuilds the delivery dialog and its btnEntregado handler for this position on
                // every tap.
                accionBotonPedido(position);
                btnAbrirMaps.setOnClickListener(v -> {
                    // The start point comes from setLocation and may be an empty string; the
                    // destination is this order's address and municipality.
                    String ubicación = "http://maps.google.com/maps?saddr=" + setLocation() + "&daddr=" + devuelveSegundaDireccion(position);
                    Intent intentMapas = new Intent(Intent.ACTION_VIEW, Uri.parse(ubicación));
                    startActivity(intentMapas);
                });
                btnLlamarCliente.setOnClickListener(v -> {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    String telefono = "tel:" + pedidosListSegunCriterio.get(position).getTelefono();
                    startActivity(new Intent("android.intent.action.DIAL", Uri.parse(telefono)));
                });
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // Redraws the list after the handler swap so rows match the shared list.
        pedidosAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a multi-stop Google Maps route, but only when pedidosList is not empty and the title
     * shows the not-delivered view. In any other view the route is not built.
     */
    private void organizarRutaConTodasLasDirecciones() {
        titulo = findViewById(R.id.tvTituloAplicacion);
        if ((setMensajeNohayPedidos()) && titulo.getText().toString().equals(getResources().getString(R.string.noentregados))) {
            // The current location is the first stop. With two orders the URL becomes
            // daddr=<here>+to:<dir1>, <mun1>+to:<dir2>, <mun2>.
            String URL_INTENT_GOOGLE_MAPS = "http://maps.google.com/maps?daddr=" + setLocation();
            String addTo = "";
            for (int i = 0; i < pedidosListSegunCriterio.size(); i++) {
                addTo += "+to:" + pedidosListSegunCriterio.get(i).getDireccion() + ", " + pedidosListSegunCriterio.get(i).getMunicipio();
            }
            String params = URL_INTENT_GOOGLE_MAPS + addTo;
            Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(params));
            mapsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Targets the Google Maps activity directly. The resolveActivity check below means
            // nothing happens when that app cannot handle the intent.
            mapsIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            if (mapsIntent.resolveActivity(getApplicationContext().getPackageManager()) != null)
                startActivity(mapsIntent);
        } else {
            // The toast appears only in the delivered or all views; an empty not-delivered view
            // shows nothing.
            if (titulo.getText().toString().equals(getResources().getString(R.string.entregados)) || titulo.getText().toString().equals(getResources().getString(R.string.todos)))
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.estasenEntregados), Toast.LENGTH_LONG).show();
        }
    }

    //se obtiene la última ubicación peculiar del usuario
    private Location getLastKnownLocation() {
        // Checks each enabled provider and keeps the fix with the smallest accuracy value, meaning
        // the smallest error radius. For example, fixes of 30 m and 12 m give the 12 m fix.
        // Without the fine location permission, no fix is read and null is returned.
        LocationManager mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        Location l = null;
        List<String> providers = Objects.requireNonNull(mLocationManager).getProviders(true);
        for (String provider : providers) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                l = mLocationManager.getLastKnownLocation(provider);
            }
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }


    //se obtiene la localización del repartidor
    public String setLocation() {

        // Returns the first address line of the reverse-geocoded last known location. It returns
        // an empty string when there is no fix, no provider, no geocoder result, or when the
        // geocoder throws an IOException.
        String ubicacion = "";
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Location locationGPS = getLastKnownLocation();

        List<String> proveedores = Objects.requireNonNull(locationManager).getAllProviders();

        if (locationGPS != null && (proveedores != null && proveedores.size() > 0)) {
            double longitud = locationGPS.getLongitude();
            double latitud = locationGPS.getLatitude();
            Address direccion = null;

            Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

            List<Address> listaDirecciones = null;
            try {
                // Asks for at most one address, and only its first line is used.
                listaDirecciones = geocoder.getFromLocation(latitud, longitud, 1);

                if (listaDirecciones != null && listaDirecciones.size() > 0) {
                    direccion = listaDirecciones.get(0);
                    ubicacion = direccion.getAddressLine(0);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ubicacion;
    }

    /**
     * Prepares a confirmation dialog with one radio button per payment form, then sets
     * btnEntregado's handler. That handler takes one of four paths: paid or unpaid, crossed with
     * moving to delivered or back to not delivered, chosen by the button's tag. The dialog is
     * shown only by the handler, not here.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void accionBotonPedido(final int position) {
        idRepartidor = Objects.requireNonNull(getIntent().getExtras()).getInt("id");

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(ActividadPedidos.this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_aceptar_cancelar, null);
        mBuilder.setView(mView);
        final Button btnAceptar = mView.findViewById(R.id.btnAceptarDialog);
        final Button btnCancelar = mView.findViewById(R.id.btnCancelarDialog);
        // Replaces the shared titulo field with this dialog's title so the move-back branches can
        // change its text.
        titulo = mView.findViewById(R.id.tvTituloDialogAceptarYCancelar);
        final AlertDialog dialog = mBuilder.create();
        // The dialog cannot be dismissed from outside; only its buttons close it.
        dialog.setCancelable(false);

        final RadioGroup forma_de_pago = mView.findViewById(R.id.rgSeleccionPago);


        final LinearLayout lin = mView.findViewById(R.id.layoutFormaPago);

        // Radio tint: the whiteBB colour when disabled and verdeProyecto when enabled.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled}
        }, new int[]{
                getResources().getColor(R.color.whiteBB),
                getResources().getColor(R.color.verdeProyecto)
        });

        RadioButton check;

        // Each radio button's id is its index in getFormasPago(), so the checked id maps back to a
        // list position, provided the database returns the forms in the same order each time.
        for (int i = 0; i < baseDatos.getFormasPago().size(); i++) {
            check = new RadioButton(this);
            check.setText("" + baseDatos.getFormasPago().get(i).getDescripcion());
            check.setId(i);
            check.setButtonTintList(colorStateList);
            check.setTag("" + baseDatos.getFormasPago().get(i).getDescripcion());
            forma_de_pago.addView(check, i);
        }

        // A one-element array lets the listener below write the chosen description; an empty
        // string means no form has been chosen yet.
        final String texto[] = new String[]{""};

        forma_de_pago.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the form whose index equals the checked radio id and stores its
                // description.
                for (int i = 0; i < baseDatos.getFormasPago().size(); i++) {
                    if (checkedId == i) {
                        texto[0] = baseDatos.getFormasPago().get(i).getDescripcion();
                    }
                }
            }
        });

        btnEntregado.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {

                // A paid order needs no payment choice. It gets its own fixed-text dialog and
                // records the order's stored payment form.
                if (pedidosListSegunCriterio.get(position).estaPagado()) {
                    // The row button's tag, compared with string resources, decides whether this
                    // tap moves the order to delivered or back.
                    if (btnEntregado.getTag().equals(getResources().getString(R.string.mover_a_entregado))) {
                        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(ActividadPedidos.this);
                        View mView = getLayoutInflater().inflate(R.layout.dialog_aceptar_cancelar, null);
                        mBuilder.setView(mView);
                        final Button btnAceptar = mView.findViewById(R.id.btnAceptarDialog);
                        final Button btnCancelar = mView.findViewById(R.id.btnCancelarDialog);
                        final TextView titulo = mView.findViewById(R.id.tvTituloDialogAceptarYCancelar);
                        titulo.setText("¿Está seguro que desea entregar el pedido?");

                        final AlertDialog dialog2 = mBuilder.create();
                        dialog2.setCancelable(false);
                        // dialog2 is shown at once; the prepared outer dialog is not shown in this
                        // branch.
                        dialog2.show();


                        btnAceptar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog2.dismiss();
                                // The visible entry is located in pedidosList with indexOf, and
                                // that index selects the entry in the database's summary list to
                                // flag as delivered.
                                baseDatos.getResumenPedidos().get(pedidosList.indexOf(pedidosListSegunCriterio.get(position))).setEntregado(true);
                                pedidosListSegunCriterio.get(position).setEntregado(true);

                                // Database updates take arrays of order numbers, so the single
                                // order number is wrapped in a one-element array.
                                String noEntregados[] = new String[1];
                                noEntregados[0] = String.valueOf(pedidosListSegunCriterio.get(position).getNumPedido());

                                baseDatos.actualizaPedidosSegunCriterio(noEntregados, "true");

                                int idTerminal = baseDatos.devuelveIdTerminal(pedidosListSegunCriterio.get(position).getNumPedido());
                                // The payment record takes the order number, its stored payment
                                // description, the driver, the terminal found for the order and a
                                // false flag.
                                baseDatos.insertaEnInformacionPago(pedidosListSegunCriterio.get(position).getNumPedido(), pedidosListSegunCriterio.get(position).getFPagoDescripcion(pedidosListSegunCriterio.get(position).getfPago(), baseDatos), idRepartidor, idTerminal, false);

                                baseDatos.actualizaPedidosSegunCriterioEnTickets(noEntregados, "true");

                                // Shows again the view that was open: staying in "all" if the
                                // title says so, otherwise returning to not delivered, where the
                                // moved order no longer appears.
                                if (tituloAplicacion.getText().equals(getResources().getString(R.string.todos))) {
                                    muestraTodos();
                                } else
                                    muestraSoloLosNoEntregados();
                            }
                        });
                        btnCancelar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog2.dismiss();
                            }
                        });
                    } else if (btnEntregado.getTag().equals(getResources().getString(R.string.mover_a_no_entregado))) {
                        // Reuses the outer dialog with a new title and removes the payment-choice
                        // layout, since moving back needs no payment form.
                        titulo.setText(getResources().getString(R.string.desea_mover_a_no_entregado));
                        lin.removeAllViews();
                        btnAceptar.setOnClickListener(view -> {

                            baseDatos.getResumenPedidos().get(pedidosList.indexOf(pedidosListSegunCriterio.get(position))).setEntregado(false);
                            pedidosListSegunCriterio.get(position).setEntregado(false);

                            String noEntregados[] = new String[1];
                            noEntregados[0] = String.valueOf(pedidosListSegunCriterio.get(position).getNumPedido());

                            baseDatos.actualizaPedidosSegunCriterio(noEntregados, "false");

                            baseDatos.actualizaPedidosSegunCriterioEnTickets(noEntregados, "false");


                            // Deletes the order's payment record, so marking it delivered again
                            // requires a payment form once more.
                            baseDatos.borrarInformacionPago(noEntregados);

                            // After moving an order back, the delivered or all view is shown
                            // again, matching the title.
                            if (tituloAplicacion.getText().equals(getResources().getString(R.string.todos))) {
                                muestraTodos();
                            } else
                                muestraLosEntregados();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pedido_movido_a_no_entregado), Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        });
                        // Cancel also redraws the current view before closing.
                        btnCancelar.setOnClickListener(view -> {
                            if (tituloAplicacion.getText().equals(getResources().getString(R.string.todos))) {
                                muestraTodos();
                            } else
                                muestraLosEntregados();
                            dialog.dismiss();
                        });
                        dialog.show();
                    }
                } else {
                    // An unpaid order must have a payment form chosen in the radio group before it
                    // can be marked delivered.
                    if (btnEntregado.getTag().equals(getResources().getString(R.string.mover_a_entregado))) {
                        btnAceptar.setOnClickListener(view -> {
                            // With no form chosen, only a toast is shown and the dialog stays
                            // open.
                            if (texto[0].equals(""))
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.eligeuna), Toast.LENGTH_LONG).show();
                            else {
                                baseDatos.getResumenPedidos().get(pedidosList.indexOf(pedidosListSegunCriterio.get(position))).setEntregado(true);
                                pedidosListSegunCriterio.get(position).setEntregado(true);

                                String noEntregados[] = new String[1];
                                noEntregados[0] = String.valueOf(pedidosListSegunCriterio.get(position).getNumPedido());

                                baseDatos.actualizaPedidosSegunCriterio(noEntregados, "true");

                                int id = baseDatos.devuelveIdTerminal(pedidosListSegunCriterio.get(position).getNumPedido());

                                // Records the form the driver chose rather than the order's stored
                                // one.
                                baseDatos.insertaEnInformacionPago(pedidosListSegunCriterio.get(position).getNumPedido(), texto[0], idRepartidor, id, false);

                                baseDatos.actualizaPedidosSegunCriterioEnTickets(noEntregados, "true");

                                if (tituloAplicacion.getText().equals(getResources().getString(R.string.todos))) {
                                    muestraTodos();
                                } else
                                    muestraSoloLosNoEntregados();

                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pedido_movido_a_entregado), Toast.LENGTH_LONG).show();

                                dialog.dismiss();
                            }
                        });
                        btnCancelar.setOnClickListener(view -> {
                            if (tituloAplicacion.getText().equals(getResources().getString(R.string.todos))) {
                                muestraTodos();
                            } else
                                muestraSoloLosNoEntregados();
                            dialog.dismiss();
                        });
                        // Shows the outer dialog with the payment choices prepared in
                        // accionBotonPedido.
                        dialog.show();
                    } else if (btnEntregado.getTag().equals(getResources().getString(R.string.mover_a_no_entregado))) {
                        // Same move-back flow as for paid orders: no payment choice, and the
                        // payment record is deleted.
                        titulo.setText(getResources().getString(R.string.desea_mover_a_no_entregado));
                        lin.removeAllViews();
                        btnAceptar.setOnClickListener(view -> {
                            baseDatos.getResumenPedidos().get(pedidosList.indexOf(pedidosListSegunCriterio.get(position))).setEntregado(false);
                            pedidosListSegunCriterio.get(position).setEntregado(false);

                            String noEntregados[] = new String[1];
                            noEntregados[0] = String.valueOf(pedidosListSegunCriterio.get(position).getNumPedido());

                            baseDatos.actualizaPedidosSegunCriterio(noEntregados, "false");

                            baseDatos.actualizaPedidosSegunCriterioEnTickets(noEntregados, "false");

                            //borra de informacion a pagar aquellos que ya no se hayan entregado. Si se vuelve a meter como entregado, habrá que indicar otra vez la forma de pago
                            baseDatos.borrarInformacionPago(noEntregados);

                            if (tituloAplicacion.getText().equals(getResources().getString(R.string.todos))) {
                                muestraTodos();
                            } else
                                muestraLosEntregados();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pedido_movido_a_no_entregado), Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        });
                        btnCancelar.setOnClickListener(view -> {
                            if (tituloAplicacion.getText().equals(getResources().getString(R.string.todos))) {
                                muestraTodos();
                            } else
                                muestraLosEntregados();
                            dialog.dismiss();
                        });
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * Asks for confirmation. Accepting opens MainActivity and finishes this activity, so Back does
     * not return to it.
     */
    private void deseasCerrarSesion() {

        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(ActividadPedidos.this);
        final View mView = getLayoutInflater().inflate(R.layout.cerrarsesion, null);
        mBuilder.setView(mView);
        final Button btnAceptar = mView.findViewById(R.id.btnAceptarSesion);
        final Button btnCancelar = mView.findViewById(R.id.btnCancelarSesion);

        final AlertDialog dialog = mBuilder.create();
        dialog.setCancelable(false);
        btnAceptar.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
            dialog.dismiss();
        });
        btnCancelar.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Counts the orders in pedidosList that are not delivered, despite the counter's name, and
     * enables the route item when there is at least one. For example, three orders with one
     * undelivered give a count of 1, which enables the item.
     */
    private void setClickableBotonRutaPedidos() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        MenuItem bottomNav = navigationView.getMenu().findItem(R.id.nav_ruta);
        int cuentaEntregados = 0;

        for (int i = 0; i < pedidosList.size(); i++) {
            if (!pedidosList.get(i).isEntregado()) {
                cuentaEntregados++;
            }
        }

        if (cuentaEntregados != 0) {
            bottomNav.setEnabled(true);

        } else
            bottomNav.setEnabled(false);
    }

    /**
     * True when pedidosList has any entries; the route feature requires this.
     */
    private boolean setMensajeNohayPedidos() {
        return pedidosList.size() != 0;
    }

    //arranca en segundo plano el servidor del repartidor para obtener los pedidos que le hayan puesto
    private void iniciarServidor() {
        // Starts the TCPReceptorPedidos service, passing the server address as the intent action,
        // then registers a receiver for "ENVIAR" broadcasts that handles newly assigned orders.
        Log.d("inicio servidor tcp", "inicio Servidor TCP");
        Intent intent = new Intent(this, TCPReceptorPedidos.class);
        intent.setAction(sp.getString("ip", "ip"));
        startService(intent);
        // On each broadcast this fetches orders and clients again, redraws the not-delivered list
        // at once and posts a notification. The tasks redraw the list again when they finish.
        rs = new ReceptorServer() {
            @Override
            protected void orderADD() {
                String IP = sp.getString("ip", "ip");
                Log.d("inicio servidor tcp", IP);
                //se indica la orden a realizar en el servidor
                int idRepartidor = ActividadPedidos.this.idRepartidor = Objects.requireNonNull(getIntent().getExtras()).getInt("id");
                cargardatosPedidos cargarDatosPedidos = new cargardatosPedidos(IP, "4", idRepartidor, ActividadPedidos.this, lineasTickets, tickets);
                cargarDatosPedidos.executeOnExecutor(cargarDatosPedidos.THREAD_POOL_EXECUTOR);//realiza la orden 4 relacionada con pedidos
                //Ejecuta asyncTask de clientes

                cargardatosClientes cargardatosClientes = new cargardatosClientes(IP, "2", cli, cliente, direccionClientes, ActividadPedidos.this, baseDatos);
                cargardatosClientes.executeOnExecutor(cargardatosClientes.THREAD_POOL_EXECUTOR);//realiza la instruccion de clientes
                crearDatosResumenPedido();
                muestraSoloLosNoEntregados();
                pedidosAdapter.notifyDataSetChanged();
                creaNotificacion(getApplicationContext());
            }
        };
        IntentFilter intentFilter = new IntentFilter("ENVIAR");
        // A high priority only affects the order in which receivers get ordered broadcasts.
        intentFilter.setPriority(9999);
        registerReceiver(rs, intentFilter);
    }

    /**
     * Unregisters the receiver registered in iniciarServidor; the two calls must stay paired.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(rs);
    }

    /**
     * Posts a notification with the fixed id 0, so each new one replaces the last. Tapping it
     * opens LoginRepartidores, and the PendingIntent is one-shot.
     */
    public void sendNotification() {
        int notificationId = 0;
        Intent intent = new Intent(getApplicationContext(), LoginRepartidores.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.descarga)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(getResources().getString(R.string.aviso))
                        .setContentText(getResources().getString(R.string.anyadidopedidos))
                        .setCategory(Notification.CATEGORY_REMINDER)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setSound(defaultSoundUri);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * The notification id is the current time in seconds modulo Integer.MAX_VALUE, which fits an
     * int. For example, 5,000,000 ms gives 5,000, so later notifications do not replace earlier
     * ones. Any failure is only logged.
     */
    @SuppressLint("WrongConstant")
    public void creaNotificacion(Context context) {
        try {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap notIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.descarga);
            int longTime = (int) (System.currentTimeMillis() / 1000 % Integer.MAX_VALUE);

            // Copies this activity's launch intent, keeping the "id" and "nombre" extras. With
            // CLEAR_TOP, tapping the notification returns to this screen.
            Intent notifyIntent = new Intent(getIntent());
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT);

            // The channel id is null below Android O, where channels do not exist.
            String NOTIFICATION_CHANNEL_ID = createNotificationChannel(context);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(getResources().getString(R.string.aviso))
                    .setContentText(getResources().getString(R.string.anyadidopedidos))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.anyadidopedidos)))
                    .setLargeIcon(notIcon)
                    .setSmallIcon(R.drawable.descarga)
                    .setVibrate(new long[]{1000, 1000})
                    .setSound(defaultSoundUri)
                    .setContentIntent(contentIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(longTime, notificationBuilder.build());
        } catch (Exception exc) {
            Log.e("Notificacion", "createNotification::" + exc.getMessage());
        }

    }

    /**
     * Below API 26 this returns null. Otherwise it registers the "Channel_id" channel with
     * vibration and returns its id; registering the same id again is allowed.
     */
    public static String createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        } else {
            String NOTIFICATION_CHANNEL_ID = "Channel_id";
            String channelName = "Application_name";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Application_name Alert");
            notificationChannel.enableVibration(true);
            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nManager.createNotificationChannel(notificationChannel);
            return NOTIFICATION_CHANNEL_ID;
        }
    }

    /**
     * Uses time both as the notification's timestamp and, cast to int, as its id. The later
     * setContentText call decides the text that is shown.
     */
    @SuppressWarnings("deprecation")
    public static void creaNotificacion1(long time, String message, Context context) {
        try {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap notIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.descarga);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            //servicio de notificacion
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setWhen(time)
                    .setContentText(message)
                    .setLargeIcon(notIcon)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.descarga)
                    .setContentIntent(contentIntent)
                    .setContentTitle(context.getResources().getString(R.string.aviso))
                    .setContentText(context.getResources().getString(R.string.anyadidopedidos) + " ")
                    .setCategory(Notification.CATEGORY_REMINDER)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSound(defaultSoundUri);
            Objects.requireNonNull(notificationManager).notify((int) time, notificationBuilder.build());
        } catch (Exception exc) {
            Log.e("Notificacion", "createNotification::" + exc.getMessage());
        }
    }

    private void eliminaInformacionBaseDatos() {
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(ActividadPedidos.this);
        final View mView = getLayoutInflater().inflate(R.layout.dialogaceptar, null);
        mBuilder.setView(mView);
        final Button btnAceptar = mView.findViewById(R.id.btnAceptarNuevosPedidos);
        final Button btnCancelar = mView.findViewById(R.id.btnCancelarNuevosPedidos);

        final AlertDialog dialog = mBuilder.create();
        dialog.setCancelable(false);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDatos.limpiarBd();
                dialog.dismiss();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //Realiza búsquedas en segundo plano en relación a los clientes como su dirección y teléfono
    static class cargardatosClientes extends AsyncTask<Boolean, Integer, Boolean> {

        Cliente cli;
        ArrayList<Cliente> cliente;
        String ip;
        String orden;
        ActividadPedidos actividadPedidos;
        BaseDatos baseDatos;
        ArrayList<DireccionCliente> direccionClientes;

        /**
         * Stores the server address, order code, client lists, activity and database that the
         * client fetch uses.
         */
        public cargardatosClientes(String IP, String orden, Cliente cli, ArrayList<Cliente> cliente, ArrayList<DireccionCliente> direccionClientes, ActividadPedidos actividadPedidos, BaseDatos baseDatos) {
            this.ip = IP;
            this.orden = orden;
            this.cli = cli;
            this.cliente = cliente;
            this.direccionClientes = direccionClientes;
            this.actividadPedidos = actividadPedidos;
            this.baseDatos = baseDatos;

        }

        /**
         * Runs the TCPClient on this worker thread and waits for it to finish; the result is
         * always null.
         */
        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            //se indica la orden a realizar en el servidor
            //en este caso es la orden 2 relacionada con los clientes.
            new TCPClient(ip, orden, null, cliente, direccionClientes, actividadPedidos, baseDatos).run();
            return null;
        }

        /**
         * Runs on the main thread after the fetch and reloads the screen from the database.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            actividadPedidos.setUI();
        }
    }

    class cargardatosPedidos extends AsyncTask<Boolean, Integer, Boolean> {

        Cliente cli;
        String ip;
        String orden;
        int idRepartidor;
        ActividadPedidos actividadPedidos;
        ArrayList<LineaTicket> lineasTickets;
        ArrayList<Ticket> tickets;
        BaseDatos baseDatos;

        /**
         * Stores what TCPPedidos needs; the driver id is captured here, when the task is created.
         */
        public cargardatosPedidos(String ip, String orden, int idRepartidor, ActividadPedidos actividadPedidos, ArrayList<LineaTicket> lineasTickets, ArrayList<Ticket> tickets) {
            this.ip = ip;
            this.orden = orden;
            this.idRepartidor = idRepartidor;
            this.actividadPedidos = actividadPedidos;
            this.lineasTickets = lineasTickets;
            this.tickets = tickets;
        }

        /**
         * Runs TCPPedidos on the worker thread and waits for it to finish; the result is always
         * null.
         */
        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            //se indica la orden a realizar en el servidor
            //en este caso es la orden 4 relacionada con los pedidos.
            new TCPPedidos(ip, orden, idRepartidor, actividadPedidos, lineasTickets, tickets).run();
            return null;
        }

        /**
         * Reloads the screen from the database once the orders have been received.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            actividadPedidos.setUI();
        }
    }

    /**
     * Shows a spinner, starts the order detail screen from the worker thread and closes the
     * spinner when done.
     */
    @SuppressLint("StaticFieldLeak")
    private class performBackgroundTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The spinner can be cancelled by the user.
            this.progressDialog = new ProgressDialog(ActividadPedidos.this, R.style.AppCompatAlertDialogStyle);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.espere));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                Intent i = new Intent(getApplicationContext(), DetallePedido.class);
                // Parses the position back from its string form and passes the order number to
                // DetallePedido. A bad position is caught and only printed.
                i.putExtra("idNumPedido", pedidosListSegunCriterio.get(Integer.parseInt(params[0])).getNumPedido());
                startActivity(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground returns and closes the spinner.
            progressDialog.dismiss();
        }
    }
}
