package evdedex;

public class IndirizzoMail {
	String Id;
	String Id_cliente;
	String Descrizione;
	String Indirizzi_mail;

	public IndirizzoMail() {}

	public void setId(String id) {
		Id = id;
	}

	public void setId_cliente(String id_cliente) {
		Id_cliente = id_cliente;
	}

	public String getDescrizione() {
		return Descrizione;
	}

	public void setDescrizione(String descrizione) {
		Descrizione = descrizione;
	}

	// comma separated addresses
	public String getIndirizzi_mail() {
		return Indirizzi_mail;
	}

	public void setIndirizzi_mail(String indirizzi_mail) {
		Indirizzi_mail = indirizzi_mail;
	}

	// the spinners show the list name, and the chosen name is matched
	// against getDescrizione()
	@Override
	public String toString() {
		return Descrizione;
	}
}
