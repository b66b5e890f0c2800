/*
 * Shows an on-line report page in a WebView. onCreateView creates the view and keeps it in wv.
 * onActivityCreated, which needs wv, configures it and loads the address that getUrl builds from
 * the CONFIG and FORM arguments.
 */
package bee.mobile.form.outros;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bee.mobile.R;
import bee.mobile.db.Conexao;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeConexao;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeUtils;

/**
 * On-line (Nexus) report page named by the FORM argument, shown in a WebView. The report service
 * answers on the configured server's address:
 * http://<endereco>:<porta>/nexus/<FORM>?empresa=<id>&vendedor=<id>&usuario=<nome>
 */
public class NexusForm extends BeeFragment {

	private WebView wv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		wv = new WebView(inflater.getContext());
		return wv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState, "Nexus", "", R.drawable.ic_toolbar_relatorio, MainActivity.TIPO_MENU.MENU_BACK);

		// Both values come from the fragment's arguments Bundle, so the screen that opens this one
		// must set CONFIG and FORM.
		xConfig xconfig = (xConfig) getArguments().getSerializable("CONFIG");
		String form = getArguments().getString("FORM");

		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(true);
		// A plain WebViewClient keeps links from the report loading inside this view instead of
		// handing them to another app.
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(getUrl(xconfig, form));
	}

	/** The same server, user, company and seller the sync uses. */
	private String getUrl(xConfig xconfig, String form) {
		// Only the exact text INTERNET in the CONEXAO local parameter selects the internet
		// connection; any other value selects the local one.
		boolean internet = "INTERNET".equals(BeeUtils.getParamLocalStr("CONEXAO", BeeDB.getDB3()));
		Conexao c = BeeConexao.getConexao(xconfig, getActivity(), internet);
		// Only the user name passes through Uri.encode, so a space in it becomes %20; form and the
		// other values are inserted as they are.
		return "http://" + c.getEndereco() + ":" + c.getPorta() + "/nexus/" + form
				+ "?empresa=" + c.getIdEmpresa() + "&vendedor=" + c.getIdVendedor()
				+ "&usuario=" + Uri.encode(c.getNomeUsuario());
	}

}
