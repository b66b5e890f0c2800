/*
 * Lists the products of an optional group so a user can filter them, pick a sale unit and open the
 * order-item screen with the chosen price, quantity and discount. onActivityCreated restores the
 * saved filter choices, computes the base discount, wires every button to one shared click
 * handler, then loads the letter list and the product list. Lista rebuilds the product list shared
 * through BeeUtils.getObj() and hands it to the row adapter. filtrar pushes the current field and
 * match type to that adapter on each change. The selected row, held in itensSelecionado, is what
 * grid, history, image and item screens read.
 */
package bee.mobile.form.lista;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import bee.mobile.R;
import bee.mobile.adapters.AlfabetoListaAdapter;
import bee.mobile.adapters.ProdutosListaAdapter;
import bee.mobile.classes.Alfabeto;
import bee.mobile.classes.Grupos;
import bee.mobile.classes.Produtos;
import bee.mobile.classes.Unidades;
import bee.mobile.form.outros.HistoricoMesProdForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.outros.PedidoItemx;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose views all report clicks to the single handler below, which tells the source apart
 * by view id.
 */
public class ProdutosLista extends BeeFragment {
    /**
     * Prefix under which the filter panel, stock toggle, filter field and per-field match type are
     * saved with BeeUtils.setPadrao and read back with getPadrao.
     */
    private String name = "ProdutosLista";
    private Context cnt;
    private Bundle extras;
    private String cPedPedido;
    private ProdutosListaAdapter adapter = null;
    private LinearLayout LayoutFiltro = null;
    private ListView listViewItems = null;
    private ListView listViewAlfabeto = null;
    private EditText txtPesquisa = null;
    private Button btnConfFiltro = null;
    /**
     * Views of the currently highlighted row; null until a row is tapped, and reset to null
     * whenever the search text changes.
     */
    private ProdutosListaAdapter.ItemHelper itensSelecionado = null;
    private Grupos grupo = null;

    private Button btnTipoFiltro = null;
    /**
     * Index into dsTpFiltro and flTpFiltro, 0 to 3. Its meaning depends on idFiltro: index 1 is
     * "starts with" for text fields but "equals" for numeric ones.
     */
    private int idTpFiltro = 0;
    /**
     * Long match-type names shown in the dialog; flTpFiltro holds the short form shown on the
     * button. Both are rebuilt by labelTpFiltro whenever the field kind changes.
     */
    private CharSequence[] dsTpFiltro;
    private CharSequence[] flTpFiltro;

    private Button lblFiltro = null;
    private CharSequence[] dsFiltro;
    private Button btnEstoque = null;
    /**
     * Id given to the stock toggle button so the shared handler can recognise it.
     */
    public static final int CLICK_FILTRO_ESTOQUE = 100;
    /**
     * Index into dsFiltro, 0 to 4. Values 0 and 1 (code, stock) are numeric fields; 2 to 4 (name,
     * brand, reference) are text fields.
     */
    private int idFiltro = 0;

    private float valorSelecionada = 0;
    private String strUnidadeSelecionada = "";
    private int idTabelaPreco = 0;
    private float qtdSelecionada = 0;
    private float valorFreteSelecionada = 0f;
    /**
     * Discount-profile value of the chosen unit, sent as CPERFILDESCONTO; stays -1 until a unit is
     * picked.
     */
    private float itemPerfilDesconto = -1f;
    private float descontoPrecoPerc = 0f;
    /**
     * Starting percentage discount computed once in onActivityCreated. unidadeSelecionada falls
     * back to it when the unit has no fixed discount.
     */
    private float descontoPrecoPercBase = 0f;
    private float descontoPrecoVlr = 0f;
    private List<Unidades> lstUnidade;

    private xConfig xconfig;

    /**
     * Double tap in the search box clears the text and the filter. setText also fires the text
     * watcher, so the list is filtered with "" twice.
     */
    final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            txtPesquisa.setText("");
            filtrar("");
            return true;
        }
    });

    /**
     * Any scroll state change on either list collapses the detail panel of the selected row. The
     * row stays highlighted.
     */
    private AbsListView.OnScrollListener handleScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (itensSelecionado != null) {
                itensSelecionado.especificacao.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem,
                             int visibleItemCount,
                             int totalItemCount) {
        }
    };

    /**
     * Single click listener for buttons, rows and letters. Ids 4, 10, 11 and CLICK_FILTRO_ESTOQUE
     * are set on buttons in onActivityCreated. The remaining ids come from views built by the two
     * adapters this handler is passed to.
     */
    private View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BeeLoading bl;

            // Each unit id carries the product's unit list in its view tag. 20 asks the user to
            // choose a unit, while 21 and 22 pick the first or second unit straight away.
            if (v.getId() == 20) {
                // produto com varias unidades
                lstUnidade = extractUnidade(v);
                ShowUnidadeMultipla();
            } else if (v.getId() == 21) {
                lstUnidade = extractUnidade(v);
                unidadeSelecionada(0);
            } else if (v.getId() == 22) {
                lstUnidade = extractUnidade(v);
                unidadeSelecionada(1);
            } else if (v.getId() == 1) {
                // selecao de uma linha da lista
                if (itensSelecionado != null) {
                    itensSelecionado.lblProduto.setTextColor(getResources().getColor(R.color.corLinhaTextoLista));
                    itensSelecionado.lblEstoque.setTextColor(getResources().getColor(R.color.corLinhaTextoLista));
                    itensSelecionado.lblMarca.setTextColor(getResources().getColor(R.color.corLinhaTextoLista));
                    itensSelecionado.lblImg.setTextColor(getResources().getColor(R.color.corLinhaTextoLista));
                    itensSelecionado.lblReferencia.setTextColor(getResources().getColor(R.color.corLinhaTextoLista));
                    itensSelecionado.lblUnidade1.setTextColor(getResources().getColor(R.color.corLinhaTextoLista));
                    itensSelecionado.lblUnidade2.setTextColor(getResources().getColor(R.color.corLinhaTextoLista));

                    // Positions are zero based, so position 0, the first row, gets the "Impar"
                    // colour and position 1 gets "Par".
                    if (itensSelecionado.position % 2 == 0) {
                        itensSelecionado.especificacaoGeral.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
                    } else {
                        itensSelecionado.especificacaoGeral.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
                    }

                    itensSelecionado.especificacao.setVisibility(View.GONE);
                }

                itensSelecionado = (ProdutosListaAdapter.ItemHelper) v.getTag();
                itensSelecionado.especificacaoGeral.setBackgroundColor(getResources().getColor(R.color.corLinhaListaSelecioada));
                itensSelecionado.especificacao.setVisibility(View.VISIBLE);
                itensSelecionado.lblProduto.setTextColor(getResources().getColor(R.color.corLinhaTextoListaSelecionada));
                itensSelecionado.lblEstoque.setTextColor(getResources().getColor(R.color.corLinhaTextoListaSelecionada));
                itensSelecionado.lblMarca.setTextColor(getResources().getColor(R.color.corLinhaTextoListaSelecionada));
                itensSelecionado.lblImg.setTextColor(getResources().getColor(R.color.corLinhaTextoListaSelecionada));
                itensSelecionado.lblReferencia.setTextColor(getResources().getColor(R.color.corLinhaTextoListaSelecionada));
                itensSelecionado.lblUnidade1.setTextColor(getResources().getColor(R.color.corLinhaTextoListaSelecionada));
                itensSelecionado.lblUnidade2.setTextColor(getResources().getColor(R.color.corLinhaTextoListaSelecionada));

                // A tap on one of the last two rows scrolls to the last row. With 10 rows, tapping
                // position 8 or 9 calls setSelection(9).
                if (itensSelecionado.position >= listViewItems.getCount() - 2) {
                    listViewItems.setSelection(listViewItems.getCount() - 1);
                }
            } else if (v.getId() == 4) {
                if (LayoutFiltro.getVisibility() == View.VISIBLE) {
                    btnConfFiltro.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_baixa));
                    BeeUtils.setPadrao(name, "LayoutFiltro", "0");
                    LayoutFiltro.setVisibility(View.GONE);
                } else {
                    btnConfFiltro.setBackgroundDrawable(getResources().getDrawable(R.drawable.icone_alta));
                    BeeUtils.setPadrao(name, "LayoutFiltro", "1");
                    LayoutFiltro.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == 10) {
                ShowLblFiltro();
            } else if (v.getId() == 11) {
                ShowTpFiltro();
            } else if (v.getId() == 3) {
                ShowGrade();
            } else if (v.getId() == 23) {
                showImagemCompleta();
            } else {
                bl = new BeeLoading(cnt);
                bl.handleMsg.start();

                BeeUtils.esconderTeclado(cnt, txtPesquisa);

                if (itensSelecionado != null) {
                    itensSelecionado.especificacao.setVisibility(View.GONE);
                }

                // A letter tap switches the adapter to product name with "starts with" (field 2,
                // type 1), so tapping "A" keeps names beginning with A. Only the values passed to
                // the adapter change; the button labels and saved choices stay as they were.
                if (v.getId() == 0) {
                    // clique em uma letra do alfabeto
                    idTpFiltro = 1;
                    idFiltro = 2;

                    filtrar(v.getTag().toString());

                    if (listViewItems != null)
                        listViewItems.setSelectionAfterHeaderView();
                } else if (v.getId() == 2) {
                    HistoricoProduto();
                } else if (v.getId() == CLICK_FILTRO_ESTOQUE) {
                    // The tag is an Integer, so equals(1) holds only after a tag of 1 was set. The
                    // toggle flips between 1 and 0, saves it, and Lista then reads that saved
                    // value to decide whether zero-stock products are dropped.
                    if (v.getTag().equals(1)) {
                        BeeUtils.setPadrao(name, "btnEstoque", "0");

                        btnEstoque.setText("Todos os Estoques");
                        btnEstoque.setTag(0);
                    } else {
                        BeeUtils.setPadrao(name, "btnEstoque", "1");

                        btnEstoque.setText("  Estoques > 0   ");
                        btnEstoque.setTag(1);
                    }

                    // Clearing the text fires the text watcher and filters with "" before Lista
                    // replaces the adapter.
                    txtPesquisa.setText("");
                    Lista(true);
                }

                bl.cancel();
            }
        }

        // The unit buttons store a List of Unidades in their tag; the cast is unchecked for that
        // reason.
        @SuppressWarnings("unchecked")
        private List<Unidades> extractUnidade(View v) {
            return (List<Unidades>) v.getTag();
        }
    };

    /**
     * Opens the monthly history of the selected product with 1 as the last navigation argument. It
     * needs a selected row, because itensSelecionado is read without a check.
     */
    public void HistoricoProduto() {
        Bundle b = new Bundle();
        b.putSerializable("PRODUTO", itensSelecionado.produto);

        BeeUtils.navegacao(HistoricoMesProdForm.class, b, true, this, 1);
    }

    /**
     * Opens the photo page for the selected product. The code is passed as a string, and the image
     * kind as the enum ordinal.
     */
    private void showImagemCompleta() {
        Bundle b = new Bundle();
        b.putSerializable("CONFIG", xconfig);
        b.putString("CODIGO", String.valueOf(itensSelecionado.produto.idItem));
        b.putInt("TIPO_IMAGEM", PaginaFotos.TIPO_IMAGEM.PRODUTO.ordinal());

        BeeUtils.navegacao(PaginaFotos.class, b, true);
    }

    /**
     * Opens the grid screen for the selected product, adding the same order context that item
     * entry receives through intentPadrao.
     */
    public void ShowGrade() {
        if (itensSelecionado.produto == null) {
            util u = new util();
            u.showmessage(getActivity(), "Atencao", "Selecione o produto para mostrar as grades!");
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CONFIG", xconfig);
            bundle.putSerializable("PRODUTO", itensSelecionado.produto);
            bundle.putString("CITEMUNIDADE", itensSelecionado.produto.unidade);
            bundle = intentPadrao(bundle);

            BeeUtils.abrirFormGrades(bundle, this);
        }
    }

    /**
     * Builds one label per unit, optionally prefixed by "[sigla] " when the local parameter
     * mostrasiglaunidademedida is 1, followed by the description and the formatted sale price. For
     * example, "[CX] Caixa (R$ 10,00)" would appear, depending on how formataNumero formats the
     * value.
     */
    public void ShowUnidadeMultipla() {
        int i;
        String[] items = new String[lstUnidade.size()];
        for (i = 0; i < lstUnidade.size(); i++) {
            items[i] = "";

            if (BeeUtils.getParamLocalInt("mostrasiglaunidademedida", BeeDB.getDB3()) == 1) {
                items[i] = "[" + lstUnidade.get(i).sgUnidade + "] ";
            }

            items[i] += lstUnidade.get(i).dsUnidade + " (R$ " + BeeUtils.formataNumero(lstUnidade.get(i).vlVenda) + ")";
        }

        AlertDialog.Builder alertCNPJ = new AlertDialog.Builder(getActivity());
        alertCNPJ.setTitle("Selecione a Unidade:");
        alertCNPJ.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The pick leads on to item entry only when the caller passed CDIGITAPEDIDO "S".
                // Otherwise the dialog just closes and the choice is ignored.
                if (BeeUtils.getExtrasStr(extras, "CDIGITAPEDIDO").equals("S")) {
                    unidadeSelecionada(id);
                }
            }
        });
        AlertDialog dialogCNPJ = alertCNPJ.create();
        dialogCNPJ.show();
    }

    /**
     * Copies price, unit code, quantity, freight, discount profile and price table of the unit at
     * pos, then opens item entry. pos must be within lstUnidade.
     */
    private void unidadeSelecionada(int pos) {
        valorSelecionada = lstUnidade.get(pos).vlVenda;
        strUnidadeSelecionada = lstUnidade.get(pos).sgUnidade;
        qtdSelecionada = lstUnidade.get(pos).qtUnidade;
        valorFreteSelecionada = lstUnidade.get(pos).vlFrete;
        itemPerfilDesconto = lstUnidade.get(pos).vlPerfDesc;
        idTabelaPreco = lstUnidade.get(pos).idTabelaPreco;

        // The fixed percentage discount replaces the starting value only when it is positive.
        // Otherwise the value set in onActivityCreated is used, which is either the company's
        // product discount or the client's discount profile.
        if (lstUnidade.get(pos).peDescFixo > 0) {
            descontoPrecoPerc = lstUnidade.get(pos).peDescFixo;
        } else {
            descontoPrecoPerc = descontoPrecoPercBase;
        }

        // The fixed amount discount is taken as is, so a unit without one passes its own value,
        // possibly 0.
        descontoPrecoVlr = lstUnidade.get(pos).vlDescFixo;

        AdiconarItemPedido();
    }

    /**
     * Opens the order-item screen with the values of the last chosen unit, using 3 as the last
     * navigation argument. SIMULACAO is true until an order number exists. onActivityResult stores
     * that number, so after the first saved item the following ones are sent as real items.
     */
    public void AdiconarItemPedido() {
        Bundle bundle = new Bundle();

        bundle = intentPadrao(bundle);
        bundle.putBoolean("SIMULACAO", (cPedPedido == null) || (cPedPedido.equals("")));
        bundle.putSerializable("CONFIG", xconfig);

        // The same unit price and quantity are sent under several keys. The item screen may read
        // any of them, so a change here must keep them all in step.
        bundle.putFloat("NVALOR1ITEM", valorSelecionada);
        bundle.putFloat("CITEMVALOR", valorSelecionada);
        bundle.putFloat("NVALORITEM", valorSelecionada);
        bundle.putFloat("NVALOR2ITEM", valorSelecionada);
        bundle.putString("CITEMUNIDADE", strUnidadeSelecionada);
        bundle.putString("CITEMEMBALAGEM", strUnidadeSelecionada);
        bundle.putFloat("CITEMQE", qtdSelecionada);
        bundle.putFloat("NITEMQE", qtdSelecionada);
        bundle.putFloat("CVALOR1", valorSelecionada);
        bundle.putString("CVALOR2", "");
        bundle.putFloat("CITEMQTDE", qtdSelecionada);
        bundle.putFloat("CITEMVALOR", valorSelecionada);
        bundle.putFloat("NQTDEITEM", qtdSelecionada);
        bundle.putFloat("NVALORITEM", valorSelecionada);
        bundle.putFloat("VLRFRETE", valorFreteSelecionada);
        bundle.putFloat("CPERFILDESCONTO", itemPerfilDesconto);
        bundle.putFloat("NDESCPERCITEM", descontoPrecoPerc);
        bundle.putFloat("NDESCVLRITEM", descontoPrecoVlr);
        bundle.putInt("TABELAPRECO", idTabelaPreco);

        BeeUtils.navegacao(PedidoItemx.class, bundle, true, this, 3);
    }

    /**
     * Adds the selected product's code, name and barcode plus the order context received in this
     * fragment's arguments to b, and returns the same bundle. It fails when no row is selected.
     */
    public Bundle intentPadrao(Bundle b) {
        b.putInt("CCODIGOPRODCLICK", itensSelecionado.produto.idItem);
        b.putString("CNOMEPRODCLICK", itensSelecionado.produto.dsItem);
        b.putString("CITEMDESCRICAO", itensSelecionado.produto.dsItem);
        b.putString("CCODIGOBARRAS", itensSelecionado.produto.dsCodigoBarras);

        b.putString("DATAENTREGA", BeeUtils.getExtrasStr(extras, "DATAENTREGA"));
        b.putFloat("VLRTOTALPEDIDO", BeeUtils.getExtrasFloat(extras, "VLRTOTALPEDIDO"));
        b.putString("CDIGITAPEDIDO", BeeUtils.getExtrasStr(extras, "CDIGITAPEDIDO"));
        b.putString("CPEDPEDIDO", cPedPedido);
        b.putString("CPEDCLIENTE", BeeUtils.getExtrasStr(extras, "CPEDCLIENTE"));
        b.putString("CPEDNOME", BeeUtils.getExtrasStr(extras, "CPEDNOME"));
        b.putString("CPEDESPECIE", BeeUtils.getExtrasStr(extras, "CPEDESPECIE"));
        b.putString("CPEDCONDICAO", BeeUtils.getExtrasStr(extras, "CPEDCONDICAO"));
        b.putString("CPEDOBSV1", BeeUtils.getExtrasStr(extras, "CPEDOBSV1"));
        b.putString("CPEDOBSV2", BeeUtils.getExtrasStr(extras, "CPEDOBSV2"));
        b.putString("flTipoItem", BeeUtils.getExtrasStr(extras, "flTipoItem"));
        b.putString("CITEMCODIGO", BeeUtils.getExtrasStr(extras, "CITEMCODIGO"));
        b.putString("CTIPOPED", BeeUtils.getExtrasStr(extras, "CTIPOPED"));
        b.putString("CTIPODOC", BeeUtils.getExtrasStr(extras, "CTIPODOC"));
        b.putString("CENVIAR", BeeUtils.getExtrasStr(extras, "CENVIAR"));
        b.putString("CNRNOTA", BeeUtils.getExtrasStr(extras, "CNRNOTA"));
        b.putBoolean("LPEDIDOVER", false);
        b.putString("CTIPOPRECO", BeeUtils.getExtrasStr(extras, "CTIPOPRECO"));
        b.putString("ORCAMENTO", BeeUtils.getExtrasStr(extras, "ORCAMENTO"));
        // Stock and grid item codes are fixed at 0 here, and LPEDIDOVER is always false.
        b.putInt("CODIGOESTOQUE", 0);
        b.putInt("CODIGOITEMGRADE", 0);
        b.putString("CTRLSALDO", BeeUtils.getExtrasStr(extras, "CTRLSALDO"));
        b.putString("ID_EMPRESA", BeeUtils.getExtrasStr(extras, "ID_EMPRESA"));
        b.putBoolean("FL_REGRA_PERFILDESCONTO", BeeUtils.getExtrasBol(extras, "FL_REGRA_PERFILDESCONTO"));
        b.putBoolean("FL_ALTERA_VALOR_SEM_DESC", BeeUtils.getExtrasBol(extras, "FL_ALTERA_VALOR_SEM_DESC"));

        b.putInt("ID_DOC", BeeUtils.getExtrasInt(extras, "ID_DOC"));
        b.putString("FL_DOC", BeeUtils.getExtrasStr(extras, "FL_DOC"));
        b.putString("ID_BEM", BeeUtils.getExtrasStr(extras, "ID_BEM"));

        b.putString("FL_PARCELAMENTO_PROPRIO", BeeUtils.getExtrasStr(extras, "FL_PARCELAMENTO_PROPRIO"));
        b.putString("FL_CREDITO", BeeUtils.getExtrasStr(extras, "FL_CREDITO"));
        return b;
    }

    /**
     * Choosing a new filter field rebuilds the match-type options, because numeric and text fields
     * offer different ones. It resets the type to 0 ("contains"), saves the field and refilters
     * with an empty text.
     */
    public void ShowLblFiltro() {
        AlertDialog.Builder alertCNPJ = new AlertDialog.Builder(getActivity());
        alertCNPJ.setTitle("Filtrar por ...");
        alertCNPJ.setItems(dsFiltro, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                idFiltro = id;
                setLblFiltro();
                labelTpFiltro();
                BeeUtils.setPadrao(name, "lblFiltro", String.valueOf(id));
                idTpFiltro = 0;
                btnTipoFiltro.setText(flTpFiltro[idTpFiltro]);
                txtPesquisa.setText("");
                filtrar(txtPesquisa.getText().toString());
            }
        });
        AlertDialog dialogCNPJ = alertCNPJ.create();
        dialogCNPJ.show();
    }

    /**
     * The order of these labels fixes the meaning of idFiltro, and setLblFiltro and labelTpFiltro
     * split numeric from text fields at index 1.
     */
    public void labelFiltro() {
        dsFiltro = new CharSequence[5];
        dsFiltro[0] = "C\u00f3digo Produto";
        dsFiltro[1] = "Estoque";
        dsFiltro[2] = "Nome Produto";
        dsFiltro[3] = "Marca";
        dsFiltro[4] = "Refer\u00eancia";
    }

    /**
     * The chosen type is saved per field under "btnTipoFiltro" plus idFiltro, so each field keeps
     * its own type. The list is refiltered only when there is text, because an empty search does
     * not depend on the type.
     */
    public void ShowTpFiltro() {
        AlertDialog.Builder alertCNPJ = new AlertDialog.Builder(getActivity());
        alertCNPJ.setTitle("Tipo de Filtro ...");
        alertCNPJ.setItems(dsTpFiltro, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                idTpFiltro = id;
                btnTipoFiltro.setText(flTpFiltro[idTpFiltro]);
                BeeUtils.setPadrao(name, "btnTipoFiltro" + idFiltro, String.valueOf(id));

                if (!txtPesquisa.getText().toString().equals("")) {
                    filtrar(txtPesquisa.getText().toString());
                }
            }
        });
        AlertDialog dialogCNPJ = alertCNPJ.create();
        dialogCNPJ.show();
    }

    /**
     * Code and stock searches get a numeric keyboard; name, brand and reference get a text
     * keyboard.
     */
    public void setLblFiltro() {
        lblFiltro.setText(dsFiltro[idFiltro]);
        if (idFiltro > 1) {
            txtPesquisa.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            txtPesquisa.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * Both branches build four entries, so an idTpFiltro of 0 to 3 stays valid after the field
     * changes.
     */
    public void labelTpFiltro() {
        if (idFiltro > 1) {
            dsTpFiltro = new CharSequence[4];
            flTpFiltro = new CharSequence[4];

            dsTpFiltro[0] = "Cont\u00e9m (*)";
            dsTpFiltro[1] = "In\u00edcio do texto (I)";
            dsTpFiltro[2] = "Final do texto (F)";
            dsTpFiltro[3] = "Igual ao texto (G)";

            flTpFiltro[0] = "(*)";
            flTpFiltro[1] = "(I)";
            flTpFiltro[2] = "(F)";
            flTpFiltro[3] = "(G)";
        } else {
            dsTpFiltro = new CharSequence[4];
            flTpFiltro = new CharSequence[4];

            dsTpFiltro[0] = "Cont\u00e9m (*)";
            dsTpFiltro[1] = "Igual (=)";
            dsTpFiltro[2] = "Maior igual (>=)";
            dsTpFiltro[3] = "Menor Igual (<=)";

            flTpFiltro[0] = "(*)";
            flTpFiltro[1] = "(=)";
            flTpFiltro[2] = "(>=)";
            flTpFiltro[3] = "(<=)";
        }
    }

    /**
     * Does nothing before Lista has built an adapter. The field and type are set before filter so
     * that the filter pass uses the current choices.
     */
    public void filtrar(String value) {
        if (adapter != null) {
            adapter.setIdFiltro(idFiltro);
            adapter.setIdTpFiltro(idTpFiltro);
            adapter.getFilter().filter(value);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            try {
                Bundle bundle = data.getExtras();
                if ((resultCode == -1) && (bundle.getString("PEDIDO") != null)) {
                    String p = bundle.getString("PEDIDO");

                    Intent intent = getIntent();
                    intent.putExtra("CPEDPEDIDO", p);
                    intent.putExtra("PEDIDO", p);
                    intent.putExtra("VLRFRETE", bundle.getFloat("VLRFRETE", 0f));
                    intent.putExtra("VLRTOTALPEDIDO", bundle.getDouble("VLRTOTALPEDIDO", 0.0));
                    cPedPedido = p;
                    setResult(-1, intent);
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this fragment's activity as the context held by the shared BeeUtils object
        // each time the fragment becomes visible.
        BeeUtils.getObj().setCnt(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container supplies layout parameters only; the fragment manager attaches the view.
        return inflater.inflate(R.layout.activity_lista, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The steps below run in a required order: the discount base is computed first, the filter
        // labels exist before their indexes are used, and the saved field and type are restored
        // before Lista creates the adapter with them.
        super.onActivityCreated(savedInstanceState, "Produtos", "Listagem", R.drawable.ic_toolbar_produto);

        this.extras = getArguments();
        this.cnt = getActivity();
        this.cPedPedido = BeeUtils.getExtrasStr(this.extras, "CPEDPEDIDO");
        this.grupo = (Grupos) BeeUtils.getExtrasObj(this.extras, "GRUPO");
        this.xconfig = (xConfig) extras.getSerializable("CONFIG");

        if (extras.getBoolean("TIPOMENU_BACK", false)) {
            setActionBarTitle("Produtos", (this.grupo != null ? "GRUPO: " + this.grupo.dsGrupo : ""), R.drawable.ic_toolbar_produto, MainActivity.TIPO_MENU.MENU_BACK);
        } else {
            setActionBarTitle("Produtos", (this.grupo != null ? "GRUPO: " + this.grupo.dsGrupo : ""), R.drawable.ic_toolbar_produto, MainActivity.TIPO_MENU.MENU_LATERAL);
        }

        // With the company flag FL_DESCONTODIRETO set to "S", the company product discount is
        // used. Otherwise the client's discount profile is used when that client has
        // fl_descontodireto 'S'. If neither applies, the discount stays 0.
        if (BeeUtils.getParamEmpresaBol("FL_DESCONTODIRETO", "S", BeeDB.getDB3_user())) {
            descontoPrecoPerc = BeeUtils.getParamEmpresaFloat("PE_DESCONTO_PRODUTO", BeeDB.getDB3_user());
        } else {
            // The client code is appended right after a literal 0, so client 15 gives the
            // condition codigo= 015.
            Cursor cr = BeeUtils.getCursor("select perfildesconto from CLIENTES where fl_descontodireto = 'S' and   codigo= 0" + BeeUtils.getExtrasStr(extras, "CPEDCLIENTE"), BeeDB.getDB3_user());

            if ((cr != null) && (!cr.isAfterLast())) {
                cr.moveToFirst();

                descontoPrecoPerc = BeeUtils.getCursorFloat(cr, "PERFILDESCONTO");
            }

            BeeUtils.closeCursor(cr);
        }

        descontoPrecoPercBase = descontoPrecoPerc;

        btnEstoque = ((Button) findViewById(R.id.btnEstoque));
        btnEstoque.setId(CLICK_FILTRO_ESTOQUE);
        btnEstoque.setOnClickListener(handler);
        // Restores the saved stock toggle. The text and the tag must agree, because the handler
        // flips state by reading the tag.
        if (BeeUtils.getPadrao(name, "btnEstoque").equals("1")) {
            btnEstoque.setText("  Estoques > 0   ");
            btnEstoque.setTag(1);
        } else {
            btnEstoque.setText("Todos os Estoques");
            btnEstoque.setTag(0);
        }

        btnConfFiltro = ((Button) findViewById(R.id.btnConfFiltro));
        btnConfFiltro.setId(4);
        btnConfFiltro.setVisibility(View.VISIBLE);
        btnConfFiltro.setOnClickListener(handler);

        LayoutFiltro = ((LinearLayout) findViewById(R.id.LayoutFiltro));
        // The filter panel is shown only when the saved value is "1"; otherwise it keeps the
        // layout's own visibility.
        if (BeeUtils.getPadrao(name, "LayoutFiltro").equals("1")) {
            LayoutFiltro.setVisibility(View.VISIBLE);
        }

        btnTipoFiltro = ((Button) findViewById(R.id.btnTipoFiltro));
        lblFiltro = ((Button) findViewById(R.id.lblFiltro));
        txtPesquisa = ((EditText) findViewById(R.id.txtPesquisa));

        txtPesquisa.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (itensSelecionado != null) {
                    itensSelecionado.especificacao.setVisibility(View.GONE);
                    itensSelecionado = null;
                }

                filtrar(text.toString());

                if (listViewItems != null)
                    listViewItems.setSelectionAfterHeaderView();
            }
        });

        // Touches are handed to the gesture detector only for double-tap detection. When
        // onTouchEvent returns true the event is consumed.
        txtPesquisa.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        listViewItems = ((ListView) findViewById(R.id.listViewLista));
        listViewAlfabeto = ((ListView) findViewById(R.id.listViewAlfabeto));

        labelFiltro();

        lblFiltro.setId(10);

        // The saved field is an index written by ShowLblFiltro. It is read back with
        // Integer.valueOf, and 0 (product code) is used when nothing was saved.
        if (BeeUtils.getPadrao(name, "lblFiltro").equals("")) {
            idFiltro = 0;
        } else {
            idFiltro = Integer.valueOf(BeeUtils.getPadrao(name, "lblFiltro"));
        }

        lblFiltro.setTag(idFiltro);
        lblFiltro.setOnClickListener(handler);

        setLblFiltro();
        labelTpFiltro();

        btnTipoFiltro.setId(11);

        // The saved type is looked up under the key of the restored field, so it must be read
        // after idFiltro is set.
        if (BeeUtils.getPadrao(name, "btnTipoFiltro" + idFiltro).equals("")) {
            idTpFiltro = 0;
        } else {
            idTpFiltro = Integer.valueOf(BeeUtils.getPadrao(name, "btnTipoFiltro" + idFiltro));
        }

        btnTipoFiltro.setTag(idTpFiltro);
        btnTipoFiltro.setOnClickListener(handler);
        btnTipoFiltro.setText(flTpFiltro[idTpFiltro]);

        // The same translate animation plays when either list lays out its rows.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate);

        listViewItems.setLayoutAnimation(new LayoutAnimationController(animation));
        listViewAlfabeto.setLayoutAnimation(new LayoutAnimationController(animation));

        listViewItems.setOnScrollListener(handleScroll);
        listViewAlfabeto.setOnScrollListener(handleScroll);

        // The letter list goes first; the product list is then loaded with the restored filter
        // state. false marks a load that did not come from the stock toggle.
        ListaAlfabeto();
        Lista(false);

        BeeUtils.esconderTeclado(cnt, txtPesquisa);
    }

    private void ListaAlfabeto() {
        // Letter views get the shared handler, whose id 0 branch reads the letter from the view
        // tag.
        AlfabetoListaAdapter adapter = new AlfabetoListaAdapter(getActivity(), Alfabeto.getDados(), handler);
        listViewAlfabeto.setAdapter(adapter);
    }

    /**
     * Rebuilds the product list from the local database each time, because the shared list is set
     * to null first. The result is stored on BeeUtils.getObj() and wrapped in a new adapter.
     */
    private void Lista(boolean isClickFiltro) {
        BeeLoading bl = new BeeLoading(cnt);

        BeeUtils.getObj().produtos = null;

        bl.handleMsg.start();

        if (BeeUtils.getObj().produtos == null) {
            // Limits to the current group when there is one. Quotes in the group name are doubled,
            // so O'Neil becomes 'O''Neil'.
            Cursor cr = BeeUtils.getCursor(
                    "select * from produtos " + ((this.grupo != null) ? " where grupo = '" + this.grupo.dsGrupo.replace("'", "''") + "' " : ""),
                    BeeDB.getDB3_user());

            if (cr != null) {
                if (cr.getCount() > 0) {
                    List<Produtos> lstProduto = new ArrayList<Produtos>();
                    // Checked once per load, and every product gets the same image flag: true only
                    // when the image database is open and has PRODUTOS_IMG.
                    boolean temImg = ((BeeDB.getDB3_img() != null) && (BeeUtils.tabelaExiste(BeeDB.getDB3_img(), "PRODUTOS_IMG")));

                    while (!cr.isAfterLast()) {
                        Produtos produto = new Produtos(
                                BeeUtils.getCursorInt(cr, "CODIGO"),
                                BeeUtils.getCursorStr(cr, "DESCRICAO"),
                                BeeUtils.getCursorStr(cr, "MARCA"),
                                BeeUtils.getCursorStr(cr, "REFERENCIA"),
                                BeeUtils.getCursorStr(cr, "UNIDADE"),
                                BeeUtils.getCursorStr(cr, "EMBALAGEM"),
                                temImg,
                                (BeeUtils.getCursorStr(cr, "FL_GRADE").equals("S")),
                                false,
                                BeeUtils.getCursorFloat(cr, "VENDA"),
                                BeeUtils.getCursorFloat(cr, "PROMOCAO"),
                                BeeUtils.getCursorFloat(cr, "QECAIXA"),
                                BeeUtils.getCursorStr(cr, "DS_ITEM_CATEGORIA"),
                                BeeUtils.getExtrasInt(extras, "CPEDCLIENTE"),
                                BeeUtils.getExtrasInt(extras, "ID_TABELA_PRECO"),
                                BeeUtils.getExtrasInt(extras, "ID_TABELA_PRECO_OFERTA"),
                                BeeUtils.getCursorStr(cr, "ID_CODIGOBARRAS"));

                        // Sale units, with their prices and discounts, are loaded per product only
                        // when an order client is known.
                        if (BeeUtils.getExtrasInt(extras, "CPEDCLIENTE") > 0) {
                            produto.unidades = produto.getUnidades(Integer.valueOf(BeeUtils.getExtrasStr(extras, "CPEDCLIENTE")));
                        }

                        // Products with zero stock are dropped only while the saved stock toggle
                        // is "1". If no toggle value has been saved yet, all products are added.
                        if (((BeeUtils.getPadrao("ProdutosLista", "btnEstoque").equals("1")) && (produto.qtEstoque > 0))
                                || (!(BeeUtils.getPadrao("ProdutosLista", "btnEstoque").equals("1")))) {
                            lstProduto.add(produto);
                        }

                        cr.moveToNext();
                    }

                    BeeUtils.getObj().produtos = lstProduto;
                } else {
                    // On an empty result or a failed query the shared list stays null. A toast is
                    // shown and the list view keeps whatever adapter it already had.
                    BeeMsg.showShortToast(this.getActivity(), "Nenhum registro encontrado!");
                }
            } else {
                BeeMsg.showShortToast(this.getActivity(), "Erro ao tentar buscar os produtos.");
            }

            // The cursor is closed on every path after loading, including when the query returned
            // rows but none passed the stock filter.
            BeeUtils.closeCursor(cr);
        }

        // The adapter receives the current field and type, so a text already typed is not
        // re-applied here. The handler clears the search text before reloading.
        if (BeeUtils.getObj().produtos != null) {
            adapter = new ProdutosListaAdapter(getActivity(), BeeUtils.getObj().produtos, handler, idFiltro, idTpFiltro);
            listViewItems.setAdapter(adapter);
        }

        // Closes the loading indicator started at the top of the method.
        bl.cancel();
    }
}
