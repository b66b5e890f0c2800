/*
 * Bean for one row of an order report: document id and type flag, person id and name, description,
 * opening date, status and value. Each field has a plain getter and setter, and no field is final,
 * so any setter overwrites the constructor's value without validation.
 */
package bee.mobile.classes;

public class RelPedidos {
	
	private int idDocumento;
	
	private int idPessoa;
	
	private String flDoc;
	
	private String dsDocumento;
	
	private String nmPessoa;
	
	private String dtAbertura;
	
	private String flStatus;
	
	/**
	 * The report value is kept as a float, as passed in or set later.
	 */
	private float vlValor;

	/**
	 * Arguments are stored exactly as given, with no checks. Dates and status flags therefore keep
	 * whatever text the caller passed, and null strings stay null.
	 */
	public RelPedidos(int idDocumento, int idPessoa, String flDoc,
			String dsDocumento, String nmPessoa, String dtAbertura,
			String flStatus, float vlValor) {
		
		this.idDocumento = idDocumento;
		this.idPessoa = idPessoa;
		this.flDoc = flDoc;
		this.dsDocumento = dsDocumento;
		this.nmPessoa = nmPessoa;
		this.dtAbertura = dtAbertura;
		this.flStatus = flStatus;
		this.vlValor = vlValor;
		
	}

	public int getIdDocumento() {
		return idDocumento;
	}

	public void setIdDocumento(int idDocumento) {
		this.idDocumento = idDocumento;
	}

	public int getIdPessoa() {
		return idPessoa;
	}

	public void setIdPessoa(int idPessoa) {
		this.idPessoa = idPessoa;
	}

	public String getFlDoc() {
		return flDoc;
	}

	public void setFlDoc(String flDoc) {
		this.flDoc = flDoc;
	}

	public String getDsDocumento() {
		return dsDocumento;
	}

	public void setDsDocumento(String dsDocumento) {
		this.dsDocumento = dsDocumento;
	}

	public String getNmPessoa() {
		return nmPessoa;
	}

	public void setNmPessoa(String nmPessoa) {
		this.nmPessoa = nmPessoa;
	}

	public String getDtAbertura() {
		return dtAbertura;
	}

	public void setDtAbertura(String dtAbertura) {
		this.dtAbertura = dtAbertura;
	}

	public String getFlStatus() {
		return flStatus;
	}

	public void setFlStatus(String flStatus) {
		this.flStatus = flStatus;
	}

	public float getVlValor() {
		return vlValor;
	}

	public void setVlValor(float vlValor) {
		this.vlValor = vlValor;
	}

}
