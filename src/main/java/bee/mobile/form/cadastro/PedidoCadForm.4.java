package bee.mobile.form.cadastro;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import bee.mobile.ParticipantesVendaForm;
import bee.mobile.R;
import bee.mobile.classes.Cliente;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;

public class PedidoCadForm  extends BeeFragmentVendaCad
{
	private xConfig xconfig;
	Bundle extras;

	// Header general information
	String cCodigoNovo, cCodigoPedido;
	String cUtilizaFrete;
	
	double nDescPercTotal;
	double cFrete;
	double nDescVlrTotal;
	double nAcreVlrTotal;
	double nValorTotal;

	boolean cPedidoImpresso, cBloqPedidoImpresso, cPedidoImpressoNFeContingencia;
    float nItemPerfilDesconto ;

	SQLiteDatabase db_r3;
	boolean mUsarCredito;
	boolean mHabilitaCampoCredito;
	int opcaoSelecionada;
	Switch swtNeoGrid;

	// Totals dialog and its buttons
	Dialog dialogTotais;
	Button btnDescAtual;
	Button btnValorDescAtual;
	Button btnValorAtual;
	Button btnFreteAtual;
	Button btnAcreValor;
	Button btnAcreMais;
	Button btnAcreMenos;
	Button btnCredValor;
	Button btnCredMais;
	Button btnCredMenos;
	Button btnMenosDesc;
	Button btnMaisDesc;
	Button btnMenosValorDesc;
	Button btnMaisValorDesc;
	Button btnMenosValor;
	Button btnMaisValor;
	View.OnClickListener handler;

	public String getcCodigoPedido() {
		return cCodigoPedido;
	}

	/**
	 * Builds and shows the totals dialog; with no items it only shows a message and returns.
	 * Expects perfDesc to have set the discount profile first.
	 */
	public void Totais() {
		if(!vendaPossuiItens()){
			BeeMsg.showMessage(this.getActivity(), "Atenção", "Documento sem itens\ninformado no momento!");
			return; 
		}

		perfDesc();

		TextView lblValorTotalPedido = (TextView) dialogTotais.findViewById(R.id.lblValorTotalPedido);
		Button btnIgnorar            = (Button) dialogTotais.findViewById(R.id.btnIgnorar);
		Button btnGravar             = (Button) dialogTotais.findViewById(R.id.btnGravar);
		LinearLayout LayoutFrete     = (LinearLayout) dialogTotais.findViewById(R.id.LayoutFrete);
		Button btnMenosFrete         = (Button) dialogTotais.findViewById(R.id.btnMenosFrete);
		btnFreteAtual                = (Button) dialogTotais.findViewById(R.id.btnFreteAtual);
		Button btnMaisFrete          = (Button) dialogTotais.findViewById(R.id.btnMaisFrete);

		// Freight is read and shown only when cUtilizaFrete is exactly "S"; any other value, null
		// included, hides nothing here and leaves cFrete out of the net total below.
		if ("S".equals(cUtilizaFrete))
		{
			LayoutFrete.setVisibility(View.VISIBLE);

			Cursor c=null;
			try
			{
				// Only the first row is read; if the query finds no PEDIDO row, cFrete keeps
				// whatever value it held before this call.
				c = db_r3.rawQuery("select VLRFRETE FROM PEDIDO where pedido="+cCodigoNovo,null);
				if (!c.isAfterLast())
				{
					c.moveToFirst();
					cFrete = c.getFloat(c.getColumnIndex("VLRFRETE"));
				}
				c.close();
			}
			catch(Exception eb)
			{
				eb.printStackTrace();
				BeeMsg.showMessageEEmail(this.getActivity(), "Erro", "Não foi possível abrir janela de Totais.",eb);
				return;
			}
			btnFreteAtual.setText(BeeUtils.formataNumeroVendaValor(cFrete));
		}

		lblValorTotalPedido.setText(BeeUtils.formataNumeroVendaValor(nValorTotal));
		// Net total is gross plus surcharge minus discount value, plus freight only under "S".
		// With 100.00 gross, 5.00 surcharge, 10.00 discount and 8.00 freight the button shows
		// 103.00.
		if ("S".equals(cUtilizaFrete))
			btnValorAtual.setText(BeeUtils.formataNumeroVendaValor(nValorTotal + nAcreVlrTotal - nDescVlrTotal + cFrete));
		else
			btnValorAtual.setText(BeeUtils.formataNumeroVendaValor(nValorTotal + nAcreVlrTotal - nDescVlrTotal));

		// Each button's view id is replaced by a HANDLE ordinal so the shared handler can tell the
		// buttons apart by id.
		btnMenosDesc.setId(HANDLE.totalMenosPercDesconto.ordinal());
		btnMenosDesc.setOnClickListener(handler);

		btnDescAtual.setId(HANDLE.totalAtualPercDesconto.ordinal());
		btnDescAtual.setOnClickListener(handler);

		btnMaisDesc.setId(HANDLE.totalMaisPercDesconto.ordinal());
		btnMaisDesc.setOnClickListener(handler);

		btnAcreMenos.setId(HANDLE.totalMenosValorAcrescimo.ordinal());
		btnAcreMenos.setOnClickListener(handler);

		btnAcreValor.setId(HANDLE.totalAtualValorAcrescimo.ordinal());
		btnAcreValor.setOnClickListener(handler);

		btnAcreMais.setId(HANDLE.totalMaisValorAcrescimo.ordinal());
		btnAcreMais.setOnClickListener(handler);

		btnCredMenos.setId(HANDLE.totalMenosValorCredito.ordinal());
		btnCredMenos.setOnClickListener(handler);

		btnCredValor.setId(HANDLE.totalAtualValorCredito.ordinal());
		btnCredValor.setOnClickListener(handler);

		btnCredMais.setId(HANDLE.totalMaisValorCredito.ordinal());
		btnCredMais.setOnClickListener(handler);

		btnAcreValor.setText(BeeUtils.formataNumeroVendaValor(nAcreVlrTotal));
		btnDescAtual.setText(BeeUtils.formataNumero4Casas(nDescPercTotal));
		btnValorDescAtual.setText(BeeUtils.formataNumeroVendaValor(nDescVlrTotal));

		// Runs after the discount and surcharge labels are filled and before the remaining buttons
		// are bound to the handler.
		this.calculaValorLiquido();

		btnMenosValorDesc.setId(HANDLE.totalMenosValorDesconto.ordinal());
		btnMenosValorDesc.setOnClickListener(handler);

		btnValorDescAtual.setId(HANDLE.totalAtualValorDesconto.ordinal());
		btnValorDescAtual.setOnClickListener(handler);

		btnMaisValorDesc.setId(HANDLE.totalMaisValorDesconto.ordinal());
		btnMaisValorDesc.setOnClickListener(handler);

		btnMenosValor.setId(HANDLE.totalMenosValorLiquido.ordinal());
		btnMenosValor.setOnClickListener(handler);
		// Lowering the net value needs either a discount profile other than -1 or a positive
		// surcharge.
		btnMenosValor.setEnabled(this.nItemPerfilDesconto != -1 || this.nAcreVlrTotal > 0);

		btnValorAtual.setId(HANDLE.totalAtualValorLiquido.ordinal());
		btnValorAtual.setOnClickListener(handler);

		btnMaisValor.setId(HANDLE.totalMaisValorLiquido.ordinal());
		btnMaisValor.setOnClickListener(handler);

		btnMenosFrete.setId(HANDLE.totalMenosValorFrete.ordinal());
		btnMenosFrete.setOnClickListener(handler);

		btnFreteAtual.setId(HANDLE.totalAtualValorFrete.ordinal());
		btnFreteAtual.setOnClickListener(handler);

		btnMaisFrete.setId(HANDLE.totalMaisValorFrete.ordinal());
		btnMaisFrete.setOnClickListener(handler);

		btnIgnorar.setId(HANDLE.ignorar.ordinal());
		btnIgnorar.setOnClickListener(handler);

		btnGravar.setId(HANDLE.gravar.ordinal());
		btnGravar.setOnClickListener(handler);

		// A printed order blocked for edits, a contingency NF-e print, the VISUALIZAR extra or
		// option 4 make the dialog read-only. Because && binds tighter than ||,
		// cBloqPedidoImpresso matters only when cPedidoImpresso is true.
		if (cPedidoImpresso && cBloqPedidoImpresso || cPedidoImpressoNFeContingencia
				|| BeeUtils.getExtrasBol(extras, "VISUALIZAR")
                || opcaoSelecionada == 4)
		{
			btnGravar.setEnabled(false);
			btnMaisFrete.setEnabled(false);
			btnMaisValor.setEnabled(false);
			btnMenosFrete.setEnabled(false);
			btnMenosValor.setEnabled(false);
			btnFreteAtual.setEnabled(false);
			btnValorAtual.setEnabled(false);
			btnValorDescAtual.setEnabled(false);
			btnMenosValorDesc.setEnabled(false);
			btnDescAtual.setEnabled(false);
			btnMenosDesc.setEnabled(false);
			btnMaisValorDesc.setEnabled(false);
			btnMaisDesc.setEnabled(false);
		}

        // These settings run after the read-only block and override it for the buttons they touch,
        // so the discount and net-minus buttons follow only these conditions.
        this.btnMenosValor.setEnabled(this.nItemPerfilDesconto != -1 || this.nAcreVlrTotal > 0);
        // Surcharge can be edited only while the discount percentage is zero, and discount only
        // while the surcharge is zero, so both are never active together.
        btnAcreMais.setEnabled(nDescPercTotal == 0);
        btnAcreMenos.setEnabled(nDescPercTotal == 0);
        btnAcreValor.setEnabled(nDescPercTotal == 0);
		btnDescAtual.setEnabled(nAcreVlrTotal == 0);
        btnMaisDesc.setEnabled(nAcreVlrTotal == 0);
        btnMenosDesc.setEnabled(nAcreVlrTotal == 0);
        btnValorDescAtual.setEnabled(nAcreVlrTotal == 0);
        btnMaisValorDesc.setEnabled(nAcreVlrTotal == 0);
        btnMenosValorDesc.setEnabled(nAcreVlrTotal == 0);

		// The button labels are refreshed after the dialog is shown.
		dialogTotais.show();
		this.atualizaValoresBotoes();
	}

	public void ParticipantesVenda() {
		Bundle extras = new Bundle();
		extras.putSerializable("CONFIG", xconfig);
		extras.putString("PEDIDO", cCodigoNovo);
		// Request code 3 marks the return from the participants screen.
		BeeUtils.navegacao(ParticipantesVendaForm.class, extras, true, this, 3);
	}

	public void cadastrarEquipamento(){
		Bundle extras = new Bundle();
		extras.putSerializable("CONFIG", xconfig);
		extras.putString("CODIGO", Cliente.getInstance().id);
		extras.putString("NOME", Cliente.getInstance().nome);
		extras.putBoolean("ORIGEM_CADASTRO_PEDIDO",true);
		// Request code 6 marks the return from equipment registration; the customer is read from
		// the Cliente singleton.
		BeeUtils.navegacao(EquipamentosCadForm.class, extras, true, this, 6);
	}

    /**
     * Credit is "S" only when the field is enabled and the user chose to use credit.
     */
    private String getCreditoStr(){
        return (mHabilitaCampoCredito && mUsarCredito)?"S":"N";
	}

    private String getNeoGridStr(){
        return swtNeoGrid.isChecked()?"S":"N";
    }

	/**
	 * Saves without the second option, which is always false from here.
	 */
	public void SalvaPedido(boolean sair)
	{
		SalvaPedido(sair, false);
	}
}
