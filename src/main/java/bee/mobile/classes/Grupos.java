/*
 * Serializable holder for one group description, set by the constructor.
 */
package bee.mobile.classes;

import java.io.Serializable;

public class Grupos implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String dsGrupo;
	
	public Grupos(String dsGrupo){
		
		this.dsGrupo = dsGrupo;
		
	}

}
