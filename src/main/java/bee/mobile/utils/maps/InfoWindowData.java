package bee.mobile.utils.maps;

/**
 * Textos extras da janela de um marcador do mapa (tag do Marker), lidos por
 * CustomInfoWindowGoogleMap; o que estiver null não é mostrado.
 */
public class InfoWindowData {

    /**
     * All three start null. Any text still null when the window is drawn is hidden rather than
     * shown empty.
     */
    private String distancia;
    private String duracao;
    private String embalagens;

    public String getDistancia() {
        return distancia;
    }

    public void setDistancia(String distancia) {
        this.distancia = distancia;
    }

    public String getDuracao() {
        return duracao;
    }

    public void setDuracao(String duracao) {
        this.duracao = duracao;
    }

    public String getEmbalagens() {
        return embalagens;
    }
}
