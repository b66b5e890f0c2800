/*
 * Creates or edits one equipment row in the EQUIPAMENTOS table for a customer, writing it to both
 * the main database and the user's auxiliary database. onActivityCreated reads the fragment
 * arguments, opens both databases, wires every button through one listener keyed by enum ordinal,
 * fills the brand, model and voltage choice lists from auxiliary tables, and loads any existing
 * row into the fields. The item button opens the product list, and onActivityResult stores the
 * chosen item. salvar validates the form, then salva updates or inserts in the main database first
 * and then in the auxiliary one under the same id. If the form was opened from an order, the saved
 * id is returned to the caller before going back.
 */
package bee.mobile.form.cadastro;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.form.lista.ProdutosForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

public class EquipamentosCadForm extends BeeFragment
{
    private Button btnGravar = null;
    private Button btnIgnorar = null;
    private Button btnItem = null;
    private Button btnMarca = null;
    private Button btnModelo = null;
    private Button btnVoltagem = null;

    private TextView lblRegistro = null;
    private TextView lblCliente = null;

    /**
     * Zero means no item chosen, and salvar refuses to save in that state. Only onActivityResult
     * changes it, and only when the returned id is above zero.
     */
    private int cIdItem = 0;
    private String cDsItem = "";

    private EditText txtDescricaoBem = null;
    private EditText txtSerialBem = null;
    private EditText txtBarrasBem = null;
    private EditText txtChaveBypassBem = null;
    private EditText txtLocalInstalacaoBem = null;

    private SQLiteDatabase db_r3;
    private SQLiteDatabase db_r3Att;

    /**
     * Filled once in onActivityCreated; an array stays empty when its source table does not exist,
     * so its dialog then lists no options.
     */
    CharSequence marcas[];
    CharSequence modelos[];
    CharSequence voltagens[];

    private xConfig xconfig;

    private String cCliente;
    private String cNomeCliente;
    private int cidBEM;
    /**
     * Comes from the "ID" argument, where zero means a new equipment. salva overwrites it with the
     * generated id so that salvar can hand the new id back to the caller.
     */
    private boolean cOrigemCadastroPedido;

    /**
     * Request code passed when navigating to ProdutosForm and matched again in onActivityResult.
     */
    private static final int RESULT_TELA_ITENS = 1;

    /**
     * Each constant's ordinal becomes the view id of its button, and the click handler maps the id
     * back with values()[id]. The setId calls and the lookup both use ordinals, so the constants
     * can be reordered, but any view given this handler must carry one of these ids.
     */
    private enum HANDLE
    {
        salvar, ignorar, item, marca, modelo, voltagem;
    }

    public void ignorar()
    {
        // Leaves without writing anything; the keyboard is hidden first so it does not stay open
        // over the previous screen.
        BeeUtils.esconderTeclado(getActivity());
        fragmentoVoltar();
    }

    public void item()
    {
        Bundle params = new Bundle();

        params.putSerializable("CONFIG", xconfig);
        params.putString("DIGITA", "N");
        params.putBoolean("APENAS_ESCOLHER_PRODUTO", true);

        // Opens the product list only to pick a product; the choice returns through
        // onActivityResult under RESULT_TELA_ITENS.
        BeeUtils.navegacao(ProdutosForm.class, params, true, EquipamentosCadForm.this, RESULT_TELA_ITENS);
    }

    public void marca()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Marca...");
        builder.setItems(marcas, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                // The button label itself is the chosen value: salva reads btnMarca's text into
                // DS_STATUS1, and the model and voltage buttons are used the same way.
                btnMarca.setText(marcas[item]);
            }
        });

        builder.create().show();
    }

    public void modelo()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Modelo...");
        builder.setItems(modelos, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                btnModelo.setText(modelos[item]);
            }
        });

        builder.create().show();
    }

    public void voltagem()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Voltagem...");
        builder.setItems(voltagens, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                btnVoltagem.setText(voltagens[item]);
            }
        });

        builder.create().show();
    }

    private String getWhere(Integer xID)
    {
        // Builds the clause by concatenation. A null id gives "id_bem = null", which matches no
        // row.
        String cWhere = "id_bem = " + xID;

        return cWhere;
    }

    /**
     * Returns true when the chosen database has at least one row with this id. Any exception, such
     * as a missing table, leaves the result false, so salva takes its insert path.
     */
    private boolean verificaExisteRegistro(Integer xID, boolean usarDBAuxiliar)
    {
        boolean lRet = false;
        Cursor cursor = null;
        SQLiteDatabase database = usarDBAuxiliar ? db_r3Att : db_r3;

        try
        {
            String cSql = "select id_bem from EQUIPAMENTOS where " + getWhere(xID);
            cursor = database.rawQuery(cSql, null);
            cursor.moveToFirst();
            lRet = cursor.getCount() > 0;
        }
        catch (Exception e)
        {
            // em caso de erro de select -> inclui novo registro
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return lRet;
    }

    private void salva(Integer xID)
    {
        // Both databases receive the same set of values; trim() keeps surrounding blanks typed in
        // the fields out of the stored text.
        ContentValues valores = new ContentValues();

        valores.put("ID_PESSOA", cCliente);
        valores.put("ID_PESSOADONO", cCliente);
        valores.put("NM_PESSOA", cNomeCliente);

        valores.put("DS_BEM", txtDescricaoBem.getText().toString().trim());
        valores.put("DS_CODIGO_BARRAS", txtBarrasBem.getText().toString().trim());
        valores.put("DS_NUMERO_SERIAL", txtSerialBem.getText().toString().trim());
        valores.put("DS_CHAVE_BYPASS", txtChaveBypassBem.getText().toString().trim());

        valores.put("DS_STATUS1", btnMarca.getText().toString().trim());
        valores.put("DS_MODELO", btnModelo.getText().toString().trim());
        valores.put("DS_VOLTAGEM", btnVoltagem.getText().toString().trim());

        valores.put("DS_LOCAL_INSTALACAO", txtLocalInstalacaoBem.getText().toString().trim());

        valores.put("ID_ITEM", cIdItem);
        valores.put("DS_ITEM", cDsItem);

        // Utiliza o ID do cadastro (auxiliares) para gravar no DB principal
        Integer xIDPrincipal = xID;

        // 1)
        if (verificaExisteRegistro(xID, false))
        {
            // Editing an id that already exists in the main database: the row is updated in place
            // and ID_BEM is not placed in valores here.
            db_r3.update("EQUIPAMENTOS", valores, getWhere(xID), null);
        }
        else
        {
            // An id of zero means a new equipment, so a new id is made from the highest id_bem in
            // the auxiliary database plus one. For example, if the highest stored id is 41, the
            // new id is 42.
            if (xIDPrincipal == 0)
            {
                String cSqlMax = "select * from EQUIPAMENTOS order by id_bem DESC"; // Pega o mais alto
                Cursor cursor = db_r3Att.rawQuery(cSqlMax, null);

                // A fresh cursor reports isAfterLast only when it has no rows, so an empty table
                // takes the else branch and gets id 0 + 1 = 1.
                if (!cursor.isAfterLast())
                {
                    cursor.moveToFirst();
                    xIDPrincipal = cursor.getInt(cursor.getColumnIndex("ID_BEM")) + 1;
                }
                else
                {
                    xIDPrincipal += 1;
                }

                // Stored back so that salvar can return the generated id.
                cidBEM = xIDPrincipal;

                valores.put("FL_MOBILE", "S");
            }

            // When a nonzero id is missing from the main database, it is inserted under that same
            // id without FL_MOBILE; only generated ids get FL_MOBILE "S" in the main database.
            valores.put("ID_BEM", xIDPrincipal);
            db_r3.insert("EQUIPAMENTOS", null, valores);
        }

        // 2)
        if (verificaExisteRegistro(xIDPrincipal, true))
        {
            // The auxiliary database is keyed by xIDPrincipal, so a newly generated id reaches
            // both databases.
            db_r3Att.update("EQUIPAMENTOS", valores, getWhere(xIDPrincipal), null);
        }
        else
        {
            // ID_BEM is set again because the main-database update path does not add it. Every
            // insert into the auxiliary database is marked FL_MOBILE "S".
            valores.put("ID_BEM", xIDPrincipal);
            valores.put("FL_MOBILE", "S");

            db_r3Att.insert("EQUIPAMENTOS", null, valores);
        }
    }

    public void salvar()
    {
        util utilCad = new util();

        // Checks the description first, then the item. Each failure shows a message and returns
        // before anything is written.
        if (txtDescricaoBem.getText().toString().trim().length() == 0)
        {
            utilCad.showmessage(getActivity(), "**OPS***", "Obrigatório preencher a descrição do bem");
            return;
        }
        else
        {
            if (cIdItem == 0)
            {
                utilCad.showmessage(getActivity(), "**OPS***", "Obrigatório preencher o item");
                return;
            }
        }

        // After this call cidBEM holds the generated id when the record was new.
        salva(cidBEM);

        if (cOrigemCadastroPedido)
        {
            Intent resultado = new Intent();
            resultado.putExtra("ID_BEM", cidBEM);
            resultado.putExtra("EQUIPAMENTOS", true); // Teve atualização em Equipamento

            // -1 is the value of Activity.RESULT_OK; the extra "EQUIPAMENTOS" tells the caller
            // that equipment data changed.
            setResult(-1, resultado);
        }

        BeeUtils.esconderTeclado(getActivity());

        fragmentoVoltar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.activity_equipamentoscadform, container, false);
    }

    View.OnClickListener handler = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Works only for views whose id was set to a HANDLE ordinal in onActivityCreated; any
            // other id would fall outside values().
            HANDLE ID = HANDLE.values()[v.getId()];

            switch (ID)
            {
                case salvar:
                    salvar();
                    break;

                case ignorar:
                    ignorar();
                    break;

                case item:
                    item();
                    break;

                case marca:
                    marca();
                    break;

                case modelo:
                    modelo();
                    break;

                case voltagem:
                    voltagem();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState, "Equipamento", "Cadastro", 0, MainActivity.TIPO_MENU.MENU_BACK);

        Bundle params = getArguments();

        // The fragment needs its arguments bundle. A missing "ID" reads as 0, which is treated as
        // a new equipment, and ORIGEM_CADASTRO_PEDIDO defaults to false.
        xconfig = (xConfig) params.getSerializable("CONFIG");
        cidBEM = params.getInt("ID");
        cCliente = params.getString("CODIGO");
        cNomeCliente = params.getString("NOME");
        cOrigemCadastroPedido = params.getBoolean("ORIGEM_CADASTRO_PEDIDO", false);

        // Conectado ao DB Auxiliar do usuário
        db_r3Att = BeeDB.getDB3_user();

        // Conectado ao DB principal
        db_r3 = BeeDB.getDB3();

        lblRegistro = (TextView) findViewById(R.id.lblRegistroBem);
        lblCliente = (TextView) findViewById(R.id.lblClienteBem);

        // The customer code and the name are shown in two labels, with the code followed by a
        // separator.
        lblRegistro.setText(cCliente + " - ");
        lblCliente.setText(cNomeCliente);

        txtDescricaoBem = (EditText) findViewById(R.id.txtDescricaoBem);
        txtSerialBem = (EditText) findViewById(R.id.txtSerialBem);
        txtBarrasBem = (EditText) findViewById(R.id.txtBarrasBem);
        txtChaveBypassBem = (EditText) findViewById(R.id.txtChaveBypassBem);
        txtLocalInstalacaoBem = (EditText) findViewById(R.id.txtLocalInstalacaoBem);

        btnGravar = (Button) findViewById(R.id.btnGravar);
        btnGravar.setId(HANDLE.salvar.ordinal());
        btnGravar.setOnClickListener(handler);

        btnIgnorar = (Button) findViewById(R.id.btnIgnorar);
        btnIgnorar.setId(HANDLE.ignorar.ordinal());
        btnIgnorar.setOnClickListener(handler);

        btnItem = (Button) findViewById(R.id.btnItemBem);
        btnItem.setId(HANDLE.item.ordinal());
        btnItem.setOnClickListener(handler);

        btnMarca = (Button) findViewById(R.id.btnMarcaBem);
        btnMarca.setId(HANDLE.marca.ordinal());
        btnMarca.setOnClickListener(handler);

        btnModelo = (Button) findViewById(R.id.btnModeloBem);
        btnModelo.setId(HANDLE.modelo.ordinal());
        btnModelo.setOnClickListener(handler);

        btnVoltagem = (Button) findViewById(R.id.btnVoltagemBem);
        btnVoltagem.setId(HANDLE.voltagem.ordinal());
        btnVoltagem.setOnClickListener(handler);

        // 1) MARCA - STATUS_PERSONALIZADO DE EQUIPAMENTO (CBE)
        List<String> listaMarcas = new ArrayList<String>();

        // Takes only the statuses whose FL_DOCUMENTOS text contains "CBE"; the chosen text is
        // stored as the brand in DS_STATUS1.
        if (BeeUtils.tabelaExiste(db_r3Att, "STATUS_PERSONALIZADO"))
        {
            String cSql = "select DS_STATUS from STATUS_PERSONALIZADO where FL_DOCUMENTOS like '%CBE%'";
            Cursor cursor_status = BeeUtils.getCursor(cSql, db_r3Att);

            cursor_status.moveToFirst();

            while (!cursor_status.isAfterLast())
            {
                listaMarcas.add(cursor_status.getString(cursor_status.getColumnIndex("DS_STATUS")));
                cursor_status.moveToNext();
            }

            cursor_status.close();
        }

        marcas = listaMarcas.toArray(new CharSequence[listaMarcas.size()]);

        // 2) MODELO
        List<String> listaModelos = new ArrayList<String>();

        // Model choices come from every DS_SUBNIVEL in MODELO, with no filter.
        if (BeeUtils.tabelaExiste(db_r3Att, "MODELO"))
        {
            String cSql = "select DS_SUBNIVEL from MODELO";
            Cursor cursor_status = BeeUtils.getCursor(cSql, db_r3Att);

            cursor_status.moveToFirst();

            while (!cursor_status.isAfterLast())
            {
                listaModelos.add(cursor_status.getString(cursor_status.getColumnIndex("DS_SUBNIVEL")));
                cursor_status.moveToNext();
            }

            cursor_status.close();
        }

        modelos = listaModelos.toArray(new CharSequence[listaModelos.size()]);

        // 3) VOLTAGEM
        List<String> listaVoltagens = new ArrayList<String>();

        // Voltage choices come from every DS_VOLTAGEM row, read from the auxiliary database like
        // the other lists.
        if (BeeUtils.tabelaExiste(db_r3Att, "VOLTAGEM"))
        {
            String cSql = "select DS_VOLTAGEM from VOLTAGEM";
            Cursor cursor_voltagem = BeeUtils.getCursor(cSql, db_r3Att);

            cursor_voltagem.moveToFirst();

            while (!cursor_voltagem.isAfterLast())
            {
                listaVoltagens.add(cursor_voltagem.getString(cursor_voltagem.getColumnIndex("DS_VOLTAGEM")));
                cursor_voltagem.moveToNext();
            }

            cursor_voltagem.close();
        }

        voltagens = listaVoltagens.toArray(new CharSequence[listaVoltagens.size()]);

        try
        {
            // The existing row is read from the auxiliary database. With cidBEM 0 no row matches,
            // so the fields stay empty. Only the description, bypass key, brand, model, voltage
            // and location are restored from the row.
            String cSql = "select * from EQUIPAMENTOS where ID_BEM = " + cidBEM;
            Cursor cursor = db_r3Att.rawQuery(cSql + "", null);

            if (!cursor.isAfterLast())
            {
                cursor.moveToFirst();

                txtDescricaoBem.setText(cursor.getString(cursor.getColumnIndex("DS_BEM")));
                txtChaveBypassBem.setText(cursor.getString(cursor.getColumnIndex("DS_CHAVE_BYPASS")));

                btnMarca.setText(cursor.getString(cursor.getColumnIndex("DS_STATUS1")));
                btnModelo.setText(cursor.getString(cursor.getColumnIndex("DS_MODELO")));
                btnVoltagem.setText(cursor.getString(cursor.getColumnIndex("DS_VOLTAGEM")));
                txtLocalInstalacaoBem.setText(cursor.getString(cursor.getColumnIndex("DS_LOCAL_INSTALACAO")));
            }

            cursor.close();
        }
        catch (Exception e)
        {
            // SQL errors are shown to the user and also passed to SaveErrMensagem, and the form
            // stays open with whatever fields were filled.
            String cRet = "*** MENSAGEM DE ERRO *** " + e.getMessage();

            util utilCad = new util();

            utilCad.showmessage(getActivity(), "SQL ERR", cRet.toString());
            utilCad.SaveErrMensagem(cRet);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the product-list request is handled, and a null intent is ignored.
        if (requestCode == RESULT_TELA_ITENS && data != null)
        {
            int cIDItem = data.getIntExtra("ID_ITEM", 0);
            String cDSItem = data.getStringExtra("DS_ITEM");

            // A returned id of zero or a missing id clears the button text but leaves cIdItem and
            // cDsItem as they were.
            if (cIDItem > 0)
            {
                cIdItem = cIDItem;
                cDsItem = cDSItem;

                // The button shows the id and description, for example "15 - Pump".
                btnItem.setText(cIdItem + " - " + cDsItem);
            }
            else
            {
                btnItem.setText("");
            }
        }
    }
}
