package bee.mobile.utils.img;

/**
 * Enumerador que define os tipos de ações que uma imagem pode estar sendo utilizada
 */
public enum EnAcaoImagem {
    /**
     * ANTERIOR and PROXIMA are navigation buttons; only ATUAL shows the image.
     */
    ANTERIOR, //  Componente ImageButton que navega para imagem anterior
    PROXIMA,  //  Componente ImageButton que navega para proxima imagem
    ATUAL     //  Componente Imageview que tem a imagem atual
}
