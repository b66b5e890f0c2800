/*
 * Wraps Android AlertDialog, Toast and Material Snackbar into static one-call helpers, and
 * rewrites raw server error text into Portuguese messages for users. The many showAlertYesNo
 * overloads fill in defaults, and all of them end in the eight-argument version, which decides
 * whether a title and an icon are set. showMessageEEmail chains two of those dialogs so an error
 * can be forwarded through BeeUtils. The two string methods work together: trataMsgException can
 * emit [*FC*] and [*C*] markers, and removePersonalizacaoMsgException strips those and three other
 * markers.
 */
package bee.mobile.utils;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import bee.mobile.R;

import com.google.android.material.snackbar.Snackbar;

public class BeeMsg {
    /**
     * Uses a single neutral OK button with no listener, so pressing it only closes the dialog.
     */
    public static void showMessage(final Context cnt, final String cTitulo, final String cMensagem){
        new AlertDialog.Builder(cnt)
                .setTitle(cTitulo)
                .setMessage(cMensagem)
                .setNeutralButton("OK", null)
                .show();
    }

    /**
     * Opens a Fechar/Enviar dialog. Enviar opens a second dialog that forwards the title, message
     * and exception to BeeUtils by WhatsApp or e-mail.
     */
    public static void showMessageEEmail(final Context cnt, final String cTitulo, final String cMensagem, final Exception exception){
        // Does nothing beyond the dismissal that AlertDialog performs for any button press.
        OnClickListener funcFechar = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        };

        OnClickListener funcEnviar = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                OnClickListener funcWhatsApp = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BeeUtils.enviarWhatsApp(cnt,cTitulo,cMensagem,exception);
                    }
                };

                OnClickListener funcEmail = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BeeUtils.enviarEmail(cnt,cTitulo,cMensagem,exception);
                    }
                };

                // An empty title means the eight-argument overload sets no title. WhatsApp is the
                // negative button and E-mail the positive one.
                showAlertYesNo(cnt, "",
                        "Escolha o tipo de envio:",
                        "WhatsApp", funcWhatsApp,
                        "E-mail",funcEmail,R.drawable.ic_icone_venda_enviar);
            }
        };

            // A fixed appeal is appended to the message after three line breaks, and the user then
            // chooses to close or to send.
            showAlertYesNo(cnt,cTitulo,
                    cMensagem+"\n\n\nOcorreu um problema!"+
                    "\nAjude-nos a melhorar a ferramenta enviando o erro.",
                    "Fechar",funcFechar,"Enviar",funcEnviar,
                    R.drawable.ic_toolbar_fechacarga);
    }

    /**
     * Same as showMessage, but funcOK runs when OK is pressed.
     */
    public static void showMessageWithBtnListener(final Context cnt, final String cTitulo, final String cMensagem, final OnClickListener funcOK){
        new AlertDialog.Builder(cnt)
                .setTitle(cTitulo)
                .setMessage(cMensagem)
                .setNeutralButton("OK", funcOK)
                .show();
    }

    public static void showAlert(final Context cnt, final String cMensagem){
        showAlert(cnt,null,cMensagem);
    }

    /**
     * A null title skips setTitle entirely, while an empty title is still passed to setTitle.
     */
    public static void showAlert(final Context cnt, String cTitulo, final String cMensagem){
        if(cTitulo==null){
            new AlertDialog.Builder(cnt)
                    .setMessage(cMensagem)
                    .setCancelable(true)
                    .create()
                    .show();
        }else{
            new AlertDialog.Builder(cnt)
                    .setTitle(cTitulo)
                    .setMessage(cMensagem)
                    .setCancelable(true)
                    .create()
                    .show();
        }
    }

    /**
     * Shorthand with Não as the negative label and Sim as the positive one, and with no title and
     * no icon.
     */
    public static void showAlertYesNo(final Context cnt,
                                      final String cMensagem,
                                      final OnClickListener funcNO,
                                      final OnClickListener funcYES){
        showAlertYesNo(cnt,cMensagem,"Não",funcNO,"Sim",funcYES);
    }

    public static void showAlertYesNo(final Context cnt,
                                      final String cMensagem,
                                      final OnClickListener funcNO,
                                      final OnClickListener funcYES,
                                      final int resIcon){
        showAlertYesNo(cnt,"",cMensagem,"Não",funcNO,"Sim",funcYES,resIcon);
    }

    /**
     * Passes an empty title and icon 0, which the eight-argument overload treats as no title and
     * no icon.
     */
    public static void showAlertYesNo(final Context cnt,
                                      final String cMensagem,
                                      final String btnNegativo,
                                      final OnClickListener funcNO,
                                      final String btnPositivo,
                                      final OnClickListener funcYES){
        showAlertYesNo(cnt,"",cMensagem,btnNegativo,funcNO,btnPositivo,funcYES,0);
    }

    public static void showAlertYesNo(final Context cnt,
                                      final String cTitulo,
                                      final String cMensagem,
                                      final String btnNegativo,
                                      final OnClickListener funcNO,
                                      final String btnPositivo,
                                      final OnClickListener funcYES,
                                      final int resIcon){
            Builder dialogo = new AlertDialog.Builder(cnt);

            // Only the empty string suppresses the title; a null title is not equal to "" and
            // still reaches setTitle.
            if(!"".equalsIgnoreCase(cTitulo)) {
                dialogo.setTitle(cTitulo);
            }

        dialogo.setMessage(cMensagem)
        .setCancelable(true)
        .setNegativeButton(btnNegativo, funcNO)
        .setPositiveButton(btnPositivo, funcYES);

        // Zero or a negative value leaves the dialog without an icon.
        if(resIcon>0){
            dialogo.setIcon(resIcon);
        }

        dialogo.create()
        .show();
    }

    /**
     * Like the six-argument showAlertYesNo, with no title or icon, but it returns the shown dialog
     * so the caller can keep it and dismiss it later.
     */
    public static AlertDialog returnAndShowAlertYesNo(final Context cnt,
                                                      final String cMensagem,
                                                      final String btnNegativo,
                                                      final OnClickListener funcNO,
                                                      final String btnPositivo,
                                                      final OnClickListener funcYES){

        AlertDialog.Builder dialogo = new AlertDialog.Builder(cnt);
        dialogo.setMessage(cMensagem)
                .setCancelable(true)
                .setNegativeButton(btnNegativo, funcNO)
                .setPositiveButton(btnPositivo, funcYES);

        AlertDialog alerta = dialogo.create();
        alerta.show();

        return alerta;
    }

    /**
     * Recolors the toast's default view when there is one (getView() is null for text toasts
     * rendered by the system).
     */
    private static void showToastInterno(final Context cnt, final String cMensagem, final int swLonga){
        Toast toast = Toast.makeText(cnt, cMensagem, swLonga);
        View view = toast.getView();
        if (view != null) {
            view.getBackground().setColorFilter(cnt.getResources().getColor(R.color.corFundoToast), PorterDuff.Mode.SRC_IN);
            TextView text = (TextView) view.findViewById(android.R.id.message);
            text.setTextColor(cnt.getResources().getColor(R.color.corTextoToast));
        }
        toast.show();
    }

    public static void showToast(final Context cnt, final String cMensagem){
        showToastInterno(cnt,cMensagem,Toast.LENGTH_LONG);
    }

    public static void showShortToast(final Context cnt, final String cMensagem){
        showToastInterno(cnt,cMensagem,Toast.LENGTH_SHORT);
    }

    /**
     * swLonga is a Snackbar duration constant such as LENGTH_LONG or LENGTH_SHORT.
     */
    private static void showSnackBarInterno(final View view,final String cMensagem, final int swLonga){
        Snackbar.make(view, cMensagem, swLonga).show();
    }

    public static void showSnackBar(final View view,final String cMensagem){
        showSnackBarInterno(view,cMensagem,Snackbar.LENGTH_LONG);
    }

    public static void showSnackBarShort(final View view,final String cMensagem){
        showSnackBarInterno(view,cMensagem,Snackbar.LENGTH_SHORT);
    }

    /**
     * LENGTH_INDEFINITE keeps the snackbar visible until it is dismissed or OK is tapped; funcOK
     * runs on that tap.
     */
    public static void showSnackBar(final View view,final String cMensagem, final View.OnClickListener funcOK){
        Snackbar snackbar = Snackbar.make(view, cMensagem, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("OK", funcOK);
        snackbar.show();
    }


    /**
     * Removes every occurrence of each of the five formatting markers; a null message throws
     * NullPointerException. Example: "[*FC*][*C*]\nSem conexão" becomes "\nSem conexão".
     */
    public static String removePersonalizacaoMsgException(final String cMsg){
        String cRet=cMsg;

        if(cRet.contains("[*N*]")){
            cRet=cRet.replace("[*N*]","");
        }

        if(cRet.contains("[*I*]")){
            cRet=cRet.replace("[*I*]","");
        }

        if(cRet.contains("[*FC*]")){
            cRet=cRet.replace("[*FC*]","");
        }

        if(cRet.contains("[*C*]")){
            cRet=cRet.replace("[*C*]","");
        }

        if(cRet.contains("[*FS*]")){
            cRet=cRet.replace("[*FS*]","");
        }

        return cRet;
    }

    /**
     * Maps a raw error message to user text, and only the first matching branch of the chain
     * applies. The first three branches replace the whole message, and the next three swap one
     * phrase in place. The final branch strips noise and may replace the message with a connection
     * help text. A blank result, or any exception including one from a null message, returns the
     * input unchanged.
     */
    public static String trataMsgException(final String cMsg){
        String cRet = cMsg;

        try{
            if(cMsg.contains("[FireDAC][Phys][IB]validation error for")){
                cRet="\nO sistema está tentando gravar os dados, porém há alguns campos nulo(sem preenchimento).\nEntre em contato com nosso suporte.";
            }else if(cMsg.contains("[FireDAC][Phys][IB]conversion error from")){
                cRet="\nO sistema está tentando converter os dados, porém ocorreu um problema durante esse processo.\nEntre em contato com nosso suporte.";
            }else if(cMsg.contains("[FireDAC][Phys][IB]Dynamic SQL Error")){
                cRet="\nO sistema está tentando transferir os dados, porém ocorreu um problema durante esse processo.\nEntre em contato com nosso suporte.";
            }else if(cMsg.contains("Connection reset")){
                cRet=cMsg.replace("Connection reset","Perda de conexão com servidor!");
            }else if(cMsg.toUpperCase().contains("TIMED OUT")){
                cRet=cMsg.replace("timed out","Tempo limite de conexão atingido!");
            }else if(cMsg.contains("write failed: ENOSPC (No space left on device)")){
                cRet=cMsg.replace("write failed: ENOSPC (No space left on device)","Espaço insuficiente no dispositivo.\nTente remover alguns arquivos como fotos e/ou vídeos e tente sincronizar novamente.");
            }else{
                // Cuts from [FireDAC] to the end of the line that holds EXP_, or to EXP_ itself
                // when no newline follows. Example: "x [FireDAC]a EXP_1 b\nc" loses "[FireDAC]a
                // EXP_1 b" and becomes "x \nc". If EXP_ comes before [FireDAC], substring throws
                // and the catch returns the original message.
                if(cRet.contains("[FireDAC]")){
                    final int nPos1=cRet.indexOf("[FireDAC]");
                    final int nPos2=cRet.indexOf("EXP_");

                    if(nPos2>0){
                        final int nPos3=cRet.indexOf("\n",nPos2);
                        final int nPos4=nPos3>0?nPos3:nPos2;
                        final String cSubStr=cRet.substring(nPos1,nPos4);
                        cRet=cRet.replace(cSubStr,"");
                    }
                }

                // Everything from the first "At procedure" to the end of the text is dropped.
                if(cRet.contains("At procedure")){
                    final int nIni=cRet.indexOf("At procedure");
                    final int nFim=cRet.length();

                    if(nFim>0){
                        final String cSubStr=cRet.substring(nIni,nFim);
                        cRet=cRet.replace(cSubStr,"");
                    }

                }

                // This test runs after the cuts above, so it looks at the trimmed text; a match
                // discards everything else.
                if(cRet.contains("ECONNRESET") || (cRet.contains("Connection to") && cRet.contains("refused"))){
                    cRet="[*FC*][*C*]\nPossíveis problemas:\n °Sem conexão com a internet/rede.\n °Servidor não acessível.\n °Aplicativo(scMob) não está em execução.\n\nVerifique e tente novamente!";
                }
            }

            // cRet can become blank here, for example when the whole message started with "At
            // procedure" and stripping removed all of it.
            if(cRet==null || cRet.trim().length()<=0){
                cRet=cMsg;
            }
        }catch (Exception e){
            cRet=cMsg;
        }

        return cRet;
    }
    
}
