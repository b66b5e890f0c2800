/*
 * Holds the text of one order line for the printed reports. The constructor takes all eight
 * values, and the getters return them unchanged; there are no setters.
 */
package bee.mobile.form.relatorio.modelo;

import java.io.Serializable;

/**
 * One printed order line; every value comes already formatted.
 */
public class Item implements Serializable {

	/**
	 * Nothing here parses or checks the values, so a null passed in comes back out of its getter.
	 */
	private String codigo, descricao, obs, unidade, quantidade, precoUnitario, valorDesconto, valorTotal;

	/**
	 * Argument order matters: every parameter is a String, so swapping two, such as quantidade and
	 * precoUnitario, still compiles and prints in the wrong column.
	 */
	public Item(String codigo, String descricao, String obs, String unidade, String quantidade,
				String precoUnitario, String valorDesconto, String valorTotal) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.obs = obs;
		this.unidade = unidade;
		this.quantidade = quantidade;
		this.precoUnitario = precoUnitario;
		this.valorDesconto = valorDesconto;
		this.valorTotal = valorTotal;
	}

	public String getCodigo() { return codigo; }
	public String getDescricao() { return descricao; }
	public String getObs() { return obs; }
	public String getUnidade() { return unidade; }
	public String getQuantidade() { return quantidade; }
	public String getPrecoUnitario() { return precoUnitario; }
	public String getValorDesconto() { return valorDesconto; }
	public String getValorTotal() { return valorTotal; }
}
