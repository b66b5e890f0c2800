package bee.mobile.form.cadastro;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import bee.mobile.R;
import bee.mobile.classes.Cliente;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;

public class PedidoCadForm extends BeeFragmentVendaCad {
	private int cCodigoItem;
	private String mDsPrioridade;
	private LinearLayout pnlCreditoCliente;
	Dialog dialogTotais;
	private double mLimitePercentualDescontoPessoa, mLimitePercentualDescontoVendedor;
	private boolean isLimiteDescontoPessoa, isLimiteDescontoVendedor;
	private boolean mDescontoAutomaticoPessoa, mDescontoAutomaticoVendedor;
	private int mIdDescontoPessoa, mIdDescontoVendedor;
	boolean flRegraPerFilDesconto;
    Button btnDescTotalAtual, btnValorAtual, btnDescAtual, btnValorDescAtual;
	Button btnValorDescTotalAtual;
	Button btnAcreValor, btnAcreMais, btnAcreMenos;
	Button btnCredValor, btnCredMais, btnCredMenos;
	LinearLayout lntLayoutDescontoTotal, lntLayoutValorDescontoTotal;
	Button btnMenosDescTotal, btnMaisDescTotal, btnMenosDesc, btnMaisDesc;
	Button btnMenosValorDescTotal, btnMaisValorDescTotal, btnMenosValorDesc, btnMaisValorDesc;
	Button btnMenosValor, btnMaisValor;
	float nItemPerfilDesconto;
	String cCodigoPedido;
	int opcaoSelecionada;
	private int idEmpresa;
	Context cnt;
	Doc cTipoDoc;

	SQLiteDatabase db_r3 ;
	SQLiteDatabase db_r3Att;
	
	/**
	 * Works out the item's discount limit into nItemPerfilDesconto, then builds the totals dialog
	 * and enables or disables its discount controls depending on that limit.
	 */
	private void perfDesc() {
		Cursor rs = null;
		float nDescontoParam;
		float nPerFilDesconto;
		boolean lDescEmpresa;

		lDescEmpresa = BeeUtils.getParamEmpresaBol("FL_DESCONTODIRETO", "S",
				db_r3Att);
		nDescontoParam = -1;
		if (lDescEmpresa)
			nDescontoParam = BeeUtils.getParamEmpresaFloat(
					"PE_DESCONTO_PRODUTO", db_r3Att);
		// -1 is the sentinel for "no discount limit". The button enabling at the end of this
		// method tests for exactly this value.
		nItemPerfilDesconto = -1;
		// The client profile is the starting limit. When the profile rule is on, only clients
		// flagged for direct discount match. With no row, the limit stays -1.
		rs = BeeUtils.getCursor(
				"select perfildesconto from CLIENTES where "
						+ (flRegraPerFilDesconto ? "fl_descontodireto = 'S' and "
								: "") + " codigo= 0"
						+ Cliente.getInstance().id, db_r3Att);
		if (rs != null)
			if (!rs.isAfterLast()) {
				rs.moveToFirst();
				nItemPerfilDesconto = rs.getFloat(rs
						.getColumnIndex("PERFILDESCONTO"));
			}
		BeeUtils.closeCursor(rs);

		// desconto da tabela de preço
		if (BeeUtils.tabelaExiste(db_r3Att, "produtos_tabpreco")) {
			rs = BeeUtils
					.getCursor(
							"select * from produtos_tabpreco tbpc where tbpc.item = "
									+ cCodigoItem
									+ " and exists(select 1 from produtos_tabpreco_pes tbpcp where tbpcp.tabelapreco = tbpc.tabelapreco and tbpcp.pessoa = "
									+ Cliente.getInstance().id + ")", db_r3Att);
			// When the item has a price-table row linked to the client, its PERFILDESCONTO
			// replaces the client profile value. Only the first row is used.
			if (!rs.isAfterLast()) {
				rs.moveToFirst();
				if (!rs.isAfterLast()) {
					nPerFilDesconto = rs.getFloat((rs
							.getColumnIndex("PERFILDESCONTO")));
					nItemPerfilDesconto = nPerFilDesconto;
					rs.moveToNext();
				}
			}
			BeeUtils.closeCursor(rs);
		}

		if (flRegraPerFilDesconto) {
			// Under the profile rule, the company parameter can only raise the item limit, never
			// lower it. It is -1 when direct discount is off, so it has no effect then.
			if (nDescontoParam > nItemPerfilDesconto)
				nItemPerfilDesconto = nDescontoParam;

			if (cCodigoPedido != null && !cCodigoPedido.equalsIgnoreCase("NOVO")) {
				rs = BeeUtils
						.getCursor(
								"select avg(PERCDESC) as PERCDESC from pedidoitem where pedido= 0"
										+ cCodigoPedido
										+ " and PERCDESC > 0", db_r3);
				if (BeeUtils.getCursorValido(rs))
					nItemPerfilDesconto -= rs.getFloat(rs
							.getColumnIndex("PERCDESC"));
				BeeUtils.closeCursor(rs);
			}
		}

		if (flRegraPerFilDesconto && (BeeTnc.isComprePronto() || BeeTnc.isAgroMoura())) {
			loadPerfilDescontoPrioridade();
			String query = "select id_perfildesconto, perfildesconto, fl_descontodireto from CLIENTES where codigo=0" + Cliente.getInstance().id;
			rs = db_r3Att.rawQuery(query, null);
			if (!rs.isAfterLast()) {
				rs.moveToFirst();
				mIdDescontoPessoa = rs.getInt(rs.getColumnIndex("ID_PERFILDESCONTO"));
				mLimitePercentualDescontoPessoa = rs.getFloat(rs.getColumnIndex("PERFILDESCONTO"));
				// The -1 check is made before clamping, so a stored -1 means "no limit" and is
				// then clamped to 0. Any other negative value counts as a limit and also becomes
				// 0.
				isLimiteDescontoPessoa = mLimitePercentualDescontoPessoa != -1;
				mDescontoAutomaticoPessoa = "S".equals(rs.getString(rs.getColumnIndex("FL_DESCONTODIRETO")));
				// Range do desconto
				if (mLimitePercentualDescontoPessoa > 100) mLimitePercentualDescontoPessoa = 100;
				else if (mLimitePercentualDescontoPessoa < 0) mLimitePercentualDescontoPessoa = 0;
			}
			rs.close();

			mIdDescontoVendedor = BeeUtils.getParamEmpresaInt("ID_PERFILDESCONTO", db_r3Att);
			mLimitePercentualDescontoVendedor = BeeUtils.getParamEmpresaFloat("PE_DESCONTO_PRODUTO", db_r3Att);
			// Any value above -1 counts as a defined limit, including 0. The value is then clamped
			// to the range 0 to 100, for example 150 becomes 100.
			isLimiteDescontoVendedor = mLimitePercentualDescontoVendedor > -1;
			mDescontoAutomaticoVendedor = BeeUtils.getParamEmpresaBol("FL_DESCONTODIRETO", "S", db_r3Att);
			// Range do desconto
			if (mLimitePercentualDescontoVendedor > 100) mLimitePercentualDescontoVendedor = 100;
			else if (mLimitePercentualDescontoVendedor < 0) mLimitePercentualDescontoVendedor = 0;

			// The priority rule replaces every value computed above. If no listed source has a
			// limit, the result stays -1 and the discount buttons are disabled.
			nItemPerfilDesconto = -1;
			// a primeira origem da prioridade que tiver limite definido fornece o desconto
			for (int i = 0; i < 4; i++) {
				// mDsPrioridade is read as four consecutive three-character codes, so it must be
				// at least 12 characters long or substring throws. Codes other than VND and CLI
				// are skipped without effect.
				switch (mDsPrioridade.substring(i * 3, (i * 3) + 3)) {
					case "VND":
						if (isLimiteDescontoVendedor) {
							nItemPerfilDesconto = (float) mLimitePercentualDescontoVendedor;
							// Setting i to 4 ends the for loop, because break here only leaves the
							// switch. The first source in priority order that has a limit wins,
							// even if a later one is larger.
							i = 4;
						}
						break;
					case "CLI":
						if (isLimiteDescontoPessoa) {
							nItemPerfilDesconto = (float) mLimitePercentualDescontoPessoa;
							i = 4;
						}
						break;
				}
			}
		}

		if (dialogTotais != null) dialogTotais = null;

		// A new dialog is built on every call. The buttons and layouts below are looked up again,
		// so these fields always refer to the current dialog.
		dialogTotais = new Dialog(cnt);
		dialogTotais.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogTotais.setContentView(R.layout.activity_pedidocadform_dialog);

		lntLayoutDescontoTotal = (LinearLayout) dialogTotais.findViewById(R.id.LayoutDescontoTotal);
		lntLayoutValorDescontoTotal = (LinearLayout) dialogTotais.findViewById(R.id.LayoutValorDescontoTotal);

		// Without the profile rule, the total-discount rows are hidden.
		if (!flRegraPerFilDesconto) {
			lntLayoutDescontoTotal.setVisibility(View.GONE);
			lntLayoutValorDescontoTotal.setVisibility(View.GONE);
		}

		btnMenosDescTotal = (Button) dialogTotais.findViewById(R.id.btnMenosDescTotal);
		btnDescTotalAtual = (Button) dialogTotais.findViewById(R.id.btnDescAtualTotal);
		btnMaisDescTotal = (Button) dialogTotais.findViewById(R.id.btnMaisDescTotal);
		btnMenosDesc = (Button) dialogTotais.findViewById(R.id.btnMenosDesc);
		btnDescAtual = (Button) dialogTotais.findViewById(R.id.btnDescAtual);
		btnMaisDesc = (Button) dialogTotais.findViewById(R.id.btnMaisDesc);
		btnAcreMenos = (Button) dialogTotais.findViewById(R.id.btnMenosValorAcre);
		btnAcreValor = (Button) dialogTotais.findViewById(R.id.btnValorAtualAcre);
		btnAcreMais = (Button) dialogTotais.findViewById(R.id.btnMaisValorAcre);
		pnlCreditoCliente = (LinearLayout) dialogTotais.findViewById(R.id.LayoutAlteraValorCred);
		btnCredMenos = (Button) dialogTotais.findViewById(R.id.btnMenosValorCred);
		btnCredValor = (Button) dialogTotais.findViewById(R.id.btnValorAtualCred);
		btnCredMais = (Button) dialogTotais.findViewById(R.id.btnMaisValorCred);
		btnMenosValorDescTotal = (Button) dialogTotais.findViewById(R.id.btnMenosValorDescTotal);
		btnValorDescTotalAtual = (Button) dialogTotais.findViewById(R.id.btnValorDescAtualTotal);
		btnMaisValorDescTotal = (Button) dialogTotais.findViewById(R.id.btnMaisValorDescTotal);
		btnMenosValorDesc = (Button) dialogTotais.findViewById(R.id.btnMenosValorDesc);
		btnValorDescAtual = (Button) dialogTotais.findViewById(R.id.btnValorDescAtual);
		btnMaisValorDesc = (Button) dialogTotais.findViewById(R.id.btnMaisValorDesc);
		btnMenosValor = (Button) dialogTotais.findViewById(R.id.btnMenosValor);
		btnValorAtual = (Button) dialogTotais.findViewById(R.id.btnValorAtual);
		btnMaisValor = (Button) dialogTotais.findViewById(R.id.btnMaisValor);

		if (nItemPerfilDesconto == -1)
			btnValorDescAtual.setEnabled(false);
		else
			btnValorDescAtual.setEnabled(true);
		if (nItemPerfilDesconto == -1)
			btnMenosValorDesc.setEnabled(false);
		else
			btnMenosValorDesc.setEnabled(true);

		if (nItemPerfilDesconto == -1)
			btnDescAtual.setEnabled(false);
		else
			btnDescAtual.setEnabled(true);
		if (nItemPerfilDesconto == -1)
			btnMenosDesc.setEnabled(false);
		else
			btnMenosDesc.setEnabled(true);

		if (nItemPerfilDesconto == -1)
			btnMaisValorDesc.setEnabled(false);
		else
			btnMaisValorDesc.setEnabled(true);
		if (nItemPerfilDesconto == -1)
			btnMaisDesc.setEnabled(false);
		else
			btnMaisDesc.setEnabled(true);

	}

	/**
	 * Fills cTipoDoc with the EMPRESA_DOC row for the current company whose description equals
	 * cTipoDoc.descricao. The document type filter depends on opcaoSelecionada: 2 means CSG stock,
	 * 4 means TRC, 3 means DTR, and any other value excludes TRC and DTR.
	 */
	public void carregaTipoDoc() {
		String sql;
		Cursor rsTipoDoc = null;
		try {
			// The minimum billing column is selected only when the table has it. Otherwise
			// valorMinimo falls back to 0 below.
			if (BeeUtils.campoExiste(db_r3Att, "EMPRESA_DOC", "VL_MINIMO_FATURAMENTO")) {
				sql = "select ID_DOC, FL_DOC ,FL_DOC_TIPO ,FL_BLOQUEAR ,FL_BLOQUEAR_AVISTA ,DS_DESCRICAO "
						+ ",FL_TIPO_ESTOQUE,ID_LOCAL_ESTOQUE ,FL_PERMITE_BOLETO ,FL_CONTROLA_SALDO_ESTOQUE, ID_FORMA_PGTO, DS_FORMA_PAGTO, DS_FORMA_PGTO_DIAS"
						+ ",VL_MINIMO_FATURAMENTO"
						+ " from EMPRESA_DOC";
			} else {
				sql = "select ID_DOC, FL_DOC ,FL_DOC_TIPO ,FL_BLOQUEAR ,FL_BLOQUEAR_AVISTA ,DS_DESCRICAO "
						+ ",FL_TIPO_ESTOQUE,ID_LOCAL_ESTOQUE ,FL_PERMITE_BOLETO ,FL_CONTROLA_SALDO_ESTOQUE, ID_FORMA_PGTO, DS_FORMA_PAGTO, DS_FORMA_PGTO_DIAS"
						+ " from EMPRESA_DOC";
			}
			if (opcaoSelecionada == 2) {
				rsTipoDoc = db_r3Att.rawQuery(sql
						+ " where FL_TIPO_ESTOQUE = 'CSG'"
						+ " and ID_EMPRESA = " + idEmpresa, null);
			} else {
				rsTipoDoc = db_r3Att.rawQuery(sql
						+ " where FL_TIPO_ESTOQUE <> 'CSG'"
						+ " and ID_EMPRESA = " + idEmpresa + " "
						+ (opcaoSelecionada == 4 ? "AND FL_DOC = 'TRC' "
						: (opcaoSelecionada == 3 ? "AND FL_DOC = 'DTR' "
						: "AND FL_DOC <> 'TRC' AND FL_DOC <> 'DTR' ")), null);
			}
			rsTipoDoc.moveToFirst();
			while (!rsTipoDoc.isAfterLast()) {
				// Rows are matched by description text. If no row matches, cTipoDoc keeps its
				// previous values, but the especie, condicao and status setters still run.
				if (!cTipoDoc.descricao.equals(rsTipoDoc.getString(rsTipoDoc.getColumnIndex("DS_DESCRICAO")))) {
					rsTipoDoc.moveToNext();
					continue;
				}
				cTipoDoc.descricao = rsTipoDoc.getString(rsTipoDoc.getColumnIndex("DS_DESCRICAO"));

				cTipoDoc.idDoc = rsTipoDoc.getInt(rsTipoDoc.getColumnIndex("ID_DOC"));
				cTipoDoc.doc = rsTipoDoc.getString(rsTipoDoc.getColumnIndex("FL_DOC"));
				cTipoDoc.docTipo = rsTipoDoc.getString(rsTipoDoc.getColumnIndex("FL_DOC_TIPO"));
				cTipoDoc.ctrlSaldo = rsTipoDoc.getString(rsTipoDoc.getColumnIndex("FL_CONTROLA_SALDO_ESTOQUE"));
				cTipoDoc.tipoEstoque = rsTipoDoc.getString(rsTipoDoc.getColumnIndex("FL_TIPO_ESTOQUE"));
				cTipoDoc.codEstoque = rsTipoDoc.getInt(rsTipoDoc.getColumnIndex("ID_LOCAL_ESTOQUE"));
				cTipoDoc.permiteBoleto = "S".equals(rsTipoDoc.getString(rsTipoDoc.getColumnIndex("FL_PERMITE_BOLETO")));
				cTipoDoc.bloquearAVista = "S".equals(rsTipoDoc.getString(rsTipoDoc.getColumnIndex("FL_BLOQUEAR_AVISTA")));
				cTipoDoc.codFormaPagto = rsTipoDoc.getInt(rsTipoDoc.getColumnIndex("ID_FORMA_PGTO"));
				cTipoDoc.especie = rsTipoDoc.getString(rsTipoDoc.getColumnIndex("DS_FORMA_PAGTO"));
				cTipoDoc.condicao = rsTipoDoc.getString(rsTipoDoc.getColumnIndex("DS_FORMA_PGTO_DIAS"));
				// getColumnIndex returns -1 when the column was not selected, which happens with
				// the older schema.
				cTipoDoc.valorMinimo = rsTipoDoc.getColumnIndex("VL_MINIMO_FATURAMENTO") == -1
						? 0F : rsTipoDoc.getFloat(rsTipoDoc.getColumnIndex("VL_MINIMO_FATURAMENTO"));
				break;
			}
			rsTipoDoc.close();
			this.setEspecie();
			this.setCondicao();
			this.setStatusPersonalizado();
		} catch (Exception ex) {
			BeeMsg.showMessage(
					getActivity(),
					"Documentos não encontrado",
					"Problema ao carregar documentos. Servidor mobile desconfigurado!");
			ex.printStackTrace();
		}
	}

	public void ShowProdutos() {
		ShowProdutos("");
	}

}
