package bee.mobile.utils.listscroll;

/**
 *  Classe utilizada para montar os modelos dos itens da lista
 */
public abstract class ModeloItemView {

    // Construtor
    public ModeloItemView() {

    }

}
