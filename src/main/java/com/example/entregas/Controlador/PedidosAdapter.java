/*
 * Fills the main order list: each ResumenPedidos becomes a detallecliente row with the client,
 * address, town, date, time and total, plus the payment method name when paid. Colours, icons and
 * the delivery button's tag depend on the order's delivered flag and on the current text of the
 * tvTitulo header. Rows can be reordered: touching the handle icon asks StartDragListener to start
 * a drag. ItemMoveCallback then calls onRowMoved, onRowSelected and onRowClear here. A paid order
 * looks up its payment method name in BaseDatos on every bind.
 */
package com.example.entregas.Controlador;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.entregas.BaseDatos.BaseDatos;
import com.example.entregas.Modelos.FormaPago;
import com.example.entregas.Modelos.ResumenPedidos;
import com.example.entregas.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PedidosAdapter extends RecyclerView.Adapter<PedidosAdapter.MyViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {

    /**
     * The caller's list, held by reference. onRowMoved reorders it in place, so the owner sees the
     * new order too.
     */
    private List<ResumenPedidos> pedidosList;
    private StartDragListener mStartDragListener;
    private Context context;
    private TextView tvTitulo;
    /**
     * Used only to look up payment method names.
     */
    BaseDatos bd;

    // to move a row to a new position
    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Adjacent swaps shift each item in between by one place. From 1 to 3 on [A,B,C,D],
        // swapping 1↔2 then 2↔3 gives [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(pedidosList, i, i + 1);
            }
        } else {
            // The mirrored case: from 3 to 1 on [A,B,C,D], swapping 3↔2 then 2↔1 gives [A,D,B,C].
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(pedidosList, i, i - 1);
            }
        }

        // Reported after the list is reordered, so the RecyclerView animates one move instead of
        // rebinding every row.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(MyViewHolder myViewHolder) {
        // Grey marks the row being dragged, and onRowClear sets it back to white on drop.
        myViewHolder.itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onRowClear(MyViewHolder myViewHolder) {
        myViewHolder.itemView.setBackgroundColor(Color.WHITE);
    }

    /**
     * Finds every view of a row once when the row is inflated. The private buttons are still
     * reachable from the outer adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nombreCliente, direccion, municipio, fecha, hora, totalPedido, pagado;
        public ImageView iv, lineaDivisoria;
        private Button btnEntregado, btnLlamarCliente, btnIrADireccion, btnIrADetalle;
        private LinearLayout linear;

        public MyViewHolder(View view) {
            super(view);
            nombreCliente = view.findViewById(R.id.tvNombreCompletoCliente);
            direccion = view.findViewById(R.id.tvDireccion);
            municipio = view.findViewById(R.id.tvMunicipio);
            fecha = view.findViewById(R.id.tvFecha);
            hora = view.findViewById(R.id.tvHora);
            iv = view.findViewById(R.id.imageUpDown);
            btnEntregado = view.findViewById(R.id.btnEntregado);
            totalPedido = view.findViewById(R.id.tvTotalPedido);
            btnLlamarCliente = view.findViewById(R.id.btnLlamarCliente);
            btnIrADireccion = view.findViewById(R.id.btnIrADireccion);
            btnIrADetalle = view.findViewById(R.id.btnIrADetalle);
            linear = view.findViewById(R.id.linearLayout);
            lineaDivisoria = view.findViewById(R.id.lineaDivisoria);
            pagado = view.findViewById(R.id.tvPagado);

        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.detallecliente, viewGroup, false);

        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        ResumenPedidos resumenPedidos = pedidosList.get(position);

        holder.nombreCliente.setText(resumenPedidos.getNombreCliente());
        holder.direccion.setText(resumenPedidos.getDireccion());
        holder.municipio.setText(resumenPedidos.getMunicipio());
        // Date and time are both computed from the same order Date by the helpers below. Their
        // labels come from string resources.
        holder.fecha.setText(context.getResources().getString(R.string.fecha) + ": " + getFechaPedido(position));
        holder.hora.setText(context.getResources().getString(R.string.hora) + ": " + getHoraPedido(position));
        // Two decimals with the dot made a comma: 23.4 becomes ": 23,40 €".
        holder.totalPedido.setText(": " + String.format("%.2f",resumenPedidos.getTotalPedido()).replace(".",",") + " €");


        // Delivered orders, or any order while the header reads the "entregados" string, get green
        // icons. An undelivered order shown under that header is styled this way too.
        if (resumenPedidos.isEntregado() || tvTitulo.getText().equals(context.getResources().getString(R.string.entregados))) {

            // Holders are recycled, so each case resets the label and the divider. Skipping one
            // would leave a previous row's state visible.
            if (resumenPedidos.estaPagado()) {
                holder.pagado.setTextColor(Color.parseColor("#2bba68"));
                holder.pagado.setVisibility(View.VISIBLE);
                holder.pagado.setText("Nota pagada: " + getNombreFormaPago(resumenPedidos.getfPago()));
                // Height is set in pixels directly on the existing layout params.
                holder.lineaDivisoria.getLayoutParams().height = 1;
                holder.lineaDivisoria.setBackgroundColor(Color.parseColor("#BDBDBD"));

            } else {
                // GONE also frees the label's space, unlike INVISIBLE in the undelivered case.
                holder.pagado.setVisibility(View.GONE);
                holder.lineaDivisoria.getLayoutParams().height = 1;
                holder.lineaDivisoria.setBackgroundColor(Color.parseColor("#BDBDBD"));
            }

            // The tag records, as a localized string, which move the button offers: here, back to
            // not delivered.
            holder.btnEntregado.setTag(context.getResources().getString(R.string.mover_a_no_entregado));
            holder.btnEntregado.setBackground(context.getDrawable(R.drawable.ic_assignment_late_green_24dp));
            holder.btnLlamarCliente.setBackground(context.getDrawable(R.drawable.ic_phone_forwarded_green_24dp));
            holder.btnIrADireccion.setBackground(context.getDrawable(R.drawable.ic_place_green_24dp));
            holder.btnIrADetalle.setBackground(context.getDrawable(R.drawable.ic_remove_red_eye_green_24dp));
            holder.iv.setBackground(context.getDrawable(R.drawable.ic_view_module_green_24dp));

        } else if (!resumenPedidos.isEntregado() || tvTitulo.getText().equals(context.getResources().getString(R.string.noentregados))) {

            if (resumenPedidos.estaPagado()) {
                holder.pagado.setVisibility(View.VISIBLE);
                holder.pagado.setTextColor(Color.parseColor("#2bba68"));
                holder.pagado.setText("Nota pagada: " + getNombreFormaPago(resumenPedidos.getfPago()));
                holder.lineaDivisoria.getLayoutParams().height = 3;
                holder.lineaDivisoria.setBackgroundColor(Color.parseColor("#2bba68"));
            } else {
                holder.pagado.setVisibility(View.INVISIBLE);
                holder.lineaDivisoria.getLayoutParams().height = 1;
                holder.lineaDivisoria.setBackgroundColor(Color.parseColor("#BDBDBD"));
            }

            // The tag here offers the move to delivered.
            holder.btnEntregado.setTag(context.getResources().getString(R.string.mover_a_entregado));
            holder.btnEntregado.setBackground(context.getDrawable(R.drawable.ic_assignment_turned_in_black_24dp));
            holder.btnLlamarCliente.setBackground(context.getDrawable(R.drawable.ic_phone_forwarded_black_24dp));
            holder.btnIrADireccion.setBackground(context.getDrawable(R.drawable.ic_place_black_24dp));
            holder.btnIrADetalle.setBackground(context.getDrawable(R.drawable.ic_visibility_black_24dp));
            holder.iv.setBackground(context.getDrawable(R.drawable.ic_view_module_black_24dp));

        } else if (tvTitulo.getText().equals(context.getResources().getString(R.string.todos))) {
            if (resumenPedidos.isEntregado()) {
                holder.btnEntregado.setTag(context.getResources().getString(R.string.mover_a_no_entregado));
                holder.btnEntregado.setBackground(context.getDrawable(R.drawable.ic_assignment_late_green_24dp));
                holder.btnLlamarCliente.setBackground(context.getDrawable(R.drawable.ic_phone_forwarded_green_24dp));
                holder.btnIrADireccion.setBackground(context.getDrawable(R.drawable.ic_place_green_24dp));
                holder.btnIrADetalle.setBackground(context.getDrawable(R.drawable.ic_remove_red_eye_green_24dp));
                holder.iv.setBackground(context.getDrawable(R.drawable.ic_view_module_green_24dp));
            } else if (resumenPedidos.estaPagado()) {
                holder.btnEntregado.setTag(context.getResources().getString(R.string.mover_a_entregado));
                holder.btnEntregado.setBackground(context.getDrawable(R.drawable.ic_assignment_turned_in_black_24dp));
                holder.btnLlamarCliente.setBackground(context.getDrawable(R.drawable.ic_phone_forwarded_black_24dp));
                holder.btnIrADireccion.setBackground(context.getDrawable(R.drawable.ic_place_black_24dp));
                holder.btnIrADetalle.setBackground(context.getDrawable(R.drawable.ic_visibility_black_24dp));
                holder.iv.setBackground(context.getDrawable(R.drawable.ic_view_module_black_24dp));
                holder.pagado.setTextColor(Color.parseColor("#2bba68"));
                holder.pagado.setText("Nota pagada: " + getNombreFormaPago(resumenPedidos.getfPago()));
                holder.lineaDivisoria.getLayoutParams().height = 3;
                holder.lineaDivisoria.setBackgroundColor(Color.parseColor("#2bba68"));
            } else {
                holder.btnEntregado.setTag(context.getResources().getString(R.string.mover_a_entregado));
                holder.btnEntregado.setBackground(context.getDrawable(R.drawable.ic_assignment_turned_in_black_24dp));
                holder.btnLlamarCliente.setBackground(context.getDrawable(R.drawable.ic_phone_forwarded_black_24dp));
                holder.btnIrADireccion.setBackground(context.getDrawable(R.drawable.ic_place_black_24dp));
                holder.btnIrADetalle.setBackground(context.getDrawable(R.drawable.ic_visibility_black_24dp));
                holder.iv.setBackground(context.getDrawable(R.drawable.ic_view_module_black_24dp));
                holder.pagado.setVisibility(View.INVISIBLE);
                holder.lineaDivisoria.getLayoutParams().height = 1;
                holder.lineaDivisoria.setBackgroundColor(Color.parseColor("#BDBDBD"));
            }
        }

        // Set on every bind, replacing the listener of a recycled holder so that it captures the
        // holder now shown.
        holder.iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The drag starts on the first touch-down of the handle, with no long press
                    // needed.
                    mStartDragListener.requestDrag(holder);
                }

                // Returning false leaves the event unconsumed, so the icon's other touch handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return pedidosList.size();
    }

    /**
     * tvTitulo must already hold a header text, because every bind compares against it. ctx
     * supplies the strings and drawables.
     */
    public PedidosAdapter(List<ResumenPedidos> pedidosList, Context ctx, StartDragListener mStartDragListener, TextView tvTitulo, BaseDatos bd) {
        this.mStartDragListener = mStartDragListener;
        this.pedidosList = pedidosList;
        this.context = ctx;
        this.tvTitulo = tvTitulo;
        this.bd = bd;
    }

    /**
     * Formats the order Date with a pattern that has two spaces between the date and time parts,
     * then keeps the part before them.
     */
    private String getFechaPedido(int position){
        Date fecha = pedidosList.get(position).getDate();

        SimpleDateFormat formatterConvertida = new SimpleDateFormat("dd-MM-yyyy  HH: MM: ss", Locale.getDefault());
        String dConvertida = formatterConvertida.format(fecha);

        // Splitting on two spaces leaves the single spaces inside the time part intact, so index 0
        // is the dd-MM-yyyy text.
        return dConvertida.split("  ")[0];
    }

    private String getHoraPedido(int position){
        Date fecha = pedidosList.get(position).getDate();

        // Same pattern as the date helper, but minutes use mm; index 1 gives "HH: mm: ss", so
        // 9:05:07 shows as "09: 05: 07".
        SimpleDateFormat formatterConvertida = new SimpleDateFormat("dd-MM-yyyy  HH: mm: ss", Locale.getDefault());
        String dConvertida = formatterConvertida.format(fecha);

        return dConvertida.split("  ")[1];
    }

    /**
     * Scans the list returned by bd.getFormasPago() on each call and returns the description whose
     * id matches. It returns null when no id matches.
     */
    private String getNombreFormaPago(int formaPagoId){
        for (FormaPago fP: bd.getFormasPago()) {
            if (fP.getId() == formaPagoId)
                return fP.getDescripcion();
        }
        return null;
    }


}
