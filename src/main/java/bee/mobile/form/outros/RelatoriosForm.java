/*
 * Builds the reports menu: on activity creation it opens three databases, preloads month/year
 * groups, closed loads and positivation codes into lists, and probes for optional data (RLP
 * orders, history rows, more than one seller, note PDFs on external storage). Only the menu labels
 * those checks allow are shown. A single click listener switches on the label text, so each string
 * added to the list must match its case label exactly. Simple entries navigate straight to another
 * form with the config in a Bundle. Grupos, Cargas and Positivações first open a picker dialog
 * built from the preloaded lists, and Notas rebuilds the CARGA table from PDF file names before
 * opening the note list.
 */
package bee.mobile.form.outros;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import bee.mobile.R;
import bee.mobile.form.lista.ConsultaPedidosLista;
import bee.mobile.form.lista.GruposForm;
import bee.mobile.form.lista.NotaListaForm;
import bee.mobile.form.lista.PositivacaoForm;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelatoriosForm extends BeeFragment {

    /**
     * Sentinel added as the last period choice; when it is picked, period 0 is passed on instead
     * of a parsed id.
     */
    private static final String TODOS = "TODOS";
    private xConfig xconfig = null;
    /**
     * db_r3 is only written here, by mostraNotasCarga into CARGA; db_r3Att holds the report tables
     * and company params; db_r3AttHis holds HISTORICO.
     */
    private SQLiteDatabase db_r3;
    private SQLiteDatabase db_r3Att;
    private SQLiteDatabase db_r3AttHis;

    private List<String> itensGrupos = new ArrayList<String>();
    /**
     * Filled in the same loop as itensCargasId, so label i and carga id i describe the same row,
     * and showCargas maps a dialog position through that index.
     */
    private List<String> itensCargas = new ArrayList<String>();
    private List<Integer> itensCargasId = new ArrayList<>();
    private List<String> itensPositivacoes = new ArrayList<>();
    private List<String> itensPositivacoesPeriodo = new ArrayList<>();
    /**
     * Set by the group dialog click just before chamaTelaGrupos reads them.
     */
    private String cMes,cAno;

    /**
     * Rebuilt from scratch on each Notas click.
     */
    private List<String> arquivos = null;

    private void chamaConsultaPedidos() {
        Bundle it = new Bundle();
        it.putSerializable("CONFIG", xconfig);
        BeeUtils.navegacao(ConsultaPedidosLista.class, it, true, this, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_relatoriosform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState, "Relatórios", null, R.drawable.ic_toolbar_relatorio, MainActivity.TIPO_MENU.MENU_LATERAL);
        Bundle bd = this.getArguments();
        // The arguments must carry a serialized xConfig under CONFIG; its idEmpresa is used later
        // for the flex params.
        this.xconfig = (xConfig) bd.getSerializable("CONFIG");
        db_r3 = BeeDB.getDB3();
        db_r3Att = BeeDB.getDB3_user();
        db_r3AttHis = BeeDB.getDB3_hist();

        // Each loader only appends to its list, and the lists must be filled before the menu is
        // built, because empty lists make the menu clicks show a toast instead of a dialog.
        carregaGrupos();
        carregaCargas();
        carregaPositivacoes();

        Boolean temNotas = false;
        Boolean temPedidosRlp = false;
        Boolean temHistorico = false;
        Boolean temHistoricoVendedor = false;

        // Consulta de Vendas appears only when PEDIDO_IMP exists and has at least one row with
        // fl_tipo_exp RLP.
        if (BeeUtils.tabelaExiste(db_r3Att, "PEDIDO_IMP")) {
            Cursor cur = BeeUtils.getCursor("select * from pedido_imp where fl_tipo_exp = 'RLP'", db_r3Att);
            if (BeeUtils.getCursorValido(cur) && cur.getCount() > 0) {
                temPedidosRlp = true;
            }
            BeeUtils.closeCursor(cur);
        }

        if (BeeUtils.tabelaExiste(db_r3AttHis, "HISTORICO")) {
            Cursor cur = BeeUtils.getCursor("select * from HISTORICO", db_r3AttHis);
            if (BeeUtils.getCursorValido(cur) && cur.getCount() > 0) {
                temHistorico = true;
            }
            BeeUtils.closeCursor(cur);

            // Counts distinct sellers in the history; the per-seller entry is added only for two
            // or more.
            cur = BeeUtils.getCursor("select count(distinct(vendedor)) as vendedores from HISTORICO", db_r3AttHis);

            if (BeeUtils.getCursorValido(cur) && cur.getCount() > 0) {
                int vendedores = cur.getInt(cur.getColumnIndex("vendedores"));
                if (vendedores > 1) {
                    temHistoricoVendedor = true;
                }
            }
            BeeUtils.closeCursor(cur);
        }

        // Verifica se existem PDFs de notas na pasta do aplicativo
        File caminho = new File(Environment.getExternalStorageDirectory() + "/beeMobile");
        // Same filter as mostraNotasCarga; names are upper-cased first, so "nfe_1.pdf" matches
        // too. listFiles gives null when the folder is missing, which the next line treats as no
        // notes.
        File[] files = caminho.listFiles((dir, name) ->
                (name.toUpperCase().startsWith("CRG_NFE_") || name.toUpperCase().startsWith("NFE_"))
                        && name.toUpperCase().endsWith(".PDF")
        );
        temNotas = files != null && files.length > 0;
        ListView listview = (ListView) findViewById(R.id.listview);
        ArrayList<String> lst = new ArrayList<>();
        // Flex is offered only when the company param ID_FLEX_CFG is above 0.
        if (BeeUtils.getParamEmpresaInt("ID_FLEX_CFG", db_r3Att, xconfig.idEmpresa) > 0) {
            lst.add("Flex");
        }
        lst.add("Grupos");

        lst.add("Cargas");
        if (temHistorico) {
            lst.add("Histórico");
            lst.add("Histórico de vendas");
        }
        if (temHistoricoVendedor) {
            lst.add("Histórico de vendas por vendedor");
        }
        lst.add("Positivações");
        lst.add("Cancelar Documento");
        if (temNotas) {
            lst.add("Notas");
        }

        if (temPedidosRlp) {
            lst.add("Consulta de Vendas");
        }

        // The five NexusForm entries are added only when one of the three BeeTnc checks is true.
        if (BeeTnc.isSaEletronicos() || BeeTnc.isFruitSulPolpas() || BeeTnc.isSalgadosCongelados())
        {
            lst.add("Nexus - Evolução de vendas");
            lst.add("Nexus - Evolução de vendas por mês");
            lst.add("Nexus - Indicador e-commerce");
            lst.add("Nexus - Cadastro meta");
            lst.add("Nexus - Carteira cliente");
        }

        final ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < lst.size(); ++i) {
            list.add(lst.get(i));
        }
        // The adapter gets a copy of the labels in menu order; its ids come from each label's
        // position.
        final StableArrayAdapter adapter = new StableArrayAdapter(getContext(), android.R.layout.simple_list_item_1, list);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener((parent, view, position, id) -> {
            Bundle it;
            String item = (String) parent.getItemAtPosition(position);
            // Dispatch is by label text, not by position, because the list length and order change
            // with the checks above.
            switch (item) {
                case "Histórico de vendas":
                    chamaTelaHistoricoVendas();
                    break;
                case "Histórico de vendas por vendedor":
                    chamaTelaHistoricoVendedor();
                    break;
                case "Notas":
                    mostraNotasCarga();
                    break;
                case "Histórico":
                    chamaTelaHistorico();
                    break;
                case "Cancelar Documento":
                    chamaTelaHistoricoNotas();
                    break;
                case "Flex":
                    float saldoFlex;
                    // Reads VL_SALDO_FLEX for the current company and shows it formatted as a sale
                    // value.
                    saldoFlex = BeeUtils.getParamEmpresaFloat("VL_SALDO_FLEX", db_r3Att, xconfig.idEmpresa);
                    String msgFlex = "";
                    msgFlex = BeeUtils.formataNumeroVendaValor(saldoFlex);
                    BeeMsg.showMessage(getActivity(), "Saldo flex", msgFlex);
                    break;
                case "Grupos":
                    // An empty list gives a toast rather than an empty picker.
                    if (itensGrupos.size() > 0) {
                        showGrupos();
                    } else
                        BeeMsg.showToast(getActivity(), "Nenhum grupo existente!");
                    break;
                case "Cargas":
                    if (itensCargas.size() > 0) {
                        showCargas();
                    } else
                        BeeMsg.showToast(getActivity(), "Nenhuma carga existente!");
                    break;
                case "Positivações":
                    if (itensPositivacoes.size() > 0) {
                        showPositivacoes();
                    } else
                        BeeMsg.showToast(getActivity(), "Nenhuma positivação existente!");
                    break;
                case "Consulta de Vendas":
                    chamaConsultaPedidos();
                    break;
                case "Nexus - Evolução de vendas":
                    // Every NexusForm entry sends the same config and differs only in the FORM
                    // string, which selects the screen inside NexusForm.
                    it = new Bundle();
                    it.putSerializable("CONFIG", xconfig);
                    it.putString("FORM", "frmEvolucaoVenda");
                    BeeUtils.navegacao(NexusForm.class, it, true, this, 1);
                    break;
                case "Nexus - Evolução de vendas por mês":
                    it = new Bundle();
                    it.putSerializable("CONFIG", xconfig);
                    it.putString("FORM", "frmEvolucaoVendaMes");
                    BeeUtils.navegacao(NexusForm.class, it, true, this, 1);
                    break;
                case "Nexus - Indicador e-commerce":
                    it = new Bundle();
                    it.putSerializable("CONFIG", xconfig);
                    it.putString("FORM", "frmIndicadorEcommerceB2B");
                    BeeUtils.navegacao(NexusForm.class, it, true, this, 1);
                    break;
                case "Nexus - Cadastro meta":
                    it = new Bundle();
                    it.putSerializable("CONFIG", xconfig);
                    it.putString("FORM", "frmCadastroMeta");
                    BeeUtils.navegacao(NexusForm.class, it, true, this, 1);
                    break;
                case "Nexus - Carteira cliente":
                    it = new Bundle();
                    it.putSerializable("CONFIG", xconfig);
                    it.putString("FORM", "frmCarteiraCliente");
                    BeeUtils.navegacao(NexusForm.class, it, true, this, 1);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Adds one "MM/YYYY" label per distinct month and year in REL_GRUPO_META, ordered by year then
     * month. A one-digit month is padded, so NR_MES 7 gives "07/" plus the year, which showGrupos
     * splits on "/" back into cMes "07" and cAno. Any exception is shown in a dialog and saved
     * through util, and labels added before the failure are kept. Nothing happens when the table
     * is missing.
     */
    public void carregaGrupos() {

        if (BeeUtils.tabelaExiste(db_r3Att, "REL_GRUPO_META")) {
            try {
                StringBuilder sql = new StringBuilder();
                sql.append("SELECT NR_MES, NR_ANO FROM REL_GRUPO_META GROUP BY NR_MES, NR_ANO ORDER BY NR_ANO, NR_MES");

                Cursor cur = db_r3Att.rawQuery("" + sql.toString(), null);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String cTmpMes = "";
                    cTmpMes = cur.getString(cur.getColumnIndex("NR_MES"));
                    // Only one-digit values are padded; "12" stays as it is.
                    if (cTmpMes.length() == 1) {
                        cTmpMes = "0".concat(cTmpMes);
                    }

                    itensGrupos.add(cTmpMes + "/" + cur.getString(cur.getColumnIndex("NR_ANO")));
                    cur.moveToNext();
                }
                cur.close();

            } catch (Exception e) {
                String vMessage = "*** MENSAGEM DE ERRO *** " + e.getMessage();
                util u = new util();
                u.showmessage(getActivity(), "SQL ERR", vMessage.toString());
                u.SaveErrMensagem(vMessage);
            }
        }
    }

    /**
     * Adds one "id - description" label per distinct positivation, ordered by id, so id 4 with
     * description X gives "4 - X". showPositivacoes later splits on "-" and trims the first part
     * to get the id back. Errors are reported the same way as in carregaGrupos.
     */
    public void carregaPositivacoes() {
        if (BeeUtils.tabelaExiste(db_r3Att, "REL_POSITIVACAO")) {
            try {
                StringBuilder sql = new StringBuilder();
                sql.append("SELECT id_positiva, ds_positiva FROM REL_POSITIVACAO GROUP BY id_positiva, ds_positiva ORDER BY id_positiva, ds_positiva");
                Cursor cur = db_r3Att.rawQuery("" + sql.toString(), null);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    itensPositivacoes.add(BeeUtils.getCursorStr(cur, "ID_POSITIVA") +
                            " - " + BeeUtils.getCursorStr(cur, "DS_POSITIVA"));
                    cur.moveToNext();
                }
                cur.close();

            } catch (Exception e) {
                String vMessage = "*** MENSAGEM DE ERRO *** " + e.getMessage();
                util u = new util();
                u.showmessage(getActivity(), "SQL ERR", vMessage.toString());
                u.SaveErrMensagem(vMessage);
            }
        }
    }

    public void carregaPositivacoesPeriodo(int positivacao) {
        try {
            itensPositivacoesPeriodo.clear();
            StringBuilder sql = new StringBuilder();
            // Grouped by the range text only, so each distinct range shows once; the int id is
            // concatenated directly into the SQL.
            sql.append("SELECT ds_positiva_inicial_final, id_positiva_periodo FROM REL_POSITIVACAO where id_positiva = " + positivacao + " GROUP BY ds_positiva_inicial_final ORDER BY id_positiva_periodo");

            Cursor cur = db_r3Att.rawQuery("" + sql.toString(), null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                itensPositivacoesPeriodo.add(BeeUtils.getCursorStr(cur, "ID_POSITIVA_PERIODO")
                        + " - " + BeeUtils.getCursorStr(cur, "DS_POSITIVA_INICIAL_FINAL"));
                cur.moveToNext();
            }
            itensPositivacoesPeriodo.add(TODOS);
            cur.close();

        } catch (Exception e) {
            String vMessage = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            util u = new util();
            u.showmessage(getActivity(), "SQL ERR", vMessage.toString());
            u.SaveErrMensagem(vMessage);
        }
    }

    /**
     * The dialog items are itensGrupos in order, so the clicked index is also the list index.
     */
    public void showGrupos() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Grupos:");
        String[] s = new String[itensGrupos.size()];

        builder.setItems(itensGrupos.toArray(s),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Only non-negative indexes are handled, so no list lookup is made with
                        // -1.
                        if (item >= 0) {
                            String sel = itensGrupos.get(item);
                            String[] array = sel.split("/");
                            cMes = array[0];
                            cAno = array[1];
                            chamaTelaGrupos();
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Picking a positivation opens a second dialog for its periods. The period list must be loaded
     * before that dialog is built, because the builder copies the list into an array at that
     * moment.
     */
    public void showPositivacoes() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Positivação:");
        String[] s = new String[itensPositivacoes.size()];
        builder.setItems(itensPositivacoes.toArray(s),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item >= 0) {
                            try {
                                String sel = itensPositivacoes.get(item);
                                String[] array = sel.split("-");
                                // "4 - X" splits into "4 " and " X", and trimming gives 4; a head
                                // that is not a number throws and is only printed, so no period
                                // dialog opens.
                                int positivacao = Integer.valueOf(array[0].trim());
                                carregaPositivacoesPeriodo(positivacao); // Carrega os períodos da positivação
                                showPositivacoesPeriodo(positivacao); // Mostra período para escolha
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showPositivacoesPeriodo(int positivacao) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Período:");
        String[] s = new String[itensPositivacoesPeriodo.size()];
        builder.setItems(itensPositivacoesPeriodo.toArray(s),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item >= 0) {
                            try {
                                String sel = itensPositivacoesPeriodo.get(item);
                                String[] array = sel.split("-");

                                int positivacaoPeriodo = 0;
                                if (!TODOS.equals(itensPositivacoesPeriodo.get(item))) {

                                    positivacaoPeriodo = Integer.valueOf(array[0].trim());
                                }

                                chamaTelaPositivacao(positivacao, positivacaoPeriodo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Lists closed loads from CARGA_FECHAMENTO ordered by date. DT_FECHAMENTO of at least 8 chars
     * is read as yyyyMMdd and turned into dd/MM/yyyy; null or shorter values become "Sem data".
     * The id is padded to five digits, so carga 42 gives "00042 - " plus the date. Unlike the
     * other loaders, this one has no try block.
     */
    public void carregaCargas() {
        if (BeeUtils.tabelaExiste(db_r3Att, "CARGA_FECHAMENTO")) {
            DecimalFormat df = new DecimalFormat("00000");
            Cursor cur = db_r3Att.rawQuery("select * from CARGA_FECHAMENTO order by DT_FECHAMENTO", null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String dt = cur.getString(cur.getColumnIndex("DT_FECHAMENTO"));
                if (dt != null && dt.length() > 7)
                    dt = dt.substring(6, 8) + "/" + dt.substring(4, 6) + "/" + dt.substring(0, 4);
                else dt = "Sem data";

                // For companies whose razão social or fantasia params contain certain words, loads
                // without a date are left out. The cursor must be advanced before continue, or the
                // loop would read the same row forever.
                if (dt.equals("Sem data") && (BeeUtils.getParamEmpresaStr("NM_RAZAO_SOCIAL", db_r3Att).contains("PARTENON")
                        || BeeUtils.getParamEmpresaStr("NM_FANTASIA", db_r3Att).contains("VITAL"))) {
                    cur.moveToNext();
                    continue;
                }
                itensCargas.add(df.format(cur.getInt(cur.getColumnIndex("ID_CARGA"))) + " - " + dt);
                // Added in step with the label so both lists keep the same length and order.
                itensCargasId.add(cur.getInt(cur.getColumnIndex("ID_CARGA")));
                cur.moveToNext();
            }
            cur.close();
        }
    }

    /**
     * The clicked index picks the carga id from itensCargasId, and BeeRelatorio is opened with
     * report type rtPrestacaoServico for that load.
     */
    public void showCargas() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Cargas:");
        String[] s = new String[itensCargas.size()];
        builder.setItems(itensCargas.toArray(s),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item >= 0) {
                            Bundle it = new Bundle();
                            it.putSerializable("CONFIG", xconfig);
                            it.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtPrestacaoServico);
                            it.putInt("cargaCodigo", itensCargasId.get(item));
                            BeeUtils.navegacao(BeeRelatorio.class, it, true);
                        }
                        return;
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reads the given column from the first EMPRESA_CAD row and compares it to valorComp with
     * equals. The column name is concatenated into the SQL, so it must be a real column name. Any
     * exception, such as an unknown column or a null value hitting equals, gives false.
     */
    public boolean verificaParam(String coluna, String valorComp) {
        String campo = coluna;
        try {
            Cursor cur = db_r3Att.rawQuery("select " + campo + " from EMPRESA_CAD", null);
            if (!cur.isAfterLast()) {
                cur.moveToFirst();
                String valorBuscado = cur.getString(cur.getColumnIndex(campo));
                return valorBuscado.equals(valorComp);
            }
            cur.close();

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Sends the cMes and cAno left by the last group click; called before any click, both are
     * null.
     */
    public void chamaTelaGrupos() {
        Bundle k;
        k = new Bundle();
        k.putSerializable("CONFIG", this.xconfig);
        k.putString("MES", this.cMes);
        k.putString("ANO", this.cAno);
        BeeUtils.navegacao(GruposForm.class, k, true, this, 1);
    }

    public void chamaTelaPositivacao(int positivacao, int positivacaoPeriodo) {
        Bundle k = new Bundle();
        k.putSerializable("CONFIG", this.xconfig);
        k.putInt("POSITIVACAO", positivacao);
        k.putInt("POSITIVACAOPERIODO", positivacaoPeriodo);
        BeeUtils.navegacao(PositivacaoForm.class, k, true, this, 1);
    }

    public void finalizar() {

    }

    /**
     * Opens the same form as chamaTelaHistorico; only the CANCELAR flag differs from the RELATORIO
     * flag set there.
     */
    public void chamaTelaHistoricoNotas() {
        Bundle k = new Bundle();
        k.putSerializable("CONFIG", this.xconfig);
        k.putBoolean("CANCELAR", true);
        BeeUtils.navegacao(HistoricoListaNotasForm.class, k, true, this, 1);
    }

    public void chamaTelaHistorico() {
        Bundle k = new Bundle();
        k.putSerializable("CONFIG", this.xconfig);
        k.putBoolean("RELATORIO", true);
        BeeUtils.navegacao(HistoricoListaNotasForm.class, k, true, this, 1);
    }

    public void chamaTelaHistoricoVendas() {
        Bundle k = new Bundle();
        k.putSerializable("CONFIG", this.xconfig);
        BeeUtils.navegacao(HistoricoVendasForm.class, k, true, this, 1);
    }

    public void chamaTelaHistoricoVendedor() {
        Bundle k = new Bundle();
        k.putSerializable("CONFIG", this.xconfig);
        BeeUtils.navegacao(HistoricoVendedorForm.class, k, true, this, 1);
    }

    /**
     * Lists the note PDFs in the app folder, empties CARGA in db_r3, and inserts one row for each
     * name without "boleto". Those rows get SEQ numbered from 1, FL_SEL "N", and DOC and DATA
     * parsed from the name. It then opens NotaListaForm.
     */
    public void mostraNotasCarga() {

        arquivos = new ArrayList<>();
        File caminho = new File(Environment.getExternalStorageDirectory() + "/beeMobile");
        File[] files = caminho.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return (name.toUpperCase().startsWith("CRG_NFE_") || name.toUpperCase().startsWith("NFE_")) && name.toUpperCase().endsWith(".PDF");
            }
        });

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!file.isDirectory()) {
                arquivos.add(file.getName());
            }
        }

        // Deletes all rows so the table holds only the files found now.
        db_r3.delete("CARGA", null, null);
        int cont = 1;
        String DOC = "";
        String arquivo = "";
        String DT = "";
        ContentValues cv = new ContentValues();
        for (int i = 0; i < arquivos.size(); i++) {
            arquivo = (String) arquivos.get(i);
            // The check is case-sensitive, and skipped files do not use up a SEQ number, so SEQ
            // stays consecutive over the inserted rows.
            if (!arquivo.contains("boleto")) {
                // Names are split on "_". Field 1 is the client, field 2 the document number and
                // field 3 a yyyyMMdd date. "NFE_000102_000123_20240315.pdf" gives DOC "123" and
                // DATA "15/03/2024". Integer.valueOf drops the leading zeros. A "CRG_" prefix
                // shifts every field by one.
                String[] array = arquivo.split("_");
                // desloc is 1 only for the CRG_NFE_ prefix, where the split gives an extra leading
                // field.
                int desloc = arquivo.toUpperCase().startsWith("CRG_NFE_") ? 1 : 0;

                DOC = array[2 + desloc];
                DOC = Integer.valueOf(DOC).toString();
                DT = array[3 + desloc];
                DT = DT.substring(6, 8) + "/" + DT.substring(4, 6) + "/" + DT.substring(0, 4);
                //SEQ, FILENAME, FL_SEL, DOC, DATA
                cv.put("SEQ", cont);
                cv.put("FILENAME", arquivo);
                cv.put("FL_SEL", "N");
                cv.put("DOC", DOC);
                cv.put("DATA", DT);
                db_r3.insert("CARGA", null, cv);
                // One ContentValues is reused for every row, so it is cleared after each insert.
                cv.clear();
                cont++;

            }
        }

        Bundle k = new Bundle();
        k.putSerializable("CONFIG", this.xconfig);
        BeeUtils.navegacao(NotaListaForm.class, k, true, this, 1);
    }

    // ---------------------------------------------------------------------------------------------------
    // Tratamento para operação			                                                       [ ArrayAdapter ]
    // ---------------------------------------------------------------------------------------------------
    private class StableArrayAdapter extends ArrayAdapter<String> {

        /**
         * Maps each label to its position at construction; the menu labels are distinct, so no
         * entry overwrites another.
         */
        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public StableArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            String item = getItem(position);
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

}
