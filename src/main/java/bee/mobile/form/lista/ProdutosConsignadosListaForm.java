/*
 * Lists the products a client holds on consignment and lets the user open one of them in the
 * item-entry screen. onActivityCreated wires the search, filter and order buttons to one shared
 * click handler, which records the search text and the button id and then calls ListaProdutos.
 * ListaProdutos rebuilds the rows from a grouped query: each row is a GradeProdutos copy of the
 * template panel, tagged with a pipe-delimited string of that record's fields. Tapping a row
 * splits that tag into aryParams and sets intIdItem, then ShowIncluiItem forwards them.
 * onActivityResult relists after the item screen returns. The fields strParams, intIdItem and
 * aryParams carry state between these steps, so they must be set in that order.
 */
package bee.mobile.form.lista;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.form.outros.PedidoItemx;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeClasses;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

public class ProdutosConsignadosListaForm extends BeeFragment {
    
    /**
     * Holds the GradeProdutos for the rows currently shown; it is emptied at the start of every
     * listing.
     */
    private List<GradeProdutos> produtosLista = new ArrayList<GradeProdutos>();
    
    Context cnt; 
    
    /**
     * The database returned by BeeDB.getDB3_user, used here only for the PRODUTOS and
     * PRODUTOS_GRADE lookups; db_r3 serves the order tables and configlocal.
     */
    SQLiteDatabase db_r3Att = null;
    SQLiteDatabase db_r3 =null;
    xConfig xconfig;
    Bundle extras;
    
    Button btnLetra = null; 
    LinearLayout pnlContentRight = null;
    LinearLayout pnlContentLeft  = null;

    LinearLayout pnlItem           = null;
    TextView lblCodDescProduto     = null;
    TextView lblEstoques           = null;
    TextView lblMarca              = null;
    TextView lblColecao            = null;
    TextView lblGrade              = null;
    TextView lblSerial             = null;
    EditText txtSearch             = null;
    Button btnSearchProdutos       = null;
    Button btnFiltroEstoque        = null;
    Button btnOrdem                = null;
    
    util xutil = new util();
    /**
     * The search text and the id of the last clicked button; ListaProdutos combines them to build
     * its text condition.
     */
    String cString = "";
    String cTipoEstoque = "";
    /**
     * Fields of the tapped row after splitting its tag on "|": 0 description, 1 QTDE, 2 VALOR, 3
     * stock location, 4 grade id, 5 SALDO, 6 unit, 7 serial id, 8 serial barcode, 9 the FINAL
     * marker.
     */
    String aryParams [];
    /**
     * Rebuilt for each record and copied into that row's tag; if it is still empty after a
     * listing, no row was added.
     */
    String strParams = "";
    String cPedido = "";
    int intOpcao = 0;
    /**
     * CODIGO of the record being built, which GradeProdutos reads at construction; after a tap it
     * holds the tapped row's id, which ShowIncluiItem sends on.
     */
    int intIdItem = 0;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Runs only when the returning screen sent data; the list is reloaded whatever the result
      // code was.
      if (data != null) {
          try {
              
              // This local bundle shadows the field, so the fragment's arguments stay unchanged.
              Bundle extras = data.getExtras();             
              int bStatus = resultCode;
              if (bStatus == Activity.RESULT_OK) {
                 // When the item screen reports an order number, that number plus freight and
                 // total are passed back to this screen's own caller through setResult. cPedido is
                 // also updated, so later items go to the same order.
                 if (extras.getString("PEDIDO") != null) {
                    Intent it = getIntent();
                    cPedido   = BeeUtils.getExtrasStr(extras, "PEDIDO");
                 
                    it.putExtra("PEDIDO", cPedido);
                    it.putExtra("VLRFRETE", BeeUtils.getExtrasFloat(extras, "VLRFRETE"));
                    it.putExtra("VLRTOTALPEDIDO", BeeUtils.getExtrasFloat(extras, "VLRTOTALPEDIDO"));
                    setResult(Activity.RESULT_OK, it);
                 }
              } 
              
              ListaProdutos();
              
          } catch (Exception ex) {
          }
      }
    }
    
    @Override
    public void onStart() {
        super.onStart();    
        BeeUtils.getObj().setCnt(getActivity());
        
        // Deletes PEDIDOITEMCONSIG rows whose id_pedidoitem no longer has a pedidoitem row, so
        // each return to this screen starts without orphans. It relies on db_r3 having been set in
        // onActivityCreated.
        db_r3.execSQL(" delete "+
                      " from   PEDIDOITEMCONSIG "+
                      " where  not exists(select pedido from pedidoitem where id_pedidoitem = PEDIDOITEMCONSIG.id_pedidoitem); ");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_produtosconsignadoslistaform,container,false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState,"Lista de produtos consignados","",0);
        
        cnt     = getActivity();       
        extras  = getArguments();
        
        // The CONFIG object is only passed through to the item screen in ShowIncluiItem.
        xconfig    = (xConfig) extras.getSerializable("CONFIG");      
        
        db_r3Att   = BeeDB.getDB3_user();
        db_r3      = BeeDB.getDB3();
        
        btnSearchProdutos = (Button)findViewById(R.id.btnSearchProdutos);
        // The resource ids are replaced with 1, 2 and 3 so the shared handler can branch on getId.
        // Id 0 is left for the letter buttons.
        btnSearchProdutos.setId(1);
        btnSearchProdutos.setOnClickListener(handler);
        
        btnFiltroEstoque = (Button)findViewById(R.id.btnFiltroEstoque);
        btnFiltroEstoque.setId(2);
        // Tags start empty; the handler decides on the button captions, not on these tags.
        btnFiltroEstoque.setTag("");
        btnFiltroEstoque.setOnClickListener(handler);
        
        btnOrdem = (Button)findViewById(R.id.btnOrdem);
        btnOrdem.setId(3);
        btnOrdem.setOnClickListener(handler);
        btnOrdem.setTag("");
        
        cTipoEstoque = BeeUtils.getExtrasStr(extras, "TIPOESTOQUE");
        cPedido      = BeeUtils.getExtrasStr(extras, "PEDIDO");
        
        txtSearch                   = (EditText)findViewById(R.id.txtSearchProdutos);        
        pnlItem                     = (LinearLayout)this.findViewById(R.id.LayoutItem);    
        lblCodDescProduto           = (TextView)findViewById(R.id.lblCodDescProduto);
        lblGrade                    = (TextView)findViewById(R.id.lblGrade);
        lblSerial                   = (TextView)findViewById(R.id.lblSerial);
        lblMarca                    = (TextView)findViewById(R.id.lblMarca);
        lblColecao                  = (TextView)findViewById(R.id.lblColecao);
        lblEstoques                 = (TextView)findViewById(R.id.lblEstoque);
        btnLetra                    = (Button)findViewById(R.id.btnLetra);
        pnlContentLeft              = (LinearLayout)this.findViewById(R.id.LayoutContentLeft); 
        pnlContentRight             = (LinearLayout)this.findViewById(R.id.LayoutContentRight);
        
        // Passes the shared handler together with 0, the id the handler treats as a letter search
        // that takes its prefix from the clicked view's tag.
        BeeClasses.getBotoesAZ(cnt, handler, 0, pnlContentLeft, btnLetra);
        // Must run after the buttons are found, since it sets the filter caption that
        // ListaProdutos reads.
        getConfBotoes();
    }
    
    @SuppressLint("ShowToast")
    public void ListaProdutos() {
        
        // The loading indicator started here is cancelled at the end even when the query fails,
        // because the catch does not return.
        BeeLoading msg = new BeeLoading(cnt);
        msg.handleMsg.start();
        
        // Rows are collected first and removed afterwards, because removing while indexing by
        // getChildAt would shift the later children and skip some.
        List<View> viewsToRemove = new ArrayList<View>();
        for (int i = 0; i < pnlContentRight.getChildCount(); i++)  
        {
            View view = pnlContentRight.getChildAt(i);
            if ((view!=null) && (view instanceof LinearLayout)) {
                if (view.getId()!=R.id.LayoutItem) {
                    viewsToRemove.add(view);
                }
            }
        }
        
        for (View view : viewsToRemove) {
            pnlContentRight.removeView(view);
        }
        
        produtosLista.removeAll(produtosLista);
        
        String orderBY = "";
        // The sort order comes from the order button's caption. The "Referência" caption matches
        // neither test, so the query then has no order by.
        if ( btnOrdem.getText().equals("Ordem: C\u00f3digo") ) {
            orderBY = "order by codigo";
        }
        if ( btnOrdem.getText().equals("Ordem: Descri\u00e7\u00e3o") ) {
            orderBY = "order by descricao";
        }
        
        
        // Only the caption "Estoque > 0" enables the rule that skips records with SALDO at or
        // below zero.
        boolean bFiltraEstoque = btnFiltroEstoque.getText().equals("Estoque > 0");
        
        // Aspas simples duplicadas para o texto digitado nao quebrar o SQL
        String cBusca = cString.replace("'", "''");
        String swhere = "";
        // An empty search adds no condition. Option 0 is a prefix match on description and option
        // 1 a substring match on description or code; for example "CA" with option 0 gives " and
        // descricao like 'CA%' ". After the filter or order buttons intOpcao is 2 or 3, so no text
        // condition is added even though cString still holds the earlier search.
        if (cString.length()>0) {
            if (intOpcao==0) {
                swhere = " and descricao like '"+cBusca+"%' ";
            } else if (intOpcao==1) {
                swhere = " and (descricao like '%"+cBusca+"%' or codigo like '%"+cBusca+"%') ";
            } 
        }
        
        try{
            
            // Sums QTDE and SALDO and takes the highest VALOR for each grade, code, stock
            // location, unit and serial, across this client's CSG orders whose status is not 'A'
            // or is null.
            String lSQL = " select "+
                          "  pi.ID_ITEMGRADE "+
                          " ,pi.CODIGO "+
                          " ,pi.DESCRICAO "+
                          " ,pi.ID_LOCALESTOQUE "+
                          " ,pi.UNIDADE "+
                          " ,pi.ID_ITEMSERIAL "+
                          " ,pi.ID_CODIGOBARRAS_SERIAL "+
                          " ,sum(pi.QTDE) as QTDE "+
                          " ,sum(pi.SALDO) as SALDO "+
                          " ,max(pi.VALOR) as VALOR "+
                          " from pedido p "+
                          " left join pedidoitem pi on (pi.PEDIDO = p.PEDIDO) "+
                          " where p.FLTIPOPED = 'CSG' "+
                          " and   (p.FL_STATUS <> 'A' or p.FL_STATUS is null) "+
                          " and   p.CLIENTE = "+BeeUtils.getExtrasStr(extras, "CLIENTE") + swhere +
                          " group by pi.ID_ITEMGRADE,pi.CODIGO,pi.DESCRICAO,pi.ID_LOCALESTOQUE, pi.UNIDADE, pi.ID_ITEMSERIAL "+
                          orderBY;
            Cursor cCursor=BeeUtils.getCursor(cnt, new StringBuilder(lSQL), db_r3);

            strParams = "";
            // The loop reads from the cursor's current position without calling moveToFirst. Each
            // branch advances the cursor itself, so a skipped record must also call moveToNext.
            if (cCursor!=null && cCursor.getCount()!=0)  {
               while (!cCursor.isAfterLast()) {
                if (bFiltraEstoque && (BeeUtils.getCursorFloat(cCursor, "SALDO")<=0)) {
                   cCursor.moveToNext();
                } else {   
                  // Colours are set on the template labels, and setComp copies them into each row.
                  // A row with no stock therefore stays red even after later records turn the
                  // template black.
                  lblEstoques.setTextColor(BeeUtils.getCursorFloat(cCursor, "SALDO")<=0 ? Color.RED:Color.BLACK);
                  lblCodDescProduto.setTextColor(lblEstoques.getTextColors());
                  lblMarca.setTextColor(lblEstoques.getTextColors());
                  lblGrade.setTextColor(lblEstoques.getTextColors());
                  lblSerial.setTextColor(lblEstoques.getTextColors());
                  lblColecao.setTextColor(lblEstoques.getTextColors());                  

                  // For example, description Camisa, QTDE 5, VALOR 12.5, location 1, grade 3,
                  // SALDO 2.0, unit UN, serial 0 and barcode 789 give
                  // "Camisa|5|12.5|1|3|2.0|UN|0|789|FINAL", so aryParams[5] is "2.0".
                  strParams = BeeUtils.getCursorStr(cCursor, "DESCRICAO") + "|" +
                              BeeUtils.getCursorStr(cCursor, "QTDE")+ "|" +
                              BeeUtils.getCursorFloat(cCursor, "VALOR")+ "|" +
                              BeeUtils.getCursorStr(cCursor, "ID_LOCALESTOQUE")+ "|" +
                              BeeUtils.getCursorStr(cCursor, "ID_ITEMGRADE")+ "|" +
                              BeeUtils.getCursorFloat(cCursor, "SALDO")+ "|" +
                              BeeUtils.getCursorStr(cCursor, "UNIDADE")+ "|" +
                              BeeUtils.getCursorStr(cCursor, "ID_ITEMSERIAL")+ "|" +
                              BeeUtils.getCursorStr(cCursor, "ID_CODIGOBARRAS_SERIAL");
                  
                  strParams += "|FINAL";
                  // The numeric product code becomes the row panel's id through incId and also
                  // offsets the cloned labels' ids.
                  intIdItem = BeeUtils.getCursorInt(cCursor, "CODIGO");
                  
                  pnlItem.setTag(BeeUtils.getCursorStr(cCursor,"CODIGO"));
                  pnlItem.setId(intIdItem);
                  
                  lblEstoques.setText("Estoque: " + BeeUtils.getCursorFloat(cCursor, "SALDO") + "  - Qtde: "+BeeUtils.getCursorFloat(cCursor, "QTDE"));
                  
                  lblSerial.setText("Serial: " + BeeUtils.getCursorStr(cCursor, "ID_CODIGOBARRAS_SERIAL"));
                  
                  // Description and brand are taken from the PRODUTOS table, not from the order
                  // item; the item's own DESCRICAO only goes into the tag.
                  Cursor cCursorProd=BeeUtils.getCursor(cnt, "" +
                         "select * "+
                         "  from PRODUTOS "+
                         " where CODIGO = " + BeeUtils.getCursorStr(cnt, cCursor, "CODIGO"),
                         db_r3Att);
                  
                  lblCodDescProduto.setText(BeeUtils.getCursorStr(cCursor, "CODIGO") + "-" + BeeUtils.getCursorStr(cCursorProd, "DESCRICAO"));
                  lblMarca.setText("Marca: " + BeeUtils.getCursorStr(cCursorProd, "MARCA"));
                  
                  cCursorProd.close();
                  
                  Cursor cCursorGrade=BeeUtils.getCursor(cnt, "" +
                  " select * "+
                  " from PRODUTOS_GRADE "+
                  " where  ID_ITEM = "+BeeUtils.getCursorStr(cCursor, "CODIGO")+
                  " and ID_ITEMGRADE = "+BeeUtils.getCursorStr(cCursor, "ID_ITEMGRADE"), db_r3Att);
                  
                  lblGrade.setText("Grade: " + BeeUtils.getCursorStr(cCursorGrade, "DS_GRADE"));
                  
                  cCursorGrade.close();
                  
                  lblColecao.setText("Cole\u00e7\u00e3o: ");

                  // The template labels go in this order: code and description, grade, serial,
                  // brand, collection, stock. The constructor copies them, so the template can be
                  // filled again for the next record.
                  GradeProdutos itemLista = new GradeProdutos(pnlItem,
                                                       lblCodDescProduto, 
                                                       lblGrade,
                                                       lblSerial,
                                                       lblMarca,
                                                       lblColecao,
                                                       lblEstoques);
                  produtosLista.add(itemLista);
                  pnlContentRight.addView(itemLista.panelPadrao);
                  cCursor.moveToNext();
                }
                
               }
               
               cCursor.close();
               
               // The cursor had rows but every one was skipped by the stock rule, so the same
               // message as an empty result is shown.
               if (strParams.equals("")) {
                  BeeMsg.showToast(cnt,"Nenhum resultado encontrado.");
               }
               
            } else {
                BeeMsg.showToast(cnt,"Nenhum resultado encontrado.");
            }
            
        } catch(Exception e){
            String cerror=  "*** MENSAGEM DE ERRO *** "+ e.getMessage() ;
            xutil.showmessage(getActivity(), "SQL ERR", cerror.toString());
            xutil.SaveErrMensagem(cerror.toString());
        }
        
        msg.cancel();
    }

    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // The clicked view's id selects the action: 0 for a letter prefix, 1 for the typed
            // text, 2 to toggle the stock filter and 3 to cycle the sort order.
            intOpcao = arg0.getId();
            
            /********************* Lista produtos A-Z **************************************************/
            if (intOpcao==0) {
                cString = (String) arg0.getTag();
                ListaProdutos();
           }

            /********************* Lista produtos valor digitado **************************************************/
            if (intOpcao==1) {
                cString = txtSearch.getText().toString();
                ListaProdutos();      
            }
            
            /********************* Filtro estoque maior que zero **************************************************/
            if (intOpcao==2) {
                // The new filter state is stored in configlocal.estoque_zero, 1 for positive stock
                // only and 0 for all, before the list is rebuilt.
                if (btnFiltroEstoque.getText().equals("Estoque > 0")) {
                    btnFiltroEstoque.setText("Estoque Todos");   
                   db_r3.execSQL("update configlocal set estoque_zero=0");
                } else {
                 btnFiltroEstoque.setText("Estoque > 0");
                 db_r3.execSQL("update configlocal set estoque_zero=1");
                }
                ListaProdutos();      
            }
            
            /********************* Organiza ordem **************************************************/
            if (intOpcao==3) {
                // The order cycles Código to Descrição to Referência and back, storing
                // produto_ordem 1, 2 and 0. Any other caption, including an empty one, falls to
                // the last branch and becomes Código.
                if (btnOrdem.getText().equals("Ordem: C\u00f3digo")) {
                    btnOrdem.setText("Ordem: Descri\u00e7\u00e3o");
                    db_r3.execSQL("update configlocal set produto_ordem=1");
                } else if (btnOrdem.getText().equals("Ordem: Descri\u00e7\u00e3o")) {
                    btnOrdem.setText("Ordem: Refer\u00eancia");
                    db_r3.execSQL("update configlocal set produto_ordem=2");
                } else {
                    btnOrdem.setText("Ordem: C\u00f3digo");
                    db_r3.execSQL("update configlocal set produto_ordem=0");
                }
                ListaProdutos();      
            }
        }
    };
    
    /**
     * Sets the stock filter to on and disables its button, so ListaProdutos always drops rows
     * without stock when reached through this screen.
     */
    private void getConfBotoes() {
        try {
           btnFiltroEstoque.setText("Estoque > 0");
           btnFiltroEstoque.setEnabled(false);
            
        } catch(Exception e){
            String cerror=  "*** MENSAGEM DE ERRO *** "+ e.getMessage() ;
            util erroUtil = new util();
            erroUtil.showmessage(getActivity(), "SQL ERR", cerror.toString());
            erroUtil.SaveErrMensagem(cerror);
        }
    }
    
    /*
     * Efetua a chamada para incluir o item, se tiver disponibilidade.
     */
    public void ShowIncluiItem() {
        // Blocks the item only when its summed QTDE parses to zero and the caller set CTRLSALDO.
        // The row tap has already rejected SALDO at or below zero.
        if ( (BeeUtils.stringToFloat(aryParams[1])==0) && BeeUtils.getExtrasBol(extras, "CTRLSALDO")) {
            xutil.showmessage(cnt, "Atencao", "Item selecionado sem saldo para gerar pedido.");
        } else { 
           try {
             Bundle params = new Bundle(); 
             
             params.putSerializable("CONFIG",xconfig);
             // With no order number the item screen is opened in simulation mode.
             params.putBoolean("SIMULACAO",((cPedido==null) || (cPedido.equals(""))));

             params.putString("CODIGO",String.valueOf(intIdItem));
             params.putString("CCODIGOPRODCLICK",String.valueOf(intIdItem)); /*Codigo do item clicado */
             params.putString("CNOMEPRODCLICK",aryParams[0]); 
             params.putString("CPEDPEDIDO", cPedido);
             params.putString("DATAENTREGA",  BeeUtils.getExtrasStr(extras, "DATAENTREGA"));
             params.putString("VLRTOTALPEDIDO", BeeUtils.getExtrasStr(extras, "VLRTOTALPEDIDO"));
             params.putString("CDIGITAPEDIDO", BeeUtils.getExtrasStr(extras, "DIGITA"));
             params.putString("CPEDCLIENTE", BeeUtils.getExtrasStr(extras, "CLIENTE"));
             params.putString("CPEDNOME", BeeUtils.getExtrasStr(extras, "NOME"));
             params.putString("CPEDESPECIE",  BeeUtils.getExtrasStr(extras, "ESPECIE"));
             params.putString("CPEDCONDICAO",  BeeUtils.getExtrasStr(extras, "CONDICAO"));
             params.putString("CPEDOBSV1",  BeeUtils.getExtrasStr(extras, "OBSV1"));
             params.putString("CPEDOBSV2",  BeeUtils.getExtrasStr(extras, "OBSV2"));
             
             params.putString("CITEMCODIGO",String.valueOf(intIdItem));   
             params.putString("CITEMDESCRICAO",aryParams[0]); 
             
             // The same VALOR text is sent as a float, as two doubles and as two strings under
             // different keys. A non-numeric value throws here and ends at the generic error
             // message.
             params.putFloat("NVALORITEM",Float.valueOf(aryParams[2]));
             params.putDouble("NVALOR1ITEM",Double.valueOf(aryParams[2]));
             params.putDouble("NVALOR2ITEM",Double.valueOf(aryParams[2]));
             params.putString("CVALOR1",aryParams[2]);
             params.putString("CITEMVALOR",aryParams[2]);
             params.putString("CODIGOESTOQUE",aryParams[3]);
             
             params.putString("CODIGOITEMGRADE",aryParams[4]);
             
             // An empty or non-numeric serial id makes Integer.valueOf throw, which is also caught
             // below.
             params.putInt("CODIGOITEMSERIAL",Integer.valueOf(aryParams[7]));             
             params.putString("CODIGOBARRASERIAL",aryParams[8]);
             
             params.putInt("TABELAPRECO", 0);
             
             params.putString("CTIPOPED",  BeeUtils.getExtrasStr(extras, "TIPOPED"));
             params.putString("CTIPODOC",  BeeUtils.getExtrasStr(extras, "CTIPODOC"));
             params.putString("CENVIAR",   BeeUtils.getExtrasStr(extras, "ENVIAR"));
             params.putString("CNRNOTA",   BeeUtils.getExtrasStr(extras, "NRNOTA"));
             params.putString("CITEMUNIDADE", aryParams[6]);
             
             params.putBoolean("LPEDIDOVER", false);
             
             params.putInt("CTIPOPRECO", 0);
             params.putString("CPERFILDESCONTO",  BeeUtils.getExtrasStr(extras, "CPERFILDESCONTO"));
             params.putString("ORCAMENTO",  BeeUtils.getExtrasStr(extras, "ORCAMENTO"));
     
             params.putString("CTIPOESTOQUE",  BeeUtils.getExtrasStr(extras, "TIPOESTOQUE"));
            
             params.putInt("OPCAOSELECIONADA", BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA"));
             params.putString("CTRLSALDO", BeeUtils.getExtrasStr(extras, "CTRLSALDO"));
             
             params.putString("FL_PARCELAMENTO_PROPRIO", BeeUtils.getExtrasStr(extras, "FL_PARCELAMENTO_PROPRIO"));
     
             Intent intent = new Intent();
             intent.putExtras(params);
             // The result is set before navigating with request code 12; what the item screen
             // returns is handled in onActivityResult.
             setResult(Activity.RESULT_OK, intent);

             BeeUtils.navegacao(PedidoItemx.class, params, true, this, 12);    
               
            } catch (Exception ex) {       
                xutil.showmessage(cnt,"Atencao","Erro inesperado, imposs\u00EDvel continuar."); 
            }
        }
    }
    
    /**
     * Highlights the tapped row and resets every other child to alternating colours by its index
     * among all children of the right panel.
     */
    public void mudaCorGrade(View view){ 
        int childcount = pnlContentRight.getChildCount(); 
        
        /* Destaca a linha clicada e alterna as cores das demais linhas.
         */
        for (int i=0; i< childcount; i++){ 
            View v = pnlContentRight.getChildAt(i); 
           
            // Tags are compared by reference; each row's tag is a separate string built for that
            // record, so only the tapped panel matches.
            if (v.getTag()==view.getTag()){
                view.setBackgroundColor(getResources().getColor(R.color.corLinhaListaSelecioada)); 
            } else {
                if (i%2==0) {
                   v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
                } else {
                   v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
                }
            } 
        } 
    }
    
    /**
     * A row made of a new panel and copies of the template labels, so one set of template views
     * can produce any number of rows.
     */
    public class GradeProdutos {
        private TextView lblCodDesc;
        private TextView lblGrade;
        private TextView lblSerial;
        private TextView lblMarca;
        private TextView lblColecao;
        private TextView lblEstoque;
    
        private LinearLayout panelPadrao;
        /**
         * Field initialisers run before the constructor body, so this captures the CODIGO of the
         * record being built; later changes to intIdItem do not affect it.
         */
        private final int incId = intIdItem;  
    
        public GradeProdutos(LinearLayout pnl,
                           TextView lblCod,
                           TextView lblDes,
                           TextView lblCus,
                           TextView lblPro,
                           TextView lblMar,
                           TextView lblCus1){
            clone(pnl,lblCod,lblDes,lblCus,lblPro,lblMar,lblCus1);
            panelPadrao.addView(lblCodDesc);
            panelPadrao.addView(lblGrade);
            panelPadrao.addView(lblSerial);
            panelPadrao.addView(lblMarca);           
            panelPadrao.addView(lblColecao);
            panelPadrao.addView(lblEstoque);
            
            // The tag carries the whole pipe-delimited record that the click handler splits; the
            // id is the product code.
            panelPadrao.setTag(strParams);
            panelPadrao.setId(incId);
            panelPadrao.setLayoutParams(pnl.getLayoutParams());
            
            // The colour depends on how many children the panel had before this row is added. For
            // example, with only the template present the count is 1, so the first row gets the
            // odd colour.
            if ((pnlContentRight.getChildCount()%2)==0) {
                panelPadrao.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
            } else {
                panelPadrao.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
            }

            panelPadrao.setOrientation(pnl.getOrientation());
            panelPadrao.setWeightSum(pnl.getWeightSum());
            panelPadrao.setPadding(pnl.getPaddingLeft(), pnl.getPaddingTop(), pnl.getPaddingRight(), pnl.getPaddingBottom());
            panelPadrao.setVisibility(LinearLayout.VISIBLE);
         
            panelPadrao.setOnClickListener(new View.OnClickListener() {
                    
              @Override
              public void onClick(View v) {
                        
                  mudaCorGrade(v);
                  intIdItem = v.getId();
                  // aryParams and intIdItem are overwritten on every tap, so ShowIncluiItem always
                  // works on the most recently tapped row.
                  aryParams = v.getTag().toString().split( "\\|" );
                  
                  if (BeeUtils.stringToFloat(aryParams[5])<=0){
                      BeeMsg.showToast(cnt, "Produto selecionado sem estoque.");
                  } else {
                      ShowIncluiItem();
                  }
              }
            });
        }

        /**
         * Creates the panel and the label copies that the constructor then adds to it. The panel
         * must exist before the addView calls.
         */
        public void clone(LinearLayout pnl,
                          TextView lblCod,
                          TextView lblDes,
                          TextView lblCus,
                          TextView lblPro,
                          TextView lblMar,
                          TextView lblCus1) {
            
            panelPadrao = new LinearLayout(cnt);
            lblCodDesc = setComp(lblCod);
            lblGrade   = setComp(lblDes);
            lblSerial  = setComp(lblCus);
            lblMarca   = setComp(lblPro);
            lblColecao = setComp(lblMar);
            lblEstoque = setComp(lblCus1);
        }

        private TextView setComp(TextView tv) {
            TextView tv1 = new TextView(cnt);
            // Each copy's id is the template id plus the product code, keeping label ids apart
            // between rows with different codes.
            tv1.setId(tv.getId() + incId);
            // Only text, layout params, gravity, colours and typeface are copied; other template
            // settings, such as text size or padding, are not carried over.
            tv1.setText(tv.getText());
            tv1.setLayoutParams(tv.getLayoutParams());
            tv1.setGravity(tv.getGravity());
            tv1.setTextColor(tv.getTextColors());
            tv1.setTypeface(tv.getTypeface());
            return tv1;
        }
    }
    
}
