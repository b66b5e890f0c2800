package bee.mobile.utils;

import android.content.Context;

/**
 * Carga de dados para depuracao, chamada a cada abertura da MainActivity; nao insere nada.
 */
public class BeeDebug {

    /**
     * Both bodies are empty; anything placed here runs on every MainActivity start.
     */
    public static void insereUsuario(Context cnt) {
    }

    public static void insereDados(Context cnt) {
    }
}
