/*
 * Builds the sync screen in code and runs one data sync at a time against the chosen connection.
 * atualizar disables every control, locks the host activity, creates AtualizaDados with the
 * connection from BeeConexao and the two progress bars, and wraps it in AtualizaTask. It then
 * shows a cancelable dialog with a running timer and starts the task. Messages from the task are
 * appended to a list guarded by its own lock and redrawn on the main thread through handler;
 * formata turns the inline markers into text styles for both the log and the status line.
 */
package bee.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bee.mobile.atualiza.AtualizaDados;
import bee.mobile.atualiza.AtualizaTask;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeConexao;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.ILog;

/**
 * Sync screen: runs AtualizaDados through AtualizaTask against the connection chosen on
 * btnTipoConexao (INTERNET or LOCAL, starting from CONFIGLOCAL.CONEXAO) and shows the step bars,
 * the status line and the log. Mens and MensBar are called from the task's thread.
 */
public class AtualizarNovoForm extends BeeFragment implements ILog {

	/**
	 * Created anew by each atualizar call; its cancel listener cancels the task of that run.
	 */
	public ProgressDialog load;
	public Button btnTipoConexao, btnAtualizar, btnFechar;
	public CheckBox chkBaixarImagens, chkUtilizarZip;
	public CountDownTimer countDownTimerAtualizacao, countDownTimerAtualizacaoItem;

	private xConfig xconfig;
	private ProgressBar progressBar, progressItemBar;
	private Drawable progressPadrao;
	private TextView lbStatus;
	TextView txtLog;
	/**
	 * Written by Mens from the task's thread and read by ShowMens on the UI thread, so every
	 * access locks on the list itself.
	 */
	private final List<String> mensagens = new ArrayList<String>();
	/**
	 * Bound to the main looper so that Mens and MensBar, which are called off the UI thread, touch
	 * views only there.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AtualizaTask task;

	/** Opens the screen; atualizarAgora starts the sync at once (the lists' "Atualizar" button). */
	public static void executa(Context ctx, xConfig xconfig, boolean atualizarAgora) {
		Bundle b = new Bundle();
		b.putSerializable("CONFIG", xconfig);
		b.putBoolean("ATUALIZAR_AGORA", atualizarAgora);
		BeeUtils.navegacao(AtualizarNovoForm.class, b, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		Context c = inflater.getContext();
		LinearLayout tela = new LinearLayout(c);
		tela.setOrientation(LinearLayout.VERTICAL);
		tela.setBackgroundColor(Color.WHITE);
		tela.setPadding(16, 16, 16, 16);
		// A clickable root consumes touches that land on empty areas of the screen.
		tela.setClickable(true);

		btnTipoConexao = new Button(c);
		tela.addView(btnTipoConexao);
		chkBaixarImagens = new CheckBox(c);
		chkBaixarImagens.setText("Baixar imagens");
		tela.addView(chkBaixarImagens);
		chkUtilizarZip = new CheckBox(c);
		chkUtilizarZip.setText("Utilizar compactação");
		tela.addView(chkUtilizarZip);

		progressBar = new ProgressBar(c, null, android.R.attr.progressBarStyleHorizontal);
		// Kept so atualizar can put the default drawable back before each run, because the bar is
		// handed to AtualizaDados.
		progressPadrao = progressBar.getProgressDrawable();
		tela.addView(progressBar);
		progressItemBar = new ProgressBar(c, null, android.R.attr.progressBarStyleHorizontal);
		tela.addView(progressItemBar);
		lbStatus = new TextView(c);
		lbStatus.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		tela.addView(lbStatus);

		ScrollView scroll = new ScrollView(c);
		txtLog = new TextView(c);
		txtLog.setTextColor(Color.BLACK);
		scroll.addView(txtLog);
		// Zero height with weight 1 makes the log fill all the height left between the status line
		// and the buttons.
		tela.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout botoes = new LinearLayout(c);
		btnAtualizar = new Button(c);
		btnAtualizar.setText("Sincronizar");
		botoes.addView(btnAtualizar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		btnFechar = new Button(c);
		btnFechar.setText("Fechar");
		botoes.addView(btnFechar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		tela.addView(botoes);
		return tela;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle, "Sincronizar");
		xconfig = (xConfig) getArguments().getSerializable("CONFIG");

		// Only the exact text INTERNET selects internet; any other stored value, or none, shows
		// LOCAL. The button's text is itself the setting that atualizar reads.
		btnTipoConexao.setText("INTERNET".equals(BeeUtils.getParamLocalStr("CONEXAO", BeeDB.getDB3())) ? "INTERNET" : "LOCAL");
		btnTipoConexao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnTipoConexao.setText("INTERNET".equals(btnTipoConexao.getText().toString()) ? "LOCAL" : "INTERNET");
			}
		});
		btnAtualizar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				atualizar();
			}
		});
		btnFechar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fragmentoVoltar();
			}
		});

		// Runs after the listeners are set, so an automatic sync starts from the same state as a
		// tap on Sincronizar.
		if (getArguments().getBoolean("ATUALIZAR_AGORA", false))
			atualizar();
	}

	/** Starts one sync; AtualizaTask.finalizar re-enables the controls and unlocks the drawer. */
	public void atualizar() {
		// Read before the button is disabled; the button text is the only record of the chosen
		// connection.
		boolean internet = "INTERNET".equals(btnTipoConexao.getText().toString());
		synchronized (mensagens) {
			// Clearing the list and then calling ShowMens blanks the log left by an earlier run.
			mensagens.clear();
		}
		ShowMens();
		progressBar.setProgressDrawable(progressPadrao);
		btnTipoConexao.setEnabled(false);
		chkBaixarImagens.setEnabled(false);
		chkUtilizarZip.setEnabled(false);
		btnAtualizar.setEnabled(false);
		// All five controls stay disabled until the task re-enables them, which also makes
		// onKeyDown ignore Back. The cast below requires the host to be MainActivity.
		btnFechar.setEnabled(false);
		((MainActivity) getActivity()).lock();

		AtualizaDados atualiza = new AtualizaDados(this, getActivity(), xconfig, BeeConexao.getConexao(xconfig, getActivity(), internet),
				progressBar, progressItemBar, countDownTimerAtualizacaoItem);
		task = new AtualizaTask(atualiza, this);

		// Cancelling the dialog cancels the sync; AtualizaDados stops between steps.
		load = new ProgressDialog(getActivity());
		load.setMessage("Iniciando sincronização");
		load.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// The status check skips cancelling a task that has already finished; false lets a
				// running step complete instead of interrupting its thread.
				if (task.getStatus() != AsyncTask.Status.FINISHED)
					task.cancel(false);
			}
		});
		load.show();

		// Elapsed time in the dialog's title while the sync runs.
		final long inicio = System.currentTimeMillis();
		// Runs for 24 hours (86,400,000 ms) with a tick each second. The title is computed from
		// inicio rather than from restante, so 75,400 ms after the start it reads "Sincronizando
		// (75s)".
		countDownTimerAtualizacao = new CountDownTimer(24 * 60 * 60 * 1000L, 1000) {
			public void onTick(long restante) {
				if (load != null)
					load.setTitle("Sincronizando (" + (System.currentTimeMillis() - inicio) / 1000 + "s)");
			}
			public void onFinish() {
			}
		}.start();

		task.execute();
	}

	@Override
	public void Mens(String mens) {
		synchronized (mensagens) {
			// The message is added under the lock and then redrawn on the main thread; each post
			// rebuilds the whole log, so a burst of messages ends with all of them shown.
			mensagens.add(mens);
		}
		handler.post(new Runnable() {
			public void run() {
				ShowMens();
			}
		});
	}

	@Override
	public void MensBar(final String mens) {
		handler.post(new Runnable() {
			public void run() {
				// Only the latest message stays on the status line; the final parameter lets the
				// posted Runnable read it.
				lbStatus.setText(formata(mens));
			}
		});
	}

	/** Shows the whole log, each message as a paragraph with its markers applied. */
	public void ShowMens() {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		synchronized (mensagens) {
			for (String m : mensagens) {
				// Each message ends with a newline, so each one is its own paragraph and centring
				// applies to that message alone.
				sb.append(formata(m)).append("\n");
			}
		}
		txtLog.setText(sb);
	}

	/** [*N*] bold, [*I*] italic, [*FC*] error colour, [*C*] centred, [*FS*] small font. */
	private static CharSequence formata(String mens) {
		if (mens == null)
			return "";
		// Markers are removed wherever they appear, and each marker found styles the whole
		// remaining text. Several markers combine: "[*N*][*FC*]Erro" shows Erro in bold red.
		// Bracket forms not in the list stay as text.
		SpannableString s = new SpannableString(mens.replaceAll("\\[\\*(N|I|FC|C|FS)\\*\\]", ""));
		int f = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
		if (mens.contains("[*N*]")) s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), f);
		if (mens.contains("[*I*]")) s.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), f);
		if (mens.contains("[*FC*]")) s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), f);
		if (mens.contains("[*C*]")) s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, s.length(), f);
		if (mens.contains("[*FS*]")) s.setSpan(new RelativeSizeSpan(0.75f), 0, s.length(), f);
		return s;
	}

	/**
	 * Delegates to the host, which must be MainActivity.
	 */
	public void recarregaAtividade() {
		((MainActivity) getActivity()).recarregaAtividade();
	}

	/** Back is held while a sync runs; otherwise it closes the screen. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true in both cases, so the key never reaches the activity's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && btnFechar.isEnabled())
			fragmentoVoltar();
		return true;
	}
}
