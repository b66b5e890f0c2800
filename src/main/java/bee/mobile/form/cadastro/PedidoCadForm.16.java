package bee.mobile.form.cadastro;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import bee.mobile.classes.Cliente;
import bee.mobile.form.lista.PaginaFotos;
import bee.mobile.form.outros.assinatura;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeePermissao;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class PedidoCadForm extends BeeFragmentVendaCad{
    private byte[] byteCli;
    private int somarDias;

    private xConfig xconfig;
    private static File imageAnexo;
    boolean bolParcelamentoProprio;
    private int idEmpresa, idEquipamento;

    EditText txtConfig;
    Button btnEspecie;
    Button btnCondicao;
    Button btnDataEntrega;
    Button btnStatusPersonalizado;
    ArrayList<Especie> aEspecie;
    ArrayList<Condicao> aCondicao;
    ArrayList<StatusPersonalizado> aStatusPersonalizados;
    private class Condicao {
        private String codigo;
        private String descricao;
        private String dias;
        private Boolean aVista;
        private Double valorMinimo;
        private Double percDescAutomatico;
        private int tabelaPreco;

        public Condicao() {}

        public Condicao(String codigo, String descricao, String dias,
                        Boolean aVista, Double valorMinimo, Double percDescAutomatico,
                        int tabelaPreco) {
            this.codigo = codigo;
            this.descricao = descricao;
            this.dias = dias;
            this.aVista = aVista;
            this.valorMinimo = valorMinimo;
            this.percDescAutomatico = percDescAutomatico;
            this.tabelaPreco = tabelaPreco;
        }
    }

    private class Especie {
        private String codigo;
        private String descricao;
        private Double minimoParcela;

        public Especie() {}

        public Especie(String codigo, String descricao,
                       Double minimoParcela) {
            this.codigo = codigo;
            this.descricao = descricao;
            this.minimoParcela = minimoParcela;
        }
    }

    Especie cEspecie;
    Condicao cCondicao;
    Doc cTipoDoc;

    private int day, month, year;

    /**
     * Process-wide singleton holding company ids and names in parallel arrays. The arrays are
     * sized once, on the first getEmp call, and a later call with a larger count keeps the old
     * size.
     */
    private static class Empresas {
        private static Empresas emp;
        private Integer[] id;
        private CharSequence[] nome;

        /**
         * The index must be below the length passed on first creation, or the array store throws.
         */
        public void setEmpresa(Integer index, Integer id, String nome) {
            Empresas.emp.id[index] = id;
            Empresas.emp.nome[index] = nome;
        }

        public static Empresas getEmp(int length) {
            if (emp == null) {
                emp = new Empresas();
                emp.id = new Integer[length];
                emp.nome = new String[length];
            }
            return emp;
        }
    }

    SQLiteDatabase db_r3Att;
    Bundle extras;
    String cCodigoPedido;
    StatusPersonalizado cStatusPersonalizado;

    private LinearLayout pnlEmpresa;
    private LinearLayout pnlDescontoBoleto;
    private TextView lblSerialEquipamento;
    private Button btnEmpresas;
    private Button btnEquipamento;

    double nValorLiquido;

    private class StatusPersonalizado {
        private int codigo;
        private String descricao;

        public StatusPersonalizado() {}

        public StatusPersonalizado(int codigo, String descricao) {
            this.codigo = codigo;
            this.descricao = descricao;
        }
    }

    private class Equipamento {
        private Integer id;
        private String nome;
        private String numeroSerial;
        private String codigoBarras;
        private String marca;
        private String modelo;
        private String status1;
        private String status2;

        public Equipamento(Integer id, String nome, String numeroSerial,
                           String codigoBarras, String marca, String modelo,
                           String status1, String status2) {
            this.id = id;
            this.nome = nome;
            this.numeroSerial = numeroSerial;
            this.codigoBarras = codigoBarras;
            this.marca = marca;
            this.modelo = modelo;
            this.status1 = status1;
            this.status2 = status2;
        }

        public String getTextoParaBotao() {
            return id + " - " + nome;
        }
    }

    /**
     * Expects Equipamentos.selecionado to be set; the config text mirrors the button label.
     */
    private void atualizaEquipamentoVisual() {
        final Button e = btnEquipamento;
        final Equipamento eq = Equipamentos.selecionado;
        e.setText(eq.getTextoParaBotao());
        txtConfig.setText(e.getText());
        lblSerialEquipamento.setText(Equipamentos.getMaisInformacoes());
    }

    private void carregaEquipamentoSelecionado(int newIdEquipamento) {
        // Ids of zero or less mean no equipment and leave the current selection unchanged. If no
        // row is found, nothing changes either.
        if (newIdEquipamento > 0) {
            Cursor cur = BeeUtils.getCursor("select * from EQUIPAMENTOS e where e.id_bem = " + newIdEquipamento, db_r3Att);
            if (BeeUtils.getCursorValido(cur) && cur.getCount() > 0) {
                Equipamentos.selecionado = new Equipamento(BeeUtils.getCursorInt(cur, "ID_BEM"),
                        BeeUtils.getCursorStr(cur, "DS_BEM"),
                        BeeUtils.getCursorStr(cur, "DS_NUMERO_SERIAL"),
                        BeeUtils.getCursorStr(cur, "DS_CODIGO_BARRAS"),
                        BeeUtils.getCursorStr(cur, "DS_MARCA"),
                        BeeUtils.getCursorStr(cur, "DS_MODELO"),
                        BeeUtils.getCursorStr(cur, "DS_STATUS1"),
                        BeeUtils.getCursorStr(cur, "DS_STATUS2"));
                atualizaEquipamentoVisual();
            }
            BeeUtils.closeCursor(cur);
        }
    }

    private void assinatura(String s) {
        Bundle b = new Bundle();
        b.putString("TITULO", s);
        b.putByteArray("IMG", byteCli);
        // Request code 5 identifies the signature result when it comes back to this fragment.
        BeeUtils.navegacao(assinatura.class, b, true, this, 5);
    }

    private void showAnexos() {
        Bundle bAnexo = new Bundle();
        bAnexo.putSerializable("CONFIG", xconfig);
        bAnexo.putString("CODIGO", cCodigoPedido);
        bAnexo.putInt("TIPO_IMAGEM", PaginaFotos.TIPO_IMAGEM.PEDIDO.ordinal());
        BeeUtils.navegacao(PaginaFotos.class, bAnexo, true);
    }

    /**
     * This is a substring match, not equality, so the first species whose code contains the text
     * is chosen. An empty string matches the first entry.
     */
    public void findEspecieResumido(String parms) {
        for (int i = 0; i < aEspecie.size(); i++) {
            if (aEspecie.get(i).codigo.contains(parms)) {
                cEspecie = aEspecie.get(i);
                setEspecie();
                break;
            }
        }
    }

    /**
     * The same first substring match as findEspecieResumido, but on the description.
     */
    public void findEspecieDescricao(String parms) {
        for (int i = 0; i < aEspecie.size(); i++) {
            if (aEspecie.get(i).descricao.contains(parms)) {
                cEspecie = aEspecie.get(i);
                setEspecie();
                break;
            }
        }
    }

    public void carregaEspecie(String vendedor) {
        // A real code gets a blank default first, so cEspecie is never left pointing at a stale
        // entry when the code matches no row.
        if (!BeeUtils.verificaVazio(vendedor) && !"9999".equals(vendedor)) {
            cEspecie = new Especie("", "", 0.0);
        }

        aEspecie.clear();

        Cursor c = db_r3Att.rawQuery("select * from ESPECIE order by resumido", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            aEspecie.add(new Especie(c.getString(c.getColumnIndex("RESUMIDO")),
                    c.getString(c.getColumnIndex("DESCRICAO")),
                    c.getDouble(c.getColumnIndex("VALORMINIMOPARC"))));

            // A match on either the short code or the description selects the row; if several rows
            // match, the last one wins.
            if (vendedor.equals(c.getString(c.getColumnIndex("RESUMIDO"))) ||
                    vendedor.equals(c.getString(c.getColumnIndex("DESCRICAO")))) {
                cEspecie = aEspecie.get(aEspecie.size() - 1);
            }
            c.moveToNext();
        }
        c.close();

        // The in-house "PRÓPRIO" species (9999) is added only when own financing is enabled. It is
        // added after the database rows, so it is never matched inside the loop.
        if (bolParcelamentoProprio) {
            aEspecie.add(new Especie("9999", "PRÓPRIO", 0.0));
        }
        if ("9999".equals(vendedor)) {
            cEspecie = new Especie(vendedor, "PRÓPRIO", 0.0);
        }
    }

    private void setEspecie() {
        // A document type with a fixed payment form overrides the chosen species. Otherwise
        // consignment ("CSG") or option 1 shows "CONDICIONAL".
        if (cTipoDoc.codFormaPagto>0) {
            btnEspecie.setText(cTipoDoc.especie);
        }else {
            if (cTipoDoc.docTipo.equals("CSG") || BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 1) {
                btnEspecie.setText("CONDICIONAL");
            } else {
                btnEspecie.setText(cEspecie.descricao);
            }
        }

        // The boleto discount panel appears only for the Duana variant, and only when the code is
        // BOL or BOLT (case-insensitive) or the description contains "BOLETO".
        boolean isBoleto =
                (BeeTnc.isDuana() && (cEspecie.codigo.equalsIgnoreCase("BOL")
                || cEspecie.codigo.equalsIgnoreCase("BOLT")
                || cEspecie.descricao.toUpperCase().contains("BOLETO")));
        pnlDescontoBoleto.setVisibility(isBoleto ? View.VISIBLE : View.GONE);
    }

    private void setCondicao() {
        // A fixed payment form wins only when it also carries a non-empty condition text;
        // otherwise the consignment or selection rules apply.
        if (cTipoDoc.codFormaPagto>0 && !cTipoDoc.condicao.isEmpty()) {
            btnCondicao.setText(cTipoDoc.condicao);
        }
        else if (cTipoDoc.docTipo.equals("CSG") || BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 1) {
            btnCondicao.setText("CONDICIONAL");
        } else {
            btnCondicao.setText(cCondicao.descricao);
        }
    }

    private void setStatusPersonalizado() {
        btnStatusPersonalizado.setText(cStatusPersonalizado.descricao);
    }

    public void alteraDataEntrega() {
        // The delivery date is today plus the company's configured day offset; Calendar.add rolls
        // over month and year, so 30 Jan plus 3 days gives 02/02.
        somarDias = BeeUtils.getParamEmpresaInt("NR_ADICIONA_DIA_ENTREGA_MOB", db_r3Att, idEmpresa);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, somarDias);

        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);

        // Two-digit year: the year minus 2000, so 2025 becomes "25"; a year before 2000 would give
        // a negative value.
        String ano = String.valueOf(year - 2000);
        // Calendar.MONTH is zero-based, so one is added before padding; March (2) becomes "03".
        String mes = String.valueOf(month + 1).length() == 1 ?  "0" + (month + 1) : String.valueOf(month + 1);
        String dia = String.valueOf(day).length() == 1 ? "0" + day : String.valueOf(day);

        btnDataEntrega.setText(dia + "/" + mes + "/" + ano);
    }

    public void carregaCondicao(String vendedor) {
        // For a real seller-supplied code a blank default is set first, so if no row matches the
        // code or description the button shows an empty description instead of keeping an older
        // choice. The special codes "9999", "999" and "90" skip this reset.
        if (!BeeUtils.verificaVazio(vendedor) &&
                !"9999".equals(vendedor) &&
                !"999".equals(vendedor) &&
                !"90".equals(vendedor)) {
            cCondicao = new Condicao("0", "", "", false, 0.0, 0.0, 0);
        }

        aCondicao.clear();

        Cursor c = db_r3Att.rawQuery("select * from CONDICAO where id_empresa = '" + idEmpresa + "' order by CODIGO", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Double valorMinimo = c.getDouble(c.getColumnIndex("VL_MINIMO"));
            //TRAZER APENAS AS CONDIÇÕES QUE NÃO INFORMAM VALOR MÍNIMO ou CONDICOES CUJO VALOR SEJA MENOR AO TOTAL DO PEDIDO
            if (valorMinimo == null || valorMinimo <= 0 || valorMinimo < nValorLiquido) {
                aCondicao.add(new Condicao(c.getString(c.getColumnIndex("CODIGO")),
                        c.getString(c.getColumnIndex("DESCRICAO")),
                        c.getString(c.getColumnIndex("DS_DIAS")),
                        c.getString(c.getColumnIndex("AVISTA")).equals("S"),
                        valorMinimo,
                        c.getDouble(c.getColumnIndex("PE_DESCONTO_AUTOMATICO")),
                        BeeUtils.campoExiste(BeeDB.getDB3_user(), "CONDICAO", "ID_TABELAPRECO") ?
                                c.getInt(c.getColumnIndex("ID_TABELAPRECO")) : 0));

                if (vendedor.equals(c.getString(c.getColumnIndex("CODIGO"))) ||
                        vendedor.equals(c.getString(c.getColumnIndex("DESCRICAO")))) {
                    cCondicao = aCondicao.get(aCondicao.size() - 1);
                }
            }
            c.moveToNext();
        }
        c.close();

        if (bolParcelamentoProprio) {
            aCondicao.add(new Condicao("9999", "PRÓPRIO", "", false, 0.0, 0.0, 0));
        }

        // "Parcela Personalizada" (999) is always appended last, after the database rows and the
        // optional "PRÓPRIO" entry.
        aCondicao.add(new Condicao("999", "Parcela Personalizada", "", false, 0.0, 0.0, 0));

        // The special codes are assigned after the loop and replace any row that matched, using a
        // fresh instance that is not the one stored in the list.
        if ("9999".equals(vendedor)) {
            cCondicao = new Condicao(vendedor, "PRÓPRIO", "", false, 0.0, 0.0, 0);
        } else if ("999".equals(vendedor)) {
            cCondicao = new Condicao(vendedor, "Parcela Personalizada", "", false, 0.0, 0.0, 0);
        }
    }

    public void carregaStatusPersonalizado(int idDocumentoStatus) {
        this.aStatusPersonalizados.clear();

        if (BeeUtils.tabelaExiste(db_r3Att,"STATUS_PERSONALIZADO")) {
            Cursor c = db_r3Att.rawQuery("select * from STATUS_PERSONALIZADO order by ds_status", null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                aStatusPersonalizados.add(new StatusPersonalizado(c.getInt(c.getColumnIndex("ID_DOCUMENTOSTATUS")),
                        c.getString(c.getColumnIndex("DS_STATUS"))));

                // The status whose id equals idDocumentoStatus becomes current; with no match the
                // previous value is kept.
                if (idDocumentoStatus == c.getInt(c.getColumnIndex("ID_DOCUMENTOSTATUS"))) {
                    this.cStatusPersonalizado = this.aStatusPersonalizados.get(aStatusPersonalizados.size() - 1);
                }
                c.moveToNext();
            }
            c.close();
        }
    }

    private void carregaEmpresas() {
        Cursor cursor = BeeUtils.getCursor("select e.id_empresa, e.nm_fantasia," +
                " (select count(id_empresa) as num from EMPRESA_CAD) as num" +
                " from EMPRESA_CAD e", db_r3Att);
        // "num" comes from a subquery and is repeated on every row, so reading it from the first
        // row gives the total company count.
        if (BeeUtils.getCursorValido(cursor) && BeeUtils.getCursorInt(cursor, "num") > 0) {
            pnlEmpresa.setVisibility(View.VISIBLE);
            // The button is only ever disabled here and never re-enabled. With a single company it
            // is locked, and an already disabled button stays disabled.
            if (btnEmpresas.isEnabled()) {
                btnEmpresas.setEnabled(BeeUtils.getCursorInt(cursor, "num") > 1);
            }
            int i = 0;
            while (!cursor.isAfterLast()) {
                if (idEmpresa == BeeUtils.getCursorInt(cursor, "ID_EMPRESA")) {
                    btnEmpresas.setText("EMPRESA: " + BeeUtils.getCursorStr(cursor, "ID_EMPRESA") + " - " + BeeUtils.getCursorStr(cursor, "NM_FANTASIA"));
                }
                // The singleton is sized by this cursor's row count, and rows fill indices
                // 0..count-1 in query order.
                Empresas.getEmp(cursor.getCount()).setEmpresa(i++, BeeUtils.getCursorInt(cursor, "ID_EMPRESA"),
                        BeeUtils.getCursorStr(cursor, "ID_EMPRESA") + " - " + BeeUtils.getCursorStr(cursor, "NM_FANTASIA"));
                cursor.moveToNext();
            }
        }
        BeeUtils.closeCursor(cursor);
    }

    private void carregaEquipamentos() {
        if (BeeUtils.tabelaExiste(db_r3Att, "EQUIPAMENTOS")) {
            Cursor cur = BeeUtils.getCursor("select * from EQUIPAMENTOS e where e.id_pessoa = " + Cliente.getInstance().id, db_r3Att);
            if (BeeUtils.getCursorValido(cur) && cur.getCount() > 0) {
                // With exactly one piece of equipment the button is disabled and that item is
                // selected automatically.
                boolean mostrarBotaoEquipamento = cur.getCount() > 1;
                if (btnEquipamento.isEnabled()) {
                    btnEquipamento.setEnabled(mostrarBotaoEquipamento);
                }
                // The shared list is reset before refilling, so equipment from a previous customer
                // does not remain.
                Equipamentos.lista = null;
                while (!cur.isAfterLast()) {
                    Equipamentos.addEquipamento(new Equipamento(BeeUtils.getCursorInt(cur, "ID_BEM"),
                            BeeUtils.getCursorStr(cur, "DS_BEM"),
                            BeeUtils.getCursorStr(cur, "DS_NUMERO_SERIAL"),
                            BeeUtils.getCursorStr(cur, "DS_CODIGO_BARRAS"),
                            BeeUtils.getCursorStr(cur, "DS_MARCA"),
                            BeeUtils.getCursorStr(cur, "DS_MODELO"),
                            BeeUtils.getCursorStr(cur, "DS_STATUS1"),
                            BeeUtils.getCursorStr(cur, "DS_STATUS2")));

                    // With one item it is always taken. With several, the first row is taken only
                    // when nothing was preselected, and after that idEquipamento is non-zero, so
                    // later rows do not overwrite it.
                    if (!mostrarBotaoEquipamento || idEquipamento == 0) {
                        idEquipamento = BeeUtils.getCursorInt(cur, "ID_BEM");
                    }

                    cur.moveToNext();
                }
            }
            BeeUtils.closeCursor(cur);
        }
    }

    public void anexo() {
        BeeUtils.esconderTeclado(getActivity(), getView());
        BeePermissao.showCameraPreview(getActivity(), getView());
        // The image file is taken right after the camera preview is requested, so it reflects
        // whatever file BeePermissao holds at that moment.
        imageAnexo = BeePermissao.getImageAnexo();
    }
}
