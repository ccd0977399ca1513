/*
 * Password check shown as a window without a title that touching outside cannot dismiss. The
 * expected password and the delivery person's id arrive as intent extras from the list screen; on
 * a match it opens the orders screen with the name and id and finishes, otherwise it shows a
 * failure toast.
 */
package com.example.entregas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.entregas.BaseDatos.BaseDatos;

public class LoginRepartidores extends Activity{

    Button abrirPedidos, cancelarPedidos;
    EditText passwordRecibida;
    BaseDatos bd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_login_repartidores);
        bd = new BaseDatos(this);
        EscorrectoPasswordConID();

    }

    private void EscorrectoPasswordConID()
    {
        // The name is looked up once here and captured by the click listener below.
        final int idRepartidor = getIntent().getExtras().getInt("id");
        final String nombre = bd.devuelveNombreDeRepartidor(idRepartidor);

        passwordRecibida = findViewById(R.id.etPassword);
        abrirPedidos = findViewById(R.id.btnEntrarRepartidores);
        cancelarPedidos = findViewById(R.id.btnCancelarEntrar);

        abrirPedidos.setOnClickListener(new View.OnClickListener() {

            // These initialisers run when the anonymous listener is created, so password and id
            // are read from the intent once, before any click.
            final String password = getIntent().getExtras().getString("password");
            final int id = getIntent().getExtras().getInt("id");

            @Override
            public void onClick(View v) {
                // Exact, case-sensitive match; finish() removes this screen so going back from the
                // orders screen does not return here.
                if (passwordRecibida.getText().toString().equals(password)){
                    Intent intentPedidos  = new Intent(getApplicationContext(), ActividadPedidos.class);
                    intentPedidos.putExtra("nombre",nombre);
                    intentPedidos.putExtra("id",id);
                    startActivity(intentPedidos);
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.fallo),Toast.LENGTH_LONG).show();
                }
            }
        });

        cancelarPedidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
