/*
 * Names the SQLite tables and columns used by the app's database code, with one nested class per
 * table. Each class holds TABLE_NAME plus one constant per column, and the string values are the
 * actual identifiers. Changing a value changes the name that any SQL built from these constants
 * refers to. Each class implements BaseColumns, so it also inherits the _ID and _COUNT constants
 * next to its own ID column.
 */
package com.example.entregas.BaseDatos;

import android.provider.BaseColumns;

public class GuardaDBContract {
    public GuardaDBContract() {}

    /**
     * Per-order summary row: order number, client name and phone, address, town and country, date,
     * delivered flag, total, comment and payment method, all in one table.
     */
    public static abstract class resumenPedidosEntry implements BaseColumns {
        public static final String TABLE_NAME = "TB_RESUMEN_PEDIDOS";

        public static final String NUM_PEDIDO = "NUM_PEDIDO";
        public static final String NOMBRECLIENTE = "NOMBRE_CLIENTE";
        public static final String DIRECCION = "DIRECCION";
        public static final String MUNICIPIO = "MUNICIPIO";
        public static final String PAIS = "PAIS";
        public static final String DATE = "DATE";
        public static final String ENTREGADO = "ENTREGADO";
        public static final String PRECIO_TOTAL = "PRECIO_TOTAL";
        public static final String TELEFONO = "TELEFONO";
        public static final String COMENTARIO = "COMENTARIO";
        public static final String FPAGO = "FPAGO";
    }

    /**
     * One line of a ticket: ID_TICKET names the ticket it belongs to, and the unit price, units
     * and line total are stored side by side as separate columns.
     */
    public static abstract class lineaTicketEntry implements BaseColumns {
        public static final String TABLE_NAME = "TB_LINEA_TICKET";

        public static final String ID = "ID";
        public static final String ID_TICKET = "ID_TICKET";
        public static final String DESCRIPCION_ART = "DESCRIPCION_ART";
        public static final String PRECIO_ART = "PRECIO_ART";
        public static final String UNIDADES = "UNIDADES";
        public static final String PRECIO_TOTAL = "PRECIO_TOTAL";
    }

    /**
     * A ticket refers to its terminal, client, address and delivery person through the *_ID
     * columns. It also stores its own delivered flag, total, payment method and comment.
     */
    public static abstract class ticketEntry implements BaseColumns {
        public static final String TABLE_NAME = "TB_TICKET";

        public static final String ID = "ID";
        public static final String DATE = "DATE";
        public static final String TERMINAL_ID = "TERMINAL_ID";
        public static final String CLIENTE_ID = "CLIENTE_ID";
        public static final String DIRECCION_ID = "DIRECCION_ID";
        public static final String REPARTIDOR_ID = "REPARTIDOR_ID";
        public static final String ENTREGADO = "ENTREGADO";
        public static final String TOTAL_PEDIDO = "TOTAL_PEDIDO";
        public static final String FPAGO = "FPAGO";
        public static final String COMENTARIO = "COMENTARIO";
    }

    public static abstract class direccionesEntry implements BaseColumns {
        public static final String TABLE_NAME = "TB_DIRECCIONES_CLIENTE";

        public static final String ID = "ID";
        public static final String ID_CLIENTE = "ID_CLIENTE";
        public static final String DIRECCION = "DIRECCION";
        public static final String MUNICIPIO = "MUNICIPIO";
        public static final String COD_POST = "COD_POST";
        public static final String PAIS = "PAIS";
    }

    public static abstract class clientesEntry implements BaseColumns {
        public static final String TABLE_NAME = "TB_CLIENTES";

        public static final String ID = "ID";
        public static final String NOMBRE = "NOMBRE";
        public static final String TELEFONO = "TELEFONO";
    }

    public static abstract class repartidoresEntry implements BaseColumns {
        public static final String TABLE_NAME = "TB_REPARTIDORES";

        public static final String ID = "ID";
        public static final String NOMBRE = "NOMBRE";
        public static final String PASSWORD = "PASSWORD";
    }

    public static abstract class informacionPagoEntry implements BaseColumns {
        public static final String TABLE_NAME = "TB_INFORMACION_PAGO";

        public static final String ID = "ID";
        public static final String TIPO_PAGO = "TIPO_PAGO";
        public static final String TERMINAL_ID = "TERMINAL_ID";
        public static final String REPARTIDOR_ID = "REPARTIDOR_ID";
        public static final String ENVIADO = "ENVIADO";
        /**
         * The Java name and the column name differ here: ID_PEDIDO stands for the column
         * NUM_PEDIDO, the same string as resumenPedidosEntry.NUM_PEDIDO.
         */
        public static final String ID_PEDIDO = "NUM_PEDIDO";
    }

    /**
     * Pairs of id and description for payment methods.
     */
    public static abstract class formPagoEntry implements BaseColumns {
        public static final String TABLE_NAME = "TB_FORMA_PAGO";

        public static final String ID = "ID";
        public static final String DESCRIPCION = "DESCRIPCION";
    }
}
