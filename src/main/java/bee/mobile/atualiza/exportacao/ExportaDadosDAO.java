/*
 * Decides which local tables and rows count as pending export, and counts them.
 * getListaEstruturaRegistro builds an ordered list of EstruturaRegistro entries for a
 * TIPO_EXPORTA_SERVICO value, with SQL conditions taken from the static strings. Child tables of
 * PEDIDO, COMPROMISSO and MANCOLETA_MOBILE select rows through IN subqueries on the parent's
 * condition. The two getListaRegistroExporta overloads run count queries over the full list. One
 * gathers labels with counts for the entries flagged for the log; the other says whether a single
 * named table has pending rows.
 */
package bee.mobile.atualiza.exportacao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeTnc;

import java.util.ArrayList;
import java.util.List;

public class ExportaDadosDAO {
	/**
	 * AND binds tighter than OR, so the two OPCAOSELECIONADA tests stand alone. A PEDIDO row with
	 * ENVIAR = 'N' but OPCAOSELECIONADA = 3 still matches. Otherwise a row needs a status that is
	 * not 'F' or empty (or is null), ENVIAR = 'S', and either document type OSE or at least one
	 * pedidoitem row.
	 */
	private static String WHERE = " ((PEDIDO.fl_status <> 'F' and PEDIDO.fl_status <> '') or (PEDIDO.fl_status is null)) and PEDIDO.ENVIAR = 'S'  and (PEDIDO.fl_doc = 'OSE' or exists(select * from pedidoitem pdi where pdi.pedido = PEDIDO.pedido))  or PEDIDO.OPCAOSELECIONADA = 3 or PEDIDO.OPCAOSELECIONADA = 4 ";
	// Na exclusao nao se exige documento OSE nem itens no pedido
	private static String WHERE_DELETE = " ((PEDIDO.fl_status <> 'F' and PEDIDO.fl_status <> '') or (PEDIDO.fl_status is null)) and PEDIDO.ENVIAR = 'S'  or PEDIDO.OPCAOSELECIONADA = 3 or PEDIDO.OPCAOSELECIONADA = 4 ";

	/**
	 * Appended to a child column name. For example, "PARCELA.pedido" becomes "PARCELA.pedido in
	 * (select PEDIDO.REGISTRO from PEDIDO where ...)", using the export condition WHERE.
	 */
	private static String WHERE_SUBSELECT = " in (select PEDIDO.REGISTRO from PEDIDO where "+
											WHERE +
											")";
	private static String WHERE_MANCOLETA = "(MANCOLETA_MOBILE.DT_DATA_COLETA is not null and MANCOLETA_MOBILE.DT_DATA_COLETA <> '')";
	private static String WHERE_MANCOLETA_SUBSELECT = " in (select MANCOLETA_MOBILE.id_manifesto_coleta from MANCOLETA_MOBILE where "+
			                                          WHERE_MANCOLETA +
			                                          ")";
	private static String WHERE_ORDEMCOMPRA = "(ORDEMCOMPRA_MOBILE.DT_DATA_AUTORIZACAO is not null and ORDEMCOMPRA_MOBILE.DT_DATA_AUTORIZACAO <> '')";
	private static String WHERE_OBRAREQITEM = "(OBRAREQITEM_MOBILE.ID_OBRAORCAMENTO > 0)";
	/**
	 * FL_OPERACAO is unqualified, so each OBRA_DO table is filtered on its own column.
	 */
	private static String WHERE_DIARIOOBRA = "FL_OPERACAO is not null and FL_OPERACAO in ('I', 'U', 'D')";
	private static String WHERE_COMPROMISSO = "FL_STATUS = 'E'";
	private static String WHERE_COMPROMISSO_OS_SUBSELECT = " in (select COMPROMISSO.id_ordemservico from COMPROMISSO where "+
	                                                       WHERE_COMPROMISSO +
	                                                       ")";
	private static String WHERE_COMPROMISSO_SUBSELECT = " in (select COMPROMISSO.id_compromisso from COMPROMISSO where "+
														   WHERE_COMPROMISSO +
														   ")";
	/**
	 * Equipment is sent only when flagged for mobile and referenced by some PEDIDO row. Like the
	 * child tables, it is listed before PEDIDO, so its delete still sees those rows.
	 */
	private static String WHERE_EQUIPAMENTOS = "FL_MOBILE = 'S' and exists(select 1 from PEDIDO where PEDIDO.ID_BEM = EQUIPAMENTOS.ID_BEM)";
	private static String WHERE_ENTREGADOCUMENTO = "ENVIAR = 'S'";

	public static List<EstruturaRegistro> getListaEstruturaRegistro() {
		return getListaEstruturaRegistro(ExportaDadosDAO.TIPO_EXPORTA_SERVICO.TODOS);
	}

	public static List<EstruturaRegistro> getListaEstruturaRegistro(ExportaDadosDAO.TIPO_EXPORTA_SERVICO tipoExportaServico) {
		List<EstruturaRegistro> list = new ArrayList<>();
		// Child tables come before their parents (PEDIDO, COMPROMISSO, MANCOLETA_MOBILE).
		// ExportaDados deletes in this order, so the children's subqueries still find their parent
		// rows. Moving a parent earlier would leave its children undeleted.
		if(ExportaDadosDAO.TIPO_EXPORTA_SERVICO.TODOS.equals(tipoExportaServico)) {
			list.add(new EstruturaRegistro("CLIENTES", "Clientes", "1=1", true));
			// The MENSAGEM condition is chosen each time the list is built, from
			// BeeTnc.isAgroMoura().
			list.add(new EstruturaRegistro("MENSAGEM", "CRM(Visitas)", BeeTnc.isAgroMoura() ? "1=1" : "FL_VISITADO = 'S'", true));
			list.add(new EstruturaRegistro("EQUIPAMENTOS", "Equipamentos(Bem)", WHERE_EQUIPAMENTOS, true));
			list.add(new EstruturaRegistro("RECEBIDOS", "Recebidos", "1=1", true));
			list.add(new EstruturaRegistro("PARCELA", "Parcelas", "PARCELA.pedido" + WHERE_SUBSELECT, false));
			list.add(new EstruturaRegistro("PARTICIPANTE", "Participantes", "PARTICIPANTE.pedido" + WHERE_SUBSELECT, false));
			list.add(new EstruturaRegistro("PEDIDOITEMCONSIG", "Vendas item consignado", "PEDIDOITEMCONSIG.pedido" + WHERE_SUBSELECT, false));
			list.add(new EstruturaRegistro("PEDIDOANEXO", "Vendas anexo", "PEDIDOANEXO.id_pedido" + WHERE_SUBSELECT, false));
			list.add(new EstruturaRegistro("ESTUFADETALHES", "Estufa detalhe", "ESTUFADETALHES.pedido" + WHERE_SUBSELECT, false));
			list.add(new EstruturaRegistro("BOLETO", "Boletos", "BOLETO.id_pedido" + WHERE_SUBSELECT, true));
			list.add(new EstruturaRegistro("PEDIDOITEM", "Vendas item", "PEDIDOITEM.pedido" + WHERE_SUBSELECT, false));
			// Sends PEDIDO rows with the stricter WHERE but deletes with WHERE_DELETE. That delete
			// also removes eligible orders that lack OSE or items, even though they were not
			// exported.
			list.add(new EstruturaRegistro("PEDIDO", "Vendas", WHERE, true, WHERE_DELETE));
			list.add(new EstruturaRegistro("CARGA_FECHAMENTO_MOBILE", "Fechamento de Carga", "FL_STATUS = 'E'", true));
			list.add(new EstruturaRegistro("CARGA_FECHAMENTO_DOC", "Fechamento de Carga(docs)", "FL_MOB_FECHACARGA_GERAR_DOC = 'S'", true));
			list.add(new EstruturaRegistro("COMPROMISSO_SERIAL", "Compromisso(serial)", "COMPROMISSO_SERIAL.id_ordemservico" + WHERE_COMPROMISSO_OS_SUBSELECT, true));
			list.add(new EstruturaRegistro("COMPROMISSOANEXO", "Compromisso(anexo)", "COMPROMISSOANEXO.id_compromisso" + WHERE_COMPROMISSO_SUBSELECT, false));
			list.add(new EstruturaRegistro("NUMERADORES", "Compromisso(numeradores)", "NUMERADORES.id_ordemservico" + WHERE_COMPROMISSO_OS_SUBSELECT, true));
			list.add(new EstruturaRegistro("COMPROMISSO", "Compromissos", WHERE_COMPROMISSO, true));
			list.add(new EstruturaRegistro("ORDEMCARGA_MOBILE", "Ordem carga", "FL_CARGACONFERIDA = 'S'", true));
			list.add(new EstruturaRegistro("MANCOLETAITEM_MOBILE", "Manif. coleta(embal.)", "MANCOLETAITEM_MOBILE." + "id_manifesto_coleta" + WHERE_MANCOLETA_SUBSELECT, true));
			list.add(new EstruturaRegistro("MANCOLETA_MOBILE", "Manif. coleta", WHERE_MANCOLETA, true));
			list.add(new EstruturaRegistro("ORDEMCOMPRA_MOBILE", "Ordem compra", WHERE_ORDEMCOMPRA, true));
			list.add(new EstruturaRegistro("OBRAREQITEM_MOBILE", "Requisição item da obra", WHERE_OBRAREQITEM, true));
			list.add(new EstruturaRegistro("OBRA_DO", "Diário de obra", WHERE_DIARIOOBRA, true));
			list.add(new EstruturaRegistro("OBRA_DO_ITEM", "Diário de obra(item)", WHERE_DIARIOOBRA, true));
			list.add(new EstruturaRegistro("OBRA_DO_VEICULO", "Diário de obra(veículo)", WHERE_DIARIOOBRA, true));
			list.add(new EstruturaRegistro("OBRA_DO_FUNCIONARIO", "Diário de obra(funcionário)", WHERE_DIARIOOBRA, true));
			list.add(new EstruturaRegistro("OBRA_DO_TUBOENSAIO", "Diário de obra(tubo de ensaio)", WHERE_DIARIOOBRA, true));
			list.add(new EstruturaRegistro("OBRA_DO_TERCEIRIZADA", "Diário de obra(terceirizada)", WHERE_DIARIOOBRA, true));
			list.add(new EstruturaRegistro("OBRA_DO_FOTO", "Diário de obra(fotos)", WHERE_DIARIOOBRA, true));
			list.add(new EstruturaRegistro("CONTROLE_DE_CAIXA", "Controle de caixas", "1=1", true));
			list.add(new EstruturaRegistro("DOC_OPERACAO", "Operação(documentos)", "1=1", true));
			list.add(new EstruturaRegistro("ENTREGA_CANHOTO", "Entregas (canhoto)", "1=1", true));
			list.add(new EstruturaRegistro("ENTREGADOCUMENTO", "Entregas (documento)", WHERE_ENTREGADOCUMENTO, true));
			list.add(new EstruturaRegistro("ENTREGADOCUMENTO_ANEXO", "Entregas (anexos)", WHERE_ENTREGADOCUMENTO, true));
		} else if(ExportaDadosDAO.TIPO_EXPORTA_SERVICO.PRODUTOS_IMG.equals(tipoExportaServico)) {
			list.add(new EstruturaRegistro("PRODUTOS_IMG", "Fotos de Produtos sincronizados", "1=1", true));
		}

		return list;
	}
	
	public static List<RegistroExporta> getListaRegistroExporta(Context context) {
		List<RegistroExporta> list = new ArrayList<>();
		SQLiteDatabase db3 = BeeDB.getDB3();

		for (EstruturaRegistro estruturaRegistro : getListaEstruturaRegistro()) {
			// Tables whose exibirLog is false, such as PARCELA and PEDIDOITEM, are neither counted
			// nor listed. Tables with a count of zero are omitted.
			if(estruturaRegistro.isExibirLog()) {
				String sql = "select count(1) as count from "+estruturaRegistro.getTabela()+" where "+estruturaRegistro.getWhere();
				Cursor cursor = db3.rawQuery(sql, null);
				// A count(1) query always returns exactly one row, so getInt(0) reads the count
				// directly.
				cursor.moveToFirst();
				int count = cursor.getInt(0);
				if(count > 0) {
					list.add(new RegistroExporta(estruturaRegistro.getLabel(), count));
				}
				cursor.close();
			}
		}

		return list;
	}

	public static boolean getListaRegistroExporta(Context context, String tabela) {
		SQLiteDatabase db3 = BeeDB.getDB3();

		for (EstruturaRegistro estruturaRegistro : getListaEstruturaRegistro()) {
			// Checks only the first entry with this table name. An unknown table returns false,
			// and the cursor is closed before the result is returned.
			if(estruturaRegistro.getTabela().equals(tabela)) {
				String sql = "select count(1) as count from " + estruturaRegistro.getTabela() + " where " + estruturaRegistro.getWhere();
				Cursor cursor = db3.rawQuery(sql, null);
				cursor.moveToFirst();
				int count = cursor.getInt(0);
				cursor.close();
				if (count > 0) {
					return true;
				}
				break;
			}
		}

		return false;
	}

	public enum TIPO_EXPORTA_SERVICO {
		TODOS, PRODUTOS_IMG
	}
	
}
