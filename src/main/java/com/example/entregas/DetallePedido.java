/*
 * Shows one delivery order: onCreate opens the database and setUI loads the order whose number
 * arrives in the intent extra "idNumPedido", fills the customer fields, lists the order's ticket
 * lines and prints the formatted total. Two icons hand off to other apps: one builds a Google Maps
 * directions URL from the device's current street address to the order's address and municipality,
 * the other opens the dialer with the customer's phone. The current address comes from
 * setLocation, which takes the most precise last known fix from getLastKnownLocation and
 * reverse-geocodes it. The pedido field, set in setUI, is read later by the click handler and by
 * iniciarRecycler, so setUI must fill it before either runs.
 */
package com.example.entregas;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.entregas.BaseDatos.BaseDatos;
import com.example.entregas.Controlador.DetallePedidoAdapter;
import com.example.entregas.Modelos.LineaTicket;
import com.example.entregas.Modelos.ResumenPedidos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetallePedido extends AppCompatActivity {

    TextView nombreRecibido, direccionRecibida, municipioRecibido, telefonoRecibido, totalPedidos, tvComentarioPedido;
    ImageView ivIrADireccion,ivLlamar;
    BaseDatos baseDatos;
    RecyclerView rvLineasTicket;
    DetallePedidoAdapter adapterDetalles;
    /**
     * Filled by iniciarRecycler with the lines that belong to this order, then handed to the
     * adapter.
     */
    ArrayList<LineaTicket> lineasTickets = new ArrayList<>();
    ResumenPedidos pedido;
    int numPedido;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_pedido);
        baseDatos = new BaseDatos(this);
        setUI();
    }

    private void setUI() {
        nombreRecibido = findViewById(R.id.tvNombreRecibido);
        direccionRecibida = findViewById(R.id.tvDireccionRecibida);
        telefonoRecibido = findViewById(R.id.tvTelefonoRecibido);
        municipioRecibido = findViewById(R.id.tvMunicipiorecibido);
        totalPedidos = findViewById(R.id.tvTotalEnPedidos);
        tvComentarioPedido = findViewById(R.id.tvComentarioPedido);

        ivIrADireccion = findViewById(R.id.ivIrADireccion);
        ivLlamar = findViewById(R.id.ivLlamar);

        // If the intent carries no extras at all this throws; if only the key is missing, getInt
        // yields 0 and the lookup below searches for order 0.
        numPedido = getIntent().getExtras().getInt("idNumPedido");

        pedido = baseDatos.devuelvePedidoBuscado(numPedido);

        final String nombreCliente = pedido.getNombreCliente();
        final String telefono = pedido.getTelefono();
        final String direccion = pedido.getDireccion();
        final String municipio = pedido.getMunicipio();
        String comentario = pedido.getComentario();

        nombreRecibido.setText(nombreCliente);
        direccionRecibida.setText(direccion);
        telefonoRecibido.setText(telefono);
        municipioRecibido.setText(municipio);
        tvComentarioPedido.setText(comentario);

        ivIrADireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // saddr is the reverse-geocoded address of the device, or an empty string when
                // there is no fix or no geocoding result; daddr is the order's address and
                // municipality joined by ", ". Both are looked up at click time, on the UI thread.
                String url= "http://maps.google.com/maps?saddr="+setLocation() + "&daddr=" + devuelveSegundaDireccion();
                Intent intentMapas = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intentMapas);
            }
        });

        ivLlamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only pre-fills the dialer, so no call permission is needed and the
                // user still has to press call.
                String posible_telefono = "tel:" + telefono;
                Intent intentLlamar = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(posible_telefono));
                startActivity(intentLlamar);
            }
        });

        iniciarRecycler();

        // Two decimals with the dot swapped for a comma: a total of 12.5 becomes "12.50", then ":
        // 12,50 €". String.format uses the default locale, so where that locale already writes a
        // comma the replace changes nothing.
        totalPedidos.setText(": " + String.format("%.2f",pedido.getTotalPedido()).replace(".",",") + " €");
    }

    /**
     * Asks each enabled provider for its cached fix and keeps the most precise one; returns null
     * when no provider has a fix or fine location permission is not granted, since l then stays
     * null.
     */
    private Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        Location l = null;
        for (String provider : providers) {

            if (ContextCompat.checkSelfPermission(DetallePedido.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                l = mLocationManager.getLastKnownLocation(provider);
            }

            if (l == null) {
                continue;
            }
            // getAccuracy is a radius in metres, so the smaller value wins: a 12 m fix replaces a
            // 40 m one.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    private String devuelveSegundaDireccion()
    {
        return pedido.getDireccion() + ", " + pedido.getMunicipio();
    }

    /**
     * Returns the first address line for the best last known location, or "" when there is no
     * location, no provider, no geocoder match or an IOException; the caller puts the result
     * straight into the maps URL.
     */
    public String setLocation() {
        String ubicacion = "";
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Location location = getLastKnownLocation();

        List<String> proveedores = locationManager.getAllProviders();
        if (location != null && proveedores != null && proveedores.size() > 0) {

            double longitude = location.getLongitude();
            double latitude = location.getLatitude();

            Geocoder geo = new Geocoder(this.getApplicationContext(), Locale.getDefault());
            try {
                // Only one result is requested; getFromLocation can block while the point is
                // looked up, and it runs on whatever thread called setLocation.
                List<Address> listaDirecciones = geo.getFromLocation(latitude, longitude, 1);
                if (listaDirecciones != null && listaDirecciones.size() > 0) {
                    Address address = listaDirecciones.get(0);
                    ubicacion = address.getAddressLine(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ubicacion;
    }

    private void iniciarRecycler()
    {
        rvLineasTicket = findViewById(R.id.rvDetalledPedido);

        // Keeps only the lines whose ticket id equals this order's number, e.g. order 7 picks
        // every line with id_ticket 7 and skips the rest.
        for (int i=0;i<baseDatos.getLineasTickets().size();i++)
        {
            if (baseDatos.getLineasTickets().get(i).getId_ticket() == pedido.getNumPedido())
            {
                lineasTickets.add(baseDatos.getLineasTickets().get(i));
            }
        }

        adapterDetalles = new DetallePedidoAdapter(lineasTickets);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvLineasTicket.setLayoutManager(mLayoutManager);
        rvLineasTicket.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        rvLineasTicket.setAdapter(adapterDetalles);
        adapterDetalles.notifyDataSetChanged();

    }
}
