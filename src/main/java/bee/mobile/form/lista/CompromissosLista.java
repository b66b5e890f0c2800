/*
 * Lists appointments from the compromissos table of the user database, and filters them in the
 * adapter as the user types. The chosen field (idFiltro, 0–5 into dsFiltro) and filter mode
 * (idTpFiltro, 0–3 into dsTpFiltro/flTpFiltro) are saved with BeeUtils.setPadrao under this
 * screen's name and restored in onActivityCreated; the mode is saved separately for each field. A
 * single click handler serves alphabet letters (id 0), list rows (id 1), the field label (10) and
 * the mode button (11). Choosing a row opens one of two edit screens, and coming back from it
 * reloads the list.
 */
package bee.mobile.form.lista;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.adapters.AlfabetoListaAdapter;
import bee.mobile.adapters.CompromissosListaAdapter;
import bee.mobile.classes.Alfabeto;
import bee.mobile.classes.Compromissos;
import bee.mobile.form.cadastro.CompromissoChamadoCad;
import bee.mobile.form.cadastro.CompromissoChamadoCadSemOs;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

public class CompromissosLista extends BeeFragment {

    /**
     * Key prefix for the saved filter preferences.
     */
    private String name = "CompromissosLista";

    private CompromissosListaAdapter adapter = null;
    private ListView listViewItems = null;
    private ListView listViewAlfabeto = null;
    private EditText txtPesquisa = null;
    /**
     * Row last tapped; chamatela reads its appointment.
     */
    private CompromissosListaAdapter.ItemHelper itensSelecionado = null;
    private Button btnTipoFiltro = null;
    private int idTpFiltro = 0;
    private TextView lblFiltro = null;
    /**
     * Index into dsFiltro; 0 and 1 are numeric fields and the rest are text.
     */
    private int idFiltro = 0;
    private CharSequence[] dsFiltro;
    private CharSequence[] dsTpFiltro;
    private CharSequence[] flTpFiltro;

    private View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // letter from the alphabet list
            if (v.getId() == 0 && adapter != null) {
                // Sets the adapter's field to 2, the index dsFiltro labels Nome Cliente, and
                // filters by the tapped letter; the adapter keeps whatever mode was last set.
                adapter.setIdFiltro(2);
                adapter.getFilter().filter(v.getTag().toString());
            }

            // list item
            if (v.getId() == 1) {
                itensSelecionado = (CompromissosListaAdapter.ItemHelper) v.getTag();
                chamatela();
            }

            if (v.getId() == 10) {
                ShowLblFiltro();
            }

            if (v.getId() == 11) {
                ShowTpFiltro();
            }
        }
    };

    private void chamatela() {

        Class formulario;

        // Only an appointment with document type "O" and a positive document id opens
        // CompromissoChamadoCad; all others open the screen without OS.
        if ((itensSelecionado.compromisso.fl_documento.equals("O")) && (itensSelecionado.compromisso.id_documento > 0)) {
            formulario = CompromissoChamadoCad.class;
        } else {
            formulario = CompromissoChamadoCadSemOs.class;
        }

        Bundle it = new Bundle();
        it.putSerializable("COMPROMISSO", itensSelecionado.compromisso);

        // Request code 1; onActivityResult reloads the list whatever code comes back.
        BeeUtils.navegacao(formulario, it, true, this, 1);

    }

    //region ### FILTRO ####################################################################


    public void ShowLblFiltro() {

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("Filtrar por ...");

        b.setItems(dsFiltro, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After a new field is chosen, the label, keyboard and mode options are refreshed.
                // idTpFiltro keeps its value, which stays valid because both option sets have four
                // entries.
                idFiltro = which;
                setLblFiltro();
                labelTpFiltro();
                btnTipoFiltro.setText(flTpFiltro[idTpFiltro]);
                // The field choice is saved so it comes back the next time the screen opens.
                BeeUtils.setPadrao(name, "lblFiltro", String.valueOf(which));
            }
        });
        b.create().show();
    }


    public void labelFiltro() {
        dsFiltro = new String[6];
        dsFiltro[0] = "Numero OS";
        dsFiltro[1] = "Código Compromisso";
        dsFiltro[2] = "Nome Cliente";
        dsFiltro[3] = "Endereço";
        dsFiltro[4] = "Data e Hora";
        dsFiltro[5] = "Situação";
    }


    public void ShowTpFiltro() {

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("Tipo de Filtro ...");

        b.setItems(dsTpFiltro, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                idTpFiltro = which;
                btnTipoFiltro.setText(flTpFiltro[idTpFiltro]);

                // Saved under a key that includes the field index, for example "btnTipoFiltro2"
                // for Nome Cliente, so each field keeps its own mode.
                BeeUtils.setPadrao(name, "btnTipoFiltro" + idFiltro, String.valueOf(which));

                // The filter is re-applied only when there is search text.
                if (!txtPesquisa.getText().toString().equals("")) {
                    filtrar(txtPesquisa.getText().toString());
                }
            }
        });
        b.create().show();
    }

    public void setLblFiltro() {
        lblFiltro.setText(dsFiltro[idFiltro]);

        // Indexes 0 and 1 (OS number, appointment code) get a numeric keyboard; the others get
        // text.
        if (idFiltro > 1) {
            txtPesquisa.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            txtPesquisa.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

    }

    public void labelTpFiltro() {
        // Numeric fields get comparison modes and text fields get contains/start/end/equal modes;
        // each set holds four entries at matching indexes.
        if (idFiltro > 1) {
            dsTpFiltro = new String[4];
            flTpFiltro = new String[4];
            dsTpFiltro[0] = "Contém (*)";
            dsTpFiltro[1] = "Início do texto (I)";
            dsTpFiltro[2] = "Final do texto (F)";
            dsTpFiltro[3] = "Igual ao texto (G)";
            flTpFiltro[0] = "(*)";
            flTpFiltro[1] = "(I)";
            flTpFiltro[2] = "(F)";
            flTpFiltro[3] = "(G)";
        } else {
            dsTpFiltro = new String[4];
            flTpFiltro = new String[4];
            dsTpFiltro[0] = "Contém (*)";
            dsTpFiltro[1] = "Igual (=)";
            dsTpFiltro[2] = "Maior igual (>=)";
            dsTpFiltro[3] = "Menor Igual (<=)";
            flTpFiltro[0] = "(*)";
            flTpFiltro[1] = "(=)";
            flTpFiltro[2] = "(>=)";
            flTpFiltro[3] = "(<=)";
        }
    }


    public void filtrar(String str) {
        if (adapter == null) {
            return;
        }
        // The adapter gets both indexes before each filter call; their meaning is applied inside
        // the adapter's filter.
        adapter.setIdFiltro(idFiltro);
        adapter.setIdTpFiltro(idTpFiltro);
        adapter.getFilter().filter(str);
    }

    //endregion #################################################################################

    //region ### ONACTIVITYRESULT ###########################################################

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads from the database, so changes made on the edit screen show up.
        Lista();
    }

    //endregion #################################################################################

    //region ### ONCICLE ###################################################################

    @Override
    public void onStart() {
        super.onStart();
        // Passes the current activity to BeeUtils' shared object each time the screen starts.
        BeeUtils.getObj().setCnt(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_lista, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState, "Compromissos", "Listagem");

        listViewItems = (ListView) findViewById(R.id.listViewLista);
        listViewAlfabeto = (ListView) findViewById(R.id.listViewAlfabeto);
        btnTipoFiltro = (Button) findViewById(R.id.btnTipoFiltro);
        lblFiltro = (TextView) findViewById(R.id.lblFiltro);
        txtPesquisa = (EditText) findViewById(R.id.txtPesquisa);

        // Every text change re-runs the filter with the full text.
        txtPesquisa.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filtrar(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });

        labelFiltro();
        lblFiltro.setId(10);
        // An empty saved value means nothing was saved, so the first field is used; a saved value
        // that is not a number would make Integer.valueOf throw.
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

        // Reads the mode saved for the restored field.
        if (BeeUtils.getPadrao(name, "btnTipoFiltro" + idFiltro).equals("")) {
            idTpFiltro = 0;
        } else {
            idTpFiltro = Integer.valueOf(BeeUtils.getPadrao(name, "btnTipoFiltro" + idFiltro));
        }

        btnTipoFiltro.setTag(idTpFiltro);
        btnTipoFiltro.setOnClickListener(handler);
        btnTipoFiltro.setText(flTpFiltro[idTpFiltro]);

        Animation an = AnimationUtils.loadAnimation(getActivity(), R.anim.translate);
        listViewItems.setLayoutAnimation(new LayoutAnimationController(an));
        listViewAlfabeto.setLayoutAnimation(new LayoutAnimationController(an));

        // Letter taps reach the same handler as id 0.
        ListaAlfabeto();
        Lista();
    }

    //endregion #################################################################################

    //region ### LISTA ALFABETO ###########################################################

    private void ListaAlfabeto() {

        AlfabetoListaAdapter adpLstAlfabeto = new AlfabetoListaAdapter(getActivity(), Alfabeto.getDados(), handler);
        listViewAlfabeto.setAdapter(adpLstAlfabeto);

    }

    //endregion #################################################################################

    //region ### LISTA PRODUTOS #############################################################

    private void Lista() {

        Cursor cursor = BeeUtils.getCursor("select * from compromissos", BeeDB.getDB3_user());

        if (cursor != null) {
            // With no rows, a toast is shown and any earlier adapter stays in place.
            if (cursor.getCount() > 0) {
                List<Compromissos> it = new ArrayList<Compromissos>();

                while (cursor.isAfterLast() == false) {

                    it.add(new Compromissos(
                            BeeUtils.getCursorInt(cursor, "ID_DOCUMENTO"),
                            BeeUtils.getCursorStr(cursor, "FL_DOCUMENTO"),
                            BeeUtils.getCursorInt(cursor, "ID_COMPROMISSO"),
                            BeeUtils.getCursorStr(cursor, "NM_PESSOA"),
                            BeeUtils.getCursorStr(cursor, "DS_ENDERECO"),
                            BeeUtils.getCursorStr(cursor, "TM_COMPROMISSO"),
                            BeeUtils.getCursorStr(cursor, "DS_STATUS"),
                            BeeUtils.getCursorStr(cursor, "DT_DATA"),
                            BeeUtils.getCursorStr(cursor, "DS_ASSUNTO"),
                            BeeUtils.getCursorStr(cursor, "NM_CONTATO"),
                            BeeUtils.getCursorStr(cursor, "DS_SETOR")
                    ));

                    cursor.moveToNext();
                }

                // A new adapter is built on each load, replacing the previous list and its filter
                // state.
                adapter = new CompromissosListaAdapter(getActivity(), it, handler);
                listViewItems.setAdapter(adapter);
            } else {
                BeeMsg.showShortToast(getActivity(), "Nenhum registro encontrado!");
            }
        } else {
            // A null cursor is treated as a read error.
            BeeMsg.showShortToast(getActivity(), "Erro ao tentar buscar os produtos.");
        }
        // Called in all three outcomes, including when the cursor is null.
        BeeUtils.closeCursor(cursor);
    }

    //endregion #################################################################################

}
