#!/usr/bin/env python3
"""Replacement for the app's own REST server (the real one can't be had here).

A small working server for signed-in mode, on this machine's loopback: POST /api/<group>/<action>
with one form field `data` holding JSON (or a raw JSON body), replies {"code", "msg", "data"} with the
success and error codes the app's callers compare. Records live in one SQLite file; uploads are kept
in a folder and served by GET /uploads/<name>. E-mail is not sent: each verification key the server
"mails" is appended to <data dir>/outbox.txt (e-mail, act, key), its own store, never to a reply.

    python3 stubs/backend/server.py [--port 8085] [--data DIR]
"""
import argparse, json, os, secrets, sqlite3, sys, threading, time, uuid
from email.parser import BytesParser
from email.policy import default as email_policy
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

MONTHS = ["January", "February", "March", "April", "May", "June", "July", "August", "September",
          "October", "November", "December"]
LOCK = threading.Lock()
ARGS = None
DB = None


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def num(v, cast=float):
    """Coerces a number that may arrive bare, quoted, with a decimal comma, or as "null"."""
    if v is None or isinstance(v, bool):
        return cast(0) if v is None else cast(int(v))
    if isinstance(v, (int, float)):
        return cast(v)
    s = str(v).strip().replace(",", ".")
    if s in ("", "null"):
        return cast(0)
    try:
        return cast(float(s))
    except ValueError:
        return cast(0)


def text(v):
    return "" if v is None or v == "null" else str(v)


class Fail(Exception):
    def __init__(self, code, msg="error"):
        self.code, self.msg = code, msg


def open_db(path):
    db = sqlite3.connect(path, check_same_thread=False)
    db.executescript("""
        CREATE TABLE IF NOT EXISTS users (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, email TEXT UNIQUE,
            pass_md5 TEXT, verified INTEGER DEFAULT 0, device_id TEXT, created TEXT);
        CREATE TABLE IF NOT EXISTS codes (code TEXT, user_id INTEGER, act TEXT, expires REAL);
        CREATE TABLE IF NOT EXISTS records (id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, user_id INTEGER,
            company_id INTEGER, client_id INTEGER, status INTEGER DEFAULT 1, body TEXT);
    """)
    return db


# ---------- records ----------
def put(kind, user_id, body, company_id=0, client_id=0, rid=None, status=1):
    if rid is None:
        cur = DB.execute("INSERT INTO records (kind, user_id, company_id, client_id, status, body) VALUES (?, ?, ?, ?, ?, ?)",
                         (kind, user_id, company_id, client_id, status, "{}"))
        rid = cur.lastrowid
    else:
        DB.execute("UPDATE records SET user_id = ?, company_id = ?, client_id = ?, status = ? WHERE id = ?",
                   (user_id, company_id, client_id, status, rid))
    return rid


def save_body(rid, body):
    DB.execute("UPDATE records SET body = ? WHERE id = ?", (json.dumps(body), rid))


def get(kind, rid, user_id=None):
    row = DB.execute("SELECT id, user_id, company_id, client_id, status, body FROM records WHERE kind = ? AND id = ?",
                     (kind, rid)).fetchone()
    if row is None or (user_id and row[1] != user_id):
        return None
    return row


def rows(kind, user_id, company_id=None, client_id=None, live=True):
    sql, args = "SELECT id, user_id, company_id, client_id, status, body FROM records WHERE kind = ? AND user_id = ?", [kind, user_id]
    if company_id is not None:
        sql += " AND company_id = ?"; args.append(company_id)
    if client_id is not None:
        sql += " AND client_id = ?"; args.append(client_id)
    if live:
        sql += " AND status = 1"
    return DB.execute(sql + " ORDER BY id", args).fetchall()


def user_of(d, prefix, required=True):
    uid = num(d.get("user_id"), int)
    if not uid:
        if required:
            raise Fail(prefix + "_114", "user id missing")
        return 0
    if DB.execute("SELECT 1 FROM users WHERE id = ?", (uid,)).fetchone() is None:
        raise Fail(prefix + "_105", "unknown user")
    return uid


# ---------- generic record kinds (company, client, bank, tax, term, item) ----------
KINDS = {
    # kind: (id key, status key, text fields, number fields, success prefix, list code prefix)
    "company": ("company_id", "company_status",
                ["company_title", "company_tagline", "company_email", "company_number", "company_address",
                 "company_postalcode", "company_city", "company_country", "company_logo", "company_ntn",
                 "company_gst_number", "company_regdate"], ["company_isdefault"], "co", "co"),
    "client": ("client_id", "client_status",
               ["client_name", "client_email", "client_no", "client_address", "client_postalcode", "client_city",
                "client_country", "client_ntn", "client_gst_number", "client_date"], [], "co", "co"),
    "bank": ("bank_info_id", "bank_status", ["bank_name", "account_title", "account_number", "swift_code"], [], "", ""),
    "tax": ("tax_id", "tax_status", ["tax_label", "tax_tagline", "tax_date"], ["tax_percent"], "ta", "si"),
    "about": ("term_id", "term_status", ["term_tagline", "term_details", "term_date"], [], "tc", "si"),
    "item": ("item_id", "item_status",
             ["item_title", "item_details", "item_tax_label", "item_date"],
             ["item_price", "item_discount", "item_tax_percent", "item_tax_type", "item_tax_status", "item_quantity"],
             "it", "it"),
}
INTS = {"item_tax_type", "item_tax_status", "item_quantity", "company_isdefault"}


def code(prefix, n):
    return "%s_%s" % (prefix, n) if prefix else str(n)


def fill(kind, body, d, adding):
    _, _, texts, nums, _, _ = KINDS[kind]
    for k in texts:
        if k in d or adding:
            body[k] = text(d.get(k))
    for k in nums:
        if k in d or adding:
            body[k] = num(d.get(k), int if k in INTS else float)


def shape(kind, row):
    idk, stk = KINDS[kind][0], KINDS[kind][1]
    body = json.loads(row[5])
    body[idk] = row[0]
    body[stk] = row[4]
    body["user_id"] = str(row[1])
    if kind != "company":
        body["company_id"] = row[2]
    if kind == "item":
        body["item_id"] = str(row[0])
    return body


def record_add(kind, d, uid=None):
    idk, stk, _, _, p, _ = KINDS[kind]
    uid = uid if uid is not None else user_of(d, p or "co")
    body = {}
    fill(kind, body, d, True)
    company = num(d.get("company_id"), int)
    rid = put(kind, uid, body, company_id=company if kind != "company" else 0)
    if kind == "company":
        DB.execute("UPDATE records SET company_id = ? WHERE id = ?", (rid, rid))
    save_body(rid, body)
    return rid


def record_edit(kind, d):
    idk, stk, _, _, p, _ = KINDS[kind]
    rid = num(d.get(idk), int)
    uid = num(d.get("user_id"), int) or None
    row = get(kind, rid, uid)
    if row is None:
        raise Fail(code(p, 116), "no record")
    body = json.loads(row[5])
    fill(kind, body, d, False)
    company = num(d.get("company_id"), int) or row[2]
    DB.execute("UPDATE records SET company_id = ? WHERE id = ?", (company, rid))
    save_body(rid, body)
    return shape(kind, get(kind, rid))


def generic(group, action, d):
    kind = group
    idk, stk, _, _, p, lp = KINDS[kind]
    if action == "add":
        rid = record_add(kind, d)
        return code(p, 200), shape(kind, get(kind, rid))
    if action == "edit":
        return code(p, 200), record_edit(kind, d)
    if action == "list":
        uid = user_of(d, lp or "co")
        company = None if kind == "company" else num(d.get("company_id"), int)
        found = [shape(kind, r) for r in rows(kind, uid, company)]
        return (code(lp, 200), found) if found else (code(lp, 116), [])
    if action == "info":
        row = get(kind, num(d.get(idk), int), num(d.get("user_id"), int) or None)
        if row is None:
            raise Fail(code(p, 116), "no record")
        return code(p, 200), shape(kind, row)
    if action == "del" and kind == "item":
        row = get(kind, num(d.get("item_id"), int))
        if row is None:
            raise Fail("116", "no record")
        DB.execute("UPDATE records SET status = 0 WHERE id = ?", (row[0],))
        return "200", None
    if action == "stock" and kind == "item":
        for s in d.get("item_stock") or []:
            row = get("item", num(s.get("item_id"), int))
            if row is None:
                continue
            body = json.loads(row[5])
            q = num(s.get("item_quantity"), int)
            body["item_quantity"] = int(body.get("item_quantity", 0)) + (q if num(s.get("stock_action"), int) == 1 else -q)
            save_body(row[0], body)
        return "it_200", None
    raise Fail(code(p, 115), "unknown action")


# ---------- users ----------
def send_key(uid, email, act):
    DB.execute("DELETE FROM codes WHERE user_id = ? AND act = ?", (uid, act))
    key = None  # user/verifykey has only the key to find the user by, so no two pending keys are equal
    while key is None or DB.execute("SELECT 1 FROM codes WHERE code = ?", (key,)).fetchone():
        key = "%06d" % secrets.randbelow(1000000)
    DB.execute("INSERT INTO codes VALUES (?, ?, ?, ?)", (key, uid, act, time.time() + 3600))
    with open(os.path.join(ARGS.data, "outbox.txt"), "a") as f:
        f.write("%s\t%s\t%s\n" % (email, act, key))
    DB.commit()  # a key that was "mailed" stays valid even when the request then answers an error


def user_data(row, extra=None):
    out = {"user_id": str(row[0]), "user_name": row[1], "user_email": row[2], "user_status": "1"}
    out.update(extra or {})
    return out


def user(action, d):
    q = "SELECT id, name, email, pass_md5, verified FROM users WHERE lower(email) = lower(?)"
    if action == "add":
        name, email, pw = text(d.get("user_name")).strip(), text(d.get("user_email")).strip(), text(d.get("user_pass"))
        if not name or "@" not in email or not pw:
            raise Fail("pr_114", "required fields")
        if DB.execute(q, (email,)).fetchone():
            raise Fail("pr_120", "user already exists")
        uid = DB.execute("INSERT INTO users (name, email, pass_md5, device_id, created) VALUES (?, ?, ?, ?, ?)",
                         (name, email, pw, text(d.get("device_id")), now())).lastrowid
        send_key(uid, email, "validate_email")
        return "pr_200", user_data((uid, name, email))
    if action == "login":
        row = DB.execute(q, (text(d.get("user_email")).strip(),)).fetchone()
        if "user_pass" not in d:  # social login: no password, create the user if needed
            if row is None:
                uid = DB.execute("INSERT INTO users (name, email, pass_md5, verified, created) VALUES (?, ?, '', 1, ?)",
                                 (text(d.get("user_name")), text(d.get("user_email")), now())).lastrowid
                return "pr_200", user_data((uid, text(d.get("user_name")), text(d.get("user_email"))), {"is_register": True})
            return "pr_200", user_data(row, {"is_register": False})
        if row is None or row[3] != text(d.get("user_pass")):
            raise Fail("pr_116", "invalid email or password")
        if not row[4]:
            send_key(row[0], row[2], "validate_email")
            raise Fail("pr_121", "verify your e-mail")
        return "pr_200", user_data(row, {"is_register": False})
    if action == "forgotpass":
        row = DB.execute(q, (text(d.get("user_email")).strip(),)).fetchone()
        if row is None:
            raise Fail("pr_305", "no user found")
        send_key(row[0], row[2], text(d.get("act")) or "forgot_password")
        return "pr_200", None
    if action == "verifykey":
        act = text(d.get("act")) or "validate_email"
        found = DB.execute("SELECT user_id FROM codes WHERE code = ? AND act = ? AND expires > ?",
                           (text(d.get("key")).strip(), act, time.time())).fetchone()
        if found is None:
            raise Fail("pr_116", "wrong or expired key")
        if act == "forgot_password":
            DB.execute("UPDATE users SET pass_md5 = ? WHERE id = ?", (text(d.get("new_password")), found[0]))
        else:
            DB.execute("UPDATE users SET verified = 1 WHERE id = ?", (found[0],))
        DB.execute("DELETE FROM codes WHERE user_id = ? AND act = ?", (found[0], act))
        return "pr_200", None
    if action == "edit":
        uid = user_of(d, "pr")
        row = DB.execute("SELECT id, name, email, pass_md5, verified FROM users WHERE id = ?", (uid,)).fetchone()
        name, email = text(d.get("user_name")) or row[1], text(d.get("user_email")) or row[2]
        other = DB.execute(q, (email,)).fetchone()
        if other and other[0] != uid:
            raise Fail("pr_301", "email already registered")
        # the app sends a stale password with a new name: change the password only with the same name
        pw = text(d.get("user_pass")) if name == row[1] and text(d.get("user_pass")) else row[3]
        DB.execute("UPDATE users SET name = ?, email = ?, pass_md5 = ? WHERE id = ?", (name, email, pw, uid))
        return "pr_200", user_data((uid, name, email))
    raise Fail("pr_115", "unknown action")


# ---------- invoices ----------
def invoice_index(body):
    items = body.get("item") or []
    return {
        "type": num(body.get("invoice_type"), int), "status": num(body.get("invoice_status"), int),
        "total": num(body.get("invoice_total_price")), "pending": num(body.get("invoice_pending_amount")),
        "date": text(body.get("invoice_date")), "items": len(items),
    }


def normalise_invoice(body):
    for k in ("signature_id", "buyer_signature_id"):
        body[k] = str(num(body.get(k), int))
    body["discount_type"] = str(num(body.get("discount_type"), int))
    for it in body.get("item") or []:
        it["item_tax_percent"] = num(it.get("item_tax_percent"))
        it.setdefault("item_status", 1)
    return body


def invoices(uid, company=None, client=None):
    out = []
    for r in rows("invoice", uid, company, client):
        body = json.loads(r[5])
        body["invoice_id"] = r[0]
        out.append(body)
    return out


def invoice(action, d):
    if action in ("add", "edit"):
        uid = user_of(d, "inv")
        body = dict(d)
        body.pop("token", None)
        company, client = num(d.get("company_id"), int), num(d.get("client_id"), int)
        if action == "add":
            rid = put("invoice", uid, body, company, client)
        else:
            rid = num(d.get("invoice_id"), int)
            if get("invoice", rid, uid) is None:
                raise Fail("inv_116", "no record")
            put("invoice", uid, body, company, client, rid=rid)
        body["invoice_id"] = rid
        save_body(rid, body)
        return "inv_200", {"invoice_id": rid}
    if action == "info":
        row = get("invoice", num(d.get("invoice_id"), int), num(d.get("user_id"), int) or None)
        if row is None or row[4] != 1:
            raise Fail("inv_116", "no record")
        body = json.loads(row[5])
        body["invoice_id"] = row[0]
        return "inv_200", normalise_invoice(body)
    if action == "del":
        ids = d.get("invoice_id")
        ids = ids if isinstance(ids, list) else [ids]
        hit = 0
        for i in ids:
            if get("invoice", num(i, int)) is not None:
                DB.execute("UPDATE records SET status = 0 WHERE kind = 'invoice' AND id = ?", (num(i, int),))
                hit += 1
        if not hit:
            raise Fail("inv_116", "no record")
        return "inv_200", None
    if action == "list":
        uid = user_of(d, "inv")
        company = num(d.get("company_id"), int) or None
        out = []
        for b in reversed(invoices(uid, company, num(d.get("client_id"), int) or None)):
            if "invoice_type" in d and num(d.get("invoice_type"), int) and num(b.get("invoice_type"), int) != num(d.get("invoice_type"), int):
                continue
            comp = get("company", num(b.get("company_id"), int))
            cli = get("client", num(b.get("client_id"), int))
            cb = json.loads(comp[5]) if comp else {}
            kb = json.loads(cli[5]) if cli else {}
            out.append({k: b.get(k) for k in ("invoice_id", "invoice_number", "invoice_date", "invoice_status",
                                              "invoice_type", "is_shipping", "invoice_greetings")} | {
                "invoice_total_price": str(num(b.get("invoice_total_price"))),
                "invoice_pending_amount": str(num(b.get("invoice_pending_amount"))),
                "currency_id": str(num(b.get("currency_id"), int)),
                "company_title": cb.get("company_title", ""), "company_logo": cb.get("company_logo", ""),
                "client_name": kb.get("client_name", ""), "client_no": kb.get("client_no", ""),
                "client_email": kb.get("client_email", "")})
        return ("inv_200", out) if out else ("inv_116", [])
    if action == "report":
        uid = user_of(d, "inv")
        return report([b for b in invoices(uid, num(d.get("company_id"), int)) if num(b.get("invoice_type"), int) == 1])
    if action == "statement":
        uid = user_of(d, "inv")
        out = []
        for b in invoices(uid, None, num(d.get("client_id"), int)):
            if num(b.get("invoice_type"), int) != 1:
                continue
            out.append({"invoice_id": b["invoice_id"], "invoice_number": b.get("invoice_number", ""),
                        "invoice_date": b.get("invoice_date", ""), "currency_id": str(num(b.get("currency_id"), int)),
                        "invoice_total_price": num(b.get("invoice_total_price")),
                        "invoice_pending_amount": num(b.get("invoice_pending_amount")),
                        "invoice_payment_status": b.get("invoice_payment_status", 1),
                        "all_payments": [{"paid_amount": num(p.get("paid_amount")), "payment_date": p.get("payment_date", ""),
                                          "payment_method": p.get("payment_method", "")} for p in b.get("all_payments") or []]})
        return ("inv_200", out) if out else ("inv_116", [])
    raise Fail("inv_115", "unknown action")


def report(found):
    years = {}
    for b in found:
        date = text(b.get("invoice_date"))
        y, m = (int(date[0:4]), int(date[5:7])) if len(date) >= 7 and date[:4].isdigit() else (0, 1)
        total, pending = num(b.get("invoice_total_price")), num(b.get("invoice_pending_amount"))
        paid = total - pending
        yr = years.setdefault(y, {"year": y, "months": {}, "clients": [], "rows": []})
        yr["rows"].append((m, b.get("client_id"), paid, pending))
        yr["clients"].append({"report_date": date, "client_name": client_name(b.get("client_id")),
                              "invoice_number": b.get("invoice_number", ""), "client_id": num(b.get("client_id"), int),
                              "total_paid": paid, "total_pending": pending})
    out = []
    for y in sorted(years, reverse=True):
        yr = years[y]
        entry = totals(yr["rows"])
        entry["year"] = y
        entry["all_months"] = [dict(totals([r for r in yr["rows"] if r[0] == m]), month=MONTHS[m - 1])
                               for m in sorted({r[0] for r in yr["rows"]})]
        entry["all_clients"] = yr["clients"]
        out.append(entry)
    return ("inv_200", out) if out else ("inv_116", [])


def totals(rs):
    paid = [r for r in rs if r[2] > 0]
    pend = [r for r in rs if r[3] > 0]
    return {"total_paid": sum(r[2] for r in rs), "total_pending": sum(r[3] for r in rs),
            "total_paid_invoices": len(paid), "total_pending_invoices": len(pend),
            "total_paid_clients": len({r[1] for r in paid}), "total_pending_clients": len({r[1] for r in pend})}


def client_name(cid):
    row = get("client", num(cid, int))
    return json.loads(row[5]).get("client_name", "") if row else ""


def client_payment(d):
    uid = user_of(d, "inv")
    out = [{"invoice_id": b["invoice_id"], "currency_id": str(num(b.get("currency_id"), int)),
            "invoice_total_price": num(b.get("invoice_total_price")),
            "invoice_pending_amount": num(b.get("invoice_pending_amount"))}
           for b in invoices(uid, num(d.get("company_id"), int), num(d.get("client_id"), int))
           if num(b.get("invoice_type"), int) == 1]
    return ("inv_200", out) if out else ("inv_116", [])


def signature(action, d):
    uid = user_of(d, "si")
    body = {"signature_url": text(d.get("signature_url")), "signature_type": num(d.get("signature_type"), int),
            "signature_date": now(), "signature_status": "1"}
    company = num(d.get("company_id"), int)
    rid = num(d.get("signature_id"), int) if action == "edit" else None
    if rid is not None and get("signature", rid, uid) is None:
        raise Fail("si_116", "no record")
    rid = put("signature", uid, body, company, rid=rid)
    save_body(rid, body)
    return "si_200", dict(body, signature_id=rid, company_id=company, user_id=str(uid))


# ---------- general ----------
def bulk(d):
    uid = user_of(d, "ge")
    ids = {}

    def remap(kind, items, idk, **fk):
        for it in items or []:
            local = num(it.get(idk), int)
            for key, (kind2, default) in fk.items():
                it[key] = ids.get((kind2, num(it.get(key), int)), default if default is not None else num(it.get(key), int))
            ids[(kind, local)] = record_add(kind, it, uid)
            if kind == "item":
                row = get("item", ids[(kind, local)])
                DB.execute("UPDATE records SET status = ? WHERE id = ?", (num(it.get("item_status", 1), int), row[0]))
    try:
        remap("company", d.get("bulk_company"), "company_id")
        remap("client", d.get("bulk_client"), "client_id", company_id=("company", 0))
        remap("tax", d.get("bulk_tax"), "tax_id", company_id=("company", 0))
        remap("about", d.get("bulk_term"), "term_id", company_id=("company", 0))
        remap("item", d.get("bulk_item"), "item_id", company_id=("company", 0))
        for b in d.get("bulk_user_bank") or []:
            b["company_id"] = ids.get(("company", num(b.get("company_id"), int)), 0)
            ids[("bank", num(b.get("bank_info_id") or b.get("id"), int))] = record_add("bank", b, uid)
        for s in d.get("bulk_signature") or []:
            company = ids.get(("company", num(s.get("company_id"), int)), 0)
            body = {"signature_url": text(s.get("signature_url")), "signature_type": num(s.get("signature_type"), int),
                    "signature_date": text(s.get("signature_date")), "signature_status": "1"}
            rid = put("signature", uid, body, company)
            save_body(rid, body)
            ids[("signature", num(s.get("signature_id"), int))] = rid
        pending = []
        for inv in d.get("bulk_invoice") or []:
            local = num(inv.get("invoice_id"), int)
            inv["company_id"] = ids.get(("company", num(inv.get("company_id"), int)), 0)
            inv["client_id"] = ids.get(("client", num(inv.get("client_id"), int)), 0)
            inv["invoice_default_bank"] = ids.get(("bank", num(inv.get("invoice_default_bank"), int)), 0)
            inv["term_id"] = ids.get(("about", num(inv.get("term_id"), int)), 0)
            for k in ("signature_id", "buyer_signature_id"):
                inv[k] = str(ids.get(("signature", num(inv.get(k), int)), 0))
            for it in inv.get("item") or []:
                it["item_id"] = ids.get(("item", num(it.get("item_id"), int)), 0)
            for t in inv.get("extratax") or []:
                t["tax_id"] = ids.get(("tax", num(t.get("tax_id"), int)), 0)
            rid = put("invoice", uid, inv, inv["company_id"], inv["client_id"])
            ids[("invoice", local)] = rid
            pending.append((rid, inv))
        for rid, inv in pending:  # second pass: an invoice made from an estimate names it as parent
            inv["parent_id"] = ids.get(("invoice", num(inv.get("parent_id"), int)), 0)
            inv["invoice_id"] = rid
            save_body(rid, inv)
    except (AttributeError, TypeError, ValueError) as e:
        raise Fail("ge_115", "invalid format: %s" % e)
    return "ge_200", None


def upload(handler, body):
    ctype = handler.headers.get("Content-Type", "")
    msg = BytesParser(policy=email_policy).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
    for part in msg.iter_parts():
        if part.get_param("name", header="content-disposition") == "file":
            data = part.get_payload(decode=True) or b""
            if len(data) > 5 * 1024 * 1024:
                raise Fail("ge_122", "image too large")
            ext = os.path.splitext(part.get_filename() or "")[1] or ".png"
            name = uuid.uuid4().hex + ext
            with open(os.path.join(ARGS.data, "uploads", name), "wb") as f:
                f.write(data)
            host = handler.headers.get("Host", "127.0.0.1:%d" % ARGS.port)
            return "ge_200", {"url": "http://%s/uploads/%s" % (host, name)}
    raise Fail("ge_114", "no file")


def dispatch(handler, path, raw):
    parts = path.strip("/").split("/")
    if len(parts) < 3 or parts[0] != "api":
        raise Fail("115", "unknown endpoint")
    group, action = parts[1], parts[2]
    if group == "general" and action == "upload":
        return upload(handler, raw)
    ctype = handler.headers.get("Content-Type", "")
    payload = raw.decode("utf-8", "replace")
    if "application/x-www-form-urlencoded" in ctype:
        payload = (parse_qs(payload, keep_blank_values=True).get("data") or ["{}"])[0]
    prefix = {"user": "pr", "general": "ge", "company": "co", "client": "co", "tax": "ta", "about": "tc",
              "item": "it", "signature": "si", "invoice": "inv", "bank": ""}.get(group, "")
    try:
        d = json.loads(payload, strict=False)
    except ValueError:
        raise Fail(code(prefix, 115), "invalid format")
    if not isinstance(d, dict):
        raise Fail(code(prefix, 115), "invalid format")
    if group == "user":
        return user(action, d)
    if group == "general" and action == "bulk":
        return bulk(d)
    if group == "invoice":
        return invoice(action, d)
    if group == "client" and action == "payment":
        return client_payment(d)
    if group == "signature":
        return signature(action, d)
    if group in KINDS:
        return generic(group, action, d)
    raise Fail(code(prefix, 115), "unknown endpoint")


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, ctype="application/json"):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        name = os.path.basename(self.path)
        path = os.path.join(ARGS.data, "uploads", name)
        if self.path.startswith("/uploads/") and os.path.isfile(path):
            with open(path, "rb") as f:
                return self.reply(200, f.read(), "image/*")
        self.reply(404, b"{}")

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length", 0) or 0))
        with LOCK:
            try:
                c, data = dispatch(self, self.path, raw)
                msg = "success" if c.endswith("200") else "no record"
                DB.commit()
            except Fail as f:
                DB.rollback()
                c, data, msg = f.code, None, f.msg
        self.reply(200, json.dumps({"code": c, "msg": msg, "data": data}).encode())

    def log_message(self, fmt, *a):
        if ARGS.verbose:
            sys.stderr.write("backend: " + fmt % a + "\n")


def main():
    global ARGS, DB
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument("--port", type=int, default=int(os.environ.get("BACKEND_PORT", 8085)))
    p.add_argument("--data", default=os.environ.get("BACKEND_DATA", "/tmp/invoice-backend"))
    p.add_argument("--verbose", action="store_true")
    ARGS = p.parse_args()
    os.makedirs(os.path.join(ARGS.data, "uploads"), exist_ok=True)
    DB = open_db(os.path.join(ARGS.data, "backend.db"))
    server = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    print("backend replacement on http://127.0.0.1:%d/api/ (data in %s)" % (ARGS.port, ARGS.data), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
