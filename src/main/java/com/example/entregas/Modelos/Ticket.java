/*
 * Models a delivery ticket: purchase date, client, delivery person, address, comment, delivered
 * flag, total, terminal and payment code. addToDb writes it to TB_TICKET keyed by id. The class is
 * Serializable and can be built complete or built empty and filled through setters. addToDb stores
 * whatever values it holds when called.
 */
package com.example.entregas.Modelos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.entregas.BaseDatos.BaseDatos;

import java.io.Serializable;
import java.util.Date;

public class Ticket implements Serializable{

    private int id;
    private Date fecha_hora_compra;
    private int cliente_id;
    private int id_repartidor;
    private int repartidor_id;
    private int direccion_id;
    private boolean entregado;
    private String comentario;
    private Double totalPedido;
    private int id_fPago;
    private int idTerminal;

    public Ticket() {
    }

    /**
     * The argument order differs from the field order. id_repartidor, idTerminal and id_fPago come
     * last, after totalPedido, so callers must pass them in that order.
     */
    public Ticket(int id, Date fecha_hora_compra, int cliente_id, int repartidor_id, int direccion_id, boolean entregado, String comentario, Double totalPedido ,int id_repartidor, int idTerminal, int id_fPago) {
        this.id = id;
        this.fecha_hora_compra = fecha_hora_compra;
        this.cliente_id = cliente_id;
        this.repartidor_id = repartidor_id;
        this.direccion_id = direccion_id;
        this.entregado = entregado;
        this.comentario = comentario;
        this.totalPedido = totalPedido;
        this.id_repartidor = id_repartidor;
        this.idTerminal = idTerminal;
        this.id_fPago = id_fPago;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getFecha_hora_compra() {
        return fecha_hora_compra;
    }

    public void setFecha_hora_compra(Date fecha_hora_compra) {
        this.fecha_hora_compra = fecha_hora_compra;
    }

    public int getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(int cliente_id) {
        this.cliente_id = cliente_id;
    }

    public int getRepartidor_id() {
        return repartidor_id;
    }

    public void setRepartidor_id(int repartidor_id) {
        this.repartidor_id = repartidor_id;
    }

    public boolean isEntregado() {
        return entregado;
    }

    public void setEntregado(boolean entregado) {
        this.entregado = entregado;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    /**
     * Inserts only when TB_TICKET has no row with this id. If one exists the call changes nothing,
     * so calling this again does not store a later setEntregado.
     */
    public void addToDb(Context c){
        BaseDatos db = BaseDatos.getInstance(c);
        SQLiteDatabase sq = db.getWritableDatabase();


        // The date is stored as the quoted Date.toString text, entregado as 'true' or 'false', and
        // a null totalPedido as SQL NULL. REPARTIDOR_ID takes its value from repartidor_id.
        String sql = "INSERT OR REPLACE INTO TB_TICKET" +
                "(ID,DATE,CLIENTE_ID,REPARTIDOR_ID,DIRECCION_ID,COMENTARIO,ENTREGADO,TOTAL_PEDIDO,TERMINAL_ID,FPAGO) " +
                "SELECT " + id + ", '" + fecha_hora_compra + "', " + cliente_id + ", " +
                repartidor_id + ", " + direccion_id + ", " + "?, " + "'" + entregado + "', " + totalPedido + ", " + idTerminal + ", " + id_fPago + " " +
                "WHERE NOT EXISTS(SELECT 1 FROM TB_TICKET WHERE ID = " + id + ");";
        // Only the comment is bound as a parameter, and a null comment is saved as the text
        // "null".
        sq.execSQL(sql, new Object[]{String.valueOf(comentario)});
    }

    public Double getTotalPedido() {
        return totalPedido;
    }

    public void setTotalPedido(Double totalPedido) {
        this.totalPedido = totalPedido;
    }
}
