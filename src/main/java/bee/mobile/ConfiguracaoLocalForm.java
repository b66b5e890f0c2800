/*
 * Edits the local settings kept in CONFIGLOCAL through an Android fragment: user, seller and
 * company IDs, connection mode, printer choices, feature switches and layout sizes.
 * onActivityCreated binds every widget and listener, fills the option lists and ends with ignorar,
 * which loads the stored row or defaults and records the loaded user name. The save button
 * validates the form and calls gravar, which writes the row, maps printer labels to IDs and starts
 * or stops the image sync service. ClearImageTask waits for any running sync, empties the product
 * image tables, restarts the service and hands off to StartServiceImageTask, which waits and
 * reports.
 */
package bee.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import bee.mobile.atualiza.exportacao.ExportaDadosDAO;
import bee.mobile.atualiza.exportacao.RegistroExporta;
import bee.mobile.exception.MacAddressException;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.services.VerificaImportacao;

import java.util.ArrayList;
import java.util.List;

/**
 * Every widget field below stays null until onActivityCreated binds it, so every method here other
 * than onCreateView and onStart must only run after that binding has happened.
 */
public class ConfiguracaoLocalForm extends BeeFragment {
	 /**
	  * Comes from the fragment arguments under "CONFIG". setPreConfig writes layout sizes into it,
	  * campoComunicacao writes novaComunicacao, and it is passed on whole to the report screen and
	  * to ConfigurarForm.
	  */
	 xConfig xconfig;
	 Context cnt;

	 /**
	  * Opened once in onActivityCreated and used for every CONFIGLOCAL read and write in this
	  * fragment; this fragment does not close it.
	  */
	 SQLiteDatabase db_r3 = null;
	 /**
	  * Set in gravar only when the typed user name differs from the loaded one and no export
	  * records are pending; it selects the post-save flow and is reset to false once that flow has
	  * been shown.
	  */
	 boolean bolAlterouComSucesso = false;

	 Button btnGravar = null;
	 Button btnIgnorar = null;
	 Button btnLimparImagens;
	 EditText txtNomeUsuario = null;
	 EditText txtIdVendedor = null;
	 EditText txtIdEmpresa = null;
	 TextView lbIdVendedor = null;
	 TextView lbIdEmpresa = null;
	 Button spnConexaoPreferencial = null;
	 EditText txtVerificaAtualizacaoManual = null;
	 EditText txtArquivoConfiguracaoForm = null;
	 EditText txtImpressoraPapelTamanho = null;
	 EditText txtImpressoraPapelMargem = null;
	 EditText txtImpressoraVias = null;
	 EditText txtImpressoraDensidade = null;
	 EditText txtListaNumeroRegistros = null;
	 EditText txtQualidadeAnexo = null;
	 EditText txtTamanhoImagemCatalogo = null;
	 EditText txtDiferencaAlturaGeral = null;
	 EditText txtLarguraAcessos = null;
	 EditText txtAlturaAcessos = null;
	 EditText txtTamanhoFonteAcessos = null;
	 EditText txtBSAlturaBarra = null;
	 EditText txtBSAlturaEdit = null;
	 EditText txtBSAlturaBotoes = null;
	 EditText txtBSLarguraBotoes = null;
	 EditText txtBSTamanhoFonte = null;
	 EditText txtBIAltura = null;
	 EditText txtBITamanhoFonte = null;
	 EditText txtBILarguraBotoes = null;
	 EditText txtBIAlturaBotoes = null;
	 EditText txtBILarguraLetras = null;
	 EditText txtBIAlturaLetras = null;
	 EditText txtBITamanhoFontePrincipal = null;
	 EditText txtBITamanhoFonteSecundarios = null;
	 EditText txtBILarguraLinhaPrincipal = null;
	 EditText txtDLPTamanhoFonteDestacado = null;
	 EditText txtDLPTamanhoFonteMonoEspacado = null;
	 EditText txtDLPLarguraBotoes = null;
	 EditText txtDLPAlturaBotoes = null;
	 EditText txtDLPTamanhoFonteBotoes = null;
	 EditText txtTPLarguraBotoes = null;
	 EditText txtTPAlturaEdit = null;
	 EditText txtCGTamanhoFonteNormal = null;
	 EditText txtCGTamanhoFontePequena = null;
	 EditText txtCGAlturaTextoGrade = null;
	 EditText txtCGAlturaGrade = null;
	 EditText txtCGData = null;
	 EditText txtCGMes = null;
	 EditText txtCGQtde = null;
	 EditText txtCGFlag = null;
	 EditText txtCGValor = null;
	 EditText txtCGValorUN = null;
	 EditText txtCGCodigo = null;
	 EditText txtCGDescricao = null;
	 /**
	  * Labels offered by ShowPreConfig; each must match a string tested in setPreConfig character
	  * for character, or picking it changes nothing.
	  */
	 List<String> mPreConfig = new ArrayList<>();
	 List<String> mPapelImpressora = new ArrayList<>();
	 List<String> mTipoPesquisaProduto = new ArrayList<>();
	 List<String> mTipoSincronizacaoImagemServico = new ArrayList<>();

	 
	  /**
	   * Branches on resultCode; 10 is the same number ImpressoraPadraoTeste passes to
	   * BeeUtils.navegacao when it opens the test-print report. Any other code falls straight
	   * through to the superclass.
	   */
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	     switch(resultCode)
	     {
	        // retorno da seleção de impressora no teste de impressão
	        case 10: 
	               try
	               {
	            	   // If data or its extras are null this throws, and the catch below only
	            	   // prints the trace, so neither the button nor the table changes.
	            	   String nomeImpressora = data.getExtras().getString("NAME");
	            	   String macImpressora = data.getExtras().getString("MAC");
	            	   
	            	   btnImpressoraPadrao.setText(nomeImpressora);
	
	            	   // Stored as "name;mac" so ignorar can split on ';' and show only the name;
	            	   // for example "P1;AB" shows "P1" on the button.
	            	   mImpressoraPadrao = nomeImpressora + ";" + macImpressora; 
	      	          // The update has no WHERE clause, so it writes every CONFIGLOCAL row; the
	      	          // screen works on the first row only, and gravar inserts a row only when the
	      	          // table is empty.
	      	          db_r3.execSQL("update configlocal set impressorapadrao=?", new Object[] { mImpressoraPadrao });
	      	          
	               }
	               catch(Exception e )
	               {
	                  e.printStackTrace();
	               }
	
	        break;
	     }
	     
	  super.onActivityResult(requestCode, resultCode, data);
	  }

	/**
	 * Copies the list into an array because the dialog needs a fixed array and the click callback
	 * indexes into it; the chosen label goes to setPreConfig, which overwrites xconfig sizes and
	 * the text fields but saves nothing until Gravar.
	 */
	public void ShowPreConfig() {
		final String items[] = new String[mPreConfig.size()];
		for (int i = 0; i < mPreConfig.size(); i++)
			items[i] = mPreConfig.get(i);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Tipo Registro...");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				setPreConfig(items[item]);
			}
		});
		AlertDialog alert = builder.create();
		alert.show(); 
	}

	/**
	 * Only changes the button text. gravar later finds that text in CONFIG_PRINT_NOME and writes
	 * the ID at the same index, so the text must be one of the array entries for the choice to be
	 * stored.
	 */
	public void ShowTipoPrinter() {
		final CharSequence[] items = BeeConstantes.CONFIG_PRINT_NOME;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Impressão...");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				btnDriverImpressora.setText(items[item]);
			}
		});
		AlertDialog alert = builder.create();
		alert.show(); 
	}

	/**
	 * Same pattern as ShowTipoPrinter: the button text is matched in gravar against
	 * CONFIG_PRINT_PAPEL_NOME to pick the ID written to impressorapapel.
	 */
	public void ShowPapelPrinter() {
		final CharSequence[] items = BeeConstantes.CONFIG_PRINT_PAPEL_NOME;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Papel impressão...");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				btnPapelImpressora.setText(items[item]);
			}
		});
		AlertDialog alert = builder.create();
		alert.show(); 
	}

	/**
	 * Same pattern again: gravar matches the button text against CONFIG_PRINT_TYPE_NOME to pick
	 * the ID written to impressoratipo.
	 */
	public void mostrarTipoImpressora() {
		final CharSequence[] items = BeeConstantes.CONFIG_PRINT_TYPE_NOME;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Tipo de impressora...");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				btnTipoImpressora.setText(items[item]);
			}
		});
		AlertDialog alert = builder.create();
		alert.show(); 
	}
	
		 /**
		  * Holds "name;mac" of the default printer, or null when none is set; ignorar turns a
		  * stored empty string into null.
		  */
		 private String mImpressoraPadrao;
		 
		 /**
		  * Placeholder shown on the default-printer button whenever mImpressoraPadrao is null.
		  */
		 final String mImpressoraPadraoTexto = "Definir impressora padrão?";
		 final String mTipoImpressoraTexto = "Definir tipo de impressora";

			/**
			 * Offers two actions on the default printer: clearing it at once, or opening a test
			 * print whose printer choice comes back through onActivityResult with code 10.
			 */
			public void ImpressoraPadraoTeste() {
				DialogInterface.OnClickListener	btnAcao = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mImpressoraPadrao = null;
								btnImpressoraPadrao.setText(mImpressoraPadraoTexto);
								// Writes an empty string rather than NULL; ignorar maps "" back to
								// null, so both read as "no default printer".
								db_r3.execSQL("update configlocal set impressorapadrao=''");
							}
						};
						
		        DialogInterface.OnClickListener	btnAcao2 = new DialogInterface.OnClickListener() {
		        					public void onClick(DialogInterface dialog, int which) {
		        						Bundle b = new Bundle();
		        						// The whole xconfig travels with the request, and the two
		        						// flags ask the report to print straight away without
		        						// asking to save the printer, since onActivityResult
		        						// already stores it.
		        						b.putSerializable("CONFIG", xconfig);
		        						b.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtTesteImpressao);
		        						b.putBoolean("imprimirAutomatico", true);
		        						b.putBoolean("naoMostrarPerguntaSalvarImpressora", true);
		        						BeeUtils.navegacao(BeeRelatorio.class, b, true, ConfiguracaoLocalForm.this, 10);
		        					}
		        				};
					        			
					// The first label/listener pair is the clear action and the second pair opens
					// the test print.
					BeeMsg.showAlertYesNo(getActivity(), "Selecione uma opção:", "Limpar impressora", btnAcao, "Selecionar impressora", btnAcao2);
			}

	/**
	 * Only the button text changes; gravar writes produto_pesquisa=2 for "Pesquisa com grupos" and
	 * 0 for any other text.
	 */
	public void ShowTipoPesquisaProdutos() {
		final CharSequence[] items = new CharSequence[mTipoPesquisaProduto.size()];
		for (int i = 0; i < mTipoPesquisaProduto.size(); i++)
			items[i] = mTipoPesquisaProduto.get(i);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Tipo Pesquisa...");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				btnTipoPesquisaProduto.setText(items[item]);
			}
		});
		AlertDialog alert = builder.create();
		alert.show(); 
	}
	
	/**
	 * The chosen label is converted in gravar: "Wifi" becomes W, "Rede Móveis" becomes M, anything
	 * else becomes A, so these labels must match those strings exactly.
	 */
	public void ShowTipoSincronizacaoImagem() {
		final CharSequence[] items = new CharSequence[mTipoSincronizacaoImagemServico.size()];
		for (int i = 0; i < mTipoSincronizacaoImagemServico.size(); i++)
			items[i] = mTipoSincronizacaoImagemServico.get(i);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Tipo de conexão...");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				btnTipoSincronizacaoImagemServico.setText(items[item]);
			}
		});
		AlertDialog alert = builder.create();
		alert.show(); 
	}


	 Button btnDriverImpressora;
	 Button btnImpressoraPadrao;
	 Button btnTipoImpressora;
	 Spinner spnImpressoraLista;
	 Button btnPapelImpressora;
	 Switch swtImprimirNFeAutomatico;
	 Switch swtAnexoEmpresaRelatorio;
	 Switch swtAnexoItemRelatorio;
	 Switch swtObservacaoRelatorio;
	 Switch swtTotalizadorRelatorio;
	 Switch swtPesoRelatorio;
	 Switch swtCondicaoRelatorio;
	 Switch swtSaldoPedido;
	 Switch swtImportaPedidos;
	 Switch swtUtilizaFrete;
	 Switch swtUtilizaNovaComunicacao;
	 Switch swtEnviarEspelhoPorEmail;
	 Switch swtUtilizaInfoEquipamento;
	 Switch swtMostraSiglaUnidadeMedida;
	 Switch swtUsarConfiguracaoDecimalSistema;
	 Switch swtHabilitarModoCarga;
	 Switch swtModoQuantidadeSoma;
	 Switch swtModoLeitorIncrementa;
	 Switch swtHabilitarPesquisaPorLetra;
	 Switch swtHabilitarPesquisaPorDigito;
	 Switch swtHabilitarSincronizacaoImagemServico;
	 Button btnTipoPedido;
	 Button btnTipoPesquisaProduto;
	 Button btnTipoSincronizacaoImagemServico;
	 int nIndObj;
	 int nLineInic;
	 Button spnPreConfiguracao;
	 /**
	  * The user name as loaded by ignorar; gravar compares the typed name against it to decide
	  * whether the user changed.
	  */
	 String oldNomeUsuario;
	 
	/**
	 * Refreshes the context held by the BeeUtils singleton each time the fragment starts, so
	 * helpers that need a context use the current activity.
	 */
	@Override
	public void onStart() {
		super.onStart();
		BeeUtils.getObj().setCnt(getActivity());
	}
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.activity_configuracaolocalform, container, false);
    }
    
    /**
     * Order matters here: the arguments must already hold "CONFIG", db_r3 must be open, and all
     * widgets must be bound before the final ignorar call, which writes to every one of them.
     */
    public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle, "Configuração local");
		xconfig = (xConfig) getArguments().getSerializable("CONFIG");

		db_r3 = BeeDB.getDB3();

		btnGravar = (Button)findViewById(R.id.btnGravar);
		btnGravar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
	    		// A blank user name stops the save before any other check.
	    		if (txtNomeUsuario.getText().toString().equals("")){
	    			BeeMsg.showMessage(getActivity(), "Aviso", "Você precisa informar o usuário.");
	    			return;
	    		}
				// The ID checks run only when xconfig.novaComunicacao is true; campoComunicacao
				// keeps that flag in step with the switch each time the switch is tapped.
				if(xconfig.novaComunicacao){
		    		// Result codes: 0 means both IDs are valid, 1 means the seller ID is bad, 2
		    		// means the company ID is bad. The seller error wins; for example seller "abc"
		    		// with company "0" gives 1, so only the seller message appears.
		    		int infoInvalida = 0;
		    		try{
			    		// Empty text or text that is not a number is rejected like "0" or "-3".
			    		if (Integer.parseInt(txtIdVendedor.getText().toString()) <= 0)
			    			infoInvalida = 1;
		    		}catch(NumberFormatException n){
		    			infoInvalida = 1;
		    		}
		    		try{
			    		// The "infoInvalida == 0" test keeps a seller error from being replaced by
			    		// the company error.
			    		if (Integer.parseInt(txtIdEmpresa.getText().toString()) <= 0 && infoInvalida == 0)
			    			infoInvalida = 2;
		    		}catch(NumberFormatException n){
		    			if (infoInvalida == 0)
		    				infoInvalida = 2;
		    		}
		    		
		    		if(infoInvalida == 1){
		    			BeeMsg.showMessage(getActivity(), "Aviso", "Você precisa informar um código de vendedor.");
		    			return;
		    		}
		    		if(infoInvalida == 2){
		    			BeeMsg.showMessage(getActivity(), "Aviso", "Você precisa informar um código de empresa.");
		    			return;
		    		}
				}
	    		// Reached only when the name is filled and, with novaComunicacao on, both IDs
	    		// parse to positive numbers.
	    		gravar(); 
			}
		});
		// Leaves the screen through fechar without writing anything, so on-screen edits are lost.
		btnIgnorar = (Button)findViewById(R.id.btnIgnorar);
		btnIgnorar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {fechar(); }
		});
     		
    txtNomeUsuario = (EditText)findViewById(R.id.txtNomeUsuario);
	
    txtIdVendedor = (EditText)findViewById(R.id.txtIdVendedor);
    txtIdEmpresa = (EditText)findViewById(R.id.txtIdEmpresa);
    lbIdVendedor = (TextView)findViewById(R.id.lblIdVendedor);
    lbIdEmpresa = (TextView)findViewById(R.id.lblIdEmpresa);
    
	// A button used as a two-way toggle: INTERNET becomes LOCAL, and any other text, including a
	// value loaded from the table, becomes INTERNET.
	spnConexaoPreferencial = (Button)findViewById(R.id.spnConexaoPreferencial);
	spnConexaoPreferencial.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			if (spnConexaoPreferencial.getText().equals("INTERNET"))
				spnConexaoPreferencial.setText("LOCAL");
			else
				spnConexaoPreferencial.setText("INTERNET");
	}
	});

    txtVerificaAtualizacaoManual = (EditText)findViewById(R.id.txtVerificaAtualizacaoManual);
    
    txtArquivoConfiguracaoForm = (EditText)findViewById(R.id.txtArquivoConfiguracaoForm); 
    
    // Hides the ID fields when xconfig arrives with novaComunicacao off; the forced
    // campoComunicacao call further down shows them again.
    if(!xconfig.novaComunicacao){
    	txtIdEmpresa.setVisibility(View.GONE); 
    	lbIdEmpresa.setVisibility(View.GONE);
    	txtIdVendedor.setVisibility(View.GONE);
    	lbIdVendedor.setVisibility(View.GONE);
    }

    spnPreConfiguracao = (Button)findViewById(R.id.spnPreConfiguracao);
	spnPreConfiguracao.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) { 
			ShowPreConfig();
		}
	});


	btnDriverImpressora = (Button)findViewById(R.id.spnDriverImpressora);
	btnDriverImpressora.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) { 
			ShowTipoPrinter();
		    }
		});
	
	// Initial labels for the printer buttons; ignorar replaces them with stored or default values
	// before the user sees the form.
	btnDriverImpressora.setText("Print share");

	btnImpressoraPadrao = (Button)findViewById(R.id.btnLimparImpressoraPadrao);
	btnImpressoraPadrao.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) { 
			ImpressoraPadraoTeste();
		    }
		});
	btnImpressoraPadrao.setText(mImpressoraPadraoTexto);


	btnTipoImpressora = (Button)findViewById(R.id.btnTipoImpressora);
	btnTipoImpressora.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) { 
			mostrarTipoImpressora();
		    }
		});
	
	btnTipoImpressora.setText("Leopardo(ESCP)/Leopardo A7");

	
	swtImprimirNFeAutomatico = (Switch)findViewById(R.id.swtImprimirNFeAutomatico);
	swtAnexoEmpresaRelatorio = (Switch)findViewById(R.id.swtAnexoEmpresaRelatorio);
	swtAnexoItemRelatorio = (Switch)findViewById(R.id.swtAnexoItemRelatorio);
	swtObservacaoRelatorio = (Switch)findViewById(R.id.swtObservacaoRelatorio);
	swtTotalizadorRelatorio = (Switch)findViewById(R.id.swtTotalizadorRelatorio);
	swtPesoRelatorio = (Switch)findViewById(R.id.swtPesoRelatorio);
	swtCondicaoRelatorio = (Switch)findViewById(R.id.swtCondicaoRelatorio);

	btnPapelImpressora = (Button)findViewById(R.id.spnPapelImpressora);
	btnPapelImpressora.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) { 
			ShowPapelPrinter();
		    }
		});
	
	btnPapelImpressora.setText("A7 (74 × 105)");


    txtImpressoraPapelTamanho= (EditText) findViewById(R.id.txtImpressoraPapelTamanho);
    txtImpressoraPapelMargem = (EditText) findViewById(R.id.txtImpressoraPapelMargem);
    txtImpressoraVias= (EditText) findViewById(R.id.txtImpressoraVias);
    txtImpressoraDensidade= (EditText) findViewById(R.id.txtImpressoraDensidade);    
    txtListaNumeroRegistros = (EditText) findViewById(R.id.txtListaNumeroRegistros); 
	txtQualidadeAnexo = (EditText) findViewById(R.id.txtQualidadeAnexo);
 	txtTamanhoImagemCatalogo = (EditText) findViewById(R.id.txtTamanhoImagemCatalogo);

	// Toggles between "Normal" and "Branco"; gravar stores "" for "Branco" and "Normal" for any
	// other text.
	btnTipoPedido = (Button)findViewById(R.id.btnTipoPedido);
	btnTipoPedido.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			if (btnTipoPedido.getText().equals("Normal"))
				btnTipoPedido.setText("Branco");
			else
				btnTipoPedido.setText("Normal");
	}
	});
	swtSaldoPedido = (Switch)findViewById(R.id.swtSaldoPedido);
	swtImportaPedidos = (Switch)findViewById(R.id.swtImportaPedidos); 
	swtUtilizaFrete = (Switch)findViewById(R.id.swtUtilizaFrete); 
	swtUtilizaNovaComunicacao = (Switch)findViewById(R.id.swtUtilizaNovaComunicacao); 
	// A click listener rather than a change listener, so it fires only on user taps; programmatic
	// setChecked calls do not run campoComunicacao.
	swtUtilizaNovaComunicacao.setOnClickListener
	(new View.OnClickListener() {
		public void onClick(View arg0) {
			campoComunicacao();
		}
		});
	swtEnviarEspelhoPorEmail = (Switch)findViewById(R.id.swtEnviarEspelhoPorEmail); 
	swtUtilizaInfoEquipamento = (Switch)findViewById(R.id.swtUtilizaInfoEquipamento);
	swtMostraSiglaUnidadeMedida = (Switch)findViewById(R.id.swtMostraSiglaUnidadeMedida);
	swtUsarConfiguracaoDecimalSistema = (Switch)findViewById(R.id.swtUsarConfiguracaoDecimalSistema);
	swtHabilitarModoCarga = (Switch)findViewById(R.id.swtHabilitarModoCarga);
	swtModoQuantidadeSoma = (Switch)findViewById(R.id.swtModoQuantidadeSoma);
	swtModoLeitorIncrementa = (Switch)findViewById(R.id.swtModoLeitorIncrementa);
	swtHabilitarPesquisaPorLetra = (Switch)findViewById(R.id.swtHabilitarPesquisaPorLetra);
	swtHabilitarPesquisaPorDigito = (Switch)findViewById(R.id.swtHabilitarPesquisaPorDigito);
	swtHabilitarSincronizacaoImagemServico = (Switch)findViewById(R.id.swtHabilitarSincronizacaoImagemServico);
	btnTipoSincronizacaoImagemServico = (Button)findViewById(R.id.btnTipoSincronizacaoImagemServico);
	btnTipoSincronizacaoImagemServico.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) { 
			ShowTipoSincronizacaoImagem();
		    }
		});
	
	

	// Image clearing is allowed only when image sync is enabled, and a confirmation dialog comes
	// first.
	btnLimparImagens = (Button)findViewById(R.id.btnLimparImagens);
	btnLimparImagens.setOnClickListener
	(new View.OnClickListener() {
		public void onClick(View arg0) {
			// The check reads the saved CONFIGLOCAL value through db_r3, not the on-screen switch,
			// which is why the message asks the user to save the settings first.
			if(!BeeUtils.getParamLocalBol("habilitasincronizacaoimagemservico", "1", db_r3)){
				BeeMsg.showMessage(getActivity(), "Atenção", "Para limpar imagens, habilite a sincronização de imagens!\n** É necessário gravar as configurações!");
				return;
			}
			
			DialogInterface.OnClickListener	btnAcao = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			};
			
			DialogInterface.OnClickListener	btnAcao2 = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Runs in the background with the activity as its context; ClearImageTask
					// casts that context to Activity to post error messages.
					new ClearImageTask().execute(getActivity());
				}
			};
			
			String msg = "Limpar as imagens sincronizadas?";
			BeeMsg.showAlertYesNo(getActivity(), msg, "Não", btnAcao, "Sim", btnAcao2);
		}
		});
	
	btnTipoPesquisaProduto = (Button)findViewById(R.id.btnTipoPesquisaProduto);
	btnTipoPesquisaProduto.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) { 
			ShowTipoPesquisaProdutos();
		    }
		});

	// Forces the switch on and runs campoComunicacao once, so xconfig.novaComunicacao becomes true
	// and the ID fields are visible before ignorar sets the switch from the stored value; that
	// later setChecked call does not invoke the click listener.
	swtUtilizaNovaComunicacao.setChecked(true);
	campoComunicacao();
	
 	
 	
 	txtDiferencaAlturaGeral = (EditText) findViewById(R.id.txtDiferencaAlturaGeral);
 	
 	txtLarguraAcessos = (EditText) findViewById(R.id.txtLarguraAcessos);
 	txtAlturaAcessos = (EditText) findViewById(R.id.txtAlturaAcessos);
 	txtTamanhoFonteAcessos = (EditText) findViewById(R.id.txtTamanhoFonteAcessos);

 	txtBSAlturaBarra = (EditText) findViewById(R.id.txtBSAlturaBarra);
 	txtBSAlturaEdit = (EditText) findViewById(R.id.txtBSAlturaEdit);
 	txtBSAlturaBotoes = (EditText) findViewById(R.id.txtBSAlturaBotoes);
 	txtBSLarguraBotoes = (EditText) findViewById(R.id.txtBSLarguraBotoes);
 	txtBSTamanhoFonte = (EditText) findViewById(R.id.txtBSTamanhoFonte);
 
 	txtBIAltura = (EditText) findViewById(R.id.txtBIAltura);
 	txtBITamanhoFonte = (EditText) findViewById(R.id.txtBITamanhoFonte);
 	txtBILarguraBotoes = (EditText) findViewById(R.id.txtBILarguraBotoes);
 	txtBIAlturaBotoes = (EditText) findViewById(R.id.txtBIAlturaBotoes);
 	txtBILarguraLetras = (EditText) findViewById(R.id.txtBILarguraLetras);
 	txtBIAlturaLetras = (EditText) findViewById(R.id.txtBIAlturaLetras);
 	txtBITamanhoFontePrincipal = (EditText) findViewById(R.id.txtBITamanhoFontePrincipal);
 	txtBITamanhoFonteSecundarios = (EditText) findViewById(R.id.txtBITamanhoFonteSecundarios);
 	txtBILarguraLinhaPrincipal = (EditText) findViewById(R.id.txtBILarguraLinhaPrincipal);
 
 	txtDLPTamanhoFonteDestacado = (EditText) findViewById(R.id.txtDLPTamanhoFonteDestacado);
 	txtDLPTamanhoFonteMonoEspacado = (EditText) findViewById(R.id.txtDLPTamanhoFonteMonoEspacado);
 	txtDLPLarguraBotoes = (EditText) findViewById(R.id.txtDLPLarguraBotoes);
 	txtDLPAlturaBotoes = (EditText) findViewById(R.id.txtDLPAlturaBotoes);
 	txtDLPTamanhoFonteBotoes = (EditText) findViewById(R.id.txtDLPTamanhoFonteBotoes);

 	txtTPLarguraBotoes = (EditText) findViewById(R.id.txtTPLarguraBotoes);
 	txtTPAlturaEdit = (EditText) findViewById(R.id.txtTPAlturaEdit);
 	 
 	txtCGTamanhoFonteNormal= (EditText) findViewById(R.id.txtCGTamanhoFonteNormal);
 	txtCGTamanhoFontePequena= (EditText) findViewById(R.id.txtCGTamanhoFontePequena);
 	txtCGAlturaTextoGrade= (EditText) findViewById(R.id.txtCGAlturaTextoGrade);
 	txtCGAlturaGrade= (EditText) findViewById(R.id.txtCGAlturaGrade);
 	txtCGData= (EditText) findViewById(R.id.txtCGData);
 	txtCGMes= (EditText) findViewById(R.id.txtCGMes);
 	txtCGQtde= (EditText) findViewById(R.id.txtCGQtde);
 	txtCGFlag= (EditText) findViewById(R.id.txtCGFlag);
 	txtCGValor= (EditText) findViewById(R.id.txtCGValor);
 	txtCGValorUN= (EditText) findViewById(R.id.txtCGValorUN);
 	txtCGCodigo= (EditText) findViewById(R.id.txtCGCodigo);
 	txtCGDescricao= (EditText) findViewById(R.id.txtCGDescricao);

	 
 	// Each label must appear verbatim in setPreConfig, including the '×' character some of them
 	// use, or selecting it does nothing.
 	mPreConfig.clear();
 	mPreConfig.add("Samsung GT 2.3 [ 480x800 ]");
 	mPreConfig.add("Tablet Dell T-Mobile [ 800×480 ]");
 	mPreConfig.add("Samsung Galaxy y Young [ 240x320 ]");
 	mPreConfig.add("Samsung Europa [ 240x320 ]");
 	mPreConfig.add("Tablet Genesis GT7200 [ 800×480 ]");
 	mPreConfig.add("Samsung Galaxy S4 [ 1920x1080 ]");
 	
 	mPapelImpressora.clear();

 	mTipoPesquisaProduto.clear();
 	// Order and spelling matter: gravar tests for "Pesquisa com grupos" and ignorar sets one of
 	// these two strings from produto_pesquisa.
 	mTipoPesquisaProduto.add("Pesquisa normal");
 	mTipoPesquisaProduto.add("Pesquisa com grupos");
 	
 	mTipoSincronizacaoImagemServico.clear();
 	// These three labels correspond to the W, M and A codes used by gravar and ignorar.
 	mTipoSincronizacaoImagemServico.add("Wifi");
 	mTipoSincronizacaoImagemServico.add("Rede Móveis");
 	mTipoSincronizacaoImagemServico.add("Wifi/Rede Móveis");
 	
 	// Must stay last: it fills every widget bound above and sets oldNomeUsuario, which gravar
 	// needs.
 	ignorar(); 
	}

    
    /**
     * Syncs xconfig.novaComunicacao with the switch and shows or hides the seller/company fields.
     * When the fields are shown and the company field is empty or "0", it pre-fills both IDs from
     * the first EMPRESA_CAD row.
     */
    public void campoComunicacao(){
		xconfig.novaComunicacao = swtUtilizaNovaComunicacao.isChecked();
		if(xconfig.novaComunicacao){
	    	txtIdEmpresa.setVisibility(View.VISIBLE); 
	    	lbIdEmpresa.setVisibility(View.VISIBLE);
	    	txtIdVendedor.setVisibility(View.VISIBLE);
	    	lbIdVendedor.setVisibility(View.VISIBLE);
	    	// An empty company field or "0" counts as not filled in, so only then is it filled
	    	// from EMPRESA_CAD; a value the user already typed is kept.
	    	if (txtIdEmpresa.getText() == null || txtIdEmpresa.getText().toString().equals("0") || txtIdEmpresa.getText().toString().equals("")) {
		    	Cursor cur = null;
		    	SQLiteDatabase db_user = null;
		    	try {
		    		db_user = BeeDB.getDB3_user();
					cur = db_user.rawQuery("select * from empresa_cad", null);
					// On a freshly opened cursor isAfterLast is true only when the query returned
					// no rows, so an empty EMPRESA_CAD leaves both fields as they are.
					if (cur.isAfterLast()) {
					} else {
						cur.moveToFirst();
						try {
							// getColumnIndex returns -1 for a missing column and the read then
							// throws; the inner catch only prints the trace, so a partial fill is
							// possible.
							txtIdEmpresa.setText(cur.getString(cur.getColumnIndex("ID_EMPRESA")));
							txtIdVendedor.setText(cur.getString(cur.getColumnIndex("ID_VENDEDOR")));
							
						}catch(Exception e){
							e.printStackTrace();
						}
					}
		        } finally {
		            // This user database handle is opened just for this lookup, so it is closed
		            // here along with the cursor, unlike db_r3.
		            if(cur != null) cur.close();
		    		if (db_user != null) db_user.close();
		        }
	    	}
		}
		else{
	    	txtIdEmpresa.setVisibility(View.GONE); 
	    	lbIdEmpresa.setVisibility(View.GONE);
	    	txtIdVendedor.setVisibility(View.GONE);
	    	lbIdVendedor.setVisibility(View.GONE);
		}
		}

	/**
	 * Reads every widget into CONFIGLOCAL, inserting a row when the table is empty and updating
	 * otherwise, then applies printer IDs and search mode, toggles the image service, and finally
	 * either reloads the activity or, after an accepted user change, runs the user-change flow.
	 */
	public void gravar() {
		String sImprimirNFeAutomatico;
		String sAnexoEmpresaRelatorio;
		String sAnexoItemRelatorio;
		String sObservacaoRelatorio;
		String sTotalizadorRelatorio;
		String sPesoRelatorio;
		String sCondicaoRelatorio;
		String sSaldoPedido;
		String sImportaPedido;
		String sUtilizaFrete;
		String sNovaComunicacao;
		String sUsarInfoAparelho;
		String sMostrarSiglaProduto;
		String sUsarDecimalSistema;
		String sUsarModoCarga;
		String sHabilitarPesquisaProdutoPorLetra;
		String sHabilitarPesquisaProdutoPorDigito;
		String sHabilitarSincronizacaoImagemServico;
		String sTipoSincronizacaoImagemServico;
		String sModoQuantidadeSoma;
		String sModoLeitorIncrementa;
		String sEnviarEmail;
		
		// Each switch becomes the string "1" when on and "0" when off; ignorar treats only an
		// exact "1" as on when reading back.
		if (swtImprimirNFeAutomatico.isChecked())
			sImprimirNFeAutomatico = "1";
		else
			sImprimirNFeAutomatico = "0";

		if (swtAnexoEmpresaRelatorio.isChecked())
			sAnexoEmpresaRelatorio = "1";
		else
			sAnexoEmpresaRelatorio = "0";

		if (swtAnexoItemRelatorio.isChecked())
			sAnexoItemRelatorio = "1";
		else
			sAnexoItemRelatorio = "0";

		if (swtObservacaoRelatorio.isChecked())
			sObservacaoRelatorio = "1";
		else
			sObservacaoRelatorio = "0";

		if (swtTotalizadorRelatorio.isChecked())
			sTotalizadorRelatorio = "1";
		else
			sTotalizadorRelatorio = "0";

		if (swtPesoRelatorio.isChecked())
			sPesoRelatorio = "1";
		else
			sPesoRelatorio = "0";

		if (swtCondicaoRelatorio.isChecked())
			sCondicaoRelatorio = "1";
		else
			sCondicaoRelatorio = "0";
		
		if (swtSaldoPedido.isChecked())
			sSaldoPedido = "1";
		else
			sSaldoPedido = "0";

		if (swtImportaPedidos.isChecked())
			sImportaPedido = "1";
		else
			sImportaPedido = "0";

		if (swtUtilizaFrete.isChecked())
			sUtilizaFrete = "1";
		else
			sUtilizaFrete = "0";

		if (swtUtilizaNovaComunicacao.isChecked())
			sNovaComunicacao = "1";
		else
			sNovaComunicacao = "0";
		
		if (swtUtilizaInfoEquipamento.isChecked())
			sUsarInfoAparelho = "1";
		else
			sUsarInfoAparelho = "0";
		
		if (swtMostraSiglaUnidadeMedida.isChecked())
			sMostrarSiglaProduto = "1";
		else
			sMostrarSiglaProduto = "0";
		
		if (swtUsarConfiguracaoDecimalSistema.isChecked())
			sUsarDecimalSistema = "1";
		else
			sUsarDecimalSistema = "0";
		
		if (swtHabilitarModoCarga.isChecked())
			sUsarModoCarga= "1";
		else
			sUsarModoCarga= "0";
		
		if (swtHabilitarPesquisaPorLetra.isChecked())
			sHabilitarPesquisaProdutoPorLetra= "1";
		else
			sHabilitarPesquisaProdutoPorLetra= "0";
		
		if (swtHabilitarPesquisaPorDigito.isChecked())
			sHabilitarPesquisaProdutoPorDigito= "1";
		else
			sHabilitarPesquisaProdutoPorDigito= "0";
		
		if (swtHabilitarSincronizacaoImagemServico.isChecked())
			sHabilitarSincronizacaoImagemServico = "1";
		else
			sHabilitarSincronizacaoImagemServico = "0";
		
		// Maps the sync label to a one-letter code; for example "Wifi/Rede Móveis", or any
		// unexpected text, becomes "A".
		if (btnTipoSincronizacaoImagemServico.getText().equals("Wifi"))
			sTipoSincronizacaoImagemServico = "W";
		else if (btnTipoSincronizacaoImagemServico.getText().equals("Rede Móveis"))
			sTipoSincronizacaoImagemServico = "M";
		else
			sTipoSincronizacaoImagemServico = "A";
		
		
		if (swtModoQuantidadeSoma.isChecked())
			sModoQuantidadeSoma= "1";
		else
			sModoQuantidadeSoma= "0";
		
		if (swtModoLeitorIncrementa.isChecked())
			sModoLeitorIncrementa= "1";
		else
			sModoLeitorIncrementa= "0";
		
		if (swtEnviarEspelhoPorEmail.isChecked())
			sEnviarEmail= "1";
		else
			sEnviarEmail= "0";
		
		String sTipoPedido;
		// "Branco" is stored as an empty string; ignorar shows "Normal" only when the column holds
		// exactly "Normal".
		if (btnTipoPedido.getText().equals("Branco")                )
			sTipoPedido = "";
		else
			sTipoPedido = "Normal";
		
		// A name change is refused while ExportaDadosDAO lists pending records: the field is reset
		// to oldNomeUsuario, so the save below still runs but writes the old name; with no pending
		// records the change is accepted.
		String usuario = txtNomeUsuario.getText().toString();
		if(!oldNomeUsuario.equals(usuario)){
			List<RegistroExporta> lista = ExportaDadosDAO.getListaRegistroExporta(getActivity());
			// A null list counts as zero pending records, so the change is accepted.
			int listSize = lista != null ? lista.size() : 0;
			if (listSize > 0){
				txtNomeUsuario.setText(oldNomeUsuario);
				bolAlterouComSucesso = false;
				DialogInterface.OnClickListener cbAcao = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)  { }
				};
				String mensagem = "Não é possivel alterar o Usuário.\nAinda há dados(vendas, clientes, crm, recebimentos...) pendentes para sincronização, por favor, antes de alterar o usuário, sincronize os dados ou se possível remova os dados.";
				BeeMsg.showMessageWithBtnListener(getActivity(), "Aviso", mensagem, cbAcao);
			}
			else
				bolAlterouComSucesso = true;
		}
			
		try {
			StringBuilder sb = new StringBuilder();
			Cursor c = null;
			// Without a database handle nothing is written and the method returns before the
			// reload, so the screen stays open.
			if (db_r3 == null) {
				util u = new util();
				u.showmessage(getActivity(),"SQL ERR","*** MENSAGEM DE ERRO *** DB_R3 sem conexao!!!");
				u.SaveErrMensagem("*** MENSAGEM DE ERRO *** DB_R3 sem conexao!!!"); 
				return;
			}
			else {

				// Text that does not parse becomes 0; for example a hidden, empty seller field is
				// saved as 0.
				int idVendedor = 0;
				try{
					idVendedor = Integer.parseInt(txtIdVendedor.getText().toString());
				}catch(NumberFormatException n){
				}

				int idEmpresa = 0;
				try{
					idEmpresa = Integer.parseInt(txtIdEmpresa.getText().toString());
				}catch(NumberFormatException n){
				}

				// Fetched only to learn whether any row exists; the cursor is not read.
				c = db_r3.rawQuery("select * from CONFIGLOCAL", null);

				if (c.isAfterLast()) {
					// 80 columns: 72 take ? placeholders bound in order from the array below, and
					// 8 get literals (produto_ordem, estoque_zero, util_relatorio, impressora,
					// utilizanovalistaitem, habilitamodoquantidade, novacomunicacao, cdc_ordem). A
					// new column needs a matching entry in the column list, the VALUES list and
					// the array, all at the same position. impressora starts as 2 and the loop
					// after the write replaces it when the driver label matches.
					sb.append("INSERT INTO CONFIGLOCAL(" +
							"USUARIO,")
							.append("ID_VENDEDOR,")
							.append("ID_EMPRESA,")
							.append("CONEXAO,")
							.append("ATTMANUAL,")
							.append("DIFSIZEHEIGHT,")
							.append("XWIDTH,")
							.append("XHEIGHT,")
							.append("XFONTSIZE,")
							.append("NOMEFORMULARIOS,")
							.append("nHeightBarraSuperior,")
							.append("nHeightEditSuperior,")
							.append("nHeightButtonSuperior,")
							.append("nWidthButtonSuperior,")
							.append("nSizeFontSuperior,")
							
							.append("nHeightBarraInferior,")
							.append("nSizeFontInferior,")
							.append("nWidthButtonInferior,")
							.append("nHeightButtonInferior,")
							.append("nWidthLetras,")
							.append("nHeightLetras,")
							.append("nSizeFontPrincipal,")
							.append("nSizeFontSecundaria,")
							.append("nHeightLinhaPrimaria,")
							.append("nSizeFontDestaca,")
							.append("nSizeFontMonoSpace,")
							.append("nWidthButtonDestaca,")
							.append("nHeightButtonDestaca,")
							.append("nSizeFontButtonDestaca,")
							
							.append("nPedidoButtonheight,")
							.append("nPedidoEditHeight,")
							
							.append("nSizeFontNormal,")
							.append("nSizeFontPequena,")
							.append("nHeightTexto,")
							.append("nHeightGrid,")
							.append("nSizeColData,")
							.append("nSizeColMes,")
							.append("nSizeColQtde,")
							.append("nSizeColFlag,")
							.append("nSizeColValor,")
							.append("nSizeColValorUN,")
							.append("nSizeColCodigo,")
							.append("produto_ordem,")
							.append("estoque_zero,")
							.append("saldo_pedido,")
							.append("TipoPedido,")
							.append("nSizeColDescricao,")
							.append("util_relatorio,")
							.append("importa_pedidos,")
							.append("utiliza_frete,")
							.append("impressora,")
							.append("imprimirnfeautomatico,")
							.append("anexoempresarelatorio,")
							.append("anexoitemrelatorio,")
							.append("observacaorelatorio,")
							.append("totalizadorrelatorio,")
							.append("pesorelatorio,")
							.append("condicaorelatorio,")
							.append("impressorapapel_tamanho,")
							.append("impressorapapel_margem,")
							.append("impressoravias,")
							.append("impressoradensidade,")
							.append("listanumeroregistros,")
							.append("qualidadeanexo,")
							.append("tamanhoimagemcatalogo,")
							.append("utilizanovalistaitem,")
							.append("enviarespelhoporemail,")
							.append("utilizainfoequipamento,")
							.append("mostrasiglaunidademedida,")
							.append("usarconfiguracaodecimalsistema,")
							.append("habilitamodocarga,")
							.append("habilitamodoquantidade,")
							.append("habilitapesquisaporletra,")
							.append("habilitapesquisapordigitar,")
							.append("habilitasincronizacaoimagemservico,")
							.append("tiposincronizacaoimagemservico,")
							.append("modoquantidadesoma,")
							.append("modoleitorincrementa,")
							.append("novacomunicacao,")
							.append("cdc_ordem)")
							
							
							.append(" VALUES(?,?,?,?,?,?,?,?,?,?,")
							.append("?,?,?,?,?,")
							.append("?,?,?,?,?,?,?,?,?,")
							.append("?,?,?,?,?,")
							.append("?,?,")
							.append("?,?,?,?,")
							.append("?,?,?,?,?,?,?,")
							.append("'1','1',?,?,?,")
							.append("'1',?,?,'2',")
							.append("?,?,?,?,?,?,?,")
							.append("?,?,?,?,?,?,?,")
							.append("'0',?,?,?,?,?,'0',?,?,?,?,?,?,")
							.append("'1',1)");

					// Values must follow the column order above exactly; for example sSaldoPedido,
					// sTipoPedido and the description width fill the three placeholders that
					// follow the '1','1' literals.
					db_r3.execSQL(sb.toString(), new Object[] {
							txtNomeUsuario.getText().toString(), idVendedor, idEmpresa,
							spnConexaoPreferencial.getText().toString(),
							txtVerificaAtualizacaoManual.getText().toString(),
							txtDiferencaAlturaGeral.getText().toString(),
							txtLarguraAcessos.getText().toString(),
							txtAlturaAcessos.getText().toString(),
							txtTamanhoFonteAcessos.getText().toString(),
							txtArquivoConfiguracaoForm.getText().toString(),

							txtBSAlturaBarra.getText().toString(),
							txtBSAlturaEdit.getText().toString(),
							txtBSAlturaBotoes.getText().toString(),
							txtBSLarguraBotoes.getText().toString(),
							txtBSTamanhoFonte.getText().toString(),

							txtBIAltura.getText().toString(),
							txtBITamanhoFonte.getText().toString(),
							txtBILarguraBotoes.getText().toString(),
							txtBIAlturaBotoes.getText().toString(),
							txtBILarguraLetras.getText().toString(),
							txtBIAlturaLetras.getText().toString(),
							txtBITamanhoFontePrincipal.getText().toString(),
							txtBITamanhoFonteSecundarios.getText().toString(),
							txtBILarguraLinhaPrincipal.getText().toString(),

							txtDLPTamanhoFonteDestacado.getText().toString(),
							txtDLPTamanhoFonteMonoEspacado.getText().toString(),
							txtDLPLarguraBotoes.getText().toString(),
							txtDLPAlturaBotoes.getText().toString(),
							txtDLPTamanhoFonteBotoes.getText().toString(),

							txtTPLarguraBotoes.getText().toString(),
							txtTPAlturaEdit.getText().toString(),

							txtCGTamanhoFonteNormal.getText().toString(),
							txtCGTamanhoFontePequena.getText().toString(),
							txtCGAlturaTextoGrade.getText().toString(),
							txtCGAlturaGrade.getText().toString(),

							txtCGData.getText().toString(),
							txtCGMes.getText().toString(),
							txtCGQtde.getText().toString(),
							txtCGFlag.getText().toString(),
							txtCGValor.getText().toString(),
							txtCGValorUN.getText().toString(),
							txtCGCodigo.getText().toString(),
									
							sSaldoPedido,
							sTipoPedido,

							txtCGDescricao.getText().toString(),

							sImportaPedido,
							sUtilizaFrete,

							sImprimirNFeAutomatico,
							sAnexoEmpresaRelatorio,
							sAnexoItemRelatorio,
							sObservacaoRelatorio,
							sTotalizadorRelatorio,
							sPesoRelatorio,
							sCondicaoRelatorio,
							txtImpressoraPapelTamanho.getText().toString(),
							txtImpressoraPapelMargem.getText().toString(),
							txtImpressoraVias.getText().toString(),
							txtImpressoraDensidade.getText().toString(),
							txtListaNumeroRegistros.getText().toString(),
							txtQualidadeAnexo.getText().toString(),
							txtTamanhoImagemCatalogo.getText().toString(),
											
							sEnviarEmail,
							sUsarInfoAparelho,
							sMostrarSiglaProduto,
							sUsarDecimalSistema,
							sUsarModoCarga,
							sHabilitarPesquisaProdutoPorLetra,
							sHabilitarPesquisaProdutoPorDigito,
							sHabilitarSincronizacaoImagemServico,
							sTipoSincronizacaoImagemServico,
		 							
							sModoQuantidadeSoma,
							sModoLeitorIncrementa
					});
				} else {
					// No WHERE clause, so every row is updated. It has 71 placeholders:
					// saldo_pedido is written into the SQL as its "1"/"0" string, so sSaldoPedido
					// is missing from the array, unlike the insert. produto_ordem, estoque_zero,
					// habilitamodoquantidade and cdc_ordem are not touched, and impressora is set
					// only by the loop below.
					sb.append("UPDATE CONFIGLOCAL SET ")
					.append("USUARIO                =?,")
					.append("ID_VENDEDOR            =?,")
					.append("ID_EMPRESA             =?,")
					.append("CONEXAO                =?,")
					.append("ATTMANUAL              =?,")
					.append("DIFSIZEHEIGHT          =?,")
					.append("XWIDTH                 =?,")
					.append("XHEIGHT                =?,")
					.append("XFONTSIZE              =?,")
					.append("NOMEFORMULARIOS        =?,")
					
					.append("nHeightBarraSuperior   =?,")
					.append("nHeightEditSuperior    =?,")
					.append("nHeightButtonSuperior  =?,")
					.append("nWidthButtonSuperior   =?,")
					.append("nSizeFontSuperior      =?,")
					.append("nHeightBarraInferior   =?,")
					.append("nSizeFontInferior      =?,")
					.append("nWidthButtonInferior   =?,")
					.append("nHeightButtonInferior  =?,")
					.append("nWidthLetras           =?,")
					.append("nHeightLetras          =?,")
					.append("nSizeFontPrincipal     =?,")
					.append("nSizeFontSecundaria    =?,")
					.append("nHeightLinhaPrimaria   =?,")

					.append("nSizeFontDestaca       =?,") 
					.append("nSizeFontMonoSpace     =?,")
					.append("nWidthButtonDestaca    =?,")
					.append("nHeightButtonDestaca   =?,") 
					.append("nSizeFontButtonDestaca =?,")
					
					.append("nPedidoButtonheight    =?,")
					.append("nPedidoEditHeight      =?,")

					.append("nSizeFontNormal        =?,")
					.append("nSizeFontPequena       =?,")
					.append("nHeightTexto           =?,")
					.append("nHeightGrid            =?,")
					.append("nSizeColData           =?,")
					.append("nSizeColMes            =?,")
					.append("nSizeColQtde           =?,")
					.append("nSizeColFlag           =?,")
					.append("nSizeColValor          =?,")
					.append("nSizeColValorUN        =?,")
					.append("nSizeColCodigo         =?,")
					.append("saldo_pedido           =" +sSaldoPedido + ",")
					.append("TipoPedido             =?,")
					.append("nSizeColDescricao      =?,")
					.append("util_relatorio         ='"+"1"+"',")
					.append("importa_pedidos        =?,")
					.append("utiliza_frete\t      =?,")
					.append("imprimirnfeautomatico  =?,")
					.append("anexoempresarelatorio  =?,")
					.append("anexoitemrelatorio     =?,")
					.append("observacaorelatorio    =?,")
					.append("totalizadorrelatorio   =?,")
					.append("pesorelatorio          =?,")
					.append("condicaorelatorio      =?,")
					.append("impressorapapel_tamanho=?,")
					.append("impressorapapel_margem =?,")
					.append("impressoravias         =?,")
					.append("impressoradensidade    =?,")
					.append("listanumeroregistros   =?,")
					.append("qualidadeanexo         =?,")
					.append("tamanhoimagemcatalogo  =?,")
					.append("utilizanovalistaitem   ='"+"0"+"',")
					.append("enviarespelhoporemail  =?,")
					.append("utilizainfoequipamento =?,")
					.append("mostrasiglaunidademedida =?,")
					.append("usarconfiguracaodecimalsistema =?,")
					.append("habilitamodocarga      =?,")
					.append("habilitapesquisaporletra =?,")
					.append("habilitapesquisapordigitar =?,")
					.append("habilitasincronizacaoimagemservico =?,")
					.append("tiposincronizacaoimagemservico =?,")
					.append("modoquantidadesoma     =?,")
					.append("modoleitorincrementa   =?,")
					.append("novacomunicacao\t      ='"+"1"+"'");

					// Same order as the insert array but without sSaldoPedido; shifting any entry
					// moves every later value into the wrong column.
					db_r3.execSQL(sb.toString(), new Object[] {
							txtNomeUsuario.getText().toString(), idVendedor, idEmpresa,
							spnConexaoPreferencial.getText().toString(),
							txtVerificaAtualizacaoManual.getText().toString(),
							txtDiferencaAlturaGeral.getText().toString(),
							txtLarguraAcessos.getText().toString(),
							txtAlturaAcessos.getText().toString(),
							txtTamanhoFonteAcessos.getText().toString(),
							txtArquivoConfiguracaoForm.getText().toString(),

							txtBSAlturaBarra.getText().toString(),
							txtBSAlturaEdit.getText().toString(),
							txtBSAlturaBotoes.getText().toString(),
							txtBSLarguraBotoes.getText().toString(),
							txtBSTamanhoFonte.getText().toString(),
							txtBIAltura.getText().toString(),
							txtBITamanhoFonte.getText().toString(),
							txtBILarguraBotoes.getText().toString(),
							txtBIAlturaBotoes.getText().toString(),
							txtBILarguraLetras.getText().toString(),
							txtBIAlturaLetras.getText().toString(),
							txtBITamanhoFontePrincipal.getText().toString(),
							txtBITamanhoFonteSecundarios.getText().toString(),
							txtBILarguraLinhaPrincipal.getText().toString(),

							txtDLPTamanhoFonteDestacado.getText().toString(),
							txtDLPTamanhoFonteMonoEspacado.getText().toString(),
							txtDLPLarguraBotoes.getText().toString(),
							txtDLPAlturaBotoes.getText().toString(),
							txtDLPTamanhoFonteBotoes.getText().toString(),

							txtTPLarguraBotoes.getText().toString(),
							txtTPAlturaEdit.getText().toString(),

							txtCGTamanhoFonteNormal.getText().toString(),
							txtCGTamanhoFontePequena.getText().toString(),
							txtCGAlturaTextoGrade.getText().toString(),
							txtCGAlturaGrade.getText().toString(),
							txtCGData.getText().toString(),
							txtCGMes.getText().toString(),
							txtCGQtde.getText().toString(),
							txtCGFlag.getText().toString(),
							txtCGValor.getText().toString(),
							txtCGValorUN.getText().toString(),
							txtCGCodigo.getText().toString(),
							sTipoPedido,
							txtCGDescricao.getText().toString(),
							sImportaPedido,
							sUtilizaFrete,
							sImprimirNFeAutomatico,
							sAnexoEmpresaRelatorio,
							sAnexoItemRelatorio,
							sObservacaoRelatorio,
							sTotalizadorRelatorio,
							sPesoRelatorio,
							sCondicaoRelatorio,
							txtImpressoraPapelTamanho.getText().toString(),
							txtImpressoraPapelMargem.getText().toString(),
							txtImpressoraVias.getText().toString(),
							txtImpressoraDensidade.getText().toString(),
							txtListaNumeroRegistros.getText().toString(),
							txtQualidadeAnexo.getText().toString(),
							txtTamanhoImagemCatalogo.getText().toString(),
							sEnviarEmail,
							sUsarInfoAparelho,
							sMostrarSiglaProduto,
							sUsarDecimalSistema,
							sUsarModoCarga,
							sHabilitarPesquisaProdutoPorLetra,
							sHabilitarPesquisaProdutoPorDigito,
							sHabilitarSincronizacaoImagemServico,
							sTipoSincronizacaoImagemServico,
							sModoQuantidadeSoma,
							sModoLeitorIncrementa
					});
				}
				c.close();
				
				// CONFIG_PRINT_NOME and CONFIG_PRINT_ID are used as parallel arrays: a button text
				// equal to NOME[n] writes ID[n]. With no match the column keeps its earlier value,
				// which is 2 right after a first insert.
				for (int n = 0; n < BeeConstantes.CONFIG_PRINT_NOME.length; n++) {
					if (btnDriverImpressora.getText().equals(BeeConstantes.CONFIG_PRINT_NOME[n]))
					{ db_r3.execSQL("update configlocal set impressora=" + BeeConstantes.CONFIG_PRINT_ID[n]);  }
			    }
				
				// Paper size is mapped the same way through the parallel PAPEL_NOME and PAPEL_ID
				// arrays; with no match impressorapapel is left unchanged.
				for (int n = 0; n < BeeConstantes.CONFIG_PRINT_PAPEL_NOME.length; n++) {
					if (btnPapelImpressora.getText().equals(BeeConstantes.CONFIG_PRINT_PAPEL_NOME[n]))
					{ db_r3.execSQL("update configlocal set impressorapapel=" + BeeConstantes.CONFIG_PRINT_PAPEL_ID[n]);  }
			    }
				
				// Printer type is mapped through TYPE_NOME and TYPE_ID; with no match
				// impressoratipo is left unchanged.
				for (int n = 0; n < BeeConstantes.CONFIG_PRINT_TYPE_NOME.length; n++) {
					if (btnTipoImpressora.getText().equals(BeeConstantes.CONFIG_PRINT_TYPE_NOME[n]))
					{ db_r3.execSQL("update configlocal set impressoratipo=" + BeeConstantes.CONFIG_PRINT_TYPE_ID[n]);  }
			    }
				

				// Only the grouped search label maps to 2; any other text stores 0, which ignorar
				// shows as "Pesquisa normal".
				if (btnTipoPesquisaProduto.getText().equals("Pesquisa com grupos"))
					{ db_r3.execSQL("update configlocal set produto_pesquisa=2");  }
				else
					{ db_r3.execSQL("update configlocal set produto_pesquisa=0");  }
					
				// Follows the switch value just saved, starting or stopping VerificaImportacao
				// with the application context.
				if ("1".equals(sHabilitarSincronizacaoImagemServico))
					VerificaImportacao.startService(getActivity().getApplicationContext());
				else
					VerificaImportacao.stopService(getActivity().getApplicationContext(), true);
			}

		} catch (Exception ex) {
				// Any failure during the write ends the method here, so neither the success toast
				// nor the user-change flow runs, and earlier statements may already have been
				// applied.
				util u = new util();
			 	String DS_ERRO = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
			 	u.showmessage(getActivity(),"SQL ERR",DS_ERRO.toString());
			 	u.SaveErrMensagem(DS_ERRO);
				return;
		}
	
		// Post-save flow for an accepted user change: the EMPRESA_CAD update date is cleared,
		// synced images are cleared when image sync is saved as on, and the user is asked whether
		// to set a new password.
		if(bolAlterouComSucesso){
			SQLiteDatabase db3 = null;
			try {
				db3 = BeeDB.getDB3_user();

				// The table may be absent, so its existence is checked first; any error is only
				// printed and the flow continues.
				if (BeeUtils.tabelaExiste(db3, "EMPRESA_CAD"))
					db3.execSQL("update EMPRESA_CAD set DT_ATUALIZACAO = null");
			}catch(Exception e){
				e.printStackTrace();
			}
		    finally {
		    	if(db3 != null)
		    		db3.close();
		    }
			
			// Reads the value just saved, so the switch state from this same save decides whether
			// ClearImageTask runs.
			if (BeeUtils.getParamLocalBol("habilitasincronizacaoimagemservico", "1", db_r3)){
				new ClearImageTask().execute(getActivity());
			}
			
			
			// "Não" reloads the activity; "Sim" stores the new name in xconfig and opens
			// ConfigurarForm marked as coming from this screen.
			DialogInterface.OnClickListener cbAcao = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)  { 
					((MainActivity) getActivity()).recarregaAtividade();  
				}
			};
			DialogInterface.OnClickListener cbAcao2 = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					xconfig.cNomeUsuario = txtNomeUsuario.getText().toString();
					Bundle b = new Bundle();
					b.putSerializable("CONFIG", xconfig);
					b.putBoolean("ORIGEM_CONFIGURACAO", true);
					BeeUtils.navegacao(ConfigurarForm.class, b, true);
				}
			};
			String mensagem = "Você alterou o usuário, por isso, você deve atualizar os dados do mobile!\n\nAlterar senha de acesso?";
			BeeMsg.showAlertYesNo(getActivity(), mensagem, "Não", cbAcao, "Sim", cbAcao2);
			// Reset so a later save without a name change goes to the toast branch.
			bolAlterouComSucesso = false;
		}else{
			BeeMsg.showToast(getActivity(), "Configurações do aplicativo salvas com sucesso!");		
			((MainActivity)getActivity()).recarregaAtividade();
		}
		
	}

	 /**
	  * Loads the first CONFIGLOCAL row into the widgets, or fills defaults when the table is
	  * empty; it also sets oldNomeUsuario and mImpressoraPadrao. Despite its name, this loads data
	  * rather than discarding it.
	  */
	 public void ignorar()
	 {
	  try {
			Cursor c = db_r3
					.rawQuery("select * from CONFIGLOCAL", null);
			

			// Taken before loading, so with an empty table the baseline is whatever text the name
			// field had at that moment; any different name typed later then counts as a change and
			// triggers the user-change flow on the first save.
			oldNomeUsuario = txtNomeUsuario.getText().toString(); 
			
			if (c.isAfterLast()) {
				BeeMsg.showToast(getActivity(), "Não há registro de configuração ainda, configure!");

 	            txtIdVendedor.setText("");
				txtIdEmpresa.setText("");
				txtNomeUsuario.setText("");
				spnConexaoPreferencial.setText("INTERNET");
				// The manual update field starts with xconfig.zipfilename when no row exists yet.
				txtVerificaAtualizacaoManual.setText(xconfig.zipfilename);
				
				swtSaldoPedido.setChecked(true); 
				swtImportaPedidos.setChecked(false); 
				swtUtilizaFrete.setChecked(false); 
				swtUtilizaNovaComunicacao.setChecked(true);
				
				btnTipoPedido.setText("Branco"); 
			    btnTipoPesquisaProduto.setText("Pesquisa normal");

				// The default printer labels must equal entries in the BeeConstantes name arrays
				// for gravar to write matching IDs.
				btnDriverImpressora.setText("Print hand");
				btnImpressoraPadrao.setText(mImpressoraPadraoTexto);
				btnPapelImpressora.setText("A7 (74 × 105)");
				btnTipoImpressora.setText("Leopardo(ESCP)/Leopardo A7");
				swtImprimirNFeAutomatico.setChecked(false);
				swtAnexoEmpresaRelatorio.setChecked(false);
				swtAnexoItemRelatorio.setChecked(false);
				swtObservacaoRelatorio.setChecked(false);
				swtTotalizadorRelatorio.setChecked(false);
				swtPesoRelatorio.setChecked(false);
				swtCondicaoRelatorio.setChecked(false);
				// All defaults are set as text because every size and count column is written from
				// the fields' text in gravar.
				txtImpressoraPapelTamanho.setText("0");
				txtImpressoraPapelMargem.setText("0");
				txtImpressoraVias.setText("0");
				txtImpressoraDensidade.setText("8");

				txtListaNumeroRegistros.setText("0");
				txtQualidadeAnexo.setText("50");
				txtTamanhoImagemCatalogo.setText("80");
				
				
			 	txtDiferencaAlturaGeral.setText("60");
			 	
			 	txtLarguraAcessos.setText("120");
			 	txtAlturaAcessos.setText("45");
			 	txtTamanhoFonteAcessos.setText("9");

			 	txtBSAlturaBarra.setText("40");
			 	txtBSAlturaEdit.setText("35");
			 	txtBSAlturaBotoes.setText("35");
			 	txtBSLarguraBotoes.setText("80");
			 	txtBSTamanhoFonte.setText("12");
			 
			 	txtBIAltura.setText("55");
			 	txtBITamanhoFonte.setText("12");
			 	txtBILarguraBotoes.setText("80");
			 	txtBIAlturaBotoes.setText("35");
			 	txtBILarguraLetras.setText("45");
			 	txtBIAlturaLetras.setText("35");
			 	txtBITamanhoFontePrincipal.setText("12");
			 	txtBITamanhoFonteSecundarios.setText("10");
			 	txtBILarguraLinhaPrincipal.setText("40");

			 	txtDLPTamanhoFonteDestacado.setText("12");
			 	txtDLPTamanhoFonteMonoEspacado.setText("9");
			 	txtDLPLarguraBotoes.setText("55");
			 	txtDLPAlturaBotoes.setText("50");
			 	txtDLPTamanhoFonteBotoes.setText("9");
			 	
			 	txtTPLarguraBotoes.setText("35");
			 	txtTPAlturaEdit.setText("35");

			 	txtCGTamanhoFonteNormal.setText("12");
			 	txtCGTamanhoFontePequena.setText("9");
			 	txtCGAlturaTextoGrade.setText("20");
			 	txtCGAlturaGrade.setText("30");
			 	txtCGData.setText("60");
			 	txtCGMes.setText("50");
			 	txtCGQtde.setText("40");
			 	txtCGFlag.setText("15");
			 	txtCGValor.setText("80");
			 	txtCGValorUN.setText("55");
			 	txtCGCodigo.setText("50");
			 	txtCGDescricao.setText("100");
			}
			else
			{
				// Only the first row is read, even though the update in gravar writes every row.
				c.moveToFirst();
				txtIdVendedor.setText(Integer.toString(c.getInt(c.getColumnIndex("ID_VENDEDOR"))));
				txtIdEmpresa.setText(Integer.toString(c.getInt(c.getColumnIndex("ID_EMPRESA"))));
				txtNomeUsuario.setText(c.getString(c.getColumnIndex("USUARIO")));
				// The stored name becomes the baseline gravar compares against.
				oldNomeUsuario = txtNomeUsuario.getText().toString(); 
				spnConexaoPreferencial.setText(c.getString(c.getColumnIndex("CONEXAO")));
				txtVerificaAtualizacaoManual.setText(c.getString(c.getColumnIndex("ATTMANUAL")));
				txtArquivoConfiguracaoForm.setText(c.getString(c.getColumnIndex("NOMEFORMULARIOS")));
					
			 	txtDiferencaAlturaGeral.setText(c.getString(c.getColumnIndex("DIFSIZEHEIGHT")));

			 	txtLarguraAcessos.setText(c.getString(c.getColumnIndex("XWIDTH")));
			 	txtAlturaAcessos.setText(c.getString(c.getColumnIndex("XHEIGHT")));
			 	txtTamanhoFonteAcessos.setText(c.getString(c.getColumnIndex("XFONTSIZE")));
			 	
			 	txtBSAlturaBarra.setText(c.getString(c.getColumnIndex("nHeightBarraSuperior")));
			 	txtBSAlturaEdit.setText(c.getString(c.getColumnIndex("nHeightEditSuperior")));
			 	txtBSAlturaBotoes.setText(c.getString(c.getColumnIndex("nHeightButtonSuperior")));
			 	txtBSLarguraBotoes.setText(c.getString(c.getColumnIndex("nWidthButtonSuperior")));
			 	txtBSTamanhoFonte.setText(c.getString(c.getColumnIndex("nSizeFontSuperior")));
			 	
			 	txtBIAltura.setText(c.getString(c.getColumnIndex("nHeightBarraInferior")));
			 	txtBITamanhoFonte.setText(c.getString(c.getColumnIndex("nSizeFontInferior")));
			 	txtBILarguraBotoes.setText(c.getString(c.getColumnIndex("nWidthButtonInferior")));
			 	txtBIAlturaBotoes.setText(c.getString(c.getColumnIndex("nHeightButtonInferior")));
			 	txtBILarguraLetras.setText(c.getString(c.getColumnIndex("nWidthLetras")));
			 	txtBIAlturaLetras.setText(c.getString(c.getColumnIndex("nHeightLetras")));
			 	txtBITamanhoFontePrincipal.setText(c.getString(c.getColumnIndex("nSizeFontPrincipal")));
			 	txtBITamanhoFonteSecundarios.setText(c.getString(c.getColumnIndex("nSizeFontSecundaria")));
			 	txtBILarguraLinhaPrincipal.setText(c.getString(c.getColumnIndex("nHeightLinhaPrimaria")));

			 	txtDLPTamanhoFonteDestacado.setText(c.getString(c.getColumnIndex("nSizeFontDestaca")));
			 	txtDLPTamanhoFonteMonoEspacado.setText(c.getString(c.getColumnIndex("nSizeFontMonoSpace")));
			 	txtDLPLarguraBotoes.setText(c.getString(c.getColumnIndex("nWidthButtonDestaca")));
			 	txtDLPAlturaBotoes.setText(c.getString(c.getColumnIndex("nHeightButtonDestaca")));
			 	txtDLPTamanhoFonteBotoes.setText(c.getString(c.getColumnIndex("nSizeFontButtonDestaca")));
			 	
			 	txtTPLarguraBotoes.setText(c.getString(c.getColumnIndex("nPedidoButtonheight")));
			 	txtTPAlturaEdit.setText(c.getString(c.getColumnIndex("nPedidoEditHeight")));

			 	txtCGTamanhoFonteNormal.setText(c.getString(c.getColumnIndex("nSizeFontNormal")));
			 	txtCGTamanhoFontePequena.setText(c.getString(c.getColumnIndex("nSizeFontPequena")));
			 	
			 	txtCGAlturaTextoGrade.setText(c.getString(c.getColumnIndex("nHeightTexto")));
				txtCGAlturaGrade.setText(c.getString(c.getColumnIndex("nHeightGrid")));
				
			 	txtCGData.setText(c.getString(c.getColumnIndex("nSizeColData")));
			 	txtCGMes.setText(c.getString(c.getColumnIndex("nSizeColMes")));
			 	txtCGQtde.setText(c.getString(c.getColumnIndex("nSizeColQtde")));
			 	txtCGFlag.setText(c.getString(c.getColumnIndex("nSizeColFlag")));
			 	txtCGValor.setText(c.getString(c.getColumnIndex("nSizeColValor")));
			 	txtCGValorUN.setText(c.getString(c.getColumnIndex("nSizeColValorUN")));
			 	txtCGCodigo.setText(c.getString(c.getColumnIndex("nSizeColCodigo")));
			 	txtCGDescricao.setText(c.getString(c.getColumnIndex("nSizeColDescricao")));  

				// Reverse lookup with break: the first ID equal to the stored value picks the
				// label; with no match the button keeps the label set in onActivityCreated.
				for (int n = 0; n < BeeConstantes.CONFIG_PRINT_NOME.length; n++) {
					if ( c.getInt( c.getColumnIndex("impressora") ) == BeeConstantes.CONFIG_PRINT_ID[n])
					{ btnDriverImpressora.setText( BeeConstantes.CONFIG_PRINT_NOME[n]);  break; }
			    }
				
				for (int n = 0; n < BeeConstantes.CONFIG_PRINT_PAPEL_NOME.length; n++) {
					if ( c.getInt( c.getColumnIndex("impressorapapel") ) == BeeConstantes.CONFIG_PRINT_PAPEL_ID[n])
					{ btnPapelImpressora.setText( BeeConstantes.CONFIG_PRINT_PAPEL_NOME[n]);  break; }
			    } 
				
				for (int n = 0; n < BeeConstantes.CONFIG_PRINT_TYPE_NOME.length; n++) {
					if ( c.getInt( c.getColumnIndex("impressoratipo") ) == BeeConstantes.CONFIG_PRINT_TYPE_ID[n])
					{ btnTipoImpressora.setText( BeeConstantes.CONFIG_PRINT_TYPE_NOME[n]);  break; }
			    }
				
				// An empty stored value is treated like null and shows the placeholder; otherwise
				// the text before the first ';' is shown, and a value with no ';' is shown whole.
				mImpressoraPadrao = c.getString(c.getColumnIndex("impressorapadrao"));
				if("".equals(mImpressoraPadrao))
					mImpressoraPadrao = null;
				if (mImpressoraPadrao == null)
					btnImpressoraPadrao.setText(mImpressoraPadraoTexto);
				else {
					final String[] dev = mImpressoraPadrao.split(";");
					btnImpressoraPadrao.setText(dev[0]);
				}
				
				// Only an exact "1" turns a switch on; "0", other text or NULL leave it off.
				swtImprimirNFeAutomatico.setChecked("1".equals(c.getString(c.getColumnIndex("imprimirnfeautomatico"))));
				swtAnexoEmpresaRelatorio.setChecked("1".equals(c.getString(c.getColumnIndex("anexoempresarelatorio"))));
				swtAnexoItemRelatorio.setChecked("1".equals(c.getString(c.getColumnIndex("anexoitemrelatorio"))));
				swtObservacaoRelatorio.setChecked("1".equals(c.getString(c.getColumnIndex("observacaorelatorio"))));
				swtTotalizadorRelatorio.setChecked("1".equals(c.getString(c.getColumnIndex("totalizadorrelatorio"))));
				swtPesoRelatorio.setChecked("1".equals(c.getString(c.getColumnIndex("pesorelatorio"))));
				swtCondicaoRelatorio.setChecked("1".equals(c.getString(c.getColumnIndex("condicaorelatorio"))));
				
				txtImpressoraPapelTamanho.setText(c.getString(c.getColumnIndex("impressorapapel_tamanho")));
				txtImpressoraPapelMargem.setText(c.getString(c.getColumnIndex("impressorapapel_margem")));
				txtImpressoraVias.setText(c.getString(c.getColumnIndex("impressoravias")));
				// setText with null shows empty text, so both NULL and "" are replaced with "0"
				// for copies and density.
				if(
						"".equals(txtImpressoraVias.getText().toString()))
					txtImpressoraVias.setText("0");
				txtImpressoraDensidade.setText(c.getString(c.getColumnIndex("impressoradensidade")));				
				if("".equals(txtImpressoraDensidade.getText().toString()))
					txtImpressoraDensidade.setText("0");
				// Empty values fall back to 0 records, quality 50 and catalog size 80, the same
				// defaults used when no row exists.
				String lNR = BeeUtils.getCursorStr(c, "listanumeroregistros");
				if("".equals(lNR))
					txtListaNumeroRegistros.setText("0");
				else
					txtListaNumeroRegistros.setText(lNR);
				lNR = BeeUtils.getCursorStr(c, "qualidadeanexo");
				if("".equals(lNR))
					txtQualidadeAnexo.setText("50");
				else
					txtQualidadeAnexo.setText(lNR);
				lNR = BeeUtils.getCursorStr(c, "tamanhoimagemcatalogo");
				if("".equals(lNR))
					txtTamanhoImagemCatalogo.setText("80");
				else
					txtTamanhoImagemCatalogo.setText(lNR);			
				
				// Only "2" selects grouped search; any other value, including NULL, shows normal
				// search.
				final String sProdutoPesquisar = c.getString(c.getColumnIndex("produto_pesquisa"));
				if ("2".equals(sProdutoPesquisar) )
					btnTipoPesquisaProduto.setText("Pesquisa com grupos");
				else
					btnTipoPesquisaProduto.setText("Pesquisa normal");
				
				
				final String sSaldoPedido = c.getString(c.getColumnIndex("saldo_pedido"));
				swtSaldoPedido.setChecked(sSaldoPedido.equals("1"));  

				// NULL here means on for importa_pedidos and utiliza_frete, while the newer
				// columns further down treat NULL as off.
				if  (  c.getString(c.getColumnIndex("importa_pedidos"))  ==  null  ) {
					swtImportaPedidos.setChecked(true); 
				}
				else {
					final String sImportaPedidos = c.getString(c.getColumnIndex("importa_pedidos"));
					swtImportaPedidos.setChecked(sImportaPedidos.equals("1")); 
				}
						
				
				if  (  c.getString(c.getColumnIndex("utiliza_frete"))  ==  null  ) {
					swtUtilizaFrete.setChecked(true); 
				}
				else {
					final String sUtilizaFrete = c.getString(c.getColumnIndex("utiliza_frete"));
					swtUtilizaFrete.setChecked(sUtilizaFrete.equals("1")); 
				}
				
				// caso o campo seja null, usar true como padrão
				if  (  c.getString(c.getColumnIndex("novacomunicacao"))  ==  null  ) {
					swtUtilizaNovaComunicacao.setChecked(true); 
				}
				else{
					final String sNovaComunicacao = c.getString(c.getColumnIndex("novacomunicacao"));
					swtUtilizaNovaComunicacao.setChecked(sNovaComunicacao.equals("1")); 
				}
				
				// From here on a NULL column leaves its switch off, and only an exact "1" turns it
				// on.
				if  (  c.getString(c.getColumnIndex("utilizainfoequipamento"))  ==  null  ) {
					swtUtilizaInfoEquipamento.setChecked(false); 
				}
				else{
					final String sUsarInfoAparelho = c.getString(c.getColumnIndex("utilizainfoequipamento"));
					swtUtilizaInfoEquipamento.setChecked(sUsarInfoAparelho.equals("1")); 
				}

				if  (  c.getString(c.getColumnIndex("mostrasiglaunidademedida"))  ==  null  ) {
					swtMostraSiglaUnidadeMedida.setChecked(false); 
				}
				else{
					final String sMostrarSiglaProduto = c.getString(c.getColumnIndex("mostrasiglaunidademedida"));
					swtMostraSiglaUnidadeMedida.setChecked(sMostrarSiglaProduto.equals("1")); 
				}
				
				if  (  c.getString(c.getColumnIndex("usarconfiguracaodecimalsistema"))  ==  null  ) {
					swtUsarConfiguracaoDecimalSistema.setChecked(false); 
				}
				else{
					final String sUsarDecimalSistema = c.getString(c.getColumnIndex("usarconfiguracaodecimalsistema"));
					swtUsarConfiguracaoDecimalSistema.setChecked(sUsarDecimalSistema.equals("1")); 
				}
				
				if  (  c.getString(c.getColumnIndex("habilitamodocarga"))  ==  null  ) {
					swtHabilitarModoCarga.setChecked(false); 
				}
				else{
					final String sUsarModoCarga = c.getString(c.getColumnIndex("habilitamodocarga"));
					swtHabilitarModoCarga.setChecked(sUsarModoCarga.equals("1")); 
				}
				
				if  (  c.getString(c.getColumnIndex("modoquantidadesoma"))  ==  null  ) {
					swtModoQuantidadeSoma.setChecked(false); 
				}
				else{
					final String sModoQuantidadeSoma = c.getString(c.getColumnIndex("modoquantidadesoma"));
					swtModoQuantidadeSoma.setChecked(sModoQuantidadeSoma.equals("1")); 
				}
				
				if  (  c.getString(c.getColumnIndex("habilitapesquisaporletra"))  ==  null  ) {
					swtHabilitarPesquisaPorLetra.setChecked(false); 
				}
				else{
					final String sHabilitarPesquisaProdutoPorLetra = c.getString(c.getColumnIndex("habilitapesquisaporletra"));
					swtHabilitarPesquisaPorLetra.setChecked(sHabilitarPesquisaProdutoPorLetra.equals("1")); 
				}
				
				if  (  c.getString(c.getColumnIndex("habilitapesquisapordigitar"))  ==  null  ) {
					swtHabilitarPesquisaPorDigito.setChecked(false); 
				}
				else{
					final String sHabilitarPesquisaProdutoPorDigito = c.getString(c.getColumnIndex("habilitapesquisapordigitar"));
					swtHabilitarPesquisaPorDigito.setChecked(sHabilitarPesquisaProdutoPorDigito.equals("1")); 
				}

				if  (  c.getString(c.getColumnIndex("habilitasincronizacaoimagemservico"))  ==  null  ) {
					swtHabilitarSincronizacaoImagemServico.setChecked(false); 
				}
				else{
					final String sHabilitarSincronizacaoImagemServico = c.getString(c.getColumnIndex("habilitasincronizacaoimagemservico"));
					swtHabilitarSincronizacaoImagemServico.setChecked(sHabilitarSincronizacaoImagemServico.equals("1")); 
				}
				
				if  (  c.getString(c.getColumnIndex("modoleitorincrementa"))  ==  null  ) {
					swtModoLeitorIncrementa.setChecked(false); 
				}
				else{
					final String sModoLeitorIncrementa = c.getString(c.getColumnIndex("modoleitorincrementa"));
					swtModoLeitorIncrementa.setChecked(sModoLeitorIncrementa.equals("1")); 
				}
				
				if  (  c.getString(c.getColumnIndex("enviarespelhoporemail"))  ==  null  ) {
					swtEnviarEspelhoPorEmail.setChecked(false); 
				}
				else{
					final String sEspelhoPorEmail = c.getString(c.getColumnIndex("enviarespelhoporemail"));
					swtEnviarEspelhoPorEmail.setChecked(sEspelhoPorEmail.equals("1")); 
				}
				
				 
				// Starts at "Branco" and switches to "Normal" only on an exact match; a NULL
				// column throws inside the try, and the catch keeps "Branco".
				btnTipoPedido.setText("Branco"); 
				try {
					if (c.getString(c.getColumnIndex("TipoPedido")).equals("Normal"))
						btnTipoPedido.setText("Normal"); 
				} catch (Exception ex) {
				}
				
				 
				// Defaults to the combined label, the one gravar stores as "A"; W and M select the
				// single-network labels, and a NULL column is caught and keeps the default.
				btnTipoSincronizacaoImagemServico.setText("Wifi/Rede Móveis"); 
				try {
					if (c.getString(c.getColumnIndex("tiposincronizacaoimagemservico")).equals("W"))
						btnTipoSincronizacaoImagemServico.setText("Wifi"); 
					else if (c.getString(c.getColumnIndex("tiposincronizacaoimagemservico")).equals("M"))
						btnTipoSincronizacaoImagemServico.setText("Rede Móveis"); 
				} catch (Exception ex) {
				}
			}
			c.close();

			} catch (Exception ex) {
				String DS_ERRO = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
				util u = new util();
 			    u.showmessage(getActivity(),"**ERR**",DS_ERRO.toString());
 			    u.SaveErrMensagem(DS_ERRO);
				return;
			}
	 }

	/**
	 * Reloads the main activity and then leaves this fragment without saving.
	 */
	public void fechar() {
	   ((MainActivity) getActivity()).recarregaAtividade();
	   fragmentoVoltar();
	}

	/**
	 * Copies the layout sizes from xconfig into their text fields; gravar saves those fields, so a
	 * preset only reaches the table when Gravar is pressed.
	 */
	public void setEditVar() {
	   txtDiferencaAlturaGeral.setText(Integer.toString(xconfig.nDifSizeHeight));
	   txtLarguraAcessos.setText(Integer.toString(xconfig.nBtoAcessWidth));
	   txtAlturaAcessos.setText(Integer.toString(xconfig.nBtoAcessHeight));
	   txtTamanhoFonteAcessos.setText(Integer.toString(xconfig.nBtoFontSize));
	   
	   txtBSAlturaBarra.setText(Integer.toString(xconfig.nHeightBarraSuperior));
	   txtBSAlturaEdit.setText(Integer.toString(xconfig.nHeightEditSuperior));
	   txtBSAlturaBotoes.setText(Integer.toString(xconfig.nHeightButtonSuperior));
	   txtBSLarguraBotoes.setText(Integer.toString(xconfig.nWidthButtonSuperior));
	   txtBSTamanhoFonte.setText(Integer.toString(xconfig.nSizeFontSuperior));
	   
	   txtBIAltura.setText(Integer.toString(xconfig.nHeightBarraInferior));
	   txtBITamanhoFonte.setText(Integer.toString(xconfig.nSizeFontInferior));
	   txtBILarguraBotoes.setText(Integer.toString(xconfig.nWidthButtonInferior));
	   txtBIAlturaBotoes.setText(Integer.toString(xconfig.nHeightButtonInferior));
	   txtBILarguraLetras.setText(Integer.toString(xconfig.nWidthLetras));
	   txtBIAlturaLetras.setText(Integer.toString(xconfig.nHeightLetras));
	   txtBITamanhoFontePrincipal.setText(Integer.toString(xconfig.nSizeFontPrincipal));
	   txtBITamanhoFonteSecundarios.setText(Integer.toString(xconfig.nSizeFontSecundaria));
	   txtBILarguraLinhaPrincipal.setText(Integer.toString(xconfig.nHeightLinhaPrimaria));

	   txtDLPTamanhoFonteDestacado.setText(Integer.toString(xconfig.nSizeFontDestaca));
	   txtDLPTamanhoFonteMonoEspacado.setText(Integer.toString(xconfig.nSizeFontMonoSpace));
	   txtDLPLarguraBotoes.setText(Integer.toString(xconfig.nWidthButtonDestaca));
	   txtDLPAlturaBotoes.setText(Integer.toString(xconfig.nHeightButtonDestaca));
	   txtDLPTamanhoFonteBotoes.setText(Integer.toString(xconfig.nSizeFontButtonDestaca));

	   txtTPLarguraBotoes.setText(Integer.toString(xconfig.nPedidoButtonheight));
	   txtTPAlturaEdit.setText(Integer.toString(xconfig.nPedidoEditHeight));
   
		txtCGTamanhoFonteNormal.setText(Integer.toString(xconfig.nSizeFontNormal));
		txtCGTamanhoFontePequena.setText(Integer.toString(xconfig.nSizeFontPequena));
		txtCGAlturaTextoGrade.setText(Integer.toString(xconfig.nHeightTexto));
		txtCGAlturaGrade.setText(Integer.toString(xconfig.nHeightGrid));
		txtCGData.setText(Integer.toString(xconfig.nSizeColData));
		txtCGMes.setText(Integer.toString(xconfig.nSizeColMes));
		txtCGQtde.setText(Integer.toString(xconfig.nSizeColQtde));
		txtCGFlag.setText(Integer.toString(xconfig.nSizeColFlag));
		txtCGValor.setText(Integer.toString(xconfig.nSizeColValor));
		txtCGValorUN.setText(Integer.toString(xconfig.nSizeColValorUN));
		txtCGCodigo.setText(Integer.toString(xconfig.nSizeColCodigo));
		txtCGDescricao.setText(Integer.toString(xconfig.nSizeColDescricao));

     }

	/**
	 * Only exact label matches take effect, and any other text changes nothing. Both 240x320
	 * Samsung labels share one branch. Each branch sets the full group of xconfig sizes and then
	 * calls setEditVar to show them.
	 */
	public void setPreConfig(String sCodConfig) {

		if (sCodConfig.equals("Tablet Genesis GT7200 [ 800×480 ]")) {
			xconfig.nDifSizeHeight = 30;

			xconfig.nBtoAcessWidth = 200;
			xconfig.nBtoAcessHeight = 60;
			xconfig.nBtoFontSize = 18;

			xconfig.nHeightBarraSuperior = 40;
			xconfig.nHeightEditSuperior = 40;
			xconfig.nHeightButtonSuperior = 35;
			xconfig.nWidthButtonSuperior = 90;
			xconfig.nSizeFontSuperior = 16;

			xconfig.nHeightBarraInferior = 40;
			xconfig.nSizeFontInferior = 16;
			xconfig.nWidthButtonInferior = 90;
			xconfig.nHeightButtonInferior = 40;
			xconfig.nWidthLetras = 60;
			xconfig.nHeightLetras = 40;
			xconfig.nSizeFontPrincipal = 16;
			xconfig.nSizeFontSecundaria = 14;
			xconfig.nHeightLinhaPrimaria = 60;

			xconfig.nSizeFontDestaca = 16;
			xconfig.nSizeFontMonoSpace = 14;
			xconfig.nWidthButtonDestaca = 80;
			xconfig.nHeightButtonDestaca = 50;
			xconfig.nSizeFontButtonDestaca = 14;

			xconfig.nPedidoButtonheight = 40;
			xconfig.nPedidoEditHeight = 40;

			xconfig.nSizeFontNormal = 14;
			xconfig.nSizeFontPequena = 12;
			xconfig.nHeightTexto = 20;
			xconfig.nHeightGrid = 30;
			xconfig.nSizeColData = 80;
			xconfig.nSizeColMes = 60;
			xconfig.nSizeColQtde = 60;
			xconfig.nSizeColFlag = 20;
			xconfig.nSizeColValor = 100;
			xconfig.nSizeColValorUN = 70;
			xconfig.nSizeColCodigo = 60;
			xconfig.nSizeColDescricao = 140;
			setEditVar();
		} else if (sCodConfig.equals("Samsung Galaxy y Young [ 240x320 ]") || sCodConfig.equals("Samsung Europa [ 240x320 ]")) {
			xconfig.nDifSizeHeight = 40;

			xconfig.nBtoAcessWidth = 100;
			xconfig.nBtoAcessHeight = 38;
			xconfig.nBtoFontSize = 14;

			xconfig.nHeightBarraSuperior = 35;
			xconfig.nHeightEditSuperior = 30;
			xconfig.nHeightButtonSuperior = 30;
			xconfig.nWidthButtonSuperior = 55;
			xconfig.nSizeFontSuperior = 12;

			xconfig.nHeightBarraInferior = 50;
			xconfig.nSizeFontInferior = 12;
			xconfig.nWidthButtonInferior = 60;
			xconfig.nHeightButtonInferior = 30;
			xconfig.nWidthLetras = 30;
			xconfig.nHeightLetras = 30;
			xconfig.nSizeFontPrincipal = 12;
			xconfig.nSizeFontSecundaria = 9;
			xconfig.nHeightLinhaPrimaria = 30;

			xconfig.nSizeFontDestaca = 12;
			xconfig.nSizeFontMonoSpace = 11;
			xconfig.nWidthButtonDestaca = 50;
			xconfig.nHeightButtonDestaca = 45;
			xconfig.nSizeFontButtonDestaca = 10;

			xconfig.nPedidoButtonheight = 30;
			xconfig.nPedidoEditHeight = 30;

			xconfig.nSizeFontNormal = 10;
			xconfig.nSizeFontPequena = 9;
			xconfig.nHeightTexto = 25;
			xconfig.nHeightGrid = 30;
			xconfig.nSizeColData = 50;
			xconfig.nSizeColMes = 45;
			xconfig.nSizeColQtde = 35;
			xconfig.nSizeColFlag = 10;
			xconfig.nSizeColValor = 65;
			xconfig.nSizeColValorUN = 45;
			xconfig.nSizeColCodigo = 35;
			xconfig.nSizeColDescricao = 70;
			setEditVar();
		} else if (sCodConfig.equals("Tablet Dell T-Mobile [ 800×480 ]")) {
			xconfig.nDifSizeHeight = 80;

			xconfig.nBtoAcessWidth = 200;
			xconfig.nBtoAcessHeight = 80;
			xconfig.nBtoFontSize = 16;

			xconfig.nHeightBarraSuperior = 60;
			xconfig.nHeightEditSuperior = 50;
			xconfig.nHeightButtonSuperior = 50;
			xconfig.nWidthButtonSuperior = 90;
			xconfig.nSizeFontSuperior = 14;
			xconfig.nHeightBarraInferior = 80;
			xconfig.nSizeFontInferior = 14;
			xconfig.nWidthButtonInferior = 90;
			xconfig.nHeightButtonInferior = 50;
			xconfig.nWidthLetras = 60;
			xconfig.nHeightLetras = 60;
			xconfig.nSizeFontPrincipal = 16;
			xconfig.nSizeFontSecundaria = 14;
			xconfig.nHeightLinhaPrimaria = 60;
			xconfig.nSizeFontDestaca = 16;
			xconfig.nSizeFontMonoSpace = 14;
			xconfig.nWidthButtonDestaca = 90;
			xconfig.nHeightButtonDestaca = 60;
			xconfig.nSizeFontButtonDestaca = 12;

			xconfig.nPedidoButtonheight = 50;
			xconfig.nPedidoEditHeight = 50;

			xconfig.nSizeFontNormal = 14;
			xconfig.nSizeFontPequena = 12;
			xconfig.nHeightTexto = 30;
			xconfig.nHeightGrid = 40;
			xconfig.nSizeColData = 80;
			xconfig.nSizeColMes = 60;
			xconfig.nSizeColQtde = 60;
			xconfig.nSizeColFlag = 20;
			xconfig.nSizeColValor = 100;
			xconfig.nSizeColValorUN = 70;
			xconfig.nSizeColCodigo = 60;
			xconfig.nSizeColDescricao = 160;
			setEditVar();
		} else if (sCodConfig.equals("Samsung GT 2.3 [ 480x800 ]")) {
			xconfig.nDifSizeHeight = 60;

			xconfig.nBtoAcessWidth = 190;
			xconfig.nBtoAcessHeight = 60;
			xconfig.nBtoFontSize = 20;

			xconfig.nHeightBarraSuperior = 40;
			xconfig.nHeightEditSuperior = 50;
			xconfig.nHeightButtonSuperior = 37;
			xconfig.nWidthButtonSuperior = 80;
			xconfig.nSizeFontSuperior = 14;

			xconfig.nHeightBarraInferior = 55;
			xconfig.nSizeFontInferior = 14;
			xconfig.nWidthButtonInferior = 80;
			xconfig.nHeightButtonInferior = 40;
			xconfig.nWidthLetras = 50;
			xconfig.nHeightLetras = 50;
			xconfig.nSizeFontPrincipal = 12;
			xconfig.nSizeFontSecundaria = 16;
			xconfig.nHeightLinhaPrimaria = 45;

			xconfig.nSizeFontDestaca = 14;
			xconfig.nSizeFontMonoSpace = 12;
			xconfig.nWidthButtonDestaca = 90;
			xconfig.nHeightButtonDestaca = 55;
			xconfig.nSizeFontButtonDestaca = 14;

			xconfig.nPedidoButtonheight = 35;
			xconfig.nPedidoEditHeight = 35;

			xconfig.nSizeFontNormal = 14;
			xconfig.nSizeFontPequena = 12;
			xconfig.nHeightTexto = 25;
			xconfig.nHeightGrid = 25;
			xconfig.nSizeColData = 60;
			xconfig.nSizeColMes = 50;
			xconfig.nSizeColQtde = 30;
			xconfig.nSizeColFlag = 15;
			xconfig.nSizeColValor = 70;
			xconfig.nSizeColValorUN = 40;
			xconfig.nSizeColCodigo = 40;
			xconfig.nSizeColDescricao = 90;
			setEditVar();
		} else if (sCodConfig.equals("Samsung Galaxy S4 [ 1920x1080 ]")) {
			// Larger screen presets use larger numbers throughout; the values are used as given.
			xconfig.nDifSizeHeight = 500;

			xconfig.nBtoAcessWidth = 600;
			xconfig.nBtoAcessHeight = 180;
			xconfig.nBtoFontSize = 14;

			xconfig.nHeightBarraSuperior = 150;
			xconfig.nHeightEditSuperior = 120;
			xconfig.nHeightButtonSuperior = 120;
			xconfig.nWidthButtonSuperior = 200;
			xconfig.nSizeFontSuperior = 12;

			xconfig.nHeightBarraInferior = 150;
			xconfig.nSizeFontInferior = 12;
			xconfig.nWidthButtonInferior = 200;
			xconfig.nHeightButtonInferior = 120;
			xconfig.nWidthLetras = 150;
			xconfig.nHeightLetras = 150;
			xconfig.nSizeFontPrincipal = 30;
			xconfig.nSizeFontSecundaria = 24;
			xconfig.nHeightLinhaPrimaria = 150;
			xconfig.nSizeFontDestaca = 16;
			xconfig.nSizeFontMonoSpace = 14;
			xconfig.nWidthButtonDestaca = 220;
			xconfig.nHeightButtonDestaca = 120;
			xconfig.nSizeFontButtonDestaca = 12;

			xconfig.nPedidoButtonheight = 120;
			xconfig.nPedidoEditHeight = 100;

			xconfig.nSizeFontNormal = 14;
			xconfig.nSizeFontPequena = 12;
			xconfig.nHeightTexto = 30;
			xconfig.nHeightGrid = 50;
			xconfig.nSizeColData = 120;
			xconfig.nSizeColMes = 100;
			xconfig.nSizeColQtde = 60;
			xconfig.nSizeColFlag = 30;
			xconfig.nSizeColValor = 140;
			xconfig.nSizeColValorUN = 80;
			xconfig.nSizeColCodigo = 80;
			xconfig.nSizeColDescricao = 180;
			setEditVar();
		}

	}
	
	

	
	private class StartServiceImageTask  extends AsyncTask<Object, Integer, Integer>{


		@Override
		protected Integer doInBackground(Object... params) {
			// The caller must pass an Activity. The wait runs here, off the UI thread, and only the
			// closing message is posted to the Activity with runOnUiThread.
			final Context context = (Context) params[0];
			
			start(context);
			
			
			return 0;
		}
		
		/**
		 * Waits a fixed 12000 ms and then checks every 2000 ms while
		 * VerificaImportacao.isRunningTask() is true, so the closing message appears no sooner
		 * than 12 s after start, at the first check that finds no task.
		 */
		private void start(final Context context){
			BeeLoading progressDialog = new BeeLoading(context,	"Comunicando com servidor...");
			try{
				progressDialog.handleMsg.start();
				Thread.sleep(12000l);
				while(VerificaImportacao.isRunningTask()){
					Thread.sleep(2000l);
				}
				progressDialog.cancel();
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BeeMsg.showMessage(context, "Atenção", "As imagens do aplicativo foram apagadas!");
					}
				});
			} catch (final Exception e) {
				e.printStackTrace();
				// On failure the dialog is cancelled before the error with e-mail option is
				// posted; the finally block cancels it again so every path ends with it closed.
				progressDialog.cancel();
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BeeMsg.showMessageEEmail(context, "Atenção", "Ocorreu um erro ao limpar imagem!", e);
					}
				});
			} finally{
				progressDialog.cancel();
			}
		}
	}
	
	private class ClearImageTask extends AsyncTask<Object, Integer, Integer>{

		@Override
		protected Integer doInBackground(Object... params) {
			// The first parameter must be an Activity context. The clearing runs here, off the UI
			// thread; only an error message is posted to the Activity with runOnUiThread.
			final Context context = (Context) params[0];
			
			clear(context);
			
			return 0;
		}
		
		/**
		 * Order of steps: wait until no sync task runs, stop the service, empty and drop
		 * PRODUTOS_IMG in the image database, empty PRODUTOS_IMG in db_r3, insert a marker row,
		 * restart the service, then hand off to StartServiceImageTask.
		 */
		private void clear(final Context context){
			BeeLoading progressDialog = new BeeLoading(context,	"Aguarde! Processando...");
			try{
				progressDialog.handleMsg.start();
				
				// The loading dialog is swapped for a waiting message only when a sync is running;
				// the loop below then checks every 1500 ms until it stops.
				if(VerificaImportacao.isRunningTask()){
					progressDialog.cancel();
					progressDialog = new BeeLoading(context,	"Aguardando, existe uma sincronização em andamento...");
					progressDialog.handleMsg.start();
				}
				
				while(VerificaImportacao.isRunningTask()){
					Thread.sleep(1500l);
				}
				
				progressDialog.cancel();
				progressDialog = new BeeLoading(context, "Limpando imagens...");
				progressDialog.handleMsg.start();
				
				// The service is stopped only after the running task has ended, so the tables
				// below are cleared while no sync is active.
				VerificaImportacao.stopService(context);
			
				// A local handle that hides the fragment field; the background task opens its own
				// through BeeDB.getDB3().
				SQLiteDatabase db_r3 = BeeDB.getDB3();
				SQLiteDatabase db_r3_img = BeeDB.getDB3_img();
				
				// Each database step has its own try, so a failed delete or drop is printed and
				// the next step still runs.
				try{
					if(BeeUtils.tabelaExiste(db_r3_img, "PRODUTOS_IMG")) 
						db_r3_img.execSQL("DELETE FROM PRODUTOS_IMG");
				}catch(Exception e){
					e.printStackTrace();
				}
				
				try{
					db_r3_img.execSQL("DROP TABLE IF EXISTS PRODUTOS_IMG");
				}catch(Exception e){
					e.printStackTrace();
				}
				
				try{
					db_r3.execSQL("DELETE FROM PRODUTOS_IMG");
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// If getGUID throws MacAddressException, guid keeps its initial value and the
				// marker row is still inserted.
				String guid =  "";
				try {
					guid = BeeUtils.getGUID(context);
				} catch (MacAddressException e) {
					e.printStackTrace();
				}
				// Marker row with ID_ITEM and NR_SEQ both set to 999999999 and the device GUID;
				// SQLiteDatabase.insert returns -1 instead of throwing when it fails.
				ContentValues cv  = new ContentValues();
				cv.put("ID_ITEM", 999999999);
				cv.put("DS_GUID", guid);
				cv.put("NR_SEQ", 999999999);
				
				db_r3.insert("PRODUTOS_IMG", null, cv);
			
				VerificaImportacao.startService(context, true, true, false);
				
				// Waiting for the restarted service and showing the final message are left to
				// StartServiceImageTask, so this task ends right after starting it.
				new StartServiceImageTask().execute(context);
				
				progressDialog.cancel();
			} catch (final Exception e) {
				e.printStackTrace();
				progressDialog.cancel();
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BeeMsg.showMessageEEmail(context, "Atenção", "Ocorreu um erro ao limpar imagens!", e);
					}
				});
			} finally{
				progressDialog.cancel();
			}
		}
	}
}
