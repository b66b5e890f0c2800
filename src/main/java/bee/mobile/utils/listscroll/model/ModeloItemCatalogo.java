package bee.mobile.utils.listscroll.model;

import android.graphics.drawable.Drawable;

import bee.mobile.utils.listscroll.ModeloItemView;

/**
 * Item do catálogo: código do produto, descrição e imagem.
 */
public class ModeloItemCatalogo extends ModeloItemView {

    int id;
    String data;
    Drawable image;

    public ModeloItemCatalogo(int id, String data, Drawable image) {
        super();
        this.id = id;
        this.data = data;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public Drawable getImage() {
        return image;
    }
}
