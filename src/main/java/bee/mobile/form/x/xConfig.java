/*
 * Keeps every setting in public fields with defaults, and as a Serializable object it travels
 * whole between screens, so a new field is carried along with the rest. The layout fields start at
 * zero until loaded; setdisplay must then run once to derive the usable height and the screen
 * class. EstruturaLocal walks TABELAS table by table: it creates each one, asks colunas which
 * columns really exist and adds the missing ones. It then seeds a single default row in
 * CONFIGLOCAL and CONEXOES. criaIndice adds indexes separately and, like the table loop, only logs
 * its failures.
 */
package bee.mobile.form.x;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Configuracao da aplicacao, passada entre as telas no Bundle "CONFIG". Os valores vem da tabela
 * CONFIGLOCAL (MainActivity.LoadConfig1/2); EstruturaLocal cria e completa o banco local (r3).
 */
public class xConfig implements Serializable {

    // usuario e bancos de dados
    public String cNomeUsuario = "USUARIO";
    /**
     * Zero is the starting value, the same as the ID_VENDEDOR column default.
     */
    public int idVendedor = 0;
    /**
     * HerancaRelatorio.getEmpresaLogo uses this only when it is above zero; at 0 it reads the
     * ID_EMPRESA local parameter instead, whose column default is also 0.
     */
    public int idEmpresa = 0;
    /**
     * A bare file name, unlike the three database paths below. EstruturaLocal receives this r3
     * database already opened as an SQLiteDatabase, so nothing here opens a file by this name.
     */
    public String cNomedbR3 = "r3.db3";
    /**
     * Absolute paths written out in full: they repeat the default WorkDir folder instead of being
     * built from it, so changing WorkDir alone leaves these three pointing at the old folder.
     */
    public String cNomeDbAtt = "/sdcard/beeMobile/ATT_USUARIO.DB3";
    public String cNomeDbAttHis = "/sdcard/beeMobile/ATT_USUARIO_HISTORICO.DB3";
    public String cNomeDbImage = "/sdcard/beeMobile/ATT_USUARIO_IMAGEM.DB3";
    /**
     * Starts as readable text rather than a date, so code that parses cDataAtt as a date must
     * accept this default.
     */
    public String cDataAtt = "Não atualizado";
    /**
     * Empty strings, not null, so string calls on these two work before they are set.
     */
    public String dirdata = "";
    public String zipfilename = "";
    /**
     * Ends with a slash, so a file name can be appended directly to form a path.
     */
    public String WorkDir = "/sdcard/beeMobile/";
    /**
     * Starts empty, while the util_relatorio column in CONFIGLOCAL defaults to '1'. A fresh table
     * row and a fresh xConfig therefore differ until this field is loaded.
     */
    public String util_relatorio = "";

    public boolean bolAtualizar = true;
    /**
     * This starts false, while the novacomunicacao column in CONFIGLOCAL defaults to the text '1'.
     * The usarconfiguracaodecimalsistema column defaults to the text '0'.
     */
    public boolean novaComunicacao = false;
    public boolean bolUsarConfiguracaoDecimalSistema = false;
    public boolean utilizarServico = false;
    public boolean utilizarLeitor = false;

    /**
     * Decimal places, 2 unless loaded otherwise, for two groups (ITEM and VENDA) by three kinds
     * (Qtde, Perc, Valor). The six are separate fields, so changing one does not change the
     * others.
     */
    public int nrDecimais_ITEM_Qtde = 2, nrDecimais_ITEM_Perc = 2, nrDecimais_ITEM_Valor = 2;
    public int nrDecimais_VENDA_Qtde = 2, nrDecimais_VENDA_Perc = 2, nrDecimais_VENDA_Valor = 2;

    // tela e medidas do layout (CONFIGLOCAL)
    public int DisplayWidth, DisplayHeight, nDisplay, nDifTopHeight;
    /**
     * nDifSizeHeight and nDifTopHeight are only subtracted from DisplayHeight in setdisplay. The
     * DIFSIZEHEIGHT column defaults to 60, while no column in TABELAS holds nDifTopHeight,
     * nBtoAcessWidth, nBtoAcessHeight or nBtoFontSize.
     */
    public int nDifSizeHeight, nBtoAcessWidth, nBtoAcessHeight, nBtoFontSize;
    /**
     * These start at 0 in Java. Their defaults sit in CONFIGLOCAL columns of the same names, such
     * as nHeightBarraSuperior 40 and nHeightBarraInferior 55, and reach these fields only when the
     * row is loaded.
     */
    public int nHeightBarraSuperior, nHeightEditSuperior, nHeightButtonSuperior, nWidthButtonSuperior, nSizeFontSuperior;
    public int nHeightBarraInferior, nSizeFontInferior, nWidthButtonInferior, nHeightButtonInferior;
    /**
     * The table defaults are nWidthLetras 45, nHeightLetras 35, nSizeFontPrincipal 12,
     * nSizeFontSecundaria 10 and nHeightLinhaPrimaria 40; each field is 0 here until loaded.
     */
    public int nWidthLetras, nHeightLetras, nSizeFontPrincipal, nSizeFontSecundaria, nHeightLinhaPrimaria;
    /**
     * The table defaults are nSizeFontDestaca 12, nSizeFontMonoSpace 9, nWidthButtonDestaca 55,
     * nHeightButtonDestaca 50 and nSizeFontButtonDestaca 9.
     */
    public int nSizeFontDestaca, nSizeFontMonoSpace, nWidthButtonDestaca, nHeightButtonDestaca, nSizeFontButtonDestaca;
    /**
     * The table defaults are nPedidoButtonheight 35, nPedidoEditHeight 35, nSizeFontNormal 12,
     * nSizeFontPequena 9, nHeightTexto 20 and nHeightGrid 30.
     */
    public int nPedidoButtonheight, nPedidoEditHeight, nSizeFontNormal, nSizeFontPequena, nHeightTexto, nHeightGrid;
    /**
     * The table defaults for column widths are nSizeColData 60, nSizeColMes 50, nSizeColQtde 40,
     * nSizeColFlag 15, nSizeColValor 80 and nSizeColValorUN 55.
     */
    public int nSizeColData, nSizeColMes, nSizeColQtde, nSizeColFlag, nSizeColValor, nSizeColValorUN;
    /**
     * The table defaults are nSizeColCodigo 50 and nSizeColDescricao 100.
     */
    public int nSizeColCodigo, nSizeColDescricao;

    /**
     * Altura util da tela: desconta as diferencas de altura (barras do sistema e do topo);
     * nDisplay e o porte da tela (1 ate 480 px de largura, 2 ou mais acima).
     */
    public void setdisplay() {
        // Subtracts from the stored height itself, so a second call subtracts both differences
        // again. It must run exactly once, after DisplayHeight, nDifSizeHeight and nDifTopHeight
        // are set. Example: 1280 - 60 - 25 gives 1195.
        DisplayHeight = DisplayHeight - nDifSizeHeight - nDifTopHeight;
        // Integer division, then a floor of 1: width 320 gives 0, raised to 1; 480 to 959 give 1;
        // 960 to 1439 give 2; 1440 gives 3.
        nDisplay = Math.max(1, DisplayWidth / 480);
    }

    /**
     * Tabelas do banco local (r3) com as colunas que o aplicativo le e grava. O nome de cada coluna
     * segue a grafia que as telas usam ao ler "select *" (getColumnIndex distingue maiusculas).
     * Nenhum tipo leva NOSYNC: tudo o que esta nas tabelas exportadas vai para o servidor
     * (DBUtil.getFieldSync).
     */
    private static final String[][] TABELAS = {
            {"BOLETO", "CD_BARRA TEXT, DS_BARR TEXT, DS_CDBANCO_DV TEXT, DS_CEDENTE TEXT, DS_ESPECIE TEXT, DS_INSTRUCAO01 TEXT, "
                    + "DS_INSTRUCAO02 TEXT, DS_INSTRUCAO03 TEXT, DS_INSTRUCAO04 TEXT, DS_INSTRUCAO05 TEXT, DS_LOCAL_PAGAMENTO TEXT, "
                    + "DS_SACADO01 TEXT, DS_SACADO02 TEXT, DS_SACADO03 TEXT, DS_SACADO04 TEXT, DT_DATADOC TEXT, DT_DATAPROC TEXT, "
                    + "DT_DATAVENC TEXT, ID_BANCO INTEGER, ID_BOLETO INTEGER, ID_PARCELA INTEGER, ID_PEDIDO INTEGER, NR_AGNCIA_CODB TEXT, "
                    + "NR_CARTEIRA TEXT, NR_DOCUMENTO TEXT, NR_NOSSONR_CB TEXT, VL_ACRESCIMO REAL, VL_DESCONTO REAL, VL_DOCUMENTO REAL, VL_LIQUIDO REAL"},
            {"CARGA", "DATA TEXT, DOC TEXT, FILENAME TEXT, FL_SEL TEXT, SEQ INTEGER"},
            {"CARGA_FECHAMENTO_DOC", "FL_MOB_FECHACARGA_GERAR_DOC TEXT"},
            {"CARGA_FECHAMENTO_MOBILE", "DT_FECHAMENTO TEXT, FL_STATUS TEXT, FL_TIPO TEXT, ID_CARGA INTEGER, "
                    + "ID_CARGA_FECHAMENTO_MOBILE TEXT, ID_DOCUMENTO INTEGER, ID_PESSOA TEXT, QT_INFORMADO REAL, "
                    + "QT_TOTAL REAL"},
            {"CLIENTES", "BAIRRO TEXT, CELULAR TEXT, CEP TEXT, CGC TEXT, CIDADE TEXT, CNPJ TEXT, CODIGO INTEGER, "
                    + "COMPLEMENTO TEXT, CONDICAO TEXT, CONTATO TEXT, CONTATO1 TEXT, CPF TEXT, DATANASC TEXT, "
                    + "DESTACAST TEXT, DS_ID_ATRIBUTOS TEXT, DS_OBSERVACAO TEXT, EMAIL TEXT, ENDERECO TEXT, "
                    + "ESPECIE TEXT, ESTADO TEXT, FL_PERMIRI_PED_CONSIGNADO TEXT, FL_POSSUI_DIVIDA TEXT, FONE1 TEXT, "
                    + "FONE2 TEXT, IERG TEXT, IE_FISICA TEXT, NOME TEXT, NOMECIDADE TEXT, NUMERO TEXT, PESSOA TEXT, "
                    + "RAZAO TEXT, REGIME TEXT, RETEMIR TEXT, RETEMISS TEXT, ROTA TEXT, SEQUENCIA TEXT, TELEFONE TEXT, "
                    + "vendedores TEXT"},
            {"COMPROMISSO", "DS_EMAIL TEXT, DS_FONE TEXT, DS_HORAFIM TEXT, DS_HORAINI TEXT, DS_INFORMACAO01 TEXT, "
                    + "DS_INFORMACAO02 TEXT, DS_INFORMACAO03 TEXT, DS_OBS TEXT, DS_RESPONSAVEL TEXT, "
                    + "DS_SERVICOEXEC TEXT, DS_TEMPOSERV TEXT, DT_ACEITE TEXT, DT_DATA TEXT, FL_STATUS TEXT, "
                    + "ID_CODIGO INTEGER, ID_COMPROMISSO INTEGER, ID_ORDEMSERVICO INTEGER, ID_STATUS INTEGER, "
                    + "IM_ASSCLIENTE BLOB, IM_ASSTECNICO BLOB"},
            {"COMPROMISSOANEXO", "BL_ANEXO_HDPATH TEXT, ID_COMPROMISSO INTEGER, ID_SEQ INTEGER"},
            {"COMPROMISSO_SERIAL", "ID_CODIGOBARRAS TEXT, ID_ORDEMSERVICO INTEGER, ID_ORDEMSERVICOITEM INTEGER"},
            {"CONEXOES", "ENDERECO TEXT DEFAULT '', PORTA TEXT DEFAULT '', ENDERECO_LOCAL TEXT DEFAULT '', "
                    + "PORTA_LOCAL TEXT DEFAULT '', PORTA_IMG TEXT DEFAULT '', SENHA TEXT DEFAULT '', SENHA_MASTER TEXT DEFAULT ''"},
            {"CONFIGLOCAL", "anexoempresarelatorio TEXT, anexoitemrelatorio TEXT, ATTMANUAL TEXT, "
                    + "CDC_ORDEM INTEGER DEFAULT 1, CLIENTE_LISTA INTEGER DEFAULT 2, CLIENTE_ORDEM INTEGER, "
                    + "condicaorelatorio TEXT, CONEXAO TEXT DEFAULT 'LOCAL', DIARIOOBRALISTA_ORDEM INTEGER, "
                    + "DIARIOOBRALISTA_TIPOLISTA INTEGER, DIFSIZEHEIGHT INTEGER DEFAULT 60, enviarespelhoporemail TEXT, "
                    + "EQUIPAMENTOLISTA_ORDEM INTEGER, ESTOQUE_ZERO INTEGER DEFAULT 1, FUNCIONARIOLISTA_ORDEM INTEGER, "
                    + "GUID TEXT, habilitamodocarga TEXT, HABILITAMODOQUANTIDADE INTEGER DEFAULT 0, "
                    + "habilitapesquisapordigitar TEXT, habilitapesquisaporletra TEXT, "
                    + "habilitasincronizacaoimagemservico INTEGER, ID_EMPRESA INTEGER DEFAULT 0, "
                    + "ID_VENDEDOR INTEGER DEFAULT 0, importa_pedidos TEXT DEFAULT '0', impressora INTEGER DEFAULT 2, "
                    + "impressoradensidade INTEGER DEFAULT 8, impressorapadrao TEXT, impressorapapel INTEGER, "
                    + "impressorapapel_margem TEXT, impressorapapel_tamanho TEXT, impressoratipo INTEGER, "
                    + "impressoravias INTEGER DEFAULT 0, imprimirnfeautomatico TEXT DEFAULT '0', LISTANUMEROREGISTROS INTEGER, "
                    + "modoleitorincrementa INTEGER, modoquantidadesoma INTEGER, mostrasiglaunidademedida INTEGER, "
                    + "nHeightBarraInferior INTEGER DEFAULT 55, nHeightBarraSuperior INTEGER DEFAULT 40, "
                    + "nHeightButtonDestaca INTEGER DEFAULT 50, nHeightButtonInferior INTEGER DEFAULT 35, "
                    + "nHeightButtonSuperior INTEGER DEFAULT 35, nHeightEditSuperior INTEGER DEFAULT 35, "
                    + "nHeightGrid INTEGER DEFAULT 30, nHeightLetras INTEGER DEFAULT 35, "
                    + "nHeightLinhaPrimaria INTEGER DEFAULT 40, nHeightTexto INTEGER DEFAULT 20, NOMEFORMULARIOS TEXT, "
                    + "novacomunicacao TEXT DEFAULT '1', nPedidoButtonheight INTEGER DEFAULT 35, "
                    + "nPedidoEditHeight INTEGER DEFAULT 35, nSizeColCodigo INTEGER DEFAULT 50, "
                    + "nSizeColData INTEGER DEFAULT 60, nSizeColDescricao INTEGER DEFAULT 100, "
                    + "nSizeColFlag INTEGER DEFAULT 15, nSizeColMes INTEGER DEFAULT 50, "
                    + "nSizeColQtde INTEGER DEFAULT 40, nSizeColValor INTEGER DEFAULT 80, "
                    + "nSizeColValorUN INTEGER DEFAULT 55, nSizeFontButtonDestaca INTEGER DEFAULT 9, "
                    + "nSizeFontDestaca INTEGER DEFAULT 12, nSizeFontInferior INTEGER DEFAULT 12, "
                    + "nSizeFontMonoSpace INTEGER DEFAULT 9, nSizeFontNormal INTEGER DEFAULT 12, "
                    + "nSizeFontPequena INTEGER DEFAULT 9, nSizeFontPrincipal INTEGER DEFAULT 12, "
                    + "nSizeFontSecundaria INTEGER DEFAULT 10, nSizeFontSuperior INTEGER DEFAULT 12, "
                    + "nWidthButtonDestaca INTEGER DEFAULT 55, nWidthButtonInferior INTEGER DEFAULT 80, "
                    + "nWidthButtonSuperior INTEGER DEFAULT 80, nWidthLetras INTEGER DEFAULT 45, "
                    + "OBRALISTA_ORDEM INTEGER, observacaorelatorio TEXT, ORDEMCOMPRALISTA_ORDEM INTEGER, "
                    + "pesorelatorio TEXT, PRODUTO_ORDEM INTEGER DEFAULT 1, produto_pesquisa INTEGER, "
                    + "QUALIDADEANEXO INTEGER DEFAULT 50, saldo_pedido TEXT DEFAULT '1', TAMANHOIMAGEMCATALOGO TEXT, "
                    + "TERCEIRIZADALISTA_ORDEM INTEGER, TipoPedido TEXT, tiposincronizacaoimagemservico TEXT, "
                    + "totalizadorrelatorio TEXT, ultimanfeimpressa INTEGER, ultimoboletoimpresso INTEGER, "
                    + "usarconfiguracaodecimalsistema TEXT DEFAULT '0', USUARIO TEXT DEFAULT '', "
                    + "utilizainfoequipamento INTEGER, UTILIZANOVALISTAITEM TEXT DEFAULT '0', "
                    + "utiliza_frete TEXT DEFAULT '0', util_relatorio TEXT DEFAULT '1', VEICULOLISTA_ORDEM INTEGER, "
                    + "VENDAITEM_ORDEM INTEGER, VENDA_LAYOUT INTEGER, VENDA_ORDEM INTEGER, XFONTSIZE INTEGER DEFAULT 9, "
                    + "XHEIGHT INTEGER DEFAULT 45, XWIDTH INTEGER DEFAULT 120"},
            {"CONTROLE_DE_CAIXA", "BL_ANEXO_HDPATH TEXT, BL_ASSCLIENTE BLOB, ID_CONTROLECAIXA INTEGER, ID_ITEM_CAIXA INTEGER, "
                    + "ID_PESSOA_VENDEDOR INTEGER, QT_QUANTIDADE REAL"},
            {"DOC_OPERACAO", "FL_OPERACAO TEXT, ID_DOC INTEGER"},
            {"ENTREGA", "DS_EMPRESA TEXT, DS_PLACAVEICULO TEXT, DT_EMISSAO TEXT, DT_SAIDA TEXT, ENVIAR TEXT, "
                    + "HR_SAIDA TEXT, ID_CIDADE INTEGER, ID_EMPRESA INTEGER, ID_ENTREGA INTEGER, "
                    + "ID_PESSOAMOTORISTA INTEGER, ID_VEICULO INTEGER, NM_CIDADE TEXT, NM_MOTORISTA TEXT, "
                    + "VL_TOTAL REAL"},
            {"ENTREGADOCUMENTO", "DS_DOCUMENTO TEXT, DS_OBSERVACAO TEXT, DS_OBSERVACAO_DOC TEXT, DS_STATUS TEXT, "
                    + "DS_STATUSDOCUMENTO TEXT, ENVIAR TEXT, FL_CLIENTEPAGAFRETE TEXT, FL_DOCUMENTO TEXT, "
                    + "FL_ENTREGUE TEXT, FL_STATUS TEXT, ID_CIDADE INTEGER, ID_CPF_CNPJ TEXT, ID_DOCUMENTO INTEGER, "
                    + "ID_ENTREGA INTEGER, ID_ENTREGADOCUMENTO INTEGER, ID_PESSOADESTINATARIO INTEGER, "
                    + "IM_ASSCLIENTE BLOB, NM_CIDADE_DOC TEXT, NM_CONTATO TEXT, NM_PESSOA TEXT, NR_CELULAR TEXT, "
                    + "NR_NOTA INTEGER, NR_TELEFONE TEXT, ROTA_DS_BAIRRO TEXT, ROTA_DS_COMPLEMENTO TEXT, "
                    + "ROTA_DS_ENDERECO TEXT, ROTA_DS_ENDERECO_NUMERO TEXT, ROTA_NM_CIDADE TEXT, ROTA_UF_ESTADO TEXT, "
                    + "VL_FRETEPAGO REAL, VL_PESO REAL, VL_TOTALDOCUMENTO REAL, VL_VOLUME REAL"},
            {"ENTREGADOCUMENTO_ANEXO", "BL_ANEXO_HDPATH TEXT, DS_DESCRICAO TEXT, ENVIAR TEXT, FL_DOCUMENTO TEXT, ID_DOCUMENTO INTEGER, "
                    + "ID_SEQ INTEGER"},
            {"ENTREGA_CANHOTO", "BL_ANEXO_HDPATH TEXT, DS_CHAVE_NOTA TEXT, DT_HORA TEXT, ID_ENTREGA INTEGER, NR_NOTA TEXT"},
            {"EQUIPAMENTOS", "DS_BEM TEXT, DS_CHAVE_BYPASS TEXT, DS_CODIGO_BARRAS TEXT, DS_ITEM TEXT, "
                    + "DS_LOCAL_INSTALACAO TEXT, DS_MODELO TEXT, DS_NUMERO_SERIAL TEXT, DS_STATUS1 TEXT, "
                    + "DS_VOLTAGEM TEXT, FL_MOBILE TEXT, ID_BEM INTEGER, ID_ITEM INTEGER, ID_PESSOA TEXT, "
                    + "ID_PESSOADONO TEXT, NM_PESSOA TEXT"},
            {"ESTUFADETALHES", "CODIGO INTEGER, DM_DUTO1 REAL, DM_DUTO2 REAL, DM_ESTUFA1 REAL, DM_ESTUFA2 REAL, "
                    + "DM_GRADESMADEIRA REAL, DS_MODELO_CORREIA TEXT, DS_OBSERVACAO TEXT, FL_APARELHO TEXT, "
                    + "FL_APOIOCANOS TEXT, FL_ATIVO TEXT, FL_CANTSUPORTEHELICE TEXT, FL_ENERGIA TEXT, "
                    + "FL_GRADESMADEIRA TEXT, FL_JANELAINSPECAO TEXT, FL_KITCONSTRUCAO TEXT, FL_LADOCHAMINE TEXT, "
                    + "FL_LADOPORTA TEXT, FL_MOTOR TEXT, FL_PORTACARREGAMENTO TEXT, FL_SUPORTEHELICE TEXT, "
                    + "FL_TENSAO TEXT, FL_TITANIC TEXT, ID_ITEM INTEGER, ID_PEDIDOITEM_ESTUFA INTEGER, "
                    + "ID_PEDIDO_EXT INTEGER, NR_SERIE TEXT, PEDIDO INTEGER, QT_AOB REAL, QT_ASPUDO REAL, "
                    + "QT_CAIXA REAL, QT_CANO_E REAL, QT_CANO_H REAL, QT_CANO_J REAL, QT_CCF REAL, QT_CCL REAL, "
                    + "QT_CCOB REAL, QT_CF REAL, QT_CFF REAL, QT_CL REAL, QT_COB REAL, QT_CRF REAL, QT_CRL REAL, "
                    + "QT_CUBADAGUA REAL, QT_EXAUSTORLATERAL REAL, QT_FLAPAUTOMATICO REAL, QT_FLAPTRASEIRO REAL, "
                    + "QT_FORRO REAL, QT_GRADESMADEIRA REAL, QT_GRADESMEIO REAL, QT_GRADESPAREDE REAL, "
                    + "QT_HASTETERRA REAL, QT_HELICE REAL, QT_JANELADUTO REAL, QT_JANELAINSPECAO REAL, "
                    + "QT_JANELA_AMACIAR REAL, QT_KITFERRAGENS REAL, QT_MANCALPOLIA REAL, QT_PAINEL REAL, "
                    + "QT_PF2_OCF REAL, QT_PF2_OM REAL, QT_PF3_OCF REAL, QT_PF3_OM REAL, QT_PORTACARREGAMENTO REAL, "
                    + "QT_SUPORTEMOTOR REAL, QT_VEDACAOCORREIA REAL, QT_VEDAESCAPE REAL, QT_VENTUINHA REAL"},
            {"FILTROS", "ARQUIVO TEXT, CAMPO TEXT, VALOR TEXT"},
            {"MANCOLETAITEM_MOBILE", "DS_OBSERVACAO TEXT, FL_OPERACAO TEXT, ID_CONTRATO INTEGER, ID_EMBALAGEM INTEGER, "
                    + "ID_MANIFESTO_COLETA INTEGER, QT_QUANTIDADE REAL, VL_QUANTIDADE REAL"},
            {"MANCOLETA_MOBILE", "DT_DATA_COLETA TEXT, ID_MANIFESTO_COLETA INTEGER, IM_ASSCLIENTE BLOB"},
            {"MENSAGEM", "DS_ASSUNTO TEXT, DT_CONTATO TEXT, DT_FIM TEXT, DT_PROXIMA_CONTATO TEXT, FL_MOBILE TEXT, "
                    + "FL_VISITADO TEXT, GPS_LATITUDE TEXT, GPS_LONGITUDE TEXT, GPS_PRECISAO TEXT, HR_CONTATO TEXT, "
                    + "HR_FIM TEXT, HR_PROXIMA_CONTATO TEXT, ID_CRM INTEGER, ID_DOCUMENTO TEXT, ID_PESSOA_PARA TEXT, "
                    + "NM_PESSOA_PARA TEXT"},
            {"NFE_CONT", "DEST_CEP TEXT, DEST_CNPJ TEXT, DEST_DS_BAIRRO TEXT, DEST_DS_CIDADE TEXT, "
                    + "DEST_DS_LOGRADOURO TEXT, DEST_DS_NUMERO TEXT, DEST_DS_UF TEXT, DEST_FANTASIA TEXT, DEST_ID TEXT, "
                    + "DEST_IE TEXT, DEST_NR_TELEFONE TEXT, DEST_RAZAO_SOCIAL TEXT, DS_CFOP TEXT, DS_CHAVE TEXT, "
                    + "DS_OBS_CORPONOTA TEXT, DS_PROTOCOLO TEXT, DT_EMISSAO TEXT, DT_SAIDA TEXT, EMIT_CEP TEXT, "
                    + "EMIT_CNPJ TEXT, EMIT_DS_BAIRRO TEXT, EMIT_DS_CIDADE TEXT, EMIT_DS_LOGRADOURO TEXT, "
                    + "EMIT_DS_NUMERO TEXT, EMIT_DS_UF TEXT, EMIT_FANTASIA TEXT, EMIT_IE TEXT, EMIT_NR_TELEFONE TEXT, "
                    + "EMIT_RAZAO_SOCIAL TEXT, FL_TIPO_ENTRDA_SAIDA TEXT, ID_CFOP_PADRAO INTEGER, ID_DOC INTEGER, "
                    + "NR_DOC REAL, NR_SERIE REAL, VL_DESCONTO REAL, VL_FRETE REAL, VL_ICMS REAL, VL_ICMSST REAL, "
                    + "VL_ICMSST_BC REAL, VL_ICMS_BC REAL, VL_IPI REAL, VL_OUTRAS_DESPESAS REAL, VL_PRODUTOS REAL, "
                    + "VL_SEGURO REAL, VL_TOTAL_DOCTO REAL"},
            {"NFE_CONT_ITEM", "CST TEXT, DS_ITEM TEXT, ID_DOC INTEGER, ID_ITEM INTEGER, QT_ITEM REAL, SG_UNIDADE TEXT, "
                    + "VL_ALIQUOTA REAL, VL_ITEM REAL, VL_TOTAL REAL"},
            {"NFE_CONT_PARCELA", "DS_NR_PARCELA TEXT, DT_VENCIMENTO TEXT, ID_DOC INTEGER, VL_PARCELA REAL"},
            {"NUMERADORES", "DS_NUMERADORES TEXT, ID_CODIGO INTEGER, ID_COMPROMISSO INTEGER, ID_NUMERADOR INTEGER, "
                    + "ID_ORDEMSERVICO INTEGER, ID_ORDEMSERVICONUMERADOR INTEGER, NR_NUMERADOR INTEGER"},
            {"OBRAITEM_MOBILE", "ID_OBRA INTEGER"},
            {"OBRAREQITEM_MOBILE", "DS_OBRAORCAMENTO TEXT, DT_ENTREGA_FIM TEXT, DT_ENTREGA_INI TEXT, ID_OBRA INTEGER, "
                    + "ID_OBRAORCAMENTO INTEGER, ID_OBRAORCAMENTO_MOB INTEGER, QT_REQUISITADA REAL"},
            {"OBRA_DO", "DS_DESCRICAO_LABORATORIO TEXT, DS_DESCRICAO_TECSEGURANCA TEXT, DS_DESCRICAO_TOPOGRAFIA TEXT, "
                    + "DS_DIARIO_OBRA TEXT, DS_OBRAPARADA TEXT, DS_OBSERVACAO TEXT, DT_CADASTRO TEXT, "
                    + "FL_COND_MET_MAT_CHUVAFORTE TEXT, FL_COND_MET_MAT_CHUVAFRACA TEXT, FL_COND_MET_MAT_NUBLADO TEXT, "
                    + "FL_COND_MET_MAT_SOL TEXT, FL_COND_MET_VES_CHUVAFORTE TEXT, FL_COND_MET_VES_CHUVAFRACA TEXT, "
                    + "FL_COND_MET_VES_NUBLADO TEXT, FL_COND_MET_VES_SOL TEXT, FL_COND_TRA_MAT_BOM TEXT, "
                    + "FL_COND_TRA_MAT_REGULAR TEXT, FL_COND_TRA_MAT_RUIM TEXT, FL_COND_TRA_VES_BOM TEXT, "
                    + "FL_COND_TRA_VES_REGULAR TEXT, FL_COND_TRA_VES_RUIM TEXT, FL_ESTAGIO TEXT, FL_FUNCIONARIO TEXT, "
                    + "FL_ITENS TEXT, FL_OBRAPARADA TEXT, FL_OPERACAO TEXT, FL_TERCEIRIZADA TEXT, FL_VEICULO TEXT, "
                    + "FL_VISITA_ENGENHEIRO TEXT, FL_VISITA_LABORATORIO TEXT, FL_VISITA_TECSEGURANCA TEXT, "
                    + "FL_VISITA_TOPOGRAFIA TEXT, ID_DIARIO_OBRA INTEGER, ID_OBRA INTEGER, IM_ASSENCARREGADO BLOB, "
                    + "IM_ASSENGENHEIRO BLOB, NM_OBRA TEXT, NR_HORAS_TOPOGRAFIA REAL"},
            {"OBRA_DO_FOTO", "BL_ARQUIVO BLOB, BL_FOTO_HDPATH TEXT, DS_ASSUNTO TEXT, DS_DIVISAO TEXT, FL_OPERACAO TEXT, "
                    + "FL_TIPO TEXT, ID_DIARIO_OBRA INTEGER, ID_DIARIO_OBRA_ITEM_FOTO INTEGER, "
                    + "ID_OBRA_ORCAMENTO INTEGER, ID_SEQ INTEGER"},
            {"OBRA_DO_FUNCIONARIO", "DS_FUNCAO TEXT, DS_SETOR TEXT, FL_OPERACAO TEXT, ID_DIARIO_OBRA INTEGER, ID_PESSOA INTEGER, "
                    + "NM_FUNCIONARIO TEXT, NM_PESSOA TEXT"},
            {"OBRA_DO_ITEM", "DS_ITEM TEXT, DS_TIPOITEM TEXT, FL_OPERACAO TEXT, ID_DIARIO_OBRA INTEGER, "
                    + "ID_DIARIO_OBRA_ITEM_ITEM INTEGER, ID_ITEM INTEGER, QT_QUANTIDADE REAL"},
            {"OBRA_DO_TERCEIRIZADA", "DS_FUNCAO TEXT, FL_OPERACAO TEXT, ID_DIARIO_OBRA INTEGER, ID_DIARIO_OBRA_ITEM_TERC INTEGER, "
                    + "ID_PESSOA INTEGER, NM_FUNCIONARIO TEXT, NM_PESSOA TEXT"},
            {"OBRA_DO_TUBOENSAIO", "FL_OPERACAO TEXT, ID_DIARIO_OBRA INTEGER, ID_TUBOENSAIO INTEGER"},
            {"OBRA_DO_VEICULO", "DS_COR TEXT, DS_FABRICANTE TEXT, DS_MODELO TEXT, DS_PLACA TEXT, DS_VEICULO TEXT, "
                    + "FL_OPERACAO TEXT, FL_STATUS TEXT, FL_TIPO TEXT, ID_DIARIO_OBRA INTEGER, "
                    + "ID_DIARIO_OBRA_ITEM_VEICULO INTEGER, ID_PESSOA INTEGER, ID_VEICULO INTEGER, NM_PESSOA TEXT, "
                    + "NM_PROPRIETARIO TEXT, NR_ANOMODELO INTEGER, NR_INTERNO TEXT, NR_TIPO REAL"},
            {"ORDEMCARGA_MOBILE", "FL_CARGACONFERIDA TEXT, ID_ITEM INTEGER, ID_ORDEMCARGA INTEGER, ID_UNIDADEMEDIDA INTEGER, "
                    + "QT_QUANTIDADE REAL"},
            {"ORDEMCOMPRA_MOBILE", "DT_DATA_AUTORIZACAO TEXT, ID_ORDEMCOMPRA INTEGER"},
            {"PARCELA", "DATAVENC TEXT, ID_PARCELAMENTO INTEGER, NRDIAS INTEGER, PARCELA INTEGER, PEDIDO INTEGER, "
                    + "VLRPARCELA REAL"},
            {"PARTICIPANTE", "CLIENTE INTEGER, ID INTEGER, NOME TEXT, PEDIDO INTEGER, TIPO INTEGER, TIPODESC TEXT"},
            {"PEDIDO", "CLIENTE INTEGER, CONDICAO TEXT, DATA TEXT, DATAENTREGA TEXT, DBREGISTRO INTEGER, "
                    + "DS_CORRENTE_SAIDA_R TEXT, DS_CORRENTE_SAIDA_S TEXT, DS_CORRENTE_SAIDA_T TEXT, DS_DEFEITO TEXT, "
                    + "DS_EQUIPAMENTO TEXT, DS_EXTERNO_DATA TEXT, DS_EXTERNO_MARCA TEXT, DS_EXTERNO_MODELO TEXT, "
                    + "DS_EXTERNO_TENSAO TEXT, DS_INTERNO_DATA TEXT, DS_INTERNO_MARCA TEXT, DS_INTERNO_MODELO TEXT, "
                    + "DS_INTERNO_TENSAO TEXT, DS_MEDICAO_CARREGADOR TEXT, DS_MEDICAO_DESCARGA TEXT, "
                    + "DS_MEDICAO_RECARGA TEXT, DS_SERVICOSEXECUTADOS TEXT, DS_TENSAO_ENTRADA_RN TEXT, "
                    + "DS_TENSAO_ENTRADA_RS TEXT, DS_TENSAO_ENTRADA_RT TEXT, DS_TENSAO_ENTRADA_SN TEXT, "
                    + "DS_TENSAO_ENTRADA_ST TEXT, DS_TENSAO_ENTRADA_TN TEXT, DS_TENSAO_SAIDA_RN TEXT, "
                    + "DS_TENSAO_SAIDA_RS TEXT, DS_TENSAO_SAIDA_RT TEXT, DS_TENSAO_SAIDA_SN TEXT, "
                    + "DS_TENSAO_SAIDA_ST TEXT, DS_TENSAO_SAIDA_TN TEXT, EBONIFICACAO TEXT, EMPRESA INTEGER, "
                    + "ENVIAR TEXT, ESPECIE TEXT, FLTIPOPED TEXT, FL_CREDITO TEXT, FL_DEVOLUCAO TEXT, FL_DOC TEXT, "
                    + "FL_ENVEMAIL TEXT, FL_EXTERNO_TIPO INTEGER, FL_INTERNO_TIPO INTEGER, FL_NEOGRID TEXT, "
                    + "FL_OSINTERNA TEXT, FL_PARCELAMENTO_PROPRIO TEXT, FL_PARCELA_PERSONALIZADA TEXT, FL_SERVICO TEXT, "
                    + "FL_STATUS TEXT, FL_VENCIDO TEXT, GPSLATITUDE TEXT, GPSLONGITUDE TEXT, GPSPRECISAO TEXT, "
                    + "HORA TEXT, HR_HORAFIM TEXT, HR_HORAINI TEXT, ID_BEM INTEGER, ID_DOC INTEGER, "
                    + "ID_DOCUMENTOSTATUS INTEGER, ID_PEDIDO_EXT INTEGER, IMPRESSO INTEGER, IMPRESSONFE INTEGER, "
                    + "IM_ASSCLIENTE BLOB, NOME TEXT, NRNOTA TEXT, NR_CORRENTESAIDA TEXT, NR_NFE_NUMERO_CONT INTEGER, "
                    + "NR_NFE_SERIE_CONT INTEGER, NR_NOMINAL TEXT, NR_PARCELAS INTEGER, NR_TENSAO_CARREGADOR TEXT, "
                    + "NR_TENSAO_ENTRADA TEXT, NR_TENSAO_SAIDA TEXT, OBSV1 TEXT, OBSV2 TEXT, OPCAOSELECIONADA INTEGER, "
                    + "PEDIDO INTEGER, PERCACRE REAL, PERCDESC REAL, PERCDESC_DOC REAL, PE_COMISSAO REAL, "
                    + "PE_FLEX_BONIFICACAO REAL, QT_EXTERNO_QTD TEXT, QT_INTERNO_QTD TEXT, REGISTRO INTEGER, "
                    + "SIMPLES TEXT, SITUACAO INTEGER, TIPOPED TEXT, TRANSMITIR INTEGER, TROCA TEXT, VLRACRE REAL, "
                    + "VLRDESC REAL, VLRDESC_DOC REAL, VLRFRETE REAL, VLRFRETE_ITEM REAL, VLRITENS REAL, "
                    + "VLRLIQUIDO REAL, VL_DESCONTO_BOLETO REAL"},
            {"PEDIDOANEXO", "BL_ANEXO_HDPATH TEXT, DS_DESCRICAO TEXT, ID_PEDIDO INTEGER, ID_SEQ INTEGER"},
            {"PEDIDOITEM", "BASE INTEGER, BONIFICACAO TEXT, CLIENTE INTEGER, CNORMAL REAL, CODIGO INTEGER, COMISSAO REAL, "
                    + "COMISSAO1 REAL, COMISSAO2 REAL, COMISSAO3 REAL, COMISSAO4 REAL, CONDICAO TEXT, DESCRICAO TEXT, "
                    + "DESCRICAOGRADE TEXT, DESTACA INTEGER, DS_OBSERVACAO TEXT, EMBALAGEM TEXT, EMPRESA INTEGER, "
                    + "ESPECIAL TEXT, ESPECIE TEXT, FALTA REAL, FLEXPAGA REAL, FLEXTIPO TEXT, FLEXTOTAL REAL, "
                    + "FLEXUNITARIO REAL, FL_FAIXA_DESCONTO TEXT, FL_STATUS TEXT DEFAULT 'A', FL_TIPOITEM TEXT, FL_TROCA TEXT, "
                    + "ICMSA REAL, ID_CODIGOBARRAS TEXT, ID_CODIGOBARRAS_SERIAL TEXT, ID_ITEMGRADE INTEGER, "
                    + "ID_ITEMSERIAL INTEGER, ID_LOCALESTOQUE TEXT, ID_PEDIDOITEM INTEGER, "
                    + "ID_PEDIDO_ITEM_ORIGEM INTEGER, ID_PEDIDO_ORIGEM INTEGER, ID_TABELAPRECO TEXT, ML INTEGER, "
                    + "NOME TEXT, NORMAL REAL, OBSV1 TEXT, OBSV2 TEXT, PEDIDO INTEGER, PERCDESC REAL, "
                    + "PERCDESC_PERFIL REAL, PE_COMISSAO REAL, PE_DESCONTO_TAB_PRECO REAL, PE_DEVOLUCAO_30 REAL, "
                    + "PE_DEVOLUCAO_60 REAL, PE_DEVOLUCAO_REAL REAL, PRECO1 REAL, PRECO2 REAL, PRECO3 REAL, "
                    + "PRECO4 REAL, QE TEXT, QEC REAL, QTDE REAL, QT_DEVOLVIDO REAL, REGISTRO TEXT, SALDO REAL, "
                    + "SIMPLES TEXT, TIPO TEXT, TROCA TEXT, UNIDADE TEXT, UNIDADE_SECUNDARIA REAL, VALOR REAL, "
                    + "VBONIFICACAO REAL, VLRDESC REAL, VLRFRETE REAL, VLRMETRAGEM REAL, VLRNEGOCIADO REAL, "
                    + "VLRNORMAL REAL, VLRNORMAL_METRAGEM REAL"},
            {"PEDIDOITEMCONSIG", "ID_ITEMGRADE INTEGER, ID_ITEMSERIAL INTEGER, ID_PEDIDOITEM INTEGER, ITEM INTEGER, "
                    + "PEDIDO INTEGER, PEDIDOITEMORIGEM TEXT, PEDIDOORIGEM TEXT, QTDE TEXT, VALOR REAL"},
            {"PRODUTOS_IMG", "DS_GUID TEXT, ID_ITEM INTEGER, NR_SEQ INTEGER"},
            {"RECEBIDOS", "CLIENTE INTEGER, DT_DATA TEXT, FL_TIPO TEXT, REGISTRO INTEGER, VL_JUROS REAL, VL_VALOR REAL"},
            {"VERSAO", "APK TEXT, ATUALIZAR TEXT, REVISAO TEXT, VERSAO_GE TEXT, VERSAO_MOBILE TEXT"},
    };

    /**
     * Criar e alterar toda a estrutura do database local (r3): cria as tabelas que faltam, inclui
     * as colunas que faltam num banco mais antigo e grava o primeiro registro de CONFIGLOCAL e
     * CONEXOES (valores DEFAULT) quando vazios.
     */
    public void EstruturaLocal(Context cnt, SQLiteDatabase db) {
        // Each entry pairs a table name with its column list. Errors are caught per table, so a
        // failing table is logged and the loop goes on to the next one.
        for (String[] tabela : TABELAS) {
            try {
                // For a missing table this creates it with every column, leaving nothing for the
                // loop below to add. For an existing table it changes nothing, even when columns
                // are missing, which is why the loop compares against the real columns.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + tabela[0] + " (" + tabela[1] + ")");
                // BeeUtils.campoExiste nao enxerga as colunas de uma tabela vazia
                Set<String> existentes = colunas(db, tabela[0]);
                // Splitting on commas works because no column definition in TABELAS, default
                // values included, contains a comma; a definition with a comma inside would be cut
                // in two here.
                for (String coluna : tabela[1].split(",")) {
                    coluna = coluna.trim();
                    // The name is the first word of the trimmed definition: CONEXAO TEXT DEFAULT
                    // 'LOCAL' yields CONEXAO. A column added this way takes its DEFAULT in rows
                    // already present, so an older CONFIGLOCAL row gets impressora 2 rather than
                    // null.
                    if (!existentes.contains(coluna.split(" ")[0].toUpperCase()))
                        db.execSQL("ALTER TABLE " + tabela[0] + " ADD COLUMN " + coluna);
                }
            } catch (Exception e) {
                // Only logged: the table or some of its columns may then be missing for the rest
                // of the application, and the caller is not told.
                util.SaveErrMensagem("EstruturaLocal " + tabela[0] + ": " + e.getMessage());
            }
        }
        // Runs after every table, outside the try. If CONFIGLOCAL or CONEXOES could not be
        // created, queryNumEntries throws and the exception reaches the caller. A row is inserted
        // only into an empty table, so calling EstruturaLocal again adds nothing and never
        // overwrites an existing row.
        for (String tabela : new String[]{"CONFIGLOCAL", "CONEXOES"}) {
            // DEFAULT VALUES fills each column with its declared default, or null when it has
            // none. In CONFIGLOCAL, CONEXAO becomes 'LOCAL', impressora 2, ID_VENDEDOR 0 and
            // CLIENTE_ORDEM null; in CONEXOES every column becomes an empty string.
            if (DatabaseUtils.queryNumEntries(db, tabela) == 0)
                db.execSQL("INSERT INTO " + tabela + " DEFAULT VALUES");
        }
    }

    private static Set<String> colunas(SQLiteDatabase db, String tabela) {
        Set<String> nomes = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + tabela + ")", null);
        try {
            while (c.moveToNext()) nomes.add(c.getString(1).toUpperCase());
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            c.close();
        }
        return nomes;
    }

    /** Cria o indice nas colunas, se ainda nao existir; erros (p.ex. tabela ausente) so no log. */
    public void criaIndice(Context cnt, String tabela, String colunas, SQLiteDatabase db) {
        // The index name is IDX_ plus the table and the columns with commas turned into
        // underscores: PEDIDOITEM with 'PEDIDO,CODIGO' gives IDX_PEDIDOITEM_PEDIDO_CODIGO. colunas
        // must contain no spaces, because they would land in the unquoted name and the statement
        // would fail into the catch.
        try {
            // IF NOT EXISTS checks only the name: a repeated call does nothing, and an existing
            // index with the same name but other columns is left untouched.
            db.execSQL("CREATE INDEX IF NOT EXISTS IDX_" + tabela + "_" + colunas.replace(",", "_")
                    + " ON " + tabela + " (" + colunas + ")");
        } catch (Exception e) {
            // The failure is swallowed after logging, so the caller cannot tell whether the index
            // exists.
            util.SaveErrMensagem("criaIndice " + tabela + "(" + colunas + "): " + e.getMessage());
        }
    }
}
