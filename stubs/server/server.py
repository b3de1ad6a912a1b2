"""Stand-in HTTP server written for this project. It replaces three outside services
the app talks to: the danger report service (POST/GET /dangers), a Graph-style page
service (GET /<pageId>/posts, posts from pages.json) and a Directions service
(GET /maps/api/directions/json). Files in images/ are served at /images/<name>.
Routing is a plain path match, not a routing engine.

Usage (from /work/main): python3 stubs/server/server.py [port]   (default 8765)
"""
import json, math, mimetypes, os, re, signal, sys, threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
IMAGES = os.path.join(HERE, "images")
with open(os.path.join(HERE, "pages.json"), encoding="utf-8") as f:
    PAGES = json.load(f)
REPORTS, LOCK = [], threading.Lock()


def check_report(body):
    """Return what is wrong with a danger report body, or None if it is fine."""
    if not isinstance(body, dict):
        return "body must be a JSON object"
    missing = [k for k in ("type", "latitude", "longitude") if k not in body]
    if missing:
        return "missing field: " + ", ".join(missing)
    if type(body["type"]) is not int:  # bool is a subclass of int: rejected here
        return "type must be an integer"
    for key, lim in (("latitude", 90), ("longitude", 180)):
        v = body[key]
        if type(v) not in (int, float) or not -lim <= v <= lim:  # NaN fails the range too
            return f"{key} must be a number in [-{lim}, {lim}]"
    return None


def parse_point(text):
    """'LAT,LNG' -> (lat, lng), or None if malformed or out of range."""
    try:
        lat, lng = map(float, text.split(","))
    except ValueError:  # not two parts, or not numbers
        return None
    return (lat, lng) if -90 <= lat <= 90 and -180 <= lng <= 180 else None


def encode_polyline(points):
    """Standard encoded-polyline format (1e-5 precision)."""
    out, prev = [], (0, 0)
    for point in points:
        cur = tuple(math.floor(c * 1e5 + 0.5) for c in point)
        for delta in (cur[0] - prev[0], cur[1] - prev[1]):
            v = ~(delta << 1) if delta < 0 else delta << 1
            while v >= 0x20:
                out.append(chr((0x20 | (v & 0x1F)) + 63))
                v >>= 5
            out.append(chr(v + 63))
        prev = cur
    return "".join(out)


def absolute_srcs(node, base):
    """Copy of node where every "src" value starting with "/" becomes base + src."""
    if isinstance(node, list):
        return [absolute_srcs(x, base) for x in node]
    if isinstance(node, dict):
        return {k: base + v if k == "src" and str(v).startswith("/") else absolute_srcs(v, base)
                for k, v in node.items()}
    return node


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        print(fmt % args, flush=True)

    def send_body(self, status, data, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_json(self, status, obj):
        self.send_body(status, json.dumps(obj).encode("utf-8"), "application/json; charset=utf-8")

    def do_POST(self):
        if urlsplit(self.path).path != "/dangers":
            return self.send_json(404, {"error": "not found"})
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)))
        except ValueError:  # includes bad JSON and bad UTF-8
            return self.send_json(400, {"error": "body is not valid JSON"})
        error = check_report(body)
        if error:
            return self.send_json(400, {"error": error})
        with LOCK:
            report = {"id": len(REPORTS) + 1, "type": body["type"], "latitude": body["latitude"],
                      "longitude": body["longitude"], "created_time":
                      datetime.now(timezone.utc).isoformat(timespec="seconds").replace("+00:00", "Z")}
            REPORTS.append(report)
        print(f"danger report {report['id']}: type {report['type']} at "
              f"{report['latitude']},{report['longitude']}", flush=True)
        self.send_json(201, report)

    def do_GET(self):
        url = urlsplit(self.path)
        page = re.fullmatch(r"/([^/]+)/posts", url.path)
        if url.path == "/dangers":
            with LOCK:
                self.send_json(200, list(REPORTS))
        elif url.path == "/maps/api/directions/json":
            self.send_json(200, directions(parse_qs(url.query, keep_blank_values=True)))
        elif url.path.startswith("/images/"):
            self.send_image(unquote(url.path[len("/images/"):]))
        elif page:
            self.send_json(200, {"data": self.posts(unquote(page.group(1)))})
        else:
            self.send_json(404, {"error": "not found"})

    def posts(self, page_id):
        page = PAGES.get(page_id, {"name": "", "posts": []})
        base = "http://" + self.headers.get("Host", f"127.0.0.1:{self.server.server_port}")
        newest_first = sorted(page["posts"], reverse=True,
                              key=lambda p: datetime.strptime(p["created_time"], "%Y-%m-%dT%H:%M:%S%z"))
        return [dict(absolute_srcs(p, base), **{"from": {"name": page["name"]}}) for p in newest_first]

    def send_image(self, name):
        path = os.path.join(IMAGES, name)
        if "/" in name or "\\" in name or name.startswith(".") or not os.path.isfile(path):
            return self.send_json(404, {"error": "not found"})
        with open(path, "rb") as f:
            self.send_body(200, f.read(), mimetypes.guess_type(name)[0] or "application/octet-stream")


def directions(query):
    origin = parse_point(query.get("origin", [""])[0])
    dest = parse_point(query.get("destination", [""])[0])
    if not origin or not dest or query.get("mode", ["driving"])[0] not in ("walking", "driving"):
        return {"status": "INVALID_REQUEST", "routes": []}
    path = [tuple(o + (d - o) * i / 10 for o, d in zip(origin, dest)) for i in range(11)]
    return {"status": "OK", "routes": [{"overview_polyline": {"points": encode_polyline(path)}}]}


def stop(signum, frame):
    raise KeyboardInterrupt


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    signal.signal(signal.SIGTERM, stop)
    print(f"listening on {port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()
