/*
 * Lists the load orders sorted by delivery date, one row per order, and opens the edit form when a
 * row is tapped. ListaOrdens removes the rows from the last build, then for each order fills the
 * template labels inside LayoutItem and builds an Item, which copies those labels into a new
 * LinearLayout appended to pnlContent. A second query per order finds items with fl_conferido =
 * 'N'; when there are none, the row gets the "conferido" color. The loop sets cCodigo and cCarga
 * before each Item is created, because the constructor reads them to build the row tag.
 * onActivityResult resets the database, reopens both handles and rebuilds the list after the edit
 * form returns.
 */
package bee.mobile.form.lista;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.AtualizarNovoForm;
import bee.mobile.R;
import bee.mobile.form.cadastro.OrdemCargaCadForm;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Formulario com a listagem das Ordens de Carga
 *
 */
public class OrdemCargaListaForm extends BeeFragment {
    /**
     * Read by onKeyDown and removeSelecionado; removeSelecionado sets it back to 0.
     */
    private int painelEspecificoAberto = 0;
    private xConfig xconfig = null;
    private SQLiteDatabase db_r3 = null;
    private SQLiteDatabase db_r3Att = null;
    private Button btnAtualizar = null;
    private Button btnFechar = null;
    private LinearLayout pnlContent = null;
    /**
     * Scratch values for the order being built. Item's constructor reads them, so they must be set
     * before each new Item.
     */
    private int cCodigo = 0;
    private String cCarga = "";
    /**
     * Rows from the current build. ListaOrdens empties it before rebuilding.
     */
    private List<Item> itens = new ArrayList<>();

    /**
     * Opens the edit form for one order with request code 1; pRegiao is not used.
     */
    public void altera(int pOrdemCarga, String pRegiao) {
        Bundle bParceiro = new Bundle();
        bParceiro.putSerializable("CONFIG", xconfig);
        bParceiro.putInt("CODIGO", pOrdemCarga);
        BeeUtils.navegacao(OrdemCargaCadForm.class, bParceiro, true, this, 1);
    }


    public void ListaOrdens() {
        try {

            StringBuilder query = new StringBuilder();
            query.append("select * from ORDEMCARGA order by dt_entrega");

            // Both the order query and the per-order item query run on db_r3Att.
            Cursor c = db_r3Att.rawQuery(query.toString(), null); // _user

            c.moveToFirst();

            LinearLayout lyItem = (LinearLayout) findViewById(R.id.LayoutItem);
            TextView lblItemCodigo = (TextView) findViewById(R.id.lblItemCodigo);
            TextView lblItemPrevisao = (TextView) findViewById(R.id.lblItemPrevisao);
            TextView lblItemRegiao = (TextView) findViewById(R.id.lblItemRegiao);

            // Rows are collected first and removed afterward, so removal never shifts indexes
            // while the loop is still reading pnlContent. The LayoutItem template is kept because
            // each new row is copied from it.
            List<View> lViewForRemove = new ArrayList<>();

            for (int i = 0; i < pnlContent.getChildCount(); i++) {
                View v = pnlContent.getChildAt(i);
                if (v == null || !(v instanceof LinearLayout) || v.getId() == R.id.LayoutItem)
                    continue;
                lViewForRemove.add(v);
            }

            for (View v : lViewForRemove) {
                pnlContent.removeView(v);
            }

            // Empties the list in place, so it matches the rows just removed from pnlContent.
            itens.removeAll(itens);

            while (!c.isAfterLast()) {
                boolean Conferida = false;
                // An order counts as checked when it has no item with fl_conferido = 'N'; only the
                // row count is used.
                String sql = "select * from ORDEMCARGAITEM where fl_conferido = 'N'"
                        + " and id_ordemcarga = " + c.getString(c.getColumnIndex("ID_ORDEMCARGA"));

                Cursor c2 = db_r3Att.rawQuery(sql, null);
                c2.moveToFirst();

                if (c2.getCount() == 0) {
                    Conferida = true;
                }
                c2.close();

                // The template labels act as a buffer. They are filled here and Item copies their
                // text and styling, so their values must be set before the Item is constructed.
                lblItemCodigo.setText(c.getString(c.getColumnIndex("ID_ORDEMCARGA")));
                lblItemPrevisao.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDate(c.getString(c.getColumnIndex("DT_ENTREGA")))));
                lblItemRegiao.setText(c.getString(c.getColumnIndex("DS_REGIAO")));

                // ID_ORDEMCARGA must parse as an int here and again in Item's constructor; any
                // other value ends the build in the catch block.
                cCodigo = Integer.parseInt(c.getString(c.getColumnIndex("ID_ORDEMCARGA")));
                cCarga = c.getString(c.getColumnIndex("DS_REGIAO"));

                Item item = new Item(lyItem, lblItemCodigo, lblItemPrevisao, lblItemRegiao, Conferida);
                itens.add(item);
                pnlContent.addView(item.pnlItem);
                c.moveToNext();
            }
            c.close();

        } catch (Exception e) {
            // Rows already added stay on screen when a query or parse fails partway.
            String msg_adicional = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            BeeMsg.showMessage(getActivity(), "SQL ERR", msg_adicional.toString());
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Done on every start as well as at creation, so BeeUtils holds the current activity.
        BeeUtils.getObj().setCnt(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ordemcargalistaform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState, "Ordem de carga", "Listagem", R.drawable.ic_toolbar_ordemcarga);

        BeeUtils.getObj().setCnt(getActivity());

        //Botão Atualizar
        btnAtualizar = (Button) findViewById(R.id.btnAtualizar);
        btnAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads xconfig only when clicked; by then the assignment below has already run.
                AtualizarNovoForm.executa(getActivity(), xconfig, true);
            }
        });

        //Botão Sair
        btnFechar = (Button) findViewById(R.id.btnFechar);
        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //Conteúdo
        pnlContent = (LinearLayout) findViewById(R.id.LayoutContent);

        // The arguments must carry a serialized xConfig under "CONFIG".
        xconfig = (xConfig) getArguments().getSerializable("CONFIG");

        conexoes();
        ListaOrdens();
    }


    private void conexoes() {
        db_r3 = BeeDB.getDB3();
        db_r3Att = BeeDB.getDB3_user();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code and result, including cancel, before the list is rebuilt
        // from fresh connections.
        BeeDB.resetaDB3(getActivity());
        conexoes();
        ListaOrdens();
    }

    /**
     * Back undoes the selection only when painelEspecificoAberto is above 0. Every key code
     * returns true.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (painelEspecificoAberto > 0) {
                    removeSelecionado();
                }
                break;
        }
        return true;
    }

    /**
     * One list row built from the template labels, holding its own copies of the container and the
     * three labels.
     */
    public class Item {
        private final int incId;
        private LinearLayout pnlItem;
        private TextView lblItemCodigo;
        private TextView lblItemPrevisao;
        private TextView lblItemRegiao;

        public Item(LinearLayout pItemBase, TextView pItemCodigo, TextView pItemPrevisao, TextView pItemRegiao, boolean pConferido) {
            // Row id taken from the code label text. It is used as the row view's id and added to
            // each template label id, e.g. label id 100 and order 7 give 107.
            incId = Integer.parseInt(pItemCodigo.getText().toString());
            clone(pItemBase, pItemCodigo, pItemPrevisao, pItemRegiao);
            // Applied after clone, so the checked color replaces the stripe color.
            if (pConferido) {
                pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaOCConferido));
            }

            pnlItem.addView(lblItemCodigo);
            pnlItem.addView(lblItemPrevisao);
            pnlItem.addView(lblItemRegiao);

            // Tag format is "code|#|region", e.g. "15|#|NORTE", taken from the scratch fields at
            // construction time.
            pnlItem.setTag(cCodigo + "|#|" + cCarga);

            pnlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delimiter is regex-escaped because | is special in split. "15|#|NORTE"
                    // yields 15; 0 shows a warning instead of opening the form.
                    Integer cCodigoEnviado = Integer.parseInt(String.valueOf(v.getTag()).split("\\|#\\|")[0]);

                    if (cCodigoEnviado == 0) {
                        BeeMsg.showMessage(getActivity(), "Atenção", "Selecione uma ordem de carga!");
                    } else {
                        Bundle bParceiro = new Bundle();
                        bParceiro.putSerializable("CONFIG", xconfig);
                        bParceiro.putInt("CODIGO", cCodigoEnviado);

                        // Request code 3; onActivityResult does not check the code, so returning
                        // from here also rebuilds the list.
                        BeeUtils.navegacao(OrdemCargaCadForm.class, bParceiro, true, OrdemCargaListaForm.this, 3);
                    }
                }
            });
        }

        public void clone(LinearLayout lyItem, TextView lblCodigo, TextView lblPrevisao, TextView lblRegiao) {
            pnlItem = new LinearLayout(getActivity());
            pnlItem.setId(incId);
            pnlItem.setLayoutParams(lyItem.getLayoutParams());
            // The stripe uses the child count before this row is added, which equals the index the
            // row receives. removeSelecionado stripes by index, so both give the same color.
            if (pnlContent.getChildCount() % 2 == 0) {
                pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
            } else {
                pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
            }
            pnlItem.setOrientation(lyItem.getOrientation());
            pnlItem.setWeightSum(lyItem.getWeightSum());
            pnlItem.setPadding(lyItem.getPaddingLeft(), lyItem.getPaddingTop(), lyItem.getPaddingRight(), lyItem.getPaddingBottom());
            pnlItem.setVisibility(View.VISIBLE);

            //TXT Codigo
            lblItemCodigo = new TextView(getActivity());
            // Only the code label copies padding from the template; the other two do not.
            lblItemCodigo.setId(lblCodigo.getId() + incId);
            lblItemCodigo.setText(lblCodigo.getText());
            lblItemCodigo.setTextAlignment(lblCodigo.getTextAlignment());
            lblItemCodigo.setLayoutParams(lblCodigo.getLayoutParams());
            lblItemCodigo.setGravity(lblCodigo.getGravity());
            lblItemCodigo.setTypeface(lblCodigo.getTypeface());
            lblItemCodigo.setPadding(lblCodigo.getPaddingLeft(), lblCodigo.getPaddingTop(), lblCodigo.getPaddingRight(), lblCodigo.getPaddingBottom());
            lblItemCodigo.setTextColor(lblCodigo.getTextColors());

            //TXT Previsao
            lblItemPrevisao = new TextView(getActivity());
            lblItemPrevisao.setId(lblPrevisao.getId() + incId);
            lblItemPrevisao.setText(lblPrevisao.getText());
            lblItemPrevisao.setTextAlignment(lblPrevisao.getTextAlignment());
            lblItemPrevisao.setLayoutParams(lblPrevisao.getLayoutParams());
            lblItemPrevisao.setGravity(lblPrevisao.getGravity());
            lblItemPrevisao.setTypeface(lblPrevisao.getTypeface());
            lblItemPrevisao.setTextColor(lblPrevisao.getTextColors());

            //TXT Regiao
            lblItemRegiao = new TextView(getActivity());
            lblItemRegiao.setId(lblRegiao.getId() + incId);
            lblItemRegiao.setText(lblRegiao.getText());
            lblItemRegiao.setTextAlignment(lblRegiao.getTextAlignment());
            lblItemRegiao.setLayoutParams(lblRegiao.getLayoutParams());
            lblItemRegiao.setGravity(lblRegiao.getGravity());
            lblItemRegiao.setTypeface(lblRegiao.getTypeface());
            lblItemRegiao.setTextColor(lblRegiao.getTextColors());
        }
    }

    /**
     * Restores every LinearLayout child to its index-based stripe, which also drops any checked
     * color. It then shows their TextView children, hides any nested LinearLayout, and clears the
     * open-panel counter.
     */
    public void removeSelecionado() {

        if (painelEspecificoAberto > 0) {
            for (int i = 0; i < pnlContent.getChildCount(); i++) {

                View v = pnlContent.getChildAt(i);
                if (v == null || !(v instanceof LinearLayout)) continue;

                if (i % 2 == 0) {
                    v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
                } else {
                    v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
                }

                //Mostra os textos e oculta os paineis internos dos itens
                for (int j = 0; j < ((LinearLayout) v).getChildCount(); j++) {
                    View v1 = ((LinearLayout) v).getChildAt(j);
                    if (v1 == null) continue;

                    if (v1 instanceof TextView) {
                        v1.setVisibility(View.VISIBLE);
                    } else if (v1 instanceof LinearLayout) {
                        v1.setVisibility(View.GONE);
                    }
                }
            }
            painelEspecificoAberto = 0;
        }
    }
}
