/*
 * Shows and edits the detail record of one order item, a single row of the ESTUFADETALHES table
 * keyed by PEDIDO and ID_ITEM, laid out as text fields, paired checkboxes and a switch.
 * onActivityCreated reads the order and item codes from the fragment arguments, binds every view
 * and attaches one shared click handler. It then calls carregaDados, which copies an existing row
 * into the views, or ticks chkItemSemDetalhes and hides the detail panel when there is no row. The
 * handler keeps quantity fields in step with their checkboxes, makes tagged checkboxes exclusive,
 * clears the form, and on save runs validaCamposPreenchidos before gravaDados. gravaDados turns
 * each checkbox group into a short code, then deletes, updates or inserts the row, and reports
 * back through setResult.
 */
package bee.mobile.form.outros;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;

/**
 * Fragment that holds the form. Every view reference is a field bound once in onActivityCreated,
 * so any method that touches the views must run after that point.
 */
public class EstufaDetalhes extends  BeeFragment {

    /**
     * Deserialized from the "CONFIG" argument in onActivityCreated.
     */
    xConfig  xconfig;
    /**
     * Host activity, set in onActivityCreated and used as the context for every message dialog.
     */
    Context    cnt=null;
    Bundle     extras=null;

    /**
     * Item and order codes arrive as strings and are concatenated into the WHERE clauses of
     * carregaDados and gravaDados. They are also parsed with Integer.valueOf when saving, so both
     * must hold whole numbers; an empty or non-numeric value sends the save into its outer catch.
     */
    String     cCodigoItem=null;
    /**
     * Read through BeeUtils.getExtrasInt from "PEDIDOITEM" and written to the CODIGO column; it
     * stays 0 until onActivityCreated runs.
     */
    Integer    cCodigoPedItem=0;
    String     cCodigoPedido=null;

    /**
     * The item description forms the header "Item: <code>-<description>" in lblDescricaoItem.
     */
    String     cDescricaoItem=null;
    String     cDescricaoPedido=null;

    /**
     * Two dimensions for the estufa and two for the duto, stored as floats in
     * DM_ESTUFA1/DM_ESTUFA2 and DM_DUTO1/DM_DUTO2.
     */
    EditText   edtTamanhoEstufa_1=null;
    EditText   edtTamanhoEstufa_2=null;

    EditText   edtTamanhoDuto_1=null;
    EditText   edtTamanhoDuto_2=null;

    /**
     * NR_SERIE is kept as text and QT_CAIXA as a float.
     */
    EditText   edtNumeroSerie=null;
    EditText   edtQtdeCaixaAcr=null;

    /**
     * Each checkbox group below maps to one text column holding a short code; here CIC/EVO become
     * "CIC" or "EVO" in FL_APARELHO. An empty string means no box in the group was ticked.
     */
    CheckBox   chkAparelho_CIC=null;
    CheckBox   chkAparelho_EVO=null;

    /**
     * Quantities saved to QT_FORRO, QT_HASTETERRA, QT_VENTUINHA and QT_CUBADAGUA.
     */
    EditText   edtQtdeForro=null;
    EditText   edtQtdeHasteTerra=null;
    EditText   edtQtdeVentuinha=null;
    EditText   edtQtdeCubaDAgua=null;


    /**
     * Stored as "LL" or "TR" in FL_APOIOCANOS.
     */
    CheckBox   chkApoioCanos_LL=null;
    CheckBox   chkApoioCanos_TR=null;


    /**
     * Quantities for QT_GRADESMEIO and QT_GRADESPAREDE. The next pair is the "LL"/"TR" flag
     * FL_CANTSUPORTEHELICE, and the three text fields after it go to QT_EXAUSTORLATERAL,
     * QT_FLAPAUTOMATICO and QT_FLAPTRASEIRO.
     */
    EditText   edtQtdeGradesMeio=null;
    EditText   edtQtdeGradesParede=null;
    CheckBox   chkCantSuporteHelice_LL=null;
    CheckBox   chkCantSuporteHelice_TR=null;
    EditText   edtExaustorLateral=null;
    EditText   edtFlapAutomatico=null;
    EditText   edtFlapTraseiro=null;

    /**
     * Saved to FL_GRADESMADEIRA through BeeUtils.Switch and shown as checked on load only when the
     * column is "S". It also shows or hides the quantity and size fields below through
     * pnlGradesMadeiraQtde and pnlGradesMadeiraTamanho.
     */
    Switch     swtGradesMadeira=null;
    EditText   edtQtdeGradesMadeira=null;
    EditText   edtTamanhoGradesMadeira=null;


    EditText   edtQtdeHelice=null;

    /**
     * "2CV" or "3CV" in FL_MOTOR.
     */
    CheckBox    chkMotor_2CV=null;
    CheckBox    chkMotor_3CV=null;

    /**
     * DS_MODELO_CORREIA holds "2B92", "2B100" or "2B94"; the text fields after it go to
     * QT_VEDACAOCORREIA and QT_KITFERRAGENS.
     */
    CheckBox   chkCorreia_2B92  =null;
    CheckBox   chkCorreia_2B100 =null;
    CheckBox   chkCorreia_2B94  =null;
    EditText   edtVedacaoCorreia=null;
    EditText   edtQtdeKitFerragens=null;
    /**
     * "LL" or "TR" in FL_KITCONSTRUCAO.
     */
    CheckBox   chkKitConstrucao_LL=null;
    CheckBox   chkKitConstrucao_TR=null;

    EditText   edtQtdeMancalPolia=null;

    /**
     * Both sides share the single edtQtdePortaCarregamento, which the handler enables or disables
     * and clears according to the box that was clicked.
     */
    CheckBox   chkPortaCarregamento_LL=null;
    EditText   edtQtdePortaCarregamento=null;
    CheckBox   chkPortaCarregamento_TR=null;

    EditText   edtQtdeJanelaDuto=null;

    /**
     * Same arrangement as porta de carregamento, with edtQtdeJanelaInspecao as the shared
     * quantity.
     */
    CheckBox   chkJanelaInspecao_LL=null;
    EditText   edtQtdeJanelaInspecao=null;
    CheckBox   chkJanelaInspecao_TR=null;

    EditText   edtQtdeJanelaAmaciar=null;

    /**
     * "LL" or "TR" in FL_SUPORTEHELICE.
     */
    CheckBox   chkSuporteHelice_LL=null;
    CheckBox   chkSuporteHelice_TR=null;

    EditText   edtQtdeSuporteMotor=null;

    /**
     * FL_TITANIC holds "OBL", "FRO" or "LAT".
     */
    CheckBox   chkTitanic_OneBlock=null;
    CheckBox   chkTitanic_Frontal=null;
    CheckBox   chkTitanic_Lateral=null;

    /**
     * FL_LADOCHAMINE holds "DIR" or "ESQ".
     */
    CheckBox   chkLadoChamine_DR = null;
    CheckBox   chkLadoChamine_ES = null;

    /**
     * Saved to QT_CANO_J and QT_CANO_H.
     */
    EditText   edtQtdeCano_J=null;
    EditText   edtQtdeCano_H=null;

    /**
     * Frontal pieces, saved to QT_CCF, QT_CFF, QT_CRF and QT_CF in this order.
     */
    EditText   edtQtdeCachimboChamineFrontal  =null;
    EditText   edtQtdeCachimboFornalhaFrontal =null;
    EditText   edtQtdeCanoRetoFrontal =null;
    EditText   edtQtdeChamineFrontal  =null;

    /**
     * Lateral pieces, saved to QT_CCL, QT_CRL and QT_CL.
     */
    EditText   edtQtdeCachimboChamineLateral =null;
    EditText   edtQtdeCanoRetoLateral=null;
    EditText   edtQtdeChamineLateral=null;

    EditText   edtQtdeAspudo=null;
    EditText   edtQtdeCano_E=null;

    /**
     * Saved to QT_PF2_OCF and QT_PF3_OCF; the madeira pair below goes to QT_PF2_OM and QT_PF3_OM.
     */
    EditText   edtQtdePeFerro_2_OrelhasFerro=null;
    EditText   edtQtdePeFerro_3_OrelhasFerro=null;

    EditText   edtQtdePeFerro_2_OrelhasMadeira=null;
    EditText   edtQtdePeFerro_3_OrelhasMadeira=null;

    /**
     * FL_ENERGIA holds "MON", "TRI" or "BIF".
     */
    CheckBox   chkEnergiaMonofasica = null;
    CheckBox   chkEnergiaTrifasica = null;
    CheckBox   chkEnergiaBifasica = null;

    /**
     * DS_OBSERVACAO. validaCamposPreenchidos requires it to be non-empty whenever it is enabled.
     */
    EditText   edtObservacao = null;

    /**
     * FL_LADOPORTA holds "DIR" or "ESQ". These two have no initializer, but as instance fields
     * they still start out null.
     */
    CheckBox   chkPorta_DR;
    CheckBox   chkPorta_ES;

    /**
     * FL_TENSAO holds "127", "220", "380" or "254" for Tipo1 to Tipo4 respectively.
     */
    CheckBox   chkTipo1 = null;
    CheckBox   chkTipo2 = null;
    CheckBox   chkTipo3 = null;
    CheckBox   chkTipo4 = null;

    /**
     * Saved to QT_PAINEL, QT_COB, QT_CCOB, QT_AOB and QT_VEDAESCAPE.
     */
    EditText   edtQuantidadePainelEletrico = null;
    EditText   edtQuantidadeChamineOneBlock = null;
    EditText   edtQuantidadeCachimboOneBlock = null;
    EditText   edtQuantidadeAbracadeiraOneBlock = null;
    EditText   edtQuantidadeVedaEscape = null;

    /**
     * While this box is ticked, pnlDetalhes is hidden, the save skips validation and gravaDados
     * deletes the row instead of writing it. carregaDados ticks it when no row exists.
     */
    CheckBox   chkItemSemDetalhes = null;
    LinearLayout pnlDetalhes=null;

    TextView   lblDescricaoItem=null;
    TextView   lblDescricaoPedido=null;

    /**
     * Database handle from BeeDB.getDB3(), used for every read and write in this class.
     */
    SQLiteDatabase db_r3;
    SQLiteDatabase db_r3Att;

    /**
     * Wrappers around the wooden grate quantity and size fields, shown or hidden by
     * swtGradesMadeira and by carregaDados.
     */
    LinearLayout pnlGradesMadeiraQtde=null;
    LinearLayout pnlGradesMadeiraTamanho=null;

    /**
     * btnGravar validates and saves, btnIgnorar leaves without saving, and btnResetar clears the
     * form.
     */
    Button      btnGravar=null;
    Button      btnIgnorar=null;
    Button      btnResetar=null;

    /**
     * Single listener shared by every button, checkbox and the switch registered in
     * onActivityCreated. Each click passes through all the blocks below, and each block acts only
     * when its own view was the one clicked.
     */
    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            RelativeLayout rl= null;
            LinearLayout   gl= null;
            Button         b = null;
            CheckBox       c = null;
            Switch         s = null;

            // CheckBox and Switch are both Button subclasses on Android, so they must be tested
            // before Button, or every checkbox click would land in b. A view of any other type
            // leaves all five variables null; equals(null) is false, so only the tag check further
            // down can react to it.
            if ( v instanceof CheckBox)   { c  = (CheckBox)  v; }
            else if ( v instanceof Switch)     { s  = (Switch)  v; }
            else if ( v instanceof LinearLayout)  { gl = (LinearLayout)  v;}
            else if ( v instanceof RelativeLayout){ rl = (RelativeLayout)v;}
            else if ( v instanceof Button )       { b  = (Button)        v;}

            // b is null unless a Button was clicked, so this comparison is false for checkbox and
            // switch clicks.
            if (btnGravar.equals(b)) {

                // With chkItemSemDetalhes ticked the form is saved without validation, since
                // gravaDados then deletes the row.
                if( !chkItemSemDetalhes.isChecked() ){
                    if( !validaCamposPreenchidos() ) {
                        // The save is refused while any enabled text field in
                        // validaCamposPreenchidos's list is empty; the form stays open and nothing
                        // is written.
                        bee.mobile.utils.BeeMsg.showMessage(cnt,"Dados Incompletos","Você precisa preencher todos os campos e marcar todas as opções para gravar.");
                    }else{
                        gravaDados();
                    }
                }else{
                    gravaDados();
                }
            }

            // Only toggles the panel; values already typed stay in the hidden fields and are read
            // again if the box is unticked.
            if( chkItemSemDetalhes.equals(c) )
            {
                if( chkItemSemDetalhes.isChecked() ){
                    pnlDetalhes.setVisibility(View.GONE);
                }else{
                    pnlDetalhes.setVisibility(View.VISIBLE);
                }
            }

            // Leaves the fragment without writing and without setting a result.
            if (btnIgnorar.equals(b)) {
                fragmentoVoltar();
            }

            if (btnResetar.equals(b))
            {
                // Collects text fields, checkboxes and the switch for limpaCampos. The switch is
                // neither a CheckBox nor an EditText, so limpaCampos leaves it, and the wooden
                // grate panels, unchanged.
                ArrayList<View> fields;
                fields = new ArrayList<View>();

                //EditText
                fields.add( edtTamanhoDuto_1   );
                fields.add( edtTamanhoDuto_2   );
                fields.add( edtTamanhoEstufa_1 );
                fields.add( edtTamanhoEstufa_2 );
                fields.add( edtNumeroSerie     );
                fields.add( edtQtdeCaixaAcr);
                fields.add( edtQtdeForro );
                fields.add( edtQtdeHasteTerra );
                fields.add( edtQtdeVentuinha );
                fields.add( edtQtdeCubaDAgua );

                fields.add( edtExaustorLateral);
                fields.add( edtFlapAutomatico);
                fields.add( edtFlapTraseiro);

                fields.add( edtQtdeHelice);
                fields.add( edtVedacaoCorreia);
                fields.add( edtQtdeKitFerragens);

                fields.add( edtQtdeMancalPolia);
                fields.add( edtQtdeJanelaDuto);
                fields.add( edtQtdeSuporteMotor);

                fields.add( edtQtdeCano_J);
                fields.add( edtQtdeCano_H);

                fields.add( edtQtdeCachimboChamineFrontal  );
                fields.add( edtQtdeCachimboFornalhaFrontal );
                fields.add( edtQtdeCanoRetoFrontal );
                fields.add( edtQtdeChamineFrontal  );

                fields.add( edtQtdeCachimboChamineLateral );
                fields.add( edtQtdeCanoRetoLateral);
                fields.add( edtQtdeChamineLateral);

                fields.add( edtQtdeAspudo);
                fields.add( edtQtdeCano_E);

                fields.add( chkPorta_DR);
                fields.add( chkPorta_ES);

                //Checkbox
                fields.add( chkAparelho_CIC );
                fields.add( chkAparelho_EVO );

                fields.add( chkApoioCanos_LL );
                fields.add( chkApoioCanos_TR );

                fields.add( chkCantSuporteHelice_LL );
                fields.add( chkCantSuporteHelice_TR );

                fields.add( chkMotor_2CV );
                fields.add( chkMotor_3CV );

                fields.add( chkCorreia_2B92  );
                fields.add( chkCorreia_2B100  );
                fields.add( chkCorreia_2B94  );

                fields.add( chkKitConstrucao_LL  );
                fields.add( chkKitConstrucao_TR  );
                fields.add( chkPortaCarregamento_LL  );
                fields.add( chkPortaCarregamento_TR );
                fields.add( edtQtdePortaCarregamento);
                fields.add( chkJanelaInspecao_LL  );
                fields.add( chkJanelaInspecao_TR  );
                fields.add( edtQtdeJanelaInspecao );
                fields.add( chkSuporteHelice_LL );
                fields.add( chkSuporteHelice_TR );
                fields.add( chkTitanic_OneBlock  );
                fields.add( chkTitanic_Frontal  );
                fields.add( chkTitanic_Lateral  );
                fields.add( chkLadoChamine_DR  );
                fields.add( chkLadoChamine_ES  );

                fields.add( chkEnergiaMonofasica );
                fields.add( chkEnergiaTrifasica );
                fields.add( chkEnergiaBifasica );

                fields.add( chkTipo1);
                fields.add( chkTipo2);
                fields.add( chkTipo3);
                fields.add( chkTipo4);

                fields.add( edtQuantidadePainelEletrico);
                fields.add( edtQuantidadeChamineOneBlock);
                fields.add( edtQuantidadeCachimboOneBlock);
                fields.add( edtQuantidadeAbracadeiraOneBlock);
                fields.add( edtQuantidadeVedaEscape );
                fields.add( edtQtdeGradesMeio );
                fields.add( edtQtdeGradesParede );
                fields.add( swtGradesMadeira );
                fields.add( edtQtdeGradesMadeira );
                fields.add( edtTamanhoGradesMadeira );

                fields.add( edtQtdeJanelaAmaciar );

                fields.add( edtQtdePeFerro_2_OrelhasFerro );
                fields.add( edtQtdePeFerro_3_OrelhasFerro );
                fields.add( edtQtdePeFerro_2_OrelhasMadeira );
                fields.add( edtQtdePeFerro_3_OrelhasMadeira );
                fields.add( edtObservacao );


                // setChecked does not fire an OnClickListener, so clearing the porta and janela
                // boxes here leaves their quantity fields enabled or disabled as they were. Only
                // the text is emptied.
                limpaCampos( fields );

            }


            // The shared quantity field takes its state from the box just clicked, not from the
            // other side. Ticking LL enables the field; unticking LL disables and empties it,
            // whatever TR shows. The TR block below behaves the same way.
            if (chkPortaCarregamento_LL.equals(c))
            {
                edtQtdePortaCarregamento.setEnabled(c.isChecked());
                if(!c.isChecked())
                {
                    edtQtdePortaCarregamento.setText("");
                }
            }
            if (chkPortaCarregamento_TR.equals(c))
            {
                edtQtdePortaCarregamento.setEnabled(c.isChecked());
                if(!c.isChecked())
                {
                    edtQtdePortaCarregamento.setText("");
                }
            }

            // Same rule for janela de inspeção and its shared quantity field.
            if (chkJanelaInspecao_LL.equals(c))
            {
                edtQtdeJanelaInspecao.setEnabled(c.isChecked());
                if(!c.isChecked())
                {
                    edtQtdeJanelaInspecao.setText("");
                }
            }
            if (chkJanelaInspecao_TR.equals(c))
            {
                edtQtdeJanelaInspecao.setEnabled(c.isChecked());
                if(!c.isChecked())
                {
                    edtQtdeJanelaInspecao.setText("");
                }
            }

            // Toggling the switch in either direction resets both wooden grate fields to "0". When
            // the panels appear, the fields already hold a value that passes
            // validaCamposPreenchidos; when the panels are hidden, the fields carry "0" rather
            // than what was typed.
            if( swtGradesMadeira.equals(s)){
                pnlGradesMadeiraQtde.setVisibility     ( swtGradesMadeira.isChecked()?View.VISIBLE:View.GONE );
                pnlGradesMadeiraTamanho.setVisibility  ( swtGradesMadeira.isChecked()?View.VISIBLE:View.GONE );
                edtQtdeGradesMadeira.setText("0");
                edtTamanhoGradesMadeira.setText("0");
            }

            // Opções do mesmo grupo: ao marcar uma, as demais são desmarcadas
            String tmpIni = "";
            String tmpCen = "";
            String tmpFin = "";

            // Views tagged OPCAO_1 to OPCAO_4 form an exclusive group among the children of one
            // parent. The casts assume that the clicked view and its matching siblings are
            // CheckBoxes. Only ticking runs the loop, so unticking a box can leave the group with
            // none ticked.
            if( "OPCAO_1".equals(String.valueOf(v.getTag())) ||
                    "OPCAO_2".equals(String.valueOf(v.getTag())) ||
                    "OPCAO_3".equals(String.valueOf(v.getTag())) ||
                    "OPCAO_4".equals(String.valueOf(v.getTag()))){
                if(((CheckBox)v).isChecked() ){

                    // Each branch lists the three tags other than the clicked one. For example,
                    // ticking OPCAO_3 yields OPCAO_1, OPCAO_4 and OPCAO_2, so every sibling
                    // carrying one of those tags is unticked while the clicked box stays ticked.
                    if( "OPCAO_1".equals(String.valueOf(v.getTag()))) {
                        tmpIni = "OPCAO_2";
                        tmpCen = "OPCAO_4";
                        tmpFin = "OPCAO_3";
                    }else if( "OPCAO_2".equals(String.valueOf(v.getTag()))) {
                        tmpIni = "OPCAO_1";
                        tmpCen = "OPCAO_4";
                        tmpFin = "OPCAO_3";
                    }else if( "OPCAO_3".equals(String.valueOf(v.getTag()))) {
                        tmpIni = "OPCAO_1";
                        tmpCen = "OPCAO_4";
                        tmpFin = "OPCAO_2";
                    }else if( "OPCAO_4".equals(String.valueOf(v.getTag()))) {
                        tmpIni = "OPCAO_1";
                        tmpCen = "OPCAO_3";
                        tmpFin = "OPCAO_2";
                    }

                    // Only direct children of v's parent are scanned, so a group's boxes must
                    // share one parent layout; boxes with the same tags under another parent are
                    // untouched.
                    for(int j = 0; j < ((ViewGroup)v.getParent()).getChildCount(); j++)
                    {
                        View checkAtt = ((ViewGroup) v.getParent()).getChildAt(j);

                        if( tmpIni.equals(String.valueOf(checkAtt.getTag())) || tmpFin.equals(String.valueOf(checkAtt.getTag())) || tmpCen.equals(String.valueOf(checkAtt.getTag())) ) {
                            ((CheckBox) v).setChecked(true);
                            ((CheckBox) checkAtt).setChecked(false);
                        }
                    }
                }
            }

            if( swtGradesMadeira.equals(s)) {
                if( swtGradesMadeira.isChecked() ){
                    pnlGradesMadeiraQtde.setVisibility( View.VISIBLE);
                    pnlGradesMadeiraTamanho.setVisibility( View.VISIBLE);
                }else{
                    pnlGradesMadeiraQtde.setVisibility( View.GONE);
                    pnlGradesMadeiraTamanho.setVisibility( View.GONE);
                }
            }

        }
    };

    /**
     * Unticks every CheckBox and empties every EditText in the list. Other view types, such as a
     * Switch or Button, are skipped, and an empty list does nothing.
     */
    public void limpaCampos(ArrayList<View> fields)
    {
        View f = null;
        for (int i = 0; i < fields.size(); i++) {
            f = fields.get(i);

            if ((f instanceof CheckBox)) {
                ((CheckBox) f).setChecked(false);
            }
            else if ((f instanceof EditText)) {
                ((EditText) f).setText("");
            }
        }
    }


    /**
     * Builds the list of text fields that must be filled and delegates the check to
     * QuantidadesPreenchidas. Checkboxes and the switch play no part in the result.
     * edtExaustorLateral, edtFlapAutomatico, edtFlapTraseiro and edtVedacaoCorreia are not listed,
     * so they may be saved empty.
     */
    public boolean validaCamposPreenchidos()
    {
        ArrayList<View> fields;
        fields = new ArrayList<View>();
        //EditText

        fields.add( edtTamanhoEstufa_1);
        fields.add( edtTamanhoEstufa_2);

        fields.add( edtTamanhoDuto_1);
        fields.add( edtTamanhoDuto_2);

        fields.add( edtTamanhoGradesMadeira );
        fields.add( edtNumeroSerie);
        fields.add( edtObservacao );

        fields.add( edtQtdeAspudo);
        fields.add( edtQtdeCachimboChamineFrontal  );
        fields.add( edtQtdeCachimboChamineLateral);
        fields.add( edtQtdeCachimboFornalhaFrontal );
        fields.add( edtQtdeCaixaAcr);
        fields.add( edtQtdeCano_E);
        fields.add( edtQtdeCano_H);
        fields.add( edtQtdeCano_J);
        fields.add( edtQtdeCanoRetoFrontal );
        fields.add( edtQtdeCanoRetoLateral);

        fields.add( edtQtdeChamineFrontal  );
        fields.add( edtQtdeChamineLateral);
        fields.add( edtQtdeCubaDAgua);
        fields.add( edtQtdeForro );

        fields.add( edtQtdeGradesMadeira );
        fields.add( edtQtdeGradesMeio );

        fields.add( edtQtdeGradesParede );
        fields.add( edtQtdeHasteTerra );

        fields.add( edtQtdeHelice);
        fields.add( edtQtdeJanelaAmaciar );
        fields.add( edtQtdeJanelaDuto);
        fields.add( edtQtdeJanelaInspecao );
        fields.add( edtQtdeKitFerragens);

        fields.add( edtQtdeMancalPolia);
        fields.add( edtQtdePeFerro_2_OrelhasFerro );

        fields.add( edtQtdePeFerro_2_OrelhasMadeira );
        fields.add( edtQtdePeFerro_3_OrelhasFerro );

        fields.add( edtQtdePeFerro_3_OrelhasMadeira );
        fields.add( edtQtdePortaCarregamento);

        fields.add( edtQtdeSuporteMotor);
        fields.add( edtQtdeVentuinha );

        fields.add(edtTamanhoGradesMadeira);

        fields.add( edtQuantidadePainelEletrico);
        fields.add( edtQuantidadeChamineOneBlock);
        fields.add( edtQuantidadeCachimboOneBlock);
        fields.add( edtQuantidadeAbracadeiraOneBlock);
        fields.add( edtQuantidadeVedaEscape );

        return QuantidadesPreenchidas( fields );
    }

    /**
     * Short-circuit OR that returns true as soon as any listed checkbox is ticked.
     * chkItemSemDetalhes and swtGradesMadeira are not among them.
     */
    public boolean AlgumaCheckMarcada()
    {
        return chkAparelho_CIC.isChecked() ||
               chkAparelho_EVO.isChecked() ||
               chkApoioCanos_LL.isChecked() ||
               chkApoioCanos_TR.isChecked() ||
               chkCantSuporteHelice_LL.isChecked() ||
               chkCantSuporteHelice_TR.isChecked() ||
               chkCorreia_2B100.isChecked() ||
               chkCorreia_2B92.isChecked() ||
               chkCorreia_2B94.isChecked() ||
               chkEnergiaMonofasica.isChecked() ||
               chkEnergiaTrifasica.isChecked() ||
               chkEnergiaBifasica.isChecked() ||
               chkJanelaInspecao_LL.isChecked() ||
               chkJanelaInspecao_TR.isChecked() ||
               chkKitConstrucao_LL.isChecked() ||
               chkKitConstrucao_TR.isChecked() ||
               chkMotor_2CV.isChecked() ||
               chkMotor_3CV.isChecked() ||
               chkPortaCarregamento_LL.isChecked() ||
               chkPortaCarregamento_TR.isChecked() ||
               chkSuporteHelice_LL.isChecked() ||
               chkSuporteHelice_TR.isChecked() ||
               chkTitanic_Frontal.isChecked() ||
               chkTitanic_Lateral.isChecked() ||
               chkTitanic_OneBlock.isChecked() ||
                chkPorta_DR.isChecked() ||
                chkPorta_ES.isChecked() ||
                chkLadoChamine_ES.isChecked() ||
                chkLadoChamine_DR.isChecked() ||
                chkTipo1.isChecked() ||
                chkTipo2.isChecked() ||
                chkTipo3.isChecked() ||
                chkTipo4.isChecked();
    }

    /**
     * Every element is cast to EditText, so passing another view type throws ClassCastException.
     * Disabled fields are skipped, which is how an unticked porta or janela lets its quantity stay
     * empty. The first enabled field with exactly empty text returns false; whitespace counts as
     * filled, and an empty list returns true.
     */
    public boolean QuantidadesPreenchidas(ArrayList<View> fields)
    {
        for(int i = 0 ; i < fields.size() ; i++ )
        {
            EditText c = (EditText)fields.get(i);
            if(c.isEnabled())
            {
                if(   "".equals( String.valueOf(c.getText())))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies the row for the current order and item into the views, so it must run after every
     * view is bound. Setting checkboxes in code does not fire the click handler, so the enable and
     * visibility rules are reapplied once the copy is done.
     */
    public void carregaDados()
    {
        try {
            String sql = " select * from ESTUFADETALHES " +
                    " where PEDIDO=" + cCodigoPedido +
                    "  and   ID_ITEM=" + cCodigoItem;

             Cursor rsDados = db_r3.rawQuery(sql, null);

             // Only the first row of the result is used; the delete, update and insert in
             // gravaDados use the same filter.
             rsDados.moveToFirst();

             // An empty result takes the else branch, which ticks chkItemSemDetalhes and hides the
             // panel.
             if (!rsDados.isAfterLast()) {
                 chkItemSemDetalhes.setChecked(false);
                 pnlDetalhes.setVisibility(View.VISIBLE);

                 // Every column is read into a local before any view is touched, so a failing read
                 // leaves the form unchanged and goes straight to the catch.
                 float     DM_ESTUFA1         = rsDados.getFloat(rsDados.getColumnIndex("DM_ESTUFA1"));
                 float     DM_ESTUFA2         = rsDados.getFloat(rsDados.getColumnIndex("DM_ESTUFA2"));
                 float     DM_DUTO1           = rsDados.getFloat(rsDados.getColumnIndex("DM_DUTO1"));
                 float     DM_DUTO2           = rsDados.getFloat(rsDados.getColumnIndex("DM_DUTO2"));
                 String    NR_SERIE           = rsDados.getString(rsDados.getColumnIndex("NR_SERIE"));
                 float     QT_CAIXA           = rsDados.getFloat(rsDados.getColumnIndex("QT_CAIXA"));
                 String    FL_APARELHO        = rsDados.getString(rsDados.getColumnIndex("FL_APARELHO"));
                 float     QT_FORRO           = rsDados.getFloat(rsDados.getColumnIndex("QT_FORRO"));
                 float     QT_HASTETERRA      = rsDados.getFloat(rsDados.getColumnIndex("QT_HASTETERRA"));
                 float     QT_VENTUINHA       = rsDados.getFloat(rsDados.getColumnIndex("QT_VENTUINHA"));
                 float     QT_CUBADAGUA       = rsDados.getFloat(rsDados.getColumnIndex("QT_CUBADAGUA"));
                 String    FL_APOIOCANOS      = rsDados.getString(rsDados.getColumnIndex("FL_APOIOCANOS"));
                 float     QT_GRADESMEIO      = rsDados.getFloat(rsDados.getColumnIndex("QT_GRADESMEIO"));
                 float     QT_GRADESPAREDE    = rsDados.getFloat(rsDados.getColumnIndex("QT_GRADESPAREDE"));
                 String    FL_CANTSUPORTEHELICE = rsDados.getString(rsDados.getColumnIndex("FL_CANTSUPORTEHELICE"));
                 float     QT_EXAUSTORLATERAL = rsDados.getFloat(rsDados.getColumnIndex("QT_EXAUSTORLATERAL"));
                 float     QT_FLAPAUTOMATICO  = rsDados.getFloat(rsDados.getColumnIndex("QT_FLAPAUTOMATICO"));
                 float     QT_FLAPTRASEIRO    = rsDados.getFloat(rsDados.getColumnIndex("QT_FLAPTRASEIRO"));
                 float     QT_GRADESMADEIRA   = rsDados.getFloat(rsDados.getColumnIndex("QT_GRADESMADEIRA"));
                 String    FL_GRADESMADEIRA   = rsDados.getString(rsDados.getColumnIndex("FL_GRADESMADEIRA"));
                 float     DM_GRADESMADEIRA   = rsDados.getFloat(rsDados.getColumnIndex("DM_GRADESMADEIRA"));
                 float     QT_HELICE          = rsDados.getFloat(rsDados.getColumnIndex("QT_HELICE"));
                 String    FL_MOTOR           = rsDados.getString(rsDados.getColumnIndex("FL_MOTOR"));
                 String    DS_MODELO_CORREIA  = rsDados.getString(rsDados.getColumnIndex("DS_MODELO_CORREIA"));
                 float     QT_VEDACAOCORREIA  = rsDados.getFloat(rsDados.getColumnIndex("QT_VEDACAOCORREIA"));
                 float     QT_KITFERRAGENS    = rsDados.getFloat(rsDados.getColumnIndex("QT_KITFERRAGENS"));
                 String    FL_KITCONSTRUCAO   = rsDados.getString(rsDados.getColumnIndex("FL_KITCONSTRUCAO"));
                 float     QT_MANCALPOLIA     = rsDados.getFloat(rsDados.getColumnIndex("QT_MANCALPOLIA"));
                 String    FL_PORTACARREGAMENTO = rsDados.getString(rsDados.getColumnIndex("FL_PORTACARREGAMENTO"));
                 float     QT_PORTACARREGAMENTO = rsDados.getFloat(rsDados.getColumnIndex("QT_PORTACARREGAMENTO"));
                 float     QT_JANELADUTO      = rsDados.getFloat(rsDados.getColumnIndex("QT_JANELADUTO"));
                 String    FL_JANELAINSPECAO  = rsDados.getString(rsDados.getColumnIndex("FL_JANELAINSPECAO"));
                 float     QT_JANELAINSPECAO  = rsDados.getFloat(rsDados.getColumnIndex("QT_JANELAINSPECAO"));
                 float     QT_JANELA_AMACIAR  = rsDados.getFloat(rsDados.getColumnIndex("QT_JANELA_AMACIAR"));
                 String    FL_SUPORTEHELICE   = rsDados.getString(rsDados.getColumnIndex("FL_SUPORTEHELICE"));
                 float     QT_SUPORTEMOTOR    = rsDados.getFloat(rsDados.getColumnIndex("QT_SUPORTEMOTOR"));
                 String    FL_TITANIC         = rsDados.getString(rsDados.getColumnIndex("FL_TITANIC"));
                 float     QT_CANO_J          = rsDados.getFloat(rsDados.getColumnIndex("QT_CANO_J"));
                 float     QT_CANO_H          = rsDados.getFloat(rsDados.getColumnIndex("QT_CANO_H"));
                 float     QT_CCF             = rsDados.getFloat(rsDados.getColumnIndex("QT_CCF"));
                 float     QT_CFF             = rsDados.getFloat(rsDados.getColumnIndex("QT_CFF"));
                 float     QT_CRF             = rsDados.getFloat(rsDados.getColumnIndex("QT_CRF"));
                 float     QT_CF              = rsDados.getFloat(rsDados.getColumnIndex("QT_CF"));
                 float     QT_CCL             = rsDados.getFloat(rsDados.getColumnIndex("QT_CCL"));
                 float     QT_CRL             = rsDados.getFloat(rsDados.getColumnIndex("QT_CRL"));
                 float     QT_CL              = rsDados.getFloat(rsDados.getColumnIndex("QT_CL"));
                 float     QT_ASPUDO          = rsDados.getFloat(rsDados.getColumnIndex("QT_ASPUDO"));
                 float     QT_CANO_E          = rsDados.getFloat(rsDados.getColumnIndex("QT_CANO_E"));

                 float     QT_PF2_OCF         = rsDados.getFloat(rsDados.getColumnIndex("QT_PF2_OCF"));
                 float     QT_PF3_OCF         = rsDados.getFloat(rsDados.getColumnIndex("QT_PF3_OCF"));

                 float     QT_PF2_OM          = rsDados.getFloat(rsDados.getColumnIndex("QT_PF2_OM"));
                 float     QT_PF3_OM          = rsDados.getFloat(rsDados.getColumnIndex("QT_PF3_OM"));

                 String    FL_ENERGIA         = rsDados.getString(rsDados.getColumnIndex("FL_ENERGIA"));
                 String    DS_OBSERVACAO      = rsDados.getString(rsDados.getColumnIndex("DS_OBSERVACAO"));

                 String    FL_LADOPORTA     = rsDados.getString(rsDados.getColumnIndex("FL_LADOPORTA"));
                 String    FL_LADOCHAMINE = rsDados.getString(rsDados.getColumnIndex("FL_LADOCHAMINE"));

                 String FL_TENSAO = rsDados.getString(rsDados.getColumnIndex("FL_TENSAO"));

                 float QT_PAINEL = rsDados.getFloat(rsDados.getColumnIndex("QT_PAINEL"));
                 float QT_AOB = rsDados.getFloat(rsDados.getColumnIndex("QT_AOB"));
                 float QT_CCOB = rsDados.getFloat(rsDados.getColumnIndex("QT_CCOB"));
                 float QT_COB = rsDados.getFloat(rsDados.getColumnIndex("QT_COB"));
                 float QT_VEDAESCAPE = rsDados.getFloat(rsDados.getColumnIndex("QT_VEDAESCAPE"));

                 // Floats are shown through String.valueOf, so a stored 3 appears as "3.0".
                 edtTamanhoEstufa_1.setText( String.valueOf(DM_ESTUFA1 ));
                 edtTamanhoEstufa_2.setText( String.valueOf(DM_ESTUFA2));

                 edtTamanhoDuto_1.setText( String.valueOf(DM_DUTO1 ));
                 edtTamanhoDuto_2.setText( String.valueOf(DM_DUTO2));

                 edtNumeroSerie.setText(NR_SERIE);
                 edtQtdeCaixaAcr.setText( String.valueOf(  QT_CAIXA  ));

                 // Each code column ticks at most one box of its group, and an empty or
                 // unrecognised code leaves every box of the group unticked. This mirrors the
                 // codes gravaDados writes.
                 chkAparelho_CIC.setChecked("CIC".equals(FL_APARELHO));
                 chkAparelho_EVO.setChecked("EVO".equals(FL_APARELHO));

                 edtQtdeForro.setText( String.valueOf(  QT_FORRO  ));
                 edtQtdeHasteTerra.setText( String.valueOf(  QT_HASTETERRA  ));
                 edtQtdeVentuinha.setText( String.valueOf(  QT_VENTUINHA  ));
                 edtQtdeCubaDAgua.setText( String.valueOf(  QT_CUBADAGUA  ));

                 chkApoioCanos_LL.setChecked("LL".equals(FL_APOIOCANOS));
                 chkApoioCanos_TR.setChecked("TR".equals(FL_APOIOCANOS));

                 edtQtdeGradesMeio.setText( String.valueOf(  QT_GRADESMEIO  ));
                 edtQtdeGradesParede.setText( String.valueOf(  QT_GRADESPAREDE  ));

                 chkCantSuporteHelice_LL.setChecked("LL".equals(FL_CANTSUPORTEHELICE));
                 chkCantSuporteHelice_TR.setChecked("TR".equals(FL_CANTSUPORTEHELICE));

                 edtExaustorLateral.setText( String.valueOf(  QT_EXAUSTORLATERAL  ));
                 edtFlapAutomatico.setText( String.valueOf(  QT_FLAPAUTOMATICO  ));
                 edtFlapTraseiro.setText( String.valueOf(  QT_FLAPTRASEIRO  ));

                 edtQtdeGradesMadeira.setText(String.valueOf( QT_GRADESMADEIRA));
                 swtGradesMadeira.setChecked("S".equals(FL_GRADESMADEIRA));

                 edtTamanhoGradesMadeira.setText(String.valueOf( DM_GRADESMADEIRA));

                 edtQtdeHelice.setText( String.valueOf(  QT_HELICE  ));

                 chkMotor_2CV.setChecked("2CV".equals(FL_MOTOR));
                 chkMotor_3CV.setChecked("3CV".equals(FL_MOTOR));

                 chkCorreia_2B94 .setChecked("2B94".equals(DS_MODELO_CORREIA));
                 chkCorreia_2B92 .setChecked("2B92".equals(DS_MODELO_CORREIA));
                 chkCorreia_2B100.setChecked("2B100".equals(DS_MODELO_CORREIA));

                 edtVedacaoCorreia.setText( String.valueOf( QT_VEDACAOCORREIA));
                 edtQtdeKitFerragens.setText( String.valueOf( QT_KITFERRAGENS));

                 chkKitConstrucao_LL.setChecked("LL".equals(FL_KITCONSTRUCAO));
                 chkKitConstrucao_TR.setChecked("TR".equals(FL_KITCONSTRUCAO));

                 edtQtdeMancalPolia.setText( String.valueOf(  QT_MANCALPOLIA  ));

                 chkPortaCarregamento_LL.setChecked("LL".equals(FL_PORTACARREGAMENTO));
                 chkPortaCarregamento_TR.setChecked("TR".equals(FL_PORTACARREGAMENTO));

                 // The quantity is skipped only when the flag is exactly the empty string, which
                 // gravaDados writes when neither side was ticked; the field then keeps whatever
                 // it held.
                 if (!"".equals(FL_PORTACARREGAMENTO))
                     edtQtdePortaCarregamento.setText( String.valueOf(  QT_PORTACARREGAMENTO  ));

                 edtQtdeJanelaDuto.setText( String.valueOf(  QT_JANELADUTO  ));

                 chkJanelaInspecao_LL.setChecked("LL".equals(FL_JANELAINSPECAO));
                 chkJanelaInspecao_TR.setChecked("TR".equals(FL_JANELAINSPECAO));

                 if (!"".equals(FL_JANELAINSPECAO))
                     edtQtdeJanelaInspecao.setText( String.valueOf(  QT_JANELAINSPECAO  ));

                 edtQtdeJanelaAmaciar.setText( String.valueOf(  QT_JANELA_AMACIAR  ));

                 chkSuporteHelice_LL.setChecked("LL".equals(FL_SUPORTEHELICE));
                 chkSuporteHelice_TR.setChecked("TR".equals(FL_SUPORTEHELICE));

                 edtQtdeSuporteMotor.setText( String.valueOf(  QT_SUPORTEMOTOR  ));

                 chkTitanic_OneBlock.setChecked("OBL".equals(FL_TITANIC));
                 chkTitanic_Frontal.setChecked("FRO".equals(FL_TITANIC));
                 chkTitanic_Lateral.setChecked("LAT".equals(FL_TITANIC));

                 edtQtdeCano_J.setText( String.valueOf(  QT_CANO_J  ));
                 edtQtdeCano_H.setText( String.valueOf(  QT_CANO_H  ));

                 edtQtdeCachimboChamineFrontal.setText( String.valueOf(  QT_CCF  ));
                 edtQtdeCachimboFornalhaFrontal.setText( String.valueOf( QT_CFF  ));
                 edtQtdeCanoRetoFrontal.setText( String.valueOf(  QT_CRF  ));
                 edtQtdeChamineFrontal.setText( String.valueOf(  QT_CF  ));

                 edtQtdeCachimboChamineLateral.setText( String.valueOf(  QT_CCL  ));
                 edtQtdeCanoRetoLateral.setText( String.valueOf(  QT_CRL  ));
                 edtQtdeChamineLateral.setText( String.valueOf(  QT_CL  ));

                 edtQtdeAspudo.setText( String.valueOf(  QT_ASPUDO  ));
                 edtQtdeCano_E.setText( String.valueOf(  QT_CANO_E  ));

                 edtQtdePeFerro_2_OrelhasFerro.setText( String.valueOf(  QT_PF2_OCF  ));
                 edtQtdePeFerro_3_OrelhasFerro.setText( String.valueOf(  QT_PF3_OCF  ));
                 edtQtdePeFerro_2_OrelhasMadeira.setText( String.valueOf(  QT_PF2_OM  ));
                 edtQtdePeFerro_3_OrelhasMadeira.setText( String.valueOf(  QT_PF3_OM  ));

                 chkEnergiaBifasica.setChecked("BIF".equals(FL_ENERGIA));
                 chkEnergiaMonofasica.setChecked("MON".equals(FL_ENERGIA));
                 chkEnergiaTrifasica.setChecked("TRI".equals(FL_ENERGIA));

                 edtObservacao.setText(DS_OBSERVACAO);

                 chkPorta_DR.setChecked("DIR".equals(FL_LADOPORTA));
                 chkPorta_ES.setChecked("ESQ".equals(FL_LADOPORTA));

                 chkLadoChamine_DR.setChecked("DIR".equals(FL_LADOCHAMINE));
                 chkLadoChamine_ES.setChecked("ESQ".equals(FL_LADOCHAMINE));


                 // FL_TENSAO codes map back to Tipo1 through Tipo4 in the same order gravaDados
                 // uses to write them.
                 chkTipo1.setChecked("127".equals(FL_TENSAO));
                 chkTipo2.setChecked("220".equals(FL_TENSAO));
                 chkTipo3.setChecked("380".equals(FL_TENSAO));
                 chkTipo4.setChecked("254".equals(FL_TENSAO));

                 edtQuantidadePainelEletrico.setText( String.valueOf( QT_PAINEL ));
                 edtQuantidadeChamineOneBlock.setText( String.valueOf( QT_COB ));

                 edtQuantidadeCachimboOneBlock.setText( String.valueOf( QT_CCOB ));
                 edtQuantidadeAbracadeiraOneBlock.setText( String.valueOf( QT_AOB ));
                 edtQuantidadeVedaEscape.setText( String.valueOf( QT_VEDAESCAPE ));

             }else{
                 // Runs for an item that has never been saved, or whose row was deleted by a save
                 // with chkItemSemDetalhes ticked.
                 chkItemSemDetalhes.setChecked(true);
                 pnlDetalhes.setVisibility(View.GONE);
             }

            // These checks only enable. With neither side ticked, the quantity fields keep the
            // enabled state they already had.
            if (( chkPortaCarregamento_LL.isChecked() )||( chkPortaCarregamento_TR.isChecked() ))
                edtQtdePortaCarregamento.setEnabled(true);

            if( ( chkJanelaInspecao_LL.isChecked() )||( chkJanelaInspecao_TR.isChecked() )) {
                edtQtdeJanelaInspecao.setEnabled(true);
            }

            // The quantity panel follows the switch, while the size panel is made visible
            // regardless of it.
            if(swtGradesMadeira.isChecked()) {
                pnlGradesMadeiraQtde.setVisibility(View.VISIBLE);
            }
            pnlGradesMadeiraTamanho.setVisibility(View.VISIBLE);

            rsDados.close();

        } catch(Exception e)
        {
            // Any failure in the query, a column read or a view update ends here, and the form may
            // be partly filled.
            BeeMsg.showAlert(cnt,"Ocorreu um Erro ao carregar os Dados.");
        }
    }

    /**
     * Turns the form into one ContentValues row, then either deletes the stored row or writes this
     * one, depending on chkItemSemDetalhes. On success it sets the fragment result and shows a
     * dialog whose button leaves the fragment.
     */
    public void gravaDados()
    {
        try
        {
            ContentValues cv = new ContentValues();

            // Each group becomes a code by testing its boxes in a fixed order, so when several are
            // ticked the first one in the chain wins. For example, with both CIC and EVO ticked,
            // FL_APARELHO is "CIC".
            String FL_APARELHO = "";

            if ("S".equals(BeeUtils.Check(chkAparelho_CIC))) {
                FL_APARELHO = "CIC";
            } else if ("S".equals(BeeUtils.Check(chkAparelho_EVO))) {
                FL_APARELHO = "EVO";
            }

            String FL_APOIOCANOS = "";

            if ("S".equals(BeeUtils.Check(chkApoioCanos_LL))) {
                FL_APOIOCANOS = "LL";
            } else if ("S".equals(BeeUtils.Check(chkApoioCanos_TR))) {
                FL_APOIOCANOS = "TR";
            }

            String FL_CANTSUPORTEHELICE = "";

            if ("S".equals(BeeUtils.Check(chkCantSuporteHelice_LL))) {
                FL_CANTSUPORTEHELICE = "LL";
            } else if ("S".equals(BeeUtils.Check(chkCantSuporteHelice_TR))) {
                FL_CANTSUPORTEHELICE = "TR";
            }

            String FL_MOTOR = "";

            if ("S".equals(BeeUtils.Check(chkMotor_2CV))) {
                FL_MOTOR = "2CV";
            } else if ("S".equals(BeeUtils.Check(chkMotor_3CV))) {
                FL_MOTOR = "3CV";
            }

            String DS_MODELO_CORREIA = "";

            // Tested in the order 2B92, 2B100, 2B94, which is not the order carregaDados uses;
            // that makes no difference when only one box is ticked.
            if ("S".equals(BeeUtils.Check(chkCorreia_2B92))) {
                DS_MODELO_CORREIA = "2B92";
            } else if ("S".equals(BeeUtils.Check(chkCorreia_2B100))) {
                DS_MODELO_CORREIA = "2B100";
            } else if ("S".equals(BeeUtils.Check(chkCorreia_2B94))) {
                DS_MODELO_CORREIA = "2B94";
            }

            String FL_KITCONSTRUCAO = "";

            if ("S".equals(BeeUtils.Check(chkKitConstrucao_LL))) {
                FL_KITCONSTRUCAO = "LL";
            } else if ("S".equals(BeeUtils.Check(chkKitConstrucao_TR))) {
                FL_KITCONSTRUCAO = "TR";
            }

            String FL_PORTACARREGAMENTO = "";
            if ("S".equals(BeeUtils.Check(chkPortaCarregamento_LL))) {
                FL_PORTACARREGAMENTO = "LL";
            } else if ("S".equals(BeeUtils.Check(chkPortaCarregamento_TR))) {
                FL_PORTACARREGAMENTO = "TR";
            }

            String FL_JANELAINSPECAO = "";
            if ("S".equals(BeeUtils.Check(chkJanelaInspecao_LL))) {
                FL_JANELAINSPECAO = "LL";
            } else if ("S".equals(BeeUtils.Check(chkJanelaInspecao_TR))) {
                FL_JANELAINSPECAO = "TR";
            }

            String FL_SUPORTEHELICE = "";
            if ("S".equals(BeeUtils.Check(chkSuporteHelice_LL))) {
                FL_SUPORTEHELICE = "LL";
            } else if ("S".equals(BeeUtils.Check(chkSuporteHelice_TR))) {
                FL_SUPORTEHELICE = "TR";
            }

            // The order here is FRO, LAT, OBL, so Frontal takes precedence over Lateral and
            // OneBlock.
            String FL_TITANIC = "";
            if ("S".equals(BeeUtils.Check(chkTitanic_Frontal))) {
                FL_TITANIC = "FRO";
            } else if ("S".equals(BeeUtils.Check(chkTitanic_Lateral))) {
                FL_TITANIC = "LAT";
            } else if ("S".equals(BeeUtils.Check(chkTitanic_OneBlock))) {
                FL_TITANIC = "OBL";
            }

            String FL_ENERGIA = "";
            // If several energy boxes are ticked, MON beats TRI, and TRI beats BIF.
            if ("S".equals(BeeUtils.Check(chkEnergiaMonofasica))) {
                FL_ENERGIA = "MON";
            } else if ("S".equals(BeeUtils.Check(chkEnergiaTrifasica))) {
                FL_ENERGIA = "TRI";
            } else if ("S".equals(BeeUtils.Check(chkEnergiaBifasica))) {
                FL_ENERGIA = "BIF";
            }

            String FL_LADOPORTA = "";
            if ("S".equals(BeeUtils.Check(chkPorta_DR))) {
                FL_LADOPORTA = "DIR";
            } else if ("S".equals(BeeUtils.Check(chkPorta_ES))) {
                FL_LADOPORTA = "ESQ";
            }

            String FL_LADOCHAMINE = "";
            if ("S".equals(BeeUtils.Check(chkLadoChamine_DR)))
            {
                FL_LADOCHAMINE = "DIR";
            } else if ("S".equals(BeeUtils.Check(chkLadoChamine_ES)))
            {
                FL_LADOCHAMINE = "ESQ";
            }


            // Tipo1 to Tipo4 become "127", "220", "380" and "254", the same strings carregaDados
            // matches when loading.
            String FL_TENSAO = "";
            if("S".equals(BeeUtils.Check(chkTipo1))) {
                FL_TENSAO = "127";
            } else if("S".equals(BeeUtils.Check(chkTipo2))) {
                FL_TENSAO = "220";
            } else if("S".equals(BeeUtils.Check(chkTipo3))) {
                FL_TENSAO = "380";
            } else if("S".equals(BeeUtils.Check(chkTipo4))) {
                FL_TENSAO = "254";
            }

                // cv is filled before the delete branch too, so a non-numeric order or item code
                // makes Integer.valueOf throw here. That reaches the outer catch even when only a
                // delete was wanted.
                cv.put("ID_PEDIDOITEM_ESTUFA", 0);
                cv.put("CODIGO", (int) cCodigoPedItem);
                cv.put("PEDIDO", Integer.valueOf(cCodigoPedido));
                cv.put("ID_ITEM", Integer.valueOf(cCodigoItem));

                // Validation before the save only makes sure the enabled listed fields are
                // non-empty, not that their text is a number.
                cv.put("DM_ESTUFA1", BeeUtils.editTextToFloat(edtTamanhoEstufa_1));
                cv.put("DM_ESTUFA2", BeeUtils.editTextToFloat(edtTamanhoEstufa_2));

                cv.put("DM_DUTO1", BeeUtils.editTextToFloat(edtTamanhoDuto_1));
                cv.put("DM_DUTO2", BeeUtils.editTextToFloat(edtTamanhoDuto_2));

                cv.put("NR_SERIE", BeeUtils.editTextToStr(edtNumeroSerie));
                cv.put("QT_CAIXA", BeeUtils.editTextToFloat(edtQtdeCaixaAcr));

                cv.put("FL_APARELHO", FL_APARELHO);// Modelo Aparelho

                cv.put("QT_FORRO", BeeUtils.editTextToFloat(edtQtdeForro));
                cv.put("QT_HASTETERRA", BeeUtils.editTextToFloat(edtQtdeHasteTerra));
                cv.put("QT_VENTUINHA", BeeUtils.editTextToFloat(edtQtdeVentuinha));
                cv.put("QT_CUBADAGUA", BeeUtils.editTextToFloat(edtQtdeCubaDAgua));

                cv.put("FL_APOIOCANOS", FL_APOIOCANOS);           // APOIO CANOS LL ou TR

                cv.put("QT_GRADESMEIO", BeeUtils.editTextToFloat(edtQtdeGradesMeio));
                cv.put("QT_GRADESPAREDE", BeeUtils.editTextToFloat(edtQtdeGradesParede));

                cv.put("FL_CANTSUPORTEHELICE", FL_CANTSUPORTEHELICE); // Cant Suporte Hélice LL ou TR
                cv.put("QT_EXAUSTORLATERAL", BeeUtils.editTextToFloat(edtExaustorLateral));
                cv.put("QT_FLAPAUTOMATICO", BeeUtils.editTextToFloat(edtFlapAutomatico));
                cv.put("QT_FLAPTRASEIRO", BeeUtils.editTextToFloat(edtFlapTraseiro));

                // The switch's stored value is the one carregaDados compares with "S" to restore
                // it.
                cv.put("FL_GRADESMADEIRA", BeeUtils.Switch(swtGradesMadeira) );
                cv.put("QT_GRADESMADEIRA", BeeUtils.editTextToFloat(edtQtdeGradesMadeira));
                cv.put("DM_GRADESMADEIRA", BeeUtils.editTextToFloat(edtTamanhoGradesMadeira));


                cv.put("QT_HELICE", BeeUtils.editTextToFloat(edtQtdeHelice));  // QUANTIDADE HELICE
                cv.put("FL_MOTOR", FL_MOTOR);    // MOTOR CV

                cv.put("DS_MODELO_CORREIA", DS_MODELO_CORREIA); // MODELO CORREIA (2B94,2B92,2B100)
                cv.put("QT_VEDACAOCORREIA", BeeUtils.editTextToFloat(edtVedacaoCorreia));// VEDACAO CORREIA
                cv.put("QT_KITFERRAGENS", BeeUtils.editTextToFloat(edtQtdeKitFerragens));// KIT FERRAGENS

                cv.put("FL_KITCONSTRUCAO", FL_KITCONSTRUCAO);   // KIT DE CONSTRUCAO LL ou TR

                cv.put("QT_MANCALPOLIA", BeeUtils.editTextToFloat(edtQtdeMancalPolia));

                cv.put("FL_PORTACARREGAMENTO", FL_PORTACARREGAMENTO); // PORTA CARREGAMENTO LL ou TR
                cv.put("QT_PORTACARREGAMENTO", BeeUtils.editTextToFloat(edtQtdePortaCarregamento));

                cv.put("QT_JANELADUTO", BeeUtils.editTextToFloat(edtQtdeJanelaDuto));

                cv.put("FL_JANELAINSPECAO", FL_JANELAINSPECAO); // JANELA INSPECAO LL ou TR
                cv.put("QT_JANELAINSPECAO", BeeUtils.editTextToFloat(edtQtdeJanelaInspecao));

                cv.put("QT_JANELA_AMACIAR", BeeUtils.editTextToFloat(edtQtdeJanelaAmaciar));

                cv.put("FL_SUPORTEHELICE", FL_SUPORTEHELICE); // SUPORTEHELICE LL ou TR
                cv.put("QT_SUPORTEMOTOR", BeeUtils.editTextToFloat(edtQtdeSuporteMotor));

                cv.put("FL_TITANIC", FL_TITANIC);    // TITANIC FRO, LAT ou OBL

                cv.put("QT_CANO_J", BeeUtils.editTextToFloat(edtQtdeCano_J));
                cv.put("QT_CANO_H", BeeUtils.editTextToFloat(edtQtdeCano_H));

                cv.put("QT_CCF", BeeUtils.editTextToFloat(edtQtdeCachimboChamineFrontal));
                cv.put("QT_CFF", BeeUtils.editTextToFloat(edtQtdeCachimboFornalhaFrontal));
                cv.put("QT_CRF", BeeUtils.editTextToFloat(edtQtdeCanoRetoFrontal));
                cv.put("QT_CF", BeeUtils.editTextToFloat(edtQtdeChamineFrontal));

                cv.put("QT_CCL", BeeUtils.editTextToFloat(edtQtdeCachimboChamineLateral));
                cv.put("QT_CRL", BeeUtils.editTextToFloat(edtQtdeCanoRetoLateral));
                cv.put("QT_CL", BeeUtils.editTextToFloat(edtQtdeChamineLateral));

                cv.put("QT_ASPUDO", BeeUtils.editTextToFloat(edtQtdeAspudo));
                cv.put("QT_CANO_E", BeeUtils.editTextToFloat(edtQtdeCano_E));

                cv.put("QT_PF2_OCF", BeeUtils.editTextToFloat(edtQtdePeFerro_2_OrelhasFerro));
                cv.put("QT_PF3_OCF", BeeUtils.editTextToFloat(edtQtdePeFerro_3_OrelhasFerro));
                cv.put("QT_PF2_OM", BeeUtils.editTextToFloat(edtQtdePeFerro_2_OrelhasMadeira));
                cv.put("QT_PF3_OM", BeeUtils.editTextToFloat(edtQtdePeFerro_3_OrelhasMadeira));

                cv.put("FL_ENERGIA", FL_ENERGIA); // MON, TRI OU BIF

                cv.put("DS_OBSERVACAO", BeeUtils.editTextToStr(edtObservacao));

                cv.put("FL_TENSAO", FL_TENSAO);

                cv.put("FL_LADOPORTA", FL_LADOPORTA);
                cv.put("FL_LADOCHAMINE", FL_LADOCHAMINE);

                cv.put("QT_PAINEL", BeeUtils.editTextToFloat(edtQuantidadePainelEletrico));
                cv.put("QT_COB  ", BeeUtils.editTextToFloat(edtQuantidadeChamineOneBlock));
                cv.put("QT_CCOB", BeeUtils.editTextToFloat(edtQuantidadeCachimboOneBlock));
                cv.put("QT_AOB", BeeUtils.editTextToFloat(edtQuantidadeAbracadeiraOneBlock));
                cv.put("QT_VEDAESCAPE", BeeUtils.editTextToFloat(edtQuantidadeVedaEscape));

            try {

                // The delete and the existence check use the same PEDIDO and ID_ITEM filter as
                // carregaDados, so the row loaded there is the one replaced or removed here.
                if(chkItemSemDetalhes.isChecked())
                { //DELETE
                    db_r3.delete("ESTUFADETALHES","PEDIDO=" + cCodigoPedido       + " and ID_ITEM="+cCodigoItem,null);
                }else {
                    // A probe query chooses between update and insert, which keeps one row per
                    // order and item. An update rewrites every column in cv, including CODIGO and
                    // ID_PEDIDOITEM_ESTUFA.
                    Cursor rs = db_r3.rawQuery("select ID_ITEM from ESTUFADETALHES where PEDIDO=" + cCodigoPedido + " and ID_ITEM="+cCodigoItem, null);
                    rs.moveToFirst();
                    if (!rs.isAfterLast()) {
                        db_r3.update("ESTUFADETALHES", cv, "PEDIDO=" + cCodigoPedido + " and ID_ITEM="+cCodigoItem, null);
                    } else {
                        db_r3.insert("ESTUFADETALHES", null, cv);
                    }
                    rs.close();
                }
            } catch(Exception e)
            {
                // Returning here skips setResult and the success dialog, so a failed write leaves
                // the fragment open with its values intact.
                BeeMsg.showAlert(cnt,"Ocorreu um Erro ao carregar os Dados.");
                return;
            }

            // The result is set only after a successful write and tells the caller that details
            // were handled, whether the row was saved or deleted.
            Intent intent = new Intent();
            intent.putExtra("INFORMOUDETALHES",true);
            setResult(Activity.RESULT_OK,intent);

            // The fragment is left only when the user dismisses the success dialog, not right
            // after the write.
            DialogInterface.OnClickListener listenerRetorno = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fragmentoVoltar();
                }
            };

            BeeMsg.showMessageWithBtnListener(cnt,"Sucesso","Dados gravados com sucesso.",listenerRetorno);

        } catch(Exception e)
        {
            // Reached by failures while building cv, such as a non-numeric code, and by failures
            // while setting the result or showing the dialog.
            BeeMsg.showAlert(cnt,"Ocorreu um Erro ao gravar os dados.");
        }
    }

    /**
     * Attaches the shared handler to each view in the list. The list is only read, so the caller
     * may clear it afterwards.
     */
    public void setDefaultHandler(ArrayList<View> fields) {
        View f = null;

        for (int i = 0; i < fields.size(); i++) {
            f = fields.get(i);
            f.setOnClickListener(handler);
        }
    }

    /**
     * Returns false for the back key and true for every other key code.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout without attaching it to container; all view lookups happen later, in
        // onActivityCreated.
        return inflater.inflate(R.layout.activity_estufadetalhes, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Passes the title "Detalhes do item" and a back-style menu to BeeFragment's own
        // onActivityCreated.
        super.onActivityCreated(savedInstanceState, "Detalhes do item", "", 0, MainActivity.TIPO_MENU.MENU_BACK);

        // The arguments bundle must be present and carry CONFIG, ITEMCODIGO, ITEMDESCRICAO,
        // PEDIDOCODIGO, PEDIDOITEM and PEDIDODESCRICAO. A null bundle throws a
        // NullPointerException on the next line.
        extras = getArguments();

        xconfig           =(xConfig)extras.getSerializable("CONFIG");

        cCodigoItem       = extras.getString("ITEMCODIGO");
        cDescricaoItem    = extras.getString("ITEMDESCRICAO");

        cCodigoPedido     = extras.getString("PEDIDOCODIGO");
        cCodigoPedItem    = BeeUtils.getExtrasInt(extras,"PEDIDOITEM");
        cDescricaoPedido  = extras.getString("PEDIDODESCRICAO");

        // db_r3 has to be set before carregaDados runs at the end of this method, and before any
        // save.
        db_r3 = BeeDB.getDB3();

        // cnt is the context used by every BeeMsg dialog in this class.
        cnt   = (Context) getActivity();

        // Every view is looked up by id. The handler, carregaDados and gravaDados dereference
        // these fields without null checks, so each id must exist in activity_estufadetalhes.
        lblDescricaoItem   = (TextView) findViewById(R.id.lblDescricaoItem);
        lblDescricaoPedido = (TextView)  findViewById(R.id.lblDescricaoPedido);

        chkItemSemDetalhes = (CheckBox)findViewById(R.id.chkItemSemDetalhes);
        pnlDetalhes        = (LinearLayout)findViewById(R.id.LayoutDetalhes);

        edtTamanhoDuto_1   = (EditText)findViewById(R.id.edtDimensao_Duto_1);
        edtTamanhoDuto_2   = (EditText)findViewById(R.id.edtDimensao_Duto_2);

        edtTamanhoEstufa_1 = (EditText)findViewById(R.id.edtDimensao_Estufa_1);
        edtTamanhoEstufa_2 = (EditText)findViewById(R.id.edtDimensao_Estufa_2);

        edtNumeroSerie  = (EditText)findViewById(R.id.edtNroSerie);
        edtQtdeCaixaAcr = (EditText)findViewById(R.id.edtQuantidadeCaixa);

        edtQtdeForro       = (EditText)findViewById(R.id.edtQuantidadeForro);
        edtQtdeHasteTerra  = (EditText)findViewById(R.id.edtQuantidadeHaste);
        edtQtdeVentuinha   = (EditText)findViewById(R.id.edtQuantidadeVentuinha);
        edtQtdeCubaDAgua   = (EditText)findViewById(R.id.edtQuantidadeCubadAgua);

        edtExaustorLateral = (EditText)findViewById(R.id.edtQuantidadeExaustor);
        edtFlapAutomatico  = (EditText)findViewById(R.id.edtQuantidadeFlapAuto);
        edtFlapTraseiro    = (EditText)findViewById(R.id.edtQuantidadeFlapTraseiro);

        edtQtdeHelice        = (EditText)findViewById(R.id.edtQuantidadeHelice);

        edtVedacaoCorreia    = (EditText)findViewById(R.id.edtQuantidadeVedacaoCorreia);
        edtQtdeKitFerragens  = (EditText)findViewById(R.id.edtQuantidadeKitFerragens);
        edtQtdeMancalPolia   = (EditText)findViewById(R.id.edtQuantidadeMancalPolia);
        edtQtdeJanelaDuto    = (EditText)findViewById(R.id.edtQuantidadeJanelaDuto);
        edtQtdeSuporteMotor  = (EditText)findViewById(R.id.edtQuantidadeSuporteMotor);

        edtQtdeCano_J       = (EditText)findViewById(R.id.edtQuantidadeCanoJ);
        edtQtdeCano_H       = (EditText)findViewById(R.id.edtQuantidadeCanoH);

        edtQtdeCachimboChamineFrontal  = (EditText)findViewById(R.id.edtQuantidadeCCF);
        edtQtdeCachimboFornalhaFrontal = (EditText)findViewById(R.id.edtQuantidadeCFF);
        edtQtdeCanoRetoFrontal = (EditText)findViewById(R.id.edtQuantidadeCRF);
        edtQtdeChamineFrontal  = (EditText)findViewById(R.id.edtQuantidadeCF);

        edtQtdeCachimboChamineLateral = (EditText)findViewById(R.id.edtQuantidadeCCL);
        edtQtdeCanoRetoLateral = (EditText)findViewById(R.id.edtQuantidadeCRL);
        edtQtdeChamineLateral  = (EditText)findViewById(R.id.edtQuantidadeCL);

        edtQtdeAspudo  = (EditText)findViewById(R.id.edtQuantidadeAspudo);
        edtQtdeCano_E  = (EditText)findViewById(R.id.edtQuantidadeCanoE);

        chkPorta_DR =(CheckBox)findViewById(R.id.chkPorta_DR);
        chkPorta_ES =(CheckBox)findViewById(R.id.chkPorta_ES);

        chkAparelho_CIC =(CheckBox)findViewById(R.id.chkAparelho_CIC);
        chkAparelho_EVO =(CheckBox)findViewById(R.id.chkAparelho_EVO);
        chkApoioCanos_LL=(CheckBox)findViewById(R.id.chkCanos_LL);
        chkApoioCanos_TR=(CheckBox)findViewById(R.id.chkCanos_TR);

        chkCantSuporteHelice_LL=(CheckBox)findViewById(R.id.chkHelice_LL);
        chkCantSuporteHelice_TR=(CheckBox)findViewById(R.id.chkHelice_TR);

        chkMotor_2CV=(CheckBox)findViewById(R.id.chkCV_2);
        chkMotor_3CV=(CheckBox)findViewById(R.id.chkCV_3);

        chkCorreia_2B92   = (CheckBox)findViewById(R.id.chk2_B_92);
        chkCorreia_2B100  = (CheckBox)findViewById(R.id.chk2_B_100);
        chkCorreia_2B94   = (CheckBox)findViewById(R.id.chk2_B_94);

        chkKitConstrucao_LL =(CheckBox)findViewById(R.id.chkConstrucao_LL);
        chkKitConstrucao_TR =(CheckBox)findViewById(R.id.chkConstrucao_TR);

        // Both sides of porta de carregamento share edtPortaQuantidade, and both janela sides
        // share the field bound a few lines below.
        chkPortaCarregamento_LL  =(CheckBox)findViewById(R.id.chkPorta_LL);
        chkPortaCarregamento_TR  =(CheckBox)findViewById(R.id.chkPorta_TR);

        edtQtdePortaCarregamento =(EditText)findViewById(R.id.edtPortaQuantidade);

        chkJanelaInspecao_LL  =(CheckBox)findViewById(R.id.chkJanela_LL);
        chkJanelaInspecao_TR  =(CheckBox)findViewById(R.id.chkJanela_TR);

        edtQtdeJanelaInspecao =(EditText)findViewById(R.id.edtJanelaInspecaoQuantidade);

        chkSuporteHelice_LL =(CheckBox)findViewById(R.id.chkSupHelice_LL);
        chkSuporteHelice_TR =(CheckBox)findViewById(R.id.chkSupHelice_TR);

        chkTitanic_OneBlock =(CheckBox)findViewById(R.id.chkTitanic_OneBlock);
        chkTitanic_Frontal  =(CheckBox)findViewById(R.id.chkTitanic_Frontal);
        chkTitanic_Lateral  =(CheckBox)findViewById(R.id.chkTitanic_Lateral);

        chkLadoChamine_DR = (CheckBox)findViewById(R.id.chkLadoChamine_DR);
        chkLadoChamine_ES = (CheckBox)findViewById(R.id.chkLadoChamine_ES);


        chkEnergiaMonofasica  =(CheckBox)findViewById(R.id.chkMonofasica);
        chkEnergiaTrifasica  =(CheckBox)findViewById(R.id.chkTrifasica);
        chkEnergiaBifasica  =(CheckBox)findViewById(R.id.chkBifasica);

        chkTipo1 =(CheckBox)findViewById(R.id.chkTipo1);
        chkTipo2 =(CheckBox)findViewById(R.id.chkTipo2);
        chkTipo3 =(CheckBox)findViewById(R.id.chkTipo3);
        chkTipo4 =(CheckBox)findViewById(R.id.chkTipo4);

        edtQtdeGradesMeio        = (EditText)findViewById(R.id.edtQuantidadeCGM);

        edtQuantidadePainelEletrico = (EditText)findViewById(R.id.edtQuantidadePainelEletrico);
        edtQuantidadeChamineOneBlock = (EditText)findViewById(R.id.edtQuantidadeChamineOneBlock);

        edtQuantidadeCachimboOneBlock = (EditText)findViewById(R.id.edtQuantidadeCachimboOneBlock);
        edtQuantidadeAbracadeiraOneBlock = (EditText)findViewById(R.id.edtQuantidadeAbracadeiraOneBlock);
        edtQuantidadeVedaEscape = (EditText)findViewById(R.id.edtQuantidadeVedaEscape);

        edtQtdeGradesParede      = (EditText)findViewById(R.id.edtQuantidadeCGP);

        // The switch and the two wooden grate fields work with the panels bound further down; all
        // of them must be bound before the handler or carregaDados uses them.
        swtGradesMadeira          = (Switch)findViewById(R.id.swtGradesMadeira);
        edtQtdeGradesMadeira      = (EditText)findViewById(R.id.edtQuantidadeGradesMadeira);
        edtTamanhoGradesMadeira   = (EditText)findViewById(R.id.edtTamanhoGradesMadeira);

        edtQtdeJanelaAmaciar      = (EditText)findViewById(R.id.edtQuantidadeJanelaAmaciar);

        edtQtdePeFerro_2_OrelhasFerro  = (EditText)findViewById(R.id.edtQuantidadePF_2_OCF);
        edtQtdePeFerro_3_OrelhasFerro  = (EditText)findViewById(R.id.edtQuantidadePF_3_OCF);
        edtQtdePeFerro_2_OrelhasMadeira= (EditText)findViewById(R.id.edtQuantidadePF_2_OM);
        edtQtdePeFerro_3_OrelhasMadeira= (EditText)findViewById(R.id.edtQuantidadePF_3_OM);
        edtObservacao= (EditText)findViewById(R.id.edtObservacao);

        pnlGradesMadeiraQtde     = (LinearLayout)findViewById(R.id.LayoutGradesMadeiraQtde);
        pnlGradesMadeiraTamanho  = (LinearLayout)findViewById(R.id.LayoutGradesMadeiraTamanho);

        btnGravar=(Button)findViewById(R.id.btnGravar);
        btnIgnorar=(Button)findViewById(R.id.btnIgnorar);
        btnResetar = (Button)findViewById(R.id.btnResetar);

        // Only the buttons, the checkboxes, the switch and chkItemSemDetalhes get the click
        // handler; text fields need none.
        ArrayList<View> fields;
        fields = new ArrayList<View>();
        fields.add(btnGravar);
        fields.add(btnIgnorar);
        fields.add(btnResetar);

        fields.add( chkAparelho_CIC );
        fields.add( chkAparelho_EVO );
        fields.add( chkApoioCanos_LL );
        fields.add( chkApoioCanos_TR );
        fields.add( chkCantSuporteHelice_LL );
        fields.add( chkCantSuporteHelice_TR );
        fields.add( chkCorreia_2B100 );
        fields.add( chkCorreia_2B92);
        fields.add( chkCorreia_2B94);
        fields.add( chkEnergiaBifasica);
        fields.add( chkEnergiaMonofasica);
        fields.add( chkEnergiaTrifasica);
        fields.add( chkJanelaInspecao_LL);
        fields.add( chkJanelaInspecao_TR);
        fields.add( chkKitConstrucao_LL);
        fields.add( chkKitConstrucao_TR);
        fields.add( chkMotor_2CV);
        fields.add( chkMotor_3CV);
        fields.add( chkPortaCarregamento_LL);
        fields.add( chkPortaCarregamento_TR);
        fields.add( chkSuporteHelice_LL);
        fields.add( chkSuporteHelice_TR);
        fields.add( chkTitanic_OneBlock);
        fields.add( chkTitanic_Frontal);
        fields.add( chkTitanic_Lateral);

        fields.add( chkPorta_DR );
        fields.add( chkPorta_ES );
        fields.add( chkLadoChamine_DR );
        fields.add( chkLadoChamine_ES );

        fields.add( chkTipo1 );
        fields.add( chkTipo2 );
        fields.add( chkTipo3 );
        fields.add( chkTipo4 );

        fields.add( swtGradesMadeira );

        fields.add( chkItemSemDetalhes);

        // The listeners stay attached after clear(), which only empties this local list.
        setDefaultHandler(fields);
        fields.clear();

        lblDescricaoItem.setText("Item: " + cCodigoItem + "-" + cDescricaoItem);

        // Loading comes last, once every view and listener is ready. The setChecked calls inside
        // carregaDados do not trigger the handler.
        carregaDados();
    }
}
