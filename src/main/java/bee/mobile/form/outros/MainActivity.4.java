package bee.mobile.form.outros;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import bee.mobile.R;
import bee.mobile.form.cadastro.ClientesCadastroForm;
import bee.mobile.form.lista.ClientesForm;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeDebug;
import bee.mobile.utils.BeeGlobal;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePermissao;
import bee.mobile.utils.BeeTitle;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.services.VerificaImportacao;
import bee.mobile.utils.task.DownloadTask;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener, ActivityCompat.OnRequestPermissionsResultCallback
{
    private ProgressDialog pDialog;
    private xConfig xconfig     = null;
    private String dirdata      = "";
    private String zipfilename  = "";
    private Context cnt         = this;
    private String versao       = "";
    private String cVersaoSistema = "1.03";
    private TextView lblNomeUsuario         = null;
    private TextView lblDataAtualizacao     = null;
    private TextView lblVersao              = null;
    private LinearLayout mLayoutTotalImagens;
    private TextView mImagensSincronizadasTotal;
    private TextView mImagensSincronizadasStatus;

    public FloatingActionButton mFloatingActionButton;
    public FloatingActionButton mFloatingActionButtonNovaOperacao;
    public FloatingActionButton mFloatingActionButtonNovoCliente;
    public AppBarConfiguration mAppBarConfiguration;
    public Toolbar mToolbar;
    public DrawerLayout mDrawer;
    public NavigationView mNavigationView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.mToolbar);

        this.mFloatingActionButton          = findViewById(R.id.fab_add);
        this.mFloatingActionButtonNovaOperacao = findViewById(R.id.fab_novaoperacao);
        this.mFloatingActionButtonNovoCliente = findViewById(R.id.fab_novocliente);

        this.mFloatingActionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                fabClick();
            }
        });
        this.mFloatingActionButtonNovaOperacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                bundle.putBoolean("TIPOMENU_BACK", false);
                BeeUtils.navegacao(ClientesForm.class, bundle);
                mFloatingActionButton.setVisibility(View.GONE);
                mFloatingActionButtonNovaOperacao.setVisibility(View.GONE);
                mFloatingActionButtonNovoCliente.setVisibility(View.GONE);
            }
        });
        this.mFloatingActionButtonNovoCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                bundle.putString("CODIGO", "NOVO");
                BeeUtils.navegacao(ClientesCadastroForm.class, bundle);
                mFloatingActionButton.setVisibility(View.GONE);
                mFloatingActionButtonNovaOperacao.setVisibility(View.GONE);
                mFloatingActionButtonNovoCliente.setVisibility(View.GONE);
            }
        });

        this.mDrawer = findViewById(R.id.drawer_layout);
        this.mNavigationView = findViewById(R.id.nav_view);

        this.mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_dashboard,
                R.id.nav_cliente, R.id.nav_produto, R.id.nav_venda,
                R.id.nav_entrega_canhoto, R.id.nav_entrega_romaneio, R.id.nav_crm,
                R.id.nav_ordemcompra,
                R.id.nav_obra, R.id.nav_diarioobra,
                R.id.nav_relatorio, R.id.nav_fechacarga, R.id.nav_ordemcarga, R.id.nav_manifestocoleta,
                R.id.nav_compromisso,
                R.id.nav_sincronizar, R.id.nav_configurar, R.id.nav_conexao,
                R.id.nav_sair)
        .setDrawerLayout(this.mDrawer)
        .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, this.mAppBarConfiguration);
        NavigationUI.setupWithNavController(this.mNavigationView, navController);

        //----------------------------------------------------------------------
        // Sobrecrever o listener para o NavigationView
        //----------------------------------------------------------------------
        this.mNavigationView.setNavigationItemSelectedListener(this);
        this.mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));

        //----------------------------------------------------------------------
        // Setar o contexto
        //----------------------------------------------------------------------
        BeeUtils.getObj().setCnt(this);
        BeeDB.setContext(this);

        movArqDir();

        BeeTitle.setTitle(this, false);

        //----------------------------------------------------------------------
        //  Definie o diretorio de dados da aplicacao
        //----------------------------------------------------------------------
        this.dirdata = this.getDatabasePath(".").getParent();

        verAtualizacaoSdCard();

        //----------------------------------------------------------------------
        //  Pegar a resolucao
        //----------------------------------------------------------------------
        Display display = this.getWindowManager().getDefaultDisplay();
        this.xconfig = new xConfig();
        this.xconfig.DisplayWidth = display.getWidth();
        this.xconfig.DisplayHeight = display.getHeight();

        //----------------------------------------------------------------------
        //  Default config
        //----------------------------------------------------------------------
        this.xconfig.cNomeUsuario = "USUARIO";
        this.xconfig.idVendedor   = 0;
        this.xconfig.idEmpresa    = 0;
        this.xconfig.cNomedbR3    = "r3.db3";
        this.xconfig.cNomeDbAtt   = "/sdcard/beeMobile/ATT_USUARIO.DB3";
        this.xconfig.cNomeDbAttHis= "/sdcard/beeMobile/ATT_USUARIO_HISTORICO.DB3";
        this.xconfig.cNomeDbImage   = "/sdcard/beeMobile/ATT_USUARIO_IMAGEM.DB3";
        this.xconfig.cDataAtt     = "Não atualizado";

        BeeGlobal.getInstance().setFragmentManager(this.getSupportFragmentManager());

        //----------------------------------------------------------------------
        //  Guardar o dir dados e o zip file
        //----------------------------------------------------------------------
        this.xconfig.dirdata = this.dirdata;
        this.xconfig.zipfilename = this.zipfilename;


        BeeUtils.getObj().xconfig = this.xconfig;
        SQLiteDatabase db3 = BeeDB.getDB3();

        //----------------------------------------------------------------------
        //  Criar e alterar toda a estrutura do database local (r3)
        //----------------------------------------------------------------------
        this.xconfig.EstruturaLocal(this, db3);

        //----------------------------------------------------------------------
        //  Carga de configuracoes parte 1
        //----------------------------------------------------------------------
        LoadConfig1();

        //----------------------------------------------------------------------
        //  Inserir usuario (debug)
        //----------------------------------------------------------------------
        BeeDebug.insereUsuario(this);

        //----------------------------------------------------------------------
        //  Inserir dados (debug)
        //----------------------------------------------------------------------
        BeeDebug.insereDados(this);

        //----------------------------------------------------------------------
        //  Copiar data base
        //----------------------------------------------------------------------
        copyDataBase();

        //----------------------------------------------------------------------
        //  Carga de configuracoes parte 2
        //----------------------------------------------------------------------
        LoadConfig2();

        verAtualizacaoSdCard2();

        //----------------------------------------------------------------------
        // Carregar o header
        //----------------------------------------------------------------------
        View mHeaderView;
        mHeaderView = this.mNavigationView.getHeaderView(0);

        this.lblNomeUsuario = (TextView) mHeaderView.findViewById(R.id.headerNomeUsuario);
        this.lblNomeUsuario.setText("Usuário: " + this.xconfig.cNomeUsuario);

        this.lblDataAtualizacao = (TextView) mHeaderView.findViewById(R.id.headerDataAtualizacao);
        this.lblDataAtualizacao.setText("Atualização: " + (isAppNaoConfigurado() ? "Não atualizado" : this.xconfig.cDataAtt));

        this.lblVersao = (TextView) mHeaderView.findViewById(R.id.headerVersao);

        //----------------------------------------------------------------------
        //  Status da sincronizacao de imagens
        //----------------------------------------------------------------------
        this.mLayoutTotalImagens = mHeaderView.findViewById(R.id.LayoutTotalImagens);
        this.mImagensSincronizadasTotal = mHeaderView.findViewById(R.id.totalImagens);
        this.mImagensSincronizadasStatus = mHeaderView.findViewById(R.id.status);

        this.mLayoutTotalImagens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VerificaImportacao.getTipoPeriodo() == VerificaImportacao.TIPO_PERIODO.COMUNICACAO) {
                    DialogInterface.OnClickListener enviarMsg = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BeeMsg.showMessageEEmail(MainActivity.this.cnt,
                                    "Erro de comunicação",
                                    "Segue em anexo o erro ocorrido durante sincronização das imagens: ",
                                    VerificaImportacao.getMsgComunicacaoTecnica());
                        }
                    };
                    DialogInterface.OnClickListener verificar = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VerificaImportacao.startService(MainActivity.this, true, false);
                        }
                    };
                    BeeMsg.showAlertYesNo(MainActivity.this.cnt,
                            "Ocorreu um problema durante sincronização das imagens.\n" +
                                    "\n" +
                                    "Mensagem: " + VerificaImportacao.getMsgComunicacaoUsuario() + "\n" +
                                    "\n" +
                                    "O que deseja fazer?",
                            "Enviar msg", enviarMsg,
                            "Verificar", verificar);
                } else if (!VerificaImportacao.isRunningTask()) {
                    VerificaImportacao.startService(MainActivity.this, true, false);
                }
            }
        });

        this.pDialog = new ProgressDialog(this);
        this.pDialog.setMessage("Baixando o arquivo de atualização, aguarde...");
        this.pDialog.setIndeterminate(true);
        this.pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.pDialog.setCancelable(true);

        //----------------------------------------------------------------------
        //  Versao e novidades
        //----------------------------------------------------------------------
        this.versao = BeeUtils.getObj().versao;
        final String versaoNovidade = this.cVersaoSistema = this.versao;
        this.lblVersao.setText("Versão: " + this.versao + " ");
        this.lblVersao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "Versão atual [ " + versaoNovidade + " ]";
                msg += "\n °Novidade: Imagens de produtos via URL.";
                msg += "\n\nVersão [ 5.77]";
                msg += "\n °Correção: Impressão automática.";
                msg += "\n\nVersão [ 5.76]";
                msg += "\n °Novidade: CNPJ alfanumérico.";
                msg += "\n\nVersão [ 5.75]";
                msg += "\n °Novidade: Funcionar comunicação ao utilizar Cloudflare Tunnel.";
                msg += "\n\nVersão [ 5.74]";
                msg += "\n °Novidade: Possibilidade de sincronizar utilizando o Id. do servidor.";
                msg += "\n\nVersão [ 5.73]";
                msg += "\n °Correção: Campo do valor estava habilitado quando parâmetro para alterar valor estava desmarcado.";
                msg += "\n\nVersão [ 5.72]";
                msg += "\n °Correção: Realizado ajustes em campos novos que só devem ser consumidos se existirem no servidor.";
                msg += "\n\nVersão [ 5.71]";
                msg += "\n °Correção: A impressão da NFe simplificada deve formatar o código do item de acordo com o maior código.";
                msg += "\n\nVersão [ 5.70]";
                msg += "\n °Correção: Ajustes nas regras de perfil de desconto quando também está parametrizado flex.";
                msg += "\n\nVersão [ 5.69]";
                msg += "\n °Novidade: Ordenação de imagens dos produtos de acordo com ERP.";
                msg += "\n\nVersão [ 5.68]";
                msg += "\n °Correção: Bloqueio parcelamento abaixo do valor minimo.";
                msg += "\n\nVersão [ 5.67]";
                msg += "\n °Correção: Validação para mostrar ou não o Flex no item.";
                msg += "\n\nVersão [ 5.66]";
                msg += "\n °Correção: Bloqueio parcelamento abaixo do valor minimo.";
                msg += "\n\nVersão [ 5.65]";
                msg += "\n °Correção: Limitador de desconto e acréscimo flex.";
                msg += "\n\nVersão [ 5.64]";
                msg += "\n °Correção: Bloqueio parcelamento abaixo do valor minimo.";
                msg += "\n °Correção: Limitador de desconto e acréscimo flex.";
                msg += "\n\nVersão [ 5.63]";
                msg += "\n °Correção: Listagem de produtos no modo grade.";
                msg += "\n\nVersão [ 5.62 ]";
                msg += "\n °Correção: Limitador de desconto e acréscimo flex.";
                msg += "\n °Correção: Bloqueio parcelamento abaixo do valor minimo.";
                msg += "\n\nVersão [ 5.61 ]";
                msg += "\n °Correção: Crédito e limite de crédito.";
                msg += "\n\nVersão [ 5.60 ]";
                msg += "\n °Correção: Limitador de desconto e acréscimo flex.";
                msg += "\n\nVersão [ 5.59 ]";
                msg += "\n °Correção: Bloqueio no parcelamento com tipo de pagamento com pix e dinheiro";
                msg += "\n\nVersão [ 5.58 ]";
                msg += "\n °Novidade: Limitador de desconto e acréscimo flex.";
                msg += "\n\nVersão [ 5.57 ]";
                msg += "\n °Correção: Ajustado problemas de desconto nos itens.";
                msg += "\n °Correção: Validação no valor mínimo ao sair da venda.";
                msg += "\n\nVersão [ 5.56 ]";
                msg += "\n °Correção: Filtro na lista de clientes.";
                msg += "\n\nVersão [ 5.55 ]";
                msg += "\n °Novidade: Bloqueio no parcelamento com tipo de pagamento com pix.";
                msg += "\n\nVersão [ 5.54 ]";
                msg += "\n °Correção: Bloqueio no parcelamento com tipo de pagamento em dinheiro.";
                msg += "\n\nVersão [ 5.53 ]";
                msg += "\n °Correção: Visualização de Saldo e Limite de Crédito na tela de Cadastro de Vendas.";
                msg += "\n\nVersão [ 5.52 ]";
                msg += "\n °Correção: Validações de estoque quando utiliza unidade secundárias.";
                msg += "\n\nVersão [ 5.51 ]";
                msg += "\n °Novidade: Bloqueio no parcelamento com tipo de pagamento em dinheiro.";
                msg += "\n\nVersão [ 5.50 ]";
                msg += "\n °Novidade: Visualização de Saldo e Limite de Crédito na tela de Cadastro de Vendas.";
                msg += "\n\nVersão [ 5.49 ]";
                msg += "\n °Novidade: Visualização de Código de Barras na tela de Produtos.";
                msg += "\n\nVersão [ 5.48 ]";
                msg += "\n °Correção: Relatório não fiscal (bluetooth) da venda quando o nome da empresa possui muitos caracteres.";
                msg += "\n\nVersão [ 5.47 ]";
                msg += "\n °Correção: Ajustes impressão bluetooth.";
                msg += "\n\nVersão [ 5.46 ]";
                msg += "\n °Correção: Impressão do fechamneto de carga quando não possui app de impressão.";
                msg += "\n\nVersão [ 5.45 ]";
                msg += "\n °Correção: Limite de desconto ao reabrir o pedido.";
                msg += "\n\nVersão [ 5.44 ]";
                msg += "\n °Correção: Possibilidade de imprimir boleto BancoExemplo pela lista de cliente após sincronização.";
                msg += "\n\nVersão [ 5.43 ]";
                msg += "\n °Correção: Ajustes impressão bluetooth.";
                msg += "\n\nVersão [ 5.42 ]";
                msg += "\n °Correção: Permitir alterar pedidos já vencidos para algumas empresas.";
                msg += "\n\nVersão [ 5.41 ]";
                msg += "\n °Correção: Validações de estoque ao obter sugestão de venda ou última venda.";
                msg += "\n\nVersão [ 5.40 ]";
                msg += "\n °Correção: Visualização dos valores Flex.";
                msg += "\n\nVersão [ 5.39 ]";
                msg += "\n °Novidade: Parâmetro para deixar informações de estoque ocultas.";
                msg += "\n °Novidade: Possibilidade de aplicar desconto a todas as grades ao mudar o desconto de uma grade.";
                msg += "\n\nVersão [ 5.38 ]";
                msg += "\n °Novidade: Impressão dos boletos BancoExemplo.";
                msg += "\n\nVersão [ 5.37 ]";
                msg += "\n °Novidade: Condição de pagamento e observação no relatório de vendas vindos do histórico.";
                msg += "\n\nVersão [ 5.36 ]";
                msg += "\n °Novidade: O aplicativo vai corrigir o parcelamento personalizado de vendas com forma de pagamento Boleto para evitar problemas de geração do boleto no sistema ERP.";
                msg += "\n\nVersão [ 5.35 ]";
                msg += "\n °Correção: Não permitir alterar condição de pagamento quando a venda já possui boleto impresso.";
                msg += "\n\nVersão [ 5.34 ]";
                msg += "\n °Novidade: Apresentar valor flex que será gerado no item atual.";
                msg += "\n\nVersão [ 5.33 ]";
                msg += "\n °Melhoria: Condição de pagamento no relatório melhorada.";
                msg += "\n\nVersão [ 5.32 ]";
                msg += "\n °Correção: Ajustes nas configurações de relatório.";
                msg += "\n\nVersão [ 5.31 ]";
                msg += "\n °Correção: Ajustes no desconto progressivo.";
                msg += "\n\nVersão [ 5.30 ]";
                msg += "\n °Correção: Ajustes na lista de produtos após inserir um item de grade novo na venda.";
                msg += "\n\nVersão [ 5.29 ]";
                msg += "\n °Melhoria: Desempenho na lista de produtos.";
                msg += "\n\nVersão [ 5.28 ]";
                msg += "\n °Novidade: Novos parâmetros de configuração do relatório de venda.";
                msg += "\n\nVersão [ 5.27 ]";
                msg += "\n °Melhoria: Permitir buscar por CPF/CNPJ sem a necessidade de digitar a pontuação do documento.";
                msg += "\n\nVersão [ 5.26 ]";
                msg += "\n °Correção: Correções no novo formulário de grades.";
                msg += "\n °Correção: Correções na tabela de preço por condição de pagamento.";
                msg += "\n\nVersão [ 5.25 ]";
                msg += "\n °Novidade: Apresentar valor flex que será gerado na venda atual.";
                msg += "\n\nVersão [ 5.24 ]";
                msg += "\n °Novidade: Possibilidade de imprimir pedidos já sincronizados (histórico).";
                msg += "\n\nVersão [ 5.23 ]";
                msg += "\n °Correção: Corrigido problemas ao abrir botão de pesquisa de rota.";
                msg += "\n °Correção: Corrigido problemas ao trocar observação de cliente já existente.";
                msg += "\n\nVersão [ 5.22 ]";
                msg += "\n °Novidade: Parâmetros para configurar relatório da venda.";
                msg += "\n\nVersão [ 5.21 ]";
                msg += "\n °Melhoria: Caso produto possua apenas 1 local de estoque, o botão selecionar já vai vir habilitado.";
                msg += "\n °Correção: Permitir simular preço de produtos com grade através da tela de Produtos.";
                msg += "\n\nVersão [ 5.20 ]";
                msg += "\n °Novidade: Relatório de histórico de vendas por vendedor.";
                msg += "\n\nVersão [ 5.19 ]";
                msg += "\n °Correção: Valor de flex.";
                msg += "\n\nVersão [ 5.18 ]";
                msg += "\n °Melhoria: Lentidão nas listas.";
                msg += "\n\nVersão [ 5.17 ]";
                msg += "\n °Novidade: App de Entregas (romaneio).";
                msg += "\n\nVersão [ 5.16 ]";
                msg += "\n °Correção: Novos ajustes na lista de produtos após inserir um item novo na venda.";
                msg += "\n\nVersão [ 5.15 ]";
                msg += "\n °Correção: Correções impressão bluetooth.";
                msg += "\n\nVersão [ 5.14 ]";
                msg += "\n °Correção: Ajustes no novo formulário de grades.";
                msg += "\n °Correção: Ajustes na lista de produtos após inserir um item novo na venda.";
                msg += "\n\nVersão [ 5.13 ]";
                msg += "\n °Novidade: App de Entregas (canhoto).";
                msg += "\n\nVersão [ 5.12 ]";
                msg += "\n °Novidade: Botão ao lado do campo Rota para pesquisar as rotas do vendedor e inserir no cadastro de cliente.";
                msg += "\n °Novidade: Campo de observação no cadastro de cliente.";
                msg += "\n\nVersão [ 5.11 ]";
                msg += "\n °Correção: Correções relacionadas a emissão de boletos pelo mobile.";
                msg += "\n\nVersão [ 5.10 ]";
                msg += "\n °Novidade: Novo parâmetro para bloquear alteração de data e valor no parcelamento próprio.";
                msg += "\n °Novidade: Novo formulário para inserir grades na venda.";
                msg += "\n\nVersão [ 5.09 ]";
                msg += "\n °Correção: Correções relacionadas a desconto na venda/produtos.";
                msg += "\n\nVersão [ 5.08 ]";
                msg += "\n °Melhoria: Melhorias no CRM.";
                msg += "\n\nVersão [ 5.07 ]";
                msg += "\n °Melhoria: Ajustes específicos para deixar o código de barras maior.";
                msg += "\n\nVersão [ 5.06 ]";
                msg += "\n °Melhoria: Adicionado aceleração de hardware no aplicativo.";
                msg += "\n °Correção: Corrigido problemas ao abrir imagem do produto.";
                msg += "\n\nVersão [ 5.05 ]";
                msg += "\n °Correção: Ajustado problemas com validações no cadastro de pessoa.";
                msg += "\n\nVersão [ 5.04 ]";
                msg += "\n °Melhoria: Impressão de fechamento de carga agora será em PDF ao em vez de HTML.";
                msg += "\n °Melhoria: Impressões em PDF (pedido e fechamento de carga) devem levar em conta as configurações de tipo do papel e tamanho de margem.";
                msg += "\n\nVersão [ 5.03 ]";
                msg += "\n °Correção: Ajustado problemas de descontos nas vendas.";
                msg += "\n\nVersão [ 5.02 ]";
                msg += "\n °Correção: Ajustado problemas com parcelamento personalizado.";
                msg += "\n °Correção: Ajustado problemas com lançamento de produtos com grade.";
                msg += "\n\nVersão [ 5.01 ]";
                msg += "\n °Melhoria: Impressão do pedido agora será em PDF ao em vez de HTML.";
                msg += "\n\nVersão [ 5.00 ]";
                msg += "\n °Melhoria: Pesquisa Geral na listagem de clientes agora irá pesquisar também por CPF/CNPJ.";
                msg += "\n °Melhoria: Criado validação pra não deixar cadastrar clientes com CPF/CNPJ duplicado.";
                msg += "\n °Melhoria: Criado busca de CEP alternativa.";
                msg += "\n\nVersão [ 4.99 ]";
                msg += "\n °Correção: Ajustado totais quando há valor de desconto no boleto.";
                msg += "\n °Correção: Ajustado problemas no fechamento de carga.";
                msg += "\n\nVersão [ 4.98 ]";
                msg += "\n °Correção: Várias correções de conversão de dados.";
                msg += "\n\nVersão [ 4.97 ]";
                msg += "\n °Correção: Corrigido problemas ao emitir relatório do fechamento de carga.";
                msg += "\n °Melhoria: Melhoria em layouts de telas criadas dinamicamente (ex. fechamento de carga).";
                msg += "\n °Correção: Corrigido carregamento do endereço do cliente no Maps.";
                msg += "\n °Correção: Corrigido problemas ao gerar multiplos boletos offline.";
                msg += "\n °Correção: Corrigido problemas relacionados a edição de pedidos ao utilizar boleto offline.";
                msg += "\n\nVersão [ 4.96 ]";
                msg += "\n °Novidade: Boleto SICREDI e SICOOB offline.";
                msg += "\n °Correção: Corrigido problemas no registro de coordenadas geográficas.";
                msg += "\n\nVersão [ 4.95 ]";
                msg += "\n °Novidade: Tabela de preço vinculada às condições de pagamento.";
                msg += "\n\nVersão [ 4.94 ]";
                msg += "\n °Correção: Corrigido problemas com desconto ao mudar quantidade do produto quando está configurado a exportação da tabela faixa de preços.";
                msg += "\n °Correção: Corrigido problemas com desconto aplicados diretamente na venda.";
                msg += "\n °Correção: Corrigido problemas nos campos de COMISSÃO, BONIFICAÇÃO FLEX e DESCONTO BOLETO.";
                msg += "\n\nVersão [ 4.93 ]";
                msg += "\n °Novidade: Ao utilizar a nova configuração de Flex, não há verificação de desconto.";
                msg += "\n\nVersão [ 4.92 ]";
                msg += "\n °Novidade: Desconto boleto.";
                msg += "\n\nVersão [ 4.91 ]";
                msg += "\n °Novidade: Filtros no relatório de histórico de vendas.";
                msg += "\n\nVersão [ 4.90 ]";
                msg += "\n °Novidade: Novidades flex.";
                msg += "\n\nVersão [ 4.89 ]";
                msg += "\n °Correção: Corrigido problemas com valores de tabela de preço.";
                msg += "\n\nVersão [ 4.88 ]";
                msg += "\n °Correção: Corrigido problema ao abrir itens com grade.";
                msg += "\n\nVersão [ 4.87 ]";
                msg += "\n °Novidade: Opção 'Sugestão de itens para venda...' na venda.";
                msg += "\n\nVersão [ 4.86 ]";
                msg += "\n °Correção: Ajustado problemas com endereços antigos.";
                msg += "\n\nVersão [ 4.85 ]";
                msg += "\n °Novidade: Configuração de valor mínimo por tipo de documento.";
                msg += "\n\nVersão [ 4.84 ]";
                msg += "\n °Correção: Corrigido problema no histórico.";
                msg += "\n\nVersão [ 4.83 ]";
                msg += "\n °Correção: Corrigido problema com perfil de desconto no pedido.";
                msg += "\n\nVersão [ 4.82 ]";
                msg += "\n °Novidade: Informação do campo Posição na lista de itens.";
                msg += "\n\nVersão [ 4.81 ]";
                msg += "\n °Novidade: Controle de caixas.";
                msg += "\n\nVersão [ 4.80 ]";
                msg += "\n °Novidade: Permite setar comissão por venda (apenas se for menor que o percentual do perfil de comissão do vendedor).";
                msg += "\n °Novidade: Permite setar comissão por item na venda venda (apenas se for menor que o percentual do perfil de comissão do item).";
                msg += "\n\nVersão [ 4.79 ]";
                msg += "\n °Novidade: Sincronização de porta entre o aplicativo e o servidor.";
                msg += "\n\nVersão [ 4.78 ]";
                msg += "\n °Novidade: Novos campos na listagem de itens da venda.";
                msg += "\n\nVersão [ 4.77 ]";
                msg += "\n °Novidade: Novos campos no cadastro de equipamento.";
                msg += "\n\nVersão [ 4.76 ]";
                msg += "\n °Novidade: Possibilidade de cadastrar equipamento para ser utilizado na venda (ordem de serviço).";
                msg += "\n\nVersão [ 4.75 ]";
                msg += "\n °Novidade: Novos campos do equipamento (ordem de serviço).";
                msg += "\n °Novidade: Ordenação por data de vencimento na lista de clientes.";
                msg += "\n\nVersão [ 4.74 ]";
                msg += "\n °Melhoria: Possibilidade de escanear código de barras do produto para inserir na venda.";
                msg += "\n\nVersão [ 4.73 ]";
                msg += "\n °Melhoria: Impressão do boleto.";
                msg += "\n\nVersão [ 4.72 ]";
                msg += "\n °Novidade: Novos campos para o equipamento na ordem de serviço.";
                msg += "\n\nVersão [ 4.71 ]";
                msg += "\n °Melhoria: Alterado forma com que é adicionado fotos ao documento de venda.";
                msg += "\n °Correção: Não permitir a inserção de venda para cliente recém excluído.";
                msg += "\n\nVersão [ 4.70 ]";
                msg += "\n °Melhoria: Adicionado relatório histórico de vendas.";
                msg += "\n\nVersão [ 4.69 ]";
                msg += "\n °Melhoria: Alterado botão de inserir para funcionar na toolbar.";
                msg += "\n\nVersão [ 4.68 ]";
                msg += "\n °Correção: Corrigido 'última venda para o cliente'.";
                msg += "\n\nVersão [ 4.67 ]";
                msg += "\n °Correção: Corrigido alteração dos pedidos vencidos.";
                msg += "\n\nVersão [ 4.66 ]";
                msg += "\n °Correção: Realizado ajustes de problemas com pedidos importados.";
                msg += "\n\nVersão [ 4.65 ]";
                msg += "\n °Correção: Corrigido coloração dos pedidos vencidos na listagem de vendas.";
                msg += "\n °Correção: Corrigido alteração de data de vencimento nas parcelas das vendas.";
                msg += "\n\nVersão [ 4.64 ]";
                msg += "\n °Melhoria: Realizado diversas melhorias na impressão bluetooth.";
                msg += "\n\nVersão [ 4.63 ]";
                msg += "\n °Novidade: Possibilidade de alterar data dos diários de obras.";
                msg += "\n\nVersão [ 4.62 ]";
                msg += "\n °Correção: Corrigido problemas com GPS.";
                msg += "\n\nVersão [ 4.61 ]";
                msg += "\n °Correção: Corrigido carregamento de imagens no histórico de produtos.";
                msg += "\n\nVersão [ 4.60 ]";
                msg += "\n °Correção: Unificado tipo de impressora: JP-Q2(EscPos)/Leopardo A7 Light.";
                msg += "\n\nVersão [ 4.59 ]";
                msg += "\n °Correção: Corrigido problemas envolvendo desconto manual de valor.";
                msg += "\n\nVersão [ 4.58 ]";
                msg += "\n °Correção: Corrigido problemas referente à desconto automático e carregamento do desconto manual.";
                msg += "\n\nVersão [ 4.57 ]";
                msg += "\n °Melhoria: Melhorias na exportação das imagens dos diários de obra.";
                msg += "\n\nVersão [ 4.56 ]";
                msg += "\n °Melhoria: Melhorias na importação dos anexos, agilizando o processo de sincronização e permitindo importar mais anexos.";
                msg += "\n\nVersão [ 4.55 ]";
                msg += "\n °Melhoria: Grava diário de obra ao mudar de aba.";
                msg += "\n °Correção: Corrigido problema com tubos de ensaio sendo criados infinitamente no diário de obra.";
                msg += "\n °Correção: Corrigido problema com o tamanho das fontes nas listas.";
                msg += "\n\nVersão [ 4.54 ]";
                msg += "\n °Correção: Corrigido consulta de CEP.";
                msg += "\n °Correção: Corrigido problemas no diário de obra.";
                msg += "\n\nVersão [ 4.53 ]";
                msg += "\n °Correção: Corrigido problema ao gravar chamados de compromissos.";
                msg += "\n\nVersão [ 4.52 ]";
                msg += "\n °Correção: Corrigido bloqueio de percentual de desconto.";
                msg += "\n\nVersão [ 4.49 ]";
                msg += "\n °Correção: Corrigido a função 'informar detalhe' nos itens da venda.";
                msg += "\n\nVersão [ 4.48 ]";
                msg += "\n °Novidade: Descrição Especial para nome do cliente da venda.";
                msg += "\n\nVersão [ 4.47 ]";
                msg += "\n °Melhoria: Ajustes nas janelas de Obra.";
                msg += "\n\nVersão [ 4.43 ]";
                msg += "\n °Melhoria: Ajustado mobile para trabalhar com desconto automático do Perfil de Desconto.";
                msg += "\n\nVersão [ 4.42 ]";
                msg += "\n °Novidade: Criado configuração para fazer uso das casas decimais do sistema principal.";
                msg += "\n\nVersão [ 4.41 ]";
                msg += "\n °Melhoria: Ajustado Diário de Obra.";
                msg += "\n\nVersão [ 4.40 ]";
                msg += "\n °Novidade: Status personalizado.";
                msg += "\n\nVersão [ 4.39 ]";
                msg += "\n °Novidade: Recurso de metragem na formulação do preço.";
                msg += "\n\nVersão [ 4.37 ]";
                msg += "\n °Correção: Corrigido problema de grade.";
                msg += "\n\nVersão [ 4.36 ]";
                msg += "\n °Melhoria: Reformulado estrutura de tabelas de preços para melhora de desempenho.";
                msg += "\n\nVersão [ 4.35 ]";
                msg += "\n °Melhoria: Reformulado as janelas de históricos.";
                msg += "\n\nVersão [ 4.34 ]";
                msg += "\n °Novidade: Filtro por Atributo na lista de clientes.";
                msg += "\n °Novidade: Desconto do item informado através da faixa de quantidades configurada no Perfil de Desconto.";
                msg += "\n\nVersão [ 4.33 ]";
                msg += "\n °Novidade: Criado relatório de histórico de documentos.";
                msg += "\n\nVersão [ 4.32 ]";
                msg += "\n °Correções: Ajustes no parcelamento próprio.";
                msg += "\n\nVersão [ 4.31 ]";
                msg += "\n °Novidade: Adicionado check NeoGrid.";
                msg += "\n\nVersão [ 4.30 ]";
                msg += "\n °Melhoria: Lista de documento para cancelamento, agora lista apenas documentos dentro do prazo de cancelamento.";
                msg += "\n\nVersão [ 4.29 ]";
                msg += "\n °Correção: Corrigido problema no recurso liberado 'Obter última venda'.";
                msg += "\n\nVersão [ 4.28 ]";
                msg += "\n °Melhorias: Ajustado permissões do aplicativo e interação com usuário.";
                msg += "\n\nVersão [ 4.27 ]";
                msg += "\n °Novidade: Obter última venda do cliente. Basta fazer uma nova venda, selecionar o tipo de documento, e selecionar o recurso 'Obter última venda'. Os itens dessa última venda serão inseridos automaticamente.";
                msg += "\n\nVersão [ 4.26 ]";
                msg += "\n °Correção: Alterado identificador do mobile de MAC para GUID!";
                msg += "\n\nVersão [ 4.25 ]";
                msg += "\n °Novidade: Cancelamento de NF via mobile!";
                msg += "\n\nVersão [ 4.24 ]";
                msg += "\n °Mensagem: Forma de pagamento da venda X não definida!.";
                msg += "\n °MAC: Exibição do MAC. Recurso disponível nas Opções.";
                msg += "\n °Cache: Limpar cache e dados do aplicativo. Recurso disponível nas Opções.";
                msg += "\n\nVersão [ 4.23 ]";
                msg += "\n °Tema: Ajuste de cores.";
                msg += "\n °Relatório: Ajustes na tela e adicionado relatórios on-line(Nexus).";
                msg += "\n\nVersão [ 4.22 ]";
                msg += "\n °Imagens: Ajustes sincronização de imagens...";
                msg += "\n\nVersão [ 4.21 ]";
                msg += "\n °Obras: Ajustes nas requisições...";
                msg += "\n\nVersão [ 4.20 ]";
                msg += "\n °Diário de obras: Ajustes...";
                msg += "\n\nVersão [ 4.15 ]";
                msg += "\n °Configuração: Criado parametro definir tamanho do papel de impressão.";
                msg += "\n\nVersão [ 4.14 ]";
                msg += "\n °Ordem compra: Adicionado valor de última compra e cotações.";
                msg += "\n\nVersão [ 4.13 ]";
                msg += "\n °Sincronização: Alterado forma que mobile realiza sincronização das imagens. Essa execução agora é em segundo plano.\n" +
                        "Status:\n" +
                        "--Verificando: Significa que mobile esta verificando em que situação a sincronização de imagens se encontra.\n" +
                        "--Sincronizando: Significa que mobile esta baixando imagens.\n" +
                        "--Comunicação: Significa que ouve erro na sincronização.\n" +
                        "--Completado: Significa que todas as imagens foram sincronizadas";
                msg += "\n\nVersão [ 4.08 ]";
                msg += "\n °Ordem de compra: Adicionado preços de cotações e preço definido na obra.";
                msg += "\n °Lista de produtos: Erro ao listar filtro de Marcas/Grupos/Tabelas de Preços quando havia descrição vazia.";
                msg += "\n\nVersão [ 4.07 ]";
                msg += "\n °Lista de produtos: Filtro por tabela de preço.";
                msg += "\n\nVersão [ 4.06 ]";
                msg += "\n °Layout: Ajuste de layout na lista de produtos.";
                msg += "\n\nVersão [ 4.05 ]";
                msg += "\n °Obra: Adicionado Obra e Diário de Obra.";
                msg += "\n\nVersão [ 4.00 ]";
                msg += "\n °Melhoria: Nessa versão o mobile sofreu alterações em seu layout.";
                msg += "\n\nVersão [ 3.32 ]";
                msg += "\n °Correção: Habilitado e ajustado compactação de dados durante sincronização(recomendado uso para internet lenta).";
                msg += "\n\nVersão [ 3.31 ]";
                msg += "\n °Melhoria: Reformulado regras de forma de pagamento e condição de pagamento.";
                msg += "\n\nVersão [ 3.30 ]";
                msg += "\n °Novidade: Controle de crédito durante a venda. Vendedor pode definir se cliente usa ou não crédito.";
                msg += "\n °Novidade: Preço do item utilizando faixa de valores dependendo da quantidade vendida.";
                msg += "\n\nVersão [ 3.29 ]";
                msg += "\n °Novidade: Condição de pagamentos visível por valor mínimo da venda.";
                msg += "\n\nVersão [ 3.28 ]";
                msg += "\n °Novidade: Adicionado novos campos no detalhamento do item(estufa).";
                msg += "\n °Correção: Alterado forma de recuperar MAC do dispositivo(ocorreu após atualização da versão do SDK do android).";
                msg += "\n\nVersão [ 3.27 ]";
                msg += "\n °Novidade: Adicionado anexo(foto) na tela de compromissos.";
                msg += "\n °Melhoria: Alterado Ordem de compra exibir pedido e cliente(configurado).";
                msg += "\n °Correção: Corrigido conversão de data de vencimento na geração do boleto quando era usado parcelamento personalizado na venda.";
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Novidades da versão")
                        .setMessage(msg)
                        .setIcon(R.drawable.ic_title_novidadesversao)
                        .setCancelable(true)
                        .setNeutralButton("Baixar versão compatível", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String cDownloadVersaoCompativelHttp    = "";
                                String cDownloadVersaoCompativelHttps   = "";
                                String cDownloadVersaoCompativel        = "";

                                Cursor cr = null;

                                try {
                                    SQLiteDatabase db = BeeDB.getDB3_user();
                                    cr = db.rawQuery("select nr_versao from empresa_cad", null);
                                    if (!cr.isAfterLast()) {
                                        cr.moveToFirst();
                                        cDownloadVersaoCompativel = cr.getString(cr.getColumnIndex("NR_VERSAO"));
                                    } else {
                                        cDownloadVersaoCompativel = "";
                                    }

                                    cr.close();

                                    String valor = MainActivity.this.retornaVersaoCompativel(cDownloadVersaoCompativel);
                                    if (valor == null)
                                        valor = "";

                                    cDownloadVersaoCompativel = valor;

                                    // Sem ".apk" o valor retornado e mantido (ex.: "-" = ja na ultima versao)
                                    if (cDownloadVersaoCompativel.contains(".apk")) {
                                        cDownloadVersaoCompativelHttps = "https://updates.vendor.example/mobile/new/" + cDownloadVersaoCompativel + "?_nc=" + System.currentTimeMillis();
                                        cDownloadVersaoCompativelHttp  = "http://mirror.vendor.example/mobile/new/"   + cDownloadVersaoCompativel + "?_nc=" + System.currentTimeMillis();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (cDownloadVersaoCompativel.contains("apk")) {
                                    final DownloadTask downloadTask = new DownloadTask(MainActivity.this, MainActivity.this.pDialog);
                                    MainActivity.this.pDialog.setMessage("Baixando o arquivo de atualização ("+ cDownloadVersaoCompativel +"), aguarde...");
                                    MainActivity.this.pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                            downloadTask.cancel(true);
                                        }
                                    });
                                    downloadTask.execute(cDownloadVersaoCompativelHttps, cDownloadVersaoCompativelHttp);
                                } else if (cDownloadVersaoCompativel.equals("-")) {
                                    BeeMsg.showShortToast(MainActivity.this.cnt, "Seu mobile já está na última versão compatível. (versão: " + MainActivity.this.cVersaoSistema + ")");
                                } else {
                                    BeeMsg.showShortToast(MainActivity.this.cnt, "Versão compatível não encontrada.");
                                }
                            }
                        })
                        .setPositiveButton("Fechar", null)
                        .show();
            }
        });

        controlaBotoes();
        versaoServico();
        versaoAgendaAtualizacao();
        importaServico();


        BeePermissao.requestGeralPermission(this, this.findViewById(android.R.id.content));

    }

}
