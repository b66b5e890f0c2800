/*
 * Renders product rows for a RecyclerView from a list of ModeloItemProduto, inflating a
 * vertical-list or grid layout depending on the listing type chosen at construction. The
 * constructor stores seven click listeners, and onBindViewHolder attaches them to the row, image,
 * unit-swap and grade/minus/edit/plus icons, tagging most of those views with the holder so a
 * listener can reach the bound model through getTag(). Binding fills texts, colors and visibility
 * from the model and its selected unit, then starts a LoadImageTask that fetches the product image
 * off the UI thread and applies it only if the ImageView still carries the same product id.
 * onCreateViewHolder builds mImageView, whose drawable onBindViewHolder reuses as the placeholder,
 * so a holder must be created before any bind, which RecyclerView guarantees.
 */
package bee.mobile.utils.listscroll.adpter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeProdutoUtils;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.AdapterBaseList;
import bee.mobile.utils.listscroll.holder.HolderProduto;
import bee.mobile.utils.listscroll.model.ModeloItemProduto;

import java.util.ArrayList;

public class AdapterBaseListProduto extends AdapterBaseList<ModeloItemProduto, HolderProduto> {

    /**
     * Decides which row layout onCreateViewHolder inflates: LISTAGEM_VERTICAL uses
     * activity_produtosform_item, LISTAGEM_GRADE uses activity_produtosform_item_grid.
     */
    private BeeConstantes.TIPO_LISTAGEM   mTipoListagem;

    /**
     * Listener for a tap on the whole row; when null, binding attaches nothing to the row.
     */
    private View.OnClickListener mClickListener;
    private View.OnClickListener mClickListenerTrocaUnidade;
    private View.OnClickListener mClickListenerImagem;
    private View.OnClickListener mClickListenerMenos;
    private View.OnClickListener mClickListenerEditar;
    private View.OnClickListener mClickListenerMais;
    private View.OnClickListener mClickListenerGrade;

    /**
     * Holds the "no image" placeholder, rebuilt in every onCreateViewHolder; each bind copies its
     * drawable into the row's image so a recycled row does not keep showing the previous product's
     * picture while the async load runs.
     */
    private ImageView mImageView;

    /**
     * Any listener may be null: the row, image, grade, minus, edit and plus listeners are
     * null-checked before attaching, while the unit-swap listener is passed to setOnClickListener
     * as given.
     */
    public AdapterBaseListProduto(Activity activity,
                                  BeeConstantes.TIPO_LISTAGEM tipoListagem,
                                  ArrayList<ModeloItemProduto> models,
                                  View.OnClickListener onClickListener,
                                  View.OnClickListener onClickListenerTrocaUnidade,
                                  View.OnClickListener onClickListenerImagem,
                                  View.OnClickListener onClickListenerMenos,
                                  View.OnClickListener onClickListenerEditar,
                                  View.OnClickListener onClickListenerMais,
                                  View.OnClickListener onClickListenerGrade) {
        super(activity, models);
        mTipoListagem = tipoListagem;
        mClickListener = onClickListener;
        mClickListenerTrocaUnidade = onClickListenerTrocaUnidade;
        mClickListenerImagem = onClickListenerImagem;
        mClickListenerMenos = onClickListenerMenos;
        mClickListenerEditar = onClickListenerEditar;
        mClickListenerMais = onClickListenerMais;
        mClickListenerGrade = onClickListenerGrade;
    }

    @Override
    public HolderProduto onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // Both layouts are bound by the same onBindViewHolder, so any view it reaches without a
        // null check has to exist in both.
        switch (mTipoListagem) {
            case LISTAGEM_VERTICAL:
                view = LayoutInflater.from (parent.getContext()).inflate(R.layout.activity_produtosform_item, parent, false);
                break;
            case LISTAGEM_GRADE:
                view = LayoutInflater.from (parent.getContext()).inflate(R.layout.activity_produtosform_item_grid, parent, false);
                break;
        }

        // The placeholder drawable is loaded each time a holder is created and stored in the
        // shared field instead of per holder.
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_itemlist_semimagem);
        mImageView = new ImageView(mContext);
        mImageView.setImageDrawable(drawable);

        return new HolderProduto(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HolderProduto lista = (HolderProduto) holder;

        // The row's id becomes the product id and its tag the holder, which is how mClickListener
        // identifies the tapped product.
        lista.model = mModel.get(position);
        lista.itemView.setId(lista.model.getId());
        lista.itemView.setTag(holder);
        lista.tvDescricao.setText(lista.model.getDescricao());
        lista.tvCodigo.setText(BeeUtils.formataNumero(lista.model.getId(), "000000"));
        lista.tvMarca.setText(lista.model.getMarca());

        // The barcode view may be absent from the inflated layout; when present, the value and its
        // label are hidden together if the barcode is null or only whitespace.
        if (lista.tvCodigoBarras != null) {
            lista.tvCodigoBarras.setText(lista.model.getCodigoBarras());

            if (lista.model.getCodigoBarras() != null && !lista.model.getCodigoBarras().trim().isEmpty()) {
                lista.tvCodigoBarras.setVisibility(View.VISIBLE);
                lista.tvCodigoBarrasDescricao.setVisibility(View.VISIBLE);
            } else {
                lista.tvCodigoBarras.setVisibility(View.GONE);
                lista.tvCodigoBarrasDescricao.setVisibility(View.GONE);
            }
        }

        // Same optional-view pattern for the position; getPosicao() must not return null, and
        // unlike the barcode a whitespace-only value counts as filled and is shown.
        if (lista.tvPosicao != null) {
            String posicao = lista.model.getPosicao();
            if (posicao.isEmpty()) {
                lista.tvPosicao.setVisibility(View.GONE);
                lista.tvPosicaoDescricao.setVisibility(View.GONE);
            } else {
                lista.tvPosicao.setText(posicao);
                lista.tvPosicao.setVisibility(View.VISIBLE);
                lista.tvPosicaoDescricao.setVisibility(View.VISIBLE);
            }
        }

        // The Float is unboxed in the comparison, so it must not be null; stock of 0 or less
        // paints label, value and unit in corTextoSemProdutoEstoque, positive stock paints them
        // black.
        Float estoque = lista.model.getEstoque();
        lista.tvEstoque.setText(BeeUtils.formataNumeroItemQtde(estoque));
        if (estoque > 0) {
            lista.tvEstoqueDescricao.setTextColor(mContext.getResources().getColor(R.color.black));
            lista.tvEstoque.        setTextColor (mContext.getResources().getColor(R.color.black));
            lista.tvUnidade.        setTextColor (mContext.getResources().getColor(R.color.black));
        } else {
            lista.tvEstoqueDescricao.setTextColor(mContext.getResources().getColor(R.color.corTextoSemProdutoEstoque));
            lista.tvEstoque.        setTextColor (mContext.getResources().getColor(R.color.corTextoSemProdutoEstoque));
            lista.tvUnidade.        setTextColor (mContext.getResources().getColor(R.color.corTextoSemProdutoEstoque));
        }

        // A global setting from BeeProdutoUtils hides the whole stock block, regardless of the
        // stock value.
        lista.layoutEstoque.setVisibility(BeeProdutoUtils.getOcultarEstoque()? View.GONE : View.VISIBLE);

        // A quantity of 0 means the selected unit has no amount yet: black text and, in sale mode,
        // the "not informed" background; any other value switches to the focus text color and the
        // "informed" background.
        float qtde = lista.model.getUnidadeSelecionada().getQtdeVenda();
        lista.tvQtde.setText(BeeUtils.formataNumeroItemQtde (qtde));
        if (qtde == 0) {
            lista.tvQtdeDescricao.setTextColor(mContext.getResources().getColor(R.color.black));
            lista.tvQtde.        setTextColor (mContext.getResources().getColor(R.color.black));
            if (lista.model.isVenda())
                lista.layoutRight.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoProdutoQuantidadeNaoInformada));
        } else {
            lista.tvQtdeDescricao.setTextColor(mContext.getResources().getColor(R.color.corTextoEditFundoFocusConteudo));
            lista.tvQtde.        setTextColor (mContext.getResources().getColor(R.color.corTextoEditFundoFocusConteudo));
            if (lista.model.isVenda())
                lista.layoutRight.setBackgroundColor(mContext.getResources().getColor(R.color.corFundoProdutoQuantidadeInformada));
        }

        // The unit label is either just the abbreviation or "description[abbreviation]", e.g.
        // description "Caixa" with sigla "CX" gives "Caixa[CX]".
        if (lista.model.isMostrarSiglaUN()) {
            lista.tvUnidade.setText(lista.model.getUnidadeSelecionada().getSigla());
        } else {
            lista.tvUnidade.setText(lista.model.getUnidadeSelecionada().getDescricao() + "[" + lista.model.getUnidadeSelecionada().getSigla() + "]");
        }

        // The swap icon always gets the holder tag and the listener, even when it is hidden below.
        lista.ivTrocaUnidade.setTag(lista);
        lista.ivTrocaUnidade.setOnClickListener(mClickListenerTrocaUnidade);

        // Swapping is offered only when the product has more than one unit; then the price and
        // total panels also become tap targets for the same listener.
        if (lista.model.getUnidades()!=null && lista.model.getUnidades().size() > 1) {
            lista.ivTrocaUnidade.setVisibility(View.VISIBLE);
            // Trocar Unidade de Medida
            lista.layoutPreco.setTag(lista);
            lista.layoutTotal.setTag(lista);
            lista.layoutPreco.setOnClickListener(mClickListenerTrocaUnidade);
            lista.layoutTotal.setOnClickListener(mClickListenerTrocaUnidade);
        } else {
            lista.ivTrocaUnidade.setVisibility(View.GONE);
        }

        // The cost is always formatted, but label and value appear only when the model grants
        // permission to show cost.
        lista.tvCusto.setText(BeeUtils.formataNumeroItemValor (lista.model.getUnidadeSelecionada().getCusto()));
        lista.tvCustoDescricao.setVisibility(lista.model.isPermissaoExibirCusto()? View.VISIBLE : View.GONE);
        lista.tvCusto.setVisibility(lista.model.isPermissaoExibirCusto()? View.VISIBLE : View.GONE);

        lista.tvPreco.setText(BeeUtils.formataNumeroVendaValor(lista.model.getUnidadeSelecionada().getPrecoVenda()));

        // The line total is quantity times sale price of the selected unit, computed in float: 3 ×
        // 2.50 gives 7.50.
        float total = lista.model.getUnidadeSelecionada().getQtdeVenda() * lista.model.getUnidadeSelecionada().getPrecoVenda();
        lista.tvTotal.setText(BeeUtils.formataNumeroVendaValor(total));

        // Placeholder first, then the product id is written into the ImageView's id; that id is
        // the key LoadImageTask compares before replacing the drawable.
        lista.ivImagem.setImageDrawable(mImageView.getDrawable());
        lista.ivImagem.setId(lista.model.getId());//registro do item na tabela
        if (mClickListenerImagem != null) {
            lista.ivImagem.setOnClickListener(mClickListenerImagem);
        }

        if (mClickListener != null) {
            lista.itemView.setOnClickListener(mClickListener);
        }

        // In sale mode the right panel and total are shown and the price panel takes weight 1 of
        // the height, sharing it with the total; otherwise the total is gone and the price takes
        // weight 2.
        if (lista.model.isVenda()) {
            lista.layoutRight.setVisibility(View.VISIBLE);

            final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            lista.layoutPreco.setLayoutParams(p);
            lista.layoutTotal.setVisibility(View.VISIBLE);
        } else {
            lista.layoutRight.setVisibility(View.GONE);

            final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, 0, 2);
            lista.layoutPreco.setLayoutParams(p);
            lista.layoutTotal.setVisibility(View.GONE);
        }

        // The four action icons are looked up on each bind rather than kept in the holder; each
        // must exist in both layouts, as the calls below use them without null checks.
        ImageView iconeGrade = lista.itemView.findViewById(R.id.icone_grade);
        ImageView iconeRemover = lista.itemView.findViewById(R.id.icone_remove);
        ImageView iconeEditar = lista.itemView.findViewById(R.id.icone_editar);
        ImageView iconeAdicionar = lista.itemView.findViewById(R.id.icone_add);

        // Products using a grade show only the grade icon; all others show minus, edit and plus,
        // each tagged with the holder for its listener.
        if (lista.model.isUtilizaGrade()) {
            iconeGrade.setVisibility(View.VISIBLE);
            iconeRemover.setVisibility(View.GONE);
            iconeEditar.setVisibility(View.GONE);
            iconeAdicionar.setVisibility(View.GONE);

            // o clique do botao de grade recebe o holder pela tag
            iconeGrade.setTag(lista);
            if (mClickListenerGrade != null)
                iconeGrade.setOnClickListener(mClickListenerGrade);
        } else {
            iconeGrade.setVisibility(View.GONE);
            iconeRemover.setVisibility(View.VISIBLE);
            iconeEditar.setVisibility(View.VISIBLE);
            iconeAdicionar.setVisibility(View.VISIBLE);

            iconeRemover.setTag(lista);
            if (mClickListenerMenos != null)
                iconeRemover.setOnClickListener(mClickListenerMenos);

            iconeEditar.setTag(lista);
            if (mClickListenerEditar != null)
                iconeEditar.setOnClickListener(mClickListenerEditar);

            iconeAdicionar.setTag(lista);
            if (mClickListenerMais != null)
                iconeAdicionar.setOnClickListener(mClickListenerMais);
        }

        // A new background task is started on every bind, including rebinding of recycled rows.
        loadImagem (lista.model.getId(), lista.ivImagem); // carrega imagens conforme listagem

    }



    /**
     * Packs the arguments in the order doInBackground casts them: the ImageView at 0, the product
     * id at 1 and the context at 2, which must be an Activity because the task posts back through
     * runOnUiThread.
     */
    private void loadImagem (int registro, ImageView imagem) {
        AdapterBaseListProduto.LoadImageTask task = new AdapterBaseListProduto.LoadImageTask();
        task.execute(imagem, registro, mContext);
    }

    // ------------------------------------------------
    // - Classes internas para carregar imagens em TASK
    // ------------------------------------------------

    private class LoadImageTask extends AsyncTask<Object, Integer, Integer> {
        /**
         * Fetches the image through BeeUtils.showImagem on the worker thread, then hands the UI
         * update to the main thread; the returned 0 is not read by any code here.
         */
        @Override
        protected Integer doInBackground(Object... objects) {
            final ImageView imagemView = (ImageView) objects[0];
            final int registro = (int) objects[1];
            final Context context = (Context) objects[2];

            final ImageView iv = BeeUtils.showImagem(registro, context);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null result leaves the placeholder in place.
                    if (iv != null) {
                        // Guards against recycling: if a task for product 10 finishes after the
                        // view was rebound to product 25, the id is 25, not 10, and the stale
                        // image is dropped.
                        if (imagemView.getId() == registro) {
                            imagemView.setImageDrawable(iv.getDrawable());
                        }
                    }
                }
            });
            return 0;
        }
    }

}
