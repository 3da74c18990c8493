/*
 * Binds each DownloadFile to a row inflated from the given layout, showing its file name and
 * setting the status label, percentage and progress bar from its status code. Binding also writes
 * the row view and list position back into the DownloadFile, so code outside the adapter can reach
 * that row later.
 */
package com.obtalin.senastampa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the PDFs to download. Each file keeps its row view and position, which the download
 * queue and DownloadFragment's receiver read.
 */
public class DownloadCellAdapter extends ArrayAdapter<DownloadFile> {

    /**
     * Layout resource inflated only when no recycled view is passed in.
     */
    private int layoutId;

    public DownloadCellAdapter(Context context, int layoutId, List<DownloadFile> modelList) {
        super(context, layoutId, modelList);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layoutId, parent, false);
        }

        DownloadFile dataModel = getItem(position);
        // A recycled view is stored on the file being bound now, so a file bound earlier may still
        // hold the same view object.
        dataModel.setCell(v);
        dataModel.setPosition(position);

        ((TextView) v.findViewById(R.id.titolo)).setText(dataModel.getNome_file());
        TextView stato = (TextView) v.findViewById(R.id.stato);
        TextView percentuale = (TextView) v.findViewById(R.id.percentuale);
        ProgressBar pb = (ProgressBar) v.findViewById(R.id.progress);
        // A recycled row may come from another file, so its state follows this file's status.
        percentuale.setText("");
        // Status -1 hides the percentage and bar, 0 shows an indeterminate bar as waiting, and any
        // other value shows both as downloading.
        if (dataModel.getStatus() == -1) {
            stato.setText("Pronto...");
            percentuale.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
        } else {
            if (dataModel.getStatus() == 0) {
                stato.setText("In Attesa...");
                pb.setIndeterminate(true);
            } else {
                stato.setText("Download in corso...");
            }
            percentuale.setVisibility(View.VISIBLE);
            pb.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
