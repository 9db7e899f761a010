/*
 * Adapts search results to list rows. ArrayAdapter inflates each row from the given layout
 * resource, and getView then replaces the row's text with that result's direccion.
 */
package Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import Models.ResultadoBusqueda;

import java.util.List;

/**
 * Shows each search result's address in a row of resultado_layout.
 */
public class ResultadosAdapter extends ArrayAdapter<ResultadoBusqueda> {

    public ResultadosAdapter(Context context, int resource, List<ResultadoBusqueda> resultados) {
        super(context, resource, resultados);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be a TextView, as the cast assumes. A reused convertView keeps
        // its view but gets new text.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).direccion);
        return row;
    }
}
