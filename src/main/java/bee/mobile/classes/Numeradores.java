/*
 * Serializable record of one numerator reading of a service order, built by getNumeradores and
 * written by salvaNumerador in Compromissos.
 */
package bee.mobile.classes;

import java.io.Serializable;

public class Numeradores implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public int ID_ORDEMSERVICO, ID_CODIGO, ID_NUMERADOR, NR_NUMERADOR, NR_ANTERIOR, ID_ORDEMSERVICONUMERADOR;
	public String DS_NUMERADORES;
	
	/**
	 * Parameter order differs from field order, with ID_CODIGO first and NR_NUMERADOR last, so
	 * callers must pass arguments positionally as declared here.
	 */
	public Numeradores(int ID_CODIGO,int ID_ORDEMSERVICO,int ID_ORDEMSERVICONUMERADOR,int ID_NUMERADOR, int NR_ANTERIOR,String DS_NUMERADORES, int NR_NUMERADOR){
		
		this.ID_CODIGO = ID_CODIGO;
		this.ID_ORDEMSERVICO = ID_ORDEMSERVICO;
		this.ID_NUMERADOR = ID_NUMERADOR;
		this.NR_NUMERADOR = NR_NUMERADOR;
		this.NR_ANTERIOR = NR_ANTERIOR;
		this.ID_ORDEMSERVICONUMERADOR = ID_ORDEMSERVICONUMERADOR;
		this.DS_NUMERADORES = DS_NUMERADORES;
		
	}

}
