/*
 * Lists the payment records of one delivery person and sends them to a server over TCP. setUI
 * keeps only the database rows whose delivery-person id matches the intent extra "id"; the menu
 * action asks for confirmation and, on accept, runs envioMensaje on a background thread.
 * envioMensaje writes one JSON line to the host saved under the "ip" preference, reads one line
 * back and, when its "respuesta" is OK, deletes each sent order's ticket lines, ticket and
 * summary. The reply passes through the received and respuesta fields, which leerJsonDeRespuesta
 * fills. Afterwards the UI thread clears the list and rebuilds it from the database.
 */
package com.example.entregas;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.entregas.BaseDatos.BaseDatos;
import com.example.entregas.Controlador.InformacionPagoAdapter;
import com.example.entregas.Modelos.GuardaDB;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InformacionPago extends AppCompatActivity {

    BaseDatos baseDatos;
    SharedPreferences sp;
    RecyclerView rvInformacionPago;
    InformacionPagoAdapter adapterInformacionPago;
    /**
     * Both the rows on screen and the exact set that envioMensaje sends and deletes; setUI appends
     * to it, so it must be cleared before setUI runs again.
     */
    ArrayList<GuardaDB> guardaDB = new ArrayList<GuardaDB>();

    TextView noHayRegistros;

    String respuesta,received;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacion_pago);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        baseDatos = new BaseDatos(this);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        setUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuinformacionpago,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_enviarInformacion)
        {
            // Sending is offered only when there is something to send; an empty list just shows a
            // toast.
            if (guardaDB.size() != 0 )
            eliminarTodosLosRegistrosDeInformacionPago();
            else
                Toast.makeText(this,getResources().getText(R.string.nohaypedidosenviar), Toast.LENGTH_LONG).show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void envioMensaje() {

        // Falls back to the literal "ip" when no address was saved; try-with-resources closes the
        // socket on every path out of the block.
        String ip = sp.getString("ip", "ip");
        try (Socket socket = new Socket(ip, 10258)) {

            OutputStream out = socket.getOutputStream();
            PrintWriter output = new PrintWriter(out, true);

            String datos = "";
            int numPedido;

            int tamanio = guardaDB.size();

            // Builds the array body by hand, with a comma after every record but the last: tickets
            // 7 and 9 on terminal 2 with payment id 1 give {"ticket": 7, "terminal": 2 ,
            // "fpago":1},{"ticket": 9, "terminal": 2 , "fpago":1}.
            for (int i=0;i<guardaDB.size();i++)
            {
                // The stored payment type is turned into its numeric id through the database
                // before sending.
                int forma_de_pago = baseDatos.devuelveIdFormaPago(guardaDB.get(i).getTipopago());

                if (i == tamanio - 1)
                { // último registro sin coma
                    datos += "{\"ticket\": " + guardaDB.get(i).getNumPedido() + ", \"terminal\": " + guardaDB.get(i).getIdTerminal() + " , \"fpago\":" + forma_de_pago + "}";

                }
                else
                {
                    datos += "{\"ticket\": " + guardaDB.get(i).getNumPedido() + ", \"terminal\": " + guardaDB.get(i).getIdTerminal() + " , \"fpago\":" + forma_de_pago + "}" + ",";
                }
            }

            // Sent as a single line with order code 5; the PrintWriter was built with autoflush,
            // so println pushes it out before the read below blocks for the reply.
            output.println("{\"orden\": 5, \"datos\": [" + datos + "]}");
            System.out.println("{\"orden\": 5, \"datos\": [" + datos + "]}");

            BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            // Lee una línea de respuesta del servidor
            received = input.readLine();

            // respuesta stays null when the server closes without a line or the reply is not JSON
            // with a "respuesta" string; the comparison below then throws a NullPointerException,
            // which the catch reports as an error toast, and nothing is deleted.
            leerJsonDeRespuesta();

            // Despues de recibir una respuesta del servidor, compara los datos;
            if (respuesta.equalsIgnoreCase("OK"))
            {
                // Any reply other than OK, case ignored, keeps all local data; on OK each sent
                // order loses its ticket lines, ticket and summary.
                for (int i=0;i<guardaDB.size();i++)
                {
                    numPedido = guardaDB.get(i).getNumPedido();

                    // borrar todo lo relacionado con el pedido, ya recibido por el servidor
                    baseDatos.borrarLineasTicket(numPedido);
                    baseDatos.borrarTicket(numPedido);
                    baseDatos.borrarResumenPedido(numPedido);
                }
                // Toasts go through runOnUiThread because this method runs on the thread started
                // from the dialog.
                runOnUiThread(() -> Toast.makeText(this,getResources().getText(R.string.enviadoinformacionpago), Toast.LENGTH_LONG).show());
            }

        } catch (Exception e) {

            runOnUiThread(() -> Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show());
            Log.e("TCP Informacion Pago", "C: Error:" + e.getMessage());
        }
    }


    private void setUI() {

        int idRepartidor = getIntent().getExtras().getInt("id");

        // Appends matching rows, e.g. delivery person 3 keeps only rows whose getIdRepartidor() is
        // 3.
        for (int i=0;i<baseDatos.getInformation().size();i++)
        {
            if (baseDatos.getInformation().get(i).getIdRepartidor() == idRepartidor)
            {
                guardaDB.add(baseDatos.getInformation().get(i));
            }
        }

        noHayRegistrosInformacionPago();

        rvInformacionPago = findViewById(R.id.rvInformacionPago);
        adapterInformacionPago = new InformacionPagoAdapter(guardaDB);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvInformacionPago.setLayoutManager(mLayoutManager);
        rvInformacionPago.setAdapter(adapterInformacionPago);
        adapterInformacionPago.notifyDataSetChanged();
    }

    private void eliminarTodosLosRegistrosDeInformacionPago() {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(InformacionPago.this);
        View mview = getLayoutInflater().inflate(R.layout.dialog_aceptar_cancelar, null);
        mBuilder.setView(mview);
        final Button btnAceptarDialog = mview.findViewById(R.id.btnAceptarDialog);
        final Button btnCancelarDialog = mview.findViewById(R.id.btnCancelarDialog);

        TextView tituloDialog = mview.findViewById(R.id.tvTituloDialogAceptarYCancelar);

        final AlertDialog dialog = mBuilder.create();
        dialog.setCancelable(false);

        tituloDialog.setText(getResources().getText(R.string.borrar_toda_informacion_pago));

        btnAceptarDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the send runs off the UI thread; the refresh after
                // it runs whether or not the server accepted the data, so rows that were not
                // deleted show again.
                dialog.dismiss();
                // la red no se usa en el hilo principal
                new Thread(() -> {
                    envioMensaje();
                    runOnUiThread(() -> {
                        // Cleared first because setUI appends; the rebuilt list then holds only
                        // rows still in the database.
                        guardaDB.clear();
                        noHayRegistrosInformacionPago();
                        setUI();
                    });
                }).start();
            }
        });

        btnCancelarDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * INVISIBLE rather than GONE, so the message keeps its layout space while hidden.
     */
    private void noHayRegistrosInformacionPago()
    {
        noHayRegistros = findViewById(R.id.tvNoHayInformacionPago);

        if (guardaDB.size() !=0)
        {
            noHayRegistros.setVisibility(View.INVISIBLE);
        }
        else
        {
            noHayRegistros.setVisibility(View.VISIBLE);
        }

    }

    private void leerJsonDeRespuesta() {

        respuesta = null;

        if (received == null){
            Log.e("TCP informacion pago", "C: Error : Mensaje recibido es nulo");
        }else{

            try {

                JSONObject jsonObject = new JSONObject(received);
                respuesta = jsonObject.getString("respuesta");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the orders screen for the same delivery person with the name looked up by id; super is
     * not called and nothing finishes this activity, so it stays underneath.
     */
    @Override
    public void onBackPressed()
    {

        int idRepartidor = getIntent().getExtras().getInt("id");

        Intent intentVolver  = new Intent(getApplicationContext(), ActividadPedidos.class);
        intentVolver.putExtra("nombre", baseDatos.devuelveNombreDeRepartidor(idRepartidor));
        intentVolver.putExtra("id", idRepartidor);
        startActivity(intentVolver);
    }

}
