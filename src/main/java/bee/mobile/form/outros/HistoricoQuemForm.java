/*
 * Shows the clients tied to one product. In mode "N" these are the clients with history rows for
 * the product, optionally in one month; in mode "S" they are the registered clients with no
 * history row for it. Listar fills a template row for each result, and the nested Item class
 * copies it into new views appended to pnlContent. Tapping a copied row highlights it and stores
 * its client code in cClienteClick. The two buttons read that code to open the client history or
 * that client's invoices for the product.
 */
package bee.mobile.form.outros;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoricoQuemForm extends BeeFragment {

    SQLiteDatabase          db_r3Att;
    SQLiteDatabase          db_r3AttHis;
    xConfig                 xconfig;
    /**
     * One Item per listed client, in the order its row was appended to pnlContent.
     */
    private List<Item>      clientes = new ArrayList<Item>();

    LinearLayout    pnlContent  = null;
    LinearLayout    pnlItem     = null;
    TextView        lblCodigo   = null;
    TextView        lblNome     = null;
    TextView        lblCodigoProduto  = null;
    TextView        lblNomeProduto    = null;
    Button          btnHistoricoCliente = null;
    Button          btnNotas = null;

    String  cCodigoProduto;
    String  cNomeProduto;
    String  cMes;
    String  cNaoCompra;

    /**
     * Client code of the row last tapped. It is set from the copied row's tag and cleared when the
     * selection is reset.
     */
    String  cClienteClick;

    public HistoricoQuemForm() {
        // empty constructor required for fragment subclasses
    }

    // INICIANDO SERVICOS DA ROTINA DE BOTOES ------------
    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The buttons are dispatched by the ids 2 and 3 that onActivityCreated assigns to
            // them.
            if (v.getId()==2) {
                HistoricoCliente();
            }
            if (v.getId()==3) {
                HistoricoNotas();
            }
        }
    };

    public void HistoricoCliente(){
        Cursor cursor;
        String cRAZAO="";
        // Looks up the client's name in the user database. Before moveToFirst the cursor reports
        // isAfterLast only when it has no rows, so an unknown code leaves NOME empty.
        String cSQL="select RAZAO FROM CLIENTES WHERE CODIGO=" + cClienteClick;
        cursor = db_r3Att.rawQuery("" + cSQL, null);

        if (!cursor.isAfterLast()) {
            cursor.moveToFirst();
            cRAZAO=cursor.getString(cursor.getColumnIndex("RAZAO"));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONFIG",    xconfig);
        bundle.putString("CODIGO",          cClienteClick);
        bundle.putString("NOME",            cRAZAO);
        BeeUtils.navegacao(HistoricoClienteForm.class, bundle, true, this, 1);
    }


    public void HistoricoNotas(){
        Cursor cursor;
        String cRAZAO="";
        String cSQL="select RAZAO FROM CLIENTES WHERE CODIGO=" + cClienteClick;
        cursor = db_r3Att.rawQuery("" + cSQL, null);

        if (!cursor.isAfterLast()) {
            cursor.moveToFirst();
            cRAZAO=cursor.getString(cursor.getColumnIndex("RAZAO"));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONFIG",    xconfig);
        bundle.putString("CODIGO",          cClienteClick);
        bundle.putString("NOME",            cRAZAO);
        // Unlike HistoricoCliente, this also forwards the month and the product, so the invoice
        // list is narrowed to this client and product; both dates are sent as "0".
        bundle.putString("MES",             cMes);
        bundle.putString("DATA1","0");
        bundle.putString("DATA2","0");
        bundle.putString("PRODUTO",         cCodigoProduto);
        bundle.putString("PRODDESC",        cNomeProduto);
        BeeUtils.navegacao(HistoricoListaNotasForm.class, bundle, true, this, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_historicoquemform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState, "Histórico", "",
                R.drawable.ic_toolbar_historico, MainActivity.TIPO_MENU.MENU_BACK);

        Bundle extra= getArguments();
        xconfig= (xConfig) extra.getSerializable("CONFIG");
        cCodigoProduto = extra.getString("CODIGOPRODUTO");
        cNomeProduto   = extra.getString("NOMEPRODUTO");
        cMes           = extra.getString("MES");
        cNaoCompra     = extra.getString("NAO");

        db_r3Att    = BeeDB.getDB3_user();
        db_r3AttHis = BeeDB.getDB3_hist();

        // INICIANDO COMPONENTES PRINCIPAIS ----------------
        pnlContent          = (LinearLayout) findViewById(R.id.LayoutContent);
        pnlItem             = (LinearLayout) findViewById(R.id.LayoutItem);
        lblCodigoProduto    = (TextView) findViewById(R.id.lblCodigoProduto);
        lblNomeProduto      = (TextView) findViewById(R.id.lblNomeProduto);
        lblCodigo           = (TextView) findViewById(R.id.lblItemCodigo);
        lblNome             = (TextView) findViewById(R.id.lblItemNome);

        btnHistoricoCliente = (Button) findViewById(R.id.btnHistoricoCliente);
        btnNotas            = (Button) findViewById(R.id.btnNotas);

        util    util= new util();
        lblCodigoProduto.setText(cCodigoProduto);
        lblNomeProduto.setText(cNomeProduto);

        // Title follows the mode: "N" with a month greater than 0 names that month through
        // util.NumberToMes, "N" without a month says clients who buy, and any other value says
        // clients who do not buy.
        if (cNaoCompra.equals("N")) {
            if (Integer.parseInt("0" + cMes.trim())>0) {
                ((MainActivity) getActivity()).getSupportActionBar()
                        .setTitle("Histórico - Comprou " + util.NumberToMes(cMes));
            } else {
                ((MainActivity) getActivity()).getSupportActionBar()
                        .setTitle("Histórico - Clientes que compram");
            }
        } else {
            ((MainActivity) getActivity()).getSupportActionBar()
                    .setTitle("Histórico - Clientes que não compram");
        }
        // Replaces the layout ids with 2 and 3 so the shared handler can tell the two buttons
        // apart.
        btnHistoricoCliente.setId(2);
        btnHistoricoCliente.setOnClickListener(handler);
        btnNotas.setId(3);
        btnNotas.setOnClickListener(handler);
        Listar();
    }

    public void Listar(){
        Cursor cursor;
        util        util= new util();

        try {
            StringBuilder sSQL;
            sSQL = new StringBuilder();

            if (cNaoCompra.equals("N")) {
                // Mode "N": distinct clients with history rows for the product, joined to
                // clie_hist for the name and sorted by it. A month above 0 narrows the list to
                // that month.
                sSQL.append("select distinct(a.cliente),b.nome from historico a,clie_hist B where a.cliente=b.codigo and a.codigo=" + cCodigoProduto);
                if (Integer.parseInt("0" + cMes.trim())>0) {
                    sSQL.append(" and a.mes=" + cMes);
                }
                sSQL.append(" order by b.nome");
                cursor = db_r3AttHis.rawQuery(sSQL.toString(), null);
                cursor.moveToFirst();
            } else {
                // Every other mode starts from all registered clients in the user database, sorted
                // by name; the loop below filters them.
                sSQL.append("select CODIGO AS CLIENTE,RAZAO AS NOME FROM CLIENTES ORDER BY RAZAO");
                cursor = db_r3Att.rawQuery(sSQL.toString(), null);
                cursor.moveToFirst();
            }

            while (!cursor.isAfterLast()) {
                // Stays true unless mode "S" finds any history row for this product and client, in
                // any month. With "S" only clients with no such row are kept, and any NAO value
                // other than "N" or "S" keeps every client.
                boolean blPalpita=true;
                if (cNaoCompra.equals("S")) {
                    String cSQL="select * from historico where codigo="+cCodigoProduto+" and cliente=" + cursor.getString(cursor.getColumnIndex("CLIENTE"));
                    Cursor cursor2 = db_r3AttHis.rawQuery(""+cSQL, null);
                    blPalpita=(cursor2.isAfterLast());
                    cursor2.close();
                }
                if (blPalpita) {
                    // The template row and labels are overwritten for each result. Item copies
                    // them into new views, so the template itself is not appended here.
                    pnlItem.setTag(cursor.getString(cursor.getColumnIndex("CLIENTE")));
                    lblCodigo.setText(cursor.getString(cursor.getColumnIndex("CLIENTE")));
                    lblNome.setText(cursor.getString(cursor.getColumnIndex("NOME")));

                    Item item = new Item(pnlItem, lblCodigo, lblNome);
                    clientes.add(item);
                    pnlContent.addView(item.pnlItem);
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            String cEXCE ="*** MENSAGEM DE ERRO *** " + e.getMessage();
            util.showmessage(getActivity(),"SQL ERR",cEXCE.toString());
            util.SaveErrMensagem(cEXCE);
        }
    }

    public void cancelaSelecionados() {
        // Clears the selection and restores the alternating colours by child index, matching what
        // clone gave each row when it was added: even index gets the Impar colour.
        cClienteClick = "";
        for (int i = 0; i < pnlContent.getChildCount(); i++) {
            View   row = pnlContent.getChildAt(i);

            if ((row != null) && (row instanceof LinearLayout)) {
                if (i%2==0) {
                    row.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
                } else {
                    row.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
                }
            }
        }
    }

    /**
     * Item's fields shadow the fragment's pnlItem, lblCodigo and lblNome, so clone assigns fresh
     * copies here and leaves the template views untouched.
     */
    public class Item {
        private LinearLayout pnlItem;
        private TextView     lblCodigo;
        private TextView     lblNome;

        public Item(LinearLayout pai,TextView cCodigo,TextView cNome) {
            clone(pai,cCodigo,cNome);

            // The two copied labels go into the copied row, which Listar then appends to
            // pnlContent.
            pnlItem.addView(lblCodigo);
            pnlItem.addView(lblNome);

            //make the entire row clicable
            pnlItem.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                  // Resetting all rows first keeps at most one row highlighted. The tag read back
                  // is the client code copied from the template.
                  cancelaSelecionados();
                  v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaSelecioada));
                  cClienteClick = (String) v.getTag();
              }
            });
        }

        public void clone(LinearLayout pai,TextView cCodigo,TextView cNome) {
            pnlItem= new LinearLayout(getActivity());
            pnlItem.setId(pai.getId());
            pnlItem.setLayoutParams(pai.getLayoutParams());

            // Colour depends on how many rows pnlContent already holds: with 0 children the new
            // row takes the Impar colour, with 1 the Par colour, and so on.
            if (pnlContent.getChildCount()%2==0) {
                pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
            } else {
                pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
            }

            pnlItem.setVisibility(LinearLayout.VISIBLE);
            pnlItem.setMinimumHeight(45);
            pnlItem.setOrientation(pai.getOrientation());
            pnlItem.setPadding(pai.getPaddingLeft(),
                    pai.getPaddingTop(),
                    pai.getPaddingRight(),
                    pai.getPaddingBottom());
            // Copies the client code tag, which the row's click listener later reads into
            // cClienteClick.
            pnlItem.setTag(pai.getTag());

            lblCodigo= new TextView(getActivity());
            lblCodigo.setText(cCodigo.getText());
            lblCodigo.setLayoutParams(cCodigo.getLayoutParams());
            lblCodigo.setTextColor(cCodigo.getTextColors());
            lblCodigo.setGravity(cCodigo.getGravity());
            lblCodigo.setTypeface(cCodigo.getTypeface());

            lblNome= new TextView(getActivity());
            lblNome.setText(cNome.getText());
            lblNome.setLayoutParams(cNome.getLayoutParams());
            lblNome.setTextColor(cNome.getTextColors());
            lblNome.setGravity(cNome.getGravity());
        }
    }
}
