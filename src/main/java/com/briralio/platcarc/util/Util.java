package com.briralio.platcarc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static void message(Context context, String mess){
        //Instanciamos el objeto Toast con sus propiedades
        Toast toast = Toast.makeText(context,mess,Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Permite llamar al celular
     * @param context el contexto actual
     * @param number el numero a llamar
     */
    public static void callPhone(Context context, String number){
        if (number!=null){
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + number));
                context.startActivity(callIntent);
            } catch (SecurityException ex) {
                Log.e("client", "Call failed", ex);
            }
        }
    }

    /**
     * Concatena un cero, a un caracter
     * @param caracter long simple
     * @return cadena validada
     */
    public static String concatenarCeros(long caracter){
        String result = String.valueOf(caracter);

            if(result.length() == 1)
            {
                result = "0" + caracter;
            }
        return result;
    }

    /**
     * Obtener fecha actual del dispositivo
     * @return fecha del dispositivo
     */
    public static String getDate(){
        String result = "";
        try {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            String month = concatenarCeros(c.get(Calendar.MONTH)+1);
            String day = concatenarCeros(c.get(Calendar.DATE));

            result = year + "-" + month + "-" + day;//formato “yyyy-mm-dd”

        }catch (Exception ex) {

            Log.e("Generate date", ex.getMessage());
            return result;
        }

        return result;
    }

    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }


    /**formato “HH:mm:ss”
     *
     * Obtener hora actual del dispositivo
     * @return hora del dispositivo
     */
    public static String getHour(){
        String result = "";
        try {
            Calendar c = Calendar.getInstance();
            String hour = concatenarCeros(c.get(Calendar.HOUR_OF_DAY));
            String min = concatenarCeros(c.get(Calendar.MINUTE));
            String second = concatenarCeros(c.get(Calendar.SECOND));

            result = hour + ":" + min + ":" + second;

        }catch (Exception ex) {

            Log.e("Generate date", ex.getMessage());
            return result;
        }

        return result;
    }

    /**
     * Array de dias semana
     *
     * @return arreglo de dias de la semana
     */
    public static String[] daysWeek(){
        String[] strDays = new String[] { "Domingo", "Lunes", "Martes", "Miercoles", "Jueves", "Viernes", "Sábado" };
        return strDays;
    }

    /**
     * Array de meses
     *
     * @return arreglo de meses del año
     */
    public static String[] monthsYear(){
        String[] strDays = new String[] { "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio","Julio","Agosto","Septiembre","Octubre","Noviembre","Diciembre" };
        return strDays;
    }


    /**
     * Validar si el GPS esta encendido para obtener las localizaciones
     * @param context el contexto actual
     */
    public static boolean isTurnGPS(Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * Validar que el Dispositivo cuanta con conexion a internet, sea WIFI o DATOS
     * @param ctx actual context
     * @return true si realmente hay conexion
     */
    public static boolean hasInternetConnection(Context ctx)
    {
        boolean result = false;
        ConnectivityManager connec = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] redes = connec.getAllNetworkInfo();
        for (int i = 0; i < redes.length; i++)
            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                result = true;
            }
        return result;
    }

    /**
     * formatear la fecha para los mensajes
     *
     * @param d hora
     * @return cadena formateada
     */
    public static String formatDateMsg(final Date d){
        SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd");

        return sdf.format(d);
    }

    /**
     * Obtener la fecha parseada
     * @param date la fecha (yyyy-MM-dd)
     * @param hour la hora (HH:mm:ss)
     * @return cadena formateada
     */
    public static String getDateTimeFormat(String date, String hour){
        String result;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar dateService = Calendar.getInstance();
        try {
            dateService.setTime(sdf.parse(date + " " + hour));
            result = daysWeek()[dateService.get(Calendar.DAY_OF_WEEK)-1]+" "+dateService.get(Calendar.DAY_OF_MONTH)+" de "+Util.monthsYear()[dateService.get(Calendar.MONTH)]+" "+concatenarCeros(dateService.get(Calendar.HOUR_OF_DAY))+":"+concatenarCeros(dateService.get(Calendar.MINUTE));
        } catch (ParseException e) {
            Log.e("ParseException", e.getMessage());
            result = "";
        }
        return result;
    }

    /**
     * Ocultar el teclado nativo de android
     * @param activity la actividad con el foco actual
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }




    /**
     * Checks if user's device has Google Play Services installed on it
     *
     * @param activity activity
     * @return Returns true if Google Play Services is available and up to date on the device.
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity) {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404)
                        .show();
            }
            return false;
        }
        return true;
    }


}
