package bee.mobile.utils;

import java.util.List;

/**
 * Item de um menu de opcoes (BeeUtils.showMenuList); construido com a lista de itens, guarda as
 * descricoes em opcoes, na ordem dos itens.
 */
public class MenuList {

    private int codigo;
    private String descricao;
    private int id;

    public CharSequence[] opcoes;

    public MenuList(int codigo, String descricao, int id) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.id = id;
    }

    public MenuList(List<MenuList> itens) {
        opcoes = new CharSequence[itens.size()];
        for (int i = 0; i < itens.size(); i++)
            opcoes[i] = itens.get(i).getDescricao();
    }

    public int getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getId() {
        return id;
    }
}
