/*
 * Shows one budget item and lets the user record a requested quantity with a delivery start and
 * end date. The fragment's arguments supply the work and budget ids, and two databases are used:
 * one for reading the item's budgeted and realized amounts, the other for reading and saving the
 * request row. When the screen opens, it loads the item first, which sets the available balance,
 * and then any saved request, which pre-fills the form and sets the mobile id. Submitting checks
 * the quantity against that balance and both dates, inserts or updates the row, and returns
 * RESULT_OK.
 */
package bee.mobile.form.cadastro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

import java.util.Calendar;

public class ObraCadForm_AddRequisicao extends BeeFragment {

    /**
     * Holds OBRAREQITEM_MOBILE, which is both read and written; db_r3Att is only read here, for
     * OBRAITEM.
     */
    private SQLiteDatabase db_r3;
    private SQLiteDatabase db_r3Att;
    private EditText medtRequisicao;
    private Button mbtnEntregaInicial, mbtnEntregaFinal;
    /**
     * Budgeted minus realized quantity. It stays 0 when no OBRAITEM row is found, so any positive
     * request is then rejected.
     */
    private float mValorSaldo;
    /**
     * 0 means no saved request, so submitting inserts; a positive value updates that row. It is
     * set after an insert, so a second tap on the request button updates instead of inserting
     * again.
     */
    private int mCodigoMobile = 0;
    private int mCodigoObra,mCodigoObraOrcamento;
    private String mDescricaoObraOrcamento;
    /**
     * Eight-digit strings built by the date listeners: four-digit year, two-digit month, two-digit
     * day.
     */
    private String mDtaIni, mDtaFim;
    /**
     * Shared by both date listeners and overwritten by whichever dialog ran last; only the
     * listeners read them.
     */
    private int year, month, day;

    /**
     * Runs the checks in order (quantity, then start date, then end date) and returns after the
     * first failure, so nothing is written until all three pass.
     */
    public void requisitarItem() {
        try {
            float lQuantidade = BeeUtils.editTextToFloat(medtRequisicao);
            // A quantity equal to the balance is allowed; with a balance of 6, requesting 6 passes
            // and 7 is rejected.
            if(lQuantidade > mValorSaldo)
            {
                BeeMsg.showAlert(getActivity(), "A quantidade requisitada não pode ultrapassar o saldo!");
                return;
            }

            if(BeeUtils.verificaVazio(mDtaIni))
            {
                BeeMsg.showAlert(getActivity(), "A data inicial deve ser preenchida!");
                return;
            }

            if(BeeUtils.verificaVazio(mDtaFim))
            {
                BeeMsg.showAlert(getActivity(), "A data final deve ser preenchida!");
                return;
            }

            // The same values serve both the update and the insert; only the insert adds the
            // mobile id.
            ContentValues lContentValues = new ContentValues();

            lContentValues.put("ID_OBRA", mCodigoObra);
            lContentValues.put("ID_OBRAORCAMENTO", mCodigoObraOrcamento);
            lContentValues.put("DS_OBRAORCAMENTO", mDescricaoObraOrcamento);
            lContentValues.put("DT_ENTREGA_INI", mDtaIni);
            lContentValues.put("DT_ENTREGA_FIM", mDtaFim);
            lContentValues.put("QT_REQUISITADA", lQuantidade);

            if(mCodigoMobile > 0) //Update
            {
                db_r3.update("OBRAREQITEM_MOBILE",lContentValues,"ID_OBRAORCAMENTO_MOB=" + mCodigoMobile,null);
            }
            else //Insert
            {
                // The new id is the table's highest id plus one, e.g. a maximum of 12 gives 13;
                // the field keeps it for later updates.
                String lSQL = "select max(ID_OBRAORCAMENTO_MOB) as CODIGO_MAX from OBRAREQITEM_MOBILE";
                Cursor lcCursor = db_r3.rawQuery(lSQL, null);
                lcCursor.moveToFirst();
                mCodigoMobile = BeeUtils.getCursorInt(lcCursor, "CODIGO_MAX") + 1;
                lcCursor.close();

                lContentValues.put("ID_OBRAORCAMENTO_MOB",mCodigoMobile);
                db_r3.insert("OBRAREQITEM_MOBILE",null, lContentValues);
            }
            BeeMsg.showMessageWithBtnListener(getActivity(),"Requisição", "Orçamento " + mCodigoObraOrcamento + " requisitado com sucesso!", null);
            // An empty Intent is returned; the caller only gets RESULT_OK.
            fragmentoVoltarComResultado(Activity.RESULT_OK, new Intent());
        }
        catch(Exception e)
        {
            // Errors from parsing the quantity or from the database end here with a generic alert,
            // and the fragment stays open.
            BeeMsg.showAlert(getActivity(),"Ocorreu um erro ao requisitar.");
        }
    }

    /**
     * Reads the OBRAITEM row for the current budget id, fills the six text views, and derives
     * mValorSaldo, which requisitarItem needs later.
     */
    public void carregaDadosItemObraOrcamento() {
        Cursor lcCursor;

        try {
            // The id is an int, so concatenating it only adds digits to the SQL.
            lcCursor = BeeUtils.getCursor("select * from OBRAITEM where ID_OBRAORCAMENTO =" + mCodigoObraOrcamento, db_r3Att);
            if (lcCursor.getCount() > 0) {
                TextView mdescricao = (TextView) findViewById(R.id.descricao);
                TextView mcodigo_item = (TextView) findViewById(R.id.codigo_item);
                TextView mcodigo = (TextView) findViewById(R.id.codigo);
                TextView morcado = (TextView) findViewById(R.id.orcado);
                TextView mrealizado = (TextView) findViewById(R.id.realizado);
                TextView mctrsaldo = (TextView) findViewById(R.id.saldo);

                float lQuantidade = BeeUtils.getCursorFloat(lcCursor,"QT_QUANTIDADE");
                float lRealizado = BeeUtils.getCursorFloat(lcCursor,"QT_REALIZADO");

                // E.g. 10 budgeted and 4 realized give a balance of 6, shown formatted and used as
                // the request limit.
                mValorSaldo = lQuantidade - lRealizado;

                mdescricao.setText(BeeUtils.getCursorStr(lcCursor, "DS_OBRAORCAMENTO"));
                mcodigo_item.setText(BeeUtils.getCursorStr(lcCursor, "ID_ITEM"));
                mcodigo.setText(BeeUtils.getCursorStr(lcCursor, "ID_OBRAORCAMENTO"));
                morcado.setText(BeeUtils.formataNumero(lQuantidade));
                mrealizado.setText(BeeUtils.formataNumero(lRealizado));
                mctrsaldo.setText(BeeUtils.formataNumero(mValorSaldo));
            }
            lcCursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            String msg = "*** MENSAGEM DE ERRO *** ";
            msg = msg + e.getMessage();
            // Query errors are reported in a dialog with the exception message rather than
            // stopping the screen.
            BeeMsg.showMessage(getActivity(),"SQL ERR", msg);
        }
    }

    /**
     * Looks for an existing request for this work and budget item; if one is found, it pre-fills
     * the quantity and dates and switches the form into edit mode.
     */
    public void carregaDadosRequisicao()
    {
        Cursor lcCursor;

        try {
            lcCursor = BeeUtils.getCursor("select * from OBRAREQITEM_MOBILE where ID_OBRA =" + mCodigoObra + " and ID_OBRAORCAMENTO = "  + mCodigoObraOrcamento,db_r3);
            if (lcCursor.getCount() > 0)
            {
                medtRequisicao.setText(BeeUtils.getCursorStr(lcCursor, "QT_REQUISITADA"));
                //DATA
                mDtaIni = BeeUtils.getCursorStr(lcCursor, "DT_ENTREGA_INI");
                // Button labels are set only for stored non-empty dates; an empty value leaves the
                // button blank and later fails validation.
                if (!BeeUtils.verificaVazio(mDtaIni)) {
                    mbtnEntregaInicial.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDate(mDtaIni)));
                }

                //DATA
                mDtaFim = BeeUtils.getCursorStr(lcCursor, "DT_ENTREGA_FIM");
                if (!BeeUtils.verificaVazio(mDtaFim)) {
                    mbtnEntregaFinal.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDate(mDtaFim)));
                }

                // Keeping this id makes requisitarItem update this row instead of adding a new
                // one.
                mCodigoMobile = BeeUtils.getCursorInt(lcCursor, "ID_OBRAORCAMENTO_MOB");
                setActionBarSubTitle("Alteração - Cód.: " + mCodigoMobile);
            }
            lcCursor.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            String msg = "*** MENSAGEM DE ERRO *** ";
            msg = msg + e.getMessage();
            BeeMsg.showMessage(getActivity(),"SQL ERR", msg);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_obracadform_add_requisicao, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Passes the title, subtitle, toolbar icon and back-only menu to the base fragment.
        super.onActivityCreated(savedInstanceState,"Requisição","Cadastro",R.drawable.ic_toolbar_obra, MainActivity.TIPO_MENU.MENU_BACK);

        // The arguments must carry ID_OBRA, ID_OBRAORCAMENTO and DS_OBRAORCAMENTO; every later
        // query and save uses them.
        Bundle lFiltro = this.getArguments();
        mCodigoObra = lFiltro.getInt("ID_OBRA");
        mCodigoObraOrcamento = lFiltro.getInt("ID_OBRAORCAMENTO");
        mDescricaoObraOrcamento = lFiltro.getString("DS_OBRAORCAMENTO");

        // Both databases must be assigned before the load methods at the end of this method run.
        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();

        medtRequisicao = (EditText) findViewById(R.id.requisicao);
        mbtnEntregaInicial = (Button) findViewById(R.id.entregainicial);
        mbtnEntregaFinal = (Button) findViewById(R.id.entregafinal);

        // Buttons start blank; a label appears only once a date is loaded or picked.
        mbtnEntregaInicial.setText("");
        mbtnEntregaFinal.setText("");

        //Botão Inicial
        mbtnEntregaInicial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens at the saved start date, or today when none is set.
                Calendar c = Calendar.getInstance();

                if (!BeeUtils.verificaVazio(mDtaIni)) {
                    c.setTime(BeeUtils.StrToDate(mDtaIni));
                }

                BeeUtils.showDialogData(getActivity(), c.getTime(), datePickerListenerInicial).show();
            }
        });

        //Botão Final
        mbtnEntregaFinal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();

                // Same as the start button, but for the end date.
                if (!BeeUtils.verificaVazio(mDtaFim)) {
                    c.setTime(BeeUtils.StrToDate(mDtaFim));
                }

                BeeUtils.showDialogData(getActivity(), c.getTime(), datePickerListenerFinal).show();
            }
        });

        Button btnRequisitar = (Button) findViewById(R.id.btnRequisitar);
        btnRequisitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requisitarItem();
            }
        });

        Button btnVoltar = (Button) findViewById(R.id.btnVoltar);
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentoVoltar();
            }
        });

        // The item loads before the request, so the balance exists and the subtitle set for edits
        // is applied last.
        carregaDadosItemObraOrcamento();
        carregaDadosRequisicao();
    }

    // Ação ao clicar o btnVoltar do Aparelho
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only Back, is reported as handled because true is always returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragmentoVoltar();
        }

        return true;
    }

    //Listener do Botão Inicial
    private DatePickerDialog.OnDateSetListener datePickerListenerInicial = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // The month from the picker is zero-based, hence month+1 below; e.g. 0 becomes "01".
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // Zero-padding keeps the string at exactly eight digits so StrToDate can read it back
            // for the label and the next dialog.
            mDtaIni = util.strZero(year,4) + util.strZero((month+1),2) + util.strZero(day,2);

            // Atualiza a Label do Botão Inicial
            mbtnEntregaInicial.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDate(mDtaIni)));
        }
    };

    //Listener do Botão Final
    private DatePickerDialog.OnDateSetListener datePickerListenerFinal= new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // Builds the end date the same way as the start date, in the same eight-digit form.
            mDtaFim = util.strZero(year,4) + util.strZero((month+1),2) + util.strZero(day,2);

            // Atualiza a Label do Botão Final
            mbtnEntregaFinal.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDate(mDtaFim)));
        }
    };
}
