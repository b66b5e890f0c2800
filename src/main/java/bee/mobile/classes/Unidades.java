/*
 * A plain serializable record: the only constructor fills all nine public fields (two strings, six
 * floats, one int) in parameter order, and no method reads or changes them afterwards.
 */
package bee.mobile.classes;

import java.io.Serializable;

public class Unidades implements Serializable {
	/**
	 * Fixed so that serialized copies stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	public String sgUnidade;
	public String dsUnidade;
	public float vlVenda;
	public float vlPerfDesc;
	public float peDescFixo;
	public float vlDescFixo;
	public float qtUnidade;
	public float vlFrete;
	public int idTabelaPreco;

	public Unidades(String sgUnidade, String dsUnidade, float vlVenda, float vlPerfDesc, float peDescFixo,
					float vlDescFixo, float qtUnidade, float vlFrete, int idTabelaPreco) {
		this.sgUnidade = sgUnidade;
		this.dsUnidade = dsUnidade;
		this.vlVenda = vlVenda;
		this.vlPerfDesc = vlPerfDesc;
		this.peDescFixo = peDescFixo;
		this.vlDescFixo = vlDescFixo;
		this.qtUnidade = qtUnidade;
		this.vlFrete = vlFrete;
		this.idTabelaPreco = idTabelaPreco;
	}
}
