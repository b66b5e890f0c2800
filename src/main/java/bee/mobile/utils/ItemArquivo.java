/*
 * Mutable pair of a display name and a file name, set in the constructor and replaceable through
 * setters, with no validation, so either may be null.
 */
package bee.mobile.utils;

public class ItemArquivo {
    private String nomeExibicao;
    private String nomeArq;

    public ItemArquivo(String nomeExibicao, String nomeArq) {
        this.nomeExibicao = nomeExibicao;
        this.nomeArq = nomeArq;
    }

    public String getNomeExibicao() {
        return nomeExibicao;
    }

    public void setNomeExibicao(String nomeExibicao) {
        this.nomeExibicao = nomeExibicao;
    }

    public String getNomeArq() {
        return nomeArq;
    }

    public void setNomeArq(String nomeArq) {
        this.nomeArq = nomeArq;
    }
}
