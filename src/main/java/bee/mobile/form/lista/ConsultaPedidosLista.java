/*
 * Lists the imported order rows of type RLP from the user database and lets the user narrow them
 * by typing a search, choosing which field to match (client code, client name or order code) and
 * choosing the kind of comparison. onActivityCreated restores the last chosen field, the
 * comparison and the filter-panel visibility, which BeeUtils.setPadrao saves under this fragment's
 * name. It then builds the label arrays and calls Lista to load the rows into a
 * RelPedidosListaAdapter. Every later change goes through filtrar, which hands the current field
 * and comparison indexes to the adapter before running its filter, and which does nothing until
 * Lista has created the adapter.
 */
package bee.mobile.form.lista;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import bee.mobile.R;
import bee.mobile.adapters.RelPedidosListaAdapter;
import bee.mobile.classes.Grupos;
import bee.mobile.classes.RelPedidos;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

//-------------------------------------------------------------------------------------------------
public class ConsultaPedidosLista extends BeeFragment{
//-------------------------------------------------------------------------------------------------
  
  private String name = "ConsultaPedidosLista";
  
  private Context cnt;
  
  private xConfig xconfig;
  
  private Bundle extras;
  
  /**
   * Stays null when the query fails or returns no rows, and filtrar then does nothing.
   */
  private RelPedidosListaAdapter adapter = null;

  private LinearLayout LayoutFiltro = null;

  private ListView listViewItems = null;

  private EditText txtPesquisa = null;

  private Button btnConfFiltro = null;
  
  private Grupos grupo = null;
  
  private Button btnTipoFiltro = null;

  /**
   * Index into dsTpFiltro and flTpFiltro; both sets hold four entries for either field, so any
   * value from 0 to 3 fits whichever set labelTpFiltro built last.
   */
  private int idTpFiltro = 0;
  
  private Button lblFiltro = null;
  
  /**
   * Index into dsFiltro: 0 is client code, 1 is client name and 2 is order code. Only 1 is treated
   * as text; the other two get numeric input and numeric comparisons.
   */
  private int idFiltro = 0;

  private CharSequence[] dsTpFiltro;
  
  /**
   * Short tags shown on btnTipoFiltro, matching dsTpFiltro entry by entry.
   */
  private CharSequence[] flTpFiltro;

  private CharSequence[] dsFiltro;
  
  /**
   * A double tap on the search box clears it and filters with an empty string, which shows the
   * full list again.
   */
  final GestureDetector gestureDetector = new GestureDetector(  new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onDoubleTap( MotionEvent e ) {
      txtPesquisa.setText( "" );
      filtrar( "" );
      return true;
    }
  } );
//-------------------------------------------------------------------------------------------------
  public void ShowLblFiltro() {
    // Picking a field rebuilds the comparison choices for it, so the comparison is reset to index
    // 0, which is "(*)" (contains) in both sets, and the search text is cleared before
    // refiltering.
    AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
    builder.setTitle( "Filtrar por ..." );
    builder.setItems( dsFiltro, new DialogInterface.OnClickListener() {
      public void onClick( DialogInterface dialog, int idx ) {
        idFiltro = idx;
        setLblFiltro();
        labelTpFiltro();
        // The field choice is stored as its index, for example "1" for Nome Cliente, and
        // onActivityCreated reads it back.
        BeeUtils.setPadrao( name, "lblFiltro", String.valueOf(idx) );
        idTpFiltro = 0;
        btnTipoFiltro.setText( flTpFiltro[idTpFiltro] );
        txtPesquisa.setText( "" );
        filtrar( txtPesquisa.getText().toString() );
      }
    } );
    AlertDialog alert = builder.create();
    alert.show();
  }
//-------------------------------------------------------------------------------------------------
  public void labelFiltro(){
    // Must run before setLblFiltro or ShowLblFiltro, because both of them index dsFiltro.
    dsFiltro = new String[3];
    dsFiltro[0] = "Código Cliente";
    dsFiltro[1] = "Nome Cliente";
    dsFiltro[2] = "Código Pedido";
  }
//-------------------------------------------------------------------------------------------------
  public void ShowTpFiltro() {
    AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
    builder.setTitle( "Tipo de Filtro ..." );
    builder.setItems( dsTpFiltro, new DialogInterface.OnClickListener() {
      public void onClick( DialogInterface dialog, int idx ) {
        idTpFiltro = idx;      
        btnTipoFiltro.setText( flTpFiltro[idTpFiltro] );
        // The comparison is saved per field: with idFiltro 1 and idx 2 the key is "btnTipoFiltro1"
        // and the value is "2", so each field remembers its own comparison.
        BeeUtils.setPadrao( name, "btnTipoFiltro"+idFiltro, String.valueOf(idx) );
        // With an empty search every row is shown anyway, so refiltering is skipped.
        if( !txtPesquisa.getText().toString().equals("") ){
          filtrar( txtPesquisa.getText().toString() );
        }
      }
    } );
    AlertDialog alert = builder.create();
    alert.show();
  }   
//-------------------------------------------------------------------------------------------------  
  public void setLblFiltro(){
    lblFiltro.setText( dsFiltro[idFiltro] );
    if( idFiltro == 1 ){
      // Input type 1 is the text class, used for client names; 2 is the number class, which gives
      // a numeric keyboard for the code fields.
      txtPesquisa.setInputType( 1 );
    }
    else{
      txtPesquisa.setInputType( 2 );
    }
  }
//-------------------------------------------------------------------------------------------------  
  public void labelTpFiltro(){
    // Text comparisons are built for the name field and numeric comparisons for the code fields;
    // idTpFiltro indexes whichever set was built last.
    if( idFiltro == 1 ){
      //texto
      dsTpFiltro = new String[4];
      flTpFiltro = new String[4];

      dsTpFiltro[0] = "Contém (*)";
      dsTpFiltro[1] = "Início do texto (I)";
      dsTpFiltro[2] = "Final do texto (F)";
      dsTpFiltro[3] = "Igual ao texto (G)";

      flTpFiltro[0] = "(*)";
      flTpFiltro[1] = "(I)";
      flTpFiltro[2] = "(F)";
      flTpFiltro[3] = "(G)";
    }
    else {
      //Inteiro
      dsTpFiltro = new String[4];
      flTpFiltro = new String[4];

      dsTpFiltro[0] = "Contém (*)";
      dsTpFiltro[1] = "Igual (=)";
      dsTpFiltro[2] = "Maior igual (>=)";
      dsTpFiltro[3] = "Menor Igual (<=)";

      flTpFiltro[0] = "(*)";
      flTpFiltro[1] = "(=)";
      flTpFiltro[2] = "(>=)";
      flTpFiltro[3] = "(<=)";
    }
  }
//-------------------------------------------------------------------------------------------------
  public void filtrar(String filter) {
    if(adapter != null){
      // The indexes are pushed on every call because the user may change them after the adapter
      // was created with the old values.
      adapter.setIdFiltro( idFiltro );
      adapter.setIdTpFiltro( idTpFiltro );
      adapter.getFilter().filter(filter);
    }
  }
//-------------------------------------------------------------------------------------------------
  @Override
  public void onStart() {
    super.onStart();
    BeeUtils.getObj().setCnt( getActivity() );
  }
//-------------------------------------------------------------------------------------------------
  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    View v = inflater.inflate( R.layout.activity_consulta_lista, container, false );
    return v;
  }
//-------------------------------------------------------------------------------------------------
  public void onActivityCreated( Bundle savedInstanceState ) {
    // Passes the base class the toolbar title, an empty subtitle, icon 0 and the back-arrow menu
    // type.
    super.onActivityCreated( savedInstanceState, "Consulta de vendas", "", 0, MainActivity.TIPO_MENU.MENU_BACK );
    cnt = ConsultaPedidosLista.this.getActivity();
    extras = getArguments();
    // Requires arguments that carry a serializable "CONFIG" entry.
    xconfig = (xConfig)extras.getSerializable("CONFIG");
    LayoutFiltro = (LinearLayout) findViewById(R.id.LayoutFiltro);
    
    // The panel is forced visible only when the saved value is "1"; otherwise it keeps the
    // visibility set in the layout.
    if( BeeUtils.getPadrao(name, "LayoutFiltro").equals("1") ){
      LayoutFiltro.setVisibility( View.VISIBLE );
    }
    btnTipoFiltro = (Button)findViewById( R.id.btnTipoFiltro );
    lblFiltro = (Button)findViewById( R.id.lblFiltro );
    txtPesquisa = (EditText)findViewById( R.id.txtPesquisa );

    // Each text change refilters with the full current text.
    txtPesquisa.addTextChangedListener( new TextWatcher() {
      public void afterTextChanged( Editable s ) { }
      public void beforeTextChanged( CharSequence s, int start, int count, int after ) { }
      public void onTextChanged( CharSequence s, int start, int before, int count ) {
        filtrar( s.toString() );
      }
    } );
    
    txtPesquisa.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch( View v, MotionEvent event ) {
        return gestureDetector.onTouchEvent( event );
      }
    });
    
    listViewItems = (ListView) findViewById(R.id.listViewLista);
    
    labelFiltro();
    // Ids 10 and 11 let the shared handler tell these two buttons apart and skip the loading
    // indicator for them.
    lblFiltro.setId( 10 );
    // An empty stored value means no choice has been saved yet, so field 0 is used; otherwise the
    // saved digit is parsed.
    if( BeeUtils.getPadrao(name, "lblFiltro").equals("") ){
      idFiltro = 0;
    }
    else{
      idFiltro = Integer.valueOf( BeeUtils.getPadrao( name, "lblFiltro") );
    }    
    lblFiltro.setTag( idFiltro );
    lblFiltro.setOnClickListener( handler );
    // setLblFiltro and labelTpFiltro must run after idFiltro is known and before flTpFiltro is
    // indexed a few lines below.
    setLblFiltro();
    labelTpFiltro();
    btnTipoFiltro.setId( 11 );
    // The saved comparison is looked up under the key of the restored field.
    if( BeeUtils.getPadrao( name, "btnTipoFiltro"+idFiltro ).equals("") ){
      idTpFiltro = 0;
    }
    else{
      idTpFiltro = Integer.valueOf( BeeUtils.getPadrao( name, "btnTipoFiltro"+idFiltro ) );
    }   
    btnTipoFiltro.setTag( idTpFiltro );
    btnTipoFiltro.setOnClickListener( handler );
    btnTipoFiltro.setText(flTpFiltro[idTpFiltro]);
    
    Animation animation = AnimationUtils.loadAnimation( getActivity(), R.anim.translate );
    LayoutAnimationController controller = new LayoutAnimationController( animation );
    listViewItems.setLayoutAnimation( controller );
    
    // Lista runs last, so the adapter is created with the restored idFiltro and idTpFiltro.
    Lista();
    BeeUtils.esconderTeclado( cnt, txtPesquisa );
  }
//-------------------------------------------------------------------------------------------------
  private View.OnClickListener handler = new View.OnClickListener() {
    public void onClick( View v ) {
      BeeLoading btl = null;
      // The loading indicator is shown only for views other than the two filter buttons, and it is
      // cancelled at the end of this same call.
      if( v.getId() != 10 && v.getId() != 11 ){
        btl = new BeeLoading( cnt );
        btl.handleMsg.start();
      }
      BeeUtils.esconderTeclado( cnt, txtPesquisa );

      if( v.getId() == 4 ) {
        // Visibility 0 is View.VISIBLE; the new state is saved so the panel opens the same way
        // next time.
        if( LayoutFiltro.getVisibility() == 0 ) {
          BeeUtils.setPadrao( name, "LayoutFiltro", "0" );
          LayoutFiltro.setVisibility( View.GONE );
        }
        else {
          BeeUtils.setPadrao( name, "LayoutFiltro", "1" );
          LayoutFiltro.setVisibility( View.VISIBLE );
        }
      }
      
      if( v.getId() == 10 ){
        ShowLblFiltro();
      }
      if( v.getId() == 11 ){
        ShowTpFiltro();
      }
      if( btl != null ){
        btl.cancel();
      }
    }
  };

  private void Lista(){
    BeeLoading btl = new BeeLoading( cnt );
    btl.handleMsg.start();
    
    Cursor c_lista = null;
    c_lista = BeeUtils.getCursor( "select * from pedido_imp where fl_tipo_exp = 'RLP'", BeeDB.getDB3_user() );
    if( c_lista != null ){
      if( c_lista.getCount() > 0 ){

        List<RelPedidos> itens = new ArrayList<RelPedidos>();

        while( !c_lista.isAfterLast() ){
          // Each row becomes one RelPedidos, with the fixed value "PED" passed as the third
          // argument.
          itens.add( new RelPedidos(BeeUtils.getCursorInt( c_lista, "PEDIDO"),
                                    BeeUtils.getCursorInt( c_lista, "CLIENTE"),
                                    "PED",
                                    BeeUtils.getCursorStr( c_lista, "TIPOPED"),
                                    BeeUtils.getCursorStr( c_lista, "NOME"),
                                    BeeUtils.getCursorStr( c_lista, "DATA"),
                                    BeeUtils.getCursorStr( c_lista, "FL_STATUS"),
                                    BeeUtils.getCursorFloat( c_lista, "VLRLIQUIDO" ) )
                );
          c_lista.moveToNext();
        }
        // The handler is also given to the adapter, so any views the adapter wires to it report
        // clicks through the same switch on view id.
        adapter = new RelPedidosListaAdapter( getActivity(), itens, handler, idFiltro, idTpFiltro );
        listViewItems.setAdapter( adapter );
      }
      else{
        // Zero rows shows this toast and leaves adapter null; a null cursor shows a different
        // toast.
        BeeMsg.showShortToast( getActivity(), "Nenhum registro encontrado!" );
      }
    }
    else{
      BeeMsg.showShortToast( getActivity(), "Erro ao tentar buscar os produtos." );
    }
    // The cursor is closed and the loading indicator cancelled on every path through this method.
    BeeUtils.closeCursor( c_lista );
    btl.cancel();
  }
//-------------------------------------------------------------------------------------------------
  @Override
  public void onActivityResult( int requestCode, int resultCode, Intent data ) {
    
  }
//-------------------------------------------------------------------------------------------------
}
//-------------------------------------------------------------------------------------------------
