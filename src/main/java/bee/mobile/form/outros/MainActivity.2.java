package bee.mobile.form.outros;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import bee.mobile.AtualizarNovoForm;
import bee.mobile.R;
import bee.mobile.ReceberForm;
import bee.mobile.form.cadastro.ClientesCadastroForm;
import bee.mobile.form.cadastro.ContatosCadForm;
import bee.mobile.form.cadastro.DiarioObraCadForm;
import bee.mobile.form.cadastro.DiarioObraCadForm_AddEquipamento;
import bee.mobile.form.cadastro.DiarioObraCadForm_AddFoto;
import bee.mobile.form.cadastro.DiarioObraCadForm_AddFuncionario;
import bee.mobile.form.cadastro.DiarioObraCadForm_AddTerceirizada;
import bee.mobile.form.cadastro.DiarioObraCadForm_AddVeiculo;
import bee.mobile.form.cadastro.ObraCadForm;
import bee.mobile.form.cadastro.ObraCadForm_AddRequisicao;
import bee.mobile.form.cadastro.ObraCadForm_ItemOrcamento;
import bee.mobile.form.cadastro.ObraCadForm_ItemRequisicao;
import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.lista.CatalogoForm;
import bee.mobile.form.lista.ClientesForm;
import bee.mobile.form.lista.ConsultaPedidosLista;
import bee.mobile.form.lista.ContatosListaForm;
import bee.mobile.form.lista.ControleCaixasListaForm;
import bee.mobile.form.lista.DiarioObraListaForm;
import bee.mobile.form.lista.EquipamentoListaForm;
import bee.mobile.form.lista.FuncionarioListaForm;
import bee.mobile.form.lista.GruposForm;
import bee.mobile.form.lista.NotaListaForm;
import bee.mobile.form.lista.ObraListaForm;
import bee.mobile.form.lista.OrdemCompraListaForm;
import bee.mobile.form.lista.PaginaFotos;
import bee.mobile.form.lista.PedidoListaForm;
import bee.mobile.form.lista.PositivacaoForm;
import bee.mobile.form.lista.ProdutosForm;
import bee.mobile.form.lista.ProdutosGradeListaForm;
import bee.mobile.form.lista.TerceirizadaListaForm;
import bee.mobile.form.lista.VeiculoListaForm;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import com.google.android.material.navigation.NavigationView;

/**
 * Hosts the navigation fragments and rebuilds the toolbar menu for whichever fragment is on
 * screen. The menu item and search view fields hold the objects from the most recent
 * onPrepareOptionsMenu call and are replaced every time it runs.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Taken from the search item's action view on each prepare. Its query listener and hint are
     * reassigned per fragment, so text typed here always reaches the fragment that was current at
     * the last prepare.
     */
    public SearchView mSearchView;

    public MenuItem miInserir;
    public MenuItem miPesquisar;
    public MenuItem miLeitor;
    public MenuItem miRemover;

    /**
     * Runs every time the menu is about to be shown or is invalidated. Each run first hides every
     * optional item and then shows only the ones the current fragment uses, so nothing from the
     * previous screen stays visible. Click listeners are attached again on every run, so each one
     * captures the fragment current at that moment.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        {
            // Every menu item looked up below must exist in the inflated menu resource. findItem
            // returns null for a missing id, and the setVisible calls that follow would then
            // throw.
            miPesquisar = menu.findItem(R.id.action_search);

            MenuItem miOrder = menu.findItem(R.id.action_order);

            // Read once per prepare. When true, every keystroke in the search box runs the current
            // fragment's search. When false, the text is only stored, and the search runs on
            // submit.
            boolean pesquisaTextoDigitar = BeeUtils.getParamLocalBol("habilitapesquisapordigitar", "1", BeeDB.getDB3());

            miInserir = menu.findItem(R.id.action_ins);
            // The insert, remove and reader items get fixed listeners that forward to activity
            // methods. Only their visibility changes per fragment.
            miInserir.setVisible(false);
            miInserir.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    fabClick();
                    return true;
                }
            });

            miRemover = menu.findItem(R.id.action_rem);
            miRemover.setVisible(false);
            miRemover.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    remClick();
                    return true;
                }
            });

            miLeitor = menu.findItem(R.id.action_leitor);
            miLeitor.setVisible(false);
            miLeitor.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    miLeitorClick();
                    return true;
                }
            });

            MenuItem mi_desinstalar = menu.findItem(R.id.action_desistalar);
            MenuItem mi_limparcache = menu.findItem(R.id.action_limparcache);
            MenuItem mi_mac = menu.findItem(R.id.action_mac);
            MenuItem mi_localizacao = menu.findItem(R.id.action_localizacao);
            MenuItem mi_enviarbackup = menu.findItem(R.id.action_enviarbackup);

            MenuItem mi_cliente_lista_geral = menu.findItem(R.id.action_cliente_lista_geral);
            MenuItem mi_cliente_lista_codigo = menu.findItem(R.id.action_cliente_lista_codigo);
            MenuItem mi_cliente_lista_cidades_definidos = menu.findItem(R.id.action_cliente_lista_cidades_definidos);
            MenuItem mi_cliente_lista_rotas_definidos = menu.findItem(R.id.action_cliente_lista_rotas_definidos);
            MenuItem mi_cliente_lista_atributos_definidos = menu.findItem(R.id.action_cliente_lista_atributos_definidos);
            MenuItem mi_cliente_lista_novos = menu.findItem(R.id.action_cliente_lista_novo);
            MenuItem mi_cliente_lista_receber = menu.findItem(R.id.action_cliente_lista_receber);
            MenuItem mi_cliente_lista_pendente = menu.findItem(R.id.action_cliente_lista_pendente);
            MenuItem mi_cliente_lista_todos = menu.findItem(R.id.action_cliente_lista_todos);

            MenuItem mi_produto_lista_geral = menu.findItem(R.id.action_produto_lista_geral);
            MenuItem mi_produto_lista_codigo = menu.findItem(R.id.action_produto_lista_codigo);
            MenuItem mi_produto_lista_grupos_definidos = menu.findItem(R.id.action_produto_lista_grupos_definidos);
            MenuItem mi_produto_lista_marcas_definidos = menu.findItem(R.id.action_produto_lista_marcas_definidos);
            MenuItem mi_produto_lista_tabpreco_definidos = menu.findItem(R.id.action_produto_lista_tabpreco_definidos);

            MenuItem mi_catalogo_lista_todos = menu.findItem(R.id.action_catalogo_lista_todos);

            MenuItem mi_venda_cadastro_imprimir = menu.findItem(R.id.action_venda_cadastro_imprimir);
            MenuItem mi_venda_cadastro_totais = menu.findItem(R.id.action_venda_cadastro_totais);
            MenuItem mi_venda_cadastro_ultimavenda = menu.findItem(R.id.action_venda_cadastro_ultimavenda);
            MenuItem mi_venda_cadastro_sugestaovenda = menu.findItem(R.id.action_venda_cadastro_sugestaovenda);

            MenuItem mi_ordemcompra_lista_geral = menu.findItem(R.id.action_ordemcompra_lista_geral);
            MenuItem mi_ordemcompra_lista_codigo = menu.findItem(R.id.action_ordemcompra_lista_codigo);
            MenuItem mi_ordemcompra_lista_autorizado = menu.findItem(R.id.action_ordemcompra_lista_autorizado);

            MenuItem mi_obra_lista_geral = menu.findItem(R.id.action_obra_lista_geral);
            MenuItem mi_obra_lista_codigo = menu.findItem(R.id.action_obra_lista_codigo);

            MenuItem mi_diarioobra_lista_geral = menu.findItem(R.id.action_diarioobra_lista_geral);
            MenuItem mi_diarioobra_lista_codigo = menu.findItem(R.id.action_diarioobra_lista_codigo);
            MenuItem mi_diarioobra_lista_codigo_obra = menu.findItem(R.id.action_diarioobra_lista_codigo_obra);

            MenuItem mi_diarioobra_lista_data = menu.findItem(R.id.action_diarioobra_lista_data);
            MenuItem mi_diarioobra_lista_data_hoje = menu.findItem(R.id.action_diarioobra_lista_data_hoje);
            MenuItem mi_diarioobra_lista_data_ontem = menu.findItem(R.id.action_diarioobra_lista_data_ontem);
            MenuItem mi_diarioobra_lista_data_estasemana = menu.findItem(R.id.action_diarioobra_lista_data_estasemana);
            MenuItem mi_diarioobra_lista_data_semanapassada = menu.findItem(R.id.action_diarioobra_lista_data_semanapassada);
            MenuItem mi_diarioobra_lista_data_outroperiodo = menu.findItem(R.id.action_diarioobra_lista_data_outroperiodo);

            MenuItem mi_relatoriohistorico_data = menu.findItem(R.id.action_relatoriohistorico_data);
            MenuItem mi_relatoriohistorico_data_hoje = menu.findItem(R.id.action_relatoriohistorico_data_hoje);
            MenuItem mi_relatoriohistorico_data_ontem = menu.findItem(R.id.action_relatoriohistorico_data_ontem);
            MenuItem mi_relatoriohistorico_data_estasemana = menu.findItem(R.id.action_relatoriohistorico_data_estasemana);
            MenuItem mi_relatoriohistorico_data_semanapassada = menu.findItem(R.id.action_relatoriohistorico_data_semanapassada);
            MenuItem mi_relatoriohistorico_data_outroperiodo = menu.findItem(R.id.action_relatoriohistorico_data_outroperiodo);

            MenuItem mi_historico_vendas_aberto = menu.findItem(R.id.action_historico_vendas_aberto);
            MenuItem mi_historico_vendas_faturado = menu.findItem(R.id.action_historico_vendas_faturado);
            MenuItem mi_historico_vendas_todos = menu.findItem(R.id.action_historico_vendas_todos);

            // The sales-history filters are hidden here, apart from the main reset block below,
            // but they are handled the same way. Their checked state is never cleared on prepare,
            // so the last chosen filter survives later prepares.
            mi_historico_vendas_aberto.setVisible(false);
            mi_historico_vendas_faturado.setVisible(false);
            mi_historico_vendas_todos.setVisible(false);

            MenuItem mi_diarioobra_lista_todos = menu.findItem(R.id.action_diarioobra_lista_todos);
            MenuItem mi_diarioobra_lista_inclusos = menu.findItem(R.id.action_diarioobra_lista_inclusos);

            MenuItem mi_funcionario_lista_geral = menu.findItem(R.id.action_funcionario_lista_geral);
            MenuItem mi_funcionario_lista_codigo = menu.findItem(R.id.action_funcionario_lista_codigo);
            MenuItem mi_funcionario_lista_nome = menu.findItem(R.id.action_funcionario_lista_nome);

            MenuItem mi_veiculo_lista_geral = menu.findItem(R.id.action_veiculo_lista_geral);
            MenuItem mi_veiculo_lista_codigo = menu.findItem(R.id.action_veiculo_lista_codigo);
            MenuItem mi_veiculo_lista_nome = menu.findItem(R.id.action_veiculo_lista_nome);
            MenuItem mi_veiculo_lista_placa = menu.findItem(R.id.action_veiculo_lista_placa);
            MenuItem mi_veiculo_lista_numero_interno = menu.findItem(R.id.action_veiculo_lista_numerio_interno);

            MenuItem mi_equipamento_lista_geral = menu.findItem(R.id.action_equipamento_lista_geral);
            MenuItem mi_equipamento_lista_codigo = menu.findItem(R.id.action_equipamento_lista_codigo);

            MenuItem mi_terceirizada_lista_geral = menu.findItem(R.id.action_terceirizada_lista_geral);
            MenuItem mi_terceirizada_lista_codigo = menu.findItem(R.id.action_terceirizada_lista_codigo);
            MenuItem mi_terceirizada_lista_nome = menu.findItem(R.id.action_terceirizada_lista_nome);

            MenuItem mi_cliente_order_codigo = menu.findItem(R.id.action_cliente_order_codigo);
            MenuItem mi_cliente_order_fantasia = menu.findItem(R.id.action_cliente_order_fantasia);
            MenuItem mi_cliente_order_nome = menu.findItem(R.id.action_cliente_order_nome);
            MenuItem mi_cliente_order_vencimento = menu.findItem(R.id.action_cliente_order_vencimento);

            MenuItem mi_produto_order_codigo = menu.findItem(R.id.action_produto_order_codigo);
            MenuItem mi_produto_order_descricao = menu.findItem(R.id.action_produto_order_descricao);
            MenuItem mi_produto_order_referencia = menu.findItem(R.id.action_produto_order_referencia);
            MenuItem mi_produto_estoque_maior = menu.findItem(R.id.action_produto_estoque_maior);
            MenuItem mi_produto_estoque_todos = menu.findItem(R.id.action_produto_estoque_todos);

            MenuItem mi_venda_lista_order_codigo = menu.findItem(R.id.action_venda_lista_order_codigo);
            MenuItem mi_venda_lista_order_fantasia = menu.findItem(R.id.action_venda_lista_order_fantasia);
            MenuItem mi_venda_lista_order_nome = menu.findItem(R.id.action_venda_lista_order_nome);
            MenuItem mi_venda_lista_order_documento = menu.findItem(R.id.action_venda_lista_order_documento);

            MenuItem mi_venda_cadastro_order_codigo = menu.findItem(R.id.action_venda_cadastro_order_codigo);
            MenuItem mi_venda_cadastro_order_descricao = menu.findItem(R.id.action_venda_cadastro_order_descricao);
            MenuItem mi_venda_cadastro_order_insercao = menu.findItem(R.id.action_venda_cadastro_order_insercao);

            MenuItem mi_ordemcompra_order_codigo = menu.findItem(R.id.action_ordemcompra_order_codigo);
            MenuItem mi_ordemcompra_order_fantasia = menu.findItem(R.id.action_ordemcompra_order_fantasia);

            MenuItem mi_obra_lista_order_codigo = menu.findItem(R.id.action_obra_lista_order_codigo);
            MenuItem mi_obra_lista_order_nome = menu.findItem(R.id.action_obra_lista_order_nome);
            MenuItem mi_obra_lista_order_cliente = menu.findItem(R.id.action_obra_lista_order_cliente);

            MenuItem mi_diarioobra_lista_order_codigo = menu.findItem(R.id.action_diarioobra_lista_order_codigo);
            MenuItem mi_diarioobra_lista_order_descricao = menu.findItem(R.id.action_diarioobra_lista_order_descricao);
            MenuItem mi_diarioobra_lista_order_data = menu.findItem(R.id.action_diarioobra_lista_order_data);

            MenuItem mi_funcionario_lista_order_codigo = menu.findItem(R.id.action_funcionario_lista_order_codigo);
            MenuItem mi_funcionario_lista_order_nome = menu.findItem(R.id.action_funcionario_lista_order_nome);

            MenuItem mi_veiculo_lista_order_codigo = menu.findItem(R.id.action_veiculo_lista_order_codigo);
            MenuItem mi_veiculo_lista_order_nome = menu.findItem(R.id.action_veiculo_lista_order_nome);

            MenuItem mi_equipamento_lista_order_codigo = menu.findItem(R.id.action_equipamento_lista_order_codigo );
            MenuItem mi_equipamento_lista_order_nome = menu.findItem( R.id.action_equipamento_lista_order_nome );

            MenuItem mi_terceirizada_lista_order_codigo = menu.findItem( R.id.action_terceirizada_lista_order_codigo );
            MenuItem mi_terceirizada_lista_order_nome = menu.findItem( R.id.action_terceirizada_lista_order_nome );

            MenuItem mi_produto_layout_vertical = menu.findItem( R.id.action_layout_vertical );
            MenuItem mi_produto_layout_grid = menu.findItem( R.id.action_layout_grid );

            // Reset block: every optional item is hidden before the fragment checks below. Showing
            // an item for a fragment without hiding it here would leave it visible on every later
            // screen.
            miPesquisar.setVisible(false);
            mi_desinstalar.setVisible(false);
            mi_limparcache.setVisible(false);
            mi_mac.setVisible(false);
            mi_localizacao.setVisible(false);
            mi_enviarbackup.setVisible(false);
            mi_cliente_lista_geral.setVisible(false);
            mi_cliente_lista_codigo.setVisible(false);
            mi_cliente_lista_cidades_definidos.setVisible(false);
            mi_cliente_lista_rotas_definidos.setVisible(false);
            mi_cliente_lista_atributos_definidos.setVisible(false);
            mi_cliente_lista_novos.setVisible(false);
            mi_cliente_lista_receber.setVisible(false);
            mi_cliente_lista_pendente.setVisible(false);
            mi_cliente_lista_todos.setVisible(false);

            mi_produto_lista_geral.setVisible(false);
            mi_produto_lista_codigo.setVisible(false);
            mi_produto_lista_grupos_definidos.setVisible(false);
            mi_produto_lista_marcas_definidos.setVisible(false);
            mi_produto_lista_tabpreco_definidos.setVisible(false);

            mi_catalogo_lista_todos.setVisible(false);

            mi_venda_cadastro_imprimir.setVisible(false);
            mi_venda_cadastro_totais.setVisible(false);
            mi_venda_cadastro_ultimavenda.setVisible(false);
            mi_venda_cadastro_sugestaovenda.setVisible(false);

            mi_ordemcompra_lista_geral.setVisible(false);
            mi_ordemcompra_lista_codigo.setVisible(false);
            mi_ordemcompra_lista_autorizado.setVisible(false);

            mi_obra_lista_geral.setVisible(false);
            mi_obra_lista_codigo.setVisible(false);

            mi_diarioobra_lista_geral.setVisible(false);
            mi_diarioobra_lista_codigo.setVisible(false);
            mi_diarioobra_lista_codigo_obra.setVisible(false);

            // Only the parent date item is hidden. Its child items (today, yesterday, and so on)
            // become unreachable through it, so they are not hidden one by one.
            mi_diarioobra_lista_data.setVisible(false);

            mi_diarioobra_lista_todos.setVisible(false);
            mi_diarioobra_lista_inclusos.setVisible(false);

            mi_funcionario_lista_geral.setVisible(false);
            mi_funcionario_lista_codigo.setVisible(false);
            mi_funcionario_lista_nome.setVisible(false);

            mi_veiculo_lista_geral.setVisible(false);
            mi_veiculo_lista_codigo.setVisible(false);
            mi_veiculo_lista_nome.setVisible(false);
            mi_veiculo_lista_placa.setVisible(false);
            mi_veiculo_lista_numero_interno.setVisible(false);

            mi_equipamento_lista_geral.setVisible(false);
            mi_equipamento_lista_codigo.setVisible(false);

            mi_terceirizada_lista_geral.setVisible(false);
            mi_terceirizada_lista_codigo.setVisible(false);
            mi_terceirizada_lista_nome.setVisible(false);

            // The sort parent is hidden as well. Each fragment that offers sorting must show both
            // this item and its own sort children.
            miOrder.setVisible(false);

            mi_cliente_order_codigo.setVisible(false);
            mi_cliente_order_fantasia.setVisible(false);
            mi_cliente_order_nome.setVisible(false);
            mi_cliente_order_vencimento.setVisible(false);

            mi_produto_order_codigo.setVisible(false);
            mi_produto_order_descricao.setVisible(false);
            mi_produto_order_referencia.setVisible(false);
            mi_produto_estoque_maior.setVisible(false);
            mi_produto_estoque_todos.setVisible(false);

            mi_venda_lista_order_codigo.setVisible(false);
            mi_venda_lista_order_fantasia.setVisible(false);
            mi_venda_lista_order_nome.setVisible(false);
            mi_venda_lista_order_documento.setVisible(false);

            mi_venda_cadastro_order_codigo.setVisible(false);
            mi_venda_cadastro_order_descricao.setVisible(false);
            mi_venda_cadastro_order_insercao.setVisible(false);

            mi_ordemcompra_order_codigo.setVisible(false);
            mi_ordemcompra_order_fantasia.setVisible(false);

            mi_obra_lista_order_codigo.setVisible(false);
            mi_obra_lista_order_nome.setVisible(false);
            mi_obra_lista_order_cliente.setVisible(false);

            mi_diarioobra_lista_order_codigo.setVisible(false);
            mi_diarioobra_lista_order_descricao.setVisible(false);
            mi_diarioobra_lista_order_data.setVisible(false);

            mi_equipamento_lista_order_codigo.setVisible(false);
            mi_equipamento_lista_order_nome.setVisible(false);

            mi_funcionario_lista_order_codigo.setVisible(false);
            mi_funcionario_lista_order_nome.setVisible(false);

            mi_veiculo_lista_order_codigo.setVisible(false);
            mi_veiculo_lista_order_nome.setVisible(false);

            mi_terceirizada_lista_order_codigo.setVisible(false);
            mi_terceirizada_lista_order_nome.setVisible(false);

            mi_produto_layout_vertical.setVisible(false);
            mi_produto_layout_grid.setVisible(false);

            // Same as the diary date item: hiding the parent is enough for the report-history date
            // children.
            mi_relatoriohistorico_data.setVisible(false);

            // The search item's action view must be an appcompat SearchView, otherwise this cast
            // fails at runtime.
            mSearchView = (SearchView) miPesquisar.getActionView();

            mSearchView.setQueryHint("Pesquisar...");
            mSearchView.setSubmitButtonEnabled(true);
            // The hint is reset to the generic text on every prepare. Filter clicks below change
            // it to match the chosen search mode.
            mSearchView.setSaveEnabled(true);
            mSearchView.setQueryRefinementEnabled(true);

            // The fragment currently inside the navigation host. The instanceof chain below is
            // checked in order and the first match wins, so a subclass must be tested before any
            // class it extends.
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment); // Fragmento que está sendo exibido no momento
            // With no fragment, every optional item stays hidden from the reset above.
            if (frag == null) {
                // Sem fragmento: nenhuma opção extra é exibida
            }else if (frag instanceof DashboardForm || frag instanceof NavHostFragment){
                mi_desinstalar.setVisible(true);
                mi_limparcache.setVisible(true);
                mi_mac.setVisible(true);
                mi_localizacao.setVisible(true);
                mi_enviarbackup.setVisible(true);
            }else if (frag instanceof ClientesForm){
                miInserir.setVisible(true);
                miPesquisar.setVisible(true);
                mi_cliente_lista_geral.setVisible(true);
                mi_cliente_lista_codigo.setVisible(true);
                mi_cliente_lista_cidades_definidos.setVisible(true);
                mi_cliente_lista_rotas_definidos.setVisible(true);
                mi_cliente_lista_atributos_definidos.setVisible(true);
                mi_cliente_lista_novos.setVisible(true);
                mi_cliente_lista_receber.setVisible(true);
                mi_cliente_lista_pendente.setVisible(true);
                mi_cliente_lista_todos.setVisible(true);

                miOrder.setVisible(true);
                mi_cliente_order_codigo.setVisible(true);
                mi_cliente_order_fantasia.setVisible(true);
                mi_cliente_order_nome.setVisible(true);
                mi_cliente_order_vencimento.setVisible(true);

                // Unchecking all sort items first means a stored order value outside 0 to 3 leaves
                // none checked. It never leaves a stale check from an earlier prepare.
                mi_cliente_order_codigo.setChecked(false);
                mi_cliente_order_fantasia.setChecked(false);
                mi_cliente_order_nome.setChecked(false);
                mi_cliente_order_vencimento.setChecked(false);

                // The stored order index maps to: 0 code, 1 trade name, 2 name, 3 due date.
                // Renumbering these in the fragment requires changing this mapping too.
                switch (((ClientesForm) frag).readConfigOrder()){
                    case 0:
                        mi_cliente_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_cliente_order_fantasia.setChecked(true);
                        break;
                    case 2:
                        mi_cliente_order_nome.setChecked(true);
                        break;
                    case 3:
                        mi_cliente_order_vencimento.setChecked(true);
                        break;
                }

                // List mode index: 0 new, 1 receivable, 2 all, 3 pending. These items are not
                // unchecked first, so an unknown value keeps whatever check the item already had.
                switch (((ClientesForm) frag).readConfigLista()){
                    case 0:
                        mi_cliente_lista_novos.setChecked(true);
                        break;
                    case 1:
                        mi_cliente_lista_receber.setChecked(true);
                        break;
                    case 2:
                        mi_cliente_lista_todos.setChecked(true);
                        break;
                    case 3:
                        mi_cliente_lista_pendente.setChecked(true);
                        break;
                }

                // Search-mode items only change the hint and the fragment's search type. They
                // never mark a check, unlike the list and sort items.
                mi_cliente_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ClientesForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_cliente_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((ClientesForm) frag).tipoPesquisaCodigo();
                    }
                });
                mi_cliente_lista_cidades_definidos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ClientesForm) frag).tipoPesquisaCidadeDefinido();
                    }
                });
                mi_cliente_lista_rotas_definidos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ClientesForm) frag).tipoPesquisaRotaDefinido();
                    }
                });
                mi_cliente_lista_atributos_definidos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ClientesForm) frag).tipoPesquisaAtributoDefinido();
                    }
                });
                mi_cliente_lista_novos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        // The item is checked before the fragment reloads, so the menu shows the
                        // new mode even if the reload returns false.
                        mi_cliente_lista_novos.setChecked(true);
                        return ((ClientesForm) frag).listaNovos();
                    }
                });
                mi_cliente_lista_receber.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_cliente_lista_receber.setChecked(true);
                        return ((ClientesForm) frag).listaReceber();
                    }
                });
                mi_cliente_lista_pendente.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_cliente_lista_pendente.setChecked(true);
                        return ((ClientesForm) frag).listaPendente();
                    }
                });
                mi_cliente_lista_todos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_cliente_lista_todos.setChecked(true);
                        return ((ClientesForm) frag).listaTodos();
                    }
                });
                mi_cliente_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_cliente_order_codigo.setChecked(true);
                        return ((ClientesForm) frag).ordemCodigo();
                    }
                });
                mi_cliente_order_fantasia.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_cliente_order_fantasia.setChecked(true);
                        return ((ClientesForm) frag).ordemFantasia();
                    }
                });
                mi_cliente_order_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_cliente_order_nome.setChecked(true);
                        return ((ClientesForm) frag).ordemRazao();
                    }
                });
                mi_cliente_order_vencimento.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_cliente_order_vencimento.setChecked(true);
                        return ((ClientesForm) frag).ordemVencimento();
                    }
                });
                // Every search listener follows this pattern: on submit, hide the keyboard and
                // search; on change, always store the text. The stored text is what a later submit
                // or filter uses.
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((ClientesForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((ClientesForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((ClientesForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof ControleCaixasListaForm) {
                // This screen gets only the search box, with no filter or sort items.
                miPesquisar.setVisible(true);
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((ControleCaixasListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((ControleCaixasListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((ControleCaixasListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof ProdutosForm){
                miPesquisar.setVisible(true);
                // The reader item is offered for products and for the order items tab only.
                miLeitor.setVisible(true);
                mi_produto_lista_geral.setVisible(true);
                mi_produto_lista_codigo.setVisible(true);
                mi_produto_lista_grupos_definidos.setVisible(true);
                mi_produto_lista_marcas_definidos.setVisible(true);
                mi_produto_lista_tabpreco_definidos.setVisible(true);
                miOrder.setVisible(true);
                mi_produto_order_codigo.setVisible(true);
                mi_produto_order_descricao.setVisible(true);
                mi_produto_order_referencia.setVisible(true);
                mi_produto_estoque_maior.setVisible(true);
                mi_produto_estoque_todos.setVisible(true);

                // The stock items are unchecked together with the sort items because both groups
                // are reset and then rechecked from stored config.
                mi_produto_order_codigo.setChecked(false);
                mi_produto_order_descricao.setChecked(false);
                mi_produto_order_referencia.setChecked(false);
                mi_produto_estoque_maior.setChecked(false);
                mi_produto_estoque_todos.setChecked(false);

                // Sort index: 0 code, 1 description, 2 reference.
                switch (((ProdutosForm) frag).readConfigOrder()){
                    case 0:
                        mi_produto_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_produto_order_descricao.setChecked(true);
                        break;
                    case 2:
                        mi_produto_order_referencia.setChecked(true);
                        break;
                }

                // Stock index: 0 all, 1 positive stock only. Note that 0 maps to the second stock
                // item, not the first.
                switch (((ProdutosForm) frag).readConfigEstoque()){
                    case 0:
                        mi_produto_estoque_todos.setChecked(true);
                        break;
                    case 1:
                        mi_produto_estoque_maior.setChecked(true);
                        break;
                }

                // Exibe apenas a opção para trocar para o outro layout
                switch (((ProdutosForm) frag).readLayoutLista()){
                    case 0:
                        mi_produto_layout_vertical.setVisible(false);
                        mi_produto_layout_grid.setVisible(true);
                        break;
                    case 1:
                        mi_produto_layout_vertical.setVisible(true);
                        mi_produto_layout_grid.setVisible(false);
                        break;
                }
                mi_produto_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ProdutosForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_produto_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((ProdutosForm) frag).tipoPesquisaCodigo();
                    }
                });
                mi_produto_lista_grupos_definidos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ProdutosForm) frag).tipoPesquisaGrupoDefinido();
                    }
                });
                mi_produto_lista_marcas_definidos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ProdutosForm) frag).tipoPesquisaMarcaDefinido();
                    }
                });
                mi_produto_lista_tabpreco_definidos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ProdutosForm) frag).tipoPesquisaTabelaPrecoDefinido();
                    }
                });
                mi_produto_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_produto_order_codigo.setChecked(true);
                        return ((ProdutosForm) frag).ordemCodigo();
                    }
                });
                mi_produto_order_descricao.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_produto_order_descricao.setChecked(true);
                        return ((ProdutosForm) frag).ordemDescricao();
                    }
                });
                mi_produto_order_referencia.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_produto_order_referencia.setChecked(true);
                        return ((ProdutosForm) frag).ordemReferencia();
                    }
                });
                mi_produto_estoque_maior.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_produto_estoque_maior.setChecked(true);
                        return ((ProdutosForm) frag).estoqueMaior();
                    }
                });
                mi_produto_estoque_todos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_produto_estoque_todos.setChecked(true);
                        return ((ProdutosForm) frag).estoqueTodos();
                    }
                });
                mi_produto_layout_vertical.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The toggle is swapped before the fragment changes layout, so the menu
                        // already offers the opposite layout when it is next shown.
                        mi_produto_layout_vertical.setVisible(false);
                        mi_produto_layout_grid.setVisible(true);
                        return ((ProdutosForm) frag).layoutVertical();
                    }
                });
                mi_produto_layout_grid.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_produto_layout_vertical.setVisible(true);
                        mi_produto_layout_grid.setVisible(false);
                        return ((ProdutosForm) frag).layoutGrade();
                    }
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((ProdutosForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((ProdutosForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((ProdutosForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof CatalogoForm){
                miPesquisar.setVisible(true);
                mi_catalogo_lista_todos.setVisible(true);

                mi_catalogo_lista_todos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return ((CatalogoForm)frag).todos();
                    }
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((CatalogoForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((CatalogoForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((CatalogoForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof PedidoListaForm){
                // The order list shows insert and sort but no search box.
                miInserir.setVisible(true);
                miOrder.setVisible(true);
                mi_venda_lista_order_codigo.setVisible(true);
                mi_venda_lista_order_fantasia.setVisible(true);
                mi_venda_lista_order_nome.setVisible(true);
                mi_venda_lista_order_documento.setVisible(true);

                mi_venda_lista_order_codigo.setChecked(false);
                mi_venda_lista_order_fantasia.setChecked(false);
                mi_venda_lista_order_nome.setChecked(false);
                mi_venda_lista_order_documento.setChecked(false);

                // Sort index: 0 code, 1 trade name, 2 name, 3 document. The click listeners below
                // are registered in a different order, and that order has no effect.
                switch (((PedidoListaForm) frag).readConfigOrder()){
                    case 0:
                        mi_venda_lista_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_venda_lista_order_fantasia.setChecked(true);
                        break;
                    case 2:
                        mi_venda_lista_order_nome.setChecked(true);
                        break;
                    case 3:
                        mi_venda_lista_order_documento.setChecked(true);
                        break;
                }

                mi_venda_lista_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_venda_lista_order_codigo.setChecked(true);
                        return ((PedidoListaForm) frag).ordemCodigo();
                    }
                });
                mi_venda_lista_order_documento.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_venda_lista_order_documento.setChecked(true);
                        return ((PedidoListaForm) frag).ordemDocumento();
                    }
                });
                mi_venda_lista_order_fantasia.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_venda_lista_order_fantasia.setChecked(true);
                        return ((PedidoListaForm) frag).ordemFantasia();
                    }
                });
                mi_venda_lista_order_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_venda_lista_order_nome.setChecked(true);
                        return ((PedidoListaForm) frag).ordemRazao();
                    }
                });
            }else if (frag instanceof PedidoCadForm){
                mi_venda_cadastro_imprimir.setVisible(true);
                mi_venda_cadastro_totais.setVisible(true);
                mi_venda_cadastro_ultimavenda.setVisible(true);
                mi_venda_cadastro_sugestaovenda.setVisible(true);

                miOrder.setVisible(true);
                mi_venda_cadastro_order_codigo.setVisible(true);
                mi_venda_cadastro_order_descricao.setVisible(true);
                mi_venda_cadastro_order_insercao.setVisible(true);

                mi_venda_cadastro_order_codigo.setChecked(false);
                mi_venda_cadastro_order_descricao.setChecked(false);
                mi_venda_cadastro_order_insercao.setChecked(false);

                // Insert and reader only apply on the items tab. abaAtual is compared with the
                // enum ordinal, so reordering ABAS_PEDIDO changes which tab enables them.
                if ( ((PedidoCadForm) frag).abaAtual == PedidoCadForm.ABAS_PEDIDO.abaItens.ordinal() ){ //Aba itens
                    miInserir.setVisible(true);
                    miLeitor.setVisible(true);
                }

                // Sort index: 0 code, 1 description, 2 insertion order.
                switch (((PedidoCadForm) frag).readConfigOrder()){
                    case 0:
                        mi_venda_cadastro_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_venda_cadastro_order_descricao.setChecked(true);
                        break;
                    case 2:
                        mi_venda_cadastro_order_insercao.setChecked(true);
                        break;
                }

                // Print, totals, last sale and suggestion forward directly to the order form.
                // Their return value decides whether the click counts as handled.
                mi_venda_cadastro_imprimir.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return ((PedidoCadForm) frag).imprimir();
                    }
                });
                mi_venda_cadastro_totais.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return ((PedidoCadForm) frag).totais();
                    }
                });
                mi_venda_cadastro_ultimavenda.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return ((PedidoCadForm) frag).obterUltimaVenda();
                    }
                });
                mi_venda_cadastro_sugestaovenda.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return ((PedidoCadForm) frag).obterSugestaoVenda();
                    }
                });
                mi_venda_cadastro_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_venda_cadastro_order_codigo.setChecked(true);
                        return ((PedidoCadForm) frag).ordemCodigo();
                    }
                });
                mi_venda_cadastro_order_descricao.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_venda_cadastro_order_descricao.setChecked(true);
                        return ((PedidoCadForm) frag).ordemDescricao();
                    }
                });
                mi_venda_cadastro_order_insercao.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_venda_cadastro_order_insercao.setChecked(true);
                        return ((PedidoCadForm) frag).ordemInsercao();
                    }
                });
            }else if (frag instanceof OrdemCompraListaForm){
                miPesquisar.setVisible(true);
                miOrder.setVisible(true);
                mi_ordemcompra_lista_geral.setVisible(true);
                mi_ordemcompra_lista_codigo.setVisible(true);
                mi_ordemcompra_lista_autorizado.setVisible(true);
                mi_ordemcompra_order_codigo.setVisible(true);
                mi_ordemcompra_order_fantasia.setVisible(true);

                mi_ordemcompra_order_codigo.setChecked(false);
                mi_ordemcompra_order_fantasia.setChecked(false);

                // Sort index: 0 code, 1 supplier. The second item is named fantasia but calls
                // ordemFornecedor.
                switch (((OrdemCompraListaForm)frag).readConfigOrder()){
                    case 0:
                        mi_ordemcompra_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_ordemcompra_order_fantasia.setChecked(true);
                        break;
                }
                mi_ordemcompra_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_ordemcompra_order_codigo.setChecked(true);
                        return ((OrdemCompraListaForm) frag).ordemCodigo();
                    }
                });
                mi_ordemcompra_order_fantasia.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_ordemcompra_order_fantasia.setChecked(true);
                        return ((OrdemCompraListaForm) frag).ordemFornecedor();
                    }
                });
                mi_ordemcompra_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((OrdemCompraListaForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_ordemcompra_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((OrdemCompraListaForm) frag).tipoPesquisaCodigo();
                    }
                });
                mi_ordemcompra_lista_autorizado.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((OrdemCompraListaForm) frag).autorizados();
                    }
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((OrdemCompraListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((OrdemCompraListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((OrdemCompraListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof ObraListaForm){
                miPesquisar.setVisible(true);
                mi_obra_lista_geral.setVisible(true);
                mi_obra_lista_codigo.setVisible(true);
                miOrder.setVisible(true);
                mi_obra_lista_order_codigo.setVisible(true);
                mi_obra_lista_order_nome.setVisible(true);
                mi_obra_lista_order_cliente.setVisible(true);

                mi_obra_lista_order_codigo.setChecked(false);
                mi_obra_lista_order_nome.setChecked(false);
                mi_obra_lista_order_cliente.setChecked(false);

                // Sort index: 0 code, 1 name, 2 client.
                switch (((ObraListaForm)frag).readConfigOrder()){
                    case 0:
                        mi_obra_lista_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_obra_lista_order_nome.setChecked(true);
                        break;
                    case 2:
                        mi_obra_lista_order_cliente.setChecked(true);
                        break;
                }
                mi_obra_lista_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_obra_lista_order_codigo.setChecked(true);
                        return ((ObraListaForm) frag).ordemCodigo();
                    }
                });
                mi_obra_lista_order_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_obra_lista_order_nome.setChecked(true);
                        return ((ObraListaForm) frag).ordemNome();
                    }
                });
                mi_obra_lista_order_cliente.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_obra_lista_order_cliente.setChecked(true);
                        return ((ObraListaForm) frag).ordemCliente();
                    }
                });
                mi_obra_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ObraListaForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_obra_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((ObraListaForm) frag).tipoPesquisaCodigo();
                    }
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((ObraListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((ObraListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((ObraListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof ObraCadForm){
                // The work form shows no search item from here, but still takes search input if
                // the fragment makes it visible.
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((ObraCadForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((ObraCadForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((ObraCadForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof ObraCadForm_ItemOrcamento){

            }else if (frag instanceof ObraCadForm_AddRequisicao){

            }else if (frag instanceof ObraCadForm_ItemRequisicao){

            }else if (frag instanceof DiarioObraListaForm){
                miPesquisar.setVisible(true);
                mi_diarioobra_lista_geral.setVisible(true);
                mi_diarioobra_lista_codigo.setVisible(true);
                mi_diarioobra_lista_codigo_obra.setVisible(true);

                mi_diarioobra_lista_data.setVisible(true);

                miOrder.setVisible(true);
                mi_diarioobra_lista_order_codigo.setVisible(true);
                mi_diarioobra_lista_order_descricao.setVisible(true);
                mi_diarioobra_lista_order_data.setVisible(true);

                // All and included form a separate pair from the sort items. Both groups are
                // unchecked and then rechecked from config.
                mi_diarioobra_lista_todos.setVisible(true);
                mi_diarioobra_lista_inclusos.setVisible(true);

                mi_diarioobra_lista_order_codigo.setChecked(false);
                mi_diarioobra_lista_order_descricao.setChecked(false);
                mi_diarioobra_lista_order_data.setChecked(false);

                mi_diarioobra_lista_todos.setChecked(false);
                mi_diarioobra_lista_inclusos.setChecked(false);

                // Sort index: 0 code, 1 description, 2 date.
                switch (((DiarioObraListaForm)frag).readConfigOrder()){
                    case 0:
                        mi_diarioobra_lista_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_diarioobra_lista_order_descricao.setChecked(true);
                        break;
                    case 2:
                        mi_diarioobra_lista_order_data.setChecked(true);
                        break;
                }

                // List index: 0 all, 1 included.
                switch (((DiarioObraListaForm) frag).readConfigLista()){
                    case 0:
                        mi_diarioobra_lista_todos.setChecked(true);
                        break;
                    case 1:
                        mi_diarioobra_lista_inclusos.setChecked(true);
                        break;
                }
                mi_diarioobra_lista_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_diarioobra_lista_order_codigo.setChecked(true);
                        return ((DiarioObraListaForm) frag).ordemCodigo();
                    }
                });
                mi_diarioobra_lista_order_descricao.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_diarioobra_lista_order_descricao.setChecked(true);
                        return ((DiarioObraListaForm) frag).ordemDescricao();
                    }
                });
                mi_diarioobra_lista_order_data.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_diarioobra_lista_order_data.setChecked(true);
                        return ((DiarioObraListaForm) frag).ordemData();
                    }
                });
                mi_diarioobra_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((DiarioObraListaForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_diarioobra_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((DiarioObraListaForm) frag).tipoPesquisaCodigo();
                    }
                });
                mi_diarioobra_lista_codigo_obra.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código da obra...");
                        return ((DiarioObraListaForm) frag).tipoPesquisaCodigoObra();
                    }
                });

                // The date child items are wired here but not shown individually. They appear
                // through the date parent made visible above.
                mi_diarioobra_lista_data_hoje.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(hoje)...");
                        return ((DiarioObraListaForm) frag).tipoPesquisaData(DiarioObraListaForm.TIPO_PESQUISA_DATA.TP_DT_HOJE);
                    }
                });
                mi_diarioobra_lista_data_ontem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(ontem)...");
                        return ((DiarioObraListaForm) frag).tipoPesquisaData(DiarioObraListaForm.TIPO_PESQUISA_DATA.TP_DT_ONTEM);
                    }
                });
                mi_diarioobra_lista_data_estasemana.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(esta semana)...");
                        return ((DiarioObraListaForm) frag).tipoPesquisaData(DiarioObraListaForm.TIPO_PESQUISA_DATA.TP_DT_ESTASEMANA);
                    }
                });
                mi_diarioobra_lista_data_semanapassada.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(semana passada)...");
                        return ((DiarioObraListaForm) frag).tipoPesquisaData(DiarioObraListaForm.TIPO_PESQUISA_DATA.TP_DT_SEMANAPASSADA);
                    }
                });
                mi_diarioobra_lista_data_outroperiodo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(outro período)...");
                        return ((DiarioObraListaForm) frag).tipoPesquisaData(DiarioObraListaForm.TIPO_PESQUISA_DATA.TP_DT_OUTROPERIODO);
                    }
                });

                mi_diarioobra_lista_todos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_diarioobra_lista_todos.setChecked(true);
                        return ((DiarioObraListaForm)frag).tipoListaTodos();
                    }
                });
                mi_diarioobra_lista_inclusos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_diarioobra_lista_inclusos.setChecked(true);
                        return ((DiarioObraListaForm)frag).tipoListaInclusos();
                    }
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((DiarioObraListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((DiarioObraListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((DiarioObraListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof DiarioObraCadForm){
                ((DiarioObraCadForm) frag).setVisiblePesquisar();

                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((DiarioObraCadForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((DiarioObraCadForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((DiarioObraCadForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof DiarioObraCadForm_AddEquipamento){

            }else if (frag instanceof DiarioObraCadForm_AddVeiculo){

            }else if (frag instanceof DiarioObraCadForm_AddFuncionario){

            }else if (frag instanceof DiarioObraCadForm_AddTerceirizada){

            }else if (frag instanceof DiarioObraCadForm_AddFoto){

            }else if (frag instanceof FuncionarioListaForm) {
                miPesquisar.setVisible(true);
                mi_funcionario_lista_geral.setVisible(true);
                mi_funcionario_lista_codigo.setVisible(true);
                mi_funcionario_lista_nome.setVisible(true);
                miOrder.setVisible(true);
                mi_funcionario_lista_order_codigo.setVisible(true);
                mi_funcionario_lista_order_nome.setVisible(true);

                mi_funcionario_lista_order_codigo.setChecked(false);
                mi_funcionario_lista_order_nome.setChecked(false);

                // Sort index: 0 code, 1 name. The name item calls ordemDescricao.
                switch (((FuncionarioListaForm)frag).readConfigOrder()){
                    case 0:
                        mi_funcionario_lista_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_funcionario_lista_order_nome.setChecked(true);
                        break;
                }
                mi_funcionario_lista_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_funcionario_lista_order_codigo.setChecked(true);
                        return ((FuncionarioListaForm) frag).ordemCodigo();
                    }
                });
                mi_funcionario_lista_order_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_funcionario_lista_order_nome.setChecked(true);
                        return ((FuncionarioListaForm) frag).ordemDescricao();
                    }
                });
                mi_funcionario_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((FuncionarioListaForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_funcionario_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((FuncionarioListaForm) frag).tipoPesquisaCodigo();
                    }
                });
                mi_funcionario_lista_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por nome..");
                        return ((FuncionarioListaForm) frag).tipoPesquisaNome();
                    }
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((FuncionarioListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((FuncionarioListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((FuncionarioListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof VeiculoListaForm){
                miPesquisar.setVisible(true);
                mi_veiculo_lista_geral.setVisible(true);
                mi_veiculo_lista_codigo.setVisible(true);
                mi_veiculo_lista_nome.setVisible(true);
                mi_veiculo_lista_placa.setVisible(true);
                mi_veiculo_lista_numero_interno.setVisible(true);
                miOrder.setVisible(true);
                mi_veiculo_lista_order_codigo.setVisible(true);
                mi_veiculo_lista_order_nome.setVisible(true);

                mi_veiculo_lista_order_codigo.setChecked(false);
                mi_veiculo_lista_order_nome.setChecked(false);

                // Sort index: 0 code, 1 name. The name item calls ordemDescricao.
                switch (((VeiculoListaForm)frag).readConfigOrder()){
                    case 0:
                        mi_veiculo_lista_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_veiculo_lista_order_nome.setChecked(true);
                        break;
                }
                mi_veiculo_lista_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_veiculo_lista_order_codigo.setChecked(true);
                        return ((VeiculoListaForm) frag).ordemCodigo();
                    }
                });
                mi_veiculo_lista_order_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_veiculo_lista_order_nome.setChecked(true);
                        return ((VeiculoListaForm) frag).ordemDescricao();
                    }
                });
                mi_veiculo_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((VeiculoListaForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_veiculo_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((VeiculoListaForm) frag).tipoPesquisaCodigo();
                    }
                });
                mi_veiculo_lista_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por nome...");
                        return ((VeiculoListaForm) frag).tipoPesquisaNome();
                    }
                });
                mi_veiculo_lista_placa.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por placa...");
                        return ((VeiculoListaForm) frag).tipoPesquisaPlaca();
                    }
                });
                mi_veiculo_lista_numero_interno.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por número interno...");
                        return ((VeiculoListaForm) frag).tipoPesquisaNumeroInterno();
                    }
                });

                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((VeiculoListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((VeiculoListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((VeiculoListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof EquipamentoListaForm){
                miPesquisar.setVisible(true);
                mi_equipamento_lista_geral.setVisible(true);
                mi_equipamento_lista_codigo.setVisible(true);
                miOrder.setVisible(true);
                mi_equipamento_lista_order_codigo.setVisible(true);
                mi_equipamento_lista_order_nome.setVisible(true);

                mi_equipamento_lista_order_codigo.setChecked(false);
                mi_equipamento_lista_order_nome.setChecked(false);

                // Sort index: 0 code, 1 name. The name item calls ordemDescricao.
                switch (((EquipamentoListaForm)frag).readConfigOrder()){
                    case 0:
                        mi_equipamento_lista_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_equipamento_lista_order_nome.setChecked(true);
                        break;
                }
                mi_equipamento_lista_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_equipamento_lista_order_codigo.setChecked(true);
                        return ((EquipamentoListaForm) frag).ordemCodigo();
                    }
                });
                mi_equipamento_lista_order_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_equipamento_lista_order_nome.setChecked(true);
                        return ((EquipamentoListaForm) frag).ordemDescricao();
                    }
                });
                mi_equipamento_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((EquipamentoListaForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_equipamento_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((EquipamentoListaForm) frag).tipoPesquisaCodigo();
                    }
                });

                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((EquipamentoListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((EquipamentoListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((EquipamentoListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof TerceirizadaListaForm){
                miPesquisar.setVisible(true);
                mi_terceirizada_lista_geral.setVisible(true);
                mi_terceirizada_lista_codigo.setVisible(true);
                mi_terceirizada_lista_nome.setVisible(true);

                miOrder.setVisible(true);
                mi_terceirizada_lista_order_codigo.setVisible(true);
                mi_terceirizada_lista_order_nome.setVisible(true);

                mi_terceirizada_lista_order_codigo.setChecked(false);
                mi_terceirizada_lista_order_nome.setChecked(false);

                // Sort index: 0 code, 1 name.
                switch (((TerceirizadaListaForm)frag).readConfigOrder()){
                    case 0:
                        mi_terceirizada_lista_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_terceirizada_lista_order_nome.setChecked(true);
                        break;
                }
                mi_terceirizada_lista_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_terceirizada_lista_order_codigo.setChecked(true);
                        return ((TerceirizadaListaForm) frag).ordemCodigo();
                    }
                });
                mi_terceirizada_lista_order_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_terceirizada_lista_order_nome.setChecked(true);
                        return ((TerceirizadaListaForm) frag).ordemNome();
                    }
                });
                mi_terceirizada_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((TerceirizadaListaForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_terceirizada_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((TerceirizadaListaForm) frag).tipoPesquisaCodigo();
                    }
                });
                mi_terceirizada_lista_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por nome..");
                        return ((TerceirizadaListaForm) frag).tipoPesquisaNome();
                    }
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((TerceirizadaListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((TerceirizadaListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((TerceirizadaListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            } else if (frag instanceof PaginaFotos){
                // Insert and remove are shown together, and only when the photo page allows
                // changes.
                if ( ((PaginaFotos)frag).permiteInserir() ) {
                    miInserir.setVisible(true);
                    miRemover.setVisible(true);
                }
            }else if (frag instanceof assinatura){

            }else if (frag instanceof RelatoriosForm || frag instanceof ReceberForm || frag instanceof BeeRelatorio || frag instanceof AtualizarNovoForm){

            }else if (frag instanceof ContatosListaForm){
                // ListaContatos(true) runs on every prepare, so the contact list reloads each time
                // the menu is rebuilt.
                miInserir.setVisible(true);
                ((ContatosListaForm) frag).ListaContatos(true);
            }else if (frag instanceof ContatosCadForm){

            }else if (frag instanceof ListaDispositivosBluetooth){

            }else if (frag instanceof ClientesCadastroForm){

            }else if (frag instanceof HistoricoClienteForm){

            }else if (frag instanceof HistoricoListaNotasForm){
                // Only the date parent is shown. Its children open the date filters of the notes
                // history.
                mi_relatoriohistorico_data.setVisible(true);
                mi_relatoriohistorico_data_hoje.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(hoje)...");
                        return ((HistoricoListaNotasForm) frag).tipoPesquisaData(HistoricoListaNotasForm.TIPO_PESQUISA_DATA.TP_DT_HOJE);
                    }
                });
                mi_relatoriohistorico_data_ontem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(ontem)...");
                        return ((HistoricoListaNotasForm) frag).tipoPesquisaData(HistoricoListaNotasForm.TIPO_PESQUISA_DATA.TP_DT_ONTEM);
                    }
                });
                mi_relatoriohistorico_data_estasemana.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(esta semana)...");
                        return ((HistoricoListaNotasForm) frag).tipoPesquisaData(HistoricoListaNotasForm.TIPO_PESQUISA_DATA.TP_DT_ESTASEMANA);
                    }
                });
                mi_relatoriohistorico_data_semanapassada.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(semana passada)...");
                        return ((HistoricoListaNotasForm) frag).tipoPesquisaData(HistoricoListaNotasForm.TIPO_PESQUISA_DATA.TP_DT_SEMANAPASSADA);
                    }
                });
                mi_relatoriohistorico_data_outroperiodo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(outro período)...");
                        return ((HistoricoListaNotasForm) frag).tipoPesquisaData(HistoricoListaNotasForm.TIPO_PESQUISA_DATA.TP_DT_OUTROPERIODO);
                    }
                });
            }else if (frag instanceof HistoricoMesProdForm){

            }else if (frag instanceof HistoricoNotaForm){

            }else if (frag instanceof HistoricoProdutosForm){

            }else if (frag instanceof HistoricoQuemForm){

            }else if (frag instanceof HistoricoVendasForm){
                mi_historico_vendas_aberto.setVisible(true);
                mi_historico_vendas_faturado.setVisible(true);
                mi_historico_vendas_todos.setVisible(true);

                // A default is applied only when no filter is checked, which in practice means the
                // first time. After that the user's choice is kept, because checks are not reset
                // on prepare.
                if ( (!mi_historico_vendas_aberto.isChecked()) && (!mi_historico_vendas_faturado.isChecked()) && (!mi_historico_vendas_todos.isChecked())  ) {
                    if ( BeeTnc.isSalgadosCongelados() )
                        mi_historico_vendas_faturado.setChecked(true);
                    else
                        mi_historico_vendas_todos.setChecked(true);
                }

                mi_historico_vendas_aberto.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_historico_vendas_aberto.setChecked(true);
                        mSearchView.setQueryHint("Filtrar registros ABERTOS");
                        // Status codes passed to the form: "A" open, "F" invoiced, and an empty
                        // string for no status filter.
                        return ((HistoricoVendasForm) frag).tipoPesquisa("A");
                    }
                });
                mi_historico_vendas_faturado.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_historico_vendas_faturado.setChecked(true);
                        mSearchView.setQueryHint("Filtrar registros FATURADOS");
                        return ((HistoricoVendasForm) frag).tipoPesquisa("F");
                    }
                });
                mi_historico_vendas_todos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_historico_vendas_todos.setChecked(true);
                        mSearchView.setQueryHint("Filtrar todos os registros");
                        return ((HistoricoVendasForm) frag).tipoPesquisa("");
                    }
                });
            }else if (frag instanceof NexusForm){
                //Não faz nada nessa página...
            }else if (frag instanceof NotaListaForm){

            }else if (frag instanceof ConsultaPedidosLista){

            }else if (frag instanceof GruposForm){

            }else if (frag instanceof PositivacaoForm){

            }else if (frag instanceof PedidoItemx){

            }else if (frag instanceof ProdutosGradeListaForm){

            }else{
                mi_desinstalar.setVisible(true);
                mi_limparcache.setVisible(true);
                mi_mac.setVisible(true);
                mi_localizacao.setVisible(true);
                mi_enviarbackup.setVisible(true);
            }
        }
        // The superclass result decides whether the menu is shown. It runs after all items are
        // configured.
        return super.onPrepareOptionsMenu(menu);
    }
}
