/*
 * Shows and edits one collection manifest, chosen by the "CODIGO" argument, as a fragment with a
 * general tab and an items tab. Base data comes from MANIFESTOCOLETA and MANIFESTOCOLETAITEM in
 * db_r3Att. Edits kept in MANCOLETA_MOBILE and MANCOLETAITEM_MOBILE in db_r3 override that base
 * data when shown. Every button is routed through the single listener handler, which picks its
 * action from the view id, so each button's id is first replaced by a HANDLE ordinal. Item rows
 * are built at runtime by Item, which clones template views, and tapping a row opens an inline
 * edit panel. onActivityCreated must run before any other method, because it binds the views,
 * opens both databases and then loads the header and the items.
 */
package bee.mobile.form.cadastro;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import bee.mobile.R;
import bee.mobile.classes.Cliente;
import bee.mobile.form.lista.GruposLista;
import bee.mobile.form.lista.ProdutosForm;
import bee.mobile.form.lista.ProdutosLista;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.outros.assinatura;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Formulário de cadastro de ManifestoColeta.
 */
public class ManifestoColetaCadForm extends BeeFragment {
    private int painelEspecificoAberto = 0;

    private static final int DATE_DIALOG_ID = 0;
    private static final int HOUR_DIALOG_ID = 1;

    /**
     * Read from the "CONFIG" argument and passed on unchanged to the report screen and the product
     * selection screens.
     */
    private xConfig xconfig = null;
    /**
     * Database holding the mobile-side tables MANCOLETA_MOBILE and MANCOLETAITEM_MOBILE. The local
     * "impressora" parameter is also read from it.
     */
    private SQLiteDatabase db_r3 = null;
    /**
     * Database holding MANIFESTOCOLETA, MANIFESTOCOLETAITEM and PRODUTOS. Every save here also
     * updates the FL_COLETADO flag of the manifest row.
     */
    private SQLiteDatabase db_r3Att = null;

    /**
     * The two tab bodies. The abaGeral and abaItens cases show one and hide the other.
     */
    private ScrollView ScrollViewGeral;
    private ScrollView ScrollViewItens;

    /**
     * Container for the item rows. Its child with id R.id.LayoutItem is the template row and is
     * never removed; every other LinearLayout child is a generated row.
     */
    private LinearLayout pnlContent = null;
    /**
     * These fields point at the edit fields of the panel opened last. The salvarEmbalagem case
     * reads them, so they are only meaningful after a row has been tapped.
     */
    private EditText txtEspecificoQtde;
    private EditText txtEspecificoPesoVolume;
    private EditText txtEspecificoObs;
    private Button btnAdicionar = null;
    private Button btnImprimir = null;
    private Button btnAssinatura = null;
    private Button btnVoltar = null;
    private Button btnGeral = null;
    private Button btnItens = null;
    private LinearLayout LayoutBottomGeral = null;

    /**
     * Customer signature image. It is loaded from IM_ASSCLIENTE, replaced by the signature
     * screen's result and written back by every salvaRegistro call; it stays null when no
     * signature exists.
     */
    private byte[] byteCliente = null;

    /**
     * The text of these two buttons holds the collection date as "dd/MM/yyyy" and the time as
     * "HH:mm". It is parsed back for the pickers and concatenated by salvaRegistro, and a time of
     * "00:00" means no time was set.
     */
    private Button btnDataColeta = null;
    private Button btnHoraColeta = null;

    private TextView lblCodigoCliente = null;
    private TextView lblNomeCliente = null;
    private TextView lblInfoCliente = null;

    private LinearLayout pnlUnidade = null;
    private TextView lblCodigoUnidade = null;
    private TextView lblNomeUnidade = null;
    private TextView lblInfoUnidade = null;

    private TextView lblCodigoTransportador = null;
    private TextView lblNomeTransportador = null;
    private TextView lblInfoTransportador = null;

    private TextView lblCodigoMotorista = null;
    private TextView lblNomeMotorista = null;
    private TextView lblInfoMotorista = null;
    private TextView lblInfoMotoristaPlaca = null;

    private TextView lblCodigoDestinoColeta = null;
    private TextView lblNomeDestinoColeta = null;
    private TextView lblInfoDestinoColeta = null;

    /**
     * Manifest id from the "CODIGO" argument. It is the key for every query and every save made by
     * this fragment.
     */
    private int cCodigo = 0;
    /**
     * The date and time last picked. The click cases preset them from the button text and the
     * picker listeners overwrite them.
     */
    private int cYear;
    private int cMonth;
    private int cDay;
    private int cHour;
    private int cMinute;

    /**
     * Read from the local parameter "impressora" at the end of onActivityCreated. Printing only
     * proceeds when it equals 2.
     */
    private Integer tipoImpressora;

    /**
     * Request codes passed to BeeUtils.navegacao. onActivityResult compares against them to tell
     * the returning screen apart.
     */
    private static final int RESULT_TELA_RELATORIO = 2;
    private static final int RESULT_TELA_ASSINATURA = 5;
    private static final int RESULT_TELA_ITENS = 6;

    /**
     * Sent as "TITULO" to the signature screen, and matched against the "tipo" extra it returns.
     */
    private static final String CLIENTE = "CLIENTE";

    /**
     * Shared click listener for every button on the form and on the edit panels. It converts the
     * view id back into a HANDLE constant, so any view attached to it must first have its id set
     * to a HANDLE ordinal, or the array lookup fails or runs the wrong case.
     */
    View.OnClickListener handler = new View.OnClickListener() {
        public void onClick(View v) {
            switch (HANDLE.values()[v.getId()]) {
                // Switching tabs only toggles visibility and the tab text colors. Neither tab's
                // content is reloaded.
                case abaGeral:
                    ScrollViewItens.setVisibility(View.GONE);
                    ScrollViewGeral.setVisibility(View.VISIBLE);
                    btnGeral.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                    btnItens.setTextColor(getResources().getColor(R.color.corTextoAba));
                    break;
                case abaItens:
                    ScrollViewItens.setVisibility(View.VISIBLE);
                    ScrollViewGeral.setVisibility(View.GONE);
                    btnGeral.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnItens.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                    break;
                // Opens the signature screen with the current image. The returned image is stored
                // and saved later, in onActivityResult under RESULT_TELA_ASSINATURA.
                case assinaturaCliente:
                    assinatura(CLIENTE);
                    BeeMsg.showMessage(getActivity(), "Sucesso", "Processo concluído.");
                    break;
                // Rebuilds a full date-time from the two buttons, adding ":00" for seconds, so
                // that the picker opens on the date already shown.
                case dataColeta: {
                    Calendar cal_atual = Calendar.getInstance();
                    cal_atual.setTime(BeeUtils.StrToDateTimeBR(btnDataColeta.getText().toString() + " " + btnHoraColeta.getText().toString() + ":00"));
                    cYear = cal_atual.get(Calendar.YEAR);
                    cMonth = cal_atual.get(Calendar.MONTH);
                    cDay = cal_atual.get(Calendar.DAY_OF_MONTH);
                    BeeUtils.showDialogData(getActivity(), cal_atual.getTime(), datePickerListener).show();
                    break;
                }
                // Same parsing as the date case, but only hour and minute are kept to preset the
                // time picker.
                case horaColeta: {
                    Calendar cal_atual = Calendar.getInstance();
                    cal_atual.setTime(BeeUtils.StrToDateTimeBR(btnDataColeta.getText().toString() + " " + btnHoraColeta.getText().toString() + ":00"));
                    cHour = cal_atual.get(Calendar.HOUR_OF_DAY);
                    cMinute = cal_atual.get(Calendar.MINUTE);
                    BeeUtils.showDialogHora(getActivity(), cal_atual.getTime(), timePickerListener).show();
                    break;
                }
                // The tag was copied from the row's tag when the panel opened: index 0 is the
                // manifest id, 1 the contract id and 2 the packaging id. Empty fields are saved as
                // 0 or "".
                case salvarEmbalagem:
                    String[] params = v.getTag().toString().split("\\|#\\|");
                    int cManifestoColetaId = Integer.parseInt(params[0]);
                    int cContratoId = Integer.parseInt(params[1]);
                    int cEmbalagemId = Integer.parseInt(params[2]);
                    float cEmbalagemQtde = (!BeeUtils.verificaVazio(txtEspecificoQtde.getText().toString()) ? BeeUtils.stringToFloatUSA(txtEspecificoQtde.getText().toString()) : 0);
                    float cEmbalagemPesoVolume = (!BeeUtils.verificaVazio(txtEspecificoPesoVolume.getText().toString()) ? BeeUtils.stringToFloatUSA(txtEspecificoPesoVolume.getText().toString()) : 0);
                    String cEmbalagemObs = (!BeeUtils.verificaVazio(txtEspecificoObs.getText().toString()) ? txtEspecificoObs.getText().toString() : "");
                    // "U" marks the mobile row as edited. Reloading the list afterwards rebuilds
                    // every row, which also removes the open edit panel.
                    salvaEmbalagem(cManifestoColetaId, cContratoId, cEmbalagemId, cEmbalagemQtde, cEmbalagemPesoVolume, cEmbalagemObs, "U");
                    ListaManifestoColetaItens();
                    break;
                // Closes the open edit panel and restores the alternating row colors without
                // saving anything.
                case cancelarEmbalagem:
                    removeItemListaSelecionado();
                    break;
                // Asks for confirmation before deleting. The decision is made inside the confirm
                // listener using the row data copied into the button tag.
                case excluirEmbalagem:

                    // Declared final so that the anonymous confirm listener below can read it.
                    final String tags = (String)v.getTag();

                    DialogInterface.OnClickListener cancelar = new DialogInterface.OnClickListener() {
                        // Choosing no does nothing beyond closing the dialog.
                        public void onClick( DialogInterface dialog, int id ){}
                    };

                    DialogInterface.OnClickListener confirmar = new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int id ){
                            String[] touchTags = tags.split("\\|#\\|");
                            final String prodcontrato = touchTags[6];
                            // Index 6 of the tag holds FL_EMB_CONTRATO. Contract items marked "S"
                            // are refused with a message and are neither changed nor deleted.
                            if("S".equals(prodcontrato)){
                                /* Não removo pois é item de contrato */
                                BeeMsg.showMessage(getActivity(), "Atenção", "Embalagem que pertence ao contrato não pode ser removida!");
                            }else{
                                // For a non-contract item, excluirEmbalagem marks the mobile row
                                // "D" and deletes the att row. Reloading then drops the row from
                                // the list.
                                int cManifestoColetaId = Integer.parseInt(touchTags[0]);
                                int cContratoId = Integer.parseInt(touchTags[1]);
                                int cEmbalagemId = Integer.parseInt(touchTags[2]);
                                excluirEmbalagem(cManifestoColetaId, cContratoId, cEmbalagemId);
                                ListaManifestoColetaItens();
                            }
                        }
                    };
                    BeeMsg.showAlertYesNo(getActivity(), "Exluir embalagem?", cancelar, confirmar);
                    break;
                // Opens the report screen for this manifest only when tipoImpressora is 2. On
                // return, onActivityResult may stamp the current time.
                case imprimir:
                    if (tipoImpressora.equals(2)) {
                        try {
                            // The report screen receives the config, the report type and the
                            // manifest id under "idMC".
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("CONFIG", ManifestoColetaCadForm.this.xconfig);
                            bundle.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtManifestoColeta);
                            bundle.putInt("idMC", cCodigo);
                            BeeUtils.navegacao(BeeRelatorio.class, bundle, true, ManifestoColetaCadForm.this, RESULT_TELA_RELATORIO);
                        } catch (Exception e) {
                        }
                    } else {
                        BeeMsg.showMessage(getActivity(), "Atenção", "Impressão implementada apenas para impressora bluetooth!");
                    }
                    break;
                // Opens a product selection screen. The chosen packaging comes back under
                // RESULT_TELA_ITENS.
                case adicionarEmbalagem:
                    showEmbalagens();
                    break;
            }
        }
    };

    /**
     * Writes the picked date into the button and saves right away through salvaRegistro, so no
     * separate save step exists for the date.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int Ano, int Mes, int Dia) {
            cYear = Ano;
            cMonth = Mes;
            cDay = Dia;
            // The picker month starts at 0, hence the +1. With Dia 5 and Mes 2 the day and month
            // parts become "05" and "03", and the year is padded to 4 digits.
            String cData = util.strZero(cDay, 2) +  "/" + util.strZero(cMonth + 1, 2) +  "/" + util.strZero(cYear, 4);
            btnDataColeta.setText(cData);
            salvaRegistro(cCodigo);
        }
    };

    /**
     * Writes the picked time as "HH:mm" and saves right away. Picking hora 0 and minuto 0 gives
     * "00:00", which salvaRegistro stores as a null collection date.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hora, int minuto) {
            cHour = hora;
            cMinute = minuto;
            String cHora = util.strZero(cHour, 2) +  ":" + util.strZero(cMinute, 2);
            btnHoraColeta.setText(cHora);
            salvaRegistro(cCodigo);
        }
    };

    /**
     * Controle da geração de Ids dinâmica dos Layouts/Views de itens automático
     */
    private enum HANDLE {
        /**
         * Each constant's ordinal, 0 for abaGeral through 9 for adicionarEmbalagem, is used as the
         * id of its view and mapped back by handler. Views and handler both use ordinal(), so they
         * only need to agree within one run.
         */
        abaGeral,
        abaItens,
        assinaturaCliente,
        dataColeta,
        horaColeta,
        salvarEmbalagem,
        cancelarEmbalagem,
        excluirEmbalagem,
        imprimir,
        adicionarEmbalagem
    }
    /**
     * Controle da geração de Ids dinâmica do Layout/Views de itens automático.
     */
    public class Item {
        /**
         * Manifest id of the row. It becomes the id of both row layouts and the offset added to
         * each template label id.
         */
        private final int incId;
        /**
         * pnlItem is the row that goes into pnlContent and carries the data tag and click
         * listener. pnlItemLine holds the four labels side by side.
         */
        private LinearLayout pnlItem;
        private LinearLayout pnlItemLine;
        private TextView lblItemCodigo;
        private TextView lblItemDescricao;

        private TextView lblItemQtde;
        private TextView lblItemPesoVolume;

        /**
         * Builds one row from the templates, whose labels must already hold this item's texts. The
         * tag joins the manifest, contract and packaging ids, the quantity, the weight or volume,
         * the observation and the contract flag with "|#|".
         */
        public Item(LinearLayout LayoutItem, LinearLayout LayoutItemLine, TextView lblCodigo, TextView lblDescricao, TextView lblQtde, TextView lblPesoVolume, Integer id_manifesto_coleta, Integer id_contrato, Integer id_embalagem, String fl_prodcontrato, float qt_quantidade, float vl_quantidade, String ds_observacao) {
            incId = id_manifesto_coleta;
            clone(LayoutItem, LayoutItemLine, lblCodigo, lblDescricao, lblQtde, lblPesoVolume);
            pnlItemLine.addView(lblItemCodigo);
            pnlItemLine.addView(lblItemDescricao);
            pnlItemLine.addView(lblItemQtde);
            pnlItemLine.addView(lblItemPesoVolume);
            pnlItem.addView(pnlItemLine);
            // Example: 12, 3, 45, 0.0f, 0.0f, an empty observation and "N" give
            // "12|#|3|#|45|#|0.0|#|0.0|#||#|N|#|". Splitting that tag drops the trailing empty
            // part and yields 7 fields with "" at index 5.
            pnlItem.setTag(id_manifesto_coleta + "|#|" + id_contrato + "|#|" + id_embalagem + "|#|" + qt_quantidade + "|#|" + vl_quantidade + "|#|" + ds_observacao + "|#|" + fl_prodcontrato + "|#|");
            // Final copy so that the click listener below can add the edit panel under this row.
            final LinearLayout pnlItemFinal = pnlItem;
            // Tapping a row opens an inline edit panel under it, first closing any panel already
            // open.
            pnlItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String[] params = v.getTag().toString().split("\\|#\\|");
                    float cQtdeEspecifico = BeeUtils.stringToFloatUSA(params[3]);
                    float cPesoVolumeEspecifico = BeeUtils.stringToFloatUSA(params[4]);
                    // Guards the observation index for tags with fewer than six fields.
                    String cObsEspecifico = (params.length > 5 ? params[5] : "");
                    // Removes other "EDIT" panels and resets the zebra colors before highlighting
                    // this row, so only one panel is open at a time.
                    removeItemListaSelecionado();
                    v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaSelecioada));
                    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with the row as parent so it gets matching layout params, but not
                    // attached until the end of the listener.
                    View viewSel = inflater.inflate(R.layout.activity_manifestocoletacadform_selec, (ViewGroup)v, false);
                    LinearLayout pnlItemSel = (LinearLayout) viewSel.findViewById(R.id.LayoutEspecificacaoItem);
                    // The plain "EDIT" tag is how removeItemListaSelecionado finds the panel. The
                    // keyed tag keeps the row data on the panel itself.
                    pnlItemSel.setTag("EDIT");
                    pnlItemSel.setTag(R.id.LayoutEspecificacaoItem, v.getTag().toString());
                    // Looks for the quantity field in the attached views first. If one is found
                    // with text, that text replaces the stored quantity and that field is kept;
                    // otherwise the new panel's own field is used.
                    txtEspecificoQtde = (EditText) findViewById(R.id.txtEspecificoItemQtde);
                    if (txtEspecificoQtde != null) {
                        if (!String.valueOf(txtEspecificoQtde.getText()).equals("")) {
                            cQtdeEspecifico = Float.parseFloat(String.valueOf(txtEspecificoQtde.getText()));
                        }
                    } else {
                        txtEspecificoQtde = (EditText) viewSel.findViewById(R.id.txtEspecificoItemQtde);
                    }
                    // A zero is shown as empty so the user can type directly. A value such as 2.5
                    // is shown as "2.5".
                    if(cQtdeEspecifico == 0)
                        txtEspecificoQtde.setText("");
                    else
                        txtEspecificoQtde.setText(String.valueOf(cQtdeEspecifico));
                    // Same lookup and fallback as the quantity field, applied to weight or volume.
                    txtEspecificoPesoVolume = (EditText) findViewById(R.id.txtEspecificoItemPesoVolume);
                    if (txtEspecificoPesoVolume != null) {
                        if (!String.valueOf(txtEspecificoPesoVolume.getText()).equals("")) {
                            cPesoVolumeEspecifico = Float.parseFloat(String.valueOf(txtEspecificoPesoVolume.getText()));
                        }
                    } else {
                        txtEspecificoPesoVolume = (EditText) viewSel.findViewById(R.id.txtEspecificoItemPesoVolume);
                    }
                    if(cPesoVolumeEspecifico == 0)
                        txtEspecificoPesoVolume.setText("");
                    else
                        txtEspecificoPesoVolume.setText(String.valueOf(cPesoVolumeEspecifico));
                    // The observation always comes from the new panel, filled from tag index 5.
                    txtEspecificoObs = (EditText) viewSel.findViewById(R.id.txtEspecificoItemObs);
                    txtEspecificoObs.setText(cObsEspecifico);
                    Button btnSalvar = (Button) viewSel.findViewById(R.id.btnSalvar);
                    Button btnCancelar = (Button) viewSel.findViewById(R.id.btnCancelar);
                    Button btnExcluir = (Button) viewSel.findViewById(R.id.btnExcluir);
                    // Each panel button gets the shared handler, its HANDLE ordinal as id and the
                    // row tag, which the handler splits to find the item's ids.
                    btnSalvar.setOnClickListener(handler);
                    btnSalvar.setId(HANDLE.salvarEmbalagem.ordinal());
                    btnSalvar.setTag(v.getTag().toString());
                    btnCancelar.setOnClickListener(handler);
                    btnCancelar.setId(HANDLE.cancelarEmbalagem.ordinal());
                    btnCancelar.setTag(v.getTag().toString());
                    btnExcluir.setOnClickListener(handler);
                    btnExcluir.setId(HANDLE.excluirEmbalagem.ordinal());
                    btnExcluir.setTag(v.getTag().toString());
                    // Text sizes are rescaled in pixels through BeeUtils.transformTextSize, based
                    // on each button's current size.
                    btnCancelar.setTextSize(TypedValue.COMPLEX_UNIT_PX, BeeUtils.transformTextSize(getActivity(), btnCancelar.getTextSize()));
                    btnExcluir.setTextSize(TypedValue.COMPLEX_UNIT_PX, BeeUtils.transformTextSize(getActivity(), btnExcluir.getTextSize()));
                    btnSalvar.setTextSize(TypedValue.COMPLEX_UNIT_PX, BeeUtils.transformTextSize(getActivity(), btnSalvar.getTextSize()));
                    // Attaches the panel inside the row, below pnlItemLine.
                    pnlItemFinal.addView(viewSel);
                }
            });
        }

        /**
         * Gera uma instância e realiza um clone dos elementos da Classe Item.
         * @param LayoutItem {@link LinearLayout}
         * @param LayoutItemLine {@link LinearLayout}
         * @param lblCodigo  {@link TextView}
         * @param lblDescricao {@link TextView}
         * @param lblQtde {@link TextView}
         * @param lblPesoVolume {@link TextView}
         */
        public void clone(LinearLayout LayoutItem, LinearLayout LayoutItemLine, TextView lblCodigo, TextView lblDescricao, TextView lblQtde, TextView lblPesoVolume) {
            // The row copies layout params, orientation, weight sum, minimum height and padding
            // from the template row.
            pnlItem = new LinearLayout(getActivity());
            pnlItem.setId(incId);
            pnlItem.setLayoutParams(LayoutItem.getLayoutParams());
            // The color depends on the child count before this row is added. With only the
            // template present the count is 1, so the row gets corLinhaListaRegistroPar, matching
            // the index-parity rule in removeItemListaSelecionado.
            if ((pnlContent.getChildCount() % 2) == 0) {
                pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
            } else {
                pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
            }
            pnlItem.setOrientation(LayoutItem.getOrientation());
            pnlItem.setWeightSum(LayoutItem.getWeightSum());
            pnlItem.setMinimumHeight(LayoutItem.getMinimumHeight());
            pnlItem.setPadding(LayoutItem.getPaddingLeft(), LayoutItem.getPaddingTop(), LayoutItem.getPaddingRight(), LayoutItem.getPaddingBottom());
            pnlItem.setVisibility(View.VISIBLE);

            // The inner line copies its settings from the template line and shares the row's id.
            pnlItemLine = new LinearLayout(getActivity());
            pnlItemLine.setId(incId);
            pnlItemLine.setLayoutParams(LayoutItemLine.getLayoutParams());
            pnlItemLine.setOrientation(LayoutItemLine.getOrientation());
            pnlItemLine.setMinimumHeight(LayoutItemLine.getMinimumHeight());
            pnlItemLine.setPadding(LayoutItemLine.getPaddingLeft(), LayoutItemLine.getPaddingTop(), LayoutItemLine.getPaddingRight(), LayoutItemLine.getPaddingBottom());

            // Each label's id is the template label id plus incId. Its text is copied from the
            // template, which ListaManifestoColetaItens fills just before creating the Item.
            lblItemCodigo = new TextView(getActivity());
            lblItemCodigo.setId(lblCodigo.getId() + incId);
            lblItemCodigo.setText(lblCodigo.getText());
            lblItemCodigo.setLayoutParams(lblCodigo.getLayoutParams());
            lblItemCodigo.setGravity(lblCodigo.getGravity());
            lblItemCodigo.setPadding(lblCodigo.getPaddingLeft(), lblCodigo.getPaddingTop(), lblCodigo.getPaddingRight(), lblCodigo.getPaddingBottom());
            lblItemCodigo.setTextColor(lblCodigo.getTextColors());

            lblItemDescricao = new TextView(getActivity());
            lblItemDescricao.setId(lblDescricao.getId() + incId);
            lblItemDescricao.setText(lblDescricao.getText());
            lblItemDescricao.setLayoutParams(lblDescricao.getLayoutParams());
            lblItemDescricao.setGravity(lblDescricao.getGravity());
            lblItemDescricao.setTextColor(lblDescricao.getTextColors());

            lblItemQtde = new TextView(getActivity());
            lblItemQtde.setId(lblQtde.getId() + incId);
            lblItemQtde.setText(lblQtde.getText());
            lblItemQtde.setLayoutParams(lblQtde.getLayoutParams());
            lblItemQtde.setGravity(lblQtde.getGravity());
            lblItemQtde.setTextColor(lblQtde.getTextColors());
            lblItemQtde.setTypeface(lblQtde.getTypeface());

            lblItemPesoVolume = new TextView(getActivity());
            lblItemPesoVolume.setId(lblPesoVolume.getId() + incId);
            lblItemPesoVolume.setText(lblPesoVolume.getText());
            lblItemPesoVolume.setLayoutParams(lblPesoVolume.getLayoutParams());
            lblItemPesoVolume.setGravity(lblPesoVolume.getGravity());
            lblItemPesoVolume.setTextColor(lblPesoVolume.getTextColors());
            lblItemPesoVolume.setTypeface(lblPesoVolume.getTypeface());
        }
    }
    /**
     * Remove itens da lista de embalagens
     */
    public void removeItensListaEmbalagens() {
        // Collects generated rows first and removes them afterwards, so removals do not shift
        // indices during the scan. The template row R.id.LayoutItem and any child that is not a
        // LinearLayout are kept.
        List<View> viewRemove = new ArrayList<View>();
        for (int i = 0; i < pnlContent.getChildCount(); i++) {
            View v = pnlContent.getChildAt(i);
            if (v != null) {
                if (v instanceof LinearLayout) {
                    if (v.getId() != R.id.LayoutItem) {
                        viewRemove.add(v);
                    }
                }
            }
        }
        // Second pass performs the removals collected above.
        for (View v : viewRemove) {
            pnlContent.removeView(v);
        }
    }
    /**
     * Remove o item da Lista atual quando selecionado outro.
     */
    public void removeItemListaSelecionado() {
        // Resets every child of pnlContent, template included, to the alternating color by index,
        // then strips any child tagged "EDIT" from the generated rows.
        for (int i = 0; i < pnlContent.getChildCount(); i++) {
            View v = pnlContent.getChildAt(i);
            // Even index gets corLinhaListaRegistroImpar and odd index gets
            // corLinhaListaRegistroPar, the same parity that Item.clone uses when adding rows.
            if ((i % 2) == 0) {
                v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
            } else {
                v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
            }
            // A new removal list per row, so panels are removed only from the row that contains
            // them.
            List<View> viewRemove = new ArrayList<View>();
            if (v != null) {
                if (v instanceof LinearLayout) {
                    if (v.getId() != R.id.LayoutItem) {
                        for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
                            View v2 = ((ViewGroup) v).getChildAt(j);
                            if (v2 != null) {
                                if (v2 instanceof LinearLayout) {
                                    // Only LinearLayouts tagged exactly "EDIT" are removed; the
                                    // row's pnlItemLine keeps no such tag.
                                    if ("EDIT".equals(v2.getTag())) {
                                        viewRemove.add(v2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Removal happens after the inner scan so that the child indices stay valid while
            // scanning.
            for (View vRemove : viewRemove) {
                ((LinearLayout) v).removeView(vRemove);
            }

        }
    }
    
    /**
     * Opens the signature screen titled with tipo. For CLIENTE the current image is sent so it can
     * be shown.
     */
    private void assinatura(String tipo) {
        Bundle b = new Bundle();
        b.putString("TITULO", tipo);
        if (CLIENTE.equals(tipo)) {
            b.putByteArray("IMG", byteCliente);
        }
        BeeUtils.navegacao(assinatura.class, b, true, this, RESULT_TELA_ASSINATURA);
    }
    
    /**
     * Lista do registro ManifestoColeta no formulário.
     * */
    public void ListaManifestoColeta() {
        //Cursor att
        Cursor cmanifestocoleta = db_r3Att.rawQuery("select * from MANIFESTOCOLETA where id_manifesto_coleta = " + cCodigo,
                null);
        // The manifest row must exist in MANIFESTOCOLETA; the reads below assume the cursor sits
        // on a row.
        cmanifestocoleta.moveToFirst();
        //Cursor mobile
        Cursor cmancoleta = db_r3.rawQuery("select * from MANCOLETA_MOBILE where id_manifesto_coleta = " + cCodigo, null);
        cmancoleta.moveToFirst();
        // Starts from the base date. A MANCOLETA_MOBILE row, when present, replaces it even with
        // null, and also supplies the signature.
        String DT_DATA_COLETA = cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("DT_DATA_COLETA"));
        if (cmancoleta.getCount() > 0) {
            // DT_DATA_COLETA
            String DT_DATA_COLETA_MOBILE = cmancoleta.getString(cmancoleta.getColumnIndex("DT_DATA_COLETA"));
            // salvaRegistro stores "dd/MM/yyyy HH:mm", so ":00" is added to match the format
            // StrToDateTimeBR parses elsewhere, as "HH:mm" becomes "HH:mm:00".
            if (DT_DATA_COLETA_MOBILE != null) DT_DATA_COLETA_MOBILE += ":00";
            DT_DATA_COLETA = DT_DATA_COLETA_MOBILE;
            // IM_ASSCLIENTE
            byteCliente = cmancoleta.getBlob(cmancoleta.getColumnIndex("IM_ASSCLIENTE"));
        }
        // With a date, both buttons are filled from it. Without one, only the date button shows
        // today and the time button keeps its current text.
        if(!BeeUtils.verificaVazio(DT_DATA_COLETA)) {
            btnDataColeta.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDateTimeBR(DT_DATA_COLETA)));
            btnHoraColeta.setText(BeeUtils.GetHoraFormatadaHM(BeeUtils.StrToDateTimeBR(DT_DATA_COLETA)));
        } else {
            btnDataColeta.setText(BeeUtils.GetDataFormatada(new Date()));
        }

        /* Cliente */
        Cliente.informaCliente(
                cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("ID_CLIENTE"))
                ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("NM_CLIENTE"))
                ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("DS_ENDERECO_CLIENTE"))
                ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("ID_CPF_CNPJ_CLIENTE"))
                ,null
                ,null
                ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("DS_END_NUMERO_CLIENTE"))
                ,null
                ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("DS_BAIRRO_CLIENTE"))
                ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("NM_CIDADE_CLIENTE"))
                ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("UF_ESTADO_CLIENTE"))
                ,null
                ,null
                ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("DS_COMPLEMENTO_CLIENTE"))
        );
        // Each party is read back from Cliente.getInstance() and Cliente.getInformacoes() right
        // after its own informaCliente call. The labels must be set before the next call, and this
        // order is kept for every party below.
        lblCodigoCliente.setText(BeeUtils.formataId(Cliente.getInstance().id) + " - ");
        lblNomeCliente.setText(Cliente.getInstance().nome);
        lblInfoCliente.setText(Cliente.getInformacoes());
        /* Unidade */
        if (cmanifestocoleta.getInt(cmanifestocoleta.getColumnIndex("ID_UNIDADE")) > 0) {
            Cliente.informaCliente(
                    cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("ID_UNIDADE"))
                    ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("NM_UNIDADE"))
                    ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("DS_ENDERECO_UNIDADE"))
                    ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("ID_CPF_CNPJ_UNIDADE"))
                    ,null
                    ,null
                    ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("DS_END_NUMERO_UNIDADE"))
                    ,null
                    ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("DS_BAIRRO_UNIDADE"))
                    ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("NM_CIDADE_UNIDADE"))
                    ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("UF_ESTADO_UNIDADE"))
                    ,null
                    ,null
                    ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("DS_COMPLEMENTO_UNIDADE"))
            );
            lblCodigoUnidade.setText(BeeUtils.formataId(Cliente.getInstance().id) + " - ");
            lblNomeUnidade.setText(Cliente.getInstance().nome);
            lblInfoUnidade.setText(Cliente.getInformacoes());
        } else {
            pnlUnidade.setVisibility(View.GONE);
        }
        /* Transportador */
        Cliente.informaCliente(
                cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("ID_TRANSPORTADOR"))
                ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("NM_TRANSPORTADOR"))
                ,null
                ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("ID_CPF_CNPJ_TRANSPORTADOR"))
                ,null
                ,null
                ,null
                ,null
                ,null
                ,null
                ,null
                ,null
                ,null
                ,null
        );
        lblCodigoTransportador.setText(BeeUtils.formataId(Cliente.getInstance().id) + " - ");
        lblNomeTransportador.setText(Cliente.getInstance().nome);
        lblInfoTransportador.setText(Cliente.getInformacoes());
        /* Motorista */
        Cliente.informaCliente(
                cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("ID_MOTORISTA"))
                ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("NM_MOTORISTA"))
                ,null
                ,null
                ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("NR_TELEFONE_MOTORISTA"))
                ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("NR_CELULAR_MOTORISTA"))
                ,null
                ,null
                ,null
                ,null
                ,null
                ,null
                ,null
                ,null
        );
        lblCodigoMotorista.setText(BeeUtils.formataId(Cliente.getInstance().id) + " - ");
        lblNomeMotorista.setText(Cliente.getInstance().nome);
        lblInfoMotorista.setText(Cliente.getInformacoes());
        // The plate is shown as plain text after "Placa: ", outside the Cliente data.
        lblInfoMotoristaPlaca.setText("Placa: " + cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("DS_PLACA_MOTORISTA")));
        /* Destino Coleta */
        Cliente.informaCliente(
                cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("ID_DESTINOCOLETA"))
                ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("NM_DESTINOCOLETA"))
                ,null
                ,cmanifestocoleta.getString(cmanifestocoleta.getColumnIndex("ID_CPF_CNPJ_DESTINOCOLETA"))
                ,null
                ,null
                ,null
                ,null
                ,null
                ,null
                ,null
                ,null
                ,null
                ,null
        );
        lblCodigoDestinoColeta.setText(BeeUtils.formataId(Cliente.getInstance().id) + " - ");
        lblNomeDestinoColeta.setText(Cliente.getInstance().nome);
        lblInfoDestinoColeta.setText(Cliente.getInformacoes());
    }
    /**
     * Lista dos itens do ManifestoColeta no formulário.
     * */
    public void ListaManifestoColetaItens() {
        // Kept outside the try so that finally can close it when an exception occurs mid-loop.
        Cursor cursor = null;
        try {
            //Cursor att
            String query = "select * from MANIFESTOCOLETAITEM where " + getWhere(cCodigo);
            cursor = db_r3Att.rawQuery(query, null);
            cursor.moveToFirst();

            // Template views from the layout. Their texts are overwritten for each item and then
            // copied by Item, and the total labels are updated in place.
            LinearLayout LayoutItem = (LinearLayout) findViewById(R.id.LayoutItem);
            LinearLayout LayoutItemLine = (LinearLayout) findViewById(R.id.LayoutItemLine);
            TextView lblItemCodigo = (TextView) findViewById(R.id.lblItemCodigo);
            TextView lblItemDescricao = (TextView) findViewById(R.id.lblItemDescricao);
            TextView lblItemQtde = (TextView) findViewById(R.id.lblItemQtde);
            TextView lblItemPesoVolume = (TextView) findViewById(R.id.lblItemPesoVolume);
            TextView lblItemQtdeTotal = (TextView) findViewById(R.id.lblItemQtdeTotal);
            TextView lblItemPesoVolumeTotal = (TextView) findViewById(R.id.lblItemPesoVolumeTotal);

            // Closes any edit panel and removes every generated row first, so each call rebuilds
            // the whole list rather than appending to it.
            removeItemListaSelecionado();
            removeItensListaEmbalagens();
            // Running totals across the items. With no items, the total labels are not touched and
            // keep their previous text.
            float _cQtdeTotal = 0;
            float _cPesoVolumeTotal = 0;

            while (cursor.isAfterLast() == false) {
                lblItemCodigo.setText(cursor.getString(cursor.getColumnIndex("ID_EMBALAGEM")));
                lblItemDescricao.setText(cursor.getString(cursor.getColumnIndex("DS_EMBALAGEM")));

                //Cursor mobile
                String query2 = "select * from MANCOLETAITEM_MOBILE where FL_OPERACAO <> 'D' and " + getWhere(cursor.getInt(cursor.getColumnIndex("ID_MANIFESTO_COLETA")), cursor.getInt(cursor.getColumnIndex("ID_CONTRATO")), cursor.getInt(cursor.getColumnIndex("ID_EMBALAGEM")));
                // A mobile row for the same three ids, not marked 'D', overrides the att quantity,
                // weight or volume and observation.
                Cursor cdados = db_r3.rawQuery(query2, null);
                cdados.moveToFirst();

                float _cQtde = 0;
                float _cPesoVolume = 0;
                String ds_observacao = "";
                if (cdados.getCount() > 0) {
                    // Values are rounded to 3 decimals before display and before summing; for
                    // example 2.34567 becomes 2.346.
                    _cQtde = BeeUtils.round(cdados.getFloat(cdados.getColumnIndex("QT_QUANTIDADE")),3);
                    _cPesoVolume = BeeUtils.round(cdados.getFloat(cdados.getColumnIndex("VL_QUANTIDADE")),3);
                    ds_observacao = cdados.getString(cdados.getColumnIndex("DS_OBSERVACAO"));
                } else {
                    _cQtde = BeeUtils.round(cursor.getFloat(cursor.getColumnIndex("QT_QUANTIDADE")),3);
                    _cPesoVolume = BeeUtils.round(cursor.getFloat(cursor.getColumnIndex("VL_QUANTIDADE")),3);
                    ds_observacao = cursor.getString(cursor.getColumnIndex("DS_OBSERVACAO"));
                }
                // Closed on each pass because a new cursor is opened for every item.
                cdados.close();
                lblItemQtde.setText(BeeUtils.formataNumero(_cQtde, "#,###,###,##0.000"));
                lblItemPesoVolume.setText(BeeUtils.formataNumero(_cPesoVolume, "#,###,###,##0.000"));
                // Totals are the sums of the rounded values. The labels are rewritten after every
                // item, so they end with the full sums.
                _cQtdeTotal += _cQtde;
                _cPesoVolumeTotal += _cPesoVolume;
                lblItemQtdeTotal.setText(BeeUtils.formataNumero(_cQtdeTotal, "#,###,###,##0.000"));
                lblItemPesoVolumeTotal.setText(BeeUtils.formataNumero(_cPesoVolumeTotal, "#,###,###,##0.000"));
                // The Item takes the values actually shown, whether from the mobile row or the att
                // row, so the edit panel opens with the same numbers.
                Item item = new Item(LayoutItem, LayoutItemLine, lblItemCodigo, lblItemDescricao, lblItemQtde, lblItemPesoVolume
                        ,cursor.getInt(cursor.getColumnIndex("ID_MANIFESTO_COLETA"))
                        ,cursor.getInt(cursor.getColumnIndex("ID_CONTRATO"))
                        ,cursor.getInt(cursor.getColumnIndex("ID_EMBALAGEM"))
                        ,cursor.getString(cursor.getColumnIndex("FL_EMB_CONTRATO"))
                        ,_cQtde
                        ,_cPesoVolume
                        ,ds_observacao);
                // The row's color was chosen from the child count just before this add.
                pnlContent.addView(item.pnlItem);
                cursor.moveToNext();
            }
            // Normal close; finally only closes again if an exception left the cursor open.
            cursor.close();
        }catch(Exception e){
            // Any failure, such as a missing column, is shown as a message. The rows built before
            // the failure stay on screen.
            String stMsg = "*** MENSAGEM DE ERRO *** "+e.getMessage();
            BeeMsg.showMessage(getActivity(), "SQL ERR", stMsg.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }

    @Override
    public void onStart() {
        // Hands the current activity to BeeUtils on each start, as onActivityCreated also does.
        super.onStart();
        BeeUtils.getObj().setCnt(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate( R.layout.activity_manifestocoletacadform, container, false );
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: pnlContent, the arguments, both databases and all labels must be ready
        // before the two list methods run.
        super.onActivityCreated(savedInstanceState);
        BeeUtils.getObj().setCnt( getActivity() );
        pnlContent = (LinearLayout) findViewById(R.id.LayoutContent);
        // carrega extras
        xconfig = (xConfig) getArguments().getSerializable("CONFIG");
        // Manifest id that keys every later query. With 42 the title shows "Código [00042]".
        cCodigo = BeeUtils.getExtrasInt(getArguments(), "CODIGO");
        setActionBarTitle("Manifesto de coleta", "Código [" + BeeUtils.formataNumero(cCodigo, "00000") + "]", 0, MainActivity.TIPO_MENU.MENU_BACK);
        // db_r3 holds the mobile tables and db_r3Att the base tables; both must be open before the
        // loads below.
        db_r3 = BeeDB.getDB3();
        db_r3Att = BeeDB.getDB3_user();
        ScrollViewGeral = (ScrollView) findViewById(R.id.ScrollViewGeral);
        ScrollViewItens = (ScrollView) findViewById(R.id.ScrollViewItens);
        btnGeral = (Button) findViewById(R.id.btnGeral);
        // The layout id is replaced by the HANDLE ordinal. After this, findViewById(R.id.btnGeral)
        // no longer finds the button, so the field reference must be used.
        btnGeral.setId(HANDLE.abaGeral.ordinal());
        btnGeral.setOnClickListener(handler);
        btnItens = (Button) findViewById(R.id.btnItens);
        btnItens.setId(HANDLE.abaItens.ordinal());
        btnItens.setOnClickListener(handler);
        btnGeral.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
        btnItens.setTextColor(getResources().getColor(R.color.corTextoAba));
        btnDataColeta = (Button) findViewById(R.id.btnDataColeta);
        btnDataColeta.setId(HANDLE.dataColeta.ordinal());
        btnDataColeta.setOnClickListener(handler);
        btnHoraColeta = (Button) findViewById(R.id.btnHoraColeta);
        btnHoraColeta.setId(HANDLE.horaColeta.ordinal());
        btnHoraColeta.setOnClickListener(handler);
        lblCodigoCliente = (TextView) findViewById(R.id.lblCodigoCliente);
        lblNomeCliente = (TextView) findViewById(R.id.lblNomeCliente);
        lblInfoCliente = (TextView) findViewById(R.id.lblInfoCliente);
        pnlUnidade = (LinearLayout) findViewById(R.id.LayoutUnidade);
        lblCodigoUnidade = (TextView) findViewById(R.id.lblCodigoUnidade);
        lblNomeUnidade = (TextView) findViewById(R.id.lblNomeUnidade);
        lblInfoUnidade = (TextView) findViewById(R.id.lblInfoUnidade);
        lblCodigoTransportador = (TextView) findViewById(R.id.lblCodigoTransportador);
        lblNomeTransportador = (TextView) findViewById(R.id.lblNomeTransportador);
        lblInfoTransportador = (TextView) findViewById(R.id.lblInfoTransportador);
        lblCodigoMotorista = (TextView) findViewById(R.id.lblCodigoMotorista);
        lblNomeMotorista = (TextView) findViewById(R.id.lblNomeMotorista);
        lblInfoMotorista = (TextView) findViewById(R.id.lblInfoMotorista);
        lblInfoMotoristaPlaca = (TextView) findViewById(R.id.lblInfoMotoristaPlaca);
        lblCodigoDestinoColeta = (TextView) findViewById(R.id.lblCodigoDestinoColeta);
        lblNomeDestinoColeta = (TextView) findViewById(R.id.lblNomeDestinoColeta);
        lblInfoDestinoColeta = (TextView) findViewById(R.id.lblInfoDestinoColeta);
        // Header first, then items. The items' template views and pnlContent are already bound at
        // this point.
        this.ListaManifestoColeta();
        this.ListaManifestoColetaItens();
        btnAdicionar = (Button) findViewById(R.id.btnAdicionar);
        btnAdicionar.setId(HANDLE.adicionarEmbalagem.ordinal());
        btnAdicionar.setOnClickListener(handler);
        btnImprimir = (Button) findViewById(R.id.btnImprimir);
        btnImprimir.setId(HANDLE.imprimir.ordinal());
        btnImprimir.setOnClickListener(handler);
        btnAssinatura = (Button) findViewById(R.id.btnAssinaturaCliente);
        btnAssinatura.setId(HANDLE.assinaturaCliente.ordinal());
        btnAssinatura.setOnClickListener(handler);
        btnVoltar = (Button) findViewById(R.id.btnVoltar);
        btnVoltar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                fragmentoVoltar();
            }
        });
        // carrega propriedades
        tipoImpressora = BeeUtils.getParamLocalInt("impressora", db_r3);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        // Handles the result from the signature, report and product selection screens, keyed by
        // request code.
        super.onActivityResult(requestCode, resultCode, arg2);
        // For a signature result, a "tipo" equal to CLIENTE replaces byteCliente. An unset time
        // ("00:00") is stamped with the current time, and the record is saved when cCodigo is
        // above 0.
        if (requestCode == RESULT_TELA_ASSINATURA) {
            // Slides the returning screen out to the right.
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            if (arg2 != null) {
                if (arg2.getStringExtra("tipo") != null) {
                    byte[] img = arg2.getByteArrayExtra("img");
                    // A result without a "tipo" extra changes nothing; any other tipo skips the
                    // image but still runs the time stamp and save.
                    if (arg2.getStringExtra("tipo").equals(CLIENTE)) {
                        byteCliente = img;
                    }
                    //Atualiza hora atual
                    if ("00:00".equals(btnHoraColeta.getText().toString())) {
                        // Stamping the time here means the later save stores a full date-time
                        // instead of null.
                        btnHoraColeta.setText(BeeUtils.GetHoraFormatadaHM(new Date()));
                    }
                    //Salva o registro
                    if(Integer.valueOf(cCodigo) > 0){
                        salvaRegistro(cCodigo);
                    }
                }
            }
        } else if (requestCode == RESULT_TELA_RELATORIO) {
            // After the report screen, an unset time is stamped with the current time and saved.
            // An existing time is left as it is.
            if ("00:00".equals(btnHoraColeta.getText().toString())) {
                //Atualiza hora atual
                btnHoraColeta.setText(BeeUtils.GetHoraFormatadaHM(new Date()));
                //Atualiza registro
                salvaRegistro(cCodigo);
            }
        } else if (requestCode == RESULT_TELA_ITENS) {
            // For a product result, a "codigoembalagem" above 0 is added as a new item, and the
            // list is then reloaded.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            if (arg2 != null) {
                String cEmbalagem = "";
                int cCodigoEmbalagem = 0;
                int cContrato = 0;
                if (arg2.getIntExtra("codigoembalagem", 0) > 0) {
                    cCodigoEmbalagem = arg2.getIntExtra("codigoembalagem", 0);
                    //Select Cursor atual (reset)
                    Cursor cPRODUTOS = BeeUtils.getCursor("select DESCRICAO from PRODUTOS where CODIGO = " + cCodigoEmbalagem, db_r3Att);
                    // The description is read from PRODUTOS and the contract id from the
                    // manifest's existing items, through the BeeUtils cursor helpers.
                    cEmbalagem = cPRODUTOS != null ? BeeUtils.getCursorStr(cPRODUTOS, "DESCRICAO") : "";
                    cPRODUTOS.close();
                    //Select Cursor atual (reset)
                    Cursor ccontrato = BeeUtils.getCursor("select ID_CONTRATO from MANIFESTOCOLETAITEM where " + getWhere(cCodigo), db_r3Att);
                    // The contract id taken from the manifest's items keys both the att insert and
                    // the mobile insert below.
                    cContrato = ccontrato != null ? BeeUtils.getCursorInt(ccontrato, "ID_CONTRATO") : 0;
                    //Close
                    ccontrato.close();
                    //Atualiza
                    salvaEmbalagemATT(cCodigo, cContrato, cCodigoEmbalagem, cEmbalagem);
                    // The new item starts with zero quantity, zero weight or volume and an empty
                    // observation, marked "I". salvaEmbalagemATT runs first so that the reload
                    // lists it.
                    salvaEmbalagem(cCodigo, cContrato, cCodigoEmbalagem, 0, 0, "", "I");
                    // Rebuilds the rows so that the newly added item appears.
                    ListaManifestoColetaItens();
                }
            }
        } else {
            // Any other request code reloads the items whenever the items tab button is visible.
            if (btnItens.getVisibility() == View.VISIBLE) {
                ListaManifestoColetaItens();
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back goes through fragmentoVoltar.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            this.fragmentoVoltar();
        }
        // Returns true for every key, so every key press counts as handled here.
        return true;
    }
    private void showEmbalagens(){
        Bundle b = new Bundle();
        Class c = null;
        // The screen is chosen by local parameters: with "utilizanovalistaitem" set,
        // "produto_pesquisa" picks GruposLista or ProdutosLista; otherwise ProdutosForm is opened.
        boolean utilizanovalistaitem = BeeUtils.getParamLocalBol("utilizanovalistaitem", "1", BeeDB.getDB3());
        if(utilizanovalistaitem){
            boolean produto_pesquisa = BeeUtils.getParamLocalBol("produto_pesquisa", "2", BeeDB.getDB3());
            if(produto_pesquisa){
                c = GruposLista.class;
            }else{
                c = ProdutosLista.class;
            }
        }else{
            c = ProdutosForm.class;
        }
        // The flags tell the selection screen it is picking items for a manifest.
        b.putSerializable("CONFIG", xconfig);
        b.putString("MANIFESTOCOLETA",            "S");
        b.putString("DIGITA",                     "S");
        b.putString("CDIGITAPEDIDO",              "S");
        // The manifest id is sent under both pedido keys, PEDIDO and CPEDPEDIDO.
        b.putInt(   "PEDIDO",                   cCodigo);
        b.putInt(   "CPEDPEDIDO",               cCodigo);
        // Sends whatever Cliente.getInstance() holds at call time. In this fragment the last
        // informaCliente call is the destination block of ListaManifestoColeta.
        b.putString("CLIENTE",                    Cliente.getInstance().id);
        b.putString("CPEDCLIENTE",                Cliente.getInstance().id);
        b.putString("NOME",                       Cliente.getInstance().nome);
        b.putString("CPEDNOME",                   Cliente.getInstance().nome);
        BeeUtils.navegacao(c, b, true, this, RESULT_TELA_ITENS);
    }
    private String getWhere(Integer id_manifesto_coleta, Integer id_contrato, Integer id_embalagem) {
        // Builds the WHERE text by concatenation; getWhere(12, 3, 45) gives "id_manifesto_coleta =
        // 12 and id_contrato = 3 and id_embalagem = 45".
        return "id_manifesto_coleta = " + id_manifesto_coleta
                + " and id_contrato = " + id_contrato
                + " and id_embalagem = " + id_embalagem;
    }
    private String getWhere(Integer id_manifesto_coleta) {
        // Single-key form used for the manifest header tables.
        return "id_manifesto_coleta = " + id_manifesto_coleta;
    }
    /**
     * Verifica campo existente no Banco de dados.
     * */
    private boolean verificaExisteRegistro(Integer id_manifesto_coleta) {
        Cursor cursor = null;
        try {
            // Checks MANCOLETA_MOBILE only, not the att table.
            cursor = db_r3.rawQuery("select id_manifesto_coleta from MANCOLETA_MOBILE where " + getWhere(id_manifesto_coleta), null);
            cursor.moveToFirst();
            // One or more rows means an update will be made; zero means an insert.
            if (cursor.getCount() > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any error is reported as "not found", which leads salvaRegistro to insert.
            return false;
        } finally {
            cursor.close();
        }
    }
    /**
     * Verifica campo existente no Banco de dados.
     * */
    private boolean verificaExisteRegistro(Integer id_manifesto_coleta, Integer id_contrato, Integer id_embalagem) {
        Cursor cursor = null;
        try {
            // Same check on MANCOLETAITEM_MOBILE, using all three ids.
            cursor = db_r3.rawQuery("select id_manifesto_coleta from MANCOLETAITEM_MOBILE where " + getWhere(id_manifesto_coleta, id_contrato, id_embalagem), null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            cursor.close();
        }
    }
    /**
     * Salva o registro.
     * */
    private void salvaRegistro(Integer id_manifesto_coleta) {
        // The collection date is "dd/MM/yyyy HH:mm" built from the two buttons, or null when the
        // time reads "00:00".
        String pdDataColeta = null;
        if(!"00:00".equals(btnHoraColeta.getText().toString())) {
            pdDataColeta = btnDataColeta.getText().toString() + " " + btnHoraColeta.getText().toString();
        }
        // Upserts the MANCOLETA_MOBILE row, keyed only by manifest id.
        if(verificaExisteRegistro(id_manifesto_coleta)) {
            ContentValues cv = new ContentValues();
            if (pdDataColeta == null) cv.putNull("DT_DATA_COLETA");
            else cv.put("DT_DATA_COLETA", pdDataColeta);
            // The signature is written on both paths, so a null byteCliente stores a null image.
            cv.put("IM_ASSCLIENTE", byteCliente);
            db_r3.update("MANCOLETA_MOBILE", cv, getWhere(id_manifesto_coleta), null);
        } else {
            // The insert path also sets the key column, which the update path leaves unchanged.
            ContentValues cv = new ContentValues();
            cv.put("ID_MANIFESTO_COLETA", id_manifesto_coleta);
            if (pdDataColeta == null) cv.putNull("DT_DATA_COLETA");
            else cv.put("DT_DATA_COLETA", pdDataColeta);
            cv.put("IM_ASSCLIENTE", byteCliente);
            db_r3.insert("MANCOLETA_MOBILE", null, cv);
        }

        // The att header gets FL_COLETADO "N" and a copy of the date in DT_DATA_COLETA_MOBILE. The
        // id written equals the WHERE key, so it does not change.
        ContentValues cvMaster = new ContentValues();
        cvMaster.put("ID_MANIFESTO_COLETA", id_manifesto_coleta);
        cvMaster.put("FL_COLETADO", "N");

        if (pdDataColeta == null) cvMaster.putNull("DT_DATA_COLETA_MOBILE");
        else cvMaster.put("DT_DATA_COLETA_MOBILE", pdDataColeta);

        db_r3Att.update("MANIFESTOCOLETA", cvMaster, getWhere(id_manifesto_coleta), null);
    }
    /**
     * Salva/Atualiza a embalagem no banco de dados att.
     * */
    private void salvaEmbalagemATT(Integer id_manifesto_coleta, Integer id_contrato, Integer id_embalagem, String ds_embalagem) {
        // The att insert is skipped when the item already exists in MANIFESTOCOLETAITEM.
        if(!existeEmbalagemATT(id_manifesto_coleta, id_contrato, id_embalagem)) {
            // New att rows start with zero quantity, zero weight or volume, unit "KGR",
            // composition "UNI" and null observation and values.
            ContentValues cv = new ContentValues();
            cv.put("ID_MANIFESTO_COLETA", id_manifesto_coleta);
            cv.put("ID_CONTRATO", id_contrato);
            cv.put("ID_EMBALAGEM", id_embalagem);
            cv.put("DS_EMBALAGEM", ds_embalagem);
            cv.put("QT_QUANTIDADE", 0);
            cv.put("FL_UNIDADE", "KGR");
            cv.put("VL_QUANTIDADE", 0);
            cv.putNull("DS_OBSERVACAO");
            cv.putNull("VL_VALOR_UNIDADE");
            cv.putNull("VL_VALOR");
            cv.put("FL_COMPOSICAO_VALOR", "UNI");
            //Insere / Atualiza TABELA MANIFESTOCOLETAITEM
            db_r3Att.insert("MANIFESTOCOLETAITEM", null, cv);
        }
    }
    /**
     * True when MANIFESTOCOLETAITEM already holds the three ids. Only the count is used, so the
     * cursor is never moved.
     */
    private boolean existeEmbalagemATT(Integer id_manifesto_coleta, Integer id_contrato, Integer id_embalagem) {
        Cursor cursor = db_r3Att.rawQuery("select id_manifesto_coleta from MANIFESTOCOLETAITEM where " + getWhere(id_manifesto_coleta, id_contrato, id_embalagem), null);
        try {
            // The cursor is closed even though only its count was read.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
    /**
     * Salva/Atualiza a embalagem no banco de dados mobile.
     * */
    private void salvaEmbalagem(Integer id_manifesto_coleta, Integer id_contrato, Integer id_embalagem
            ,float qt_quantidade, float vl_quantidade, String ds_observacao, String fl_operacao) {
        // Upserts MANCOLETAITEM_MOBILE keyed by the three ids. fl_operacao is "U" from the edit
        // panel, "I" from adding and "D" from deleting.
        if(verificaExisteRegistro(id_manifesto_coleta, id_contrato, id_embalagem)) {
            ContentValues cv = new ContentValues();
            // Both paths round to 3 decimals and write the operation flag. Re-adding an item that
            // was marked "D" therefore turns it back to "I".
            cv.put("QT_QUANTIDADE", BeeUtils.round(qt_quantidade, 3));
            cv.put("VL_QUANTIDADE", BeeUtils.round(vl_quantidade, 3));
            cv.put("DS_OBSERVACAO", ds_observacao);
            cv.put("FL_OPERACAO", fl_operacao);
            //Insere / Atualiza TABELA MANCOLETAITEM_MOBILE
            db_r3.update("MANCOLETAITEM_MOBILE", cv, getWhere(id_manifesto_coleta, id_contrato, id_embalagem), null);
        } else {
            // The insert path also writes the three key columns.
            ContentValues cv = new ContentValues();
            cv.put("ID_MANIFESTO_COLETA", id_manifesto_coleta);
            cv.put("ID_CONTRATO", id_contrato);
            cv.put("ID_EMBALAGEM", id_embalagem);
            cv.put("QT_QUANTIDADE", BeeUtils.round(qt_quantidade, 3));
            cv.put("VL_QUANTIDADE", BeeUtils.round(vl_quantidade, 3));
            cv.put("DS_OBSERVACAO", ds_observacao);
            cv.put("FL_OPERACAO", fl_operacao);
            //Insere / Atualiza TABELA MANCOLETAITEM_MOBILE
            db_r3.insert("MANCOLETAITEM_MOBILE", null, cv);
        }
        // Any item change also sets FL_COLETADO to "N" on the att header.
        ContentValues cvMaster = new ContentValues();
        cvMaster.put("ID_MANIFESTO_COLETA", id_manifesto_coleta);
        cvMaster.put("FL_COLETADO", "N");
        db_r3Att.update("MANIFESTOCOLETA", cvMaster, getWhere(id_manifesto_coleta), null);
    }
    /**
     * Exclui a embalagem no banco de dados.
     * */
    private void excluirEmbalagem(Integer id_manifesto_coleta, Integer id_contrato, Integer id_embalagem) {
        // First marks the mobile row "D" with zeroed values, then deletes the att row. The reload
        // then no longer lists the item, because the list is driven by MANIFESTOCOLETAITEM.
        salvaEmbalagem(id_manifesto_coleta, id_contrato, id_embalagem, 0, 0, "", "D");
        //Exclui TABELA MANIFESTOCOLETAITEM
        db_r3Att.delete("MANIFESTOCOLETAITEM", getWhere(id_manifesto_coleta, id_contrato, id_embalagem), null);
    }
}
