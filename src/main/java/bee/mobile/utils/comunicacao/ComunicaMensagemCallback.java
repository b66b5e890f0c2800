package bee.mobile.utils.comunicacao;

import bee.mobile.utils.ILog;

import com.lanronia.javaandroid.DBXCallback;
import com.lanronia.javaandroid.TJSONValue;

/**
 * Implementação de callback chamada pelo server via método público para executar alguma rotina no client
 * via execute do DBXCallback
 */
public class ComunicaMensagemCallback extends DBXCallback {

    private ILog log;

    /**
     * Without a log, every message from the server is ignored.
     */
    public ComunicaMensagemCallback() {

    }

    public ComunicaMensagemCallback(ILog log) {
        this.log = log;
    }

    @Override
    public TJSONValue execute(TJSONValue arg, int clientCallId) {
        // Recebe mensagens do servidor
        String texto = arg.toString();
        if (log != null) {
            // Blank messages are dropped. Text containing "[EXP]" in any case gets " >> "
            // appended.
            if (texto != null && !"".equals(texto.trim())) {
                if (texto.toUpperCase().contains("[EXP]")) {
                    log.Mens(texto + " >> ");
                } else {
                    log.Mens(texto);
                }
            }
        }
        // No reply value is sent back to the server.
        return null;
    }
}
