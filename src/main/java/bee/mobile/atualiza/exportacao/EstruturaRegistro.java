/*
 * Mutable description of one table to export. It holds the table name, a display label, the SQL
 * condition selecting rows to send, whether the table appears in the pending-count log, and an
 * optional separate condition for deleting rows after export.
 */
package bee.mobile.atualiza.exportacao;

public class EstruturaRegistro
{
	
	private String tabela;
	private String label;
	/**
	 * A raw SQL fragment appended after " WHERE " in queries and passed as the delete clause. It
	 * is not parameterized.
	 */
	private String where;
	private boolean exibirLog;
	/**
	 * When this is null or empty, ExportaDados deletes with the where condition instead.
	 */
	private String whereDelete;

	public EstruturaRegistro()
	{
		super();
	}

	/**
	 * Leaves whereDelete null, so deletion reuses the export condition.
	 */
	public EstruturaRegistro(String tabela, String label, String where, boolean exibirLog)
	{
		super();
		this.tabela = tabela;
		this.label = label;
		this.where = where;
		this.exibirLog = exibirLog;
	}

	public EstruturaRegistro(String tabela, String label, String where, boolean exibirLog, String whereDelete)
	{
		super();
		this.tabela = tabela;
		this.label = label;
		this.where = where;
		this.exibirLog = exibirLog;
		this.whereDelete = whereDelete;
	}

	public String getTabela()
	{
		return tabela;
	}

	public void setTabela(String tabela)
	{
		this.tabela = tabela;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getWhere()
	{
		return where;
	}

	public void setWhere(String where)
	{
		this.where = where;
	}

	public boolean isExibirLog()
	{
		return exibirLog;
	}

	public void setExibirLog(boolean exibirLog)
	{
		this.exibirLog = exibirLog;
	}

	public String getWhereDelete() {
		return whereDelete;
	}

	public void setWhereDelete(String whereDelete) {
		this.whereDelete = whereDelete;
	}
}
