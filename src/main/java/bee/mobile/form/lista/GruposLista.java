/*
 * Shows the distinct product groups from the user database in a list, with a letter column and a
 * search box to narrow it, and opens the product list of a tapped group. onActivityCreated wires
 * the views and fills both lists. One shared click listener serves both adapters: a letter tap
 * filters the groups, and a group tap navigates to that group's products. The groups adapter is
 * created only when the query returns rows, so the filter paths check it for null first. A PEDIDO
 * returned by a later screen is passed back up as this screen's result.
 */
package bee.mobile.form.lista;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ListView;

import bee.mobile.R;
import bee.mobile.adapters.AlfabetoListaAdapter;
import bee.mobile.adapters.GruposListaAdapter;
import bee.mobile.classes.Alfabeto;
import bee.mobile.classes.Grupos;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

public class GruposLista extends BeeFragment {

    private Context cnt = null;

    private GruposListaAdapter adapter = null;

    private ListView listViewItems = null;
    private ListView listViewAlfabeto = null;
    private EditText txtPesquisa = null;

    /**
     * Group picked by the last click on an id-1 view; ListaProduto reads it, so it must be set
     * before that call.
     */
    private GruposListaAdapter.ItemHelper itensSelecionado = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return carrying PEDIDO is forwarded: the value goes into the intent
        // from getIntent under both CPEDPEDIDO and PEDIDO, and that intent becomes this screen's
        // result. A return with no extras makes params null, and the exception this raises is
        // swallowed, leaving the result unchanged.
        if (data != null) {
            try {
                Bundle params = data.getExtras();
                if (resultCode == Activity.RESULT_OK && params.getString("PEDIDO") != null) {
                    Intent returnIntent = getIntent();
                    returnIntent.putExtra("CPEDPEDIDO", params.getString("PEDIDO"));
                    returnIntent.putExtra("PEDIDO", params.getString("PEDIDO"));

                    setResult(Activity.RESULT_OK, returnIntent);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sets the hosting activity as BeeUtils' context each time the fragment starts.
        BeeUtils.getObj().setCnt(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_lista, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState, "Produtos", "Lista por grupos", R.drawable.ic_toolbar_produto);

        Bundle bundle = getArguments();
        // A missing TIPOMENU_BACK argument counts as false, which gives the side menu instead of
        // the back button.
        boolean tipoMenuBack = bundle.getBoolean("TIPOMENU_BACK", false);

        if (tipoMenuBack){
            setActionBarTitle(MainActivity.TIPO_MENU.MENU_BACK);
        }else{
            setActionBarTitle(MainActivity.TIPO_MENU.MENU_LATERAL);
        }

        cnt = getActivity();

        txtPesquisa = (EditText) findViewById(R.id.txtPesquisa);
        txtPesquisa.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (adapter == null) return;
                // Type 0 filters by the typed text, unlike type 1, which the letter taps below
                // use.
                adapter.setTipoFiltro(0);
                // Lista() builds the adapter; if the groups query returned no rows it stays null
                // and typing here does nothing.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listViewItems = (ListView) findViewById(R.id.listViewLista);
        listViewAlfabeto = (ListView) findViewById(R.id.listViewAlfabeto);

        // Both lists share one loaded animation, each wrapped in its own controller, so their rows
        // slide in when laid out.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate);

        listViewItems.setLayoutAnimation(new LayoutAnimationController(animation));
        listViewAlfabeto.setLayoutAnimation(new LayoutAnimationController(animation));

        // The letter list is filled before the groups, and both adapters receive the same handler.
        ListaAlfabeto();
        Lista();
    }

    /**
     * Views with id 0 come from the letter list and carry a letter in their tag; views with id 1
     * carry a GruposListaAdapter.ItemHelper. A loading indicator runs for the whole click and is
     * cancelled at the end.
     */
    private View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BeeLoading handleLoading = new BeeLoading(cnt);
            handleLoading.handleMsg.start();


            // A letter tap switches the filter to type 1 and filters by the tag, so tag "B"
            // filters by "B". It is skipped when no groups were loaded.
            if (v.getId() == 0 && adapter != null) {
                adapter.setTipoFiltro(1);
                adapter.getFilter().filter(v.getTag().toString());
            }

            if (v.getId() == 1) {
                itensSelecionado = (GruposListaAdapter.ItemHelper) v.getTag();
                ListaProduto();
            }

            handleLoading.cancel();
        }
    };

    private void ListaAlfabeto() {
        AlfabetoListaAdapter adapterAtfabeto = new AlfabetoListaAdapter(getActivity(), Alfabeto.getDados(), handler);
        listViewAlfabeto.setAdapter(adapterAtfabeto);
    }

    private void Lista() {
        BeeLoading handleLoading = new BeeLoading(cnt);
        handleLoading.handleMsg.start();

        // DISTINCT collapses the product rows to one row per group, sorted by name, and each row
        // becomes a Grupos item.
        String sql = "select distinct grupo from PRODUTOS order by grupo";
        Cursor c = BeeUtils.getCursor(sql, BeeDB.getDB3_user());

        if (c != null) {
            if (c.getCount() > 0) {
                List<Grupos> items = new ArrayList<Grupos>();

                while (!c.isAfterLast()) {
                    items.add(new Grupos(BeeUtils.getCursorStr(c, "GRUPO")));
                    c.moveToNext();
                }

                adapter = new GruposListaAdapter(getActivity(), items, handler);
                listViewItems.setAdapter(adapter);
            } else {
                BeeMsg.showShortToast(getActivity(), "Nenhum registro encontrado!");
            }
        } else {
            BeeMsg.showShortToast(getActivity(), "Erro ao tentar buscar os produtos.");
        }
        BeeUtils.closeCursor(c);

        handleLoading.cancel();
    }

    public void ListaProduto() {
        // Go to the product list of the selected group
        Bundle bundle = new Bundle();
        // Copies all of this fragment's arguments, so flags such as TIPOMENU_BACK reach
        // ProdutosLista, then adds the tapped group under GRUPO.
        bundle.putAll(getArguments());
        bundle.putSerializable("GRUPO", itensSelecionado.grupo);

        BeeUtils.navegacao(ProdutosLista.class, bundle, true);
    }
}
