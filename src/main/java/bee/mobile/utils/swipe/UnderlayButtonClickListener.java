package bee.mobile.utils.swipe;

/**
 * Ação de um botão revelado pelo swipe; recebe a posição (no adapter) da linha deslizada.
 */
public interface UnderlayButtonClickListener {
    /**
     * pos is the adapter position recorded when the button was last drawn.
     */
    void onClick(int pos);
}
