/*
 * Supplies a fixed RoboGuice annotation database for the application's classes, written as plain
 * string data rather than found by scanning at run time. Each fill method receives a container
 * owned by the caller and only adds to it. The two annotation methods share one pattern: look up
 * or create the inner map for an annotation name, then store one new set of member names per
 * class. The remaining methods add class names to flat sets, and the last one also depends on two
 * flags read from FragmentUtil.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Holds no fields, so the fill methods do not depend on each other and can be called in any order;
 * each method's result lives only in the container it was handed.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {

	/**
	 * Records, per annotation and then per fully qualified class name, the names of the fields
	 * carrying that annotation; classes are keyed by their full dotted name, and fields by their
	 * simple name.
	 */
	public void fillAnnotationClassesAndFieldsNames (HashMap<String, Map<String,Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {

		// The annotation's fully qualified name is the outer key, so it has to match, character
		// for character, the name the map is later looked up by.
		String nAnnotation = "com.google.inject.Inject";
		// Get-or-create keeps an inner map the caller already put under this annotation, so
		// entries stored there for other classes survive; only classes named below are touched.
		Map<String,Set<String>> mapClassInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(nAnnotation);
		if (mapClassInjectionNameToFieldSet == null) {
			mapClassInjectionNameToFieldSet = new HashMap<String,Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToFieldSet.put(nAnnotation, mapClassInjectionNameToFieldSet);
		}
		// A new set is made for every class because the inner map stores the set itself; adding
		// the next class's names to one shared set would also change the sets of classes already
		// stored, e.g. ConfiguracionFragment must end with just {conductorSP}, not with the names
		// added after it.
		Set<String> fieldSet = new HashSet<String>();
		fieldSet.add("conductorSP");
		// put replaces any set already stored for this class rather than merging with it, so a
		// class keeps only the names listed here.
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.fragments.ConfiguracionFragment", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("conductorSP");
		fieldSet.add("servidoresSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.fragments.HistorialFragment", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("conductorSP");
		fieldSet.add("servidoresSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.MainActivity", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("conductorSP");
		fieldSet.add("servidoresSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.sliding.SlidingTabsFragment", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("mensajeSP");
		fieldSet.add("conductorSP");
		fieldSet.add("serviciosSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.components.receivers.GCMIntentService", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("conductorSP");
		fieldSet.add("serviciosSP");
		fieldSet.add("servidoresSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.FinalizarServicioActivity", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("conductorSP");
		fieldSet.add("servidoresSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.SplashActivity", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("conductorSP");
		fieldSet.add("servidoresSP");
		fieldSet.add("mensajesSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.fragments.PerfilFragment", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("servidoresSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.ActivateServidor", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("destinatarioId");
		fieldSet.add("conductorSP");
		fieldSet.add("servidoresSP");
		fieldSet.add("mensajesSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.fragments.MensajesFragment", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("conductorSP");
		fieldSet.add("serviciosSP");
		fieldSet.add("servidoresSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.NuevoServicioActivity", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("conductorSP");
		fieldSet.add("serviciosSP");
		fieldSet.add("servidoresSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.fragments.panel.MapaFragment", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("conductorSP");
		fieldSet.add("servidoresSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.fragments.panel.ReservasFragment", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("conductorSP");
		fieldSet.add("serviciosSP");
		fieldSet.add("servidoresSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.components.services.TaximetroZonalService", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("conductorSP");
		fieldSet.add("servidoresSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.fragments.RecargasFragment", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("conductorSP");
		fieldSet.add("servidoresSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.ActivateActivity", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("conductorSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.adapters.MontosAdapter", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("conductorSP");
		fieldSet.add("servidoresSP");
		fieldSet.add("mensajesSP");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.MensajesActivity", fieldSet);

		// Same get-or-create step for the view-injection annotation; a class may appear under both
		// annotations, e.g. MainActivity gets two names here and two different names under
		// com.google.inject.Inject, held in separate inner maps.
		nAnnotation = "roboguice.inject.InjectView";
		mapClassInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(nAnnotation);
		if (mapClassInjectionNameToFieldSet == null) {
			mapClassInjectionNameToFieldSet = new HashMap<String,Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToFieldSet.put(nAnnotation, mapClassInjectionNameToFieldSet);
		}
		fieldSet = new HashSet<String>();
		fieldSet.add("tvVersionApp");
		fieldSet.add("showUpdate");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.fragments.ConfiguracionFragment", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("pbCargandoHistorial");
		fieldSet.add("srlFinalizados");
		fieldSet.add("tvFechaElegida");
		fieldSet.add("btnSelectDate");
		fieldSet.add("lvHistorial");
		fieldSet.add("tvMsgCenter");
		fieldSet.add("btnFiltrar");
		fieldSet.add("lytCalendar");
		fieldSet.add("tvTotalService");
		fieldSet.add("dpDateReserve");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.fragments.HistorialFragment", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("msjSistema");
		fieldSet.add("mDrawerLayout");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.MainActivity", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("tvPromocion");
		fieldSet.add("tvCostoServicio");
		fieldSet.add("tvExtras");
		fieldSet.add("btnSumar");
		fieldSet.add("etMontoServicio");
		fieldSet.add("tvTMExtras");
		fieldSet.add("btnRestar");
		fieldSet.add("msjCorporativo");
		fieldSet.add("btnFinalizarServicio");
		fieldSet.add("viaje_mensaje");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.FinalizarServicioActivity", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("btnActivarGps");
		fieldSet.add("btnReConexion");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.SplashActivity", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("btnMejorDespues");
		fieldSet.add("btnActualizarAhora");
		// NuevaVersionActivity appears only under this annotation, with no
		// com.google.inject.Inject fields recorded for it.
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.NuevaVersionActivity", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("cerrarSesion");
		fieldSet.add("tvNombres");
		fieldSet.add("tvCorreo");
		fieldSet.add("tvCodConductor");
		fieldSet.add("imgFoto");
		fieldSet.add("reenviarPosicion");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.fragments.PerfilFragment", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("btnBorrar");
		fieldSet.add("tvIpSocket");
		fieldSet.add("btnAceptar");
		fieldSet.add("tvIpRest");
		fieldSet.add("btnVerificar");
		fieldSet.add("lyIpServidores");
		fieldSet.add("etCodigoEmpresa");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.ActivateServidor", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("btnMensjaLibre");
		fieldSet.add("btnMensajePred");
		fieldSet.add("lvMensajesRecibidos");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.fragments.MensajesFragment", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("mapView");
		fieldSet.add("tvCabeceraAsignado");
		fieldSet.add("tvNota");
		fieldSet.add("lyServicioAsignado");
		fieldSet.add("tvPrecio");
		fieldSet.add("imgMarkerTop");
		fieldSet.add("btnNotificarLlegada");
		fieldSet.add("tvDireccionDestino");
		fieldSet.add("btnLlamarCliente");
		fieldSet.add("tvAddress");
		fieldSet.add("imgDesconexionSocket");
		fieldSet.add("lyContent");
		fieldSet.add("btnMap");
		fieldSet.add("imgPayment");
		fieldSet.add("tvOcultar");
		fieldSet.add("tvHour");
		fieldSet.add("tvName");
		fieldSet.add("btnStartService");
		// MapaFragment has the largest set, eighteen view fields; the order of the add calls does
		// not matter because a HashSet keeps no order.
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.fragments.panel.MapaFragment", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("lvEspera");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.fragments.panel.ReservasFragment", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("spnBancos");
		fieldSet.add("spnMonto");
		fieldSet.add("etNumeroOperacion");
		fieldSet.add("tvCreditoActual");
		fieldSet.add("btnRecargar");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.fragments.RecargasFragment", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("tvActivarServidor");
		fieldSet.add("txtUser");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.ActivateActivity", fieldSet);
		fieldSet = new HashSet<String>();
		fieldSet.add("txtNuevoMensaje");
		fieldSet.add("btnEnviarMensaje");
		mapClassInjectionNameToFieldSet.put("com.briralio.platcarc.presentation.MensajesActivity", fieldSet);

	}

	/**
	 * No methods are recorded for any annotation, so the caller's map is returned exactly as it
	 * came in.
	 */
	public void fillAnnotationClassesAndMethods (HashMap<String, Map<String,Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet) {

	}

	/**
	 * Same get-or-create shape as the field method, but the inner sets hold constructor signatures
	 * instead of field names.
	 */
	public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String,Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {

		String nAnnotation = "com.google.inject.Inject";
		Map<String,Set<String>> mapClassInjectionNameToConstructorsSet = mapAnnotationToMapClassWithInjectionNameToConstructorsSet.get(nAnnotation);
		if (mapClassInjectionNameToConstructorsSet == null) {
			mapClassInjectionNameToConstructorsSet = new HashMap<String,Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToConstructorsSet.put(nAnnotation, mapClassInjectionNameToConstructorsSet);
		}
		Set<String> constructorsSet = new HashSet<String>();
		// The entry names the constructor by its JVM name <init> followed, after the colon, by its
		// one parameter type, here com.google.inject.Provider; all four persistence classes below
		// use this same single-argument form.
		constructorsSet.add("<init>:com.google.inject.Provider");
		mapClassInjectionNameToConstructorsSet.put("com.briralio.platcarc.persistence.MensajesSP", constructorsSet);
		constructorsSet = new HashSet<String>();
		constructorsSet.add("<init>:com.google.inject.Provider");
		mapClassInjectionNameToConstructorsSet.put("com.briralio.platcarc.persistence.ServiciosSP", constructorsSet);
		constructorsSet = new HashSet<String>();
		constructorsSet.add("<init>:com.google.inject.Provider");
		mapClassInjectionNameToConstructorsSet.put("com.briralio.platcarc.persistence.ServidoresSP", constructorsSet);
		constructorsSet = new HashSet<String>();
		constructorsSet.add("<init>:com.google.inject.Provider");
		mapClassInjectionNameToConstructorsSet.put("com.briralio.platcarc.persistence.ConductorSP", constructorsSet);

	}

	/**
	 * The 23 names here are exactly the union of the classes keyed in the field maps (19, counting
	 * NuevaVersionActivity from the view map) and in the constructor map (4), so a class added to
	 * either of those maps belongs in this set too to keep them in step; adding a name already
	 * present leaves the set unchanged.
	 */
	public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet) {
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.fragments.ConfiguracionFragment");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.fragments.HistorialFragment");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.MainActivity");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.sliding.SlidingTabsFragment");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.components.receivers.GCMIntentService");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.FinalizarServicioActivity");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.SplashActivity");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.NuevaVersionActivity");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.fragments.PerfilFragment");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.persistence.ConductorSP");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.ActivateServidor");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.fragments.MensajesFragment");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.NuevoServicioActivity");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.persistence.MensajesSP");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.fragments.panel.MapaFragment");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.persistence.ServiciosSP");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.fragments.panel.ReservasFragment");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.components.services.TaximetroZonalService");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.persistence.ServidoresSP");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.fragments.RecargasFragment");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.ActivateActivity");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.adapters.MontosAdapter");
		classesContainingInjectionPointsSet.add("com.briralio.platcarc.presentation.MensajesActivity");
	}

	/**
	 * Lists types that the injector may be asked to bind: view and layout classes, the four
	 * classes keyed in the constructor map, com.google.inject.Provider, which is the parameter
	 * type in those constructor entries, and java.lang.String.
	 */
	public void fillBindableClasses(HashSet<String> injectedClasses) {
		injectedClasses.add("android.widget.LinearLayout");
		injectedClasses.add("com.google.android.gms.maps.MapView");
		injectedClasses.add("android.widget.ProgressBar");
		injectedClasses.add("android.widget.ImageView");
		injectedClasses.add("com.briralio.platcarc.util.RoundedImageView");
		injectedClasses.add("com.briralio.platcarc.persistence.ConductorSP");
		injectedClasses.add("android.widget.DatePicker");
		injectedClasses.add("android.widget.Spinner");
		injectedClasses.add("com.google.inject.Provider");
		injectedClasses.add("android.widget.TextView");
		injectedClasses.add("com.briralio.platcarc.persistence.MensajesSP");
		injectedClasses.add("com.briralio.platcarc.persistence.ServiciosSP");
		injectedClasses.add("com.briralio.platcarc.persistence.ServidoresSP");
		injectedClasses.add("android.widget.Button");
		injectedClasses.add("android.widget.RelativeLayout");
		injectedClasses.add("java.lang.String");
		injectedClasses.add("android.widget.ListView");
		injectedClasses.add("android.support.v4.widget.DrawerLayout");
		injectedClasses.add("android.widget.EditText");
		injectedClasses.add("android.support.v4.widget.SwipeRefreshLayout");
		
		// The two FragmentManager types are added only when the matching FragmentUtil flag is
		// true, so unlike the fixed names above, this part of the result depends on what
		// FragmentUtil reports at run time; with both flags false, neither name is added.
		if(FragmentUtil.hasNative){
			injectedClasses.add("android.app.FragmentManager");
		}
		if(FragmentUtil.hasSupport){
			injectedClasses.add("android.support.v4.app.FragmentManager");
		}

	}

}
