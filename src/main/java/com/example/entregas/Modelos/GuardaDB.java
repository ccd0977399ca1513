/*
 * Keeps the payment details of one order (order number, payment type, delivery person and terminal
 * ids, and a sent flag) and stores them in TB_INFORMACION_PAGO. Values come in through the
 * constructor and can be changed with setters before addToDb writes them. compareTo sorts
 * instances by their id.
 */
package com.example.entregas.Modelos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.example.entregas.BaseDatos.BaseDatos;

public class GuardaDB implements Comparable<GuardaDB> {

    private int id;
    private int numPedido;
    private String tipopago;
    private int idRepartidor;
    private int idTerminal;
    private boolean enviado;

    public GuardaDB(int id, int numPedido, String tipopago, int idRepartidor, int idTerminal, boolean enviado) {
        this.id = id;
        this.numPedido = numPedido;
        this.tipopago = tipopago;
        this.idRepartidor = idRepartidor;
        this.idTerminal = idTerminal;
        this.enviado = enviado;
    }

    public int getNumPedido() {
        return numPedido;
    }

    public void setNumPedido(int numPedido) {
        this.numPedido = numPedido;
    }

    public String getTipopago() {
        return tipopago;
    }

    public void setTipopago(String tipopago) {
        this.tipopago = tipopago;
    }

    /**
     * Writes a row only when TB_INFORMACION_PAGO has no row with this id. Otherwise nothing
     * changes, so calling this again does not save later setter changes.
     */
    public void addToDb(Context c){
        BaseDatos db = BaseDatos.getInstance(c);
        SQLiteDatabase sq = db.getWritableDatabase();


        // The numbers are joined straight into the SQL text. enviado is written as the quoted text
        // 'true' or 'false', not as 1 or 0.
        String sql = "INSERT OR REPLACE INTO TB_INFORMACION_PAGO" +
                "(ID,NUM_PEDIDO,TIPO_PAGO,REPARTIDOR_ID,TERMINAL_ID,ENVIADO) " +
                "SELECT " + id + ", " + numPedido + ", ?, " + idRepartidor + ", " + 
                idTerminal + ", '" + enviado + "' " +
                "WHERE NOT EXISTS(SELECT 1 FROM TB_INFORMACION_PAGO WHERE ID = " + id + ");";
        // Only the payment type is bound as a parameter. A null tipopago is stored as the text
        // "null" through String.valueOf.
        sq.execSQL(sql, new Object[]{String.valueOf(tipopago)});
    }

    public int getIdTerminal() {
        return idTerminal;
    }

    public void setIdTerminal(int idTerminal) {
        this.idTerminal = idTerminal;
    }

    public int getIdRepartidor() {
        return idRepartidor;
    }

    public void setIdRepartidor(int idRepartidor) {
        this.idRepartidor = idRepartidor;
    }

    public boolean isEnviado() {
        return enviado;
    }

    public void setEnviado(boolean enviado) {
        this.enviado = enviado;
    }

    /**
     * Sorts by id in ascending order. For example, this.id 3 against g.id 5 gives -1, so sorted
     * lists put lower ids first.
     */
    @Override
    public int compareTo(@NonNull GuardaDB g) {
        if (g.id > this.id)
            return -1;
        else if (g.id == this.id)
            return 0;
        return 1;
    }
}
