package bee.mobile.classes;

import java.io.Serializable;

/**
 * Serializable pair holding one appointment status's description and numeric id, both set by the
 * constructor.
 */
public class StatusCompromisso implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String dsStatus;
	public int idStatus;
	
	public StatusCompromisso(String dsStatus,int idStatus){
		
		this.dsStatus = dsStatus;
		this.idStatus = idStatus;
		
	}

}
