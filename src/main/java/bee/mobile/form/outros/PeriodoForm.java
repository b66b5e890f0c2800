/*
 * Lets the user choose a start and an end date for a sales period, then opens
 * HistoricoProdutosForm for one client over that range. Both dates start as tomorrow. Each date
 * button opens its own DatePickerDialog through the showDialog/onCreateDialog pair. The matching
 * listener stores the picked values in the shared year/month/day fields and writes the date into
 * the button's text. On save, preparaRegistro forwards the config, the client code and name, and
 * the six date parts as extras.
 */
package bee.mobile.form.outros;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import bee.mobile.R;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeTitle;
import bee.mobile.utils.BeeUtils;

import java.util.Calendar;

public class PeriodoForm extends Activity {
    SQLiteDatabase db_r3Att;
    xConfig xconfig;
    String cCliente = "";
    String cNomeCliente = "";
    Context cnt = this;
    util xutil = new util();
    Bundle extras;
    private enum HANDLE{
        dataInicial,
        dataFinal
    }
    Button btnSalvar;
    Button btnDataInicial;
    Button btnDataFinal;

    private static final int DATE_DIALOG_ID1 = 0;
    private static final int DATE_DIALOG_ID2 = 1;
    private int yearIni;
    private int monthIni;
    private int dayIni;
    private int yearFinal;
    private int monthFinal;
    private int dayFinal;

    @Override
    public void onStart(){
        super.onStart();
        // Passes this activity to the shared BeeUtils object each time the activity starts.
        BeeUtils.getObj().setCnt(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_periodoform);
        cnt = this;

        final Calendar c = Calendar.getInstance();
        // Calendar rolls the date over month and year ends, so on Jan 31 the default becomes Feb
        // 1.
        c.add(Calendar.DAY_OF_MONTH, 1);

        dayIni = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based (0 is January), the same convention DatePickerDialog uses,
        // so the values can be handed to the dialog as they are.
        monthIni = c.get(Calendar.MONTH);
        yearIni = c.get(Calendar.YEAR);
        dayFinal = c.get(Calendar.DAY_OF_MONTH);
        monthFinal = c.get(Calendar.MONTH);
        yearFinal = c.get(Calendar.YEAR);
        String.valueOf((yearIni-2000));
        BeeTitle.setTitle(this, "Período de Vendas");
        xconfig=(xConfig)getIntent().getSerializableExtra("CONFIG");

        Bundle extras = getIntent().getExtras();
        // The code is read as an int and kept as a String, and it is forwarded as a String extra
        // in preparaRegistro.
        cCliente = String.valueOf(BeeUtils.getExtrasInt(extras, "CODIGO"));
        cNomeCliente = extras.getString("NOME");

        btnDataInicial = (Button) findViewById(R.id.btnDataInicial);
        // After this call the button's id is the enum ordinal, 0 for the start date and 1 for the
        // end date.
        btnDataInicial.setId(HANDLE.dataInicial.ordinal());
        btnDataInicial.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID1);
            }
        });

        btnDataFinal = (Button) findViewById(R.id.btnDataFinal);
        btnDataFinal.setId(HANDLE.dataFinal.ordinal());
        btnDataFinal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID2);
            }
        });

        btnSalvar = (Button)findViewById(R.id.btnSalvar);
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                preparaRegistro(view);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // With the showDialog API, onCreateDialog runs only the first time an id is shown; later
        // calls reuse that dialog, so these initial values apply to its first display.
        switch (id) {
            case DATE_DIALOG_ID1:
                return new DatePickerDialog(this,
                        DatePickerDialog.THEME_DEVICE_DEFAULT_DARK,
                        datePickerListener1,
                        yearIni, monthIni, dayIni);
            case DATE_DIALOG_ID2:
                return new DatePickerDialog(this,
                        DatePickerDialog.THEME_DEVICE_DEFAULT_DARK,
                        datePickerListener2,
                        yearFinal, monthFinal, dayFinal);
        }
        // Any id other than the two date dialogs yields no dialog.
        return null;
    }

    private DatePickerDialog.OnDateSetListener datePickerListener1 = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            yearIni = selectedYear;
            monthIni = selectedMonth;
            dayIni = selectedDay;
            // The picker month is zero-based, so 1 is added for display; a selectedMonth of 2 is
            // shown as month 3.
            String cano = util.strZero(dayIni, 2) + "/" + util.strZero(monthIni + 1, 2) + "/" + util.strZero(yearIni, 2);
            btnDataInicial.setText(cano);
        }
    };

    private DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            yearFinal = selectedYear;
            monthFinal = selectedMonth;
            dayFinal = selectedDay;
            String cano = util.strZero(dayFinal, 2) + "/" + util.strZero(monthFinal + 1, 2) + "/" + util.strZero(yearFinal, 2);
            btnDataFinal.setText(cano);
        }
    };

    private void preparaRegistro(View view) {
        // The button text is what the listeners write, so the range counts as chosen only once
        // both buttons show text.
        if ((btnDataInicial.getText().length() > 0)
                &&
                (btnDataFinal.getText().length() > 0)) {
            Intent iForm = new Intent(cnt, HistoricoProdutosForm.class);
            iForm.putExtra("CONFIG", xconfig);
            iForm.putExtra("CODIGO", cCliente);
            iForm.putExtra("NOME", cNomeCliente);
            iForm.putExtra("ANOINI", yearIni);
            // Months are sent one-based; a December pick (11) is sent as 12.
            iForm.putExtra("MESINI", monthIni+1);
            iForm.putExtra("DIAINI",dayIni);
            iForm.putExtra("ANOFINAL", yearFinal);
            iForm.putExtra("MESFINAL", monthFinal+1);
            iForm.putExtra("DIAFINAL", dayFinal);
            // Started with request code 1.
            startActivityForResult(iForm, 1);
        } else {
            util xutil = new util();
            xutil.showmessage(this, "Atenção", "Selecione o período");
        }
    }
}
