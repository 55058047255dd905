/*
 * Runs as a foreground service that streams the driver's position to a Socket.IO server and echoes
 * it to the rest of the app through broadcasts limited to its own package. onCreate starts
 * periodic location updates and the orientation sensor, and the sensor's latest first value is
 * kept in lastUpdate and sent as rotation. A START_FOREGROUND_SERVICE intent posts the ongoing
 * notification, opens a fresh socket authenticated with the stored token, and asks for one
 * immediate fix that announces the connection. Later fixes are filtered by speed and accuracy
 * before being emitted, and socket connect and disconnect are broadcast as a state flag.
 */
package com.briralio.platcarc.components.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.briralio.platcarc.MainActivity;
import com.briralio.platcarc.R;
import com.briralio.platcarc.components.Intents;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.ServiciosSP;
import com.briralio.platcarc.persistence.ServidoresSP;
import com.briralio.platcarc.util.Static;
import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.service.RoboService;

public class TaximetroZonalService extends RoboService implements LocationListener, SensorEventListener {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * These constants hold the same values as LocationProvider's OUT_OF_SERVICE,
     * TEMPORARILY_UNAVAILABLE and AVAILABLE, which onStatusChanged receives.
     */
    public final int OUT_OF_SERVICE = 0;
    public final int TEMPORARILY_UNAVAILABLE = 1;
    public final int AVAILABLE = 2;

    @Inject
    ConductorSP conductorSP;

    @Inject
    ServidoresSP servidoresSP;

    /**
     * This is in metres per second, the unit of Location.getSpeed: 10 km/h divided by 3.6 is about
     * 2.78.
     */
    final double VELOCIDAD_10KMH = 2.77;

    /**
     * Fixes at or above the speed threshold are emitted only when their accuracy radius is below
     * this many metres.
     */
    final long ACCURACY_PRECISSION_DISTANCE = 50l; //en metros

    final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100; // en metros
    final long MIN_TIME_BW_UPDATES = 5000; // en milisegundos

    boolean isGPSEnabled = false;


    /**
     * Set to true after an emitted fix slower than VELOCIDAD_10KMH and to false after a faster,
     * accurate one. Dropped fixes leave it unchanged.
     */
    boolean autoVelocidadMenor25 = false;

    private SensorManager sensorManager;
    private LocationManager locationManager;

    /**
     * Stays null until the first START_FOREGROUND_SERVICE intent. onLocationChanged and the
     * one-shot listener skip emitting while it is null.
     */
    private Socket socket;

    private GpsStatus.Listener gpsStatusListener;

    /**
     * Holds the current one-shot listener so that a newer request or onDestroy can remove it.
     */
    private LocationListener locListener;

    @Inject ServiciosSP serviciosSP;

    /**
     * Holds the last values[0] from the orientation sensor, which is the azimuth in degrees. It is
     * sent as rotation, or as grados in emitirDesconexion.
     */
    private float lastUpdate = 0;

    ArrayList<LatLng> arrayTest = new ArrayList<>();

    int position = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "************+************************************");
        Log.i(TAG, "*************+ Taximetro ZonalService ***********");
        Log.i(TAG, "*************+***********************************");

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        initLocationListener();

        // Get an instance of the SensorManager
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // default orientation sensor
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // getDefaultSensor returns null when the device has no orientation sensor. In that case no
        // heading arrives and lastUpdate stays 0.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            Log.i("Compass MainActivity", "Registerered for ORIENTATION Sensor");
        } else {
            Log.e("Compass MainActivity", "Registerered for ORIENTATION Sensor");

        }

    }

    /**
     * Only values[0] is kept, and it is logged on every sensor event.
     */
    private void getAccelerometer(SensorEvent event) {
        float[] values = event.values;
        float x = values[0];
        lastUpdate = x;
        Log.e(TAG, "***VALOR DE X : " + x);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        getAccelerometer(event);
    }

    public void initLocationListener() {
        try {
            // Fixes arrive on the main thread at most every 7000 ms, with no minimum distance, and
            // this service handles them in onLocationChanged. A missing permission is only logged,
            // and then no updates come.
            locationManager.requestLocationUpdates(getBestProviderName(), 7000, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "Error: ", e);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onLocationChanged(Location location) {

        Log.d(TAG, "*----- onLocationChanged -------");
        Log.d(TAG, "Location : " + location.toString());
        Log.d(TAG, "Accuracy : " + location.getAccuracy());

        try {

            if (socket != null) {
                Log.d(TAG, "onLocationChanged - Socket Cnx");

                // Fixes without a speed are ignored because the filter below depends on it.
                if (location.hasSpeed()) {
                    Log.d(TAG, "Velocidad: " + location.getSpeed());

                    // Slow fixes are sent whatever their accuracy, fast ones only when accuracy is
                    // below 50 m. For example, 1.5 m/s with 80 m accuracy is sent, 8 m/s with 30 m
                    // is sent, and 8 m/s with 60 m is dropped.
                    if (location.getSpeed() < VELOCIDAD_10KMH) {

                        Log.d(TAG, "Auto re-pintado en mapa ");
                        emitirPosicion(location);
                        broadcastPosicion(location);
                        autoVelocidadMenor25 = true;


                    } else {

                        if (location.getAccuracy() < ACCURACY_PRECISSION_DISTANCE) {

                            emitirPosicion(location);
                            broadcastPosicion(location);

                            autoVelocidadMenor25 = false;
                            Log.d(TAG, "Auto en movimiento");
                        }
                    }
                } else {
                    Log.w(TAG, "No se ha recibido velocidad");
                }
            } else {
                Log.d(TAG, "onLocationChanged - Socket Dscnx");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Error", e);
        }
    }

    /**
     * Registered on the socket's manager, so each new transport gets its request headers patched.
     */
    private Emitter.Listener onTransport = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            Transport transport = (Transport) args[0];

            transport.on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // modify request headers

                    @SuppressWarnings("unchecked")
                    Map<String, List<String>> headers = (Map<String, List<String>>) args[0];

                    // Runs before each transport request, so a token changed in conductorSP is
                    // used on the next request. The same token also goes in the query string.
                    String bearer = "bearer " + conductorSP.getTokenSocket();
                    headers.put("Authorization", Arrays.asList(bearer));
                }

            }).on(Transport.EVENT_RESPONSE_HEADERS, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                }
            });
        }

    };


    public void initSocketEmit() {
        // Disconnects any earlier socket and removes its GPS status listener before new ones are
        // made, so repeated start intents do not stack listeners.
        stopSocketEmit();
        try {
            IO.Options opts = new IO.Options();
            // forceNew builds a new manager instead of reusing a cached connection to the same
            // URL. Reconnection is retried up to 500 times, 5000 ms apart.
            opts.forceNew = true;
            opts.reconnection = true;
            opts.query = "tipo_cliente=conductor&token=" + conductorSP.getTokenSocket();
            opts.reconnectionAttempts = 500;
            opts.reconnectionDelay = 5000;
            opts.path = "/realtime/socket.io";

            Log.d(TAG, "initSocketEmit - url socket : " + servidoresSP.getEmpresaSocket());

            socket = IO.socket(servidoresSP.getEmpresaSocket(), opts);

            // This must be registered before connect so that the first transport already carries
            // the Authorization header.
            socket.io().on("transport", onTransport);

            // Every connect and disconnect, including each drop before a reconnection, is reported
            // to the app as estado true or false.
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.d(TAG, "Socket conectado");
                    // Envio de transmisiones
                    broadcastEstado(true);

                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.d(TAG, "Socket decsonectado");
                    Log.d(TAG, "Iniciando reconexion....");
                    // Envio de transmisiones
                    broadcastEstado(false);
                }
            });

            // connect returns at once. The connection completes asynchronously, and EVENT_CONNECT
            // reports it.
            socket.connect();

            // Keeps isGPSEnabled in step with GPS start and stop. The returned flag is only
            // logged. stopSocketEmit removes it with the socket.
            boolean resultadoGPS = locationManager.addGpsStatusListener(gpsStatusListener = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    switch (event) {

                        case GpsStatus.GPS_EVENT_STARTED:
                            isGPSEnabled = true;
                            Log.i(TAG, "-> Socket Gps Start");
                            break;

                        case GpsStatus.GPS_EVENT_STOPPED:
                            isGPSEnabled = false;
                            Log.w(TAG, "-> Socket Gps Stopped");
                            break;

                    }
                }
            });

            Log.i(TAG, "Primer uso GPS, ¿activo? -> " + resultadoGPS);

        } catch (URISyntaxException e) {
            // An invalid URL throws before connect. The socket then keeps its previous value, and
            // no GPS status listener is added.
            Log.e(TAG, "Error de Cnx: " + e);
            e.printStackTrace();
        } catch (SecurityException e) {
            Log.e(TAG, "Error: ", e);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        Log.i(TAG, "intent.getAction()-> " + intent.getAction());

        // Intents with no action, or with an action other than these three, do nothing.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case Intents.START_FOREGROUND_SERVICE:

                    Log.i(TAG, "********* Inicio manual service + socket ******");

                    // Inicio del servicio en primer plano
                    iniciarService();

                    // Inicio de Socket de envio de coordenadas
                    initSocketEmit();

                    // This runs after initSocketEmit so that the one-shot listener finds a socket
                    // to emit to.
                    emitirCoordenadasForzosamente();

                    break;

                // This action and CONDUCTOR_DESCONECTADO only log. The socket and listeners are
                // released in onDestroy.
                case Intents.STOP_FOREGROUND_SERVICE:

                    Log.i(TAG, "********* Detencion manual service + socket ******");

                    break;

                case Intents.CONDUCTOR_DESCONECTADO:

                    Log.e(TAG, "Desconectando conductor socket io!!");

                    break;
            }
        }

        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service until another start intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * One-shot request with 0 ms and 0 m limits. The listener removes itself after the first fix,
     * which sends both the position and a connection event; a newer request or onDestroy removes
     * it before that.
     */
    private void emitirCoordenadasForzosamente() {

        LocationManager locManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (locListener != null) {
            locManager.removeUpdates(locListener);
        }

        locListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {

                Log.i(TAG, "Emmit - emitirCoordenadasForzosamente");


                if (socket != null) {
                    emitirPosicion(location);
                    emitirConexion(location);
                }

                try {
                    locManager.removeUpdates(this);
                } catch (SecurityException e) {
                    Log.e(TAG, "Error", e);
                }
            }
        };

        try {

            locManager.requestLocationUpdates(getBestProviderName(), 0, 0, locListener, Looper.getMainLooper());

        } catch (SecurityException e) {
            Log.e(TAG, "Error", e);
        }
    }

    public void stopSocketEmit() {

        // disconnect also stops further reconnection attempts, but the field keeps pointing at the
        // old socket.
        if (socket != null) {
            Log.i(TAG, "Destruyendo socket de envio de coordenadas");
            socket.disconnect();
            locationManager.removeGpsStatusListener(gpsStatusListener);
        } else {
            Log.i(TAG, "stopSocketEmit - Socket null");
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.e(TAG, "******** onRebind *******");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so binding to this service yields no IBinder.
        return null;
    }

    /**
     * Do not call in API < 14
     */
    @TargetApi(14)
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // Every step is inside the try so that super.onDestroy still runs. A step that throws
        // skips the steps after it.
        try {

            // The offline state is broadcast first, so receivers see it even if a later step
            // throws.
            broadcastEstado(false);

            stopSocketEmit();
            stopForeground(true);
            stopSelf();

            sensorManager.unregisterListener(this);
            // Removes the periodic updates from initLocationListener and any one-shot request that
            // is still waiting for its first fix.
            locationManager.removeUpdates(this);
            if (locListener != null) {
                locationManager.removeUpdates(locListener);
            }
            Log.i(TAG, "Destruyendo Servicio TaximetroZonalService");
            Log.i(TAG, "Destruyendo GPS Receiver");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    private void iniciarService() {
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front instead
        // of stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
        Notification notification = new NotificationCompat.Builder(this).setContentIntent(pi).setSmallIcon(R.mipmap.conected_ico).setContentTitle(getText(R.string.app_name)).setAutoCancel(false)
                .setContentText(getText(R.string.disponible)).setPriority(Notification.PRIORITY_MAX).setWhen(0).build();
        // FLAG_NO_CLEAR, together with setAutoCancel(false), keeps the user from dismissing the
        // notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // 1337 is the notification id. The service stays in the foreground until stopForeground in
        // onDestroy.
        startForeground(1337, notification);
    }

    /**
     * Chooses only among enabled providers, preferring fine accuracy with speed reporting. It
     * returns null when no provider is enabled.
     */
    private String getBestProviderName() {

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        return locationManager.getBestProvider(criteria, true);
    }

    /**
     * setPackage limits delivery to receivers in this app. The coordinates go as decimal strings
     * under Latitude and Longitude.
     */
    public void broadcastPosicion(Location location) {

        try {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Static.BROADCAST_POSITION);
            broadcastIntent.setPackage(getPackageName());
            broadcastIntent.putExtra("Latitude", String.valueOf(location.getLatitude()));
            broadcastIntent.putExtra("Longitude", String.valueOf(location.getLongitude()));

            sendBroadcast(broadcastIntent);

        } catch (Exception e) {
            Log.e(TAG, "Problema en socket envios: ", e);
        }
    }

    /**
     * Sends the socket state as the boolean extra estado, also limited to this app.
     */
    private void broadcastEstado(boolean estado) {

        try {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Static.BROADCAST_ESTADO);
            broadcastIntent.setPackage(getPackageName());
            broadcastIntent.putExtra("estado", estado);

            sendBroadcast(broadcastIntent);

        } catch (Exception e) {
            Log.e(TAG, "Problema en socket envios: ", e);
        }
    }

    /**
     * emit here assumes socket is non-null, so the shown callers check it first. Coordinates and
     * rotation are all sent as strings.
     */
    public void emitirPosicion(Location location) {
        try {

            JSONObject objeto = new JSONObject();

            objeto.put("latitud", String.valueOf(location.getLatitude()));
            objeto.put("longitud", String.valueOf(location.getLongitude()));
            objeto.put("rotation", String.valueOf(lastUpdate));


            // servicio_id is added only when a state and an id are both stored and the state
            // equals "PR". Otherwise the payload holds only the coordinates and rotation.
            if (serviciosSP != null) {

                if (serviciosSP.getEstado() != null) {

                    if (serviciosSP.getId() != null) {
                        if (serviciosSP.getEstado().equals("PR")) {
                            objeto.put("servicio_id", serviciosSP.getId());
                        }
                    }

                }
            }

            socket.emit("platcar_posicion_conductor", objeto);

            Log.i(TAG, "emitirPosicion -: " + objeto.toString());

        } catch (JSONException je) {

            Log.e(TAG, "JSONException", je);
        }
    }

    /**
     * Uses the same event name as emitirDesconexion, and the evento field tells the two apart. The
     * fixed values C and DI are sent every time, along with the sede, the driver id and the driver
     * code.
     */
    public void emitirConexion(Location location) {
        try {
            Log.d(TAG, "Emitir Conexion a NODE!!!!");

            JSONObject objeto = new JSONObject();

            objeto.put("sede_id", String.valueOf(conductorSP.getSedeId()));
            objeto.put("evento", "conductor-conexion");
            objeto.put("conductor_id", String.valueOf(conductorSP.getId()));
            objeto.put("codigo", conductorSP.getCod());
            objeto.put("disponibilidad", "C");
            objeto.put("conductor_estado", "DI");
            objeto.put("lat", String.valueOf(location.getLatitude()));
            objeto.put("lng", String.valueOf(location.getLongitude()));
            objeto.put("rotation", String.valueOf(lastUpdate));
            Log.i(TAG, "EmitirConexion : " + objeto.toString());

            socket.emit("platcar_conexion_desconexion_conductor", objeto);

        } catch (JSONException je) {

            je.printStackTrace();

            Log.e(TAG, "JSONException", je);
        }
    }

    /**
     * This payload has no coordinates and carries the heading under grados instead of rotation. It
     * also needs a non-null socket.
     */
    public void emitirDesconexion() {
        try {
            Log.d(TAG, "Emitir Desconexion a NODE!!!!");

            JSONObject objeto = new JSONObject();

            objeto.put("sede_id", String.valueOf(conductorSP.getSedeId()));
            objeto.put("evento", "conductor-desconexion");
            objeto.put("conductor_id", String.valueOf(conductorSP.getId()));
            objeto.put("grados", String.valueOf(lastUpdate));
            Log.i(TAG, "EmitirDesconexion : " + objeto.toString());

            socket.emit("platcar_conexion_desconexion_conductor", objeto);

        } catch (JSONException je) {

            je.printStackTrace();

            Log.e(TAG, "JSONException", je);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Every case breaks without acting, so provider status changes have no effect.
        switch (status) {
            case OUT_OF_SERVICE:
                break;
            case TEMPORARILY_UNAVAILABLE:
                break;
            case AVAILABLE:
                break;
        }
    }
}
