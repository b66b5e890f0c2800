package bee.mobile.form.x;

/**
 * Cores das janelas legadas (WinForm).
 */
public class cfg {
    /**
     * Window background colour. It stays white unless a screen sets another.
     */
    public int nCorFundoJanela = android.graphics.Color.WHITE;
}
