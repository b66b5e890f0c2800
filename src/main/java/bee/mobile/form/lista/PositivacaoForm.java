/*
 * Shows a report inside a fragment, built from rows of the REL_POSITIVACAO table for the
 * positivação id passed in the arguments, and for the period id as well when that id is above
 * zero. onActivityCreated reads the arguments, opens the databases, looks up the template views of
 * the inflated layout and calls ListaPositivacao. That method walks the sorted rows once and
 * builds header, item and client views by cloning those templates through the inner Item and
 * ItemHeader classes. The clones go into the content panel, and totals gathered during the walk
 * fill the footer labels. The close button returns to the previous fragment.
 */
package bee.mobile.form.lista;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the argument ids, the database handles, the wrappers built for the current report and the
 * template views found in onActivityCreated. ListaPositivacao reads these templates for every row
 * it builds, so it can only run after they are assigned.
 */
public class PositivacaoForm extends BeeFragment {
    xConfig         xconfig;
    int idPositivacao;
    /**
     * idPositivacao always filters the query. idPositivacaoPeriodo narrows it only when greater
     * than zero, so a zero or missing argument (getInt then gives 0) lists every period.
     */
    int idPositivacaoPeriodo;

    Context            cnt;
    String             cTipoImpressora;
    SQLiteDatabase     db_r3Att;
    SQLiteDatabase     db_r3;


    /**
     * itemHeaders gets only the full three-panel headers. itemHeadersPeriodo gets both the full
     * headers and the period-only headers. items gets the full item rows but not the extra client
     * lines.
     */
    private List<ItemHeader> itemHeaders = new ArrayList<>();
    private List<ItemHeader> itemHeadersPeriodo = new ArrayList<>();
    private List<Item> items = new ArrayList<>();
    /**
     * The fields from here on point at views of the inflated layout. They act as templates whose
     * layout params, padding, orientation, text colour, typeface and text are copied onto new
     * views; pnlContent and the footer labels are also written to directly.
     */
    LinearLayout     pnlContent         = null;
    LinearLayout     pnlRow         = null;
    LinearLayout     pnlItem        = null;
    TextView         lblItem        = null;
    TextView         lblItemQtde        = null;
    LinearLayout     pnlCliente     = null;
    TextView         lblCliente     = null;
    TextView         lblClienteQtde     = null;
    TextView         lblTotalGeralMetaValor     = null;
    TextView         lblTotalGeralAtingidoValor     = null;
    TextView         lblTotalGeralVendedorValor     = null;
    TextView         lblTotalGeralBonusValor     = null;

    ScrollView       ScrollContent      = null;
    Button           btnFechar          = null;
    // ItemHeaderPositiva
    LinearLayout pnlItemHeader = null;
    TextView lblNomePositiva = null;
    LinearLayout pnlItemHeaderPeriodo = null;
    TextView lblPeriodoPositiva = null;
    LinearLayout pnlItemHeaderColuna = null;
    TextView lblColunaItem = null;
    TextView lblColunaPositivado = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the report layout without attaching it to the container; the views are looked
        // up later in onActivityCreated.
        return inflater.inflate(R.layout.activity_positivacaoform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Gives the base fragment the screen title and a back-style menu before any view lookup
        // below.
        super.onActivityCreated(savedInstanceState, "Relatório de Positivação", "", 0, MainActivity.TIPO_MENU.MENU_BACK);
        cnt = getActivity();

        // The arguments are read without a null check, so the fragment must be created with a
        // Bundle. CONFIG is cast to xConfig.
        Bundle extras = getArguments();
        xconfig = (xConfig) extras.getSerializable("CONFIG");
        idPositivacao = extras.getInt("POSITIVACAO");
        idPositivacaoPeriodo = extras.getInt("POSITIVACAOPERIODO");

        // Both handles come from BeeDB; the report query in this class runs only on db_r3Att.
        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();

        // Every one of these views must exist in activity_positivacaoform, because the cloning
        // code reads their properties without null checks.
        ScrollContent      = (ScrollView)      findViewById(R.id.ScrollContent);
        pnlContent         = (LinearLayout)    findViewById(R.id.LayoutContent);
        // Header
        pnlItemHeader      = (LinearLayout)    findViewById(R.id.LayoutItemHeader);
        lblNomePositiva        = (TextView)        findViewById(R.id.lblNomePositiva);
        pnlItemHeaderPeriodo      = (LinearLayout)    findViewById(R.id.LayoutItemHeaderPeriodo);
        lblPeriodoPositiva        = (TextView)        findViewById(R.id.lblPeriodoPositiva);
        pnlItemHeaderColuna      = (LinearLayout)    findViewById(R.id.LayoutItemHeaderColuna);
        lblColunaItem        = (TextView)        findViewById(R.id.lblColunaItem);
        lblColunaPositivado        = (TextView)        findViewById(R.id.lblColunaPositivado);
        // Item
        pnlRow        = (LinearLayout)    findViewById(R.id.LayoutRow);
        pnlItem        = (LinearLayout)    findViewById(R.id.LayoutItem);
        lblItem        = (TextView)        findViewById(R.id.lblItens);
        lblItemQtde        = (TextView)        findViewById(R.id.lblItemQtde);
        // Clientes
        pnlCliente        = (LinearLayout)    findViewById(R.id.LayoutCliente);
        lblCliente        = (TextView)        findViewById(R.id.lblClientes);
        lblClienteQtde        = (TextView)        findViewById(R.id.lblClienteQtde);
        // Footer
        lblTotalGeralMetaValor        = (TextView)        findViewById(R.id.lblTotalGeralMetaValor);
        lblTotalGeralAtingidoValor        = (TextView)        findViewById(R.id.lblTotalGeralAtingidoValor);
        lblTotalGeralVendedorValor        = (TextView)        findViewById(R.id.lblTotalGeralVendedorValor);
        lblTotalGeralBonusValor        = (TextView)        findViewById(R.id.lblTotalGeralBonusValor);

        btnFechar          = (Button)          findViewById(R.id.btnFechar);
        // The button's resource id is replaced by 1, which is the value the click handler tests.
        // After this line the button no longer matches R.id.btnFechar.
        btnFechar.setId(1);
        btnFechar.setOnClickListener( handler );

        // The report is built once here, after every template and footer label has been assigned.
        ListaPositivacao();
    }

    /**
     * Shared click listener: it acts only on a view whose id is 1, the close button, and leaves
     * through fragmentoVoltar. A click from a view with any other id does nothing.
     */
    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            if ( v.getId() == 1 ) {
                fragmentoVoltar();
            }
        }
    };
    /**
     * Rebuilds the report from scratch: it clears earlier dynamic views, queries REL_POSITIVACAO
     * ordered by positivação, period, item and client, and walks the cursor once. Rows are grouped
     * by comparing each row's keys with the previous row's. A new DS_POSITIVA opens a full header,
     * a new period text opens a period header, and a new item opens an item row, while a repeated
     * item only adds client lines to that row. Totals gathered along the way fill the footer. Any
     * exception is shown and logged, and the final scroll is skipped.
     */
    public void ListaPositivacao() {
        // Children are collected first and removed afterwards, because removing them inside the
        // index loop would shift the remaining indexes and skip views.
        List<View> itemsView = new ArrayList<View>();

        for (int i = 0; i < pnlContent.getChildCount(); i++) {
            View child = pnlContent.getChildAt(i);
            // Every LinearLayout child of the content panel is dropped except the one with id
            // LayoutItem. The clones made below are created without an id, so all of them are
            // removed on a rebuild.
            if (child != null && child instanceof LinearLayout)
                if ( child.getId() != R.id.LayoutItem)
                    itemsView.add(child);
        }
        for (View v : itemsView)
            pnlContent.removeView(v);

        // Calling removeAll with the list itself empties it, so items holds only the rows of this
        // build.
        this.items.removeAll(this.items);
        final util utils                = new util();

        try {
            String cId = "", ctempPositiva = "";
            int cIdItem;

            ItemHeader headerListTarget = null ;
            Item objItem = null;

            StringBuilder sqlSentence = new StringBuilder();

            // The int ids are joined straight into the SQL text. With both ids set, say 3 and 8,
            // the filter reads " id_positiva = 3 and id_positiva_periodo = 8".
            String cProcura = " id_positiva = "+idPositivacao;

            if ( idPositivacaoPeriodo > 0 )
                cProcura += " and id_positiva_periodo = " + idPositivacaoPeriodo;

            // The order by clause places rows of the same positivação, period and item next to
            // each other. That is why the loop only needs to compare each row's DS_POSITIVA,
            // period text and ID_ITEM with the previous row's to see where a group starts.
            sqlSentence.append("select * from REL_POSITIVACAO where "+cProcura+" order by id_positiva, id_positiva_periodo, id_item, id_cliente");
            Cursor cursor = db_r3Att.rawQuery(sqlSentence.toString(), null);

            // On an empty result, moveToFirst leaves the cursor past the end, so the loop does not
            // run. The footer then shows the formatted zero totals and "%" as the type text.
            cursor.moveToFirst();

            // QtdeTotalMeta and PercentualTotalBonus are overwritten on every row, so they end as
            // the last row's values. QtdeTotalVendendor sums VL_CLIENTE_VENDA over all rows.
            // QtdeTotalAtingido counts the rows with ID_CLIENTE above zero.
            float QtdeTotalMeta = 0, QtdeTotalAtingido = 0, QtdeTotalVendendor = 0, PercentualTotalBonus = 0;
            // lastId, lastIdPeriodo and lastIdItem hold the previous row's DS_POSITIVA, period
            // text and ID_ITEM. lastPnlItem is the row panel of the last item row built; extra
            // client lines are appended to it.
            String lastId = "", lastIdPeriodo = "", DS_VENDEDOR_TIPOVALORTotal="%";
            int lastIdItem = 0;
            LinearLayout lastPnlItem = null;
            while (!cursor.isAfterLast()) {

                cId = cursor.getString(cursor.getColumnIndex("DS_POSITIVA"));
                // A DS_POSITIVA that differs from the previous row's starts a full header. Its
                // name, period and column panels are cloned from the templates and added to the
                // content in that order.
                if ( !lastId.equals(cId)) {
                    ctempPositiva = cursor.getString(cursor.getColumnIndex("DS_POSITIVA_INICIAL_FINAL"));

                    headerListTarget = new ItemHeader(pnlItemHeader,
                            lblNomePositiva,
                            pnlItemHeaderPeriodo,
                            lblPeriodoPositiva,
                            pnlItemHeaderColuna,
                            lblColunaItem,
                            lblColunaPositivado);
                    this.itemHeaders.add(headerListTarget);
                    this.itemHeadersPeriodo.add(headerListTarget);
                    headerListTarget.lblNomePositiva.setText(cId);
                    headerListTarget.lblPeriodoPositiva.setText(ctempPositiva);

                    pnlContent.addView(headerListTarget.pnlItemHeader);
                    pnlContent.addView(headerListTarget.pnlItemHeaderPeriodo);
                    pnlContent.addView(headerListTarget.pnlItemHeaderColuna);
                }else {
                    // Within the same DS_POSITIVA, a change in the period text adds only a new
                    // period header; the name and column panels are not repeated.
                    ctempPositiva = cursor.getString(cursor.getColumnIndex("DS_POSITIVA_INICIAL_FINAL"));
                    if ( !lastIdPeriodo.equals(ctempPositiva)) {
                        // The two-argument ItemHeader builds only the period panel. Its other
                        // panel fields stay null, so only its period panel may be added to the
                        // content.
                        headerListTarget = new ItemHeader(pnlItemHeaderPeriodo,
                                lblPeriodoPositiva);
                        this.itemHeadersPeriodo.add(headerListTarget);
                        headerListTarget.lblPeriodoPositiva.setText(ctempPositiva);

                        pnlContent.addView(headerListTarget.pnlItemHeaderPeriodo);
                    }
                }

                // The header step above has already set ctempPositiva for this row, and the test
                // below compares it with lastIdPeriodo.
                cIdItem = cursor.getInt(cursor.getColumnIndex("ID_ITEM"));
                // A row with the same ID_ITEM, DS_POSITIVA and period text as the row before adds
                // only a client line to the row panel built for that item (lastPnlItem). Any other
                // row builds a new item row.
                if ( lastIdItem == cIdItem && lastId.equals(cId) && lastIdPeriodo.equals(ctempPositiva) ){

                    // A client line is added only when ID_CLIENTE is above zero, and each one also
                    // counts toward QtdeTotalAtingido.
                    if ( cursor.getInt(cursor.getColumnIndex("ID_CLIENTE")) > 0 ) {
                        QtdeTotalAtingido++;

                        // The four-argument Item clones only a client panel and appends it
                        // directly to lastPnlItem. It is not kept in items, and its row and item
                        // fields stay null. Example: rows (item 5, client 10) then (item 5, client
                        // 20) give one row panel with two client lines, and QtdeTotalAtingido
                        // grows by 2.
                        objItem = new Item(lastPnlItem,
                                pnlCliente,
                                lblCliente,
                                lblClienteQtde);
                        //Cliente
                        objItem.lblCliente.setText(BeeUtils.formataNumero(cursor.getInt(cursor.getColumnIndex("ID_CLIENTE")), "000000") + " - " + cursor.getString(cursor.getColumnIndex("NM_CLIENTE")));
                        // The quantity shown is this row's QT_CLIENTE_VENDA, formatted by
                        // BeeUtils.formataNumero.
                        objItem.lblClienteQtde.setText(BeeUtils.formataNumero(cursor.getFloat(cursor.getColumnIndex("QT_CLIENTE_VENDA"))));
                    }

                }else {
                    // A new item row is built when the item, the DS_POSITIVA or the period text
                    // changes. The item label shows ID_ITEM formatted with the "000000" pattern,
                    // then DS_ITEM. Its quantity is the QT_CLIENTE_VENDA of this first row only.
                    objItem = new Item(pnlRow,
                            pnlItem,
                            lblItem,
                            lblItemQtde,
                            pnlCliente,
                            lblCliente,
                            lblClienteQtde);
                    this.items.add(objItem);

                    //Item
                    objItem.lblItem.setText(BeeUtils.formataNumero(cursor.getInt(cursor.getColumnIndex("ID_ITEM")), "000000") + " - " + cursor.getString(cursor.getColumnIndex("DS_ITEM")));
                    objItem.lblItemQtde.setText(BeeUtils.formataNumero(cursor.getFloat(cursor.getColumnIndex("QT_CLIENTE_VENDA"))));

                    // The item's first client goes into the row's own client panel. When
                    // ID_CLIENTE is zero or less, that panel is set to GONE, so an item without
                    // clients shows only its item line.
                    if ( cursor.getInt(cursor.getColumnIndex("ID_CLIENTE")) > 0 ) {
                        QtdeTotalAtingido++;

                        //Cliente
                        objItem.lblCliente.setText(BeeUtils.formataNumero(cursor.getInt(cursor.getColumnIndex("ID_CLIENTE")), "000000") + " - " + cursor.getString(cursor.getColumnIndex("NM_CLIENTE")));
                        objItem.lblClienteQtde.setText(BeeUtils.formataNumero(cursor.getFloat(cursor.getColumnIndex("QT_CLIENTE_VENDA"))));
                    }else
                        objItem.pnlCliente.setVisibility(View.GONE);

                    // lastPnlItem must be set here so that later rows of the same item can attach
                    // their client lines to this row.
                    lastPnlItem = objItem.pnlRow;
                    pnlContent.addView(objItem.pnlRow);
                }

                // These values are read from every row, client-only rows included, after that
                // row's views are handled.
                QtdeTotalMeta        = cursor.getFloat(cursor.getColumnIndex("QT_VENDEDOR_META"));
                QtdeTotalVendendor   += cursor.getFloat(cursor.getColumnIndex("VL_CLIENTE_VENDA"));
                PercentualTotalBonus = cursor.getFloat(cursor.getColumnIndex("PE_VENDEDOR_QUANTIDADE"));
                DS_VENDEDOR_TIPOVALORTotal = cursor.getString(cursor.getColumnIndex("DS_VENDEDOR_TIPOVALOR"));

                // The keys are saved only after the row is handled, so the comparisons above
                // always see the previous row. moveToNext ends the loop once the cursor passes the
                // last row.
                lastId = cId;
                lastIdItem = cIdItem;
                lastIdPeriodo = ctempPositiva;
                cursor.moveToNext();
            }
            cursor.close();

            // The footer shows the last row's meta and bonus, the count of client rows, and the
            // summed sale value. The bonus is followed by the last row's DS_VENDEDOR_TIPOVALOR
            // text.
            lblTotalGeralMetaValor.setText(BeeUtils.formataNumero(QtdeTotalMeta));
            lblTotalGeralAtingidoValor.setText(BeeUtils.formataNumero(QtdeTotalAtingido));
            lblTotalGeralVendedorValor.setText(BeeUtils.formataNumero(QtdeTotalVendendor));
            lblTotalGeralBonusValor.setText(BeeUtils.formataNumero(PercentualTotalBonus) + " " +  DS_VENDEDOR_TIPOVALORTotal);

            // The reached count turns green when it is above the meta and red when it is below;
            // when they are equal, its colour is left as it was. Example: a meta of 10 with 12
            // client rows gives green, and with 7 gives red.
            if ( QtdeTotalAtingido != QtdeTotalMeta ){
                if ( QtdeTotalAtingido > QtdeTotalMeta )
                    lblTotalGeralAtingidoValor.setTextColor(Color.GREEN);
                else
                    lblTotalGeralAtingidoValor.setTextColor(Color.RED);
            }
        }catch(Exception e){
            // Any exception raised while querying or building the views lands here. The message
            // goes to showmessage with the title "SQL ERR" and to SaveErrMensagem, and the method
            // returns before the scroll.
            final String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            utils.showmessage(getActivity(),"SQL ERR",mensagem.toString());
            utils.SaveErrMensagem(mensagem);
            return;
        }
        // Scrolls the report back to its top, but only after a build that did not throw.
        ScrollContent.fullScroll(ScrollView.FOCUS_UP);
    }
    /**
     * Only forwards the result to the base class; this fragment handles none itself.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true for every key, so any caller that consults this method treats the key as
     * handled, and no action is taken.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return true; // do nothing
    }
    /**
     * Wraps the views of one report row. The seven-argument constructor builds a whole row: an
     * item line plus a client line. The four-argument one builds only a client line and appends it
     * to an existing row, leaving the row and item fields null. All views are new objects styled
     * after the templates; this class never adds the templates themselves anywhere.
     */
    public class Item {
        private LinearLayout pnlRow;
        private LinearLayout pnlItem;
        private TextView lblItem;
        private TextView lblItemQtde;
        private LinearLayout pnlCliente;
        private TextView lblCliente;
        private TextView lblClienteQtde;

        // Item
        public Item ( LinearLayout target_pnlRow,
                      LinearLayout target_pnlItem,
                      TextView target_lblItem,
                      TextView target_lblItemQtde,
                      LinearLayout target_pnlCliente,
                      TextView target_lblCliente,
                      TextView target_lblClienteQtde){
            // clone must run first, because it assigns the fields used by the addView calls below.
            // The item panel is added to the row before the client panel.
            this.clone(target_pnlRow, target_pnlItem, target_lblItem, target_lblItemQtde,
                    target_pnlCliente, target_lblCliente,target_lblClienteQtde);

            this.pnlItem.addView(this.lblItem);
            this.pnlItem.addView(this.lblItemQtde);
            this.pnlCliente.addView(this.lblCliente);
            this.pnlCliente.addView(this.lblClienteQtde);
            this.pnlRow.addView( this.pnlItem );
            this.pnlRow.addView( this.pnlCliente );
        }
        // Cliente
        public Item ( LinearLayout target_pnlRow,
                      LinearLayout target_pnlCliente,
                      TextView target_lblCliente,
                      TextView target_lblClienteQtde){
            // The target row is used as given, not cloned, so the new client line becomes the next
            // child of that existing row panel.
            this.cloneCliente(target_pnlCliente, target_lblCliente, target_lblClienteQtde);
            this.pnlCliente.addView(this.lblCliente);
            this.pnlCliente.addView(this.lblClienteQtde);
            target_pnlRow.addView( this.pnlCliente );
        }
        // Item
        public void clone(
                LinearLayout target_pnlRow,
                LinearLayout target_pnlItem,
                TextView target_lblItem,
                TextView target_lblItemQtde,
                LinearLayout target_pnlCliente,
                TextView target_lblCliente,
                TextView target_lblClienteQtde) {

            // Builds the row panel, the item panel and both item labels as new views that copy
            // layout params, orientation, padding, text colour, typeface and text from the
            // matching templates. Backgrounds come from colour resources rather than from the
            // templates, which gives the row, the item line and the client line distinct colours.
            this.pnlRow = new LinearLayout(getActivity());
            this.pnlRow.setLayoutParams(target_pnlRow.getLayoutParams());
            this.pnlRow.setBackgroundColor(getResources().getColor(R.color.corFundoConteudo));
            // VISIBLE is the static View constant read through the template reference, so every
            // new row starts visible whatever the template's own state.
            this.pnlRow.setVisibility(target_pnlRow.VISIBLE);
            this.pnlRow.setOrientation(target_pnlRow.getOrientation());
            this.pnlRow.setPadding(
                    target_pnlRow.getPaddingLeft(),
                    target_pnlRow.getPaddingTop(),
                    target_pnlRow.getPaddingRight(),
                    target_pnlRow.getPaddingBottom());
            // Item
            this.pnlItem = new LinearLayout(getActivity());
            this.pnlItem.setLayoutParams(target_pnlItem.getLayoutParams());
            this.pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
            this.pnlItem.setVisibility(target_pnlRow.VISIBLE);
            // With a weight sum of 10, any layout weights in the labels' copied params are
            // measured against a total of 10.
            this.pnlItem.setWeightSum(10);
            this.pnlItem.setOrientation(target_pnlItem.getOrientation());
            this.pnlItem.setPadding(
                    target_pnlItem.getPaddingLeft(),
                    target_pnlItem.getPaddingTop(),
                    target_pnlItem.getPaddingRight(),
                    target_pnlItem.getPaddingBottom());

            this.lblItem = new TextView(getActivity());
            this.lblItem.setText(target_lblItem.getText());
            this.lblItem.setLayoutParams(target_lblItem.getLayoutParams());
            this.lblItem.setTextColor(target_lblItem.getTextColors());
            this.lblItem.setTypeface(target_lblItem.getTypeface());
            this.lblItem.setPadding(
                    target_lblItem.getPaddingLeft(),
                    target_lblItem.getPaddingTop(),
                    target_lblItem.getPaddingRight(),
                    target_lblItem.getPaddingBottom());
            this.lblItemQtde = new TextView(getActivity());
            this.lblItemQtde.setText(target_lblItemQtde.getText());
            this.lblItemQtde.setLayoutParams(target_lblItemQtde.getLayoutParams());
            this.lblItemQtde.setTextColor(target_lblItemQtde.getTextColors());
            this.lblItemQtde.setTypeface(target_lblItemQtde.getTypeface());
            this.lblItemQtde.setPadding(
                    target_lblItemQtde.getPaddingLeft(),
                    target_lblItemQtde.getPaddingTop(),
                    target_lblItemQtde.getPaddingRight(),
                    target_lblItemQtde.getPaddingBottom());
            // The quantity label is right-aligned and vertically centred, regardless of the
            // template's gravity.
            this.lblItemQtde.setGravity(Gravity.CENTER | Gravity.RIGHT);

            // cloneCliente runs last, so a full row gets its client panel and labels from the same
            // templates and styling as a client-only line.
            this.cloneCliente(target_pnlCliente, target_lblCliente, target_lblClienteQtde);
        }
        // Cliente
        public void cloneCliente( LinearLayout target_pnlCliente,
                                  TextView target_lblCliente,
                                  TextView target_lblClienteQtde ) {

            //Layout Cliente
            this.pnlCliente = new LinearLayout(getActivity() );
            // Builds a client panel and its two labels the same way clone builds the item part,
            // but with its own background colour and a fixed text size.
            this.pnlCliente.setLayoutParams(target_pnlCliente.getLayoutParams());
            this.pnlCliente.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
            this.pnlCliente.setVisibility(target_pnlCliente.VISIBLE);
            this.pnlCliente.setWeightSum(10f);
            this.pnlCliente.setOrientation(target_pnlCliente.getOrientation());
            this.pnlCliente.setPadding(
                    target_pnlCliente.getPaddingLeft(),
                    target_pnlCliente.getPaddingTop(),
                    target_pnlCliente.getPaddingRight(),
                    target_pnlCliente.getPaddingBottom());

            //Label Cliente
            this.lblCliente = new TextView (getActivity());
            this.lblCliente.setText(target_lblCliente.getText());
            // The size is set in raw pixels, 9 px, so it does not scale with screen density or the
            // user's font setting.
            this.lblCliente.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9f);
            this.lblCliente.setLayoutParams(target_lblCliente.getLayoutParams());
            this.lblCliente.setTextColor(target_lblCliente.getTextColors());
            this.lblCliente.setTypeface(target_lblCliente.getTypeface());
            this.lblCliente.setPadding(
                    target_lblCliente.getPaddingLeft(),
                    target_lblCliente.getPaddingTop(),
                    target_lblCliente.getPaddingRight(),
                    target_lblCliente.getPaddingBottom());
            //Label Cliente Quantidade
            this.lblClienteQtde = new TextView (getActivity());
            this.lblClienteQtde.setText(target_lblClienteQtde.getText());
            this.lblClienteQtde.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9f);
            this.lblClienteQtde.setLayoutParams(target_lblClienteQtde.getLayoutParams());
            this.lblClienteQtde.setTextColor(target_lblClienteQtde.getTextColors());
            this.lblClienteQtde.setTypeface(target_lblClienteQtde.getTypeface());
            this.lblClienteQtde.setPadding(
                    target_lblClienteQtde.getPaddingLeft(),
                    target_lblClienteQtde.getPaddingTop(),
                    target_lblClienteQtde.getPaddingRight(),
                    target_lblClienteQtde.getPaddingBottom());
            this.lblClienteQtde.setGravity(Gravity.CENTER | Gravity.RIGHT);
        }
    }
    /**
     * Wraps the views of one report header. The seven-argument constructor builds the name, period
     * and column panels for a new positivação. The two-argument one builds only a period panel for
     * a new period within it, leaving the other fields null.
     */
    public class ItemHeader {
        private LinearLayout pnlItemHeader ;
        private TextView lblNomePositiva;
        private LinearLayout pnlItemHeaderPeriodo ;
        private TextView lblPeriodoPositiva;
        private LinearLayout pnlItemHeaderColuna ;
        private TextView lblColunaItem;
        private TextView lblColunaPositivado;

        public ItemHeader(LinearLayout target_pnlItemHeader,
                     TextView target_lblNomePositiva,
                     LinearLayout target_pnlItemHeaderPeriodo,
                     TextView target_lblPeriodoPositiva,
                     LinearLayout target_pnlItemHeaderColuna,
                     TextView target_lblColunaItem,
                     TextView target_lblColunaPositivado) {
            // Cloning comes first so the fields exist before the labels are placed in their
            // panels. The column panel receives the item caption, then the positivado caption.
            this.clone( target_pnlItemHeader,
                        target_lblNomePositiva,
                        target_pnlItemHeaderPeriodo,
                        target_lblPeriodoPositiva,
                        target_pnlItemHeaderColuna,
                        target_lblColunaItem,
                        target_lblColunaPositivado);

            this.pnlItemHeader.addView(this.lblNomePositiva);
            this.pnlItemHeaderPeriodo.addView(this.lblPeriodoPositiva);
            this.pnlItemHeaderColuna.addView(this.lblColunaItem);
            this.pnlItemHeaderColuna.addView(this.lblColunaPositivado);
        }
        public ItemHeader(LinearLayout target_pnlItemHeaderPeriodo,
                          TextView target_lblPeriodoPositiva) {
            this.clonePeriodo(  target_pnlItemHeaderPeriodo,
                                target_lblPeriodoPositiva);

            this.pnlItemHeaderPeriodo.addView(this.lblPeriodoPositiva);
        }

        private void clone(LinearLayout target_pnlItemHeader,
                           TextView target_lblNomePositiva,
                           LinearLayout target_pnlItemHeaderPeriodo,
                           TextView target_lblPeriodoPositiva,
                           LinearLayout target_pnlItemHeaderColuna,
                           TextView target_lblColunaItem,
                           TextView target_lblColunaPositivado){
            // Splits the full clone across the three panel builders, each of which assigns its own
            // panel and label fields.
            this.cloneHeader(target_pnlItemHeader,
                            target_lblNomePositiva);
            this.clonePeriodo(target_pnlItemHeaderPeriodo,
                            target_lblPeriodoPositiva);
            this.cloneColuna(target_pnlItemHeaderColuna,
                            target_lblColunaItem,
                            target_lblColunaPositivado);
        }

        /**
         * Clone do Topo
         * @param target_pnlItemHeader
         * @param target_lblNomePositiva
         */
        private void cloneHeader( LinearLayout target_pnlItemHeader,
                                  TextView target_lblNomePositiva ) {

            // The name panel takes the corFundoColuna background, which the period panel shares;
            // the column panel uses corFundoColuna8.
            this.pnlItemHeader = new LinearLayout(getActivity());
            this.pnlItemHeader.setLayoutParams(target_pnlItemHeader.getLayoutParams());
            this.pnlItemHeader.setVisibility(target_pnlItemHeader.VISIBLE);
            this.pnlItemHeader.setBackgroundColor(getResources().getColor(R.color.corFundoColuna));
            this.pnlItemHeader.setOrientation(target_pnlItemHeader.getOrientation());
            this.pnlItemHeader.setPadding(
                    target_pnlItemHeader.getPaddingLeft(),
                    target_pnlItemHeader.getPaddingTop(),
                    target_pnlItemHeader.getPaddingRight(),
                    target_pnlItemHeader.getPaddingBottom());
            // Label
            this.lblNomePositiva = new TextView(getActivity());
            this.lblNomePositiva.setText(target_lblNomePositiva.getText());
            this.lblNomePositiva.setLayoutParams(target_lblNomePositiva.getLayoutParams());
            this.lblNomePositiva.setTextColor(target_lblNomePositiva.getTextColors());
            this.lblNomePositiva.setTypeface(target_lblNomePositiva.getTypeface());
            this.lblNomePositiva.setPadding(
                    target_lblNomePositiva.getPaddingLeft(),
                    target_lblNomePositiva.getPaddingTop(),
                    target_lblNomePositiva.getPaddingRight(),
                    target_lblNomePositiva.getPaddingBottom());
        }

        /**
         * Clone do Topo
         * @param target_pnlItemHeaderPeriodo
         * @param target_lblPeriodoPositiva
         */
        private void clonePeriodo( LinearLayout target_pnlItemHeaderPeriodo,
                                   TextView target_lblPeriodoPositiva ) {

            // The two-argument constructor also calls this builder on its own, so it must assign
            // both period fields itself.
            this.pnlItemHeaderPeriodo = new LinearLayout(getActivity());
            this.pnlItemHeaderPeriodo.setLayoutParams(target_pnlItemHeaderPeriodo.getLayoutParams());
            this.pnlItemHeaderPeriodo.setVisibility(target_pnlItemHeaderPeriodo.VISIBLE);
            this.pnlItemHeaderPeriodo.setBackgroundColor(getResources().getColor(R.color.corFundoColuna));
            this.pnlItemHeaderPeriodo.setOrientation(target_pnlItemHeaderPeriodo.getOrientation());
            this.pnlItemHeaderPeriodo.setPadding(
                    target_pnlItemHeaderPeriodo.getPaddingLeft(),
                    target_pnlItemHeaderPeriodo.getPaddingTop(),
                    target_pnlItemHeaderPeriodo.getPaddingRight(),
                    target_pnlItemHeaderPeriodo.getPaddingBottom());
            // Label
            this.lblPeriodoPositiva = new TextView(getActivity());
            this.lblPeriodoPositiva.setText(target_lblPeriodoPositiva.getText());
            this.lblPeriodoPositiva.setLayoutParams(target_lblPeriodoPositiva.getLayoutParams());
            this.lblPeriodoPositiva.setTextColor(target_lblPeriodoPositiva.getTextColors());
            this.lblPeriodoPositiva.setTypeface(target_lblPeriodoPositiva.getTypeface());
            this.lblPeriodoPositiva.setPadding(
                    target_lblPeriodoPositiva.getPaddingLeft(),
                    target_lblPeriodoPositiva.getPaddingTop(),
                    target_lblPeriodoPositiva.getPaddingRight(),
                    target_lblPeriodoPositiva.getPaddingBottom());
        }

        /**
         * Clone do Topo
         * @param target_pnlItemHeaderColuna
         * @param target_lblColunaItem
         * @param target_lblColunaPositivado
         */
        private void cloneColuna ( LinearLayout target_pnlItemHeaderColuna,
                                   TextView target_lblColunaItem,
                                   TextView target_lblColunaPositivado ) {

            // Container
            this.pnlItemHeaderColuna = new LinearLayout(getActivity());
            // The column captions keep the template texts, because ListaPositivacao never sets
            // them. Only the positivado caption is right-aligned.
            this.pnlItemHeaderColuna.setLayoutParams(target_pnlItemHeaderColuna.getLayoutParams());
            this.pnlItemHeaderColuna.setVisibility(target_pnlItemHeaderColuna.VISIBLE);
            this.pnlItemHeaderColuna.setBackgroundColor(getResources().getColor(R.color.corFundoColuna8));
            this.pnlItemHeaderColuna.setOrientation(target_pnlItemHeaderColuna.getOrientation());
            this.pnlItemHeaderColuna.setPadding(
                    target_pnlItemHeaderColuna.getPaddingLeft(),
                    target_pnlItemHeaderColuna.getPaddingTop(),
                    target_pnlItemHeaderColuna.getPaddingRight(),
                    target_pnlItemHeaderColuna.getPaddingBottom());
            // LabelColunaItem
            this.lblColunaItem = new TextView(getActivity());
            this.lblColunaItem.setText(target_lblColunaItem.getText());
            this.lblColunaItem.setLayoutParams(target_lblColunaItem.getLayoutParams());
            this.lblColunaItem.setTextColor(target_lblColunaItem.getTextColors());
            this.lblColunaItem.setTypeface(target_lblColunaItem.getTypeface());
            this.lblColunaItem.setPadding(
                    target_lblColunaItem.getPaddingLeft(),
                    target_lblColunaItem.getPaddingTop(),
                    target_lblColunaItem.getPaddingRight(),
                    target_lblColunaItem.getPaddingBottom());
            // LabelColunaPositivado
            this.lblColunaPositivado = new TextView(getActivity());
            this.lblColunaPositivado.setText(target_lblColunaPositivado.getText());
            this.lblColunaPositivado.setLayoutParams(target_lblColunaPositivado.getLayoutParams());
            this.lblColunaPositivado.setTextColor(target_lblColunaPositivado.getTextColors());
            this.lblColunaPositivado.setTypeface(target_lblColunaPositivado.getTypeface());
            this.lblColunaPositivado.setPadding(
                    target_lblColunaPositivado.getPaddingLeft(),
                    target_lblColunaPositivado.getPaddingTop(),
                    target_lblColunaPositivado.getPaddingRight(),
                    target_lblColunaPositivado.getPaddingBottom());
            this.lblColunaPositivado.setGravity(Gravity.CENTER | Gravity.RIGHT);
        }
    }
}
