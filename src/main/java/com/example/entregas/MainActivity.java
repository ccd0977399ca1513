/*
 * Start screen that lists the delivery people stored in the local database and lets one of them
 * log in. onCreate holds a Wi-Fi multicast lock, starts the ServidorUDP service, sends a broadcast
 * through EnviarOrdenV2 and starts a TCPRepartidores thread with order "1" for the host saved
 * under the "ip" preference; the floating button starts another such thread.
 * devuelveInformacionDesdeElServidor reruns setUI on the UI thread, so it can be called from any
 * thread to refresh the list. Tapping a row opens the password screen with that person's password
 * and id, and back asks before closing.
 */
package com.example.entregas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.entregas.BaseDatos.BaseDatos;
import com.example.entregas.Controlador.RecyclerTouchListener;
import com.example.entregas.Controlador.RepartidoresAdapter;
import com.example.entregas.Modelos.Repartidor;
import com.example.entregas.Servidor.EnviarOrdenV2;
import com.example.entregas.Servidor.ServidorUDP;
import com.example.entregas.Servidor.TCPRepartidores;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity{

    TCPRepartidores tcpRepartidores;
    RecyclerView rvRepartidores;
    RepartidoresAdapter adapterRepartidores;
    BaseDatos baseDatos;
    SharedPreferences sp;
    ArrayList<Repartidor> repartidores = new ArrayList<>();
    TextView noHayRepartidores;
    TextView nombre;
    RecyclerTouchListener tocarRepartidor;


    /**
     * Set once in onCreate; onResume acquires and onPause releases the lock, so it is held only
     * while the activity is in front.
     */
    WifiManager.MulticastLock ml = null;
    WifiManager wm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (wm == null) {
            wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        if (ml == null) {
            ml = wm.createMulticastLock("stackoverflow for the win");
            // Reference counted, but each acquire is guarded by isHeld(), so the count never
            // exceeds one and a single release frees it.
            ml.setReferenceCounted(true);
        }

        if (null != ml && !ml.isHeld())
            ml.acquire();

        startService(new Intent(this, ServidorUDP.class));
        EnviarOrdenV2 enviarOrdenV2 = new EnviarOrdenV2(this);
        enviarOrdenV2.sendBroadcast();
        
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        baseDatos = new BaseDatos(this);
        iniciarTCP();

        final FloatingActionButton fabAnyadirRepartidor = findViewById(R.id.fabAnyadir);
        fabAnyadirRepartidor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarTCP();
            }
        });


        setUI();
    }

    private void iniciarTCP() {
        String orden = "1";
        String ip = sp.getString("ip","ip");
        // The thread receives the list object the field holds right now; setUI later points the
        // field at a new list from the database, so the two can differ.
        tcpRepartidores = new TCPRepartidores(ip,orden,repartidores,baseDatos,this);
        tcpRepartidores.start();
    }


    public void setUI()
    {
        // Click positions index into this list while the adapter gets the list from a second
        // getRepartidores() call, so taps match rows only while both calls return rows in the same
        // order.
        repartidores = baseDatos.getRepartidores();
        rvRepartidores = findViewById(R.id.rvRepartidores);
        adapterRepartidores = new RepartidoresAdapter(baseDatos.getRepartidores());

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvRepartidores.setLayoutManager(mLayoutManager);
        rvRepartidores.setAdapter(adapterRepartidores);

        // setUI runs on every refresh, so the previous touch listener is removed before a new one
        // is added; otherwise listeners would pile up and one tap could open the login screen
        // several times.
        rvRepartidores.removeOnItemTouchListener(tocarRepartidor);
        rvRepartidores.addOnItemTouchListener(tocarRepartidor = new RecyclerTouchListener(getApplicationContext(), rvRepartidores, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View view, int position) {

                nombre = view.findViewById(R.id.tvNombreRepartidor);

                String password = repartidores.get(position).getPassword();
                int id = repartidores.get(position).getId();

                Intent intentSalir = new Intent(getApplicationContext(), LoginRepartidores.class);
                intentSalir.putExtra("password",password);
                intentSalir.putExtra("id",id);
                startActivity(intentSalir);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        adapterRepartidores.notifyDataSetChanged();
        muestraElTextViewDeNoRepartidores();
    }

    public void devuelveInformacionDesdeElServidor() {

        MainActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run(){
                setUI();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != ml && !ml.isHeld())
            ml.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != ml && ml.isHeld())
            ml.release();
    }


    /**
     * Visible only when the database returns no delivery people; INVISIBLE keeps the view's space
     * when hidden.
     */
    private void muestraElTextViewDeNoRepartidores()
    {
        noHayRepartidores = findViewById(R.id.tvNohayRepartidores);

        if (baseDatos.getRepartidores().size() == 0)
        {
            noHayRepartidores.setVisibility(View.VISIBLE);
        }
        else
        {
            noHayRepartidores.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Back never closes the screen directly; only the dialog's accept button calls finish().
     */
    @Override
    public void onBackPressed()
    {
        deseasCerrarSesion();
    }

    private void deseasCerrarSesion()
    {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this);
        View mview = getLayoutInflater().inflate(R.layout.cerrarsesion,null);
        mBuilder.setView(mview);
        final AlertDialog dialog = mBuilder.create();
        final Button btnAceptarSesion = mview.findViewById(R.id.btnAceptarSesion);
        Button btnCancelarSesion = mview.findViewById(R.id.btnCancelarSesion);
        dialog.setCancelable(false);

        btnAceptarSesion.setOnClickListener(view -> {
        finish();
             });

        btnCancelarSesion.setOnClickListener(view ->dialog.dismiss());
        dialog.show();

    }
}
