/*
 * Holds a summary of one order: customer name, phone, address, comment, delivered flag, date,
 * total and payment code. The class is Serializable, compareTo sorts it by date, and addToDb saves
 * it to TB_RESUMEN_PEDIDOS keyed by order number. A payment code of 0 means unpaid, which
 * estaPagado checks. The code's text description comes from BaseDatos.
 */
package com.example.entregas.Modelos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.example.entregas.BaseDatos.BaseDatos;

import java.io.Serializable;
import java.util.Date;

public class ResumenPedidos implements Comparable<ResumenPedidos> , Serializable {

    private String nombreCliente;
    private String telefono;
    private String direccion;
    private String municipio;
    private String pais;
    private String comentario;
    private int numPedido;
    private boolean entregado;
    /**
     * 0 is the default and means unpaid for estaPagado. Any other value counts as paid.
     */
    private int fPago = 0;
    private Date date;
    private Double totalPedido;

    public ResumenPedidos() {
    }

    public ResumenPedidos(int numPedido,String nombreCliente, String telefono, String direccion, String municipio,String pais, String comentario, boolean entregado, Date date, Double totalPedido, int fPago) {
        this.numPedido = numPedido;
        this.nombreCliente = nombreCliente;
        this.telefono = telefono;
        this.direccion = direccion;
        this.municipio = municipio;
        this.entregado = entregado;
        this.pais = pais;
        this.comentario = comentario;
        this.date = date;
        this.totalPedido = totalPedido;
        this.fPago = fPago;
    }

    public String getNombreCliente() {
        return nombreCliente;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getMunicipio() {
        return municipio;
    }

    public int getNumPedido() {
        return numPedido;
    }

    public Date getDate() {
        return date;
    }

    public boolean isEntregado() {
        return entregado;
    }

    public boolean estaPagado(){
        return fPago != 0;
    }

    public int getfPago() {
        return fPago;
    }

    /**
     * Uses the code passed in, not this object's fPago, and asks the given BaseDatos for its
     * description.
     */
    public String getFPagoDescripcion(int pago, BaseDatos db){
        return db.devuelveDescripcionFormaPago(pago);
    }

    public void setEntregado(boolean entregado) {
        this.entregado = entregado;
    }


    /**
     * Sorts by date in ascending order. When either date is null, the two entries compare as equal
     * (0).
     */
    @Override
    public int compareTo(@NonNull ResumenPedidos o) {
        if (this.getDate() != null && o.getDate() != null)
            return this.getDate().compareTo(o.getDate());
        else
            return 0;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    /**
     * Writes a row only if none has this NUM_PEDIDO yet. An order that is already stored keeps its
     * old values, including ENTREGADO.
     */
    public void addToDb(Context c){
        BaseDatos db = BaseDatos.getInstance(c);
        SQLiteDatabase sq = db.getWritableDatabase();


        // entregado goes in as the quoted text 'true' or 'false'. The date goes in as the quoted
        // output of Date.toString, or 'null' when date is null. A null total becomes SQL NULL.
        String sql = "INSERT OR REPLACE INTO TB_RESUMEN_PEDIDOS" +
                "(NUM_PEDIDO,NOMBRE_CLIENTE,TELEFONO,DIRECCION,MUNICIPIO,PAIS,COMENTARIO,ENTREGADO,DATE,PRECIO_TOTAL,FPAGO) " +
                "SELECT " + numPedido + ", ?, ?, ?, ?, ?" +
                ", ?, '" + entregado + "', '" + date + "', " + totalPedido + ", " + fPago +
                " WHERE NOT EXISTS(SELECT 1 FROM TB_RESUMEN_PEDIDOS WHERE NUM_PEDIDO = " + numPedido + ");";
        // The six text fields are bound in column order, and null values become the text "null".
        sq.execSQL(sql, new Object[]{String.valueOf(nombreCliente), String.valueOf(telefono),
                String.valueOf(direccion), String.valueOf(municipio), String.valueOf(pais),
                String.valueOf(comentario)});
    }

    public Double getTotalPedido() {
        return totalPedido;
    }

    public void setTotalPedido(Double totalPedido) {
        this.totalPedido = totalPedido;
    }

    public String getPais() {
        return pais;
    }
}
