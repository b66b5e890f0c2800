package bee.mobile.form.x;

import android.content.Context;
import android.util.Log;

import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

/**
 * Rotinas legadas; delegam aos helpers atuais (BeeMsg, BeeUtils). Tudo estatico, pois strZero tambem
 * e chamado como util.strZero(..).
 */
public class util {

    /**
     * Index 0 is January, so month number n maps to MESES[n - 1].
     */
    private static final String[] MESES = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho",
            "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};

    public static void showmessage(Context cnt, String cTitulo, String cMensagem) {
        BeeMsg.showMessage(cnt, cTitulo, cMensagem);
    }

    public static void showalert(Context cnt, String cMensagem) {
        BeeMsg.showAlert(cnt, cMensagem);
    }

    /** Registra a mensagem de erro no log do aparelho; nunca lanca excecao. */
    public static void SaveErrMensagem(String cMensagem) {
        // A null message is logged as the text "null".
        Log.e("beeMobile", String.valueOf(cMensagem));
    }

    /** Completa com zeros a esquerda: strZero(5,2) = "05". */
    public static String strZero(int valor, int tamanho) {
        return BeeUtils.lpad(String.valueOf(valor), "0", tamanho);
    }

    public static String FormatNumber(float valor) {
        return BeeUtils.formataNumero(valor);
    }

    /** Numero do mes ("1".."12" ou "01".."12") para o nome; outro valor volta como veio. */
    public static String NumberToMes(String mes) {
        try {
            // trim accepts " 3 ". A null mes throws here, is caught, and null is returned.
            int n = Integer.parseInt(mes.trim());
            // 0, 13 or any other out-of-range number also returns the input unchanged.
            if (n >= 1 && n <= 12) return MESES[n - 1];
        } catch (Exception e) {
            // nao e um numero de mes
        }
        return mes;
    }
}
