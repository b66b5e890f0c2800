/*
 * Edits one contact record in the MENSAGEM table for a customer passed in the fragment arguments,
 * and keeps a copy of it in two SQLite databases. onActivityCreated reads the arguments and loads
 * any existing row into the subject field, the reminder date and time buttons and the visited
 * switch. It also wires all four buttons through one shared click handler keyed by enum ordinals.
 * Saving runs salva, and so does every pick in the date or time dialogs; salva updates or inserts
 * the row in db_r3 and then in db_r3Att, allocating a new id when the current one is 0. When the
 * company parameter enables GPS, a location request later writes coordinates into the db_r3 row.
 */
package bee.mobile.form.cadastro;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import bee.mobile.R;
import bee.mobile.form.lista.ClientesForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.MyLocation;

import java.util.Calendar;
import java.util.Date;

/**
 * Fields prefixed with c hold the state shared between loading, the picker callbacks and salva.
 */
public class ContatosCadForm  extends BeeFragment {

    private xConfig xconfig;
    /**
     * Current record id; 0 means there is no row yet, and salva replaces it with the newly
     * allocated id so that later saves update the same row.
     */
    private int cidCRM;
    /**
     * Contact start and end date and time loaded from the row; when empty, salva fills them with
     * the current date and time, and fills the end pair only while the visited switch is on.
     */
    private String cDataContato;
    private String cHoraContato;
    private String cDataFim;
    private String cHoraFim;
    /**
     * Last date and time components shown or picked, refreshed before each dialog opens and on
     * each pick.
     */
    private int cYear;
    private int cMonth;
    private int cDay;
    private int cHour;
    private int cMinute;

    private Button btnGravar=null;
    private Button btnIgnorar=null;
    private Button btnLembrar=null;
    private Button btnHora=null;
    private Switch swtVisitado=null;
    private TextView lblRegistro=null;
    private TextView lblCliente=null;
    private TextView lblAssunto=null;
    private TextView lblLembrar=null;
    private String cCliente;
    private String cNomeCliente;

    /**
     * GPS values saved as text; they stay "0" until a location arrives, and keep the last fix if a
     * later request returns null.
     */
    private String cGPSLatitude="0";
    private String cGPSLongitude="0";
    private String cGPSPrecisao="0";
    /**
     * Both databases hold a MENSAGEM table; loading and id allocation read db_r3Att, salva writes
     * to both, and the GPS callback writes only to db_r3.
     */
    private SQLiteDatabase db_r3;
    private SQLiteDatabase db_r3Att;
    /**
     * Set from the ORIGEM_LISTA_CLIENTE argument; it decides which back-stack target salvar
     * returns to.
     */
    private boolean cOridemListaCliente;

    private EditText txtAssunto=null;

    /**
     * The ordinals of these constants replace the view ids of the four buttons, so the order here
     * is what the click switch decodes.
     */
    private enum HANDLE {data,hora,salvar,ignorar}

    public ContatosCadForm() {
        // Required empty public constructor
    }

    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the clicked view id back to a constant; for example, the save button's id is
            // set to HANDLE.salvar.ordinal(), which is 2.
            switch (HANDLE.values()[v.getId()]){
                case salvar:
                    salvar();
                    break;
                case ignorar:
                    ignorar();
                    break;
                case data:
                {
                    // Starts from now unless both reminder buttons hold text; in that case the
                    // dialog opens on the saved date and time, joined as date, space, time and
                    // ":00" seconds.
                    Calendar c = Calendar.getInstance();
                    //verifica se ja existe uma data gravada
                    if (!BeeUtils.verificaVazio(btnLembrar.getText().toString()) && !BeeUtils.verificaVazio(btnHora.getText().toString())){
                        c.setTime(BeeUtils.StrToDateTimeBR(btnLembrar.getText().toString()+ " " + btnHora.getText().toString() +":00"));
                    }
                    cYear=c.get(Calendar.YEAR);
                    cMonth=c.get(Calendar.MONTH);
                    cDay=c.get(Calendar.DAY_OF_MONTH);
                    BeeUtils.showDialogData(getActivity(),c.getTime(),datePickerListener).show();
                    break;
                }
                case hora:{
                    Calendar c = Calendar.getInstance();
                    //verifica se ja existe uma data gravada
                    if (!BeeUtils.verificaVazio(btnLembrar.getText().toString()) && !BeeUtils.verificaVazio(btnHora.getText().toString())){
                        c.setTime(BeeUtils.StrToDateTimeBR(btnLembrar.getText().toString()+ " " + btnHora.getText().toString() +":00"));
                    }
                    cHour=c.get(Calendar.HOUR_OF_DAY);
                    cMinute=c.get(Calendar.MINUTE);
                    BeeUtils.showDialogHora(getActivity(),c.getTime(),timePickerListener).show();
                    break;
                }
            }
        }};
    /**
     * Formats the picked date as day/month/year with zero padding, shifting the 0-based month by
     * one (day 5 and month 0 give "05/01/" plus the four-digit year), then saves at once.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            cYear=year;
            cMonth = month;
            cDay = day;
            String data = util.strZero(cDay,2) + "/" + util.strZero(cMonth + 1,2) + "/" + util.strZero(cYear,4);
            btnLembrar.setText(data);
            salva(Integer.valueOf(cidCRM));
        }
    };
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            cHour=hourOfDay;
            cMinute = minute;
            // Builds HH:mm (9 and 7 give "09:07"), then saves immediately, like the date picker.
            String hora = util.strZero(cHour,2)+":"+util.strZero(cMinute,2);
            btnHora.setText(hora);
            salva(Integer.valueOf(cidCRM));
        }
    };

    /**
     * Hides the keyboard and leaves without saving; any earlier date or time picks have already
     * been written by salva.
     */
    public void ignorar(){
        BeeUtils.esconderTeclado(getActivity(),txtAssunto);
        fragmentoVoltar();
    }

    /**
     * Builds the SQL filter by concatenating the id, e.g. id 42 gives "id_crm = 42".
     */
    private String getWhere(Integer id_crm){
        return "id_crm = "  + id_crm;
    }

    /**
     * Returns true when MENSAGEM in db_r3Att (att true) or db_r3 (att false) has a row with this
     * id, and false when there is no row or any exception occurs.
     */
    private boolean verificaExisteRegistro(Integer id_crm,boolean att){
        Cursor cursor = null;
        try{
            if (att){
                cursor = db_r3Att.rawQuery("select id_crm from MENSAGEM where " + getWhere(id_crm), null);
            }else{
                cursor=db_r3.rawQuery("select id_crm from MENSAGEM where " + getWhere(id_crm), null);
            }
            cursor.moveToFirst();
            if (cursor.getCount()>0){
                return true;
            }else{
                return false;
            }
        }catch(Exception e){
            return false;
        }finally {
            cursor.close();
        }
    }

    /**
     * Writes the screen's values to both databases and, if enabled, starts a GPS update. It is
     * called from salvar and from both picker listeners, so id_crm is 0 only until the first
     * insert.
     */
    private void salva(Integer id_crm){
        String sDataProxima=null;
        String sHoraProxima=null;
        // An empty reminder date is stored as SQL NULL rather than as an empty string.
        if (!"".equals(btnLembrar.getText().toString())){
            sDataProxima = btnLembrar.getText().toString();
        }
        // A time of "00:00" is treated the same as no time and stored as NULL.
        if (!"".equals(btnHora.getText().toString()) && !"00:00".equals(btnHora.getText().toString())){
            sHoraProxima = btnHora.getText().toString();
        }
        //Grava os valores principais da mensagem
        ContentValues values = new ContentValues();
        values.put("ID_PESSOA_PARA", cCliente);
        values.put("NM_PESSOA_PARA", cNomeCliente);
        values.put("DS_ASSUNTO", txtAssunto.getText().toString().trim());
        if (BeeUtils.verificaVazio(cDataContato)){
            values.put("DT_CONTATO", BeeUtils.GetDataFormatada());
        }else{
            values.put("DT_CONTATO", cDataContato);
        }
        if (BeeUtils.verificaVazio(cHoraContato)){
            values.put("HR_CONTATO", BeeUtils.GetHoraFormatadaHM());
        }else{
            values.put("HR_CONTATO", cHoraContato);
        }
        // End date and time are written only while the switch is on; once set they are kept in the
        // fields, so later saves reuse the first end time instead of the current one.
        if (swtVisitado.isChecked()) {
            if (BeeUtils.verificaVazio(cDataFim)){
                cDataFim = BeeUtils.GetDataFormatada();
            }
            if (BeeUtils.verificaVazio(cHoraFim)){
                cHoraFim = BeeUtils.GetHoraFormatadaHM();
            }
            values.put("DT_FIM", cDataFim);
            values.put("HR_FIM", cHoraFim);
        }
        if (sDataProxima==null){
            values.putNull("DT_PROXIMA_CONTATO");
        }else{
            values.put("DT_PROXIMA_CONTATO", sDataProxima);
        }
        if (sHoraProxima==null){
            values.putNull("HR_PROXIMA_CONTATO");
        }else{
            values.put("HR_PROXIMA_CONTATO", sHoraProxima);
        }
        values.put("FL_VISITADO", swtVisitado.isChecked()?"S":"N");
        // db_r3 is handled first so that a newly allocated id is known before the db_r3Att write.
        if (verificaExisteRegistro(id_crm,false)){
            //update
            db_r3.update("MENSAGEM",values,getWhere(id_crm), null);
        }else{
            //insert

            Integer iCodigo=null;
            // A new id is the highest ID_CRM in db_r3Att plus one, e.g. 41 gives 42 and an empty
            // table gives 1; cidCRM keeps it so that the next salva updates instead of inserting
            // again.
            if (id_crm==0){
                //pega o proximo codigo
                Cursor cursor=db_r3Att.rawQuery("select * from MENSAGEM order by id_crm DESC",null);
                if (!cursor.isAfterLast()) {
                    cursor.moveToFirst();
                    iCodigo = cursor.getInt(cursor.getColumnIndex("ID_CRM"));
                }
                if (iCodigo==null)iCodigo=0;
                iCodigo=iCodigo+1;
                id_crm=iCodigo;
                cidCRM=iCodigo;
                // FL_MOBILE "S" marks rows created here; onActivityCreated can use it to lock the
                // visited switch.
                values.put("FL_MOBILE", "S");
            }
            values.put("ID_CRM", id_crm);
            db_r3.insert("MENSAGEM",null, values);
        }
        // The db_r3Att write reuses the same values; on insert it always adds ID_CRM and FL_MOBILE
        // "S", even for an id that came from the arguments.
        if (verificaExisteRegistro(id_crm, true)){
            //update
            db_r3Att.update("MENSAGEM", values, getWhere(id_crm), null);
        }else{
            //insert
            values.put("ID_CRM", id_crm);
            values.put("FL_MOBILE", "S");
            db_r3Att.insert("MENSAGEM", null, values);
        }
        //Verifica se a empresa utiliza o GPS e faz o processo
        if (BeeUtils.getParamEmpresaBol("FL_UTILIZA_GPS","S",db_r3Att)){
            final BeeLoading load = new BeeLoading(getActivity(), "Recuperando posicionamento(GPS)...");
            load.handleMsg.start();
            // The id and filter are captured now because the location arrives later, after cidCRM
            // may have changed; the callback closes the loading dialog and updates only the db_r3
            // row.
            final int id = cidCRM;
            final String where = getWhere(id);
            MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
                @Override
                public void gotLocation(Location location){
                    if (location!=null){
                        cGPSLatitude = String.valueOf(location.getLatitude());
                        cGPSLongitude = String.valueOf(location.getLongitude());
                        cGPSPrecisao = String.valueOf(location.getAccuracy());
                    }
                    load.cancel();
                    ContentValues values = new ContentValues();
                    values.put("ID_CRM",id);
                    values.put("GPS_LATITUDE",cGPSLatitude);
                    values.put("GPS_LONGITUDE", cGPSLongitude);
                    values.put("GPS_PRECISAO", cGPSPrecisao);
                    db_r3.update("MENSAGEM", values, where, null);
                }
            };
            MyLocation myLocation = new MyLocation();
            myLocation.getLocation(getActivity(), locationResult);
        }
    }

    /**
     * Requires a non-blank subject, and shows a message and stops otherwise; after saving, it
     * returns to the customer list screen when the form was opened from there, and to the previous
     * fragment otherwise.
     */
    public void salvar(){
        util u=new util();
        if (txtAssunto.getText().toString().trim().length()==0){
            u.showmessage(getActivity(),"**OPS***","Mensagem tem que ter assunto");
            return;
        }
        salva(cidCRM);
        BeeUtils.esconderTeclado(getActivity(),txtAssunto);
        if (cOridemListaCliente){
            fragmentoVoltar(ClientesForm.class.getName());
        }else{
            fragmentoVoltar();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_contatoscadform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets the title and back menu, then reads the arguments ID, CODIGO, NOME, CONFIG and
        // ORIGEM_LISTA_CLIENTE, so the fragment must be created with arguments.
        super.onActivityCreated(savedInstanceState, "CRM", "Lançamento", 0, MainActivity.TIPO_MENU.MENU_BACK);
        Bundle bundle = this.getArguments();
        xconfig = (xConfig) bundle.getSerializable("CONFIG");
        cidCRM= bundle.getInt("ID");
        cCliente = String.valueOf(bundle.getInt("CODIGO"));
        cNomeCliente = bundle.getString("NOME");
        cOridemListaCliente = bundle.getBoolean("ORIGEM_LISTA_CLIENTE",false);
        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();
        lblRegistro = (TextView) findViewById(R.id.lblRegistro);
        lblCliente = (TextView) findViewById(R.id.lblCliente);
        lblRegistro.setText(cCliente + " - ");
        lblCliente.setText(cNomeCliente);
        txtAssunto = (EditText) findViewById(R.id.txtAssunto);
        lblAssunto = (TextView) findViewById(R.id.lblAssunto);
        lblLembrar = (TextView) findViewById(R.id.lblLembrar);
        btnGravar = (Button) findViewById(R.id.btnGravar);
        // Each button's id is overwritten with its HANDLE ordinal so the shared handler can switch
        // on it; the layout ids serve only for the lookup just before.
        btnGravar.setId(HANDLE.salvar.ordinal());
        btnGravar.setOnClickListener(handler);
        btnIgnorar = (Button) findViewById(R.id.btnIgnorar);
        btnIgnorar.setId(HANDLE.ignorar.ordinal());
        btnIgnorar.setOnClickListener(handler);
        btnLembrar = (Button) findViewById(R.id.btnDatePicker);
        btnLembrar.setId(HANDLE.data.ordinal());
        btnLembrar.setOnClickListener(handler);
        btnHora = (Button) findViewById(R.id.btnHoraPicker);
        btnHora.setId(HANDLE.hora.ordinal());
        btnHora.setOnClickListener(handler);
        swtVisitado = (Switch) findViewById(R.id.swtVisitado);
        //carregar o conteudo do banco de dados
        try {
            String sql = "select * from MENSAGEM where id_crm = " + cidCRM;
            sql += "";
            // The existing row is read from db_r3Att only; if none is found, the screen starts
            // empty apart from the switch defaults.
            Cursor cursor = db_r3Att.rawQuery(sql, null);
            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                cDataContato = cursor.getString(cursor.getColumnIndex("DT_CONTATO"));
                cHoraContato = cursor.getString(cursor.getColumnIndex("HR_CONTATO"));
                cDataFim = cursor.getString(cursor.getColumnIndex("DT_FIM"));
                cHoraFim = cursor.getString(cursor.getColumnIndex("HR_FIM"));
                txtAssunto.setText(cursor.getString(cursor.getColumnIndex("DS_ASSUNTO")));
                //data proxima
                String dataProxima=cursor.getString(cursor.getColumnIndex("DT_PROXIMA_CONTATO"));
                if (!BeeUtils.verificaVazio(dataProxima)){
                    btnLembrar.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDateBR(dataProxima)));
                }
                //hora proxima
                String HoraProxima=cursor.getString(cursor.getColumnIndex("HR_PROXIMA_CONTATO"));
                if (!BeeUtils.verificaVazio(HoraProxima)) {
                    Date dt = new Date();
                    // Expects HH:mm text, e.g. "14:30" gives hour 14 and minute 30, set on today's
                    // Date only so it can be formatted back.
                    dt.setHours(Integer.valueOf(HoraProxima.substring(0, 2)));
                    dt.setMinutes(Integer.valueOf(HoraProxima.substring(3, 5)));
                    btnHora.setText(BeeUtils.GetHoraFormatadaHM(dt));
                }else{
                    btnHora.setText("");
                }
                swtVisitado.setChecked("S".equals(cursor.getString(cursor.getColumnIndex("FL_VISITADO"))));
                // When neither BeeTnc check is true, a row created on the device (FL_MOBILE "S")
                // locks the switch; otherwise the switch locks once visited is checked.
                if (!BeeTnc.isPaoVital() && !BeeTnc.isAgroMoura()) {
                    swtVisitado.setEnabled("S".equals(cursor.getString(cursor.getColumnIndex("FL_MOBILE"))) ? false : true);
                }else{
                    swtVisitado.setEnabled(swtVisitado.isChecked()?false:true);
                }
            } else {
                // For a new record the default also depends on the BeeTnc checks: either checked
                // and locked, or unchecked and editable.
                if (!BeeTnc.isPaoVital() && !BeeTnc.isAgroMoura()) {
                    swtVisitado.setChecked(true);
                    swtVisitado.setEnabled(false);
                }else{
                    swtVisitado.setChecked(false);
                    swtVisitado.setEnabled(true);
                }
            }
            cursor.close();
        } catch (Exception ex) {
            String sMsg = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
            util u = new util();
            u.showmessage(getActivity(), "SQL ERR", sMsg.toString());
            u.SaveErrMensagem(sMsg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
