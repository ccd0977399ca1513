/*
 * Holds one client address (client id, street, postal code, municipality and country) and writes
 * it to the local SQLite table TB_DIRECCIONES_CLIENTE. The constructor sets every field, there are
 * no setters, and addToDb is the only path to the database.
 */
package com.example.entregas.Modelos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.entregas.BaseDatos.BaseDatos;

public class DireccionCliente {

    private int id;
    private int idCliente;
    private String direccion;
    private String cod_post;
    private String municipio;
    private String pais;

    public DireccionCliente(int id, int idCliente, String direccion, String cod_post, String municipio, String pais) {
        this.id = id;
        this.idCliente = idCliente;
        this.direccion = direccion;
        this.cod_post = cod_post;
        this.municipio = municipio;
        this.pais = pais;
    }

    public int getId() {
        return id;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getCod_post() {
        return cod_post;
    }

    public String getMunicipio() {
        return municipio;
    }

    public String getPais() {
        return pais;
    }

    /**
     * Inserts this address only when no row with the same ID exists yet. If such a row exists,
     * nothing is written, so new values are never saved over it.
     */
    public void addToDb(Context c){
        BaseDatos db = BaseDatos.getInstance(c);
        SQLiteDatabase sq = db.getWritableDatabase();


        String sql = "INSERT OR REPLACE INTO TB_DIRECCIONES_CLIENTE" +
                "(ID,ID_CLIENTE,DIRECCION,COD_POST,MUNICIPIO,PAIS) " +
                "SELECT " + id + ", " + idCliente + ", ?, ?, ?, ? " +
                "WHERE NOT EXISTS(SELECT 1 FROM TB_DIRECCIONES_CLIENTE WHERE ID = " + id + ");";
        // The four text columns are bound as parameters. String.valueOf turns a null field into
        // the text "null" rather than SQL NULL.
        sq.execSQL(sql, new Object[]{String.valueOf(direccion), String.valueOf(cod_post),
                String.valueOf(municipio), String.valueOf(pais)});
    }
}
