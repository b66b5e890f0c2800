/*
 * Lists site-diary records from the OBRA_DO table 50 rows at a time, with text, code, date-range,
 * list-type and sort filters. The filter choices live in fields. The public search methods set
 * those fields and then call pesquisar, which rebuilds the whole SQL in ListaDiarioObra from the
 * first page. The paging callbacks call ListaDiarioObra directly and append the next page to the
 * inherited mModel. The sort order and list type are saved to configlocal and read back in
 * onActivityCreated before the first load. Tapping or swiping a row copies its holder's data into
 * fields, and editar then hands those fields to the edit form.
 */
package bee.mobile.form.lista;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.cadastro.DiarioObraCadForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMaps;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderDiarioObraLista;
import bee.mobile.utils.listscroll.list.BeeFragmentDiarioObraLista;
import bee.mobile.utils.listscroll.model.ModeloItemDiarioObraLista;
import bee.mobile.utils.maps.MapAPIActivity;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.Calendar;
import java.util.List;

/**
 * Leans on the base class for mModel, mOffset, the load handlers, the views and the scroll setup;
 * this class supplies the query and the handoff from a row to the form.
 */
public class DiarioObraListaForm extends BeeFragmentDiarioObraLista {

	//DADOS DE CONFIGURACAO
	private xConfig xconfig;

    //DADOS DA LISTAGEM
	private String strFiltroOrdem = "";
    private String strFiltroTipoLista = "";

    //BUNDLE
    Bundle extras = null;

	//PARAMETROS PARA ENVIAR COMO CHAVE
	private String strParams = "";
	
	//DADOS DA PESQUISA
	private String mTextoPesquisa = "";
	/**
	 * Decides how a non-empty search text is matched: TP_CODIGO and TP_CODIGO_OBRA compare one
	 * column exactly, and every other mode, TP_DATA included, runs the word-by-word LIKE search;
	 * the date filter applies only when the text is empty.
	 */
	private enum TIPO_PESQUISA {
		TP_GERAL,
		TP_CODIGO,
		TP_CODIGO_OBRA,
		TP_DATA
	}
	/**
	 * Public because callers pass one of these values to tipoPesquisaData.
	 */
	public enum TIPO_PESQUISA_DATA { TP_DT_HOJE, TP_DT_ONTEM, TP_DT_ESTASEMANA, TP_DT_SEMANAPASSADA, TP_DT_OUTROPERIODO }
	private TIPO_PESQUISA mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;
	/**
	 * Null until tipoPesquisaData runs; it is only read when mTipoPesquisa is TP_DATA, which that
	 * same method sets.
	 */
	private TIPO_PESQUISA_DATA mTipoPesquisaData;
	
	//BASES DE DADOS
	private SQLiteDatabase db_r3;
	private SQLiteDatabase db_r3Att;

	//CÓDIGO DO DIARIO DA OBRA
	private int mCodigoDiarioObra;
	/**
	 * Set together with mNomeObra and mDataDiarioObra by preparaRegistro from the chosen row and
	 * read by editar; they keep their earlier values when the view has no holder tag.
	 */
	private int mCodigoObra;
	private String mNomeObra;
	private String mDataDiarioObra;

	//PERIODO SELECIONADO
	private int mSelectedIniYear;
	/**
	 * Months are stored 1-based because the picker listeners add 1 to DatePicker's 0-based month,
	 * so they can be formatted straight into yyyy-mm-dd.
	 */
	private int mSelectedIniMonth;
	private int mSelectedIniDay;
	private int mSelectedFimYear;
	private int mSelectedFimMonth;
	private int mSelectedFimDay;

	/**
	 * Must follow preparaRegistro, otherwise it sends whatever row was chosen last (0 and nulls
	 * before any choice); it opens DiarioObraCadForm with request code 1.
	 */
	public void editar() {
		Bundle parametros = new Bundle();
		parametros.putSerializable("CONFIG", xconfig);
		parametros.putInt("ID_DIARIO_OBRA", mCodigoDiarioObra);
		parametros.putInt("ID_OBRA", mCodigoObra);
		parametros.putString("NM_OBRA", mNomeObra);
		parametros.putString("DT_CADASTRO", mDataDiarioObra);
		bee.mobile.utils.BeeUtils.navegacao(DiarioObraCadForm.class, parametros, true, DiarioObraListaForm.this, 1);
	}

	public void novo() {
	}

	public void excluir() {
	}
	
	/**
	 * Re-runs the search only when BeeUtils.verificaVazio accepts the new text; otherwise it just
	 * stores the text for the next search or page.
	 */
	public void setTextoPesquisa(String strTextoPesquisa) {
		mTextoPesquisa = strTextoPesquisa;
		if (BeeUtils.verificaVazio(mTextoPesquisa)) {
			pesquisar();
		}
	}
	
	public boolean pesquisar() {
		// Uppercases the text and passes true, so the list is reinitialised and loading restarts
		// from the first page.
		ListaDiarioObra(mTextoPesquisa.toUpperCase(), true);
		return true;
	}

	public boolean tipoPesquisaGeral() {
		// Each mode switch clears the text, so in general and code modes the reload has no where
		// clause from the text and lists every row.
		mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;
        mTextoPesquisa = "";
		return pesquisar();
	}

	public boolean tipoPesquisaCodigo() {
		mTipoPesquisa = TIPO_PESQUISA.TP_CODIGO;
        mTextoPesquisa = "";
		return pesquisar();
	}

	public boolean tipoPesquisaCodigoObra() {
		mTipoPesquisa = TIPO_PESQUISA.TP_CODIGO_OBRA;
        mTextoPesquisa = "";
		return pesquisar();
	}

	public boolean tipoPesquisaData(TIPO_PESQUISA_DATA strMTipoPesquisaData) {
		mTipoPesquisa = TIPO_PESQUISA.TP_DATA;
		mTipoPesquisaData = strMTipoPesquisaData;
        mTextoPesquisa = "";

        // For a custom period the search is not run here; the start picker's listener opens the
        // end picker, and only the end listener calls pesquisar.
        if (TIPO_PESQUISA_DATA.TP_DT_OUTROPERIODO.equals(mTipoPesquisaData)) {
			//DATA INICIO DO PERIODO
			Calendar calCalendar = Calendar.getInstance();
			DatePickerDialog dpdDateIniPickerDialog = BeeUtils.showDialogData(getActivity(),
							calCalendar.getTime(),
							dateIniPickerListener);
			dpdDateIniPickerDialog.show();
			return true;
		}

		return pesquisar();
	}
	
	public boolean ordemCodigo() {
		// The number saved (0, 1 or 2) must match the cases in readConfigOrder, or the order
		// chosen is lost on the next start.
		strFiltroOrdem = " order by ID_DIARIO_OBRA";		
		saveConfigOrder(0);
		return pesquisar();
	}

	public boolean ordemDescricao() {
		strFiltroOrdem = " order by DS_DIARIO_OBRA";
		saveConfigOrder(1);
		return pesquisar();
	}

	public boolean ordemData() {
		strFiltroOrdem = " order by DT_CADASTRO";
		saveConfigOrder(2);
		return pesquisar();
	}

	private void saveConfigOrder(int intTipoLista) {
		// Has no where clause, so it updates every row of configlocal.
		db_r3.execSQL("update configlocal set diarioobralista_ordem = " + intTipoLista);
	}
	
	/**
	 * Restores strFiltroOrdem from the first configlocal row; returns -1 when the table is empty,
	 * and an unknown stored value leaves the order unchanged.
	 */
	public int readConfigOrder() {
		int intTipoLista = -1;
		Cursor cursor = null;
		try {
			cursor = db_r3.rawQuery("select diarioobralista_ordem from configlocal", null);
			// On an empty result a fresh cursor reports isAfterLast as true, so the read is
			// skipped.
			if (cursor.isAfterLast() == false) {
				cursor.moveToFirst();
				
				intTipoLista = BeeUtils.getCursorInt(cursor, "diarioobralista_ordem");
				switch (intTipoLista) {
                    case 0: {
                        strFiltroOrdem = " order by ID_DIARIO_OBRA";
                        break;
                    }
                    case 1: {
                        strFiltroOrdem = " order by DS_DIARIO_OBRA";
                        break;
                    }
                    case 2: {
                        strFiltroOrdem = " order by DT_CADASTRO";
                        break;
                    }
                }
			}
		} finally {
			cursor.close();
		}	
		
		return intTipoLista;
	}

	public boolean tipoListaTodos() {
		// 0 pairs with "T" and 1 with "I", matching the switch in readConfigLista.
		strFiltroTipoLista = "T";
		saveConfigLista(0);
		return pesquisar();
	}

	public boolean tipoListaInclusos() {
		strFiltroTipoLista = "I";
		saveConfigLista(1);
		return pesquisar();
	}

    private void saveConfigLista(int intTipoLista) {
        db_r3.execSQL("update configlocal set diarioobralista_tipolista = " + intTipoLista);
    }

    /**
     * Mirrors readConfigOrder for the list type: it returns -1 on an empty table and keeps the
     * current filter on an unknown value.
     */
    public int readConfigLista() {
        int intTipoLista = -1;
        Cursor cursor = null;
        try {
            cursor = db_r3.rawQuery("select diarioobralista_tipolista from configlocal", null);
            if (cursor.isAfterLast() == false) {
                cursor.moveToFirst();

                intTipoLista = BeeUtils.getCursorInt(cursor, "diarioobralista_tipolista");
                switch (intTipoLista) {
                    case 0: {
                        strFiltroTipoLista = "T";
                        break;
                    }
                    case 1: {
                        strFiltroTipoLista = "I";
                        break;
                    }
                }
            }
        } finally {
            cursor.close();
        }

        return intTipoLista;
    }

	/**
	 * Builds the query in a fixed order: where filter, list-type filter, order by, then limit and
	 * offset. True calls reinicializaLista first; the paging callbacks pass false so rows are
	 * appended to mModel.
	 */
	public void ListaDiarioObra(String strTextoPesquisa, boolean blarguraTotaltela) {
        if (blarguraTotaltela) {
            reinicializaLista();
        }

        // Wrapped by getCampoWhereSemAcento so that each column is compared with terms stripped by
        // semAcento.
        String strCampoCodigo = BeeUtils.getCampoWhereSemAcento("ID_DIARIO_OBRA");
		String strCampoDescricao = BeeUtils.getCampoWhereSemAcento("DS_DIARIO_OBRA");
        String strCampoCodigoObra = BeeUtils.getCampoWhereSemAcento("ID_OBRA");
        String strCampoNomeObra = BeeUtils.getCampoWhereSemAcento("NM_OBRA");
        String strCampoData = BeeUtils.getCampoWhereSemAcento("DT_CADASTRO");

		util utilMensagem = new util();

		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from OBRA_DO");

			//FILTRO
			if (strTextoPesquisa.length() > 0) {
				// In code searches the text is placed into the SQL as a quoted literal with its
				// apostrophes doubled.
				if (mTipoPesquisa.equals(TIPO_PESQUISA.TP_CODIGO)) {
					sql.append(" where ID_DIARIO_OBRA = '" + strTextoPesquisa.replace("'", "''") + "'");
				} else if (mTipoPesquisa.equals(TIPO_PESQUISA.TP_CODIGO_OBRA)) {
                    sql.append(" where ID_OBRA = '" + strTextoPesquisa.replace("'", "''") + "'");
                } else {
					StringBuilder cond = new StringBuilder();
					StringBuilder condCampoDescricao = new StringBuilder();
                    StringBuilder condCampoCodigoObra = new StringBuilder();
                    StringBuilder condCampoNomeObra = new StringBuilder();
                    StringBuilder condCampoData = new StringBuilder();
					// The text is split on single spaces. For example, "ponte norte" gives two
					// terms. Within each column group all terms must match (AND), and the five
					// groups are joined by OR, so a row matches when one column contains both
					// words. A doubled space yields an empty term whose '%%' pattern matches any
					// non-null value.
					String[] vstrPesquisa = strTextoPesquisa.toLowerCase().split(" ");

					for (int i=0; i < vstrPesquisa.length ;i++) {
						if (i>0){
							cond.append(" and ");
							condCampoDescricao.append(" and ");
                            condCampoCodigoObra.append(" and ");
                            condCampoNomeObra.append(" and ");
                            condCampoData.append(" and ");
						}
						//ESCAPA APOSTROFOS DO TERMO PESQUISADO
						String strTermo = BeeUtils.semAcento(vstrPesquisa[i]).replace("'", "''");
						cond.append(strCampoCodigo + " like '%" + strTermo + "%' ");
						condCampoDescricao.append(strCampoDescricao + " like '%" + strTermo + "%' ");
                        condCampoCodigoObra.append(strCampoCodigoObra + " like '%" + strTermo + "%' ");
                        condCampoNomeObra.append(strCampoNomeObra + " like '%" + strTermo + "%' ");
                        condCampoData.append(strCampoData + " like '%" + strTermo + "%' ");
					}

					sql.append(" where (");
					sql.append("(");
					sql.append(cond);
					sql.append(")");
					sql.append(" or ");
					sql.append("(");
					sql.append(condCampoDescricao);
					sql.append(")");
                    sql.append(" or ");
                    sql.append("(");
                    sql.append(condCampoCodigoObra);
                    sql.append(")");
                    sql.append(" or ");
                    sql.append("(");
                    sql.append(condCampoNomeObra);
                    sql.append(")");
                    sql.append(" or ");
                    sql.append("(");
                    sql.append(condCampoData);
                    sql.append(")");
					sql.append(") ");
				}
			} else if (mTipoPesquisa.equals(TIPO_PESQUISA.TP_DATA)) {
				// Rearranges DT_CADASTRO, laid out as dd?mm?yyyy text, into yyyy-mm-dd so that
				// SQLite's date() can compare it.
				String strDateFrom = "date(substr(DT_CADASTRO, 7, 4)||'-'||substr(DT_CADASTRO, 4,2)||'-'||substr(DT_CADASTRO, 1,2))";
				switch (mTipoPesquisaData) {
                    case TP_DT_HOJE: {
                        sql.append(" where " + strDateFrom + " = date('now','localtime')");
                        break;
                    }
                    case TP_DT_ONTEM: {
                        sql.append(" where " + strDateFrom + " = date('now','localtime','-1 day')");
                        break;
                    }
                    case TP_DT_ESTASEMANA: {
                        // 'weekday 0' applied to six days ago gives the Sunday that starts the
                        // current week (today if it is Sunday); plus 6 days gives the Saturday, so
                        // the range is Sunday to Saturday of the current week in local time.
                        sql.append(" where " + strDateFrom + " between date('now','localtime','-6 days','weekday 0') and date('now','localtime','-6 days','weekday 0', '+6 days')");
                        break;
                    }
                    case TP_DT_SEMANAPASSADA: {
                        // Same anchor as the current week shifted back seven days: starting Sunday
                        // minus 7 to starting Sunday minus 1.
                        sql.append(" where " + strDateFrom + " between date('now','localtime','-6 days','weekday 0', '-7 days') and date('now','localtime','-6 days','weekday 0', '-1 days')");
                        break;
                    }
                    case TP_DT_OUTROPERIODO: {
                        // Month and day are zero-padded to two digits so that date() accepts the
                        // string; BETWEEN includes both the start and end days.
                        String strIni = mSelectedIniYear + "-" + BeeUtils.formataNumero(mSelectedIniMonth, "00") + "-" + BeeUtils.formataNumero(mSelectedIniDay, "00");
                        String strFim = mSelectedFimYear + "-" + BeeUtils.formataNumero(mSelectedFimMonth, "00") + "-" + BeeUtils.formataNumero(mSelectedFimDay, "00");
                        sql.append(" where " + strDateFrom + " between date('" + strIni + "') and date('" + strFim + "')");
                        break;
                    }
                }
			}

            //FILTRO POR ITENS INCLUIDOS OU ALTERADOS
            if ("I".equals(strFiltroTipoLista)) {
                // Joins with " and " when the text or date filter already added a where; the index
                // is above 0 because the query starts with "select".
                if (sql.toString().toLowerCase().indexOf("where") > 0) {
                    sql.append(" and ");
                } else {
                    sql.append(" where ");
                }
                sql.append("FL_OPERACAO is not null and FL_OPERACAO in ('I', 'U')");
            }

			//ORDEM
			sql.append(strFiltroOrdem);
			// Captured before the limit is added so that the base class can count every match, not
			// just this page.
			mSQLTotalRegistros = sql.toString();	// Variável que vai determinar o total de registro da consulta

			//LIMITE
			sql.append(" limit 50 offset " + mOffset);

			//EXECUTA
			Cursor cursor = db_r3.rawQuery(sql.toString(), null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// getInt on ID_DIARIO_OBRA gives the row id; the other columns go through BeeUtils
				// getters, and FL_OBRAPARADA becomes true only for "S".
				int iCode = cursor.getInt(cursor.getColumnIndex("ID_DIARIO_OBRA"));

				ModeloItemDiarioObraLista objModel = new ModeloItemDiarioObraLista(
						strParams,
						iCode,
						BeeUtils.getCursorStr(cursor, "DS_DIARIO_OBRA"),
                        BeeUtils.getCursorInt(cursor, "ID_OBRA"),
                        BeeUtils.getCursorStr(cursor, "NM_OBRA"),
                        BeeUtils.getCursorStr(cursor, "DT_CADASTRO"),
                        "S".equals(BeeUtils.getCursorStr(cursor, "FL_OBRAPARADA"))
                );

				mModel.add(objModel);
				mOffset++;
				cursor.moveToNext();
			}
			cursor.close();

			//EXIBE AVISO QUANDO NAO HA DADOS
			setSemDadosVisivel(mModel.isEmpty());

			//CALCULA TOTAL REGISTROS
			mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);

		} catch (Exception e) {
			final StringBuilder mensagem = new StringBuilder();
			mensagem.append("*** MENSAGEM DE ERRO *** ");
			mensagem.append(e.getMessage());
			utilMensagem.showmessage(getActivity(), "SQL ERR", mensagem.toString());
			utilMensagem.SaveErrMensagem(mensagem.toString());
		}
		return;
	}

	/**
	 * Gives the base class the database that the list query ran against.
	 */
	@Override
	public void getTotalRegistros() {
		// Carrega o total de registros após o carregamento da lista de dados
		super.getTotalRegistros(db_r3);
	}

	@Override
	public void inserirDadosIniciais() {
		// Carrega a lista de dados inicialmente
		ListaDiarioObra("", false);
		notifyDataSetChanged();
	}

	@Override
	public void inserirNovosDados() {
		// Carrega mais dados na lista de dados
		ListaDiarioObra(mTextoPesquisa.toUpperCase(), false);
		notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
		BeeUtils.getObj().setCnt(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_diarioobraform, container, false);
	}

	/**
	 * The order matters here: the arguments and databases come first, then the saved sort order
	 * and list type, then the views and scroll setup, and last the deferred first load through
	 * mHandlerLoad.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState,
								"Diário de Obra",
								"Listagem",
								R.drawable.ic_toolbar_diarioobra,
								MainActivity.TIPO_MENU.MENU_LATERAL);

		//OBJETO CONFIGURAÇÃO
		xconfig = (xConfig) getArguments().getSerializable("CONFIG");
		
		//OBJETO BANCO DE DADOS
		db_r3Att  = BeeDB.getDB3_user();
		db_r3     = BeeDB.getDB3();

		//CONFIGURAÇÕES GRAVADAS
		readConfigOrder();
        readConfigLista();

		//EVENT HANDLE PARA PRESSIONAR O ADAPTER										
		mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preparaRegistro(v);
				editar();
			}
		};
		
		//REFERENCIAS
		mProgressbar	  = (ProgressBar)  findViewById(R.id.progressbar);
		mRecyclerView 	  = (RecyclerView) findViewById(R.id.lvDiarioObra);
		mTotalCarregado	  = (TextView)     findViewById(R.id.totalCarregado);
		mTotalRegistro 	  = (TextView)     findViewById(R.id.totalRegistro);

		configListScroll();

		setExibirProgressbar(true);
		setExibirTotalRegistros(true);
		
		//DESLIZE EM CADA "ITEM" ADAPTER
		mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
			@Override
			public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
				underlayButtons.add(new UnderlayButton(getActivity(),"Editar",0, getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1), new UnderlayButtonClickListener() {
					@Override
					public void onClick(int pos) {
						View v = mLinearLayoutManager.findViewByPosition(pos);
						preparaRegistro(v);
						editar();
					}
				}));
			}
		};

		//MENSAGEM DE INICIALIZAÇÃO
		mHandlerLoad.sendMessageDelayed(new Message(), 50);
	}

	/**
	 * Expects the view's tag to be a HolderDiarioObraLista; with no tag the selected fields stay
	 * unchanged.
	 */
	private void preparaRegistro (View v) {
		//PREPARAÇÃO DE DADOS PARA SOLICITAÇÃO DE DIÁRIO DA OBRA ATUALIZADOS
		HolderDiarioObraLista viewHolder = (HolderDiarioObraLista) v.getTag();
		if (viewHolder != null) {
			mCodigoDiarioObra = viewHolder.model.getId();
            mCodigoObra       = viewHolder.model.getCodigoObra();
			mNomeObra         = viewHolder.model.getDescricaoObra();
			mDataDiarioObra   = viewHolder.model.getData();
		}
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back sets RESULT_OK and returns to the previous fragment; the method returns true for every
	 * key, so all keys count as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			getActivity();
			setResult(Activity.RESULT_OK,null);
			fragmentoVoltar();
			break;
		}
		default: {
			break;
		}
		}

		return true;
	}

	/**
	 * The first of two chained pickers: it stores the period start and opens the end picker, which
	 * defaults to today.
	 */
	private DatePickerDialog.OnDateSetListener dateIniPickerListener =
			new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					mSelectedIniYear  = year;
					mSelectedIniMonth = monthOfYear+1;
					mSelectedIniDay   = dayOfMonth;

					//DATA FIM DO PERIODO
					Calendar cal = Calendar.getInstance();
					DatePickerDialog datePickerDialog = BeeUtils.showDialogData(getActivity(),
									cal.getTime(), 
									dateFimPickerListener);
					datePickerDialog.show();
				}
			};

	/**
	 * Completes the period and runs the search; ListaDiarioObra then turns these fields into the
	 * BETWEEN range.
	 */
	private DatePickerDialog.OnDateSetListener dateFimPickerListener =
			new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					mSelectedFimYear  = year;
					mSelectedFimMonth = monthOfYear+1;
					mSelectedFimDay   = dayOfMonth;

					pesquisar();
				}
			};

	//HANDLE BOTÕES
	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {
			BeeLoading loader = new BeeLoading(getActivity());
			loader.handleMsg.start();
			if (v.getId() == 1) {
				String strChave = (String) v.getTag();
				ListaDiarioObra(strChave, true);
			} else if (v.getId()==2) {
				//EDITAR REGISTRO
			} else if (v.getId()==3) {
				//PESQUISAR
				ListaDiarioObra(mTextoPesquisa.toUpperCase(), true);
			} else if (v.getId()==4) {
				//LISTAR TODOS
				ListaDiarioObra("", true);
			} else if (v.getId()==5) {
				ListaDiarioObra("#REC", true);
			} else if (v.getId()==6) {
                //MOSTRAR MAPA
                Intent intent = new Intent(getActivity(), MapAPIActivity.class);
                // Id 6 expects the tag to be a String array holding a marker title and an address,
                // which are passed to MapAPIActivity with request code 1.
                String[] nomeEndereco = (String[]) v.getTag();

                intent.putExtra("CONFIG", xconfig);
                intent.putExtra("TIPO_MAPA", BeeMaps.TIPO_MAPA.POSICAO.ordinal());
                intent.putExtra("MARKER_TITULO", nomeEndereco[0]);
                intent.putExtra("MARKER_ENDERECO", nomeEndereco[1]);
                startActivityForResult(intent, 1);
            }
			BeeUtils.esconderTeclado(getActivity(), getView());
			loader.cancel();
		}
	};
}
