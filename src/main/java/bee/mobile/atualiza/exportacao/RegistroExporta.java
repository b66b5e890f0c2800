package bee.mobile.atualiza.exportacao;

/**
 * Quantidade de registros pendentes de exportacao de uma tabela (EstruturaRegistro.label).
 */
public class RegistroExporta
{

	private String label;
	private int quantidade;

	/**
	 * Both values are fixed here; the class has only getters.
	 */
	public RegistroExporta(String label, int quantidade)
	{
		super();
		this.label = label;
		this.quantidade = quantidade;
	}

	public String getLabel()
	{
		return label;
	}

	public int getQuantidade()
	{
		return quantidade;
	}
}
