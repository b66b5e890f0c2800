package bee.mobile.classes;

/**
 * Boxed Float fields stay null when unset, so callers unboxing custo, preco or the quantities must
 * check for null; the int and float discount fields default to zero instead.
 */
public class Unidade {

	/**
	 * Sigla do Produto.
	 */
	private String sigla;

	/**
	 * Descrição do Produto.
	 */
	private String descricao;

	/**
	 * Preço de Custo Da Unidade
	 */
	private Float custo;

	/**
	 * Preço de Venda Da Unidade
	 */
	private Float preco;

	/**
	 * Preço de Venda que assume o valor preco ou o que foi dado sobreposição.
	 */
	private Float precoVenda;

	/**
	 * Quantidade Referente
	 */
	private Float qtdeReferente;

	/**
	 * Preço do frete.
	 */
	private Float valorFrete;

	/**
	 * Quantidade de Venda.
	 */
	private Float qtdeVenda;

	/**
	 * Tabela de Preço Vinculada ao produto de acordo com a unidade.
	 */
	private int tabelaPreco;

	/**
	 * Perfil de Desconto Vinculado.
	 */
	private int perfilDesconto;

	/**
	 * Perfil de Desconto em porcentagem.
	 */
	private float perfilDescontoPerc;

	/**
	 * Desconto em Percentual fixo.
	 */
	private float perfilDescontoPercFixo;

	/**
	 * Desconto em Valor fixo.
	 */
	private float perfilDescontoValorFixo;

	public Unidade() {

	}

	/**
	 * precoVenda is not a parameter, so a newly built unit sells at preco until setPrecoVenda is
	 * called.
	 */
	public Unidade(String sigla, String descricao, Float custo, Float preco,
			Float qtdeReferente, Float valorFrete, Float qtdeVenda,
			int tabelaPreco, int perfilDesconto, float perfilDescontoPerc, float perfilDescontoPercFixo
			, float perfilDescontoValorFixo) {

		this.sigla = sigla;
		this.descricao = descricao;
		this.custo = custo;
		this.preco = preco;
		this.qtdeReferente = qtdeReferente;
		this.valorFrete = valorFrete;
		this.qtdeVenda = qtdeVenda;
		this.tabelaPreco = tabelaPreco;
		this.perfilDesconto = perfilDesconto;
		this.perfilDescontoPerc = perfilDescontoPerc;
		this.perfilDescontoPercFixo = perfilDescontoPercFixo;
		this.perfilDescontoValorFixo = perfilDescontoValorFixo;
	}

	public String getSigla() {
		return sigla;
	}

	public String getDescricao() {
		return descricao;
	}


	public Float getCusto(){
		return custo;
	}

	public Float getPreco() {
		return preco;
	}

	public void setPrecoVenda(Float precoVenda) {
		this.precoVenda = precoVenda;
	}

	public Float getPrecoVenda() {
		// When no override was set, this falls back to preco, so it returns null only if both are
		// null; setPrecoVenda(null) restores the fallback.
		return (precoVenda == null ? preco : precoVenda);
	}

	public Float getQtdeReferente() {
		return qtdeReferente;
	}

	public Float getValorFrete() {
		return valorFrete;
	}

	public Float getQtdeVenda() {
		return qtdeVenda;
	}

	/**
	 * qtdeVenda is the only field besides precoVenda that can change after construction.
	 */
	public void setQtdeVenda(Float qtdeVenda) {
		this.qtdeVenda = qtdeVenda;
	}

	public int getTabelaPreco() {
		return tabelaPreco;
	}

	public int getPerfilDesconto() {
		return perfilDesconto;
	}

	public float getPerfilDescontoPerc() {
		return perfilDescontoPerc;
	}

	public float getPerfilDescontoPercFixo() {
		return perfilDescontoPercFixo;
	}

	public float getPerfilDescontoValorFixo() {
		return perfilDescontoValorFixo;
	}

}
