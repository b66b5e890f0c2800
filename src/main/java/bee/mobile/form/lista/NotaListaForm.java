/*
 * Lists the rows of the CARGA table as views built at run time, lets the user mark one row or all
 * rows, and sends a marked PDF file stored under beeMobile in external storage to a printing app.
 * Selection lives in CARGA's FL_SEL column as "S" or "N", and the marking methods write that
 * column and recolor the rows together. Each row is a copy of the template LayoutItem, made by the
 * inner Item class. Its click handler clears all marks and then marks the clicked row. After
 * printing, onActivityResult calls ListaNotas, which rebuilds the rows from the table.
 */
package bee.mobile.form.lista;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;

import java.util.ArrayList;
import java.util.List;

public class NotaListaForm extends BeeFragment
{
	/**
	 * Database handle from BeeDB.getDB3, used for every CARGA and configlocal query here.
	 */
	private SQLiteDatabase db_r3;

	private Context cnt = null;
	private LinearLayout pnlContent = null;
	private LinearLayout pnlItem = null;
	private TextView lblItemDocumento = null;
	private TextView lblItemNumeroNota = null;
	private TextView lblItemData = null;
	private TextView lblTotalGeral = null;

	private Button btnSelecionarTodas = null;
	private Button btnImprimir = null;

	/**
	 * SEQ of the last clicked row. Each new Item copies the current value as incId, which offsets
	 * the ids of its label views.
	 */
	private int cCodigoNota = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return, including from the printing app, reloads the list, because printing deletes
		// the printed row.
		ListaNotas();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_notalistaform, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState, "Lista de Notas", "", 0, MainActivity.TIPO_MENU.MENU_BACK);	
		
		this.cnt = getActivity();
		this.db_r3 = BeeDB.getDB3();

		pnlContent	= (LinearLayout) findViewById(R.id.LayoutContent);
		pnlItem		= (LinearLayout) findViewById(R.id.LayoutItem);

		btnSelecionarTodas = (Button) findViewById(R.id.btnSelecionaTudo);
		// The button ids are replaced by 10 and 20 so the shared handler can tell the buttons
		// apart; 10 later flips to 11 to remember the select-all state.
		btnSelecionarTodas.setId(10);
		btnSelecionarTodas.setOnClickListener(handler);

		btnImprimir = (Button) findViewById(R.id.btnImprime);
		btnImprimir.setId(20);
		btnImprimir.setOnClickListener(handler);
		// Printing stays off until a row is marked, either through select all or through a row
		// click.
		btnImprimir.setEnabled(false);

		lblItemDocumento	= (TextView) findViewById(R.id.lblItemDocumento);
		lblItemNumeroNota	= (TextView) findViewById(R.id.lblItemNumeroNota);
		lblItemData			= (TextView) findViewById(R.id.lblItemData);
		lblTotalGeral		= (TextView) findViewById(R.id.lblTotalGeral);
		ListaNotas();
	}
	
	View.OnClickListener handler = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	
				// The two states are exclusive: a click on 10 selects all and becomes 11, a click on
				// 11 unselects all and becomes 10, so each click toggles once.
				if (v.getId() == 10){	      
					btnImprimir.setEnabled(true);
					//marca do botao selecionar todas
					MarcaOuDesmarcaTodas("S");
					((TextView)v).setText("Desmarcar Todas");
					v.setId(11);
				}
		
				else if (v.getId() == 11){
					btnImprimir.setEnabled(false);
					//marca do botao selecionar todas
					MarcaOuDesmarcaTodas("N");
					((TextView)v).setText("Marcar Todas");
					v.setId(10);
				}
	  
	  			//Rotina para tratar imprimir
				if (v.getId() == 20){
					ImprimeSelecionadas();
				}
			}
		};

        /**
         * Recolors every LinearLayout child of pnlContent, the template included, then writes
         * status to FL_SEL of all CARGA rows, since the update has no where clause. "S" gives the
         * selected color, and any other value gives the row color.
         */
        public void MarcaOuDesmarcaTodas(String status)
        {
            View ipnl_item      = null;

            util oUtil = new util();

            int cont = 0;

            while (cont < pnlContent.getChildCount())
			{
                ipnl_item = (View)pnlContent.getChildAt(cont);

                if ((ipnl_item != null) && (ipnl_item instanceof LinearLayout))
                {
                    LinearLayout slayout = (LinearLayout) ipnl_item;

                    if ("S".equals(status))
					{
                        slayout.setBackgroundColor(getResources().getColor(R.color.corLinhaListaSelecioada));
                    }	
                    else
					{
                        if (pnlContent.getChildCount() % 2 == 0)
						{
                            //número par
                            slayout.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
                        }	
                        else
						{
                            //número impar
                            slayout.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));	 
                        }
                    }
                }

                cont += 1;

            }

            // A failed update is shown in a dialog and logged, and the colors already changed are
            // not restored.
            try
			{
                ContentValues valores = new ContentValues();
                valores.put("FL_SEL",status);
                db_r3.update("CARGA", valores,null,null);
                valores.clear();
            }
            catch (Exception e) 
			{
                String msg = "*** MENSAGEM DE ERRO *** " + e.getMessage();
                oUtil.showmessage(cnt,"SQL ERR",msg.toString());
                oUtil.SaveErrMensagem(msg);
            }    		
        }


        public void ImprimeSelecionadas() 
		{
            Intent sendIntent;

            String tipoimp = "";
            String sql;
            Cursor c;

            // Only the first row of configlocal is read. An impressora value of "1" picks one
            // printing app, while "0" or any other value leads to the else branch below.
            sql = "select * from configlocal";
            c = db_r3.rawQuery(sql, null);

            if (!c.isAfterLast())
			{
                c.moveToFirst();

                if (c.getString(c.getColumnIndex("impressora")).equals("0"))
				{
                    tipoimp = "0";
                }	

                if (c.getString(c.getColumnIndex("impressora")).equals("1"))
				{
                    tipoimp ="1";
                }	

            }	

            c.close();


            sql = "select FILENAME from CARGA WHERE FL_SEL='S'";
            c   = db_r3.rawQuery(sql, null);

            // Only the first marked row is sent, and only that row is deleted afterwards.
            c.moveToFirst();

            if (!c.isAfterLast())
			{
                //send file to the printing app
                Uri path = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/beeMobile/" + c.getString(c.getColumnIndex("FILENAME")));

                // Whichever launch path runs below, the row is deleted afterwards, matched by
                // FL_SEL='S' and its FILENAME, even when no app opened the file.
                try 
				{
                    sendIntent = new Intent(Intent.ACTION_VIEW); 
                    sendIntent.setDataAndType(path, "application/pdf");	

                    //printing app chosen by the configured printer type
                    if ("1".equals(tipoimp))
					{
                        sendIntent.setPackage("com.dynamixsoftware.printershare");
                    }	
                    else
					{ 
                        sendIntent.setPackage("com.dynamixsoftware.printhand.premium");                    	
                    }	

                    // Request code 1 makes onActivityResult run when the printing app returns.
                    startActivityForResult(sendIntent,1);
                }	
                catch (Exception e)
				{
                    // If the printing app cannot be started, the same file is offered through a
                    // chooser to any PDF viewer, with read permission granted and without keeping
                    // the viewer in the back stack. If no viewer exists either, nothing more
                    // happens.
                    String uriString = "file://" + Environment.getExternalStorageDirectory() + "/beeMobile/" + c.getString(c.getColumnIndex("FILENAME"));
                    Uri fileUri = Uri.parse(uriString);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(fileUri, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent sender = Intent.createChooser(intent, "Open File");
                    try 
					{
                        startActivity(sender);	
                    }	
                    catch (ActivityNotFoundException ex)
					{
                    }

                }
                //clear  nota
                db_r3.delete("CARGA", "FL_SEL='S' AND FILENAME=?", new String[] { c.getString(c.getColumnIndex("FILENAME")) });
            }
            c.close();
		}

        public void ListaNotas()
		{
            // Printing is disabled on each reload until a row is marked again.
            btnImprimir.setEnabled(false);

            //remove as linhas geradas anteriormente, mantendo o modelo
            View ipnl_item1 = null;

            List<View> pnl = new ArrayList<View>();

            int cont = 0;

            // Generated rows are collected first and removed after the loop, because removing them
            // while walking by index would skip children. The template LayoutItem is kept because
            // every new row is copied from it.
            while (cont < pnlContent.getChildCount())
			{
                ipnl_item1 = (View)pnlContent.getChildAt(cont);

                if ((ipnl_item1 != null) && (ipnl_item1 instanceof LinearLayout) && (ipnl_item1.getId() != R.id.LayoutItem))
                    pnl.add(ipnl_item1);

                cont += 1;
            }

            for (View item : pnl)
                pnlContent.removeView(item);

            //Mensagem de ERRO caso exista
            util oUtil = new util();

            try
			{
                String sql_r3 = "select * from CARGA";
                sql_r3 += " order by SEQ";

                Cursor c = db_r3.rawQuery(sql_r3, null);

                c.moveToFirst();

                int rCont = 0;

                while (!c.isAfterLast())
				{
                    rCont = rCont + 1;

                    // The template's tag and labels are filled with this row's values and then
                    // copied by Item, so the template acts as a staging area for each row.
                    pnlItem.setTag(c.getString(c.getColumnIndex("SEQ")));

                    lblItemDocumento.setText(c.getString(c.getColumnIndex("SEQ")));
                    lblItemNumeroNota.setText(c.getString(c.getColumnIndex("DOC")));
                    lblItemData.setText(c.getString(c.getColumnIndex("DATA")));

                    Item item = new Item(pnlItem, lblItemDocumento, lblItemNumeroNota, lblItemData);
                    pnlContent.addView(item.pnlItem);

                    c.moveToNext();
                }	

                // With no rows there is nothing to mark, so select all is disabled; lblTotalGeral
                // shows the row count, 0 in that case.
                if (rCont == 0)
                    btnSelecionarTodas.setEnabled(false);
                else
                    btnSelecionarTodas.setEnabled(true);

                lblTotalGeral.setText(String.valueOf(rCont));

                c.close();
            }	
            catch (Exception e) 
			{
                String msg = "*** MENSAGEM DE ERRO *** " + e.getMessage();
                oUtil.showmessage(getActivity(),"SQL ERR",msg.toString());
                oUtil.SaveErrMensagem(msg);
            }
        }

        public class Item
		{
			/**
			 * Field initializers run before the constructor body, so clone sees cCodigoNota as it
			 * is at creation time, which is 0 until a row has been clicked.
			 */
			private final int incId = cCodigoNota;

			private LinearLayout pnlItem;
			private TextView lblItemDocumento;
			private TextView lblItemNumeroNota;
			private TextView lblItemData;

			public Item(LinearLayout pnl_item, TextView lbl_item_documento, TextView lbl_item_numero_nota, TextView lbl_item_data)
			{
				// clone builds new views from the template, because a view can have only one
				// parent; its labels are then added to the new row.
				clone(pnl_item, lbl_item_documento, lbl_item_numero_nota, lbl_item_data);

				pnlItem.addView(lblItemDocumento);
				pnlItem.addView(lblItemNumeroNota);
				pnlItem.addView(lblItemData);

				pnlItem.setId(cCodigoNota);
				pnlItem.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						//se seleciona uma nota, desmarca-se todas
						MarcaOuDesmarcaTodas("N");

						// The tag holds the row's SEQ copied from the template, and a non-numeric
						// tag throws here, outside the try.
						cCodigoNota = Integer.valueOf(String.valueOf(v.getTag()));

						util oUtil = new util();

						try
						{
							Cursor c = null;
							String sql = "select FL_SEL from CARGA where SEQ=" + cCodigoNota;
							c = db_r3.rawQuery( sql, null);
							c.moveToFirst();

							if (!c.isAfterLast())
							{
							    Seleciona(c.getString(c.getColumnIndex("FL_SEL")),cCodigoNota,v);
							}
							c.close();
						}
						catch (Exception e)
						{
							String msg = "*** MENSAGEM DE ERRO *** " + e.getMessage();
							oUtil.showmessage(cnt,"SQL ERR",msg.toString());
							oUtil.SaveErrMensagem(msg);

							// On a query error the print button keeps its previous state.
							return;
						}

						btnImprimir.setEnabled(true);	
					}
				});
			}

    /**
     * Flips flSel, "S" to "N" and any other value to "S", colors the view to match and saves the
     * new value for that SEQ. Unmarked rows get a color by SEQ parity, so SEQ 4 uses
     * linharegistro_impar and SEQ 5 uses linharegistro_par.
     */
    public void Seleciona(String flSel, int seq, View v)
	{
        String status;
        util oUtil = new util();

        if ("S".equals(flSel))
            status = "N";
        else
            status = "S";

        if ("S".equals(status))
            v.setBackgroundColor(getResources().getColor(R.color.linharegistro_painel));
        else
		{
            if (seq % 2 == 0)
                v.setBackgroundColor(getResources().getColor(R.color.linharegistro_impar));
            else
                v.setBackgroundColor(getResources().getColor(R.color.linharegistro_par));	 
        }

        try
		{
            ContentValues valores = new ContentValues();
            valores.put("FL_SEL", status);
            db_r3.update("CARGA", valores, "SEQ=" + seq,null);
            valores.clear();
        }
        catch (Exception e)
		{
            // On a failed update the view falls back to an unmarked color, and the error is shown
            // and logged.
            v.setBackgroundColor(getResources().getColor(R.color.linharegistro_impar));
            String msg = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            oUtil.showmessage(cnt,"SQL ERR",msg.toString());
            oUtil.SaveErrMensagem(msg);
        }
    }

    /**
     * Copies the layout params, padding, orientation, weight sum and tag of the template row, and
     * the text, layout params, gravity and text colors of each label, into new views owned by this
     * Item. Each label id becomes the template label's id plus incId.
     */
    public void clone(LinearLayout pnl_item, TextView lbl_item_documento, TextView lbl_item_numero_nota, TextView lbl_item_data)
	{
    	this.pnlItem = new LinearLayout(getActivity());
    	this.pnlItem.setId(this.incId);
    	this.pnlItem.setTag(pnl_item.getTag());
        this.pnlItem.setLayoutParams(pnl_item.getLayoutParams());

        // Stripes by the current child count, which includes the template, so with 3 children the
        // next row gets corLinhaListaRegistroPar.
        if (pnlContent.getChildCount() % 2 == 0)
			this.pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar)); //número par
        else
			this.pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));	 //número impar

        this.pnlItem.setOrientation(pnl_item.getOrientation());
        this.pnlItem.setWeightSum(pnl_item.getWeightSum());

        this.pnlItem.setPadding(pnl_item.getPaddingLeft(), pnl_item.getPaddingTop(), pnl_item.getPaddingRight(), pnl_item.getPaddingBottom());
        this.pnlItem.setVisibility(View.VISIBLE);

        this.lblItemDocumento = new TextView(getActivity());
        this.lblItemDocumento.setId(lbl_item_documento.getId() + this.incId);
        this.lblItemDocumento.setText(lbl_item_documento.getText());
        this.lblItemDocumento.setLayoutParams(lbl_item_documento.getLayoutParams());
        this.lblItemDocumento.setGravity(lbl_item_documento.getGravity());
        this.lblItemDocumento.setTextColor(lbl_item_documento.getTextColors());

        this.lblItemNumeroNota = new TextView(getActivity());
        this.lblItemNumeroNota.setId(lbl_item_numero_nota.getId() + this.incId);
        this.lblItemNumeroNota.setText(lbl_item_numero_nota.getText());
        this.lblItemNumeroNota.setLayoutParams(lbl_item_numero_nota.getLayoutParams());
        this.lblItemNumeroNota.setGravity(lbl_item_numero_nota.getGravity());
        this.lblItemNumeroNota.setTextColor(lbl_item_numero_nota.getTextColors());

        this.lblItemData = new TextView(getActivity());
        this.lblItemData.setId(lbl_item_data.getId() + this.incId);
        this.lblItemData.setText(lbl_item_data.getText());
        this.lblItemData.setLayoutParams(lbl_item_data.getLayoutParams());
        this.lblItemData.setGravity(lbl_item_data.getGravity());
        this.lblItemData.setTextColor(lbl_item_data.getTextColors());
    }
}
}
