package bee.mobile.form.lista;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentCatalogo;
import bee.mobile.utils.listscroll.model.ModeloItemCatalogo;

public class CatalogoForm extends BeeFragmentCatalogo {

    private Context cnt;
    private Bundle extras;
    private xConfig xconfig;
    /**
     * User database that every query in ListaProduto runs against; set in onCreate.
     */
    private SQLiteDatabase db_r3Att;
    private SQLiteDatabase db_r3;

    /**
     * Search text kept between pages; it is uppercased before it reaches ListaProduto, which
     * lowercases it again for matching.
     */
    private String mTextoPesquisa = "";

    /**
     * The id is the product code, because the item click listener passes the tapped view's id; it
     * is sent as a string together with the config, a flag marking the catalog as origin, and the
     * PRODUTO image type ordinal, with request code 1.
     */
    private void showImagemCompleta(int id) {
        String cod = String.valueOf(id);
        Bundle it = new Bundle();
        it.putSerializable("CONFIG", xconfig);
        it.putString("CODIGO", cod);
        it.putBoolean("ORIGEM_CATALOGO", true);
        it.putInt("TIPO_IMAGEM", PaginaFotos.TIPO_IMAGEM.PRODUTO.ordinal());
        BeeUtils.navegacao(PaginaFotos.class, it, true, this, 1);
    }

    //region ### LISTA #####################################################################

    public void ListaProduto(String valor, boolean deleteModel) {
        // True for a new search, so earlier rows are cleared; false appends, which the initial
        // load and paging use.
        if(deleteModel) {
            reinicializaLista();
        }

        // Where-clause expressions for description and reference come from getCampoWhereSemAcento;
        // each search term goes through semAcento so both sides are compared the same way.
        String wDescricao = BeeUtils.getCampoWhereSemAcento("descricao");
        String wReferencia = BeeUtils.getCampoWhereSemAcento("referencia");
        String strFiltro = valor.toLowerCase();

        Cursor c;
        try {
            if(strFiltro.length() > 0) {
                // A purely numeric filter also matches the exact product code; for example "123"
                // finds codigo=123 or any description or reference containing "123".
                if (BeeUtils.verificaSeInteiro(strFiltro)) {
                    c = db_r3Att.rawQuery("select * from produtos where ("
                            + wDescricao + " like ?"
                            + " or codigo=" + strFiltro
                            + " or " + wReferencia + " like ?) "
                            + " order by descricao limit 50 offset " + mOffset,
                            new String[]{"%" + BeeUtils.semAcento(strFiltro) + "%",
                                    "%" + BeeUtils.semAcento(strFiltro) + "%"});
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("select * from produtos where ");
                    StringBuilder sbWhereDesc = new StringBuilder();
                    StringBuilder sbWhereRefer = new StringBuilder();
                    // For several words, every word must occur in the description, or every word
                    // in the reference; for example "parafuso inox" gives (desc like ? and desc
                    // like ?) or (ref like ? and ref like ?). A double space yields an empty term,
                    // "%%", which does not narrow the match.
                    String[] aryStrFiltro = strFiltro.split(" ");
                    // parameters: all description terms first, then all reference terms
                    String[] args = new String[aryStrFiltro.length * 2];
                    for (int i = 0; i < aryStrFiltro.length; i++) {
                        if (i > 0) {
                            sbWhereDesc.append(" and ");
                            sbWhereRefer.append(" and ");
                        }
                        sbWhereDesc.append(wDescricao + " like ? ");
                        sbWhereRefer.append(wReferencia + " like ? ");
                        // Description terms fill indexes 0..n-1 and reference terms fill n..2n-1,
                        // the same order as the placeholders in the built SQL; with two words,
                        // args is [%a%, %b%, %a%, %b%].
                        args[i] = "%" + BeeUtils.semAcento(aryStrFiltro[i]) + "%";
                        args[aryStrFiltro.length + i] = "%" + BeeUtils.semAcento(aryStrFiltro[i]) + "%";
                    }
                    sb.append("(").append("(").append(sbWhereDesc).
                            append(")").append(" or ").append("(").append(sbWhereRefer).append(")").append(")");
                    sb.append(" ").append("").append(" ");
                    sb.append("order by descricao").append(" limit 50 offset ").append(mOffset);
                    c = db_r3Att.rawQuery(sb.toString(), args);
                }
            } else {
                // An empty filter lists every product in description order, one page at a time.
                c = db_r3Att.rawQuery("select * from produtos "
                        + " order by descricao limit 50 offset " + mOffset  , null);
            }
            c.moveToFirst();

            while (!c.isAfterLast()) {
                // The picture is looked up by product code; null means there is none, so the
                // placeholder drawable is used instead.
                ImageView imgView = BeeUtils.showImagem(BeeUtils.getCursorInt(c, "CODIGO"), getActivity());
                if(imgView == null) {
                    Drawable dr = getResources().getDrawable(R.drawable.ic_itemlist_semimagem);
                    imgView = new ImageView(getActivity());
                    imgView.setImageDrawable(dr);
                }

                mModel.add(new ModeloItemCatalogo(BeeUtils.getCursorInt(c, "CODIGO"),
                        BeeUtils.getCursorStr(c, "DESCRICAO"), imgView.getDrawable()));
                // Counting each row read makes the next page start after what is already loaded;
                // after a first page of 50 rows, the next query uses offset 50.
                mOffset++;
                c.moveToNext();
            }
            c.close();
        } catch (Exception ie) {
            ie.printStackTrace();
            // Any query or cursor failure is logged and reported to the user instead of being
            // thrown.
            BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível carregar a lista de produtos.", ie);
        }
    }

    //endregion #################################################################################

    public void setTextoPesquisa(String textoPesquisa) {
        mTextoPesquisa = textoPesquisa;
    }

    /**
     * Routes the search through the click handler so it runs with the loading indicator; the view
     * exists only to carry id 4.
     */
    public boolean pesquisar() {
        View view = new View(getActivity());
        view.setId(4); //Pesquisa
        handler.onClick(view);

        return true;
    }

    public boolean todos() {
        mTextoPesquisa = "";
        pesquisar();

        return true;
    }

    //region ### HANDLER ###################################################################

    private View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The indicator is started before the load and cancelled after it; ListaProduto runs
            // on the same thread, between the two calls.
            BeeLoading bloading = new BeeLoading(cnt);
            bloading.handleMsg.start();

            if (v.getId() == 4) {   //Pesquisa
                ListaProduto(mTextoPesquisa.toUpperCase(), true);
            }

            bloading.cancel();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_loading, container, false);
        return view;
    }

    @Override
    public void inserirDadosIniciais() {
        // First page with no filter and no reset.
        ListaProduto("", false);
    }

    @Override
    public void inserirNovosDados() {
        // Next page for the current search text, then the adapter is told to redraw.
        ListaProduto(mTextoPesquisa.toUpperCase(), false);
        notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState, "Catálogo", "Listagem",
                R.drawable.ic_toolbar_catalogo, MainActivity.TIPO_MENU.MENU_LATERAL);

        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvCatalogo);

        // Each item view's id holds its product code.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagemCompleta(v.getId());
            }
        };

        // The list scroll set-up runs before the first rows are added.
        configListScroll();
        inserirDadosIniciais();

        // The TIPOMENU_BACK argument chooses a back arrow instead of the side menu.
        if(getArguments().getBoolean("TIPOMENU_BACK", false)) {
            setActionBarTitle(MainActivity.TIPO_MENU.MENU_BACK);
        } else {
            setActionBarTitle(MainActivity.TIPO_MENU.MENU_LATERAL);
        }
    }

    //endregion #################################################################################

    //region ### ONCICLE ###################################################################

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cnt = getActivity();
        extras = getArguments();
        // Arguments must be set; with none, extras is null and this line throws.
        xconfig = (xConfig) extras.getSerializable("CONFIG");

        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();
    }

    //endregion #################################################################################
}
