/*
 * Lists products from the local SQLite catalog, shows each with its stock, units and prices, and
 * passes a tapped product to an item-entry screen, or back to the caller when only a choice is
 * wanted. ListaProduto builds the query from the search text, the brand, group and price-table
 * filters, the stock filter and a barcode, then reads one page at a time using mOffset and the
 * page limit. For each row, ShowProduto fills a set of shared per-product fields and
 * carregaDadosArrayUnidades then builds the row's units from them. Click listeners set mHolder and
 * mTipoRetorno, reload the product, and route a view id through handler to DigitaItemPedido or
 * DigitaItemSimulado. onActivityResult reads back the quantity and price and updates the row in
 * place. Sort order, stock filter and layout are saved in configlocal and restored before the
 * first load.
 */
package bee.mobile.form.lista;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.classes.Unidade;
import bee.mobile.form.outros.HistoricoMesProdForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.outros.PedidoItemx;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.comunicacao.LeitorCamera;
import bee.mobile.utils.listscroll.holder.HolderProduto;
import bee.mobile.utils.listscroll.list.BeeFragmentProduto;
import bee.mobile.utils.listscroll.model.ModeloItemProduto;
import bee.mobile.utils.services.VerificaImportacao;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills fields that BeeFragmentProduto reads, among them mModel, mOffset, mLoading,
 * mSQLTotalRegistros and the click listener slots. Many of the fields below are a scratch area:
 * each ShowProduto call overwrites them, so they always describe the product loaded last, not the
 * tapped row.
 */
public class ProdutosForm extends BeeFragmentProduto {

    /**
     * Comes from BeeDB.getDB3(). This class reads and writes configlocal through it and reads
     * pedido and PEDIDOITEM for quantities already in an order.
     */
    private SQLiteDatabase db_r3;
    /**
     * Comes from BeeDB.getDB3_user(). It holds the catalog tables (PRODUTOS, PRODUTOS_ESTOQUE,
     * PRODUTOS_TABPRECO, PRODUTOS_UNIDADE, EMPRESA_DOC). carregaDadosArrayUnidades reopens it if
     * it is found null or closed.
     */
    private SQLiteDatabase db_r3Att;
    private xConfig xconfig;
    /**
     * "S" means an order is being keyed. That turns on client price tables, the quantity +/-
     * buttons, the order total bar and order-quantity lookups. Any other value sends taps to the
     * simulated entry. onCreate replaces this default with the DIGITA argument.
     */
    private String cDigitaPedido = "N";
    private String cPedEspecie = "";
    private String cEnviar;
    private String cNrNota;
    private Bundle extras;
    /**
     * Order number as text. "Novo" marks an order not yet saved, for which PEDIDOITEM lookups are
     * skipped. Queries prefix it with 0, so "123" becomes PEDIDO = 0123, which is the number 123.
     * A result carrying PEDIDO replaces it.
     */
    private String cPedPedido = "";
    /**
     * Client code, put into price-table queries as the pessoa value. carregaDadosArrayUnidades
     * uses 0 when it is empty.
     */
    private String cPedCliente = "";
    private String cPedNome = "";
    private String cPedCondicao = "";
    private String cPedObsv1 = "";
    private String cPedObsv2 = "";
    private String cCategoria = "";
    private String cTipoPed;
    private String cItemQtde;
    private String cItemValor;
    private String cItemCodigo;
    private String cItemDescricao;
    private String cCodigoBarras;
    private String cItemUnidade;
    private String cItemEmbalagem;
    private String cItemQE;
    private String cCodigoItem;
    /**
     * Becomes "S" when configlocal.saldo_pedido is "1". It is set only in onActivityCreated, and
     * only when configlocal returns a row.
     */
    private String cSaldoPed;
    /**
     * When true, a row tap returns the tapped view id as "codigoembalagem" and closes the screen
     * instead of opening item entry.
     */
    private boolean cManifestoColeta;
    private float nItemQE;
    private float nValorItemMetragem;
    private String cDataEntrega;
    private Context cnt;

    private HolderProduto mHolder;
    private LinearLayout mLayoutTotalRegistro;
    private TextView mTotalRegistroVenda;

    /**
     * -1 means no discount profile was found. ShowProduto resets it on every call before it reads
     * the price tables.
     */
    private float nItemPerfilDesconto = -1.f;
    private boolean bolUtilizaMultiploEstoque = false;
    private boolean bolPermissaoExibiCusto = false;
    private boolean bolMostraSiglaUnidadeMedida = true;
    /**
     * Pick mode, set from APENAS_ESCOLHER_PRODUTO. The ids 5 and 6 return ID_ITEM and DS_ITEM to
     * the caller instead of opening entry, and the stock filter is ignored when listing.
     */
    private boolean bolApenasEscolherProduto = false;

    /**
     * These two are written by ShowProduto. HistoricoProduto and the entry screens read them, so a
     * product must be loaded before either is opened.
     */
    private String cCodigoProdClick;
    private String cNomeProdClick;
    private float nValorCusto = 0.f;
    private float nValor1Item;
    private float nValor2Item;
    private float nValorItem;
    /**
     * Quantity of the current product and unit already in the open order, summed from PEDIDOITEM.
     * It stays 0 for a "Novo" order or outside order mode.
     */
    private float nQtdeItem;
    /**
     * Stock of the last loaded product. It may already have the open-order balance taken off, so
     * it can be negative.
     */
    private float nQtdeEstoque;
    private String nUnidadeEstoque;
    private float nComissaoMax;
    private float qtdPed = 0;
    private float qtdTroca = 0;
    private float nDescontoFixoTabPrecoPerc;
    private float nDescontoFixoTabPrecoVlr;

    /**
     * The handler lets a product whose flag is "S" be sold even with zero stock while balance
     * control is on.
     */
    private String flTipoItem = "";
    /**
     * From ORCAMENTO. When true, ShowProduto does not take open-order balances off the stock.
     */
    private boolean tipoOrcamento;
    private double nValorTotal;
    /**
     * Stock location id. Zero or less adds no location condition to the "M" stock filter.
     */
    private Integer cCodigoEstoque = 0;
    /**
     * Page size from configlocal.listanumeroregistros. ListaProduto uses 50 when it is zero or
     * less.
     */
    private Integer cCountLimit = 0;
    /**
     * Appended to every list query. It is empty, or " order by codigo", " order by descricao" or "
     * order by referencia".
     */
    private String strFiltroOrdem = "";
    /**
     * "T" lists every product. "M" lists only products with a positive stock row, and is saved as
     * 1 in configlocal.estoque_zero.
     */
    private String strFiltroEstoque = "T";
    private int idTabelaPreco = 0;
    /**
     * Price table fixed by the caller. When above 0 it replaces the description filter in the unit
     * price joins.
     */
    private int idTabelaPrecoPar = 0;
    private int idPerfilDesconto = 0;
    /**
     * Stock type code. "LCE" sums stock for the location in cCodigoEstoque. Null or empty falls
     * back to 'ITE' in the stock sum, and "ITE" adds no type condition to the "M" filter.
     */
    private String cTipoEstoque;
    /**
     * Drops repeated +/- taps while an entry screen is open. onActivityResult clears it for
     * request code 3, and the minus listener clears it at once when there is nothing to take off.
     */
    private boolean mBloqueiaOperacao = false;
    /**
     * Comma-separated list of quoted document descriptions for the IN clause of the open-order
     * balance query. It is built on first use and kept for the fragment's life.
     */
    private String cTipoPed_select = "";

    /**
     * TP_GERAL matches words against code, description and reference. TP_CODIGO matches the code
     * exactly.
     */
    private enum TIPO_PESQUISA
    {
        TP_GERAL,
        TP_CODIGO
    }

    /**
     * Records which action opened PedidoItemx, so the result can add one, take one off, or copy
     * the edited quantity.
     */
    private enum TIPO_RETORNO
    {
        TP_MAIS,
        TP_EDITAR,
        TP_MENOS
    }

    /**
     * Set by the row listeners just before they dispatch, and read only when a request-code-3
     * result arrives.
     */
    private TIPO_RETORNO mTipoRetorno = TIPO_RETORNO.TP_EDITAR;

    /**
     * Units of the row whose chooser is open. ShowUnidadeMultipla replaces it from mHolder.
     * ListaProduto uses its own local list with the same name.
     */
    private ArrayList<Unidade> aUnidade = new ArrayList<>();
    private int nProdutoPesquisa;
    /**
     * These three lists are loaded from the database the first time their dialog opens and reused
     * while non-empty, so new catalog values appear only in a new fragment.
     */
    private List<String> aMarcas = new ArrayList<>();
    private List<String> aGrupos = new ArrayList<>();
    private List<String> aTabelasPrecos = new ArrayList<>();
    /**
     * Labels of the brand, group or price-table dialog opened last. The dialog click reads the
     * picked label from here by index, so each dialog rebuilds it before showing.
     */
    private CharSequence[] itemsDescricao;
    private CharSequence[] items;
    /**
     * Raw search text. pesquisar and inserirNovosDados uppercase it, and ListaProduto lowercases
     * it again before matching.
     */
    private String mTextoPesquisa = "";
    private TIPO_PESQUISA mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;
    /**
     * Set when a filter is picked in a dialog. The first active filter that ListaProduto meets
     * shows its toast and clears the flag, so one pick gives at most one toast.
     */
    private boolean lShowMensFiltro;
    /**
     * Barcode passed in the arguments. While it is non-empty, every ListaProduto call is limited
     * to that barcode, and coming back to this screen leaves it.
     */
    private String cCodigoBarrasFiltro = "";

    /**
     * Only one of these three is set at a time, because each tipoPesquisa...Definido method clears
     * all three before its dialog opens.
     */
    private String filtroMarca = "";
    private String filtroGrupo = "";
    private String filtroTabelaPreco = "";

    /**
     * Runs when the user comes back to this screen. A screen opened for one barcode has nothing
     * else to show, so it leaves at once for the caller.
     */
    @Override
    public void execAfterBack()
    {
        if (!cCodigoBarrasFiltro.isEmpty())
            fragmentoVoltar();
    }

    /**
     * Central dispatcher keyed by view id. It is reached from real views and from throwaway views
     * the row listeners create only to carry an id and tag. Id 4 reruns the search, 5 and 6 pick
     * or open entry, 50 and 51 step the quantity, 8 and 14 check stock and then open units or
     * grades, 9 warns, 10 opens history and 112 opens brands.
     */
    View.OnClickListener handler = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // 50 = menos, 51 = mais: sem tela de carregamento
            boolean lOpQtd = (v.getId()==50) || (v.getId()==51);
            // The loading overlay runs for the whole synchronous click and is cancelled at the
            // end. Quantity steps skip it.
            BeeLoading loadingClick = null;
            if (!lOpQtd) {
                loadingClick = new BeeLoading(cnt);
                loadingClick.handleMsg.start();
            }
            // Ids 1 to 3 and -7 do nothing. Letra.cloneLetra sets id 1, so clicks on those buttons
            // end here.
            if (v.getId() == 1 || v.getId() == 2 || v.getId() == 3 ) {

            } else if (v.getId() == 4) {

                // Uses the current search text and restarts the list, ignoring any barcode
                // argument of this call.
                String valorPesquisa = mTextoPesquisa.toUpperCase();
                ListaProduto(valorPesquisa, true,"");

            } else if (v.getId() == 5 || v.getId() == 6 ) {

                //Valor Compra 5 e Tabela 6
                if (bolApenasEscolherProduto) {

                    escolherProduto();

                } else {

                    formarPreco(false);

                }

            } else if (v.getId() == -7) {
            } else if (v.getId() == 50) {
                qtd(false);
            } else if (v.getId() == 51) {
                qtd(true);
            } else if (v.getId() == 8 || v.getId() == 14) {
                // Refuses the sale when balance control is on, from configlocal or the CTRLSALDO
                // extra, the tag parses to zero or less, and the item flag is not "S". For
                // example, with tag "0", cSaldoPed "S" and flag "P" only the toast shows. The view
                // must carry a tag.
                if ((cSaldoPed.equals("S") || BeeUtils.getExtrasBol(extras, "CTRLSALDO")) &&
                    BeeUtils.stringToDouble(v.getTag().toString()) <= 0 && !flTipoItem.equals("S")) {
                    BeeMsg.showToast(getActivity(), "Não é possível vender um item que possui quantidade zero em estoque.");
                } else if (v.getId() == 14) {
                    ShowGrade();
                } else {
                    // With one unit it is selected directly. ShowUnidadeMultipla swaps between
                    // exactly two and shows a dialog for more.
                    if (aUnidade.size() == 1) {
                        unidadeSelecionada(0);
                    } else {
                        ShowUnidadeMultipla();
                    }
                }
            } else if (v.getId() == 9) {
                BeeMsg.showToast(getActivity(), "Item sem estoque.");
            } else if (v.getId() == 10) {
                HistoricoProduto();
            } else if (v.getId() == 112) {
                ShowMarcas();
            }

            // The keyboard is hidden after every click, whichever branch ran.
            BeeUtils.esconderTeclado(cnt, getView());

            if (loadingClick != null) {
                loadingClick.cancel();
            }

        }
    };

    /**
     * Returns the tapped row's id and description as an OK result and leaves the screen. mHolder
     * must already point at the row.
     */
    private void escolherProduto() {
        Intent resultado = new Intent();
        resultado.putExtra("ID_ITEM", mHolder.model.getId());
        resultado.putExtra("DS_ITEM", mHolder.model.getDescricao());
        setResult(Activity.RESULT_OK, resultado);

        BeeUtils.esconderTeclado(getActivity());
        fragmentoVoltar();
    }

    /**
     * Chooses how entry gets its price and unit, then opens the order or the simulated entry.
     */
    private void formarPreco(boolean codigoBarras) {

        final int OP_VAL_COMPRA = 5;
        final int OP_VAL_TABELA = 10;

        // Code 5 uses the fields from ShowProduto with the base unit and one unit per pack. Code
        // 10 uses the row's selected Unidade. The || stops early, so the barcode path never reads
        // mHolder and runs without a tapped row. A row with no selected unit also falls back to 5.
        int t = (codigoBarras || mHolder.model.getUnidadeSelecionada() == null) ? OP_VAL_COMPRA : OP_VAL_TABELA;

        if (cDigitaPedido.equals("S")) {
            DigitaItemPedido(t);
        } else {
            DigitaItemSimulado(t);
        }

    }

    /**
     * Only order mode reacts: minus sets LOpe_Menos and plus sets LOpe_Mais. The unit choice
     * follows the same rule as formarPreco.
     */
    private void qtd(boolean mais) {
        if (cDigitaPedido.equals("S")) {
            DigitaItemPedido(((mHolder.model.getUnidadeSelecionada() == null) ? 5 : 10), !mais, mais, false);
        }
    }

    //Methods Pinch Zoom
    //Determine the space between the first two fingers
    public float spacing(MotionEvent event) {
        // Straight-line distance: pointers at (0,0) and (3,4) give 5. The event must hold at least
        // two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    //Calculate the mid point of the first two fingers
    public void midPoint(PointF point, MotionEvent event) {
        // Writes the average of the two pointers into the given point instead of returning a new
        // one. For example, (0,0) and (4,2) give (2,1).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    //Mostra imagem em cima da lista dos produtos
    private void showImagemCompleta(int codigo){

        // While VerificaImportacao reports that images are being inserted, a toast shows instead.
        // Otherwise PaginaFotos opens with the product code, which the image listener passes as
        // the view id.
        if (VerificaImportacao.isRunningInsertImage()){

            BeeMsg.showToast(getActivity(),"Imagem inacessível no momento.\nO sistema está sincronizando imagens em segundo plano!");

        }else {

            // CONFIG, the code as text and the product image type ordinal are the arguments
            // PaginaFotos reads. Request code 1 shares the generic branch of onActivityResult.
            Bundle args = new Bundle();
            args.putSerializable("CONFIG", xconfig);
            args.putString("CODIGO", String.valueOf(codigo));
            args.putInt("TIPO_IMAGEM", PaginaFotos.TIPO_IMAGEM.PRODUTO.ordinal());

            BeeUtils.navegacao(PaginaFotos.class,args,true,this,1);

        }

    }

    /**
     * Opens the monthly history for cCodigoProdClick, so ShowProduto must have loaded the intended
     * product first, as the swipe button and row paths do. The company, document and asset ids are
     * passed on from this screen's own arguments.
     */
    public void HistoricoProduto(){
        Bundle args = new Bundle();
        args.putSerializable("CONFIG", xconfig);
        args.putString("CODIGOPRODUTO",cCodigoProdClick);
        args.putString("NOMEPRODUTO",cNomeProdClick);
        args.putString("ID_EMPRESA", BeeUtils.getExtrasStr(extras,"ID_EMPRESA"));
        args.putInt("ID_DOC",BeeUtils.getExtrasInt(extras,"ID_DOC"));
        args.putString("FL_DOC",BeeUtils.getExtrasStr(extras,"FL_DOC"));
        args.putString("ID_BEM", BeeUtils.getExtrasStr(extras, "ID_BEM"));
        BeeUtils.navegacao(HistoricoMesProdForm.class,args,true,this,1);

    }

    /**
     * Same search with no barcode from the camera.
     */
    public void ListaProduto(String filter, boolean reinicializa) {
        ListaProduto(filter, reinicializa,"");
    }

    /**
     * Appends one page of products matching the current filters to mModel. Each found row runs
     * ShowProduto and carregaDadosArrayUnidades, so loading is one catalog query plus several
     * small queries per row.
     */
    public void ListaProduto(String filter, boolean reinicializa, String cod_barras) {

        // A call made while a page is loading is dropped, not queued. The outer finally clears the
        // flag on every exit, errors included.
        if (mLoading) {
            return;
        }

        try {

            mLoading = true;

            // Reset here so a unit-loading error is reported at most once per page load, however
            // many rows fail.
            erroCarregaUnidadeMedidas = false;

            // true asks the base class to restart the list for a new search. false is the paging
            // path, where rows are added after mOffset.
            if (reinicializa) {

                reinicializaLista();

            }

            // Each column expression comes from getCampoWhereSemAcento and is compared with a
            // value passed through semAcento after lowercasing, for both the search words and the
            // filter values.
            String campo_codigo = BeeUtils.getCampoWhereSemAcento("codigo");
            String campo_descricao = BeeUtils.getCampoWhereSemAcento("descricao");
            String campo_referencia = BeeUtils.getCampoWhereSemAcento("referencia");
            filter = filter.toLowerCase();


            // Each fragment opens with " where " when nothing before it has started the WHERE
            // clause, otherwise with " and ". Text search adds its own where, so with search text
            // every fragment begins with " and ".
            String sqlfiltro = "";
            String sqlfiltroEstoque = "";
            String sqlfiltroCodigoBarras = "";

            if (filtroMarca.length() > 0) {

                if (lShowMensFiltro) {

                    lShowMensFiltro = false;
                    BeeMsg.showToast(getActivity(), "Filtro marca '" + filtroMarca + "' ativo!");

                }

                // The brand filter comes first, so only search text decides its joiner. For
                // example, empty text and brand "XYZ" give " where <marca expr>='xyz'", with
                // quotes doubled by sqlTexto.
                sqlfiltro += (filter.length() > 0) ? " and " : " where ";
                sqlfiltro += BeeUtils.getCampoWhereSemAcento("marca")+"='"+sqlTexto(BeeUtils.semAcento(filtroMarca.toLowerCase()))+"'";

            }

            if (filtroGrupo.length() > 0) {

                if (lShowMensFiltro) {

                    lShowMensFiltro = false;
                    BeeMsg.showToast(getActivity(), "Filtro grupo '" + filtroGrupo + "' ativo!");

                }

                // The group filter also checks the brand fragment. Brand "A" plus group "B" give "
                // where ...='a' and ...='b'".
                sqlfiltro += (filter.length() > 0 || sqlfiltro.length()>0 ) ? " and " : " where ";
                sqlfiltro += BeeUtils.getCampoWhereSemAcento("grupo")+"='"+sqlTexto(BeeUtils.semAcento(filtroGrupo.toLowerCase()))+"'";

            }

            if (filtroTabelaPreco.length() > 0) {

                if (lShowMensFiltro) {

                    lShowMensFiltro = false;
                    BeeMsg.showToast(getActivity(), "Filtro tabela preço '" + filtroTabelaPreco + "' ativo!");

                }

                // A product passes if any PRODUTOS_TABPRECO row for its code has the chosen
                // description. The p alias comes from getSQL's " from produtos p".
                sqlfiltro += (filter.length() > 0 || sqlfiltro.length()>0 ) ? " and " : " where ";
                sqlfiltro += "exists(select 1 from PRODUTOS_TABPRECO tp where tp.item = p.codigo and "+
                             BeeUtils.getCampoWhereSemAcento("tp.descricao")+"='"+sqlTexto(BeeUtils.semAcento(filtroTabelaPreco.toLowerCase()))+"')";

            }


            // Pick mode lists every product, so the stock filter applies only when choosing for a
            // sale.
            if(!bolApenasEscolherProduto) {
                // "M" needs a stock row with quantity above 0. For grid products (fl_grade 'S')
                // that row must be a grid row (id_itemgrade > 0), so grid stock alone does not
                // count. It is further narrowed by location and by a stock type other than empty
                // or "ITE".
                if ("M".equals(strFiltroEstoque)) {
                    sqlfiltroEstoque = (filter.length() > 0 || sqlfiltro.length()>0) ? " and " : " where ";
                    sqlfiltroEstoque += "exists(select 1 from PRODUTOS_ESTOQUE pe where pe.id_item = p.codigo and pe.qt_quantidade > 0.0 and (p.fl_grade = 'N' or (p.fl_grade = 'S' and pe.id_itemgrade > 0))";
                    //Inclui na SQL o Código da Estoque
                    sqlfiltroEstoque += cCodigoEstoque > 0 ? " and pe.id_local_estoque = " + cCodigoEstoque : "";
                    sqlfiltroEstoque += (cTipoEstoque != null && !cTipoEstoque.equals("") && !cTipoEstoque.equals("ITE")) ? " and pe.fl_tipo_estoque = '" + cTipoEstoque + "' " : "";
                    sqlfiltroEstoque += ")";
                }
            }

            // The barcode from the arguments wins over the one passed to this call, so a camera
            // scan cannot widen a screen opened for one barcode.
            String cod_barras_filtro = "";

            if (!cCodigoBarrasFiltro.isEmpty()) {
                cod_barras_filtro = cCodigoBarrasFiltro;
            } else {
                cod_barras_filtro = cod_barras;
            }

            if (!cod_barras_filtro.isEmpty()) {

                // Doubling quotes keeps a scanned ' inside the literal. The code matches either
                // the barcode column or the GTIN column.
                String cod_barras_sql = cod_barras_filtro.replace("'", "''");
                // " and " when any earlier fragment or search text has opened the WHERE clause,
                // otherwise " where ". The search-text check is split off only as a nested
                // ternary.
                sqlfiltroCodigoBarras = (sqlfiltro.length() > 0 || sqlfiltroEstoque.length() > 0 ) ? " and " : (filter.length() > 0) ? " and " : " where ";
                sqlfiltroCodigoBarras += "(id_codigobarras = '"+cod_barras_sql+"' or id_gtin = '"+cod_barras_sql+"')";

            }

            // For example, a limit of 0 in configlocal gives pages of 50 rows.
            int limit = (cCountLimit > 0) ? cCountLimit : 50;

            String sql = "";

            // Four query shapes. No text uses only the fragments. Numeric text in general mode
            // checks description, reference and exact code. Other text splits into words. Code
            // mode compares the code exactly.
            if (filter.length() <= 0) {
                sql = getSQL() + sqlfiltro + sqlfiltroEstoque + sqlfiltroCodigoBarras + " " + strFiltroOrdem;
            } else if(!mTipoPesquisa.equals(TIPO_PESQUISA.TP_CODIGO)) {

                // An integer goes into the code comparison unquoted. For example, "12" finds code
                // 12 and any description or reference containing 12.
                if(BeeUtils.verificaSeInteiro(filter)) {

                    sql = getSQL() + " where (" + campo_descricao + " like '%" + BeeUtils.semAcento(filter) + "%' or codigo=" + filter + " or " + campo_referencia + " like '%" + BeeUtils.semAcento(filter) + "%') " + sqlfiltro + sqlfiltroEstoque + sqlfiltroCodigoBarras + " " + strFiltroOrdem;

                } else {

                    // Every word must appear in the code, or every word in the description, or
                    // every word in the reference. "cabo azul" finds a description with both words
                    // in any order.
                    sql = getSQL() + " where ";

                    StringBuilder sbNome = new StringBuilder();
                    StringBuilder sbDesc = new StringBuilder();
                    StringBuilder sbRef = new StringBuilder();

                    // Splitting on a single space means doubled spaces make empty words. Those
                    // become like '%%', which matches any non-null value, so they add no
                    // restriction.
                    String[] filters = filter.split(" ");
                    for (int x = 0; x < filters.length; x++) {

                        if (x > 0) {

                            sbNome.append(" and ");
                            sbDesc.append(" and ");
                            sbRef.append(" and ");

                        }

                        sbNome.
                                append(campo_codigo).
                                append(" like '%").
                                append(sqlTexto(BeeUtils.semAcento(filters[x]))).
                                append("%' ");

                        sbDesc.
                                append(campo_descricao).
                                append(" like '%").
                                append(sqlTexto(BeeUtils.semAcento(filters[x]))).
                                append("%' ");

                        sbRef.
                                append(campo_referencia).
                                append(" like '%").
                                append(sqlTexto(BeeUtils.semAcento(filters[x]))).
                                append("%' ");

                    }

                    // The filter fragments come after the closing parenthesis, so they are ANDed
                    // with the whole OR group and not only with its last part.
                    sql += "(" +
                            "(" + sbNome + ")" +
                            " or " +
                            "(" + sbDesc + ")" +
                            " or " +
                            "(" + sbRef + ")" +
                            ") " + sqlfiltro + sqlfiltroEstoque + sqlfiltroCodigoBarras + " " + strFiltroOrdem;

                }

            } else {

                // Code mode compares CODIGO for equality. Non-integer text is quoted with its
                // quotes doubled, and numeric text stays a number.
                String filtroCodigo = BeeUtils.verificaSeInteiro(filter) ? filter : "'" + sqlTexto(filter) + "'";
                sql = getSQL()+" where CODIGO = "+filtroCodigo + sqlfiltro + sqlfiltroEstoque + sqlfiltroCodigoBarras + " " + strFiltroOrdem;

            }

            // Kept without limit and offset. The base class reads this field when it counts all
            // matching rows for the total shown.
            mSQLTotalRegistros = sql;

            Cursor cursor = null;

            try {

                // For example, limit 50 and offset 100 return rows 101 to 150 of the ordered
                // result.
                cursor = db_r3Att.rawQuery(mSQLTotalRegistros+" limit "+limit+" offset "+mOffset, null);
                cursor.moveToFirst();

                ModeloItemProduto vholder;

                while (!cursor.isAfterLast()) {

                    // Read by name, so getSQL must select these columns.
                    final boolean hasGRADE = BeeUtils.getCursorStr(cursor, "FL_GRADE").equals("S");
                    final int idItem = BeeUtils.getCursorInt(cursor, "CODIGO");

                    // Cleared before ShowProduto because it sets some of these only on some paths.
                    // nQtdeItem, for example, is set only when an order already exists, so without
                    // this reset a row would show the previous row's quantity.
                    nQtdeEstoque = 0;
                    nUnidadeEstoque = BeeUtils.getCursorStr(cursor, "UNIDADE");
                    nQtdeItem = 0;
                    nValor1Item = 0;
                    nValorCusto = 0;

                    // Passing the open cursor makes ShowProduto read the current row instead of
                    // querying again. It also leaves that cursor open for this loop.
                    ShowProduto(cursor,idItem);

                    // carregaDadosArrayUnidades reads cCodigoItem and nValorCusto, which
                    // ShowProduto has just set, so these two calls must stay in this order.
                    List<Unidade> aUnidade = carregaDadosArrayUnidades();

                    if (aUnidade != null) {

                        // Prefers the unit whose sigla equals the product's base unit and copies
                        // the open-order quantity onto it. Otherwise the first unit in sigla order
                        // is taken.
                        Unidade unidade = null;
                        for (Unidade item : aUnidade) {
                            if (item.getSigla().equals(nUnidadeEstoque)) {
                                item.setQtdeVenda(nQtdeItem);
                                unidade = item;
                                break;
                            }
                        }

                        if (unidade == null && aUnidade.size() > 0) {
                            unidade = aUnidade.get(0);
                        } else if (aUnidade.size() == 0) {


                            // With no unit rows the product still gets one unit. It is built from
                            // the catalog's unit, cost and sale price, with factor 1 and no
                            // freight, plus the price-table values ShowProduto found.
                            unidade = new Unidade(nUnidadeEstoque,
                                    cItemUnidade,
                                    nValorCusto,
                                    nValor1Item,
                                    1f,
                                    0f,
                                    nQtdeItem,
                                    idTabelaPreco,
                                    idPerfilDesconto,
                                    nItemPerfilDesconto,
                                    nDescontoFixoTabPrecoPerc,
                                    nDescontoFixoTabPrecoVlr);

                        }

                        // The empty first argument and null sixth argument are constant. The
                        // second line shows the brand and group as "<marca> | Grupo: <grupo>".
                        vholder = new ModeloItemProduto(
                                "",
                                idItem,
                                BeeUtils.getCursorStr(cursor, "DESCRICAO"),
                                BeeUtils.getCursorStr(cursor, "MARCA") + " | Grupo: " + BeeUtils.getCursorStr(cursor, "GRUPO"),
                                nQtdeEstoque,
                                null,
                                "S".equals(cDigitaPedido),
                                aUnidade,
                                unidade,
                                hasGRADE,
                                bolPermissaoExibiCusto,
                                bolMostraSiglaUnidadeMedida,
                                BeeUtils.getCursorStr(cursor, "ID_CODIGOBARRAS"),
                                BeeUtils.getCursorStr(cursor, "ID_GTIN"),
                                BeeUtils.getCursorFloat(cursor, "PE_COMISSAO"),
                                BeeUtils.getCursorStr(cursor, "DS_POSICAO"));

                        mModel.add(vholder);
                        // mOffset counts rows really added, so the next page's offset starts just
                        // after them.
                        mOffset++;

                    }

                    cursor.moveToNext();

                }

                // The empty-state text shows whenever nothing is listed after this page, including
                // on a first page with no matches.
                setSemDadosVisivel(mModel.isEmpty());

                // Counting all matching rows is left to the base class's handler, 50 ms later, so
                // this page shows first.
                mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);

                // With a barcode argument, no match and several matches each give a notice and
                // leave the list open. Exactly one match opens entry directly.
                if (!cCodigoBarrasFiltro.isEmpty()) {

                    if (mModel.isEmpty()) {
                        BeeMsg.showMessage(getActivity(), "Aviso", "Não foi encontrado nenhum produto com o código de barras: '" + cCodigoBarrasFiltro + "'");
                    } else if (mModel.size() > 1) {
                        BeeMsg.showMessage(getActivity(), "Aviso", "Foi encontrado mais de um produto com o código de barras: '" + cCodigoBarrasFiltro + "'\nPortanto será aberto a lista de produtos.");
                    } else {
                        // true forces code 5, so entry uses the fields left by the only
                        // ShowProduto call of this page, which is the matched product.
                        formarPreco(true);
                    }

                }

            } catch (Exception e) {

                // The error is shown, yet the inner finally still closes the cursor and the outer
                // one clears mLoading.
                e.printStackTrace();
                BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível carregar a lista de produtos.", e);

            } finally {

                BeeUtils.closeCursor(cursor);

            }

        } finally {

            mLoading = false;

        }

    }

    /**
     * Loads one product into the shared fields: item flag, code, stock, sale price, price table,
     * discount profile, fixed discounts, cost, area quantity and open-order quantity. Given a
     * cursor it reads that row. Given null it queries by code and closes its own cursor.
     */
    public void ShowProduto(Cursor cursorProduto, int CodigoProduto) {

        // Codes of -1 or lower return at once and leave every field as it was.
        if (CodigoProduto<=-1) {
            return;
        }

        String mCodigoProduto = Integer.toString(CodigoProduto);
        // Remembers whether the cursor is opened here, so finally closes only cursors this method
        // owns.
        boolean bFechaCursor = cursorProduto == null;
        Cursor cProduto = cursorProduto;
        Cursor cPede = null;
        Cursor cPede_pi = null;
        Cursor cEstoque = null;
        String mSQL = "";

        try {

            // Built on every call but used only when no cursor was passed.
            mSQL = getSQL()+" where codigo = "+mCodigoProduto;

            boolean encontrouProduto = true;

            if (cProduto == null) {

                cProduto = db_r3Att.rawQuery(mSQL, null);

                // A fresh cursor reports isAfterLast only when it has no rows. A missing code
                // therefore skips the product part but still runs the open-order quantity lookup.
                if (!cProduto.isAfterLast()) {

                    cProduto.moveToFirst();

                } else {

                    encontrouProduto = false;

                }

            }

            if (encontrouProduto) {

                // Must be read before the stock check, since the handler uses it to allow selling
                // with zero stock.
                flTipoItem = BeeUtils.getCursorStr(cProduto, "FL_TIPOITEM");
                boolean hasGRADE = BeeUtils.getCursorStr(cProduto, "FL_GRADE").equals("S");

                float saldo_acumulado_saldo_ped = 0;
                boolean descontaSaldoPedido = false;

                // Open-order balances come off the stock only when this BeeTnc check holds,
                // balance control is on, and the screen is not a quote.
                if (BeeTnc.isPaoDoSul()) {

                    if (cSaldoPed.equals("S") || BeeUtils.getExtrasBol(extras, "CTRLSALDO")) {
                        descontaSaldoPedido = !tipoOrcamento;
                    }

                    if (descontaSaldoPedido) {

                        // The document list is built once and reused. If no document controls
                        // balance, it stays empty and is queried again on the next call.
                        if (cTipoPed_select == "") {
                            try {
                                // Each EMPRESA_DOC description of the company with
                                // fl_controla_saldo_estoque 'S' is quoted and joined. Two rows A
                                // and B give 'A','B' for the IN clause below.
                                cPede = BeeUtils.getCursor("select ds_descricao from EMPRESA_DOC e where e.id_empresa = "+BeeUtils.getExtrasInt(extras,"ID_EMPRESA")+" and e.fl_controla_saldo_estoque = 'S'", db_r3Att);
                                if (!cPede.isAfterLast()) {
                                    cPede.moveToFirst();

                                    while (!cPede.isAfterLast()) {

                                        if (cTipoPed_select != "") {
                                            cTipoPed_select += ",";
                                        }

                                        cTipoPed_select += "'" + BeeUtils.getCursorStr(cPede, "DS_DESCRICAO") + "'";

                                        cPede.moveToNext();
                                    }

                                }
                            } finally {
                                BeeUtils.closeCursor(cPede);
                            }
                        }

                        // Cleared so the closeCursor in the next finally never acts on the
                        // document cursor a second time.
                        cPede = null;

                        try {

                            // Adds up ordered quantity times pack factor and the remaining SALDO
                            // over items of open orders (FL_STATUS 'A') of those document types.
                            // The 0 prefix keeps the code numeric.
                            cPede = db_r3.rawQuery(
                                        "select sum(pi.QTDE*QEC) as QTDE, sum(pi.SALDO) as SALDO from pedidoitem pi " +
                                        " join pedido p on (p.pedido = pi.pedido and p.FL_STATUS = 'A' and p.tipoped in (" + cTipoPed_select + ")) " +
                                        " where pi.codigo = 0" + mCodigoProduto, null);

                            if (!cPede.isAfterLast()) {
                                cPede.moveToFirst();

                                // OPCAOSELECIONADA 2 takes the remaining SALDO sum. Any other
                                // value takes the ordered quantity.
                                saldo_acumulado_saldo_ped = (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 2) ? cPede.getFloat(cPede.getColumnIndex("SALDO")) : cPede.getFloat(cPede.getColumnIndex("QTDE"));

                            }

                        } finally {

                            BeeUtils.closeCursor(cPede);

                        }

                    }
                }

                // carregaDadosArrayUnidades and ShowGrade read this code, so it must be set before
                // either runs.
                cCodigoItem = BeeUtils.getCursorStr(cProduto, "CODIGO");

                boolean temestoque = false;
                float nQtdeEstoqueReferente = 0;
                if (BeeUtils.getCursorFloat(cProduto, "QECAIXA") > 0) {
                    nQtdeEstoqueReferente = BeeUtils.getCursorFloat(cProduto, "QECAIXA");
                }

                // Kept as a ready-to-append suffix, for example " - Categoria: X", or empty when
                // the product has none.
                if (!BeeUtils.getCursorStr(cProduto, "DS_ITEM_CATEGORIA").equals("")) {
                    cCategoria = " - Categoria: "+BeeUtils.getCursorStr(cProduto, "DS_ITEM_CATEGORIA");
                } else {
                    cCategoria = "";
                }

                // Verificar|Carrega Estoque do Produto
                if (bolUtilizaMultiploEstoque || cTipoEstoque != null || hasGRADE) {

                    // "LCE" sums the product's stock for one location and that type only.
                    if ("LCE".equals(cTipoEstoque)){
                        String sqlEstoque = "select sum(QT_QUANTIDADE) as QT_QUANTIDADE " +
                                            "from produtos_estoque where id_item=" + mCodigoProduto + " and id_local_estoque=" + cCodigoEstoque + " and fl_tipo_estoque='" + cTipoEstoque + "'";

                        cEstoque = null;

                        try {

                            cEstoque = db_r3Att.rawQuery(sqlEstoque, null);

                            // A sum with no GROUP BY returns one row even when no stock rows
                            // match. This branch is therefore the one taken, and temestoque turns
                            // true whenever the query runs.
                            if (cEstoque != null && !cEstoque.isAfterLast()) {

                                cEstoque.moveToFirst();
                                this.nQtdeEstoque = BeeUtils.getCursorFloat(cEstoque, "QT_QUANTIDADE");
                                nUnidadeEstoque = BeeUtils.getCursorStr(cProduto, "UNIDADE");
                                temestoque = true;

                            } else {

                                this.nQtdeEstoque = 0;
                                nUnidadeEstoque = BeeUtils.getCursorStr(cProduto, "UNIDADE");

                            }

                        } finally {

                            BeeUtils.closeCursor(cEstoque);

                        }
                    } else {

                        // Other cases sum by the given type, or 'ITE' when none is set. Grid
                        // products count only grid rows.
                        String mSQLProdEstoque = "select sum(pe.QT_QUANTIDADE) as QT_QUANTIDADE " +
                                "from produtos_estoque pe where pe.id_item=" + mCodigoProduto +
                                ((cTipoEstoque != null && !cTipoEstoque.equals("")) ? " and pe.fl_tipo_estoque='" + cTipoEstoque + "' " : " and pe.fl_tipo_estoque='ITE' ") +
                                (hasGRADE ? " and id_itemgrade > 0 " : "");

                        cEstoque = null;

                        try {

                            cEstoque = db_r3Att.rawQuery(mSQLProdEstoque, null);

                            if (cEstoque != null && !cEstoque.isAfterLast()) {

                                cEstoque.moveToFirst();
                                this.nQtdeEstoque = BeeUtils.getCursorFloat(cEstoque, "QT_QUANTIDADE");
                                nUnidadeEstoque = BeeUtils.getCursorStr(cProduto, "UNIDADE");
                                temestoque = true;

                            } else {

                                this.nQtdeEstoque = 0;
                                nUnidadeEstoque = BeeUtils.getCursorStr(cProduto, "UNIDADE");

                            }

                        } catch (Exception e) {

                            e.printStackTrace();

                        } finally {

                            BeeUtils.closeCursor(cEstoque);

                        }
                    }
                }

                // Sem estoque carregado, usa o estoque do cadastro do produto
                if (this.nQtdeEstoque <= 0 && (cDigitaPedido.equals("S") && temestoque == false || !cDigitaPedido.equals("S"))) {

                    // Reached when stock is zero or less and either the screen is outside order
                    // mode or no stock query ran. In order mode, a stock-table sum of 0 is kept
                    // and the catalog ESTOQUE is not used.
                    this.nQtdeEstoque = BeeUtils.getCursorFloat(cProduto, "ESTOQUE");
                    nUnidadeEstoque = BeeUtils.getCursorStr(cProduto, "UNIDADE");

                }

                // For example, stock 10 with 4 already in open orders leaves 6. The result can
                // drop below zero.
                if (descontaSaldoPedido)
                    this.nQtdeEstoque -= saldo_acumulado_saldo_ped;

                // Price-table values are reset per product, so one with no table does not inherit
                // the previous row's table or discounts.
                boolean encontrouValorVendaTab = false;

                nItemPerfilDesconto = -1;
                idTabelaPreco = 0;
                idPerfilDesconto = 0;
                nDescontoFixoTabPrecoPerc = 0;
                nDescontoFixoTabPrecoVlr = 0;

                // In order mode, looks for client price tables for this product in the base unit.
                // When several rows match, the last row read sets the table, profile and
                // discounts.
                if ("S".equals(cDigitaPedido)){

                    Cursor cTabPrecoProduto = null;
                    try {
                        cTabPrecoProduto = db_r3Att.rawQuery("select ID_PERFILDESCONTO, PERFILDESCONTO, TABELAPRECO, UNIDADEMEDIDA, PRECOVENDA, PE_DESCONTO_FIXO, VL_DESCONTO_FIXO " +
                                                                 "from produtos_tabpreco tp " +
                                                                 "where tp.item = " + BeeUtils.getCursorStr(cProduto, "CODIGO") + " and tp.unidademedida = '" + nUnidadeEstoque + "' " +
                                                                 "and exists(select 1 from produtos_tabpreco_pes tpp where tpp.tabelapreco = tp.tabelapreco and tpp.pessoa = " + cPedCliente + ")", null);

                        if (!cTabPrecoProduto.isAfterLast()){

                            cTabPrecoProduto.moveToFirst();

                            while (!cTabPrecoProduto.isAfterLast()) {

                                nItemPerfilDesconto = BeeUtils.getCursorFloat(cTabPrecoProduto, "PERFILDESCONTO");

                                idTabelaPreco = BeeUtils.getCursorInt(cTabPrecoProduto,"TABELAPRECO");
                                idPerfilDesconto = BeeUtils.getCursorInt(cTabPrecoProduto,"ID_PERFILDESCONTO");

                                // The sale price is taken only from a row in the catalog unit, and
                                // encontrouValorVendaTab then stops the fallbacks below.
                                if (BeeUtils.getCursorStr(cTabPrecoProduto,"UNIDADEMEDIDA").equals(BeeUtils.getCursorStr(cProduto, "UNIDADE"))){
                                    nValor1Item =  BeeUtils.getCursorFloat(cTabPrecoProduto,"PRECOVENDA");
                                    encontrouValorVendaTab = true;
                                }

                                nDescontoFixoTabPrecoPerc  = BeeUtils.getCursorFloat (cTabPrecoProduto,"PE_DESCONTO_FIXO");
                                nDescontoFixoTabPrecoVlr = BeeUtils.getCursorFloat(cTabPrecoProduto,"VL_DESCONTO_FIXO");

                                cTabPrecoProduto.moveToNext();

                            }

                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                    } finally {

                        BeeUtils.closeCursor(cTabPrecoProduto);

                    }

                }

                // With no client price and an active price-table filter, tables with that
                // description linked to pessoa 0 are tried next.
                if (!encontrouValorVendaTab && filtroTabelaPreco.length() > 0){

                    Cursor cTabPrecoProduto = null;
                    try {
                        cTabPrecoProduto = db_r3Att.rawQuery("select ID_PERFILDESCONTO, PERFILDESCONTO, TABELAPRECO, UNIDADEMEDIDA, PRECOVENDA, PE_DESCONTO_FIXO, VL_DESCONTO_FIXO " +
                                                                 "from produtos_tabpreco tp " +
                                                                 "where tp.item = " + BeeUtils.getCursorStr(cProduto, "CODIGO") + " and tp.unidademedida = '" + nUnidadeEstoque + "' " +
                                                                 "and " + BeeUtils.getCampoWhereSemAcento("descricao") + " = '" + sqlTexto(BeeUtils.semAcento(filtroTabelaPreco.toLowerCase())) + "' " +
                                                                 "and exists(select 1 from produtos_tabpreco_pes tpp where tpp.tabelapreco = tp.tabelapreco and tpp.pessoa = 0)", null);

                        if (!cTabPrecoProduto.isAfterLast()){

                            cTabPrecoProduto.moveToFirst();

                            while (!cTabPrecoProduto.isAfterLast()) {

                                nItemPerfilDesconto = BeeUtils.getCursorFloat(cTabPrecoProduto, "PERFILDESCONTO");

                                idTabelaPreco = BeeUtils.getCursorInt(cTabPrecoProduto,"TABELAPRECO");
                                idPerfilDesconto = BeeUtils.getCursorInt(cTabPrecoProduto,"ID_PERFILDESCONTO");

                                if (BeeUtils.getCursorStr(cTabPrecoProduto,"UNIDADEMEDIDA").equals(BeeUtils.getCursorStr(cProduto, "UNIDADE"))){
                                    nValor1Item =  BeeUtils.getCursorFloat(cTabPrecoProduto,"PRECOVENDA");
                                    encontrouValorVendaTab = true;
                                }

                                nDescontoFixoTabPrecoPerc  = BeeUtils.getCursorFloat (cTabPrecoProduto,"PE_DESCONTO_FIXO");
                                nDescontoFixoTabPrecoVlr = BeeUtils.getCursorFloat(cTabPrecoProduto,"VL_DESCONTO_FIXO");

                                cTabPrecoProduto.moveToNext();

                            }

                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                    } finally {

                        BeeUtils.closeCursor(cTabPrecoProduto);

                    }


                }

                // Last resort: the catalog VENDA price.
                if (!encontrouValorVendaTab){
                    nValor1Item = BeeUtils.getCursorFloat(cProduto, "VENDA");
                }

                // A percentage with no fixed value is turned into a value. Price 50 with 10% gives
                // 5.
                if (nDescontoFixoTabPrecoVlr == 0 && nDescontoFixoTabPrecoPerc > 0){
                    nDescontoFixoTabPrecoVlr = nValor1Item * (nDescontoFixoTabPrecoPerc/100);
                }

                // These fields feed DigitaItemPedido, DigitaItemSimulado and ShowGrade when the
                // code-5 path or grade entry is used.
                cItemCodigo = BeeUtils.getCursorStr(cProduto, "CODIGO");
                cItemDescricao = BeeUtils.getCursorStr(cProduto, "DESCRICAO");
                cCodigoBarras = BeeUtils.getCursorStr(cProduto, "ID_CODIGOBARRAS");
                cItemUnidade = BeeUtils.getCursorStr(cProduto, "UNIDADE");
                cItemEmbalagem = BeeUtils.getCursorStr(cProduto, "EMBALAGEM");
                cItemQE = BeeUtils.getCursorStr(cProduto, "QECAIXA");
                nItemQE = BeeUtils.getCursorFloat(cProduto, "QECAIXA");
                cCodigoProdClick = BeeUtils.getCursorStr(cProduto, "CODIGO");
                cNomeProdClick = BeeUtils.getCursorStr(cProduto, "DESCRICAO");
                nValorCusto = BeeUtils.getCursorFloat(cProduto, "CUSTO");
                nValorItemMetragem = BeeUtils.getCursorFloat(cProduto, "QT_METROQUADRADO");

            }

            // Order quantity for this product and its unit, so a row shows what the order already
            // holds. An empty unit drops the unit condition.
            if ("S".equals(cDigitaPedido) && !"Novo".equals(cPedPedido)) {

                mSQL =  "select sum(QTDE) as QTDE from PEDIDOITEM " +
                        "WHERE PEDIDO = 0" + cPedPedido +
                        " AND  CODIGO = 0" + cItemCodigo +
                        (!cItemUnidade.equals("") ? " AND  UNIDADE = '" + cItemUnidade + "' " : "");

                try {

                    cPede_pi = BeeUtils.getCursor(mSQL, db_r3);

                    if (cPede_pi != null && cPede_pi.getCount() > 0) {
                        nQtdeItem = BeeUtils.getCursorFloat(cPede_pi, "QTDE");
                    }

                } finally {

                    BeeUtils.closeCursor(cPede_pi);

                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível carregar informações do produto.", e);

        } finally {

            // A cursor from the caller stays open for the caller's own loop.
            if (bFechaCursor) {
                BeeUtils.closeCursor(cProduto);
            }

        }

    }

    /**
     * Only stores the text. The list changes when pesquisar or a paging call runs.
     */
    public void setTextoPesquisa(String mTextoPesquisa) {
        this.mTextoPesquisa = mTextoPesquisa;
    }

    /**
     * Always restarts from the first page and returns true.
     */
    public boolean pesquisar() {

        ListaProduto(mTextoPesquisa.toUpperCase(), true);

        return true;

    }

    /**
     * Switching mode clears the text, so the list reloads unfiltered.
     */
    public boolean tipoPesquisaGeral() {

        mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;
        mTextoPesquisa = "";

        return pesquisar();

    }

    public boolean tipoPesquisaCodigo() {

        mTipoPesquisa = TIPO_PESQUISA.TP_CODIGO;
        mTextoPesquisa = "";

        return pesquisar();

    }

    /**
     * Clears brand, group and price-table filters before the dialog opens, so the new choice is
     * the only one active.
     */
    public boolean tipoPesquisaGrupoDefinido() {

        mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;

        this.filtroMarca = "";
        this.filtroGrupo = "";
        this.filtroTabelaPreco = "";

        ShowGrupos();

        return true;

    }

    public boolean tipoPesquisaMarcaDefinido() {

        mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;

        this.filtroMarca = "";
        this.filtroGrupo = "";
        this.filtroTabelaPreco = "";

        ShowMarcas();

        return true;

    }

    public boolean tipoPesquisaTabelaPrecoDefinido() {

        mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;

        this.filtroMarca = "";
        this.filtroGrupo = "";
        this.filtroTabelaPreco = "";

        ShowTabelasPrecos();

        return true;

    }

    /**
     * Each order method saves its code (0 code, 1 description, 2 reference) and reloads from the
     * first page.
     */
    public boolean ordemCodigo() {

        strFiltroOrdem = " order by codigo";
        saveConfigOrder(0);

        return pesquisar();

    }

    public boolean ordemDescricao() {

        strFiltroOrdem = " order by descricao";
        saveConfigOrder(1);

        return pesquisar();

    }

    public boolean ordemReferencia() {

        strFiltroOrdem = " order by referencia";
        saveConfigOrder(2);

        return pesquisar();

    }

    /**
     * The stock choice is saved (1 for "M", 0 for "T") and the list reloads.
     */
    public boolean estoqueMaior() {

        strFiltroEstoque = "M";
        saveConfigEstoque(1);

        return pesquisar();

    }

    public boolean estoqueTodos() {

        strFiltroEstoque = "T";
        saveConfigEstoque(0);

        return pesquisar();

    }

    /**
     * The update has no WHERE, so every configlocal row gets the value.
     */
    private void saveConfigOrder(int opcao) {

        String mSQL="update configlocal set produto_ordem = "+opcao;
        db_r3.execSQL(mSQL);

    }

    /**
     * Restores strFiltroOrdem from configlocal and returns the stored code. It returns -1 when the
     * table has no row. Codes other than 0 to 2 leave the order unchanged.
     */
    public int readConfigOrder() {

        Cursor cConfigLocal = null;
        int retorno = -1;

        try {

            cConfigLocal = db_r3.rawQuery("select produto_ordem from configlocal", null);

            if (!cConfigLocal.isAfterLast()) {

                cConfigLocal.moveToFirst();

                retorno = BeeUtils.getCursorInt(cConfigLocal, "produto_ordem");

                switch (retorno) {

                    case 0:
                        strFiltroOrdem = " order by codigo";
                        break;

                    case 1:
                        strFiltroOrdem = " order by descricao";
                        break;

                    case 2:
                        strFiltroOrdem = " order by referencia";
                        break;

                }

            }

        } finally {

            BeeUtils.closeCursor(cConfigLocal);

        }

        return retorno;

    }

    /**
     * Same pattern as saveConfigOrder, for the estoque_zero column.
     */
    private void saveConfigEstoque(int opcao) {

        String mSQL="update configlocal set estoque_zero = "+opcao;
        db_r3.execSQL(mSQL);

    }

    /**
     * Returns -1 with no row. Only 0 and 1 change strFiltroEstoque.
     */
    public int readConfigEstoque(){

        Cursor cConfigLocal = null;

        int retorno = -1;

        try {

            cConfigLocal = db_r3.rawQuery("select estoque_zero from configlocal", null);

            if (!cConfigLocal.isAfterLast()) {

                cConfigLocal.moveToFirst();
                retorno = BeeUtils.getCursorInt(cConfigLocal, "estoque_zero");

                switch (retorno) {

                    case 0:
                        strFiltroEstoque = "T";
                        break;

                    case 1:
                        strFiltroEstoque = "M";
                        break;

                }

            }

        } finally {

            BeeUtils.closeCursor(cConfigLocal);

        }

        return retorno;

    }

    /**
     * Saves the layout, rebuilds the list view for it and reloads from the first page.
     */
    public boolean layoutVertical() {

        mTipoListagem = BeeConstantes.TIPO_LISTAGEM.LISTAGEM_VERTICAL;
        saveLayoutLista(0);
        configListScroll();

        return pesquisar();

    }

    public boolean layoutGrade() {

        mTipoListagem = BeeConstantes.TIPO_LISTAGEM.LISTAGEM_GRADE;
        saveLayoutLista(1);
        configListScroll();

        return pesquisar();

    }

    /**
     * Code 0 is vertical and 1 is grid, matching readLayoutLista.
     */
    private void saveLayoutLista(int opcao) {

        String mSQL="update configlocal set venda_layout = "+opcao;
        db_r3.execSQL(mSQL);

    }

    /**
     * Only sets mTipoListagem. onActivityCreated reads this before configListScroll, so the saved
     * layout is used from the first draw.
     */
    public int readLayoutLista() {

        Cursor cConfigLocal = null;

        int retorno = -1;

        try {

            cConfigLocal = db_r3.rawQuery("select venda_layout from configlocal", null);

            if (!cConfigLocal.isAfterLast()) {

                cConfigLocal.moveToFirst();

                retorno = BeeUtils.getCursorInt(cConfigLocal, "venda_layout");

                switch (retorno) {

                    case 0:
                        mTipoListagem = BeeConstantes.TIPO_LISTAGEM.LISTAGEM_VERTICAL;
                        break;

                    case 1:
                        mTipoListagem = BeeConstantes.TIPO_LISTAGEM.LISTAGEM_GRADE;
                        break;

                }

            }

        } finally {

            BeeUtils.closeCursor(cConfigLocal);

        }

        return retorno;

    }

    /**
     * Counts all rows against the catalog database, using the SQL stored in mSQLTotalRegistros.
     */
    @Override
    public void getTotalRegistros() {

        super.getTotalRegistros(db_r3Att);

    }

    /**
     * First page with no search text. inserirNovosDados loads the next page with the current text.
     * Neither restarts the list.
     */
    @Override
    public void inserirDadosIniciais() {

        ListaProduto("",false);
        notifyDataSetChanged();

    }

    @Override
    public void inserirNovosDados() {

        ListaProduto(mTextoPesquisa.toUpperCase(), false);
        notifyDataSetChanged();

    }

    public ProdutosForm() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The views looked up in onActivityCreated come from this layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_produtosform, container, false);

    }

    /**
     * Wires views and listeners, reads settings and schedules the first load. It depends on
     * onCreate having set the databases, cDigitaPedido and extras.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState, "Produtos", "Listagem", R.drawable.ic_toolbar_produto, MainActivity.TIPO_MENU.MENU_LATERAL);

        Bundle args = getArguments();

        // TIPOMENU_BACK picks a back arrow instead of the side menu.
        if (args.getBoolean("TIPOMENU_BACK", false)){
            setActionBarTitle(MainActivity.TIPO_MENU.MENU_BACK);
        } else {
            setActionBarTitle(MainActivity.TIPO_MENU.MENU_LATERAL);
        }

        bolApenasEscolherProduto = args.getBoolean("APENAS_ESCOLHER_PRODUTO", false);

        // Company parameters read from the catalog database. Multiple stock widens the stock
        // lookup in ShowProduto, and the cost flag goes into each row model.
        bolUtilizaMultiploEstoque = BeeUtils.getParamEmpresaBol("FL_UTILIZA_MULTIPLO_ESTOQUE","S", db_r3Att);
        bolPermissaoExibiCusto = BeeUtils.getParamEmpresaBol("FL_PERMISSAO_EXIBI_CUSTO","S",db_r3Att);
        bolMostraSiglaUnidadeMedida = BeeUtils.getParamLocalInt("mostrasiglaunidademedida", db_r3) == 1;

        //Ordena Produtos
        readConfigOrder();
        // The saved order, stock filter and layout are restored before the first load scheduled at
        // the end of this method, so that load already uses them.
        readConfigEstoque();
        readLayoutLista();

        Cursor cConfigLocal = null;

        try {

            String mSQL = "select saldo_pedido, produto_pesquisa, listanumeroregistros from configlocal";
            cConfigLocal = db_r3.rawQuery(mSQL, null);

            if (!cConfigLocal.isAfterLast()) {

                cConfigLocal.moveToFirst();

                // Both balance control and page size depend on configlocal having a row. Without
                // one, cSaldoPed is never set.
                cSaldoPed = "N";

                if (BeeUtils.getCursorStr(cConfigLocal, "saldo_pedido").equals("1")) {

                    cSaldoPed = "S";

                }

                cCountLimit = BeeUtils.getCursorInt(cConfigLocal, "listanumeroregistros");

                // A failed read of produto_pesquisa falls back to 0 instead of aborting setup.
                try{

                    nProdutoPesquisa = BeeUtils.getCursorInt(cConfigLocal, "produto_pesquisa");

                }catch (Exception e) {

                    nProdutoPesquisa = 0;

                }

            }

            mSemDados = ((TextView) findViewById(R.id.semDadosProdutos));
            mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
            mRecyclerView = ((RecyclerView) findViewById(R.id.lvProdutos));
            mTotalCarregado = (TextView) findViewById(R.id.totalCarregado);
            mTotalRegistro = (TextView) findViewById(R.id.totalRegistro);

            mLayoutTotalRegistro = (LinearLayout) findViewById(R.id.LayoutTotalRegistroVenda);
            mTotalRegistroVenda = (TextView) findViewById(R.id.totalVenda);

            // The order total bar shows only in order mode. Its first value is VLRTOTALPEDIDO from
            // the arguments, and onActivityResult recomputes it from PEDIDOITEM.
            mLayoutTotalRegistro.setVisibility(
                "S".equals(cDigitaPedido) ? View.VISIBLE: View.GONE
            );

            mTotalRegistroVenda.setText("Total venda: "+BeeUtils.formataNumeroVendaValor(Double.valueOf(nValorTotal)));

            // Row tap. In manifest mode it returns the view id. Grid products go to the grade
            // listener. Others load the product and send a throwaway view with id 5 through
            // handler, like the purchase-price option.
            mClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int codigoEmbalagem = v.getId();

                    if (cManifestoColeta){

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("codigoembalagem", codigoEmbalagem);
                        fragmentoVoltarComResultado(Activity.RESULT_OK, returnIntent);

                    } else {

                        mHolder = (HolderProduto) v.getTag();

                        if (mHolder.model.isUtilizaGrade()) {
                            mClickListenerGrade.onClick(v);
                            return;
                        }

                        // Skipped while a page is loading, since ListaProduto writes the same
                        // fields. The entry screen then uses whatever that load wrote last.
                        if(!mLoading) {
                            ShowProduto(null,mHolder.model.getId());
                        }

                        // TP_EDITAR makes the result copy the returned quantity and price onto the
                        // row.
                        mTipoRetorno = TIPO_RETORNO.TP_EDITAR;
                        View opcao = new View(getActivity());
                        opcao.setId(5);
                        opcao.setTag(v.getTag());
                        handler.onClick(opcao);
                    }
                }
            };

            // Sets cCodigoItem from the row, as unit code elsewhere reads it, then opens the unit
            // choice.
            mClickListenerTrocaUnidade = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHolder = (HolderProduto) v.getTag();
                    cCodigoItem = String.valueOf(mHolder.model.getId());
                    ShowUnidadeMultipla();
                }
            };

            mClickListenerImagem = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImagemCompleta(v.getId());
                }
            };

            // ShowProduto sets cItemUnidade to the catalog unit, so the line after it replaces
            // that with the row's selected unit before ShowGrade.
            mClickListenerGrade = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mHolder = (HolderProduto) v.getTag();

                    ShowProduto(null,mHolder.model.getId());
                    cItemUnidade = mHolder.model.getUnidadeSelecionada().getSigla();
                    ShowGrade();

                }
            };

            // Minus button. The lock holds until the request-code-3 result arrives. If the row's
            // selected unit has no quantity, the lock is released at once and nothing opens.
            mClickListenerMenos = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!mBloqueiaOperacao) {

                        mBloqueiaOperacao = true;

                        mTipoRetorno = TIPO_RETORNO.TP_MENOS; // -
                        mHolder = (HolderProduto) v.getTag();

                        if(!mLoading) {
                            ShowProduto(null, mHolder.model.getId());
                        }

                        // Read before dispatch: with quantity 0 there is nothing to take off. With
                        // quantity 1 the result later reaches 0 and the item is excluded.
                        float tot = mHolder.model.getUnidadeSelecionada().getQtdeVenda();

                        if (tot > 0) {

                            View opcao = new View(getActivity());
                            opcao.setId(50);
                            opcao.setTag(v.getTag());
                            handler.onClick(opcao);

                        } else {

                            mBloqueiaOperacao = false;

                        }

                    }

                }
            };

            // Edit button. It does the same as a plain row tap, but without the manifest and grid
            // checks.
            mClickListenerEditar = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mHolder = (HolderProduto) v.getTag();

                    if(!mLoading) {
                        ShowProduto(null, mHolder.model.getId());
                    }

                    mTipoRetorno = TIPO_RETORNO.TP_EDITAR;
                    View opcao = new View(getActivity());
                    opcao.setId(5);
                    opcao.setTag(v.getTag());
                    handler.onClick(opcao);
                }
            };

            // Plus button. Unlike minus it has no quantity check, and the lock is released only by
            // the request-code-3 result.
            mClickListenerMais = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!mBloqueiaOperacao) {

                        mBloqueiaOperacao = true;
                        mTipoRetorno = TIPO_RETORNO.TP_MAIS; // +

                        mHolder = (HolderProduto) v.getTag();

                        if(!mLoading) {
                            ShowProduto(null, mHolder.model.getId());
                        }

                        View opcao = new View(getActivity());
                        opcao.setId(51);
                        opcao.setTag(v.getTag());
                        handler.onClick(opcao);

                    }

                }
            };

            // Runs after every listener slot is filled, since the list setup hands those listeners
            // to the rows.
            configListScroll();

            setExibirProgressbar(false);
            setExibirTotalRegistros(true);

            // The swipe button opens history for the swiped row and not for mHolder.
            mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
                @Override
                public void instantiateUnderlayButton(final RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                    underlayButtons.add(new UnderlayButton(
                        getActivity(),
                        "Histórico",
                        0,
                        getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {

                                // Loads the swiped row's product, whose code the history reads.
                                ShowProduto(null, ((HolderProduto) viewHolder).model.getId());
                                HistoricoProduto();

                            }
                        }
                    ));
                }
            };

            // The first page loads 50 ms later through the base handler, after views, listeners
            // and swipe setup exist.
            mHandlerLoad.sendMessageDelayed(new Message(), 50);

        } catch (Exception e) {

            // Setup errors, including a configlocal read failure, are shown and saved through
            // util, and the cursor is still closed.
            String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            util m_util = new util();
            m_util.showmessage(getActivity(), "SQL ERR", mensagem.toString());
            m_util.SaveErrMensagem(mensagem);

        } finally {

            BeeUtils.closeCursor(cConfigLocal);

        }

    }

    /**
     * Reads arguments and opens the databases before any view exists. onActivityCreated and every
     * query rely on these fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        cnt = this.getActivity();

        // Parametros
        Bundle args = getArguments();

        xconfig = (xConfig) args.getSerializable("CONFIG");

        // The arguments must carry DIGITA, because the next line calls equals on it.
        cDigitaPedido = args.getString("DIGITA");

        // Order details, stock type, location, barcode and fixed price table are read only in
        // order mode. Outside it, those fields keep their defaults, so no barcode filter or fixed
        // table applies.
        if(cDigitaPedido.equals("S")) {

            cPedPedido = args.getString("PEDIDO");
            cPedCliente = args.getString("CLIENTE");
            cPedNome = args.getString("NOME");
            cPedEspecie = args.getString("ESPECIE");
            cPedCondicao = args.getString("CONDICAO");
            cPedObsv1 = args.getString("OBSV1");
            cPedObsv2 = args.getString("OBSV2");
            cTipoPed = args.getString("TIPOPED");
            cEnviar = args.getString("ENVIAR");
            cNrNota = args.getString("NRNOTA");
            tipoOrcamento = args.getBoolean("ORCAMENTO");
            cDataEntrega = args.getString("DATAENTREGA");
            nValorTotal = args.getDouble("VLRTOTALPEDIDO",0);
            cTipoEstoque= args.getString("TIPOESTOQUE");
            cCodigoEstoque= BeeUtils.getExtrasInt(args, "CODIGOESTOQUE");
            qtdTroca = BeeUtils.getExtrasFloat(args, "QTDTROCA");
            cManifestoColeta    = "S".equals(BeeUtils.getExtrasStr(args,"MANIFESTOCOLETA"));

            // Normalised to "S" only for the exact text "Enviar". Anything else, null included,
            // becomes "N".
            cEnviar = !"Enviar".equals(cEnviar) ? "N": "S";

            cCodigoBarrasFiltro = args.getString("CODIGOBARRAS", "");

            idTabelaPrecoPar = args.getInt("TABELAPRECO");

        }

        // Both handles are set before criaIndices, which builds indexes through the catalog one.
        db_r3 = BeeDB.getDB3();
        db_r3Att = BeeDB.getDB3_user();

        // Cria Indices
        criaIndices();

        // The raw arguments stay available. Many extras are forwarded later straight from here.
        extras = args;

    }

    /**
     * Plain entry with no +/- or delete flag.
     */
    public void DigitaItemPedido(int CTipoPreco) {
        DigitaItemPedido(CTipoPreco,false,false,false);
    }

    /**
     * Builds the PedidoItemx arguments and opens it with request code 3, so onActivityResult can
     * update mHolder's row. Code 10 takes price, unit and quantity from the row's selected
     * Unidade. Other codes use the ShowProduto fields.
     */
    public void DigitaItemPedido( int CTipoPreco, boolean LOpe_Menos, boolean LOpe_Mais, boolean LOpe_Excluir ) {

        Bundle args;
        args = new Bundle();

        // Price-table and discount values go in first from the shared fields. Code 10 then
        // overwrites them with the selected unit's own values.
        args.putSerializable("CONFIG", xconfig);
        args.putBoolean("OPE_MENOS", LOpe_Menos);
        args.putBoolean("OPE_MAIS", LOpe_Mais);
        args.putBoolean("OPE_EXCLUIR", LOpe_Excluir);
        args.putString("CCODIGOPRODCLICK", cCodigoProdClick);
        args.putString("CNOMEPRODCLICK", cNomeProdClick);
        args.putString("DATAENTREGA", cDataEntrega);
        args.putDouble("VLRTOTALPEDIDO", nValorTotal);
        args.putInt("TABELAPRECO", idTabelaPreco);
        args.putInt("ID_PERFILDESCONTO", idPerfilDesconto);
        args.putFloat("CPERFILDESCONTO", nItemPerfilDesconto);
        args.putFloat("NDESCPERCITEM", nDescontoFixoTabPrecoPerc);
        args.putFloat("NDESCVLRITEM", nDescontoFixoTabPrecoVlr);

        if (CTipoPreco == 10)  {

            String unidade_sigla = mHolder.model.getUnidadeSelecionada().getSigla();
            float unidade_preco = mHolder.model.getUnidadeSelecionada().getPreco();
            String preco_venda = String.valueOf(unidade_preco);
            float unidade_qtde = mHolder.model.getUnidadeSelecionada().getQtdeVenda();
            String qtde = String.valueOf(unidade_qtde);

            float nComissaoTmp = mHolder.model.getComissaoMax();

            args.putInt("TABELAPRECO", mHolder.model.getUnidadeSelecionada().getTabelaPreco());
            args.putInt("ID_PERFILDESCONTO", mHolder.model.getUnidadeSelecionada().getPerfilDesconto());
            args.putFloat("CPERFILDESCONTO", mHolder.model.getUnidadeSelecionada().getPerfilDescontoPerc());

            // Fixed discounts from the unit replace the defaults only when above zero. Otherwise
            // the values from the last ShowProduto call remain.
            if (mHolder.model.getUnidadeSelecionada().getPerfilDescontoPercFixo() > 0)
                args.putFloat("NDESCPERCITEM", mHolder.model.getUnidadeSelecionada().getPerfilDescontoPercFixo());

            if (mHolder.model.getUnidadeSelecionada().getPerfilDescontoValorFixo() > 0)
                args.putFloat("NDESCVLRITEM", mHolder.model.getUnidadeSelecionada().getPerfilDescontoValorFixo());

            // Unit factor, for example 12 when one unit holds 12 base units.
            args.putFloat("NITEMQEREF", mHolder.model.getUnidadeSelecionada().getQtdeReferente());

            args.putString("NVALOR1ITEM", preco_venda);
            args.putString("CITEMVALOR", preco_venda);
            args.putString("NVALOR2ITEM", preco_venda);

            args.putString("CITEMUNIDADE", unidade_sigla);
            args.putString("CITEMEMBALAGEM", unidade_sigla);
            args.putString("CITEMQE", qtde);
            args.putFloat("NITEMQE", unidade_qtde);

            args.putString("CVALOR1", preco_venda);
            args.putString("CVALOR2", "");
            args.putString("CITEMQTDE", qtde);
            args.putString("CITEMVALOR", preco_venda);

            args.putFloat("NQTDEITEM", unidade_qtde);

            args.putFloat("NVALORITEM", unidade_preco);

            args.putFloat("NVALORITEM_METRAGEM", nValorItemMetragem);

            args.putFloat("VLRFRETE", mHolder.model.getUnidadeSelecionada().getValorFrete());

            args.putFloat("PE_COMISSAO_MAX",nComissaoTmp);
        } else {

            args.putString("CITEMQTDE", cItemQtde);
            args.putString("CITEMVALOR", cItemValor);
            args.putFloat("NQTDEITEM", nQtdeItem);

            // Code 5 uses the first sale price and code 6 the second. Any other code keeps the
            // nValorItem left by the previous call.
            if (CTipoPreco==5) {
                nValorItem = nValor1Item;
            } else if (CTipoPreco==6) {
                nValorItem = nValor2Item;
            }

            args.putFloat("NVALORITEM", nValorItem);

            args.putFloat("NVALORITEM_METRAGEM", nValorItemMetragem);

            args.putFloat("NVALOR1ITEM", nValor1Item);
            args.putFloat("NVALOR2ITEM", nValor2Item);

            args.putFloat("PE_COMISSAO_MAX",nComissaoMax);
        }

        args.putString("CDIGITAPEDIDO", cDigitaPedido);
        args.putString("CPEDPEDIDO", cPedPedido);
        args.putString("CPEDCLIENTE", cPedCliente);
        args.putString("CPEDNOME", cPedNome);
        args.putString("CPEDESPECIE", cPedEspecie);
        args.putString("CPEDCONDICAO", cPedCondicao);
        args.putString("CPEDOBSV1", cPedObsv1);
        args.putString("CPEDOBSV2", cPedObsv2);

        args.putString("flTipoItem", flTipoItem);
        args.putString("CITEMCODIGO", cItemCodigo);
        args.putString("CITEMDESCRICAO", cItemDescricao);
        args.putString("CCODIGOBARRAS", cCodigoBarras);

        // Code 5 sends the base unit with one per pack. Other non-10 codes send the packaging unit
        // and its pack quantity. For code 10 these keys are already set above.
        if (CTipoPreco == 5) {
            args.putString("CITEMUNIDADE", cItemUnidade);
            args.putString("CITEMEMBALAGEM", cItemUnidade);
            args.putString("CITEMQE", "1");
            args.putFloat("NITEMQE", Float.parseFloat("1"));
        } else if (CTipoPreco != 10) {
            args.putString("CITEMUNIDADE", cItemEmbalagem);
            args.putString("CITEMEMBALAGEM", cItemEmbalagem);
            args.putString("CITEMQE", cItemQE);
            args.putFloat("NITEMQE", nItemQE);
        }

        args.putString("CTIPOPED", cTipoPed);
        args.putString("CTIPODOC", extras.getString("CTIPODOC"));
        args.putString("CENVIAR", cEnviar);
        args.putString("CNRNOTA", cNrNota);
        args.putBoolean("LPEDIDOVER", false);
        args.putInt("CTIPOPRECO", CTipoPreco);
        args.putBoolean("ORCAMENTO", tipoOrcamento);
        // Stock location and grid item always go as 0 from here. Grid items go through ShowGrade
        // instead.
        args.putInt("CODIGOESTOQUE", 0);
        args.putInt("CODIGOITEMGRADE", 0);
        args.putFloat("QTDTROCA", qtdTroca);
        args.putInt("PEDIDOITEM", BeeUtils.getExtrasInt(extras, "PEDIDOITEM"));
        args.putString("CTRLSALDO", BeeUtils.getExtrasStr(extras, "CTRLSALDO"));
        args.putInt("ID_EMPRESA", BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
        args.putBoolean("FL_REGRA_PERFILDESCONTO", BeeUtils.getExtrasBol(extras, "FL_REGRA_PERFILDESCONTO"));
        args.putBoolean("FL_ALTERA_VALOR_SEM_DESC", BeeUtils.getExtrasBol(extras, "FL_ALTERA_VALOR_SEM_DESC"));
        args.putInt("ID_DOC", BeeUtils.getExtrasInt(extras,"ID_DOC"));
        args.putString("FL_DOC", BeeUtils.getExtrasStr(extras,"FL_DOC"));
        args.putInt("ID_BEM", BeeUtils.getExtrasInt(extras,"ID_BEM"));
        args.putString("FL_PARCELAMENTO_PROPRIO",BeeUtils.getExtrasStr(extras,"FL_PARCELAMENTO_PROPRIO"));
        args.putString("FL_CREDITO",BeeUtils.getExtrasStr(extras,"FL_CREDITO"));
        args.putString("FL_NEOGRID",BeeUtils.getExtrasStr(extras, "FL_NEOGRID"));
        args.putString("PE_FLEX_BONIFICACAO",BeeUtils.getExtrasStr(extras, "PE_FLEX_BONIFICACAO"));
        args.putString("VL_DESCONTO_BOLETO",BeeUtils.getExtrasStr(extras, "VL_DESCONTO_BOLETO"));


        // Request code 3 is the one onActivityResult treats as a return from item entry for
        // mHolder's row.
        BeeUtils.navegacao(PedidoItemx.class, args, true, this, 3);

    }

    /**
     * Same data as order entry, with SIMULACAO set and no order, client or delete arguments. It
     * opens with request code 0, so only the generic PEDIDO branch of onActivityResult can apply
     * to its result.
     */
    public void DigitaItemSimulado(int CTipoPreco) {

        Bundle args;
        args = new Bundle();
        args.putBoolean("SIMULACAO", true);     // Simulação
        args.putSerializable("CONFIG", xconfig);
        args.putString("CCODIGOPRODCLICK", cCodigoProdClick);
        args.putString("CNOMEPRODCLICK", cNomeProdClick);
        args.putString("DATAENTREGA", cDataEntrega);

        // Code 10 again takes price, unit and quantity from the row's selected unit.
        if (CTipoPreco == 10)  {
            String unidade_sigla = mHolder.model.getUnidadeSelecionada().getSigla();
            float unidade_preco = mHolder.model.getUnidadeSelecionada().getPreco();
            String preco_venda = String.valueOf(unidade_preco);
            float unidade_qtde = mHolder.model.getUnidadeSelecionada().getQtdeVenda();
            String qtde = String.valueOf(unidade_qtde);

            args.putString("NVALOR1ITEM", preco_venda);
            args.putString("CITEMVALOR", preco_venda);
            args.putString("NVALORITEM", preco_venda);
            args.putFloat("NVALORITEM_METRAGEM", nValorItemMetragem);
            args.putString("NVALOR2ITEM", preco_venda);

            args.putString("CITEMUNIDADE", unidade_sigla);
            args.putString("CITEMEMBALAGEM", unidade_sigla);
            args.putString("CITEMQE", qtde);
            args.putFloat("NITEMQE", unidade_qtde);

            args.putString("CVALOR1", preco_venda);
            args.putString("CVALOR2", "");
            args.putString("CITEMQTDE", qtde);
            args.putString("CITEMVALOR", preco_venda);
            args.putFloat("NQTDEITEM", unidade_qtde);
            args.putFloat("NVALORITEM", unidade_preco);
            args.putFloat("NVALORITEM_METRAGEM", nValorItemMetragem);
            args.putFloat("VLRFRETE", mHolder.model.getUnidadeSelecionada().getValorFrete());
        } else {
            args.putString("CITEMQTDE", cItemQtde);
            args.putString("CITEMVALOR", cItemValor);
            args.putFloat("NQTDEITEM", nQtdeItem);
            if (CTipoPreco==5) {
                nValorItem = nValor1Item;
            } else if (CTipoPreco==6) {
                nValorItem = nValor2Item;
            }
            args.putFloat("NVALORITEM", nValorItem);
            args.putFloat("NVALORITEM_METRAGEM", nValorItemMetragem);
            args.putFloat("NVALOR1ITEM", nValor1Item);
            args.putFloat("NVALOR2ITEM", nValor2Item);
        }

        args.putString("flTipoItem", flTipoItem);
        args.putString("CITEMCODIGO", cItemCodigo);
        args.putString("CITEMDESCRICAO", cItemDescricao);
        args.putString("CCODIGOBARRAS", cCodigoBarras);

        if (CTipoPreco == 5) {
            args.putString("CITEMUNIDADE", cItemUnidade);
            args.putString("CITEMEMBALAGEM", cItemUnidade);
            args.putString("CITEMQE", "1");
            args.putFloat("NITEMQE", Float.parseFloat("1"));
        } else if (CTipoPreco != 10) {
            args.putString("CITEMUNIDADE", cItemEmbalagem);
            args.putString("CITEMEMBALAGEM", cItemEmbalagem);
            args.putString("CITEMQE", cItemQE);
            args.putFloat("NITEMQE", nItemQE);
        }

        args.putFloat("NDESCPERCITEM", nDescontoFixoTabPrecoPerc);
        args.putFloat("NDESCVLRITEM", nDescontoFixoTabPrecoVlr);

        args.putFloat("CTIPOPRECO", CTipoPreco);
        args.putInt("TABELAPRECO", idTabelaPreco);
        args.putInt("ID_PERFILDESCONTO", idPerfilDesconto);

        // As in order entry, stock location and grid item are always 0.
        args.putInt("CODIGOESTOQUE", 0);
        args.putInt("CODIGOITEMGRADE", 0);

        args.putString("CTRLSALDO", BeeUtils.getExtrasStr(extras, "CTRLSALDO"));
        args.putInt("ID_EMPRESA", BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
        args.putBoolean("FL_REGRA_PERFILDESCONTO", BeeUtils.getExtrasBol(extras, "FL_REGRA_PERFILDESCONTO"));
        args.putBoolean("FL_ALTERA_VALOR_SEM_DESC", BeeUtils.getExtrasBol(extras, "FL_ALTERA_VALOR_SEM_DESC"));
        args.putInt("ID_DOC", BeeUtils.getExtrasInt(extras,"ID_DOC"));
        args.putString("FL_DOC", BeeUtils.getExtrasStr(extras,"FL_DOC"));
        args.putInt("ID_BEM", BeeUtils.getExtrasInt(extras,"ID_BEM"));
        args.putString("FL_PARCELAMENTO_PROPRIO",BeeUtils.getExtrasStr(extras,"FL_PARCELAMENTO_PROPRIO"));
        args.putString("FL_CREDITO",BeeUtils.getExtrasStr(extras,"FL_CREDITO"));
        args.putString("FL_NEOGRID",BeeUtils.getExtrasStr(extras, "FL_NEOGRID"));
        args.putString("PE_FLEX_BONIFICACAO",BeeUtils.getExtrasStr(extras, "PE_FLEX_BONIFICACAO"));
        args.putString("VL_DESCONTO_BOLETO",BeeUtils.getExtrasStr(extras, "VL_DESCONTO_BOLETO"));


        BeeUtils.navegacao(PedidoItemx.class, args, true, this, 0);

    }

    /**
     * Opens the camera reader with request code 1 and automatic reading. A result of type QRCODE
     * reloads the list for the scanned code.
     */
    public void abreLeitorCamera(){

        Intent intent = new Intent(getContext(), LeitorCamera.class);
        intent.putExtra("ID_ORDEMSERVICO", 0);
        intent.putExtra("ID_ORDEMSERVICOITEM", 0);
        intent.putExtra("LEITOR_AUTOMATICO", true);
        startActivityForResult(intent, 1);

    }

    /**
     * Dispatches on request code. 3 updates the row after item entry. 1 re-reads the order item
     * after a screen that may have saved one. Then any OK or 100 result carrying PEDIDO updates
     * the order total and the result returned to the caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {

            // This local shadows the extras field, so only the returned data is read below.
            Bundle extras = data != null ? data.getExtras() : null;

            // The lock is released for any request-code-3 result, cancelled ones included, so the
            // +/- buttons work again.
            if (requestCode == 3 && mHolder != null) { //PedidoItemx

                mBloqueiaOperacao = false;

                // 100 is the code PedidoItemx returns after a save. Other codes leave the row
                // unchanged.
                if (resultCode == 100) {

                    Float qtdPed = 0f;

                    // The row's selected unit holds the quantity and price. Each branch writes the
                    // new values into it so later taps start from them.
                    Unidade unidade = mHolder.model.getUnidadeSelecionada();

                    qtdPed = unidade.getQtdeVenda();

                    Float valorCursor = unidade.getPrecoVenda();

                    switch (mTipoRetorno) {

                        case TP_MAIS: // +

                            if (data != null)
                                valorCursor = extras.getFloat("VLR");

                            // For example, quantity 2 with VLR 5.5 gives 3 and a total of 16.5.
                            Float newQtde = qtdPed + 1;
                            mHolder.tvQtde.setText(BeeUtils.formataNumeroVendaQtde(newQtde));
                            mHolder.tvPreco.setText(BeeUtils.formataNumeroVendaValor(valorCursor));
                            mHolder.tvQtdeDescricao.setTextColor(getActivity().getResources().getColor(R.color.corTextoEditFundoFocusConteudo));
                            mHolder.tvQtde.setTextColor(getActivity().getResources().getColor(R.color.corTextoEditFundoFocusConteudo));
                            mHolder.layoutRight.setBackgroundColor(getActivity().getResources().getColor(R.color.corFundoProdutoQuantidadeInformada));

                            unidade.setQtdeVenda(newQtde);
                            unidade.setPrecoVenda(valorCursor);

                            Float vlrTotal = newQtde * unidade.getPrecoVenda();
                            mHolder.tvTotal.setText(BeeUtils.formataNumeroVendaValor(vlrTotal));
                            break;
                        case TP_MENOS:
                            // -

                            if (data != null)
                                valorCursor = extras.getFloat("VLR");

                            // Quantity 3 gives 2 and the row updates. Quantity 1 gives 0, so the
                            // item is deleted instead.
                            Float tmpqtde = qtdPed - 1;

                            if (tmpqtde > 0) {

                                mHolder.tvQtde.setText(BeeUtils.formataNumeroVendaQtde(tmpqtde));

                                mHolder.tvPreco.setText(BeeUtils.formataNumeroVendaValor(valorCursor));
                                mHolder.tvQtdeDescricao.setTextColor(getActivity().getResources().getColor(R.color.corTextoEditFundoFocusConteudo));
                                mHolder.tvQtde.setTextColor(getActivity().getResources().getColor(R.color.corTextoEditFundoFocusConteudo));
                                mHolder.layoutRight.setBackgroundColor(getActivity().getResources().getColor(R.color.corFundoProdutoQuantidadeInformada));

                                unidade.setQtdeVenda(tmpqtde);
                                unidade.setPrecoVenda(valorCursor);

                                vlrTotal = tmpqtde * unidade.getPrecoVenda();
                                mHolder.tvTotal.setText(BeeUtils.formataNumeroVendaValor(vlrTotal));

                            } else {
                                // Set back to edit first, so the delete screen's own result is
                                // copied as an edit and not taken off again.
                                mTipoRetorno = TIPO_RETORNO.TP_EDITAR;
                                handlerExcluir.sendMessageDelayed(new Message(), 50);
                            }
                            break;

                        case TP_EDITAR:

                            // Quantity and price come from the returned QTDE and VLR. A quantity
                            // of zero or less gives the row its "not entered" colours again.
                            if (data != null) {

                                qtdPed = extras.getFloat("QTDE");
                                valorCursor = extras.getFloat("VLR");

                                mHolder.tvQtde.setText(BeeUtils.formataNumeroVendaQtde(qtdPed));
                                mHolder.tvPreco.setText(BeeUtils.formataNumeroVendaValor(valorCursor));

                                if (qtdPed <= 0) {

                                    mHolder.tvQtdeDescricao.setTextColor(getActivity().getResources().getColor(R.color.black));
                                    mHolder.tvQtde.setTextColor(getActivity().getResources().getColor(R.color.black));
                                    mHolder.layoutRight.setBackgroundColor(getActivity().getResources().getColor(R.color.corFundoProdutoQuantidadeNaoInformada));

                                } else {
                                    mHolder.tvQtdeDescricao.setTextColor(getActivity().getResources().getColor(R.color.corTextoEditFundoFocusConteudo));
                                    mHolder.tvQtde.setTextColor(getActivity().getResources().getColor(R.color.corTextoEditFundoFocusConteudo));
                                    mHolder.layoutRight.setBackgroundColor(getActivity().getResources().getColor(R.color.corFundoProdutoQuantidadeInformada));
                                }

                                unidade.setQtdeVenda(qtdPed);
                                unidade.setPrecoVenda(valorCursor);

                                vlrTotal = qtdPed * unidade.getPrecoVenda();
                                mHolder.tvTotal.setText(BeeUtils.formataNumeroVendaValor(vlrTotal));

                            }

                            break;
                    }
                }

            } else if (requestCode == 1) {

                // Request code 1 is shared by history, photos and the camera. Only a result
                // carrying PEDIDO updates the row.
                if (resultCode == Activity.RESULT_OK) {

                    if (mHolder != null) {

                        if (extras != null && extras.getString("PEDIDO") != null) {

                            // A saved new order gets its number here, so later PEDIDOITEM lookups
                            // find its rows.
                            if (cPedPedido.equals("Novo")) {
                                cPedPedido = extras.getString("PEDIDO");
                            }

                            // Quantity and price are read from the saved order for the current
                            // item and unit. Total = quantity × price, for example 2 × 7.5 = 15.
                            String mSQL =   "select sum(QTDE) as QTDE from PEDIDOITEM " +
                                    "WHERE PEDIDO = 0" + cPedPedido +
                                    " AND  CODIGO = 0" + cItemCodigo +
                                    (!cItemUnidade.equals("") ? " AND  UNIDADE = '" + cItemUnidade + "' " : "");

                            Float qtdPed = BeeUtils.getCursorFloat(db_r3, mSQL);

                            mSQL =  "select VALOR from PEDIDOITEM " +
                                    "WHERE PEDIDO = 0" + cPedPedido +
                                    " AND  CODIGO = 0" + cItemCodigo +
                                    (!cItemUnidade.equals("") ? " AND  UNIDADE = '" + cItemUnidade + "' " : "");

                            Float valorCursor = BeeUtils.getCursorFloat(db_r3, mSQL);

                            mHolder.tvQtde.setText(BeeUtils.formataNumeroVendaQtde(qtdPed));

                            mHolder.tvPreco.setText(BeeUtils.formataNumeroVendaValor(valorCursor));

                            mHolder.tvQtdeDescricao.setTextColor(getActivity().getResources().getColor(R.color.corTextoEditFundoFocusConteudo));
                            mHolder.tvQtde.setTextColor(getActivity().getResources().getColor(R.color.corTextoEditFundoFocusConteudo));
                            mHolder.layoutRight.setBackgroundColor(getActivity().getResources().getColor(R.color.corFundoProdutoQuantidadeInformada));

                            Float vlrTotal = qtdPed * valorCursor;
                            mHolder.tvTotal.setText(BeeUtils.formataNumeroVendaValor(vlrTotal));

                        }

                    }

                }

            }

            // An OK or 100 result with PEDIDO passes the order number, freight and total into the
            // host activity's intent and sets that intent as this fragment's result.
            if ((resultCode == Activity.RESULT_OK || resultCode == 100) && extras != null && extras.getString("PEDIDO") != null) {

                Intent returnIntent = getActivity().getIntent();

                String cPedidoCursor = extras.getString("PEDIDO");

                returnIntent.putExtra("PEDIDO", cPedidoCursor);
                returnIntent.putExtra("VLRFRETE", extras.getFloat("VLRFRETE", 0f));
                returnIntent.putExtra("VLRTOTALPEDIDO", extras.getDouble("VLRTOTALPEDIDO", 0));

                cPedPedido = cPedidoCursor;

                Cursor cTotalPedidoItem = null;

                try {

                    // Order total = sum of price × quantity plus freight, with missing freight
                    // counted as 0. Items 2 × 10 with freight 1 and 1 × 5 give 26.
                    String mSQLTotalPedido = "select sum((VALOR * QTDE) + coalesce(VLRFRETE,0)) as VLRLIQUIDO from PEDIDOITEM where PEDIDO = 0" + cPedidoCursor;

                    cTotalPedidoItem = BeeUtils.getCursor(mSQLTotalPedido, db_r3);

                    if (cTotalPedidoItem.getCount() > 0) {

                        mTotalRegistroVenda.setText("Total venda: " + BeeUtils.formataNumeroVendaValor(BeeUtils.getCursorFloat(cTotalPedidoItem, "VLRLIQUIDO")));

                    }

                } finally {

                    BeeUtils.closeCursor(cTotalPedidoItem);

                }

                setResult(Activity.RESULT_OK, returnIntent);

            } else if (resultCode == Activity.RESULT_OK && data != null && "QRCODE".equals(data.getStringExtra("tipo"))) {

                // Reached only when the result has no PEDIDO. An empty reading does nothing, and a
                // code reloads the list filtered by it.
                String cod_barras = data.getStringExtra("resultado_leitor");

                if (!cod_barras.isEmpty()) {

                    ListaProduto("",true,cod_barras);

                }

            }

        } catch (Exception e) {

            // Any error while applying a result is only printed, and the screen keeps its state.
            e.printStackTrace();

        }

    }

    /**
     * Opens entry with the delete flag and code 5 for mHolder's product. It is posted 50 ms later
     * so the current result is finished first.
     */
    private Handler handlerExcluir = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            DigitaItemPedido(5,false, false, true);
            super.handleMessage(msg);

        }
    };

    /**
     * Back returns OK with no data and leaves. The method returns true for every key, consuming
     * it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                getActivity();
                setResult(Activity.RESULT_OK,null);
                fragmentoVoltar();

                break;
        }

        return true;

    }

    /**
     * Starts the retry chain at attempt 0.
     */
    public List<Unidade> carregaDadosArrayUnidades() {
        return carregaDadosArrayUnidades(0);
    }

    /**
     * Builds the units of cCodigoItem with prices. The client price table comes first, then the
     * general one linked to pessoa 0, then the unit's own value. On failure it retries itself:
     * attempts 0 to 4 make five tries with waits of 200, 400 and 600 ms, and the error shows after
     * the fifth.
     */
    public List<Unidade> carregaDadosArrayUnidades(int tentativa) {

        List<Unidade> aUnidade = new ArrayList<>();

        Cursor cur_unidades = null;
        Cursor cPede_pi = null;
        String mSQL = "";

        try {

            StringBuilder sql = new StringBuilder();
            // coalesce picks the client table price, then the general table price, then
            // pu.vl_unidade. A missing discount profile reads as -1, matching nItemPerfilDesconto.
            sql.append("select distinct pu.id_unidade, pu.sg_unidade as UN, pu.nm_medida, coalesce(tbpc.precovenda,tbpv.precovenda,pu.vl_unidade) as VLR, pu.qt_unidade as QT, pu.VL_FRETE ")
                    .append(",tbpc.ID_PERFILDESCONTO, coalesce(tbpc.PERFILDESCONTO, -1) as PERFILDESCONTO, tbpc.TABELAPRECO, tbpc.PE_DESCONTO_FIXO, tbpc.VL_DESCONTO_FIXO ")
                    .append(",tbpv.ID_PERFILDESCONTO as ID_PERFILDESCONTO_V, coalesce(tbpv.PERFILDESCONTO, -1) as PERFILDESCONTO_V, tbpv.TABELAPRECO as TABELAPRECO_V, tbpv.PE_DESCONTO_FIXO as PE_DESCONTO_FIXO_V, tbpv.VL_DESCONTO_FIXO as VL_DESCONTO_FIXO_V ")
                    .append("from PRODUTOS_UNIDADE pu  ");

            // Without a client the client-table join looks for pessoa 0.
            String cCodigoPessoa = "0";

            if (!cPedCliente.equals("")){

                cCodigoPessoa = cPedCliente;

            }

            String descTabela1 = "";
            String descTabela2 = "";
            String codItem = "pu.id_item";

            if (BeeUtils.verificaVazio(filtroTabelaPreco)){

                // && binds tighter than ||, so this is the first BeeTnc check alone, or the second
                // together with no fixed table. Either replaces pu.id_item with a constant in the
                // general-table join.
                if (BeeTnc.isSalgadosCongelados() || BeeTnc.isBeneTu() && idTabelaPrecoPar == 0) {
                    codItem = "-99999999";
                }

            } else {

                // Both joins are limited to tables with the chosen description, its quotes
                // doubled.
                descTabela1 = " and tbpc.descricao = '" + sqlTexto(filtroTabelaPreco) + "' ";
                descTabela2 = " and tbpv.descricao = '" + sqlTexto(filtroTabelaPreco) + "' ";

            }

            // A fixed table id replaces any description condition in both joins.
            if (idTabelaPrecoPar > 0){

                descTabela1 = " and tbpc.tabelapreco = " + idTabelaPrecoPar;
                descTabela2 = " and tbpv.tabelapreco = " + idTabelaPrecoPar;

            }

            // Client tables are fl_pessoa 'C' linked to the client. General tables are 'V' linked
            // to pessoa 0. Both must match the unit's sigla.
            sql.append("left join PRODUTOS_TABPRECO tbpc on (tbpc.item = pu.id_item and tbpc.unidademedida = pu.sg_unidade and tbpc.fl_pessoa = 'C'")
                    .append(descTabela1)
                    .append(" and exists(select 1 from PRODUTOS_TABPRECO_PES tbpcp where tbpcp.tabelapreco = tbpc.tabelapreco and" + " " + "tbpcp.pessoa = " + cCodigoPessoa + ")) ")
                    .append("left join PRODUTOS_TABPRECO tbpv on (tbpv.item = ").append(codItem).append(" and tbpv.unidademedida = pu.sg_unidade and tbpv.fl_pessoa = 'V'").append(descTabela2)
                    .append(" and exists(select 1 from PRODUTOS_TABPRECO_PES tbpvp where tbpvp.tabelapreco = tbpv.tabelapreco and tbpvp.pessoa = 0)")
                    .append(")");

            sql.append("where pu.id_item=").append(cCodigoItem).append(" order by sg_unidade");

            mSQL = sql.toString();

            // Reopened here because this can run again from a retry after the handle was closed.
            if (db_r3Att == null || !db_r3Att.isOpen())
                db_r3Att = BeeDB.getDB3_user();

            cur_unidades = db_r3Att.rawQuery(mSQL, null);

            cur_unidades.moveToFirst();
            while (!cur_unidades.isAfterLast()) {

                float nVlrDigitadoUn = 0;

                // Each unit gets its own quantity from the open order, so switching units shows
                // what was entered in that unit.
                if ("S".equals(cDigitaPedido) && !"Novo".equals(cPedPedido)) {

                    String sigla_unidade = BeeUtils.getCursorStr(cur_unidades, "UN");

                    mSQL =  "select sum(QTDE) as QTDE from PEDIDOITEM " +
                            "WHERE PEDIDO = 0" + cPedPedido +
                            " AND  CODIGO = 0" + cItemCodigo +
                            (!"".equals(sigla_unidade) ? " AND UNIDADE = '" + sigla_unidade + "'" : "");

                    // The previous unit's cursor is closed before the next query, and the last one
                    // is closed in finally.
                    BeeUtils.closeCursor(cPede_pi);
                    cPede_pi = BeeUtils.getCursor(mSQL, db_r3);

                    if (cPede_pi.getCount() > 0) {
                        // The sum is read as a float, so a fractional total quantity is kept.
                        nVlrDigitadoUn = BeeUtils.getCursorFloat(cPede_pi, "QTDE");
                    }

                }

                int cod_tabela = BeeUtils.getCursorInt(cur_unidades, "TABELAPRECO");
                int cod_tabela_v = BeeUtils.getCursorInt(cur_unidades, "TABELAPRECO_V");

                // Client-table columns are used when a client table matched or no general table
                // did. Client 0 and general 7 use the _V columns. VLR already prefers the client
                // price.
                if (cod_tabela != 0 || cod_tabela_v <= 0) {

                    aUnidade.add(new Unidade(
                            BeeUtils.getCursorStr(cur_unidades, "UN"),
                            BeeUtils.getCursorStr(cur_unidades, "NM_MEDIDA"),
                            nValorCusto,
                            BeeUtils.getCursorFloat(cur_unidades, "VLR"),
                            BeeUtils.getCursorFloat(cur_unidades, "QT"),
                            BeeUtils.getCursorFloat(cur_unidades, "VL_FRETE"),
                            nVlrDigitadoUn,
                            BeeUtils.getCursorInt(cur_unidades, "TABELAPRECO"),
                            BeeUtils.getCursorInt(cur_unidades, "ID_PERFILDESCONTO"),
                            BeeUtils.getCursorFloat(cur_unidades, "PERFILDESCONTO"),
                            BeeUtils.getCursorFloat(cur_unidades, "PE_DESCONTO_FIXO"),
                            BeeUtils.getCursorFloat(cur_unidades, "VL_DESCONTO_FIXO")
                    ));
                } else {
                    aUnidade.add(new Unidade(
                            BeeUtils.getCursorStr(cur_unidades, "UN"),
                            BeeUtils.getCursorStr(cur_unidades, "NM_MEDIDA"),
                            nValorCusto,
                            BeeUtils.getCursorFloat(cur_unidades, "VLR"),
                            BeeUtils.getCursorFloat(cur_unidades, "QT"),
                            BeeUtils.getCursorFloat(cur_unidades, "VL_FRETE"),
                            nVlrDigitadoUn,
                            BeeUtils.getCursorInt(cur_unidades, "TABELAPRECO_V"),
                            BeeUtils.getCursorInt(cur_unidades, "ID_PERFILDESCONTO_V"),
                            BeeUtils.getCursorFloat(cur_unidades, "PERFILDESCONTO_V"),
                            BeeUtils.getCursorFloat(cur_unidades, "PE_DESCONTO_FIXO_V"),
                            BeeUtils.getCursorFloat(cur_unidades, "VL_DESCONTO_FIXO_V")
                    ));
                }

                cur_unidades.moveToNext();
            }


        } catch (Exception e) {

            e.printStackTrace();

            try {

                // Tries 0 to 3 each call the next try. Try 4 only reports, so the recursion stops
                // there.
                if (tentativa <= 3) {

                    // The wait is in the failed try before the next one: try 1 waits 200 ms, try 2
                    // waits 400 ms, try 3 waits 600 ms.
                    if (tentativa > 0)
                        try {
                            Thread.sleep(tentativa * 200);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    aUnidade = carregaDadosArrayUnidades(tentativa + 1);

                } else if (!erroCarregaUnidadeMedidas) {

                    // Shown once per page load. ListaProduto clears the flag before each load.
                    BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível carregar as unidades(Tentativa de carregamento: " + tentativa + ").", e);
                    erroCarregaUnidadeMedidas = true;

                }

            } catch (Exception ex) {

                // A failure while retrying is reported once, with the original exception.
                if (!erroCarregaUnidadeMedidas) {

                    BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível carregar as unidades(tratamento de erro).", e);
                    erroCarregaUnidadeMedidas = true;

                }

            }

        } finally {

            BeeUtils.closeCursor(cur_unidades);
            BeeUtils.closeCursor(cPede_pi);

        }

        return aUnidade;
    }

    /**
     * Labels each unit of the row as "[sigla] " when the local setting is 1, then description and
     * price. With exactly two units it switches to the other one without a dialog.
     */
    public void ShowUnidadeMultipla() {

        // The cast needs the model's list to be an ArrayList.
        aUnidade = (ArrayList<Unidade>) mHolder.model.getUnidades();
        itemsDescricao = new String[aUnidade.size()];

        for (int i=0; i<aUnidade.size(); i++){

            itemsDescricao[i] = "";

            if (BeeUtils.getParamLocalInt("mostrasiglaunidademedida", db_r3) == 1){

                itemsDescricao[i] = "[" + aUnidade.get(i).getSigla() + "] ";

            }

            itemsDescricao[i] += aUnidade.get(i).getDescricao() + " (R$ "+BeeUtils.formataNumeroVendaValor(aUnidade.get(i).getPrecoVenda())+")";

        }

        // Two units behave like a toggle. If the first is selected the second is chosen, otherwise
        // the first.
        if (aUnidade.size() == 2) {

            if (aUnidade.get(0).equals(mHolder.model.getUnidadeSelecionada())) {
                unidadeSelecionada(1);
            } else {
                unidadeSelecionada(0);
            }

        }
        else {

            // Three or more units, or one when called directly, open a dialog whose item index is
            // the unit index.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Unidade de medidas:");

            builder.setItems(itemsDescricao, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int opcao) {

                    unidadeSelecionada(opcao);

                }
            });

            AlertDialog alert = builder.create();
            alert.show();

        }

    }

    /**
     * Makes a unit the row's selected one and redraws quantity, unit, stock, price and total with
     * it. DigitaItemPedido code 10 reads this selection later.
     */
    private void unidadeSelecionada(int opcaoUnidadeSelecionada) {

        //Carrega Item Selecionado
        Unidade unidadeSelecionada = mHolder.model.getUnidades().get(opcaoUnidadeSelecionada);
        mHolder.model.setUnidadeSelecionada(unidadeSelecionada);

        //Atualiza Campos
        mHolder.tvQtde.setText(BeeUtils.formataNumeroVendaQtde(unidadeSelecionada.getQtdeVenda()));

        // The text shows only the sigla when the flag is set, otherwise "description[sigla]".
        if (bolMostraSiglaUnidadeMedida) {

            mHolder.tvUnidade.setText(unidadeSelecionada.getSigla());

        } else {

            mHolder.tvUnidade.setText(unidadeSelecionada.getDescricao() + "["+unidadeSelecionada.getSigla()+"]");

        }

        // Stock is shown in the chosen unit: 24 base units with factor 12 show 2. A factor of 0
        // leaves the stock text as it was.
        if (unidadeSelecionada.getQtdeReferente() > 0f) {

            float estoque = mHolder.model.getEstoque();
            mHolder.tvEstoque.setText(BeeUtils.formataNumeroVendaQtde((estoque / unidadeSelecionada.getQtdeReferente())));

        }

        mHolder.tvPreco.setText(BeeUtils.formataNumeroVendaValor(unidadeSelecionada.getPrecoVenda()));

        // Total = quantity × price, for example 3 × 4.5 = 13.5.
        float vlrTotal = unidadeSelecionada.getQtdeVenda() * unidadeSelecionada.getPrecoVenda();
        mHolder.tvTotal.setText(BeeUtils.formataNumeroVendaValor(vlrTotal));

        if (unidadeSelecionada.getQtdeVenda() > 0) {

            mHolder.tvQtdeDescricao.setTextColor(getActivity().getResources().getColor(R.color.corTextoEditFundoFocusConteudo));
            mHolder.tvQtde.setTextColor(getActivity().getResources().getColor(R.color.corTextoEditFundoFocusConteudo));

        } else {

            mHolder.tvQtdeDescricao.setTextColor(getActivity().getResources().getColor(R.color.black));
            mHolder.tvQtde.setTextColor(getActivity().getResources().getColor(R.color.black));

        }

    }

    /**
     * Stops the unit-loading error from showing once per row. ListaProduto clears it at the start
     * of each load.
     */
    private boolean erroCarregaUnidadeMedidas = false;

    /**
     * Opens the grid entry screen for cCodigoItem, passing the order context, prices and discounts
     * from the last ShowProduto call.
     */
    public void ShowGrade() {

        // The 0 prefix makes an empty code parse as 0 and show the notice. "15" becomes "015",
        // which is 15.
        if (Integer.parseInt("0" + cCodigoItem) == 0) {
            new util().showmessage(getActivity(), "Atenção", "Selecione o produto para mostrar as grades!");
        } else {

            Bundle args;
            args = new Bundle();

            String cItemCodigo1 = cCodigoItem;
            final String Codigo = "CODIGO";
            args.putSerializable("CONFIG", xconfig);
            args.putString(Codigo, cItemCodigo1);
            String cCodigoProdClick1 = "CCODIGOPRODCLICK";
            args.putString(cCodigoProdClick1, cCodigoItem);
            String cNomeProdClick1 = "CNOMEPRODCLICK";
            args.putString(cNomeProdClick1, cNomeProdClick);
            final String DATAENTREGA = "DATAENTREGA";
            args.putString(DATAENTREGA, cDataEntrega);
            final String VLRTOTALPEDIDO = "VLRTOTALPEDIDO";
            args.putDouble(VLRTOTALPEDIDO, nValorTotal);
            final String CDIGITAPEDIDO = "CDIGITAPEDIDO";
            args.putString(CDIGITAPEDIDO, cDigitaPedido);
            final String CPEDPEDIDO = "CPEDPEDIDO";
            args.putString(CPEDPEDIDO, cPedPedido);
            final String CPEDCLIENTE = "CPEDCLIENTE";
            args.putString(CPEDCLIENTE, cPedCliente);
            final String CPEDNOME = "CPEDNOME";
            args.putString(CPEDNOME, cPedNome);
            final String CPEDESPECIE = "CPEDESPECIE";
            args.putString(CPEDESPECIE, cPedEspecie);
            final String CPEDCONDICAO = "CPEDCONDICAO";
            args.putString(CPEDCONDICAO, cPedCondicao);
            final String CPEDOBSV1 = "CPEDOBSV1";
            args.putString(CPEDOBSV1, cPedObsv1);
            final String CPEDOBSV2 = "CPEDOBSV2";
            args.putString(CPEDOBSV2, cPedObsv2);
            final String CITEMCODIGO = "CITEMCODIGO";
            args.putString(CITEMCODIGO, cItemCodigo);
            final String CITEMDESCRICAO = "CITEMDESCRICAO";
            args.putString(CITEMDESCRICAO, cItemDescricao);
            final String CCODIGOBARRAS = "CCODIGOBARRAS";
            args.putString(CCODIGOBARRAS, cCodigoBarras);
            final String NVALOR1ITEM = "NVALOR1ITEM";
            args.putDouble(NVALOR1ITEM, nValor1Item);
            final String NVALOR2ITEM = "NVALOR2ITEM";
            args.putDouble(NVALOR2ITEM, nValor2Item);
            final String CTIPOPED = "CTIPOPED";
            args.putString(CTIPOPED, cTipoPed);
            final String CTIPODOC = "CTIPODOC";
            args.putString(CTIPODOC, extras.getString(CTIPODOC));
            final String CENVIAR = "CENVIAR";
            args.putString(CENVIAR, cEnviar);
            final String CNRNOTA = "CNRNOTA";
            args.putString(CNRNOTA, cNrNota);
            final String CITEMUNIDADE = "CITEMUNIDADE";
            args.putString(CITEMUNIDADE, cItemUnidade);
            final String LPEDIDOVER = "LPEDIDOVER";
            args.putBoolean(LPEDIDOVER, false);
            final String CTIPOPRECO = "CTIPOPRECO";
            // Code 0 and the separate TABELAPRECOPAR tell the grid screen where the price table
            // came from.
            args.putInt(CTIPOPRECO, 0);
            final String TABELAPRECO = "TABELAPRECO";
            args.putInt(TABELAPRECO, this.idTabelaPreco);
            final String TABELAPRECOPAR = "TABELAPRECOPAR";
            args.putInt(TABELAPRECOPAR, this.idTabelaPrecoPar);
            final String ID_PERFILDESCONTO = "ID_PERFILDESCONTO";
            args.putInt(ID_PERFILDESCONTO, this.idPerfilDesconto);
            final String CPERFILDESCONTO = "CPERFILDESCONTO";
            args.putFloat(CPERFILDESCONTO, nItemPerfilDesconto);
            final String ORCAMENTO = "ORCAMENTO";
            args.putBoolean(ORCAMENTO, tipoOrcamento);
            final String CTIPOESTOQUE = "CTIPOESTOQUE";
            args.putString(CTIPOESTOQUE, cTipoEstoque);
            final String OPCAOSELECIONADA = "OPCAOSELECIONADA";
            args.putInt(OPCAOSELECIONADA, BeeUtils.getExtrasInt(extras, OPCAOSELECIONADA));
            final String QTDTROCA = "QTDTROCA";
            args.putFloat(QTDTROCA, qtdTroca);
            final String PEDIDOITEM = "PEDIDOITEM";
            args.putInt(PEDIDOITEM, BeeUtils.getExtrasInt(extras, PEDIDOITEM));
            final String CTRLSALDO = "CTRLSALDO";
            args.putString(CTRLSALDO, BeeUtils.getExtrasStr(extras, CTRLSALDO));
            final String CODIGOESTOQUE = "CODIGOESTOQUE";
            args.putString(CODIGOESTOQUE, BeeUtils.getExtrasStr(extras, CODIGOESTOQUE));
            final String ID_EMPRESA = "ID_EMPRESA";
            args.putString(ID_EMPRESA, BeeUtils.getExtrasStr(extras, ID_EMPRESA));
            args.putBoolean("FL_REGRA_PERFILDESCONTO", BeeUtils.getExtrasBol(extras, "FL_REGRA_PERFILDESCONTO" ));
            args.putBoolean("FL_ALTERA_VALOR_SEM_DESC", BeeUtils.getExtrasBol(extras, "FL_ALTERA_VALOR_SEM_DESC" ));
            args.putInt("ID_DOC", BeeUtils.getExtrasInt(extras,"ID_DOC"));
            args.putString("FL_DOC",BeeUtils.getExtrasStr(extras,"FL_DOC"));
            args.putString("ID_BEM", BeeUtils.getExtrasStr(extras,"ID_BEM"));
            args.putString("FL_PARCELAMENTO_PROPRIO",BeeUtils.getExtrasStr(extras,"FL_PARCELAMENTO_PROPRIO"));
            args.putString("FL_CREDITO",BeeUtils.getExtrasStr(extras,"FL_CREDITO"));
            args.putString("FL_NEOGRID",BeeUtils.getExtrasStr(extras,"FL_NEOGRID"));
            args.putFloat("NDESCPERCITEM", nDescontoFixoTabPrecoPerc);
            args.putFloat("NDESCVLRITEM", nDescontoFixoTabPrecoVlr);

            // The grid form opens through BeeUtils with this fragment as the one receiving its
            // result.
            BeeUtils.abrirFormGrades(args, this);

        }

    }

    /**
     * Offers all brands plus a "TODAS AS MARCAS" entry. Picking one sets filtroMarca and restarts
     * the search with the current text.
     */
    public void ShowMarcas() {

        int slot = 0;

        if (aMarcas.size() <= 0) {

            Cursor cur_marcas = null;

            try {

                // On a query error the message is shown and saved, and the method returns without
                // showing a dialog.
                aMarcas.clear();

                // Blank and null brands are left out by the query, so the list has only real names
                // in order.
                String mSQL = "select distinct(MARCA) from produtos where trim(coalesce(MARCA, '')) <> '' order by MARCA";
                cur_marcas = db_r3Att.rawQuery(mSQL, null);

                cur_marcas.moveToFirst();
                while (!cur_marcas.isAfterLast()) {

                    aMarcas.add(BeeUtils.getCursorStr(cur_marcas, "MARCA"));
                    cur_marcas.moveToNext();

                }

            } catch (Exception e) {

                String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
                util m_util = new util();
                m_util.showmessage(getActivity(), "SQL ERR", mensagem.toString());
                m_util.SaveErrMensagem(mensagem);
                return;

            } finally {

                BeeUtils.closeCursor(cur_marcas);

            }

        }

        // Slot 0 holds the "all" entry. Brands fill from slot 1 as slot is pre-incremented.
        items = new String[aMarcas.size()+1]; //Todas as Marcas
        items[0] = "TODAS AS MARCAS";
        for (String marca : aMarcas) {

            if (!BeeUtils.verificaVazio(marca)){
                items[++slot] = marca;
            }
        }

        ContextThemeWrapper listWrapper = new ContextThemeWrapper(getActivity(), 4);
        AlertDialog.Builder builder = new AlertDialog.Builder(listWrapper);
        builder.setTitle("Marcas");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                lShowMensFiltro = true;

                // The choice is compared by label, so a brand with the same text as the "all"
                // entry would also clear the filter.
                if ("TODAS AS MARCAS".equals(items[which].toString())) {

                    filtroMarca = "";

                } else {

                    filtroMarca = items[which].toString();

                }

                ListaProduto(mTextoPesquisa.toUpperCase(), true);

            }

        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Same flow as ShowMarcas, for groups and filtroGrupo.
     */
    public void ShowGrupos() {

        int slot = 0;

        if (aGrupos.size()<=0){

            Cursor cur_grupos = null;

            try {

                aGrupos.clear();

                String mSQL = "select distinct(GRUPO) from produtos where trim(coalesce(GRUPO, '')) <> '' order by GRUPO";
                cur_grupos = db_r3Att.rawQuery(mSQL, null);

                cur_grupos.moveToFirst();
                while (!cur_grupos.isAfterLast()) {

                    aGrupos.add(BeeUtils.getCursorStr(cur_grupos, "GRUPO"));
                    cur_grupos.moveToNext();

                }

            } catch (Exception e) {

                String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
                util m_util = new util();
                m_util.showmessage(getActivity(), "SQL ERR", mensagem.toString());
                m_util.SaveErrMensagem(mensagem);
                return;

            } finally {

                BeeUtils.closeCursor(cur_grupos);

            }

        }

        items = new String[aGrupos.size()+1]; //Todos os Grupos
        items[0] = "TODOS OS GRUPOS";
        for (String grupo : aGrupos) {

            if (!BeeUtils.verificaVazio(grupo)){
                items[++slot] = grupo;
            }
        }


        ContextThemeWrapper listWrapper = new ContextThemeWrapper(getActivity(), 4);
        AlertDialog.Builder builder = new AlertDialog.Builder(listWrapper);
        builder.setTitle("Grupos");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                lShowMensFiltro = true;

                // Picking the "all" label clears the group filter. Any other label becomes the
                // filter value.
                if ("TODOS OS GRUPOS".equals(items[which].toString())) {

                    filtroGrupo = "";

                } else {

                    filtroGrupo = items[which].toString();

                }

                ListaProduto(mTextoPesquisa.toUpperCase(), true);

            }

        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Same flow, for price-table descriptions. Picking one filters products by table and also
     * changes which unit and general-table prices are used.
     */
    public void ShowTabelasPrecos() {

        int slot = 0;

        if (aTabelasPrecos.size()<=0){

            Cursor cur_tabelas = null;

            try {

                aTabelasPrecos.clear();

                String mSQL = "select distinct(DESCRICAO) from PRODUTOS_TABPRECO where trim(coalesce(DESCRICAO, '')) <> '' order by DESCRICAO";
                cur_tabelas = db_r3Att.rawQuery(mSQL, null);

                cur_tabelas.moveToFirst();
                while (!cur_tabelas.isAfterLast()) {

                    aTabelasPrecos.add(BeeUtils.getCursorStr(cur_tabelas, "DESCRICAO"));
                    cur_tabelas.moveToNext();

                }

            } catch (Exception e) {

                String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
                util m_util = new util();
                m_util.showmessage(getActivity(), "SQL ERR", mensagem.toString());
                m_util.SaveErrMensagem(mensagem);
                return;

            } finally {

                BeeUtils.closeCursor(cur_tabelas);

            }

        }

        items = new String[aTabelasPrecos.size()+1]; //Nenhuma tabela de preço
        items[0] = "NENHUMA TABELA DE PREÇO";
        for (String tabela : aTabelasPrecos) {

            if (!BeeUtils.verificaVazio(tabela)){
                items[++slot] = tabela;
            }
        }


        ContextThemeWrapper listWrapper = new ContextThemeWrapper(getActivity(), 4);
        AlertDialog.Builder builder = new AlertDialog.Builder(listWrapper);
        builder.setTitle("Tabelas de preços");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                lShowMensFiltro = true;

                // "NENHUMA TABELA DE PREÇO" clears the filter, so prices return to the client and
                // general tables.
                if ("NENHUMA TABELA DE PREÇO".equals(items[which].toString())) {

                    filtroTabelaPreco = "";

                } else {

                    filtroTabelaPreco = items[which].toString();

                }

                ListaProduto(mTextoPesquisa.toUpperCase(), true);

            }

        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Builds a hidden copy of a button with the same size, padding, text, tag, colours and
     * background, wired to handler.
     */
    public class Letra {

        private Button btnLetra;

        public Letra(Button btn) {
            cloneLetra(btn);
        }

        public void cloneLetra(Button btn) {

            btnLetra = new Button(getActivity());
            btnLetra.setLayoutParams(btn.getLayoutParams());
            btnLetra.setPadding(btn.getPaddingLeft(), btn.getPaddingTop(), btn.getPaddingRight(), btn.getPaddingBottom());
            btnLetra.setText(btn.getText());
            btnLetra.setVisibility(View.GONE);
            btnLetra.setTag(btn.getTag());
            btnLetra.setOnClickListener(handler);
            btnLetra.setTextSize(TypedValue.COMPLEX_UNIT_PX, cnt.getResources().getDimension(R.dimen.sizeTextButtonFiltroLetra));
            btnLetra.setTextColor(btn.getTextColors());
            btnLetra.setBackgroundDrawable(btn.getBackground());
            // Id 1 lands in handler's empty branch, so clicking the copy only hides the keyboard.
            btnLetra.setId(1);

        }

    }

    /**
     * Doubles single quotes for SQL literals: "d'agua" becomes "d''agua". Null becomes an empty
     * string.
     */
    private static String sqlTexto(String valor) {
        return valor == null ? "" : valor.replace("'", "''");
    }

    /**
     * Built once per instance and reused by every list and product query.
     */
    private String sqlPadrao = "";
    public String getSQL() {

        // The first call checks the schema, then the text is cached.
        if (sqlPadrao.isEmpty()) {

            sqlPadrao = "select " +
                    "FL_GRADE," +      //0
                    "CODIGO," +        //1
                    "UNIDADE," +       //2
                    "DESCRICAO," +     //3
                    "MARCA," +         //4
                    "GRUPO," +         //5
                    "FL_TIPOITEM," +   //6
                    "QECAIXA," +       //7
                    "DS_ITEM_CATEGORIA," + //8
                    "UNIDADE," + //9
                    "ESTOQUE," + //10
                    "VENDA," +  //11
                    "EMBALAGEM,"+ //12
                    "CUSTO," + //13
                    "QT_METROQUADRADO"; //14

            // Optional columns are added only when PRODUTOS has them. ListaProduto reads them by
            // name, so the row model gets the barcode, GTIN, commission and position when present.
            if (BeeUtils.campoExiste(db_r3Att, "PRODUTOS", "ID_CODIGOBARRAS")) {
                sqlPadrao += ",ID_CODIGOBARRAS";
            }

            if (BeeUtils.campoExiste(db_r3Att, "PRODUTOS", "ID_GTIN")) {
                sqlPadrao += ",ID_GTIN";
            }

            if (BeeUtils.campoExiste(db_r3Att, "PRODUTOS", "PE_COMISSAO")) {
                sqlPadrao += ",PE_COMISSAO";
            }

            if (BeeUtils.campoExiste(db_r3Att, "PRODUTOS", "DS_POSICAO")) {
                sqlPadrao += ",DS_POSICAO";
            }

            // The p alias is what the stock and price-table EXISTS subqueries refer to.
            sqlPadrao += " from produtos p";

        }

        return sqlPadrao;

    }

    /**
     * Asks xConfig to create indexes on the columns that product, stock and price-table queries
     * filter on.
     */
    public void criaIndices() {

        xconfig.criaIndice(cnt, "PRODUTOS", "CODIGO", db_r3Att);
        xconfig.criaIndice(cnt, "PRODUTOS", "CODIGO,FL_GRADE", db_r3Att);

        xconfig.criaIndice(cnt, "PRODUTOS_ESTOQUE", "ID_ITEM", db_r3Att);
        xconfig.criaIndice(cnt, "PRODUTOS_ESTOQUE", "ID_ITEM,QT_QUANTIDADE", db_r3Att);
        xconfig.criaIndice(cnt, "PRODUTOS_ESTOQUE", "ID_ITEM,ID_ITEMGRADE", db_r3Att);
        xconfig.criaIndice(cnt, "PRODUTOS_ESTOQUE", "ID_ITEM,QT_QUANTIDADE,ID_ITEMGRADE", db_r3Att);

        xconfig.criaIndice(cnt, "PRODUTOS_TABPRECO", "item", db_r3Att);

    }

}
