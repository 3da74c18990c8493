/*
 * Pairs a category code with its description; both fields start as null and are set only through
 * the setters or directly from within the package.
 */
package evdedex;

public class Categoria {
	String CodCategoria;
	String Descrizione_Categoria;

	public Categoria() {}

	public String getCodCategoria() {
		return CodCategoria;
	}

	public void setCodCategoria(String codCategoria) {
		CodCategoria = codCategoria;
	}

	public String getDescrizione_Categoria() {
		return Descrizione_Categoria;
	}

	public void setDescrizione_Categoria(String descrizione_Categoria) {
		Descrizione_Categoria = descrizione_Categoria;
	}
}
