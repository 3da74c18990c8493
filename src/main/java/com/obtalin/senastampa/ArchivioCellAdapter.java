package com.obtalin.senastampa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class ArchivioCellAdapter extends ArrayAdapter<File> {

    private TextView pdfNome;
    /**
     * Same list as the one given to the superclass; getCount, getItem and the position lookup read
     * it directly.
     */
    private List<File> filesList = null;

    public ArchivioCellAdapter(Context context, int layout_id, List<File> modelList) {
        super(context, layout_id, modelList);
        this.filesList = modelList;
    }

    @Override
    public int getCount() {
        return filesList.size();
    }

    @Override
    public File getItem(int pos) {
        return filesList.get(pos);
    }

    public int getPositionFromDownloadFile(File file) {
        // Matches by File.equals, so by path; returns -1 when the file is not in the list.
        return filesList.indexOf(file);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // assign the view we are converting to a local variable
        View v = convertView;

        // first check to see if the view is null. if so, we have to inflate it.
        // to inflate it basically means to render, or show, the view.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.cell_archivio, parent, false);
        }

        File dataModel = getItem(position);
        pdfNome = v.findViewById(R.id.titolo);

        // Title is the name up to the first ".dsp", with "SELEZIONE_" removed; names with neither
        // ".dsp" nor ".pdf" show an empty title.
        String titolo = dataModel.getName().indexOf(".dsp") != -1 ? dataModel.getName().substring(0, dataModel.getName().indexOf(".dsp")).replaceAll("SELEZIONE_", "") : "";
        // ".pdf" overrides ".dsp" when both appear, e.g. "SELEZIONE_Foo.pdf" shows "Foo".
        titolo = dataModel.getName().indexOf(".pdf") != -1 ? dataModel.getName().substring(0, dataModel.getName().indexOf(".pdf")).replaceAll("SELEZIONE_", "") : titolo;

        pdfNome.setText(titolo);

        return v;
    }
}
