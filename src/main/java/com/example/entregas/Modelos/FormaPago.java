package com.example.entregas.Modelos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.entregas.BaseDatos.BaseDatos;

/**
 * Payment method offered when an order is delivered; addToDb stores it in TB_FORMA_PAGO.
 */
public class FormaPago {

    private int id;
    private String descripcion;

    public FormaPago(int id, String descripcion) {
        this.id = id;
        this.descripcion = descripcion;
    }

    public int getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void addToDb(Context c){
        BaseDatos db = BaseDatos.getInstance(c);
        SQLiteDatabase sq = db.getWritableDatabase();


        // Inserts only when no row has this ID, so an existing payment method keeps its values.
        String sql = "INSERT OR REPLACE INTO TB_FORMA_PAGO(ID,DESCRIPCION) SELECT ?, ? " +
                "WHERE NOT EXISTS(SELECT 1 FROM TB_FORMA_PAGO WHERE ID = ?);";
        sq.execSQL(sql, new Object[]{id, String.valueOf(descripcion), id});
    }
}
