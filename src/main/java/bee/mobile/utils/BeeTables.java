/*
 * Builds a TableLayout one row at a time. addColuna puts views into a pending row created on first
 * use, addColTabela appends that row and clears it, and getTable returns the layout for the caller
 * to place. Every column stretches and shrinks, and every row shares one MATCH_PARENT by
 * WRAP_CONTENT params object.
 */
package bee.mobile.utils;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

public class BeeTables{

    private TableLayout table = null;
    private TableRow linha = null;
    private Context tela = null;
    /**
     * 0 means no background. A nonzero color set with addCorFundo is applied to every row that
     * receives a view afterwards.
     */
    private int corfundo=0;
    private TableLayout.LayoutParams tableRowParams=null;

    public BeeTables(final Context tela){
        create(tela,0,0,0,0,0,0,0,0);
    }

    public BeeTables(final Context tela,int marginLeft,int marginTop,int marginRight,int marginBottom){
        create(tela,marginLeft,marginTop,marginRight,marginBottom,0,0,0,0);
    }

    public BeeTables(final Context tela,int marginLeft,int marginTop,int marginRight,int marginBottom,int paddingLeft,int paddingTop,int paddingRight,int paddingBottom){
        create(tela,marginLeft,marginTop,marginRight,marginBottom,paddingLeft,paddingTop,paddingRight,paddingBottom);
    }

    private void create(final Context tela,int marginLeft,int marginTop,int marginRight,int marginBottom,int paddingLeft,int paddingTop,int paddingRight,int paddingBottom){
        this.table = new TableLayout(tela);
        this.table.setStretchAllColumns(true);
        this.table.setShrinkAllColumns(true);
        this.tela = tela;

        tableRowParams=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
        // Margins and padding are applied only when at least one side is positive, so all-zero
        // arguments leave the defaults in place.
        if(marginLeft>0 || marginTop>0 || marginRight>0 || marginBottom>0){
            params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        }

        this.table.setLayoutParams(params);

        if(paddingLeft>0 || paddingTop>0 || paddingRight>0 || paddingBottom>0){
            this.table.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
        }
    }

    public void addColuna(View child,int span){
        if(this.linha==null){
            this.linha = new TableRow(this.tela);
            this.linha.setLayoutParams(tableRowParams);
        }

        if(this.corfundo!=0){
            this.linha.setBackgroundColor(this.corfundo);
        }

        TableRow.LayoutParams params=new TableRow.LayoutParams();

        // The column index is the row's current child count. With two views already in the row, a
        // span of 2 places the new view in columns 2 and 3.
        if(span>0){
            params.column = linha.getChildCount();
            params.span = span;
        }

        this.linha.addView((View)child,params);
    }

    public void addColuna(View child,int span,int width){
        addColuna(child,span,width,0,0,0,0);
    }

    public void addColuna(View child,int span,int width,int paddingLeft,int paddingTop,int paddingRight,int paddingBottom){
        if(this.linha==null){
            this.linha = new TableRow(this.tela);
            this.linha.setLayoutParams(tableRowParams);
        }

        if(this.corfundo!=0){
            this.linha.setBackgroundColor(this.corfundo);
        }

        TableRow.LayoutParams params=new TableRow.LayoutParams();

        // Unlike the two-argument addColuna, this overload sets no column index.
        if(span>0){
            params.span = span;
        }

        if(width>0){
            params.width = width;
        }

        // The padding goes on the whole row, not on the cell, and each call with a positive value
        // replaces it.
        if(paddingLeft>0 || paddingTop>0 || paddingRight>0 || paddingBottom>0){
            this.linha.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
        }

        this.linha.addView((View)child,params);
    }

    public void addCorFundo(int cor){
        this.corfundo=cor;
    }

    /**
     * Needs a pending row; if no addColuna has run since the last reset, it hands null to addView.
     */
    public void addColTabela(){
        this.table.addView(this.linha);
        this.linha = null;
    }

    public TableLayout getTable(){
        return this.table;
    }
}
