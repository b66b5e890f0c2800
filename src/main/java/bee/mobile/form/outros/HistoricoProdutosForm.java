/*
 * Lists the distinct products found in the history database, filtered by the client, seller and
 * month passed in the fragment arguments, and lets the user open the invoice list for one product.
 * onActivityCreated reads the arguments, wires the row tap and the "Notas" swipe button, then
 * posts a delayed message to the inherited load handler. ListaProdutos runs for the first page and
 * for each later page. It reads 50 product codes starting at mOffset, totals each product with a
 * second query and appends a model row. Opening invoices needs preparaRegistro to run first,
 * because NotasProdutos reads the aryParams it fills from the chosen row.
 */
package bee.mobile.form.outros;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderHistoricoProduto;
import bee.mobile.utils.listscroll.list.BeeFragmentHistoricoProduto;
import bee.mobile.utils.listscroll.model.ModeloItemHistoricoProduto;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.List;

public class HistoricoProdutosForm extends BeeFragmentHistoricoProduto {
    xConfig                         xconfig;
    /**
     * Holds the chosen row's params split on "|": index 0 is the product description and index 1
     * the product code, as packed in ListaProdutos.
     */
    String[]                        aryParams;
    int                             cIdVendedor;
    String                          cNmVendedor;
    String                          cCliente;
    String                          cNomeCliente;
    String                          cMesParametro;
    String                          cDataInicial;
    String                          cDataFinal;
    SQLiteDatabase                  db_r3Att;
    SQLiteDatabase                  db_r3AttHis;

    TextView                        lblCodCliente = null;
    TextView                        lblNomeCliente= null;

    util                            xutil=new util();
    String                          cString="";
    String                          strParams="";
    int                             intOpcao=0;

    /**
     * Product code of the row being built in ListaProdutos; preparaRegistro later overwrites it
     * with the selected row's id.
     */
    int                             intIdItem=0;

    public HistoricoProdutosForm() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_historicoprodutos, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState,
                                "Histórico", "Histórico do produto", R.drawable.ic_toolbar_historico,
                                MainActivity.TIPO_MENU.MENU_BACK);

        Bundle extra= getArguments();
        xconfig     = (xConfig) extra.getSerializable("CONFIG");
        db_r3Att    = BeeDB.getDB3_user();
        db_r3AttHis = BeeDB.getDB3_hist();

        // These filters are read once here and stay fixed for the life of the fragment; every page
        // query in ListaProdutos rebuilds its WHERE clause from them.
        cIdVendedor     = BeeUtils.getExtrasInt(extra, "IDVENDEDOR");
        cNmVendedor     = BeeUtils.getExtrasStr(extra, "NMVENDEDOR");
        cCliente        = BeeUtils.getExtrasStr(extra, "CODIGO");
        cNomeCliente    = BeeUtils.getExtrasStr(extra, "NOME");
        cMesParametro   = BeeUtils.getExtrasStr(extra, "MES");
        cDataInicial    = BeeUtils.getExtrasStr(extra, "DATA1");
        cDataFinal      = BeeUtils.getExtrasStr(extra, "DATA2");

        // INICIANDO COMPONENTES PRINCIPAIS ----------------
        lblCodCliente   = (TextView) findViewById(R.id.lblCodigoCliente);
        lblNomeCliente  = (TextView) findViewById(R.id.lblNomeCliente);
        lblCodCliente.setText(cCliente);
        lblNomeCliente.setText(cNomeCliente);

        // Row taps and the swipe button below use the same two-step order: preparaRegistro loads
        // the row's params, then NotasProdutos navigates with them.
        mClickListener  = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparaRegistro(v);
                NotasProdutos();
            }
        };

        // OBJETOS DA LISTA
        mProgressbar        = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView       = (RecyclerView) findViewById(R.id.lvClientes);
        mTotalCarregado     = (TextView) findViewById(R.id.totalCarregado);
        mTotalRegistro      = (TextView) findViewById(R.id.totalRegistro);
        // INICIANDO ROTINAS DA LISTA ---------------------
        configListScroll();
        setExibirProgressbar(true);
        setExibirTotalRegistros(true);
        // EXIBIR O ROLL PARA ESQUERDA/DIREITA
        mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, final List<UnderlayButton> button) {
                button.add(new UnderlayButton(HistoricoProdutosForm.this.getActivity(), "Notas"
                        ,R.drawable.ic_icone_setadireita ,HistoricoProdutosForm.this.getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2), new UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int posicao) {
                        // The swipe callback only gets an adapter position, so the row view is
                        // looked up through the layout manager to reach its holder tag.
                        View v = mLinearLayoutManager.findViewByPosition(posicao);
                        preparaRegistro(v);
                        NotasProdutos();
                    }
                }));
            }
        };
        // CHAMA A ATIVIDADE DE LISTAGEM-------------------
        mHandlerLoad.sendMessageDelayed(new Message(), 50L);
    }

    // Lista os produtos do historico
    public void ListaProdutos() {
        Cursor          cursor;
        ImageView       itemImagem;
        // Running sum of product totals for this call only. It restarts at zero on every page, so
        // the first row of the second page shows just its own total.
        float           nQtdeTotal=0;

        try
        {
            // QUERIE PARA CALCULAR TOTAL DE REGISTROS ---------------
            StringBuilder   sSQL  = new StringBuilder();
            // The first filter added uses " where " and each later one " and ". With cliente 15,
            // no seller and mes 3, the tail is " where cliente=15 and mes=3". The mes clause
            // leaves sWHERE alone because no filter follows it.
            String sWHERE=" where ";
            sSQL.append(" select distinct(CODIGO) as CODIGO, UNIDADE_SIGLA from historico ");

            // Prefixing "0" lets an empty code parse as 0, so "" skips the filter while "15"
            // becomes "015" and parses as 15. Text that is not a number throws and ends in the
            // catch below.
            if (Integer.parseInt("0" + cCliente.trim())>0) {
                sSQL.append( sWHERE + " cliente=" + cCliente);
                sWHERE=" and ";
            }
            if (cIdVendedor>0) {
                sSQL.append( sWHERE + " vendedor=" + cIdVendedor);
                sWHERE=" and ";
            }
            if (Integer.parseInt("0" + cMesParametro.trim())>0) {
                sSQL.append( sWHERE + " mes=" + cMesParametro);
            }
            sSQL.append(" order by data ");

            // The unpaged query is kept in the inherited field so getTotalRegistros can count all
            // matching products against the history database.
            mSQLTotalRegistros  = sSQL.toString();

            // INSERE MODELO --------------------------------------
            sSQL    = new StringBuilder();
            sSQL.append(mSQLTotalRegistros);
            // Each call reads the next page of 50 rows. mOffset grows by one for each row added
            // below, so the next call starts where this one stopped.
            sSQL.append(" limit "  + "50");
            sSQL.append(" offset " + mOffset);

            String    cSQL= "" + sSQL ;
            cursor      = db_r3AttHis.rawQuery(cSQL, null);
            Drawable drawableTMP =null;
            strParams= "";

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The placeholder image is loaded once, on the first row, and reused for every row
                // that has no picture of its own.
                if (cursor.isFirst()) {
                    drawableTMP    = getResources().getDrawable(R.drawable.ic_itemlist_semimagem);
                }
                intIdItem = BeeUtils.getCursorInt(cursor, "CODIGO");

                // PREPARANDO CURSOR PARA BUSCAR OS PRODUTOS -------
                sSQL = new StringBuilder();
                // Sums billed quantity and billed value for this one product under the same
                // client, seller and month filters as the outer query. The left join keeps history
                // rows even when PROD_HIST has no matching code, which leaves DESCRICAO null.
                sSQL.append("SELECT ph.DESCRICAO " +
                        "      ,sum(h.faturado) as QTDE " +
                        "      ,sum(h.faturado*valor) as TOTAL " +
                        "FROM HISTORICO h left join PROD_HIST ph on (ph.codigo=h.codigo) " +
                        "where h.codigo = " + intIdItem);
                if (Integer.parseInt("0" + cCliente.trim())>0) {
                    sSQL.append( " and  cliente=" + cCliente);
                }
                if (cIdVendedor>0) {
                    sSQL.append( " and  vendedor=" + cIdVendedor);
                }
                if (Integer.parseInt("0" + cMesParametro.trim())>0) {
                    sSQL.append( " and  mes=" + cMesParametro);
                }

                sSQL.append( " group by ph.DESCRICAO ");

                Cursor cursor2 = BeeUtils.getCursor(getActivity(), sSQL, db_r3AttHis);

                cursor2.moveToFirst();
                float   nQtdeLoop=0;
                float   nTotLoop=0;
                String  cDescricao="";
                // Only the first group is read. With no matching rows the description stays empty
                // and both sums stay 0.
                if (cursor2.getCount()>0) {
                    cDescricao = BeeUtils.getCursorStr(cursor2, "DESCRICAO");
                    nQtdeLoop  = cursor2.getFloat(cursor2.getColumnIndex("QTDE"));
                    nTotLoop   = cursor2.getFloat(cursor2.getColumnIndex("TOTAL"));
                }
                cursor2.close();
                // Packs description and code as "descricao|id"; preparaRegistro splits this string
                // back into aryParams.
                strParams = cDescricao + "|" + intIdItem;
                // Adds the product total, so with QTDE 2 and TOTAL 30 the running figure grows
                // by 30; it accumulates across the page in row order.
                nQtdeTotal+= nTotLoop;

                // When no product image is returned, a new ImageView carrying the placeholder is
                // used instead.
                itemImagem = BeeUtils.showImagem(intIdItem, getActivity()) ;
                if (itemImagem==null) {
                    itemImagem= new ImageView(getActivity());
                    itemImagem.setImageDrawable(drawableTMP);
                }

                mModel.add(new ModeloItemHistoricoProduto(
                     strParams                       // Parametros do registro (descricao|id)
                    ,intIdItem                       // Id
                    ,cDescricao                      // Descricao do Produto
                    ,cursor.getString(cursor.getColumnIndex("UNIDADE_SIGLA")) // descricao da unidade
                    ,nQtdeLoop                       // Qtde
                    ,nTotLoop                        // Total do produto
                    ,nQtdeTotal                      // Total Geral
                    ,itemImagem.getDrawable()        // Imagem
                ));
                mOffset++;
                cursor.moveToNext();
            }
            cursor.close();

            // mModel keeps rows from earlier pages, so the empty-state view shows only when
            // nothing has been loaded at all.
            setSemDadosVisivel(mModel.isEmpty());
            mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);
        }
        catch (Exception e) {
            BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível listar produtos do histórico.", e);
        }
    }

    public void NotasProdutos() {
        // Invoices are listed per month, so when the month is not greater than 0 only a warning is
        // shown.
        if (Integer.parseInt("0" + cMesParametro.trim())>0) {
            Bundle bundle = new Bundle();

            bundle.putSerializable("CONFIG",    xconfig);
            bundle.putString("CODIGO",          cCliente);
            bundle.putString("NOME",            cNomeCliente);
            bundle.putString("MES",             cMesParametro);
            bundle.putString("DATA1","0");
            bundle.putString("DATA2","0");
            // aryParams comes from preparaRegistro: index 1 is the product code and index 0 its
            // description.
            bundle.putString("PRODUTO",         aryParams[1]);
            bundle.putString("PRODDESC",        aryParams[0]);
            bundle.putInt("IDVENDEDOR",         cIdVendedor);
            bundle.putString("NMVENDEDOR",      cNmVendedor);

            BeeUtils.navegacao(HistoricoListaNotasForm.class, bundle);
        } else {
            new util().showmessage(getActivity(), "Atenção","Selecione o mês!");
        }
    }

    public void preparaRegistro(View view) {
        // Reads the holder stored as the row view's tag. If that holder has no model, the previous
        // selection stays in place.
        HolderHistoricoProduto lvHolder = (HolderHistoricoProduto) view.getTag();
        if (lvHolder.model!=null) {
            intIdItem = lvHolder.model.getId();
            aryParams = lvHolder.model.getParams().split("\\|");
        }
    }

    @Override
    public void getTotalRegistros() {
        // Passes the history database, the same one ListaProdutos queries, to the inherited
        // counter.
        super.getTotalRegistros(db_r3AttHis);
    }

    @Override
    public void inserirDadosIniciais() {
        // Loads a page that appends to mModel and advances mOffset, then tells the adapter the
        // data changed.
        ListaProdutos();
        notifyDataSetChanged();
    }

    @Override
    public void inserirNovosDados() {
        // Later pages use the same loader as the first, continuing from the mOffset left by the
        // previous call.
        ListaProdutos();
        notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        BeeUtils.getObj().setCnt(getActivity());
    }
}
