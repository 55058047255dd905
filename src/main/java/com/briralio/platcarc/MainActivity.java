/*
 * Hosts the driver's main screen: a toolbar with a navigation drawer whose rows swap section
 * fragments into one container, above a header showing the stored driver photo, name, code and
 * rating. onCreate wires the drawer, fills the header from ConductorSP, opens the panel section,
 * builds a Retrofit client against the stored company REST URL and, from launch extras, may open
 * the new-version screen. Each resume creates a message handler and registers a connectivity
 * receiver, which onPause removes. The exit row posts an unavailable state and, once the server
 * confirms it, stops TaximetroZonalService and closes the activity. A static field exposes the
 * current instance to other code.
 */
package com.briralio.platcarc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.briralio.platcarc.components.Intents;
import com.briralio.platcarc.components.handlers.MessagesHandler;
import com.briralio.platcarc.components.receivers.NetworkReceiver;
import com.briralio.platcarc.components.services.TaximetroZonalService;
import com.briralio.platcarc.persistence.ConductorSP;
import com.briralio.platcarc.persistence.ServidoresSP;
import com.briralio.platcarc.presentation.NuevaVersionActivity;
import com.briralio.platcarc.presentation.adapters.DrawerItemCustomAdapter;
import com.briralio.platcarc.presentation.fragments.ConfiguracionFragment;
import com.briralio.platcarc.presentation.fragments.HistorialFragment;
import com.briralio.platcarc.presentation.fragments.MensajesFragment;
import com.briralio.platcarc.presentation.fragments.PerfilFragment;
import com.briralio.platcarc.presentation.fragments.RecargasFragment;
import com.briralio.platcarc.presentation.sliding.SlidingTabsFragment;
import com.briralio.platcarc.restfull.RestUrl;
import com.briralio.platcarc.restfull.retrofit.ConductorWS;
import com.briralio.platcarc.util.RoundedImageView;
import com.briralio.platcarc.util.Static;
import com.briralio.platcarc.util.Util;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.WordUtils;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import roboguice.activity.RoboActionBarActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_main)
public class MainActivity extends RoboActionBarActivity {
    //TAGS
    private String TAG = MainActivity.class.getSimpleName();
    //COMUNES
    public static final int FRAGMENT_PANEL = 1;
    /**
     * These values record which section is showing in indFragment; they are not drawer rows. Only
     * FRAGMENT_PANEL (1) also equals its drawer row, which is why it is the only one passed to
     * selectItem.
     */
    public static final int FRAGMENT_PERFIL = 2;
    public static final int FRAGMENT_RECARGAS = 3;
    public static final int FRAGMENT_CONFIGURACION = 4;
    public static final int FRAGMENT_MENSAJES = 5;
    public static final int FRAGMENT_HISTORIAL = 7;
    /**
     * Static, so it is shared by every instance and outlives the activity. It starts at 0, which
     * matches no section, so onBackPressed finishes until selectItem records a section.
     */
    public static int indFragment = 0;
    //ITEMS FOR THE MENU
    private static String[] mNavigationDrawerItemTitles;
    /**
     * The list and the toggle are static, so they are shared across instances; onDestroy clears
     * them only when the instance being destroyed is the latest one.
     */
    private static ListView mDrawerList;
    @InjectView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    private static ActionBarDrawerToggle mDrawerToggle;
    //HEADER
    private RoundedImageView imgFoto;
    private TextView tvNameUser;
    private TextView tvEmailUser;
    private TextView tvCalificacion;
    /**
     * Returns null before the first onCreate, then points at the last created instance until that
     * instance is destroyed.
     */
    private static MainActivity mainActivity = null;
    /**
     * Filled from the launch intent extras in onCreate; each stays null or false when its extra is
     * absent.
     */
    boolean platcarVersionDisponible;
    String backendPlatcarVersion = "";
    String disponibilidad = "";
    String calificacion = "";
    String credito = "";

    /**
     * Replaced on every onResume; it is handed to NetworkReceiver and, through a Messenger, to
     * TaximetroZonalService, so it must be set before startGPSTrackerService runs.
     */
    private MessagesHandler mHandler;
    private NetworkReceiver networkReceiver;
    private ConductorWS conductorWS;

    @InjectView(R.id.msjSistema)
    private TextView msjSistema;

    /**
     * Injected driver data store, read for photo, name, code and token, and written with balance
     * and availability state.
     */
    @Inject ConductorSP conductorSP;
    @Inject ServidoresSP servidoresSP;

    /**
     * Returns null before any onCreate and again after the latest instance is destroyed, so
     * callers must check.
     */
    public static MainActivity getInstance(){
        return mainActivity;
    }

    @Override
    public void onCreate(Bundle sInstanceState) {
        super.onCreate(sInstanceState);
        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Instancia de la actividad principal
        mainActivity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Loaded before setMenuComponents because customMenu reads indexes 0 to 6, so the array
        // needs at least seven entries.
        mNavigationDrawerItemTitles = getResources().getStringArray(R.array.navigation_items_array);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Both open and close accessibility descriptions use the same string resource.
        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                R.string.cancel,
                R.string.cancel
        );
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Must run before setHeaderMenu and before the intent block, because it assigns imgFoto,
        // tvNameUser, tvEmailUser and tvCalificacion, which those steps write to.
        setMenuComponents();
        //Metodo que setea el menu
        setMenuProperties();
        setHeaderMenu();

        IntentFilter filterMarca = new IntentFilter(Static.BROADCAST_NOTIFICATION_SETUP);
        filterMarca.addCategory(Intent.CATEGORY_DEFAULT);
        //Carga pantalla de inicio
        selectItem(FRAGMENT_PANEL);

        //Conexion ws con conductor
        Log.e(TAG, "URL REST" + servidoresSP.getEmpresaRest());
        // Built with the base URL stored at this moment; later changes to servidoresSP do not
        // reach conductorWS until the activity is recreated.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(servidoresSP.getEmpresaRest())
                .build();
        conductorWS = retrofit.create(ConductorWS.class);

        //Version actual
        if(getIntent() != null){
            //Parametros recibidos
            backendPlatcarVersion = getIntent().getStringExtra("backendPlatcarVersion");
            disponibilidad = getIntent().getStringExtra("disponibilidad");
            calificacion = getIntent().getStringExtra("calificacion");
            credito = getIntent().getStringExtra("credito");
            platcarVersionDisponible = getIntent().getBooleanExtra("versionDisponible", false);
            Log.e(TAG, backendPlatcarVersion + " " + platcarVersionDisponible);
            // The rating and balance are applied only when both the backend version and the
            // availability extras arrived; a launch without them leaves the header rating empty
            // and the stored balance unchanged.
            if(backendPlatcarVersion != null && disponibilidad != null){
                //Calificacion
                tvCalificacion.setText(calificacion);
                //Credito
                conductorSP.setSaldo(credito);
                try {
                    PackageManager manager = this.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                    String version = info.versionName;
                    if(platcarVersionDisponible){
                        // Plain string equality, so "0.6" against "0.7" opens the new-version
                        // screen, and so does "0.6" against "0.6.0". Nothing is compared when the
                        // backend marks no version as available.
                        if(!version.equals(backendPlatcarVersion)){
                            Log.d(TAG, "La versión del aplicativo es diferente a la versión registrada en la web");
                            Intent intent = new Intent(this, NuevaVersionActivity.class);
                            startActivity(intent);
                        }else{
                            Log.i(TAG, "La versión actual esta actualizada");
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A lookup failure is only logged, and the version check is skipped.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If construction throws, mHandler keeps its previous value (null on the first
            // resume), and that value is what the receiver gets.
            mHandler = new MessagesHandler(this);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        networkReceiver = new NetworkReceiver(mHandler);
        // Registered on every resume and paired with the unregister in onPause, so exactly one
        // receiver is active while the activity is in the foreground.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that was never registered throws, so this relies on onResume
        // having registered networkReceiver.
        unregisterReceiver(networkReceiver);
    }

    private void setMenuComponents(){
        LayoutInflater inflater = getLayoutInflater();
        // Inflated against the list for layout parameters but not attached; addHeaderView inserts
        // it as row 0 and marks it not selectable, which shifts every menu row down by one. The
        // header is added before setAdapter, which older Android versions require.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.header_menu, mDrawerList, false);
        imgFoto = (RoundedImageView) header.findViewById(R.id.imgPhotoClient);
        tvNameUser = (TextView) header.findViewById(R.id.tvNameUser);
        tvEmailUser = (TextView) header.findViewById(R.id.tvEmailUser);
        tvCalificacion = (TextView) header.findViewById(R.id.tvCalificacion);
        mDrawerList.addHeaderView(header, null, false);

        mDrawerList.setAdapter(new DrawerItemCustomAdapter(this, R.layout.listview_item_menu, customMenu()));
    }

    public void setHeaderMenu(){
        Log.i(TAG, "Foto de cond: [" + conductorSP.getFoto() + "]");

        // Only null falls back to the bundled icon; any other value, including an empty string, is
        // handed to Picasso to load.
        if(conductorSP.getFoto() != null){
            Picasso.with(this).load(conductorSP.getFoto()).into(imgFoto);
        }else{
            imgFoto.setImageDrawable(getResources().getDrawable(R.mipmap.user_icon));
        }
        // WordUtils.capitalize upper-cases the first letter of each whitespace-separated word, for
        // example "juan perez" becomes "Juan Perez", and leaves the other letters as they are.
        String fullname = WordUtils.capitalize(conductorSP.getFullName());
        tvNameUser.setText(fullname);
        tvEmailUser.setText(" " + conductorSP.getCod());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toolbar icon with the drawer's open or closed state after any state restore.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle handles the home button first by opening or closing the drawer; other items
        // fall through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
    /**
     * One drawer row: an icon resource id and its title.
     */
    public static class ObjectDrawerItem {
        public String name;
        public int icon;
        public ObjectDrawerItem(int icon, String name) {
            this.icon = icon;
            this.name = name;
        }
    }
    public ObjectDrawerItem[] customMenu(){
        // Seven rows; array index i is shown at list row i + 1 because of the header, so index 6
        // (exit) is row 7, which matches the case numbers in selectItem.
        ObjectDrawerItem[] drawerItem = new ObjectDrawerItem[7];
        drawerItem[0] = new ObjectDrawerItem(R.mipmap.panel, mNavigationDrawerItemTitles[0]);
        drawerItem[1] = new ObjectDrawerItem(R.mipmap.message, mNavigationDrawerItemTitles[1]);
        drawerItem[2] = new ObjectDrawerItem(R.mipmap.recarga, mNavigationDrawerItemTitles[2]);
        drawerItem[3] = new ObjectDrawerItem(R.mipmap.icon_timeline, mNavigationDrawerItemTitles[3]);
        drawerItem[4] = new ObjectDrawerItem(R.mipmap.settings, mNavigationDrawerItemTitles[4]);
        drawerItem[5] = new ObjectDrawerItem(R.mipmap.perfil, mNavigationDrawerItemTitles[5]);
        drawerItem[6] = new ObjectDrawerItem(R.mipmap.exit, mNavigationDrawerItemTitles[6]);

        return drawerItem;
    }

    private void setMenuProperties(){
        //Contemplar el uso de Display getSize(Point size) para versiones mas modernas
        int width = getResources().getDisplayMetrics().widthPixels / 6 * 5;
        if (width <= 450) {
            // The cast holds only while the list's parent is the DrawerLayout.
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            params.width = width;
            mDrawerList.setLayoutParams(params);
        }
    }
    private class DrawerItemClickListener implements ListView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position counts the header as row 0, the same numbering selectItem switches on.
            selectItem(position);
        }
    }

    // position is the list row; row 0 is the header, so titles are offset by one
    public void selectItem(int position) {
        Fragment fragment = null;

        assert getSupportActionBar() != null;
        // Clears the title so that the white subtitle alone names the section.
        getSupportActionBar().setTitle(null);

        switch (position) {
            case 1:
                // Row n shows title n - 1 from the array, wrapped in a white font tag and parsed
                // by Html.fromHtml.
                getSupportActionBar().setSubtitle(Html.fromHtml("<font color=\"#FFFFFF\">" + mNavigationDrawerItemTitles[0] + "</font>"));
                fragment = new SlidingTabsFragment();
                indFragment = FRAGMENT_PANEL;
                break;
            case 2:
                getSupportActionBar().setSubtitle(Html.fromHtml("<font color=\"#FFFFFF\">" + mNavigationDrawerItemTitles[1] + "</font>"));
                fragment = new MensajesFragment();
                indFragment = FRAGMENT_MENSAJES;
                break;
            case 3:
                getSupportActionBar().setSubtitle(Html.fromHtml("<font color=\"#FFFFFF\">" + mNavigationDrawerItemTitles[2] + "</font>"));
                fragment = new RecargasFragment();
                indFragment = FRAGMENT_RECARGAS;
                break;
            case 4:
                getSupportActionBar().setSubtitle(Html.fromHtml("<font color=\"#FFFFFF\">" + mNavigationDrawerItemTitles[3] + "</font>"));
                fragment = new HistorialFragment();
                indFragment = FRAGMENT_HISTORIAL;
                break;
            case 5:
                getSupportActionBar().setSubtitle(Html.fromHtml("<font color=\"#FFFFFF\">" + mNavigationDrawerItemTitles[4] + "</font>"));
                fragment = new ConfiguracionFragment();
                indFragment = FRAGMENT_CONFIGURACION;
                break;
            case 6:
                getSupportActionBar().setSubtitle(Html.fromHtml("<font color=\"#FFFFFF\">" + mNavigationDrawerItemTitles[5] + "</font>"));
                fragment = new PerfilFragment();
                indFragment = FRAGMENT_PERFIL;
                break;
            // The exit row creates no fragment, so the block after the switch is skipped and the
            // drawer stays open behind the dialog.
            case 7:
                //Close and exit
                final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.dialog_personalizado, null);
                AlertDialog.Builder db = new AlertDialog.Builder(this);
                // Not cancelable, so the back key and outside touches leave it open; only the two
                // buttons dismiss it.
                db.setCancelable(false);
                db.setView(view);
                //Text
                TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
                TextView tvMensaje = (TextView)view.findViewById(R.id.tvMensaje);
                Button tvCancelar = (Button)view.findViewById(R.id.tvCancelar);
                Button tvCerrar = (Button)view.findViewById(R.id.tvAceptar);
                //Seteos de mensajes
                tvTitle.setText(R.string.mensaje_title);
                tvMensaje.setText(R.string.salir);
                tvCerrar.setText(R.string.aceptar);
                final AlertDialog alert = db.show();
                db.setOnCancelListener(dialog -> alert.dismiss()); //----Salir del dialog alert
                //Se muestra boton cancelar y la opcion de cerrar la ventana
                tvCancelar.setVisibility(View.VISIBLE);
                // Cancel only dismisses the dialog; availability and the service stay as they
                // were.
                tvCancelar.setOnClickListener(clickedView -> alert.dismiss());
                //Salir del sistema
                tvCerrar.setOnClickListener(clickedView -> {
                    alert.dismiss();

                    //BEGIN: Cambiar la disponibilidad
                    JsonObject jsonRequest = new JsonObject();
                    // Asks the server to set the driver's availability to "D"; the reply's
                    // "result" field reports the outcome.
                    jsonRequest.addProperty("disponibilidad", "D");

                    // Authenticated with the token stored in ConductorSP; the endpoint path comes
                    // from RestUrl.
                    Call<JsonObject> call = conductorWS.setCambiarCnxConductor(RestUrl.WS_CAMBIAR_DISPONIBILIDAD_CONDUCTOR, conductorSP.getToken(), jsonRequest);
                    // Runs asynchronously; the dialog is already gone, so the activity stays open
                    // until a reply arrives.
                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Response<JsonObject> response) {
                            if (response.isSuccess()) {
                                // request successful (status code 2xx)
                                if(response.body().has("result")){
                                    if(response.body().get("result").getAsString().equals("D")){
                                        conductorSP.setEstadoDisponibilidad("D");//Estado no disponible
                                        // Also writes "D" to ConductorSP again and ends the
                                        // service process.
                                        stopGPSTrackerService(); //Fin de obtener ubicacion gps
                                        Util.message(MainActivity.this, getResources().getString(R.string.salir_sistema));
                                        MainActivity.this.finish();

                                    }else if(response.body().get("result").getAsString().equals("serv-proc")){
                                        Util.message(clickedView.getContext(), getResources().getString(R.string.noUpdDisponibilidad));
                                    }else if(response.body().get("result").getAsString().equals("error-interno")){
                                        Util.message(clickedView.getContext(), getResources().getString(R.string.error_interno));
                                    }
                                }else{
                                    Log.e(TAG, "No existe result");
                                }
                            } else {
                                // A non-2xx reply is only logged; the user gets no message and
                                // stays signed in.
                                Log.e("Error Code", String.valueOf(response.code()));
                                Log.e("Error Body", response.errorBody().toString());
                            }
                        }
                        @Override
                        public void onFailure(Throwable t) {
                            Log.d(TAG, "Err:  " + t);
                            // On a network failure the user is told that the session could not be
                            // closed, and the activity stays open.
                            Util.message(MainActivity.this, getResources().getString(R.string.no_close_exit_session));
                        }
                    });
                    //END: Cambiar la disponibilidad
                });
                break;
        }
        // Only rows 1 to 6 set a fragment; the header, the exit row or any other position leaves
        // the screen and drawer unchanged.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Replaced without adding to the back stack, so the back key is handled by
            // onBackPressed alone.
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }


    @Override
    public void onBackPressed() {
        // Every section other than the panel returns to the panel; on the panel, or before any
        // section is chosen, back closes the activity. Example: Recargas, then back shows the
        // panel, then back finishes.
        if(indFragment == FRAGMENT_PERFIL){
            selectItem(FRAGMENT_PANEL);
        }else if(indFragment == FRAGMENT_RECARGAS){
            selectItem(FRAGMENT_PANEL);
        }else if(indFragment == FRAGMENT_CONFIGURACION){
            selectItem(FRAGMENT_PANEL);
        }else if(indFragment == FRAGMENT_HISTORIAL){
            selectItem(FRAGMENT_PANEL);
        }else if(indFragment == FRAGMENT_MENSAJES){
            selectItem(FRAGMENT_PANEL);
        }else{
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the last created instance is released; a newer one keeps its references.
        if (mainActivity == this) {
            mainActivity = null;
            mDrawerList = null;
            mDrawerToggle = null;
        }
    }

    //START Servicios Gps Tracker
    public void startGPSTrackerService(){
        // Starts TaximetroZonalService with the foreground action and a Messenger around mHandler,
        // so the service can post messages back to this activity's handler.
        Intent serviceIntent = new Intent(this, TaximetroZonalService.class);
        serviceIntent.setAction(Intents.START_FOREGROUND_SERVICE);
        serviceIntent.putExtra("messenger", new Messenger(mHandler));
        startService(serviceIntent);
    }

    public void desconectarConductor(){
        // Delivers the disconnect action to the service through startService, which also starts
        // the service if it is not already running.
        Intent serviceIntent = new Intent(this, TaximetroZonalService.class);
        serviceIntent.setAction(Intents.CONDUCTOR_DESCONECTADO);
        startService(serviceIntent);
    }

    public void stopGPSTrackerService(){
        // Marks the driver unavailable before stopping anything.
        conductorSP.setEstadoDisponibilidad("D");
        Intent intent = new Intent(this, TaximetroZonalService.class);
        stopService(intent);
        // Besides stopping the service, this finds the app process named package +
        // ":service_tx_zonal" and kills the first match; the log shows true only when that process
        // was found.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iter = runningAppProcesses.iterator();
        boolean procesoEliminado = false;
        while (iter.hasNext()) {
            ActivityManager.RunningAppProcessInfo next = iter.next();
            String pricessName = getPackageName() + ":service_tx_zonal";
            if (next.processName.equals(pricessName)) {
                android.os.Process.killProcess(next.pid);
                procesoEliminado = true;
                break;
            }
        }
        Log.i(TAG, "Estado de desconexion del sistema -> " + procesoEliminado);
    }
    //END Servicios Gps Tracker

    public TextView getMsjSistema(){return msjSistema;}

}
