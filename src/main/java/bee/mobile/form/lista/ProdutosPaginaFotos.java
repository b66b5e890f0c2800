/*
 * Shows a product's stored photos in a swipeable pager where each page can be zoomed. onCreate
 * reads the product code from the intent and loads the non-empty image blobs for it from the image
 * database, ordered by sequence. It decodes each blob at reduced size and hands the resulting
 * array to TouchImageAdapter. The adapter creates one TouchImageView per page. If the table is
 * missing the pager gets no adapter. If loading throws, a toast is shown and the adapter receives
 * whatever arrays were built.
 */
package bee.mobile.form.lista;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.classes.ExtensaoPaginasFotos;
import bee.mobile.classes.TouchImageView;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeTitle;
import bee.mobile.utils.BeeUtils;

public class ProdutosPaginaFotos extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bee.mobile.R.layout.activity_produtospaginafotos);
        ExtensaoPaginasFotos mLista = (ExtensaoPaginasFotos) findViewById(R.id.imgPagina);
        BeeTitle.setTitle(this, "Imagens do produto");

        TouchImageAdapter adapter = new TouchImageAdapter();
        SQLiteDatabase dbImg = null;
        Cursor cursor = null;
        Bitmap[] bitmaps = null;
        String[] nomes = null;
		try{
			xConfig config  = (xConfig)getIntent().getSerializableExtra("CONFIG");
			Bundle extras = getIntent().getExtras();
			String codigo = extras.getString("CODIGOPRODUTO");
			dbImg = BeeDB.getDB3_img();
			if(BeeUtils.tabelaExiste(dbImg, "PRODUTOS_IMG")){
				// Rows with a NULL or empty blob are excluded here, so the loop only sees stored
				// images. NR_SEQ sets the page order.
				cursor = dbImg.rawQuery("select BL_IMG, NR_SEQ from PRODUTOS_IMG where codigo = "+codigo+" and BL_IMG is not null and BL_IMG <> '' order by NR_SEQ ", null);
				bitmaps = new Bitmap[cursor.getCount()];
				nomes = new String[cursor.getCount()];
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					int i = 0;
					while (!cursor.isAfterLast()) {
						byte[] imagem = BeeUtils.getCursorBlob(cursor, "BL_IMG");
						if(imagem != null){
							BitmapFactory.Options options = new BitmapFactory.Options();
							// A sample size of 2 halves each side, so a 2000x1500 image decodes to
							// 1000x750, a quarter of the pixels.
							options.inSampleSize = 2;
							Bitmap bitmap = BitmapFactory.decodeByteArray(imagem, 0, imagem.length,options);
							// The index only advances on a successful decode, so each decoded
							// image and its NR_SEQ stay at the same position.
							if (bitmap != null) {
								bitmaps[i] = bitmap;
								nomes[i] = BeeUtils.getCursorStr(cursor, "NR_SEQ");
								i++;
							}
						}
						cursor.moveToNext();
					}
				}
			} else
				// sem tabela de imagens: fecha o banco e não monta o pager
				return;
		}
		catch(Exception e){
			// Execution continues after the toast, so the pager is still set up. If the arrays
			// were never created, getCount reports 0 pages.
			BeeMsg.showShortToast(this, "Imagem não acessível no momento...");
		}
		finally{
			if(cursor != null)
				cursor.close();
			if(dbImg != null)
				dbImg.close();			
		}		
        // The sequence names are kept, but the TextView is null, and instantiateItem only uses the
        // bitmaps.
        adapter.setConfig(bitmaps, nomes, null);
		mLista.setAdapter(adapter);		
    }

    static class TouchImageAdapter extends PagerAdapter {
    	
    	private Bitmap[] images;
    	private String[] nomes;
    	private TextView mNome;
    	
    	public void setConfig(Bitmap[] imagens, String[] arrnomes, TextView mTextViewNome){
    		this.images = imagens;
        	this.nomes = arrnomes;
        	this.mNome = mTextViewNome;
    	}

        @Override
        public int getCount() {
            // Null arrays count as zero pages, which is the case when loading fails before the
            // arrays are created.
            return images == null ? 0 : images.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            TouchImageView img = new TouchImageView(container.getContext());
            img.setImageBitmap(images[position]);
            // The view returned here is the page key that isViewFromObject compares and
            // destroyItem removes.
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }	
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
