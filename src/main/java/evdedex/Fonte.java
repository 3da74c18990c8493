/*
 * Describes a news source: a numeric id, a code, a description, a type letter and a section flag.
 * Id and Section have setters but no getters, so they can only be read from inside evdedex.
 */
package evdedex;

public class Fonte {
	long Id;
	String Codice;
	String Descrizione;
	String Tipologia;
	boolean Section;

	public Fonte() {}

	public void setId(long id) {
		Id = id;
	}

	public String getCodice() {
		return Codice;
	}

	public void setCodice(String codice) {
		Codice = codice;
	}

	public String getDescrizione() {
		return Descrizione;
	}

	public void setDescrizione(String descrizione) {
		Descrizione = descrizione;
	}

	// "N", "T", "A" or "V"
	public String getTipologia() {
		return Tipologia;
	}

	public void setTipologia(String tipologia) {
		Tipologia = tipologia;
	}

	public void setSection(boolean section) {
		Section = section;
	}
}
