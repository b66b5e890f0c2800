package bee.mobile.gson;

import java.io.IOException;
import java.io.Reader;

/**
 * Leitor JSON do gson com a leitura de bytes dos arrays de bytes enviados pelo servidor
 * (valores numericos, com ou sem sinal).
 */
public class JsonReader extends com.google.gson.stream.JsonReader {

    public JsonReader(Reader in) {
        super(in);
    }

    /**
     * Returns the raw int without checking the byte range, so both 200 and -56 come through.
     */
    public int nextByte() throws IOException {
        return nextInt();
    }
}
