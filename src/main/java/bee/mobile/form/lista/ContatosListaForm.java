/*
 * Shows CRM contact records from the MENSAGEM table of the user database in a paged RecyclerView,
 * split into a pending tab (fl_visitado 'N') and a concluded tab ('S'). The tab buttons set
 * tipoFiltro and reload from the first page. The base class's load hooks append the next page of
 * 50 through ListaContatos, which advances mOffset by one for each row it reads. Tapping a row or
 * swiping to Editar opens ContatosCadForm for it, and swiping to Excluir removes it after
 * confirmation. onActivityCreated must assign the buttons, databases, click listener, progress bar
 * and RecyclerView before configListScroll and the swipe setup run.
 */
package bee.mobile.form.lista;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.cadastro.ContatosCadForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderCRMLista;
import bee.mobile.utils.listscroll.list.BeeFragmentCRMLista;
import bee.mobile.utils.listscroll.model.ModeloItemCRMLista;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.List;

public class ContatosListaForm extends BeeFragmentCRMLista {

  private xConfig xconfig = null;
  /**
   * Main database; removeRegistro reopens the linked load here and deletes the message here as
   * well.
   */
  private SQLiteDatabase db_r3 = null;
  /**
   * User database that holds the MENSAGEM rows shown in the list.
   */
  private SQLiteDatabase db_r3Att = null;

  private Button btnPendentes = null;
  private Button btnConcluidas = null;

  private enum TIPO_FILTRO {
    PENDENTES,
    CONCLUIDAS
  }

  private TIPO_FILTRO tipoFiltro = TIPO_FILTRO.PENDENTES;

  public void alteraRegistro(ModeloItemCRMLista model) {
    // Passes the CRM id, client code and client name so the edit form opens on this record.
    Bundle extras = new Bundle();
    extras.putSerializable("CONFIG", xconfig);
    extras.putInt("ID", model.getCrm());
    extras.putInt("CODIGO", model.getCodigoCliente());
    extras.putString("NOME", model.getCliente());
    BeeUtils.navegacao(ContatosCadForm.class, extras, true);
  }

  public void removeRegistro(ModeloItemCRMLista model) {
    // The load linked to the message is set back to status "A" before the message rows are
    // deleted, because the subquery finds the load through MENSAGEM in this same database and
    // would match nothing after the delete.
    String where = "id_carga = (select id_documento from MENSAGEM where id_crm = " + model.getCrm() + ")";
    ContentValues cv = new ContentValues();
    cv.put( "FL_STATUS", "A" );
    db_r3.update("CARGA_FECHAMENTO_MOBILE", cv, where, null);
    where = "id_crm = " + model.getCrm();
    // The message is deleted from both databases, and then the list is reloaded from the first
    // page.
    db_r3.delete("MENSAGEM", where, null);
    db_r3Att.delete("MENSAGEM", where, null);
    ListaContatos(true);
  }

  public void novo() {
    // Only when BeeTnc.isPaoVital() returns true, a new visit is refused while any MENSAGEM row
    // still has fl_visitado 'N'.
    if (BeeTnc.isPaoVital()) {
      boolean tabelaExiste = BeeUtils.tabelaExiste(db_r3Att, "MENSAGEM");
      if (tabelaExiste) {
        Cursor c = db_r3Att.rawQuery("select * from MENSAGEM where fl_visitado = 'N' order by id_crm", null);
        c.moveToFirst();

        Boolean existeVisitaPendente = false;
        if (c != null) {
          if (c.getCount() > 0)
            existeVisitaPendente = true;
        }
        c.close();
        if (existeVisitaPendente) {
          new util().showmessage(getActivity(), "Erro", "Não é possível iniciar outra visita sem finalizar as visitas pendentes!");
          return;
        }
      }
    }
    Bundle extras = new Bundle();
    extras.putSerializable( "CONFIG", xconfig );
    extras.putBoolean( "TIPOMENU_BACK", true );
    // Opens ClientesForm with the back menu and the CRM client-origin marker.
    extras.putSerializable( "ORIGEM_CLIENTE", BeeConstantes.BUNDLE_ORIGEM_CLIENTE_TIPO.ORIGEM_CLIENTE_CRM );
    BeeUtils.navegacao(ClientesForm.class, extras, true);
  }

  public void ListaContatos(boolean reiniciarPaginacao) {
    // Tab changes, deletions and returns from other screens pass true to start over; the paging
    // hooks pass false to append.
    if (reiniciarPaginacao)
      reinicializaLista();

    try {
      boolean tabelaExiste = BeeUtils.tabelaExiste(db_r3Att, "MENSAGEM");
      Cursor c = null;
      // When MENSAGEM does not exist, c stays null, so only the tab colors are updated and no rows
      // are added.
      if (tabelaExiste) {
        String where = "";
        if (tipoFiltro.equals(TIPO_FILTRO.PENDENTES))
          where = "where fl_visitado = 'N'";
        else if (tipoFiltro.equals(TIPO_FILTRO.CONCLUIDAS))
          where = "where fl_visitado = 'S'";
        String sql = "select * from MENSAGEM " + where + " order by id_crm";
        // Cursor para buscar contatos a serem mostrados na tela
        String sqlPaginacao = sql + " limit 50 offset " + mOffset;
        c = db_r3Att.rawQuery( sqlPaginacao, null );
        c.moveToFirst();
      }

      // The active tab gets the current-tab text color and the other tab gets the normal one.
      btnPendentes.setTextColor( this.getResources().getColor( tipoFiltro.equals(TIPO_FILTRO.PENDENTES)?R.color.corTextoAbaAtual:R.color.corTextoAba ) );
      btnConcluidas.setTextColor( this.getResources().getColor( tipoFiltro.equals(TIPO_FILTRO.CONCLUIDAS)?R.color.corTextoAbaAtual:R.color.corTextoAba ) );

      if( c != null ){
        //Preencher a lista
        while( !c.isAfterLast() ) {
          int idCrm = c.getInt(c.getColumnIndex("ID_CRM"));
          ModeloItemCRMLista modeloItem = new ModeloItemCRMLista("", idCrm,
          BeeUtils.getCursorStr( c, "NM_PESSOA_PARA" ),
          BeeUtils.getCursorInt( c, "ID_PESSOA_PARA" ),
          BeeUtils.getCursorStr( c, "DT_PROXIMA_CONTATO"),
          BeeUtils.getCursorStr( c, "HR_PROXIMA_CONTATO") );
          mModel.add( modeloItem );
          // mOffset counts every row appended, and that count is what moves the next page forward.
          mOffset++;
          c.moveToNext();
        }
        c.close();
      }
    }
    catch( Exception e ) {
      // Any failure, including an SQL error, is printed and shown in a dialog instead of being
      // thrown.
      e.printStackTrace();
      String msg = "*** MENSAGEM DE ERRO *** " + e.getMessage();
      BeeMsg.showMessage( getActivity(),"SQL ERR", msg.toString() );
    }
  }

  @Override
  public void inserirDadosIniciais() {
    // Both hooks append the next page without resetting and then refresh the adapter.
    ListaContatos(false);
    notifyDataSetChanged();
  }

  @Override
  public void inserirNovosDados() {
    ListaContatos(false);
    notifyDataSetChanged();
  }

  @Override
  public void onStart() {
    super.onStart();
    BeeUtils.getObj().setCnt(getActivity());
  }

  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    View v = inflater.inflate( R.layout.contatoslistaform, container, false );
    return v;
  }

  public void onActivityCreated(Bundle savedInstanceState) {
    // Sets up the CRM title, the Listagem subtitle, the side menu and an add floating action
    // button.
    super.onActivityCreated( savedInstanceState, "CRM", "Listagem", R.drawable.ic_toolbar_crm, MainActivity.TIPO_MENU.MENU_LATERAL, true, MainActivity.TIPO_FLOATING_ACTION_BUTTON.TP_FUNCAO_ADD);
    BeeUtils.getObj().setCnt( getActivity() );

    btnPendentes = (Button) findViewById(R.id.btnPendentes);

    btnPendentes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tipoFiltro = TIPO_FILTRO.PENDENTES;
        ListaContatos(true);
      }
    });

    btnConcluidas = (Button) findViewById(R.id.btnConcluidas);

    btnConcluidas.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tipoFiltro = TIPO_FILTRO.CONCLUIDAS;
        ListaContatos(true);
      }
    });

    xconfig = (xConfig)getArguments().getSerializable("CONFIG");
    db_r3 = BeeDB.getDB3();
    db_r3Att = BeeDB.getDB3_user();

    mClickListener = new View.OnClickListener() {
      @Override
      public void onClick( View view ) {
        // Row views carry their HolderCRMLista in the tag, and its model identifies the record to
        // edit.
        final HolderCRMLista holder = (HolderCRMLista) view.getTag();
        final ModeloItemCRMLista model = holder.model;
        alteraRegistro(model);
      }
    };

    mProgressbar = (ProgressBar) findViewById( R.id.progressbar );
    mRecyclerView = (RecyclerView) findViewById( R.id.lvCRM );

    // Paging setup runs only after mRecyclerView and mProgressbar have been assigned.
    configListScroll();
    setExibirProgressbar(true);

    mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
      @Override
      public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

        underlayButtons.add(new UnderlayButton(getActivity(), "Excluir", 0, getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2), new UnderlayButtonClickListener() {
          @Override
          public void onClick(int pos) {
            // The holder is found through the view at the swiped position. The second listener
            // passed to the confirm dialog removes the record, and the first does nothing.
            HolderCRMLista holder = (HolderCRMLista)mLinearLayoutManager.findViewByPosition(pos).getTag();
            ModeloItemCRMLista model = holder.model;
            BeeMsg.showAlertYesNo(getActivity(), "Remover registro?\nEsse registro será removido apenas do mobile!",
              new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) { }
              }, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  removeRegistro(model);
                }
              }, R.drawable.ic_icone_msg_excluir);
          }
        }));

        underlayButtons.add(new UnderlayButton(getActivity(), "Editar", 0, getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1), new UnderlayButtonClickListener() {
          @Override
          public void onClick(int pos) {
            HolderCRMLista holder = (HolderCRMLista)mLinearLayoutManager.findViewByPosition(pos).getTag();
            ModeloItemCRMLista model = holder.model;
            alteraRegistro(model);
          }
        }));
      }
    };

    mHandlerLoad.sendMessageDelayed(new Message(), 50);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Returning from another screen reloads the list from the first page, whatever the request or
    // result code.
    ListaContatos(true);
  }
}
