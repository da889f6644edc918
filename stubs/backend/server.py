#!/usr/bin/env python3
"""Stand-in for the Elteto backend, for tests and local runs of the Android app.

Stands in for:
  - the backend REST API at <base>/api/v1/: every endpoint of com.elteto.core.network.EltetoApiService
    and DirectPaymentApiService, and the GET ping that ApiBaseUrlManager sends (pingUrlForBaseUrl);
  - the analytics relay (POST <origin>/api/r/a/...) and the crash relay (POST <origin>/api/r/e/...)
    on the API origin (TelemetryPolicy, PostHogAnalyticsSink, SentryCrashReporter);
  - the geo rule-set host named by the config's geoasset_urls (small sing-box .srs files built from
    data.json) and the connectivity probe targets named by the config's probe_targets (/generate_204,
    /api/v1/ping);
  - the speed test's hosts (DefaultSpeedTestRepository, pointed here by the build setting
    elteto.speedTestBaseUrl): GET /__down?bytes=N (ping and download), POST /__up (upload) and the IP info
    GET /json (the caller's address, with city, country and org from data.json "ip_info").
Billing is not rebuilt: a checkout or portal session is a page on this machine, and nothing is paid
unless a test calls POST /__stub/checkout/<session_id>/paid. The RevenueCat bind is recorded and
grants nothing. Rewarded and boost ads never have an ad to show.

All state is in memory and starts from data.json. Python 3.11 standard library only; binds
127.0.0.1 only. Run:  python3 stubs/backend/server.py --port 0
It prints "LISTENING 127.0.0.1:<port>" (after "TLS 127.0.0.1:<port>" when openssl is present) and
"EMAIL_CODE <email> <code> purpose=<purpose>" for each email code. Local test hooks live under /__stub/.
Files: server.py (HTTP, the hosts outside /api/v1, the /__stub hooks, main), endpoints.py (/api/v1),
state.py (accounts, tokens, devices, entitlements, traffic), data.json (servers, plans, codes, ...).
"""
import sys

sys.dont_write_bytecode = True  # keep stubs/backend free of __pycache__

import argparse, atexit, gzip, ipaddress, json, os, re, shutil, signal, ssl, struct
import subprocess, tempfile, threading, traceback, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

from endpoints import API, NONE, REQ, _routes, app_config, promo_ents
from state import (DAY, OPTS, S, ApiError, Resp, bump, cycle_id, deep_merge, find_account, grant_premium, iso, limit,
                   need, now, plan_by_id, premium_end, rid, strip_none, traffic_state, used)

HERE = os.path.dirname(os.path.abspath(__file__))


# ---------------------------------------------------------------- hosts outside /api/v1
def generate_204(c):  # answers 503 while a test has taken the route down (POST /__stub/route)
    return Resp(503) if S.route_down else Resp(204)


def uvarint(n):
    out = bytearray()
    while True:
        out.append((n & 0x7F) | (0x80 if n > 0x7F else 0))
        n >>= 7
        if not n:
            return bytes(out)


def srs(kind, entries):
    """A sing-box binary rule-set (format version 1) with one rule: ip_cidr for geoip, domain_regex suffixes for geosite."""
    if kind == "geoip":
        ranges = []
        for v in (4, 6):
            merged = []
            for n in ipaddress.collapse_addresses(x for x in map(ipaddress.ip_network, entries) if x.version == v):
                a, b = int(n.network_address), int(n.broadcast_address)
                if merged and merged[-1][1] + 1 == a:
                    merged[-1][1] = b
                else:
                    merged.append([a, b])
            size = 4 if v == 4 else 16
            ranges += [(a.to_bytes(size, "big"), b.to_bytes(size, "big")) for a, b in merged]
        item = bytes([6, 1]) + struct.pack(">Q", len(ranges)) + b"".join(uvarint(len(a)) + a + uvarint(len(b)) + b for a, b in ranges)
    else:
        rx = [r"(^|\.)" + d.replace(".", r"\.") + "$" for d in entries]
        item = bytes([4]) + uvarint(len(rx)) + b"".join(uvarint(len(r.encode())) + r.encode() for r in rx)
    return b"SRS\x01" + zlib.compress(uvarint(1) + b"\x00" + item + b"\xff\x00")


def geo_file(c):
    kind, name = c.params["kind"], c.params["file"]
    m = re.fullmatch(rf"{kind}-([a-z0-9_!-]+)\.srs", name)
    entries = m and S.data["geo"].get(kind, {}).get(m.group(1))
    if not entries:
        raise ApiError(404, "rule-set not found", "NOT_FOUND")
    return Resp(200, srs(kind, entries), "application/octet-stream")


def speed_down(c):  # N bytes, as many as the query asks for
    return Resp(200, bytes(int(c.query.get("bytes") or 0)), "application/octet-stream")


def speed_up(c):  # the whole body was read before routing
    return {"received": len(c.raw)}


def ip_info(c):
    return dict(S.data["ip_info"], ip=c.client)


def relay_analytics(c):
    try:
        body = json.loads(c.raw or b"{}")
    except ValueError:
        body = None
    events = body.get("batch") if isinstance(body, dict) and isinstance(body.get("batch"), list) else [body]
    for e in events:
        S.record("analytics", {"path": c.path, "event": e})
    return {"status": 1}


def relay_crash(c):
    header = {}
    try:
        header = json.loads(c.raw.split(b"\n", 1)[0] or b"{}")
    except ValueError:
        pass
    S.record("crash", {"path": c.path, "event_id": header.get("event_id"), "size": len(c.raw)})
    return {"id": header.get("event_id") or uuid.uuid4().hex}


# ---------------------------------------------------------------- /__stub: local test hooks
def stub_codes(c):
    email = (c.query.get("email") or "").strip().lower()
    found = [r for r in S.code_log if not email or r["email"] == email]
    if email and not found:
        raise ApiError(404, "no code sent to this email", "NOT_FOUND")
    dto = lambda r: {"email": r["email"], "code": r["code"], "purpose": r["purpose"], "issued_at": iso(r["issued_at"]), "expires_at": iso(r["expires"])}
    return dto(found[-1]) if email else {"codes": [dto(r) for r in found[-50:]]}


def stub_account(c):
    acc, b = find_account(c.body), c.body
    if b.get("exhausted") is True:
        acc["usage"][cycle_id()] = max(used(acc), limit(acc))
    if isinstance(b.get("traffic_used"), int):
        acc["usage"][cycle_id()] = b["traffic_used"]
    if isinstance(b.get("inactive_days"), (int, float)):
        acc["last_active"] = now() - b["inactive_days"] * DAY
    if b.get("end_promo") is True:  # the account's promo time ends now
        for e in promo_ents(acc):
            e["end"] = min(e["end"], now())
    bump(acc)
    return {"account_id": acc["id"], "email": acc["email"], "is_guest": acc["guest"], "traffic_state": traffic_state(acc)}


def stub_config(c):
    S.overrides = deep_merge(S.overrides, c.body)
    return app_config(c)


def stub_message(c):
    b = c.body
    need(b, "title", "body")
    target = find_account(b)["id"] if any(b.get(k) for k in ("account_id", "email", "token")) else None
    m = {"id": b.get("id") or rid("msg_"), "category": b.get("category") or "system", "priority": b.get("priority"),
         "title": b["title"], "summary": b.get("summary"), "body": b["body"], "deeplink": b.get("deeplink"),
         "cta": b.get("cta"), "published_at": b.get("published_at") or iso(now()), "expires_at": b.get("expires_at"), "target": target}
    S.messages.append(m)
    return {k: v for k, v in m.items()}


def stub_boost(c):  # the boost data (data.json "boost"), e.g. {"first_experience_auto_activate": true}
    S.data["boost"] = deep_merge(S.data["boost"], c.body)
    return S.data["boost"]


def stub_route(c):
    S.route_down = c.body.get("down") is True
    return {"down": S.route_down}


def stub_node(c):  # takes a node off line or back ({"node_id": id, "status": "offline" or "online"})
    node_id, status = need(c.body, "node_id", "status")
    if node_id not in S.nodes:
        raise ApiError(404, "node not found", "NOT_FOUND")
    S.nodes[node_id][1]["status"] = status
    return {"node_id": node_id, "status": status}


def stub_server(c):  # takes a server off line or back with its nodes ({"server_id": id, "status": "offline" or "online"})
    server_id, status = need(c.body, "server_id", "status")
    server = next((s for s in S.data["servers"] if s["id"] == server_id), None)
    if server is None:
        raise ApiError(404, "server not found", "NOT_FOUND")
    for item in [server] + server["protocols"]:
        item["status"] = status
    return {"server_id": server_id, "status": status}


def stub_expire_token(c):
    rec = S.tokens.get(need(c.body, "token")[0])
    if not rec:
        raise ApiError(404, "token not found", "NOT_FOUND")
    rec["expires"] = now() - 1
    return {"expired": True}


def pay_session(c, kind):
    s = S.sessions.get(c.params["sid"])
    if not s or s["kind"] != kind:
        raise ApiError(404, "session not found", "NOT_FOUND")
    return s


def stub_paid(c):
    s = pay_session(c, "checkout")
    if s["status"] != "pending_webhook":
        raise ApiError(409, "session already " + s["status"], "CONFLICT")
    acc = S.accounts.get(s["account"])
    if not acc:
        raise ApiError(410, "account was deleted", "ACCOUNT_NOT_FOUND")
    plan = plan_by_id(s["plan_id"])
    e = grant_premium(acc, "paid", plan.get("duration_days") or 30, provider="stripe", plan_id=plan["id"], kind=s["variant"])
    s["status"] = "paid"
    return {"session_id": s["id"], "status": "paid", "account_id": acc["id"], "plan_id": plan["id"], "plan_expires_at": iso(premium_end(acc)),
            "starts_at": iso(e["start"])}


def page(title, text, back):
    html = (f"<!doctype html><meta charset=utf-8><title>{title}</title><h1>{title}</h1><p>{text}</p>"
            f"<p><a href=\"exampleapp://checkout/return?result={back}\">Back to the app</a></p>")
    return Resp(200, html.encode(), "text/html; charset=utf-8")


def checkout_page(c):
    s = pay_session(c, "checkout")
    return page("Stand-in checkout", f"Session {s['id']} for plan {s['plan_id']} ({s['variant']}): status {s['status']}. "
                f"No payment is taken here; a test marks it paid with POST /__stub/checkout/{s['id']}/paid.",
                "success" if s["status"] == "paid" else "cancel")


def portal_page(c):
    s = pay_session(c, "portal")
    return page("Stand-in billing portal", f"Portal session {s['id']}. Nothing can be changed here.", "portal")


HOLDS = {}  # path -> [release event, requests waiting]


def stub_hold(c):
    """Holds the answers to requests for one path ({"path": p}) until the test releases them ({"path": p, "release": true})."""
    path = need(c.body, "path")[0]
    if c.body.get("release"):
        HOLDS.pop(path)[0].set()
    else:
        HOLDS[path] = [threading.Event(), 0]
    return {"path": path}


def stub_held(c):
    hold = HOLDS.get(c.query.get("path"))
    return {"waiting": hold[1] if hold else 0}


FAILS = {}  # path -> the HTTP status its requests get


def stub_fail(c):
    """Answers requests for one path with an error ({"path": p, "status": 503}) until the test clears it ({"path": p})."""
    path, status = need(c.body, "path")[0], c.body.get("status")
    if status is None:
        FAILS.pop(path, None)
    else:
        FAILS[path] = status
    return {"path": path, "status": status}


def stub_records(c):
    kind = c.query.get("kind")
    return {kind: S.records.get(kind, [])} if kind else {k: len(v) for k, v in S.records.items()}



OTHER = _routes([  # absolute paths
    ("GET", "/generate_204", generate_204, NONE),
    ("GET", "/geo/(?P<kind>geoip|geosite)/(?P<file>[^/]+)", geo_file, NONE),
    ("GET", "/__down", speed_down, NONE),
    ("POST", "/__up", speed_up, NONE),
    ("GET", "/json", ip_info, NONE),
    ("POST", "/api/r/a/.*", relay_analytics, NONE),
    ("POST", "/api/r/e/.*", relay_crash, NONE),
    ("GET", "/__stub/email-codes", stub_codes, NONE),
    ("POST", "/__stub/accounts", stub_account, NONE),
    ("POST", "/__stub/config", stub_config, NONE),
    ("POST", "/__stub/route", stub_route, NONE),
    ("POST", "/__stub/nodes", stub_node, NONE),
    ("POST", "/__stub/servers", stub_server, NONE),
    ("POST", "/__stub/boost", stub_boost, NONE),
    ("POST", "/__stub/messages", stub_message, NONE),
    ("POST", "/__stub/tokens/expire", stub_expire_token, NONE),
    ("GET", "/__stub/checkout/(?P<sid>[^/]+)", checkout_page, NONE),
    ("POST", "/__stub/checkout/(?P<sid>[^/]+)/paid", stub_paid, NONE),
    ("GET", "/__stub/portal/(?P<sid>[^/]+)", portal_page, NONE),
    ("GET", "/__stub/records", stub_records, NONE),
    ("POST", "/__stub/hold", stub_hold, NONE),
    ("GET", "/__stub/hold", stub_held, NONE),
    ("POST", "/__stub/fail", stub_fail, NONE),
])


class Ctx:
    pass


def route(c):
    method = "GET" if c.method == "HEAD" else c.method
    table, sub = (API, c.path[len("/api/v1/"):].rstrip("/")) if c.path.startswith("/api/v1/") else (OTHER, c.path)
    wrong_method = False
    for m, rx, fn, auth in table:
        mt = rx.fullmatch(sub)
        if not mt:
            continue
        if m != method:
            wrong_method = True
            continue
        c.params = mt.groupdict()
        with S.lock:
            c.account, c.token = S.auth(c.headers.get("Authorization"), auth == REQ) if auth != NONE else (None, None)
            return fn(c)
    raise ApiError(405, "method not allowed", "METHOD_NOT_ALLOWED") if wrong_method else ApiError(404, "not found", "NOT_FOUND")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "EltetoBackendStub/1"

    def log_message(self, fmt, *args):
        if OPTS.verbose:
            sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            raw = bytearray()
            while (size := int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)):
                raw += self.rfile.read(size)
                self.rfile.readline()
            while self.rfile.readline().strip():
                pass
            raw = bytes(raw)
        else:
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if raw[:2] == b"\x1f\x8b":
            try:
                raw = gzip.decompress(raw)
            except OSError:
                pass
        return raw

    def handle_one(self, method):
        url = urlsplit(self.path)
        c = Ctx()
        c.method, c.path, c.headers, c.client = method, url.path, self.headers, self.client_address[0]
        c.query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        host = self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1]
        c.origin, c.hostname = ("https://" if self.server.tls_ctx else "http://") + host, host.rsplit(":", 1)[0]
        try:
            c.raw = self.read_body() if method in ("POST", "PUT", "PATCH", "DELETE") else b""
            c.body = {}
            if "json" in (self.headers.get("Content-Type") or "") and c.raw.strip():
                try:
                    c.body = json.loads(c.raw)
                except ValueError:
                    raise ApiError(400, "invalid json", "BAD_REQUEST")
                c.body = c.body if isinstance(c.body, dict) else {}
            if c.path in FAILS:
                raise ApiError(FAILS[c.path], "failed by the test", "SERVICE_UNAVAILABLE")
            hold = HOLDS.get(c.path)
            if hold:
                with S.lock:
                    hold[1] += 1
                hold[0].wait()
            out = route(c)
            out = out if isinstance(out, Resp) else Resp(204) if out is None else Resp(200, json.dumps(strip_none(out)).encode())
        except ApiError as e:
            out = Resp(e.status, json.dumps(strip_none(e.body)).encode())
        except Exception:
            traceback.print_exc()
            out = Resp(500, json.dumps({"error": "internal error", "code": "INTERNAL"}).encode())
        self.send_response(out.status)
        body = out.body or b""
        if out.status != 204:
            self.send_header("Content-Type", out.ctype)
            self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if method != "HEAD" and out.status != 204:
            self.wfile.write(body)

    def do_GET(self): self.handle_one("GET")
    def do_HEAD(self): self.handle_one("HEAD")
    def do_POST(self): self.handle_one("POST")
    def do_PUT(self): self.handle_one("PUT")
    def do_PATCH(self): self.handle_one("PATCH")
    def do_DELETE(self): self.handle_one("DELETE")


class Server(ThreadingHTTPServer):
    daemon_threads = True
    tls_ctx = None

    def finish_request(self, request, client_address):  # the TLS handshake runs in the request's own thread
        if self.tls_ctx:
            request = self.tls_ctx.wrap_socket(request, server_side=True)
        super().finish_request(request, client_address)

    def handle_error(self, request, client_address):
        if OPTS.verbose:
            super().handle_error(request, client_address)


def start_tls(port):
    """Serves the same handler over https (for the checkout and portal pages) with a throwaway self-signed cert."""
    if not shutil.which("openssl"):
        return None
    d = tempfile.mkdtemp(prefix="elteto-stub-tls-")
    atexit.register(shutil.rmtree, d, True)
    cert, key = os.path.join(d, "cert.pem"), os.path.join(d, "key.pem")
    r = subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", cert, "-days", "7",
                        "-subj", "/CN=127.0.0.1", "-addext", "subjectAltName=IP:127.0.0.1,DNS:localhost"], capture_output=True)
    if r.returncode:
        return None
    srv = Server(("127.0.0.1", port), Handler)
    srv.tls_ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    srv.tls_ctx.load_cert_chain(cert, key)
    threading.Thread(target=srv.serve_forever, daemon=True).start()
    return srv


def main():
    ap = argparse.ArgumentParser(description="Elteto backend stand-in (see the module docstring).")
    ap.add_argument("--port", type=int, default=8787, help="loopback port; 0 picks a free one")
    ap.add_argument("--tls-port", type=int, default=0, help="port of the https listener for payment pages; 0 picks a free one")
    ap.add_argument("--no-tls", action="store_true", help="do not start the https listener")
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    ap.add_argument("--token-ttl", type=int, default=7 * DAY, help="seconds a session token lives")
    ap.add_argument("--code-ttl", type=int, default=600, help="seconds an email code lives")
    ap.add_argument("--resend-after", type=int, default=60, help="seconds before another email code may be sent")
    ap.add_argument("--verbose", action="store_true", help="log each request to stderr")
    vars(OPTS).update(vars(ap.parse_args()))
    with open(OPTS.data, encoding="utf-8") as f:
        S.load(json.load(f))
    srv = Server(("127.0.0.1", OPTS.port), Handler)
    tls = None if OPTS.no_tls else start_tls(OPTS.tls_port)
    S.tls_port = tls and tls.server_address[1]
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    if tls:
        print(f"TLS 127.0.0.1:{S.tls_port}", flush=True)
    print(f"LISTENING 127.0.0.1:{srv.server_address[1]}", flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        srv.server_close()


if __name__ == "__main__":
    main()
