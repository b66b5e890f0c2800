/*
 * Adds or edits one equipment item of a work diary in OBRA_DO_ITEM, identified by the diary id and
 * ID_DIARIO_OBRA_ITEM_ITEM from the arguments. The code and name fields are disabled, so they are
 * filled from an existing row by carregaItem, from the equipment list screen through
 * onActivityResult, or by buscarItem looking the code up in EQUIPAMENTOS in the user database.
 * gravarItem updates the existing row with an FL_OPERACAO flag, or inserts a new row numbered max
 * + 1 and flagged "I", then returns to the previous fragment with a result.
 */
package bee.mobile.form.cadastro;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bee.mobile.R;
import bee.mobile.form.lista.EquipamentoListaForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

public class DiarioObraCadForm_AddEquipamento extends BeeFragment {


    /**
     * The user database (getDB3_user), used only for the EQUIPAMENTOS name lookup; db_r3 holds
     * OBRA_DO_ITEM.
     */
    private SQLiteDatabase db_r3Att;
    private SQLiteDatabase db_r3;
    private EditText codigoItem;
    private EditText nomeItem;
    private EditText qtItem;
    private LinearLayout layoutAddItem;
    private ImageView btnEquipamento;
    private int mCodigoObra;
    private int mCodigoDiarioObra;
    /**
     * Greater than 0 means editing that ID_DIARIO_OBRA_ITEM_ITEM row; 0 means adding a new one.
     */
    private int mCodigoEquipamentoMobile;

    private xConfig xconfig;

    /**
     * Saves only when both code and name are non-empty; quantity is read as a float.
     */
    public void gravarItem(){
        // verifica se codigo e nome do item está vazio.
       if (codigoItem.getText().length()>0 && nomeItem.getText().length() >0) {

           try {

                   ContentValues cv = new ContentValues();
                   cv.put("ID_DIARIO_OBRA", mCodigoDiarioObra);
                   cv.put("ID_ITEM",codigoItem.getText().toString());
                   cv.put("DS_ITEM",BeeUtils.editTextToStr(nomeItem));
                   cv.put("QT_QUANTIDADE",BeeUtils.editTextToFloat(qtItem));

                   if (mCodigoEquipamentoMobile > 0) {

                       // VERIFICAR SE O ITEM JA EXISTE NA TABELA, SE EXISTIR ENTAO É UPDATE SE NAO É INSERT.
                       // ESSE OPEN CURSOR TEM QUE SER ANTES DO UPDATE!
                       String sql = "select ID_ITEM from OBRA_DO_ITEM WHERE " +
                               "ID_DIARIO_OBRA ="+ mCodigoDiarioObra +
                               " AND ID_DIARIO_OBRA_ITEM_ITEM ="+ mCodigoEquipamentoMobile+
                               " AND (FL_OPERACAO IS NULL OR FL_OPERACAO <> 'I')";

                       Cursor cursor = db_r3.rawQuery(""+sql, null);
                       cursor.moveToFirst();

                       // The query excludes rows flagged 'I', so a row still flagged "I" finds
                       // nothing and keeps "I", while a row with a null or other flag becomes "U".
                       if(cursor.getCount()>0){
                           cv.put("FL_OPERACAO","U");
                       }else
                           cv.put("FL_OPERACAO","I");

                       cursor.close();

                       // The update is keyed by both the item id and the diary id.
                       db_r3.update("OBRA_DO_ITEM",cv,"ID_DIARIO_OBRA_ITEM_ITEM =" + mCodigoEquipamentoMobile +
                               " AND ID_DIARIO_OBRA =" + mCodigoDiarioObra,null);

                   } else {

                       // The new id is the maximum over the whole table, not per diary, plus one:
                       // a maximum of 41 gives 42.
                       String sql = "select max(ID_DIARIO_OBRA_ITEM_ITEM) as CODIGO_MAX from OBRA_DO_ITEM";
                       Cursor cursor = db_r3.rawQuery(""+sql, null);
                       cursor.moveToFirst();

                       Integer codigoMax = BeeUtils.getCursorInt(cursor,"CODIGO_MAX");
                       cv.put("ID_DIARIO_OBRA_ITEM_ITEM",codigoMax + 1);
                       cv.put("FL_OPERACAO","I");

                       db_r3.insert("OBRA_DO_ITEM",null,cv);
                       cursor.close();
                   }


                   BeeUtils.esconderTeclado(getActivity(),getView());
                   BeeMsg.showToast(getActivity(), "Item " +  codigoItem.getText() +" inserido/atualizado com sucesso!");
                   // -1 equals Activity.RESULT_OK, passed back to the previous fragment with no
                   // data.
                   fragmentoVoltarComResultado(-1,null);

           }catch (Exception e){

               BeeMsg.showAlert(getActivity(),"Ocorreu um erro ao salvar.");
           }

       }else{

           BeeMsg.showAlert(getActivity(), "Favor adicionar um item");
       }
    }

    /**
     * Runs on every open; in add mode (id 0) the fields are filled only if a row with id 0 exists
     * for this diary.
     */
    public void carregaItem(){


        try {
            String sql = "select ID_ITEM, DS_ITEM/*, DS_TIPOITEM*/, QT_QUANTIDADE " +
                    "from OBRA_DO_ITEM " +
                    "where ID_DIARIO_OBRA ="+mCodigoDiarioObra+" and ID_DIARIO_OBRA_ITEM_ITEM = "+mCodigoEquipamentoMobile;

            Cursor cursor = this.db_r3.rawQuery(""+sql,null);

            cursor.moveToFirst();

            if (cursor.getCount()>0) {

                codigoItem.setText(BeeUtils.getCursorStr(cursor,"ID_ITEM"));
                nomeItem.setText(BeeUtils.getCursorStr(cursor, "DS_ITEM"));
                // Shown with String.valueOf, so 2 appears as "2.0", unlike the formataNumero text
                // used after a pick.
                qtItem.setText(String.valueOf(BeeUtils.getCursorFloat(cursor, "QT_QUANTIDADE")));

            }

            cursor.close();

        }catch (Exception e){

            e.printStackTrace();

            String msg = "*** MENSAGEM DE ERRO *** "+e.getMessage();
            BeeMsg.showMessage(getActivity(),"SQL ERR",msg);
        }
    }

    /**
     * Triggered by tapping the add-item layout; the code is concatenated unquoted into the SQL,
     * and an unknown or empty code clears the name.
     */
    public void buscarItem(){
        if ( codigoItem.length() > 0 ) {

            try {

                String SQLAtt = "select ds_item from EQUIPAMENTOS where ID_ITEM = " + codigoItem.getText();
                Cursor cursorAtt = db_r3Att.rawQuery(SQLAtt, null);
                cursorAtt.moveToFirst();

                if ( cursorAtt.getCount() > 0 ) {
                    nomeItem.setText(BeeUtils.getCursorStr(cursorAtt, "DS_ITEM"));
                } else {
                    nomeItem.setText("");
                }

                cursorAtt.close();

            }catch (Exception e){
                e.printStackTrace();
                String msg = "*** MENSAGEM DE ERRO *** "+e.getMessage();
                BeeMsg.showMessage(getActivity(),"SQL ERR",msg);
            }

        } else {
            nomeItem.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any RESULT_OK result is treated as a pick from the equipment list regardless of
        // requestCode; the quantity resets to 1.
        if (resultCode == Activity.RESULT_OK) {

            int itemCodigo = data.getExtras().getInt("CODIGOITEM");
            String itemNome = data.getExtras().getString("NOMEITEM");

            codigoItem.setText(String.valueOf(itemCodigo));
            nomeItem.setText(itemNome);
            qtItem.setText (BeeUtils.formataNumero(1.0F));

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_diarioobracadform_equipamento_add, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState, "Diário de Obra", "Itens/Equipamentos", R.drawable.ic_toolbar_diarioobra, MainActivity.TIPO_MENU.MENU_BACK);

        // Final because the list listener captures it and forwards these same arguments to
        // EquipamentoListaForm.
        final Bundle bundle = getArguments();
        xconfig = (xConfig) bundle.getSerializable("CONFIG");
        mCodigoObra = bundle.getInt("ID_OBRA");
        mCodigoDiarioObra = bundle.getInt("ID_DIARIO_OBRA");
        mCodigoEquipamentoMobile = bundle.getInt("ID_DIARIO_OBRA_ITEM_ITEM");

        if(mCodigoEquipamentoMobile > 0)
            setActionBarSubTitle("Itens/Equipamentos (cód: " + mCodigoEquipamentoMobile + ")");

        this.db_r3Att = BeeDB.getDB3_user();
        this.db_r3 = BeeDB.getDB3();

        codigoItem = (EditText) findViewById(R.id.codigo_item);
        // Disabled so the code is set only by a list pick or by loading a saved row.
        codigoItem.setEnabled(false);

        nomeItem = (EditText) findViewById(R.id.nome_item);
        nomeItem.setEnabled(false);

        qtItem = (EditText) findViewById(R.id.qt_item);

        layoutAddItem = (LinearLayout) findViewById(R.id.LayoutAddItem);
        layoutAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buscarItem();
            }
        });


        btnEquipamento = (ImageView) findViewById(R.id.btnItem);

        btnEquipamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request code 1; the chosen item arrives in onActivityResult.
                BeeUtils.navegacao(EquipamentoListaForm.class,bundle,true,DiarioObraCadForm_AddEquipamento.this,1);

            }


        });

        Button bSalvar = (Button) findViewById(R.id.btnSalvar);
        bSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gravarItem();
            }
        });

        Button bVoltar = (Button) findViewById(R.id.btnVoltar);
        bVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentoVoltar();
            }
        });

        carregaItem();



    }

    /**
     * Returns true for every key, so all keys are reported as consumed; only back pops the
     * fragment.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
               fragmentoVoltar();
                break;
        }
        return true;
    }

}
