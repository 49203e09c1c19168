#!/usr/bin/env python3
"""Stand-in for the app's servers, which can't be had here.

One small HTTP server, standard library only, that answers as an HTTP proxy: the app's JVM is
pointed at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so every request line
carries the absolute URL (GET http://open.videoapp.example/... HTTP/1.1) and is routed here by
host and path.  It stands in for app_conf.videoapp.example (conf.json), open.videoapp.example and
open.videosite.example (the API that httpData and UserService call), gslb.videoapp.example (ip
info, play addresses, video bytes), up.videosite.example (upload token and upload) and
type.videosite.example (publishing).  All data comes from seed.json beside this file and is kept
in memory: logins issue passports that later calls read back from the selbemex-passport header,
and comments, likes, follows, collections, records, sign-ups, uploads and the rest change what
later calls return.  Images are plain placeholder PNGs, videos plain bytes.

Usage: python3 server.py PORT
"""
import json
import os
import re
import secrets
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
API = "http://open.videoapp.example"
GSLB = "http://gslb.videoapp.example"
UP = "http://up.videosite.example"
LOCK = threading.Lock()


def now_ms():
    return int(time.time() * 1000)


def ok(body=None, msg="成功"):
    return {"code": "1000", "msg": msg, "body": body}


def fail(msg, code="1001"):
    return {"code": code, "msg": msg, "body": None}


def page_of(items, page, size):
    page, size = max(int(page or 1), 1), max(int(size or 10), 1)
    return items[(page - 1) * size:page * size], (len(items) + size - 1) // size


def png(seed):
    """A 16x16 solid PNG whose colour follows the name, so pictures can be told apart."""
    h = sum(seed.encode()) * 2654435761
    rgb = bytes([(h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF])
    raw = b"".join(b"\x00" + rgb * 16 for _ in range(16))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def video_bytes(name, size=64 * 1024):
    block = (name + "\n").encode()
    return (block * (size // len(block) + 1))[:size]


class Store:
    def __init__(self, seed):
        self.users = {u["id"]: u for u in seed["users"]}
        self.videos = {v["id"]: v for v in seed["videos"]}
        self.order = [v["id"] for v in seed["videos"]]
        self.conferences = {c["id"]: c for c in seed["conferences"]}
        self.live = seed["live"]
        self.home = seed["home"]
        self.ad = seed["ad"]
        self.version = seed["version"]
        self.ip = seed["ip"]
        self.hot = {w: 0 for w in seed["hotwords"]}
        self.wins = seed["wins"]
        self.comments = []
        for c in seed["comments"]:
            self.add_comment(c["type"], c["resourceId"], c["userId"], c["content"], c["source"])
        self.passports = {}
        self.records, self.stores, self.uploads = [], [], {}
        self.diggs, self.follows, self.signed, self.live_signed = set(), set(), set(), set()
        self.next_id = 10000

    def new_id(self, prefix):
        self.next_id += 1
        return "%s%d" % (prefix, self.next_id)

    def add_comment(self, ctype, rid, uid, content, source):
        self.comments.insert(0, {"id": "m%d" % (len(self.comments) + 1), "type": str(ctype),
                                 "resourceId": rid, "userId": uid, "content": content,
                                 "source": source, "support": 0, "published": now_ms()})

    # ---- shapes the app reads ----
    def user_json(self, u):
        return {"id": u["id"], "name": u["name"], "imageUrl": u["imageUrl"], "link": u["link"],
                "visited": u["visited"], "fansCount": u["fansCount"], "support": u["support"]}

    def video_json(self, v):
        return {"id": v["id"], "videoId": v["id"], "title": v["title"], "click": v["click"],
                "clickNum": v["click"], "imageUrl": v["imageUrl"], "changeTime": v["time"],
                "description": v["description"], "userName": self.users[v["userId"]]["name"],
                "user": self.user_json(self.users[v["userId"]])}

    def conference_json(self, c, user):
        applicant = self.users[c["applicantId"]]
        return {"id": c["id"], "title": c["title"], "videoId": c["videos"][0], "intro": c["intro"],
                "description": c["intro"], "begin": c["begin"], "end": c["end"],
                "status": c["status"], "teamCount": len(c["members"]),
                "videoCount": len(c["videos"]), "imageUrl": c["imageUrl"],
                "categoryName": c["categoryName"],
                "statusWithUser": "1" if user and user["id"] in c["members"] else "0",
                "applicant": {"id": applicant["id"], "name": applicant["name"],
                              "imageUrl": applicant["imageUrl"]}}

    def home_item(self, item):
        kind, ref = item["type"], item.get("id", "")
        if kind == "video":
            v = self.videos[ref]
            return {"type": "video", "title": v["title"], "thumb": v["imageUrl"], "id": ref,
                    "link": "", "detail": {"id": ref, "total_pv": v["click"]},
                    "user": self.user_json(self.users[v["userId"]])}
        if kind == "conference":
            c = self.conferences[ref]
            return {"type": "conference", "title": c["title"], "thumb": c["imageUrl"], "id": ref,
                    "link": "", "detail": {"id": ref}}
        if kind == "user":
            u = self.users[ref]
            return {"type": "user", "id": ref, "title": u["name"], "subtitle": u["fansCount"],
                    "thumb": u["imageUrl"], "link": u["link"],
                    "detail": {"id": ref, "nick": u["name"], "fansCount": u["fansCount"],
                               "support": u["support"]}}
        return {"type": kind, "title": item["title"], "thumb": item["thumb"], "id": "",
                "link": item["link"]}

    def search(self, category, keywords):
        found = [self.videos[i] for i in self.order
                 if self.videos[i]["status"] == "1"
                 and (not category or self.videos[i]["category"] == category)
                 and (not keywords or keywords in self.videos[i]["title"])]
        if keywords:
            self.hot[keywords] = self.hot.get(keywords, 0) + 1
        return found

    def login(self, user):
        token = secrets.token_hex(16)
        self.passports[token] = user["id"]
        return ok({"id": user["id"], "name": user["name"], "imageUrl": user["imageUrl"],
                   "link": user["link"], "visited": user["visited"]}, "登录成功"), token


def api(store, path, q, user, body):
    """The API of open.videoapp.example and open.videosite.example. Returns (answer, passport)."""
    s = store
    need_login = fail("请先登录")
    if path == "/conf.json":
        return {"code": "1000", "api": API + "/"}, None
    if path == "/layout/selbemex_home_page":
        return ok([{"title": sec["title"], "is_slider": sec["title"] == "首页滚动", "box_id": n,
                    "cid": 0, "results": [s.home_item(i) for i in sec["items"]]}
                   for n, sec in enumerate(s.home)]), None
    if path == "/video/detail":
        v = s.videos.get(q.get("id"))
        if not v:
            return fail("视频不存在"), None
        v["click"] += 1
        return ok(s.video_json(v)), None
    if path == "/video/getRelatedVideos":
        v = s.videos.get(q.get("id"))
        related = [s.video_json(x) for x in s.search(v["category"] if v else "", "") if x is not v]
        return ok({"resources": related[:15]}), None
    if path in ("/search/video/by_type", "/search/video/by_keywords"):
        found = s.search(q.get("category", ""), q.get("keywords", ""))
        if q.get("orderby", q.get("sort", "published")) != "published":
            found.sort(key=lambda v: -v["click"])
        else:
            found.sort(key=lambda v: -v["time"])
        rows, pages = page_of(found, q.get("page"), q.get("size"))
        return ok({"totalCount": len(found), "totalPage": pages,
                   "resources": [s.video_json(v) for v in rows]}), None
    if path == "/search/keyword/complete":
        key = q.get("keywords", "")
        words = [w for w in list(s.hot) + [s.videos[i]["title"] for i in s.order] if key in w]
        return ok([{"c": w} for w in dict.fromkeys(words)][:10]), None
    if path == "/search/keyword/hotkey":
        ranked = sorted(s.hot, key=lambda w: -s.hot[w])
        return ok(ranked[:int(q.get("num", 6))]), None
    if path == "/user/recommend":
        return ok([s.user_json(u) for u in s.users.values() if u.get("recommend")]), None
    if path == "/user/login":
        if "platformName" in q:
            key = q["platformName"] + ":" + q.get("usid", "")
            found = [u for u in s.users.values() if u.get("platform") == key]
            if not found:
                uid = s.new_id("p")
                s.users[uid] = {"id": uid, "account": "", "pwd": "", "platform": key,
                                "name": q.get("userName") or key,
                                "imageUrl": q.get("iconUrl") or "%s/img/%s.png" % (API, uid),
                                "link": "", "visited": 0, "fansCount": 0, "support": 0, "intro": "",
                                "extend": {}}
                found = [s.users[uid]]
            return s.login(found[0])
        found = [u for u in s.users.values() if u["account"] == q.get("account", "").strip()]
        if not found or found[0]["pwd"] != q.get("pwd"):
            return fail("账号或密码错误", "1002"), None
        return s.login(found[0])
    if path == "/user/register":
        account = q.get("account", "").strip()
        if not account or not q.get("pwd"):
            return fail("账号和密码不能为空"), None
        if any(u["account"] == account for u in s.users.values()):
            return fail("该账号已被注册"), None
        uid = s.new_id("u")
        s.users[uid] = {"id": uid, "account": account, "pwd": q["pwd"],
                        "name": account.split("@")[0], "imageUrl": "%s/img/%s.png" % (API, uid),
                        "link": "", "visited": 0, "fansCount": 0, "support": 0, "intro": "",
                        "extend": {}}
        return ok(None, "注册成功"), None
    if path == "/ip.json":
        return dict(s.ip), None
    if path == "/version":
        return ok({"android": s.version}), None
    if path == "/ad":
        return ok([{"ad": [s.ad]}]), None
    if path == "/live/program":
        return ok(s.live), None
    if path == "/conference/detail":
        c = s.conferences.get(q.get("id"))
        return (ok(s.conference_json(c, user)) if c else fail("发布会不存在")), None
    if path == "/conference/participators":
        c = s.conferences.get(q.get("id"))
        rows, _ = page_of(c["members"], q.get("page"), q.get("size"))
        return ok({"total": len(c["members"]),
                   "records": [s.user_json(s.users[m]) for m in rows]}), None
    if path == "/conference/videoList":
        c = s.conferences.get(q.get("id"))
        rows, _ = page_of(c["videos"], q.get("page"), q.get("size"))
        return ok({"total": len(c["videos"]),
                   "records": [s.video_json(s.videos[v]) for v in rows]}), None
    if path == "/conference/list":
        kw, status = q.get("kw", "").strip(), q.get("status", "all")
        found = [s.conference_json(c, user) for c in s.conferences.values()
                 if kw in c["title"] and (status == "all" or str(c["status"]) == status)]
        rows, _ = page_of(found, q.get("page"), q.get("size"))
        return ok({"total": len(found), "records": rows}), None
    if path == "/comment/video":
        found = [c for c in s.comments
                 if c["type"] == q.get("commentType") and c["resourceId"] == q.get("resourceId")]
        rows, _ = page_of(found, q.get("page"), q.get("size"))
        return ok({"total": len(found), "comments": [
            {"id": c["id"], "support": c["support"], "source": c["source"], "content": c["content"],
             "published": time.strftime("%Y-%m-%d %H:%M", time.localtime(c["published"] / 1000)),
             "user": {"id": c["userId"], "name": s.users[c["userId"]]["name"],
                      "imageUrl": s.users[c["userId"]]["imageUrl"]}} for c in rows]}), None
    if path == "/collect/downInfo":
        v = s.videos.get(q.get("id"))
        if not v:
            return fail("视频不存在"), None
        v["downloads"] = v.get("downloads", 0) + 1
        return ok(None, "成功"), None

    if path == "/upload":  # the token from tk.action stands for the user
        up = s.uploads.get(q.get("token"))
        if not up:
            return fail("token 无效"), None
        if body is None:
            return {"code": "1000", "start": len(up["data"])}, None
        up["data"] = up["data"][:int(q.get("start", 0))] + body
        if len(up["data"]) < up["size"]:
            return {"code": "1000", "start": len(up["data"])}, None
        return {"code": "1000", "path": "/files/%s.mp4" % q["token"],
                "image": "%s/img/%s.png" % (UP, q["token"]), "playTime": "0", "bps": "0"}, None
    # ---- calls that need a user ----
    if user is None:
        if path == "/video/support":
            v = s.videos.get(q.get("resource_id"))
            if v and q.get("opt") == "1":
                v["support"] += 1
                s.users[v["userId"]]["support"] += 1
            return (ok() if v else fail("视频不存在")), None
        return need_login, None
    uid = user["id"]
    if path == "/user/sign":
        day = time.strftime("%Y-%m-%d")
        if (uid, day) in s.signed:
            return fail("今天已经签到过了"), None
        s.signed.add((uid, day))
        user["visited"] += 1
        return ok(None, "签到成功"), None
    if path == "/live/sign":
        key = (uid, q.get("sid"), time.strftime("%Y-%m-%d"))
        if key in s.live_signed:
            return fail("今天已经签到过了"), None
        s.live_signed.add(key)
        return ok(None, "签到成功"), None
    if path == "/live/mywin":
        wins = s.wins.get(uid, {}).get(q.get("sid"), [])
        return ok({"total": len(wins), "records": [{"round": w} for w in wins]}), None
    if path == "/user/support":
        target = s.users.get(q.get("id"))
        if not target:
            return fail("用户不存在"), None
        target["support"] += 1 if q.get("action") == "1" else -1
        return ok(), None
    if path in ("/user/attention", "/user/isAttention"):
        key = (uid, q.get("id"))
        if path == "/user/isAttention":
            return ok({"attention": 1 if key in s.follows else 0}), None
        target = s.users.get(q.get("id"))
        if not target or q.get("id") == uid:
            return fail("不能关注该用户"), None
        if q.get("action") == "0" and key not in s.follows:
            s.follows.add(key)
            target["fansCount"] += 1
        elif q.get("action") == "1" and key in s.follows:
            s.follows.discard(key)
            target["fansCount"] -= 1
        return ok(), None
    if path == "/user/info":
        u = s.users.get(q.get("id")) or user
        return ok({"id": u["id"], "name": u["name"], "intro": u["intro"], "extend": u["extend"]}), None
    if path == "/user/updateInfo":
        if q.get("nickname"):
            user["name"] = q["nickname"]
        user["intro"] = q.get("intro", "")
        user["extend"] = {"birthday": q.get("birthday", ""), "realName": q.get("name", ""),
                          "mobile": q.get("mobile", ""), "address": q.get("address", ""),
                          "qqNum": q.get("qqNum", "")}
        return ok(None, "修改成功"), None
    if path == "/video/support":
        v = s.videos.get(q.get("resource_id"))
        if not v:
            return fail("视频不存在"), None
        if (uid, v["id"]) not in s.diggs:
            s.diggs.add((uid, v["id"]))
            v["support"] += 1
            s.users[v["userId"]]["support"] += 1
        return ok(), None
    if path == "/video/isLike":
        vid = q.get("id")
        return ok({"store": any(r["userId"] == uid and r["videoId"] == vid for r in s.stores),
                   "digg": (uid, vid) in s.diggs, "bury": False}), None
    if path == "/video/view/create":
        vid = q.get("vid")
        if vid not in s.videos:
            return fail("视频不存在"), None
        old = [r for r in s.records if r["userId"] == uid and r["vid"] == vid]
        s.records = [r for r in s.records if r not in old]
        s.records.insert(0, {"id": old[0]["id"] if old else s.new_id("r"), "userId": uid, "vid": vid,
                             "vt": q.get("vt", "0"), "ct": now_ms()})
        return ok(), None
    if path == "/video/myView":
        mine = [r for r in s.records if r["userId"] == uid]
        rows, _ = page_of(mine, q.get("currentPage"), q.get("pagesize"))
        return ok({"total": len(mine), "records": [
            {"id": r["id"], "vid": r["vid"], "vt": r["vt"], "ct": r["ct"],
             "vtitle": s.videos[r["vid"]]["title"], "imageUrl": s.videos[r["vid"]]["imageUrl"]}
            for r in rows]}), None
    if path == "/video/view/delete":
        ids = set(q.get("ids", "").split(","))
        s.records = [r for r in s.records if not (r["userId"] == uid and r["id"] in ids)]
        return ok(), None
    if path == "/video/myStore/create":
        vid = q.get("videoId")
        if vid not in s.videos:
            return fail("视频不存在"), None
        if any(r["userId"] == uid and r["videoId"] == vid for r in s.stores):
            return fail("已经收藏过了"), None
        s.stores.insert(0, {"id": s.new_id("f"), "userId": uid, "videoId": vid})
        return ok(None, "收藏成功"), None
    if path == "/video/myStore":
        mine = [r for r in s.stores if r["userId"] == uid]
        rows, _ = page_of(mine, q.get("currentPage"), q.get("pagesize"))
        return ok({"total": len(mine), "records": [
            {"id": r["id"], "videoId": r["videoId"], "video": s.video_json(s.videos[r["videoId"]])}
            for r in rows]}), None
    if path == "/video/myStore/delete":
        ids = set((q.get("ids") or q.get("id", "")).split(","))
        s.stores = [r for r in s.stores if not (r["userId"] == uid and r["id"] in ids)]
        return ok(), None
    if path == "/video/myVideo":
        mine = [s.videos[i] for i in s.order if s.videos[i]["userId"] == uid
                and q.get("status", "all") in ("all", "", s.videos[i]["status"])]
        rows, _ = page_of(mine, q.get("currentPage"), q.get("pageSize"))
        return ok({"total": len(mine), "records": [s.video_json(v) for v in rows]}), None
    if path == "/comment/create":
        content = q.get("content", "").strip()
        if not content:
            return fail("评论内容不能为空"), None
        s.add_comment(q.get("commentType"), q.get("resourceId"), uid, content, "android")
        return ok(None, "评论成功"), None
    if path == "/comment/like":
        for c in s.comments:
            if c["id"] == q.get("id"):
                c["support"] += 1
                return ok(), None
        return fail("评论不存在"), None
    if path == "/conference/sign":
        c = s.conferences.get(q.get("id"))
        if not c:
            return fail("发布会不存在"), None
        if str(c["status"]) != "1":
            return fail("发布会不在报名期"), None
        if uid not in c["members"]:
            c["members"].append(uid)
        return ok(None, "报名成功"), None
    if path == "/conference/myJoin":
        mine = [s.conference_json(c, user) for c in s.conferences.values() if uid in c["members"]]
        rows, _ = page_of(mine, q.get("page"), q.get("size"))
        return ok({"total": len(mine), "records": rows}), None
    if path == "/conference/myVideo":
        mine = [s.videos[i] for i in s.order if s.videos[i]["userId"] == uid]
        rows, pages = page_of(mine, q.get("page"), q.get("size"))
        enlisted = {v for c in s.conferences.values() for v in c["videos"]}
        return ok({"pageTotal": pages, "videos": [
            {"id": v["id"], "title": v["title"], "imageUrl": v["imageUrl"],
             "isEnlist": "true" if v["id"] in enlisted else "false"} for v in rows]}), None
    if path == "/conference/addVideo":
        c, vid = s.conferences.get(q.get("id")), q.get("videoId")
        if not c or vid not in s.videos or s.videos[vid]["userId"] != uid:
            return fail("不能添加该视频"), None
        if uid not in c["members"]:
            return fail("请先报名"), None
        if vid not in c["videos"]:
            c["videos"].append(vid)
        return ok(None, "添加成功"), None
    if path == "/tk.action":
        token = secrets.token_hex(8)
        s.uploads[token] = {"userId": uid, "name": q.get("name", ""), "size": int(q.get("size", 0)),
                            "data": b""}
        return {"code": "1000", "token": token, "uploadURL": UP + "/upload"}, None
    if path == "/resource!ajaxInput.action":
        m = re.match(r"/files/(\w+)\.mp4$", q.get("res.path", ""))
        up = s.uploads.get(m.group(1)) if m else None
        if not up or up["userId"] != uid:
            return fail("文件不存在"), None
        vid = s.new_id("v")
        s.videos[vid] = {"id": vid, "title": q.get("res.resource_name", ""),
                         "category": q.get("res.type_id", ""), "userId": uid, "click": 0,
                         "support": 0, "time": now_ms(), "imageUrl": q.get("res.image", ""),
                         "description": q.get("res.intro", ""), "tags": q.get("res.tagString", ""),
                         "status": "1", "file": up["data"]}
        s.order.insert(0, vid)
        return ok({"id": vid}, "发布成功"), None
    return None, None


class Handler(BaseHTTPRequestHandler):
    store = None

    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        self.serve(None)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.serve(self.rfile.read(length))

    def serve(self, body):
        url = urlsplit(self.path)
        host = (url.hostname or self.headers.get("Host", "")).split(":")[0]
        path = re.sub("/+", "/", url.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if body is not None and host != "up.videosite.example":
            q.update({k: v[0] for k, v in parse_qs(body.decode("utf-8")).items()})
            body = None
        with LOCK:
            answer = self.route(host, path, q, body)
        self.send(*answer)

    def route(self, host, path, q, body):
        """Works on the state under the lock; returns (status, bytes, type, headers) to send."""
        s = self.store
        user = s.users.get(s.passports.get(self.headers.get("selbemex-passport", "")))
        if re.search(r"\.(png|jpg|jpeg|gif)$", path):
            return 200, png(host + path), "image/png"
        m = re.match(r"/(video|live|files)/(\w+)\.mp4$", path)
        if m:
            v = s.videos.get(m.group(2), {})
            up = s.uploads.get(m.group(2), {})
            return self.video(v.get("file") or up.get("data") or video_bytes(path))
        if host == "gslb.videoapp.example" and path == "/html":
            vid = q.get("_id", "")
            if vid not in s.videos:
                return self.json(fail("视频不存在"))
            return self.json({"code": "1000", "t": "key=" + secrets.token_hex(8),
                              "url": "%s/video/%s.mp4" % (GSLB, vid)})
        answer, passport = api(s, path, q, user, body)
        if answer is None:
            return 404, b"not found", "text/plain"
        return self.json(answer, passport)

    def json(self, answer, passport=None):
        headers = {"selbemex-passport": passport} if passport else {}
        return (200, json.dumps(answer, ensure_ascii=False).encode("utf-8"),
                "application/json;charset=UTF-8", headers)

    def video(self, data):
        m = re.match(r"bytes=(\d+)-", self.headers.get("Range", ""))
        if m:
            start = min(int(m.group(1)), len(data))
            return 206, data[start:], "video/mp4", {
                "Content-Range": "bytes %d-%d/%d" % (start, len(data) - 1, len(data))}
        return 200, data, "video/mp4"

    def send(self, status, data, ctype, headers=None):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.send_header("Accept-Ranges", "bytes")
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
    with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
        Handler.store = Store(json.load(f))
    ThreadingHTTPServer.request_queue_size = 128
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stand-in servers listening on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
