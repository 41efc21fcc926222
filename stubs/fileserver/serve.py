#!/usr/bin/env python3
"""Stand-in download server for Live Horoscope (stubs/).

The program downloads from hosts that can't be reached here: the product site (liveHoroscope.jar, the beta jar,
countryRegions.txt) and download.geonames.org (countryInfo.txt, admin1CodesASCII.txt, admin2Codes.txt, <CC>.zip).
This server answers for them on this machine: the program is started with -Djdk.net.hosts.file=stubs/fileserver/hosts,
which points those host names at 127.0.0.1, and for https with -Djavax.net.ssl.trustStore=<state>/truststore.p12
(a self-signed certificate made at start).

It serves, by the request's host and path:
  files/<host>/<path>               the small made-up files in the real formats kept beside this script
  files/<host>/<path without .zip>.txt   zipped on request when <path> ends with .zip (a geonames <CC>.zip)
  --serve HOST/PATH=FILE            files it is given at start (up.sh: the built jar as the product site's
                                    liveHoroscope.jar and beta jar); while such a file does not exist (a clean
                                    build's tests), the one in files/ if any
Anything else is 404 Not Found.

Usage: python3 stubs/fileserver/serve.py [--state DIR] [--serve HOST/PATH=FILE ...] [--http-port 80] [--https-port 443]
"""
import argparse, http.server, io, os, socketserver, ssl, subprocess, sys, threading, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, 'files')


def host_names():
    names = []
    with open(os.path.join(HERE, 'hosts')) as f:
        for line in f:
            parts = line.split('#')[0].split()
            names += parts[1:]
    return [n for n in names if n != 'localhost']


class Handler(http.server.BaseHTTPRequestHandler):
    served = {}

    def body(self):
        host = (self.headers.get('Host') or '').split(':')[0].lower()
        path = self.path.split('?')[0]
        key = host + path
        for prefix, target in self.served.items():
            if key == prefix and os.path.isfile(target):  # not built yet: the made-up file in files/ below
                return open(target, 'rb').read()
        local = os.path.normpath(os.path.join(FILES, host + path))
        if not local.startswith(FILES + os.sep):
            return None
        if os.path.isfile(local):
            return open(local, 'rb').read()
        if local.endswith('.zip') and os.path.isfile(local[:-4] + '.txt'):
            buf = io.BytesIO()
            with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
                z.write(local[:-4] + '.txt', os.path.basename(local[:-4]) + '.txt')
            return buf.getvalue()
        return None

    def answer(self, with_body):
        data = self.body()
        if data is None:
            self.send_error(404, 'Not Found')
            return
        self.send_response(200)
        self.send_header('Content-Length', str(len(data)))
        # as a web server types a jar (the program's jar download checks it)
        jar = self.path.split('?')[0].endswith('.jar')
        self.send_header('Content-Type', 'application/java-archive' if jar else 'application/octet-stream')
        self.end_headers()
        if with_body:
            self.wfile.write(data)

    def do_GET(self):
        self.answer(True)

    def do_HEAD(self):
        self.answer(False)


class Server(socketserver.ThreadingMixIn, http.server.HTTPServer):
    daemon_threads = True
    allow_reuse_address = True


def make_certificate(state):
    key, cert, store = (os.path.join(state, n) for n in ('key.pem', 'cert.pem', 'truststore.p12'))
    if not os.path.exists(store):
        san = ','.join('DNS:' + n for n in host_names())
        subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '365',
                        '-subj', '/CN=live-horoscope-stub', '-addext', 'subjectAltName=' + san,
                        '-keyout', key, '-out', cert], check=True, capture_output=True)
        subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'stub', '-file', cert,
                        '-keystore', store, '-storetype', 'PKCS12', '-storepass', 'changeit'],
                       check=True, capture_output=True)
    return key, cert


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--state', default=os.path.join(HERE, '..', '..', 'target', 'fileserver'))
    ap.add_argument('--serve', action='append', default=[])
    ap.add_argument('--http-port', type=int, default=80)
    ap.add_argument('--https-port', type=int, default=443)
    a = ap.parse_args()
    os.makedirs(a.state, exist_ok=True)
    for s in a.serve:
        prefix, target = s.split('=', 1)
        host, _, path = prefix.partition('/')
        Handler.served[host.lower() + '/' + path] = os.path.abspath(target)
    key, cert = make_certificate(a.state)
    http_server = Server(('127.0.0.1', a.http_port), Handler)
    https_server = Server(('127.0.0.1', a.https_port), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    https_server.socket = ctx.wrap_socket(https_server.socket, server_side=True)
    threading.Thread(target=https_server.serve_forever, daemon=True).start()
    print('stand-in download server on 127.0.0.1:%d (http) and :%d (https); trust store %s' %
          (a.http_port, a.https_port, os.path.abspath(os.path.join(a.state, 'truststore.p12'))), flush=True)
    http_server.serve_forever()


if __name__ == '__main__':
    main()
