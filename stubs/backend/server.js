/*
 * STAND-IN for the company backend that the driver app talks to: its REST API under /rest/...
 * and its socket.io channel at /realtime/socket.io. The real backend cannot be had here.
 *
 * - State lives in memory, seeded from seed.json (the only data file); every answer is computed
 *   from the request and that state. Nothing is written back to disk.
 * - Activation (/rest/conductor/activar_codigo/, the licence server) ALWAYS refuses: no key exists.
 * - Listens on 127.0.0.1, port from PORT (default 3000). Answers requests in absolute (proxy)
 *   form too, e.g. "GET http://servidor.example/rest/...", so the app's built-in hosts reach it
 *   with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * - Logs one line per HTTP request and per socket event.
 *
 * Start: npm start   (or: PORT=3000 node server.js)
 */
'use strict';

const http = require('http');
const fs = require('fs');
const path = require('path');
const { Server } = require('socket.io');

const HOST = '127.0.0.1';
const PORT = process.env.PORT !== undefined && process.env.PORT !== '' ? Number(process.env.PORT) : 3000;

// ---- estado en memoria ----------------------------------------------------------------------
const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
const db = structuredClone(seed);
db.recargas = [];
db.mensajes = [];

const log = (linea) => console.log(`${new Date().toISOString()} ${linea}`);
const dos = (n) => String(n).padStart(2, '0');
const hoy = () => { const d = new Date(); return `${d.getFullYear()}-${dos(d.getMonth() + 1)}-${dos(d.getDate())}`; };
const ahora = () => { const d = new Date(); return `${dos(d.getHours())}:${dos(d.getMinutes())}:${dos(d.getSeconds())}`; };
const redondear = (n) => Math.round(n * 100) / 100;
const dinero = (n) => Number(n).toFixed(2);
const esObjeto = (x) => x !== null && typeof x === 'object' && !Array.isArray(x);
const vacio = (x) => x === undefined || x === null || String(x).trim() === '';

function direccion(plantilla) {
    return String(plantilla).replace('{PORT}', String(server.address().port));
}

function tokenDe(valor) {
    const m = /^bearer\s+(\S+)\s*$/i.exec(valor || '');
    return m ? m[1] : null;
}
const conductorPorToken = (token) => db.conductores.find((c) => token && c.token === token) || null;
const empresaDe = (c) => db.empresas.find((e) => e.id === c.empresa);
const servicioPorId = (id) => vacio(id) ? null : db.servicios.find((s) => String(s.id) === String(id).trim()) || null;

/** Servicio actual del conductor (AS, ES o PR), o null. */
function servicioActual(c, estados = ['AS', 'ES', 'PR']) {
    return db.servicios.find((s) => s.conductor_id === c.id && estados.includes(s.estado)) || null;
}

/** El servicio pedido (servicio_id del cuerpo; sin id, el actual) si es del conductor y esta en uno de los estados. */
function servicioDelConductor(c, body, estados) {
    const s = vacio(body.servicio_id) ? servicioActual(c) : servicioPorId(body.servicio_id);
    return s && s.conductor_id === c.id && estados.includes(s.estado) ? s : null;
}

/** El servicio con los nombres JSON de Servicio.java; promocion siempre presente. */
function servicioJson(s) {
    return {
        id: s.id, codigo: s.codigo, estado: s.estado, nombres: s.nombres, telefono: s.telefono,
        origen: s.origen, punto_origen_latitud: s.punto_origen_latitud ?? '', punto_origen_longitud: s.punto_origen_longitud ?? '',
        destino: s.destino ?? '', punto_destino_latitud: s.punto_destino_latitud ?? '', punto_destino_longitud: s.punto_destino_longitud ?? '',
        fecha: s.fecha, hora: s.hora, tipo: s.tipo, tipo_tarifa: s.tipo_tarifa, total: s.total, nota: s.nota ?? '',
        conductorId: s.conductor_id ? Number(s.conductor_id) : 0,
        extras: s.extras ?? 0, tiempoInicio: s.tiempoInicio ?? '', time_finish: s.time_finish ?? '',
        promocion: s.promocion ? { id: String(s.promocion.id), monto: Number(s.promocion.monto) } : { id: '', monto: 0 },
    };
}

// ---- rutas REST: 'METODO /ruta' -> (ctx) => [status, cuerpo] --------------------------------
const PUBLICAS = new Set(['GET /rest/conductor/empresa', 'POST /rest/conductor/activar_codigo']);

const rutas = {
    'GET /rest/conductor/empresa': ({ query }) => {
        const codigo = (query.get('codigo') || '').trim();
        const e = db.empresas.find((x) => x.codigo === codigo);
        if (!e) return [404, { detalle: `empresa "${codigo}" no existe` }];
        return [200, { id: e.id, codigo: e.codigo, nombre: e.nombre, ip_rest: direccion(e.ip_rest), ip_socket: direccion(e.ip_socket) }];
    },

    // El servidor de licencias: siempre rechaza (sin "moneda" en la respuesta). No hay clave.
    'POST /rest/conductor/activar_codigo': ({ body }) => {
        const licencia = typeof body.licencia === 'string' ? body.licencia.trim() : '';
        return [200, { result: false, detalle: licencia ? `licencia ${licencia} rechazada` : 'licencia requerida' }];
    },

    'GET /rest/conductor/datos-iniciales': ({ c }) => [200, {
        v_conductor: c.v_conductor, disponibilidad: c.disponibilidad, calificacion: String(c.calificacion),
        credito: dinero(c.credito), v_c_disponible: !vacio(c.v_conductor),
    }],

    'PUT /rest/conductor/disponibilidad': ({ c, body, bodyError }) => {
        const malo = [200, { result: 'error-interno' }];
        if (bodyError || (body.disponibilidad != null && typeof body.disponibilidad !== 'string')) return malo;
        const conLat = !vacio(body.latitud), conLng = !vacio(body.longitud);
        if (conLat || conLng) {
            const lat = Number(String(body.latitud).trim()), lng = Number(String(body.longitud).trim());
            if (!conLat || !conLng || !Number.isFinite(lat) || !Number.isFinite(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) return malo;
            Object.assign(c, { latitud: lat, longitud: lng, disponibilidad: 'C' });
            return [200, { result: 'C' }];
        }
        if (body.disponibilidad === 'D') {
            if (servicioActual(c, ['PR'])) return [200, { result: 'serv-proc' }];
            c.disponibilidad = 'D';
            return [200, { result: 'D' }];
        }
        return [200, { result: 'no-coord' }];
    },

    'GET /rest/conductor/servicio-asignado': ({ c }) => {
        const s = servicioActual(c);
        return [200, s ? servicioJson(s) : {}];
    },

    'GET /rest/conductor/servicios-finalizados': ({ c, query }) => {
        const fecha = (query.get('fecha') || '').trim();
        if (!/^\d{4}-\d{2}-\d{2}$/.test(fecha)) return [400, { detalle: 'fecha requerida (yyyy-MM-dd)' }];
        const lista = db.servicios.filter((s) => s.conductor_id === c.id && s.estado === 'FI' && s.fecha === fecha);
        return [200, lista.sort((a, b) => String(a.hora).localeCompare(String(b.hora))).map(servicioJson)];
    },

    'GET /rest/recargas/panel-movil': ({ c }) => [200, {
        credito: dinero(c.credito),
        montos_recarga: db.montos.map((m) => ({ id: m.id, monto: m.monto })),
        bancos_recarga: db.bancos.map((b) => ({ id: b.id, nombre: b.nombre, cuenta: b.cuenta })),
    }],

    // monto = id de un monto de panel-movil (asi lo envia la app)
    'POST /rest/conductor/recarga': ({ c, body }) => {
        const banco = db.bancos.find((b) => !vacio(body.banco_id) && String(b.id) === String(body.banco_id).trim());
        const monto = db.montos.find((m) => !vacio(body.monto) && String(m.id) === String(body.monto).trim());
        const codigo = typeof body.codigo_operacion === 'string' ? body.codigo_operacion.trim() : '';
        if (!banco || !monto || !codigo) return [400, { result: false, detalle: 'banco_id, monto y codigo_operacion requeridos' }];
        if (db.recargas.some((r) => r.codigo_operacion === codigo)) return [200, { result: false }];
        db.recargas.push({ id: db.recargas.length + 1, conductor_id: c.id, banco_id: banco.id, monto: monto.monto,
            codigo_operacion: codigo, estado: 'pendiente', fecha: hoy(), hora: ahora() });
        return [200, { result: true }];
    },

    'POST /rest/conductor/servicio/aceptar': ({ c, body }) => {
        const s = servicioPorId(body.servicio_id);
        const libre = !!s && s.estado === 'OF' && !s.conductor_id && s.ofertado_a.includes(c.id) && !servicioActual(c);
        if (libre) Object.assign(s, { estado: 'AS', conductor_id: c.id, ofertado_a: [] });
        return [200, { respuesta: libre }];
    },

    'PUT /rest/conductor/ignora-servicio': ({ c, body }) => {
        const s = servicioPorId(body.servicio_id);
        const ofertado = !!s && s.estado === 'OF' && s.ofertado_a.includes(c.id);
        if (ofertado) s.ofertado_a = s.ofertado_a.filter((id) => id !== c.id);
        return [200, { result: ofertado }];
    },

    'PUT /rest/conductor/en-puerta': ({ c, body }) => {
        const s = servicioDelConductor(c, body, ['AS']);
        if (s) s.estado = 'ES';
        return [200, { result: !!s }];
    },

    'PUT /rest/servicio/iniciar': ({ c, body }) => {
        const s = servicioDelConductor(c, body, ['AS', 'ES']);
        if (s) Object.assign(s, { estado: 'PR', tiempoInicio: ahora() });
        return [200, { result: !!s }];
    },

    // total = max(0, tarifa - promocion) + extras; la comision de la empresa sale del credito
    'PUT /rest/servicio/finalizar': ({ c, body }) => {
        const s = servicioDelConductor(c, body, ['PR']);
        const extras = vacio(body.extras) ? 0 : Number(body.extras);
        if (!s || !Number.isFinite(extras)) return [200, { result: false }];
        const p = s.promocion;
        const promo = p && !vacio(p.id) && String(body.promocion_id ?? '').trim() === String(p.id) ? Number(p.monto) || 0 : 0;
        const total = Math.max(0, redondear(Math.max(0, s.total - promo) + extras));
        const comision = redondear(total * (Number(empresaDe(c).comision_porcentaje) || 0) / 100);
        c.credito = redondear(c.credito - comision);
        Object.assign(s, { estado: 'FI', fecha: hoy(), time_finish: ahora(), extras, total, precioFinal: total });
        return [200, { result: true, total, comision, nuevo_saldo: dinero(c.credito) }];
    },

    'POST /rest/mensajes/enviar/a-callcenter': ({ c, body }) => {
        const ok = typeof body.mensaje === 'string' && body.mensaje.trim() !== '';
        if (ok) db.mensajes.push({ id: db.mensajes.length + 1, conductor_id: c.id, mensaje: body.mensaje,
            tipo_usuario: body.tipo_usuario ?? null, fecha: hoy(), hora: ahora() });
        return [200, { result: ok }];
    },

    'GET /rest/conductor/reservas': ({ c }) => [200, empresaDe(c).zonas.map((z) => ({
        nombre_zona: z.nombre,
        num_reservas: db.reservas.filter((r) => r.zona_id === z.id && r.estado === 'RE').length,
        num_conductores: db.conductores.filter((x) => x.empresa === c.empresa && x.zona_id === z.id && x.disponibilidad === 'C').length,
    }))],
};

// ---- servidor HTTP ---------------------------------------------------------------------------
function responder(res, status, cuerpo) {
    const texto = JSON.stringify(cuerpo);
    res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(texto) });
    res.end(texto);
}

function manejar(req, res) {
    const url = new URL(req.url, 'http://localhost');
    const ruta = url.pathname.replace(/\/+$/, '') || '/';
    const clave = `${req.method} ${ruta}`;
    const handler = rutas[clave];
    if (!handler) {
        const existe = Object.keys(rutas).some((k) => k.endsWith(` ${ruta}`));
        return responder(res, existe ? 405 : 404, { detalle: existe ? 'método no permitido' : 'no existe' });
    }
    let crudo = '';
    req.setEncoding('utf8');
    req.on('data', (d) => { crudo += d; });
    req.on('end', () => {
        let body = {}, bodyError = false;
        if (crudo.trim() !== '') {
            try { body = JSON.parse(crudo); } catch (e) { bodyError = true; }
            if (!esObjeto(body)) { body = {}; bodyError = true; }
        }
        let c = null;
        if (!PUBLICAS.has(clave)) {
            c = conductorPorToken(tokenDe(req.headers.authorization));
            if (!c) return responder(res, 401, { detalle: 'token no válido' });
        }
        if (bodyError && clave !== 'PUT /rest/conductor/disponibilidad') return responder(res, 400, { detalle: 'cuerpo JSON inválido' });
        try {
            const [status, cuerpo] = handler({ req, query: url.searchParams, body, bodyError, c });
            responder(res, status, cuerpo);
        } catch (e) {
            log(`ERROR ${clave}: ${e.stack}`);
            responder(res, 500, { detalle: 'error interno' });
        }
    });
}

const server = http.createServer(manejar);

// ---- socket.io (cliente Java 1.0.x = Engine.IO v3, de ahi allowEIO3) ---------------------------
const io = new Server(server, { path: '/realtime/socket.io', allowEIO3: true, serveClient: false });

io.use((socket, next) => {
    const token = socket.handshake.query.token || tokenDe(socket.handshake.headers.authorization);
    const c = conductorPorToken(token);
    if (!c) {
        log(`SOCKET rechazado token=${token || '-'}`);
        return next(new Error('token no válido'));
    }
    socket.data.conductor = c;
    next();
});

function datosDe(arg) {
    if (typeof arg === 'string') { try { arg = JSON.parse(arg); } catch (e) { return null; } }
    return esObjeto(arg) ? arg : null;
}

function fijarPosicion(c, lat, lng) {
    const la = Number(lat), ln = Number(lng);
    if (vacio(lat) || vacio(lng) || !Number.isFinite(la) || !Number.isFinite(ln)) return false;
    Object.assign(c, { latitud: la, longitud: ln });
    return true;
}

const CONOCIDOS = new Set(['platcar_posicion_conductor', 'platcar_conexion_desconexion_conductor']);

io.on('connection', (socket) => {
    const c = socket.data.conductor;
    log(`SOCKET connect conductor=${c.id} socket=${socket.id}`);

    socket.on('platcar_posicion_conductor', (arg, ack) => {
        const d = datosDe(arg);
        const ok = !!d && fijarPosicion(c, d.latitud, d.longitud);
        log(`SOCKET platcar_posicion_conductor conductor=${c.id} ${ok ? `lat=${c.latitud} lng=${c.longitud}` : 'ignorado'}` +
            (d && !vacio(d.servicio_id) ? ` servicio=${d.servicio_id}` : ''));
        if (typeof ack === 'function') ack({ result: ok });
    });

    socket.on('platcar_conexion_desconexion_conductor', (arg, ack) => {
        const d = datosDe(arg);
        let ok = false;
        if (d && d.evento === 'conductor-conexion') {
            c.disponibilidad = 'C';
            fijarPosicion(c, d.lat, d.lng);
            ok = true;
        } else if (d && d.evento === 'conductor-desconexion') {
            c.disponibilidad = 'D';
            ok = true;
        }
        log(`SOCKET platcar_conexion_desconexion_conductor conductor=${c.id} evento=${d ? d.evento : '-'} ` +
            (ok ? `disponibilidad=${c.disponibilidad}` : 'ignorado'));
        if (typeof ack === 'function') ack({ result: ok });
    });

    socket.onAny((evento) => {
        if (!CONOCIDOS.has(evento)) log(`SOCKET ${evento} conductor=${c.id} (evento desconocido, ignorado)`);
    });
    socket.on('disconnect', (motivo) => log(`SOCKET disconnect conductor=${c.id} socket=${socket.id} (${motivo})`));
});

// Peticiones en forma absoluta (via proxy): dejar solo ruta + query, antes que socket.io las vea.
// Va delante de los listeners que socket.io instalo; tambien registra cada peticion en una linea.
function aRelativa(req) {
    req.urlOriginal = req.url;
    if (/^[a-z]+:\/\//i.test(req.url)) {
        const u = new URL(req.url);
        req.url = u.pathname + u.search;
    }
}
server.prependListener('request', (req, res) => {
    aRelativa(req);
    res.on('finish', () => log(`${req.method} ${req.urlOriginal} ${res.statusCode}`));
});
server.prependListener('upgrade', (req) => {
    aRelativa(req);
    log(`${req.method} ${req.urlOriginal} upgrade ${req.headers.upgrade || ''}`);
});

server.listen(PORT, HOST, () => {
    const { port } = server.address();
    log(`backend stand-in en http://${HOST}:${port} (REST /rest/..., socket.io /realtime/socket.io)`);
});
