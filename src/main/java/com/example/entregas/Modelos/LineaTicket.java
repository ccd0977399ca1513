/*
 * Represents one ticket line (item description, unit price, units and line total, linked to a
 * ticket id) and saves it to TB_LINEA_TICKET. It can be built complete, or built empty and filled
 * through setters. addToDb then writes the values it holds at that moment.
 */
package com.example.entregas.Modelos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.entregas.BaseDatos.BaseDatos;

public class LineaTicket {

    private int id;
    private int id_ticket;
    private String descripcionArticulo;
    private double precio_art;
    private int unidades;
    /**
     * This is a boxed Double, so it may be null. In addToDb a null total is joined into the
     * statement as the SQL keyword NULL.
     */
    private Double precioTotal;

    public LineaTicket() {
    }

    public LineaTicket(int id, int id_ticket, String descripcionArticulo, double precio_art, int unidades, Double precioTotal) {
        this.id = id;
        this.id_ticket = id_ticket;
        this.descripcionArticulo = descripcionArticulo;
        this.precio_art = precio_art;
        this.unidades = unidades;
        this.precioTotal = precioTotal;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_ticket() {
        return id_ticket;
    }

    public void setId_ticket(int id_ticket) {
        this.id_ticket = id_ticket;
    }

    public double getPrecio_art() {
        return precio_art;
    }

    public void setPrecio_art(double precio_art) {
        this.precio_art = precio_art;
    }

    public int getUnidades() {
        return unidades;
    }

    public void setUnidades(int unidades) {
        this.unidades = unidades;
    }

    /**
     * Inserts only when no row with this id exists in TB_LINEA_TICKET. An existing line is kept as
     * it was.
     */
    public void addToDb(Context c){
        BaseDatos db = BaseDatos.getInstance(c);
        SQLiteDatabase sq = db.getWritableDatabase();


        // Prices and units are joined into the SQL text through their toString, so a price of 2.5
        // appears as 2.5. Only the description is bound as a parameter.
        String sql = "INSERT OR REPLACE INTO TB_LINEA_TICKET" +
                "(ID,ID_TICKET,DESCRIPCION_ART,PRECIO_ART,UNIDADES,PRECIO_TOTAL) " +
                "SELECT " + id + ", " + id_ticket + ", ?, " +
                precio_art + ", " + unidades + ", " + precioTotal + " " +
                "WHERE NOT EXISTS(SELECT 1 FROM TB_LINEA_TICKET WHERE ID = " + id + ");";
        // A null description is stored as the text "null".
        sq.execSQL(sql, new Object[]{String.valueOf(descripcionArticulo)});
    }

    public String getDescripcionArticulo() {
        return descripcionArticulo;
    }

    public void setDescripcionArticulo(String descripcionArticulo) {
        this.descripcionArticulo = descripcionArticulo;
    }

    public Double getPrecioTotal() {
        return precioTotal;
    }

    public void setPrecioTotal(Double precioTotal) {
        this.precioTotal = precioTotal;
    }
}
