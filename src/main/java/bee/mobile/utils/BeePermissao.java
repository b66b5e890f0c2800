/*
 * Asks for camera, storage and location permissions at runtime, and starts the camera app so it
 * writes a photo into a file this class creates. The camera path runs showCameraPreview first.
 * When access is missing it calls requestCameraPermission, then requestPermissionsResult when the
 * activity forwards the answer, and finally startCamera. The photo file is kept in a static field
 * shared by all callers, so getImageAnexo returns whatever the latest startCamera created.
 * Feedback goes through BeeMsg snackbars on the given view.
 */
package bee.mobile.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BeePermissao {

    /**
     * Request code for camera permission.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 10;
    /**
     * Request code for the combined request made by requestGeralPermission.
     */
    public static final int PERMISSION_REQUEST_GERAL = 11;

    /**
     * Set by startCamera before the camera activity opens, and null after a failed file creation.
     */
    private static File imageAnexo;

    private static String PERMISSAO_MSG_CAMERA_DISPONIVEL =
            "A permissão da câmera está disponível.";
    private static String PERMISSAO_MSG_CAMERA_NECESSARIO =
            "O acesso à câmera é necessário para exibir a visualização da câmera.";
    private static String PERMISSAO_MSG_CAMERA_CONCEDIDA =
            "A permissão da câmera foi concedida.";
    private static String PERMISSAO_MSG_CAMERA_NEGADA =
            "A solicitação de permissão da câmera foi negada.";
    private static String PERMISSAO_MSG_CAMERA_ERRO =
            "Não foi possível abrir a câmera.\nIsso ocorre quando a câmera não está disponível (por exemplo, já está em uso) ou se o sistema negou o acesso (por exemplo, quando o acesso à câmera foi desativado).";

    private static String PERMISSAO_MSG_GERAL_NECESSARIO =
            "Algumas permissões são necessárias para o aplicativo funcionar corretamente.";
    private static String PERMISSAO_MSG_GERAL_CONCEDIDA =
            "A permissão foi concedida.";
    private static String PERMISSAO_MSG_GERAL_NEGADA =
            "A solicitação de permissão foi negada.";
    private static String PERMISSAO_MSG_GERAL_ERRO =
            "Não foi verificar permissões.\nIsso ocorre por que o android negou o acesso (sem permissão para usar determinado recurso, por exemplo, acesso à câmera).";

    public static File getImageAnexo() {
        return imageAnexo;
    }

    public static void showCameraPreview(Activity activity, View view) {

        // Check if the Camera permission is already available.
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // CAMERA permission has not been granted.

            requestCameraPermission(activity, view);

        } else {
            // Camera permission is available and the camera preview can be shown.
            BeeMsg.showSnackBarShort(view, PERMISSAO_MSG_CAMERA_DISPONIVEL);
            startCamera(activity);
        }
    }

    public static void requestCameraPermission(final Activity activity, View view) {

        final Activity localActivity = activity;

        // True when the user has denied the permission before. In that case the request waits for
        // a tap on the snackbar's OK action instead of starting at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA)) {

            BeeMsg.showSnackBar(view, PERMISSAO_MSG_CAMERA_NECESSARIO, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(localActivity,
                            new String[]{Manifest.permission.CAMERA},
                            PERMISSION_REQUEST_CAMERA);
                }
            });

        } else {
            // Camera permission has not been granted yet. Request it directly.
            BeeMsg.showSnackBar(view, PERMISSAO_MSG_CAMERA_ERRO);
            // Here the dialog is requested at once, and the outcome arrives in the activity's
            // onRequestPermissionsResult with PERMISSION_REQUEST_CAMERA.
            ActivityCompat.requestPermissions(activity, new String[]
                    {Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
        }
    }


    public static void startCamera(Activity activity) {


        // Capturar imagem
        // Define a ação
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Below API 14 the intent carries no output URI, and imageAnexo is left as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Define o nome do arquivo(photo)
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp;

            // Files are written to the public Pictures/BeeAnexo directory. createTempFile adds a
            // random part between the name and .jpg, so two shots in the same second get different
            // files.
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BeeAnexo");
            storageDir.mkdirs();

            imageAnexo = null;
            try {
                // If the file cannot be created the camera is not started.
                imageAnexo = File.createTempFile(imageFileName, ".jpg", storageDir);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Adiciona um Extra com o URI da imagem
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".fileproviderAethos", imageAnexo));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The result arrives in the activity's onActivityResult with request code 75, after which
        // getImageAnexo gives the photo file.
        activity.startActivityForResult(intent, 75);
    }


    /**
     * Takes the arguments of the activity's onRequestPermissionsResult. For the camera code it
     * launches the camera only when exactly one result came back and that result is a grant. For
     * PERMISSION_REQUEST_GERAL it does nothing.
     */
    public static void requestPermissionsResult (final Activity activity
            , View view, int requestCode, String[] permissions,
                                                 int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // Request for camera permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Start camera preview Activity.
                BeeMsg.showSnackBar(view, PERMISSAO_MSG_CAMERA_CONCEDIDA);
                startCamera(activity);
            } else {
                // Permission request was denied.
                BeeMsg.showSnackBar(view, PERMISSAO_MSG_CAMERA_NEGADA);
            }
        }else if (requestCode == PERMISSION_REQUEST_GERAL) {
            // General permissions need no further handling.
        }
    }

    /**
     * All permissions are asked together in a single request with
     * PERMISSION_REQUEST_GERAL.
     */
    public static void requestGeralPermission(final Activity activity, final View view) {
        String[] permissionsWrite=new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] permissionsLocation=new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};

        String[] permissionsCamera=new String[]{Manifest.permission.CAMERA};

        // Flattens the three groups into one array of four permissions, which are all requested
        // together.
        String[] vectorPermisao = new String[]{permissionsWrite[0],
                permissionsLocation[0],
                permissionsLocation[1],
                permissionsCamera[0]};

        try {
            boolean mostrarExplicacao = false;
            // The loop does not stop at the first hit, and one permission that needs a rationale
            // is enough to show the snackbar before the request.
            for (String permission : vectorPermisao) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        permission)) {
                    mostrarExplicacao = true;
                }
            }
            if (mostrarExplicacao) {

                BeeMsg.showSnackBar(view, PERMISSAO_MSG_GERAL_NECESSARIO,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(activity,
                                        vectorPermisao,
                                        PERMISSION_REQUEST_GERAL);
                            }
                        });

            } else {
                ActivityCompat.requestPermissions(activity, vectorPermisao,
                        PERMISSION_REQUEST_GERAL);
            }

        }catch (Exception e){
            // Any exception from the checks or from the request is printed and swallowed, so the
            // caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * Returns true when fine or coarse location is already granted, or when the API level is below
     * 23. Otherwise it asks for fine location only and returns false. That request uses code 221,
     * which requestPermissionsResult does not handle.
     */
    public static boolean getLocalization (Context context) {
        boolean result=true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
        ) {
            result=false;
            String[] vetorPermission={Manifest.permission.ACCESS_FINE_LOCATION};
            // The cast needs context to be an Activity whenever a request is made; any other
            // Context type throws ClassCastException.
            ActivityCompat.requestPermissions((Activity) context,
                    vetorPermission,
                    221);
        }
        return result;
    }


}
