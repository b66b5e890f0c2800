/*
 * Lists collection manifests from the local SQLite tables as a column of rows, filtered by tab
 * (all, today's pending, today's collected) and an optional sort clause, and lets the user pick
 * one row to edit, delete or plan a route for. ListaManifesto rebuilds the list whenever a tab, a
 * sort choice or a return from another screen asks for it. It queries MANIFESTOCOLETA, fills the
 * template row's labels with each record, and the Item constructor copies them into a new row
 * added to pnlContent. The selected record id is kept in cCodigo: row clicks set it,
 * ListaManifesto resets it to 0, and the edit, delete and map actions read it. openMapa turns the
 * matching records into "+"-joined address strings and starts MapDirectionActivity, whose return
 * triggers a reload.
 */
package bee.mobile.form.lista;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.form.cadastro.ManifestoColetaCadForm;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeClone;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMaps;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.MenuList;
import bee.mobile.utils.maps.MapDirectionActivity;

import java.util.ArrayList;
import java.util.List;

public class ManifestoColetaListaForm extends BeeFragment {
 /**
  * Counter that onKeyDown and removeSelecionado test. When it is above 0, the back key restores
  * every row's colors and line visibility, and removeSelecionado sets it back to 0.
  */
 private int painelEspecificoAberto = 0;
 /**
  * Configuration read from the fragment arguments under "CONFIG" and passed on to the edit form
  * and to the map activity.
  */
 private xConfig xconfig = null;
 /**
  * Database holding MANCOLETA_MOBILE and MANCOLETAITEM_MOBILE; only removeRegistro uses it.
  */
 private SQLiteDatabase db_r3 = null;
 /**
  * Database that every list, city and route query reads, and from which removeRegistro deletes
  * MANIFESTOCOLETA rows and their items.
  */
 private SQLiteDatabase db_r3Att = null;
 private Button btnColetasTodas = null;
 private Button btnColetasHoje = null;
 private Button btnColetasColetadas = null;
 /**
  * Active tab. It sets the where clause of ListaManifesto, showCidades and openMapa, picks which
  * tab button gets the highlight color and the count, and decides whether the map button is
  * enabled. It starts on HOJE.
  */
 private TIPO_FILTRO tipoFiltro = TIPO_FILTRO.HOJE;
 private Button btnMapa = null;
 private Button btnOrdem = null;
 private Button btnAlterar = null;
 private Button btnExcluir = null;
 private LinearLayout pnlContent = null;
 private LinearLayout pnlItem = null;
 /**
  * ID_MANIFESTO_COLETA of the selected row, or 0 when nothing is selected. ListaManifesto and
  * cancelaSelecionados both reset it to 0.
  */
 private int cCodigo = 0;
 private String cNomeCidadeCliente = "";
 /**
  * Appended verbatim after any where clause, so it must begin with a space; while it is empty,
  * SQLite returns rows in its own order. showOrdem sets it.
  */
 private String strFiltroOrdem = ""; //order by
 /**
  * Column header above the dates; ListaManifesto switches it between forecast date and collection
  * date to match the tab.
  */
 private TextView lblPrevisao;
 /**
  * One Item per row currently shown, in query order; each ListaManifesto call empties it and
  * refills it.
  */
 private List<Item> itens = new ArrayList<Item>();
 
 /**
  * Ids of the route menu entries; opcao and openMapa receive them as iTipo and use them to choose
  * which records the route covers.
  */
 private static final int ITEM_MENU_ROTA_CLIENTE = 1;
 private static final int ITEM_MENU_ROTA_CIDADE = 2;
 private static final int ITEM_MENU_ROTA_COMPLETA = 3;
 
 /**
  * TODAS adds no where clause. HOJE and COLETADAS both keep only rows forecast for today and split
  * them on whether DT_DATA_COLETA_MOBILE is empty.
  */
 private enum TIPO_FILTRO {
  TODAS, HOJE, COLETADAS
 }
 
 /**
  * Clears the selection and repaints every child of pnlContent in alternating colors, with even
  * indexes getting the odd-row color. This is the same parity rule clone applies to new rows, so
  * colors don't shift after a deselect.
  */
 public void cancelaSelecionados() {
  cCodigo = 0;
  for (int i = 0; i < pnlContent.getChildCount(); i++) {
   View pnl = pnlContent.getChildAt(i);
   
   if (pnl != null && pnl instanceof LinearLayout) {
    pnlItem.setLayoutParams(pnlItem.getLayoutParams());
   }
   
   if (i % 2 == 0) {
    pnl.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
   } else {
    pnl.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
   }
  }
 }
 
 /**
  * Rebuilds the whole list from the database for the current tab and sort order. Because it resets
  * cCodigo, the edit and delete buttons stay disabled until a row is clicked again. Any exception,
  * including one from a bad sort clause, ends in an error dialog and leaves in place whatever rows
  * were already added.
  */
 public void ListaManifesto() {
  btnAlterar.setEnabled(false);
  btnExcluir.setEnabled(false);
  // Route maps are offered only on the TODAS and HOJE tabs.
  btnMapa.setEnabled(tipoFiltro.equals(TIPO_FILTRO.TODAS) || tipoFiltro.equals(TIPO_FILTRO.HOJE));
  btnColetasTodas.setTextColor(getResources().getColor(tipoFiltro.equals(TIPO_FILTRO.TODAS) ? R.color.corTextoAbaAtual : R.color.corTextoAba));
  btnColetasHoje.setTextColor(getResources().getColor(tipoFiltro.equals(TIPO_FILTRO.HOJE) ? R.color.corTextoAbaAtual : R.color.corTextoAba));
  btnColetasColetadas.setTextColor(getResources().getColor(tipoFiltro.equals(TIPO_FILTRO.COLETADAS) ? R.color.corTextoAbaAtual : R.color.corTextoAba));
  
  // These locals shadow the pnlItem field; they hold the template views looked up below.
  LinearLayout pnlItem = null;
  LinearLayout pnlItemCodigo = null;
  LinearLayout pnlItemTexto = null;
  LinearLayout pnlItem1 = null;
  LinearLayout pnlItem2 = null;
  LinearLayout pnlItem3 = null;
  LinearLayout pnlItem4 = null;
  TextView lblItemCodigo = null;
  TextView lblItemPrevisao = null;
  TextView lblItemCliente = null;
  TextView lblItemUnidade = null;
  TextView lblItemCidade = null;
  TextView lblItemEndereco = null;
  cCodigo = 0;
  
  try {
   String strSql = "select * from MANIFESTOCOLETA";
   // HOJE means not yet collected on mobile and forecast for today. The forecast date is compared
   // to strftime('%Y%m%d', 'now', 'localtime'), so DT_DATA_PREVISAO must be stored as yyyyMMdd text.
   if (tipoFiltro.equals(TIPO_FILTRO.HOJE)) {
    strSql += " where (dt_data_coleta_mobile is null or dt_data_coleta_mobile = '') and dt_data_previsao = strftime('%Y%m%d', 'now', 'localtime')";
   } else if (tipoFiltro.equals(TIPO_FILTRO.COLETADAS)) {
    // Same day as HOJE, but only rows that already have a mobile collection date.
    strSql += " where not(dt_data_coleta_mobile is null or dt_data_coleta_mobile = '') and dt_data_previsao = strftime('%Y%m%d', 'now', 'localtime')";
   }
   
   // The sort clause goes last, after any where clause, e.g. " where ... = strftime(...) order by
   // NM_CLIENTE".
   strSql += strFiltroOrdem;
   
   // moveToFirst moves the cursor onto the first row, or past the end when the result is empty, in
   // which case the loop below doesn't run at all.
   Cursor sql = db_r3Att.rawQuery(strSql, null);
   sql.moveToFirst();
   
   // These are the template views from the layout. Their text is overwritten for every record, and
   // Item copies their layout settings and current text into new views.
   pnlItem = (LinearLayout) findViewById(R.id.LayoutItem);
   pnlItemCodigo = (LinearLayout) findViewById(R.id.LayoutItemCodigo);
   pnlItemTexto = (LinearLayout) findViewById(R.id.LayoutItemTexto);
   pnlItem1 = (LinearLayout) findViewById(R.id.LayoutItem1);
   pnlItem2 = (LinearLayout) findViewById(R.id.LayoutItem2);
   pnlItem3 = (LinearLayout) findViewById(R.id.LayoutItem3);
   pnlItem4 = (LinearLayout) findViewById(R.id.LayoutItem4);
   lblPrevisao = (TextView) findViewById(R.id.lblPrevisao);
   lblItemCodigo = (TextView) findViewById(R.id.lblItemCodigo);
   lblItemPrevisao = (TextView) findViewById(R.id.lblItemPrevisao);
   lblItemCliente = (TextView) findViewById(R.id.lblItemCliente);
   lblItemUnidade = (TextView) findViewById(R.id.lblItemUnidade);
   lblItemCidade = (TextView) findViewById(R.id.lblItemCidade);
   lblItemEndereco = (TextView) findViewById(R.id.lblItemEndereco);
   
   //remove registros
   List<View> registros = new ArrayList<View>();
   // Rows are collected first and removed afterwards, because removing inside this loop would
   // shift the indexes and skip children. The template row, whose id is LayoutItem, is kept.
   for (int i = 0; i < pnlContent.getChildCount(); i++) {
    View pnl = pnlContent.getChildAt(i);
    if (pnl != null && pnl instanceof LinearLayout && pnl.getId() != R.id.LayoutItem) {
     registros.add(pnl);
    }
   }
   
   for (View pnl : registros) {
    pnlContent.removeView(pnl);
   }
   
   // removeAll called with the list itself empties it.
   itens.removeAll(itens);
   while (!sql.isAfterLast()) {
    // The collected tab shows when the record was collected, with the time: the mobile date, or
    // DT_DATA_COLETA when that is empty. The other tabs show only the forecast date.
    if (tipoFiltro.equals(TIPO_FILTRO.COLETADAS)) {
     String strData = sql.getString(sql.getColumnIndex("DT_DATA_COLETA_MOBILE"));
     if (BeeUtils.verificaVazio(strData)) {
      strData = sql.getString(sql.getColumnIndex("DT_DATA_COLETA"));
     }
     if (BeeUtils.verificaVazio(strData)) {
      lblItemPrevisao.setText("");
     } else {
      lblItemPrevisao.setText(BeeUtils.GetDataHoraFormatada(BeeUtils.StrToDateTimeBR(strData)));
     }
    } else {
     String strData = sql.getString(sql.getColumnIndex("DT_DATA_PREVISAO"));
     if (BeeUtils.verificaVazio(strData)) {
      lblItemPrevisao.setText("");
     } else {
      lblItemPrevisao.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDate(strData)));
     }
    }
    
    // Item parses the code text set here into its id, so it must be a plain integer.
    lblItemCodigo.setText(sql.getString(sql.getColumnIndex("ID_MANIFESTO_COLETA")));
    lblItemCliente.setText("Cli: " + BeeUtils.formataId(sql.getString(sql.getColumnIndex("ID_CLIENTE"))) + " - " + sql.getString(sql.getColumnIndex("NM_CLIENTE")));
    
    // A record with a unit shows the unit's name, city and address. A record without one shows the
    // client's city and address and an empty unit label, which makes Item hide the unit line.
    boolean isUnidade = !BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("ID_UNIDADE")));
    if (isUnidade) {
     lblItemUnidade.setText("Und: " + BeeUtils.formataId(sql.getString(sql.getColumnIndex("ID_UNIDADE"))) + " - " + sql.getString(sql.getColumnIndex("NM_UNIDADE")));
     lblItemCidade.setText(sql.getString(sql.getColumnIndex("NM_CIDADE_UNIDADE")));
     // Each optional part gets a " - " prefix only when present, e.g. street "Rua A", number "10",
     // district "Centro" and complement "Sala 2" give "Rua A - 10 - Centro - Sala 2".
     String strEndereco = sql.getString(sql.getColumnIndex("DS_END_NUMERO_UNIDADE"));
     if (!BeeUtils.verificaVazio(strEndereco)) {
      strEndereco = " - " + strEndereco;
     }
     String strBairro = sql.getString(sql.getColumnIndex("DS_BAIRRO_UNIDADE"));
     if (!BeeUtils.verificaVazio(strBairro)) {
      strBairro = " - " + strBairro;
     }
     String strComplemento = sql.getString(sql.getColumnIndex("DS_COMPLEMENTO_UNIDADE"));
     if (!BeeUtils.verificaVazio(strComplemento)) {
      strComplemento = " - " + strComplemento;
     }
     lblItemEndereco.setText(sql.getString(sql.getColumnIndex("DS_ENDERECO_UNIDADE")) + strEndereco + strBairro + strComplemento);
    } else {
     lblItemUnidade.setText(null);
     lblItemCidade.setText(sql.getString(sql.getColumnIndex("NM_CIDADE_CLIENTE")));
     String strEndereco = sql.getString(sql.getColumnIndex("DS_END_NUMERO_CLIENTE"));
     if (!BeeUtils.verificaVazio(strEndereco)) {
      strEndereco = " - " + strEndereco;
     }
     
     String strBairro = sql.getString(sql.getColumnIndex("DS_BAIRRO_CLIENTE"));
     if (!BeeUtils.verificaVazio(strBairro)) {
      strBairro = " - " + strBairro;
     }
     
     String strComplemento = sql.getString(sql.getColumnIndex("DS_COMPLEMENTO_CLIENTE"));
     if (!BeeUtils.verificaVazio(strComplemento)) {
      strComplemento = " - " + strComplemento;
     }
     lblItemEndereco.setText(sql.getString(sql.getColumnIndex("DS_ENDERECO_CLIENTE")) + strEndereco + strBairro + strComplemento);
    }
    
    // The constructor copies the template labels as filled above, so the filling must happen
    // before this call.
    Item item = new Item(pnlItem, pnlItemCodigo, pnlItemTexto, pnlItem1, pnlItem2, pnlItem3, pnlItem4, lblItemCodigo, lblItemPrevisao, lblItemCliente, lblItemUnidade,
      lblItemCidade, lblItemEndereco, sql.getInt(sql.getColumnIndex("ID_MANIFESTO_COLETA")),
      "S".equals(sql.getString(sql.getColumnIndex("FL_COLETADO"))));
    itens.add(item);
    
    // The child count just before this add decides the row's background inside clone.
    pnlContent.addView(item.pnlItem);
    
    sql.moveToNext();
   }
   //resume list
   int iCount = sql.getCount();
   sql.close();
   
   btnColetasTodas.setText("TODAS");
   btnColetasHoje.setText("HOJE");
   btnColetasColetadas.setText("COLETADAS");
   
   switch (tipoFiltro) {
    case TODAS:
     lblPrevisao.setText("Data previsão");
     btnColetasTodas.setText("TODAS(" + iCount + ")");
     break;
    case HOJE:
     lblPrevisao.setText("Data previsão");
     btnColetasHoje.setText("HOJE(" + iCount + ")");
     break;
    case COLETADAS:
     lblPrevisao.setText("Data coleta");
     btnColetasColetadas.setText("COLETADAS(" + iCount + ")");
     break;
   }
  } catch (Exception e) {
   // The error text is this fixed prefix followed by the exception message.
   String TAG = "*** MENSAGEM DE ERRO *** ";
   StringBuilder mensagem = new StringBuilder();
   mensagem.append(TAG).append(e.getMessage());
   BeeMsg.showMessage(getActivity(), "SQL ERR", mensagem.toString());
  }
 }
 
 /**
  * One list row, built from fresh views that copy the template's layout and current text. It is
  * nested as a code column beside a text column with up to four lines: forecast date and city,
  * client, unit, and address.
  */
 public class Item {
  private LinearLayout pnlItem = null;
  private LinearLayout pnlItemCodigo = null;
  private LinearLayout pnlItemTexto = null;
  private LinearLayout pnlItem1 = null;
  private LinearLayout pnlItem2 = null;
  private LinearLayout pnlItem3 = null;
  private LinearLayout pnlItem4 = null;
  private TextView lblItemCodigo = null;
  private TextView lblItemPrevisao = null;
  private TextView lblItemCliente = null;
  private TextView lblItemUnidade = null;
  private TextView lblItemCidade = null;
  private TextView lblItemEndereco = null;
  /**
   * Record id; it also serves as the row's view id, the click tag and the offset for the copied
   * label ids.
   */
  private final int incId;
  
  public Item(LinearLayout pnlItem, LinearLayout pnlItemCodigo, LinearLayout pnlItemTexto, LinearLayout pnlItem1, LinearLayout pnlItem2, LinearLayout pnlItem3,
    LinearLayout pnlItem4, TextView lblItemCodigo, TextView lblItemPrevisao, TextView lblItemCliente, TextView lblItemUnidade, TextView lblItemCidade,
    TextView lblItemEndereco, Integer incId, boolean blnManifestoColetado) {
   // Parsed from the label text before clone runs, because clone uses it for the new view ids. It
   // equals the incId parameter, which comes from the same column.
   this.incId = Integer.parseInt(lblItemCodigo.getText().toString());
   clone(pnlItem, pnlItemCodigo, pnlItemTexto, pnlItem1, pnlItem2, pnlItem3
     , pnlItem4, lblItemCodigo, lblItemPrevisao, lblItemCliente, lblItemUnidade
     , lblItemCidade, lblItemEndereco, blnManifestoColetado);
   
   this.pnlItemCodigo.addView(this.lblItemCodigo);
   
   this.pnlItem1.addView(this.lblItemPrevisao);
   this.pnlItem1.addView(this.lblItemCidade);
   
   this.pnlItem2.addView(this.lblItemCliente);
   // clone hides the unit label when its text is empty, and in that case the unit line isn't
   // attached to the row at all.
   boolean blnUnidade = (this.lblItemUnidade.getVisibility() == View.VISIBLE);
   if (blnUnidade) {
    this.pnlItem3.addView(this.lblItemUnidade);
   }
   this.pnlItem4.addView(this.lblItemEndereco);
   
   this.pnlItemTexto.addView(this.pnlItem1);
   this.pnlItemTexto.addView(this.pnlItem2);
   if (blnUnidade) {
    this.pnlItemTexto.addView(this.pnlItem3);
   }
   this.pnlItemTexto.addView(this.pnlItem4);
   
   this.pnlItem.addView(this.pnlItemCodigo);
   this.pnlItem.addView(this.pnlItemTexto);
   
   // The tag carries the record id, so the shared click logic can read it back from the clicked
   // view.
   this.pnlItem.setTag(incId);
   this.pnlItem.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     // Clicking the selected row again clears the selection. Clicking another row clears all
     // highlights, then selects and highlights that row and enables edit and delete.
     int pos = Integer.parseInt(v.getTag().toString());
     
     if (cCodigo == pos) {
      cancelaSelecionados();
      btnAlterar.setEnabled(false);
      btnExcluir.setEnabled(false);
     } else {
      cancelaSelecionados();
      cCodigo = pos;
      
      v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaSelecioada));
      btnAlterar.setEnabled(true);
      btnExcluir.setEnabled(true);
     }
    }
   });
  }
  
  /**
   * Builds this row's views from the template's. Each panel is a new LinearLayout with the
   * template's layout params, orientation, weight sum and padding. Each label goes through
   * BeeClone.cloneTextView with the template id plus the record id, e.g. template 100 and record
   * 42 give 142.
   */
  public void clone(LinearLayout pnlItem, LinearLayout pnlItemCodigo, LinearLayout pnlItemTexto, LinearLayout pnlItem1, LinearLayout pnlItem2, LinearLayout pnlItem3,
    LinearLayout pnlItem4, TextView lblItemCodigo, TextView lblItemPrevisao, TextView lblItemCliente, TextView lblItemUnidade, TextView lblItemCidade,
    TextView lblItemEndereco, boolean blnManifestoColetado) {
   this.pnlItem = new LinearLayout(getActivity());
   this.pnlItem.setId(this.incId);
   this.pnlItem.setLayoutParams(pnlItem.getLayoutParams());
   // Uses the child count before the row is added, which equals the index the row will get. This
   // agrees with cancelaSelecionados: index 0 gets the odd-row color, index 1 the even-row color.
   if (pnlContent.getChildCount() % 2 == 0) {
    this.pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
   } else {
    this.pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
   }
   this.pnlItem.setOrientation(pnlItem.getOrientation());
   this.pnlItem.setWeightSum(pnlItem.getWeightSum());
   this.pnlItem.setPadding(pnlItem.getPaddingLeft(), pnlItem.getPaddingTop(), pnlItem.getPaddingRight(), pnlItem.getPaddingBottom());
   this.pnlItem.setVisibility(View.VISIBLE);
   
   this.pnlItemCodigo = new LinearLayout(getActivity());
   this.pnlItemCodigo.setLayoutParams(pnlItemCodigo.getLayoutParams());
   this.pnlItemCodigo.setOrientation(pnlItemCodigo.getOrientation());
   this.pnlItemCodigo.setWeightSum(pnlItemCodigo.getWeightSum());
   this.pnlItemCodigo.setPadding(pnlItemCodigo.getPaddingLeft(), pnlItemCodigo.getPaddingTop(), pnlItemCodigo.getPaddingRight(), pnlItemCodigo.getPaddingBottom());
   this.pnlItemCodigo.setVisibility(View.VISIBLE);
   
   this.pnlItemTexto = new LinearLayout(getActivity());
   this.pnlItemTexto.setLayoutParams(pnlItemTexto.getLayoutParams());
   this.pnlItemTexto.setOrientation(pnlItemTexto.getOrientation());
   this.pnlItemTexto.setWeightSum(pnlItemTexto.getWeightSum());
   this.pnlItemTexto.setPadding(pnlItemTexto.getPaddingLeft(), pnlItemTexto.getPaddingTop(), pnlItemTexto.getPaddingRight(), pnlItemTexto.getPaddingBottom());
   this.pnlItemTexto.setVisibility(View.VISIBLE);
   
   this.pnlItem1 = new LinearLayout(getActivity());
   this.pnlItem1.setLayoutParams(pnlItem1.getLayoutParams());
   this.pnlItem1.setOrientation(pnlItem1.getOrientation());
   this.pnlItem1.setWeightSum(pnlItem1.getWeightSum());
   this.pnlItem1.setPadding(pnlItem1.getPaddingLeft(), pnlItem1.getPaddingTop(), pnlItem1.getPaddingRight(), pnlItem1.getPaddingBottom());
   this.pnlItem1.setVisibility(View.VISIBLE);
   
   this.pnlItem2 = new LinearLayout(getActivity());
   this.pnlItem2.setLayoutParams(pnlItem2.getLayoutParams());
   this.pnlItem2.setOrientation(pnlItem2.getOrientation());
   this.pnlItem2.setWeightSum(pnlItem2.getWeightSum());
   this.pnlItem2.setPadding(pnlItem2.getPaddingLeft(), pnlItem2.getPaddingTop(), pnlItem2.getPaddingRight(), pnlItem2.getPaddingBottom());
   this.pnlItem2.setVisibility(View.VISIBLE);
   
   this.pnlItem3 = new LinearLayout(getActivity());
   this.pnlItem3.setLayoutParams(pnlItem3.getLayoutParams());
   this.pnlItem3.setOrientation(pnlItem3.getOrientation());
   this.pnlItem3.setWeightSum(pnlItem3.getWeightSum());
   this.pnlItem3.setPadding(pnlItem3.getPaddingLeft(), pnlItem3.getPaddingTop(), pnlItem3.getPaddingRight(), pnlItem3.getPaddingBottom());
   // The unit line collapses when the template unit label is null or empty, which is the case
   // ListaManifesto sets for records without a unit.
   if (lblItemUnidade.getText() == null || BeeUtils.verificaVazio(lblItemUnidade.getText().toString())) {
    this.pnlItem3.setVisibility(View.GONE);
   } else {
    this.pnlItem3.setVisibility(View.VISIBLE);
   }
   
   this.pnlItem4 = new LinearLayout(getActivity());
   this.pnlItem4.setLayoutParams(pnlItem4.getLayoutParams());
   this.pnlItem4.setOrientation(pnlItem4.getOrientation());
   this.pnlItem4.setWeightSum(pnlItem4.getWeightSum());
   this.pnlItem4.setPadding(pnlItem4.getPaddingLeft(), pnlItem4.getPaddingTop(), pnlItem4.getPaddingRight(), pnlItem4.getPaddingBottom());
   this.pnlItem4.setVisibility(View.VISIBLE);
   
   this.lblItemCodigo = BeeClone.cloneTextView(getActivity(), lblItemCodigo, (lblItemCodigo.getId() + incId));
   this.lblItemPrevisao = BeeClone.cloneTextView(getActivity(), lblItemPrevisao, (lblItemPrevisao.getId() + incId));
   this.lblItemCliente = BeeClone.cloneTextView(getActivity(), lblItemCliente, (lblItemCliente.getId() + incId));
   this.lblItemUnidade = BeeClone.cloneTextView(getActivity(), lblItemUnidade, (lblItemUnidade.getId() + incId));
   this.lblItemCidade = BeeClone.cloneTextView(getActivity(), lblItemCidade, (lblItemCidade.getId() + incId));
   this.lblItemEndereco = BeeClone.cloneTextView(getActivity(), lblItemEndereco, (lblItemEndereco.getId() + incId));
   // On the collected tab, a row whose FL_COLETADO isn't "S" shows its date in the not-collected
   // color.
   if (TIPO_FILTRO.COLETADAS.equals(tipoFiltro) && !blnManifestoColetado) {
    this.lblItemPrevisao.setTextColor(getResources().getColor(R.color.corTextoManifestoNaoColetado));
   }
   
   if (this.lblItemCliente.getText() == null) {
    this.lblItemCliente.setVisibility(View.GONE);
   }
   
   if (this.lblItemUnidade.getText() == null || BeeUtils.verificaVazio(this.lblItemUnidade.getText().toString())) {
    this.lblItemUnidade.setVisibility(View.GONE);
   }
  }
 }
 
 /**
  * Reloads the list every time the fragment starts, after passing the activity to
  * BeeUtils.getObj().setCnt.
  */
 @Override
 public void onStart() {
  super.onStart();
  BeeUtils.getObj().setCnt(getActivity());
  ListaManifesto();
 }

 /**
  * Offers the distinct cities of the current tab's records, using the unit city when present and
  * the client city otherwise, and opens a city route for the one picked. If the query fails, it
  * prints the stack trace and shows no menu.
  */
 private void showCidades() {
  final List<MenuList> objMenu = new ArrayList<MenuList>();
  objMenu.clear();
  try {
   String strSql = "";
   if (tipoFiltro.equals(TIPO_FILTRO.HOJE)) {
    strSql = "where (dt_data_coleta_mobile is null or dt_data_coleta_mobile = '') and dt_data_previsao = strftime('%Y%m%d', 'now', 'localtime')";
   } else if (tipoFiltro.equals(TIPO_FILTRO.COLETADAS)) {
    strSql = "where not(dt_data_coleta_mobile is null or dt_data_coleta_mobile = '') and dt_data_previsao = strftime('%Y%m%d', 'now', 'localtime')";
   }
   
   // The where text has no leading space; the trailing space after the table name supplies it.
   // Menu positions follow this cursor order, so which indexes objMenu in the same order.
   strSql = "select distinct(COALESCE(NM_CIDADE_UNIDADE, NM_CIDADE_CLIENTE)) as NM_CIDADE from MANIFESTOCOLETA " + strSql + " order by NM_CIDADE_UNIDADE, NM_CIDADE_CLIENTE";
   Cursor sql = db_r3Att.rawQuery(strSql, null);
   sql.moveToFirst();
   
   while (!sql.isAfterLast()) {
    objMenu.add(new MenuList(0, sql.getString(sql.getColumnIndex("NM_CIDADE")), 0));
    sql.moveToNext();
   }
   
   sql.close();
  } catch (Exception e) {
   e.printStackTrace();
   return;
  }
  
  final DialogInterface.OnClickListener objDial = new DialogInterface.OnClickListener() {
   @Override
   public void onClick(DialogInterface dialog, int which) {
    // The chosen city is kept in a field; it is used only while no record is selected.
    cNomeCidadeCliente = objMenu.get(which).getDescricao();
    openMapa(BeeMaps.TIPO_MAPA.ROTA, ITEM_MENU_ROTA_CIDADE);
   }
  };
  
  MenuList objMenuAdapter = new MenuList(objMenu);
  BeeUtils.showMenuList(getActivity(), "Cidades", objMenuAdapter.opcoes, objDial, null);
 }
 
 /**
  * Entry point for the route menu. A city route with nothing selected first asks the user for a
  * city; every other choice goes straight to openMapa.
  */
 public void opcao(int id) {
  if (cCodigo == 0 && id == ITEM_MENU_ROTA_CIDADE) {
   showCidades();
  } else {
   openMapa(BeeMaps.TIPO_MAPA.ROTA, id);
  }
 }
 
 /**
  * Builds one address string per matching record, plus the destinations for a full route, and
  * opens MapDirectionActivity with them. Address parts are joined with "+", e.g. "Rua
  * A+10+Centro+Campinas+SP", and a number that verificaSeInteiro rejects is left out. UrlDados and
  * UrlInfos grow together, so each address keeps its name at the same index.
  */
 private void openMapa(BeeMaps.TIPO_MAPA tipoMapa, int iTipo) {
  String strSql = "";
  String strCamposEndereco = "", strCamposEnderecoAdd = "";
  Cursor sql = null;
  
  try {
   String strWhere = "";
   if (tipoFiltro.equals(TIPO_FILTRO.HOJE)) {
    strWhere = " where (dt_data_coleta_mobile is null or dt_data_coleta_mobile = '') and dt_data_previsao = strftime('%Y%m%d', 'now', 'localtime')";
   } else if (tipoFiltro.equals(TIPO_FILTRO.COLETADAS)) {
    strWhere = " where not(dt_data_coleta_mobile is null or dt_data_coleta_mobile = '') and dt_data_previsao = strftime('%Y%m%d', 'now', 'localtime')";
   }
   
   // A city route extends the tab filter, so " where " is needed only on TODAS, whose filter is
   // empty.
   if (iTipo == ITEM_MENU_ROTA_CIDADE) {
    if (cCodigo == 0 && BeeUtils.verificaVazio(cNomeCidadeCliente)) {
     BeeMsg.showToast(getActivity(), "Selecione um registro ou uma cidade para visualizar rota por cidade!");
     return;
    }
    strWhere += tipoFiltro.equals(TIPO_FILTRO.TODAS) ? " where " : " and ";
    // With a selected record the filter compares nm_cidade_cliente; a city picked from the menu is
    // compared the same way the menu builds it.
    if (cCodigo != 0) {
     strWhere += "nm_cidade_cliente = (select nm_cidade_cliente from MANIFESTOCOLETA where id_manifesto_coleta = " + cCodigo + ")";
    } else {
     strWhere += "COALESCE(nm_cidade_unidade, nm_cidade_cliente) = " + DatabaseUtils.sqlEscapeString(cNomeCidadeCliente);
    }
   } else if (iTipo == ITEM_MENU_ROTA_CLIENTE) {
    if (cCodigo == 0) {
     BeeMsg.showToast(getActivity(), "Selecione um registro para visualizar rota por cliente!");
     return;
    }
    strWhere = " where id_manifesto_coleta = " + cCodigo;
   }

   // A full route keeps only the tab filter, so on TODAS it covers every record.
   strSql = "select * from MANIFESTOCOLETA" + strWhere;
   
   strCamposEndereco = "";
   // Separator placed between address parts.
   strCamposEnderecoAdd = "+";
   
   sql = db_r3Att.rawQuery(strSql, null);
   sql.moveToFirst();
   List<String> UrlDados = new ArrayList<String>();
   List<String> UrlInfos = new ArrayList<String>();
   
   while (!sql.isAfterLast()) {
    
    // Uses the unit address when the record has a unit and the client address otherwise. A record
    // whose address parts are all empty adds nothing to either list.
    boolean isUnidade = !BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("ID_UNIDADE")));
    strCamposEndereco = "";
    if (isUnidade) {
     if (!BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("DS_ENDERECO_UNIDADE")))) {
      strCamposEndereco += sql.getString(sql.getColumnIndex("DS_ENDERECO_UNIDADE"));
     }
     
     if (!BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("DS_END_NUMERO_UNIDADE")))) {
      if (BeeUtils.verificaSeInteiro(sql.getString(sql.getColumnIndex("DS_END_NUMERO_UNIDADE")))) {
       strCamposEndereco += strCamposEnderecoAdd
         + sql.getString(sql.getColumnIndex("DS_END_NUMERO_UNIDADE"));
      }
     }
     
     if (!BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("DS_BAIRRO_UNIDADE")))) {
      strCamposEndereco += strCamposEnderecoAdd
        + sql.getString(sql.getColumnIndex("DS_BAIRRO_UNIDADE"));
     }
     
     if (!BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("NM_CIDADE_UNIDADE")))) {
      strCamposEndereco += strCamposEnderecoAdd
        + sql.getString(sql.getColumnIndex("NM_CIDADE_UNIDADE"));
     }
     
     if (!BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("UF_ESTADO_UNIDADE")))) {
      strCamposEndereco += strCamposEnderecoAdd
        + sql.getString(sql.getColumnIndex("UF_ESTADO_UNIDADE"));
     }
     
     if (!BeeUtils.verificaVazio(strCamposEndereco)) {
      UrlDados.add(strCamposEndereco);
      UrlInfos.add(sql.getString(sql.getColumnIndex("NM_UNIDADE")));
     }
    } else {
     if (!BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("DS_ENDERECO_CLIENTE")))) {
      strCamposEndereco += sql.getString(sql.getColumnIndex("DS_ENDERECO_CLIENTE"));
     }
     
     if (!BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("DS_END_NUMERO_CLIENTE")))) {
      if (BeeUtils.verificaSeInteiro(sql.getString(sql.getColumnIndex("DS_END_NUMERO_CLIENTE")))) {
       strCamposEndereco += strCamposEnderecoAdd
         + sql.getString(sql.getColumnIndex("DS_END_NUMERO_CLIENTE"));
      }
     }
     
     if (!BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("DS_BAIRRO_CLIENTE")))) {
      strCamposEndereco += strCamposEnderecoAdd
        + sql.getString(sql.getColumnIndex("DS_BAIRRO_CLIENTE"));
     }
     
     if (!BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("NM_CIDADE_CLIENTE")))) {
      strCamposEndereco += strCamposEnderecoAdd
        + sql.getString(sql.getColumnIndex("NM_CIDADE_CLIENTE"));
     }
     
     if (!BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("UF_ESTADO_CLIENTE")))) {
      strCamposEndereco += strCamposEnderecoAdd
        + sql.getString(sql.getColumnIndex("UF_ESTADO_CLIENTE"));
     }
     
     if (!BeeUtils.verificaVazio(strCamposEndereco)) {
      UrlDados.add(strCamposEndereco);
      UrlInfos.add(sql.getString(sql.getColumnIndex("NM_CLIENTE")));
     }
    }
    
    sql.moveToNext();
   }
   
   // A full route then appends each distinct collection destination of the same records, after the
   // pickup addresses.
   if (iTipo == ITEM_MENU_ROTA_COMPLETA) {
    strCamposEnderecoAdd = "+";
    sql = db_r3Att
      .rawQuery(
        "select distinct NM_DESTINOCOLETA, DS_ENDERECO_DESTINOCOLETA, DS_END_NUMERO_DESTINOCOLETA, DS_BAIRRO_DESTINOCOLETA, NM_CIDADE_DESTINOCOLETA, UF_ESTADO_DESTINOCOLETA from MANIFESTOCOLETA"
          + strWhere, null);
    sql.moveToFirst();
    while (!sql.isAfterLast()) {
     strCamposEndereco = "";
     if (!BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("DS_ENDERECO_DESTINOCOLETA")))) {
      strCamposEndereco += sql.getString(sql.getColumnIndex("DS_ENDERECO_DESTINOCOLETA"));
     }
     
     if (!BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("DS_END_NUMERO_DESTINOCOLETA")))) {
      if (BeeUtils.verificaSeInteiro(sql.getString(sql.getColumnIndex("DS_END_NUMERO_DESTINOCOLETA")))) {
       strCamposEndereco += strCamposEnderecoAdd
         + sql.getString(sql.getColumnIndex("DS_END_NUMERO_DESTINOCOLETA"));
      }
     }
     
     if (!BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("DS_BAIRRO_DESTINOCOLETA")))) {
      strCamposEndereco += strCamposEnderecoAdd
        + sql.getString(sql.getColumnIndex("DS_BAIRRO_DESTINOCOLETA"));
     }
     
     if (!BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("NM_CIDADE_DESTINOCOLETA")))) {
      strCamposEndereco += strCamposEnderecoAdd
        + sql.getString(sql.getColumnIndex("NM_CIDADE_DESTINOCOLETA"));
     }
     
     if (!BeeUtils.verificaVazio(sql.getString(sql.getColumnIndex("UF_ESTADO_DESTINOCOLETA")))) {
      strCamposEndereco += strCamposEnderecoAdd
        + sql.getString(sql.getColumnIndex("UF_ESTADO_DESTINOCOLETA"));
     }
     
     if (!BeeUtils.verificaVazio(strCamposEndereco)) {
      UrlDados.add(strCamposEndereco);
      UrlInfos.add(sql.getString(sql.getColumnIndex("NM_DESTINOCOLETA")));
     }
     sql.moveToNext();
    }
   }
   
   // Request code 1 makes onActivityResult reload the list on return, and DIRECTION_ADD is true
   // only for city routes. The casts hold because both lists were created as ArrayList.
   if (UrlDados.size() > 0) {
    Intent it = new Intent(getActivity(), MapDirectionActivity.class);
    it.putExtra("CONFIG", xconfig);
    it.putExtra("DIRECTION_POSICAOATUAL", true);
    it.putExtra("DIRECTION_ADD", iTipo == ITEM_MENU_ROTA_CIDADE);
    it.putStringArrayListExtra("DIRECTION_ROTAS", (ArrayList<String>) UrlDados);
    it.putStringArrayListExtra("DIRECTION_INFOS", (ArrayList<String>) UrlInfos);
    startActivityForResult(it, 1);
   } else {
    // If no record yielded an address, a warning is shown instead of opening the map.
    BeeMsg.showMessage(getActivity(), "Atenção", "Dados do endereço inválido!");
   }
  } finally {
   // Closes the last cursor assigned, whether the method returned early, threw or finished
   // normally.
   if (sql != null) {
    sql.close();
   }
  }
 }
 
 /**
  * Inflates the list layout; its views are looked up later in onActivityCreated.
  */
 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  return inflater.inflate(R.layout.manifestocoletalistaform, container, false);
 }
 
 /**
  * Wires the tab, map, sort, edit and delete buttons and loads the config and database handles.
  * These fields must be set before onStart calls ListaManifesto.
  */
 @Override
 public void onActivityCreated(Bundle savedInstanceState) {
  super.onActivityCreated(savedInstanceState, "Manifesto de coleta", "Listagem");
  BeeUtils.getObj().setCnt(getActivity());
  
  btnColetasTodas = (Button) findViewById(R.id.btnColetasTodas);
  btnColetasTodas.setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    // Each tab only sets the filter and rebuilds the list, which also clears the selection.
    tipoFiltro = TIPO_FILTRO.TODAS;
    ListaManifesto();
   }
  });
  
  btnColetasHoje = (Button) findViewById(R.id.btnColetasHoje);
  btnColetasHoje.setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    tipoFiltro = TIPO_FILTRO.HOJE;
    ListaManifesto();
   }
  });
  
  btnColetasColetadas = (Button) findViewById(R.id.btnColetasColetadas);
  btnColetasColetadas.setOnClickListener(new View.OnClickListener() {
   
   @Override
   public void onClick(View v) {
    tipoFiltro = TIPO_FILTRO.COLETADAS;
    ListaManifesto();
   }
  });
  
  btnMapa = (Button) findViewById(R.id.btnMapa);
  btnMapa.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View arg0) {
    // The menu ids are the ITEM_MENU_ROTA constants, handed to opcao according to the position
    // picked.
    final List<MenuList> objMenu = new ArrayList<MenuList>();
    
    objMenu.add(new MenuList(0, "Rota cliente", ITEM_MENU_ROTA_CLIENTE));
    objMenu.add(new MenuList(0, "Rota cidade", ITEM_MENU_ROTA_CIDADE));
    objMenu.add(new MenuList(0, "Rota completa", ITEM_MENU_ROTA_COMPLETA));
    
    final DialogInterface.OnClickListener objDial = new DialogInterface.OnClickListener() {
     @Override
     public void onClick(DialogInterface dialog, int which) {
      opcao(objMenu.get(which).getId());
     }
    };
    
    MenuList objMenuAdapter = new MenuList(objMenu);
    BeeUtils.showMenuList(getActivity(), "Opções...", objMenuAdapter.opcoes, objDial, null);
   }
  });
  
  btnOrdem = (Button) findViewById(R.id.btnOrdem);
  btnOrdem.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    showOrdem();
   }
  });
  
  btnAlterar = (Button) findViewById(R.id.btnAlterar);
  btnAlterar.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // Edit opens the registration form for the selected id with request code 1, so
    // onActivityResult refreshes the list afterwards.
    if (cCodigo == 0) {
     BeeMsg.showMessage(getActivity(), "Atenção", "Selecione um manifesto de coleta!");
     return;
    } else {
     Bundle b = new Bundle();
     b.putSerializable("CONFIG", xconfig);
     b.putInt("CODIGO", cCodigo);
     BeeUtils.navegacao(ManifestoColetaCadForm.class, b, true, ManifestoColetaListaForm.this, 1);
    }
   }
  });
  
  btnExcluir = (Button) findViewById(R.id.btnExcluir);
  btnExcluir.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    if (cCodigo == 0) {
     BeeMsg.showMessage(getActivity(), "Atenção", "Selecione um manifesto de coleta!");
     return;
    } else {
     // The first listener does nothing; the second deletes the record through removeRegistro.
     BeeMsg.showAlertYesNo(getActivity(), "Remover registro?\nEsse registro será removido apenas do mobile!", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
     }, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
       removeRegistro();
      }
     });
    }
   }
  });
  
  pnlContent = (LinearLayout) findViewById(R.id.LayoutContent);
  pnlItem = (LinearLayout) findViewById(R.id.LayoutItem);
  
  // The caller must pass a serialized xConfig under "CONFIG" in the fragment arguments.
  xconfig = (xConfig) getArguments().getSerializable("CONFIG");
  db_r3 = BeeDB.getDB3();
  db_r3Att = BeeDB.getDB3_user();
 }
 
 /**
  * Any return, from the map or from the edit form and whatever the result code, reloads the list.
  */
 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
  ListaManifesto();
 }
 
 /**
  * Returns true for every key. The back key also restores the rows when painelEspecificoAberto is
  * above 0.
  */
 public boolean onKeyDown(int keyCode, KeyEvent event) {
  if (keyCode == KeyEvent.KEYCODE_BACK && painelEspecificoAberto > 0) {
   removeSelecionado();
  }
  return (true);
 }
 
 /**
  * The menu position maps to an order by clause. The choice stays in strFiltroOrdem for later
  * reloads and tab switches. "Cidade" sorts by client city only, even for rows that show a unit
  * city.
  */
 public void showOrdem() {
  final List<MenuList> objMenu = new ArrayList<MenuList>();
  
  objMenu.clear();
  objMenu.add(new MenuList(0, "Fantasia cliente", 0));
  objMenu.add(new MenuList(0, "Fantasia unidade", 0));
  objMenu.add(new MenuList(0, "Código manifesto", 0));
  objMenu.add(new MenuList(0, "Cidade", 0));
  objMenu.add(new MenuList(0, "Data previsão", 0));

  DialogInterface.OnClickListener objDial = new DialogInterface.OnClickListener() {
   @Override
   public void onClick(DialogInterface dialog, int which) {
    switch (which) {
     case 0:
      strFiltroOrdem = " order by NM_CLIENTE";
      break;
     case 1:
      strFiltroOrdem = " order by NM_UNIDADE";
      break;
     case 2:
      strFiltroOrdem = " order by ID_MANIFESTO_COLETA";
      break;
     case 3:
      strFiltroOrdem = " order by NM_CIDADE_CLIENTE";
      break;
     case 4:
      strFiltroOrdem = " order by DT_DATA_PREVISAO";
      break;
    }
    
    ListaManifesto();
   }
  };
  
  MenuList objMenuAdapter = new MenuList(objMenu);
  BeeUtils.showMenuList(getActivity(), "Ordenação da lista", objMenuAdapter.opcoes, objDial, null);
 }
 
 /**
  * Deletes the selected record's items before the record itself in the user database, then the
  * matching mobile rows, then reloads the list, which clears cCodigo. The delete button checks
  * that cCodigo isn't 0 before asking for confirmation.
  */
 private void removeRegistro() {
  String strWhere = "id_manifesto_coleta=" + cCodigo;
  
  db_r3Att.delete("MANIFESTOCOLETAITEM", strWhere, null);
  db_r3Att.delete("MANIFESTOCOLETA", strWhere, null);
  
  db_r3.delete("MANCOLETAITEM_MOBILE", strWhere, null);
  db_r3.delete("MANCOLETA_MOBILE", strWhere, null);
  
  ListaManifesto();
 }
 
 /**
  * Does nothing unless painelEspecificoAberto is above 0. Otherwise it repaints the rows in
  * alternating colors, shows each row's direct TextView children, hides its direct LinearLayout
  * children and resets the counter to 0.
  */
 public void removeSelecionado() {
  if (painelEspecificoAberto <= 0) {
   return;
  }
  for (int i = 0; i < pnlContent.getChildCount(); i++) {
   View pnl = pnlContent.getChildAt(i);
   
   if (pnl == null || !(pnl instanceof LinearLayout)) {
    continue;
   }
   
   if (i % 2 == 0) {
    pnl.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
   } else {
    pnl.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
   }
   
   for (int j = 0; j < ((LinearLayout) pnl).getChildCount(); j++) {
    if (((LinearLayout) pnl).getChildAt(j) == null) {
     continue;
    }
    
    View linha = ((LinearLayout) pnl).getChildAt(j);
    if (linha instanceof TextView) {
     linha.setVisibility(View.VISIBLE);
    } else if (linha instanceof LinearLayout) {
     linha.setVisibility(View.GONE);
    }
   }
  }
  painelEspecificoAberto = 0;
 }
 
}
