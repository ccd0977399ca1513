/*
 * Stores the app's delivery data in a local SQLite database and turns its rows into model objects.
 * getInstance hands out one shared helper built on the application context. onCreate builds the
 * tables, onOpen turns on foreign keys for every connection, and onUpgrade drops most tables and
 * rebuilds them. Each reader runs a query, walks the cursor into a list of Cliente, Repartidor,
 * Ticket, ResumenPedidos or similar objects, and closes the cursor; dates are stored as text and
 * come back through parseFecha. The order queries split one courier's tickets by whether
 * TB_INFORMACION_PAGO holds a row whose NUM_PEDIDO is the ticket ID, and each resulting
 * ResumenPedidos is either returned in a list or passed to addToDb with a Context.
 */
package com.example.entregas.BaseDatos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.entregas.Modelos.Cliente;
import com.example.entregas.Modelos.DireccionCliente;
import com.example.entregas.Modelos.FormaPago;
import com.example.entregas.Modelos.GuardaDB;
import com.example.entregas.Modelos.LineaTicket;
import com.example.entregas.Modelos.Repartidor;
import com.example.entregas.Modelos.ResumenPedidos;
import com.example.entregas.Modelos.Ticket;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class BaseDatos extends SQLiteOpenHelper {

    /**
     * Shared helper; it stays null until the first getInstance call.
     */
    private static BaseDatos sInstance;
    /**
     * Synchronized so two threads calling at the same moment cannot each build a helper. It keeps
     * the application context rather than the one passed in, so the shared instance does not hold
     * on to an Activity. Later calls ignore their context argument and return the first instance.
     */
    public static synchronized BaseDatos getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new BaseDatos(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops
     * tables and recreates them, so the rows in the dropped tables are lost.
     */
    private static final int DATABASE_VERSION = 4; // Hay que incrementar el número por cada cambio en la estructura de la BD
    private static final String DATABASE_NAME = "bd_datos"; // Nombre de la BD

    /**
     * Each reader reassigns its field once per row, so after a call the field holds the object
     * built from the last row, or keeps its earlier value when the table was empty.
     */
    private ResumenPedidos resumenPedidos; private Cliente cli; private Repartidor rep;
    private Ticket ticket; private LineaTicket lineaTicket;
    private FormaPago formaPago; private GuardaDB guardaDB;
    private DireccionCliente dirCliente;

    /**
     * Public, so code can also build instances besides the one getInstance keeps; every instance
     * opens the same database name and version.
     */
    public BaseDatos(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Empties eight tables and leaves TB_ARTICULOS and the schema as they are. Because onOpen
     * enables foreign keys, deleting the TB_TICKET rows also removes the TB_INFORMACION_PAGO rows
     * that point at them through ON DELETE CASCADE, before the last DELETE runs.
     */
    public void limpiarBd() {
        getWritableDatabase().execSQL("DELETE FROM TB_CLIENTES");
        getWritableDatabase().execSQL("DELETE FROM TB_DIRECCIONES_CLIENTE");
        getWritableDatabase().execSQL("DELETE FROM TB_TICKET");
        getWritableDatabase().execSQL("DELETE FROM TB_LINEA_TICKET");
        getWritableDatabase().execSQL("DELETE FROM TB_REPARTIDORES");
        getWritableDatabase().execSQL("DELETE FROM TB_FORMA_PAGO");
        getWritableDatabase().execSQL("DELETE FROM TB_RESUMEN_PEDIDOS");
        getWritableDatabase().execSQL("DELETE FROM TB_INFORMACION_PAGO");
    }

    /**
     * SQLite keeps foreign key enforcement off by default on each connection, so it is switched on
     * every time the database opens. With it on, an insert into TB_INFORMACION_PAGO fails unless
     * NUM_PEDIDO matches an existing TB_TICKET ID, and deleting a ticket removes its payment rows.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL("PRAGMA foreign_keys=ON");
    }

    /**
     * Runs when the database file is first created, and again from onUpgrade; IF NOT EXISTS keeps
     * a rerun from failing on tables that were not dropped. SQLite accepts the reference to
     * TB_TICKET before that table exists, because foreign keys are checked when rows are written.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // One payment record per order. NUM_PEDIDO is the ticket ID, and it is the column every
        // delivered or pending query joins on. ENVIADO is declared BOOLEAN, which gives NUMERIC
        // affinity, so the text true or false written by insertaEnInformacionPago stays text and
        // is read back with Boolean.parseBoolean.
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_INFORMACION_PAGO (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "NUM_PEDIDO INTEGER NOT NULL  REFERENCES TB_TICKET(ID) ON DELETE CASCADE," +
                "TIPO_PAGO TEXT NOT NULL," +
                "REPARTIDOR_ID INTEGER NOT NULL," +
                "TERMINAL_ID INTEGER NOT NULL," +
                "ENVIADO BOOLEAN NOT NULL," +
                "UNIQUE (ID))"
        );

        db.execSQL("CREATE TABLE IF NOT EXISTS TB_FORMA_PAGO (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "DESCRIPCION TEXT NOT NULL," +
                "UNIQUE (ID))"
        );
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_REPARTIDORES (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "NOMBRE TEXT NOT NULL," +
                "PASSWORD TEXT NOT NULL," +
                "UNIQUE (ID))"
        );
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_CLIENTES (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "NOMBRE TEXT NOT NULL," +
                "TELEFONO TEXT NOT NULL," +
                "UNIQUE (ID))"
        );
        // ID_CLIENTE has no foreign key; only the join in pedidosEntregados checks it against
        // TB_CLIENTES.
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_DIRECCIONES_CLIENTE (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "ID_CLIENTE INTEGER NOT NULL," +
                "DIRECCION TEXT NOT NULL," +
                "COD_POST TEXT NOT NULL," +
                "MUNICIPIO TEXT NOT NULL," +
                "PAIS TEXT NOT NULL," +
                "UNIQUE (ID))"
        );
        // ID_TICKET points at TB_TICKET.ID without a foreign key, so deleting a ticket does not
        // remove its lines; borrarLineasTicket does that.
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_LINEA_TICKET (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "ID_TICKET INTEGER NOT NULL," +
                "DESCRIPCION_ART INTEGER NOT NULL," +
                "PRECIO_ART DOUBLE NOT NULL," +
                "UNIDADES DOUBLE NOT NULL," +
                "PRECIO_TOTAL DOUBLE NOT NULL," +
                "UNIQUE (ID))"
        );
        // Flattened copy of a ticket with the client's name, phone and address fields. It has no
        // ID column; NUM_PEDIDO, the ticket ID, is its unique key. FPAGO may be NULL, and the
        // readers turn that into 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_RESUMEN_PEDIDOS (" +
                "NOMBRE_CLIENTE TEXT NOT NULL," +
                "DIRECCION TEXT NOT NULL," +
                "TELEFONO TEXT NOT NULL," +
                "MUNICIPIO TEXT NOT NULL," +
                "PAIS TEXT NOT NULL," +
                "NUM_PEDIDO INTEGER NOT NULL," +
                "DATE DATE NOT NULL," +
                "COMENTARIO TEXT NOT NULL," +
                "ENTREGADO BOOLEAN NOT NULL," +
                "PRECIO_TOTAL DOUBLE NOT NULL," +
                "FPAGO INTEGER," +
                "UNIQUE (NUM_PEDIDO))"
        );
        // ENTREGADO and DATE are read back as text: ENTREGADO through Boolean.parseBoolean, so a
        // stored 1 would read as false, and DATE through parseFecha. FPAGO is the only nullable
        // column.
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_TICKET (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "DATE DATE NOT NULL," +
                "CLIENTE_ID INTEGER NOT NULL," +
                "REPARTIDOR_ID INTEGER NOT NULL," +
                "DIRECCION_ID INTEGER NOT NULL," +
                "COMENTARIO TEXT NOT NULL," +
                "ENTREGADO BOOLEAN NOT NULL," +
                "TOTAL_PEDIDO DOUBLE NOT NULL," +
                "TERMINAL_ID INTEGER NOT NULL," +
                "FPAGO INTEGER," +
                "UNIQUE (ID))"
        );
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_ARTICULOS (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "UNIQUE (ID))"
        );
    }

    /**
     * Ignores both version numbers and rebuilds from scratch. TB_REPARTIDORES and TB_ARTICULOS are
     * not in the drop list, so they keep their rows and their old definitions, because onCreate
     * skips tables that already exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS TB_TICKET");
        db.execSQL("DROP TABLE IF EXISTS TB_RESUMEN_PEDIDOS");
        db.execSQL("DROP TABLE IF EXISTS TB_LINEA_TICKET");
        db.execSQL("DROP TABLE IF EXISTS TB_DIRECCIONES_CLIENTE");
        db.execSQL("DROP TABLE IF EXISTS TB_CLIENTES");
        db.execSQL("DROP TABLE IF EXISTS TB_FORMA_PAGO");
        db.execSQL("DROP TABLE IF EXISTS TB_INFORMACION_PAGO");
        onCreate(db);
    }

    /**
     * Runs the string as one statement on the writable database, with no bound arguments. execSQL
     * returns nothing, so this suits statements that change data, not queries.
     */
    public void ejecutaQuery(String q) {
        getWritableDatabase().execSQL(q);
    }

    /**
     * Returns true when at least one row has the given ID. The finally block closes the cursor
     * after moveToFirst has produced the return value, on the normal path and the exception path
     * alike.
     */
    public boolean existeArticulo(int idArticulo){
        String selectString = " SELECT ID FROM TB_ARTICULOS WHERE ID = " + String.format(Locale.getDefault(), "%d", idArticulo);
        Cursor cursorTabla = this.getReadableDatabase().rawQuery(selectString, null);
        try{
            return cursorTabla.moveToFirst();
        }
        finally {
            if (!cursorTabla.isClosed()) {
                cursorTabla.close();
            }
        }
    }

    /**
     * Writes the ENTREGADO text into the TB_RESUMEN_PEDIDOS rows that match NUM_PEDIDO. numPedido
     * is the argument array for a single placeholder, so it must hold exactly one value, e.g.
     * {"42"}. isEntregado must be "true" or "false" for the readers' Boolean.parseBoolean to see
     * it.
     */
    public void actualizaPedidosSegunCriterio(String[] numPedido, String isEntregado){
        ContentValues values = new ContentValues();
        values.put("ENTREGADO", isEntregado);
        getWritableDatabase().update("TB_RESUMEN_PEDIDOS", values, "NUM_PEDIDO=?", numPedido);
    }

    /**
     * Same update on TB_TICKET, where the order number is the ID column; calling both methods
     * keeps the two ENTREGADO values equal.
     */
    public void actualizaPedidosSegunCriterioEnTickets(String[] numPedido, String isEntregado){
        ContentValues values = new ContentValues();
        values.put("ENTREGADO", isEntregado);
        getWritableDatabase().update("TB_TICKET", values, "ID=?", numPedido);
    }

    /**
     * Removing the payment row moves the ticket back to the pending side, since the pending
     * queries select tickets that have no TB_INFORMACION_PAGO match.
     */
    public void borrarInformacionPago(String[] numPedido) {
        getWritableDatabase().delete("TB_INFORMACION_PAGO", "NUM_PEDIDO=?", numPedido);
    }

    public void borrarRepartidor(int id) {
        String[] idRepartidor = new String[]{String.valueOf(id)};
        getWritableDatabase().delete("TB_REPARTIDORES", "ID=?", idRepartidor);
    }

    public void borrarResumenPedido(int id) {
        String[] idResumenPedido = new String[]{String.valueOf(id)};
        getWritableDatabase().delete("TB_RESUMEN_PEDIDOS", "NUM_PEDIDO=?", idResumenPedido);
    }

    /**
     * With foreign keys on, the cascade also removes this ticket's TB_INFORMACION_PAGO rows; its
     * TB_LINEA_TICKET rows stay until borrarLineasTicket runs with the same ID.
     */
    public void borrarTicket(int id) {
        String[] idTicket = new String[]{String.valueOf(id)};
        getWritableDatabase().delete("TB_TICKET", "ID=?", idTicket);
    }

    /**
     * id is a ticket ID, not a line ID, so every line of that ticket is deleted.
     */
    public void borrarLineasTicket(int id) {
        String[] idLineasTicket = new String[]{String.valueOf(id)};
        getWritableDatabase().delete("TB_LINEA_TICKET", "ID_TICKET=?", idLineasTicket);
    }

    public void borrarTodosLosRepartidores() {
        getWritableDatabase().execSQL("delete from TB_REPARTIDORES");
    }

    public void borrarTodosLosClientes() {
        getWritableDatabase().execSQL("delete from TB_CLIENTES");
    }

    public void borrarTodasLasDirecciones() {
        getWritableDatabase().execSQL("delete from TB_DIRECCIONES_CLIENTE");
    }

    public void borrarTodosLosResumenes() {
        getWritableDatabase().execSQL("DELETE FROM TB_RESUMEN_PEDIDOS");
    }

    public void borrarTodosLosRegistrosDeInformacionPago() {
        getWritableDatabase().execSQL("DELETE FROM TB_INFORMACION_PAGO");
    }

    public void borrarTodosLasFormasPago() {
        getWritableDatabase().execSQL("DELETE FROM TB_FORMA_PAGO");
    }

    /**
     * Walks the whole table into a list. The getCount check keeps an empty table out of the
     * do/while, which would otherwise read a row that is not there, so an empty table yields an
     * empty list.
     */
    public ArrayList<FormaPago> getFormasPago() {
        ArrayList<FormaPago> array_list = new ArrayList<FormaPago>();

        Cursor cursor = getWritableDatabase().rawQuery("select * from TB_FORMA_PAGO", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("ID")));
                String descripcion = cursor.getString(cursor.getColumnIndex("DESCRIPCION"));

                formaPago = new FormaPago(id, descripcion);
                array_list.add(formaPago);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return array_list;
    }

    /**
     * Loads every payment record. ENVIADO comes back as the stored text, so "true" maps to true
     * and anything else, including "1", maps to false.
     */
    public ArrayList<GuardaDB> getInformation() {
        ArrayList<GuardaDB> array_list = new ArrayList<GuardaDB>();

        Cursor cursor = getWritableDatabase().rawQuery("select * from TB_INFORMACION_PAGO", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("ID")));
                int numPedido = Integer.parseInt(cursor.getString(cursor.getColumnIndex("NUM_PEDIDO")));
                String tipoPago = cursor.getString(cursor.getColumnIndex("TIPO_PAGO"));
                int repartidorId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("REPARTIDOR_ID")));
                int terminalId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("TERMINAL_ID")));
                boolean isEnviado = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("ENVIADO")));

                guardaDB = new GuardaDB(id, numPedido, tipoPago, repartidorId, terminalId, isEnviado);
                array_list.add(guardaDB);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return array_list;
    }

    /**
     * Returns each courier with the PASSWORD column exactly as stored.
     */
    public ArrayList<Repartidor> getRepartidores() {
        ArrayList<Repartidor> array_list = new ArrayList<Repartidor>();

        Cursor cursor = getWritableDatabase().rawQuery("select * from TB_REPARTIDORES", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("ID")));
                String nombre = cursor.getString(cursor.getColumnIndex("NOMBRE"));
                String password = cursor.getString(cursor.getColumnIndex("PASSWORD"));

                rep = new Repartidor(id, nombre, password);
                array_list.add(rep);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return array_list;
    }

    public ArrayList<Cliente> getClientes() {
        ArrayList<Cliente> array_list = new ArrayList<Cliente>();

        Cursor cursor = getWritableDatabase().rawQuery("select * from TB_CLIENTES", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("ID")));
                String nombre = cursor.getString(cursor.getColumnIndex("NOMBRE"));
                String telefono = cursor.getString(cursor.getColumnIndex("TELEFONO"));

                cli = new Cliente(id, nombre, telefono);
                array_list.add(cli);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return array_list;
    }

    /**
     * Reads the text that Date.toString() produces: English weekday and month, day, 24-hour time,
     * zone name and four-digit year. Locale.ENGLISH lets the names parse whatever the device
     * language is. Building a new formatter on each call means no SimpleDateFormat is shared
     * between threads. Text in any other shape prints the stack trace and returns null, so callers
     * get a null Date rather than an exception.
     */
    public static Date parseFecha(String fecha) {
        Date fechaDate = null;
        try {
            SimpleDateFormat formato = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.ENGLISH);
            fechaDate = formato.parse(fecha);
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }
        return fechaDate;
    }

    /**
     * Reads the summaries in table order. PRECIO_TOTAL is parsed from its text form, so a
     * non-numeric value would throw NumberFormatException.
     */
    public ArrayList<ResumenPedidos> getResumenPedidos() {
        ArrayList<ResumenPedidos> array_list = new ArrayList<ResumenPedidos>();

        Cursor cursor = getWritableDatabase().rawQuery("select * from TB_RESUMEN_PEDIDOS", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String nombreCliente = cursor.getString(cursor.getColumnIndex("NOMBRE_CLIENTE"));
                String telefono = cursor.getString(cursor.getColumnIndex("TELEFONO"));
                String direccion = cursor.getString(cursor.getColumnIndex("DIRECCION"));
                String municipio = cursor.getString(cursor.getColumnIndex("MUNICIPIO"));
                String pais = cursor.getString(cursor.getColumnIndex("PAIS"));
                Date fecha = parseFecha(cursor.getString(cursor.getColumnIndex("DATE")));
                int numPedido = cursor.getInt(cursor.getColumnIndex("NUM_PEDIDO"));
                String comentario = cursor.getString(cursor.getColumnIndex("COMENTARIO"));
                boolean entregado = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("ENTREGADO")));
                Double precioTotal = Double.parseDouble(cursor.getString(cursor.getColumnIndex("PRECIO_TOTAL")));
                // getString returns null for a NULL column, which is why FPAGO is checked before
                // Integer.parseInt; a missing payment method becomes 0.
                int fPago = cursor.getString(cursor.getColumnIndex("FPAGO")) == null ? 0 : Integer.parseInt(cursor.getString(cursor.getColumnIndex("FPAGO")));

                resumenPedidos = new ResumenPedidos(numPedido, nombreCliente, telefono, direccion, municipio, pais, comentario, entregado, fecha, precioTotal, fPago);
                array_list.add(resumenPedidos);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return array_list;
    }

    /**
     * Numeric columns are read with getInt here instead of being parsed from text; ENTREGADO, DATE
     * and TOTAL_PEDIDO still go through text parsing.
     */
    public ArrayList<Ticket> getTickets() {
        ArrayList<Ticket> array_list = new ArrayList<Ticket>();

        Cursor cursor = getWritableDatabase().rawQuery("select * from TB_TICKET", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                Date fecha = parseFecha(cursor.getString(cursor.getColumnIndex("DATE")));
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                int clienteId = cursor.getInt(cursor.getColumnIndex("CLIENTE_ID"));
                int repartidorId = cursor.getInt(cursor.getColumnIndex("REPARTIDOR_ID"));
                int direccionId = cursor.getInt(cursor.getColumnIndex("DIRECCION_ID"));
                boolean entregado = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("ENTREGADO")));
                String comentario = cursor.getString(cursor.getColumnIndex("COMENTARIO"));
                Double totalPedido = Double.parseDouble(cursor.getString(cursor.getColumnIndex("TOTAL_PEDIDO")));
                int terminalId = cursor.getInt(cursor.getColumnIndex("TERMINAL_ID"));
                int fPago = cursor.getInt(cursor.getColumnIndex("FPAGO"));

                ticket = new Ticket(id, fecha, clienteId, repartidorId, direccionId, entregado, comentario, totalPedido, repartidorId, terminalId, fPago);
                array_list.add(ticket);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return array_list;
    }

    /**
     * Returns the lines of all tickets in one flat list; nothing here groups them by ID_TICKET.
     */
    public ArrayList<LineaTicket> getLineasTickets() {
        ArrayList<LineaTicket> array_list = new ArrayList<LineaTicket>();

        Cursor cursor = getWritableDatabase().rawQuery("select * from TB_LINEA_TICKET", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                int idTicket = cursor.getInt(cursor.getColumnIndex("ID_TICKET"));
                String descripcionArt = cursor.getString(cursor.getColumnIndex("DESCRIPCION_ART"));
                Double precioArt = Double.parseDouble(cursor.getString(cursor.getColumnIndex("PRECIO_ART")));
                int unidades = cursor.getInt(cursor.getColumnIndex("UNIDADES"));
                Double precioTotal = Double.parseDouble(cursor.getString(cursor.getColumnIndex("PRECIO_TOTAL")));

                lineaTicket = new LineaTicket(id, idTicket, descripcionArt, precioArt, unidades, precioTotal);
                array_list.add(lineaTicket);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return array_list;
    }

    /**
     * Records payment for order id, using id both as the row ID and as NUM_PEDIDO, so this method
     * gives each ticket at most one record. The SELECT yields a row only when no record with that
     * ID exists, so a repeat call inserts nothing. For example, calling with id 15 and type A,
     * then with 15 and type B, leaves one row with type A. The seventh argument fills the
     * subquery's ID. With foreign keys on, id must be an existing TB_TICKET ID or the insert
     * fails.
     */
    public void insertaEnInformacionPago(int id, String tipoPago, int repartidorId, int terminalId, boolean isEnviado) {
        this.getWritableDatabase().execSQL("INSERT OR REPLACE INTO TB_INFORMACION_PAGO(ID,NUM_PEDIDO,TIPO_PAGO,REPARTIDOR_ID,TERMINAL_ID,ENVIADO) SELECT ?, ?, ?, ?, ?, ? " +
                "WHERE NOT EXISTS(SELECT 1 FROM TB_INFORMACION_PAGO WHERE ID = ?);",
                new Object[]{id, id, tipoPago, repartidorId, terminalId, String.valueOf(isEnviado), id});
    }

    /**
     * Returns the ID of the payment method whose description matches exactly. If several match,
     * the loop keeps the last one; if none match, the result stays 0.
     */
    public int devuelveIdFormaPago(String descripcion) {
        String[] projection = {"ID"};
        String[] valor = new String[] {descripcion};
        Cursor cursor = this.getWritableDatabase().query("TB_FORMA_PAGO", projection, "DESCRIPCION=?", valor, null, null, null);
        int id = 0;

        if(cursor.moveToFirst()){
            do {
                id = cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return id;
    }

    /**
     * Returns the ticket's TERMINAL_ID, or 0 when no ticket has that ID.
     */
    public int devuelveIdTerminal(int idTicket) {
        String[] projection = {"TERMINAL_ID"};
        String[] valor = new String[] {String.valueOf(idTicket)};
        Cursor cursor = this.getWritableDatabase().query("TB_TICKET", projection, "ID=?", valor, null, null, null);
        int id = 0;
        if(cursor.moveToFirst()){
            do {
                id = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return id;
    }

    /**
     * Returns the courier's name for the ID, or an empty string when the ID is absent.
     */
    public String devuelveNombreDeRepartidor(int id) {
        String[] projection = {"NOMBRE"};
        String[] valor = new String[] {String.valueOf(id)};
        Cursor cursor = this.getWritableDatabase().query("TB_REPARTIDORES", projection, "ID=?", valor, null, null, null);
        String nombre = "";
        if(cursor.moveToFirst()){
            do {
                nombre = cursor.getString(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return nombre;
    }

    /**
     * Passes each of the courier's paid tickets to ResumenPedidos.addToDb with Context c instead
     * of returning them. The inner join on TB_INFORMACION_PAGO keeps only tickets that have a
     * payment record, and a ticket appears once per matching record. The address must be both the
     * ticket's DIRECCION_ID and an address of the ticket's client through ID_CLIENTE, so a ticket
     * whose address belongs to another client is left out. ENTREGADO is taken from the ticket
     * column.
     */
    public void pedidosEntregados(int idRepartidor, Context c) {
        String[] valores_recuperar = {String.valueOf(idRepartidor)};
        Cursor cursor = getWritableDatabase().rawQuery("Select t.ID, c.NOMBRE, c.TELEFONO, dir.DIRECCION, dir.MUNICIPIO, dir.PAIS, t.COMENTARIO, t.ENTREGADO, t.DATE, t.TOTAL_PEDIDO,  t.FPAGO" +
                " from TB_TICKET t" +
                " inner join TB_CLIENTES c" +
                " on t.CLIENTE_ID = c.ID" +
                " inner join TB_DIRECCIONES_CLIENTE dir" +
                " on dir.ID_CLIENTE = c.ID" +
                " inner join TB_INFORMACION_PAGO ip" +
                " on t.ID = ip.NUM_PEDIDO" +
                " where t.REPARTIDOR_ID= ?" +
                " and dir.ID = t.DIRECCION_ID" +
                " order by DATE ASC", valores_recuperar);
        if (cursor.moveToFirst()) {
            do {
                int id = Integer.parseInt(cursor.getString(0));
                String nombreCliente = cursor.getString(1);
                String telefono = cursor.getString(2);
                String direccion = cursor.getString(3);
                String municipio = cursor.getString(4);
                String pais = cursor.getString(5);
                String comentario = cursor.getString(6);
                Boolean isEntregado = Boolean.parseBoolean(cursor.getString(7));
                Date fecha = parseFecha(cursor.getString(8));
                Double total = Double.parseDouble(cursor.getString(9));
                int fPago = cursor.getString(10) == null ? 0 : Integer.parseInt(cursor.getString(10));

                ResumenPedidos pedidos = new ResumenPedidos(id, nombreCliente, telefono, direccion, municipio, pais, comentario, isEntregado,  fecha, total, fPago);
                pedidos.addToDb(c);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Counterpart for unpaid tickets: the left join plus ip.NUM_PEDIDO is null keeps only tickets
     * with no TB_INFORMACION_PAGO row. For example, with tickets 7 and 9 and a payment row only
     * for 7, just 9 is passed on. The address is matched by DIRECCION_ID alone, without the client
     * check that pedidosEntregados adds. Each row goes to addToDb with its stored ENTREGADO value.
     */
    public void pedidosFiltrados(int idRepartidor, Context c) {
        String[] valores_recuperar = {String.valueOf(idRepartidor)};
        Cursor cursor = getWritableDatabase().rawQuery("Select t.ID, c.NOMBRE, c.TELEFONO, dir.DIRECCION, dir.MUNICIPIO, dir.PAIS, t.COMENTARIO, t.ENTREGADO, t.DATE, t.TOTAL_PEDIDO, t.FPAGO" +
                " from TB_TICKET t" +
                " inner join TB_CLIENTES c" +
                " on t.CLIENTE_ID = c.ID" +
                " inner join TB_DIRECCIONES_CLIENTE dir" +
                " on dir.ID = t.DIRECCION_ID" +
                " left join TB_INFORMACION_PAGO ip" +
                " on t.ID = ip.NUM_PEDIDO" +
                " where t.REPARTIDOR_ID= ?" +
                " and ip.NUM_PEDIDO is null" +
                " order by DATE ", valores_recuperar);

        if (cursor.moveToFirst()) {
            do {
                int id = Integer.parseInt(cursor.getString(0));
                String nombreCliente = cursor.getString(1);
                String telefono = cursor.getString(2);
                String direccion = cursor.getString(3);
                String municipio = cursor.getString(4);
                String pais = cursor.getString(5);
                String comentario = cursor.getString(6);
                Boolean isEntregado = Boolean.parseBoolean(cursor.getString(7));
                Date fecha = parseFecha(cursor.getString(8));
                Double total = Double.parseDouble(cursor.getString(9));
                int fPago = cursor.getString(10) == null ? 0 : Integer.parseInt(cursor.getString(10));

                ResumenPedidos pedidos = new ResumenPedidos(id, nombreCliente, telefono, direccion, municipio, pais, comentario, isEntregado,  fecha, total, fPago);
                pedidos.addToDb(c);
            } while (cursor.moveToNext());
        }

        cursor.close();
       }

    /**
     * Same selection of paid tickets as pedidosEntregados, but returned as a list, and the address
     * join checks only DIRECCION_ID. The final order comes from Collections.sort, so the
     * comparison that ResumenPedidos defines decides it.
     */
    public ArrayList<ResumenPedidos> arrayDePedidosEntregados(int idRepartidor) {
        String[] valores_recuperar = {String.valueOf(idRepartidor)};
        ArrayList<ResumenPedidos> pedidos = new ArrayList<ResumenPedidos>();

        Cursor cursor = getWritableDatabase().rawQuery("Select t.ID, c.NOMBRE, c.TELEFONO, dir.DIRECCION, dir.MUNICIPIO, dir.PAIS, t.COMENTARIO, t.ENTREGADO, t.DATE, t.TOTAL_PEDIDO,  t.FPAGO" +
                " from TB_TICKET t" +
                " inner join TB_CLIENTES c" +
                " on t.CLIENTE_ID = c.ID" +
                " inner join TB_DIRECCIONES_CLIENTE dir" +
                " on dir.ID = t.DIRECCION_ID" +
                " inner join TB_INFORMACION_PAGO ip" +
                " on t.ID = ip.NUM_PEDIDO" +
                " where t.REPARTIDOR_ID= ?" +
                " order by DATE ASC", valores_recuperar);
        if (cursor.moveToFirst()) {
            do {
                int id = Integer.parseInt(cursor.getString(0));
                String nombreCliente = cursor.getString(1);
                String telefono = cursor.getString(2);
                String direccion = cursor.getString(3);
                String municipio = cursor.getString(4);
                String pais = cursor.getString(5);
                String comentario = cursor.getString(6);
                Date fecha = parseFecha(cursor.getString(8));
                Double total = Double.parseDouble(cursor.getString(9));
                int fPago = cursor.getString(10) == null ? 0 : Integer.parseInt(cursor.getString(10));

                // The ENTREGADO column is not read here: every row in this query has a payment
                // record, so the object is built as delivered.
                ResumenPedidos detallePedido = new ResumenPedidos(id, nombreCliente, telefono, direccion, municipio, pais, comentario, true,  fecha, total, fPago);
                pedidos.add(detallePedido);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // DATE holds Date.toString() text, which ORDER BY sorts by weekday name, not by date.
        Collections.sort(pedidos);
        return pedidos;
    }

    /**
     * Returns the courier's unpaid tickets as a list instead of passing them to addToDb; the query
     * is the same as in pedidosFiltrados. Here delivered means having a payment record, not the
     * value in the ENTREGADO column.
     */
    public ArrayList<ResumenPedidos> arrayDePedidosNOEntregados(int idRepartidor) {

        String[] valores_recuperar = {String.valueOf(idRepartidor)};
        ArrayList<ResumenPedidos> pedidos = new ArrayList<ResumenPedidos>();

        Cursor cursor = getWritableDatabase().rawQuery("Select t.ID, c.NOMBRE, c.TELEFONO, dir.DIRECCION, dir.MUNICIPIO, dir.PAIS, t.COMENTARIO, t.ENTREGADO, t.DATE, t.TOTAL_PEDIDO,  t.FPAGO" +
                " from TB_TICKET t" +
                " inner join TB_CLIENTES c" +
                " on t.CLIENTE_ID = c.ID" +
                " inner join TB_DIRECCIONES_CLIENTE dir" +
                " on dir.ID = t.DIRECCION_ID" +
                " left join TB_INFORMACION_PAGO ip" +
                " on t.ID = ip.NUM_PEDIDO" +
                " where t.REPARTIDOR_ID= ?" +
                " and ip.NUM_PEDIDO is null" +
                " order by DATE ", valores_recuperar);

        if (cursor.moveToFirst()) {
            do {
                int id = Integer.parseInt(cursor.getString(0));
                String nombreCliente = cursor.getString(1);
                String telefono = cursor.getString(2);
                String direccion = cursor.getString(3);
                String municipio = cursor.getString(4);
                String pais = cursor.getString(5);
                String comentario = cursor.getString(6);
                Date fecha = parseFecha(cursor.getString(8));
                Double total = Double.parseDouble(cursor.getString(9));
                int fPago = cursor.getString(10) == null ? 0 : Integer.parseInt(cursor.getString(10));

                // Built as not delivered whatever the ticket's ENTREGADO column says, because
                // these tickets have no payment record.
                ResumenPedidos detallePedido = new ResumenPedidos(id, nombreCliente, telefono, direccion, municipio, pais, comentario, false,  fecha, total, fPago);
                pedidos.add(detallePedido);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // DATE holds Date.toString() text, which ORDER BY sorts by weekday name, not by date.
        Collections.sort(pedidos);

        return pedidos;

    }

    /**
     * Looks up one summary by order number in TB_RESUMEN_PEDIDOS. NUM_PEDIDO is unique, so the
     * loop runs at most once. When nothing matches, the caller gets the object from the
     * no-argument constructor rather than null.
     */
    public ResumenPedidos devuelvePedidoBuscado(int idPedido) {
        ResumenPedidos pedidos = new ResumenPedidos();

        String[] projection = {"NUM_PEDIDO", "NOMBRE_CLIENTE", "TELEFONO", "DIRECCION", "MUNICIPIO", "PAIS", "COMENTARIO", "ENTREGADO", "DATE", "PRECIO_TOTAL", "FPAGO"};
        String[] valor = new String[] {String.valueOf(idPedido)};
        Cursor cursor = this.getWritableDatabase().query("TB_RESUMEN_PEDIDOS", projection, "NUM_PEDIDO=?", valor, null, null, null);


        if (cursor.moveToFirst()) {
            do {
                int id = Integer.parseInt(cursor.getString(0));
                String nombreCliente = cursor.getString(1);
                String telefono = cursor.getString(2);
                String direccion = cursor.getString(3);
                String municipio = cursor.getString(4);
                String pais = cursor.getString(5);
                String comentario = cursor.getString(6);
                boolean entregado = Boolean.parseBoolean(cursor.getString(7));
                Date fecha = parseFecha(cursor.getString(8));
                Double precioTotal = Double.parseDouble(cursor.getString(9));
                int fPago = cursor.getString(10) == null ? 0 : Integer.parseInt(cursor.getString(10));

                pedidos = new ResumenPedidos(id, nombreCliente, telefono, direccion, municipio, pais, comentario, entregado, fecha, precioTotal, fPago);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return pedidos;
    }

    /**
     * Builds the courier's full order list from the two list queries and passes every entry to
     * addToDb with c; it returns nothing.
     */
    public void arrayTodosLosPedidos(int idRepartidor, Context c) {
        ArrayList<ResumenPedidos> pedidos = new ArrayList<ResumenPedidos>();
        ArrayList<ResumenPedidos> array_pedidos_entregados = arrayDePedidosEntregados(idRepartidor);
        // Both lists come from the same courier ID, and each is in date order.
        ArrayList<ResumenPedidos> array_pedidos_noEntregados = arrayDePedidosNOEntregados(idRepartidor);
        // Pending orders go first, then delivered ones, and addToDb receives them in that order.
        // The two lists never share a ticket, since one needs a payment row and the other needs
        // none.
        pedidos.addAll(array_pedidos_noEntregados);
        pedidos.addAll(array_pedidos_entregados);

        for (int i = 0; i < pedidos.size(); i++) {
            pedidos.get(i).addToDb(c);
        }

    }

    /**
     * Returns the description of the payment method with that ID, or an empty string when there is
     * none.
     */
    public String devuelveDescripcionFormaPago(int idPago) {
        String[] projection = {"DESCRIPCION"};
        String[] valor = new String[] {String.valueOf(idPago)};
        Cursor cursor = this.getWritableDatabase().query("TB_FORMA_PAGO", projection, "ID=?", valor, null, null, null);
        String descripcion = "";
        if(cursor.moveToFirst()){
            do {
                descripcion = cursor.getString(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return descripcion;
    }
}
