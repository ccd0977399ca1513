package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the shop's point-of-sale server, which can't be had here. It speaks what the app
 * asks on its ports and serves the riders, clients, payment methods and open orders of a JSON data
 * file, read afresh for each request.
 * UDP 10258: answers a device's broadcast on its UDP port 10259 with {"respuesta": "OK"}, after a
 * short pause so that the device's listener is up, and remembers the device.
 * TCP 10258: one request line {"orden": N, ...}, one JSON line back. 1 riders, 2 clients,
 * 3 payment methods, 4 the open orders of "repartidor", 5 records the payments in "datos" and closes
 * those tickets.
 * Each line typed on standard input tells every remembered device, on its TCP port 10260, that
 * there are new orders.
 */
public class ServidorTPV {

    static final int PUERTO = 10258, PUERTO_RESPUESTA = 10259, PUERTO_AVISOS = 10260;

    private final Path datos;
    private final Set<InetAddress> dispositivos = ConcurrentHashMap.newKeySet();
    private final Set<String> cerrados = ConcurrentHashMap.newKeySet();
    public final List<JsonObject> pagos = new CopyOnWriteArrayList<>();
    private DatagramSocket udp;
    private ServerSocket tcp;

    public ServidorTPV(Path datos) {
        this.datos = datos;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ServidorTPV servidor = new ServidorTPV(Paths.get(args[0]));
        servidor.iniciar();
        System.out.println("Servidor TPV en el puerto " + PUERTO + " (UDP y TCP) con " + args[0]
                + ". Escriba el id de un repartidor para avisar de pedidos nuevos.");
        BufferedReader teclado = new BufferedReader(new InputStreamReader(System.in));
        for (String linea; (linea = teclado.readLine()) != null; ) {
            System.out.println("Avisados: " + servidor.avisar(linea.trim()));
        }
        Thread.currentThread().join();
    }

    public void iniciar() throws IOException {
        udp = new DatagramSocket(PUERTO);
        tcp = new ServerSocket(PUERTO);
        hilo(this::escucharUdp);
        hilo(this::escucharTcp);
    }

    public void cerrar() throws IOException {
        udp.close();
        tcp.close();
    }

    /** Sends the new-orders notice for a rider to every device that announced itself. */
    public int avisar(String repartidor) {
        JsonObject aviso = new JsonObject();
        aviso.addProperty("orden", 1);
        aviso.addProperty("rep", repartidor);
        JsonArray mensaje = new JsonArray();
        mensaje.add(aviso);
        int avisados = 0;
        for (InetAddress dispositivo : dispositivos) {
            try (Socket socket = new Socket(dispositivo, PUERTO_AVISOS)) {
                new PrintWriter(socket.getOutputStream(), true).println(mensaje);
                avisados++;
            } catch (IOException e) {
                System.out.println("No se pudo avisar a " + dispositivo + ": " + e.getMessage());
            }
        }
        return avisados;
    }

    private void escucharUdp() {
        byte[] buffer = new byte[65535];
        while (!udp.isClosed()) {
            try {
                DatagramPacket paquete = new DatagramPacket(buffer, buffer.length);
                udp.receive(paquete);
                String texto = new String(paquete.getData(), 0, paquete.getLength(), StandardCharsets.UTF_8);
                JsonObject anuncio = JsonParser.parseString(texto).getAsJsonObject();
                InetAddress dispositivo = paquete.getAddress();
                dispositivos.add(dispositivo);
                System.out.println("Dispositivo " + dispositivo.getHostAddress() + ": " + anuncio);
                hilo(() -> contestarAnuncio(dispositivo));
            } catch (Exception e) {
                if (!udp.isClosed()) System.out.println("UDP: " + e.getMessage());
            }
        }
    }

    private void contestarAnuncio(InetAddress dispositivo) {
        try {
            Thread.sleep(5000);
            byte[] ok = "{\"respuesta\": \"OK\"}".getBytes(StandardCharsets.UTF_8);
            udp.send(new DatagramPacket(ok, ok.length, dispositivo, PUERTO_RESPUESTA));
        } catch (Exception e) {
            System.out.println("UDP: " + e.getMessage());
        }
    }

    private void escucharTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket cliente = tcp.accept();
                hilo(() -> atender(cliente));
            } catch (IOException e) {
                if (!tcp.isClosed()) System.out.println("TCP: " + e.getMessage());
            }
        }
    }

    private void atender(Socket cliente) {
        try (Socket socket = cliente) {
            BufferedReader entrada = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String linea = entrada.readLine();
            if (linea == null) return;
            JsonObject peticion = JsonParser.parseString(linea).getAsJsonObject();
            JsonElement respuesta = responder(peticion, JsonParser.parseString(
                    new String(Files.readAllBytes(datos), StandardCharsets.UTF_8)).getAsJsonObject());
            PrintWriter salida = new PrintWriter(socket.getOutputStream(), true);
            salida.println(respuesta);
        } catch (Exception e) {
            System.out.println("TCP: " + e);
        }
    }

    private JsonElement responder(JsonObject peticion, JsonObject tienda) {
        switch (peticion.get("orden").getAsInt()) {
            case 1:
                return tienda.get("repartidores");
            case 2:
                return tienda.get("clientes");
            case 3:
                return tienda.get("formasPago");
            case 4:
                JsonArray abiertos = new JsonArray();
                for (JsonElement pedido : tienda.getAsJsonArray("pedidos")) {
                    JsonObject p = pedido.getAsJsonObject();
                    if (p.get("COD_REPARTIDOR").getAsInt() == peticion.get("repartidor").getAsInt()
                            && !cerrados.contains(p.get("IT").getAsString() + "/" + p.get("ID_TERMINAL").getAsString())) {
                        abiertos.add(p);
                    }
                }
                return abiertos;
            case 5:
                List<String> cobrados = new ArrayList<>();
                for (JsonElement pago : peticion.getAsJsonArray("datos")) {
                    JsonObject p = pago.getAsJsonObject();
                    pagos.add(p);
                    cerrados.add(p.get("ticket").getAsString() + "/" + p.get("terminal").getAsString());
                    cobrados.add("ticket " + p.get("ticket") + " terminal " + p.get("terminal") + " forma de pago " + p.get("fpago"));
                }
                System.out.println("Pagos recibidos: " + cobrados);
                JsonObject ok = new JsonObject();
                ok.addProperty("respuesta", "OK");
                return ok;
            default:
                JsonObject error = new JsonObject();
                error.addProperty("respuesta", "ERROR");
                return error;
        }
    }

    private static void hilo(Runnable tarea) {
        Thread hilo = new Thread(tarea);
        hilo.setDaemon(true);
        hilo.start();
    }
}
