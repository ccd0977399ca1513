package com.example.entregas.Controlador;

import android.support.v7.widget.RecyclerView;

// pide que empiece el arrastre de un elemento de la lista
public interface StartDragListener {
    /**
     * Called with the row's holder when its drag handle is pressed.
     */
    void requestDrag(RecyclerView.ViewHolder viewHolder);
}
