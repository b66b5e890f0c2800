/*
 * Shows a paged, searchable list of customers read from two SQLite databases, and sends the chosen
 * customer to sale, collection, CRM contact, history, editing or document printing screens.
 * ListaCliente does the core work. It builds one SQL statement from the active list mode (locally
 * created clients, clients with receipts, clients with open receivables, or all), the route, city
 * or attribute filter, the search words and the saved ordering. It then reads 50 rows from mOffset
 * and calls ShowCliente for each row to work out its debt and collection flags. Row taps and swipe
 * buttons first set CodigoClienteSel, NomeClienteSel and the debt flags through the click listener
 * or preparaRegistro, and the navigation methods read those fields, so the selection must come
 * first. onActivityCreated opens the databases, restores the saved ordering, wires the listeners
 * and schedules the first load.
 */
package bee.mobile.form.lista;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.ParticipantesVendaForm;
import bee.mobile.R;
import bee.mobile.ReceberForm;
import bee.mobile.form.cadastro.ClientesCadastroForm;
import bee.mobile.form.cadastro.ContatosCadForm;
import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.outros.HistoricoClienteForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFileProvider;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMaps;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePedidoUtils;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.ItemArquivo;
import bee.mobile.utils.MenuList;
import bee.mobile.utils.listscroll.holder.HolderCliente;
import bee.mobile.utils.listscroll.list.BeeFragmentCliente;
import bee.mobile.utils.listscroll.model.ModeloItemCliente;
import bee.mobile.utils.maps.MapAPIActivity;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Relies on base-class state (mModel, mOffset, mSQLTotalRegistros, mRecyclerView,
 * mLinearLayoutManager and the load handlers), which ListaCliente and the overridden hooks below
 * fill and read.
 */
public class ClientesForm extends BeeFragmentCliente
{
    /**
     * Holds the selected row's params split on '|': index 0 is the consignment permission flag
     * ('S' allows it) and index 1 is the client name shown in the next screens.
     */
    private String[] aryParams;
    /**
     * List modes. The methods here set at most one of them to true, and all false means every
     * client. lListaNovos also switches every client query from db_r3Att to db_r3.
     */
    private boolean lListaNovos, lListaRecebimentos, lListaPendentes;
    /**
     * As the queries below use them, db_r3 (BeeDB.getDB3) holds configlocal, PEDIDO, RECEBIDOS and
     * the clients created in the app, while db_r3Att (getDB3_user) holds the imported clients,
     * RECEBER, ROTA, ATRIBUTOS, MENSAGEM and the document tables.
     */
    private SQLiteDatabase db_r3, db_r3Att;
    private xConfig xconfig;
    /**
     * Parallel lists filled by ProcurarFile, where the same index gives the dialog label, the
     * document id and the report type; doceDocto and tipoRelatorio are only filled for printer
     * type 2.
     */
    private List<ItemArquivo> item = null;
    private List<String> doceDocto = null;
    private List<BeeConstantes.RELATORIO_TIPO> tipoRelatorio = null;
    /**
     * Directory scanned for PDF files by ProcurarFile; onActivityCreated replaces it with
     * xconfig.WorkDir.
     */
    private String dirPath = "/";
    /**
     * Collects one 'code  -  name' text per loaded row, alongside mModel, and is emptied whenever
     * a listing resets.
     */
    private List<String> lista = new ArrayList<>();
    /**
     * Set from the RELACIONADA argument. When true, selecting a client immediately returns its
     * code, name and the PEDIDO argument to the caller as an OK result.
     */
    private boolean  BuscandoParticipante = false;
    /**
     * Decides what a row tap does: NENHUM toggles the row details, VENDA starts the sale flow and
     * CRM starts a contact; a missing argument becomes NENHUM.
     */
    private BeeConstantes.BUNDLE_ORIGEM_CLIENTE_TIPO mOrigemListaCliente = BeeConstantes.BUNDLE_ORIGEM_CLIENTE_TIPO.ORIGEM_CLIENTE_NENHUM;
    /**
     * From company parameter FL_MOB_PENDFINANC_RECEBER_DADOS. When true, debt is derived from
     * RECEBER rows instead of the client's FL_POSSUI_DIVIDA column.
     */
    private boolean flVerificaReceber = false;
    /**
     * Whether the RECEBER table exists in db_r3Att. It guards the pending-list mode and every
     * RECEBER lookup in ShowCliente.
     */
    private boolean flVerificaReceber_TabelaExiste = false;
    /**
     * Route CODIGO picked in ShowRotas and inserted as is into the join; an empty value means no
     * route filter.
     */
    private String mFiltroRota;
    private String mFiltroCidade = "";
    /**
     * Holds the attribute description, not its code; ListaCliente maps it back to the code through
     * aAtributos.
     */
    private String mFiltroAtributo;
    /**
     * ORDER BY clause appended to every listing; an empty value leaves the row order to the
     * database.
     */
    private String strFiltroOrdem = "";
    private boolean bolPermiteConsignado = false;
    /**
     * Menu code of the last option picked in the options dialog, read by execOpcoes to pick the
     * target screen.
     */
    private int opcaoSelecionada = 0;
    /**
     * Lazy caches for the filter dialogs, filled on first use and kept for the fragment's life, so
     * later database changes are not seen.
     */
    private List<String> aCidades = new ArrayList<>();
    private List<Atributo> aAtributos = new ArrayList<>();
    /**
     * Parallel route lists: aRotas1 holds the descriptions shown in the dialog and aRotas2 the
     * route codes at the same index, with an empty entry at index 0 in both.
     */
    private List<String> aRotas1 = new ArrayList<>();
    private List<String> aRotas2 = new ArrayList<>();
    /**
     * Options for the selected client, rebuilt by OpcoesMenu on each showOpcoes call; opcoes wraps
     * this list for the dialog.
     */
    private List<MenuList> objMenu = new ArrayList<>();
    private MenuList opcoes = null;
    /**
     * Params of the row being built, as 'FL_PERMIRI_PED_CONSIGNADO|razão', stored in each
     * ModeloItemCliente and split back on selection.
     */
    private String strParams="";
    /**
     * The selected client, set by the row click listener or preparaRegistro and read by every
     * navigation method.
     */
    private String NomeClienteSel = "";
    private int CodigoClienteSel = 0;
    /**
     * Code and razão of the last client read by ShowCliente; cNomeClie feeds strParams for the
     * same row.
     */
    private String cNomeClie;
    private String cCodigoClie;
    private String cCodigoPedido;
    /**
     * Printer mode read from configlocal.impressora. 0 and 1 open the PDF in one of two fixed
     * external app packages, and 2 uses the in-app report for NF-e and boletos; any other value
     * shows a not-configured message.
     */
    private int cTipoImpressora;

    /**
     * Written by ShowCliente for each loaded row and copied into that row's model. After a load
     * they hold the last row's values, which is why preparaRegistro reloads them from the selected
     * row's model.
     */
    private boolean mDevedor = false;
    private boolean mCobranca = false;

    /**
     * TP_CODIGO makes a search match CODIGO exactly; TP_GERAL matches the words in code, names and
     * document numbers.
     */
    private enum TIPO_PESQUISA {TP_GERAL, TP_CODIGO}
    private String mTextoPesquisa = "";
    private TIPO_PESQUISA mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;

    /**
     * Pairs an attribute code with its description. Index 0 of aAtributos is a NENHUM entry with
     * code 0.
     */
    private class Atributo
    {
        private int codigo;
        private String descricao;

        public Atributo(int codigo, String descricao)
        {
            this.codigo    = codigo;
            this.descricao = descricao;
        }
    }

    /**
     * Receives the clicked index of the options dialog and looks the entry up in objMenu. The
     * entry's code becomes opcaoSelecionada, and execOpcoes only runs when the entry's id is 1.
     */
    public void executaClick(int menu)
    {
        int menu_escolhido = objMenu.get(menu).getId();
        this.opcaoSelecionada = objMenu.get (menu).getCodigo();

        if (menu_escolhido == 1) {
            execOpcoes();
        }
    }

    private void OpcoesMenu()
    {
        // Open consignment orders (type CSG, status other than A) of the selected client decide
        // whether the consignment options appear. The client code is compared in quoted text form.
        Cursor tb_con = BeeUtils.getCursor("select * from PEDIDO where FLTIPOPED = 'CSG' and FL_STATUS <> 'A' and CLIENTE = '" + this.CodigoClienteSel + "' ",db_r3);

        objMenu.clear();
        // The new-sale entry is always present, so a menu of size 1 means no extra options, and
        // showOpcoes then skips the dialog.
        objMenu.add(new MenuList(0, "Nova Venda", 1));

        // Consignment entries need all four conditions: the company flag, the client's consignment
        // permission taken from its params, at least one matching order, and a positive PEDIDO
        // read from the cursor.
        if( BeeUtils.getParamEmpresaBol("FL_HABILITA_CONSIGNADO", "S", db_r3Att, BeeUtils.getParamLocalInt("ID_EMPRESA",db_r3)) &&
            this.bolPermiteConsignado && tb_con.getCount() > 0 && BeeUtils.getCursorInt(tb_con, "PEDIDO") > 0 )
        {
            objMenu.add(new MenuList(1, "Visualizar Consignados", 1));
            objMenu.add(new MenuList(2, "Faturar Consignados", 1));

            // The return option is added only when the company also enables FL_HABILITA_DEVOLUCAO.
            if (BeeUtils.getParamEmpresaBol("FL_HABILITA_DEVOLUCAO", "S", db_r3Att, BeeUtils.getParamLocalInt("ID_EMPRESA",db_r3)) ){
                objMenu.add(new MenuList(3, "Devolver Consignados", 1));
            }
        }

        if (tb_con != null) {
            tb_con.close();
        }

        // The exchange option appears when the company enables it and the client has any TRC
        // order, whatever its status.
        Cursor tb_troca = BeeUtils.getCursor("select * from PEDIDO where FLTIPOPED = 'TRC' and CLIENTE = '" + this.CodigoClienteSel + "' ",db_r3);

        if (BeeUtils.getParamEmpresaBol("FL_HABILITA_TROCA", "S", db_r3Att, BeeUtils.getParamLocalInt("ID_EMPRESA",db_r3)) &&
                tb_troca.getCount() > 0)
        {
            objMenu.add(new MenuList(4, "Troca", 1));
        }

        if (tb_troca != null) {
            tb_troca.close();
        }

        // Wraps the list into the MenuList whose opcoes array showOpcoes passes to the dialog.
        this.opcoes = new MenuList(this.objMenu);
    }

    /**
     * Acts on opcaoSelecionada: 1, 3 and 4 open the order list, and 2 opens the order screen to
     * bill consignments. Anything else, including the new-sale entry, opens collection when the
     * client has receivables and a new sale otherwise.
     */
    public void execOpcoes()
    {
        if (opcaoSelecionada == 1 || opcaoSelecionada == 3 || opcaoSelecionada == 4)
        {
            Bundle args =  new Bundle();
            args.putSerializable("CONFIG", xconfig);
            args.putInt("OPCAOSELECIONADA", opcaoSelecionada);
            args.putInt("CLIENTE",  CodigoClienteSel);
            args.putInt("CODIGO",  CodigoClienteSel);
            args.putString("NOME", NomeClienteSel);

            // Options 1 and 3 restrict the order list to CSG orders; option 4 (exchange) is sent
            // without DOCTIPO.
            if (opcaoSelecionada < 4)
                args.putString("DOCTIPO", "CSG");

            // Request code 10 marks returns from the order screens, though onActivityResult
            // reloads only in Novos mode, whatever the code.
            BeeUtils.navegacao(PedidoListaForm.class, args, true, this, 10);
        }
        else if (opcaoSelecionada == 2) {
            // Faturar Consignados
            if (BeePedidoUtils.possoRealizarVendas(db_r3, db_r3Att, getActivity()))
            {
                // Built only when possoRealizarVendas allows sales. OPCAOSELECIONADA 2 is what
                // tells this call apart from the plain sale further down.
                Bundle args =  new Bundle();
                args.putSerializable("CONFIG", xconfig);
                args.putInt("OPCAOSELECIONADA", opcaoSelecionada);
                args.putInt("CLIENTE",  CodigoClienteSel);
                args.putInt("CODIGO",  CodigoClienteSel);
                args.putString("NOME", NomeClienteSel);
                args.putString("PEDIDO", "0");

                BeeUtils.navegacao(PedidoCadForm.class, args, true, this, 10);
            }
        }
        else
        {

            // A client with open receivables (mCobranca) is sent to ReceberForm with PEDIDO 'S'
            // before any sale can start; Cobranca opens the same screen with 'N'.
            if (mCobranca)
            {
                Bundle args =  new Bundle();
                args.putSerializable("CONFIG", xconfig);
                args.putInt("CODIGO", CodigoClienteSel);
                args.putInt("CLIENTE", CodigoClienteSel);
                args.putString("NOME", NomeClienteSel);
                args.putString("PEDIDO", "S");
                args.putInt("OPCAOSELECIONADA", opcaoSelecionada);

                BeeUtils.navegacao(ReceberForm.class, args, true, this, 1);
            }
            else
            {
                if (BeePedidoUtils.possoRealizarVendas(db_r3, db_r3Att, getActivity()))
                {
                    Bundle args =  new Bundle();
                    args.putSerializable("CONFIG", xconfig);
                    args.putInt("CODIGO", CodigoClienteSel);
                    args.putString("NOME", NomeClienteSel);
                    args.putString("PEDIDO", "0");
                    args.putInt("OPCAOSELECIONADA", opcaoSelecionada);
                    
                    BeeUtils.navegacao(PedidoCadForm.class, args, true, this, 1);
                }
            }
        }
    }

    /**
     * Returns true only when the menu holds just the new-sale entry. Otherwise it shows the
     * dialog, whose click goes through handlerDialog to executaClick, and returns false, so
     * PedidoCliente does nothing more.
     */
    public boolean showOpcoes()
    {
        boolean bol = false;
        OpcoesMenu();

        if (objMenu.size() > 1)
        {
            BeeUtils.showMenuList(getActivity(), "Opções...", opcoes.opcoes, this.handlerDialog, this.handlerCc);
        }
        else
            bol = true;

        return bol;
    }

    /**
     * Opens the dialer without placing the call. The number is reduced to digits and its first two
     * digits are dropped: '(11) 98765-4321' becomes '11987654321', then 'tel:987654321'. The input
     * needs at least two digits for substring to succeed.
     */
    public void LigacaoAutomatica(String num)
    {
        Intent i = new Intent(Intent.ACTION_DIAL);
        String eNum = num.replaceAll("[^0-9]","");

        String p = "tel:"+eNum.substring(2, eNum.length()).trim();
        i.setData(Uri.parse(p));

        startActivity(i);
    }

    /**
     * Shows the client's position on MapAPIActivity, using the title and address kept in the row
     * holder's mapMarker array.
     */
    public void Maps(View row)
    {
        HolderCliente holder = (HolderCliente) row.getTag();
        Intent intent = new Intent(getActivity(), MapAPIActivity.class);
        intent.putExtra("CONFIG", xconfig);
        intent.putExtra("TIPO_MAPA", BeeMaps.TIPO_MAPA.POSICAO.ordinal());
        intent.putExtra("MARKER_TITULO", holder.mapMarker[0]);
        intent.putExtra("MARKER_ENDERECO", holder.mapMarker[1]);
        startActivityForResult(intent, 1);
    }

    /**
     * Reads the number shown on the row; an empty text skips the dialer.
     */
    public void Fone(View row)
    {
        HolderCliente holder = (HolderCliente) row.getTag();

        String fone = holder.tvFone.getText().toString();

        if (fone.length() > 0)
        {
            LigacaoAutomatica(fone);
        }
    }

    /**
     * Offers a chooser for a send intent addressed to the e-mail shown on the row.
     */
    public void Email(View row)
    {
        HolderCliente holder = (HolderCliente) row.getTag();

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra( Intent.EXTRA_EMAIL, new String[] {holder.tvEmail.getText().toString() });
        startActivity( Intent.createChooser(email, "Enviar email..." ));
    }

    /**
     * Opens the CRM contact screen for the selected client. When BeeTnc.isPaoVital() is true and
     * MENSAGEM has rows with fl_visitado 'N', it refuses with a message instead. Without the
     * MENSAGEM table, the check is skipped.
     */
    public void Contatos()
    {
        boolean existe_relatorio_nao_visitado = false;

        if ( BeeTnc.isPaoVital() && BeeUtils.tabelaExiste(db_r3Att, "MENSAGEM") )
        {
            Cursor cursor = db_r3Att.rawQuery("select * from MENSAGEM where fl_visitado = 'N' order by id_crm",null);

            cursor.moveToFirst();

            if (cursor != null && cursor.getCount() > 0)
            {
                existe_relatorio_nao_visitado = true;
            }

            // Fecha Cursor
            cursor.close();
        }

        if (!existe_relatorio_nao_visitado)
        {
            Bundle args =  new Bundle();
            args.putSerializable("CONFIG", xconfig);
            args.putInt("CODIGO", CodigoClienteSel);
            args.putString("NOME", NomeClienteSel);
            args.putBoolean("ORIGEM_LISTA_CLIENTE", true);
            BeeUtils.navegacao(ContatosCadForm.class, args, true, this, 1);
        }
        else
        {
            util util = new util();
            util.showmessage(getActivity(),
                    "Erro",
                    "Não é possível iniciar outra visita sem finalizar as visitas pendentes!");
        }
    }

    /**
     * Edits the selected client. CODIGO is sent as a string here, while the sale and collection
     * screens receive it as an int.
     */
    public void Altera()
    {
        Bundle args =  new Bundle();
        args.putSerializable("CONFIG", xconfig);
        args.putString("CODIGO", String.valueOf(CodigoClienteSel));
        BeeUtils.navegacao(ClientesCadastroForm.class, args, true, this, 1);
    }

    /**
     * Opens ClientesCadastroForm with CODIGO 'NOVO' in place of a client code.
     */
    public void inclui()
    {
        Bundle args =  new Bundle();
        args.putSerializable("CONFIG", xconfig);
        args.putString("CODIGO", "NOVO");
        BeeUtils.navegacao(ClientesCadastroForm.class, args, true, this, 1);
    }

    public void setTextoPesquisa(String pesquisa)
    {
        this.mTextoPesquisa = pesquisa;
    }

    /**
     * Restarts the listing with the current text in upper case and the current list mode. It
     * always returns true, which the menu callers below pass on.
     */
    public boolean pesquisar()
    {
        ListaCliente(this.mTextoPesquisa.toUpperCase(), lListaNovos, lListaRecebimentos, lListaPendentes, true);
        return true;
    }

    /**
     * Clears the text and all three filters before a full search; tipoPesquisaCodigo below does
     * the same but switches to exact code matching.
     */
    public boolean tipoPesquisaGeral()
    {
        this.mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;
        this.mTextoPesquisa = "";
        this.mFiltroCidade = "";
        this.mFiltroRota = "";
        this.mFiltroAtributo = "";
        return pesquisar();
    }

    public boolean tipoPesquisaCodigo()
    {
        this.mTipoPesquisa = TIPO_PESQUISA.TP_CODIGO;
        this.mTextoPesquisa = "";
        this.mFiltroCidade = "";
        this.mFiltroRota = "";
        this.mFiltroAtributo = "";
        return pesquisar();
    }

    /**
     * The three 'Definido' methods clear the filters and open a picker. The listing reloads only
     * when an entry is chosen, and the search text is kept, although ShowRotas lists with empty
     * text.
     */
    public boolean tipoPesquisaCidadeDefinido()
    {
        this.mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;
        this.mFiltroCidade = "";
        this.mFiltroRota = "";
        this.mFiltroAtributo = "";
        ShowCidades();
        return true;
    }

    public boolean tipoPesquisaRotaDefinido()
    {
        this.mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;
        this.mFiltroCidade = "";
        this.mFiltroRota = "";
        this.mFiltroAtributo = "";
        ShowRotas();
        return true;
    }

    public boolean tipoPesquisaAtributoDefinido()
    {
        this.mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;
        this.mFiltroCidade = "";
        this.mFiltroRota = "";
        this.mFiltroAtributo = "";
        ShowAtributos();
        return true;
    }

    /**
     * Each list-mode method sets the flags and saves the mode index to configlocal.cliente_lista
     * (0 Novos, 1 receipts, 2 all, 3 pending). It then fires handler with a throwaway View whose
     * id, 18, 19, 20 or 25, selects the matching branch.
     */
    public boolean listaNovos()
    {
        lListaNovos = true;
        lListaRecebimentos = false;
        lListaPendentes = false;

        saveConfigLista(0);

        View v = new View(getActivity());
        v.setId(18);
        handler.onClick(v);

        return true;
    }

    public boolean listaReceber()
    {
        lListaNovos = false;
        lListaRecebimentos = true;
        lListaPendentes = false;

        saveConfigLista(1);

        View v = new View(getActivity());
        v.setId(19);
        handler.onClick(v);

        return true;
    }

    public boolean listaTodos()
    {
        lListaNovos = false;
        lListaRecebimentos = false;
        lListaPendentes = false;

        saveConfigLista(2);

        View v = new View(getActivity());
        v.setId(20);
        handler.onClick(v);

        return true;
    }

    /**
     * Pending mode depends on the RECEBER table. Without it, a toast is shown, no flag changes and
     * false is returned.
     */
    public boolean listaPendente()
    {
        if (flVerificaReceber_TabelaExiste )
        {
            lListaNovos = false;
            lListaRecebimentos = false;
            lListaPendentes = true;

            saveConfigLista(3);

            View v = new View(getActivity());
            v.setId(25);
            handler.onClick(v);

            return true;
        }
        else
        {
            BeeMsg.showToast(getContext(), "Não foi importado os dados de contas a receber/titulos!");
        }

        return false;
    }

    /**
     * Order methods save the index to configlocal.cliente_ordem (0 code, 1 nome, 2 razão, 3
     * earliest due date) and re-run the search; readConfigOrder maps the same indexes back.
     */
    public boolean ordemCodigo()
    {
        this.strFiltroOrdem = " order by codigo";
        saveConfigOrder(0);
        return pesquisar();
    }

    public boolean ordemFantasia()
    {
        this.strFiltroOrdem = " order by nome";
        saveConfigOrder(1);
        return pesquisar();
    }

    public boolean ordemRazao()
    {
        this.strFiltroOrdem = " order by razao";
        saveConfigOrder(2);
        return pesquisar();
    }

    public boolean ordemVencimento()
    {
        // Sorts by each client's earliest RECEBER due date. Clients without receivables get NULL,
        // which SQLite puts first in ascending order.
        this.strFiltroOrdem = " order by (select min(r.vencimento) from receber r where r.cliente = codigo) asc";
        saveConfigOrder(3);
        return pesquisar();
    }

    private void saveConfigOrder(int ordem)
    {
        // The UPDATE has no WHERE clause, so every configlocal row gets the value, and
        // readConfigOrder reads the first one.
        db_r3.execSQL("update configlocal set cliente_ordem = " + ordem);
    }

    /**
     * Restores strFiltroOrdem from the saved index and returns that index. With an empty
     * configlocal, isAfterLast is already true, so -1 comes back and the order is untouched; an
     * index outside 0..3 is returned but changes nothing.
     */
    public int readConfigOrder()
    {
        Cursor c = null;
        int tipoOrdem = -1;

        try
        {
            c = db_r3.rawQuery("select cliente_ordem from configlocal", null);

            if (!c.isAfterLast())
            {
                c.moveToFirst();

                tipoOrdem = BeeUtils.getCursorInt(c, "cliente_ordem");

                switch (tipoOrdem)
                {
                    case 0:
                        this.strFiltroOrdem = " order by codigo";
                        break;
                    case 1:
                        this.strFiltroOrdem = " order by nome";
                        break;
                    case 2:
                        this.strFiltroOrdem = " order by razao";
                        break;
                    case 3:
                        this.strFiltroOrdem = " order by (select min(r.vencimento) from receber r where r.cliente = codigo) asc";
                        break;
                }
            }
        }
        finally
        {
            c.close();
        }

        return tipoOrdem;
    }

    private void saveConfigLista(int tipoLista)
    {
        db_r3.execSQL("update configlocal set cliente_lista = " + tipoLista);
    }

    /**
     * Same pattern for the list mode: sets the three flags from cliente_lista and returns the
     * index, or -1 when configlocal is empty. The local variable is named tipoOrdem but holds the
     * list mode.
     */
    public int readConfigLista()
    {
        Cursor c = null;
        int tipoOrdem = -1;

        try
        {
            c = db_r3.rawQuery("select cliente_lista from configlocal", null);

            if (!c.isAfterLast())
            {
                c.moveToFirst();

                tipoOrdem = BeeUtils.getCursorInt(c, "cliente_lista");

                switch (tipoOrdem)
                {
                    case 0:
                        lListaNovos = true;
                        lListaRecebimentos = false;
                        lListaPendentes = false;
                        break;
                    case 1:
                        lListaNovos = false;
                        lListaRecebimentos = true;
                        lListaPendentes = false;
                        break;
                    case 2:
                        lListaNovos = false;
                        lListaRecebimentos = false;
                        lListaPendentes = false;
                        break;
                    case 3:
                        lListaNovos = false;
                        lListaRecebimentos = false;
                        lListaPendentes = true;
                        break;
                }
            }
        }
        finally
        {
            c.close();
        }

        return tipoOrdem;
    }

    /**
     * Dialog labels shared by ShowCidades and ShowAtributos. Each method rebuilds the array before
     * showing its dialog, and its listener reads the field when clicked.
     */
    private CharSequence[] items;

    /**
     * Lists the distinct NOMECIDADE values of the db_r3Att clients, cached in aCidades after the
     * first call. The empty entry at index 0 is shown as NENHUMA, and picking it clears the city
     * filter. Any pick also clears the route and attribute filters and reloads from the start, so
     * at most one of these filters is active.
     */
    public void ShowCidades()
    {
        if ( this.aCidades.size() <= 0 )
        {
            try
            {
                // The empty first entry is added before the query runs, so it stays at index 0.
                this.aCidades.clear();
                this.aCidades.add("");

                Cursor tb_con = db_r3Att.rawQuery("select distinct(NOMECIDADE) from clientes order by NOMECIDADE", null);
                tb_con.moveToFirst();
                while (!tb_con.isAfterLast())
                {
                    String cidade = tb_con.getString(tb_con.getColumnIndex("NOMECIDADE"));
                    this.aCidades.add(cidade);
                    tb_con.moveToNext();
                }

                tb_con.close();

            }
            catch (Exception e)
            {
                BeeMsg.showMessageEEmail(getActivity(), "Erro","Não foi possível listar cidades.",e);
                // On failure, the error is shown with an e-mail option and no dialog opens.
                return;
            }
        }

        items = new CharSequence[this.aCidades.size()];

        for(int cont = 0; cont < this.aCidades.size(); cont++)
        {
            if (this.aCidades.get(cont) == "")
            {
                items[cont] = "NENHUMA";
            }
            else
            {
                items[cont] = this.aCidades.get(cont);
            }
        }

        ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), 4 );
        AlertDialog.Builder builder = new AlertDialog.Builder( ctw );
        builder.setTitle("Cidades");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].toString() == "NENHUMA") {mFiltroCidade = "";}
                else {mFiltroCidade = items[item].toString();}

                mFiltroRota = "";
                mFiltroAtributo = "";
                ListaCliente(mTextoPesquisa.toUpperCase(), lListaNovos, lListaRecebimentos, lListaPendentes, true);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    private CharSequence[] items1;
    private CharSequence[] items2;

    /**
     * Needs the ROTA table and otherwise shows a snackbar. The dialog shows the descriptions, but
     * a pick stores the code from aRotas2 at the same index, so ListaCliente can join ROTA on it.
     */
    public void ShowRotas()
    {
        if (!BeeUtils.tabelaExiste(db_r3Att, "ROTA"))
        {
            BeeMsg.showSnackBar(getView(),"Habilite a exportação de Rotas antes de usar este recurso!");
            return;
        }

        if ( this.aRotas1.size() <= 0 )
        {
            try
            {
                this.aRotas1.clear();
                this.aRotas1.add("");

                this.aRotas2.clear();
                this.aRotas2.add("");

                if (BeeUtils.tabelaExiste(db_r3Att, "ROTA"))
                {
                    Cursor tb_con = db_r3Att.rawQuery("select distinct(CODIGO),DESCRICAO from ROTA order by CODIGO", null);
                    tb_con.moveToFirst();
                    while (!tb_con.isAfterLast())
                    {
                        String cidade = tb_con.getString(tb_con.getColumnIndex("DESCRICAO"));
                        this.aRotas1.add(cidade);

                        String codigo = tb_con.getString(tb_con.getColumnIndex("CODIGO"));
                        this.aRotas2.add(codigo);
                        tb_con.moveToNext();
                    }

                    tb_con.close();
                }
            }
            catch (Exception e)
            {
                BeeMsg.showMessageEEmail(getActivity(), "Erro","Não foi possível listar rotas.",e);
                return;
            }
        }

        // items2 mirrors the codes, but the listener reads aRotas2 directly.
        items1 = new CharSequence[this.aRotas1.size()];
        items2 = new CharSequence[this.aRotas2.size()];

        for(int cont = 0; cont < this.aRotas1.size(); cont++)
        {
            if (this.aRotas1.get(cont) == "")
            {
                items1[cont] = "NENHUMA";
            }
            else
            {
                items1[cont] = this.aRotas1.get(cont);
            }

            if (this.aRotas2.get(cont) == "")
            {
                items2[cont] = "NENHUMA";
            }
            else
            {
                items2[cont] = this.aRotas2.get(cont);
            }
        }

        ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), 4 );
        AlertDialog.Builder builder = new AlertDialog.Builder( ctw );
        builder.setTitle("Rotas");
        builder.setItems(items1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items1[item].toString() == "NENHUMA") {mFiltroRota = "";}
                else {mFiltroRota = aRotas2.get(item);}

                mFiltroCidade = "";
                mFiltroAtributo = "";
                // Route listing uses empty search text, so a route shows all of its clients.
                ListaCliente("", lListaNovos, lListaRecebimentos, lListaPendentes, true);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Needs the ATRIBUTOS table. Picking NENHUM clears the filter; any other pick stores the
     * description for ListaCliente to map back to its code, and the city and route filters are
     * cleared.
     */
    public void ShowAtributos()
    {
        if (!BeeUtils.tabelaExiste(db_r3Att, "ATRIBUTOS"))
        {
            BeeMsg.showSnackBar(getView(),"Habilite a exportação de Atributos antes de usar este recurso!");
            return;
        }

        if ( this.aAtributos.size() <= 0 )
        {
            try
            {
                this.aAtributos.clear();
                this.aAtributos.add(new Atributo(0, "NENHUM"));

                Cursor tb_con = db_r3Att.rawQuery("select id_atributo, ds_atributo from ATRIBUTOS order by id_atributo", null);

                tb_con.moveToFirst();
                while (!tb_con.isAfterLast())
                {
                    this.aAtributos.add(new Atributo(BeeUtils.getCursorInt(tb_con, "ID_ATRIBUTO"), BeeUtils.getCursorStr(tb_con, "DS_ATRIBUTO")));
                    tb_con.moveToNext();
                }

                tb_con.close();
            }
            catch (Exception e)
            {
                BeeMsg.showMessageEEmail(getActivity(), "Erro","Não foi possível listar atributos.",e);
                return;
            }
        }

        items = new CharSequence[this.aAtributos.size()];

        for(int cont = 0; cont < this.aAtributos.size(); cont++)
        {
            items[cont] = this.aAtributos.get(cont).descricao;
        }

        ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), 4 );
        AlertDialog.Builder builder = new AlertDialog.Builder( ctw );

        builder.setTitle("Atributos");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].toString() == "NENHUM") {mFiltroAtributo = "";}
                else {mFiltroAtributo = items[item].toString();}

                mFiltroRota = "";
                mFiltroCidade = "";
                ListaCliente(mTextoPesquisa.toUpperCase(), lListaNovos, lListaRecebimentos, lListaPendentes, true);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private CharSequence[] itens;

    /**
     * Offers three orderings (index 0 razão, 1 nome, 2 código). A pick only sets strFiltroOrdem,
     * without saving it or re-running the search, so it takes effect at the next listing.
     */
    public void ShowOrdem()
    {
        this.itens = new CharSequence[3];
        this.itens[0] = "Razão Social";
        this.itens[1] = "Fantasia";
        this.itens[2] = "Código";

        ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), 4 );
        AlertDialog.Builder builder = new AlertDialog.Builder( ctw );
        builder.setTitle("Ordem");
        builder.setItems(this.itens, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item)
            {
                switch (item)
                {
                    case 0:
                        strFiltroOrdem = " order by razao";
                        break;
                    case 1:
                        strFiltroOrdem = " order by nome";
                        break;
                    case 2:
                        strFiltroOrdem = " order by codigo";
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Public entry that reloads from the start with the current text and the current mode.
     */
    public void atualizarLista()
    {
        ListaCliente(this.mTextoPesquisa.toUpperCase(), this.lListaNovos, this.lListaRecebimentos, this.lListaPendentes, true);
    }

    /**
     * Builds and runs one page of the listing. The flags passed in become the current mode. With
     * zerarRegistros true, lista is cleared and reinicializaLista runs first; with false, the next
     * page is appended from mOffset. Filters are tried in order: receipts, pending, route, city,
     * then text search with an optional attribute, and only the first that applies is used.
     */
    public void ListaCliente(String cliente,
                             boolean TodosNovos,
                             boolean TodosReceberAtt,
                             boolean TodosPendentesAtt,
                             boolean zerarRegistros)
    {
        this.lListaNovos = TodosNovos;
        this.lListaRecebimentos = TodosReceberAtt;
        this.lListaPendentes = TodosPendentesAtt;

        if (zerarRegistros)
        {
            this.lista.removeAll(this.lista);
            reinicializaLista();
        }

        //Recuperando campos "Sem Acento" para serem usados na pesquisa
        String cmpSemAcentoCodigo = BeeUtils.getCampoWhereSemAcento("codigo");
        // Accent-free column expressions from BeeUtils, compared with BeeUtils.semAcento of each
        // lower-cased word, so accents on either side do not stop a match.
        String cmpSemAcentoRazao = BeeUtils.getCampoWhereSemAcento("razao");
        String cmpSemAcentoNome = BeeUtils.getCampoWhereSemAcento("nome");
        String cmpSemAcentoNomeCidade = BeeUtils.getCampoWhereSemAcento("nomecidade");

        //Recuperando campos "Sem Pontuação" para serem usados na pesquisa
        String cmpSemPontuCNPJ = BeeUtils.getCampoWhereSemPontuacao("cnpj");
        String cmpSemPontuCGC = BeeUtils.getCampoWhereSemPontuacao("cgc");

        try
        {
            StringBuilder sql = new StringBuilder();

            //monta filtro base
            if (this.lListaRecebimentos)
            {
                // Receipt mode lists the clients found in RECEBIDOS on db_r3 by chaining 'or
                // codigo=X' after CODIGO=0. Clients 5 and 9 give 'where CODIGO=0 or codigo=5 or
                // codigo=9'; with no receipts, only code 0 can match.
                sql.append("select * from clientes");
                // buscando clientes em RECEBIDOS
                sql.append(" where CODIGO=0");
                Cursor tb_con = db_r3.rawQuery("SELECT DISTINCT(CLIENTE) FROM RECEBIDOS", null);
                tb_con.moveToFirst();
                while (!tb_con.isAfterLast())
                {
                    sql.append(" or codigo=" + tb_con.getString(tb_con.getColumnIndex("CLIENTE")));
                    tb_con.moveToNext();
                }
                tb_con.close();

                BeeMsg.showSnackBar(getView(),"Filtro: Cliente que possuem registro de recebimento!");
            }
            else if (this.lListaPendentes)
            {
                // Pending mode builds the same chain from the distinct clients of RECEBER on
                // db_r3Att.
                sql.append("select * from clientes");
                // buscando clientes em RECEBER
                sql.append(" where CODIGO=0");
                Cursor tb_con = db_r3Att.rawQuery("SELECT DISTINCT(CLIENTE) FROM RECEBER", null);
                tb_con.moveToFirst();
                while (!tb_con.isAfterLast())
                {
                    sql.append(" or codigo=" + tb_con.getString(tb_con.getColumnIndex("CLIENTE")));
                    tb_con.moveToNext();
                }
                tb_con.close();

                BeeMsg.showSnackBar(getView(),"Filtro: Cliente que possuem contas a receber/títulos em aberto!");
            }
            else if (this.mFiltroRota.length() > 0)
            {
                // Route mode joins ROTA (alias A) with the clients (alias B) on a.cliente; search
                // text and attribute are not applied here.
                sql.append("select * from rota A,Clientes B");
                sql.append(" where a.codigo=" + this.mFiltroRota + " and b.codigo=a.cliente");

                BeeMsg.showSnackBar(getView(),"Filtro: Cliente por rota!");
            }
            else if (this.mFiltroCidade.length() > 0)
            {
                sql.append("select * from clientes");

                if ( sql.toString().contains("where") )
                {
                    sql.append(" and " + cmpSemAcentoNomeCidade + "='" + BeeUtils.semAcento( this.mFiltroCidade ).toLowerCase().replace("'", "''") + "' " );
                }
                else
                {
                    // Compares the accent-free column expression with the accent-free, lower-cased
                    // city name, with single quotes doubled so the literal stays intact.
                    sql.append(" where " + cmpSemAcentoNomeCidade + "='" + BeeUtils.semAcento( this.mFiltroCidade ).toLowerCase().replace("'", "''") + "' " );
                }

                BeeMsg.showSnackBar(getView(),"Filtro: Cliente por cidade!");
            }
            else
            {
                // In the default branch, the attribute becomes a LIKE on ds_id_atributos. Code 7
                // gives "ds_id_atributos LIKE '%,7,%'", which matches ',3,7,12,' but not ',17,'.
                // Only the first attribute with that description counts.
                String cExpCidade = "";
                sql.append("select * from clientes");

                if ( !BeeUtils.verificaVazio(this.mFiltroAtributo) )
                {
                    for (Atributo atrib : this.aAtributos)
                    {
                        if (atrib.descricao.equals(this.mFiltroAtributo))
                        {
                            cExpCidade = " ds_id_atributos LIKE '%," + atrib.codigo + ",%' ";
                            break;
                        }
                    }

                    BeeMsg.showSnackBar(getView(), "Filtro: Cliente por atributo!");
                }

                // With no text, the attribute clause stands alone, or no WHERE is added at all.
                if (cliente.length() <= 0)
                {
                    if ( !BeeUtils.verificaVazio(cExpCidade) )
                    {
                        // Filtro por Atributo
                        sql.append(" where " + cExpCidade);
                    }
                }
                else
                {
                    // Code search matches CODIGO exactly through literalCodigo, then adds the
                    // attribute clause when one is set.
                    if (this.mTipoPesquisa.equals( TIPO_PESQUISA.TP_CODIGO) )
                    {
                        // Somente o código
                        sql.append(" where CODIGO = " + literalCodigo(cliente));

                        if ( !BeeUtils.verificaVazio(cExpCidade) )
                        {
                            // Filtro por Atributo
                            sql.append(" and " + cExpCidade);
                        }
                    }
                    else
                    {
                        boolean temNumero = false;

                        StringBuilder sqlCodigo = new StringBuilder();
                        StringBuilder sqlRazao  = new StringBuilder();
                        StringBuilder sqlNome   = new StringBuilder();
                        StringBuilder sqlCnpj   = new StringBuilder();
                        StringBuilder sqlCgc    = new StringBuilder();

                        // General search splits on single spaces. All words must match within the
                        // same field (ANDed), and the fields are ORed. For 'jose silva', the nome
                        // clause is nome like '%jose%' and nome like '%silva%', and codigo and
                        // razão get the same pattern.
                        String[] arrayCliente = cliente.toLowerCase().split(" ");

                        for (int cont = 0; cont < arrayCliente.length; cont++) {

                            if (cont > 0) {
                                sqlCodigo.append(" and ");
                                sqlRazao.append(" and ");
                                sqlNome.append(" and ");
                            }

                            sqlCodigo.append(cmpSemAcentoCodigo + " like '%" + BeeUtils.semAcento(arrayCliente[cont]).replace("'", "''") + "%' ");
                            sqlRazao.append(cmpSemAcentoRazao + " like '%" + BeeUtils.semAcento(arrayCliente[cont]).replace("'", "''") + "%' ");
                            sqlNome.append(cmpSemAcentoNome + " like '%" + BeeUtils.semAcento(arrayCliente[cont]).replace("'", "''") + "%' ");

                            // CNPJ/CGC clauses only take words whose soAlfaNumerico form is
                            // non-empty, compared against the punctuation-free column expressions.
                            if ( !BeeUtils.soAlfaNumerico(arrayCliente[cont]).isEmpty() )
                            {
                                temNumero = true;

                                // The separator depends on whether a CNPJ clause already exists,
                                // so a first word that is dropped does not make the clause begin
                                // with " and ".
                                if (sqlCnpj.length() > 0) {
                                    sqlCnpj.append(" and ");
                                    sqlCgc.append(" and ");
                                }

                                sqlCnpj.append(cmpSemPontuCNPJ + " like '%" + BeeUtils.soAlfaNumerico(arrayCliente[cont]) + "%' ");
                                sqlCgc.append(cmpSemPontuCGC + " like '%" + BeeUtils.soAlfaNumerico(arrayCliente[cont]) + "%' ");
                            }
                        }

                        // Concluindo filtro dinamico
                        sql.append(" where ");

                        //Monta expressão principal para o WHERE
                        sql.append("(");
                        sql.append("(");
                        sql.append(sqlCodigo);
                        sql.append(")");
                        sql.append(" or ");
                        sql.append("(");
                        sql.append(sqlRazao);
                        sql.append(")");
                        sql.append(" or ");
                        sql.append("(");
                        sql.append(sqlNome);
                        sql.append(")");

                        // The document clause is added only when some word qualified. Novos uses
                        // cnpj (db_r3) and other modes use cgc (db_r3Att), matching the database
                        // queried below.
                        if (temNumero)
                        {
                            sql.append(" or ");

                            if (this.lListaNovos)
                            {
                                sql.append("(");
                                sql.append(sqlCnpj);
                                sql.append(")");
                            }
                            else
                            {
                                sql.append("(");
                                sql.append(sqlCgc);
                                sql.append(")");
                            }
                        }

                        // The outer parentheses keep the OR group together, so the attribute AND
                        // applies to all of it.
                        sql.append(") ");

                        if ( !BeeUtils.verificaVazio(cExpCidade) )
                        {
                            // Filtro por Atributo
                            sql.append(" and " + cExpCidade);
                        }
                    }
                }
            }

            // SQL base para busca de dados, incluindo a ordenação selecionada
            mSQLTotalRegistros = sql.append(this.strFiltroOrdem).toString();
            // Adiciona o SQL da paginação ao SQL base, para usar nas buscas por partes da lista
            String sqlPaginacao = mSQLTotalRegistros + " limit 50 offset " + mOffset;

            // mSQLTotalRegistros keeps the unpaged SQL with its ORDER BY for the total count,
            // while the page query reads 50 rows from mOffset.
            Cursor tb_con;

            if (this.lListaNovos)
            {
                // Novos reads db_r3. Every other mode reads db_r3Att, including receipt mode,
                // whose client codes came from db_r3.
                tb_con = db_r3.rawQuery(sqlPaginacao, null);
                BeeMsg.showSnackBar(getView(),"Filtro: Cliente cadastrados no mobile!");
            }
            else
            {
                tb_con = db_r3Att.rawQuery(sqlPaginacao, null);
            }

            tb_con.moveToFirst();
            while (!tb_con.isAfterLast())
            {
                int cCodigo = tb_con.getInt(tb_con.getColumnIndex("CODIGO"));
                // ShowCliente runs one more query per row, plus RECEBER lookups, to set mDevedor,
                // mCobranca and cNomeClie. The model below must be built after it.
                ShowCliente(cCodigo);

                // With flag 'S' and razão 'ACME LTDA', the params are 'S|ACME LTDA'.
                strParams = BeeUtils.getCursorStr(tb_con, "FL_PERMIRI_PED_CONSIGNADO") + "|" + cNomeClie;
                lista.add(cCodigo + "  -  " + BeeUtils.getCursorStr(tb_con, "NOME"));

                mModel.add(
                        new ModeloItemCliente(
                                strParams,
                                cCodigo,
                                BeeUtils.getCursorStr(tb_con, "NOME"),
                                BeeUtils.getCursorStr(tb_con, "RAZAO"),
                                BeeUtils.getCursorStr(tb_con, "ENDERECO"),
                                BeeUtils.getCursorStr(tb_con, "BAIRRO"),
                                BeeUtils.getCursorStr(tb_con, "NOMECIDADE"),
                                BeeUtils.getCursorStr(tb_con, "COMPLEMENTO"),
                                BeeUtils.getCursorStr(tb_con, "FONE1"),
                                BeeUtils.getCursorStr(tb_con, "CONTATO1"),
                                BeeUtils.getCursorStr(tb_con, "EMAIL"),
                                BeeUtils.getCursorStr(tb_con, "VENDEDORES"),
                                mDevedor,
                                mCobranca));

                // Counting each row moves the paging offset, so the next inserirNovosDados call
                // reads the following 50.
                ++mOffset;

                tb_con.moveToNext();
            }

            tb_con.close();

            // Toggles the empty-state view from the whole accumulated model, not just this page.
            setSemDadosVisivel(mModel.isEmpty());

            // The total count is requested 50 ms later through the base-class handler;
            // getTotalRegistros below picks the same database as this query.
            mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);
        }
        catch (Exception e)
        {
            // An SQL or cursor error stops this page and shows the message; rows added before the
            // failure stay in the list.
            BeeMsg.showMessageEEmail(getActivity(), "Erro","Não foi possível listar clientes.",e);
        }
    }

    /**
     * Digits-only input goes in bare, so '123' gives 123. Anything else is quoted by
     * DatabaseUtils.sqlEscapeString, so "A'1" gives 'A''1' and is compared as text.
     */
    private static String literalCodigo(String codigo)
    {
        if (codigo.matches("[0-9]+"))
        {
            return codigo;
        }

        return DatabaseUtils.sqlEscapeString(codigo);
    }

    /**
     * Reads one client from the database of the current mode and sets mDevedor, mCobranca,
     * cCodigoClie and cNomeClie. mDevedor is reset first, but mCobranca is reset only when the
     * client row exists, so a missing client keeps the previous value.
     */
    public void ShowCliente(int cCodigo)
    {
        String cond = Integer.toString(cCodigo);
        String Ordem = " order by NOME";

        mDevedor = false;

        try
        {
            Cursor tb_con;

            if (this.lListaNovos) {
                tb_con = db_r3.rawQuery("select * from clientes where codigo=" + cond + Ordem, null);
            }
            else {
                tb_con = db_r3Att.rawQuery("select * from clientes where codigo=" + cond + Ordem, null);
            }

            if (!tb_con.isAfterLast())
            {
                tb_con.moveToFirst();

                // verifica devedor
                if (!flVerificaReceber)
                {
                    // Without the company flag, debt comes from FL_POSSUI_DIVIDA = 'S' on imported
                    // clients, and locally created clients are never debtors.
                    if (!this.lListaNovos) {

                        mDevedor = "S".equals(tb_con.getString(tb_con.getColumnIndex("FL_POSSUI_DIVIDA")));
                    }
                    else
                        mDevedor = false;
                }
                else{
                    mDevedor = false;

                    if( this.flVerificaReceber_TabelaExiste)
                    {
                        // With the flag on, any RECEBER row makes the client a debtor. The '0'
                        // prefix keeps the SQL valid for an empty code: code 123 gives 0123, which
                        // SQLite reads as 123, and an empty code gives 0.
                        Cursor cRcb = BeeUtils.getCursor("select * from RECEBER r where r.cliente = " + "0" + BeeUtils.getCursorStr(tb_con, "CODIGO"), db_r3Att);

                        if (BeeUtils.getCursorValido(cRcb))
                        {
                            mDevedor = cRcb.getCount() > 0;
                        }

                        if (cRcb != null) {
                            cRcb.close();
                        }
                    }
                }

                this.cCodigoClie = tb_con.getString(tb_con.getColumnIndex("CODIGO"));
                this.cNomeClie = tb_con.getString(tb_con.getColumnIndex("RAZAO"));

                mCobranca = false;
                // mCobranca becomes true when RECEBER has at least one row for the client; the
                // ORDER BY does not affect that test.
                if (this.flVerificaReceber_TabelaExiste)
                {
                    try
                    {
                        String strSQL = "select * from receber where CLIENTE=" +
                                this.cCodigoClie + " order by vencimento";

                        Cursor tb_con_r = db_r3Att.rawQuery("" + strSQL, null);

                        if (!tb_con_r.isAfterLast())
                        {
                            mCobranca = true;
                        }
                        tb_con_r.close();
                    }
                    catch (Exception e)
                    {
                        BeeMsg.showMessageEEmail(getActivity(), "Erro","Não foi possível carregar dados do contas a receber do cliente(" + this.cCodigoClie + ").",e);
                        // A failure here shows an error naming the client code and leaves
                        // mCobranca false.
                        return;
                    }
                }
            }
            tb_con.close();
        }
        catch (Exception e)
        {
            BeeMsg.showMessageEEmail(getActivity(), "Erro","Não foi possível carregar dados do cliente(" + this.cCodigoClie + ").",e);
            return;
        }
    }

    /**
     * Sale entry for the swipe button and the VENDA origin, acting on CodigoClienteSel. When
     * showOpcoes reports no extra options, a client with receivables goes to ReceberForm (PEDIDO
     * 'S') and any other client to a new sale, if sales are allowed. When there are extra options,
     * the dialog and execOpcoes take over.
     */
    public void PedidoCliente(String cCodigo)
    {
        if (showOpcoes())
        {
            //verifica se tem contas a receber/título para este cliente para
            //mostrar-los diretamente.
            if (mCobranca)
            {
                Bundle args =  new Bundle();
                args.putSerializable("CONFIG", xconfig);
                args.putInt("CODIGO", CodigoClienteSel);
                args.putString("NOME", NomeClienteSel);
                args.putString("PEDIDO", "S");
                BeeUtils.navegacao(ReceberForm.class, args);
            }
            else{
                if (BeePedidoUtils.possoRealizarVendas(db_r3, db_r3Att, getActivity()))
                {
                    Bundle args =  new Bundle();
                    args.putSerializable("CONFIG", xconfig);
                    args.putInt("CODIGO",  CodigoClienteSel);
                    args.putString("NOME", NomeClienteSel);
                    args.putString("PEDIDO", "0");
                    BeeUtils.navegacao(PedidoCadForm.class, args);
                }
            }
        }
    }

    /**
     * Opens ReceberForm for the selected client with PEDIDO 'N', the value that differs from the
     * sale path's 'S'.
     */
    public void Cobranca(String cCodigo)
    {
        Bundle args =  new Bundle();
        args.putSerializable("CONFIG", xconfig);
        args.putInt("CODIGO", CodigoClienteSel);
        args.putString("NOME", NomeClienteSel);
        args.putString("PEDIDO", "N");
        BeeUtils.navegacao(ReceberForm.class, args, true);
    }

    /**
     * Opens the history screen for CodigoClienteSel with PEDIDO '0'.
     */
    public void HistoricoCliente(String cCodigo)
    {
        Bundle args =  new Bundle();
        args.putSerializable("CONFIG", xconfig);
        args.putInt("CODIGO", CodigoClienteSel);
        args.putString("NOME", NomeClienteSel);
        args.putString("PEDIDO", "0");
        BeeUtils.navegacao(HistoricoClienteForm.class, args, true);
    }

    /**
     * Counts on the database the listing used: db_r3 for Novos and db_r3Att otherwise.
     */
    @Override
    public void getTotalRegistros()
    {
        if (lListaNovos)
        {
            super.getTotalRegistros(db_r3);
        }
        else
        {
            super.getTotalRegistros(db_r3Att);
        }
    }

    /**
     * First page load with empty text and the current mode, without a reset.
     */
    @Override
    public void inserirDadosIniciais()
    {
        ListaCliente("", lListaNovos, lListaRecebimentos, lListaPendentes, false);
        notifyDataSetChanged();
    }

    /**
     * Loads the next page with the current text; mOffset continues from the previous page.
     */
    @Override
    public void inserirNovosDados()
    {
        ListaCliente(this.mTextoPesquisa.toUpperCase(), lListaNovos, lListaRecebimentos, lListaPendentes, false);
        notifyDataSetChanged();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        BeeUtils.getObj().setCnt(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.activity_clientesform, container, false);
    }

    /**
     * Setup order matters: arguments and databases come first, then company flags and the saved
     * order, then listeners, views and swipe buttons, and last the delayed first load, which needs
     * all of these.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState, "Clientes", "Listagem", R.drawable.ic_toolbar_cliente, MainActivity.TIPO_MENU.MENU_LATERAL, true, MainActivity.TIPO_FLOATING_ACTION_BUTTON.TP_FUNCAO_ADD);

        Bundle extras = getArguments();
        // Arguments are required, and CONFIG must hold an xConfig; its WorkDir becomes dirPath
        // below.
        xconfig = (xConfig) extras.getSerializable("CONFIG");

        if (extras.getBoolean("TIPOMENU_BACK",false))
            setActionBarTitle(MainActivity.TIPO_MENU.MENU_BACK);
        else
            setActionBarTitle(MainActivity.TIPO_MENU.MENU_LATERAL);

        BuscandoParticipante = extras.getBoolean("RELACIONADA");
        cCodigoPedido = extras.getString("PEDIDO");
        this.mOrigemListaCliente = (BeeConstantes.BUNDLE_ORIGEM_CLIENTE_TIPO)extras.getSerializable("ORIGEM_CLIENTE");
        if (this.mOrigemListaCliente == null)
        {
            this.mOrigemListaCliente = BeeConstantes.BUNDLE_ORIGEM_CLIENTE_TIPO.ORIGEM_CLIENTE_NENHUM;
        }

        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();

        flVerificaReceber = BeeUtils.getParamEmpresaBol("FL_MOB_PENDFINANC_RECEBER_DADOS","S",db_r3Att, BeeUtils.getParamLocalInt("ID_EMPRESA",db_r3));
        flVerificaReceber_TabelaExiste = BeeUtils.tabelaExiste(db_r3Att, "RECEBER");

        mFiltroRota = "";
        this.dirPath = xconfig.WorkDir;

        this.readConfigOrder();

        // Buscando configuração de impressão padrão
        String sSQL = "select impressora from configlocal";
        // Printer mode from configlocal; with no row, cTipoImpressora stays 0.
        Cursor impressora = db_r3.rawQuery(sSQL, null);
        if(!impressora.isAfterLast()) {
            impressora.moveToFirst();
            cTipoImpressora = impressora.getInt(0);
        }

        // For row clicks, negative view ids are the row's map (-1), phone (-2) and e-mail (-3)
        // buttons; any other id is the client code set on the row.
        mClickListener = new View.OnClickListener() {
            public void onClick(View row) {

                if (row.getId() < 0) {
                    if (row.getId() == -1) {
                        Maps(row);
                    } else if (row.getId() == -2) {
                        Fone(row);
                    } else if (row.getId() == -3) {
                        Email(row);
                    }
                } else {
                    CodigoClienteSel = row.getId();

                    HolderCliente holder = (HolderCliente) row.getTag();
                    // Limit -1 keeps a trailing empty field, so 'S|' still yields two elements.
                    aryParams = holder.model.getParams().split("\\|", -1);
                    NomeClienteSel = aryParams[1];
                    bolPermiteConsignado = aryParams[0].equals("S");

                    if (BeeConstantes.BUNDLE_ORIGEM_CLIENTE_TIPO.ORIGEM_CLIENTE_NENHUM.equals(mOrigemListaCliente)) {
                        // When picking a participant, the choice is returned at once, and the
                        // details toggle below still runs.
                        if (BuscandoParticipante) {
                            Bundle args = new Bundle();
                            args.putSerializable("CODIGO", String.valueOf(CodigoClienteSel));
                            args.putString("NOME", NomeClienteSel);
                            args.putBoolean("INSERINDO", true);
                            args.putString("PEDIDO", cCodigoPedido);
                            fragmentoVoltarComResultado(android.app.Activity.RESULT_OK, new Intent().putExtras(args));
                        }

                        //show/hide botões
                        boolean visivel = holder.layoutDetalhes.getVisibility() == View.VISIBLE;

                        // Hides the details of all rows, then reopens this one only if it was
                        // closed, so a second tap closes it.
                        removeSelecionado();

                        if (!visivel) {
                            holder.layoutDetalhes.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // VENDA and CRM origins act directly; any other origin does nothing here.
                        switch (mOrigemListaCliente) {
                            case ORIGEM_CLIENTE_VENDA:
                            {
                                preparaRegistro(row);
                                PedidoCliente(String.valueOf(CodigoClienteSel));
                                break;
                            }
                            case ORIGEM_CLIENTE_CRM:
                            {
                                preparaRegistro(row);
                                Contatos();
                                break;
                            }
                        }
                    }
                }
            }
        };

        // RecyclerView
        mProgressbar  = (ProgressBar)findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView)findViewById(R.id.lvClientes);
        mTotalCarregado = (TextView)findViewById(R.id.totalCarregado);
        mTotalRegistro = (TextView)findViewById(R.id.totalRegistro);

        // Configurando os RecyclerViews
        configListScroll();

        setExibirProgressbar(true);
        setExibirTotalRegistros(true);

        //swipe
        mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0)
        {
            // Builds six swipe buttons. Each one resolves the row view at the swiped position,
            // selects it with preparaRegistro and then calls its action: CRM, sale, files,
            // collection, history or edit.
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons)
            {
                underlayButtons.add(new UnderlayButton(getActivity(),
                                                       "CRM",
                                                       0,
                                                       getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel6),
                                                       new UnderlayButtonClickListener()
                                                       {
                                                           @Override
                                                           public void onClick(int pos)
                                                           {
                                                               View view = mLinearLayoutManager.findViewByPosition(pos) ;
                                                               preparaRegistro(view);
                                                               Contatos();
                                                           }
                                                       }));

                underlayButtons.add(new UnderlayButton(getActivity(),
                                                       "Venda",
                                                       0,
                                                       getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel5),
                                                       new UnderlayButtonClickListener()
                                                       {
                                                           @Override
                                                           public void onClick(int pos)
                                                           {
                                                               View view = mLinearLayoutManager.findViewByPosition(pos);
                                                               preparaRegistro(view);
                                                               PedidoCliente(String.valueOf(CodigoClienteSel));
                                                           }
                                                       }));

                underlayButtons.add(new UnderlayButton(getActivity(),
                                                       "Arquivo",
                                                       0,
                                                       getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel4),
                                                       new UnderlayButtonClickListener()
                                                       {
                                                           @Override
                                                           public void onClick(int pos)
                                                           {
                                                               View view = mLinearLayoutManager.findViewByPosition(pos);
                                                               preparaRegistro(view);
                                                               // ProcurarFile receives the client code as text and
                                                               // parses it in the file-based modes.
                                                               ProcurarFile(String.valueOf(CodigoClienteSel));
                                                           }
                                                       }));

                underlayButtons.add(new UnderlayButton(getActivity(),
                                                       "Cobrança",
                                                       0,
                                                       getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel3),
                                                       new UnderlayButtonClickListener()
                                                       {
                                                           @Override
                                                           public void onClick(int pos)
                                                           {
                                                               View view = mLinearLayoutManager.findViewByPosition(pos);
                                                               preparaRegistro(view);
                                                               Cobranca(String.valueOf(CodigoClienteSel));
                                                           }
                                                       }));

                underlayButtons.add(new UnderlayButton(getActivity(),
                                                       "Histórico",
                                                       R.drawable.ic_icone_cliente_editar,
                                                       getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2),
                                                       new UnderlayButtonClickListener()
                                                       {
                                                           @Override
                                                           public void onClick(int pos)
                                                           {
                                                               View view = mLinearLayoutManager.findViewByPosition(pos);
                                                               preparaRegistro(view);
                                                               HistoricoCliente(String.valueOf(CodigoClienteSel));
                                                           }
                                                       }));

                underlayButtons.add(new UnderlayButton(getActivity(),
                                                       "Editar",
                                                       R.drawable.ic_icone_cliente_editar,
                                                       getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
                                                       new UnderlayButtonClickListener()
                                                       {
                                                           @Override
                                                           public void onClick(int pos)
                                                           {
                                                               View view = mLinearLayoutManager.findViewByPosition(pos);
                                                               preparaRegistro(view);
                                                               Altera();
                                                           }
                                                       }));
            }
        };

        //inicia carregamento dos dados
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    /**
     * Selects the client behind a row view: the code from the view id, the name and consignment
     * flag from the model params, and the debt flags from the model. Like the click listener, it
     * returns a participant result at once when BuscandoParticipante is set, and it closes all
     * open detail panels.
     */
    public void preparaRegistro(View row)
    {
        CodigoClienteSel = row.getId();

        HolderCliente holder = (HolderCliente) row.getTag();
        aryParams = holder.model.getParams().split("\\|", -1);
        this.NomeClienteSel = aryParams[1];
        this.bolPermiteConsignado = aryParams[0].equals("S");

        if (BuscandoParticipante)
        {
            Bundle args =  new Bundle();
            args.putSerializable("CODIGO", String.valueOf(CodigoClienteSel));
            args.putString("NOME", NomeClienteSel);
            args.putBoolean("INSERINDO", true);
            args.putString("PEDIDO", cCodigoPedido);
            fragmentoVoltarComResultado(android.app.Activity.RESULT_OK, new Intent().putExtras(args));
        }

        removeSelecionado();

        // Taken from the model because mDevedor and mCobranca were last written by ShowCliente for
        // another row.
        mDevedor = holder.model.isDevedor();
        mCobranca = holder.model.isCobranca();
    }

    /**
     * On return from any launched screen, only the Novos list is reloaded from the start.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (this.lListaNovos) {
            ListaCliente("", this.lListaNovos, this.lListaRecebimentos, this.lListaPendentes, true);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Collects documents for a client code and offers them in a dialog. Type 2 lists NF-e rows
     * from NFE_DADOS and, when the table exists, boletos from BOL_DADOS. Types 0 and 1 list the
     * PDF files in dirPath whose names contain '_' plus the code formatted by strZero with 6. When
     * nothing is found, a message is shown.
     */
    public void ProcurarFile(String Codigo)
    {
        item = new ArrayList<>();
        this.doceDocto = new ArrayList<>();
        this.tipoRelatorio = new ArrayList<>();
        File f = new File(dirPath);
        File[] files = f.listFiles();

        util u = new util();
        int cont;

        if (cTipoImpressora == 2)
        {
            Cursor cur = BeeUtils.getCursor("select * from NFE_DADOS where dest_id = " + Codigo + " order by ID_DOC", db_r3Att);

            if (cur != null)
            {
                cur.moveToFirst();

                while(!cur.isAfterLast())
                {
                    // Labels each NF-e row as 'NR_DOC - DEST_RAZAO_SOCIAL'; its ID_DOCE_DOCTO goes
                    // to the parallel list for printing.
                    String v = BeeUtils.getCursorStr(cur, "NR_DOC") + " - " + BeeUtils.getCursorStr(cur, "DEST_RAZAO_SOCIAL");

                    item.add(new ItemArquivo(v, v));
                    this.doceDocto.add( BeeUtils.getCursorStr(cur, "ID_DOCE_DOCTO"));
                    this.tipoRelatorio.add(BeeConstantes.RELATORIO_TIPO.rtNFeSimplificada);

                    cur.moveToNext();
                }

                cur.close();
            }

            //se tabela boletos existe...
            if ( BeeUtils.tabelaExiste(db_r3Att, "BOL_DADOS") )
            {
                cur = BeeUtils.getCursor("select * from BOL_DADOS where dest_id = " + Codigo + " order by ID_BOLETO", db_r3Att);

                if (cur != null)
                {
                    cur.moveToFirst();

                    while(!cur.isAfterLast())
                    {
                        // Boletos are labelled by ID_BOLETO plus ' (Boleto)' and printed by that
                        // same id.
                        String v = BeeUtils.getCursorStr(cur, "ID_BOLETO") + " (Boleto)";

                        item.add(new ItemArquivo(v, v));
                        this.doceDocto.add( BeeUtils.getCursorStr(cur, "ID_BOLETO"));
                        this.tipoRelatorio.add(BeeConstantes.RELATORIO_TIPO.rtBoleto);

                        cur.moveToNext();
                    }

                    cur.close();
                }
            }

        }
        else if (cTipoImpressora == 0 || cTipoImpressora == 1)
        {

            // Integer.parseInt requires a numeric code; any other value throws
            // NumberFormatException.
            String cliente = u.strZero(Integer.parseInt(Codigo),6);

            for (cont = 0; cont < files.length; cont++)
            {
                File file = files[cont];
                String nome = file.getName();
                if (!file.isDirectory())
                {

                    if (file.getPath().endsWith(".pdf") && nome.contains("_" + cliente))
                    {
                        String nomeOrig = file.getName();
                        String nomeAjustado = nomeOrig;

                        // buscando nome cliente
                        if (nomeAjustado.contains("_" + cliente))
                        {
                            int ini, fim;

                            // Drops the segment between the first two underscores, then turns a
                            // trailing '_boleto.pdf' into ' (Boleto)' and strips '.pdf'. For
                            // example, 'X_000045_NF9_boleto.pdf' becomes 'X NF9_boleto.pdf' and
                            // then 'X NF9 (Boleto)'.
                            ini = nomeOrig.indexOf("_");
                            fim = nomeOrig.indexOf("_", ini+1);
                            if (fim > ini)
                                nomeAjustado = nomeOrig.replace(nomeOrig.substring(ini, fim+1), " ");

                            ini = nomeAjustado.indexOf("_boleto.pdf");
                            fim = nomeAjustado.indexOf(".pdf");
                            if (ini > 0)
                                nomeAjustado = nomeAjustado.replace(nomeAjustado.substring(ini, fim+4), " (Boleto)");

                            ini = nomeAjustado.indexOf(".pdf");
                            if (ini > 0)
                                nomeAjustado = nomeAjustado.replace(nomeAjustado.substring(ini, ini+4), "");


                        }

                        nome = "" + nomeAjustado;
                        // The display label and the real file name are kept apart, so printing
                        // uses the real name.
                        item.add(new ItemArquivo(nome, file.getName()));
                    }
                }
            }
        }

        if (item.size() > 0)
        {
            CharSequence[] xItem = new CharSequence[item.size()];

            for (cont = 0; cont < item.size(); cont++)
            {
                xItem[cont] = item.get(cont).getNomeExibicao();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(( (cTipoImpressora == 2 ) ? "Documentos" : "Arquivos..."));

            builder.setItems(xItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item)
                {
                    // The clicked index points into the parallel lists built above. Type 2 passes
                    // the document or boleto id and whether the entry is a boleto.
                    if (cTipoImpressora == 2) {
                        ImprimeEste(doceDocto.get(item), (tipoRelatorio != null && tipoRelatorio.get(item).equals(BeeConstantes.RELATORIO_TIPO.rtBoleto) ));
                    } else {
                        String nomeArq = ClientesForm.this.item.get(item).getNomeArq();
                        ImprimeEste(nomeArq, false);
                    }
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else
        {

            u.showmessage(getActivity(),
                    "Arquivo não encontrado!",
                    "Não existe arquivo para este cliente!");
        }

    }

    /**
     * Sends a document to the configured printing route. cNrDoc is a file name for types 0 and 1
     * and a document or boleto id for type 2. Types 0 and 1 view the PDF through a fixed external
     * app package with read permission on the Uri. If that start throws, for example
     * ActivityNotFoundException when the app is missing, the outer catch offers any PDF viewer
     * through a chooser.
     */
    public void ImprimeEste(String cNrDoc, boolean getImprimeBoleto)
    {
        // The Uri is built before the mode is checked, so it is also what the fallback chooser
        // opens.
        Uri picUri = BeeFileProvider.getUri(getActivity(), cNrDoc);

        try{

            if(cTipoImpressora == 0)
            {
                Intent intent = new Intent ("android.intent.action.VIEW");
                intent.setPackage("com.dynamixsoftware.printhand.premium");
                intent.setDataAndType(picUri, "application/pdf");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);

                startActivity(intent);
            }
            else if(cTipoImpressora == 1)
            {
                Intent intent = new Intent ("android.intent.action.VIEW");
                intent.setPackage("com.dynamixsoftware.printershare");
                intent.setDataAndType(picUri, "application/pdf");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);

                startActivity(intent);
            }
            else if(cTipoImpressora == 2)
            {
                boolean error = false;

                try
                {
                    Bundle args =  new Bundle();
                    args.putSerializable("CONFIG", xconfig);

                    // Boleto ids are parsed as int and sent in 'pedidos' with origem ATT; NF-e ids
                    // are sent as strings in 'doceDoctos'.
                    if (getImprimeBoleto)
                    {
                        args.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtBoleto);

                        ArrayList<Integer> aItens = new ArrayList<>();
                        aItens.add(Integer.parseInt(cNrDoc));

                        args.putIntegerArrayList("pedidos", aItens);
                        args.putString("origem","ATT");
                    }
                    else
                    {
                        args.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtNFeSimplificada);

                        ArrayList<String> aItens = new ArrayList<>();
                        aItens.add(cNrDoc);

                        args.putStringArrayList("doceDoctos", aItens);
                    }

                    BeeUtils.navegacao(BeeRelatorio.class, args);
                }
                catch (Exception e)
                {
                    // A navigation failure only sets the flag, and the message below then refers
                    // to Bluetooth printing.
                    error = true;
                }

                if (error)
                {
                    util util = new util();
                    util.showmessage(getActivity(),"Erro","Não foi possível imprimir via Bluetooth.");
                }
            }
            else
            {
                util util = new util();
                util.showmessage(getActivity(),
                        "Impressora não selecionada!",
                        "Não foi configurada nenhuma impressora nas configurações do aplicativo!");
            }
        }
        catch(Exception e) {
            Intent intent = new Intent (Intent.ACTION_VIEW);
            intent.setDataAndType(picUri, "application/pdf");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);

            Intent intent2 = Intent.createChooser(intent, "Open File");
            try {
                startActivity(intent2);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
            catch(Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }

    /**
     * On back, sets result -1 (Activity.RESULT_OK) and leaves the fragment. Every key returns
     * true, so all keys are consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            getActivity();
            setResult(-1, null);
            fragmentoVoltar();
        }

        return true;
    }

    /**
     * Only the child views currently attached to the RecyclerView are touched.
     */
    public void removeSelecionado()
    {
        View view;
        HolderCliente holder;

        for (int idx = 0; idx < mRecyclerView.getChildCount(); idx++)
        {
            view = mRecyclerView.getChildAt(idx);

            holder = (HolderCliente) view.getTag();

            //show/hide botões
            holder.layoutDetalhes.setVisibility(View.GONE);
        }
    }

    /**
     * A VENDA origin always reports -1 (RESULT_OK) before the base back handling runs.
     */
    @Override
    public void execBeforeBack()
    {
        if (mOrigemListaCliente.equals(BeeConstantes.BUNDLE_ORIGEM_CLIENTE_TIPO.ORIGEM_CLIENTE_VENDA))
        {
            getActivity();
            setResult(-1, null);
        }

        super.execBeforeBack();
    }

    /**
     * Passes the options dialog pick to executaClick by its index.
     */
    DialogInterface.OnClickListener handlerDialog = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            executaClick(which);
        }
    };

    /**
     * Cancelling the options dialog does nothing, leaving the selection as it was.
     */
    DialogInterface.OnCancelListener handlerCc = new DialogInterface.OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
        }
    };

    /**
     * Command dispatcher keyed by the view id, which the list-mode methods use with synthetic
     * views; the tags carry text or codes for ids 1, 3, 7 and 21. A loading indicator starts
     * before the dispatch and is cancelled after it, and the keyboard is hidden each time.
     */
    View.OnClickListener handler = new View.OnClickListener()
    {
        @Override
        public void onClick(View row)
        {
            BeeLoading loading = new BeeLoading(getActivity());
            loading.handleMsg.start();


            if (row.getId() == 1)
            {
                String cond = (String)row.getTag();
                // Id 1 searches with the tag text and switches to the all-clients mode.
                ListaCliente(cond, false, false, false,  true);
            }
            else if (row.getId() == 3)
            {
                String cond = row.getTag().toString();
                ShowCliente(Integer.parseInt(cond));
            }
            else if (row.getId() == 4)
            {
                ShowCidades();
            }
            else if (row.getId() == 13)
            {
                ShowRotas();
            }
            else if (row.getId() == 14)
            {
                ShowOrdem();
            }
            else if (row.getId() == 5)
            {
                // Id 5 re-runs the current search in the all-clients mode.
                ListaCliente(mTextoPesquisa.toUpperCase(), false, false, false, true);
            }
            else if (row.getId() == 6)
            {
                // sem ação
            }
            else if (row.getId() == 7)
            {
                String cCodigo = row.getTag().toString();
                if (cCodigo.length() > 0)
                {
                    //Chama Funcao Historico de Clientes
                    HistoricoCliente(cCodigo);
                }
            }
            else if (row.getId() == 18)
            {
                // Novos
                ListaCliente("", true, false, false, true);

            }
            else if (row.getId() == 19)
            {
                // com Recebimento
                ListaCliente("", false, true, false, true);
            }
            else if (row.getId() == 20)
            {
                // Todos
                ListaCliente("", false, false, false, true);
            }
            else if (row.getId() == 25)
            {
                // com PENDENTES
                ListaCliente("", false, false, true, true);
            }
            else if (row.getId() == 9)
            {
                Altera();
            }
            else if (row.getId() == 10)
            {
                inclui();
            }
            else if (row.getId() == 11)
            {
                Contatos();
            }
            else if (row.getId() == 12)
            {
                // Id 12 works on the selected client rather than on the view tag.
                String cCodigo = String.valueOf(CodigoClienteSel);
                if (cCodigo.length() > 0) {
                    Cobranca(cCodigo);
                }
            }
            else if (row.getId() == 21)
            {
                String cCodigo = row.getTag().toString();
                if (cCodigo.length() > 0) {
                    ProcurarFile(cCodigo);
                }
            }

            //fechar teclado
            BeeUtils.esconderTeclado(ClientesForm.this.getActivity(), ClientesForm.this.getView());

            loading.cancel();
        }

    };

}
