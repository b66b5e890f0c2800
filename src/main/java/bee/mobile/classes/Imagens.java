/*
 * Plain public-field record for one item, with no constructor or logic.
 */
package bee.mobile.classes;

public class Imagens {
	
	public int idItem;
	public String dsItem,
				  dsMarca,
				  estoque, 
				  preco1, 
				  preco2, 
				  referencia;
	
	public boolean bolImg,
				   bolGrade;

}
