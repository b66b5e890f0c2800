/*
 * Shows the items of one load order (cCodigo) from ORDEMCARGAITEM and records how many units of
 * each were counted, either by tapping a row or by scanning a barcode. ListaOrdensItens rebuilds
 * every row from the database, and each row or scan hands a "|#|"-separated tag string to
 * ShowTecNum. ShowTecNum either saves a quantity at once or opens a numeric keypad dialog whose OK
 * goes through tecladoOK to salvaRegistro. salvaRegistro writes ORDEMCARGA_MOBILE in db_r3 and the
 * item flags in db_r3Att, and the list is rebuilt after each change. cTagInfo holds the split tag
 * of the item last handled, and the keypad handlers and row highlighting read it.
 */
package bee.mobile.form.cadastro;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeClone;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

public class OrdemCargaCadForm extends BeeFragment {

  private xConfig xconfig = null;

  /**
   * Keypad dialog last built by ShowTecNum; a new one is built only when this is null or no longer
   * showing.
   */
  private Dialog dialogTecNum;

  /**
   * db_r3 holds ORDEMCARGA_MOBILE and configlocal, while db_r3Att holds ORDEMCARGAITEM; the two
   * handles are kept apart because the tables live in different databases.
   */
  private SQLiteDatabase db_r3 = null;
  private SQLiteDatabase db_r3Att = null;

  /**
   * Split tag of the current item: [0] order id, [1] item id, [2] unit id, [3] sold quantity, [4]
   * counted units, [5] altered flag "S"/"N", [6] description.
   */
  private String[] cTagInfo;

  private LinearLayout pnlContent = null;

  private TextView lblTotalQtde = null;
  private EditText txtCodigoBarras = null;
  private Button btnLimpar = null;
  private Button btnResetar = null;
  private Button btnVoltar = null;
  private Button btnModoQuantidade = null;

  private LinearLayout lblDialogDescricaoItem = null;
  private TextView lblDialogItem = null;
  private TextView lblDialogNumero = null;
  private EditText txtDialogNumero = null;

  /**
   * Load order id read from the "CODIGO" argument; every query and update in this fragment is
   * filtered by it.
   */
  private int cCodigo = 0;

  /**
   * Read from configlocal at start; when false, a tap or scan saves directly without opening the
   * keypad.
   */
  private boolean cHabilitaModoQuantidade = false;
  /**
   * When true, the keypad value is added to the already counted units instead of replacing them.
   */
  private boolean cModoQuantidadeSoma = false;
  /**
   * When true, each scan in direct mode adds one unit to the counted quantity.
   */
  private boolean cModoLeitorIncrementa = false;
  /**
   * Reentry guard for ShowTecNum, so a second tap or scan arriving while one is being handled is
   * ignored.
   */
  private boolean cEmExecucao = false;

  /**
   * One list row for an ORDEMCARGAITEM record, built from copies of the template views in the
   * layout and added to pnlContent by ListaOrdensItens.
   */
  public class Item {

    private final int incId;

    private LinearLayout pnlItem;
    private LinearLayout pnlItemCodigo;
    private LinearLayout pnlItemTexto;
    private LinearLayout pnlItem1;
    private LinearLayout pnlItem2;

    private TextView lblItemCodigo;
    private TextView lblItemDescricao;
    private TextView lblItemQtdeVendida;
    private TextView lblItemQtde;
    private TextView lblItemQtdeSaldo;
    private TextView lblItemUN;

    public Item(LinearLayout layoutItem, LinearLayout layoutItemCodigo, LinearLayout layoutItemTexto, LinearLayout layoutItemDescricao,
            LinearLayout layoutItemQtde, TextView lblItemCodigo, TextView lblItemDescricao, TextView lblItemQtdeVendida, TextView lblItemQtde,
            TextView lblItemQtdeSaldo, TextView lblItemUN, Integer idOrdemCarga, Integer idItem, String dsItem, Integer idUnidadeMedida,
            double qtdeVendida, double qtdeUnidades, boolean alterado, boolean conferido) {

      // Used as the row id and as the offset added to the cloned label ids, so all rows of one
      // order share the same panel id.
      incId = idOrdemCarga;

      clone(layoutItem, layoutItemCodigo, layoutItemTexto, layoutItemDescricao, layoutItemQtde, lblItemCodigo, lblItemDescricao,
              lblItemQtdeVendida, lblItemQtde, lblItemQtdeSaldo, lblItemUN);

      // Background order matters: the conferred color is set first, and the selected color below
      // overrides it on pnlItem, while the altered colors apply only to the code panel.
      if (conferido) {
        pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroOCConferido));
      }

      if (alterado) {
        // For example, 5 counted of 5 sold, or 6 of 5, gives the "Mais" color, and 3 of 5 gives
        // "Menos"; unaltered items keep the code panel's default.
        if (qtdeUnidades >= qtdeVendida) {
          pnlItemCodigo.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroOCMais));
        } else if (qtdeUnidades < qtdeVendida) {
          pnlItemCodigo.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroOCMenos));
        }
      }

      // cTagInfo is left over from the last tapped or scanned item, so after the rebuild that
      // follows a save the same item stays highlighted.
      if ((cTagInfo != null) && (idItem.equals(Integer.valueOf(cTagInfo[1])))) {
        pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroOCSelecionado));
      }

      pnlItemCodigo.addView(this.lblItemCodigo);
      pnlItem1.addView(this.lblItemDescricao);
      pnlItem2.addView(this.lblItemQtdeVendida);
      pnlItem2.addView(this.lblItemQtde);
      pnlItem2.addView(this.lblItemQtdeSaldo);
      pnlItem2.addView(this.lblItemUN);

      pnlItemTexto.addView(pnlItem1);
      pnlItemTexto.addView(pnlItem2);

      pnlItem.addView(pnlItemCodigo);
      pnlItem.addView(pnlItemTexto);

      // Same tag layout that the barcode lookup builds and ShowTecNum splits; doubles are
      // concatenated with Java's default formatting, so the decimal separator is always a dot.
      pnlItem.setTag(idOrdemCarga + "|#|" + idItem + "|#|" + idUnidadeMedida + "|#|" + qtdeVendida + "|#|" + qtdeUnidades + "|#|" + (alterado ? "S" : "N") + "|#|" + dsItem + "|#|");
      pnlItem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The tag is read back from the clicked view, so each row passes its own data even
          // though the listener code is shared.
          ShowTecNum("Digite a quantidade.", v.getTag().toString(), false);
        }
      });
    }

    /**
     * Creates new layouts that copy layout params, orientation, weight sum and padding from the
     * template views, so the templates themselves are never attached to a row and can be reused
     * for every record.
     */
    public void clone(LinearLayout layoutItem, LinearLayout layoutItemCodigo, LinearLayout layoutItemTexto, LinearLayout layoutItemDescricao,
            LinearLayout layoutItemQtde, TextView lblItemCodigo, TextView lblItemDescricao, TextView lblItemQtdeVendida, TextView lblItemQtde,
            TextView lblItemQtdeSaldo, TextView lblItemUN) {

      pnlItem = new LinearLayout(getActivity());
      pnlItem.setId(this.incId);
      pnlItem.setLayoutParams(layoutItem.getLayoutParams());
      // Parity comes from the current child count of pnlContent, including any children
      // ListaOrdensItens kept, so backgrounds alternate as rows are appended one by one.
      if ((pnlContent.getChildCount() % 2) == 0) {
        pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
      } else {
        pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
      }
      pnlItem.setOrientation(layoutItem.getOrientation());
      pnlItem.setWeightSum(layoutItem.getWeightSum());
      pnlItem.setMinimumHeight(layoutItem.getMinimumHeight());
      pnlItem.setPadding(layoutItem.getPaddingLeft(), layoutItem.getPaddingTop(), layoutItem.getPaddingRight(), layoutItem.getPaddingBottom());
      pnlItem.setVisibility(LinearLayout.VISIBLE);

      pnlItemCodigo = new LinearLayout(getActivity());
      pnlItemCodigo.setLayoutParams(layoutItemCodigo.getLayoutParams());
      pnlItemCodigo.setOrientation(layoutItemCodigo.getOrientation());
      pnlItemCodigo.setWeightSum(layoutItemCodigo.getWeightSum());
      pnlItemCodigo.setPadding(layoutItemCodigo.getPaddingLeft(), layoutItemCodigo.getPaddingTop(), layoutItemCodigo.getPaddingRight(), layoutItemCodigo.getPaddingBottom());
      pnlItemCodigo.setVisibility(LinearLayout.VISIBLE);

      pnlItemTexto = new LinearLayout(getActivity());
      pnlItemTexto.setLayoutParams(layoutItemTexto.getLayoutParams());
      pnlItemTexto.setOrientation(layoutItemTexto.getOrientation());
      pnlItemTexto.setWeightSum(layoutItemTexto.getWeightSum());
      pnlItemTexto.setPadding(layoutItemTexto.getPaddingLeft(), layoutItemTexto.getPaddingTop(), layoutItemTexto.getPaddingRight(), layoutItemTexto.getPaddingBottom());
      pnlItemTexto.setVisibility(LinearLayout.VISIBLE);

      pnlItem1 = new LinearLayout(getActivity());
      pnlItem1.setLayoutParams(layoutItemDescricao.getLayoutParams());
      pnlItem1.setOrientation(layoutItemDescricao.getOrientation());
      pnlItem1.setWeightSum(layoutItemDescricao.getWeightSum());
      pnlItem1.setPadding(layoutItemDescricao.getPaddingLeft(), layoutItemDescricao.getPaddingTop(), layoutItemDescricao.getPaddingRight(), layoutItemDescricao.getPaddingBottom());
      pnlItem1.setVisibility(LinearLayout.VISIBLE);

      pnlItem2 = new LinearLayout(getActivity());
      pnlItem2.setLayoutParams(layoutItemQtde.getLayoutParams());
      pnlItem2.setOrientation(layoutItemQtde.getOrientation());
      pnlItem2.setWeightSum(layoutItemQtde.getWeightSum());
      pnlItem2.setPadding(layoutItemQtde.getPaddingLeft(), layoutItemQtde.getPaddingTop(), layoutItemQtde.getPaddingRight(), layoutItemQtde.getPaddingBottom());
      pnlItem2.setVisibility(LinearLayout.VISIBLE);

      // Cloned labels get ids offset by the order id from the template code label's id, through
      // BeeClone, using the texts the caller has just set on the templates.
      this.lblItemCodigo = BeeClone.cloneTextView(getActivity(), lblItemCodigo, lblItemCodigo.getId() + this.incId);
      this.lblItemDescricao = BeeClone.cloneTextView(getActivity(), lblItemDescricao, lblItemCodigo.getId() + this.incId);
      this.lblItemQtdeVendida = BeeClone.cloneTextView(getActivity(), lblItemQtdeVendida, lblItemCodigo.getId() + this.incId);
      this.lblItemQtde = BeeClone.cloneTextView(getActivity(), lblItemQtde, lblItemCodigo.getId() + this.incId);
      this.lblItemQtdeSaldo = BeeClone.cloneTextView(getActivity(), lblItemQtdeSaldo, lblItemCodigo.getId() + this.incId);
      this.lblItemUN = BeeClone.cloneTextView(getActivity(), lblItemUN, lblItemCodigo.getId() + this.incId);

    }
  }

  /**
   * Shows the conferred total over the overall total with three decimals, for example 10 and 15
   * give "10.000 / 15.000" in the pattern's format.
   */
  private void atualizaTotalQtde(double qtdeAtualizada, double qtdeTotal) {
    this.lblTotalQtde.setText(BeeUtils.formataNumero(qtdeAtualizada, "#,###,###,##0.000") + " / " + BeeUtils.formataNumero(qtdeTotal, "#,###,###,##0.000"));
  }

  /**
   * Rebuilds the whole item list for cCodigo: removes old rows, then fills the template labels
   * with each record and clones them into a new Item row. It is called after every save, reset,
   * close of the keypad and activity result.
   */
  public void ListaOrdensItens() {
    try {

      TextView lblItemCodigo;
      TextView lblItemDescricao;
      TextView lblItemQtdeVendida;
      TextView lblItemQtde;
      TextView lblItemQtdeSaldo;
      TextView lblItemUN;

      LinearLayout pnlItem;
      LinearLayout pnlItemCodigo;
      LinearLayout pnlItemTexto;
      LinearLayout pnlDescricao;
      LinearLayout pnlQtde;

      Integer idOrdemCarga;
      Integer idItem;
      String dsItem;
      Integer idUnidadeMedida;
      double qtdeVendida;
      double qtdeUnidades;
      double qtdeTotal;
      double qtdeSaldo;
      double qtdeConferida;
      boolean alterado;
      boolean conferido;

      // Rows are ordered by description; pnlContent must already be assigned, because Item.clone
      // reads its child count.
      String sql = "select * from ORDEMCARGAITEM where id_ordemcarga = " + this.cCodigo + " order by ds_item";

      Cursor cursor = db_r3Att.rawQuery(sql, null);
      cursor.moveToFirst();

      pnlItem = (LinearLayout) findViewById(R.id.LayoutItem);
      pnlItemCodigo = (LinearLayout) findViewById(R.id.LayoutItemCodigo);
      pnlItemTexto = (LinearLayout) findViewById(R.id.LayoutItemTexto);
      pnlDescricao = (LinearLayout) findViewById(R.id.LayoutItem1);
      pnlQtde = (LinearLayout) findViewById(R.id.LayoutItem2);

      lblItemCodigo = (TextView) findViewById(R.id.lblItemCodigo);
      lblItemDescricao = (TextView) findViewById(R.id.lblItemDescricao);
      lblItemQtdeVendida = (TextView) findViewById(R.id.lblItemQtdeVendida);
      lblItemQtde = (TextView) findViewById(R.id.lblItemQtde);
      lblItemQtdeSaldo = (TextView) findViewById(R.id.lblItemQtdeSaldo);
      lblItemUN = (TextView) findViewById(R.id.lblItemUN);

      // Views are first collected and then removed, because removing during the index walk would
      // shift later children and skip some of them.
      List<View> viewsParaRemover = new ArrayList<View>();

      int ctl = 0;
      while (ctl < this.pnlContent.getChildCount()) {
        View lnkAtu = this.pnlContent.getChildAt(ctl);
        if ((lnkAtu != null) && (lnkAtu instanceof LinearLayout)) {
          // Only LinearLayouts other than the LayoutItem template are removed, so the template and
          // any non-LinearLayout children survive a rebuild.
          if (lnkAtu.getId() != R.id.LayoutItem) {
            viewsParaRemover.add(lnkAtu);
          }
        }
        ctl++;
      }

      for (View viewAtu : viewsParaRemover) {
        this.pnlContent.removeView(viewAtu);
      }

      qtdeTotal = 0;
      qtdeConferida = 0;
      // The shared template labels are overwritten for each record before Item copies them, so
      // each row gets that record's texts.
      while (!cursor.isAfterLast()) {

        alterado = "S".equals(cursor.getString(cursor.getColumnIndex("FL_ALTERADO")));
        conferido = "S".equals(cursor.getString(cursor.getColumnIndex("FL_CONFERIDO")));

        qtdeVendida = BeeUtils.round(cursor.getFloat(cursor.getColumnIndex("QT_QUANTIDADE_VENDIDA")), 3);
        qtdeUnidades = BeeUtils.round(cursor.getFloat(cursor.getColumnIndex("QT_UNIDADES")), 3);

        // Only the sold quantity of conferred items adds to the first total; items A (10 sold,
        // conferred) and B (5 sold, not conferred) give 10 over 15.
        if (conferido) {
          qtdeConferida += qtdeVendida;
        }
        qtdeTotal += qtdeVendida;

        lblItemCodigo.setText(cursor.getString(cursor.getColumnIndex("ID_ITEM")));
        lblItemDescricao.setText(cursor.getString(cursor.getColumnIndex("DS_ITEM")));
        lblItemQtdeVendida.setText(BeeUtils.formataNumero(qtdeVendida, "#,###,###,##0.000"));
        lblItemQtde.setText(BeeUtils.formataNumero(qtdeUnidades, "#,###,###,##0.000"));

        // Remaining balance, for example 10 sold and 4 counted gives 6; it goes negative when the
        // count exceeds the sale.
        qtdeSaldo = qtdeVendida - qtdeUnidades;
        lblItemQtdeSaldo.setText(BeeUtils.formataNumero(qtdeSaldo, "#,###,###,##0.000"));

        lblItemUN.setText(cursor.getString(cursor.getColumnIndex("SG_MEDIDA")));

        idOrdemCarga = cursor.getInt(cursor.getColumnIndex("ID_ORDEMCARGA"));
        idItem = cursor.getInt(cursor.getColumnIndex("ID_ITEM"));
        dsItem = cursor.getString(cursor.getColumnIndex("DS_ITEM"));
        idUnidadeMedida = cursor.getInt(cursor.getColumnIndex("ID_UNIDADEMEDIDA"));

        Item item = new Item(pnlItem, pnlItemCodigo, pnlItemTexto, pnlDescricao, pnlQtde, lblItemCodigo, lblItemDescricao, lblItemQtdeVendida, lblItemQtde, lblItemQtdeSaldo, lblItemUN, idOrdemCarga, idItem, dsItem, idUnidadeMedida, qtdeVendida, qtdeUnidades, alterado, conferido);
        this.pnlContent.addView(item.pnlItem);

        cursor.moveToNext();
      }

      atualizaTotalQtde(qtdeConferida, qtdeTotal);

      cursor.close();

    } catch (Exception e) {
      StringBuilder sb = new StringBuilder();
      sb.append("*** MENSAGEM DE ERRO *** " + e.getMessage());
      BeeMsg.showMessage(getActivity(), "SQL ERR", sb.toString());
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Passes the current activity to the shared BeeUtils object on start and again in
    // onActivityCreated.
    BeeUtils.getObj().setCnt(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.activity_ordemcargacadform, container, false);
    return v;
  }

  /**
   * Setup order matters: pnlContent and lblTotalQtde are looked up before the first
   * ListaOrdensItens, which needs both, while txtCodigoBarras is assigned only afterwards, hence
   * the null check in the clear button.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);

    BeeUtils.getObj().setCnt(getActivity());

    this.pnlContent = (LinearLayout) this.findViewById(R.id.LayoutContent);

    this.xconfig = (xConfig) this.getArguments().getSerializable("CONFIG");
    this.cCodigo = BeeUtils.getExtrasInt(this.getArguments(), "CODIGO");

    this.setActionBarTitle("Ordem de carga", "Código: " + BeeUtils.formataNumero(this.cCodigo, "00000"), 0, MainActivity.TIPO_MENU.MENU_BACK);

    this.db_r3 = BeeDB.getDB3();
    this.db_r3Att = BeeDB.getDB3_user();

    // Each mode flag is true only when its configlocal parameter equals 1.
    this.cHabilitaModoQuantidade = (BeeUtils.getParamLocalInt("habilitamodoquantidade", BeeDB.getDB3()) == 1);
    this.cModoQuantidadeSoma = (BeeUtils.getParamLocalInt("modoquantidadesoma", BeeDB.getDB3()) == 1);
    this.cModoLeitorIncrementa = (BeeUtils.getParamLocalInt("modoleitorincrementa", BeeDB.getDB3()) == 1);

    this.lblTotalQtde = (TextView) findViewById(R.id.lblTotalQtde);

    this.ListaOrdensItens();

    this.btnLimpar = (Button) findViewById(R.id.btnLimpar);
    this.btnLimpar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (OrdemCargaCadForm.this.txtCodigoBarras != null) {
          OrdemCargaCadForm.this.txtCodigoBarras.setText(null);
        }
      }
    });

    this.btnResetar = (Button) findViewById(R.id.btnResetar);
    this.btnResetar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        DialogInterface.OnClickListener dialogClickListenerNao = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        };

        // Only "yes" acts: it deletes every ORDEMCARGA_MOBILE row of this order, clears the item
        // flags and counts, then redraws the list.
        DialogInterface.OnClickListener dialogClickListenerSim = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            OrdemCargaCadForm.this.removeRegistro(OrdemCargaCadForm.this.cCodigo);
            OrdemCargaCadForm.this.ListaOrdensItens();
          }
        };

        BeeMsg.showAlertYesNo(getActivity(), "Resetar conferência?", dialogClickListenerNao, dialogClickListenerSim);
      }
    });

    this.btnVoltar = (Button) findViewById(R.id.btnVoltar);
    this.btnVoltar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fragmentoVoltar();
      }
    });

    this.btnModoQuantidade = (Button) findViewById(R.id.btnModoQuantidade);
    this.btnModoQuantidade.setText(cHabilitaModoQuantidade ? "ON" : "OFF");
    this.btnModoQuantidade.setTextColor(cHabilitaModoQuantidade ? getResources().getColor(R.color.corLinhaListaRegistroOCMais) : getResources().getColor(R.color.corLinhaListaRegistroOCMenos));
    btnModoQuantidade.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // The in-memory flag flips first, but the button label and color change only if the
        // configlocal update touched at least one row; the update has no where clause, so it sets
        // every configlocal row.
        OrdemCargaCadForm.this.cHabilitaModoQuantidade = !OrdemCargaCadForm.this.cHabilitaModoQuantidade;

        ContentValues valores = new ContentValues();
        valores.put("habilitamodoquantidade", cHabilitaModoQuantidade ? 1 : 0);

        if (BeeDB.getDB3().update("configlocal", valores, null, null) > 0) {

          OrdemCargaCadForm.this.btnModoQuantidade.setText(OrdemCargaCadForm.this.cHabilitaModoQuantidade ? "ON" : "OFF");
          OrdemCargaCadForm.this.btnModoQuantidade.setTextColor(OrdemCargaCadForm.this.cHabilitaModoQuantidade ? getResources().getColor(R.color.corLinhaListaRegistroOCMais) : getResources().getColor(R.color.corLinhaListaRegistroOCMenos));

        }
      }
    });

    this.txtCodigoBarras = (EditText) findViewById(R.id.txtCodigoBarras);
    this.txtCodigoBarras.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Runs on every change of the field, so a scanner that types the code character by character
      // triggers a lookup as soon as the trimmed text is longer than three characters.
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        String codigoBarras = s.toString().trim();

        if (!BeeUtils.verificaVazio(codigoBarras)) {
          if (codigoBarras.length() > 3) {

            String sql;
            Cursor cursor;
            double qtdeVendida;
            double qtdeUnidades;
            boolean alterado;

            // The barcode is bound as a parameter, and the order id comes from cCodigo; only the
            // first matching row is used.
            sql = "select * from ORDEMCARGAITEM where id_ordemcarga = " + OrdemCargaCadForm.this.cCodigo + " and id_codigobarras = ?";
            cursor = OrdemCargaCadForm.this.db_r3Att.rawQuery(sql, new String[] { codigoBarras });

            cursor.moveToFirst();

            if (cursor.getCount() > 0) {

              alterado = "S".equals(cursor.getString(cursor.getColumnIndex("FL_ALTERADO")));

              qtdeVendida = BeeUtils.round(cursor.getFloat(cursor.getColumnIndex("QT_QUANTIDADE_VENDIDA")), 3);
              qtdeUnidades = BeeUtils.round(cursor.getFloat(cursor.getColumnIndex("QT_UNIDADES")), 3);

              // Builds the same tag string an Item row carries, so ShowTecNum handles a scan and a
              // tap alike, with leitor set to true.
              String info = cursor.getInt(cursor.getColumnIndex("ID_ORDEMCARGA")) + "|#|" +
                      cursor.getInt(cursor.getColumnIndex("ID_ITEM")) + "|#|" +
                      cursor.getInt(cursor.getColumnIndex("ID_UNIDADEMEDIDA")) + "|#|" +
                      qtdeVendida + "|#|" +
                      qtdeUnidades + "|#|" +
                      (alterado ? "S" : "N") + "|#|" +
                      cursor.getString(cursor.getColumnIndex("DS_ITEM")) + "|#|";

              emitirBeep(true);

              OrdemCargaCadForm.this.ShowTecNum("Digite a quantidade.", info, true);

            } else {
              // No match in this order only shows a toast; the field keeps its text until the next
              // change or the clear button.
              BeeMsg.showShortToast(getActivity(), "Código de barras não encontrado!");
              emitirBeep(false);
            }
            cursor.close();

          }
        }

      }
    });
    this.txtCodigoBarras.requestFocus();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any result, whatever its request or result code, triggers a full list rebuild.
    this.ListaOrdensItens();
  }

  /**
   * Builds the where clause for one item and unit of an order by concatenating the ids; the
   * one-argument overload covers the whole order.
   */
  private String getWhere(Integer idOrdemCarga, Integer idItem, Integer idUnidadeMedida) {
    return "id_ordemcarga = " + idOrdemCarga + " and id_item = " + idItem + " and id_unidademedida = " + idUnidadeMedida;
  }

  private String getWhere(Integer idOrdemCarga) {
    return "id_ordemcarga = " + idOrdemCarga;
  }

  /**
   * Reports whether ORDEMCARGA_MOBILE already has a row for this item and unit; any exception
   * counts as false, which sends salvaRegistro to its insert path.
   */
  private boolean verificaExisteRegistro(Integer idOrdemCarga, Integer idItem, Integer idUnidadeMedida) {

    Cursor cursor = null;
    try {
      cursor = this.db_r3.rawQuery("select id_ordemcarga from ORDEMCARGA_MOBILE where " + getWhere(idOrdemCarga, idItem, idUnidadeMedida), null);
      cursor.moveToFirst();
      if (cursor.getCount() > 0) {
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      return false;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Stores a counted quantity: caps it at the sold quantity, upserts ORDEMCARGA_MOBILE, marks the
   * item conferred in ORDEMCARGAITEM, and flags the whole order once no unconferred item remains.
   */
  private void salvaRegistro(Integer idOrdemCarga, Integer idItem, Integer idUnidadeMedida, Double qtdeVendida, Double qtdeDigitada) {

    // Caps the count, for example 7 typed for 5 sold is stored as 5.
    if (qtdeDigitada > qtdeVendida) {
      qtdeDigitada = qtdeVendida;
    }

    String sql = "";
    ContentValues valores;
    if (verificaExisteRegistro(idOrdemCarga, idItem, idUnidadeMedida)) {

      valores = new ContentValues();
      valores.put("QT_QUANTIDADE", BeeUtils.round(qtdeDigitada, 3));
      // Saving any item clears that row's order-conferred flag; the check below sets it again when
      // the order is complete.
      valores.put("FL_CARGACONFERIDA", "N");

      this.db_r3.update("ORDEMCARGA_MOBILE", valores, this.getWhere(idOrdemCarga, idItem, idUnidadeMedida), null);

    } else {

      valores = new ContentValues();
      valores.put("ID_ORDEMCARGA", idOrdemCarga);
      valores.put("ID_ITEM", idItem);
      valores.put("ID_UNIDADEMEDIDA", idUnidadeMedida);
      valores.put("QT_QUANTIDADE", qtdeDigitada);
      valores.put("FL_CARGACONFERIDA", "N");

      this.db_r3.insert("ORDEMCARGA_MOBILE", null, valores);

    }

    valores = new ContentValues();
    valores.put("QT_UNIDADES", BeeUtils.round(qtdeDigitada, 3));
    // FL_ALTERADO is "S" only for a positive count, but FL_CONFERIDO is always "S", so saving zero
    // still marks the item conferred.
    valores.put("FL_ALTERADO", (qtdeDigitada > 0) ? "S" : "N");
    valores.put("FL_CONFERIDO", "S");

    this.db_r3Att.update("ORDEMCARGAITEM", valores, this.getWhere(idOrdemCarga, idItem, idUnidadeMedida), null);

    sql = "select * from ORDEMCARGAITEM where fl_conferido = 'N' and id_ordemcarga = " + idOrdemCarga;
    Cursor cursor = this.db_r3Att.rawQuery(sql, null);
    cursor.moveToFirst();

    // When every item of the order is conferred, FL_CARGACONFERIDA becomes "S" on all of the
    // order's ORDEMCARGA_MOBILE rows.
    if (cursor.getCount() == 0) {

      valores = new ContentValues();
      valores.put("FL_CARGACONFERIDA", "S");

      this.db_r3.update("ORDEMCARGA_MOBILE", valores, this.getWhere(idOrdemCarga), null);

    }
    cursor.close();

  }

  /**
   * Clears every count of the order: deletes its ORDEMCARGA_MOBILE rows and sets QT_UNIDADES to
   * null and both flags to "N" on all its items.
   */
  private void removeRegistro(Integer idOrdemCarga) {

    this.db_r3.delete("ORDEMCARGA_MOBILE", this.getWhere(idOrdemCarga), null);

    ContentValues valores = new ContentValues();
    valores.putNull("QT_UNIDADES");
    valores.put("FL_ALTERADO", "N");
    valores.put("FL_CONFERIDO", "N");

    this.db_r3Att.update("ORDEMCARGAITEM", valores, this.getWhere(idOrdemCarga), null);

  }

  /**
   * Same as removeRegistro but limited to one item and unit, used by the keypad's reset key.
   */
  private void removeRegistroItem(Integer idOrdemCarga, Integer idItem, Integer idUnidadeMedida) {

    this.db_r3.delete("ORDEMCARGA_MOBILE", this.getWhere(idOrdemCarga, idItem, idUnidadeMedida), null);

    ContentValues valores = new ContentValues();
    valores.putNull("QT_UNIDADES");
    valores.put("FL_ALTERADO", "N");
    valores.put("FL_CONFERIDO", "N");

    this.db_r3Att.update("ORDEMCARGAITEM", valores, this.getWhere(idOrdemCarga, idItem, idUnidadeMedida), null);

  }

  /**
   * Handles a tapped or scanned item. With quantity mode off it saves a quantity at once;
   * otherwise it opens the keypad dialog unless one is already showing. cEmExecucao drops calls
   * made while another is running and is cleared in the finally block on every path, including the
   * early return.
   */
  public synchronized void ShowTecNum(String mensagem, String info, boolean leitor) {

    if (this.cEmExecucao) {
      return;
    }
    this.cEmExecucao = true;

    try {

      if (!this.cHabilitaModoQuantidade) {

        cTagInfo = info.split("\\|#\\|");

        Integer idOrdemCarga = Integer.parseInt(cTagInfo[0]);
        Integer idItem = Integer.parseInt(cTagInfo[1]);
        Integer idUnidadeMedida = Integer.parseInt(cTagInfo[2]);
        Double qtdeVendida = BeeUtils.stringToDoubleUSA(cTagInfo[3]);
        Double qtdeConferida = BeeUtils.stringToDoubleUSA(cTagInfo[4]);
        Double qtdeConferir = qtdeVendida;

        // Example with 6 sold and 2 counted: a scan in increment mode saves 3; an item not yet
        // altered saves the full 6; an altered item keeps 2. salvaRegistro caps 6 + 1 at 6.
        if ((leitor) && (this.cModoLeitorIncrementa)) {
          qtdeConferir = qtdeConferida + 1;
        } else if ("N".equals(cTagInfo[5])) {
          qtdeConferir = qtdeVendida;
        } else {
          qtdeConferir = qtdeConferida;
        }

        this.salvaRegistro(idOrdemCarga, idItem, idUnidadeMedida, qtdeVendida, qtdeConferir);
        this.ListaOrdensItens();

        // Apaga o valor digitado, se houver.
        this.txtCodigoBarras.setText("");
        this.txtCodigoBarras.requestFocus();

        return;
      }

      // When a dialog is already showing the call does nothing, and cTagInfo keeps the item that
      // dialog was opened for.
      if ((this.dialogTecNum == null) || (!this.dialogTecNum.isShowing())) {

        this.dialogTecNum = new Dialog(getActivity());
        this.dialogTecNum.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialogTecNum.setContentView(R.layout.activity_pedidoitemx_dialog);

        this.lblDialogDescricaoItem = (LinearLayout) this.dialogTecNum.findViewById(R.id.LayoutTopDescricaoItem);
        this.lblDialogItem = (TextView) this.dialogTecNum.findViewById(R.id.lblItem);
        this.lblDialogNumero = (TextView) this.dialogTecNum.findViewById(R.id.lblNumero);
        this.txtDialogNumero = (EditText) this.dialogTecNum.findViewById(R.id.txtNumero);
        this.txtDialogNumero.setOnKeyListener(new View.OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
              if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                tecladoOK();
                return true;
              }
            }
            return false;
          }
        });

        Button btnResetar = (Button) this.dialogTecNum.findViewById(R.id.btnResetar);
        btnResetar.setEnabled(true);
        btnResetar.setVisibility(LinearLayout.VISIBLE);

        this.lblDialogDescricaoItem.setVisibility(LinearLayout.VISIBLE);
        this.txtDialogNumero.setVisibility(EditText.VISIBLE);
        this.lblDialogNumero.setVisibility(TextView.GONE);
        this.txtDialogNumero.requestFocus();

        LinearLayout layoutContent = (LinearLayout) this.dialogTecNum.findViewById(R.id.LayoutContent);
        LinearLayout layoutBottom = (LinearLayout) this.dialogTecNum.findViewById(R.id.LayoutBottom);

        cTagInfo = info.split("\\|#\\|");

        // An empty description hides the item caption; otherwise it shows "id - description".
        if (BeeUtils.verificaVazio(cTagInfo[6])) {
          this.lblDialogDescricaoItem.setVisibility(LinearLayout.GONE);
        } else {
          this.lblDialogItem.setText(cTagInfo[1] + " - " + cTagInfo[6]);
        }

        // In replace mode an already altered item is prefilled with its current count, so pressing
        // OK keeps it unless edited.
        if (!this.cModoQuantidadeSoma) {
          if ("S".equals(cTagInfo[5])) {
            Double qtdeTotalDig = BeeUtils.stringToDoubleUSA(cTagInfo[4]);
            this.txtDialogNumero.setText(BeeUtils.formataNumero(qtdeTotalDig, "#0.###"));
          }
        }

        // Digit keys sit inside nested LinearLayouts of LayoutContent; each button's label becomes
        // its tag and is appended to the field, and a comma is accepted only once.
        int ctl = 0;
        while (ctl < layoutContent.getChildCount()) {
          View lnkAtu = layoutContent.getChildAt(ctl);
          if ((lnkAtu != null) && (lnkAtu instanceof LinearLayout)) {
            int nx = 0;
            while (nx < ((LinearLayout) lnkAtu).getChildCount()) {
              View lnkGet = ((LinearLayout) lnkAtu).getChildAt(nx);
              if ((lnkGet != null) && (lnkGet instanceof Button)) {
                lnkGet.setTag(((Button) lnkGet).getText().toString());
                lnkGet.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                    String tecla = (String) v.getTag();

                    if (",".equals(tecla)) {
                      if (OrdemCargaCadForm.this.txtDialogNumero.getText().toString().contains(",")) {
                        return;
                      }
                    }

                    OrdemCargaCadForm.this.txtDialogNumero.setText(OrdemCargaCadForm.this.txtDialogNumero.getText().toString() + tecla);
                  }
                });
              }
              nx++;
            }
          }
          ctl++;
        }

        // Bottom buttons are dispatched by label ignoring case (FECHAR, OK, LIMPAR, RESETAR); any
        // other label is appended like a digit.
        ctl = 0;
        while (ctl < layoutBottom.getChildCount()) {
          View lnkAtu = (View) layoutBottom.getChildAt(ctl);
          if ((lnkAtu != null) && (lnkAtu instanceof Button)) {
            lnkAtu.setTag(((Button) lnkAtu).getText().toString());
            lnkAtu.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {

                String tecla = (String) view.getTag();

                if (tecla.equalsIgnoreCase("FECHAR")) {
                  tecladoFechar(true);
                } else if (tecla.equalsIgnoreCase("OK")) {
                  tecladoOK();
                } else if (tecla.equalsIgnoreCase("LIMPAR")) {
                  tecladoLimpar();
                } else if (tecla.equalsIgnoreCase("RESETAR")) {
                  tecladoResetar();
                } else {
                  OrdemCargaCadForm.this.txtDialogNumero.setText(OrdemCargaCadForm.this.txtDialogNumero.getText().toString() + tecla);
                }

              }
            });
          }
          ctl++;
        }

        this.dialogTecNum.show();

      }
    } finally {
      this.cEmExecucao = false;
    }

  }

  /**
   * Closes the keypad, clears and refocuses the barcode field for the next scan and, when asked,
   * rebuilds the list.
   */
  private void tecladoFechar(boolean atualizarLista) {
    this.dialogTecNum.dismiss();

    // Apaga o valor digitado, se houver.
    this.txtCodigoBarras.setText("");
    this.txtCodigoBarras.requestFocus();

    if (atualizarLista) {
      this.ListaOrdensItens();
    }
  }

  /**
   * Saves the keypad value for the item in cTagInfo. Tag numbers are parsed with stringToDoubleUSA
   * because they use a dot, while the typed value goes through stringToDouble. An empty field
   * means the full sold quantity.
   */
  private void tecladoOK() {

    Integer idOrdemCarga = Integer.parseInt(cTagInfo[0]);
    Integer idItem = Integer.parseInt(cTagInfo[1]);
    Integer idUnidadeMedida = Integer.parseInt(cTagInfo[2]);
    Double qtdeVendida = BeeUtils.stringToDoubleUSA(cTagInfo[3]);

    Double qtdeTotalDig;
    if ((this.txtDialogNumero.getText() != null) && (!(BeeUtils.verificaVazio(this.txtDialogNumero.getText().toString())))) {
      qtdeTotalDig = BeeUtils.stringToDouble(this.txtDialogNumero.getText().toString());
    } else {
      qtdeTotalDig = qtdeVendida;
    }

    // In sum mode, typing 3 when 4 are already counted gives 7; an empty field still means the
    // full sold quantity.
    if (this.cModoQuantidadeSoma && !BeeUtils.verificaVazio(this.txtDialogNumero.getText().toString())) {
      Double qtdeConferida = BeeUtils.stringToDoubleUSA(cTagInfo[4]);
      qtdeTotalDig += qtdeConferida;
    }

    // A total above the sold quantity only shows a warning and saves nothing, but the dialog still
    // closes and the list is rebuilt.
    if (qtdeTotalDig > qtdeVendida) {
      BeeMsg.showToast(getActivity(), "ATENÇÃO: Quantidade não pode ser superior a quantidade vendida!");
    } else {
      this.salvaRegistro(idOrdemCarga, idItem, idUnidadeMedida, qtdeVendida, qtdeTotalDig);
    }

    this.tecladoFechar(true);
  }

  private void tecladoLimpar() {
    txtDialogNumero.setText("");
  }

  /**
   * Clears only the current item's count and flags, then closes the keypad and redraws the list.
   */
  private void tecladoResetar() {
    Integer idOrdemCarga = Integer.parseInt(cTagInfo[0]);
    Integer idItem = Integer.parseInt(cTagInfo[1]);
    Integer idUnidadeMedida = Integer.parseInt(cTagInfo[2]);
    this.removeRegistroItem(idOrdemCarga, idItem, idUnidadeMedida);
    this.tecladoFechar(true);
  }

  private void emitirBeep(boolean sucesso) {
  }

}
