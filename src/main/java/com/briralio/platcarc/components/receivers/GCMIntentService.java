/*
 * Processes push messages for the stored driver on an IntentService worker thread, one intent at a
 * time. onHandleIntent reads the notificacion extra as a decimal code. Depending on the code, it
 * opens an activity, saves a chat message, updates the injected ConductorSP, ServiciosSP or
 * MensajesSP stores, posts a system notification or sends an app-wide broadcast through the
 * private helpers. Suspension and disconnection also mark the driver unavailable before
 * broadcasting. Every branch ends by passing the intent to
 * GCMBroadcastReceiver.completeWakefulIntent.
 */
package com.briralio.platcarc.components.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.briralio.platcarc.MainActivity;
import com.briralio.platcarc.R;
import com.briralio.platcarc.domains.entities.Conductor;
import com.briralio.platcarc.domains.entities.Mensaje;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.MensajesSP;
import com.briralio.platcarc.persistence.ServiciosSP;
import com.briralio.platcarc.presentation.NotificacionActivity;
import com.briralio.platcarc.presentation.NuevoServicioActivity;
import com.briralio.platcarc.util.Static;
import com.briralio.platcarc.util.Util;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.inject.Inject;

import java.util.Date;

import roboguice.service.RoboIntentService;

public class GCMIntentService extends RoboIntentService {

    private static final String TAG = GCMIntentService.class.getSimpleName();

    /**
     * Codes are matched against the notificacion extra after String.valueOf, so 8 matches "8". The
     * values 6 and 9 have no constant, so those codes reach the final else. Several of these
     * constants also serve as notification ids.
     */
    private static final int ALERTA_SERVICIO_NUEVO = 1;
    private static final int ALERTA_SERVICIO_CANCELADO = 2;
    private static final int ALERTA_RECARGA_ACEPTADA = 3;
    private static final int ALERTA_RECARGA_RECHAZADA = 4;
    private static final int ALERTA_MENSAJE_NUEVO = 5;
    private static final int ALERTA_CAMBIO_ESTADO = 7;
    private static final int ALERTA_SERVICIO_REVOCADO = 8;
    private static final int ALERTA_FINALIZADO_X_ADMINISTRADOR = 10;
    private static final int ALERTA_SUSPENDIDO = 11;
    private static final int ALERTA_DESCONEXION = 12;

    /**
     * Filled in by RoboGuice injection before any intent is handled; onHandleIntent needs
     * conductorSP for its very first check.
     */
    @Inject
    ConductorSP conductorSP;
    @Inject
    MensajesSP mensajeSP;
    @Inject
    ServiciosSP serviciosSP;

    public GCMIntentService() {
        // The name is given to the IntentService worker thread.
        super("GCMIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "****************************************");
        Log.i(TAG, "*********** GCMIntentService ***********");
        Log.i(TAG, "****************************************");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "*********** GCMIntentService: onHandleIntent  ***********");

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // getMessageType separates regular messages from GCM's deleted-messages and send-error
        // types, which the check below ignores.
        String messageType = gcm.getMessageType(intent);
        Bundle extras = intent.getExtras();

        Log.i(TAG, extras.toString());

        // Handles only a plain GCM message with non-empty extras while a driver id is stored;
        // anything else falls straight through to completeWakefulIntent.
        if ((conductorSP.getId() != null) && (!extras.isEmpty()) && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            String idNotificacion = extras.getString("notificacion");
            Log.d(TAG, "-> Se ha recibido notificacion para conductor_id: " + conductorSP.getId());
            Log.d(TAG, "-> Id de notificacion: " + extras.getString("notificacion"));

            String tipoPedido = extras.getString("tipo_pedido");
            Log.i(TAG, "-> Tipo de pedido : "+tipoPedido);
            // Without a notificacion extra nothing is shown, and the intent still goes to
            // completeWakefulIntent at the end.
            if (idNotificacion != null) {
                /*
                 * NOTIFICACION DE NUEVO SERVICIO
                 */
                if (idNotificacion.equals(String.valueOf(ALERTA_SERVICIO_NUEVO))) {
                    // New service: each field is copied from the push extras as a string and
                    // forwarded under an ns_ key to NuevoServicioActivity.
                    String servicioId = extras.getString("servicio_id");
                    String nombres = extras.getString("nombre");
                    String apellidos = extras.getString("apellido");
                    String telefono = extras.getString("telefono");
                    String origen_latitud = extras.getString("origen_latitud");
                    String origen_longitud = extras.getString("origen_longitud");
                    String destino_latitud = extras.getString("destino_latitud");
                    String destino_longitud = extras.getString("destino_longitud");
                    String fecha = extras.getString("fecha");
                    String hora = extras.getString("hora");
                    String tipo_pago = extras.getString("tipo_pago");
                    String codigo = extras.getString("codigo");
                    String origen = extras.getString("origen");
                    String destino = extras.getString("destino");
                    String nota = extras.getString("nota");
                    String monto;
                    // A missing monto becomes an empty string so ns_precio is never null; the
                    // other fields are passed on as received, possibly null.
                    if(extras.getString("monto") == null)
                        monto = "";
                    else
                        monto = extras.getString("monto");

                    Log.i(TAG, "servicioId : " + servicioId);
                    Log.i(TAG, "nombres : " + nombres);
                    Log.i(TAG, "apellidos : " + apellidos);
                    Log.i(TAG, "origen : " + origen);
                    Log.i(TAG, "destino : " + destino);
                    Log.i(TAG, "monto : " + monto);
                    Log.i(TAG, "nota : " + nota);

                    // The promotion fields get the same empty-string default.
                    String promocionId;
                    if(extras.getString("promocion") == null)
                        promocionId = "";
                    else
                        promocionId = extras.getString("promocion");

                    String promocionMonto;
                    if(extras.getString("promocion_monto") == null)
                        promocionMonto = "";
                    else
                        promocionMonto = extras.getString("promocion_monto");

                    Log.d(TAG, "promocionId - " + promocionId);
                    Log.d(TAG, "promocionMonto - " + promocionMonto);

                    /** Abre el activity para aceptar el pedido */
                    Intent dialogIntent = new Intent(getBaseContext(), NuevoServicioActivity.class);
                    // Required because startActivity is called from a service context rather than
                    // an activity; without it Android throws an AndroidRuntimeException.
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    dialogIntent.putExtra("ns_servicio_id", servicioId);
                    // Concatenation turns a missing part into the text null; for example, nombre
                    // Ana with no apellido gives "Ana null".
                    dialogIntent.putExtra("ns_cliente", nombres + " " + apellidos);
                    dialogIntent.putExtra("ns_origen", origen);
                    dialogIntent.putExtra("ns_destino", destino);
                    dialogIntent.putExtra("ns_precio", monto);
                    dialogIntent.putExtra("ns_telefono", telefono);
                    dialogIntent.putExtra("ns_origen_latitud", origen_latitud);
                    dialogIntent.putExtra("ns_origen_longitud", origen_longitud);
                    dialogIntent.putExtra("ns_destino_latitud", destino_latitud);
                    dialogIntent.putExtra("ns_destino_longitud", destino_longitud);
                    dialogIntent.putExtra("ns_fecha", fecha);
                    dialogIntent.putExtra("ns_hora", hora);
                    dialogIntent.putExtra("ns_tipo_pago", tipo_pago);
                    dialogIntent.putExtra("ns_codigo", codigo);
                    dialogIntent.putExtra("ns_nota", nota);
                    getApplication().startActivity(dialogIntent);

                    /** Sonido de alerta */
                    Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/sonido");
                    // Plays the app's raw sonido resource; play() returns at once, so the service
                    // carries on while it sounds.
                    RingtoneManager.getRingtone(this, soundUri).play();
                    /**
                     * NOTIFICACION DE REVOCACION (DESASIGNACION DE SERVICIO)
                     */
                } else if (idNotificacion.equals(String.valueOf(ALERTA_SERVICIO_REVOCADO))) {
                    Log.e(TAG, "ALERTA_SERVICIO_REVOCADO");

                    String servicio_id = extras.getString("servicio_id");
                    String codigo = extras.getString("codigo");
                    String conductorEstado = extras.getString("conductor_estado");

                    if (conductorEstado != null) {
                        /** Notificando la cancelación */
                        publicarCancelacion(servicio_id);
                        /** Generando una notificación */
                        notificacionServicioRevocado("Servicio revocado", "Se cancelo el servicio "+codigo+".");
                    }
                    /**
                     * NOTIFICACION DE CANCELACION
                     */
                } else if (idNotificacion.equals(String.valueOf(ALERTA_SERVICIO_CANCELADO))) {
                    Log.e(TAG, "ALERTA_SERVICIO_CANCELADO");
                    String servicio_id = extras.getString("servicio_id");
                    // nombre, apellido, origen and the date serve only to build the notification
                    // text.
                    String nombres = extras.getString("nombre");
                    String apellidos = extras.getString("apellido");
                    String origen = extras.getString("origen");
                    String hora = extras.getString("hora");
                    String fecha = extras.getString("fecha");
                    // Util.getDateTimeFormat combines fecha and hora into the date shown in the
                    // message.
                    String finalDate = Util.getDateTimeFormat(fecha, hora);

                    // Acts only for a non-empty servicio_id. cleanAll runs before the broadcast,
                    // so when the broadcast goes out every locally saved service is already
                    // removed, not just the cancelled one.
                    if (servicio_id != null && !servicio_id.equals("")) {
                        /** Borrando los servicios guardados localmente */
                        serviciosSP.cleanAll();
                        /** Generando un mensaje */
                        String mensaje = nombres+" "+apellidos+" canceló el servicio de "+ origen + " para el "+ finalDate;
                        /** Notificacion de la cancelación */
                        publicarCancelacion(servicio_id);
                        /** Generando una notificación */
                        notificacionServicioCancelado(mensaje);
                    }

                } else if (idNotificacion.equals(String.valueOf(ALERTA_RECARGA_ACEPTADA))) {
                    /** La recarga fue aceptada */
                    String monto = extras.getString("monto");

                    // An empty or missing monto only logs a warning and shows nothing.
                    if (monto == null || monto.equals(""))
                        Log.w(TAG, "La recarga no fue realizada");
                    else {
                        // Prefixes the stored currency; for example, moneda USD and monto 20 give
                        // "USD 20" in the text.
                        monto = conductorSP.getMoneda() + " " + extras.getString("monto");
                        notificacionNuevaRecarga("Recarga completada", "Tu recarga de "+monto+" se realizo correctamente");
                    }
                    /**
                     * NOTIFICACION DE RECARGA RECHAZADA
                     */
                } else if (idNotificacion.equals(String.valueOf(ALERTA_RECARGA_RECHAZADA))) {
                    String monto = extras.getString("monto");

                    if (monto != null && !monto.equals("")) {
                        monto = conductorSP.getMoneda() + " " + extras.getString("monto");
                        notificacionNuevaRecarga("Recarga rechazada", "Tu recarga de "+monto+" fue rechazada");
                    }
                    /**
                     * 5. MENSAJE NUEVO
                     */
                } else if (idNotificacion.equals(String.valueOf(ALERTA_MENSAJE_NUEVO))) {

                    Log.i(TAG, "Nuevo message recibido");

                    String remitenteId = extras.getString("emisor");
                    String mensaje = extras.getString("mensaje");

                    // The message is stored as received and stamped with the device's current
                    // time, not a time from the push, before the activity is shown.
                    Mensaje ms = new Mensaje();

                    ms.setMensaje(mensaje);
                    ms.setIdRemitente(remitenteId);
                    ms.setTipo(Mensaje.MENSAJE_RECIBIDO);
                    ms.setFechaMensaje(new Date());

                    mensajeSP.addMensaje(ms);
                    /**
                     * Este activity se marca como  startNewTask debido a que es llamada desde un intentservice
                     **/
                    Intent dialogIntent = new Intent(getBaseContext(), NotificacionActivity.class);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The activity gets only the text under message; the sender id stays in the
                    // stored Mensaje.
                    dialogIntent.putExtra("message", mensaje);
                    getApplication().startActivity(dialogIntent);
                    /**
                     * Sonido de alerta
                     */
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // Uses the system default notification sound, unlike the raw sonido played for
                    // new services.
                    RingtoneManager.getRingtone(this,soundUri).play();
                    /**
                     * NOTIFICACION DE CAMBIO DE ESTADO
                     */
                } else if (idNotificacion.equals(String.valueOf(ALERTA_CAMBIO_ESTADO))) {
                    String idConductorEstado = extras.getString("conductor_estado");
                    Log.i(TAG, "idConductorEstado  -> " + idConductorEstado);

                    // A state change needs conductor_estado; Conductor.getDescripcionEstado maps
                    // it to the text shown upper-cased after "Actualizado a:".
                    if (idConductorEstado != null) {
                        String descEstado = Conductor.getDescripcionEstado(idConductorEstado);
                        notificacionCambioEstado("Cambio de estado en Plataforma", "Actualizado a: "+descEstado.toUpperCase());
                    }
                    /**
                     * FINALIZADO POR EL ADMINISTRADOR
                     */
                } else if (idNotificacion.equals(String.valueOf(ALERTA_FINALIZADO_X_ADMINISTRADOR))) {

                    String codServicio = extras.getString("codigo");
                    String idConductorEstado = extras.getString("conductor_estado");
                    String credito = extras.getString("conductor_credito");
                    Log.i(TAG, "idConductorEstado  -> " + idConductorEstado);

                    // The balance is overwritten with conductor_credito, as received, only when
                    // conductor_estado is present; the notification shows the service codigo.
                    if (idConductorEstado != null) {
                        conductorSP.setSaldo(credito);
                        notificacionCierreAdministrador("Servicio finalizado por Plataforma", "N° Servicio : "+codServicio);
                    }

                    /**
                     * 11. SUSPENSION DE LA CUENTA
                     */
                } else if (idNotificacion.equals(String.valueOf(ALERTA_SUSPENDIDO))) {
                    String descripcion = extras.getString("descripcion");

                    // Suspension has no precondition: descripcion, possibly null, becomes the
                    // notification text, then the driver is set unavailable and the suspension
                    // broadcast is sent.
                    notificacionCuentaSuspendida(descripcion);
                    /**
                     * DESCONEXION
                     */
                } else if (idNotificacion.equals(String.valueOf(ALERTA_DESCONEXION))) {
                    // Disconnection ignores every extra and uses a fixed message.
                    notificacionDesconexion("Base te ha descoenctado del sistema");
                } else {
                    // A recognised code whose required extra is missing ends silently inside its
                    // own branch and never reaches this warning.
                    Log.w(TAG, "No se esta usando el Gcm message recibido");
                }
            }
        }

        // Reached after every branch, including ignored message types, so each intent from
        // GCMBroadcastReceiver is completed once handling ends.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Shows the suspension with BigTextStyle so a long descripcion is readable when expanded, then
     * calls suspenderCuenta.
     */
    private void notificacionCuentaSuspendida(String descripcion) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle("Cuenta Suspendida")
                        .setSound(soundUri)
                        .setAutoCancel(true)
                        .setContentText(descripcion)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(descripcion))
                        .setTicker("Cuenta Suspendida");

        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2 is shared with notificacionDesconexion and notificacionServicioCancelado, so each
        // of these replaces whichever of the three is still shown.
        notificationManager.notify(2, mBuilder.build());

        /** Marca al conductor como desconectado y avisa la suspension */
        suspenderCuenta();
    }
    /**
     * Same layout as the suspension notice, but it ends with desconectarCuenta, which differs only
     * in the broadcast it sends.
     */
    private void notificacionDesconexion(String descripcion) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle("Cuenta Desconectada")
                        .setSound(soundUri)
                        .setAutoCancel(true)
                        .setContentText(descripcion)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(descripcion))
                        .setTicker("Cuenta Desconectada");

        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2, mBuilder.build());

        /** Marca al conductor como desconectado y avisa la desconexion */
        desconectarCuenta();
    }

    /**
     * Text-only cancellation notice; it sets no content intent, so tapping it opens no screen.
     */
    private void notificacionServicioCancelado(String name) {
        /** Sonido de alerta */
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle("Servicio cancelado")
                        .setSound(soundUri)
                        .setAutoCancel(true)
                        .setContentText(name)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(name))
                        .setTicker("Servicio cancelado");

        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2, mBuilder.build());
    }

    /**
     * Tapping opens MainActivity in a new task through a PendingIntent. The notice uses its own id
     * 8, so it does not replace the id 2 notices.
     */
    private void notificacionServicioRevocado(String title, String msg){
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent notIntent = new Intent(GCMIntentService.this, MainActivity.class);

        // The launcher icon must resolve to a BitmapDrawable for this cast to succeed.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setTicker(getResources().getString(R.string.servRev));

        // All four tap-to-open helpers use request code 0 and flags 0 with the same MainActivity
        // intent, so the system hands back one shared PendingIntent rather than creating a new one
        // each time.
        PendingIntent contIntent = PendingIntent.getActivity(this, 0, notIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

        mBuilder.setContentIntent(contIntent);
        mBuilder.setAutoCancel(true);

        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ALERTA_SERVICIO_REVOCADO, mBuilder.build());
    }

    /**
     * Same pattern as notificacionServicioRevocado but posted under id 7, so a state-change notice
     * replaces only an earlier state-change notice.
     */
    private void notificacionCambioEstado(String title, String msg) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent notIntent = new Intent(GCMIntentService.this, MainActivity.class);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setTicker(getResources().getString(R.string.servRev));

        PendingIntent contIntent = PendingIntent.getActivity(this, 0, notIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

        mBuilder.setContentIntent(contIntent);
        mBuilder.setAutoCancel(true);

        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ALERTA_CAMBIO_ESTADO, mBuilder.build());
    }

    /**
     * Posted under id 10 with the servFinPlat ticker; tapping it opens MainActivity.
     */
    private void notificacionCierreAdministrador(String title, String msg){
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent notIntent = new Intent(GCMIntentService.this, MainActivity.class);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setTicker(getResources().getString(R.string.servFinPlat));

        PendingIntent contIntent = PendingIntent.getActivity(this, 0, notIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

        mBuilder.setContentIntent(contIntent);
        mBuilder.setAutoCancel(true);

        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ALERTA_FINALIZADO_X_ADMINISTRADOR, mBuilder.build());
    }

    private void notificacionNuevaRecarga(String title, String msg) {
        // The sound comes from the app's raw monedas resource instead of the default notification
        // sound.
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/monedas");
        Intent notIntent = new Intent(GCMIntentService.this, MainActivity.class);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setTicker(getResources().getString(R.string.verRec));

        PendingIntent contIntent = PendingIntent.getActivity(this, 0, notIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

        mBuilder.setContentIntent(contIntent);
        mBuilder.setAutoCancel(true);

        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With a fixed id, the newest recharge notice always replaces the previous one.
        notificationManager.notify(ALERTA_RECARGA_ACEPTADA, mBuilder.build());
    }

    /**
     * Writes availability D before broadcasting, so the stored state has already changed when the
     * broadcast goes out.
     */
    private void desconectarCuenta() {
        conductorSP.setEstadoDisponibilidad("D");
        Log.d(TAG, "Se cambio el estado del conductor a desconectado");

        publicarDesconexion();
    }
    /**
     * Same availability change as desconectarCuenta; only the broadcast differs.
     */
    private void suspenderCuenta() {
        conductorSP.setEstadoDisponibilidad("D");
        Log.d(TAG, "Se cambio el estado del conductor a desconectado");

        publicarSuspension();
    }
    private void publicarSuspension() {
        // An implicit broadcast identified only by its Static action; receivers registered for
        // BROADCAST_SUSPENSION get suspendido set to true.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Static.BROADCAST_SUSPENSION);
        broadcastIntent.putExtra("suspendido", true);
        sendBroadcast(broadcastIntent);
    }
    private void publicarDesconexion() {
        Intent broadcastIntent = new Intent();
        // Counterpart for disconnection, carrying desconectado set to true.
        broadcastIntent.setAction(Static.BROADCAST_DESCONEXION);
        broadcastIntent.putExtra("desconectado", true);
        sendBroadcast(broadcastIntent);
    }
    /**
     * Used by both revocation and cancellation; receivers get the service id under servicioId,
     * which tells them which service ended.
     */
    private void publicarCancelacion(String servicioId) {

        Log.e(TAG, "LLEGO UNA NOTIFICACION DE SERVICIO CANCELADO : "+servicioId);

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Static.BROADCAST_CANCELACION_SERVICIO);
        broadcastIntent.putExtra("servicioId", servicioId);
        sendBroadcast(broadcastIntent);
    }
}
