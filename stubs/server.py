#!/usr/bin/env python3
"""Local replacement for the app's own server. Standard library only.

Each part is a plain stand-in, not the real service:
  * /api/v1/auth/*               -- sign-in service stand-in: users, tokens and reset codes live in
                                    memory only; a reset code is printed to this console.
  * /api/v1/life-memories/sync   -- memory store stand-in: keeps each user's memories in memory and
                                    answers every change with an ack carrying a server id.
  * /api/v1/ai/parse             -- language-model stand-in: derives kind and candidate from the
                                    text with a few plain rules (time words, lists, else memory).
  * /api/v1/asr/transcribe       -- recogniser stand-in: the "transcript" is the uploaded audio
                                    bytes read as UTF-8 text.
  * /api/v1/tts/speak            -- voice stand-in: a tiny WAV whose samples come from the UTF-8
                                    bytes of the text, sent hex-encoded.

Start: python3 stubs/server.py [--port 16666]   (listens on 127.0.0.1)
"""
import argparse, base64, hashlib, io, json, re, secrets, threading, time, wave
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

TOKEN_TTL_MS = 30 * 24 * 3600 * 1000
RESET_TTL_MS = 15 * 60 * 1000
LOCK = threading.Lock()
USERS = {}      # username.lower() -> user dict
TOKENS = {}     # token -> {"user": key, "expiresAt": ms}
RESETS = {}     # code -> {"user": key, "expiresAt": ms}
MEMORIES = {}   # user key -> {serverId: memory dict}
NEXT_OWNER = [1]


def now_ms():
    return int(time.time() * 1000)


class ApiError(Exception):
    def __init__(self, status, body):
        super().__init__(body.get("error") or body.get("code"))
        self.status, self.body = status, body


def fail(status, error, message=None, **extra):
    body = {"ok": False, "error": error}
    if message:
        body["message"] = message
    body.update(extra)
    raise ApiError(status, body)


# ---------------------------------------------------------------- sign-in service stand-in
def hash_password(password, salt):
    return hashlib.pbkdf2_hmac("sha256", password.encode(), salt, 100_000).hex()


def find_user(identifier):
    ident = identifier.strip().lower()
    if ident in USERS:
        return ident
    return next((k for k, u in USERS.items() if u["email"].lower() == ident), None)


def new_session(key):
    user, token = USERS[key], secrets.token_urlsafe(32)
    TOKENS[token] = {"user": key, "expiresAt": now_ms() + TOKEN_TTL_MS}
    return {"ok": True, "token": token, "ownerId": user["ownerId"], "username": user["username"],
            "displayName": user["displayName"], "email": user["email"],
            "expiresAt": TOKENS[token]["expiresAt"]}


def check_password(password):
    if len(password) < 8:
        fail(400, "weak_password", "密码太弱（至少 8 位）")


def register(body, _auth):
    username = str(body.get("username") or "").strip()
    password = str(body.get("password") or "")
    display = str(body.get("displayName") or "").strip() or username
    email = str(body.get("email") or "").strip()
    if not re.fullmatch(r"[A-Za-z0-9]{3,32}", username):
        fail(400, "invalid_username", "用户名格式：3-32 位字母数字")
    check_password(password)
    if len(display) > 64:
        fail(400, "invalid_display_name", "昵称为空或过长")
    if not email:
        fail(400, "email_required", "请输入用于找回密码的邮箱")
    if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email):
        fail(400, "invalid_email", "邮箱格式不正确")
    if username.lower() in USERS:
        fail(409, "username_taken", "用户名已被占用")
    if any(u["email"].lower() == email.lower() for u in USERS.values()):
        fail(409, "email_already_exists", "该邮箱已被使用")
    salt = secrets.token_bytes(16)
    USERS[username.lower()] = {"ownerId": NEXT_OWNER[0], "username": username, "displayName": display,
                               "email": email, "salt": salt, "hash": hash_password(password, salt),
                               "createdAt": now_ms()}
    NEXT_OWNER[0] += 1
    return 200, new_session(username.lower())


def login(body, _auth):
    key = find_user(str(body.get("username") or ""))
    password = str(body.get("password") or "")
    if key is None or not secrets.compare_digest(
            hash_password(password, USERS[key]["salt"]), USERS[key]["hash"]):
        fail(401, "invalid_credentials", "用户名或密码错误")
    return 200, new_session(key)


def logout(_body, auth):
    TOKENS.pop(auth[1], None)
    return 200, {"ok": True}


def me(_body, auth):
    u = USERS[auth[0]]
    return 200, {"ok": True, "ownerId": u["ownerId"], "username": u["username"],
                 "displayName": u["displayName"], "email": u["email"], "createdAt": u["createdAt"]}


def reset_request(body, _auth):
    key = find_user(str(body.get("identifier") or ""))
    if key is not None:
        code = "%06d" % secrets.randbelow(1_000_000)
        RESETS[code] = {"user": key, "expiresAt": now_ms() + RESET_TTL_MS}
        print(f"[password-reset] code for {USERS[key]['username']} <{USERS[key]['email']}>: {code}",
              flush=True)
    # Same answer whether or not the account exists.
    return 200, {"ok": True, "message": "如果账号存在，验证码已发出（本地替身：见服务器控制台）"}


def reset_confirm(body, _auth):
    code = str(body.get("code") or "").strip()
    password = str(body.get("newPassword") or "")
    if not code:
        fail(400, "reset_token_required", "请输入找回密码验证码")
    entry = RESETS.get(code)
    if entry is None or entry["expiresAt"] < now_ms() or entry["user"] not in USERS:
        RESETS.pop(code, None)
        fail(400, "reset_token_invalid_or_expired", "找回密码验证码无效或已过期")
    check_password(password)
    key, user = entry["user"], USERS[entry["user"]]
    user["salt"] = secrets.token_bytes(16)
    user["hash"] = hash_password(password, user["salt"])
    for table in (RESETS, TOKENS):   # the code is single use; old sessions are revoked
        for k in [k for k, v in table.items() if v["user"] == key]:
            del table[k]
    return 200, {"ok": True, "message": "密码已重置，请重新登录"}


def authorize(headers):
    value = headers.get("Authorization", "")
    token = value[7:].strip() if value.lower().startswith("bearer ") else ""
    if not token:
        fail(401, "missing_token", "未提供登录信息", code="UNAUTHORIZED")
    entry = TOKENS.get(token)
    if entry is None or entry["user"] not in USERS:
        fail(401, "invalid_token", "登录信息无效或已被撤销", code="UNAUTHORIZED")
    if entry["expiresAt"] < now_ms():
        del TOKENS[token]
        fail(401, "expired_token", "登录已过期", code="UNAUTHORIZED")
    return entry["user"], token


# ---------------------------------------------------------------- memory sync
def sync(body, auth):
    changes = body.get("changes")
    if not isinstance(changes, list):
        fail(400, "invalid_changes", "changes 必须是数组")
    store, acks = MEMORIES.setdefault(auth[0], {}), []
    for ch in changes:
        ch = ch if isinstance(ch, dict) else {}
        local_id = str(ch.get("localId") or "")
        op = str(ch.get("operation") or "UPSERT").upper()
        server_id = ch.get("serverId") or next(
            (sid for sid, m in store.items() if m["localId"] == local_id), None)
        ack = {"localId": local_id, "serverId": server_id, "operation": op,
               "syncedAt": now_ms(), "success": False}
        if local_id and op == "UPSERT":
            server_id = server_id or "mem_" + secrets.token_hex(8)
            store[server_id] = {"localId": local_id, **{f: ch.get(f) for f in (
                "content", "happenedAt", "createdAt", "updatedAt", "sourceType", "linkedReminderId")}}
            ack.update(serverId=server_id, success=True)
        elif local_id and op == "DELETE":
            if server_id:
                store.pop(server_id, None)   # deleting twice is not an error
            ack["success"] = True
        acks.append(ack)
    return 200, {"ok": True, "acks": acks, "count": len(store), "serverTime": now_ms()}


# ---------------------------------------------------------------- language-model stand-in
DAY = r"每天|每日|每晚|每早|每周[一二三四五六日天]?|每星期[一二三四五六日天]?|大?后天|今天|明天|今晚|明晚|明早" \
      r"|下周[一二三四五六日天]?|周[一二三四五六日天]|星期[一二三四五六日天]|\d{1,2}月\d{1,2}[日号]|\d{1,2}[日号]"
PART = r"早上|上午|中午|下午|晚上|傍晚|凌晨|夜里|早饭后|午饭后|晚饭后|睡前"
NUM = r"[0-9]{1,2}|[零一二两三四五六七八九十]{1,3}"
CLOCK = rf"(?:{NUM})[点时:：](?:半|一刻|三刻|(?:{NUM})分?)?"
REL = r"(?:[0-9]+|[一二两三四五六七八九十半]+)个?(?:分钟|小时|天)后"
TIME_RE = re.compile(rf"(?:(?:{DAY}|{PART}|{CLOCK}|{REL})\s*)+")
LIST_TRIGGER = re.compile(r"(带上|带好|带|买点|买|准备|清单[:：]?)")
PUNCT = " \t\r\n，,。.！!？?；;：:"


def list_items(text):
    m = None
    for m in LIST_TRIGGER.finditer(text):
        pass
    tail = text[m.end():] if m else text
    parts = re.split(r"[、，,；;/]|和|以及|还有|及", tail)
    return m, [p.strip(PUNCT) for p in parts if p.strip(PUNCT)]


def parse_text(text, kind):
    time_m = TIME_RE.search(text)
    trigger, items = list_items(text)
    if kind == "auto":
        if re.match(r"(帮我)?(记住|记一下|记录)", text):
            kind = "memory"
        elif "、" in text and len(items) >= 2:
            kind = "checklist"
        elif time_m:
            kind = "reminder"
        elif trigger:
            kind = "checklist"
        else:
            kind = "memory"
    if kind == "reminder":
        time_text = time_m.group(0).strip() if time_m else None
        rest = text[:time_m.start()] + text[time_m.end():] if time_m else text
        title = re.sub(r"^(提醒我|叫我|记得|提醒)", "", rest.strip(PUNCT)).strip(PUNCT) or text
        repeat = "daily" if re.search(r"每天|每日|每晚|每早", text) else \
            "weekly" if re.search(r"每周|每星期", text) else "none"
        return kind, {"title": title, "timeText": time_text, "repeat": repeat,
                      "needsUserConfirmation": True}, 0.8 if time_text else 0.4
    if kind == "checklist":
        word = trigger.group(1) if trigger else ""
        title = "购物清单" if word.startswith("买") else "携带清单" if word.startswith("带") else "清单"
        return kind, {"title": title, "items": [{"name": i, "checked": False} for i in items],
                      "needsUserConfirmation": True}, 0.7 if len(items) > 1 else 0.5
    content = re.sub(r"^(帮我)?(记住|记一下|记录)[:：，,]?", "", text).strip(PUNCT) or text
    category = "item_location" if re.search(r"放在|在.*[里上下]", content) else \
        "preference" if re.search(r"喜欢|爱吃|不吃|过敏|习惯", content) else "life_memory"
    return "memory", {"contentPreview": content, "category": category,
                      "needsUserConfirmation": True}, 0.6


def ai_parse(body, _auth):
    text = str(body.get("text") or "").strip()
    kind = str(body.get("kind") or "auto")
    if not text:
        fail(400, "text_required", "text 不能为空")
    if kind not in ("auto", "reminder", "memory", "checklist"):
        fail(400, "invalid_kind", "kind 无效")
    kind, candidate, confidence = parse_text(text, kind)
    return 200, {"ok": True, "provider": "stub-llm", "kind": kind, "candidate": candidate,
                 "confidence": confidence, "sourceTextLength": len(text)}


# ---------------------------------------------------------------- recogniser stand-in
def asr(body, _auth):
    try:
        audio = base64.b64decode(str(body.get("audioBase64") or ""), validate=True)
    except ValueError:
        audio = b""
    if not audio:
        fail(400, "bad_request", "audioBase64 缺失或无效", code="ASR_BAD_REQUEST")
    try:
        text = audio.decode("utf-8").strip()
    except UnicodeDecodeError:
        text = ""   # not text: nothing recognised
    return 200, {"ok": True, "text": text, "provider": "stub-asr",
                 "durationMs": body.get("durationMs", 0), "locale": body.get("locale", "zh-CN")}


# ---------------------------------------------------------------- voice stand-in
def make_wav(text):
    frames = bytearray()
    for b in text.encode("utf-8"):   # one 40 ms square-wave tone per byte, period from the byte
        half = 2 + b % 14
        frames += bytes(128 + (40 if (i // half) % 2 else -40) for i in range(320))
    out = io.BytesIO()
    with wave.open(out, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(bytes(frames))
    return out.getvalue()


def tts(body, _auth):
    text = str(body.get("text") or "").strip()
    if not text:
        fail(400, "text_required", "播报内容不能为空", code="TTS_BAD_REQUEST")
    voice = str(body.get("voiceSlotId") or "default")
    return 200, {"ok": True, "provider": "stub-voice", "voiceSlotId": voice, "audioFormat": "wav",
                 "outputFormat": "hex", "audioHex": make_wav(text).hex(),
                 "scene": body.get("scene", ""), "level": body.get("level", "")}


# ---------------------------------------------------------------- HTTP plumbing
ROUTES = {  # path -> (method, handler, needs bearer token)
    "/api/v1/auth/register": ("POST", register, False),
    "/api/v1/auth/login": ("POST", login, False),
    "/api/v1/auth/logout": ("POST", logout, True),
    "/api/v1/auth/me": ("GET", me, True),
    "/api/v1/auth/password-reset/request": ("POST", reset_request, False),
    "/api/v1/auth/password-reset/confirm": ("POST", reset_confirm, False),
    "/api/v1/life-memories/sync": ("POST", sync, True),
    "/api/v1/ai/parse": ("POST", ai_parse, True),
    "/api/v1/asr/transcribe": ("POST", asr, True),
    "/api/v1/tts/speak": ("POST", tts, True),
}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def handle_any(self, method):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length > 0 else b""
        path = self.path.split("?", 1)[0].rstrip("/")
        try:
            route = ROUTES.get(path)
            if route is None:
                fail(404, "not_found", "no such path")
            if route[0] != method:
                fail(405, "method_not_allowed", f"use {route[0]}")
            try:
                body = json.loads(raw.decode("utf-8")) if raw.strip() else {}
            except (UnicodeDecodeError, json.JSONDecodeError):
                fail(400, "bad_json", "request body is not JSON", code="BAD_REQUEST")
            if not isinstance(body, dict):
                fail(400, "bad_json", "request body must be a JSON object", code="BAD_REQUEST")
            with LOCK:
                status, reply = route[1](body, authorize(self.headers) if route[2] else None)
        except ApiError as e:
            status, reply = e.status, e.body
        data = json.dumps(reply, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def log_message(self, fmt, *args):
        print("[stub] " + fmt % args, flush=True)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=16666)
    port = parser.parse_args().port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"[stub] listening on http://127.0.0.1:{port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
