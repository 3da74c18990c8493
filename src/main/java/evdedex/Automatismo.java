/*
 * Holds one automatism, a saved filter: its id, its description, a search string, two "or"
 * strings, a "not" string, and an email flag kept as text. fromJson builds it from one JSON object
 * of the service, and GestioneAutomatismiFragment reads the fields to fill its editor dialog. The
 * fields are package-private, so classes in evdedex can read and write them without the accessors.
 */
package evdedex;

import org.json.JSONException;
import org.json.JSONObject;

public class Automatismo {
	/**
	 * Compared with equals against ids from AutomatismiDesc answers and against the controller's
	 * current automatism.
	 */
	String Id_filtro;
	String Descrizione;
	String Stringaricerca = "";
	String Stringaor1 = "";
	String Stringaor2 = "";
	String Stringanot = "";
	// "true" / "false", as the service sends it
	String Email = "false";

	public Automatismo() {}

	// one filter of listafiltri.dat, with the column names of the service:
	// ID_Filtro and Descrizione are required, the others may be missing
	public static Automatismo fromJson(JSONObject json) throws JSONException {
		Automatismo automatismo = new Automatismo();
		// getString throws JSONException for a missing key, which aborts the whole build, while
		// the optString calls below substitute their defaults.
		automatismo.setId_filtro(json.getString("ID_Filtro"));
		automatismo.setDescrizione(json.getString("Descrizione"));
		automatismo.setStringaricerca(json.optString("Stringa_Ricerca", ""));
		automatismo.setStringaor1(json.optString("Stringa_Or_1", ""));
		automatismo.setStringaor2(json.optString("Stringa_Or_2", ""));
		automatismo.setStringanot(json.optString("Stringa_Not", ""));
		automatismo.setEmail(json.optString("Email", "false"));
		return automatismo;
	}

	public String getId_filtro() {
		return Id_filtro;
	}

	public void setId_filtro(String id_filtro) {
		Id_filtro = id_filtro;
	}

	public String getDescrizione() {
		return Descrizione;
	}

	public void setDescrizione(String descrizione) {
		Descrizione = descrizione;
	}

	public String getStringaricerca() {
		return Stringaricerca;
	}

	public void setStringaricerca(String stringaricerca) {
		Stringaricerca = stringaricerca;
	}

	public String getStringaor1() {
		return Stringaor1;
	}

	public void setStringaor1(String stringaor1) {
		Stringaor1 = stringaor1;
	}

	public String getStringaor2() {
		return Stringaor2;
	}

	public void setStringaor2(String stringaor2) {
		Stringaor2 = stringaor2;
	}

	public String getStringanot() {
		return Stringanot;
	}

	public void setStringanot(String stringanot) {
		Stringanot = stringanot;
	}

	/**
	 * The editor passes this value through Boolean.parseBoolean, so any text other than "true", in
	 * any letter case, shows as unchecked.
	 */
	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}
}
