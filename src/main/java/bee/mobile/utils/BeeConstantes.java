package bee.mobile.utils;

/**
 * Constantes e tipos compartilhados pelas telas, relatorios e listas.
 */
public class BeeConstantes {

    /** Origem da lista de clientes (Bundle "ORIGEM_CLIENTE"). */
    public enum BUNDLE_ORIGEM_CLIENTE_TIPO {
        ORIGEM_CLIENTE_NENHUM,
        ORIGEM_CLIENTE_VENDA,
        ORIGEM_CLIENTE_CRM
    }

    /** Relatorio gerado pelo BeeRelatorio (Bundle "tipoRelatorio"). */
    public enum RELATORIO_TIPO {
        rtPedido,
        rtPrestacaoServico,
        rtNFeSimplificada,
        rtNFeSimplificadaContigencia,
        rtBoleto,
        rtTesteImpressao,
        rtRecebimento,
        rtNFeSimplificadaEBoleto,
        rtManifestoColeta
    }

    /** Layout do relatorio de pedido, na ordem de EMPRESA_REL.ID_RELATORIO (1 = padrao). */
    public enum RELATORIO_PEDIDO_ESPECIFICO {
        /**
         * The ordinal plus 1 equals ID_RELATORIO, so new layouts go at the end and existing ones
         * are never reordered.
         */
        rpePadrao,
        rpeRussiaNoivas,
        rpeSemCabecalhoEmpresa
    }

    public enum TIPO_LISTAGEM {
        LISTAGEM_VERTICAL,
        LISTAGEM_GRADE
    }

    public enum TIPO_CONEXAO {
        tcWIFI,
        tcMovel,
        tcOutra
    }

    /**
     * BeeClasses.getBotoesAZ makes one button per entry, in this order.
     */
    public static final String[] letra = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    // Impressao (CONFIGLOCAL): nomes exibidos e codigos gravados, na mesma ordem
    // impressora: aplicativo de impressao ou relatorio do proprio app por Bluetooth
    public static final String[] CONFIG_PRINT_NOME = {"Print hand", "Print share", "Bluetooth"};
    /**
     * Each ID array is parallel to the name array above it: same length, same index. The ID is
     * what gets stored, so moving a name means moving its ID too.
     */
    public static final int[] CONFIG_PRINT_ID = {0, 1, 2};

    // impressorapapel: largura do papel (HerancaRelatorio.getWidthPapel)
    public static final String[] CONFIG_PRINT_PAPEL_NOME = {"4\" (104 mm)", "A7 (74 × 105)", "58 mm"};
    /**
     * Paper codes start at 6; the index is not the code.
     */
    public static final int[] CONFIG_PRINT_PAPEL_ID = {6, 7, 8};

    // impressoratipo: comunicacao com a impressora Bluetooth (BeeRelatorio)
    public static final String[] CONFIG_PRINT_TYPE_NOME = {"Leopardo(ESCP)/Leopardo A7", "Zebra", "JP-Q2(EscPos)/Leopardo A7 Light"};
    public static final int[] CONFIG_PRINT_TYPE_ID = {0, 1, 2};
}
