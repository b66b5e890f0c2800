/*
 * Edits one box-control record (CONTROLE_DE_CAIXA) for a person and box item passed in the
 * fragment arguments, reusing an existing row for that pair when no record id is given.
 * onActivityCreated resolves the id, binds the buttons and loads the saved quantity and client
 * signature. salvar validates the quantity against cQtSaldo, then salva inserts or updates the row
 * and writes the signature bytes and attachment path in a second update. Signature and attachment
 * buttons appear only once the record has an id. Results from the signature screen and from
 * request code 75 come back through onActivityResult, which saves again.
 */
package bee.mobile.form.cadastro;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import bee.mobile.R;
import bee.mobile.form.lista.PaginaFotos;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.outros.assinatura;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePermissao;
import bee.mobile.utils.BeeUtils;

import java.io.File;

public class ControleCaixasCadForm extends BeeFragment {

    //Handles
    private enum HANDLE {
        salvar, ignorar, assinatura, anexo;
    }

    //Resultados
    private static final int RESULT_TELA_ASSINATURA = 1;

    private xConfig xconfig;
    private SQLiteDatabase db_r3;
    /**
     * cidControleCaixa stays 0 until a row is found or inserted; it gates the button visibility
     * and the signature/attachment update in salva. cQtSaldo is the upper bound for the typed
     * quantity.
     */
    private int cidControleCaixa,cIdPessoa,cIdItem,cQtSaldo;
    private String cNmPessoa,cDsItem;

    private Button btnGravar = null;
    private Button btnIgnorar = null;
    private ImageView btnAssinatura = null;

    private ImageView btnAnexo =  null;


    private Button btnCliente = null;
    private Button btnCaixa = null;
    private EditText txtQuantidade = null;
    /**
     * Client signature bytes, loaded from BL_ASSCLIENTE or received from the signature screen;
     * written back on each save when non-null.
     */
    private byte[] byteCli = null;
    /**
     * Set by anexo() from BeePermissao.getImageAnexo(); a non-empty path blocks a second
     * attachment and is stored as BL_ANEXO_HDPATH.
     */
    private static File imageAnexo = null;

    View.OnClickListener handler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Relies on onActivityCreated setting every bound button's id to an ordinal; an id
            // outside 0..3 would make values()[...] throw.
            switch (HANDLE.values()[v.getId()]) {

                case salvar:
                    salvar();
                    break;

                case ignorar:
                    ignorar();
                    break;

                case assinatura:
                    assinatura("CLIENTE");
                    break;
                case anexo:
                    showAnexos();
                    break;
            }

        }

    };

    /**
     * The typed quantity is returned as QT_QUANTIDADE only for an existing record; for a new one
     * no result is set before the fragment is popped.
     */
    public void ignorar(){

        if(cidControleCaixa>0) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("QT_QUANTIDADE", BeeUtils.verificaSeInteiroERetorna(txtQuantidade.getText().toString()));
            setResult(Activity.RESULT_OK, returnIntent);
        }
        BeeUtils.esconderTeclado(getActivity());
        fragmentoVoltar();
    }

    /**
     * Built by concatenation; a null codigo yields "= null", which matches no row.
     */
    private String getWhere(Integer codigo){
        return "id_controlecaixa = "+codigo;
    }

    /**
     * True only when a row with that id exists; any query error counts as "not found", so salva
     * then takes the insert branch.
     */
    private boolean verificaExisteRegistro(Integer codigo){

        Cursor cursor = null;

        try{

            String sql = "select id_controlecaixa from CONTROLE_DE_CAIXA where "+getWhere(codigo);
            cursor = db_r3.rawQuery(""+sql, null);
            cursor.moveToFirst();

            if(cursor.getCount()<=0){
                return false;
            }

        }catch (Exception ex){
            return false;
        }finally {
            cursor.close();
        }

        return true;
    }

    /**
     * Upsert: update when the id exists, otherwise insert. With codigo 0 the new id is the highest
     * existing id plus one (highest 7 gives 8; an empty table gives 0 + 1 = 1) and it becomes
     * cidControleCaixa.
     */
    private void salva(Integer codigo) {

        ContentValues cv = new ContentValues();
        cv.put("ID_PESSOA_VENDEDOR", cIdPessoa);
        cv.put("ID_ITEM_CAIXA", cIdItem);
        // Stores the raw text, not the integer that salvar checked.
        cv.put("QT_QUANTIDADE", txtQuantidade.getText().toString());

        if(verificaExisteRegistro(codigo)){
            db_r3.update("CONTROLE_DE_CAIXA", cv, getWhere(codigo), null);
        }else{

            if (codigo == 0) {
                Cursor cursor = db_r3.rawQuery("select * from CONTROLE_DE_CAIXA order by id_controlecaixa DESC", null);
                // On an empty cursor isAfterLast() is true, so codigo stays 0 and the increment
                // yields 1.
                if (!cursor.isAfterLast()) {
                    cursor.moveToFirst();
                    codigo = cursor.getInt(cursor.getColumnIndex("ID_CONTROLECAIXA"));
                }
                codigo += 1;
                cidControleCaixa = codigo;
            }

            cv.put("ID_CONTROLECAIXA", codigo);
            db_r3.insert("CONTROLE_DE_CAIXA",null, cv);

        }

        // Second pass once an id exists: cv is cleared so only the signature and attachment
        // columns are written, through BeeDB.getDB3(), the same call that supplied db_r3.
        if(cidControleCaixa>0) {
            cv.clear();

            if (byteCli != null)
                cv.put("BL_ASSCLIENTE", byteCli);

            // imageAnexo is static, so its path outlives this fragment and is shared by every
            // instance; onActivityCreated clears it whenever a record is freshly opened.
            if(imageAnexo!=null && !ControleCaixasCadForm.imageAnexo.getPath().equals("")) {
                cv.put("BL_ANEXO_HDPATH", ControleCaixasCadForm.imageAnexo.getPath());
            }

            // Skipped when neither a signature nor an attachment path is present.
            if(cv.size()>0) {
                BeeDB.getDB3().update("CONTROLE_DE_CAIXA", cv, "ID_CONTROLECAIXA = " + cidControleCaixa, null);
            }
        }

    }

    /**
     * Checks run in order: person, box, quantity above 0, quantity not above the balance. With
     * saldo 5, typing 6 is rejected and typing 5 is saved.
     */
    public void salvar(){

        util ut = new util();

        if(cIdPessoa==0){
            ut.showmessage(getActivity(),"**OPS***","Obrigatório preencher a pessoa");
            return;
        }

        if(cIdItem==0){
            ut.showmessage(getActivity(),"**OPS***","Obrigatório preencher a caixa");
            return;
        }

        int qtItens = BeeUtils.verificaSeInteiroERetorna(txtQuantidade.getText().toString());

        if(qtItens <=0){
            ut.showmessage(getActivity(),"**OPS***","Obrigatório preencher a quantidade que está sendo recolhida!");
            return;
        }

        if(qtItens > cQtSaldo){
            ut.showmessage(getActivity(),"**OPS***","Quantidade recolhida não pode ser maior que o saldo!");
            return;
        }

        salva(cidControleCaixa);
        BeeUtils.esconderTeclado(getActivity());
        // After the first save the id is set, so the signature and attachment buttons become
        // visible here.
        habilitaBotoes();

    }

    /**
     * Only reveals the buttons; nothing in this class hides them again.
     */
    private void habilitaBotoes(){

        if(cidControleCaixa>0) {
            btnAnexo.setVisibility(View.VISIBLE);
            btnAssinatura.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_controlecaixascadform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState, "Controle de caixas", "Cadastro", 0, MainActivity.TIPO_MENU.MENU_BACK);

        Bundle bundle = getArguments();
        xconfig = (xConfig) bundle.getSerializable("CONFIG");

        db_r3 = BeeDB.getDB3();

        cIdPessoa = bundle.getInt("ID_PESSOA");
        cNmPessoa = bundle.getString("NM_PESSOA");
        cIdItem = bundle.getInt("ID_ITEM_CAIXA");
        cDsItem = bundle.getString("DS_ITEM");
        cQtSaldo = bundle.getInt("QT_SALDO");
        cidControleCaixa = bundle.getInt("ID_CONTROLECAIXA");
        // The static path is cleared only on a fresh creation, so a recreated fragment keeps the
        // attachment captured earlier.
        if(savedInstanceState == null)
            imageAnexo = null;

        // With no id from the caller, the first row matching the person/item pair is reused, so
        // one pair maps to one record.
        if(cidControleCaixa==0) {

        /* Verificar o id do controle de caixa para saber se ja existe ou nao!  */
            try {
                String sql = "select ID_CONTROLECAIXA from CONTROLE_DE_CAIXA where ID_PESSOA_VENDEDOR = "+cIdPessoa+" and ID_ITEM_CAIXA = "+cIdItem;
                Cursor cursor = db_r3.rawQuery(""+sql,null);

                if (!cursor.isAfterLast()) {
                    cursor.moveToFirst();

                    cidControleCaixa = cursor.getInt(cursor.getColumnIndex("ID_CONTROLECAIXA"));
                }
                cursor.close();
            } catch (Exception e) {

                String msg = "*** MENSAGEM DE ERRO *** "+e.getMessage();
                util ut = new util();
                ut.showmessage(getActivity(),"SQL ERR",msg.toString());
                ut.SaveErrMensagem(msg);

                // On failure the method returns before any view is bound or any listener is set.
                return;
            }

        }

        btnCliente = (Button)findViewById(R.id.btnClienteCDC);
        btnCliente.setText(cNmPessoa);
        btnCaixa = (Button)findViewById(R.id.btnCaixaCDC);
        btnCaixa.setText(cDsItem);

        btnGravar = (Button)findViewById(R.id.btnGravar);
        // The id is replaced after findViewById, so later lookups by R.id no longer find these
        // views.
        btnGravar.setId(HANDLE.salvar.ordinal());
        btnGravar.setOnClickListener(handler);

        btnIgnorar = (Button)findViewById(R.id.btnIgnorar);
        btnIgnorar.setId(HANDLE.ignorar.ordinal());
        btnIgnorar.setOnClickListener(handler);

        txtQuantidade = (EditText)findViewById(R.id.txtQuantidadeCDC);

        btnAssinatura = (ImageView)findViewById(R.id.btnAssinaturaCDC);
        btnAssinatura.setId(HANDLE.assinatura.ordinal());
        btnAssinatura.setOnClickListener(handler);

        btnAnexo = (ImageView)findViewById(R.id.btnAnexoCDC);
        btnAnexo.setId(HANDLE.anexo.ordinal());
        btnAnexo.setOnClickListener(handler);

        habilitaBotoes();

        // An existing record fills the quantity and signature; a new one also clears the static
        // attachment path so it does not inherit a previous record's file.
        if(cidControleCaixa>0) {
            try {
                String sql = "select * from CONTROLE_DE_CAIXA where ID_CONTROLECAIXA = "+cidControleCaixa;
                Cursor cursor = db_r3.rawQuery(""+sql,null);

                if (!cursor.isAfterLast()) {
                    cursor.moveToFirst();

                    txtQuantidade.setText(cursor.getString(cursor.getColumnIndex("QT_QUANTIDADE")));

                    byteCli = BeeUtils.getCursorBlob(cursor,"BL_ASSCLIENTE");

                }
                cursor.close();
            } catch (Exception e) {

                String msg = "*** MENSAGEM DE ERRO *** "+e.getMessage();
                util ut = new util();
                ut.showmessage(getActivity(),"SQL ERR",msg.toString());
                ut.SaveErrMensagem(msg);

                return;
            }
        }else
            imageAnexo = null;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 75, a successful result with a non-empty attachment path saves the
        // record and refreshes the PaginaFotos fragment found by its class-name tag. Any
        // exception, such as a null path or a missing fragment, only shows a toast.
        if(requestCode== 75){

            try {
                if (resultCode == Activity.RESULT_OK) {
                    if(!imageAnexo.getPath().equals("")) {
                        salva(cidControleCaixa);
                        PaginaFotos f = (PaginaFotos) getFragmentManager().findFragmentByTag(PaginaFotos.class.getName());
                        f.atualizarImagens();
                    }
                }
            }catch (Exception e){
                BeeMsg.showShortToast(getActivity(),"Ocorreu um problema ao gravar imagem!");
            }

        }else if(requestCode == RESULT_TELA_ASSINATURA) {
            if (data != null && data.getStringExtra("tipo") != null) {
                // Matches the title sent by assinatura("CLIENTE"); the new bytes are saved at
                // once.
                if (data.getStringExtra("tipo").equals("CLIENTE")) {
                    byteCli = data.getByteArrayExtra("img");
                    salva(cidControleCaixa);
                }
            }
        }

    }

    /**
     * Sends the current signature bytes along with the title to the signature screen; the result
     * returns under RESULT_TELA_ASSINATURA.
     */
    private void assinatura(String descricao){

        Bundle bundle = new Bundle();
        bundle.putString("TITULO", descricao);
        bundle.putByteArray("IMG", byteCli);
        BeeUtils.navegacao(assinatura.class, bundle, true, this, RESULT_TELA_ASSINATURA);
    }


    /**
     * Allows a single attachment: a non-empty static path shows a toast instead of opening the
     * camera.
     */
    public void anexo(){
        if(imageAnexo!=null && !imageAnexo.getPath().equals("")) {
            BeeMsg.showShortToast(getActivity(), "Só é permitido anexar 1 imagem!");
        }else {
            BeeUtils.esconderTeclado(getActivity(),getView());
            BeePermissao.showCameraPreview(getActivity(),getView());
            // Reads the file BeePermissao reports right after starting the preview; salva later
            // stores this path.
            imageAnexo = BeePermissao.getImageAnexo();
        }
    }

    /**
     * Opens the photo list for this record, passing the id as a string and the CONTROLE_DE_CAIXA
     * image type as an ordinal.
     */
    private void showAnexos(){

        Bundle bundle = new Bundle();
        bundle.putSerializable("CONFIG",xconfig);
        bundle.putString("CODIGO", Integer.toString(cidControleCaixa));
        bundle.putInt("TIPO_IMAGEM", PaginaFotos.TIPO_IMAGEM.CONTROLE_DE_CAIXA.ordinal());

        BeeUtils.navegacao(PaginaFotos.class, bundle, true);


    }

}
