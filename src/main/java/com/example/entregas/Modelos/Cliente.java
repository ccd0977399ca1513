package com.example.entregas.Modelos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.entregas.BaseDatos.BaseDatos;

/**
 * Client with a phone number; its addresses are DireccionCliente rows. addToDb stores it in
 * TB_CLIENTES.
 */
public class Cliente {

    private int id;
    private String nombre;
    private String telefono;

    public Cliente(int id, String nombre, String telefono) {
        this.id = id;
        this.nombre = nombre;
        this.telefono = telefono;
    }

    public void addToDb(Context c){
        BaseDatos db = BaseDatos.getInstance(c);
        SQLiteDatabase sq = db.getWritableDatabase();


        // Inserts only when no row has this ID, so an existing client keeps its values.
        String sql = "INSERT OR REPLACE INTO TB_CLIENTES(ID,NOMBRE,TELEFONO) SELECT ?, ?, ? " +
                "WHERE NOT EXISTS(SELECT 1 FROM TB_CLIENTES WHERE ID = ?);";
        sq.execSQL(sql, new Object[]{id, String.valueOf(nombre), String.valueOf(telefono), id});
    }
}
