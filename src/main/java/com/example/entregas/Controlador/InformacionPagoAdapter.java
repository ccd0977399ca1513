/*
 * Lists payment records in a RecyclerView, one detalleinformacionpago row per GuardaDB entry,
 * showing its order number and payment type. The caller's list is kept by reference and read
 * directly for binding and for the item count.
 */
package com.example.entregas.Controlador;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.entregas.Modelos.GuardaDB;
import com.example.entregas.R;

import java.util.List;

public class InformacionPagoAdapter extends RecyclerView.Adapter<InformacionPagoAdapter.PersonViewHolder> {

    private List<GuardaDB> informacionPago;

    public InformacionPagoAdapter(List<GuardaDB> informacionPago) {
        this.informacionPago = informacionPago;
    }

    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.detalleinformacionpago, viewGroup, false);

        return new PersonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonViewHolder holder, int position) {
        GuardaDB guardaDB = informacionPago.get(position);

        // The empty-string prefix turns the order number into text, so setText does not treat an
        // int as a string resource id.
        holder.tvNumPedidoAdapter.setText("" + guardaDB.getNumPedido());
        holder.tvTipoPagoAdapter.setText(guardaDB.getTipopago());
    }

    @Override
    public int getItemCount() {
        return informacionPago.size();
    }

    /**
     * Caches both TextViews once per inflated row so that rebinding a recycled row does no view
     * lookups.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumPedidoAdapter;
        TextView tvTipoPagoAdapter;

        PersonViewHolder(View itemView) {
            super(itemView);
            tvNumPedidoAdapter = itemView.findViewById(R.id.tvNumPedidoAdapter);
            tvTipoPagoAdapter = itemView.findViewById(R.id.tvTipoPagoAdapter);
        }
    }
}
