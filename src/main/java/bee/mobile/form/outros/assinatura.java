/*
 * Shows a signature pad in landscape, preloaded with the image bytes from the "IMG" argument, and
 * returns the result through setResult when the user leaves. onActivityCreated wires three buttons
 * to one shared click handler by giving them the ids 100, 101 and 102. Save-and-exit captures the
 * drawing from the layout before sair, exit-without-saving calls sair directly, and clear empties
 * the pad. The orientation saved during setup is restored in onStop.
 */
package bee.mobile.form.outros;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import bee.mobile.form.outros.MainActivity;
import bee.mobile.R;
import bee.mobile.utils.BeeAssinatura;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeUtils;

public class assinatura extends BeeFragment {

	private Context cnt;
	private LinearLayout mAssinatura = null;
	private BeeAssinatura ass = null;
	private Bundle extras = null;
	private int orientation;

	/**
	 * Both exit buttons end here, so the caller gets RESULT_OK either way; only button 100 calls
	 * ass.save first.
	 */
	public void sair() {
		Intent resultData = new Intent();
		resultData.putExtra("tipo", BeeUtils.getExtrasStr(extras, "TITULO"));
		resultData.putExtra("img", ass.getByImagem());
		setResult(Activity.RESULT_OK, resultData);
		fragmentoVoltar();
	}

	private View.OnClickListener handler = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			BeeLoading load = new BeeLoading(cnt); load.handleMsg.start();
			if (view.getId() == 100) {// Salvar e Sair
				ass.save(mAssinatura);
				sair();
			}
			if (view.getId() == 102) {// Sair sem salvar
				sair();
			}
			if (view.getId() == 101) {// Limpar
				ass.clear();
			}
			load.cancel();
		}
	};
	
	@Override
	public void onStop(){
		getActivity().setRequestedOrientation(orientation);
		super.onStop();
	}
	
	@Override
    public void onStart() {
		super.onStart();
        BeeUtils.getObj().setCnt(getActivity());
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_assinatura, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		extras = this.getArguments();
		super.onActivityCreated(savedInstanceState, "Assinatura", BeeUtils.getExtrasStr(extras, "TITULO"), 0,
				MainActivity.TIPO_MENU.MENU_BACK);
		cnt = this.getActivity();

		// guarda a orientação atual para restaurar no onStop
		orientation = this.getActivity().getRequestedOrientation();
		this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		mAssinatura = (LinearLayout) findViewById(R.id.Assinatura);

		Button ok = (Button) findViewById(R.id.btnOK);
		// The layout ids are overwritten so the shared handler can test the plain numbers 100 to
		// 102 instead of R.id values.
		ok.setId(100);
		ok.setOnClickListener(handler);

		Button limpar = (Button) findViewById(R.id.btnLimpar);
		limpar.setId(101);
		limpar.setOnClickListener(handler);

		Button sair = (Button) findViewById(R.id.btnSair);
		sair.setId(102);
		sair.setOnClickListener(handler);

        ass = new BeeAssinatura(cnt, mAssinatura);

        // Must follow the constructor above, since ass is null until then.
        ass.setByImagem(extras.getByteArray("IMG"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
}
