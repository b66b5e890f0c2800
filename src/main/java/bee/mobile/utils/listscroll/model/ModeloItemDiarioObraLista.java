/*
 * Carries one site-diary list row: the diary entry's id and text, the site code and description it
 * belongs to, a date kept as text, and a flag for whether the site is stopped. The constructor
 * sets the values once and getters read them; the class adds no behaviour of its own beyond
 * ModeloItemView.
 */
package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

    public class ModeloItemDiarioObraLista extends ModeloItemView {
        String params;
        int id;
        String descricaoDiarioObra;
        int codigoObra;
        String descricaoObra;
        /**
         * The date stays a String exactly as given. No parsing or format check happens here, so
         * sorting or formatting by date is left to the caller.
         */
        String data;
        boolean obraParada;

        public ModeloItemDiarioObraLista(String params, int id, String descricaoDiarioObra, int codigoObra, String descricaoObra, String data, boolean obraParada) {
            this.params = params;
            this.id = id;
            this.descricaoDiarioObra = descricaoDiarioObra;
            this.codigoObra = codigoObra;
            this.descricaoObra = descricaoObra;
            this.data = data;
            this.obraParada = obraParada;
        }

        public String getParams() {
            return params;
        }

        public int getId() {
            return id;
        }

        public String getDescricaoObra() {
            return descricaoObra;
        }

        public int getCodigoObra() {
            return codigoObra;
        }

        public String getDescricaoDiarioObra() {
            return descricaoDiarioObra;
        }

        public String getData() {
            return data;
        }

        public boolean isObraParada() {
            return obraParada;
        }
    }
