/*
 * Shows the lines of one ticket in a RecyclerView, one detalle_pedido_final row per LineaTicket
 * with its article description, unit count and line total. The list passed to the constructor is
 * stored by reference. Its current contents are read on every bind and count, so changes show
 * after the owner notifies the adapter.
 */
package com.example.entregas.Controlador;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.entregas.Modelos.LineaTicket;
import com.example.entregas.R;

import java.util.List;

public class DetallePedidoAdapter extends RecyclerView.Adapter<DetallePedidoAdapter.PersonViewHolder> {
    List<LineaTicket> lineaTickets;

    public DetallePedidoAdapter(List<LineaTicket> lineaTickets) {
        this.lineaTickets = lineaTickets;
    }

    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detalle_pedido_final, parent, false);
        return new PersonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonViewHolder holder, int position) {
        LineaTicket lineaTicket = lineaTickets.get(position);
        holder.articulo.setText(lineaTicket.getDescripcionArticulo());
        // Appending "" turns the number into a String, so setText shows it as text instead of
        // treating an int as a resource id.
        holder.unidades.setText(lineaTicket.getUnidades() + "");
        // Two decimals, then any dot becomes a comma: 7.5 gives "7.50" under a dot locale, shown
        // as "7,50 €".
        holder.total.setText(String.format("%.2f",lineaTicket.getPrecioTotal()).replace(".",",") + " €");
    }

    @Override
    public int getItemCount() {
        return lineaTickets.size();
    }

    /**
     * Holds the three TextViews found once per inflated row, so recycled rows skip findViewById.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        TextView articulo;
        TextView unidades;
        TextView total;

        PersonViewHolder(View itemView) {
            super(itemView);
            articulo = itemView.findViewById(R.id.tvArticulo);
            unidades = itemView.findViewById(R.id.tvUnidades);
            total = itemView.findViewById(R.id.tvTotal);
        }
    }

}
