/*
 * Shows a list of Servizio objects as rows that display each service's name. Entries named
 * "newagenzie", in any letter case, are left out. The filter removes them from the list passed in,
 * which is the same list getCount, getItem and getView read afterwards.
 */
package com.obtalin.senastampa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ServiziCellAdapter extends ArrayAdapter<Servizio> {
    private List<Servizio> servizioList = null;
    private TextView pdfNome;

    public ServiziCellAdapter(Context context, int textViewResourceId, List<Servizio> objects)
    {
        super(context, textViewResourceId, objects);
        // Stepping i back after a removal re-checks the element that moved into that slot. For
        // example, in [A, newagenzie, NewAgenzie, B] both middle entries are removed.
        for(int i=0; i<objects.size(); i++)
            if(objects.get(i).getNomeServizio().toLowerCase().equals("newagenzie"))
                objects.remove(i--);
        this.servizioList = objects;
    }

    @Override
    public int getCount() {
        return servizioList.size();
    }

    @Override
    public Servizio getItem(int position) {
        return servizioList.get(position);
    }

    /**
     * indexOf relies on Servizio.equals and gives -1 when the object is absent.
     */
    public int getPositionFromDownloadFile(Servizio object){
        return servizioList.indexOf(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused, and a new one is inflated only when none is given.
        if(v == null){
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.cell_archivio, parent, false);
        }

        Servizio servizio = getItem(position);
        // The field is overwritten on every call, so it holds only the row view bound last.
        pdfNome = (TextView) v.findViewById(R.id.titolo);
        pdfNome.setText(servizio.getNomeServizio());

        return v;
    }
}
