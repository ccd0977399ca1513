/*
 * Shows Repartidor entries by name in a RecyclerView, one detallerepartidores row each. The list
 * given to the constructor is kept by reference, so its size and contents at bind time decide
 * which names appear.
 */
package com.example.entregas.Controlador;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.entregas.Modelos.Repartidor;
import com.example.entregas.R;

import java.util.List;

public class RepartidoresAdapter extends RecyclerView.Adapter<RepartidoresAdapter.PersonViewHolder> {

    List<Repartidor> repartidores;

    public RepartidoresAdapter(List<Repartidor> repartidores) {
        this.repartidores = repartidores;
    }

    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // parent supplies layout params, and attachToRoot is false because the RecyclerView
        // attaches the row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detallerepartidores, parent, false);
        return new PersonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonViewHolder holder, int position) {
        Repartidor repartidor = repartidores.get(position);
        // Only the name is bound; each Repartidor shows as a single line of text.
        holder.personName.setText(repartidor.getNombre());
    }

    @Override
    public int getItemCount() {
        return repartidores.size();
    }

    /**
     * Caches the name TextView once per inflated row, so rebinding a recycled row needs no lookup.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        TextView personName;


        PersonViewHolder(View itemView) {
            super(itemView);
            personName = itemView.findViewById(R.id.tvNombreRepartidor);

        }
    }

}
