// Stand-in for Google Play services Maps (com.google.android.gms.maps.model): called members only.
package com.google.android.gms.maps.model;

public final class Marker {
    final MarkerOptions opcoes;
    private String titulo;
    private String snippet;
    private boolean arrastavel;
    private Object tag;

    public Marker(MarkerOptions opcoes) {
        this.opcoes = opcoes;
        this.titulo = opcoes.titulo;
        this.snippet = opcoes.snippet;
    }

    public void setTitle(String title) { titulo = title; }
    public String getTitle() { return titulo; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public String getSnippet() { return snippet; }
    public void setDraggable(boolean draggable) { arrastavel = draggable; }
    public void setTag(Object tag) { this.tag = tag; }
    public Object getTag() { return tag; }
}
