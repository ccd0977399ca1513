/*
 * Lets RecyclerView rows be reordered by dragging up or down, with swiping turned off.
 * ItemTouchHelper calls this callback, and each move is forwarded to the adapter through
 * ItemTouchHelperContract. The adapter is also told when a row is picked up and when it is
 * dropped, so it can restyle the row. Only PedidosAdapter.MyViewHolder rows receive the select and
 * clear calls.
 */
package com.example.entregas.Controlador;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemMoveCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperContract mAdapter;


    public ItemMoveCallback(ItemTouchHelperContract mAdapter) {
        this.mAdapter = mAdapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Vertical drags only; a swipe flag of 0 disables swiping for every row.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true reports the move as applied, so ItemTouchHelper keeps tracking the
        // dragged row at its new position.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    // ha seleccionado un objeto
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // This also fires with ACTION_STATE_IDLE when a drag ends, and viewHolder may then be
        // null. Restyling on drop is left to clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof PedidosAdapter.MyViewHolder) {
                PedidosAdapter.MyViewHolder myViewHolder = (PedidosAdapter.MyViewHolder) viewHolder;
                mAdapter.onRowSelected(myViewHolder);
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    // cuando deja de seleccionarlo
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof PedidosAdapter.MyViewHolder) {
            PedidosAdapter.MyViewHolder myViewHolder = (PedidosAdapter.MyViewHolder) viewHolder;
            mAdapter.onRowClear(myViewHolder);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press on any row starts a drag, in addition to PedidosAdapter's handle icon,
        // which requests one on touch-down.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    // contrato con los metodos que debe implementar el adaptador
    public interface ItemTouchHelperContract{
        void onRowMoved(int fromPosition, int toPosition);
        void onRowSelected(PedidosAdapter.MyViewHolder myViewHolder);
        void onRowClear(PedidosAdapter.MyViewHolder myViewHolder);
        /**
         * PedidosAdapter's own RecyclerView onBindViewHolder override fulfils this entry.
         */
        void onBindViewHolder(PedidosAdapter.MyViewHolder myViewHolder, int position);
    }

}
