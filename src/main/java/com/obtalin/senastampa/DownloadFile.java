/*
 * Holds one downloadable entry: its display name, its remote link, and the runtime state that the
 * download queue and the list share. DownloadQueue sets status. DownloadQueueManager records the
 * service Intent and uses the cell's Context to start the service. The list position lets the
 * result receiver find the visible row to update.
 */
package com.obtalin.senastampa;

import android.content.Intent;
import android.view.View;

public class DownloadFile {

  private String nome_file = "";
  private String link_file = "";
  /**
   * Row view whose Context starts and stops the download service; it must be set before the file
   * is queued, since the queue thread and clean dereference it without a null check.
   */
  private View cell = null;
  /**
   * Set by the queue thread when the service starts and passed to stopService by clean, so it
   * stays null until the download begins.
   */
  private Intent intent = null;

  private int status = -1; // -1 idle, 0 in attesa, 1 in download

  // visual attr

  private int progress = 0;
   private boolean progressVisible = false;
  private String stato = "";
  private boolean statoVisible = false;
  private String percentuale = "";
  private boolean percentualeVisible = false;

  private RowCellViewHolder CellHolder;
  private int totale = 0;
/**
 * Index in the list; the receiver subtracts the first visible position from it to locate the row's
 * child view.
 */
private int position = 0;

public int getPosition() {
	return position;
}

public void setPosition(int position) {
	this.position = position;
}

public int getTotale() {
	return totale;
}

public void setTotale(int totale) {
	this.totale = totale;
}

public String getNome_file() {
	return nome_file;
}

public void setNome_file(String nome_file) {
	this.nome_file = nome_file;
}

public String getLink_file() {
	return link_file;
}

public void setLink_file(String link_file) {
	this.link_file = link_file;
}

public View getCell() {
	return cell;
}

public void setCell(View cell) {
	this.cell = cell;
}

public Intent getIntent() {
	return intent;
}

public void setIntent(Intent intent) {
	this.intent = intent;
}

public int getStatus() {
	return status;
}

public void setStatus(int status) {
	this.status = status;
}

public RowCellViewHolder getCellHolder() {
	return CellHolder;
}

public void setCellHolder(RowCellViewHolder cellHolder) {
	CellHolder = cellHolder;
}

public int getProgress() {
	return progress;
}

public void setProgress(int progress) {
	this.progress = progress;
}

public boolean isProgressVisible() {
	return progressVisible;
}

public void setProgressVisible(boolean progressVisible) {
	this.progressVisible = progressVisible;
}

public String getStato() {
	return stato;
}

public void setStato(String stato) {
	this.stato = stato;
}

public boolean isStatoVisible() {
	return statoVisible;
}

public void setStatoVisible(boolean statoVisible) {
	this.statoVisible = statoVisible;
}

public String getPercentuale() {
	return percentuale;
}

public void setPercentuale(String percentuale) {
	this.percentuale = percentuale;
}

public boolean isPercentualeVisible() {
	return percentualeVisible;
}

public void setPercentualeVisible(boolean percentualeVisible) {
	this.percentualeVisible = percentualeVisible;
}

  
}
