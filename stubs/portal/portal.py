#!/usr/bin/env python3
"""Stand-in for the portal's web server, which can't be had here.

It answers every request that the app makes, computed from the files in data/:
  GET  /app_android/www/homepage/clanky/N       page N (from 0, ten a page) of data/clanky.json
  GET  /app_android/www/homepage/aktuality/N    page N of data/aktuality.json
  GET  /app_android/www/homepage/clanek/NID     the article or news item with that nid
  GET  /app_android/www/homepage/jrt            (https) [stamp] of data/jrsql (its modification time)
  GET  /app_android/www/homepage/jrsql          (https) data/jrsql, the timetable dump
  GET  /app_android/www/homepage/jidelnicek     data/jidelnicek.xml with this week's dates
  GET  /android/www/homepage/jidelnicek         the same
  POST /open_journalism/aktuality/callback      (https) each form is decoded and appended to
  POST /open_journalism/ojfotky/callback        (https) OUT/prijato.txt

Usage: python3 portal.py OUT  -- OUT holds portal.pem and portal-key.pem (the certificate of
www.app.example and portal.example); it listens on 127.0.0.1 ports 80 and 443. The app's host names reach it
through the hosts file beside this script (-Djdk.net.hosts.file).
"""
import datetime, json, os, re, ssl, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
OUT = sys.argv[1]
LIST_FIELDS = ("node_title", "node_created", "node_revisions_teaser", "thumbnail_path", "nid")
PAGE = 10


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def page(items, n):
    return [{k: item[k] for k in LIST_FIELDS} for item in items[n * PAGE:(n + 1) * PAGE]]


def menu():
    with open(os.path.join(DATA, "jidelnicek.xml"), encoding="utf-8") as f:
        xml = f.read()
    today = datetime.date.today()
    monday = today - datetime.timedelta(days=today.weekday())
    days = iter((monday + datetime.timedelta(days=i)).strftime("%d.%m.%Y") for i in range(5))
    return re.sub(r"<datum\s*/>", lambda m: "<datum>%s</datum>" % next(days), xml)


class Portal(BaseHTTPRequestHandler):
    def answer(self, status, body, kind="application/json; charset=utf-8"):
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        m = re.fullmatch(r"/?(?:app_)?android/www/homepage/(\w+)(?:/(\w+))?", self.path)
        what, arg = (m.group(1), m.group(2)) if m else (None, None)
        if what in ("clanky", "aktuality") and arg and arg.isdigit():
            return self.answer(200, json.dumps(page(load(what + ".json"), int(arg)), ensure_ascii=False))
        if what == "clanek":
            for item in load("clanky.json") + load("aktuality.json"):
                if item["nid"] == arg:
                    return self.answer(200, json.dumps(item, ensure_ascii=False))
        if what == "jrt":
            return self.answer(200, json.dumps([int(os.path.getmtime(os.path.join(DATA, "jrsql")))]))
        if what == "jrsql":
            with open(os.path.join(DATA, "jrsql"), encoding="utf-8") as f:
                return self.answer(200, f.read(), "text/plain; charset=utf-8")
        if what == "jidelnicek":
            return self.answer(200, menu(), "text/xml; charset=utf-8")
        self.answer(404, "not found", "text/plain")

    def do_POST(self):
        if not re.fullmatch(r"/open_journalism/(aktuality|ojfotky)/callback", self.path):
            return self.answer(404, "not found", "text/plain")
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("ascii")
        form = parse_qsl(body, keep_blank_values=True, encoding="utf-8")
        with open(os.path.join(OUT, "prijato.txt"), "a", encoding="utf-8") as f:
            f.write("POST %s\n%s\n\n" % (self.path, "\n".join("%s=%s" % kv for kv in form)))
        self.answer(200, "ok", "text/plain")


def main():
    http = ThreadingHTTPServer(("127.0.0.1", 80), Portal)
    https = ThreadingHTTPServer(("127.0.0.1", 443), Portal)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(OUT, "portal.pem"), os.path.join(OUT, "portal-key.pem"))
    https.socket = context.wrap_socket(https.socket, server_side=True)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    print("portal stand-in on 127.0.0.1:80 and :443", flush=True)
    http.serve_forever()


if __name__ == "__main__":
    main()
