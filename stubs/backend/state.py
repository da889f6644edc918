"""Accounts, tokens, devices, premium entitlements and traffic counting of the Elteto backend stand-in.

Stands in for the backend's user and session store, which the real service keeps in its database.
Part of stubs/backend (run server.py); everything lives in memory in the State object S.
"""
import datetime as dt, secrets, threading, time, types

DAY = 86400
OPTS = types.SimpleNamespace()  # the command line, filled by server.main()


class ApiError(Exception):
    """An error answer: JSON {"error": ..., "code": ..., extra...} as the app's BackendApiException reads it."""
    def __init__(self, status, error, code, **extra):
        super().__init__(error)
        self.status, self.body = status, {"error": error, "code": code, **extra}


class Resp:
    """A non-JSON or non-200 answer."""
    def __init__(self, status, body=None, ctype="application/json; charset=utf-8"):
        self.status, self.body, self.ctype = status, body, ctype


# ---------------------------------------------------------------- small helpers
def now(): return time.time()
def iso(ts): return None if ts is None else dt.datetime.fromtimestamp(ts, dt.timezone.utc).isoformat(timespec="seconds").replace("+00:00", "Z")
def parse_iso(s): return dt.datetime.fromisoformat(s.replace("Z", "+00:00")).timestamp()
def cycle_id(): return time.strftime("%Y-%m", time.gmtime())
def rid(prefix, n=8): return prefix + secrets.token_hex(n)
def mask(email): return None if not email else email.split("@")[0][:2] + "***@" + email.split("@")[1]


def need(body, *names):
    for n in names:
        v = body.get(n)
        if v is None or (isinstance(v, str) and not v.strip()):
            raise ApiError(400, f"{n} is required", "BAD_REQUEST")
    return [body[n] for n in names]


def need_int(body, name):
    v = body.get(name)
    if not isinstance(v, int) or isinstance(v, bool):
        raise ApiError(400, f"{name} must be an integer", "BAD_REQUEST")
    return v


def deep_merge(base, over):
    out = dict(base)
    for k, v in over.items():
        if v is None:
            out.pop(k, None)
        elif isinstance(v, dict) and isinstance(out.get(k), dict):
            out[k] = deep_merge(out[k], v)
        else:
            out[k] = v
    return out


def strip_none(v):
    if isinstance(v, dict):
        return {k: strip_none(x) for k, x in v.items() if x is not None}
    if isinstance(v, list):
        return [strip_none(x) for x in v]
    return v


# ---------------------------------------------------------------- state
class State:
    def load(self, data):
        self.data = data
        self.lock = threading.RLock()
        self.accounts, self.by_email, self.tokens, self.devices, self.device_owner = {}, {}, {}, {}, {}
        self.codes, self.code_log = {}, []
        self.connections, self.disconnects, self.observations = {}, {}, set()
        self.messages = [dict(m, target=None) for m in data.get("messages", [])]
        self.promo_uses, self.sessions, self.idem, self.ref_codes = {}, {}, {}, {}
        self.records, self.overrides, self.tls_port, self.route_down = {}, {}, None, False
        self.nodes = {p["node_id"]: (s, p) for s in data["servers"] for p in s["protocols"]}
        for rc in data["referral"]["codes"]:
            acc = self.new_account(rc["owner_email"].lower())
            acc["referral_code"] = rc["code"].upper()
            self.ref_codes[acc["referral_code"]] = acc["id"]

    def record(self, kind, item):
        self.records.setdefault(kind, []).append(dict(item, received_at=iso(now())))

    def new_account(self, email=None):
        t = now()
        a = {"id": rid("usr_"), "email": email, "guest": email is None, "created": t, "last_active": t,
             "usage": {}, "bonus": {}, "usage_log": [], "state_version": 1, "updated": t, "ents": [],
             "prefs": {"preference_version": 1, "locale": None, "in_app_growth_enabled": True,
                       "push_growth_enabled": True, "email_growth_enabled": False, "email_unsubscribed_at": None},
             "read": set(), "hidden": set(), "referral_code": None, "referrer": None, "ref_verified": False,
             "challenge": None, "referees": [], "claimed": set(), "earned_days": 0, "promo_codes": set(),
             "consumed": set(), "gift": None, "conv_step": 0, "conv_idem": {}, "offer": None, "diag": [],
             "boost": {"first_claimed": False, "grants": [], "lease": None, "prompts": {}}}
        self.accounts[a["id"]] = a
        if email:
            self.by_email[email] = a["id"]
        return a

    def remove_account(self, acc):
        for d in [d for d in self.devices.values() if d["account"] == acc["id"]]:
            remove_device(d)
        for t in self.tokens.values():
            if t["account"] == acc["id"]:
                t["revoked"] = True
        self.by_email.pop(acc["email"], None)
        self.ref_codes.pop(acc["referral_code"], None)
        self.accounts.pop(acc["id"], None)

    def issue_token(self, acc, device_id):
        """One live token per (account, device): a new one revokes the ones before it."""
        for t in self.tokens.values():
            if t["account"] == acc["id"] and t["device"] == device_id:
                t["revoked"] = True
        tok = "stub." + secrets.token_urlsafe(24)
        self.tokens[tok] = {"account": acc["id"], "device": device_id, "expires": now() + OPTS.token_ttl, "revoked": False}
        return tok

    def auth(self, header, required):
        tok = header[7:].strip() if header and header[:7].lower() == "bearer " else None
        if not tok:
            if required:
                raise ApiError(401, "authorization header required", "AUTH_HEADER_REQUIRED")
            return None, None
        rec = self.tokens.get(tok)
        acc = rec and self.accounts.get(rec["account"])
        if not acc or rec["revoked"] or rec["expires"] <= now():
            if required:  # the body the app's BearerAuthInterceptor answers with a renew or a guest repair
                raise ApiError(401, "invalid or expired token", "TOKEN_INVALID")
            return None, None
        if rec["device"] in self.devices:
            self.devices[rec["device"]]["last_seen"] = now()
        return acc, rec


S = State()  # loaded by server.main()


def find_account(body):
    acc = None
    if body.get("account_id"):
        acc = S.accounts.get(body["account_id"])
    elif body.get("email"):
        acc = S.accounts.get(S.by_email.get(body["email"].strip().lower()))
    elif body.get("token"):
        rec = S.tokens.get(body["token"])
        acc = rec and S.accounts.get(rec["account"])
    if not acc:
        raise ApiError(404, "account not found", "ACCOUNT_NOT_FOUND")
    return acc


def flags():
    return deep_merge(S.data["config"]["feature_flags"], S.overrides.get("feature_flags") or {})


# ---------------------------------------------------------------- entitlements and traffic
def ent_active(acc):
    t = now()
    act = sorted((e for e in acc["ents"] if e["start"] <= t < e["end"]), key=lambda e: (e["source"] != "paid", -e["end"]))
    return act[0] if act else None


def premium_end(acc):
    ends = [e["end"] for e in acc["ents"] if e["end"] > now()]
    return max(ends) if ends else None


def grant_premium(acc, source, days, **extra):
    """A paid plan starts now (after any paid time left); a free grant queues after all premium time left."""
    ends = [e["end"] for e in acc["ents"] if source != "paid" or e["source"] == "paid"]
    start = max([now()] + ends)
    e = {"id": rid("ent_"), "source": source, "days": days, "start": start, "end": start + days * DAY, **extra}
    acc["ents"].append(e)
    bump(acc)
    return e


def is_premium(acc): return ent_active(acc) is not None
def limit(acc): return S.data["free"]["traffic_limit_bytes"] + acc["bonus"].get(cycle_id(), 0)
def used(acc): return acc["usage"].get(cycle_id(), 0)
def exhausted(acc): return not is_premium(acc) and used(acc) >= limit(acc)
def fair_use_spent(acc): return is_premium(acc) and used(acc) >= S.data["premium"]["fair_use_bytes"]  # the VIP allowance
def device_limit(acc): return S.data["premium" if is_premium(acc) else "free"]["device_limit"]


def bump(acc):
    acc["state_version"] += 1
    acc["updated"] = now()


def network_access(acc):
    shared = flags().get("free_shared_nodes_enabled") is True
    if acc is None or not exhausted(acc):
        return {"allowed": True, "mode": "full", "independent_nodes_allowed": True, "shared_nodes_allowed": shared,
                "upgrade_prompt_required": False}
    return {"allowed": shared, "mode": "shared_only" if shared else "denied", "reason": "traffic_exhausted",
            "independent_nodes_allowed": False, "shared_nodes_allowed": shared, "upgrade_prompt_required": True}


def traffic_state(acc):
    u, unlimited = used(acc), is_premium(acc)
    lim = None if unlimited else limit(acc)
    return {"traffic_used": u, "traffic_limit": lim, "traffic_remaining": None if unlimited else max(0, lim - u),
            "is_exhausted": exhausted(acc), "is_unlimited": unlimited, "quota_cycle_id": cycle_id(),
            "state_version": acc["state_version"], "updated_at": iso(acc["updated"]), "network_access": network_access(acc)}


def plan_by_id(pid): return next((p for p in S.data["plans"] if p["id"] == pid), None)


def plan_dto(acc):
    e = ent_active(acc)
    if not e:
        return {"id": "free", "name": "Free"}
    p = plan_by_id(e.get("plan_id"))
    if p:
        return {k: p[k] for k in ("id", "name", "duration", "duration_days", "product", "google_product_id",
                                  "billing_period", "name_i18n", "description_i18n", "description", "features") if k in p}
    return {"id": "premium", "name": e.get("plan_name") or S.data["premium"]["plan_name"]}


def access_fields(acc):
    e = ent_active(acc)
    paid = bool(e and e["source"] == "paid")
    return {"has_active_promo": bool(e) and not paid, "promo_expires_at": iso(premium_end(acc)) if e and not paid else None,
            "premium_access_source": None if not e else ("paid" if paid else "promo"),
            "premium_paid_provider": e.get("provider") if paid else None, "plan_expires_at": iso(premium_end(acc)) if e else None}


def entitlement(acc):
    f = access_fields(acc)
    return {k: f[k] for k in ("has_active_promo", "promo_expires_at", "premium_access_source")}


def user_dto(acc):
    return {"id": acc["id"], "email": acc["email"], "status": "active", "plan_name": plan_dto(acc)["name"],
            "is_guest": acc["guest"], "traffic_used": used(acc), "traffic_limit": 0 if is_premium(acc) else limit(acc)}


def login_response(acc, token, dev, is_new, merge=None):
    return {"token": token, "is_new_user": is_new, "user": user_dto(acc), "device": {"id": dev and dev["id"]},
            "traffic_state": traffic_state(acc), "network_access": network_access(acc), "merge_status": merge}


# ---------------------------------------------------------------- devices
def device_of(client_id): return S.devices.get(S.device_owner.get(client_id))
def account_devices(acc): return sorted((d for d in S.devices.values() if d["account"] == acc["id"]), key=lambda d: d["created"])


def revoke_device_tokens(dev):
    for t in S.tokens.values():
        if t["device"] == dev["id"]:
            t["revoked"] = True


def remove_device(dev):
    revoke_device_tokens(dev)
    S.devices.pop(dev["id"], None)
    if S.device_owner.get(dev["client_id"]) == dev["id"]:
        S.device_owner.pop(dev["client_id"])


def bind_device(acc, body):
    """Binds the app's device_id to acc (moving it from another account) and returns the server-side device."""
    client_id = body.get("device_id")
    if not client_id:
        return None
    dev = device_of(client_id)
    if dev and dev["account"] != acc["id"]:
        revoke_device_tokens(dev)
        dev["account"] = acc["id"]
    if not dev:
        dev = {"id": rid("dev_", 6), "account": acc["id"], "client_id": client_id, "platform": body.get("platform") or "android",
               "name": body.get("device_model") or "Android device", "created": now()}
        S.devices[dev["id"]] = dev
        S.device_owner[client_id] = dev["id"]
    for k in ("device_model", "os_version"):
        if body.get(k):
            dev[k] = body[k]
    dev["last_seen"] = now()
    return dev
