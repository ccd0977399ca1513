package com.example.entregas.Modelos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.entregas.BaseDatos.BaseDatos;

/**
 * Delivery person who logs in with a password; addToDb stores it in TB_REPARTIDORES.
 */
public class Repartidor {

    private int id;
    private String nombre;
    private String password;

    public Repartidor(int id, String nombre, String password) {
        this.id = id;
        this.nombre = nombre;
        this.password = password;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getPassword() {
        return password;
    }

    public void addToDb(Context c){
        BaseDatos db = BaseDatos.getInstance(c);
        SQLiteDatabase sq = db.getWritableDatabase();


        // Inserts only when no row has this ID, so an existing delivery person keeps its values.
        String sql = "INSERT OR REPLACE INTO TB_REPARTIDORES(ID,NOMBRE,PASSWORD) SELECT ?, ?, ? " +
                "WHERE NOT EXISTS(SELECT 1 FROM TB_REPARTIDORES WHERE ID = ?);";
        sq.execSQL(sql, new Object[]{id, String.valueOf(nombre), String.valueOf(password), id});
    }
}
