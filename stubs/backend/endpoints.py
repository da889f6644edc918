"""The /api/v1 endpoints of the Elteto backend stand-in.

Stands in for the backend REST API that com.elteto.core.network.EltetoApiService and
DirectPaymentApiService call (and the ping of ApiBaseUrlManager): one small function per endpoint,
working on the in-memory State of state.py, and the API table that routes to them. Part of
stubs/backend (run server.py). Response fields are the @SerialName names of the app's DTOs.
"""
import email.parser, email.policy, hashlib, io, json, re, secrets, uuid, zipfile

from state import (DAY, OPTS, S, ApiError, access_fields, account_devices, bind_device, bump, cycle_id,
                   device_limit, device_of, deep_merge, ent_active, entitlement, exhausted, fair_use_spent, flags,
                   grant_premium, iso, is_premium, limit, login_response, mask, need, need_int, network_access, now,
                   parse_iso, plan_by_id, plan_dto, premium_end, remove_device, rid, strip_none, traffic_state, used, user_dto)

NONE, OPT, REQ = "none", "optional", "required"  # auth modes of a route


# ---------------------------------------------------------------- auth endpoints
EMAIL_RE = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")


def get_email(body):
    e = str(body.get("email") or "").strip().lower()
    if not EMAIL_RE.match(e):
        raise ApiError(400, "invalid email", "INVALID_EMAIL")
    return e


def ping(c): return {"status": "ok"}


def register(c):
    need(c.body, "device_id", "app_version")
    dev = device_of(c.body["device_id"])
    acc = dev and S.accounts.get(dev["account"])
    if acc and not acc["guest"]:  # this device belongs to an email account: it has to sign in by email
        raise ApiError(409, "email_login_required", "EMAIL_LOGIN_REQUIRED")
    is_new = acc is None
    acc = acc or S.new_account()
    dev = bind_device(acc, c.body)
    return login_response(acc, S.issue_token(acc, dev["id"]), dev, is_new)


def issue_code(email, purpose):
    cur = S.codes.get(email)
    if cur and now() < cur["resend_at"]:
        raise ApiError(429, "rate_limited", "EMAIL_CODE_RESEND_TOO_SOON", retry_after=int(cur["resend_at"] - now()) + 1)
    code = f"{secrets.randbelow(10 ** 6):06d}"
    rec = {"email": email, "code": code, "purpose": purpose, "issued_at": now(), "expires": now() + OPTS.code_ttl,
           "resend_at": now() + OPTS.resend_after, "attempts": 0}
    S.codes[email] = rec
    S.code_log.append(rec)
    print(f"EMAIL_CODE {email} {code} purpose={purpose}", flush=True)
    return {"message": "Verification code sent", "expires_in": OPTS.code_ttl, "resend_after": OPTS.resend_after}


def request_code(c):
    return issue_code(get_email(c.body), c.body.get("purpose") or "login")


def resend_code(c):
    email = get_email(c.body)
    if email not in S.codes:
        raise ApiError(404, "no pending code for this email", "EMAIL_CODE_NOT_FOUND")
    return issue_code(email, c.body.get("purpose") or S.codes[email]["purpose"])


def verify_code(c):
    email, code = get_email(c.body), str(c.body.get("code") or "").strip()
    rec = S.codes.get(email)
    if not rec or rec["expires"] <= now() or rec["attempts"] >= 5 or not secrets.compare_digest(rec["code"].encode(), code.encode()):
        if rec:
            rec["attempts"] += 1
        raise ApiError(401, "invalid or expired code", "EMAIL_CODE_INVALID")
    guest, _ = S.auth(c.headers.get("Authorization"), required=False)
    guest = guest if guest and guest["guest"] else None
    acc = S.accounts.get(S.by_email.get(email))
    dev = device_of(c.body.get("device_id"))
    adds_device = c.body.get("device_id") and not (dev and acc and dev["account"] == acc["id"])
    if acc and adds_device and len(account_devices(acc)) >= device_limit(acc):
        raise ApiError(403, "device_limit_exceeded", "DEVICE_LIMIT_EXCEEDED")
    del S.codes[email]
    merge = "merged" if guest else ("skipped_no_guest_proof" if dev and S.accounts[dev["account"]]["guest"] else None)
    is_new = acc is None
    if is_new and guest:  # the guest becomes the email account and keeps what it has
        acc = guest
        acc["guest"], acc["email"] = False, email
        S.by_email[email] = acc["id"]
    elif is_new:
        acc = S.new_account(email)
    elif guest:  # the guest's usage moves to the existing account, then the guest is gone
        for k in ("usage", "bonus"):
            for cyc, n in guest[k].items():
                acc[k][cyc] = acc[k].get(cyc, 0) + n
        bump(acc)
        S.remove_account(guest)
    gift = S.data.get("welcome_gift")
    if is_new and gift and flags().get("welcome_gift_enabled") is True:
        e = grant_premium(acc, "welcome_gift", gift["days"])
        acc["gift"] = {"campaign_id": gift["campaign_id"], "days": gift["days"], "granted_at": iso(e["start"]),
                       "expires_at": iso(e["end"]), "acked": False}
    dev = bind_device(acc, c.body)
    return login_response(acc, S.issue_token(acc, dev and dev["id"]), dev, is_new, merge)


def renew(c):
    hdr = c.headers.get("Authorization") or ""
    rec = S.tokens.get(hdr[7:].strip()) if hdr[:7].lower() == "bearer " else None
    acc = rec and S.accounts.get(rec["account"])
    dev = rec and S.devices.get(rec["device"])
    ok = acc and not rec["revoked"] and (rec["device"] is None or dev and dev["account"] == acc["id"]
                                         and dev["client_id"] == c.body.get("device_id"))
    if not ok:  # unknown, replaced or revoked token, removed device or deleted account
        raise ApiError(403, "session_renew_not_allowed", "SESSION_RENEW_NOT_ALLOWED")
    return login_response(acc, S.issue_token(acc, rec["device"]), dev, False)


# ---------------------------------------------------------------- config, servers, nodes
def app_config(c):
    d = S.data["config"]
    cfg = {"effective_app_version": dict(d["app_version"], product=c.query.get("product") or "elteto",
                                         platform=c.query.get("platform") or "android", source="product_platform"),
           "maintenance_mode": d["maintenance_mode"], "maintenance_message": d["maintenance_message"],
           "feature_flags": d["feature_flags"], "network_access": network_access(c.account),
           "geoasset_urls": {"geoip": c.origin + "/geo/geoip", "geosite": c.origin + "/geo/geosite"},
           "probe_targets": {"tcp": {"url": c.origin + "/generate_204"}, "udp": {"url": c.origin + "/api/v1/ping"}},
           "api_domains": [],
           "monetization": d["monetization"], "client_reporting": d["client_reporting"]}
    cfg = deep_merge(cfg, S.overrides)
    if not c.account:  # a diagnostics request is addressed to an account (its accept, decline and upload need one)
        cfg.pop("diagnostics_request", None)
    return cfg


def find_node(node_id):
    if node_id not in S.nodes:
        raise ApiError(404, "node not found", "NODE_NOT_FOUND")
    return S.nodes[node_id]


def check_node_access(acc, s, p):
    if s["status"] != "online" or p["status"] != "online":
        raise ApiError(503, "node offline", "EXTERNAL_NODE_OFFLINE")
    boosted = boost_allows(acc, p["node_id"])
    if s["category"] == "free_shared" and flags().get("free_shared_nodes_enabled") is not True:
        raise ApiError(403, "upgrade required", "UPGRADE_REQUIRED")
    if s["category"] == "independent_pro" and not is_premium(acc) and not boosted:
        raise ApiError(403, "upgrade required", "UPGRADE_REQUIRED")
    if s["category"] != "free_shared" and exhausted(acc) and not boosted:
        raise ApiError(403, "traffic_exceeded", "TRAFFIC_EXCEEDED")


def fingerprint(p): return hashlib.sha256(json.dumps(p["config"], sort_keys=True).encode()).hexdigest()[:16]


def server_dto(acc, s):
    fair_use = s["category"] != "free_shared" and fair_use_spent(acc)  # past it, only the free servers stay open
    locked = fair_use or s["category"] == "independent_pro" and not is_premium(acc)
    return {"id": s["id"], "name": s["name"], "name_i18n": s.get("name_i18n"), "country": s["country"], "city": s["city"],
            "host": s["host"], "status": s["status"], "tier": s["tier"], "traffic_rate": s.get("traffic_rate"),
            "locked": locked, "locked_reason": "fair_use" if fair_use else "premium_required" if locked else None, "recommended": s.get("recommended", False),
            "group_key": s["id"], "quality": s.get("quality"), "capabilities": s.get("capabilities"),
            "display": {"schema_version": 1, "category": s["category"], "section_key": s["category"],
                        "section_title": s.get("section_title"),
                        "location": {"country_code": s["country"], "city": s["city"], "primary_text": f"{s['city']}, {s['country']}"},
                        "naming": {"short_name": s["name"], "full_name": f"{s['name']} ({s['country']})"}},
            "protocols": [{k: p[k] for k in ("protocol", "node_id", "port", "status")} for p in s["protocols"]]}


def visible_servers():
    shared = flags().get("free_shared_nodes_enabled") is True
    return [s for s in S.data["servers"] if s["category"] != "free_shared" or shared]


def servers(c):
    if c.query.get("format", "grouped") != "grouped":
        raise ApiError(400, "unsupported format", "BAD_REQUEST")
    na, vis = network_access(c.account), visible_servers()
    out = {"servers": [server_dto(c.account, s) for s in vis], "network_access": na}
    shared = [(s, p) for s in vis if s["category"] == "free_shared" for p in s["protocols"] if p["status"] == "online"]
    if shared and na["shared_nodes_allowed"]:
        out["auto_connect"] = {"schema_version": 1, "total_budget_ms": 20000, "soft_notice_ms": 6000, "per_attempt_timeout_ms": 8000,
                               "min_remaining_to_start_ms": 3000,
                               # country codes go blank, as in auto_select_plan: the app's (blank) pattern takes no other
                               "candidates": [{"node_id": p["node_id"], "country_code": "", "display_index": i + 1,
                                               "display_name": s["name"]} for i, (s, p) in enumerate(shared)]}
    if flags().get("auto_select_enabled") is True:
        out["auto_select"] = auto_select_plan(c.account, na, vis)
    return out


def auto_select_plan(acc, na, vis):
    """The pool this account may use: independent servers, or the shared ones once only those are open. Each
    candidate is the server's vless node, with its host and port as the pre-probe target. The country code is
    sent blank: the app's mapper takes only a value that its pattern, blank in the given code, matches."""
    pool = "free_shared" if na["mode"] == "shared_only" else "independent"
    cats = {"free_shared"} if pool == "free_shared" else {"independent_free"} | ({"independent_pro"} if is_premium(acc) else set())
    cands = [{"node_id": p["node_id"], "server_id": s["id"], "country_code": "", "display_name": s["name"],
              "probe": {"host": s["host"], "port": p["port"]}}
             for s in vis if s["category"] in cats and s["status"] == "online"
             for p in s["protocols"] if p["protocol"] == "vless" and p["status"] == "online"]
    return {"schema_version": 1, "pool": pool, "total_budget_ms": 30000, "soft_notice_ms": 8000, "per_attempt_timeout_ms": 12000,
            "min_remaining_to_start_ms": 3000, "parallel_probe": {"count": 2, "timeout_ms": 2000}, "candidates": cands}


def ping_targets(c):
    return {"servers": [{"node_id": p["node_id"], "host": s["host"], "port": p["port"]}
                        for s in visible_servers() for p in s["protocols"] if p["status"] == "online"]}


def latency(c):
    reports = [r for r in c.body.get("reports") or [] if isinstance(r, dict) and r.get("node_id") in S.nodes
               and isinstance(r.get("latency_ms"), int) and r["latency_ms"] >= 0]
    S.record("latency", {"account": c.account["id"], "platform": c.body.get("platform"), "reports": reports})
    return {"message": "ok", "received": len(reports)}


def node_config(c):
    s, p = find_node(c.params["node"])
    check_node_access(c.account, s, p)
    return {"id": p["node_id"], "name": s["name"], "country": s["country"], "city": s["city"], "host": s["host"],
            "port": p["port"], "protocol": p["protocol"], "status": p["status"], "locked": False, "tier": s["tier"],
            "traffic_rate": s.get("traffic_rate"), "quality": s.get("quality"), "capabilities": s.get("capabilities"),
            "config": p["config"], **p["config"]}


# ---------------------------------------------------------------- connections and traffic
def connect(c):
    acc = c.account
    node_id = need(c.body, "node_id")[0]
    s, p = find_node(node_id)
    check_node_access(acc, s, p)
    req_id = c.body.get("request_id")
    for conn in S.connections.values():
        if req_id and conn["account"] == acc["id"] and conn["request_id"] == req_id:
            return conn["response"]
    cid = rid("conn_")
    conn = {"id": cid, "account": acc["id"], "node_id": node_id, "request_id": req_id, "device_id": c.body.get("device_id"),
            "started": now(), "closed": False}
    resp = {"status": "connected", "message": "connected", "connection_id": cid}
    if s["category"] == "free_shared":
        conn["probe"] = {"token": secrets.token_urlsafe(16), "expires": now() + 600, "fingerprint": fingerprint(p)}
        resp["quality_probe"] = {"token": conn["probe"]["token"], "expires_at": iso(conn["probe"]["expires"]), "connection_id": cid,
                                 "node_id": node_id, "config_fingerprint": conn["probe"]["fingerprint"],
                                 "endpoint": "/api/v1/client/node-probe"}
    lease = acc["boost"]["lease"]
    if lease and lease["node_id"] == node_id and boost_allows(acc, node_id):
        lease["confirmed"] = True
        resp["boost_lease"] = lease_dto(lease)
    if acc["referrer"] and not acc["ref_verified"]:  # the referral completes once this connection is verified
        v = S.data["referral"]["verification"]
        acc["challenge"] = {"token": secrets.token_urlsafe(16), "connection_id": cid, "node_id": node_id,
                            "expires": now() + v["challenge_ttl_seconds"]}
    acc["last_active"] = now()
    conn["response"] = resp
    S.connections[cid] = conn
    S.record("connects", {"account": acc["id"], "node_id": node_id, "connection_id": cid, "request_id": req_id,
                          "capabilities": c.headers.get("X-Client-Capabilities")})
    return resp


def disconnect(c):
    acc, b = c.account, c.body
    need(b, "node_id", "disconnect_event_id")
    sent, recv, duration = need_int(b, "bytes_sent"), need_int(b, "bytes_recv"), need_int(b, "duration")
    key = (acc["id"], b["disconnect_event_id"])
    if key in S.disconnects:
        return dict(S.disconnects[key], deduplicated=True)
    conn = S.connections.get(b.get("connection_id"))
    if conn and conn["account"] != acc["id"]:
        raise ApiError(409, "connection ownership mismatch", "CONNECTION_OWNERSHIP_MISMATCH")
    if conn:
        conn["closed"] = True
    n = max(0, sent) + max(0, recv)
    acc["usage"][cycle_id()] = used(acc) + n
    acc["usage_log"].append((now(), b["node_id"], n))
    acc["last_active"] = now()
    bump(acc)
    resp = {"status": "ok", "message": "disconnected", "duration": duration, "traffic_used": used(acc),
            "traffic_limit": 0 if is_premium(acc) else limit(acc), "traffic_state": traffic_state(acc),
            "network_access": network_access(acc), "disconnect_traffic_mode": "client_reported",
            "traffic_authoritative_source": "client_report", "traffic_exceeded": exhausted(acc), "deduplicated": False}
    S.disconnects[key] = resp
    S.record("disconnects", {"account": acc["id"], "node_id": b["node_id"], "connection_id": b.get("connection_id"),
                             "reason": b.get("disconnect_reason"), "bytes_sent": sent, "bytes_recv": recv})
    return resp


def node_probe(c):
    b = c.body
    need(b, "token", "connection_id", "node_id", "config_fingerprint")
    conn = S.connections.get(b["connection_id"])
    pr = conn and conn.get("probe")
    ok = bool(pr and conn["account"] == c.account["id"] and conn["node_id"] == b["node_id"] and not pr.get("used")
              and pr["expires"] > now() and secrets.compare_digest(pr["token"].encode(), str(b["token"]).encode())
              and b["config_fingerprint"] == pr["fingerprint"])
    if ok:
        pr["used"] = True
    S.record("node_probes", dict(b, account=c.account["id"], accepted=ok))
    return {"accepted": ok, "verified": ok}


def node_observation(c):
    need(c.body, "event_id", "node_id", "outcome", "failure_stage")
    if c.body["event_id"] not in S.observations:
        S.observations.add(c.body["event_id"])
        S.record("node_observations", dict(c.body, account=c.account["id"]))


def traffic(c): return traffic_state(c.account)


# ---------------------------------------------------------------- profile and devices
def gift_dto(acc):
    g = acc["gift"]
    return {k: g[k] for k in ("campaign_id", "days", "granted_at", "expires_at")} if g and not g["acked"] else None


def profile(c):
    acc = c.account
    user = {"id": acc["id"], "email": acc["email"] or "", "status": "active", "plan": plan_dto(acc),
            "email_verified": not acc["guest"], "traffic_used": used(acc), "traffic_limit": user_dto(acc)["traffic_limit"],
            "is_guest": acc["guest"], **access_fields(acc), "welcome_gift": gift_dto(acc)}
    e = ent_active(acc)
    if e and e["source"] == "paid" and e.get("kind") == "card_subscription":
        user["stripe_card_subscription_status"] = "active"
        user["premium_paid_stripe_kind"] = "card_subscription"
    return {"user": user, "traffic_state": traffic_state(acc), "network_access": network_access(acc), "welcome_gift": gift_dto(acc)}


def delete_account(c): S.remove_account(c.account)


def devices(c):
    devs = account_devices(c.account)
    return {"devices": [{"id": d["id"], "name": d["name"], "platform": d["platform"], "device_model": d.get("device_model"),
                         "os_version": d.get("os_version"), "last_seen": iso(d.get("last_seen")),
                         "is_current": d["id"] == c.token["device"], "status": "active"} for d in devs],
            "device_count": len(devs), "device_limit": device_limit(c.account)}


def own_device(c):
    d = S.devices.get(c.params["dev"])
    if not d or d["account"] != c.account["id"]:
        raise ApiError(404, "device not found", "DEVICE_NOT_FOUND")
    return d


def rename_device(c):
    d = own_device(c)
    d["name"] = str(need(c.body, "name")[0]).strip()[:64]


def delete_device(c): remove_device(own_device(c))


# ---------------------------------------------------------------- billing (not rebuilt: pages on this machine, unpaid)
def plans(c): return {"plans": S.data["plans"]}


def pay_url(c, path):
    if S.tls_port:
        return f"https://{c.hostname}:{S.tls_port}{path}"
    return c.origin + path  # without openssl there is no https page; the app treats such a URL as unusable


def checkout(c):
    key = (c.headers.get("Idempotency-Key") or "").strip()
    if not key:
        raise ApiError(400, "Idempotency-Key header required", "IDEMPOTENCY_KEY_REQUIRED")
    plan_id, variant = need(c.body, "plan_id", "checkout_variant")
    acc = c.account
    if (acc["id"], key) in S.idem:
        s = S.sessions[S.idem[(acc["id"], key)]]
        return {"url": pay_url(c, f"/__stub/checkout/{s['id']}"), "session_id": s["id"], "status": s["status"]}
    plan = plan_by_id(plan_id)
    if not plan:
        raise ApiError(404, "plan not found", "PLAN_NOT_FOUND")
    if variant not in plan.get("stripe_checkout_variants", []):
        raise ApiError(400, "checkout variant not offered for this plan", "CHECKOUT_VARIANT_NOT_ALLOWED")
    e = ent_active(acc)
    if variant == "card_subscription" and e and e["source"] == "paid" and e.get("kind") == "card_subscription":
        raise ApiError(409, "subscription already active", "STRIPE_SUBSCRIPTION_EXISTS")
    s = {"id": rid("cs_stub_", 12), "kind": "checkout", "account": acc["id"], "plan_id": plan_id, "variant": variant,
         "status": "pending_webhook", "created": now()}
    S.sessions[s["id"]] = s
    S.idem[(acc["id"], key)] = s["id"]
    return {"url": pay_url(c, f"/__stub/checkout/{s['id']}"), "session_id": s["id"], "status": s["status"]}


def portal(c):
    if not any(e["source"] == "paid" and e.get("provider") == "stripe" for e in c.account["ents"]):
        raise ApiError(404, "no billing account", "STRIPE_CUSTOMER_NOT_FOUND")
    s = {"id": rid("bps_stub_", 12), "kind": "portal", "account": c.account["id"], "status": "open", "created": now()}
    S.sessions[s["id"]] = s
    return {"url": pay_url(c, f"/__stub/portal/{s['id']}"), "session_id": s["id"], "status": s["status"]}


def rc_bind(c):
    rc_id = need(c.body, "revenuecat_id")[0]
    S.record("revenuecat_bind", {"account": c.account["id"], "revenuecat_id": rc_id})
    return {"status": "ok", "synced": True, "revenuecat_id": rc_id, "active_entitlement": False,
            "plan_name": plan_dto(c.account)["name"], "plan_expires_at": access_fields(c.account)["plan_expires_at"],
            "device_limit": device_limit(c.account)}


# ---------------------------------------------------------------- promo
def promo_ents(acc): return [e for e in acc["ents"] if e["source"] == "promo"]


def promo_status(c):
    acc, t = c.account, now()
    act = next((e for e in promo_ents(acc) if e["start"] <= t < e["end"]), None)
    done = next((e for e in promo_ents(acc) if e["end"] <= t and e["id"] not in acc["consumed"]), None)
    out = {}
    if act:
        out["active_promo"] = {"plan_name": act["plan_name"], "duration_days": act["days"], "activated_at": iso(act["start"]),
                               "expires_at": iso(act["end"])}
    if done:
        during = [(n, b) for ts, n, b in acc["usage_log"] if done["start"] <= ts < done["end"]]
        out["pending_summary"] = {"id": done["id"], "duration_days": done["days"], "expired_at": iso(done["end"]),
                                  "traffic_used_during": sum(b for _, b in during), "servers_used_count": len({n for n, _ in during})}
    return out


def promo_redeem(c):
    acc, code = c.account, str(need(c.body, "code")[0]).strip().upper()
    p = next((x for x in S.data["promo_codes"] if x["code"].upper() == code), None)
    if not p:
        raise ApiError(404, "invalid or inactive promo code", "invalid_code")
    if p.get("expires_at") and parse_iso(p["expires_at"]) <= now():
        raise ApiError(410, "code_expired", "code_expired")
    if code in acc["promo_codes"]:
        raise ApiError(409, "already redeemed this code", "already_redeemed")
    if S.promo_uses.get(code, 0) >= p.get("max_redemptions", float("inf")):
        raise ApiError(409, "redemption limit reached", "quota_exhausted")
    e = grant_premium(acc, "promo", p["duration_days"], plan_name=p["plan_name"])
    acc["promo_codes"].add(code)
    S.promo_uses[code] = S.promo_uses.get(code, 0) + 1
    g = {"plan_name": p["plan_name"], "duration_days": p["duration_days"], "campaign_key": p.get("campaign_key"),
         "effective_starts_at": iso(e["start"]), "effective_ends_at": iso(e["end"]), "start_at": iso(e["start"]),
         "end_at": iso(e["end"]), "is_active_now": e["start"] <= now()}
    return {"message": f"Promo code {code} redeemed", "promo": g, "grant": g, "entitlement": entitlement(acc)}


def promo_consume(c):
    sid = need(c.body, "summary_id")[0]
    if not any(e["id"] == sid and e["end"] <= now() for e in promo_ents(c.account)) or sid in c.account["consumed"]:
        raise ApiError(404, "promo summary not found", "PROMO_SUMMARY_NOT_FOUND")
    c.account["consumed"].add(sid)
    return {"message": "ok"}


# ---------------------------------------------------------------- referral
def ref_code(acc):
    while not acc["referral_code"]:
        code = "".join(secrets.choice("ABCDEFGHJKLMNPQRSTUVWXYZ23456789") for _ in range(8))
        if code not in S.ref_codes:
            acc["referral_code"], S.ref_codes[code] = code, acc["id"]
    return acc["referral_code"]


def bind_window_end(acc): return acc["created"] + S.data["referral"]["binding_window_days"] * DAY
def completed_referrals(acc): return sum(1 for r in acc["referees"] if r["status"] == "completed")


def referral_status(c):
    acc, code = c.account, ref_code(c.account)
    return {"referral_code": code, "referral_link": f"https://exampleapp.example/r/{code}",  # the app's own link form
            "completed_referral_count": completed_referrals(acc),
            "pending_referral_count": len(acc["referees"]) - completed_referrals(acc),
            "can_bind_referral": acc["referrer"] is None and now() < bind_window_end(acc),
            "has_bound_referral": acc["referrer"] is not None, "binding_window_expires_at": iso(bind_window_end(acc)),
            "milestones": [{"count": m["count"], "reward_days": m["reward_days"], "claimed": m["count"] in acc["claimed"]}
                           for m in S.data["referral"]["milestones"]],
            "total_earned_days": acc["earned_days"], "premium_expires_at": iso(premium_end(acc)),
            "recent_referrals": [{"email_masked": r["email_masked"], "status": r["status"], "completed_at": iso(r.get("completed_at"))}
                                 for r in acc["referees"][-10:]]}


def referral_bind(c):
    acc, code = c.account, str(need(c.body, "referral_code")[0]).strip().upper()
    owner = S.accounts.get(S.ref_codes.get(code))
    if not owner:
        raise ApiError(404, "invalid_referral_code", "INVALID_REFERRAL_CODE")
    if owner is acc:
        raise ApiError(409, "self_referral", "SELF_REFERRAL")
    if acc["referrer"]:
        raise ApiError(409, "already_bound", "ALREADY_BOUND")
    if now() >= bind_window_end(acc):
        raise ApiError(409, "binding_window_expired", "BINDING_WINDOW_EXPIRED")
    acc["referrer"] = owner["id"]
    owner["referees"].append({"account": acc["id"], "email_masked": mask(acc["email"]) or "guest", "status": "pending"})
    days = S.data["referral"]["bind_reward_days"]
    grant_premium(acc, "referral", days)
    acc["earned_days"] += days
    return {"message": "Referral code applied", "referrer_masked_email": mask(owner["email"]), "reward_days": days,
            "entitlement": entitlement(acc), "reward_policy": "referee_bind_bonus", "reward_policy_version": 1}


def referral_claim(c):
    acc, n = c.account, need_int(c.body, "milestone_count")
    m = next((m for m in S.data["referral"]["milestones"] if m["count"] == n), None)
    if not m or completed_referrals(acc) < n:
        raise ApiError(409, "milestone_not_reached", "MILESTONE_NOT_REACHED")
    if n in acc["claimed"]:
        raise ApiError(409, "already_claimed", "ALREADY_CLAIMED")
    acc["claimed"].add(n)
    grant_premium(acc, "referral", m["reward_days"])
    acc["earned_days"] += m["reward_days"]
    return {"message": "Reward claimed", "reward_days": m["reward_days"], "premium_expires_at": iso(premium_end(acc))}


# ---------------------------------------------------------------- growth
def conversion(acc):
    if flags().get("growth_conversion_ladder_enabled") is not True:
        return None
    g = S.data["growth"]
    cv, steps = g["conversion"], g["conversion"]["steps"]
    state = ("not_applicable" if is_premium(acc) else "completed" if acc["conv_step"] >= len(steps)
             else "eligible" if exhausted(acc) else "not_needed")
    return {"state": state, "campaign_code": cv["campaign_code"], "campaign_version": g["campaign_version"],
            "variant": cv["variant"], "current_step": acc["conv_step"], "stage_count": len(steps),
            "next_reward_bytes": steps[acc["conv_step"]] if acc["conv_step"] < len(steps) else None,
            "final_access_mode": cv["final_access_mode"]}


def reactivation(acc):
    if flags().get("growth_reactivation_enabled") is not True:
        return None
    r, o = S.data["growth"]["reactivation"], acc["offer"]
    idle = now() - acc["last_active"] >= r["inactive_days"] * DAY
    if o and (o["claimed"] and idle or not o["claimed"] and o["expires"] <= now()):
        acc["offer"] = o = None
    if o and o["claimed"]:
        return {"state": "claimed", "offers": []}
    if not o:
        if is_premium(acc) or not idle:
            return {"state": "none", "offers": []}
        o = acc["offer"] = {"id": str(uuid.uuid4()), "expires": now() + r["claim_hours"] * 3600, "claimed": False}
    return {"state": "offered", "offers": [{"id": o["id"], "reward_bytes": r["reward_bytes"], "expires_at": iso(o["expires"]),
                                            "title": r["title"], "message": r["message"]}]}


def growth_referral(acc):
    if not acc["referrer"]:
        return None
    if acc["ref_verified"]:
        return {"state": "completed"}
    ch, v = acc["challenge"], S.data["referral"]["verification"]
    if not ch or ch["expires"] <= now():
        return {"state": "awaiting_connection"}
    return {"state": "verification_required",
            "challenge": {"token": ch["token"], "connection_id": ch["connection_id"], "node_id": ch["node_id"],
                          "expires_at": iso(ch["expires"]), "minimum_duration_seconds": v["minimum_duration_seconds"],
                          "minimum_https_success_count": v["minimum_https_success_count"]}}


def growth_status_dto(acc):
    return {"campaign_version": S.data["growth"]["campaign_version"], "conversion": conversion(acc),
            "referral": growth_referral(acc), "reactivation": reactivation(acc),
            "traffic_state": traffic_state(acc), "network_access": network_access(acc)}


def mutation(acc, grant=None):
    st = growth_status_dto(acc)
    return {"status": st, "conversion": st["conversion"], "reactivation": st["reactivation"], "grant": grant,
            "traffic_state": st["traffic_state"], "network_access": st["network_access"]}


def add_bonus(acc, nbytes, campaign):
    acc["bonus"][cycle_id()] = acc["bonus"].get(cycle_id(), 0) + nbytes
    bump(acc)
    return {"id": rid("grant_"), "campaign_code": campaign, "reward_bytes": nbytes, "granted_at": iso(now()), "status": "granted"}


def growth_status(c): return growth_status_dto(c.account)


def conversion_attempt(c):
    acc, key = c.account, c.body.get("idempotency_key")
    if key and key in acc["conv_idem"]:
        return acc["conv_idem"][key]
    cv = conversion(acc)
    if not cv or cv["state"] != "eligible":
        raise ApiError(409, "conversion not available", "GROWTH_CONVERSION_NOT_ELIGIBLE")
    v = c.body.get("traffic_state_version")
    if v is not None and v != acc["state_version"]:
        raise ApiError(409, "traffic state changed", "GROWTH_STATE_CHANGED")
    grant = add_bonus(acc, cv["next_reward_bytes"], cv["campaign_code"])
    acc["conv_step"] += 1
    out = mutation(acc, grant)
    if key:
        acc["conv_idem"][key] = out
    return out


def connection_verification(c):
    acc, b = c.account, c.body
    ch, v = acc["challenge"], S.data["referral"]["verification"]
    if (not ch or acc["ref_verified"] or ch["expires"] <= now() or b.get("token") != ch["token"]
            or b.get("connection_id") != ch["connection_id"]):
        raise ApiError(409, "no matching verification challenge", "GROWTH_CHALLENGE_INVALID")
    conn = S.connections[ch["connection_id"]]
    if (b.get("verified") is not True or (b.get("https_success_count") or 0) < v["minimum_https_success_count"]
            or now() - conn["started"] < v["minimum_duration_seconds"]):
        raise ApiError(409, "connection not verified", "GROWTH_VERIFICATION_REJECTED")
    acc["ref_verified"], acc["challenge"] = True, None
    owner = S.accounts.get(acc["referrer"])
    for r in owner["referees"] if owner else []:
        if r["account"] == acc["id"]:
            r["status"], r["completed_at"] = "completed", now()
    return mutation(acc)


def claim_offer(c):
    acc = c.account
    reactivation(acc)
    o = acc["offer"]
    if not o or o["claimed"] or o["id"] != c.params["offer"]:
        raise ApiError(404, "offer not found", "GROWTH_OFFER_NOT_FOUND")
    if o["expires"] <= now():
        raise ApiError(410, "offer expired", "GROWTH_OFFER_EXPIRED")
    o["claimed"], acc["last_active"] = True, now()
    return mutation(acc, add_bonus(acc, S.data["growth"]["reactivation"]["reward_bytes"], "reactivation"))


def prefs_get(c): return c.account["prefs"]


def prefs_patch(c):
    p, b = c.account["prefs"], c.body
    if b.get("preference_version") is not None and b["preference_version"] != p["preference_version"]:
        raise ApiError(409, "preference version conflict", "PREFERENCE_VERSION_CONFLICT")
    for k in ("locale", "in_app_growth_enabled", "push_growth_enabled", "email_growth_enabled"):
        if b.get(k) is not None:
            if k == "email_growth_enabled" and b[k] != p[k]:
                p["email_unsubscribed_at"] = None if b[k] else iso(now())
            p[k] = b[k]
    p["preference_version"] += 1
    return p


def welcome_ack(c):
    g = c.account["gift"]
    if not g or g["acked"] or g["campaign_id"] != c.body.get("campaign_id"):
        raise ApiError(404, "welcome_gift_not_found", "WELCOME_GIFT_NOT_FOUND")
    g["acked"] = True


# ---------------------------------------------------------------- boost
def boost_nodes(): return [p["node_id"] for s in S.data["servers"] if s["category"] == "independent_pro" for p in s["protocols"]]
def day_start(): return (int(now()) // DAY) * DAY


def boost_refresh(acc):
    b, t = acc["boost"], now()
    for g in b["grants"]:
        if g["status"] == "active" and g["expires"] <= t or g["status"] == "available" and g["available_expires"] <= t:
            g["status"] = "expired"
    if b["lease"] and not any(g["id"] == b["lease"]["grant_id"] and g["status"] == "active" for g in b["grants"]):
        b["lease"] = None
    p = b["prompts"]
    if p.get("period") != iso(day_start()):
        p.clear()
        p.update(period=iso(day_start()), shown=0, last=None)


def boost_allows(acc, node_id):
    boost_refresh(acc)
    return node_id in boost_nodes() and any(g["status"] == "active" for g in acc["boost"]["grants"])


def grant_dto(g):
    return {"grant_id": g["id"], "source": g["source"], "status": g["status"], "duration_sec": g["duration"],
            "period_id": g["period"], "available_at": iso(g["created"]), "available_expires_at": iso(g["available_expires"]),
            "activated_at": iso(g.get("activated")), "expires_at": iso(g.get("expires")), "created_at": iso(g["created"])}


def lease_dto(l):  # a lease has its expiry once a connect on its node confirmed it
    return l and {"lease_id": l["id"], "grant_id": l["grant_id"], "node_id": l["node_id"], "status": "active",
                  "connection_generation": l["generation"], "activation_deadline": iso(l["deadline"]),
                  "expires_at": iso(l["expires"]) if l.get("confirmed") else None}


def prompts_dto(acc):
    cfg, p = S.data["boost"]["prompts"], acc["boost"]["prompts"]
    nxt = p["last"] + cfg["min_interval_sec"] if p["last"] else None
    allowed = flags().get("boost_enabled") is True and p["shown"] < cfg["max"] and (nxt is None or nxt <= now())
    return {"shown": p["shown"], "max": cfg["max"], "min_interval_sec": cfg["min_interval_sec"], "last_shown_at": iso(p["last"]),
            "next_allowed_at": iso(nxt) if nxt and nxt > now() else None, "allowed": allowed}


def boost_snapshot(acc):
    cfg, b = S.data["boost"], acc["boost"]
    boost_refresh(acc)
    on, prem = flags().get("boost_enabled") is True, is_premium(acc)
    fe = on and not prem and not b["first_claimed"]
    current = next((g for g in b["grants"] if g["status"] == "active"), None) or next((g for g in b["grants"] if g["status"] == "available"), None)
    return {"policy_version": cfg["policy_version"], "server_time": iso(now()), "enabled": on, "ads_enabled": False,
            "period": {"id": iso(day_start())[:10], "starts_at": iso(day_start()), "ends_at": iso(day_start() + DAY), "timezone": "UTC"},
            "paid_active": prem,
            "first_experience": {"eligible": fe, "reason": None if fe else "boost_disabled" if not on else "premium_active" if prem
                                 else "already_claimed", "duration_sec": cfg["first_experience_duration_sec"],
                                 "auto_activate": cfg["first_experience_auto_activate"]},
            "ad": {"eligible": False, "reason": "no_ad_available", "daily_cap": 0, "cooldown_sec": 0, "reserved": 0, "settled": 0, "remaining": 0},
            "current": current and grant_dto(current),  # the active grant, else the first one available
            "queued": [grant_dto(g) for g in b["grants"] if g["status"] == "available" and g is not current],
            "lease": lease_dto(b["lease"]), "prompts": prompts_dto(acc), "protocol_matrix": cfg["protocol_matrix"],
            "allowed_node_ids": boost_nodes()}


def boost_state(c): return {"boost": boost_snapshot(c.account)}


def boost_error(acc, status, error, code): return ApiError(status, error, code, boost=strip_none(boost_snapshot(acc)))


def boost_first(c):
    acc, cfg = c.account, S.data["boost"]
    if not boost_snapshot(acc)["first_experience"]["eligible"]:
        raise boost_error(acc, 409, "first experience boost not available", "boost_first_experience_unavailable")
    acc["boost"]["first_claimed"] = True
    g = {"id": rid("bg_"), "source": "first_experience", "status": "available", "duration": cfg["first_experience_duration_sec"],
         "period": iso(day_start())[:10], "created": now(), "available_expires": now() + cfg["grant_available_hours"] * 3600}
    acc["boost"]["grants"].append(g)
    return {"grant": grant_dto(g), "boost": boost_snapshot(acc)}


def boost_activate(c):
    acc, cfg = c.account, S.data["boost"]
    grant_id, node_id = need(c.body, "grant_id", "node_id")
    gen = need_int(c.body, "connection_generation")
    boost_refresh(acc)
    if flags().get("boost_enabled") is not True or is_premium(acc):
        raise boost_error(acc, 403, "boost disabled", "boost_disabled")
    g = next((g for g in acc["boost"]["grants"] if g["id"] == grant_id), None)
    if not g:
        raise boost_error(acc, 404, "boost grant not found", "boost_grant_not_found")
    if g["status"] not in ("available", "active"):
        raise boost_error(acc, 409, "boost grant expired", "boost_grant_expired")
    if node_id not in boost_nodes():
        raise boost_error(acc, 403, "node not allowed for boost", "boost_node_not_allowed")
    s, p = find_node(node_id)
    if node_id in cfg["provision_failed_node_ids"]:
        raise boost_error(acc, 503, "boost node could not be provisioned", "boost_node_provision_failed")
    if g["status"] == "available":
        g.update(status="active", activated=now(), expires=now() + g["duration"])
    lease = acc["boost"]["lease"] = {"id": rid("bl_"), "grant_id": g["id"], "node_id": node_id, "generation": gen,
                                     "deadline": now() + cfg["activation_deadline_sec"], "expires": g["expires"]}
    route = {"from": p["protocol"], "to": p["protocol"]}
    recovery = {"auth_id": rid("ra_"), "product": "elteto", "environment": "stub", "user_id": acc["id"], "device_id": c.token["device"],
                "grant_id": g["id"], "lease_id": lease["id"], "connection_generation": gen, "route": route,
                "issued_at": iso(now()), "expires_at": iso(g["expires"]),
                "candidates": [{"node_id": n, "protocol": S.nodes[n][1]["protocol"], "host": S.nodes[n][0]["host"],
                                "port": S.nodes[n][1]["port"], "config": S.nodes[n][1]["config"]} for n in boost_nodes()]}
    recovery["signature"] = hashlib.sha256(json.dumps(recovery, sort_keys=True).encode()).hexdigest()  # unsigned stand-in
    return {"activation": {"lease": lease_dto(lease), "server": {"node_id": node_id, "host": s["host"], "port": p["port"],
                                                                 "protocol": p["protocol"], "config": p["config"]},
                           "recovery": recovery}, "boost": boost_snapshot(acc)}


def boost_prompt(c):
    acc = c.account
    kind = need(c.body, "kind")[0]
    boost_refresh(acc)
    if not prompts_dto(acc)["allowed"]:
        raise boost_error(acc, 429, "boost prompt not allowed now", "boost_prompt_limited")
    p = acc["boost"]["prompts"]
    p["shown"], p["last"] = p["shown"] + 1, now()
    S.record("boost_prompts", {"account": acc["id"], "kind": kind, "event_id": c.body.get("event_id") or c.body.get("eventId")})
    return {"prompts": prompts_dto(acc), "boost": boost_snapshot(acc)}


def boost_ad_session(c): raise boost_error(c.account, 409, "no ad available", "boost_ad_unavailable")
def boost_ad_session_get(c): raise ApiError(404, "ad session not found", "boost_ad_session_not_found")


# ---------------------------------------------------------------- rewarded ads (no ad is ever available)
def ra_eligibility(c):
    return {"eligible": False, "reason": "no_ad_available", "reward_bytes": 0, "remaining_today": 0, "remaining_week": 0,
            "cooldown_seconds": 0, "product": "elteto", "entry_points": [], "user_id": c.account["id"]}


def ra_status(c): raise ApiError(404, "reward session not found", "REWARD_SESSION_NOT_FOUND")


def ra_event(c):
    need(c.body, "reward_session_id", "event", "entry_point")
    S.record("rewarded_ad_events", dict(c.body, account=c.account["id"]))


# ---------------------------------------------------------------- activity, push, messages
def activity(c): S.record("activity", dict(c.body, account=c.account["id"]))


def push_register(c):
    need(c.body, "token")
    S.record("push_register", dict(c.body, account=c.account["id"], capabilities_header=c.headers.get("X-Client-Capabilities")))


def visible_messages(acc):
    t = now()
    ms = [m for m in S.messages if m["target"] in (None, acc["id"]) and m["id"] not in acc["hidden"]
          and not (m.get("expires_at") and parse_iso(m["expires_at"]) <= t)]
    return sorted(ms, key=lambda m: parse_iso(m["published_at"]), reverse=True)


def msg_dto(acc, m):
    out = {k: m.get(k) for k in ("id", "category", "priority", "title", "summary", "body", "deeplink", "published_at", "expires_at", "cta")}
    return dict(out, scope="user" if m["target"] else "broadcast", is_read=m["id"] in acc["read"])


def messages(c):
    acc, ms = c.account, visible_messages(c.account)
    try:
        start, size = int(c.query.get("cursor") or 0), max(1, min(100, int(c.query.get("limit") or 20)))
    except ValueError:
        raise ApiError(400, "invalid cursor or limit", "BAD_REQUEST")
    return {"items": [msg_dto(acc, m) for m in ms[start:start + size]],
            "next_cursor": str(start + size) if start + size < len(ms) else None,
            "unread_count": sum(1 for m in ms if m["id"] not in acc["read"])}


def find_message(c):
    m = next((m for m in visible_messages(c.account) if m["id"] == c.params["mid"]), None)
    if not m:
        raise ApiError(404, "message not found", "MESSAGE_NOT_FOUND")
    return m


def message_detail(c): return msg_dto(c.account, find_message(c))
def message_read(c): c.account["read"].add(find_message(c)["id"])
def message_hide(c): c.account["hidden"].add(find_message(c)["id"])
def read_all(c): c.account["read"].update(m["id"] for m in visible_messages(c.account))


# ---------------------------------------------------------------- feedback, diagnostics, routing
def feedback(c):
    need(c.body, "type", "message")
    fid = rid("fb_")
    S.record("feedback", dict(c.body, account=c.account["id"], feedback_id=fid))
    return {"message": "Feedback received", "feedback_id": fid, "feedbackId": fid}  # both spellings the app's two serializers use


def multipart(c):
    msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b"Content-Type: " + (c.headers.get("Content-Type") or "").encode() + b"\r\n\r\n" + c.raw)
    parts = {}
    for part in msg.iter_parts() if msg.is_multipart() else []:
        name = part.get_param("name", header="content-disposition")
        if name:
            parts[name] = (part.get_filename(), part.get_payload(decode=True) or b"")
    return parts


def diagnostics_upload(c):
    acc, parts = c.account, multipart(c)
    file_part = next((v for v in parts.values() if v[0]), None) or parts.get("file")
    if not file_part or not file_part[1] or len(file_part[1]) > 10 * 1024 * 1024 or "trigger" not in parts:
        raise ApiError(400, "invalid diagnostics file", "DIAGNOSTICS_INVALID_FILE")
    acc["diag"] = [t for t in acc["diag"] if t > now() - 3600] + [now()]
    if len(acc["diag"]) > 5:
        raise ApiError(429, "too many diagnostics uploads", "DIAGNOSTICS_RATE_LIMITED", retry_after=3600)
    code = "DG-" + "".join(secrets.choice("ABCDEFGHJKLMNPQRSTUVWXYZ23456789") for _ in range(6))
    try:  # the events of the bundle's log rows (logs.jsonl in the zip), as a reader of the upload sees them
        rows = zipfile.ZipFile(io.BytesIO(file_part[1])).read("logs.jsonl").decode().splitlines()
        events = [json.loads(r).get("event") for r in rows if r.strip()]
    except (zipfile.BadZipFile, KeyError, ValueError):
        events = []
    S.record("diagnostics", {"account": acc["id"], "code": code, "file_name": file_part[0], "size": len(file_part[1]),
                             "sha256": hashlib.sha256(file_part[1]).hexdigest(), "events": events,
                             **{k: parts[k][1].decode(errors="replace") for k in ("trigger", "feedback_id", "request_id") if k in parts}})
    return {"code": code, "expires_at": iso(now() + 30 * DAY)}


def diag_request(c):
    r = S.overrides.get("diagnostics_request")
    if not r or r.get("id") != c.params["rid"] or r.get("status") != "pending":
        raise ApiError(404, "diagnostics request not found", "DIAGNOSTICS_REQUEST_NOT_FOUND")
    if c.params["act"] == "accept":
        r.update(status="accepted", verbose_until=iso(now() + 3600))
        S.overrides["diagnostics_verbose_until"] = r["verbose_until"]
    else:
        r["status"] = "declined"
    return r


def routing(c): return {"templates": S.data["routing_templates"]}


# ---------------------------------------------------------------- routing table
def _routes(rows): return [(m, re.compile(p), f, a) for m, p, f, a in rows]


API = _routes([  # paths relative to /api/v1/
    ("GET", "ping", ping, NONE),
    ("POST", "client/register", register, NONE),
    ("POST", "auth/request-code", request_code, NONE),
    ("POST", "auth/resend-code", resend_code, NONE),
    ("POST", "auth/verify-code", verify_code, NONE),
    ("POST", "client/session/renew", renew, NONE),
    ("GET", "client/config", app_config, OPT),
    ("GET", "client/config/(?P<node>[^/]+)", node_config, REQ),
    ("GET", "client/servers", servers, REQ),
    ("GET", "client/servers/ping", ping_targets, REQ),
    ("POST", "client/servers/latency", latency, REQ),
    ("POST", "client/connect", connect, REQ),
    ("POST", "client/disconnect", disconnect, REQ),
    ("POST", "client/node-probe", node_probe, REQ),
    ("POST", "client/node-observations", node_observation, REQ),
    ("GET", "client/traffic-state", traffic, REQ),
    ("GET", "user/profile", profile, REQ),
    ("DELETE", "user/profile", delete_account, REQ),
    ("GET", "client/devices", devices, REQ),
    ("PUT", "client/devices/(?P<dev>[^/]+)", rename_device, REQ),
    ("DELETE", "client/devices/(?P<dev>[^/]+)", delete_device, REQ),
    ("GET", "client/plans", plans, REQ),
    ("POST", "client/purchase/stripe/direct-session", checkout, REQ),
    ("POST", "client/purchase/stripe/portal-session", portal, REQ),
    ("POST", "client/revenuecat/bind", rc_bind, REQ),
    ("GET", "client/promo/status", promo_status, REQ),
    ("POST", "client/promo/redeem", promo_redeem, REQ),
    ("POST", "client/promo/summary/consume", promo_consume, REQ),
    ("GET", "client/referral/status", referral_status, REQ),
    ("POST", "client/referral/claim", referral_claim, REQ),
    ("POST", "client/referral/bind", referral_bind, REQ),
    ("GET", "client/growth/status", growth_status, REQ),
    ("POST", "client/growth/conversion-attempts", conversion_attempt, REQ),
    ("POST", "client/growth/connection-verifications", connection_verification, REQ),
    ("POST", "client/growth/reactivation-offers/(?P<offer>[^/]+)/claim", claim_offer, REQ),
    ("GET", "client/communication-preferences", prefs_get, REQ),
    ("PATCH", "client/communication-preferences", prefs_patch, REQ),
    ("POST", "client/welcome-gift/ack", welcome_ack, REQ),
    ("GET", "client/boost/state", boost_state, REQ),
    ("POST", "client/boost/prompts", boost_prompt, REQ),
    ("POST", "client/boost/activate", boost_activate, REQ),
    ("POST", "client/boost/ad-sessions", boost_ad_session, REQ),
    ("GET", "client/boost/ad-sessions/(?P<sid>[^/]+)", boost_ad_session_get, REQ),
    ("POST", "client/boost/first-experience/claim", boost_first, REQ),
    ("GET", "client/rewarded-ad/eligibility", ra_eligibility, REQ),
    ("GET", "client/rewarded-ad/status/(?P<sid>[^/]+)", ra_status, REQ),
    ("POST", "client/rewarded-ad/events", ra_event, REQ),
    ("POST", "client/activity", activity, REQ),
    ("POST", "client/push/register", push_register, REQ),
    ("GET", "client/messages", messages, REQ),
    ("POST", "client/messages/read-all", read_all, REQ),
    ("GET", "client/messages/(?P<mid>[^/]+)", message_detail, REQ),
    ("POST", "client/messages/(?P<mid>[^/]+)/read", message_read, REQ),
    ("DELETE", "client/messages/(?P<mid>[^/]+)", message_hide, REQ),
    ("POST", "user/feedback", feedback, REQ),
    ("POST", "client/diagnostics", diagnostics_upload, REQ),
    ("POST", "client/diagnostics/requests/(?P<rid>[^/]+)/(?P<act>accept|decline)", diag_request, REQ),
    ("GET", "client/routing/templates", routing, REQ),
])
