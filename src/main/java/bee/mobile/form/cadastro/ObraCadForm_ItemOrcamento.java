/*
 * Shows one budget item of a job, with its budgeted, realized and remaining quantity, above a
 * paged list of requisitions for it. The list merges rows read from the synced job tables with
 * rows entered on the device. onActivityCreated reads the ids from the fragment arguments, opens
 * both databases, wires the tap and swipe handlers, fills the header, then posts a delayed message
 * to the inherited load handler. Row actions rely on prepara copying the touched row's id and
 * mobile flag into fields that editar and excluir read afterwards. Forms are opened with request
 * code 1, and an OK result rebuilds the list from scratch.
 */
package bee.mobile.form.cadastro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderObraRequisicaoCad;
import bee.mobile.utils.listscroll.list.BeeFragmentObraRequisicaoCad;
import bee.mobile.utils.listscroll.model.ModeloItemObraRequisicaoCad;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.List;

public class ObraCadForm_ItemOrcamento extends BeeFragmentObraRequisicaoCad {

	/**
	 * db_r3 holds the requisitions entered on the device (OBRAREQITEM_MOBILE); db_r3Att holds the
	 * synced job tables (OBRAITEM, OBRA_REQUISICAO); both are assigned in onActivityCreated.
	 */
	private SQLiteDatabase db_r3, db_r3Att;
	/**
	 * Set by prepara for the last touched row; excluir and editar branch on it.
	 */
	private boolean mRegistroMobile;
	private int mCodigoObraOrcamento, mCodigoObra, mCodigoItem, mCodigoRequisicao;
	private String mDescricaoObraOrcamento;
	private xConfig config;

	/**
	 * One-shot guard so the header query runs only the first time carregaItemOrcamento is called.
	 */
	private boolean mCarregarOrcamento = true;

	/**
	 * Asks for confirmation first; "Não" closes the dialog with no action, and only "Sim" reaches
	 * excluirDB.
	 */
	public void excluir() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Atenção");
		builder.setIcon(R.drawable.ic_icone_msg_excluir);
		builder.setMessage("Excluir requisição da obra " + mCodigoObraOrcamento + " lançada no mobile?");
		builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				excluirDB();
			}
		});
		builder.show();
	}

	public void excluirDB() {
		// The filter is only the budget item id, so every device-entered row for this budget item
		// is removed, not just the swiped one.
		db_r3.execSQL("delete from OBRAREQITEM_MOBILE where ID_OBRAORCAMENTO = " + mCodigoObraOrcamento);

		// The list is cleared and then reloaded from both sources, so the removed rows disappear
		// from the screen.
		reinicializaLista();

		inserirDadosIniciais();

		BeeMsg.showMessage(getActivity(), "Excluído", "Requisição removida com sucesso!");
	}

	/**
	 * Reads the first OBRAITEM row for the budget item. Remaining is budgeted minus realized, e.g.
	 * 10 and 4 give 6. Errors are shown in a dialog and also saved.
	 */
	private void carregaItemOrcamento() {
		if (mCarregarOrcamento) {
			mCarregarOrcamento = false;
			util utilMsg = new util();
			try {
				String sql = "select * from OBRAITEM where ID_OBRAORCAMENTO =" + mCodigoObraOrcamento;
				Cursor cursor = db_r3Att.rawQuery("" + sql, null);

				cursor.moveToFirst();
				// An empty result leaves the header views with their layout text.
				if (!cursor.isAfterLast()) {
					TextView tvDescricao = (TextView) findViewById(R.id.descricao);
					TextView tvCodigoItem = (TextView) findViewById(R.id.codigo_item);
					TextView tvCodigo = (TextView) findViewById(R.id.codigo);
					TextView tvOrcado = (TextView) findViewById(R.id.orcado);
					TextView tvRealizado = (TextView) findViewById(R.id.realizado);
					TextView tvSaldo = (TextView) findViewById(R.id.saldo);

					float quantidade = BeeUtils.getCursorFloat(cursor, "QT_QUANTIDADE");
					float realizado = BeeUtils.getCursorFloat(cursor, "QT_REALIZADO");

					tvDescricao.setText(BeeUtils.getCursorStr(cursor, "DS_OBRAORCAMENTO"));
					tvCodigoItem.setText(BeeUtils.getCursorStr(cursor, "ID_ITEM"));
					tvCodigo.setText(BeeUtils.getCursorStr(cursor, "ID_OBRAORCAMENTO"));
					tvOrcado.setText(BeeUtils.formataNumero(quantidade));
					tvRealizado.setText(BeeUtils.formataNumero(realizado));
					tvSaldo.setText(BeeUtils.formataNumero(quantidade - realizado));
				}
				cursor.close();
			} catch (Exception e) {
				String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
				utilMsg.showmessage(getActivity(), "SQL ERR", mensagem.toString());
				utilMsg.SaveErrMensagem(mensagem);
			}
		}
	}

	/**
	 * Appends up to 25 device-entered rows per call, paged by mOffsetSecundario. Each row gets the
	 * fixed login "MOBILE", status "Aberto"/"A", empty dates and the mobile flag, keyed by
	 * ID_OBRAORCAMENTO_MOB.
	 */
	public void carregaRequisicoesMobile() {
		util utilMsg = new util();
		try {
			String sql = "select re.* from OBRAREQITEM_MOBILE re " +
					"where re.ID_OBRAORCAMENTO =" + mCodigoObraOrcamento;
			String sqlLimit = " limit 25 offset " + mOffsetSecundario;
			Cursor cursor = db_r3.rawQuery(sql + sqlLimit, null);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("ID_OBRAORCAMENTO_MOB"));
				mModel.add(new ModeloItemObraRequisicaoCad("", id,
						"MOBILE", "Aberto", "A",
						"", "", true));
				// The offset advances once per row read, so the next call starts after the rows
				// already shown.
				mOffsetSecundario++;
			}
			cursor.close();
			// The empty-state view is shown only while the model list is still empty.
			setSemDadosVisivel(mModel.isEmpty());
		} catch (Exception e) {
			String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
			utilMsg.showmessage(getActivity(), "SQL ERR", mensagem.toString());
			utilMsg.SaveErrMensagem(mensagem);
		}
	}

	/**
	 * Lists the job's requisitions that contain at least one item with mCodigoItem, 25 per call.
	 * mOffset is kept apart from the mobile offset; after one full page it is 25, so the next call
	 * reads from the 26th row on.
	 */
	public void carregaRequisicoes() {
		try {
			String sql = "select re.* from OBRA_REQUISICAO re where re.ID_OBRA =" + mCodigoObra;
			String sqlExists = " and exists(select rei.id_obra_requisicao from OBRA_REQUISICAO_ITEM" +
					" rei where rei.ID_OBRA_REQUISICAO = re.ID_OBRA_REQUISICAO" +
					" and rei.ID_OBRA = re.ID_OBRA and rei.ID_ITEM = " + mCodigoItem + ")";
			String sqlLimit = " limit 25 offset " + mOffset;
			Cursor cursor = db_r3Att.rawQuery(sql + sqlExists + sqlLimit, null);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("ID_OBRA_REQUISICAO"));
				mModel.add(new ModeloItemObraRequisicaoCad("", id,
						BeeUtils.getCursorStr(cursor, "NM_LOGIN"),
						BeeUtils.getCursorStr(cursor, "FL_STATUS_EXT"),
						BeeUtils.getCursorStr(cursor, "FL_STATUS"),
						BeeUtils.getCursorStr(cursor, "DT_CADASTRO"),
						BeeUtils.getCursorStr(cursor, "DT_FINALIZACAO"), false));
				mOffset++;
			}
			cursor.close();
			setSemDadosVisivel(mModel.isEmpty());
		} catch (Exception e) {
			String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
			util utilMsg = new util();
			utilMsg.showmessage(getActivity(), "SQL ERR", mensagem.toString());
			utilMsg.SaveErrMensagem(mensagem);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_obracadform_orcamento_item_detalhes, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Sets the toolbar title, subtitle and icon, a back menu and an add floating button.
		super.onActivityCreated(savedInstanceState, "Item Orçamento", "Detalhes", R.drawable.ic_toolbar_obra,
				MainActivity.TIPO_MENU.MENU_BACK, true,
				MainActivity.TIPO_FLOATING_ACTION_BUTTON.TP_FUNCAO_ADD, true);

		Bundle extras = getArguments();
		// Every id used by the queries and forms comes from the arguments passed by the caller.
		config = (xConfig) extras.getSerializable("CONFIG");

		mCodigoObra = BeeUtils.getExtrasInt(extras, "ID_OBRA");
		mCodigoObraOrcamento = BeeUtils.getExtrasInt(extras, "ID_OBRAORCAMENTO");
		mDescricaoObraOrcamento = BeeUtils.getExtrasStr(extras, "DS_OBRAORCAMENTO");
		mCodigoItem = BeeUtils.getExtrasInt(extras, "ID_ITEM");

		db_r3 = BeeDB.getDB3();
		db_r3Att = BeeDB.getDB3_user();

		mSemDados = (TextView) findViewById(R.id.semDadosOrcamento);
		mRecyclerView = (RecyclerView) findViewById(R.id.lvObraOrcamento);

		// A tap must capture the row before editar reads mRegistroMobile and mCodigoRequisicao.
		mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepara(v);
				editar();
			}
		};

		// Configura a ListScroll
		configListScroll();

		// Swipe para editar e excluir
		mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
			@Override
			public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
				// Delete only goes ahead for device-entered rows; synced rows get a snackbar
				// instead.
				underlayButtons.add(new UnderlayButton(
						getActivity(),
						"Excluir",
						0,
						getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2),
						new UnderlayButtonClickListener() {
							@Override
							public void onClick(int pos) {
								// Resolves the swiped adapter position to its on-screen row view,
								// whose tag carries the holder.
								View v = mLinearLayoutManager.findViewByPosition(pos);
								prepara(v);
								if (mRegistroMobile) {
									excluir();
								} else {
									BeeMsg.showSnackBar(getView(), "Requisição não foi lançada pelo mobile!");
								}
							}
						})
				);

				underlayButtons.add(new UnderlayButton(
						getActivity(),
						"Editar",
						0,
						getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
						new UnderlayButtonClickListener() {
							@Override
							public void onClick(int pos) {
								View v = mLinearLayoutManager.findViewByPosition(pos);
								prepara(v);
								editar();
							}
						}

				));
			}
		};

		// The header is filled before the list load is posted.
		carregaItemOrcamento();

		// Exibe os registros do Banco na tela
		mHandlerLoad.sendMessageDelayed(new Message(), 50);

	}

	/**
	 * The view's tag must be a HolderObraRequisicaoCad, or the cast fails.
	 */
	private void prepara(View v) {
		HolderObraRequisicaoCad holder = (HolderObraRequisicaoCad) v.getTag();
		mCodigoRequisicao = holder.model.getId();
		mRegistroMobile = holder.model.isRegistroMobile();
	}

	/**
	 * Device-entered rows reopen the add form for the budget item. Synced rows open
	 * ObraCadForm_ItemRequisicao with the requisition, job and item ids.
	 */
	public void editar() {
		if (mRegistroMobile) {
			novo();
		} else {
			Bundle params = new Bundle();
			params.putSerializable("CONFIG", config);
			params.putInt("ID_OBRA_REQUISICAO", mCodigoRequisicao);
			params.putInt("ID_OBRA", mCodigoObra);
			params.putInt("ID_ITEM", mCodigoItem);

			BeeUtils.navegacao(ObraCadForm_ItemRequisicao.class, params, true, this, 1);
		}
	}

	/**
	 * Passes the job, the budget item and its description to the add form, opened with request
	 * code 1.
	 */
	public void novo() {
		Bundle params = new Bundle();
		params.putSerializable("CONFIG", config);
		params.putInt("ID_OBRA", mCodigoObra);
		params.putInt("ID_OBRAORCAMENTO", mCodigoObraOrcamento);
		params.putString("DS_OBRAORCAMENTO", mDescricaoObraOrcamento);
		params.putInt("ID_OBRAORCAMENTO", mCodigoObraOrcamento);
		params.putString("DS_OBRAORCAMENTO", mDescricaoObraOrcamento);
		BeeUtils.navegacao(ObraCadForm_AddRequisicao.class, params, true, this, 1);
	}

	/**
	 * Synced rows are loaded first, then device-entered rows, both appended to the same model
	 * list.
	 */
	@Override
	public void inserirDadosIniciais() {

		// Faz a requisição para o banco sqlite buscar as requisições
		carregaRequisicoes();

		carregaRequisicoesMobile();

		// Notifica o adaptador que a lista pode ser exibida
		notifyDataSetChanged();
	}

	/**
	 * Further pages fetch only synced requisitions; device-entered rows are not fetched here.
	 */
	@Override
	public void inserirNovosDados() {
		// Faz a requisição para o banco sqlite buscar as requisições
		carregaRequisicoes();

		// Notifica o adaptador que a lista pode ser exibida
		notifyDataSetChanged();
	}

	// Função para sobrescrever o comportamento do botão virtual VOLTAR
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key navigates, but true is returned for every key, so all keys are
		// consumed.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				fragmentoVoltar();
				break;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK leaves the list as it was.
		if (resultCode == Activity.RESULT_OK) {
			reinicializaLista();
			inserirDadosIniciais();
		}
	}


}
