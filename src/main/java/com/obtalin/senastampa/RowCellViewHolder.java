/*
 * Holds the views of one list row, its title, status text, percentage text and progress bar, so
 * that they are found once and then reached through getters and setters.
 */
package com.obtalin.senastampa;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RowCellViewHolder {
    /**
     * The fields are protected, so classes in this package and subclasses can also set them
     * directly.
     */
    protected TextView titolo;
    protected ProgressBar progress;
    protected TextView stato;
    protected TextView percentuale;
    private Context context;
    public TextView getTitolo() {
        return titolo;
    }

    public void setTitolo(TextView titolo) {
        this.titolo = titolo;
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public void setProgress(ProgressBar progress) {
        this.progress = progress;
    }

    public TextView getStato() {
        return stato;
    }

    public void setStato(TextView stato) {
        this.stato = stato;
    }

    public TextView getPercentuale() {
        return percentuale;
    }

    public void setPercentuale(TextView percentuale) {
        this.percentuale = percentuale;
    }
}
