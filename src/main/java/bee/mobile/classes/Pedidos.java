/*
 * Serializable order summary whose fields are all set by the constructor except flVisualiza, which
 * starts false.
 */
package bee.mobile.classes;

import java.io.Serializable;

public class Pedidos implements Serializable {

	private static final long serialVersionUID = 1L;
	public int idPedido, idOpcao, idEmpresa, idCliente, idPedidoExterno;
	public float vlValor;
	public String nmCliente, flImpresso, flEnviar, data, flTipoDoc;
	/**
	 * Not a constructor argument; being public, it can be changed after creation.
	 */
	public boolean flVisualiza = false;
	
	/**
	 * Arguments come in a different order from the field declarations, with the customer name
	 * first and the date last.
	 */
	public Pedidos(String nmCliente, int idPedido, int idPedidoExterno, int idOpcao, float vlValor, String flImpresso, int idEmpresa, String flEnviar, int idCliente, String flTipoDoc, String data){
		
		this.nmCliente = nmCliente;
		this.idPedido = idPedido;
		this.idPedidoExterno = idPedidoExterno;
		this.idOpcao = idOpcao;
		this.vlValor = vlValor;
		this.flImpresso = flImpresso;
		this.idEmpresa = idEmpresa;
		this.flEnviar = flEnviar;
		this.idCliente = idCliente;
		this.flTipoDoc = flTipoDoc;
		this.data = data;
		
	}
	
}
